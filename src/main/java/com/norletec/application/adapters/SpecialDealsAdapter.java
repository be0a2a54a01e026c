/*
 * Backs an expandable list of merchant branches in which each group row shows a branch name and
 * opens to exactly one child row with that branch's phone and address. The child is looked up in
 * childrenByName by the group's name, so the list and the map must agree on names. Tapping the
 * phone dials, offers a chooser of several numbers, or first asks for the phone-state permission.
 * Tapping the address starts navigation to the branch's coordinates. The permission path casts the
 * host to SpecialDealsDetailsActivity, so the adapter must be used from that activity.
 */
package com.norletec.application.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norletec.application.R;
import com.norletec.application.SpecialDealsDetailsActivity;
import com.norletec.application.fragments.CallSpecialDealsDialog;
import com.norletec.application.model.MerchantBranch;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of special-deal branches: each group shows a branch name and
 * its single child shows the branch phone and address.
 */
public class SpecialDealsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MerchantBranch> groups;
    /**
     * Keyed by branch name, so groups that share a name all show the same child.
     */
    private HashMap<String, MerchantBranch> childrenByName;
    /**
     * Request code sent with the phone-state permission request; the activity's permission-result
     * callback receives it.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    Activity activity;

    public SpecialDealsAdapter(Activity parent, Context context, List<MerchantBranch> groups, HashMap<String, MerchantBranch> childrenByName) {

        this.context = context;
        this.activity = parent;
        this.groups = groups;
        this.childrenByName = childrenByName;
    }

    private void requestPhonePermission() {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public MerchantBranch getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has one child. The result is null when the
        // name has no entry in the map.
        return childrenByName.get(groups.get(groupPosition).getName());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one, so every group expands to a single detail row whatever the data holds.
        return 1;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change when the list changes, which is why stable ids are
        // reported as false.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup container) {

        // Inflate the view.
        final MerchantBranch branch = (MerchantBranch) getChild(groupPosition, childPosition);
        // Only a missing convertView is inflated. Reused views are fully refilled below, including
        // visibility, colors and listeners.
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        // Find and set value on the txt view.
        TextView tvPhone = ((TextView) convertView.findViewById(R.id.tvPhone));
        TextView tvAddress = ((TextView) convertView.findViewById(R.id.tvAddress));
        ImageView ivArrow1 = ((ImageView) convertView.findViewById(R.id.ivArrow1));
        ImageView ivArrow2 = ((ImageView) convertView.findViewById(R.id.ivArrow2));

        RelativeLayout rlAddress = (RelativeLayout) convertView.findViewById(R.id.rlAddress);
        RelativeLayout rlPhone = (RelativeLayout) convertView.findViewById(R.id.rlPhone);

        // The phone row shows only when the phone is neither the literal text "null" nor blank;
        // the address check below uses the same rule.
        if (!branch.getPhone().equals("null") && !branch.getPhone().trim().isEmpty()) {
            rlPhone.setVisibility(View.VISIBLE);
        } else {
            rlPhone.setVisibility(View.GONE);
        }
        // If reading or testing the address throws, the stack trace is printed and the address row
        // keeps the visibility it had from the view's earlier use.
        try {
            if (!branch.getAddress().equals("null") && !branch.getAddress().trim().isEmpty()) {
                rlAddress.setVisibility(View.VISIBLE);
            } else {
                rlAddress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvPhone.setText(branch.getPhone());
        // The text and both arrow icons take the same tier accent color from AgeThemeResources for
        // the host activity.
        tvPhone.setTextColor(AgeThemeResources.getTierBlueAccentColor(activity));
        tvAddress.setTextColor(AgeThemeResources.getTierBlueAccentColor(activity));
        ivArrow1.setColorFilter(AgeThemeResources.getTierBlueAccentColor(activity));
        ivArrow2.setColorFilter(AgeThemeResources.getTierBlueAccentColor(activity));
        // The address is rendered as HTML, so markup in it appears formatted rather than as raw
        // tags.
        tvAddress.setText(Html.fromHtml(branch.getAddress()));
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone of "not found" makes the tap do nothing, even though the row stays
                // visible for that value.
                if (!branch.getPhone().equals("not found")) {
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // several numbers separated by "-" are offered in a chooser dialog
                        if (branch.getPhone().contains("-")) {
                            // Splitting on every "-" turns "111-222" into the two entries "111"
                            // and "222" for the dialog.
                            CallSpecialDealsDialog.newInstance(branch.getPhone().split("-")).show(activity.getFragmentManager(),
                                    "fragmentCallSpecialDeals");
                        } else {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + branch.getPhone()));
                            activity.startActivity(callIntent);
                        }
                    } else {
                        ((SpecialDealsDetailsActivity) activity).setPhoneNumber(branch.getPhone());
                        // The number is handed to the host activity before the permission request
                        // is made.
                        requestPhonePermission();
                    }
                }
            }
        });

        rlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation needs both coordinates to be non-blank; otherwise a toast says the
                // location cannot be found.
                if (!branch.getLatitude().trim().isEmpty() && !branch.getLongitude().trim().isEmpty()) {
                    AppHelper.openNavigation(activity, branch.getLatitude(), branch.getLongitude());
                } else {
                    AppHelper.showToast(activity, "cannot find location");
                }
            }
        });

        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup container) {

        // Inflate the view.
        final MerchantBranch group = getGroup(groupPosition);
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_new, null);
        }

        // Find and set value on the txt view.
        TextView tvTitle = ((TextView) convertView.findViewById(R.id.tvTitle));
        ImageView ivArrow = ((ImageView) convertView.findViewById(R.id.ivArrowRight));

        tvTitle.setText(Html.fromHtml(group.getName()));
        // The arrow direction follows the branch's own isExpanded flag rather than the isExpanded
        // argument: 270 degrees when open, 180 when closed.
        if (group.isExpanded()) {
            ivArrow.setRotation(270);
        } else {
            ivArrow.setRotation(180);
        }
        // The comparison uses the rendered title text, so a group whose HTML name displays exactly
        // as "Online" gets no arrow.
        if (tvTitle.getText().toString().equals("Online")) {
            ivArrow.setVisibility(View.GONE);
        } else {
            ivArrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so child rows can take clicks in the list as well as the
        // row listeners set in getChildView.
        return true;
    }
}
