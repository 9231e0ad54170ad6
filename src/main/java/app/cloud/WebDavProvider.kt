package app.cloud

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URLDecoder

/**
 * The WebDAV provider: one folder a recording under the collection at baseUrl, reached with OkHttp and Basic
 * authorization. Its members run on Dispatchers.IO and do what DirectoryListing, VideoUpload, FileUpload,
 * WebDavDelete, WebDavDownload and WebDavDownloadVideo do (those stay out of the build).
 */
class WebDavProvider(@JvmField val baseUrl: String, user: String, password: String) : CloudProvider {
    /**
     * The header is built once, so new credentials need a new provider.
     */
    @JvmField val authorization: String = Credentials.basic(user, password)
    @JvmField val client = OkHttpClient()

    override fun getType() = ProviderType.WEBDAV

    /** Ready once constructed; nothing is checked with the server until the first call. */
    override fun isAvailable() = true

    override fun isConfigured() = true

    private fun request(url: String) = Request.Builder().url(url).header("Authorization", authorization)

    /** Sends one request; a status that is neither successful nor one of [allowed] throws. */
    private fun send(method: String, url: String, body: RequestBody?, vararg allowed: Int) {
        // use closes the response so its connection goes back to the pool.
        client.newCall(request(url).method(method, body).build()).execute().use {
            // A 2xx always passes. An allowed code also passes, for example 405 for MKCOL.
            check(it.isSuccessful || it.code in allowed) { "$method $url failed: ${it.code}" }
        }
    }

    /** MKCOL; 405 means the collection is there already. */
    fun mkcol(url: String) = send("MKCOL", url, null, 405)

    fun put(url: String, file: File) = send("PUT", url, file.asRequestBody(OCTET_STREAM))

    fun put(url: String, bytes: ByteArray) = send("PUT", url, bytes.toRequestBody(OCTET_STREAM))

    /** GET of base/folder/name into out; a missing file (404) writes nothing, any other failed status throws. */
    private fun download(folderName: String, fileName: String, out: OutputStream) {
        client.newCall(request("$baseUrl/$folderName/$fileName").get().build()).execute().use { response ->
            check(response.isSuccessful || response.code == 404) { "Download of $folderName/$fileName failed: ${response.code}" }
            // On 404 nothing is written. downloadToFile then leaves an empty file.
            if (response.isSuccessful) response.body?.byteStream()?.copyTo(out, 8192)
        }
    }

    /** One PROPFIND (Depth 1) of the base: the names of its direct members; nothing when the server refuses. */
    override suspend fun listVideos(): List<String> = withContext(Dispatchers.IO) {
        val xml = "<?xml version=\"1.0\"?><d:propfind xmlns:d=\"DAV:\"><d:prop><d:resourcetype/></d:prop></d:propfind>"
        val propfind = request(baseUrl).header("Depth", "1").method("PROPFIND", xml.toRequestBody("application/xml".toMediaType()))
        client.newCall(propfind.build()).execute().use { response ->
            val body = response.body
            // 207 Multi-Status is the usual answer to PROPFIND.
            if ((response.isSuccessful || response.code == 207) && body != null) names(body.string()) else emptyList()
        }
    }

    /** The hrefs under the base, relative to it; a server may give full URLs or paths alone (rclone, Nextcloud). */
    private fun names(xml: String): List<String> {
        val base = baseUrl.trimEnd('/')
        // The base's path alone, for example segments dav and rec give "/dav/rec". A trailing
        // slash adds an empty segment, which trimEnd removes.
        val basePath = base.toHttpUrl().pathSegments.joinToString("/", "/").trimEnd('/')
        // Matches href with any namespace prefix or none, for example d:href, D:href or href.
        return Regex("<[^:>]*:?href[^>]*>([^<]+)<").findAll(xml).map { it.groupValues[1] }.filter { it.isNotBlank() }
            .mapNotNull { href ->
                // '+' stands for itself in a path, not for a space.
                val decoded = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8")
                // The full-URL form is tried first, then the path-only form.
                val prefix = listOf("$base/", "$basePath/").firstOrNull { decoded.startsWith(it) }
                // The base itself trims to nothing; deeper members keep a '/'.
                prefix?.let { decoded.removePrefix(it).trim('/') }?.takeIf { it.isNotEmpty() && '/' !in it }
            }.toList()
    }

    /** MKCOL of the base and the folder, then video.atl, kem.bin and cek.bin in order; any failure throws. */
    override suspend fun uploadVideo(videoTempFile: File, kemBytes: ByteArray, cekBytes: ByteArray, folderName: String) {
        withContext(Dispatchers.IO) {
            val folderUrl = "$baseUrl/$folderName"
            // The base is created every time. The 405 from an existing collection is accepted.
            mkcol(baseUrl)
            mkcol(folderUrl)
            put("$folderUrl/video.atl", videoTempFile)
            put("$folderUrl/kem.bin", kemBytes)
            put("$folderUrl/cek.bin", cekBytes)
            Log.i("WebDavProvider", "Uploaded $folderName to WebDAV")
        }
    }

    /** PUT of base/folder/name, joined as given. */
    override suspend fun uploadFile(folderName: String, fileName: String, file: File) {
        withContext(Dispatchers.IO) { put("$baseUrl/$folderName/$fileName", file) }
    }

    /** DELETE of the folder; 404 (already gone) is fine. */
    override suspend fun deleteFile(folderName: String) {
        withContext(Dispatchers.IO) {
            // A 404 counts as deleted, so deleting twice succeeds.
            send("DELETE", "$baseUrl/$folderName", ByteArray(0).toRequestBody(), 404)
            Log.i("WebDavProvider", "Deleted $folderName from WebDAV")
        }
    }

    override suspend fun downloadToStream(folderName: String, fileName: String, outputStream: FileOutputStream) {
        withContext(Dispatchers.IO) { download(folderName, fileName, outputStream) }
    }

    override suspend fun downloadToFile(folderName: String, fileName: String, destFile: File) {
        // The file is created, or truncated, before the request, so it exists even when a 404
        // wrote nothing.
        withContext(Dispatchers.IO) { FileOutputStream(destFile).use { download(folderName, fileName, it) } }
    }

    /** GET of base/folder/video.atl; unlike the other files, a failed status or no body throws. */
    override suspend fun downloadVideo(folderName: String, output: ByteArrayOutputStream) {
        withContext(Dispatchers.IO) {
            client.newCall(request("$baseUrl/$folderName/video.atl").get().build()).execute().use { response ->
                check(response.isSuccessful) { "Download failed: ${response.code}" }
                val body = checkNotNull(response.body) { "Empty response" }
                body.byteStream().copyTo(output, 8192)
            }
        }
    }

    private companion object {
        val OCTET_STREAM = "application/octet-stream".toMediaType()
    }
}
