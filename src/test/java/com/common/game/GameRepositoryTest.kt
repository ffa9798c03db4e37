/*
 * Runs GameRepository against three servers: the test server for normal answers, a local server
 * that answers 500, and a closed port that refuses connections. Each call returns a flow read with
 * first(). Failures come back as values, not exceptions: null, false, or for fetchSystemConfig an
 * empty flow.
 */
package com.common.game

import com.base.net.NetClient
import com.base.util.RequestParams
import com.common.game.data.repository.GameRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testsupport.AppTest

class GameRepositoryTest : AppTest() {

    @Test
    fun callsReachTheServerAndHandOverItsAnswers() = runBlocking {
        val repository = GameRepository()
        // The test server's filter setting decides the isFilter flag that getCommonFilter hands
        // back.
        server.settings.setProperty("filter", "true")
        assertTrue(repository.getCommonFilter().first()!!.isFilter)
        assertTrue(repository.reportEcpm(3.5).first())
        // The reported ecpm must reach the openScreenECPM body unchanged.
        assertEquals(3.5, server.bodiesOf("openScreenECPM").single()["ecpm"].asDouble, 0.0)
        assertTrue(repository.submitFeedback("卡住了", "13800000000").first())
        // fetchSystemConfig takes its body builder as a lambda, and its answer is indexed by key.
        assertEquals("1300", repository.fetchSystemConfig { RequestParams.buildSignedBody() }.first()["newestVersionCode"])

        // A full login binds with code 0 and a token. All-empty arguments are refused with code
        // 1001, which still arrives as an answer, not as null.
        val bound = repository.loginAuth("union-1", "小明", "open-1", "1", "http://icon").first()!!
        assertEquals(0, bound.code)
        assertTrue(bound.accessToken!!.isNotEmpty())
        val refused = repository.loginAuth("", "", "", "0", "").first()!!
        assertEquals(1001, refused.code)
    }

    @Test
    fun httpErrorsAndExceptionsBecomeFailures() = runBlocking {
        // Port 0 takes a free port; the handler answers every path with 500 and no body.
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        val repository = GameRepository()
        // The repository already exists when the property changes, yet its calls reach the failing
        // server, so the base URL is read per call.
        System.setProperty(NetClient.BACKEND_URL_PROPERTY, "http://127.0.0.1:${failing.address.port}")
        assertNull(repository.getCommonFilter().first())
        assertFalse(repository.reportEcpm(1.0).first())
        assertNull(repository.loginAuth("union-1", "", "open-1", "0", "").first())
        // fetchSystemConfig emits nothing on failure rather than a null.
        assertTrue(repository.fetchSystemConfig { RequestParams.buildSignedBody() }.toList().isEmpty())
        failing.stop(0)

        // Binding and then closing a socket yields a port with no listener, so connections are
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(NetClient.BACKEND_URL_PROPERTY, "http://127.0.0.1:$closedPort")
        assertNull(repository.getCommonFilter().first())
        assertFalse(repository.submitFeedback("卡住了", "13800000000").first())
        assertFalse(repository.updatePushStatus(1).first())
    }
}
