package cn.renridor.android

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RenriDorApiClientTest {
    // A loopback server that answers each path with one status and body, recording the auth header.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private var auth: String? = null

    private fun answer(path: String, status: Int, body: String) = server.createContext("/api/$path") { exchange ->
        auth = exchange.requestHeaders.getFirst("Authorization")
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun unauthorizedClearsTheSessionAndServerMessagesAreThrown() = runBlocking {
        System.setProperty("renridor.apiBaseUrl", "http://127.0.0.1:${server.address.port}/api")
        val store = AndroidSessionStore(RuntimeEnvironment.getApplication())
        val user = """{"id":5,"nickname":"小绿","has_login_password":true}"""
        store.persist(org.json.JSONObject(user).toAppUser())
        store.saveCredential(NativeSession("t-1", 5, "2999-01-01T00:00:00Z"), store.credentialRevision())
        val client = RenriDorApiClient(sessionStorage = store)
        val headers = CompatibilityHeaders.from(store.loadUser())

        answer("parrots", 422, """{"error":"鹦鹉数量已达上限"}""")
        val refused = runCatching { client.fetchParrots(headers = headers) }.exceptionOrNull() as DeviceHttpException
        assertEquals(422 to "鹦鹉数量已达上限", refused.status to refused.message)
        assertEquals("Native t-1", auth)

        answer("users/me", 401, """{"message":"登录已失效"}""")
        assertEquals("登录已失效", runCatching { client.fetchProfile(headers) }.exceptionOrNull()?.message)
        assertNull(store.loadCredential())
        assertNull(store.loadUser())
    }
}
