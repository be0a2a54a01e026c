package com.norletec.application.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. It holds the fingerprint quick login: enableFingerprintLogin shows the
 * system prompt (BiometricPrompt from Android 9, FingerprintManager with a plain dialog on 6 to
 * 8.1) and reports the outcome through the hooks below, which the screens override.
 */
public class FingerPrintActivity extends AppCompatActivity {

    /**
     * Error codes shared by FingerprintManager and BiometricPrompt.
     */
    static final int ERROR_LOCKOUT = 7, ERROR_LOCKOUT_PERMANENT = 9;

    boolean promptCancelable;
    int maxFailedAttempts;
    int failedAttempts;
    /**
     * True from the moment a prompt is shown until its outcome is handled. Callbacks that arrive
     * after that, such as the cancel caused by stopPrompt, are ignored.
     */
    boolean promptActive = false;
    CancellationSignal cancellationSignal;
    AlertDialog fingerprintDialog;

    /**
     * Asks for the fingerprint. A match calls onFingerprintSucceeded. maxAttempts failed matches,
     * a lockout, or a cancel when cancelable is false end in onLogoutRequired; so does a device
     * without a usable fingerprint sensor. A prompt already showing is left as it is.
     */
    public void enableFingerprintLogin(boolean cancelable, int maxAttempts) {
        if (promptActive)
            return;
        promptCancelable = cancelable;
        maxFailedAttempts = maxAttempts;
        failedAttempts = 0;

        if (!BiometricUtils.isFingerprintAvailable(this)) {
            onLogoutRequired();
            return;
        }

        promptActive = true;
        cancellationSignal = new CancellationSignal();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                showBiometricPrompt();
            else
                showFingerprintManagerDialog();
        } catch (Exception e) {
            e.printStackTrace();
            promptActive = false;
            onLogoutRequired();
        }
    }

    private void showBiometricPrompt() {
        new BiometricPrompt.Builder(this)
                .setTitle("Fingerprint login")
                .setDescription("Touch the fingerprint sensor to continue")
                .setNegativeButton("Cancel", getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleCancelled();
                    }
                })
                .build()
                .authenticate(cancellationSignal, getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        handleSucceeded();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        handleFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        handleError(errorCode);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        handleHelp(helpString);
                    }
                });
    }

    @SuppressWarnings("deprecation")
    private void showFingerprintManagerDialog() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        fingerprintDialog = new AlertDialog.Builder(this)
                .setTitle("Fingerprint login")
                .setMessage("Touch the fingerprint sensor to continue")
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleCancelled();
                    }
                })
                .show();
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                handleSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                if (promptActive && fingerprintDialog != null)
                    fingerprintDialog.setMessage("Fingerprint not recognized, try again");
                handleFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                handleError(errorCode);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                handleHelp(helpString);
            }
        }, null);
    }

    /**
     * Cancels the sensor and closes the dialog; later callbacks of this prompt are ignored.
     */
    private void stopPrompt() {
        promptActive = false;
        if (cancellationSignal != null && !cancellationSignal.isCanceled())
            cancellationSignal.cancel();
        if (fingerprintDialog != null && fingerprintDialog.isShowing())
            fingerprintDialog.dismiss();
        fingerprintDialog = null;
    }

    void handleSucceeded() {
        if (!promptActive)
            return;
        stopPrompt();
        onFingerprintSucceeded();
    }

    void handleFailed() {
        if (!promptActive)
            return;
        failedAttempts++;
        onFingerprintFailed();
        if (failedAttempts >= maxFailedAttempts) {
            stopPrompt();
            onLogoutRequired();
        }
    }

    void handleCancelled() {
        if (!promptActive)
            return;
        stopPrompt();
        onFingerprintCancelled();
        if (!promptCancelable)
            onLogoutRequired();
    }

    void handleError(int errorCode) {
        if (!promptActive)
            return;
        if (errorCode == ERROR_LOCKOUT || errorCode == ERROR_LOCKOUT_PERMANENT) {
            stopPrompt();
            onFingerprintLockout();
            onLogoutRequired();
        } else {
            // Every other error ends the prompt the way a cancel does.
            handleCancelled();
        }
    }

    void handleHelp(CharSequence helpString) {
        if (!promptActive)
            return;
        if (fingerprintDialog != null)
            fingerprintDialog.setMessage(helpString);
        onFingerprintHelp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeCheck();
    }

    @Override
    protected void onDestroy() {
        stopPrompt();
        super.onDestroy();
    }

    /**
     * The fingerprint matched. By default the e-banking menu is opened.
     */
    public void onFingerprintSucceeded() {
        loadMenu();
    }

    public void onFingerprintFailed() {
    }

    public void onFingerprintCancelled() {
    }

    public void onFingerprintHelp() {
    }

    public void onFingerprintLockout() {
    }

    /**
     * The fingerprint check did not pass. By default the session is logged out.
     */
    public void onLogoutRequired() {
        logout();
    }

    /**
     * Opens the e-banking menu, or the login screen without a session.
     */
    public void loadMenu() {
    }

    public void logout() {
    }

    public void clearLoginState() {
    }

    public void onLoginRequired() {
    }

    public void onSessionExpired() {
    }

    /**
     * Called on every resume.
     */
    public void onResumeCheck() {
    }
}
