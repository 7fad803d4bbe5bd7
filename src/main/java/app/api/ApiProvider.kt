package app.api

import android.content.Context
import android.util.Base64
import app.codec.StringDecoder
import config.AppConfig
import h8.j_2
import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Collections
import javax.crypto.Cipher
import json.GsonTypeAdapter
import ka.n
import sa.c_2
import sa.d0_2
import sa.u_2
import sa.x
import sa.z
import t9.p_2
import xa.f_2

object ApiProvider {
    /**
     * Volatile so that an instance stored inside the lock is seen by threads that read it without
     * taking the lock.
     */
    @Volatile
    var instance: ProxyApi? = null

    val factory: ApiFactory = ApiFactory()

    val apiPath = StringDecoder.decodeString(-161275888665827L)
    /**
     * The host is chosen once, when the object is first loaded, so a debug check made later does
     * not change it.
     */
    val apiHost = factory.let {
        val debugHost = StringDecoder.decodeString(-162006033106147L)
        if (it.isDebugBuild()) debugHost else StringDecoder.decodeString(-161310248404195L)
    }

    class ApiFactory {
        /**
         * Builds the client and service on the first call and stores them; later calls return the
         * stored instance.
         */
        fun createApi(context: Context): ProxyApi {
            var apiInstance = instance
            if (apiInstance == null) {
                synchronized(this) {
                    val loggingInterceptor = fb.b_2()
                    // logging level
                    loggingInterceptor.c = 1
                    val builder = x.a_2()
                    // Interceptors are added in this order: logging, then signing, then the
                    // cache-header rewrite.
                    builder.c.add(loggingInterceptor)
                    builder.c.add(SignedRequestInterceptor())
                    builder.c.add(NoCacheInterceptor())
                    builder.k = c_2(
                        File(
                            context.cacheDir,
                            StringDecoder.decodeString(-161739745133795L)
                        )
                    )
                    val okHttpClient = x(builder)
                    val gsonBuilder = j_2()
                    gsonBuilder.b(GsonTypeAdapter())
                    val retrofitBuilder = lb.z.a_2()
                    retrofitBuilder.a(apiHost + apiPath)
                    retrofitBuilder.d.add(nb.b_2())
                    val gson = gsonBuilder.a()
                    retrofitBuilder.d.add(mb.a_2(gson))
                    retrofitBuilder.b = okHttpClient
                    // build and create the API service
                    apiInstance = retrofitBuilder.b().b() as ProxyApi?
                    instance = apiInstance
                }
            }
            // Non-null here, because the branch above always assigns it before it stores it.
            return apiInstance!!
        }

        fun isDebugBuild(): Boolean {
            return n.E0(StringDecoder.decodeString(-161890068989155L))
        }

        // Adds the API headers and an encrypted timestamp as a query parameter.
        class SignedRequestInterceptor : u_2 {
            override fun a(chain: u_2.a_2): d0_2 {
                StringDecoder.decodeString(-162521429181667L)
                val originalRequest = (chain as f_2).e
                val method = originalRequest.b
                val body = originalRequest.d
                val tags = originalRequest.e
                val headersBuilder = originalRequest.c.i()
                headersBuilder.a(StringDecoder.decodeString(-162547198985443L), AppConfig.headerValue)
                headersBuilder.a(StringDecoder.decodeString(-161782694806755L), StringDecoder.decodeString(-161829939447011L))
                val urlBuilder = chain.e.a.f()
                val queryParam = StringDecoder.decodeString(-161881479054563L)
                val publicKeyString = n.H0(
                    n.H0(
                        AppConfig.publicKey
                            .replace(Regex(StringDecoder.decodeString(-162950925911267L)), StringDecoder.decodeString(-162963810813155L))
                            .replace(Regex(StringDecoder.decodeString(-162968105780451L)), StringDecoder.decodeString(-162980990682339L))
                            .replace(Regex(System.lineSeparator()), StringDecoder.decodeString(-162779127219427L)),
                        StringDecoder.decodeString(-162783422186723L),
                        StringDecoder.decodeString(-163174264210659L)
                    ),
                    StringDecoder.decodeString(-163178559177955L),
                    StringDecoder.decodeString(-163011055453411L)
                )
                // If any key or cipher step throws, this initial value is sent instead and the
                // request still goes out.
                var encryptedToken = StringDecoder.decodeString(-163015350420707L)
                try {
                    val keyBytes = Base64.decode(publicKeyString, 0)
                    val keySpec = X509EncodedKeySpec(keyBytes)
                    val keyFactory = KeyFactory.getInstance(StringDecoder.decodeString(-163135609504995L))
                    val publicKey = keyFactory.generatePublic(keySpec)
                    val cipher = Cipher.getInstance(StringDecoder.decodeString(-171081299002595L))
                    // Mode 1 is Cipher.ENCRYPT_MODE, and the token is encrypted with the public
                    // key.
                    cipher.init(1, publicKey)
                    // The plaintext is the current time in milliseconds as decimal digits.
                    val timestamp = System.currentTimeMillis().toString().toByteArray(ka.a_2.b)
                    val encryptedBytes = cipher.doFinal(timestamp)
                    // Flag 0 is Base64.DEFAULT, whose output can contain '+', '/', '=' and line
                    // breaks.
                    encryptedToken = Base64.encodeToString(encryptedBytes, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // URL-encoding keeps those characters from breaking the query string.
                val encodedToken = URLEncoder.encode(encryptedToken, StandardCharsets.UTF_8.toString())
                urlBuilder.a(queryParam, encodedToken)
                // The request is rebuilt with the same method and body, and the tags are copied so
                // later changes to the original map do not show through.
                return chain.c(z(urlBuilder.b(), method, headersBuilder.d(), body, if (tags.isEmpty()) p_2.p else Collections.unmodifiableMap(LinkedHashMap(tags))))
            }
        }
    }
}
