/*
 * Builds one Retrofit implementation of ProxyApi and keeps it for the process.
 * ApiFactory.createApi assembles an OkHttpClient with three interceptors: a logger, a request
 * signer and a response cache-header rewriter. The client also gets a disk cache under the app
 * cache directory, and Retrofit binds it to the base URL formed from apiHost and apiPath. The
 * result is stored in the volatile instance field, so the first caller's Context decides where the
 * cache lives and every later call returns that same object.
 */
package app.api

import android.content.Context
import android.util.Base64
import app.codec.StringDecoder
import config.AppConfig
import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import json.GsonTypeAdapter
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiProvider {
    /**
     * Volatile so that a thread on the unlocked fast path in createApi sees an instance that was
     * written under the lock.
     */
    @Volatile
    var instance: ProxyApi? = null

    @JvmField
    val factory: ApiFactory = ApiFactory()

    /** The size of the response cache in the cache directory. */
    const val CACHE_SIZE = 10L * 1024 * 1024

    val apiPath = StringDecoder.decodeString(-161275888665827L)
    /**
     * factory must stay declared above this property, because object properties initialize in
     * textual order; moving it below would hand a null factory to let.
     */
    val apiHost = factory.let {
        val debugHost = StringDecoder.decodeString(-162006033106147L)
        // isDebugBuild selects the debug host, otherwise the other decoded host is used; the
        // choice is made once, when the object initializes.
        if (it.isDebugBuild()) debugHost else StringDecoder.decodeString(-161310248404195L)
    }

    class ApiFactory {
        /**
         * Double-checked locking: the fast path reads the field once into a local, and only the
         * first caller builds the client. The context is used just for its cacheDir during that
         * build and is ignored on every later call.
         */
        fun createApi(context: Context): ProxyApi {
            var apiInstance = instance
            if (apiInstance == null) {
                synchronized(this) {
                    // Another thread may have stored the instance while this one waited.
                    instance?.let { return it }
                    // Application interceptors run in the order they are added, so this logger
                    // sees each request before the signing interceptor adds its header and query
                    // parameter.
                    val loggingInterceptor = HttpLoggingInterceptor()
                    // logging level
                    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                    val builder = OkHttpClient.Builder()
                    builder.addInterceptor(loggingInterceptor)
                    builder.addInterceptor(SignedRequestInterceptor())
                    builder.addInterceptor(NoCacheInterceptor())
                    // The disk cache is capped at CACHE_SIZE, 10 × 1024 × 1024 = 10,485,760 bytes,
                    // in a subdirectory of the app cache directory.
                    builder.cache(Cache(
                        File(
                            context.cacheDir,
                            StringDecoder.decodeString(-161739745133795L)
                        ),
                        CACHE_SIZE
                    ))
                    val okHttpClient = builder.build()
                    val gsonBuilder = GsonBuilder()
                    gsonBuilder.registerTypeAdapterFactory(GsonTypeAdapter())
                    val retrofitBuilder = Retrofit.Builder()
                    // Retrofit rejects a base URL without a trailing slash, and relative paths in
                    // ProxyApi such as "list" are resolved against this combined value.
                    retrofitBuilder.baseUrl(apiHost + apiPath)
                    // Scalars is registered before Gson, and Retrofit uses the first factory that
                    // accepts a type, so the String and Int bodies of fetchItem and fetchBest are
                    // read as plain text rather than parsed as JSON.
                    retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
                    val gson = gsonBuilder.create()
                    retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
                    retrofitBuilder.client(okHttpClient)
                    // build and create the API service
                    apiInstance = retrofitBuilder.build().create(ProxyApi::class.java)
                    instance = apiInstance
                }
            }
            // Non-null here: either the fast-path read found an instance or the locked block
            // assigned one.
            return apiInstance!!
        }

        fun isDebugBuild(): Boolean {
            // Kotlin's toBoolean returns true only for "true" in any letter case, so any other
            // decoded text selects the non-debug host.
            return StringDecoder.decodeString(-161890068989155L).toBoolean()
        }

        // Adds the API headers and an encrypted timestamp as a query parameter.
        class SignedRequestInterceptor : Interceptor {
            /**
             * Rebuilds each outgoing request with two added headers and one extra query parameter
             * holding the current time encrypted with the configured public key.
             */
            override fun intercept(chain: Interceptor.Chain): Response {
                StringDecoder.decodeString(-162521429181667L)
                val originalRequest = chain.request()
                val method = originalRequest.method
                val body = originalRequest.body
                val headersBuilder = originalRequest.headers.newBuilder()
                // add appends rather than replaces, so a header of the same name already on the
                // request stays alongside this one.
                headersBuilder.add(StringDecoder.decodeString(-162547198985443L), AppConfig.headerValue)
                headersBuilder.add(StringDecoder.decodeString(-161782694806755L), StringDecoder.decodeString(-161829939447011L))
                val urlBuilder = chain.request().url.newBuilder()
                val queryParam = StringDecoder.decodeString(-161881479054563L)
                // The configured key text passes through five replacements, one of them on the
                // platform line separator, before it is Base64-decoded below.
                val publicKeyString = AppConfig.publicKey
                    .replace(Regex(StringDecoder.decodeString(-162950925911267L)), StringDecoder.decodeString(-162963810813155L))
                    .replace(Regex(StringDecoder.decodeString(-162968105780451L)), StringDecoder.decodeString(-162980990682339L))
                    .replace(Regex(System.lineSeparator()), StringDecoder.decodeString(-162779127219427L))
                    .replace(StringDecoder.decodeString(-162783422186723L), StringDecoder.decodeString(-163174264210659L))
                    .replace(StringDecoder.decodeString(-163178559177955L), StringDecoder.decodeString(-163011055453411L))
                // Fallback value sent when any step of key loading or encryption throws; the
                // request still proceeds in that case.
                var encryptedToken = StringDecoder.decodeString(-163015350420707L)
                try {
                    // Flag 0 is Base64.DEFAULT, and the decoded bytes are read as an X.509
                    // SubjectPublicKeyInfo structure.
                    val keyBytes = Base64.decode(publicKeyString, 0)
                    val keySpec = X509EncodedKeySpec(keyBytes)
                    val keyFactory = KeyFactory.getInstance(StringDecoder.decodeString(-163135609504995L))
                    val publicKey = keyFactory.generatePublic(keySpec)
                    val cipher = Cipher.getInstance(StringDecoder.decodeString(-171081299002595L))
                    // Mode 1 is Cipher.ENCRYPT_MODE.
                    cipher.init(1, publicKey)
                    // Epoch milliseconds as decimal text, currently 13 ASCII digits, so the
                    // plaintext changes every millisecond.
                    val timestamp = System.currentTimeMillis().toString().toByteArray(Charsets.UTF_8)
                    val encryptedBytes = cipher.doFinal(timestamp)
                    // The DEFAULT flag inserts line breaks into the output, and URL encoding below
                    // turns them, along with characters such as + and /, into percent escapes.
                    encryptedToken = Base64.encodeToString(encryptedBytes, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val encodedToken = URLEncoder.encode(encryptedToken, StandardCharsets.UTF_8.toString())
                // The encoded variant is used because the token is already percent-escaped; the
                // plain variant would escape its % signs a second time.
                urlBuilder.addEncodedQueryParameter(queryParam, encodedToken)
                // The request is rebuilt with the same method and body; newBuilder copies the tags so
                // later changes to the original map do not show through.
                return chain.proceed(originalRequest.newBuilder().url(urlBuilder.build()).headers(headersBuilder.build()).method(method, body).build())
            }
        }
    }
}
