/*
 * Voucher screen on BackScreen: the null title gives an empty toolbar title, and each call makes a
 * new VoucherFragment.
 */
package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screens.voucher.VoucherFragment

class VoucherScreen : BackScreen<VoucherFragment>(null) {
    override fun getTag() = ScreenType.VOUCHER

    override fun newFragmentInstance() = VoucherFragment()
}
