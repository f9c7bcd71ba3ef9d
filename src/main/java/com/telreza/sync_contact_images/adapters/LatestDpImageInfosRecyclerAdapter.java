/*
 * Feeds a RecyclerView with contact photo entries and mixes in banner ad rows, a trailing loading
 * row, or one error row. Rows are mapped onto the list by arithmetic. When ads are on,
 * getItemViewType puts an ad at each position whose value mod 10 is 2, getItemCount adds those ad
 * rows, and getItemAtPosition takes them back out to reach a list index. The isLoading and isError
 * flags shape all three results, and the setTo...Mode methods change them and notify the
 * RecyclerView. onCreateViewHolder builds one holder class per row type and onBindViewHolder
 * dispatches on that class; item and error holders report taps to the listener.
 */
package com.telreza.sync_contact_images.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.boilerplate.base.FbbViewHolder;
import com.telreza.boilerplate.media.FileIconLoader;
import com.telreza.boilerplate.utils.BasicNetworkType;
import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.boilerplate.utils.UserRegistrationManager;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.ads.AdmobInfo;
import com.telreza.sync_contact_images.models.DpImageInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.ArrayList;

public class LatestDpImageInfosRecyclerAdapter extends RecyclerView.Adapter<LatestDpImageInfosRecyclerAdapter.DpImageInfoViewHolderBase> {
    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_AD = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    public static final int VIEW_TYPE_ERROR = 4;
    private final int itemViewCacheSize;
    /**
     * The caller's list reference is stored as is, and counts and lookups read it live, so the
     * adapter has to be notified after the list changes.
     */
    private ArrayList<DpImageInfo> dpImageInfos;
    private LayoutInflater inflater;
    private LatestDpImageInfosRecyclerAdapterListener listener;
    /**
     * Supplies the context that the holders use for ad views, animations, thumbnail loading and
     * network checks.
     */
    Activity parentActivity;
    RecyclerView recyclerView;
    /**
     * Set once in the constructor; when false, no ad rows are counted or placed and row positions
     * equal list indexes.
     */
    boolean areAdsEnabled = true;
    /**
     * Adds one loading row after the items; error mode and normal mode both clear it.
     */
    boolean isLoading = false;
    /**
     * When set, the adapter shows exactly one error row and ignores the list.
     */
    boolean isError = false;

    public LatestDpImageInfosRecyclerAdapter(Activity parentActivity, ArrayList<DpImageInfo> dpImageInfos, RecyclerView recyclerView, int itemViewCacheSize, LatestDpImageInfosRecyclerAdapterListener listener) {
        this.dpImageInfos = dpImageInfos;
        this.parentActivity = parentActivity;
        this.recyclerView = recyclerView;
        this.itemViewCacheSize = itemViewCacheSize;
        this.inflater = LayoutInflater.from(parentActivity);
        this.listener = listener;
        // Ads stay on unless UserRegistrationManager reports interstitials removed.
        this.areAdsEnabled = !UserRegistrationManager.getInstance(parentActivity).isInterstitialRemoved();
        // -1 keeps the RecyclerView's default cache size
        if (itemViewCacheSize != -1) {
            recyclerView.setItemViewCacheSize(itemViewCacheSize);
        }
    }

    /**
     * Static so the static holder classes can also log under this adapter's tag.
     */
    public static void log(String data) {
        FbbUtils.log("LatestDpImageInfosRecyclerAdapter", data);
    }

