/*
 * Shows one marketing message, passed in the arguments under "message". The toolbar's navigation
 * button is set to pop the nav back stack.
 */
package cz.garrolix.android.screens.marketing_messages.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import cz.garrolix.android.R
import cz.garrolix.android.entities.marketing_messages.MarketingMessage

/**
 * One message: its image, headline and text; the toolbar's button goes back to the list.
 */
class MarketingMessagesDetailFragment : Fragment(R.layout.fragment_marketing_messages_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the argument it returns before binding anything, which leaves the layout as
        // inflated and the toolbar button without an action.
        val message = BundleCompat.getParcelable(requireArguments(), "message", MarketingMessage::class.java) ?: return
        ViewCompat.requireViewById<Toolbar>(view, R.id.toolbar).setNavigationOnClickListener { findNavController().popBackStack() }
        ViewCompat.requireViewById<TextView>(view, R.id.marketingMessageHeadline).text = message.headline
        ViewCompat.requireViewById<TextView>(view, R.id.marketingMessageText).text = message.text
        // Glide.with(this) ties the load to this fragment's lifecycle. With no image, the view
        // keeps whatever the layout gives it.
        message.image?.let { Glide.with(this).load(it).into(ViewCompat.requireViewById<ImageView>(view, R.id.marketingMessageImage)) }
    }
}
