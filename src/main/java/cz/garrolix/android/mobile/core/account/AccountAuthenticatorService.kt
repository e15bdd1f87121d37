/*
 * A bound service that hands AccountManager the binder of an authenticator, so the system can tie
 * the app's account type to this app. Every authenticator callback returns null and uses neither
 * its response nor its arguments. Accounts are therefore written and removed through
 * AccountManager's explicit calls in AccountManagerUtil, not through this service.
 */
package cz.garrolix.android.mobile.core.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Makes the app the owner of its account type, so AccountManager keeps the device's account.
 * Accounts are added by the log-in screen only.
 */
class AccountAuthenticatorService : Service() {
    /**
     * Lazy, so the authenticator is built on the first bind, when the service's context is already
     * attached, and the same instance is reused for later binds.
     */
    private val authenticator by lazy { Authenticator(this) }

    /**
     * Returns the same binder whatever the intent holds; the intent's action is not checked.
     */
    override fun onBind(intent: Intent?) = authenticator.iBinder

    /**
     * Each override answers with null and does no work of its own, so requests routed here add,
     * confirm, update or hand out nothing.
     */
    private class Authenticator(context: Context) : AbstractAccountAuthenticator(context) {
        override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null
        override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
                                requiredFeatures: Array<out String>?, options: Bundle?): Bundle? = null
        override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null
        override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? = null
        override fun getAuthTokenLabel(authTokenType: String?): String? = null
        override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? = null
        override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle? = null
    }
}
