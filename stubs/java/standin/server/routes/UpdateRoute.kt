package standin.server.routes

import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import standin.server.Request
import standin.server.Response
import standin.server.Route
import standin.server.Store

/**
 * Stands in for the servers of the updater and the board's plugin and office-preview features
 * (the update server, the plugin server, the update-notes pages and the online office preview).
 * It serves what lies in the server's folder "update":
 *   app/<package>/<channel>/<versionCode>_<versionName>.apk (+ same name .txt: the release notes),
 *   app/<package>/name.txt (the app's name),
 *   plugin/<package>/<versionCode>_<versionName>.apk, plugin/<package>/name.txt,
 *   notes/<page>.html (update notes), upload/ (office files uploaded for preview).
 * Lists, versions and MD5s are read from the files on each request.
 */
class UpdateRoute : Route {

    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private val gson = Gson()
    private lateinit var root: File

    override fun matches(request: Request): Boolean =
        PATHS.any { request.path == it || it.endsWith("/") && request.path.startsWith(it) }

    override fun handle(request: Request, response: Response) {
        root = request.server.dir("update")
        val base = request.server.baseUrl() + "/"
        val p = request.path.trimStart('/')
        val reply = when {
            p == "app/update_list" -> json(mapOf("updateList" to builds(request.param("packageName") ?: "", base)))
            p == "app/query" -> builds(request.param("packageName") ?: "", base).maxByOrNull { it["versionCode"] as Int }
                ?.let { json(it["apk"]!!) } ?: Reply(404, TEXT, "no such app".toByteArray())
            p == "plugin/list" -> json(mapOf("pluginList" to plugins(base)))
            p.startsWith("update_notes/") -> file(File(root, "notes/" + p.removePrefix("update_notes/")), "text/html", request.method)
            p.startsWith("update_files/") -> file(File(root, p.removePrefix("update_files/")), "application/octet-stream", request.method)
            p == "fileUpload" -> upload(request, base)
            else -> preview(request.param("url") ?: "")
        }
        response.send(reply.status, reply.type, reply.body)
    }

    private fun builds(pkg: String, base: String): List<Map<String, Any?>> {
        val dir = File(root, "app/$pkg")
        val appName = File(dir, "name.txt").takeIf { it.isFile }?.readText()?.trim()
        return dir.listFiles { f -> f.isDirectory }.orEmpty().sortedBy { it.name }.flatMap { channel ->
            apks(channel).map { (code, name, apk) ->
                mapOf(
                    "channel_name" to channel.name, "app_name" to appName, "versionCode" to code, "versionName" to name,
                    "msg" to File(apk.path.removeSuffix(".apk") + ".txt").takeIf { it.isFile }?.readText(),
                    "apk" to appInfo(apk, code, name, appName ?: pkg, base)
                )
            }
        }
    }

    private fun plugins(base: String): List<Map<String, Any?>> =
        File(root, "plugin").listFiles { f -> f.isDirectory }.orEmpty().sortedBy { it.name }.mapNotNull { dir ->
            val name = File(dir, "name.txt").takeIf { it.isFile }?.readText()?.trim() ?: dir.name
            apks(dir).maxByOrNull { it.first }?.let { (code, versionName, apk) ->
                mapOf(
                    "name" to name, "package_name" to dir.name, "versionCode" to code, "versionName" to versionName,
                    "apk" to appInfo(apk, code, versionName, name, base)
                )
            }
        }

    /** (versionCode, versionName, file) of each <code>_<name>.apk in [dir]. */
    private fun apks(dir: File): List<Triple<Int, String, File>> =
        dir.listFiles { f -> f.name.endsWith(".apk") }.orEmpty().mapNotNull { f ->
            val stem = f.name.removeSuffix(".apk")
            val code = stem.substringBefore('_').toIntOrNull() ?: return@mapNotNull null
            Triple(code, stem.substringAfter('_'), f)
        }.sortedBy { it.first }

    private fun appInfo(apk: File, code: Int, versionName: String, name: String, base: String) = mapOf(
        "md5" to md5(apk), "url" to base + "update_files/" + apk.relativeTo(root).invariantSeparatorsPath,
        "versionName" to versionName, "name" to name, "versionCode" to code
    )

    private fun md5(f: File): String =
        MessageDigest.getInstance("MD5").digest(f.readBytes()).joinToString("") { "%02x".format(it) }

    private fun file(f: File, type: String, method: String): Reply {
        val inside = f.canonicalPath.startsWith(root.canonicalPath + File.separator)
        if (!inside || !f.isFile) return Reply(404, TEXT, "not found".toByteArray())
        return Reply(200, type, if (method == "HEAD") ByteArray(0) else f.readBytes())
    }

    /** Stores the multipart "file" part under upload/ and answers where it can be read. */
    private fun upload(request: Request, base: String): Reply {
        val part = request.parts().firstOrNull { it.name == "file" } ?: return Reply(400, TEXT, "no file part".toByteArray())
        val fileName = part.fileName?.let { File(it).name }?.takeIf { it.isNotEmpty() } ?: "upload.bin"
        val stored = File(File(root, "upload").apply { mkdirs() }, "${System.currentTimeMillis()}_$fileName")
        stored.writeBytes(part.data)
        return json(mapOf("url" to base + "update_files/upload/" + stored.name))
    }

    /** The preview page of the file whose URL comes Base64-encoded. */
    private fun preview(encoded: String): Reply {
        val url = try {
            String(Base64.getDecoder().decode(encoded), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            return Reply(400, TEXT, "bad url".toByteArray())
        }
        val local = File(root, url.substringAfter("/update_files/", "")).takeIf { url.contains("/update_files/") && it.isFile }
        val name = url.substringAfterLast('/').substringAfter('_')
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${Store.html(name)}</title></head><body>" +
            "<h1>${Store.html(name)}</h1>" + (local?.let { "<p>${it.length()} bytes</p>" } ?: "") +
            "<a href=\"${Store.html(url)}\">${Store.html(url)}</a></body></html>"
        return Reply(200, "text/html; charset=utf-8", html.toByteArray())
    }

    private fun json(data: Any): Reply = Reply(200, "application/json; charset=utf-8", gson.toJson(data).toByteArray())

    private companion object {
        const val TEXT = "text/plain; charset=utf-8"
        val PATHS = listOf("/app/update_list", "/app/query", "/plugin/list", "/update_notes/", "/update_files/", "/fileUpload", "/onlinePreview")
    }
}
