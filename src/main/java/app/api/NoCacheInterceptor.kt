package app.api

import sa.d0_2
import sa.d_2
import sa.u_2
import xa.f_2
import java.util.concurrent.TimeUnit

// Replaces the server's cache headers so responses are cached for ten minutes.
class NoCacheInterceptor : u_2 {
    override fun a(chain: u_2.a_2): d0_2 {
        // Ten minutes is 600 seconds; this is the only value put into the rebuilt header.
        val cacheTime = TimeUnit.MINUTES.toSeconds(10).toInt()
        val cacheControl = d_2(false, false, cacheTime, -1, false, false, false, -1, -1, false, false, false, null)
        val originalResponse = (chain as f_2).c(chain.e)
        val responseBuilder = d0_2.a_2(originalResponse)
        // Both headers are removed first, so the response carries only the single value set below.
        responseBuilder.f.f("Pragma")
        responseBuilder.f.f("Cache-Control")
        responseBuilder.f.g("Cache-Control", cacheControl.toString())
        return responseBuilder.a()
    }
}
