/*
 * Creates a new cash transaction or edits an existing one. The form collects an amount, a remark,
 * a category, a date and an optional receipt image. In create mode it submits through
 * TransactionSubmitTask. When opened with "isFromDetails" it updates the passed
 * FilteredTransaction through TransactionUpdateTask, uploading a new receipt before the update or
 * deleting a removed one after it. onCreate wires the views, seeds calendar from
 * Menu_EbankingActivity's month and year, and in edit mode prefills the form and loads the stored
 * receipt with an Authorization header. onClick drives the date picker, the category screen, the
 * receipt popups and saving; camera and gallery flows ask for runtime permissions, resume in
 * onRequestPermissionsResult and land in onActivityResult, sharing imageUri, calendar,
 * receiptRemoved and isRetryPending.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norletec.application.ImageViewerActivity;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.TransactionSubmitTask;
import com.norletec.application.model.CategoryChild;
import com.norletec.application.model.FilteredTransaction;
import com.norletec.application.tasks.DeleteImageTask;
import com.norletec.application.tasks.TransactionImageUploadTask;
import com.norletec.application.tasks.TransactionUpdateTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.norletec.application.utils.CurrencyTextWatcher;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

/**
 * Registers itself as the click listener for the date, category, receipt, back and save views, so
 * onClick dispatches on the id of the tapped view.
 */
public class NewCashTransactionActivity extends AppCompatActivity implements View.OnClickListener {

    int pendingRequestCode;
    int pendingResultCode;
    /**
     * Request codes are kept distinct so onActivityResult and onRequestPermissionsResult can
     * switch on them; the category screen uses the literal 100, which must not match any of these.
     */
    public final int storagePermissionRequestCode = 200;
    public final int cameraPermissionRequestCode = 201;
    public final int pickImageRequestCode = 202;
    public final int writePermissionRequestCode = 203;
    public final int captureImageRequestCode = 204;

    TextView subCategoryLabel, datePickerText, currencyText, dateText, headerTitle, subCategoryText;
    ImageView receiptImage, viewImageIcon, categoryIcon, arrowRightIcon;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Receipt picked or captured during this session; null means no new image, which sends an
     * edit-mode save down the update-only path.
     */
    Uri imageUri;
    /**
     * File URI returned by dispatchTakePictureIntent for the capture in progress; it is copied
     * into imageUri only when the camera returns RESULT_OK, so a cancelled capture keeps the
     * previous receipt.
     */
    Uri capturedImageUri;
    LinearLayout backButton;
    RelativeLayout datePickerLayout, subCategoryLayout, attachReceiptLayout, progressBar, saveButton, headerLayout;
    View dividerView;
    Activity activity;
    RelativeLayout mainLayout;
    EditText amountInput, remarkInput;
    TransactionSubmitTask submitTask;
    TransactionSubmitTask.TransactionCallback updateCallback;

    /**
     * Starts as an empty CategoryChild rather than null, so selectedCategory.getCode() on save
     * does not throw when no category was picked.
     */
    CategoryChild selectedCategory = new CategoryChild();
    /**
     * Holds the transaction date for the whole screen: seeded in onCreate, changed by accepted
     * picker dates and by the stored date in edit mode, and formatted into transactionDate on
     * save. Its time-of-day fields are not reset, so they keep the time from creation or from the
     * parsed stored date.
     */
    Calendar calendar = Calendar.getInstance();
    boolean isDateValid;
    boolean isFromDetails = false;
    FilteredTransaction transactionBean;
    TransactionImageUploadTask editTask;
    TransactionUpdateTask saveTask;
    /**
     * Set by the first runnable handed to BankingUtils.runThenRefresh after a 401 and cleared by
     * any non-401 error; a 401 arriving while it is true hides progressBar and calls
     * BankingUtils.handleSessionExpired instead of refreshing again.
     */
    boolean isRetryPending = false;

    /**
     * Snapshot of the form taken on each save press and kept in fields, so the retry runnable in
     * updateCallback can resend the same values.
     */
    String categoryCode = "";
    String amount = "";
    String description = "";
    String transactionDate = "";
    /**
     * Raised by the receipt popup's delete action, only in edit mode and only when the transaction
     * had a server image path; read only on the no-new-image path of saveTransactionWithReceipt.
     */
    boolean receiptRemoved = false;
    String currency = "";

