/*
 * Shows a full-screen dialog for a campaign described by a ConfigResponse: an image, an info text,
 * a description and a button whose label all come from that object. newInstance puts the object
 * into the arguments, and onCreate reads it back. onViewCreated sets up the image loader with an
 * Authorization header, fills the views and wires the click handlers. Tapping the button or its
 * surrounding layout when the type is "donation" sets the shared
 * AppConstants.openDonationAfterLogin flag, opens EbankingLoginChooser and dismisses; any other
 * type only dismisses.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.model.ConfigResponse;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DonationDialogFragment extends DialogFragment implements View.OnClickListener {
    Activity activity;
    com.norletec.application.utils.AppPreferences prefs;
    ImageView closeButton;
    /**
     * Resolved in onViewCreated from R.color.black_30 and painted behind the content, so the area
     * around the card is dimmed.
     */
    int overlayColor;
    RoundedImageView backgroundImage;
    TextView donateButton, descText, infoText;
    RelativeLayout donateLayout, progressBar;
    /**
     * Read from the arguments in onCreate; onViewCreated reads its image URL, texts and type with
     * no null check, so the fragment must be created through newInstance.
     */
    ConfigResponse donation;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    public DonationDialogFragment() {
    }

    /**
     * Stored as Serializable under "DonationsBean" so it survives fragment recreation; onCreate
     * reads the same key back.
     */
    public static DonationDialogFragment newInstance(ConfigResponse donation) {
        DonationDialogFragment donationDialogFragment = new DonationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DonationsBean", donation);
        donationDialogFragment.setArguments(bundle);
        return donationDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog exists, so the no-title style and
        // CustomDialogTheme are applied when the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
        if (getArguments() != null) {
            donation = (ConfigResponse) getArguments().getSerializable("DonationsBean");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached here because onViewCreated uses activity.getTheme() before it assigns the field
        // again.
        activity = getActivity();
        View v = inflater.inflate(R.layout.donation_dialog, container, true);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The getColor overload that takes a theme exists only from API 23 (M); older versions
        // fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayColor = getResources().getColor(R.color.black_30, activity.getTheme());
        } else {
            overlayColor = getResources().getColor(R.color.black_30);
        }
        activity = getActivity();

        imageLoader = ImageLoader.getInstance();
        // The access token goes into a header map passed as extraForDownloader; Universal Image
        // Loader hands that extra to the configured downloader with each request, here
        // AuthImageDownloader.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", com.norletec.application.utils.AppPreferences.getInstance(activity).getAccessToken());
        // IN_SAMPLE_INT downsamples by an integer factor, and RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888. Results are cached in memory and on disk, and default_img is
        // shown if loading fails.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_img)
                .extraForDownloader(headers)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(displayOptions)
                .imageDownloader(new com.norletec.application.utils.AuthImageDownloader(getActivity()))
                .build();
        // ImageLoader is a process-wide singleton, so this configuration is shared with every
        // other caller of ImageLoader.getInstance().
        imageLoader.init(config);
        // Only blocks outside taps; the dialog still closes through the handlers below or through
        // normal cancellation.
        getDialog().setCanceledOnTouchOutside(false);
        // Guards all view setup so nothing runs once the fragment is no longer attached to its
        // activity.
        if (isAdded()) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the dimmed root fill the dialog window.
            view.setLayoutParams(params);
            view.setBackgroundColor(overlayColor);
            // Registering a listener makes the root clickable, so taps on the dimmed area are
            // consumed and do nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            prefs = com.norletec.application.utils.AppPreferences.getInstance(activity);
            backgroundImage = (RoundedImageView) view.findViewById(R.id.ivBackground);
            infoText = (TextView) view.findViewById(R.id.tvInfo);
            descText = (TextView) view.findViewById(R.id.tvDesc);
            donateButton = (TextView) view.findViewById(R.id.tvDonate);
            progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);
            donateLayout = (RelativeLayout) view.findViewById(R.id.rlDonate);
            // Loads asynchronously with displayOptions, so the request carries the Authorization
            // header built above.
            imageLoader.displayImage(donation.getImageUrl(), backgroundImage, displayOptions);
            infoText.setText(donation.getInfo());
            descText.setText(donation.getDescription());
            donateButton.setText(donation.getButtonText());
            donateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Case-insensitive, so a type of "Donation" or "DONATION" takes the login
                    // path; the layout handler and the button handler behave the same way.
                    if (donation.getType().equalsIgnoreCase("donation")) {
                        // The static flag is set before the login chooser starts, so it is already
                        // true when that screen begins.
                        com.norletec.application.utils.AppConstants.openDonationAfterLogin = true;
                        startActivity(new Intent(activity, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
                        dismiss();
                    } else {
                        dismiss();
                    }
                }
            });
            donateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (donation.getType().equalsIgnoreCase("donation")) {
                        com.norletec.application.utils.AppConstants.openDonationAfterLogin = true;
                        startActivity(new Intent(activity, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
                        dismiss();
                    } else {
                        dismiss();
                    }
                }
            });
            // The close button only dismisses and never sets the donation flag.
            closeButton = (ImageView) view.findViewById(R.id.ivCloseBtn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Required by View.OnClickListener; no view in this class registers the fragment itself,
     * because each view gets its own anonymous listener.
     */
    @Override
    public void onClick(View view) {

    }
}
