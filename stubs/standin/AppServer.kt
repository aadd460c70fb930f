// Stand-in for the on-premise app server, which can't be had here: a small HTTP server (JDK httpserver)
// answering what the framework stand-in (com.zoho.creator.framework.utils.ZOHOCreator) asks, from the JSON
// data file it is started with. Changes are kept in memory (an installed gallery app then appears in the
// application list); the file is left as it is. Errors are answered as {"message": ...} with their status.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress

class AppServer(dataFile: File) {
    // The data with the changes (added records under "records", uploaded files under "files", base64)
    val data = JSONObject(dataFile.readText())
    private var server: HttpServer? = null

    class Error(val status: Int, message: String) : Exception(message)

    private class Route(val method: String, pattern: String, val handle: (List<String>, HttpExchange) -> JSONObject) {
        val regex = Regex(pattern)
    }

    // Method, path pattern (its groups are handed to the handler) and handler; the answer is the handler's JSON.
    private val routes = listOf(
        Route("GET", "/api/user") { _, _ -> JSONObject().put("user", data.getJSONObject("user")) },
        Route("GET", "/api/applications") { _, _ ->
            JSONObject().put("applications", data.getJSONArray("applications")).put("v2API", data.optBoolean("v2API"))
        },
        Route("GET", "/api/gallery") { _, _ -> JSONObject().put("applications", data.getJSONArray("gallery")) },
        Route("POST", "/api/gallery/([^/]+)/install") { p, _ -> JSONObject().put("application", install(p[0])) },
        Route("GET", "/api/([^/]+)/([^/]+)/sections") { p, _ -> JSONObject().put("sections", sections(p[0], p[1])) },
        Route("GET", "/api/([^/]+)/([^/]+)/components") { p, exchange ->
            val linkNames = query(exchange, "linkNames")?.split(",") ?: emptyList()
            JSONObject().put("components", JSONArray(sections(p[0], p[1]).objects()
                .flatMap { it.getJSONArray("components").objects() }.filter { it.getString("componentLinkName") in linkNames }))
        },
        Route("GET", "/api/([^/]+)/([^/]+)/pages/([^/]+)") { p, _ -> JSONObject().put("components", listed("pages", p)) },
        Route("GET", "/api/([^/]+)/([^/]+)/reports/([^/]+)/records") { p, _ -> JSONObject().put("records", listed("records", p)) },
        Route("GET", "/api/([^/]+)/([^/]+)/forms/([^/]+)") { p, _ -> JSONObject().put("form", form(p)) },
        Route("POST", "/api/([^/]+)/([^/]+)/forms/([^/]+)/records") { p, exchange ->
            form(p)
            val records = changes("records").optJSONArray(p.joinToString("/")) ?: JSONArray().also { changes("records").put(p.joinToString("/"), it) }
            records.put(body(exchange))
            JSONObject().put("message", "Record added").put("ID", records.length())
        },
        Route("POST", "/api/([^/]+)/([^/]+)/forms/([^/]+)/files") { p, exchange ->
            form(p)
            val upload = body(exchange)
            val filePath = "${changes("files").length() + 1}_${upload.getString("fileName")}"
            changes("files").put(filePath, upload.getString("content"))
            JSONObject().put("filePath", filePath)
        },
    )

    val url: String
        get() = "http://localhost:" + server!!.address.port

    /** Starts on the given port (0: a free one); url then gives the address. */
    fun start(port: Int): AppServer {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        var status = 200
        val answer = try {
            synchronized(data) { route(exchange) }
        } catch (e: Error) {
            status = e.status
            JSONObject().put("message", e.message)
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JSONObject {
        val path = exchange.requestURI.path
        for (route in routes) {
            val match = route.regex.matchEntire(path)
            if (match != null && route.method == exchange.requestMethod) {
                return route.handle(match.groupValues.drop(1), exchange)
            }
        }
        throw Error(404, "No such resource: ${exchange.requestMethod} $path")
    }

    private fun sections(appOwner: String, appLinkName: String): JSONArray =
        data.getJSONObject("sections").optJSONArray("$appOwner/$appLinkName") ?: throw Error(404, "No such application: $appLinkName")

    // The list kept under data[key]["owner/app/component"] (a page's components, a report's records).
    private fun listed(key: String, p: List<String>): JSONArray =
        data.getJSONObject(key).optJSONArray(p.joinToString("/")) ?: throw Error(404, "No such component: ${p[2]}")
    private fun form(p: List<String>): JSONObject =
        data.optJSONObject("forms")?.optJSONObject(p.joinToString("/")) ?: throw Error(404, "No such form: ${p[2]}")

    private fun changes(key: String): JSONObject = data.optJSONObject(key) ?: JSONObject().also { data.put(key, it) }

    private fun body(exchange: HttpExchange) = JSONObject(exchange.requestBody.readBytes().decodeToString())

    // The gallery app becomes an app of the user, with the gallery app's sections.
    private fun install(appLinkName: String): JSONObject {
        val galleryApp = data.getJSONArray("gallery").objects().firstOrNull { it.getString("appLinkName") == appLinkName }
            ?: throw Error(404, "No such gallery application: $appLinkName")
        val appOwner = data.getJSONObject("user").getString("loginName")
        val applications = data.getJSONArray("applications")
        if (applications.objects().any { it.getString("appOwner") == appOwner && it.getString("appLinkName") == appLinkName }) {
            throw Error(409, "The application is already installed")
        }
        val application = JSONObject().put("appOwner", appOwner).put("appName", galleryApp.getString("appName"))
            .put("appLinkName", appLinkName).put("isOwnedByMe", true)
        applications.put(application)
        data.getJSONObject("sections").put("$appOwner/$appLinkName", galleryApp.optJSONArray("sections") ?: JSONArray())
        return application
    }

    private fun query(exchange: HttpExchange, name: String) =
        exchange.requestURI.query?.split("&")?.map { it.split("=", limit = 2) }?.firstOrNull { it[0] == name }?.getOrNull(1)

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    companion object {
        /** Arguments: the data file (default: the sample) and the port (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AppServer(File(args.getOrElse(0) { "stubs/standin/appserver-data.json" })).start(args.getOrNull(1)?.toInt() ?: 8080)
            println("App server stand-in at " + server.url)
        }
    }
}
