/*
 * Stand-in for RootDetector of a root-detection library, which no registry here serves. A device
 * counts as rooted when its build is signed with test keys, or when an "su" binary or the
 * Superuser app sits in one of the places where Android root kits put them, or when a root
 * manager app is installed.
 */
package root.detection.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class RootDetector {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/su/bin/"};
    private static final String SUPERUSER_APK = "/system/app/Superuser.apk";
    private static final String[] ROOT_APPS = {"com.noshufou.android.su", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.topjohnwu.magisk"};

    private final Context context;

    public RootDetector(Context context) {
        this.context = context;
    }

    public boolean isRooted() {
        return hasTestKeys() || findSuBinary() != null || new File(SUPERUSER_APK).exists() || hasRootApp();
    }

    private boolean hasRootApp() {
        PackageManager pm = context.getPackageManager();
        for (String pkg : ROOT_APPS) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    private boolean hasTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private File findSuBinary() {
        for (String dir : SU_DIRS) {
            File su = new File(dir, "su");
            if (su.exists()) {
                return su;
            }
        }
        return null;
    }
}
