/*
 * Draws a vertical step tracker for a fund transfer. Each TrackerItem becomes a row with title,
 * date, commission text, a status icon, a bar above (beforeView), a bar below (afterView) and four
 * dashed pieces. currentIndex marks the row holding the transfer's current status, read from
 * tracker as "CODE/REASON". Rows before it show completed, rows after it show not completed, and
 * the current row takes its icon, bars and date/commission visibility from the code and reason.
 * The styling helpers all act on the shared holder field, which getView sets first, so they only
 * affect the row being bound.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.FundTransferDetails;
import com.norletec.application.model.TrackerItem;

import java.util.ArrayList;

public class SwiftTrackerAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    private ArrayList<TrackerItem> items;
    /**
     * This holds the holder of the row getView is binding right now. It is reassigned at the start
     * of every getView call.
     */
    SwiftTrackerViewHolder holder;
    FundTransferDetails tracker;
    /**
     * A null value means no current step. getView then shows only the first row as completed.
     */
    Integer currentIndex;

    private class SwiftTrackerViewHolder {
        TextView dateView;
        TextView titleView;
        TextView commissionView;

        ImageView iconView;

        View beforeView;
        View afterView;
        View afterLeftTopView;
        View afterRightTopView;
        View afterLeftBottomView;
        View afterRightBottomView;

        /**
         * The views are looked up once per inflated row, and the tag then keeps them for reuse.
         */
        private SwiftTrackerViewHolder(View convertView) {
            dateView = (TextView) convertView.findViewById(R.id.tvDate);
            titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            commissionView = (TextView) convertView.findViewById(R.id.tvComission);

            iconView = (ImageView) convertView.findViewById(R.id.ivIcon);

            beforeView = convertView.findViewById(R.id.vBefore);
            afterView = convertView.findViewById(R.id.vAfter);
            afterLeftTopView = convertView.findViewById(R.id.vAfterdashedLeftTop);
            afterRightTopView = convertView.findViewById(R.id.vAfterdashedRightTop);
            afterLeftBottomView = convertView.findViewById(R.id.vAfterdashedLeftDown);
            afterRightBottomView = convertView.findViewById(R.id.vAfterdashedRightDown);
        }
    }

    public SwiftTrackerAdapter(Activity context, ArrayList<TrackerItem> items, FundTransferDetails tracker, Integer currentIndex) {
        this.items = items;
        this.tracker = tracker;
        this.currentIndex = currentIndex;

        activity = context;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Position 0 loses its top bar and top dashes, and the last position loses its bottom bar and
     * bottom dashes. When the list has one row, position 0 is also the last, but the else-if stops
     * after the first branch. The third block therefore hides all six views. For example, size 1
     * and position 0 run the first block, skip the second, and then hide everything in the third.
     */
    public void hideEdgeViews(int position) {
        if (position == 0) {
            holder.beforeView.setVisibility(View.GONE);
            holder.afterLeftTopView.setVisibility(View.GONE);
            holder.afterRightTopView.setVisibility(View.GONE);
        } else if (position == (items.size() - 1)) {
            holder.afterView.setVisibility(View.GONE);
            holder.afterLeftBottomView.setVisibility(View.GONE);
            holder.afterRightBottomView.setVisibility(View.GONE);
        }
        if (position == 0 && position == items.size() - 1) {
            holder.afterView.setVisibility(View.GONE);
            holder.beforeView.setVisibility(View.GONE);
            holder.afterLeftTopView.setVisibility(View.GONE);
            holder.afterRightTopView.setVisibility(View.GONE);
            holder.afterLeftBottomView.setVisibility(View.GONE);
            holder.afterRightBottomView.setVisibility(View.GONE);
        }
    }

    // Status strings have the form "<code>/<reason>", e.g. "ACSP/G001"
    public Drawable getBarDrawable(String currentStatus) {
        // Only ACSC gets shape_three. ACSP, RJCT, unknown codes and an empty string, which splits
        // to one empty part, all get shape_two. A null status throws.
        String[] parts = currentStatus.split("/");
        switch (parts[0]) {
            case "ACSC":
                return activity.getDrawable(R.drawable.rectangle_tracker_shape_three);
            case "ACSP":
                return activity.getDrawable(R.drawable.rectangle_tracker_shape_two);
            case "RJCT":
                return activity.getDrawable(R.drawable.rectangle_tracker_shape_two);
            default:
                return activity.getDrawable(R.drawable.rectangle_tracker_shape_two);
        }
    }

    /**
     * Picks the step icon. For ACSP the reason decides: G001 gives not completed, G000 gives
     * completed and any other reason gives pending. An ACSP status with no '/' part shows
     * pending. Unknown codes show not completed.
     */
    public Drawable getIconDrawable(String currentStatus) {
        String[] parts = currentStatus.split("/");
        switch (parts[0]) {
            case "ACSP":
                // The reason is trimmed, so "ACSP/ G001 " still counts as G001. G001 is tested
                // first.
                if (parts.length > 1 && parts[1].trim().equals("G001"))
                    return activity.getDrawable(R.drawable.swift_tracker_notcompleted);
                if (parts.length > 1 && parts[1].trim().equals("G000"))
                    return activity.getDrawable(R.drawable.swift_tracker_completed);
                return activity.getDrawable(R.drawable.swift_tracker_pending);
            case "ACSC":
                return activity.getDrawable(R.drawable.swift_tracker_completed);
            case "RJCT":
                return activity.getDrawable(R.drawable.swift_tracker_rejected);
            default:
                return activity.getDrawable(R.drawable.swift_tracker_notcompleted);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TrackerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ACSP, ACSC and RJCT all show the bottom bar in shape_three and hide the bottom dashes. Any
     * other code changes nothing, so a recycled view keeps its earlier bottom-bar state.
     */
    public void styleAfterView(String status) {
        String[] parts = status.split("/");
        String part0 = parts[0];
        switch (part0) {
            case "ACSP":
                holder.afterView.setVisibility(View.VISIBLE);
                holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                holder.afterLeftBottomView.setVisibility(View.GONE);
                holder.afterRightBottomView.setVisibility(View.GONE);
                break;
            case "ACSC":
                holder.afterView.setVisibility(View.VISIBLE);
                holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                holder.afterLeftBottomView.setVisibility(View.GONE);
                holder.afterRightBottomView.setVisibility(View.GONE);
                break;
            case "RJCT":
                holder.afterView.setVisibility(View.VISIBLE);
                holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                holder.afterLeftBottomView.setVisibility(View.GONE);
                holder.afterRightBottomView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * This is the top-bar counterpart of styleAfterView. Known codes show beforeView in
     * shape_three and hide the top dashes, and unknown codes leave them as they were.
     */
    public void styleBeforeView(String status) {
        String[] parts = status.split("/");
        String part0 = parts[0];
        switch (part0) {
            case "ACSP":
                holder.beforeView.setVisibility(View.VISIBLE);
                holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                holder.afterLeftTopView.setVisibility(View.GONE);
                holder.afterRightTopView.setVisibility(View.GONE);
                break;
            case "ACSC":
                holder.beforeView.setVisibility(View.VISIBLE);
                holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                holder.afterLeftTopView.setVisibility(View.GONE);
                holder.afterRightTopView.setVisibility(View.GONE);
                break;
            case "RJCT":
                holder.beforeView.setVisibility(View.VISIBLE);
                holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                holder.afterLeftTopView.setVisibility(View.GONE);
                holder.afterRightTopView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Date and commission show for ACSC and RJCT. For ACSP they show only with reason G000 or
     * G001. Other codes hide both. An ACSP status with no reason part hides both.
     */
    public void setCommissionVisibility(String status) {
        String[] parts = status.split("/");
        String part0 = parts[0];
        switch (part0) {
            case "ACSP":
                if (parts.length > 1 && (parts[1].trim().equals("G000") || parts[1].trim().equals("G001"))) {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.commissionView.setVisibility(View.VISIBLE);
                    // This break leaves the switch, so the GONE lines below run only when the
                    // reason is neither G000 nor G001.
                    break;
                }

                holder.dateView.setVisibility(View.GONE);
                holder.commissionView.setVisibility(View.GONE);
                break;
            case "ACSC":
                holder.dateView.setVisibility(View.VISIBLE);
                holder.commissionView.setVisibility(View.VISIBLE);
                break;
            case "RJCT":
                holder.dateView.setVisibility(View.VISIBLE);
                holder.commissionView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.dateView.setVisibility(View.GONE);
                holder.commissionView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The layout is inflated against the parent for its layout params, but not attached,
            // because the list adds the returned view itself.
            convertView = inflater.inflate(R.layout.swift_tracker_item_layout, parent, false);
            holder = new SwiftTrackerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SwiftTrackerViewHolder) convertView.getTag();
        }
        TrackerItem item = getItem(position);

        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(item.getDate());
        // A null or empty commission clears the view's text.
        if (item.getCommission() != null && !item.getCommission().isEmpty())
            holder.commissionView.setText("Commission " + item.getCommission());
        else
            holder.commissionView.setText("");

        // Without a current index, position 0 gets the completed icon and shows its date, and
        // every other row gets not completed with date and commission hidden.
        if (currentIndex == null) {
            if (position == 0) {
                holder.iconView.setImageDrawable(activity.getDrawable(R.drawable.swift_tracker_completed));

                holder.afterView.setVisibility(View.VISIBLE);
                holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                holder.afterLeftBottomView.setVisibility(View.GONE);
                holder.afterRightBottomView.setVisibility(View.GONE);

                holder.commissionView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.VISIBLE);

            } else {
                holder.iconView.setImageDrawable(activity.getDrawable(R.drawable.swift_tracker_notcompleted));

                holder.afterView.setVisibility(View.VISIBLE);
                holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
                holder.afterLeftBottomView.setVisibility(View.GONE);
                holder.afterRightBottomView.setVisibility(View.GONE);

                holder.commissionView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.GONE);

            }
            // These lines run after the position branch. In this mode both bars therefore end in
            // shape_two on every row, the first row included.
            holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
            holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
            holder.beforeView.setVisibility(View.VISIBLE);
            holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));

            holder.afterLeftTopView.setVisibility(View.GONE);
            holder.afterRightTopView.setVisibility(View.GONE);

        } else {

            // This is the current step. For example, "ACSP/G001" gives the not-completed icon, a
            // shape_three top bar, a visible date and commission, and a shape_three bottom bar.
            // "ACSP/G000" gives the completed icon and a shape_two bottom bar.
            if (position == currentIndex) {
                holder.iconView.setImageDrawable(getIconDrawable(tracker.getCurrentStatus()));

                styleBeforeView(tracker.getCurrentStatus());
                setCommissionVisibility(tracker.getCurrentStatus());

                holder.afterView.setVisibility(View.VISIBLE);
                // A status without '/' makes index 1 throw, and the catch falls back to shape_two.
                // This applies to ACSP as well.
                try {
                    String Gvalue = tracker.getCurrentStatus().split("/")[1];
                    if (Gvalue.trim().equals("G001"))
                        holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                    else
                        holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
                } catch (Exception e) {
                    e.printStackTrace();

                    holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
                }
                holder.afterLeftBottomView.setVisibility(View.GONE);
                holder.afterRightBottomView.setVisibility(View.GONE);

            } else if (position < currentIndex) {
                // This is the step just before the current one. Its top bar is shape_three, and
                // its bottom bar follows the current status through styleAfterView. For an unknown
                // code, the bottom bar keeps whatever the recycled view had.
                if (position == (currentIndex - 1)) {
                    holder.iconView.setImageDrawable(activity.getDrawable(R.drawable.swift_tracker_completed));

                    holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                    holder.beforeView.setVisibility(View.VISIBLE);
                    holder.afterLeftTopView.setVisibility(View.GONE);
                    holder.afterRightTopView.setVisibility(View.GONE);

                    styleAfterView(tracker.getCurrentStatus());

                    holder.commissionView.setVisibility(View.VISIBLE);
                    holder.dateView.setVisibility(View.VISIBLE);

                } else {
                    holder.iconView.setImageDrawable(activity.getDrawable(R.drawable.swift_tracker_completed));

                    holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                    holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                    holder.beforeView.setVisibility(View.VISIBLE);
                    holder.afterView.setVisibility(View.VISIBLE);

                    holder.afterLeftTopView.setVisibility(View.GONE);
                    holder.afterRightTopView.setVisibility(View.GONE);
                    holder.afterLeftBottomView.setVisibility(View.GONE);
                    holder.afterRightBottomView.setVisibility(View.GONE);

                    holder.commissionView.setVisibility(View.VISIBLE);
                    holder.dateView.setVisibility(View.VISIBLE);

                }
            } else {
                // These are all steps after the current one: not-completed icon, shape_two bars,
                // and date and commission hidden.
                holder.iconView.setImageDrawable(activity.getDrawable(R.drawable.swift_tracker_notcompleted));
                holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
                holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));

                holder.commissionView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.GONE);

                holder.afterView.setVisibility(View.VISIBLE);
                holder.afterView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));

                holder.afterLeftBottomView.setVisibility(View.GONE);
                holder.afterRightBottomView.setVisibility(View.GONE);

                holder.beforeView.setVisibility(View.VISIBLE);
                holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
                holder.afterLeftTopView.setVisibility(View.GONE);
                holder.afterRightTopView.setVisibility(View.GONE);

                // This overrides the shape_two top bar set just above. With reason G001, every
                // later row's top bar turns shape_three. Without a reason part, the index throws
                // and the catch keeps shape_two.
                try {
                    String Gvalue = tracker.getCurrentStatus().split("/")[1];
                    if (Gvalue.trim().equals("G001"))
                        holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_three));
                    else
                        holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
                } catch (Exception e) {
                    e.printStackTrace();

                    holder.beforeView.setBackground(activity.getDrawable(R.drawable.rectangle_tracker_shape_two));
                }

            }
        }

        // This runs last, so its edge hiding overrides any visibility set in the branches above.
        hideEdgeViews(position);
        // The first row always ends with its commission hidden and its date shown. For example,
        // with currentIndex 0 and status "ACSC", setCommissionVisibility shows the commission, and
        // this block hides it again.
        if (position == 0) {
            holder.commissionView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
