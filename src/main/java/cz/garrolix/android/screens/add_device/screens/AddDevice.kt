/*
 * Draws the code entry screen: a toolbar, a text field for the code, a pair button, then what the
 * view model reports. The typed code is local saveable state; the view model only gets it when the
 * button calls pairDevice, and its loading, error and pairedDevice state drive the lower part.
 */
package cz.garrolix.android.screens.add_device.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.components.compose.PrimaryButton
import cz.garrolix.android.screens.add_device.AddDeviceRootViewModel
import cz.garrolix.android.screens.add_device.components.Toolbar
import theme.Gray975
import theme.White

/**
 * The code the other device shows, and pairing it.
 */
@Composable
fun AddDevice(viewModel: AddDeviceRootViewModel, initialCode: String, onGoBack: () -> Unit) {
    // rememberSaveable keeps the typed code across recreation; initialCode only seeds it the first
    // time.
    var code by rememberSaveable { mutableStateOf(initialCode) }
    Column(modifier = Modifier.fillMaxSize().background(Gray975), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Toolbar(title = viewModel.stringProvider.translate(Translation.ADD_DEVICE), onBack = onGoBack)
        // Input is filtered to letters and digits, so pasted spaces or dashes are dropped.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.filter(Char::isLetterOrDigit) },
            label = { Text(stringResource(R.string.add_device_code)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        )
        // The button stays enabled while loading; repeated taps are dropped by the view model's
        // run guard.
        PrimaryButton(
            text = viewModel.stringProvider.translate(Translation.ADD_DEVICE),
            onClick = { viewModel.pairDevice(code) },
            containerColor = colorResource(R.color.brand)
        )
        if (viewModel.loading) CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        viewModel.error?.let { Text(it, color = colorResource(R.color.brand), modifier = Modifier.padding(horizontal = 16.dp)) }
        // A paired device with no name is shown by its id instead.
        viewModel.pairedDevice?.let {
            Text(stringResource(R.string.add_device_paired, it.name ?: it.id.toString()), color = White, modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}
