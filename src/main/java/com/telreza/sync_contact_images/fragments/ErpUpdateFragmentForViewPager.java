/*
 * Shows one ErpUpdate as a ViewPager page: its title, a description with clickable web links, a
 * thumbnail that loads in the background, primary-action and share buttons, a premium-version
 * panel and a banner ad. Every button forwards to an ErpUpdateFragmentListener, so the host
 * decides what each action does. newInstance sets the update and listener directly. When the
 * system recreates the page, onAttach rebuilds the update from the arguments bundle and takes the
 * context as the listener. onCreateView inflates the layout first and then runs the initialize
 * steps, all of which read rootView.
 */
package com.telreza.sync_contact_images.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.boilerplate.base.FbbAppCompatActivity;
import com.telreza.boilerplate.base.FbbFragment;
import com.telreza.boilerplate.media.FileIconLoader;
import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.boilerplate.utils.UserRegistrationManager;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.ads.AdNetworkManager;
import com.telreza.sync_contact_images.ads.AdmobInfo;
import com.telreza.sync_contact_images.ads.AudienceNetworkInfo;
import com.telreza.sync_contact_images.ads.helpers.AdHelperBase_Banner;
import com.telreza.sync_contact_images.ads.helpers.AdLoadingHelperListener;
import com.telreza.sync_contact_images.controllers.WAConnectionManager;
import com.telreza.sync_contact_images.models.ErpUpdate;

import org.json.JSONException;
import org.json.JSONObject;

public class ErpUpdateFragmentForViewPager extends FbbFragment {

    /**
     * Receives the page's user actions. The fragment only calls these methods from click handlers
     * and takes no other action on them.
     */
    public interface ErpUpdateFragmentListener {
        void onErpUpdatePrimaryActionClicked(ErpUpdate erpUpdate);
        void onErpUpdateShareClicked(ErpUpdate erpUpdate);
        void onErpUpdateActionCancelled();
        void onPurchasePremiumVersionClicked();
    }

    /**
     * Key in the arguments bundle under which the update's string form is stored.
     */
    private static final String NEW_APP_VERSION_DETAILS = "NEW_APP_VERSION_DETAILS";

    /**
     * The update's details also go into the arguments bundle, so a page that the system recreates
     * gets them back in onAttach, with the host activity as its listener.
     */
    public static ErpUpdateFragmentForViewPager newInstance(ErpUpdate erpUpdate, ErpUpdateFragmentListener parentListener) {
        // Setting the fields directly means a fresh instance never parses anything. Only an
        // instance the system rebuilds starts with these fields null.
        ErpUpdateFragmentForViewPager fragment = new ErpUpdateFragmentForViewPager();
        fragment.erpUpdate = erpUpdate;
        fragment.parentListener = parentListener;
        Bundle arguments = new Bundle();
        // The string form must be text that JSONObject can parse, because onAttach reads it back
        // that way.
        arguments.putString(NEW_APP_VERSION_DETAILS, erpUpdate.toString());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null update means the instance was not built by newInstance. Only in that case is the
        // listener reassigned, and the context must implement ErpUpdateFragmentListener or the
        // cast throws ClassCastException.
        if (erpUpdate == null) {
            try {
                erpUpdate = new ErpUpdate(new JSONObject(getArguments().getString(NEW_APP_VERSION_DETAILS)));
            } catch (JSONException e) {
                // Unparseable saved details are turned into an unchecked exception, so the page
                // fails at attach rather than later with a null update.
                throw new IllegalStateException(e);
            }
            parentListener = (ErpUpdateFragmentListener) context;
        }
    }

    /**
     * These view fields are bound during initialize, so they are only usable after onCreateView
     * has run.
     */
    ErpUpdate erpUpdate;
    ImageView imgThumbnail;
    TextView tvTitle;
    TextView tvDescription;

