/*
 * Registration by e-mail: the providers to pick from, the request body naming one provider id, and
 * whether the e-mail was sent.
 */
package cz.garrolix.android.entities.login.registration

data class RegistrationProvider(val providers: List<Provider> = emptyList()) {
    data class Provider(val id: Long, val name: String)
}

data class RegistrationEmail(val email: String? = null, val sent: Boolean = false)

data class RegistrationEmailBody(val email: String, val providerId: Long, val deviceType: String)
