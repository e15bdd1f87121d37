package cz.garrolix.android.screens.voucher

import androidx.activity.viewModels
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.idleUntil
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Tests VoucherViewModel, taken from an activity's viewModels. A scanned QR URL must yield its
 * voucher, while an unknown code and a null scan must yield error texts. setUp pairs the device,
 * builds the host activity, and records each errorEvent value in errors for as long as the
 * activity lives.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class VoucherTest : BackendTest() {
    @Inject lateinit var stringProvider: StringProvider

    private lateinit var viewModel: VoucherViewModel
    /**
     * JUnit makes a new instance for each test method, so each test starts with no errors.
     */
    private val errors = mutableListOf<String>()

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        val activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        // The delegate is lazy; reading it in the next line creates the model in the activity's
        // store.
        val model: VoucherViewModel by activity.viewModels()
        viewModel = model
        viewModel.errorEvent.observe(activity) { errors += it }
    }

    @Test
    fun aScannedCodeShowsItsVoucher() {
        var success: Pair<String, cz.garrolix.android.entities.userinfo.VoucherInfo>? = null
        // observeForever needs no lifecycle owner and keeps observing until it is removed.
        viewModel.successScreenEvent.observeForever { success = it }
        viewModel.onVoucherQrCodeScanned("https://example.test/voucher/sport3")
        idleUntil { success != null }
        // The URL ends in sport3 and the code comes back upper-cased as SPORT3, paired with its
        // VoucherInfo.
        assertEquals("SPORT3", success!!.first)
        assertEquals("Sport package", success!!.second.name)
        // Loading must be off once the success event has arrived.
        assertEquals(false, viewModel.loadingState.value)
    }

    @Test
    fun unknownAndEmptyCodesShowErrors() {
        viewModel.requestCodeInfo("NOPE")
        idleUntil { errors.isNotEmpty() }
        assertEquals("The voucher code NOPE is not valid", errors.single())

        // A null scan must add a second error with the translated enter-a-code text, so the wait
        // is for size 2.
        viewModel.onVoucherQrCodeScanned(null)
        idleUntil { errors.size == 2 }
        assertEquals(stringProvider.translate(Translation.YOU_MUST_ENTER_VOUCHER_CODE), errors.last())
    }
}