    View llPremiumVersionInfo;
    View llAlreadyPurchasedCustomer;
    View llNonPurchasedCustomer;
    TextView tvPremiumUserInfo;
    TextView tvFreeTrailInfo;
    View btnPurchasePremiumVersionNow;
    View btnPurchasePremiumVersionContactUsViaChat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before initialize, since every initialize step looks its views up through
        // rootView.
        inflateRootView(inflater, container);
        initialize();
        return rootView;
    }

    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_erp_update_for_view_pager, container, false);
        return rootView;
    }

    @Override
    protected void initialize() {
        // The back button is hidden, so the cancel listener that initializeButtons attaches to it
        // cannot be triggered while it stays hidden.
        rootView.findViewById(R.id.imgBackButton).setVisibility(View.GONE);
        initializeVariables();
        initializeTextViews();
        initializeButtons();
        initializeThumbnail();
        initializePremiumAccountArea();
        initializeAndLoadBannerAds();
    }

    /**
     * Set by newInstance or by onAttach. The click handlers call it without a null check.
     */
    ErpUpdateFragmentListener parentListener;

    @Override
    protected void initializeVariables() {
    }

    @Override
    protected void initializeTextViews() {
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(erpUpdate.getTitle());

        tvDescription = rootView.findViewById(R.id.tvDescription);
        // Linkify.WEB_URLS marks only web addresses as links, so other text in the description
        // stays plain.
        final SpannableString s = new SpannableString(erpUpdate.getDescription());
        Linkify.addLinks(s, Linkify.WEB_URLS);
        tvDescription.setText(s);
        // Without LinkMovementMethod the link spans would be drawn but taps on them would not open
        // anything.
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescription.setLinksClickable(true);
    }


    @Override
    protected void initializeButtons() {

        rootView.findViewById(R.id.imgBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentListener.onErpUpdateActionCancelled();
            }
        });

        TextView tvErpUpdateActionOkButtonText = rootView.findViewById(R.id.llErpUpdateActionOkButtonText);
        // The label comes from the update, and the click below passes the same erpUpdate instance
        // back to the host.
        tvErpUpdateActionOkButtonText.setText(erpUpdate.getPrimaryActionText());
        rootView.findViewById(R.id.llErpUpdateActionOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentListener.onErpUpdatePrimaryActionClicked(erpUpdate);
            }
        });

        rootView.findViewById(R.id.llErpUpdateShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentListener.onErpUpdateShareClicked(erpUpdate);
            }
        });
    }


    protected void initializeThumbnail() {
        imgThumbnail = rootView.findViewById(R.id.imgThumbnail);

        // The bitmap arrives through the callback, so the image is set whenever loading finishes
        // rather than during initialize.
        erpUpdate.getThumbnailAsync(getActivity(), null, new FileIconLoader.OnFileIconLoaderListener() {
            @Override
            public void onFileIconLoadingComplete(Bitmap loadedImage) {
                imgThumbnail.setImageBitmap(loadedImage);
            }

            // On a loading error the ImageView keeps whatever image the layout gave it.
            @Override
            public void onFileIconLoadingError() {
            }
        });
    }

    protected void initializePremiumAccountArea() {
        llPremiumVersionInfo = rootView.findViewById(R.id.llPremiumVersionInfo);
        // These views are searched for inside llPremiumVersionInfo rather than rootView, so they
        // must be its descendants in the layout.
        llAlreadyPurchasedCustomer = llPremiumVersionInfo.findViewById(R.id.llAlreadyPurchasedCustomer);
        llNonPurchasedCustomer = llPremiumVersionInfo.findViewById(R.id.llNonPurchasedCustomer);
        tvPremiumUserInfo = llPremiumVersionInfo.findViewById(R.id.tvPremiumUserInfo);
        tvFreeTrailInfo = llPremiumVersionInfo.findViewById(R.id.tvFreeTrailInfo);
        btnPurchasePremiumVersionNow = llPremiumVersionInfo.findViewById(R.id.btnPurchasePremiumVersionNow);
        btnPurchasePremiumVersionContactUsViaChat = llPremiumVersionInfo.findViewById(R.id.btnPurchasePremiumVersionContactUsViaChat);

        final String anyAvailableSupportNumber = FbbUtils.getAnyAvailableSupportNumber(getActivity());
        // The chat button is made visible and wired only when a support number exists. Otherwise
        // it keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(anyAvailableSupportNumber)) {
            btnPurchasePremiumVersionContactUsViaChat.setVisibility(View.VISIBLE);

            btnPurchasePremiumVersionContactUsViaChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while opening the conversation is printed and swallowed, so a
                    // tap cannot crash the page.
                    try {
                        FbbUtils.openWhatsAppConversationWindowOfPhoneNumber(getActivity(), anyAvailableSupportNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        btnPurchasePremiumVersionNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentListener.onPurchasePremiumVersionClicked();
            }
        });

        // Fills in the panel's state for the first time. Later refreshes call the same public
        // method.
        reloadPremiumAccountArea();
    }

    /**
     * Needs initializePremiumAccountArea to have bound the views first. Both sub-panels are set to
     * GONE before exactly one is shown, so calling this again after the purchase state changes
     * never leaves both visible.
     */
    public void reloadPremiumAccountArea() {
        WAConnectionManager waConnectionManager = WAConnectionManager.getInstance(getActivity());
        if(waConnectionManager.shallShowPurchasePremiumVersionOption()) {
            llPremiumVersionInfo.setVisibility(View.VISIBLE);
            llAlreadyPurchasedCustomer.setVisibility(View.GONE);
            llNonPurchasedCustomer.setVisibility(View.GONE);

            if(UserRegistrationManager.getInstance(getActivity()).isInterstitialRemovedByPurchase()) {
                llAlreadyPurchasedCustomer.setVisibility(View.VISIBLE);
                long restoreAtTimestampInUtc = UserRegistrationManager.getInstance(getActivity()).getInterstitialRestoreAtTimestampInUtc();
                // The expiry date is appended only when the timestamp is positive. With a value of
                // 0, tvPremiumUserInfo keeps its existing text.
                if(restoreAtTimestampInUtc > 0) {
                    // The stored timestamp is treated as milliseconds and formatted with the
                    // DDD_dd_MMM_hh_mm_a pattern after the localized thank-you string.
                    tvPremiumUserInfo.setText(getActivity().getString(R.string.Thank_you) + ". Expire at " + FbbUtils.formatDate(FbbUtils.DATE_FORMATS.DDD_dd_MMM_hh_mm_a, FbbUtils.getDateFromTimestampInMillis(restoreAtTimestampInUtc)));
                }
            } else {
                llNonPurchasedCustomer.setVisibility(View.VISIBLE);
                tvFreeTrailInfo.setText(waConnectionManager.getNoOfDaysRemainingForFreeTrialFormattedText());
                // The remaining-days text is always shown for non-purchasers, and it is coloured
                // red once the trial has expired.
                if(waConnectionManager.isFreeTrialExpired()) {
                    tvFreeTrailInfo.setTextColor(Color.RED);
                }
            }
        } else {
            llPremiumVersionInfo.setVisibility(View.GONE);
        }
    }

    AdHelperBase_Banner adHelperBase_BannerInErpUpdateForViewPagerFragment;
    /**
     * The banner helper pulls everything it needs through these callbacks. The activity is cast to
     * FbbAppCompatActivity, so the host must be one. The ad panel is looked up under rootView, so
     * this must run after inflation.
     */
    public void initializeAndLoadBannerAds() {
        adHelperBase_BannerInErpUpdateForViewPagerFragment = new AdHelperBase_Banner(new AdLoadingHelperListener() {
            @Override
            public FbbAppCompatActivity getActivity() {
                return (FbbAppCompatActivity) ErpUpdateFragmentForViewPager.this.getActivity();
            }

            @Override
            public Context getApplicationContext() {
                return ErpUpdateFragmentForViewPager.this.getActivity().getApplicationContext();
            }

            @Override
            public View getAdViewPanelView() {
                return ErpUpdateFragmentForViewPager.this.rootView.findViewById(R.id.admobAdViewPanelForErpUpdateInViewPagerFragment);
            }

            // Unit IDs and sizes are supplied for both Audience Network and AdMob. Which pair the
            // helper uses follows from getBannerAdNetworkToUse.
            @Override
            public String getAdUnitId_AudienceNetwork() {
                return AudienceNetworkInfo.getBannerInErpUpdateForViewPagerFragment();
            }

            @Override
            public com.facebook.ads.AdSize getAdSize_AudienceNetwork() {
                return AudienceNetworkInfo.getMediumRectangleAdSize();
            }

            @Override
            public String getAdUnitId_Admob() {
                return AdmobInfo.getBannerInErpUpdateForViewPagerFragment();
            }

            @Override
            public com.google.android.gms.ads.AdSize getAdSize_Admob() {
                return AdmobInfo.getDefaultAdUnitSize_Large();
            }

            @Override
            public AdNetworkManager.AdNetwork getBannerAdNetworkToUse() {
                // The network choice for this page is delegated to AdNetworkManager using the
                // application context.
                return AdNetworkManager.getBannerAdNetworkToUseInErpUpdateForViewPagerFragment(getApplicationContext());
            }
        });

        // Loading begins right away. Because initialize calls this method last, every view it may
        // need already exists.
        adHelperBase_BannerInErpUpdateForViewPagerFragment.startLoadingBannerAds();
    }
}
