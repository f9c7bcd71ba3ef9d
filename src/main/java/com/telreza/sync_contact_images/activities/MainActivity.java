package com.telreza.sync_contact_images.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingStandIn;
import com.telreza.boilerplate.base.FbbAppCompatActivity;
import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.boilerplate.utils.UserRegistrationManager;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.adapters.LatestDpImageInfosRecyclerAdapter;
import com.telreza.sync_contact_images.controllers.WAConnectionManager;
import com.telreza.sync_contact_images.fragments.ErpUpdateFragmentForViewPager;
import com.telreza.sync_contact_images.models.DpImageInfo;
import com.telreza.sync_contact_images.models.ErpUpdate;
import com.telreza.sync_contact_images.services.WaWebBackgroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The launcher: each contact's saved pictures, newest first, and the update page when the
 * version sync found a new version.
 */
public class MainActivity extends FbbAppCompatActivity implements LatestDpImageInfosRecyclerAdapter.LatestDpImageInfosRecyclerAdapterListener,
        ErpUpdateFragmentForViewPager.ErpUpdateFragmentListener {
    public static final String SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY = "SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY";
    public static final String SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD = "SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD";
    public static final String PREMIUM_VERSION_PRODUCT_ID = "premium_version";
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private static MainActivity sharedInstance;
    private boolean isActivityInForeground;
    final ArrayList<DpImageInfo> dpImageInfos = new ArrayList<>();
    LatestDpImageInfosRecyclerAdapter latestDpImageInfosRecyclerAdapter;
    ViewPager vpErpUpdate;
    ErpUpdateFragmentForViewPager erpUpdateFragment;

    public static boolean isRunning() {
        return sharedInstance != null;
    }

    public static MainActivity getSharedInstance() {
        return sharedInstance;
    }

    public boolean isActivityInForeground() {
        return isActivityInForeground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedInstance = this;
        // Starts the free trial's count on the first start.
        WAConnectionManager.getInstance(this);
        vpErpUpdate = findViewById(R.id.vpErpUpdate);
        initializeRecyclerView();
        startSyncServiceIfAsked(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityInForeground = true;
        showErpUpdateIfAvailable();
    }

    @Override
    protected void onPause() {
        isActivityInForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        super.onDestroy();
    }

    /**
     * FbbApplication.doRestart asks through these extras for the sync service.
     */
    private void startSyncServiceIfAsked(Intent intent) {
        if (intent.getBooleanExtra(SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, false) && !WaWebBackgroundService.isRunning()) {
            Intent startService = new Intent(this, WaWebBackgroundService.class);
            startService.putExtra(WaWebBackgroundService.EXTRA_WITH_DP_DOWNLOAD,
                    intent.getBooleanExtra(SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD, false));
            startService(startService);
        }
    }

    /**
     * A new adapter, since it reads whether ads are on when it is made.
     */
    private void initializeRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rvLatestDpImageInfos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        latestDpImageInfosRecyclerAdapter = new LatestDpImageInfosRecyclerAdapter(this, dpImageInfos, recyclerView, -1, this);
        recyclerView.setAdapter(latestDpImageInfosRecyclerAdapter);
        loadDpImageInfos();
    }

    /**
     * Reads the contacts' folders in the background, newest first; without the permissions the
     * list shows its error row.
     */
    private void loadDpImageInfos() {
        if (!FbbApplication.arePermissionsAlreadyGranted(this)) {
            latestDpImageInfosRecyclerAdapter.setToErrorMode();
            return;
        }
        latestDpImageInfosRecyclerAdapter.setToLoadingMode();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] folders = FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH == null ? null : new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH).listFiles();
                final ArrayList<File> contactFolders = new ArrayList<>(folders == null ? Collections.<File>emptyList() : Arrays.asList(folders));
                Collections.sort(contactFolders, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dpImageInfos.clear();
                        for (File folder : contactFolders) {
                            if (folder.isDirectory()) {
                                dpImageInfos.add(new DpImageInfo(MainActivity.this, folder));
                            }
                        }
                        latestDpImageInfosRecyclerAdapter.setToNormalMode();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDpImageInfoSelected(DpImageInfo dpImageInfo) {
        startActivity(new Intent(this, WaContactTimelineActivity.class)
                .putExtra(WaContactTimelineActivity.EXTRA_MOBILE_NUMBER, dpImageInfo.getMobileNumber()));
    }

    @Override
    public void onErrorViewClicked() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            loadDpImageInfos();
        }
    }

    private void showErpUpdateIfAvailable() {
        if (erpUpdateFragment != null || FbbApplication.getNewUpdateAvailableForAppDetails() == null) {
            return;
        }
        erpUpdateFragment = ErpUpdateFragmentForViewPager.newInstance(new ErpUpdate(FbbApplication.getNewUpdateAvailableForAppDetails()), this);
        vpErpUpdate.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return erpUpdateFragment;
            }

            @Override
            public int getCount() {
                return 1;
            }

            /**
             * A page that the system recreated is shown instead of the one that getItem gives.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                erpUpdateFragment = (ErpUpdateFragmentForViewPager) super.instantiateItem(container, position);
                return erpUpdateFragment;
            }
        });
        vpErpUpdate.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErpUpdatePrimaryActionClicked(ErpUpdate erpUpdate) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(erpUpdate.getLink())));
    }

    @Override
    public void onErpUpdateShareClicked(ErpUpdate erpUpdate) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, erpUpdate.getTitle() + " " + erpUpdate.getLink());
        startActivity(Intent.createChooser(share, "Share"));
    }

    @Override
    public void onErpUpdateActionCancelled() {
        vpErpUpdate.setVisibility(View.GONE);
    }

    @Override
    public void onPurchasePremiumVersionClicked() {
        InAppBillingStandIn.purchase(this, PREMIUM_VERSION_PRODUCT_ID, new InAppBillingStandIn.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean isPaid, long expiresAtTimestampInUtc) {
                log("onPurchaseFinished : " + isPaid);
                if (isPaid) {
                    UserRegistrationManager.getInstance(MainActivity.this).setInterstitialRemovedByPurchase(expiresAtTimestampInUtc);
                    erpUpdateFragment.reloadPremiumAccountArea();
                    erpUpdateFragment.initializeAndLoadBannerAds();
                    initializeRecyclerView();
                }
            }
        });
    }
}
