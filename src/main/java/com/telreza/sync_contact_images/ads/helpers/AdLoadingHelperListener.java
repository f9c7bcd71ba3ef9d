/*
 * Supplies a banner helper with the per-network ad unit IDs and sizes, the host activity, its
 * panel view and the network to load.
 */
package com.telreza.sync_contact_images.ads.helpers;

import android.content.Context;
import android.view.View;

import com.telreza.boilerplate.base.FbbAppCompatActivity;
import com.telreza.sync_contact_images.ads.AdNetworkManager;
import com.google.android.gms.ads.AdSize;

public interface AdLoadingHelperListener {
    String getAdUnitId_AudienceNetwork();

    String getAdUnitId_Admob();

    com.facebook.ads.AdSize getAdSize_AudienceNetwork();

    AdSize getAdSize_Admob();

    View getAdViewPanelView();

    /**
     * A null or finishing activity stops the helper from loading and from handling callbacks.
     */
    FbbAppCompatActivity getActivity();

    AdNetworkManager.AdNetwork getBannerAdNetworkToUse();

    Context getApplicationContext();
}
