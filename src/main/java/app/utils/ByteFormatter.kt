package app.utils

import android.content.res.Resources
import com.unblock.proxy.turbo.vpn.master.R

/**
 * A byte count in B, KB, MB or GB (steps of 1024), with the unit strings from the resources.
 */
object ByteFormatter {
    fun format(bytes: Long, resources: Resources): String {
        if (bytes < 1024) return resources.getString(R.string.byte_unit_b, bytes)
        val units = intArrayOf(R.string.byte_unit_kb, R.string.byte_unit_mb, R.string.byte_unit_gb)
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return resources.getString(units[unit], value)
    }
}
