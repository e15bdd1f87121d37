/*
 * Shows the user's profiles as a plain list built in code and lets a tap switch the active one.
 * ProfilesScreen sets the toolbar and hands out a new ProfilesFragment, which gets Api and
 * ProfileManager by Hilt injection. show is the single path: it may switch first, then reloads the
 * profiles and rebuilds the rows, and a row's click calls show again with that profile's id.
 */
package cz.garrolix.android.screenmanager.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cz.garrolix.android.R
import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.repository.profile.ProfileManager
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.util.ToolbarTitle
import cz.garrolix.androidapi.Api
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The user's profiles by name, the active one marked; a tap on another switches to it.
 */
class ProfilesScreen(private val stringProvider: StringProvider) : Screen<ProfilesFragment>() {
    override fun getTag() = ScreenType.PROFILES

    override fun newFragmentInstance() = ProfilesFragment()

    /**
     * Translated on each call through stringProvider, not once at construction.
     */
    override fun getToolbarTitle() = ToolbarTitle(stringProvider.translate(Translation.PROFILES))

    override fun getToolbarNavigationButtonIcon() = MainActivityViewModel.ToolbarNavigationButtonIcon.CROSS

    override fun getToolbarNavigationButtonAction() = MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK

    override fun isLeftDrawerOpenable() = false
}

class ProfilesScreenFactory @Inject constructor(private val stringProvider: StringProvider) {
    fun create() = ProfilesScreen(stringProvider)
}

@AndroidEntryPoint(Fragment::class)
class ProfilesFragment : Hilt_ProfilesFragment() {
    @Inject lateinit var api: Api
    @Inject lateinit var profileManager: ProfileManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }

    /**
     * The view is the LinearLayout built by onCreateView, so the cast holds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show(view as LinearLayout)

    private fun show(view: LinearLayout, switchTo: Long? = null) {
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed switch is only logged; the list is still reloaded, so it shows whichever
            // profile the server reports as active.
            if (switchTo != null) runCatching { profileManager.switchProfile(switchTo) }.onFailure { Timber.w(it, "Switch profile") }
            // The fetch runs on the IO dispatcher and waits for the first emission; on failure it
            // logs and returns, leaving the rows from the last good load in place.
            val response = runCatching { withContext(Dispatchers.IO) { api.getProfiles().awaitFirst() } }
                .onFailure { Timber.w(it, "Profiles") }.getOrNull() ?: return@launch
            // Cleared only after a successful fetch, so each reload replaces the rows instead of
            // adding to them.
            view.removeAllViews()
            response.profiles.forEach { profile ->
                view.addView(TextView(view.context).apply {
                    // The profile whose id equals activeProfileId gets a check mark before its
                    // name.
                    text = if (profile.id == response.activeProfileId) "✓ ${profile.name}" else profile.name
                    setTextColor(context.getColor(R.color.white))
                    textSize = 18f
                    setPadding(0, 24, 0, 24)
                    // Taps on the active row do nothing; any other row restarts show with its id,
                    // which switches and then redraws.
                    setOnClickListener { if (profile.id != response.activeProfileId) show(view, profile.id) }
                })
            }
        }
    }

    /**
     * Nothing inside to go back through.
     */
    fun onBackPressed() = false
}
