package com.telreza.sync_contact_images.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.telreza.AppTestBase;
import com.telreza.boilerplate.base.FbbAppCompatActivity;
import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.boilerplate.utils.UserRegistrationManager;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.activities.MainActivity;
import com.telreza.sync_contact_images.ads.AdNetworkManager;
import com.telreza.sync_contact_images.ads.AdNetworkManager.AdNetwork;
import com.telreza.sync_contact_images.ads.AdmobInfo;
import com.telreza.sync_contact_images.ads.AudienceNetworkInfo;
import com.telreza.sync_contact_images.ads.helpers.AdHelperBase_Banner;
import com.telreza.sync_contact_images.ads.helpers.AdLoadingHelperListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErpUpdatePageTest extends AppTestBase {
    /**
     * JUnit makes a new folder before each test and deletes it after; it is the server's data
     * directory, so no test sees files left by another.
     */
    @Rule
    public TemporaryFolder serverData = new TemporaryFolder();
    private AppServer server;
    private MainActivity activity;

    @Before
    public void offerAnUpdateOnTheServer() throws Exception {
        // The port comes from the app's server_base_url so its requests reach this server; that
        // URL needs an explicit port, as Uri.getPort() gives -1 without one.
        String serverUrl = app().getString(R.string.server_base_url);
        server = AppServer.start(Uri.parse(serverUrl).getPort(), serverData.getRoot());
        Bitmap thumbnail = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Written under files/ because AppServer serves GET /files/<name> from that folder; the
        // 40-pixel width is checked once the page has loaded it.
        try (FileOutputStream out = new FileOutputStream(new File(serverData.newFolder("files"), "thumb.png"))) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // AppServer adds these fields, with hasVersionChanged true, only when the versionCode the
        // app posts is lower than this 2 (say 1 < 2); thumbnailUrl points back at this server's
        // /files route.
        Files.write(new File(serverData.getRoot(), "latest-version.json").toPath(), new JSONObject().put("versionCode", 2)
                .put("title", "Version 2").put("description", "See https://example.com/changes").put("primaryActionText", "Update now")
                .put("link", "https://example.com/update").put("thumbnailUrl", serverUrl + "/files/thumb.png").toString().getBytes());
        syncVersion();
    }

    /**
     * Runs after the sync that the app's start asked for, so its answer is the last.
     */
    private void syncVersion() throws Exception {
        // A one-element array because the anonymous listener can only capture effectively final
        // locals.
        boolean[] answered = new boolean[1];
        UserRegistrationManager.getInstance(app()).checkAndSyncCurrentAppVersionWithServer(
                new UserRegistrationManager.UpdateUserRegistrationCurrentAppVersionListener() {
                    @Override
                    public void onUpdateUserRegistrationCurrentAppVersionSuccessful() {
                        answered[0] = true;
                    }

                    @Override
                    public void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMsg) {
                        // Without this a failed sync would leave the flag false, and the wait
                        // below would never see an answer.
                        throw new AssertionError(errorMsg);
                    }
                });
        waitFor(() -> answered[0]);
    }

    @After
    public void stopServer() {
        // Closes the listener and its thread pool, freeing the port for the next test's server.
        server.stop();
        InAppBillingStandIn.clearPaidAnswerForTest();
    }

    private View launch() throws Exception {
        // setup() runs create, start and resume; the new instance replaces whatever activity the
        // field held before.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        return activity.findViewById(R.id.vpErpUpdate);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ViewGroup adContainer() {
        // Searched inside this page's ad panel, so the container found is the one under it even if
        // the same id also appears elsewhere in the activity.
        return activity.findViewById(R.id.admobAdViewPanelForErpUpdateInViewPagerFragment).findViewById(R.id.adViewPanelAdContainer);
    }

    @Test
    public void pageShowsTheUpdateAndItsActions() throws Exception {
        View page = launch();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("Version 2", text(R.id.tvTitle));
        URLSpan[] links = ((Spanned) ((TextView) activity.findViewById(R.id.tvDescription)).getText()).getSpans(0, 30, URLSpan.class);
        assertEquals("https://example.com/changes", links[0].getURL());
        assertEquals("Update now", text(R.id.llErpUpdateActionOkButtonText));
        ImageView thumbnail = activity.findViewById(R.id.imgThumbnail);
        // The image comes from the server's /files route, so the test waits for a BitmapDrawable
        // before reading its size.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        assertEquals(1, adContainer().getChildCount());
        assertTrue(adContainer().getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.tvAdViewErrorMessage).getVisibility());

        activity.findViewById(R.id.llErpUpdateActionOkButton).performClick();
        assertEquals(Uri.parse("https://example.com/update"), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.llErpUpdateShareButton).performClick();
        // The started intent carries the share intent under EXTRA_INTENT, and that inner intent's
        // text holds the update link.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/update"));
        activity.findViewById(R.id.imgBackButton).performClick();
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void bannerComesFromTheChosenNetworkAndHidesOffline() throws Exception {
        // Stored as the enum's toString() before launch(), since the launched activity reads the
        // choice.
        AdNetworkManager.setBannerAdNetworkToUseInErpUpdateForViewPagerFragment(app(), AdNetwork.AUDIENCE_NETWORK.toString());
        launch();
        assertEquals(1, adContainer().getChildCount());
        assertTrue(adContainer().getChildAt(0) instanceof com.facebook.ads.AdView);
        activity.finish();

        // With no active network the app sees the device as offline, and the newly launched
        // activity hides the whole ad panel.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.admobAdViewPanelForErpUpdateInViewPagerFragment).getVisibility());
    }

    @Test
    public void bannerTriesTheOtherNetworkAfterAFailedLoad() throws Exception {
        launch();
        // Inflated with no parent, so the helper under test works on a panel outside the
        // activity's layout.
        View panel = LayoutInflater.from(activity).inflate(R.layout.item_latest_dp_image_ad, null);
        AdNetwork[] network = {AdNetwork.AUDIENCE_NETWORK};
        AdHelperBase_Banner helper = new AdHelperBase_Banner(new AdLoadingHelperListener() {
            @Override
            public String getAdUnitId_AudienceNetwork() {
                return "";
            }

            @Override
            public String getAdUnitId_Admob() {
                return AdmobInfo.getBannerInErpUpdateForViewPagerFragment();
            }

            @Override
            public com.facebook.ads.AdSize getAdSize_AudienceNetwork() {
                return AudienceNetworkInfo.getMediumRectangleAdSize();
            }

            @Override
            public com.google.android.gms.ads.AdSize getAdSize_Admob() {
                return AdmobInfo.getDefaultAdUnitSize_Large();
            }

            @Override
            public View getAdViewPanelView() {
                return panel;
            }

            @Override
            public FbbAppCompatActivity getActivity() {
                return activity;
            }

            @Override
            public AdNetwork getBannerAdNetworkToUse() {
                return network[0];
            }

            @Override
            public android.content.Context getApplicationContext() {
                return app();
            }
        });
        View errorMessage = panel.findViewById(R.id.tvAdViewErrorMessage);
        helper.startLoadingBannerAds();
        waitFor(() -> errorMessage.getVisibility() == View.VISIBLE);
        network[0] = AdNetwork.ADMOB;
        helper.startLoadingBannerAds();
        waitFor(() -> errorMessage.getVisibility() == View.GONE);
        assertTrue(((ViewGroup) panel.findViewById(R.id.adViewPanelAdContainer)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void pageAndPurchaseWorkAfterTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        // recreate() destroys the activity and returns a new instance, which is kept in the field
        // so that text() reads it.
        activity = controller.recreate().get();
        waitFor(() -> true);
        assertEquals("Version 2", text(R.id.tvTitle));
        InAppBillingStandIn.setPaidAnswerForTest(FbbUtils.getCurrentTimestamp() + 86400000L);
        activity.findViewById(R.id.btnPurchasePremiumVersionNow).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAlreadyPurchasedCustomer).getVisibility());
    }

    @Test
    public void panelShowsTrialDaysLeftThenExpiredInRed() throws Exception {
        launch();
        assertEquals("Free trial: 7 days left", text(R.id.tvFreeTrailInfo));
        activity.finish();

        resetStatics();
        // 8 × 86,400,000 = 691,200,000 ms back, one day past the 7 days a fresh start showed, so
        // the trial counts as over.
        FbbUtils.saveToSharedPreferences(app(), "FIRST_STARTED_AT_TIMESTAMP", FbbUtils.getCurrentTimestamp() - 8 * 86400000L);
        syncVersion();
        launch();
        assertEquals("Free trial expired", text(R.id.tvFreeTrailInfo));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.tvFreeTrailInfo)).getCurrentTextColor());
    }

    @Test
    public void purchaseChangesNothingUnpaidAndOncePaidThanksAndHidesTheAds() throws Exception {
        launch();
        activity.findViewById(R.id.btnPurchasePremiumVersionNow).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNonPurchasedCustomer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llAlreadyPurchasedCustomer).getVisibility());
        assertEquals(0L, UserRegistrationManager.getInstance(app()).getInterstitialRestoreAtTimestampInUtc());

        // 30 days is 2,592,000,000 ms, above int's maximum of 2,147,483,647, so the long literal
        // 86400000L keeps the product from overflowing.
        InAppBillingStandIn.setPaidAnswerForTest(FbbUtils.getCurrentTimestamp() + 30 * 86400000L);
        activity.findViewById(R.id.btnPurchasePremiumVersionNow).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAlreadyPurchasedCustomer).getVisibility());
        assertTrue(text(R.id.tvPremiumUserInfo).startsWith("Thank you. Expire at "));
        assertEquals(View.GONE, activity.findViewById(R.id.admobAdViewPanelForErpUpdateInViewPagerFragment).getVisibility());
        assertTrue(UserRegistrationManager.getInstance(app()).isInterstitialRemoved());
    }

    @Test
    public void adNetworkIsChosenPerPlacement() {
        // from maps "admob" to ADMOB and falls back to AUDIENCE_NETWORK for null or any other
        // text.
        assertEquals(AdNetwork.ADMOB, AdNetwork.from("admob"));
        assertEquals(AdNetwork.AUDIENCE_NETWORK, AdNetwork.from(null));
        assertEquals(AdNetwork.AUDIENCE_NETWORK, AdNetwork.from("other"));
        assertEquals(AdNetwork.ADMOB, AdNetworkManager.getBannerAdNetworkToUseInErpUpdateForViewPagerFragment(app()));
        AdNetworkManager.setBannerAdNetworkToUseInOnlineHistoryFragment(app(), "audience_network");
        assertEquals(AdNetwork.AUDIENCE_NETWORK, AdNetworkManager.getBannerAdNetworkToUseInOnlineHistoryFragment(app()));
        // Setting the online-history placement left this one at AdMob, so each placement keeps its
        // own choice.
        assertEquals(AdNetwork.ADMOB, AdNetworkManager.getBannerAdNetworkToUseInErpUpdateForViewPagerFragment(app()));
        // Still false even though one placement uses Audience Network; only the general
        // setBannerAdNetworkToUse below makes it true.
        assertEquals(false, AdNetwork.AUDIENCE_NETWORK.shallInitialize(app()));
        AdNetworkManager.setBannerAdNetworkToUse(app(), "AUDIENCE_NETWORK");
        assertEquals(true, AdNetwork.AUDIENCE_NETWORK.shallInitialize(app()));
    }
}
