/*
 * Shows the rate-app prompt as a Compose hierarchy inside a fragment view and turns the view
 * model's events into platform actions. The composition reads RateAppViewModel.rateScreenState,
 * switches between RatingScreen and BadRatingScreen, and sends each button back to a view model
 * method. A coroutine collects showReviewEvent and passes each RatingRequest to
 * handleReviewRequest, which launches the in-app review flow or a store intent. Every branch of
 * handleReviewRequest ends by asking the view model to hide the bottom sheet.
 */
package cz.garrolix.android.screens.rate_app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.screens.rate_app.screens.BadRatingScreen
import cz.garrolix.android.screens.rate_app.screens.RatingScreen
import cz.garrolix.android.utils.ToastFactory
import cz.garrolix.android.utils.web.EmailUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class RateAppFragment : Hilt_RateAppFragment() {
    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var appUpdateCheckUtil: AppUpdateCheckUtil

    @Inject
    lateinit var emailUtil: EmailUtil

    @Inject
    lateinit var toastFactory: ToastFactory

    /**
     * Scoped to this fragment, so the composition and handleReviewRequest share one view model,
     * and its screen state survives configuration changes.
     */
    private val viewModel by viewModels<RateAppViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, which also
            // cancels the LaunchedEffect collector below when the view is torn down.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .wrapContentHeight()
                        .padding(top = 36.dp, bottom = 32.dp)
                ) {
                    // Reading the state's value here subscribes the composition to it, so when
                    // notGreatOptionSelected sets BadRating the column recomposes with the other
                    // screen.
                    when (val state = viewModel.rateScreenState.value) {
                        is RateScreenState.Rating -> RatingScreen(
                            state = state,
                            stringProvider = stringProvider,
                            goodAction = {
                                viewModel.greatOptionSelected()
                            },
                            notGoodAction = {
                                viewModel.notGreatOptionSelected()
                            }, dismissAction = {
                                viewModel.dismissOptionSelected(it)
                            }
                        )
                        is RateScreenState.BadRating -> {
                            // Null when no app config is loaded; the same value is used as the
                            // mail recipient and as the address shown on screen.
                            val contactEmail = appUpdateCheckUtil.appConfig?.supportEmail
                            BadRatingScreen(
                                stringProvider = stringProvider,
                                openEmailOnClick = {
                                    emailUtil.openEmail(
                                        this@apply,
                                        email = contactEmail,
                                        subject = stringProvider.tr(Translation.RATE_APP_MAIL_SUBJECT),
                                    ) {
                                        // This trailing lambda shows the mail-app error text;
                                        // closeOptionSelected runs right after openEmail returns,
                                        // whether or not the lambda ran.
                                        toastFactory.make(
                                            stringProvider.tr(Translation.RATE_APP_MAIL_APP_ERROR),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                    viewModel.closeOptionSelected()
                                },
                                closeOnClick = { viewModel.closeOptionSelected() },
                                supportEmail = contactEmail
                            )
                        }
                    }
                }
                // The constant key starts the collector once per composition; the flow keeps no
                // replay, so requests emitted while nothing collects are lost.
                LaunchedEffect(true) {
                    // Review requests from the view model are handled by this fragment
                    viewModel.showReviewEvent.collect(::handleReviewRequest)
                }
            }
        }
    }

    private fun handleReviewRequest(ratingRequest: RatingRequest) {
        when (ratingRequest) {
            is RatingRequest.Success -> {
                val flow = viewModel.reviewManager.launchReviewFlow(
                    requireActivity(),
                    ratingRequest.reviewInfo
                )
                // The listener fires once the review flow finishes, whether or not a review was
                // left, so the sheet closes after the review dialog.
                flow.addOnCompleteListener {
                    viewModel.hideRateAppBottomSheet()
                }
            }
            is RatingRequest.Fallback -> {
                // The sheet is hidden before the store intent starts, so it is already gone when
                // the user comes back.
                viewModel.hideRateAppBottomSheet()
                startActivity(ratingRequest.intent)
            }
            is RatingRequest.Error -> viewModel.hideRateAppBottomSheet()
        }
    }
}
