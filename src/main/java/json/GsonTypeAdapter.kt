package json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * The type adapter factory the API's Gson is built with. It adds no adapter of its own: every type
 * goes to Gson's built-in ones.
 */
class GsonTypeAdapter : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? = null
}
