/*
 * Shows one image full-screen in a zoomable PhotoView, using the string in the Intent's
 * "image_viewer_uri" extra. Local images are parsed to a Uri and set directly. When
 * "is_cdn_picture" is true, the string is a path appended to the stored CDN link, and Glide
 * fetches it with the stored access token as the Authorization header.
 */
package com.norletec.application;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import com.norletec.application.utils.AppPreferences;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageViewerActivity extends AppCompatActivity {

    Uri imageUri;
    String imageUriString;
    Activity activity;
    boolean isCdnPicture = false;

    private void loadImage() {
        PhotoView imageView = (PhotoView) findViewById(R.id.ivPhoto);

        // Runs even if reading the extras failed; imageUri is then still null.
        if (!isCdnPicture)
            imageView.setImageURI(imageUri);
        else
            Glide.with(this).
                    load(buildGlideUrl(AppPreferences.getInstance(activity).getCdnLink() + imageUriString))
                    .into(imageView);
    }

    // CDN images need the access token sent as an Authorization header
    public GlideUrl buildGlideUrl(String url) {
        // The token is read from AppPreferences once, when this GlideUrl is built, and is sent
        // with the request.
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", AppPreferences.getInstance(activity).getAccessToken()).build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        try {
            // Must be assigned before loadImage, since the CDN branch passes activity to
            // AppPreferences.getInstance.
            activity = this;
            imageUriString = getIntent().getStringExtra("image_viewer_uri");
            isCdnPicture = getIntent().getBooleanExtra("is_cdn_picture", false);

            if (!isCdnPicture)
                imageUri = Uri.parse(imageUriString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadImage();
    }
}
