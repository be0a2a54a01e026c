package com.norletec.application.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtils {

    /**
     * Returns the shared instance from getInstance(). init is called only when isInited() returns false.
     */
    public static ImageLoader getImageLoader(Activity activity) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        return imageLoader;
    }

    /**
     * Same as the Activity overload. An Activity argument selects the overload above, since it is
     * the more specific type.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        return imageLoader;
    }

    /**
     * The same resource id goes to the loading, fail and empty-uri images. RGB_565 uses 2 bytes per pixel instead of 4 and
     * keeps no alpha channel.
     */
    public static DisplayImageOptions buildDisplayOptions(int defaultImageResId) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(defaultImageResId)
                .showImageOnFail(defaultImageResId)
                .showImageForEmptyUri(defaultImageResId)
                .build();
    }

    /**
     * Same options as buildDisplayOptions, plus a RoundedBitmapDisplayer built with the given radius.
     */
    public static DisplayImageOptions buildDisplayOptionsWithRounding(int defaultImageResId, int radius) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(defaultImageResId)
                .showImageOnFail(defaultImageResId)
                .showImageForEmptyUri(defaultImageResId)
                .build();
    }
}
