/*
 * Holds the Audience Network placement IDs for each banner and interstitial slot, plus the
 * medium-rectangle banner size, and hands them out through static getters so callers never touch
 * the private constants directly.
 */
package com.telreza.sync_contact_images.ads;

import com.facebook.ads.AdSize;

public class AudienceNetworkInfo {

    /**
     * Every getter below returns one of these constants unchanged. Each slot has its own ID, so
     * swapping getters between screens moves their ads to another placement.
     */
    private static final String WA_DP_SYNC_BANNER_IN_LATEST_DP_IMAGE_INFOS_RECYCLER_VIEW = "YOUR_PLACEMENT_ID_BANNER_LATEST_DP_IMAGE_INFOS";
    private static final String WA_DP_SYNC_BANNER_IN_SINGLE_WA_CONTACT_TIMELINE_RECYCLER_VIEW = "YOUR_PLACEMENT_ID_BANNER_SINGLE_CONTACT_TIMELINE";
    private static final String WA_DP_SYNC_FIRST_INTERSITIAL_BETWEEN_PAGES = "YOUR_PLACEMENT_ID_FIRST_INTERSTITIAL";
    private static final String WA_DP_SYNC_BANNER_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT = "YOUR_PLACEMENT_ID_BANNER_ERP_UPDATE";
    private static final String WA_DP_SYNC_BANNER_IN_VIEW_ONLINE_HISTORY_FRAGMENT = "YOUR_PLACEMENT_ID_BANNER_ONLINE_HISTORY";

    public static final String TEST_DEVICE_ID = "";

    //intersitial ad code
    public static String getFirstIntersitialBetweenPages(){
        return WA_DP_SYNC_FIRST_INTERSITIAL_BETWEEN_PAGES;
    }

    public static String getBannerInErpUpdateForViewPagerFragment() {
        return WA_DP_SYNC_BANNER_IN_ERP_UPDATE_FOR_VIEW_PAGER_FRAGMENT;
    }

    public static String getBannerInViewOnlineHistoryFragment() {
        return WA_DP_SYNC_BANNER_IN_VIEW_ONLINE_HISTORY_FRAGMENT;
    }

    public static String getBannerInLatestDpImageInfosRecyclerView() {
        return WA_DP_SYNC_BANNER_IN_LATEST_DP_IMAGE_INFOS_RECYCLER_VIEW;
    }

    public static String getWaDpSyncBannerInSingleWaContactTimelineRecyclerView() {
        return WA_DP_SYNC_BANNER_IN_SINGLE_WA_CONTACT_TIMELINE_RECYCLER_VIEW;
    }

    /**
     * AdSize.RECTANGLE_HEIGHT_250 is the SDK's fixed rectangle format, 250dp tall.
     */
    public static AdSize getMediumRectangleAdSize(){
        return AdSize.RECTANGLE_HEIGHT_250;
    }
}
