/*
 * Shows one VodShoppingItem as a tabbed pager with a buy button and leaves loading and purchase
 * logic to a VodShoppingItemPresenter. The item comes in through the argument Bundle and is read
 * in onCreate. onCreateView binds the presenter, gives it the item and then calls initView, and
 * the presenter drives the progress bar and content through the show/hide methods. The inner
 * adapter builds zero to two tabs depending on whether the item's content has svod data and
 * whether it has a channel package. Lifecycle events are passed on to the presenter, and the view
 * is unbound in onDestroyView.
 */
package cz.garrolix.android.screens.vod.shopping;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.common.translations.Translation;
import cz.garrolix.android.databinding.FragmentVodShoppingItemBinding;
import cz.garrolix.android.entities.shopping.ShoppingItemDataContent;
import cz.garrolix.android.mobile.core.entity.VodShoppingItem;
import cz.garrolix.android.mobile.vod.screens.shopping.VodShoppingItemPresenter;
import cz.garrolix.android.mobile.vod.screens.shopping.VodShoppingItemView;
import cz.garrolix.android.mobile.vod.viewmodels.VodEntriesViewModel;
import cz.garrolix.android.screens.vod.vod_entries.VodEntriesFragment;
import cz.garrolix.android.util.VodStringUtil;

import dagger.hilt.android.AndroidEntryPoint;
import eu.moderntv.androidmvp.base.BasePresenterFragment;

import javax.inject.Inject;
import javax.inject.Provider;

@AndroidEntryPoint(BasePresenterFragment.class)
public class VodShoppingItemFragment extends Hilt_VodShoppingItemFragment<VodShoppingItemPresenter> implements VodShoppingItemView {

    /**
     * Key under which the bundle given to newInstance must hold the VodShoppingItem parcelable;
     * onCreate reads the item back with this key.
     */
    public static final String VOD_SHOPPING_ITEM = "vod_shopping_item";
    public static final String TAG = "VodShoppingItemFragment";

    /**
     * createPresenter takes a presenter from this provider each time it is called.
     */
    @Inject Provider<VodShoppingItemPresenter> mVodShoppingItemPresenterProvider;
    @Inject StringProvider stringProvider;
    @Inject VodStringUtil vodStringUtil;

    private FragmentVodShoppingItemBinding binding;
    private VodShoppingItem vodShoppingItem;

    /**
     * The caller must put the item under VOD_SHOPPING_ITEM. Storing the bundle as arguments lets
     * the FragmentManager restore it when it recreates the fragment.
     */
    public static VodShoppingItemFragment newInstance(Bundle bundle) {
        final VodShoppingItemFragment fragment = new VodShoppingItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item must be present: the adapter and the buy button text use it without checking
        // for null.
        vodShoppingItem = BundleCompat.getParcelable(getArguments(), VOD_SHOPPING_ITEM, VodShoppingItem.class);
    }

    @Override
    public void showProgressBar() {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        binding.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        binding.pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        binding.pager.setVisibility(View.GONE);
    }

    @SuppressLint("StringFormatInvalid")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVodShoppingItemBinding.inflate(inflater, container, false);

        // The view is bound before setItem and initView, so show/hide calls made during initView
        // reach this fragment, and the binding they touch has already been inflated above.
        VodShoppingItemPresenter presenter = getPresenter();
        presenter.bindView(this);
        presenter.setItem(vodShoppingItem);
        presenter.initView();

        // The child fragment manager keeps the tab fragments inside this fragment's lifecycle.
        VodShoppingItemPagerAdapter adapter = new VodShoppingItemPagerAdapter(getChildFragmentManager());
        binding.pager.setAdapter(adapter);
        // The tab layout takes its tab labels from the adapter's getPageTitle.
        binding.viewPagerTab.setupWithViewPager(binding.pager);

