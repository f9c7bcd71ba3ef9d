package com.telreza.sync_contact_images.ads;

import com.google.android.gms.ads.AdSize;

/**
 * AdMob ad unit IDs, one per ad position, kept private and exposed through getters, plus the test
 * device and the size used for large banners.
 */
public class AdmobInfo {

    private static final String WA_DP_SYNC_BANNER_IN_LATEST_DP_IMAGE_INFOS_RECYCLER_VIEW = "YOUR_AD_UNIT_ID_BANNER_LATEST_DP_IMAGE_INFOS";
    private static final String WA_DP_SYNC_BANNER_IN_SINGLE_WA_CONTACT_TIMELINE_RECYCLER_VIEW = "YOUR_AD_UNIT_ID_BANNER_SINGLE_CONTACT_TIMELINE";
    private static final String WA_DP_SYNC_BANNER_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT = "YOUR_AD_UNIT_ID_BANNER_ERP_UPDATE";

    public static final String TEST_DEVICE_ID = "";

    public static String getBannerInLatestDpImageInfosRecyclerView() {
        return WA_DP_SYNC_BANNER_IN_LATEST_DP_IMAGE_INFOS_RECYCLER_VIEW;
    }

    public static String getWaDpSyncBannerInSingleWaContactTimelineRecyclerView() {
        return WA_DP_SYNC_BANNER_IN_SINGLE_WA_CONTACT_TIMELINE_RECYCLER_VIEW;
    }

    public static String getBannerInErpUpdateForViewPagerFragment() {
        return WA_DP_SYNC_BANNER_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT;
    }

    public static String getTestDeviceId() {
        return TEST_DEVICE_ID;
    }

    public static AdSize getDefaultAdUnitSize_Large() {
        return AdSize.LARGE_BANNER;
    }
}
