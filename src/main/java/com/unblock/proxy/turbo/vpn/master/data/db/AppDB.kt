/*
 * Stores the servers that the API lists, in one SQLite table, together with the ping measured for
 * each. getInstance gives one shared helper per process, and its ServerDao does all reads and
 * writes through it. replaceAll swaps in a whole new list inside one transaction, updateAll writes
 * only the pings, and reads come back sorted by id.
 */
package com.unblock.proxy.turbo.vpn.master.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.unblock.proxy.turbo.vpn.master.data.models.Server

/**
 * The app's database: the servers the API lists, with the pings measured on the servers screen.
 */
class AppDB private constructor(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    /**
     * The DAO borrows this helper, so it shares the helper's single database connection.
     */
    private val serverDao = ServerDao(this)

    fun serverDao() = serverDao

    /**
     * A ping of -1 marks a server that has not been measured. resolveServer in VPNService skips
     * such rows when it picks the lowest ping.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE servers (id INTEGER PRIMARY KEY, ip TEXT, city TEXT, country_code TEXT, ping INTEGER NOT NULL DEFAULT -1)"
        )
    }

    /**
     * Any change of version drops the table, so every stored server and ping is lost until the
     * list is stored again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS servers")
        onCreate(db)
    }

    class ServerDao(private val helper: SQLiteOpenHelper) {

        fun getAll(): List<Server> = query(null, null)

        fun getById(id: Int): Server? = query("id = ?", arrayOf(id.toString())).firstOrNull()

        /** Writes the pings of servers that are stored. */
        fun updateAll(servers: List<Server>) {
            val db = helper.writableDatabase
            db.beginTransaction()
            try {
                // Only the ping column is written, matched by id. A server with no stored row
                // updates zero rows and is skipped without an error.
                for (server in servers) {
                    val values = ContentValues().apply { put("ping", server.ping) }
                    db.update("servers", values, "id = ?", arrayOf(server.id.toString()))
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /** Replaces the stored list with the given one. */
        fun replaceAll(servers: List<Server>) {
            val db = helper.writableDatabase
            db.beginTransaction()
            try {
                // The delete and the inserts share one transaction. If an insert throws,
                // endTransaction runs without success and rolls back, so the old list remains.
                db.delete("servers", null, null)
                for (server in servers) {
                    val values = ContentValues().apply {
                        put("id", server.id)
                        put("ip", server.ip)
                        put("city", server.city)
                        put("country_code", server.countryCode)
                        put("ping", server.ping)
                    }
                    // A duplicate id breaks the primary key. insert returns -1 instead of
                    // throwing, so the first row with that id is kept and the later one is
                    // dropped.
                    db.insert("servers", null, values)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /**
         * A null selection returns every row. The results are always ordered by id, and the use
         * block closes the cursor even when reading fails.
         */
        private fun query(selection: String?, args: Array<String>?): List<Server> =
            helper.readableDatabase.query("servers", null, selection, args, null, null, "id").use { cursor ->
                val servers = ArrayList<Server>()
                while (cursor.moveToNext()) {
                    servers.add(read(cursor))
                }
                servers
            }

        /**
         * Columns are found by name, so a missing column throws. Null text columns come back as
         * null fields.
         */
        private fun read(cursor: Cursor) = Server(
            cursor.getInt(cursor.getColumnIndexOrThrow("id")),
            cursor.getString(cursor.getColumnIndexOrThrow("ip")),
            cursor.getString(cursor.getColumnIndexOrThrow("city")),
            cursor.getString(cursor.getColumnIndexOrThrow("country_code")),
            cursor.getLong(cursor.getColumnIndexOrThrow("ping"))
        )
    }

    companion object {
        private const val NAME = "app.db"
        private const val VERSION = 1

        @Volatile
        private var instance: AppDB? = null

        /**
         * Double-checked locking builds at most one instance. Keeping only the application context
         * means a passed Activity is not held for the life of the process.
         */
        fun getInstance(context: Context): AppDB =
            instance ?: synchronized(this) {
                instance ?: AppDB(context.applicationContext).also { instance = it }
            }
    }
}
