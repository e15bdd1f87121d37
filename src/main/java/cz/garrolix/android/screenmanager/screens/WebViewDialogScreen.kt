/*
 * Shows a URL in a WebView under the activity toolbar, with the given title, a cross and GO_BACK.
 * The screen passes only the URL to the nested fragment through its arguments, and the fragment
 * loads it when its view is made; canGoBack and goBack expose the page history to callers.
 */
package cz.garrolix.android.screenmanager.screens

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.util.ToolbarTitle
import javax.inject.Inject

/**
 * A web page (an order to finish, a VOD entry's page) under the toolbar with the page's title.
 */
class WebViewDialogScreen(private val title: String?, private val url: String) : Screen<WebViewDialogScreen.WebViewFragment>() {
    override fun getTag() = ScreenType.WEB_VIEW

    /**
     * The URL travels in the Bundle under ARG_URL, so a fragment recreated by the system can still
     * read it.
     */
    override fun newFragmentInstance() = WebViewFragment().apply { arguments = bundleOf(ARG_URL to url) }

    override fun getToolbarTitle() = ToolbarTitle(title)

    override fun getToolbarNavigationButtonIcon() = MainActivityViewModel.ToolbarNavigationButtonIcon.CROSS

    override fun getToolbarNavigationButtonAction() = MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK

    override fun isLeftDrawerOpenable() = false

    class WebViewFragment : Fragment() {
        private var webView: WebView? = null

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            WebView(requireContext()).also {
                it.settings.javaScriptEnabled = true
                // With a plain WebViewClient set, followed links load inside this WebView instead
                // of going to another app.
                it.webViewClient = WebViewClient()
                it.loadUrl(requireArguments().getString(ARG_URL)!!)
                webView = it
            }

        /**
         * False when no view has been made yet or the page has no history.
         */
        fun canGoBack() = webView?.canGoBack() == true

        fun goBack() = webView?.goBack()
    }

    private companion object {
        const val ARG_URL = "url"
    }
}

class WebViewDialogScreenFactory @Inject constructor() {
    fun create(title: String?, url: String) = WebViewDialogScreen(title, url)
}
