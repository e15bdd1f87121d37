package cz.garrolix.android.entities.parser

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import javax.inject.Inject
import javax.inject.Singleton
import okio.Buffer
import org.joda.time.DateTime

/**
 * JSON of the server: fields by their property names, times as ISO-8601 strings.
 */
@Singleton
class MoshiParser @Inject constructor() {

    private val moshi: Moshi = Moshi.Builder()
        .add(DateTimeAdapter)
        .add(KotlinJsonAdapterFactory())
        .build()

    fun <T> parse(json: String, cls: Class<T>): T = parse(json, cls, null)

    /**
     * With a jsonKey, the object under that key of the top-level object is parsed. A String class
     * gets the body as it is.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(json: String, cls: Class<T>, jsonKey: String?): T {
        if (cls == String::class.java) return json as T
        val adapter = moshi.adapter(cls).lenient()
        if (jsonKey == null) return adapter.fromJson(json) as T
        val reader = JsonReader.of(Buffer().writeUtf8(json))
        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() == jsonKey) return adapter.fromJson(reader) as T
            reader.skipValue()
        }
        throw com.squareup.moshi.JsonDataException("No $jsonKey in the answer")
    }

    fun <T> toJson(value: T, cls: Class<T>): String = moshi.adapter(cls).toJson(value)

    private object DateTimeAdapter {
        @ToJson
        fun toJson(value: DateTime): String = value.toString()

        @FromJson
        fun fromJson(value: String): DateTime = DateTime.parse(value)
    }
}
