/*
 * Answers whether the active network reaches the internet and whether it is cellular, and posts
 * connectivity changes to MainRxBus. The constructor registers one default-network callback per
 * instance. A new default network posts true. A lost one posts the result of isConnected() at that
 * moment rather than false, so if another network still has internet the post is true.
 * isOnMobileData() is true whenever NetInfoProvider's debug override is set, whatever the real
 * transport.
 */
package cz.garrolix.android.utils.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import javax.inject.Inject;
import javax.inject.Singleton;

import cz.garrolix.android.mobile.core.util.MainRxBus;
import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The device's network as the system reports it now.
 */
@Singleton
public class NetInfo {
    private final ConnectivityManager connectivityManager;
    private final NetInfoProvider netInfoProvider;

    @Inject
    public NetInfo(@ApplicationContext Context context, NetInfoProvider netInfoProvider, MainRxBus mainRxBus) {
        this.netInfoProvider = netInfoProvider;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app hears of each network that comes or goes on the bus (offline overlay, playlist refresh).
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                mainRxBus.getNetworkChangeEvent().post(true);
            }

            @Override
            public void onLost(@NonNull Network network) {
                mainRxBus.getNetworkChangeEvent().post(isConnected());
            }
        });
    }

    /**
     * This is null when there is no active network or it has no capabilities. Both callers treat
     * null as not connected and not cellular.
     */
    private NetworkCapabilities capabilities() {
        return connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
    }

    public boolean isConnected() {
        NetworkCapabilities capabilities = capabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isOnMobileData() {
        NetworkCapabilities capabilities = capabilities();
        // The || short-circuits, so with the override on, the capabilities are not consulted.
        return netInfoProvider.isFakeOnMobileDataActive() || capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
