package cz.garrolix.android.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import cz.garrolix.android.R
import cz.garrolix.android.databinding.ActivityLoginBinding
import cz.garrolix.android.repository.profile.ProfileManager
import cz.garrolix.android.screens.detail.ErrorMessageConverter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Log-in by pairing code: shows the code until it is confirmed on the user's other device, then
 * stores the account, loads the profiles and opens the main screen.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LoginActivity : Hilt_LoginActivity() {

    @Inject lateinit var errorMessageConverter: ErrorMessageConverter
    @Inject lateinit var profileManager: ProfileManager

    private val viewModel: LoginActivityViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel.loginMethodsInitLoading.observe(this) { binding.loginProgressBar.isVisible = it }
        viewModel.pairingCode.observe(this) { binding.loginPairingCode.text = it }
        viewModel.pairingRemainingTimeS.observe(this) {
            binding.loginPairingHint.text = getString(R.string.login_pairing_hint, it / 60, it % 60)
        }
        viewModel.translationsState.observe(this) { if (it) binding.loginError.setText(R.string.translations_sync_failed) }
        viewModel.errorEvent.observe(this) { binding.loginError.text = errorMessageConverter.handleError(it) }
        viewModel.successEvent.observe(this) {
            viewModel.addAccount(it.userInfo.email ?: it.deviceId, it.password, it.deviceId)
            // The active profile is known on the main screen, as after a start.
            lifecycleScope.launch {
                runCatching { profileManager.loadProfiles() }.onFailure { e -> Timber.w(e, "Profiles") }
                startActivity(MainActivity.getIntent(this@LoginActivity, intent))
                finish()
            }
        }
        viewModel.initLoginScreensIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // The first time, the pairing starts when the log-in options are known.
        if (viewModel.loginOptions != null) viewModel.continuePairingIfNeeded()
    }

    override fun onPause() {
        viewModel.pausePairing()
        super.onPause()
    }
}