    @Override
    public DpImageInfoViewHolderBase onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each row type gets its own layout and holder class, and onBindViewHolder later tells
        // them apart with instanceof.
        switch (viewType) {
            // item view
            case VIEW_TYPE_ITEM: {
                View itemView = inflater.inflate(R.layout.item_latest_dp_image, viewGroup, false);
                return new DpImageInfoViewHolder(this, itemView, listener);
            }
            // admob banner ad view
            case VIEW_TYPE_AD: {
                View itemView = inflater.inflate(R.layout.item_latest_dp_image_ad, viewGroup, false);
                return new DpImageInfoViewHolderForAd(this, itemView, listener);
            }
            // loading view
            case VIEW_TYPE_LOADING: {
                View itemView = inflater.inflate(R.layout.item_latest_dp_image_loading, viewGroup, false);
                return new DpImageInfoViewHolderForLoading(this, itemView, listener);
            }
            // error view
            case VIEW_TYPE_ERROR: {
                View itemView = inflater.inflate(R.layout.item_latest_dp_image_error, viewGroup, false);
                return new DpImageInfoViewHolderForError(this, itemView, listener);
            }
        }
        // getItemViewType returns only the four codes above, so this is reached only for a
        // viewType from somewhere else.
        return null;
    }

    @Override
    public void onBindViewHolder(DpImageInfoViewHolderBase dpImageInfoViewHolderBase, final int position) {
        // Only item holders look up data, with the position translated through getItemAtPosition
        // to skip ad rows; error holders need no binding because their click handler is set when
        // they are created.
        if (dpImageInfoViewHolderBase instanceof DpImageInfoViewHolder) { // normal dp item
            ((DpImageInfoViewHolder) dpImageInfoViewHolderBase).setDpImageInfo(getItemAtPosition(position));
        } else if (dpImageInfoViewHolderBase instanceof DpImageInfoViewHolderForAd) {
            ((DpImageInfoViewHolderForAd) dpImageInfoViewHolderBase).startLoadingAdmobAds();
        } else if (dpImageInfoViewHolderBase instanceof DpImageInfoViewHolderForLoading) {
            ((DpImageInfoViewHolderForLoading) dpImageInfoViewHolderBase).showLoadingAnimation();
        } else if (dpImageInfoViewHolderBase instanceof DpImageInfoViewHolderForError) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In error mode the single row is the error row, whatever the position.
        if (isError) {
            return VIEW_TYPE_ERROR;
        } else if(position <= getItemCount()){
            // The loading row is the last position; for example, 25 items plus loading make 29
            // rows, and row 28 is the loading row.
            if (isLoading && position == getItemCount() -1 ) {
                return VIEW_TYPE_LOADING;
            } else if (areAdsEnabled && position % 10 == 2) {
                return VIEW_TYPE_AD;
            } else {
                return VIEW_TYPE_ITEM;
            }
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Entries in the list itself, without ad, loading or error rows.
     */
    public int getRealItemCount() {
        return dpImageInfos.size();
    }

    /**
     * Number of rows including ad, loading and error rows. With ads on, the first ad follows 2
     * items and each next one 9 more: 5 items make 5 + 1 = 6 rows (ad at 2), 12 items 12 + 2 = 14
     * (ads at 2 and 12). 25 items plus loading is 26, then + 1 + 23 / 9, giving 29 rows.
     */
    @Override
    public int getItemCount() {
        int effectiveItemCount;
        if (isError) {
            effectiveItemCount = 1;
        } else {
            effectiveItemCount = dpImageInfos.size();
            if (isLoading) {
                effectiveItemCount++;
            }
            if (areAdsEnabled && effectiveItemCount > 2) {
                effectiveItemCount += 1 + (effectiveItemCount - 3) / 9;
            }
        }
        return effectiveItemCount;
    }

    /**
     * Scans every row in order and compares only item rows with equals, returning the first match
     * or -1; in error mode it always returns -1, since the only row is the error row.
     */
    public int getViewHolderIndexOfItem(DpImageInfo dpImageInfo) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {
                if (getItemAtPosition(i).equals(dpImageInfo)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Turns a row position into a list index by removing the ad rows before it: one for each full
     * ten positions, plus one more once past the ad at remainder 2. Row 13 gives 13 - 1 - 1 = 11
     * and row 10 gives 10 - 1 = 9. An ad row maps onto the next item's index and the loading row
     * maps past the list's end, so only item rows should be passed.
     */
    public DpImageInfo getItemAtPosition(int viewHolderPosition) {
        // There is no item row in error mode, so the result is null.
        if (isError) {
            return null;
        } else {
            int realAdapterPosition = viewHolderPosition;
            // Row 0 needs no shift, and with ads off, rows equal list indexes.
            if (areAdsEnabled && (realAdapterPosition > 0)) {
                int remainder = viewHolderPosition % 10;
                realAdapterPosition -= viewHolderPosition / 10;
                if (remainder > 2) {
                    realAdapterPosition = realAdapterPosition - 1;
                }
            }
            return dpImageInfos.get(realAdapterPosition);
        }
    }

    public boolean isInLoadingMode() {
        return isLoading;
    }

    public boolean isInErrorMode() {
        return isError;
    }

    /**
     * Drops loading and redraws everything as one error row; calling it again while in error mode
     * does nothing.
     */
    public void setToErrorMode() {
        if (!isError) {
            isError = true;
            isLoading = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Leaving error, or having fewer than 3 rows, calls for a full refresh. Otherwise the rows added
     * at the end are announced: the loading row, and the ad row that it may bring (11 items make
     * 12 rows, and with loading 14, with the ad at 12 and the loading row at 13).
     */
    public void setToLoadingMode() {
        if (!isLoading) {
            if (isError || getItemCount() < 3) {
                isError = false;
                isLoading = true;
                notifyDataSetChanged();
            } else {
                // The count is taken before the flags change, so the difference afterwards is the
                // number of rows that appeared.
                int itemCount = getItemCount();
                isError = false;
                isLoading = true;
                notifyItemRangeInserted(itemCount, getItemCount() - itemCount);
            }
        }
    }

    public boolean isInNormalMode() {
        return !(isLoading || isError);
    }

    /**
     * Returns true only when a mode flag was cleared and the whole list was refreshed; false means
     * the adapter was already in normal mode.
     */
    public boolean setToNormalMode() {
        boolean result = false;
        if (isLoading || isError) {
            isError = false;
            isLoading = false;
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    /**
     * Tap callbacks: an item row hands over its bound entry, and the error row only reports the
     * tap.
     */
    public interface LatestDpImageInfosRecyclerAdapterListener {
        void onDpImageInfoSelected(final DpImageInfo dpImageInfo);
        void onErrorViewClicked();
    }

    /**
     * Keeps the adapter, whose activity the subclasses use, and the listener; each subclass
     * constructor calls initialize() after these fields are set.
     */
    public static abstract class DpImageInfoViewHolderBase extends FbbViewHolder {
        public LatestDpImageInfosRecyclerAdapter parentAdapter;
        LatestDpImageInfosRecyclerAdapterListener listener;

        public DpImageInfoViewHolderBase(LatestDpImageInfosRecyclerAdapter parentAdapter, View itemView, LatestDpImageInfosRecyclerAdapterListener listener) {
            super(itemView);
            this.parentAdapter = parentAdapter;
            this.listener = listener;
        }
    }

    /**
     * Holder for one contact row showing the thumbnail, the name and the photo count.
     */
    public static class DpImageInfoViewHolder extends DpImageInfoViewHolderBase {

        ImageView imageView;
        TextView tvDpImageContactDisplayName;
        TextView tvNumberOfDpImages;
        View llViewButton;
        /**
         * The entry currently bound; the click handlers and the thumbnail callback read it when
         * they run, so they follow rebinding.
         */
        public DpImageInfo dpImageInfo;

        public DpImageInfoViewHolder(LatestDpImageInfosRecyclerAdapter parentAdapter, View itemView, LatestDpImageInfosRecyclerAdapterListener listener) {
            super(parentAdapter, itemView, listener);
            initialize();
        }

        @Override
        protected void initialize() {
            initializeVariables();
            // Both the thumbnail and the text block select the entry that is bound at tap time,
            // not at creation.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDpImageInfoSelected(dpImageInfo);
                }
            });
            llViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDpImageInfoSelected(dpImageInfo);
                }
            });
        }

        @Override
        protected void initializeVariables() {
            imageView = itemView.findViewById(R.id.imageView);
            tvDpImageContactDisplayName = itemView.findViewById(R.id.tvDpImageContactDisplayName);
            tvNumberOfDpImages = itemView.findViewById(R.id.tvNumberOfDpImages);
            // The container around the name text acts as the second tap target.
            llViewButton = (View) tvDpImageContactDisplayName.getParent();
        }

        public void setDpImageInfo(DpImageInfo dpImageInfo) {
            // Rebinding an equal entry keeps the current bitmap on screen while the thumbnail
            // reloads; a different entry first clears the image, so the previous contact's photo
            // is not left showing.
            if (this.dpImageInfo != null && this.dpImageInfo.equals(dpImageInfo)) {
                loadImageThumbnail();
                setContactDetails();
            } else {
                this.dpImageInfo = dpImageInfo;
                setImageViewBitmap(null);
                loadImageThumbnail();
                setContactDetails();
            }
        }

        private void setContactDetails() {
            // Falls back to the mobile number when the contact details hold no display name.
            String contactDisplayName = (String) dpImageInfo.getContactDetail("display_name");
            if (contactDisplayName != null) {
                tvDpImageContactDisplayName.setText(contactDisplayName);
            } else {
                tvDpImageContactDisplayName.setText(dpImageInfo.getMobileNumber());
            }
            int countOfSavedDpImageFiles = dpImageInfo.getCountOfSavedDpImageFiles();
            // The plural is used only above one, so a count of zero reads "0 Photo".
            if (countOfSavedDpImageFiles > 1) {
                tvNumberOfDpImages.setText(countOfSavedDpImageFiles + " Photos");
            } else {
                tvNumberOfDpImages.setText(countOfSavedDpImageFiles + " Photo");
            }
        }

        private void setImageViewBitmap(Bitmap newBitmap) {
            // A null or recycled bitmap clears the image; only a usable bitmap is shown, with the
            // platform fade-in animation.
            if (newBitmap == null) {
                imageView.setImageBitmap(null);
            } else if (newBitmap.isRecycled()) {
                imageView.setImageBitmap(null);
            } else {
                final Animation myFadeInAnimation = AnimationUtils.loadAnimation(parentAdapter.parentActivity, android.R.anim.fade_in);
                imageView.setImageBitmap(newBitmap);
                imageView.startAnimation(myFadeInAnimation);
            }
        }

        private void loadImageThumbnail() {
            // Captured so the callback can compare it by identity with the entry that is bound
            // when the load finishes.
            final DpImageInfo requestedDpImageInfo = dpImageInfo;
            dpImageInfo.getThumbnailAsync(parentAdapter.parentActivity, new FileIconLoader.OnFileIconLoaderListener() {

                @Override
                public void onFileIconLoadingComplete(Bitmap newBitmap) {
                    // A recycled holder may have been bound to another contact meanwhile.
                    if (requestedDpImageInfo == dpImageInfo) {
                        setImageViewBitmap(newBitmap);
                    }
                }

                // A failed load leaves the current image as it is, which after binding a new entry
                // is blank.
                @Override
                public void onFileIconLoadingError() {
                }
            });
        }
    }

    /**
     * Holder for the trailing loading row; its bind step only writes a log line.
     */
    public static class DpImageInfoViewHolderForLoading extends DpImageInfoViewHolderBase {

        public DpImageInfoViewHolderForLoading(LatestDpImageInfosRecyclerAdapter parentAdapter, View itemView, LatestDpImageInfosRecyclerAdapterListener listener) {
            super(parentAdapter, itemView, listener);
            initialize();
        }

        @Override
        protected void initialize() {
            initializeVariables();
        }

        @Override
        protected void initializeVariables() {

        }

        public void showLoadingAnimation() {
            log("DpImageInfoViewHolderForLoading showLoadingAnimation");
        }
    }

    /**
     * Holder for the single error row; the whole row forwards taps to onErrorViewClicked.
     */
    public static class DpImageInfoViewHolderForError extends DpImageInfoViewHolderBase {

        public DpImageInfoViewHolderForError(LatestDpImageInfosRecyclerAdapter parentAdapter, View itemView, LatestDpImageInfosRecyclerAdapterListener listener) {
            super(parentAdapter, itemView, listener);
            initialize();
        }

        @Override
        protected void initialize() {
            initializeVariables();
        }

        @Override
        protected void initializeVariables() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onErrorViewClicked();
                }
            });
        }
    }

    /**
     * Holder for a banner ad row; it builds its AdView on first use and requests again only after
     * a failure.
     */
    public static class DpImageInfoViewHolderForAd extends DpImageInfoViewHolderBase {
        View admobAdViewPanel;
        AdView admobAdView;
        LinearLayout admobAdViewPanelAdContainer;
        GoogleProgressBar gpbAdmobAdView;
        /**
         * Set when a request starts and kept after success, so rebinding the same holder sends no
         * new request; a failure clears it.
         */
        boolean isAdmobAdViewLoadingStarted;
        TextView tvAdViewErrorMessage;

        public DpImageInfoViewHolderForAd(LatestDpImageInfosRecyclerAdapter parentAdapter, View itemView, LatestDpImageInfosRecyclerAdapterListener listener) {
            super(parentAdapter, itemView, listener);
            initialize();
        }

        @Override
        protected void initialize() {
            initializeVariables();
        }

        @Override
        protected void initializeVariables() {

        }

        private void startLoadingAdmobAds() {
            // Without a connection nothing is requested and the flag stays clear, so a later bind
            // tries again.
            if (BasicNetworkType.isConnectedToInternet(parentAdapter.parentActivity)) {
                if (!isAdmobAdViewLoadingStarted) {
                    // The views and the AdView are set up only once per holder; the AdView is
                    // created in code and added to the container from the layout.
                    if (admobAdViewPanel == null) {
                        admobAdViewPanel = itemView.findViewById(R.id.admobAdViewPanel);
                        admobAdViewPanelAdContainer = admobAdViewPanel.findViewById(R.id.adViewPanelAdContainer);
                        gpbAdmobAdView = admobAdViewPanel.findViewById(R.id.gpbAdView);
                        tvAdViewErrorMessage = admobAdViewPanel.findViewById(R.id.tvAdViewErrorMessage);
                        admobAdView = new AdView(parentAdapter.parentActivity);
                        admobAdView.setAdSize(AdmobInfo.getDefaultAdUnitSize_Large());
                        admobAdView.setAdUnitId(AdmobInfo.getBannerInLatestDpImageInfosRecyclerView());
                        admobAdViewPanelAdContainer.addView(admobAdView);
                    }
                    isAdmobAdViewLoadingStarted = true;
                    // The panel starts slightly faded and shifted 30 pixels, then slides back and
                    // turns opaque in onAdLoaded.
                    admobAdViewPanel.setAlpha(0.9f);
                    admobAdViewPanel.setTranslationX(30);
                    AdRequest adRequest = new AdRequest.Builder().
                            addTestDevice(AdmobInfo.getTestDeviceId()).build();
                    admobAdView.loadAd(adRequest);
                    // The spinner stays visible until the listener reports success or failure.
                    gpbAdmobAdView.setVisibility(View.VISIBLE);
                    log("admob loadAd");
                    // A new listener is set after loadAd on each start, replacing the previous one
                    // on this AdView.
                    admobAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            super.onAdLoaded();
                            log("admob onAdLoaded");
                            // Success hides the spinner and any error text left from an earlier
                            // failure.
                            gpbAdmobAdView.setVisibility(View.GONE);
                            tvAdViewErrorMessage.setVisibility(View.GONE);
                            admobAdViewPanel.animate().setDuration(300).alpha(1f).translationX(0);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            super.onAdFailedToLoad(errorCode);
                            log("admob onAdFailedToLoad : " + errorCode);
                            gpbAdmobAdView.setVisibility(View.GONE);
                            tvAdViewErrorMessage.setVisibility(View.VISIBLE);
                            // Clearing the flag lets the next bind of this holder retry the
                            // request.
                            isAdmobAdViewLoadingStarted = false;
                        }
                    });
                }
            }
        }
    }
}
