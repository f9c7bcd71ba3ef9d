package com.telreza.sync_contact_images.ads.helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.boilerplate.utils.BasicNetworkType;
import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.boilerplate.utils.UserRegistrationManager;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.ads.AdNetworkManager;
import com.telreza.sync_contact_images.ads.AdmobInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

/**
 * Loads one banner into the panel supplied by the listener, from either AdMob or Audience Network.
 * Each network's ad view is created, and the panel's child views looked up, on that network's
 * first attempt and reused on its later ones.
 */
public class AdHelperBase_Banner {
    AdView admobAdView;
    com.facebook.ads.AdView audienceNetworkAdView;

    LinearLayout adViewPanelAdContainer;
    TextView tvAdViewErrorMessage;
    GoogleProgressBar gpbAdView;
    View adViewPanelForActivity;
    /**
     * Shared by both networks. It is set when a load starts and cleared only on failure. After a
     * successful load, further calls do nothing; after a failure, the next call retries with the
     * chosen network's ad view.
     */
    boolean isAdViewLoadingStarted = false;

    AdLoadingHelperListener parentListener;

    public AdHelperBase_Banner(AdLoadingHelperListener parentListener) {
        this.parentListener = parentListener;
    }

    /**
     * Returns at once if the activity is missing or finishing. Hides the panel when interstitials
     * were removed by purchase or when there is no connection. Otherwise any network other than
     * AUDIENCE_NETWORK goes to AdMob.
     */
    public void startLoadingBannerAds() {

        //check if its not destroyed
        if (parentListener.getActivity() == null || parentListener.getActivity().isFinishing()) {
            return;
        }

        //check if interstitial ads are removed by user's purchase
        if (UserRegistrationManager.getInstance(parentListener.getApplicationContext()).isInterstitialRemoved()) {
            parentListener.getAdViewPanelView().setVisibility(View.GONE);
            //ad are removed by user
        } else {
            //not removed, then show

            //check for internet connection
            if (!BasicNetworkType.isConnectedToInternet(parentListener.getApplicationContext())) {
                parentListener.getAdViewPanelView().setVisibility(View.GONE);
                return;
            }

            if (parentListener.getBannerAdNetworkToUse() == AdNetworkManager.AdNetwork.AUDIENCE_NETWORK) {
                loadAudienceNetworkBannerAds();
            } else {
                loadAdmobBannerAds();
            }
        }
    }

    protected void loadAudienceNetworkBannerAds() {

        if (!isAdViewLoadingStarted) {

            //set up the views once for this network
            if (audienceNetworkAdView == null) {
                adViewPanelForActivity = parentListener.getAdViewPanelView();

                // The panel must contain adViewPanelAdContainer, gpbAdView and
                // tvAdViewErrorMessage. The ad view goes in at index 0, ahead of the container's
                // other children.
                adViewPanelAdContainer = adViewPanelForActivity.findViewById(R.id.adViewPanelAdContainer);

                gpbAdView = adViewPanelForActivity.findViewById(R.id.gpbAdView);
                tvAdViewErrorMessage = adViewPanelForActivity.findViewById(R.id.tvAdViewErrorMessage);

                audienceNetworkAdView = new com.facebook.ads.AdView(parentListener.getActivity(), parentListener.getAdUnitId_AudienceNetwork(),
                        parentListener.getAdSize_AudienceNetwork()
                );

                //add it
                adViewPanelAdContainer.addView(audienceNetworkAdView, 0);
            }

            isAdViewLoadingStarted = true;
            // The panel starts dimmed and shifted 30 px right. On load it animates back to full
            // opacity and position over 300 ms; on error it stays dimmed and shifted.
            adViewPanelForActivity.setAlpha(0.9f);
            adViewPanelForActivity.setTranslationX(30f);

            gpbAdView.setVisibility(View.VISIBLE);

            log("audienceNetwork loadAd");

            audienceNetworkAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback

                    log("audienceNetwork onAdFailedToLoad : " + adError.getErrorMessage());

                    // Callbacks can arrive after the activity has finished. The views are then
                    // left alone and the loading flag stays set, so no later retry runs.
                    if (parentListener.getActivity() == null || parentListener.getActivity().isFinishing()) {
                        //do nothing - the ad showing activity has been destroyed
                        return;
                    }

                    gpbAdView.setVisibility(View.GONE);

                    tvAdViewErrorMessage.setVisibility(View.VISIBLE);

                    // Clearing the flag here lets the next startLoadingBannerAds call retry with
                    // the same ad view.
                    isAdViewLoadingStarted = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback

                    log("audienceNetwork onAdLoaded");

                    if (parentListener.getActivity() == null || parentListener.getActivity().isFinishing()) {
                        return;
                    }

                    gpbAdView.setVisibility(View.GONE);

                    tvAdViewErrorMessage.setVisibility(View.GONE);

                    adViewPanelForActivity.animate()
                            .setDuration(300)
                            .alpha(1f)
                            .translationX(0f);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Initiate a request to load an ad.
            audienceNetworkAdView.loadAd();
        }
    }

    protected void loadAdmobBannerAds() {

        if (!isAdViewLoadingStarted) {

            //set up the views once for this network
            if (admobAdView == null) {
                // Same one-time setup as the Audience Network path, using the AdMob size and unit
                // ID from the listener.
                adViewPanelForActivity = parentListener.getAdViewPanelView();

                adViewPanelAdContainer = adViewPanelForActivity.findViewById(R.id.adViewPanelAdContainer);

                gpbAdView = adViewPanelForActivity.findViewById(R.id.gpbAdView);
                tvAdViewErrorMessage = adViewPanelForActivity.findViewById(R.id.tvAdViewErrorMessage);

                admobAdView = new AdView(parentListener.getActivity());
                admobAdView.setAdSize(parentListener.getAdSize_Admob());
                admobAdView.setAdUnitId(parentListener.getAdUnitId_Admob());

                //add it
                adViewPanelAdContainer.addView(admobAdView, 0);
            }

            isAdViewLoadingStarted = true;
            adViewPanelForActivity.setAlpha(0.9f);
            adViewPanelForActivity.setTranslationX(30f);

            // Registers the device ID from AdmobInfo as a test device, so that device is served
            // test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdmobInfo.getTestDeviceId())
                    .build();

            admobAdView.loadAd(adRequest);
            gpbAdView.setVisibility(View.VISIBLE);

            log("admob loadAd");

            // Set an AdListener for the AdView.
            admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    log("admob onAdLoaded");

                    if (parentListener.getActivity() == null || parentListener.getActivity().isFinishing()) {
                        return;
                    }
                    gpbAdView.setVisibility(View.GONE);

                    tvAdViewErrorMessage.setVisibility(View.GONE);

                    adViewPanelForActivity.animate()
                            .setDuration(300)
                            .alpha(1f)
                            .translationX(0f);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    log("admob onAdFailedToLoad : " + errorCode);

                    if (parentListener.getActivity() == null || parentListener.getActivity().isFinishing()) {
                        //do nothing
                        return;
                    }

                    gpbAdView.setVisibility(View.GONE);
                    tvAdViewErrorMessage.setVisibility(View.VISIBLE);

                    // As in the Audience Network path, clearing the flag allows a retry on the
                    // next call.
                    isAdViewLoadingStarted = false;
                }
            });
        }
    }

    private void log(String message) {
        FbbUtils.log(getClass().getSimpleName(), message);
    }
}
