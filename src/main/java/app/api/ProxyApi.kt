package app.api

import com.unblock.proxy.turbo.vpn.master.data.models.Server
import com.unblock.proxy.turbo.vpn.master.data.models.Setting
import lb.b_2
import lb.x
import ob.c_2
import ob.e_2
import ob.f_2
import ob.k_2
import ob.o_2
import ob.t_2

/**
 * Each method's path string is resolved against apiHost + apiPath, which is set once in
 * ApiProvider.
 */
interface ProxyApi {
    @f_2("best")
    suspend fun fetchBest(
        @t_2("p") platform: String,
        @t_2("v") version: Int,
        @t_2("s") sort: Int
    ): x<Int>

    @f_2("get")
    suspend fun fetchItem(@t_2("id") id: Int): x<String>

    /**
     * The server list and request-ip calls send "Cache-Control: no-cache" on the request, while
     * NoCacheInterceptor still rewrites the response's cache headers.
     */
    @f_2("list")
    @k_2("Cache-Control: no-cache")
    suspend fun fetchServers(
        @t_2("p") platform: String,
        @t_2("v") version: Int
    ): x<List<Server>>

    @f_2("request-ip")
    @k_2("Cache-Control: no-cache")
    suspend fun fetchRequestIp(): x<Setting>

    /**
     * These two calls return a call object rather than suspending, so the caller decides when and
     * how to run them.
     */
    @e_2
    @o_2("log-connect")
    @k_2("Cache-Control: no-cache")
    fun logConnect(
        @c_2("server_id") serverId: Int,
        @c_2("device_id") deviceId: String,
        @c_2("ip") ip: String,
        @c_2("is_auto") autoMode: Boolean
    ): b_2<Void>

    @e_2
    @o_2("log-disconnect")
    @k_2("Cache-Control: no-cache")
    fun logDisconnect(
        @c_2("server_id") serverId: Int,
        @c_2("device_id") deviceId: String
    ): b_2<Void>
}
