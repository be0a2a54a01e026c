/*
 * Shows one merchant's deal: an HTML description, a merchant image, an optional video thumbnail
 * that opens YoutubeVideoActivity, and an expandable list of branches. onCreate reads the Merchant
 * from the "bean" intent extra, fills a header view, and hands the branches to SpecialDealsAdapter
 * both as a list and as a map by key. The group listeners keep only one branch expanded at a time
 * and mirror that state on the branch models. dial uses the phoneNumber field, which
 * setPhoneNumber fills. It runs again from the permission callback when call permission is
 * granted.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.norletec.application.adapters.SpecialDealsAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.CallSpecialDealsDialog;
import com.norletec.application.model.Merchant;
import com.norletec.application.model.MerchantBranch;
import com.norletec.application.utils.GlobalActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialDealsDetailsActivity extends GlobalActivity {
    Activity activity;
    ExpandableListView expandableList;
    Merchant dealBean;
    ImageView merchantImage, videoImage;
    TextView descriptionView;
    /**
     * Starts empty and is filled through setPhoneNumber before dial runs.
     */
    String phoneNumber = "";
    String youtubeId = "";
    ArrayList<MerchantBranch> groups;
    HashMap<String, MerchantBranch> groupMap;
    /**
     * Request code that onRequestPermissionsResult checks for before it dials again.
     */
    private static final int REQUEST_CALL_PERMISSION = 123;
    private static final int FLAG_ONE = 1;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    RelativeLayout playerLayout;
    CallSpecialDealsDialog callDialog;
    SpecialDealsAdapter adapter;

    /**
     * Builds the map in list order, so a later branch with the same key replaces an earlier one.
     * An empty list gives an empty map.
     */
    public static HashMap<String, MerchantBranch> toMapByKey(ArrayList<MerchantBranch> list) {
        HashMap<String, MerchantBranch> map = new HashMap<>();

        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i).getKey(), list.get(i));

        }
        return map;
    }


    public void dial() {

        // A number containing "-" is split into parts; for example "111-222" gives two entries for
        // the picker dialog. Any other number opens the dialer with the number filled in, and
        // ACTION_DIAL does not place the call itself.
        if ((phoneNumber.contains("-"))) {
            String[] numbers = phoneNumber.split("-");
            callDialog = CallSpecialDealsDialog.newInstance(numbers);
            callDialog.show(activity.getFragmentManager(), "fragmentCallSpecialDeals");
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_deals_details);
        // Set before any use, because the field has no initial value.
        activity = this;
        expandableList = findViewById(R.id.lvExp);
        // Inflated with the list as parent so it gets layout params but is not attached yet;
        // addHeaderView adds it further down.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_expandable_listview, expandableList, false);
        merchantImage = header.findViewById(R.id.ivMerchant);
        videoImage = header.findViewById(R.id.ivVideoImage);
        playerLayout = header.findViewById(R.id.rlPlayer);
        descriptionView = header.findViewById(R.id.tvDescription);
        // The extra must be present, because the code after the try calls dealBean directly.
        dealBean = (Merchant) getIntent().getSerializableExtra("bean");

        // Any failure while cleaning or parsing the description is logged, the description text is
        // left unset, and the rest of the screen still loads.
        try {
            String description = dealBean.getDescription();
            // These removals drop paragraphs that hold nothing but &nbsp; so they do not show as
            // blank lines. Matching is literal, so any other attribute or spacing variant stays.
            description = description.replace("<div>&nbsp;</div>", "");
            description = description.replace("<p><span style=\"text-decoration: underline;\">&nbsp;</span></p>", "");
            description = description.replace("<p><span style=\"white-space: pre;\">&nbsp;</span></p>", "");
            description = description.replace("<p>&nbsp;</p>", "");
            description = description.replace("<p><strong>&nbsp;</strong></p>", "");
            description = description.replace("<p><span style=\"color: #333333; font-family: 'Helvetica Neue', Helvetica, Arial, sans-serif; font-size: 14px;\">&nbsp;</span></p>", "");
            descriptionView.setText(Html.fromHtml(description));
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // Downsamples by powers of two, caches in memory and on disk, shows default_img on
        // failure, and decodes to RGB_565, which uses half the memory of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_img).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        if (!dealBean.getVideoUrl().trim().equals("")) {
            playerLayout.setVisibility(View.VISIBLE);
            // Takes everything after the first "=", so a URL ending in "?v=abc123" gives "abc123".
            // Without any "=", indexOf returns -1, so the whole URL is kept.
            youtubeId = dealBean.getVideoUrl().substring(dealBean.getVideoUrl().indexOf("=") + 1);
            String imageYoutubeUrl = "https://img.youtube.com/vi/" + youtubeId + "/0.jpg";

            imageLoader.displayImage(imageYoutubeUrl, videoImage, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String paramString, View paramView) {
                }

                @Override
                public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
                }

                @Override
                public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
                }

                @Override
                public void onLoadingStarted(String paramString, View paramView) {
                }
            });

        } else
            playerLayout.setVisibility(View.GONE);

        // The listener is set even when the player is hidden; a GONE view receives no clicks.
        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, YoutubeVideoActivity.class);
                i.putExtra("youtube_id_bundle", youtubeId);
                activity.startActivity(i);
            }

        });


        imageLoader.displayImage(dealBean.getImageUrl(), merchantImage,
                displayOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String paramString, View paramView,
                                                  Bitmap paramBitmap) {
                        if (paramBitmap != null) {

                            // Replaces the loaded bitmap with one scaled by BankingUtils to the
                            // screen width and 256. A null bitmap leaves whatever the loader
                            // displayed.
                            Bitmap betterImage = BankingUtils.scaleBitmap(
                                    paramBitmap,
                                    BankingUtils.getScreenWidth(activity), 256);
                            ((ImageView) paramView)
                                    .setImageBitmap(betterImage);

                        }

                    }

                    @Override
                    public void onLoadingCancelled(String paramString, View paramView) {

                    }

                    @Override
                    public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {

                    }

                    @Override
                    public void onLoadingStarted(String paramString, View paramView) {

                    }
                });

        // Header views must be added before setAdapter on older platform versions. The false
        // argument makes the header unselectable.
        expandableList.addHeaderView(header, null, false);

        groups = dealBean.getBranches();
        groupMap = toMapByKey(dealBean.getBranches());
        adapter = new SpecialDealsAdapter(this, this, groups, groupMap);
        expandableList.setGroupIndicator(null);
        expandableList.setAdapter(adapter);
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group. Each of those collapses fires the collapse
                // listener, which clears that branch's expanded flag, so only this group stays
                // expanded.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i != groupPosition)
                        expandableList.collapseGroup(i);

                }
                // Records the state on the branch model and refreshes the adapter so the rows
                // redraw.
                adapter.getGroup(groupPosition).setExpanded(true);
                adapter.notifyDataSetChanged();

            }
        });

        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                adapter.getGroup(groupPosition).setExpanded(false);
                adapter.notifyDataSetChanged();

            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView exlv, View iv, int groupPosition,
                                        int childPosition, long id) {

                // Returning false leaves the click unconsumed, so the default handling still
                // happens.
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CALL_PERMISSION) {
            // Dials again only if the first permission in the result was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dial();
            }
        }
    }

    /**
     * Scales the source to fill the canvas width, keeps its aspect ratio and centres it
     * vertically. For example, a 200×100 image on a 400×300 canvas is scaled by 2, drawn 200 high
     * and shifted down by (300 − 200) / 2 = 50. A source that is taller after scaling gets a
     * negative offset and loses equal parts at the top and bottom.
     */
    public Bitmap centerScaleBitmap(Bitmap exactSizeBitmap, int canvasWidth, int canvasHeight) {

        final Bitmap canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
                Bitmap.Config.ARGB_8888);
        float initialWidth = exactSizeBitmap.getWidth();
        float initialHeight = exactSizeBitmap.getHeight();

        final Canvas canvas = new Canvas(canvasBitmap);

        final float horizontalScale = canvasWidth / initialWidth;

        final float verticalScale = horizontalScale;

        final Matrix drawMatrix = new Matrix();
        final float drawHeightDifference = initialHeight * verticalScale;
        final float heightOffset = (canvasHeight - drawHeightDifference) / 2;

        drawMatrix.postTranslate(0,heightOffset);
        // preScale prepends to the matrix, so the scale is applied before the earlier
        // postTranslate and the offset stays in canvas pixels.
        drawMatrix.preScale(horizontalScale, verticalScale);

        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(exactSizeBitmap, drawMatrix, paint);

        return canvasBitmap;
    }

    /**
     * Sets the number that dial uses.
     */
    public void setPhoneNumber(String phone) {
        phoneNumber = phone;
    }
}
