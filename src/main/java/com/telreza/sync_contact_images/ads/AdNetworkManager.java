/*
 * Maps each ad placement to the ad network it should use, storing one choice per preference key
 * through FbbUtils' shared-preferences helpers. Each getter reads its key with ADMOB's name as the
 * fallback and parses the stored text with AdNetwork.from. Each setter writes the caller's string
 * unchanged, so any validation happens only on the next read. AdNetwork.shallInitialize combines
 * two of these getters to decide whether a network is in use at all.
 */
package com.telreza.sync_contact_images.ads;

import android.content.Context;
import android.text.TextUtils;

import com.telreza.boilerplate.utils.FbbUtils;

public class AdNetworkManager {
    /**
     * The key strings, not the constant names, are what gets stored; changing a value leaves
     * earlier saved choices under the old key, and reads then get the ADMOB fallback passed in.
     */
    public static final String INTERSTITIAL_AD_NETWORK_TO_USE = "INTERSTITIAL_AD_NETWORK_TO_USE_1";

    public static final String BANNER_AD_NETWORK_TO_USE = "BANNER_AD_NETWORK_TO_USE_1";
    public static final String BANNER_AD_NETWORK_TO_USE_IN_OVERLAY = "BANNER_AD_NETWORK_TO_USE_IN_OVERLAY";
    public static final String BANNER_AD_NETWORK_TO_USE_IN_SETTINGS_FRAGMENT = "BANNER_AD_NETWORK_TO_USE_IN_SETTINGS_FRAGMENT";
    public static final String BANNER_AD_NETWORK_TO_USE_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT = "BANNER_AD_NETWORK_TO_USE_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT";
    public static final String BANNER_AD_NETWORK_TO_USE_IN_ONLINE_HISTORY_FRAGMENT = "BANNER_AD_NETWORK_TO_USE_IN_ONLINE_HISTORY_FRAGMENT";

    /**
     * When nothing is stored, the fallback "ADMOB" parses to ADMOB. A stored "admob" also gives
     * ADMOB, while an unrecognised value such as "unity" gives AUDIENCE_NETWORK.
     */
    public static AdNetwork getInterstitialAdNetworkToUse(Context applicationContext) {
        return AdNetwork.from(FbbUtils.getStringFromSharedPreferences(applicationContext,
                INTERSTITIAL_AD_NETWORK_TO_USE,
                AdNetwork.ADMOB.name()));
    }

    /**
     * The name is saved as given, even if AdNetwork.from would not recognise it; saving name() of
     * an enum constant reads back as that same constant.
     */
    public static void setInterstitialAdNetworkToUse(Context applicationContext, String networkName) {
        FbbUtils.saveToSharedPreferences(applicationContext, INTERSTITIAL_AD_NETWORK_TO_USE, networkName);
    }

    public static AdNetwork getBannerAdNetworkToUse(Context applicationContext) {
        return AdNetwork.from(FbbUtils.getStringFromSharedPreferences(applicationContext, BANNER_AD_NETWORK_TO_USE,
                AdNetwork.ADMOB.name()));
    }

    public static void setBannerAdNetworkToUse(Context applicationContext, String networkName) {
        FbbUtils.saveToSharedPreferences(applicationContext, BANNER_AD_NETWORK_TO_USE, networkName);
    }

    public static AdNetwork getBannerAdNetworkToUseInOverlay(Context applicationContext) {
        return AdNetwork.from(FbbUtils.getStringFromSharedPreferences(applicationContext,
                BANNER_AD_NETWORK_TO_USE_IN_OVERLAY,
                AdNetwork.ADMOB.name()));
    }

    public static void setBannerAdNetworkToUseInOverlay(Context applicationContext, String networkName) {
        FbbUtils.saveToSharedPreferences(applicationContext, BANNER_AD_NETWORK_TO_USE_IN_OVERLAY, networkName);
    }

    public static AdNetwork getBannerAdNetworkToUseInSettingsFragment(Context applicationContext) {
        return AdNetwork.from(FbbUtils.getStringFromSharedPreferences(applicationContext,
                BANNER_AD_NETWORK_TO_USE_IN_SETTINGS_FRAGMENT,
                AdNetwork.ADMOB.name()));
    }

    public static void setBannerAdNetworkToUseInSettingsFragment(Context applicationContext, String networkName) {
        FbbUtils.saveToSharedPreferences(applicationContext, BANNER_AD_NETWORK_TO_USE_IN_SETTINGS_FRAGMENT, networkName);
    }

    public static AdNetwork getBannerAdNetworkToUseInErpUpdateForViewPagerFragment(Context applicationContext) {
        return AdNetwork.from(FbbUtils.getStringFromSharedPreferences(applicationContext,
                BANNER_AD_NETWORK_TO_USE_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT,
                AdNetwork.ADMOB.name()));
    }

    public static void setBannerAdNetworkToUseInErpUpdateForViewPagerFragment(Context applicationContext, String networkName) {
        FbbUtils.saveToSharedPreferences(applicationContext,
                BANNER_AD_NETWORK_TO_USE_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT,
                networkName);
    }

    public static AdNetwork getBannerAdNetworkToUseInOnlineHistoryFragment(Context applicationContext) {
        return AdNetwork.from(FbbUtils.getStringFromSharedPreferences(applicationContext,
                BANNER_AD_NETWORK_TO_USE_IN_ONLINE_HISTORY_FRAGMENT,
                AdNetwork.ADMOB.name()));
    }

    public static void setBannerAdNetworkToUseInOnlineHistoryFragment(Context applicationContext, String networkName) {
        FbbUtils.saveToSharedPreferences(applicationContext,
                BANNER_AD_NETWORK_TO_USE_IN_ONLINE_HISTORY_FRAGMENT,
                networkName);
    }

    public enum AdNetwork {
        ADMOB,
        AUDIENCE_NETWORK;

        /**
         * Matching ignores case because the text is upper-cased first. Empty, null
         * (TextUtils.isEmpty accepts null) or unknown text all yield AUDIENCE_NETWORK, so this
         * never returns null and never throws.
         */
        public static AdNetwork from(String text) {
            AdNetwork network;

            if (TextUtils.isEmpty(text)) {
                network = AUDIENCE_NETWORK;
            } else {
                switch (text.toUpperCase()) {
                    case "ADMOB":
                        network = ADMOB;
                        break;
                    case "AUDIENCE_NETWORK":
                        network = AUDIENCE_NETWORK;
                        break;
                    default:
                        network = AUDIENCE_NETWORK;
                        break;
                }
            }

            return network;
        }

        /**
         * Returns the constant's name, so the string form is exactly what the setters expect and
         * what from() parses back to the same constant.
         */
        @Override
        public String toString() {
            return name();
        }

        /**
         * True when this network is chosen for interstitials or for the main banner key. The
         * overlay, settings, ERP-update and online-history banner keys are not consulted, so a
         * network chosen only there yields false.
         */
        public boolean shallInitialize(Context context) {
            return getInterstitialAdNetworkToUse(context) == this || getBannerAdNetworkToUse(context) == this;
        }
    }
}
