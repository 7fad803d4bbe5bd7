/*
 * Declares the HTTP endpoints, relative to the base URL that ApiProvider configures, which
 * Retrofit turns into calls. The suspend methods return Response, so non-2xx replies come back as
 * values to inspect rather than as thrown exceptions. The two logging posts instead return a Call,
 * which sends nothing until it is executed or enqueued.
 */
package app.api

import com.unblock.proxy.turbo.vpn.master.data.models.Server
import com.unblock.proxy.turbo.vpn.master.data.models.Setting
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ProxyApi {
    @GET("best")
    suspend fun fetchBest(
        @Query("p") platform: String,
        @Query("v") version: Int,
        @Query("s") sort: Int
    ): Response<Int>

    @GET("get")
    suspend fun fetchItem(@Query("id") id: Int): Response<String>

    @GET("list")
    @Headers("Cache-Control: no-cache")
    suspend fun fetchServers(
        @Query("p") platform: String,
        @Query("v") version: Int
    ): Response<List<Server>>

    @GET("request-ip")
    @Headers("Cache-Control: no-cache")
    suspend fun fetchRequestIp(): Response<Setting>

    /**
     * Fields are sent form-encoded, and the Boolean is written as true or false.
     */
    @FormUrlEncoded
    @POST("log-connect")
    @Headers("Cache-Control: no-cache")
    fun logConnect(
        @Field("server_id") serverId: Int,
        @Field("device_id") deviceId: String,
        @Field("ip") ip: String,
        @Field("is_auto") autoMode: Boolean
    ): Call<Void>

    @FormUrlEncoded
    @POST("log-disconnect")
    @Headers("Cache-Control: no-cache")
    fun logDisconnect(
        @Field("server_id") serverId: Int,
        @Field("device_id") deviceId: String
    ): Call<Void>
}
