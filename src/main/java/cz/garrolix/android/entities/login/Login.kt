package cz.garrolix.android.entities.login

/**
 * paired turns true once the code was confirmed; expired once its time ran out.
 */
data class PairingState(val paired: Boolean = false, val expired: Boolean = false)

data class FinishPairing(val deviceId: String? = null, val password: String? = null)

data class DevicePairing(val deviceId: String? = null, val password: String? = null, val email: String? = null)

data class WebLoginToken(val url: String? = null, val token: String? = null)
