/*
 * Shows one or two cheque images in a full-screen dialog that outside taps do not close.
 * newInstance stores the list of responses in the arguments, and onCreate reads it back.
 * onViewCreated strips every "1~|~" from each response, decodes the rest from Base64, rotates the
 * bitmap 90 degrees and puts it into an ImageView. A list of exactly one goes to a standalone view
 * with the scroll view hidden; otherwise the first two fill the front and back views. The close
 * button dismisses the dialog.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.norletec.application.R;
import com.norletec.application.model.UserResponse;
import com.norletec.application.utils.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CheckImageDialog extends DialogFragment implements View.OnClickListener {


    ImageView backImage;
    ImageView frontImage;
    ImageView closeButton;
    ImageView singleImage;
    Activity activity;

    AppPreferences prefs;

    /**
     * Read from the arguments in onCreate; onViewCreated needs it non-null with at least one
     * entry, and with two whenever the count is not exactly one.
     */
    ArrayList<UserResponse> images;

    /**
     * Colour from R.color.black_30, painted over the whole root view as the dialog's backdrop.
     */
    int overlayColor;
    ScrollView scrollBar;


    /**
     * Stores the list as a Serializable argument so that onCreate can read it back, including
     * after the fragment is re-created.
     */
    public static CheckImageDialog newInstance(ArrayList<UserResponse> images) {
        CheckImageDialog fragment = new CheckImageDialog();
        Bundle args = new Bundle();
        args.putSerializable("array", images);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            images = (ArrayList<UserResponse>) bundle.get("array");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        View view = inflater.inflate(R.layout.checkyourcheques_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The overload that takes a theme exists only from API 23; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayColor = getResources().getColor(R.color.black_30, activity.getTheme());
        } else {
            overlayColor = getResources().getColor(R.color.black_30);
        }

        activity = getActivity();

        // Outside taps do not close the dialog; together with the empty click listener on the
        // root, taps on the backdrop are consumed.
        getDialog().setCanceledOnTouchOutside(false);

        // When the fragment is not added, no view is set up and no images are decoded.
        if (isAdded()) {
            ViewGroup.LayoutParams params = new WindowManager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
            view.setBackgroundColor(overlayColor);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //disable this interaction
                }
            });

            prefs =  AppPreferences.getInstance(activity);
            scrollBar = (ScrollView)view.findViewById(R.id.ivScrollBar);
            singleImage = (ImageView)view.findViewById(R.id.ivRecto2);
            singleImage.setVisibility(View.GONE);
            closeButton = (ImageView) view.findViewById(R.id.ivCloseBtn);
            frontImage = (ImageView)view.findViewById(R.id.ivRecto);
            backImage = (ImageView)view.findViewById(R.id.ivVerso);

            // Exactly one image uses the standalone view; any other count, including zero, takes
            // the two-image path, which reads indices 0 and 1.
            if(images.size()==1){
                try {
                    scrollBar.setVisibility(View.GONE);
                    singleImage.setVisibility(View.VISIBLE);
                    // Text that is not valid Base64 makes decode throw IllegalArgumentException,
                    // which the UTF-8 catch below does not handle.
                    byte[] imageAsBytes = Base64.decode(images.get(0).getResponse().replace("1~|~",""), Base64.DEFAULT);

                    String base64Text = new String(imageAsBytes, "UTF-8");

                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // ROTATE THE BITMAP
                    matrix.postRotate(90);

                    // Scaling to the bitmap's own size keeps it unchanged; createBitmap then
                    // applies the 90-degree matrix, so an 800×400 image shows as 400×800.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                    // CREATE A NEW BITMAP FROM SCALED BITMAP
                    Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                    singleImage.setImageBitmap(rotatedBitmap);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // In the single-image case the back view is hidden.
                backImage.setVisibility(View.GONE);
            } else {
                try {
                    // The front side comes from the first response, decoded and rotated the same
                    // way.
                    byte[] imageAsBytes = Base64.decode(images.get(0).getResponse().replace("1~|~",""), Base64.DEFAULT);

                    String base64Text = new String(imageAsBytes, "UTF-8");

                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // ROTATE THE BITMAP
                    matrix.postRotate(90);

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                    // CREATE A NEW BITMAP FROM SCALED BITMAP
                    Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                    frontImage.setImageBitmap(rotatedBitmap);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    // The back side comes from the second response; entries after index 1 are
                    // ignored.
                    byte[] imageAsBytes = Base64.decode(images.get(1).getResponse().replace("1~|~",""), Base64.DEFAULT);

                    String base64Text = new String(imageAsBytes, "UTF-8");

                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // ROTATE THE BITMAP
                    matrix.postRotate(90);

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                    // CREATE A NEW BITMAP FROM SCALED BITMAP
                    Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                    backImage.setImageBitmap(rotatedBitmap);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Tinted white against the dark backdrop; its listener dismisses the dialog.
            closeButton.setColorFilter(Color.WHITE);
            closeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dismiss();
                }
            });

        }
    }

    @Override
    public void onClick(View view) {

    }





}
