/*
 * Checks that ErrorMessageConverter turns failures into user texts: real server errors raised by
 * the paired API, a missing host, and an exception of any other kind. failureOf runs a suspending
 * call and returns what it threw; if the call succeeds, !! fails the test.
 */
package cz.garrolix.android.screens.detail

import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.awaitFirst
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class ErrorMessageConverterTest : BackendTest() {
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var converter: ErrorMessageConverter

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
    }

    private fun failureOf(block: suspend () -> Any): Throwable = runCatching { runBlocking { block() } }.exceptionOrNull()!!

    @Test
    fun serverErrorsBecomeTheirTexts() {
        // A rejected PIN maps to the translated wrong-PIN text.
        val badPin = failureOf { api.pinUnlock("0000").awaitFirst() }
        assertEquals(stringProvider.translate(Translation.WRONG_PIN), converter.handleError(badPin))

        val unknown = failureOf { api.voucherInfo("NOPE") }
        // For this voucher the converter returns the text "bad voucher" rather than a translation.
        assertEquals("bad voucher", converter.handleError(unknown))
        // An unknown host gives the no-internet text, while the IllegalStateException on the next
        // line gets only the generic error text.
        assertEquals(stringProvider.translate(Translation.NO_INTERNET_CONNECTION), converter.handleError(UnknownHostException()))
        assertEquals(stringProvider.translate(Translation.ERROR), converter.handleError(IllegalStateException("x")))
    }
}
