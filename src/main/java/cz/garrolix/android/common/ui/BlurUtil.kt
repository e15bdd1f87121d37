package cz.garrolix.android.common.ui

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Blurred backgrounds behind sheets and dialogs.
 */
@Singleton
class BlurUtil @Inject constructor()
