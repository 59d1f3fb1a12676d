/*
 * Each call builds a new OkHttp client and Retrofit EndPoints for either the live or the image
 * base address. Both addresses honour the same system-property override.
 */
package unnamed

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service on BaseUrls, or on the address the system property
 * "wallet.api.url" gives, sending the signed-in user's token with every call.
 */
object RequestService {
    private const val API_URL_PROPERTY = "wallet.api.url"

    /**
     * The property replaces LIVE when set; Retrofit requires the value to end in "/".
     */
    private fun liveUrl(): String = System.getProperty(API_URL_PROPERTY) ?: BaseUrls().LIVE

    /**
     * Only the LIVE part inside IMAGE is swapped, so when IMAGE is LIVE plus a path, an override
     * keeps that path under the new host.
     */
    private fun imageUrl(): String = BaseUrls().IMAGE.replace(BaseUrls().LIVE, liveUrl())

    fun getService(token: String?, context: Context): EndPoints = build(liveUrl(), token)

    fun getImageService(token: String?, context: Context): EndPoints = build(imageUrl(), token)

    private fun build(baseUrl: String, token: String?): EndPoints {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // With a null token the request goes out with no Authorization header.
                if (token != null) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EndPoints::class.java)
    }
}
