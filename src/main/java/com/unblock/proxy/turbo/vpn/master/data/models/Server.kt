package com.unblock.proxy.turbo.vpn.master.data.models

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.utils.AppPrefs
import com.google.gson.annotations.SerializedName
import com.unblock.proxy.turbo.vpn.master.R
import java.io.Serializable
import util.countryNameFor

/**
 * A VPN server as the API's list carries it. The "Auto" entry is not a stored server: it lets the
 * service pick one when it connects.
 */
data class Server(
    @SerializedName("id") val id: Int,
    @SerializedName("ip") val ip: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("ping") var ping: Long = -1,
    val isAuto: Boolean = false
) : Serializable {

    /**
     * The flag drawable named after the country code (flag_us, ...), or the fallback where no such
     * drawable exists.
     */
    fun getFlagDrawable(context: Context, fallback: Drawable): Drawable {
        val code = countryCode ?: return fallback
        val resId = context.resources.getIdentifier("flag_" + code.lowercase(), "drawable", context.packageName)
        return if (resId == 0) fallback else ContextCompat.getDrawable(context, resId) ?: fallback
    }

    fun getLocationName(context: Context): String =
        if (isAuto) context.getString(R.string.auto) else countryNameFor(AppPrefs.countryLanguage, countryCode)

    companion object {
        const val AUTO_ID = -1

        fun auto() = Server(AUTO_ID, null, null, null, isAuto = true)
    }
}
