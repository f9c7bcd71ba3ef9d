/*
 * Feeds a RecyclerView with a timeline of trimmed picture images, mixing in ad rows, a trailing
 * loading row and a single error row. The adapter maps each position to a row type and, for image
 * rows, to an index in the backing list by subtracting the ad rows before it. For that mapping to
 * work, getItemCount, getItemViewType and getItemAtPosition must all assume the same layout. The
 * three mode setters flip the isLoading and isError flags and tell the RecyclerView what changed.
 * View holders send taps on images, buttons and the error row to one listener from the caller, and
 * image rows load their thumbnails asynchronously.
 */
package com.telreza.sync_contact_images.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.telreza.sync_contact_images.models.TrimmedDpImageInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.ArrayList;

public class WaContactTimelineRecyclerAdapter extends RecyclerView.Adapter<WaContactTimelineRecyclerAdapter.TrimmedDpImageInfoViewHolderBase> {


    /**
     * Row type ids returned by getItemViewType; onCreateViewHolder gives null for any other value,
     * so a new type needs a case there too.
     */
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_AD = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    public static final int VIEW_TYPE_ERROR = 4;
    /**
     * Held by reference, not copied, so positions are worked out against whatever the list holds
     * at each call.
     */
    private ArrayList<TrimmedDpImageInfo> trimmedDpImageInfos;
    Activity parentActivity;
    RecyclerView recyclerView;

    /**
     * A value of -1 leaves the RecyclerView's own cache size untouched.
     */
    private final int itemViewCacheSize;

    private LayoutInflater inflater;
    private TrimmedDpImageInfosRecyclerAdapterListener listener;


    /**
     * Read once in the constructor, so removing ads later does not change the layout of an adapter
     * that already exists.
     */
    boolean areAdsEnabled = true;

    /**
     * Error mode replaces every row with one error row and clears loading; loading mode appends
     * one row after the images.
     */
    boolean isLoading = false;
    boolean isError = false;


    public WaContactTimelineRecyclerAdapter(Activity parentActivity, ArrayList<TrimmedDpImageInfo> trimmedDpImageInfos, RecyclerView recyclerView, int itemViewCacheSize, TrimmedDpImageInfosRecyclerAdapterListener listener) {
        this.trimmedDpImageInfos = trimmedDpImageInfos;
        this.parentActivity = parentActivity;
        this.recyclerView = recyclerView;
        this.itemViewCacheSize = itemViewCacheSize;
        this.inflater = LayoutInflater.from(parentActivity);
        this.listener = listener;
        // Ads are shown unless the user's registration has removed interstitials.
        areAdsEnabled = !UserRegistrationManager.getInstance(parentActivity).isInterstitialRemoved();

        if (itemViewCacheSize != -1) {
            recyclerView.setItemViewCacheSize(itemViewCacheSize);
        }
    }

    public static void log(String log) {
        FbbUtils.log("TrimmedDpImageInfosRecyclerAdapter", log);
    }

