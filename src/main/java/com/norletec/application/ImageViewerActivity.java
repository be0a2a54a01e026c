package com.norletec.application;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import b.b.a.d_2;

import com.norletec.application.utils.AppPreferences;
import com.bumptech.glide.load.p.g;
import com.bumptech.glide.load.p.j;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageViewerActivity extends AppCompatActivity {

    Uri imageUri;
    String imageUriString;
    Activity activity;
    boolean isCdnPicture = false;

    private void loadImage() {
        PhotoView imageView = (PhotoView) findViewById(R.id.ivPhoto);

        if (!isCdnPicture)
            imageView.setImageURI(imageUri);
        else
            d_2.G(this).
                    k(buildGlideUrl(AppPreferences.getInstance(activity).getCdnLink() + imageUriString))
                    .z(imageView);
    }

    // CDN images need the access token sent as an Authorization header
    public g buildGlideUrl(String url) {
        return new g(url, new j.a_2()
                .b("Authorization", AppPreferences.getInstance(activity).getAccessToken()).c());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        try {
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
