/*
 * Exercises the network layer against a local MockWebServer: the signing interceptor, the cache
 * header rewriter, each ProxyApi endpoint's path and parameters, the disconnect report from the
 * VPN service, and the server list refresh into the database. Each test starts from Host.install,
 * which clears ApiProvider.instance and the database singleton, so a test that needs the API
 * points ApiProvider.instance at the mock server itself. The mock server is shut down after each
 * test.
 */
package apptest

import app.api.ApiProvider
import app.api.NoCacheInterceptor
import app.api.ProxyApi
import app.codec.StringDecoder
import app.logging.AppLogger
import app.utils.ServerRefresher
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import config.AppConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import vpn.ConnectRunnable
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun reset() = Host.install(app)

    @After
    fun stop() = server.shutdown()

    /**
     * The scalars converter is added before Gson, so plain bodies such as "5" and "item" are read
     * as an Int and a String, while JSON lists and objects fall through to Gson.
     */
    private fun api(): ProxyApi = Retrofit.Builder().baseUrl(server.url("/api/"))
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ProxyApi::class.java)

    @Test
    fun signedRequestAddsHeadersAndTokenKeepingMethodBodyAndTags() {
        server.enqueue(MockResponse())
        // This interceptor is the only one on the client, so any header or query parameter the
        // mock server records beyond the request's own came from it.
        val client = OkHttpClient.Builder().addInterceptor(ApiProvider.ApiFactory.SignedRequestInterceptor()).build()
        val request = Request.Builder().url(server.url("/x?a=1")).post("hello".toRequestBody("text/plain".toMediaType()))
            .tag(String::class.java, "tag").build()
        val response = client.newCall(request).execute()
        val recorded = server.takeRequest()
        assertEquals("POST", recorded.method)
        assertEquals("hello", recorded.body.readUtf8())
        // Header names and the expected token come from StringDecoder, so the test compares
        // against whatever the decoder yields; only one header value is checked against
        // AppConfig.headerValue.
        assertEquals(AppConfig.headerValue, recorded.getHeader(StringDecoder.decodeString(-162547198985443L)))
        assertEquals(StringDecoder.decodeString(-161829939447011L), recorded.getHeader(StringDecoder.decodeString(-161782694806755L)))
        // The request's own parameter a=1 must survive, so the token has to be added to the
        // existing query rather than replace it.
        assertEquals("1", recorded.requestUrl!!.queryParameter("a"))
        // The hidden key text cannot be read, so the token keeps its initial value.
        assertEquals(StringDecoder.decodeString(-163015350420707L), recorded.requestUrl!!.queryParameter(StringDecoder.decodeString(-161881479054563L)))
        // The tag is read from response.request, the request as the interceptor passed it on, so a
        // rebuilt request has to carry the tags across.
        assertEquals("tag", response.request.tag(String::class.java))
    }

    @Test
    fun responseCacheHeadersAreReplacedByTenMinutes() {
        server.enqueue(MockResponse().setHeader("Cache-Control", "no-store").setHeader("Pragma", "no-cache"))
        val client = OkHttpClient.Builder().addInterceptor(NoCacheInterceptor()).build()
        val response = client.newCall(Request.Builder().url(server.url("/")).build()).execute()
        assertEquals(listOf("max-age=600"), response.headers("Cache-Control"))
        assertNull(response.header("Pragma"))
    }

    @Test
    fun proxyApiCallsReachTheirPathsWithTheirParameters() = runBlocking {
        val api = api()
        server.enqueue(MockResponse().setBody("5"))
        // The three arguments are expected as p, v and s in that order: ("android", 7, 1) gives
        // /api/best?p=android&v=7&s=1.
        assertEquals(5, api.fetchBest("android", 7, 1).body())
        assertEquals("/api/best?p=android&v=7&s=1", server.takeRequest().path)
        server.enqueue(MockResponse().setBody("item"))
        assertEquals("item", api.fetchItem(3).body())
        assertEquals("/api/get?id=3", server.takeRequest().path)
        server.enqueue(MockResponse().setBody("""[{"id":4,"ip":"h4","city":"Oslo","country_code":"NO"}]"""))
        // The JSON has no ping field, yet the expected Server carries ping 0, so a server parsed
        // without a ping must end up with 0.
        assertEquals(listOf(Server(4, "h4", "Oslo", "NO", 0)), api.fetchServers("android", 7).body())
        server.takeRequest().let {
            assertEquals("/api/list?p=android&v=7", it.path)
            // The list request is expected to carry Cache-Control: no-cache, so the server list is
            // fetched fresh.
            assertEquals("no-cache", it.getHeader("Cache-Control"))
        }
        server.enqueue(MockResponse().setBody("""{"ip":"h9"}"""))
        assertEquals("h9", api.fetchRequestIp().body()!!.ip)
        assertEquals("/api/request-ip", server.takeRequest().path)
        server.enqueue(MockResponse())
        api.logConnect(4, "dev", "h4", true).execute()
        server.takeRequest().let {
            assertEquals("POST /api/log-connect", it.method + " " + it.path)
            // Logging calls are form-encoded POSTs whose body keeps the order server_id,
            // device_id, ip, is_auto.
            assertEquals("server_id=4&device_id=dev&ip=h4&is_auto=true", it.body.readUtf8())
        }
        server.enqueue(MockResponse())
        api.logDisconnect(4, "dev").execute()
        assertEquals("server_id=4&device_id=dev", server.takeRequest().body.readUtf8())
    }

    @Test
    fun disconnectIsReportedAndConnectOnlyInDebugBuilds() {
        // The instance is set before the service runs, so its report goes to the mock server.
        ApiProvider.instance = api()
        server.enqueue(MockResponse())
        val service = Host.service.get()
        service.resolvedServer = Server(4, "h4", "Oslo", "NO")
        ConnectRunnable(service, 4).run()
        service.stopVpn()
        // The report is sent off the test thread, so takeRequest waits up to five seconds and the
        // !! fails on timeout. Only one response is queued and the first recorded request must be
        // the disconnect, so running ConnectRunnable sends no connect report here.
        val recorded = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/log-disconnect", recorded.path)
        // Only the prefix is checked because the test does not fix the device id.
        assertTrue(recorded.body.readUtf8().startsWith("server_id=4&device_id="))
    }

    @Test
    fun refreshStoresTheListTheClientReturns() = runBlocking {
        server.enqueue(MockResponse().setBody("""[{"id":1,"ip":"h1","city":"Dallas","country_code":"US"},{"id":2,"ip":"h2","city":"Berlin","country_code":"DE"}]"""))
        ApiProvider.instance = api()
        // The ids come back as 1 and 2, in the order the mock server listed them.
        ServerRefresher.refresh(app)
        assertEquals(listOf(1, 2), AppDB.getInstance(app).serverDao().getAll().map { it.id })
    }

    @Test
    fun hiddenHostFailsIntoTheLoggedErrorPath() = runBlocking {
        // With no instance set, the factory is expected to throw IllegalArgumentException; refresh
        // must catch that, log it under AppLogger.TAG and leave the database empty. The log is
        // cleared first so only the refresh's entries are searched.
        assertThrows(IllegalArgumentException::class.java) { ApiProvider.factory.createApi(app) }
        ShadowLog.clear()
        ServerRefresher.refresh(app)
        assertTrue(AppDB.getInstance(app).serverDao().getAll().isEmpty())
        assertTrue(ShadowLog.getLogsForTag(AppLogger.TAG).any { it.throwable is IllegalArgumentException })
    }
}
