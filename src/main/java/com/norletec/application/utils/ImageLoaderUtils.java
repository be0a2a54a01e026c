package com.norletec.application.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoaderUtils {

    /**
     * Returns the shared instance from x(). C is called only when D() returns false.
     */
    public static b.d.a.c.d_2 getImageLoader(Activity activity) {
        b.d.a.c.d_2 imageLoader = b.d.a.c.d_2.x();
        if (!imageLoader.D())
            imageLoader.C(b.d.a.c.e_2.a(activity));
        return imageLoader;
    }

    /**
     * Same as the Activity overload. An Activity argument selects the overload above, since it is
     * the more specific type.
     */
    public static b.d.a.c.d_2 getImageLoader(Context context) {
        b.d.a.c.d_2 imageLoader = b.d.a.c.d_2.x();
        if (!imageLoader.D())
            imageLoader.C(b.d.a.c.e_2.a(context));
        return imageLoader;
    }

    /**
     * The same resource id goes to Q, O and M. RGB_565 uses 2 bytes per pixel instead of 4 and
     * keeps no alpha channel.
     */
    public static b.d.a.c.c_2 buildDisplayOptions(int defaultImageResId) {
        return new b.d.a.c.c_2.b_2()
                .w(true)
                .z(true)
                .B(true)
                .t(Bitmap.Config.RGB_565)
                .Q(defaultImageResId)
                .O(defaultImageResId)
                .M(defaultImageResId)
                .u();
    }

    /**
     * Same options as buildDisplayOptions, plus a RoundedDisplayer built with the given radius.
     */
    public static b.d.a.c.c_2 buildDisplayOptionsWithRounding(int defaultImageResId, int radius) {
        return new b.d.a.c.c_2.b_2()
                .w(true)
                .z(true)
                .E(new RoundedDisplayer(radius))
                .B(true)
                .t(Bitmap.Config.RGB_565)
                .Q(defaultImageResId)
                .O(defaultImageResId)
                .M(defaultImageResId)
                .u();
    }
}
