/*
 * Keeps a reference to one Android account and reads its name, password and device id from
 * AccountManager on each access. Because nothing is cached, each read reflects the account store
 * at that moment. setAccount has to run first, since every getter passes the account to
 * Preconditions.checkNotNull. toUser copies the three values into a User.
 */
package cz.garrolix.android.auth

import android.accounts.Account
import android.accounts.AccountManager
import cz.garrolix.android.mobile.core.account.AccountManagerUtil
import cz.garrolix.android.mobile.core.entity.User
import cz.garrolix.android.utils.Preconditions
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccountInfo @Inject constructor(
	private val accountManager: AccountManager
) {

	private var account: Account? = null

	val userName: String?
		get() {
			Preconditions.checkNotNull(account)
			return account?.name
		}

	val password: String
		get() {
			Preconditions.checkNotNull(account)
			return accountManager.getPassword(account)
		}

	val deviceId: String
		get() {
			Preconditions.checkNotNull(account)
			return accountManager.getUserData(account, AccountManagerUtil.ARG_DEVICE_ID)
		}

	/**
	 * This is true whenever an account has been set, because toUser returns null only when the
	 * account is null.
	 */
	val isUserCached: Boolean
		get() = toUser() != null

	fun setAccount(account: Account?) {
		this.account = account
	}

	fun toUser(): User? =
		if (account == null) {
			null
		} else {
			val user = User()
			user.userName = userName
			user.password = password
			user.deviceId = deviceId
			user
		}
}