    /**
     * Each helper returns true only for PERMISSION_GRANTED; below Android M checkSelfPermission
     * reports the install-time grant of permissions declared in the manifest.
     */
    public static boolean hasCameraPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds the target file for a camera capture inside the public Pictures directory under
     * folder, creating that directory first. Returns null when the directory cannot be made or
     * when type is anything other than 1. The name is "IMG_" plus a timestamp down to the second
     * and ".png", so two calls within the same second give the same path; no file is written here.
     */
    private static File createImageFile(int type, String folder) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".png";
        return ((type == 1) ?
                new File(mediaStorageDir.getPath() + File.separator + imageFileName) :
                null);
    }

    /**
     * Asks for CAMERA at runtime on Android M and newer; older versions request nothing, and the
     * answer arrives in onRequestPermissionsResult under cameraPermissionRequestCode.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String permission[] = {Manifest.permission.CAMERA};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permission, cameraPermissionRequestCode);
            }
        }
    }

    /**
     * Requests write and then read storage together; onRequestPermissionsResult relies on that
     * order when it reads grantResults[0] and [1] before opening the gallery.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permission, storagePermissionRequestCode);
            }

        }
    }

    /**
     * Same two permissions as requestStoragePermissions, but under writePermissionRequestCode so a
     * grant continues into a camera capture instead of the gallery.
     */
    private void requestWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permission, writePermissionRequestCode);
            }
        }

    }

    /**
     * Starts the camera app with an output location so the full image is written to that file. On
     * Android N and newer the path is wrapped in a FileProvider content URI under the authority
     * package name plus ".provider", since handing a file URI to another app throws
     * FileUriExposedException there; older versions pass the file URI directly. The returned value
     * is a file URI for the same path, which callers keep in capturedImageUri.
     */
    private Uri dispatchTakePictureIntent(Activity activity, int code, String imageFolderName) {
        File imagePath = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imagePath = createImageFile(1, imageFolderName);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));

        } else {
            imagePath = createImageFile(1, imageFolderName);
            // When no file could be made, the camera is not started and null is returned, so
            // capturedImageUri becomes null and onActivityResult ignores a later RESULT_OK.
            if (imagePath == null) {
                Toast.makeText(activity, "Unable to create a file for the picture.", Toast.LENGTH_SHORT).show();
                return null;
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", imagePath));

        }
        // The read grant lets the receiving camera app open the content URI passed in
        // EXTRA_OUTPUT.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivityForResult(takePictureIntent, code);
        return Uri.fromFile(imagePath);
    }

    /**
     * Shows calendar as zero-padded day/month/year with Locale.US digits and turns the label
     * black; called only after onDateSet accepts a pick.
     */
    private void updateDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        datePickerText.setText(sdf.format(calendar.getTime()));
        datePickerText.setTextColor(Color.parseColor("#" + "000000"));
    }

    /**
     * Edit-mode save. Without a new image it sends the text fields through TransactionUpdateTask,
     * then deletes the server receipt with DeleteImageTask if receiptRemoved is set, and closes
     * with RESULT_OK. With a new image it uploads it through TransactionImageUploadTask first and
     * sends the field update only after the upload succeeds, so no update is sent when the upload
     * fails. The remark in the update-only path is read from remarkInput and trimmed at call time.
     */
    private void saveTransactionWithReceipt(String transactionDate, String amount, String currency, String description, String categoryCode, boolean isLoginInOnBackgroundTask) {
        if (imageUri == null) {
            saveTask = new TransactionUpdateTask(activity, transactionBean.getId(), transactionDate, amount, remarkInput.getText().toString().trim(), new TransactionUpdateTask.TransactionCallback() {
                @Override
                public void onError(Object data) {
                    // The error data is cast to String and compared with "401" to detect an
                    // expired session; any other string is shown as a toast.
                    String error = (String) data;
                    if (error.equals("401")) {

                        if (isRetryPending) {
                            progressBar.setVisibility(View.GONE);
                            BankingUtils.handleSessionExpired(activity);
                        } else {
                            // On a first 401 both runnables only change state: one sets
                            // isRetryPending and the other hides progressBar. Unlike
                            // updateCallback in onCreate, neither resends the update.
                            BankingUtils.runThenRefresh(activity, new Runnable() {
                                @Override
                                public void run() {
                                    isRetryPending = true;
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        // A non-401 error ends the retry cycle, so the next 401 is treated as a
                        // first one again.
                        isRetryPending = false;
                        AppHelper.showToast(activity, error);
                    }

                }

                @Override
                public void onSuccess(Object result) {
                    // The existing receipt was removed, so delete it on the server as well
                    if (receiptRemoved) {
                        // The delete runs only after the text update succeeded; if it fails the
                        // screen stays open with the fields already saved, and its errors are
                        // handled the same way as the update's.
                        new DeleteImageTask(activity, transactionBean.getId(), new DeleteImageTask.Callback() {
                            @Override
                            public void onFailure(Object data) {
                                // The try covers the String cast and the comparison; any exception
                                // is only printed and the screen is left as it is.
                                try {
                                    String error = (String) data;
                                    if (error.equals("401")) {

                                        if (isRetryPending) {
                                            progressBar.setVisibility(View.GONE);
                                            BankingUtils.handleSessionExpired(activity);
                                        } else {
                                            BankingUtils.runThenRefresh(activity, new Runnable() {
                                                @Override
                                                public void run() {
                                                    isRetryPending = true;
                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    } else {
                                        isRetryPending = false;
                                        AppHelper.showToast(activity, error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onSuccess(Object data) {
                                BankingUtils.showToast(activity, "Successfully Updated");
                                activity.setResult(RESULT_OK);
                                finish();

                            }
                        }).execute();
                    } else {
                        // With no receipt to delete, the screen closes with RESULT_OK right after
                        // the update, without the "Successfully Updated" toast that the other two
                        // paths show.
                        activity.setResult(RESULT_OK);
                        finish();
                    }

                }
            });

            saveTask.execute();
        } else {
            // The new image is uploaded against the transaction id before any field change is
            // sent.
            editTask = new TransactionImageUploadTask(activity, transactionBean.getId(), imageUri, new TransactionImageUploadTask.ImageCallback() {
                @Override
                public void onError(Object data) {
                    String error = (String) data;
                    // The error string is shown for every failure, including "401", before the
                    // session check runs.
                    AppHelper.showToast(activity, error);
                    if (error.equals("401")) {

                        if (isRetryPending) {
                            progressBar.setVisibility(View.GONE);
                            BankingUtils.handleSessionExpired(activity);
                        } else {
                            BankingUtils.runThenRefresh(activity, new Runnable() {
                                @Override
                                public void run() {
                                    isRetryPending = true;
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        isRetryPending = false;

                    }

                }

                @Override
                public void onSuccess(Object result) {
                    // The date comes from the transactionDate field, while amount and description
                    // come from this method's parameters; onClick passes those same field values,
                    // so both sources agree.
                    saveTask = new TransactionUpdateTask(activity, transactionBean.getId(), NewCashTransactionActivity.this.transactionDate, amount, description, new TransactionUpdateTask.TransactionCallback() {
                        @Override
                        public void onError(Object data) {
                            String error = (String) data;
                            if (error.equals("401")) {

                                if (isRetryPending) {
                                    progressBar.setVisibility(View.GONE);
                                    BankingUtils.handleSessionExpired(activity);
                                } else {
                                    BankingUtils.runThenRefresh(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            isRetryPending = true;
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                isRetryPending = false;
                                AppHelper.showToast(activity, error);
                            }

                        }

                        @Override
                        public void onSuccess(Object result) {
                            // Reached only after both the upload and the field update succeeded;
                            // the screen closes with RESULT_OK.
                            BankingUtils.showToast(activity, "Successfully Updated");
                            activity.setResult(RESULT_OK);
                            finish();

                        }
                    });
                    saveTask.execute();

                }
            });
            editTask.execute();
        }
    }

    /**
     * Create path: builds a TransactionSubmitTask from the given values plus the current imageUri,
     * progressBar and updateCallback, then runs it. A new task is built on each call, including
     * the resend that updateCallback makes after a first 401.
     */
    public void submitTransaction(String transactionDate, String amount, String currency, String description, String categoryCode, boolean isLoginInOnBackgroundTask) {
        submitTask = new TransactionSubmitTask(activity, transactionDate, amount, currency, description, categoryCode, imageUri, progressBar, isLoginInOnBackgroundTask, updateCallback);

        submitTask.execute();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                try {

                    // The category screen returns a CategoryChild under "MCC_ID"; when data is
                    // null the call throws and is caught, so the previous choice and label stay.
                    selectedCategory = (CategoryChild) data.getSerializableExtra("MCC_ID");
                    subCategoryText.setText(selectedCategory.getName());
                    subCategoryText.setTextColor(Color.parseColor("#" + "000000"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case pickImageRequestCode: {
                try {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {

                            // The gallery's content URI replaces any earlier receipt and is shown
                            // at once; the attach row is hidden so the receipt view takes its
                            // place.
                            imageUri = data.getData();
                            receiptImage.setImageURI(imageUri);
                            receiptImage.setVisibility(View.VISIBLE);
                            attachReceiptLayout.setVisibility(View.GONE);
                            viewImageIcon.setVisibility(View.VISIBLE);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            }
            case captureImageRequestCode: {
                try {

                    if (resultCode == Activity.RESULT_OK) {
                        // capturedImageUri is null when no output file could be made; a RESULT_OK
                        // is then ignored and the earlier receipt stays.
                        if (capturedImageUri != null) {
                            imageUri = capturedImageUri;
                            receiptImage.setImageURI(imageUri);
                            receiptImage.setVisibility(View.VISIBLE);
                            attachReceiptLayout.setVisibility(View.GONE);
                            viewImageIcon.setVisibility(View.VISIBLE);

                        }

                    }

                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Each paired case lists a row and its label, so a tap on either does the same thing.
        switch (view.getId()) {
            case R.id.rlDatePicker:
            case R.id.tvPickDate: {
                // The dialog opens on the date held in calendar, and dateSetListener decides
                // whether the pick is kept.
                DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            }
            case R.id.ivReceipt:
                // Popup for a receipt already on screen, offering a new picture, a preview,
                // delete, or a gallery pick. It is built afresh on each tap and anchored below
                // receiptImage.
                final PopupWindow popup = new PopupWindow(activity);
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout;
                layout = inflater.inflate(R.layout.edit_image, null, false);
                TextView takePicture, preview, delete, choosePicture;
                takePicture = (TextView) layout.findViewById(R.id.tvTakePicture);
                preview = (TextView) layout.findViewById(R.id.tvPreview);
                delete = (TextView) layout.findViewById(R.id.tvDelete);
                choosePicture = (TextView) layout.findViewById(R.id.tvChoosePicture);
                choosePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();

                        // Picking needs only read permission here; if it is missing, both storage
                        // permissions are requested and onRequestPermissionsResult opens the
                        // picker once both are granted.
                        if (hasReadStoragePermission(activity)) {
                            try {
                                Intent pickIntent = new Intent();
                                pickIntent.setAction(Intent.ACTION_PICK);
                                pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                pickIntent.setType("image/*");
                                activity.startActivityForResult(pickIntent, pickImageRequestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestStoragePermissions();
                        }
                    }
                });
                takePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        // Camera permission is checked first, then write storage; a missing one is
                        // requested and the matching case in onRequestPermissionsResult starts the
                        // capture once granted.
                        if (hasCameraPermission(activity)) {
                            if (hasWriteStoragePermission(activity)) {
                                // The visibility reflects whether an image is already attached
                                // before the camera opens. imageUri is replaced by the new
                                // capture path only once the capture succeeds.
                                if (imageUri != null) {
                                    receiptImage.setVisibility(View.VISIBLE);
                                    attachReceiptLayout.setVisibility(View.GONE);
                                    viewImageIcon.setVisibility(View.VISIBLE);
                                } else {
                                    receiptImage.setVisibility(View.GONE);
                                    attachReceiptLayout.setVisibility(View.VISIBLE);
                                    receiptImage.setVisibility(View.GONE);
                                    viewImageIcon.setVisibility(View.GONE);
                                }
                                capturedImageUri = dispatchTakePictureIntent(activity, captureImageRequestCode, "CashReceipts");


                            } else {
                                requestWriteStoragePermission();
                            }
                        } else {
                            requestCameraPermission();
                        }
                    }
                });
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        Intent intent = new Intent(activity, ImageViewerActivity.class);
                        // With no new image this session, the viewer gets the stored server path
                        // and "is_cdn_picture" set to true; otherwise it gets the local URI as a
                        // string.
                        if (imageUri == null) {
                            intent.putExtra("image_viewer_uri", transactionBean.getImagePath());
                            intent.putExtra("is_cdn_picture", true);
                        } else {
                            intent.putExtra("image_viewer_uri", imageUri.toString());
                        }
                        startActivity(intent);
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();

                        // Clearing imageUri makes a later edit-mode save take the update-only
                        // path; the server image is deleted there only if receiptRemoved is set
                        // below.
                        imageUri = null;
                        receiptImage.setImageURI(imageUri);
                        receiptImage.setVisibility(View.GONE);
                        if (isFromDetails) {
                            // Only a receipt that exists on the server needs a delete call;
                            // removing an image picked in this session just clears it locally.
                            if (transactionBean.getImagePath() != null && !transactionBean.getImagePath().equals("")) {
                                receiptRemoved = true;
                            }
                        }
                        attachReceiptLayout.setVisibility(View.VISIBLE);
                        receiptImage.setVisibility(View.GONE);
                        viewImageIcon.setVisibility(View.GONE);

                    }
                });

                popup.setContentView(layout);

                popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                // A background drawable is set because on older Android versions PopupWindow
                // ignores outside touches without one, so setOutsideTouchable alone would not
                // dismiss it.
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAsDropDown(receiptImage);
                break;
            case R.id.tvSelectSubCategory:
            case R.id.rlSubCategory:
                Intent iCategory = new Intent(getApplicationContext(), MyCommonCategoryActivity.class);
                startActivityForResult(iCategory, 100);
                break;
            case R.id.backBtn:
                activity.onBackPressed();
                break;
            case R.id.rlAttachReceipt:
                // Popup for the empty receipt slot, offering only a new picture or a gallery pick;
                // here both paths require write and read storage before continuing.
                final PopupWindow popup1 = new PopupWindow(activity);
                LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout1;
                layout1 = inflater1.inflate(R.layout.image_chooser, null, false);
                TextView takePicture1, choosePicture1;
                takePicture1 = (TextView) layout1.findViewById(R.id.tvTakePicture);
                choosePicture1 = (TextView) layout1.findViewById(R.id.tvChoosePicture);
                choosePicture1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup1.dismiss();

                        if (hasWriteStoragePermission(activity) && hasReadStoragePermission(activity)) {
                            try {
                                Intent pickIntent = new Intent();
                                pickIntent.setAction(Intent.ACTION_PICK);
                                pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                pickIntent.setType("image/*");
                                activity.startActivityForResult(pickIntent, pickImageRequestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestStoragePermissions();
                        }
                    }
                });
                takePicture1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup1.dismiss();
                        if (hasCameraPermission(activity)) {
                            if (hasWriteStoragePermission(activity) && hasReadStoragePermission(activity)) {
                                capturedImageUri = dispatchTakePictureIntent(activity, captureImageRequestCode, "CashReceipts");
                            } else {

                                requestWriteStoragePermission();
                            }
                        } else {
                            requestCameraPermission();
                        }


                    }
                });
                popup1.setContentView(layout1);
                popup1.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popup1.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popup1.setOutsideTouchable(true);
                popup1.setFocusable(true);
                popup1.setBackgroundDrawable(new BitmapDrawable());
                popup1.showAsDropDown(attachReceiptLayout);
                break;
            case R.id.saveBtn:
                // The form is read into the fields before validation, so they are overwritten on
                // every press even when the form is then rejected.
                categoryCode = selectedCategory.getCode();
                amount = amountInput.getText().toString();
                description = remarkInput.getText().toString();
                currency = currencyText.getText().toString();
                // Locale.US keeps the digits ASCII whatever the device locale. The date part comes
                // from the picker and the time part from calendar's initial value.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                transactionDate = sdf.format(calendar.getTime());
                // Checks run in order and stop at the first failure: empty amount, empty remark,
                // category still at its placeholder, then an amount made only of spaces, which the
                // first check lets through.
                if (amount.equals("")) {
                    BankingUtils.showToast(activity, "Please fill the amount");
                } else if (remarkInput.getText().toString().equals("")) {
                    BankingUtils.showToast(activity, "You must enter a description");
                } else if (subCategoryText.getText().equals("Select Sub-Category")) {
                    // In edit mode the category row is hidden and disabled, so its label still
                    // shows the placeholder and the save goes straight to the update.
                    if (isFromDetails) {
                        saveTransactionWithReceipt(transactionDate, amount, currency, description, categoryCode, false);

                    } else {
                        BankingUtils.showToast(activity, "Select a category");
                    }
                } else if (amount.trim().isEmpty()) {
                    BankingUtils.showToast(activity, "Please fill the amount");
                } else {
                    // Edit mode updates the existing record; otherwise a new transaction is
                    // created.
                    if (isFromDetails) {
                        saveTransactionWithReceipt(transactionDate, amount, currency, description, categoryCode, false);
                    } else {
                        submitTransaction(transactionDate, amount, currency, description, categoryCode, false);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cash_transaction);
        activity = this;
        arrowRightIcon = (ImageView) findViewById(R.id.ivArrowRight);
        categoryIcon = (ImageView) findViewById(R.id.ivCategory);
        subCategoryLabel = (TextView) findViewById(R.id.tvSubCategory);
        datePickerLayout = (RelativeLayout) findViewById(R.id.rlDatePicker);
        datePickerLayout.setOnClickListener(this);
        subCategoryLayout = (RelativeLayout) findViewById(R.id.rlSubCategory);
        subCategoryLayout.setOnClickListener(this);
        dividerView = findViewById(R.id.v3);
        imageLoader = ImageLoader.getInstance();
        // The access token is placed in an Authorization header map and handed as
        // extraForDownloader to the downloader configured below, AuthImageDownloader.
        Map<String, String> headers = new HashMap<>();
        String accessToken = AppPreferences.getInstance(activity).getAccessToken();
        headers.put("Authorization", accessToken);

        // IN_SAMPLE_INT scaling and RGB_565, at two bytes per pixel, keep decoded bitmaps small,
        // and considerExifParams applies the photo's EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_img)
                .extraForDownloader(headers)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(displayOptions)
                .writeDebugLogs()
                .imageDownloader(new AuthImageDownloader(activity))
                .build();

        imageLoader.init(config);

        headerLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        // The header background is stored as a drawable resource id in text form; Integer.parseInt
        // throws NumberFormatException when the preference is missing or not a number.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        isFromDetails = getIntent().getBooleanExtra("isFromDetails", false);
        // transactionBean is the record being edited; the edit-mode block below and the receipt
        // popup's preview and delete actions read it.
        transactionBean = (FilteredTransaction) getIntent().getSerializableExtra("TransactionBean");
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        attachReceiptLayout = (RelativeLayout) findViewById(R.id.rlAttachReceipt);
        attachReceiptLayout.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("New Cash Transaction");
        receiptImage = (ImageView) findViewById(R.id.ivReceipt);
        viewImageIcon = (ImageView) findViewById(R.id.ivViewImage);
        receiptImage.setOnClickListener(this);

        saveButton = (RelativeLayout) findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(this);
        saveButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        amountInput = (EditText) findViewById(R.id.etAmountBudget);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

        // Formatting of the typed amount is left to CurrencyTextWatcher; the save path takes the
        // edit text exactly as displayed.
        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput, 100));

        subCategoryText = (TextView) findViewById(R.id.tvSelectSubCategory);
        subCategoryText.setOnClickListener(this);

        remarkInput = (EditText) findViewById(R.id.etRemark);
        remarkInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and returns true to consume the action; any other action
                // returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        currencyText = (TextView) findViewById(R.id.tvCurrency);
        dateText = (TextView) findViewById(R.id.tvPickDate);
        // dateText and datePickerText are the same tvPickDate view, so the default date written
        // through dateText and the dates written by updateDateLabel share one label.
        datePickerText = (TextView) findViewById(R.id.tvPickDate);
        datePickerText.setOnClickListener(this);
        // This pattern has no Locale and is used only to show the stored date in edit mode.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // currentMonth is 1-based, hence the "- 1" wherever it meets Calendar.MONTH. The length
        // test separates one-digit months from two-digit ones so a single-digit month gets a
        // leading "0": month 3 is shown as "/03/", month 11 as "/11/". The day taken from calendar
        // is not padded.
        if (("" + Menu_EbankingActivity.currentMonth).trim().length() > 1) {
            // Only the month is compared: when the device's current month matches the menu month
            // the label shows today's day, otherwise day 1.
            if (calendar.get(Calendar.MONTH) == (Menu_EbankingActivity.currentMonth - 1)) {
                // displaying today's date as default
                dateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + Menu_EbankingActivity.currentMonth + "/" + Menu_EbankingActivity.currentYear);

            } else {
                // take 1st date of the month
                dateText.setText("01" + "/" + (Menu_EbankingActivity.currentMonth) + "/" + Menu_EbankingActivity.currentYear);
                // Day 1 is set before the year and month below, so a lenient Calendar does not
                // roll over; a day-31 value moved into a 30-day month would otherwise land in the
                // following month.
                calendar.set(Calendar.DAY_OF_MONTH, 01);
            }
        } else {
            if (calendar.get(Calendar.MONTH) == (Menu_EbankingActivity.currentMonth - 1)) {
                // displaying today's date as default
                dateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/0" + Menu_EbankingActivity.currentMonth + "/" + Menu_EbankingActivity.currentYear);

            } else {
                // take 1st date of the month
                dateText.setText("01" + "/0" + (Menu_EbankingActivity.currentMonth) + "/" + Menu_EbankingActivity.currentYear);
                calendar.set(Calendar.DAY_OF_MONTH, 01);

            }
        }
        // calendar now holds the menu's year and month, the day chosen above and the current time
        // of day; save formats this value unless a picker date or the edit-mode date replaces it.
        calendar.set(Calendar.YEAR, Menu_EbankingActivity.currentYear);
        calendar.set(Calendar.MONTH, Menu_EbankingActivity.currentMonth - 1);
        datePickerText.setTextColor(Color.parseColor("#" + "000000"));
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // calendar is updated before validation. A rejected pick restores the previous
                // value, so the value read at save time matches the label.
                long previousMillis = calendar.getTimeInMillis();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The stored enrollment timestamp is reformatted to yyyy-MM-dd and split on "-"
                // into year, 1-based month and day. enrollDateCal keeps the current time of day,
                // so on the enrollment day itself the outcome depends on whether calendar's time
                // of day is before or after the current one.
                Calendar enrollDateCal = Calendar.getInstance();
                String enrollmentDate = "";
                String enrollemntDateToDislay = "";
                try {
                    String rawEnrollmentDate = AppPreferences.getInstance(activity).getEnrollmentDate();
                    String fromPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
                    String toPattern = "yyyy-MM-dd";
                    enrollmentDate = BankingUtils.reformatDateWithPattern(rawEnrollmentDate, fromPattern, toPattern);
                    enrollemntDateToDislay = BankingUtils.reformatDateWithPattern(rawEnrollmentDate, fromPattern, "dd MMM yyyy");
                    enrollDateCal.set(Calendar.YEAR, Integer.parseInt(enrollmentDate.split("-")[0]));
                    enrollDateCal.set(Calendar.MONTH, Integer.parseInt(enrollmentDate.split("-")[1]) - 1);
                    enrollDateCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(enrollmentDate.split("-")[2]));
                } catch (Exception e) {
                    // If reformatting fails before any field is set, enrollDateCal stays at the
                    // current moment and the message names an empty date, so the second check
                    // rejects every pick that passed the first.
                    e.printStackTrace();
                }
                // A pick after the current moment is refused; because calendar keeps its own time
                // of day, a pick of today can also land here when that time is later than now.
                if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                    isDateValid = false;
                    Toast.makeText(activity, "You can't choose a future date. Please choose a prior date.", Toast.LENGTH_SHORT).show();
                    calendar.setTimeInMillis(previousMillis);
                } else if (calendar.getTimeInMillis() <= enrollDateCal.getTimeInMillis()) {
                    isDateValid = false;
                    Toast.makeText(activity, "You can't choose a date prior to " + enrollemntDateToDislay, Toast.LENGTH_SHORT).show();
                    calendar.setTimeInMillis(previousMillis);
                } else {
                    isDateValid = true;
                    // Only accepted picks reach the label, so the label and calendar stay in step.
                    updateDateLabel();


                }
            }

        };
        // Create-path callback. Every failure message is toasted first. A first 401 gives
        // runThenRefresh a runnable that sets isRetryPending and calls submitTransaction again
        // with the values stored at the last save press; a 401 while isRetryPending is set calls
        // BankingUtils.handleSessionExpired.
        updateCallback = new TransactionSubmitTask.TransactionCallback() {
            @Override
            public void onFailure(Object data) {
                String errorMessage = (String) data;
                try {
                    BankingUtils.showToast(activity, errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (errorMessage.equals("401")) {

                    if (isRetryPending) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                isRetryPending = true;
                                submitTransaction(transactionDate, amount, currency, description, categoryCode, false);

                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    isRetryPending = false;
                }

            }

            @Override
            public void onSuccess(Object data) {
                // Success shows a toast, sets RESULT_OK with an empty Intent and closes the
                // screen.
                BankingUtils.showToast(activity, "Successfully Created");
                Intent intent = new Intent();

                activity.setResult(activity.RESULT_OK, intent);
                finish();
            }
        };
        // Edit mode hides the category row, and TransactionUpdateTask receives no category; the
        // amount, date, remark and receipt are prefilled from transactionBean.
        if (isFromDetails) {
            arrowRightIcon.setVisibility(View.INVISIBLE);
            categoryIcon.setVisibility(View.INVISIBLE);
            subCategoryLabel.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.INVISIBLE);
            subCategoryText.setVisibility(View.INVISIBLE);
            // The amount is turned into text, formatted by AppHelper.formatThousands, and every
            // ".00" is removed from the result, so a formatted whole amount loses its decimals.
            // The cursor is then put at the end.
            amountInput.setText(AppHelper.formatThousands(transactionBean.getAmount() + "").replace(".00", ""));
            amountInput.setSelection(amountInput.getText().length());
            // The stored date is read with the same pattern the save path writes; parse stops
            // after the seconds, so trailing text such as milliseconds does not cause a
            // ParseException.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date;
            try {
                // If the stored date does not parse, the label keeps the default set above.
                // Otherwise calendar is moved to the transaction's date.
                date = sdf2.parse(transactionBean.getDate());
                dateText.setText(sdf.format(date));
                calendar.setTime(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            remarkInput.setText(transactionBean.getRemark());
            subCategoryText.setEnabled(false);
            subCategoryText.setAlpha(0.5f);

            // A non-empty server image path means a receipt exists: the receipt view replaces the
            // attach row, and Glide loads the CDN base from preferences joined with that path,
            // showing default_img while loading and on error.
            if (transactionBean.getImagePath() != null && !transactionBean.getImagePath().equals("")) {
                receiptImage.setVisibility(View.VISIBLE);
                viewImageIcon.setVisibility(View.VISIBLE);
                attachReceiptLayout.setVisibility(View.GONE);
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.default_img);
                options.error(R.drawable.default_img);

                String imagePath = AppPreferences.getInstance(activity).getCdnLink() + transactionBean.getImagePath();
                Glide.with(this).load(buildAuthorizedGlideUrl(imagePath)).apply(options).into(receiptImage);
            } else {
                attachReceiptLayout.setVisibility(View.VISIBLE);
                receiptImage.setVisibility(View.GONE);
                viewImageIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequestCode: {
                // Index 1 is read because requestStoragePermissions and
                // requestWriteStoragePermission ask for write and read together, in that order;
                // grantResults is empty when the request is cancelled, which the length check
                // covers.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent pickIntent = new Intent();
                        pickIntent.setAction(Intent.ACTION_PICK);
                        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        pickIntent.setType("image/*");
                        activity.startActivityForResult(pickIntent, pickImageRequestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    BankingUtils.showErrorDialog(activity, "", activity.getString(R.string.please_allow_write_external_storage_permission));
                break;


            }
            case cameraPermissionRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasWriteStoragePermission(activity) && hasReadStoragePermission(activity)) {
                        capturedImageUri = dispatchTakePictureIntent(activity, captureImageRequestCode, "CashReceipts");
                    } else
                        requestWriteStoragePermission();

                } else {
                    BankingUtils.showErrorDialog(activity, "", "Please allow camera permission.");
                }
                break;
            }
            case writePermissionRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    capturedImageUri = dispatchTakePictureIntent(activity, captureImageRequestCode, "CashReceipts");
                } else {
                    BankingUtils.showErrorDialog(activity, "", activity.getString(R.string.please_allow_write_external_storage_permission));
                }
                break;
            }


        }


    }

    /**
     * Wraps a URL in a GlideUrl that carries the stored access token as an Authorization header;
     * the token is read on each call, so later loads use whatever token is stored at that time.
     */
    public GlideUrl buildAuthorizedGlideUrl(String imgPath) {
        String token = AppPreferences.getInstance(activity).getAccessToken();
        return new GlideUrl(imgPath, new LazyHeaders.Builder()
                .addHeader("Authorization", token)
                .build());
    }
}
