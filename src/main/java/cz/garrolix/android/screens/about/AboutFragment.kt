/*
 * Builds the about page through view binding: the title comes from the translations, and the
 * version and user name texts from AboutViewModel. Back on the toolbar and each tap on the version
 * are forwarded to the view model, which decides what they do.
 */
package cz.garrolix.android.screens.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.databinding.FragmentAboutBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The app's version and the signed-in user; tapping the version counts towards debug mode.
 */
@AndroidEntryPoint(Fragment::class)
class AboutFragment : Hilt_AboutFragment() {

    @Inject
    lateinit var stringProvider: StringProvider

    private val viewModel: AboutViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentAboutBinding.inflate(inflater, container, false).apply {
            toolbar.title = stringProvider.tr(Translation.ABOUT_THE_APPLICATION)
            // MenuScreen hides the activity toolbar, so this fragment's own toolbar carries the
            // back action.
            toolbar.setNavigationOnClickListener { viewModel.onBackPressed() }
            version.text = viewModel.getVersionText()
            version.setOnClickListener { viewModel.onAboutVersionClicked() }
            userName.text = viewModel.getUserNameText()
        }.root
}
