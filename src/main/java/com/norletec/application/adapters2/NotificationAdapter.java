/*
 * Shows NotificationItem objects as swipeable rows with read and unread styling, and a remote icon
 * loaded through the ImageLoader singleton using an authorization header. Rows can also be
 * multi-selected. Selection is held in three places that setItemSelected and clearSelection change
 * together: a position map, a list of ids and each item's selected flag. The delete button asks a
 * hosting NotificationActivity to act on that row's id. A short tap, outside selection mode,
 * either opens the expenses screen or finishes the activity with RESULT_OK. While any row is
 * selected, swiping is turned off on each row as it is bound.
 */
package com.norletec.application.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.MyExpensesNewActivity;
import com.norletec.application.ebanking_activities.NotificationActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.NotificationItem;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

public class NotificationAdapter extends BaseSwipeAdapter {

    Activity activity;
    ArrayList<NotificationItem> items;
    /**
     * Ids of the selected items. setItemSelected adds an id only if it is absent, so each id
     * appears at most once.
     */
    private ArrayList<String> selectedIds;
    /**
     * Holds only selected positions mapped to true; deselected ones are deleted, so size() is the
     * number of selected rows.
     */
    private SparseBooleanArray selectedPositions;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    boolean fromMainMenu = false;


    /**
     * The access token is read once here and placed in the options' header map, so a token that
     * changes later is not seen by images loaded through this adapter.
     */
    public NotificationAdapter(Activity activity, ArrayList<NotificationItem> items) {
        this.activity = activity;
        this.items = items;
        // Decides where a tap on a row leads (see the touch listener in fillValues).
        this.fromMainMenu=activity.getIntent().getBooleanExtra("is_from_main_menu_bundle",false);
        selectedIds=new ArrayList<>();
        selectedPositions=new SparseBooleanArray();
        imageLoader = ImageLoader.getInstance();
        HashMap<String,String> headers=new HashMap<>();
        headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        // RGB_565 stores each pixel in two bytes with no alpha. Images are cached in memory and on
        // disk. A failed load shows the small logo drawable, and the header map goes to the
        // downloader as its extra object.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).showImageOnFail(R.drawable.blfsmalllogo).extraForDownloader(headers).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(options).imageDownloader(new AuthImageDownloader(activity)).build();
        imageLoader.init(config);
    }

    /**
     * Keeps the three selection stores in step. Selecting position 2 with id "a" maps 2 to true,
     * adds "a" once and flags the item; deselecting reverses all three. notifyDataSetChanged then
     * rebinds the rows so icons and swipe enabling update.
     */
    private void setItemSelected(int position,boolean isSelected){
        if(isSelected){
            selectedPositions.put(position, isSelected);
            if(! selectedIds.contains(items.get(position).getId())){
                selectedIds.add(items.get(position).getId());
            }
            items.get(position).setSelected(true);
        }else{
            selectedPositions.delete(position);
            if(selectedIds.contains(items.get(position).getId())){
                // Removes the first id equal to this one.
                selectedIds.remove(items.get(position).getId());
            }

            items.get(position).setSelected(false);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void fillValues(int position, View view) {
        ImageView ivLogo=(ImageView)view.findViewById(R.id.ivIconNotification);
        TextView tvTitle=(TextView)view.findViewById(R.id.tvNotificTitle);
        TextView tvDesc=(TextView)view.findViewById(R.id.tvNotificDesc);
        TextView tvdate=(TextView)view.findViewById(R.id.tvNotificDate);
        RelativeLayout rlContent=(RelativeLayout)view.findViewById(R.id.rlContent);
        // The title stays hidden, yet its typeface is still set below.
        tvTitle.setVisibility(View.GONE);
        tvDesc.setText(items.get(position).getDescription());

        // The stored date is an ISO-style timestamp with milliseconds and a literal Z. It is
        // reformatted to day, short month name and year, then a 12-hour time with AM/PM.
        tvdate.setText(BankingUtils.reformatDateWithPattern(items.get(position).getDate(),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd,MMM yyyy - h:mm a"));

        // Unread rows get a bold face and grey background, and read rows get a regular face and
        // white. Both branches set both, so recycled rows never keep stale styling.
        if(!items.get(position).isRead()){
           tvTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "bold.otf"));
            rlContent.setBackgroundColor(activity.getResources().getColor(R.color.greyselectednotifi));
        }
        else{
            tvTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "regular.otf"));
            rlContent.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }


        // A selected row shows the check drawable and a white background tint instead of its
        // remote icon.
        if(items.get(position).isSelected()){
            ivLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_selected));
            // mutate() gives this view its own drawable state, so changing the colour does not
            // spread to other views sharing the same drawable.
            Drawable icon = ivLogo.getBackground() != null ? ivLogo.getBackground().mutate() : null; // get drawable
            String rgbString = BankingUtils.parseRgbString("#FFFFFF");
            // The split expects parseRgbString to return three comma-separated integers for red,
            // green and blue.
            String[] rgbStringArray = rgbString.split(",");
            int r = Integer.parseInt(rgbStringArray[0]);
            int g = Integer.parseInt(rgbStringArray[1]);
            int b = Integer.parseInt(rgbStringArray[2]);

