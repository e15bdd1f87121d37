package cz.garrolix.androidapi

import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.error.ErrorResponseCode
import cz.garrolix.androidapi.exception.DeviceLimitReachedException
import cz.garrolix.androidapi.exception.DeviceLoginError
import cz.garrolix.androidapi.exception.ErrorResponseException
import cz.garrolix.androidapi.exception.InactiveDisabled
import cz.garrolix.androidapi.exception.ServerResponseCodeException
import cz.garrolix.androidapi.exception.UserAccountException
import cz.garrolix.androidapi.request.NotLoggedInException
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Tests the API executor behind api: parsing, mapping error bodies to exceptions, refreshing an
 * expired session, and reporting account errors to the login handler. It also covers which
 * failures are retried and how query strings are built. setUp installs a deviceLoginErrorHandler
 * that collects each DeviceLoginError. failureOf runs a call and returns what it threw. A test can
 * set customResponseBodyHandler to replace response bodies by URL.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class ApiRequestExecutorTest : BackendTest() {
    @Inject lateinit var apiHandlers: ApiHandlers

    /**
     * A new list for each test, filled by the handler set in setUp.
     */
    private val loginErrors = mutableListOf<DeviceLoginError>()

    @Before
    fun setUp() {
        hilt.inject()
        apiHandlers.deviceLoginErrorHandler = { loginErrors += it }
    }

    /**
     * The failure as thrown by the executor (blockingFirst wraps checked exceptions).
     */
    private fun failureOf(block: () -> Any): Throwable =
        runCatching { block() }.exceptionOrNull()?.let { if (it.javaClass == RuntimeException::class.java) it.cause else it }
            ?: throw AssertionError("no failure")

    @Test
    fun parsesSuccessAndMapsErrorCodes() {
        // The time call needs no pairing and must parse a positive time.
        assertTrue(api.getTime().blockingFirst().time.millis > 0)
        pairDevice()
        assertEquals("viewer@example.test", api.getUserInfo().blockingFirst().email)

        // An error body becomes ErrorResponseException, with the body's error text as its message.
        val error = failureOf { api.changeSessionLanguage("xx").blockingFirst() }
        assertTrue(error is ErrorResponseException)
        assertEquals("bad lang", error.message)
    }

    @Test
    fun refreshesAStaleSessionOnceThenLogsOut() {
        pairDevice()
        api.getUserInfo().blockingFirst()
        // After the expiry the next call must succeed: two device-login requests in all, the one
        // before and one refresh, with no login error reported.
        backend.server.expireSessions()
        api.getUserInfo().blockingFirst()
        assertEquals(2, backend.server.requests().count { it.contains("device-login") })
        assertTrue(loginErrors.isEmpty())

        // the session is refused again after the refresh: log-out handler and BAD_LOGIN
        apiHandlers.customResponseBodyHandler = { url, body ->
            if ("get-user-info" in url) """{"success":false,"error":"not logged"}""" else body
        }
        // With the body replaced, the refresh does not help: the call fails with
        // UserAccountException carrying BAD_LOGIN's id, and the handler gets AnotherError once.
        val error = failureOf { api.getUserInfo().blockingFirst() }
        assertTrue(error is UserAccountException)
        assertEquals(ErrorResponseCode.BAD_LOGIN.id, error.message)
        assertEquals(listOf(DeviceLoginError.AnotherError), loginErrors)
    }

    @Test
    fun accountErrorsReachTheLoginErrorHandler() {
        // Before pairing there is no session, so the call fails with NotLoggedInException.
        assertTrue(failureOf { api.getUserInfo().blockingFirst() } is NotLoggedInException)

        val deviceId = pairDevice()
        // A disabled device fails the call with message "disabled" and reaches the handler as
        // InactiveDisabled.DISABLED.
        backend.server.setDeviceState(deviceId, "disabled")
        val error = failureOf { api.getUserInfo().blockingFirst() }
        assertTrue(error is UserAccountException)
        assertEquals("disabled", error.message)
        assertEquals(InactiveDisabled.DISABLED, (loginErrors.single() as DeviceLoginError.InactiveDisabledError).value)
    }

    @Test
    fun deviceLimitBodyBecomesItsException() {
        pairDevice()
        // Every response body is replaced, whatever the URL.
        apiHandlers.customResponseBodyHandler = { _, _ ->
            """{"success":false,"error":"device limit reached","title":"Too many devices","devices":[{"id":7,"title":"Phone"}],"pairingCode":"123456789"}"""
        }
        // runBlocking runs the suspending pairDevice; the cast fails the test if any other failure
        // comes.
        val error = failureOf { runBlocking { api.pairDevice("123") } } as DeviceLimitReachedException
        assertEquals("Phone", error.response.devices.single().title)
        assertEquals("123456789", error.response.pairingCode)
    }

    @Test
    fun retriesOnlyIoErrors() {
        // An error status is not retried: exactly one request for the time.
        backend.server.setDown(true)
        assertTrue(failureOf { api.getTime().blockingFirst() } is ServerResponseCodeException)
        assertEquals(1, backend.server.requests().count { it.contains("api/time") })

        // With the server stopped the call fails with IOException, and the clock is read before it
        // so the elapsed time includes both retry waits.
        backend.server.stop()
        val started = System.currentTimeMillis()
        assertTrue(failureOf { api.getTime().blockingFirst() } is IOException)
        // two retries after 500 and 1000 ms
        assertTrue(System.currentTimeMillis() - started >= 1500)
    }

    @Test
    fun buildsRequests() {
        pairDevice()
        // In the query, spaces become +, & becomes %26 and commas %2C; detail and type are fixed
        // lists, and allowOrder comes from true.
        api.searchEpg("news & sport", true).blockingFirst()
        val requests = backend.server.requests()
        assertTrue(requests.any { it.contains("epg-search?query=news+%26+sport&detail=poster%2Cdescription&type=tv%2Cradio%2Cpvr&allowOrder=true") })
        // a null value is left out: a pairing without product/serial
        api.startPairing(null, null).blockingFirst()
        // With product and serial null, the request carries only type=mobile.
        assertTrue(backend.server.requests().last().endsWith("start-pairing?type=mobile"))
    }
}
