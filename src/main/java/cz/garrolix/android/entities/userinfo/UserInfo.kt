/*
 * The signed-in user's account as the server returns it: the device, the active profile, the
 * partner and the enabled services. Every field has a default. Absent keys therefore parse to
 * null, or to false for the flags, except isHomeScreenEnabled, which defaults to true.
 */
package cz.garrolix.android.entities.userinfo

import org.joda.time.DateTime

data class Device(val id: Long, val name: String? = null, val type: String? = null)

data class UserInfo(
    val id: Long? = null,
    val email: String? = null,
    val device: Device? = null,
    val activeProfileId: Long? = null,
    val services: Services = Services(),
    val partner: Partner? = null,
    val isHomeScreenEnabled: Boolean = true
) {
    /**
     * Marketing messages are off unless the server turns them on.
     */
    data class Services(val collector: Collector? = null, val isMarketingMessagesEnabled: Boolean = false)

    /**
     * Settings of the statistics collector: two endpoints and client credentials. enabled defaults
     * to false.
     */
    data class Collector(
        val enabled: Boolean = false,
        val httpEndpoint: String? = null,
        val httpsEndpoint: String? = null,
        val app: String? = null,
        val clientId: String? = null,
        val secret: String? = null
    )

    data class Partner(val name: String? = null, val logo: String? = null)
}

data class ActivatedServiceInfo(val name: String? = null, val validTo: String? = null)

data class VoucherInfo(val code: String, val name: String? = null, val description: String? = null, val validTo: DateTime? = null)
