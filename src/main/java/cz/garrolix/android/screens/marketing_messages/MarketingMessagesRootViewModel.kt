/*
 * Holds a pending message id shared across marketing message screens.
 */
package cz.garrolix.android.screens.marketing_messages

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class MarketingMessagesRootViewModel @Inject constructor(): ViewModel() {

    var messageIdArg: Long? = null
}
