/*
 * Keeps a single account of the injected account type in AccountManager, stores the device id as
 * that account's user data, and sets whichever account it writes as the current one in
 * AccountInfo. addAccount clears all stored accounts first. updateAccount changes the matching
 * account in place, or falls back to addAccount when none matches. restoreAccount reads the first
 * stored account of ACCOUNT_TYPE when the app starts.
 */
package cz.garrolix.android.mobile.core.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.core.os.bundleOf
import cz.garrolix.android.auth.AccountInfo
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * The device's account in Android's AccountManager: its name, the device password and the device
 * id of its pairing.
 */
@Singleton
class AccountManagerUtil @Inject constructor(
    private val accountManager: AccountManager,
    private val accountInfo: AccountInfo,
    @Named("accountType") private val accountType: String
) {
    /**
     * removeAllAccounts runs first, so afterwards the new account is the only one of this type.
     * The auth token is stored only when one is given, with accountType used as the token type.
     */
    fun addAccount(userName: String, password: String, deviceId: String, authToken: String? = null) {
        removeAllAccounts()
        val account = Account(userName, accountType)
        accountManager.addAccountExplicitly(account, password, bundleOf(ARG_DEVICE_ID to deviceId))
        authToken?.let { accountManager.setAuthToken(account, accountType, it) }
        accountInfo.setAccount(account)
    }

    fun updateAccount(userName: String, password: String, deviceId: String) {
        // The lookup is by account name. If the name is not found, for example after a different
        // user logs in, the call falls back to addAccount, which deletes the other accounts and
        // stores no auth token.
        val account = accountManager.getAccountsByType(accountType).find { it.name == userName }
            ?: return addAccount(userName, password, deviceId)
        accountManager.setPassword(account, password)
        accountManager.setUserData(account, ARG_DEVICE_ID, deviceId)
        accountInfo.setAccount(account)
    }

    fun removeAllAccounts() {
        // Removes every account of the type; AccountInfo is left unchanged here.
        accountManager.getAccountsByType(accountType).forEach { accountManager.removeAccountExplicitly(it) }
    }

    companion object {
        /**
         * restoreAccount reads this constant, while the class itself uses the injected
         * accountType, so a restore finds the account only when the two values are equal.
         */
        const val ACCOUNT_TYPE = "cz.garrolix.account"
        const val ARG_DEVICE_ID = "cz.garrolix.account.ARG_DEVICE_ID"
    }
}

/**
 * The stored account, if any, becomes the current one (at start); with none stored, none is.
 */
fun AccountInfo.restoreAccount(context: Context) {
    // With no stored account, firstOrNull gives null, so setAccount receives null.
    setAccount(AccountManager.get(context).getAccountsByType(AccountManagerUtil.ACCOUNT_TYPE).firstOrNull())
}
