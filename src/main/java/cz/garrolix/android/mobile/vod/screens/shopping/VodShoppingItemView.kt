/*
 * Lets the presenter swap the screen between its progress bar and the content.
 */
package cz.garrolix.android.mobile.vod.screens.shopping

interface VodShoppingItemView {
    fun showProgressBar()
    fun hideProgressBar()
    fun showContent()
    fun hideContent()
}