            // Only these three drawable types are recoloured; any other background is left as it
            // is.
            if(icon instanceof ShapeDrawable) {
                ((ShapeDrawable)icon).getPaint().setColor(Color.rgb(r,g,b));

            }
            else if(icon instanceof GradientDrawable) {
                ((GradientDrawable)icon).setColor(Color.rgb(r,g,b));

            }
            else if(icon instanceof ColorDrawable) {
                ((ColorDrawable)icon).setColor(Color.rgb(r,g,b));

            }
        }else
        {
        // Any failure here, such as a missing icon or a colour that does not parse, is
        // printed and ends the tinting. Binding still continues below.
        try {
            // The image and its tint are applied only when a colour is present; otherwise the
            // layout's own image is put back so nothing from an earlier bind stays on the row.
            if (items.get(position).getDetails() != null && items.get(position).getDetails().getIcon().getColor() != null && !items.get(position).getDetails().getIcon().getColor().isEmpty()) {
                // The image URL is the stored CDN prefix joined directly to the icon's image path.
                imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink() + items.get(position).getDetails().getIcon().getImagePath(), ivLogo, options);


            Drawable icon = ivLogo.getBackground() != null ? ivLogo.getBackground().mutate() : null; // get drawable
            // Same tinting as the selected branch, but with the item's own colour.
            String rgbString = BankingUtils.parseRgbString(items.get(position).getDetails().getIcon().getColor());
            String[] rgbStringArray = rgbString.split(",");
            int r = Integer.parseInt(rgbStringArray[0]);
            int g = Integer.parseInt(rgbStringArray[1]);
            int b = Integer.parseInt(rgbStringArray[2]);

            if (icon instanceof ShapeDrawable) {
                ((ShapeDrawable) icon).getPaint().setColor(Color.rgb(r, g, b));

            } else if (icon instanceof GradientDrawable) {
                ((GradientDrawable) icon).setColor(Color.rgb(r, g, b));

            } else if (icon instanceof ColorDrawable) {
                ((ColorDrawable) icon).setColor(Color.rgb(r, g, b));

            }
            } else {
                // Cancelling first stops a load started for an earlier bind of this reused view
                // from replacing the placeholder when it finishes.
                imageLoader.cancelDisplayTask(ivLogo);
                ivLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ph_image));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
        // The tag is read back at click time, so the one listener always uses the position of the
        // latest bind.
        view.findViewById(R.id.deleteSwipe).setTag(position);
        view.findViewById(R.id.deleteSwipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos=(Integer) view.getTag();
                // Only a NotificationActivity host reacts, and it receives a one-element list with
                // the row's id.
                if(activity instanceof NotificationActivity){
                    ArrayList<String> ids=new ArrayList<String>();
                    ids.add(items.get(pos).getId());
                    ((NotificationActivity)activity).fetchNotifications(ids);
                }
            }
        });
        // a touch that ends close to where it started is handled as a tap on the item
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX,downY;
            // The same 200-pixel tap tolerance on each axis as a plain tap test.
            private int slop = 200;
            private boolean isWithinSlop(float X1,float X2,float Y1,float Y2) {

                float differenceX = Math.abs(X1 - X2);
                float differenceY = Math.abs(Y1 - Y2);
                return !(differenceX > slop || differenceY > slop);
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();

                        // A tap outside selection mode leaves the screen. When opened from the
                        // main menu it starts the expenses activity, asking it to open its budget
                        // view, then finishes. Otherwise it finishes with RESULT_OK.
                        if(isWithinSlop(downX,upX,downY,upY)){
                            if(activity instanceof NotificationActivity&&!((NotificationActivity)activity).selectionMode){
                                if(fromMainMenu){
                                    Intent goToExpenseFragment=new Intent(activity,MyExpensesNewActivity.class);
                                    goToExpenseFragment.putExtra("open_budget_fragment",true);
                                    activity.startActivity(goToExpenseFragment);
                                    activity.finish();
                                }else{
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }

                            }
                        }
                    default:return false;
                }
                return false; // allow other events like Click to be processed
            }
        });
        // With any selection active every bound row has swiping disabled. Because setItemSelected
        // notifies the adapter, all visible rows are rebound and follow at once.
        if(selectedPositions.size()==0){
            ((SwipeLayout)view.findViewById(R.id.swipe)).setSwipeEnabled(true);
        }else {
            ((SwipeLayout)view.findViewById(R.id.swipe)).setSwipeEnabled(false);
        }


    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(R.layout.swipe_notification_item, null);
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must do so before the new rows
     * appear.
     */
    public void addItems(ArrayList<NotificationItem> fetchedItems){
        items.addAll(fetchedItems);
    }
    public ArrayList<String> getPendingIds(){
        return new ArrayList<>();
    }

    public void updateItem(NotificationItem item){

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returns the live list. clearSelection replaces it, so a reference obtained earlier keeps the
     * old ids.
     */
    public ArrayList<String> getSelectedIds(){
        return selectedIds;
    }

    public SparseBooleanArray getSelectedPositions(){
        return selectedPositions;
    }
    public void clearSelection(){
        // New containers are created rather than cleared, and every item's flag is reset before
        // the rows are rebound.
        selectedPositions=new SparseBooleanArray();
        selectedIds=new ArrayList<>();
        for (int i=0;i< items.size();i++){
            items.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent key, so toggling a position never
        // selected selects it.
        setItemSelected(position, !selectedPositions.get(position));
    }

}