        // The label is the translated ORDER_FOR text, a space, and then the price string built
        // from the item.
        binding.buyButton.setText(stringProvider.translate(Translation.ORDER_FOR) + " " + vodStringUtil.createSubscriptionPriceString(vodShoppingItem));
        // The listener captures the presenter from this onCreateView call and sends the same item
        // that was given to setItem.
        binding.buyButton.setOnClickListener(v -> presenter.onBuyButtonClicked(vodShoppingItem));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Unbinds before super.onDestroyView, so the presenter stops calling show/hide methods
        // once the views are being torn down.
        getPresenter().unbindView();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment that becomes visible again tells the presenter; hiding it sends nothing.
        if (!hidden) {
            getPresenter().onShow();
        }
    }

    @Override
    public void onPause() {
        // The presenter hears about the pause before super.onPause, and about the resume after
        // super.onResume, so both calls happen while the fragment is in the resumed state.
        getPresenter().beforeOnPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().afterOnResume();
    }

    @Override
    public VodShoppingItemPresenter createPresenter() {
        return mVodShoppingItemPresenterProvider.get();
    }

    public class VodShoppingItemPagerAdapter extends FragmentStatePagerAdapter {

        VodShoppingItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts how many of the channel package and the svod data are non-null. Both present
            // gives 2, only one gives 1, and neither gives 0, which leaves the pager empty.
            int pageCount = 0;
            ShoppingItemDataContent shoppingItemDataContent = vodShoppingItem.getShoppingItem().getData().getContent();

            if (shoppingItemDataContent.getChannelPackage() != null) pageCount++;
            if (shoppingItemDataContent.getSvod() != null) pageCount++;

            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ShoppingItemDataContent shoppingItemDataContent = vodShoppingItem.getShoppingItem().getData().getContent();

            // Position 0 is the movies tab when svod exists, otherwise the channels tab. Case 0
            // has no break, so if neither exists it falls into case 1, fails there too, and ends
            // at the base title. Traced: svod only gives [MOVIES]; channels only gives
            // [CHANNELS_PLURAL]; both give [MOVIES, CHANNELS_PLURAL].
            switch (position) {
                case 0:
                    if (shoppingItemDataContent.getSvod() != null) return stringProvider.translate(Translation.MOVIES);
                    if (shoppingItemDataContent.getChannelPackage() != null) return stringProvider.translate(Translation.CHANNELS_PLURAL);
                case 1:
                    if (shoppingItemDataContent.getSvod() != null && shoppingItemDataContent.getChannelPackage() != null) return stringProvider.translate(Translation.CHANNELS_PLURAL);
            }

            return super.getPageTitle(position);
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            ShoppingItemDataContent shoppingItemDataContent = vodShoppingItem.getShoppingItem().getData().getContent();

            switch (position) {
                case 0:
                    // The movies tab is a VodEntriesFragment in SHOPPING_PACKAGE mode, keyed by
                    // the price-list item of the order's subscription.
                    if (shoppingItemDataContent.getSvod() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(VodEntriesFragment.TYPE_KEY, VodEntriesViewModel.Type.SHOPPING_PACKAGE);
                        bundle.putLong(VodEntriesFragment.SHOPPING_PACKAGE_KEY, vodShoppingItem.getVodOrder().getSubscription().getPriceListItem());
                        return VodEntriesFragment.newInstance(bundle);
                    }
                    if (shoppingItemDataContent.getChannelPackage() != null) {
                        return VodShoppingItemChannelsTabFragment.newInstance(shoppingItemDataContent.getChannelPackage());
                    }
                // Position 1 becomes the channels tab only when both svod and a channel package
                // exist, which matches getCount returning 2. The null below is returned only for
                // positions outside what getCount allows.
                case 1:
                    if (shoppingItemDataContent.getSvod() != null && shoppingItemDataContent.getChannelPackage() != null) {
                        return VodShoppingItemChannelsTabFragment.newInstance(shoppingItemDataContent.getChannelPackage());
                    }
            }

            return null;
        }
    }

}
