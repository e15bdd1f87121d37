/*
 * Shows the start screen and follows the EntryViewModel's state. It shows a progress bar while
 * loading and a retry view when there is no connection. On a route it opens the next activity and
 * finishes. The view model outlives a configuration change, so start is only called when the view
 * model has no state yet, and the retry button calls start again.
 */
package cz.garrolix.android.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.databinding.ActivityEntryBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The launcher: runs the start (EntryViewModel) and opens the log-in or the main screen; without
 * a connection it offers a retry.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class EntryActivity : Hilt_EntryActivity() {

    @Inject lateinit var stringProvider: StringProvider

    private val viewModel: EntryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityEntryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.noConnectionRetry.setOnClickListener { viewModel.start() }
        viewModel.state.observe(this) { state ->
            binding.entryProgressBar.isVisible = state != EntryViewModel.State.NoConnection
            binding.noConnectionView.isVisible = state == EntryViewModel.State.NoConnection
            binding.noConnectionTitle.text = stringProvider.translate(Translation.NO_INTERNET_CONNECTION)
            if (state is EntryViewModel.State.Route) open(state.destination)
        }
        // After a rotation the view model already holds a state and the observer replays it, so
        // the bootstrap is not started a second time.
        if (viewModel.state.value == null) viewModel.start()
    }

    private fun open(destination: EntryViewModel.Destination) {
        startActivity(when (destination) {
            // The deep link goes along, for the main screen after the log-in.
            EntryViewModel.Destination.LOGIN -> Intent(this, LoginActivity::class.java).putExtras(intent).setData(intent.data)
            EntryViewModel.Destination.MAIN -> MainActivity.getIntent(this, intent)
        })
        // Finishing keeps the entry screen out of the back stack.
        finish()
    }
}
