/*
 * Shows servers as list rows with a flag and a country name, and passes a tapped row's server to
 * the click callback. It also times each server's reachability check. Callers fill the public
 * servers list directly. pingServers writes each result into its Server, refreshes that row on the
 * main thread, then saves the whole list through the server DAO on the IO dispatcher.
 */
package servers

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.unblock.proxy.turbo.vpn.master.R
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import com.unblock.proxy.turbo.vpn.master.databinding.CountryItemLayoutBinding
import app.utils.AppPrefs
import app.logging.AppLogger
import util.countryNameFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetAddress

class ServersAdapter(
    private val context: Context,
    iActivity: Activity?,
    private val onServerClick: ((Server) -> Unit)
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val servers = arrayListOf<Server>()
    /**
     * Read once when the adapter is built, so a later language change shows only in a new adapter.
     */
    private val countryLanguage = AppPrefs.countryLanguage

    companion object {
        const val DEFAULT_TYPE = 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val serverHolder = holder as ServerViewHolder
        val server = servers[position]
        val binding = serverHolder.binding

        // The location icon is handed to getFlagDrawable; if the icon cannot be loaded, the flag
        // image is set to null.
        binding.countryFlag.setImageDrawable(
            ContextCompat.getDrawable(serverHolder.itemView.context, R.drawable.ic_location)
                ?.let { server.getFlagDrawable(context, it) }
        )
        // Auto servers show the localized auto label instead of a country name.
        binding.countryName.text = if (server.isAuto)
            serverHolder.itemView.resources.getString(R.string.auto)
        else
            countryNameFor(
                countryLanguage,
                server.countryCode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return ServerViewHolder(parent)
    }




    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder.itemView.setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }


    override fun getItemCount(): Int {
        return servers.size
    }

    suspend fun pingServers(servers: List<Server>, context: Context) {
        // The index comes from the passed list, so it refreshes the matching row only when that
        // list is in the adapter's order.
        for ((position,server) in servers.withIndex()) {
            AppLogger.log("Pinging $position")

            // A server without an ip throws here, outside the try, which ends the loop before
            // anything is saved.
            val ip = server.ip!!
            // Ping is the time a reachability check takes, or -1 when the host does not answer or the
            // check fails
            val ping = try {
                val startTime = System.currentTimeMillis()
                // With a 10000 ms timeout, a host that answers 45 ms after the start gives a ping
                // of 45.
                if (InetAddress.getByName(ip).isReachable(10000)) System.currentTimeMillis() - startTime else -1L
            }catch (e: Exception) {
                AppLogger.error(e)
                -1L
            }

            server.ping =ping
            withContext(Dispatchers.Main) {
                notifyItemChanged(position)
            }

        }
        withContext(Dispatchers.IO) {
            AppDB.getInstance(context).serverDao().updateAll(servers)
        }

    }

    inner class ServerViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.country_item_layout, parent, false)
        ) {
        val binding = CountryItemLayoutBinding.bind(itemView)
        init {
            itemView.setOnClickListener {
                // The position is looked up at tap time, so a row that moved since binding still
                // maps to its current server.
                onServerClick(servers[bindingAdapterPosition])
            }
        }
    }

}