    @Override
    public TrimmedDpImageInfoViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout and wraps it in the matching holder subclass;
        // every holder gets this adapter and the shared listener.
        switch (viewType) {
            case VIEW_TYPE_ITEM: {
                View v = inflater.inflate(R.layout.item_trimmed_dp_image_for_timeline, parent, false);
                return new TrimmedDpImageInfoViewHolder(this, v, listener);
            }

            case VIEW_TYPE_AD: {
                View v = inflater.inflate(R.layout.item_trimmed_dp_image_for_timeline_ad, parent, false);
                return new TrimmedDpImageInfoViewHolderForAd(this, v, listener);
            }

            case VIEW_TYPE_LOADING: {
                View v = inflater.inflate(R.layout.item_trimmed_dp_image_for_timeline_loading, parent, false);
                return new TrimmedDpImageInfoViewHolderForLoading(this, v, listener);
            }

            case VIEW_TYPE_ERROR: {
                View v = inflater.inflate(R.layout.item_trimmed_dp_image_for_timeline_error, parent, false);
                return new TrimmedDpImageInfoViewHolderForError(this, v, listener);
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(TrimmedDpImageInfoViewHolderBase holder, int position) {
        // Dispatch is on the holder's class rather than on the view type, so it relies on
        // onCreateViewHolder pairing each type with one class; error rows need no binding.
        if (holder instanceof TrimmedDpImageInfoViewHolder) {
            ((TrimmedDpImageInfoViewHolder) holder).setTrimmedDpImageInfo(getItemAtPosition(position));
        } else if (holder instanceof TrimmedDpImageInfoViewHolderForAd) {
            ((TrimmedDpImageInfoViewHolderForAd) holder).startLoadingAdmobAds();
        } else if (holder instanceof TrimmedDpImageInfoViewHolderForLoading) {
            ((TrimmedDpImageInfoViewHolderForLoading) holder).showLoadingAnimation();
        } else if (holder instanceof TrimmedDpImageInfoViewHolderForError) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Error mode shows only the single error row, so every position is an error row.
        if (isError) {
            return VIEW_TYPE_ERROR;
        }

        if (position <= getItemCount()) {
            // The loading check comes before the ad check, so the last row is the loading row even
            // when its position ends in 2.
            if (isLoading && position == getItemCount() - 1) {
                return VIEW_TYPE_LOADING;
            }

            // Ads sit at positions 2, 12, 22 and so on, which matches the subtraction in
            // getItemAtPosition and the count added in getItemCount.
            if (areAdsEnabled && position % 10 == 2) {
                return VIEW_TYPE_AD;
            }
        }

        return VIEW_TYPE_ITEM;
    }

    public int getRealItemCount() {
        return trimmedDpImageInfos.size();
    }

    @Override
    public int getItemCount() {
        // In error mode the list is hidden behind one error row, whatever it holds.
        if (isError) {
            return 1;
        }

        int itemCount = trimmedDpImageInfos.size();

        if (isLoading) {
            itemCount++;
        }

        if (areAdsEnabled && itemCount > 2) {
            // With ads on, the first ad row follows 2 rows and each next one 9 more, so no ad row
            // ends the list. For example, 25 rows (loading row included) give 25 + 1 + 22 / 9 =
            // 28, with ads at positions 2, 12 and 22.
            itemCount += 1 + (itemCount - 3) / 9;
        }

        return itemCount;
    }

    /**
     * Linear scan over adapter positions that uses equals on image rows only, so it returns the
     * first match or -1; in error mode no row is an image row and the result is always -1.
     */
    public int getViewHolderIndexOfItem(TrimmedDpImageInfo trimmedDpImageInfo) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {
                if (getItemAtPosition(i).equals(trimmedDpImageInfo)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Converts an adapter position to a list index by subtracting the ad rows before it: i / 10
     * ads in full blocks of ten, plus one more when i % 10 is past 2. For example, position 13 has
     * ads at 2 and 12 before it, so 13 - 1 - 1 = 11.
     */
    public TrimmedDpImageInfo getItemAtPosition(int i) {
        if (isError) {
            return null;
        }

        int realPosition = i;
        // Position 0 can never follow an ad, and with ads off positions map one to one.
        if (areAdsEnabled && i > 0) {
            int remainder = i % 10;

            realPosition = realPosition - (i / 10);

            if (remainder > 2) {
                realPosition -= 1;
            }
        }

        // Throws if the position is an ad row or the loading row, since those have no list entry;
        // callers check the view type first.
        return this.trimmedDpImageInfos.get(realPosition);
    }

    public boolean isInLoadingMode() {
        return isLoading;
    }

    public boolean isInErrorMode() {
        return isError;
    }

    /**
     * Does nothing if already in error mode; otherwise the whole list collapses to one row, so a
     * full refresh is used.
     */
    public void setToErrorMode() {

        if (!isError) {
            isError = true;

            isLoading = false;

            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing if already loading. From error mode, or with fewer than three rows, the whole
     * list is redrawn. Otherwise only the rows added at the end are announced.
     */
    public void setToLoadingMode() {
        if (!isLoading) {

            if (isError || getItemCount() < 3) {
                isError = false;

                isLoading = true;

                notifyDataSetChanged();
            } else {
                // The count is read before the flags change so the difference gives the new rows.
                // For example, with 20 images and ads on, the count goes from 20 + 1 + 17 / 9 = 22
                // to 21 + 1 + 18 / 9 = 24, so two rows are inserted at position 22.
                int itemCount = getItemCount();

                isError = false;

                isLoading = true;

                // The loading row, and the ad row that it may bring, are added at the end.
                notifyItemRangeInserted(itemCount, getItemCount() - itemCount);
            }
        }
    }

    /**
     * Returns true only when a mode was actually cleared, after a full refresh; returns false and
     * does nothing when already normal.
     */
    public boolean setToNormalMode() {

        if (isLoading || isError) {
            isError = false;
            isLoading = false;

            notifyDataSetChanged();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Callbacks for user actions in the rows; each image callback gets the picture bound to the
     * tapped holder at the moment of the tap.
     */
    public interface TrimmedDpImageInfosRecyclerAdapterListener {
        void onErrorViewClicked();

        void onTrimmedDpImageInfoSelected(TrimmedDpImageInfo trimmedDpImageInfo, Bitmap imageBitmap);

        void onTrimmedDpImageInfoSaveToGalleryClicked(TrimmedDpImageInfo trimmedDpImageInfo);

        void onTrimmedDpImageInfoShareClicked(TrimmedDpImageInfo trimmedDpImageInfo);

        void onSetTrimmedDpImageInfoAsContactPhotoClicked(TrimmedDpImageInfo trimmedDpImageInfo);
    }

    /**
     * Common parent of all row holders; it keeps the adapter, used for its activity, and the
     * listener, used by subclasses for clicks.
     */
    public static abstract class TrimmedDpImageInfoViewHolderBase extends FbbViewHolder {

        public WaContactTimelineRecyclerAdapter parentAdapter;

        TrimmedDpImageInfosRecyclerAdapterListener listener;

        public TrimmedDpImageInfoViewHolderBase(WaContactTimelineRecyclerAdapter parentAdapter, View itemView, TrimmedDpImageInfosRecyclerAdapterListener listener) {
            super(itemView);

            this.parentAdapter = parentAdapter;
            this.listener = listener;

        }
    }

    public static class TrimmedDpImageInfoViewHolderForError extends TrimmedDpImageInfoViewHolderBase {

        public TrimmedDpImageInfoViewHolderForError(WaContactTimelineRecyclerAdapter parentAdapter, View itemView, TrimmedDpImageInfosRecyclerAdapterListener listener) {
            super(parentAdapter, itemView, listener);

            initialize();
        }

        @Override
        protected void initialize() {
            initializeVariables();

        }

        @Override
        protected void initializeVariables() {

            // The whole error row is tappable, so the caller can retry from it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onErrorViewClicked();
                }
            });
        }


    }

    public static class TrimmedDpImageInfoViewHolderForLoading extends TrimmedDpImageInfoViewHolderBase {


        public TrimmedDpImageInfoViewHolderForLoading(WaContactTimelineRecyclerAdapter parentAdapter, View itemView, TrimmedDpImageInfosRecyclerAdapterListener listener) {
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


        /**
         * Only writes a log line; the loading visuals come from the inflated layout itself.
         */
        public void showLoadingAnimation() {
            log("TrimmedDpImageInfoViewHolderForLoading showLoadingAnimation");
        }


    }

    public static class TrimmedDpImageInfoViewHolderForAd extends TrimmedDpImageInfoViewHolderBase {


        View admobAdViewPanel;

        AdView admobAdView;

        GoogleProgressBar gpbAdmobAdView;

        TextView tvAdViewErrorMessage;

        LinearLayout admobAdViewPanelAdContainer;

        /**
         * Set when a load starts and reset only on failure, so rebinding a holder whose ad is
         * loading or loaded does not request another ad.
         */
        boolean isAdmobAdViewLoadingStarted;


        public TrimmedDpImageInfoViewHolderForAd(WaContactTimelineRecyclerAdapter parentAdapter, View itemView, TrimmedDpImageInfosRecyclerAdapterListener listener) {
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


        /**
         * With no internet connection nothing happens and the panel keeps its layout state. A
         * failed load clears the flag, so the next bind retries.
         */
        private void startLoadingAdmobAds() {

            if (BasicNetworkType.isConnectedToInternet(parentAdapter.parentActivity)) {

                if (!isAdmobAdViewLoadingStarted) {
                    // The panel views and the AdView are looked up and created once per holder, on
                    // its first load, and then reused.
                    if (admobAdViewPanel == null) {
                        admobAdViewPanel = itemView.findViewById(R.id.admobAdViewPanel);

                        admobAdViewPanelAdContainer = admobAdViewPanel.findViewById(R.id.adViewPanelAdContainer);
                        gpbAdmobAdView = admobAdViewPanel.findViewById(R.id.gpbAdView);
                        tvAdViewErrorMessage = admobAdViewPanel.findViewById(R.id.tvAdViewErrorMessage);

                        admobAdView = new AdView(parentAdapter.parentActivity);
                        admobAdView.setAdSize(AdmobInfo.getDefaultAdUnitSize_Large());
                        admobAdView.setAdUnitId(AdmobInfo.getWaDpSyncBannerInSingleWaContactTimelineRecyclerView());

                        admobAdViewPanelAdContainer.addView(admobAdView);
                    }

                    isAdmobAdViewLoadingStarted = true;

                    // The panel starts slightly faded and shifted right, and the load callback
                    // animates it back to full opacity and its resting place.
                    admobAdViewPanel.setAlpha(0.9f);
                    admobAdViewPanel.setTranslationX(30f);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(AdmobInfo.getTestDeviceId())
                            .build();

                    admobAdView.loadAd(adRequest);
                    gpbAdmobAdView.setVisibility(View.VISIBLE);

                    log("admob loadAd");

                    // The listener is attached after loadAd is called; it hides the progress bar
                    // either way and shows the error text only on failure.
                    admobAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            log("admob onAdLoaded");

                            gpbAdmobAdView.setVisibility(View.GONE);
                            tvAdViewErrorMessage.setVisibility(View.GONE);

                            admobAdViewPanel.animate().setDuration(300).alpha(1).translationX(0f);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            log("admob onAdFailedToLoad : " + errorCode);

                            gpbAdmobAdView.setVisibility(View.GONE);
                            tvAdViewErrorMessage.setVisibility(View.VISIBLE);

                            isAdmobAdViewLoadingStarted = false;
                        }
                    });
                }


            }
        }
    }

    public static class TrimmedDpImageInfoViewHolder extends TrimmedDpImageInfoViewHolderBase {

        ImageView imageView;
        View btnSaveTrimmedDpImageToGallery;
        View btnShareTrimmedDpImage;
        View btnSetTrimmedDpImageAsContactPhoto;
        TextView tvDateOfDpImage;


        /**
         * Public and compared by both equals and identity; it stays null until the first bind.
         */
        public TrimmedDpImageInfo trimmedDpImageInfo;


        public TrimmedDpImageInfoViewHolder(WaContactTimelineRecyclerAdapter parentAdapter, View itemView, TrimmedDpImageInfosRecyclerAdapterListener listener) {
            super(parentAdapter, itemView, listener);

            initialize();
        }

        @Override
        protected void initialize() {
            initializeVariables();

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the image view holds a BitmapDrawable. The bitmap passed on is
                    // whatever is currently shown, which can be the old or a cleared image while a
                    // thumbnail is still loading.
                    listener.onTrimmedDpImageInfoSelected(trimmedDpImageInfo, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
                }
            });


            btnShareTrimmedDpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled while the callback runs and re-enabled by a posted
                    // task, so taps queued in the same pass of the main thread are ignored.
                    btnShareTrimmedDpImage.setClickable(false);
                    listener.onTrimmedDpImageInfoShareClicked(trimmedDpImageInfo);
                    btnShareTrimmedDpImage.post(new Runnable() {
                        @Override
                        public void run() {
                            btnShareTrimmedDpImage.setClickable(true);
                        }
                    });
                }
            });


            btnSaveTrimmedDpImageToGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSaveTrimmedDpImageToGallery.setClickable(false);
                    listener.onTrimmedDpImageInfoSaveToGalleryClicked(trimmedDpImageInfo);
                    btnSaveTrimmedDpImageToGallery.post(new Runnable() {
                        @Override
                        public void run() {
                            btnSaveTrimmedDpImageToGallery.setClickable(true);
                        }
                    });
                }
            });


            btnSetTrimmedDpImageAsContactPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSetTrimmedDpImageAsContactPhoto.setClickable(false);
                    listener.onSetTrimmedDpImageInfoAsContactPhotoClicked(trimmedDpImageInfo);
                    btnSetTrimmedDpImageAsContactPhoto.post(new Runnable() {
                        @Override
                        public void run() {
                            btnSetTrimmedDpImageAsContactPhoto.setClickable(true);
                        }
                    });
                }
            });

        }

        @Override
        protected void initializeVariables() {
            imageView = itemView.findViewById(R.id.imageView);
            tvDateOfDpImage = itemView.findViewById(R.id.tvDateOfDpImage);

            btnSaveTrimmedDpImageToGallery = itemView.findViewById(R.id.btnSaveTrimmedDpImageToGallery);
            btnShareTrimmedDpImage = itemView.findViewById(R.id.btnShareTrimmedDpImage);
            btnSetTrimmedDpImageAsContactPhoto = itemView.findViewById(R.id.btnSetTrimmedDpImageAsContactPhoto);


        }

        public void setTrimmedDpImageInfo(TrimmedDpImageInfo trimmedDpImageInfo) {

            // Compared by equals, so a holder rebound to an equal picture keeps its bitmap. The
            // thumbnail and date are refreshed in both branches.
            if (this.trimmedDpImageInfo == null || !this.trimmedDpImageInfo.equals(trimmedDpImageInfo)) {

                this.trimmedDpImageInfo = trimmedDpImageInfo;


                //A different dp image is bound, so clear the old bitmap first
                setImageViewBitmap(null);

                loadImageThumbnail();
                setContactDetails();


            } else {
                //Same dp image is bound again, so keep the current bitmap

                loadImageThumbnail();
                setContactDetails();

            }

        }


        private void setContactDetails() {


            // Pictures from a backup file get a fixed label instead of a date.
            if (trimmedDpImageInfo.isFromBackupImageFile()) {

                tvDateOfDpImage.setText("Previous Image");

            } else {


                String date;


                // Prefers the update time when it is positive and falls back to the download time,
                // both formatted as day, month name and year.
                if (trimmedDpImageInfo.getWaUpdatedAtTimestampInUtc() > 0) {
                    date = FbbUtils.formatDate(FbbUtils.DATE_FORMATS.DD_MMM_YYYY, FbbUtils.getDateFromTimestampInMillis(trimmedDpImageInfo.getWaUpdatedAtTimestampInUtc()));
                } else {
                    date = FbbUtils.formatDate(FbbUtils.DATE_FORMATS.DD_MMM_YYYY, FbbUtils.getDateFromTimestampInMillis(trimmedDpImageInfo.getDownloadedAtTimestampInUtc()));
                }

                tvDateOfDpImage.setText(date);

            }

        }

        private void setImageViewBitmap(Bitmap newBitmap) {

            //Missing or recycled bitmaps are not shown


            if (newBitmap == null) {
                // A null bitmap clears the view without the fade-in, which is how a new binding
                // empties the old picture.
                imageView.setImageBitmap(null);
            } else if (newBitmap.isRecycled()) {
                imageView.setImageBitmap(null);
            } else {
                //all going well
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(parentAdapter.parentActivity, android.R.anim.fade_in);

                imageView.setImageBitmap(newBitmap);
                imageView.startAnimation(myFadeInAnimation);

            }
        }

        private void loadImageThumbnail() {

            // Captures the picture this request is for, so the callback can check it against the
            // holder's current picture by identity.
            final TrimmedDpImageInfo requestedTrimmedDpImageInfo = trimmedDpImageInfo;

            trimmedDpImageInfo.getThumbnailAsync(parentAdapter.parentActivity, new FileIconLoader.OnFileIconLoaderListener() {
                @Override
                public void onFileIconLoadingComplete(Bitmap newBitmap) {
                    // A recycled holder may have been bound to another picture meanwhile.
                    if (requestedTrimmedDpImageInfo == trimmedDpImageInfo) {
                        setImageViewBitmap(newBitmap);
                    }
                }

                // Loading errors are ignored, so the view keeps whatever it shows, which is empty
                // after binding a new picture.
                @Override
                public void onFileIconLoadingError() {

                }
            });


        }

    }
}
