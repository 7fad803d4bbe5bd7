package app.api

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

// Replaces the server's cache headers so responses are cached for ten minutes.
class NoCacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // TimeUnit converts 10 minutes to 600 seconds, narrowed to Int because maxAge takes an
        // Int.
        val cacheTime = TimeUnit.MINUTES.toSeconds(10).toInt()
        val cacheControl = CacheControl.Builder().maxAge(cacheTime, TimeUnit.SECONDS).build()
        val originalResponse = chain.proceed(chain.request())
        val responseBuilder = originalResponse.newBuilder()
        responseBuilder.removeHeader("Pragma")
        responseBuilder.removeHeader("Cache-Control")
        responseBuilder.header("Cache-Control", cacheControl.toString())
        return responseBuilder.build()
    }
}
