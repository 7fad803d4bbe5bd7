package com.unblock.proxy.turbo.vpn.master.data.models

import com.google.gson.annotations.SerializedName

/**
 * What the API's request-ip call answers: the address the request came from.
 */
data class Setting(@SerializedName("ip") val ip: String?)
