/*
 * Looks up a voucher code's details at the API; failures propagate to the caller.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.entities.userinfo.VoucherInfo
import cz.garrolix.androidapi.Api
import javax.inject.Inject

class VoucherRepository @Inject constructor(private val api: Api) {
    suspend fun voucherInfo(code: String): VoucherInfo = api.voucherInfo(code)
}
