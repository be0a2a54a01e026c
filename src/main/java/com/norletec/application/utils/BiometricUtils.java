package com.norletec.application.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

/**
 * Tells whether the fingerprint login can be offered on this device.
 */
public class BiometricUtils {

    /**
     * True from Android 6 on, with a fingerprint sensor and at least one enrolled finger. A
     * device without the sensor service, or a missing permission, gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isFingerprintAvailable(FragmentActivity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
