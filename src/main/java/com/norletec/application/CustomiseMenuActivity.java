/*
 * Lets the user reorder the menu by dragging rows in a list and saves the new order as a
 * comma-separated string of indices. loadMenuItems pairs icons with labels from AgeThemeResources,
 * then applies the saved order if there is one, and MenuAdapter shows the resulting list. A long
 * press starts a drag carrying a DragState, and the DropListener on each row moves the dragged
 * item to that row's position. Saving maps each label to its index in menuTitles, which onCreate
 * fills after setupViews. It stores the string through AppPreferences and finishes the activity.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DrawableItem;
import com.norletec.application.utils.GlobalActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomiseMenuActivity extends GlobalActivity implements View.OnClickListener {
    Activity activity = this;
    RelativeLayout headerLayout;
    RelativeLayout mainLayout;
    LinearLayout area1Layout;
    int selectedPosition;
    LinearLayout backButton;
    RelativeLayout saveButton;
    ImageView logoImage;
    ArrayList<DrawableItem> menuItems;
    ListView menuListView;

    ArrayList<String> menuTitles = new ArrayList<>();

    /**
     * A long press starts a system drag with a shadow drawn from the pressed row. The DragState is
     * passed as local state so drop listeners in this activity can read the item and its source
     * list.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> listView,
                                       View view, int position, long id) {

            DrawableItem item = (DrawableItem) listView.getItemAtPosition(position);
            ArrayList<DrawableItem> list = ((MenuAdapter) listView.getAdapter()).getItems();
            DragState state = new DragState(view, item, list);
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);

            // The clip data is empty because the item travels only in the local state.
            view.startDrag(ClipData.newPlainText("", ""), shadow, state, 0);
            return true;
        }
    };

    public static class MenuViewHolder {

        public TextView parentText;
        public ImageView arrowImage;

    }

    private boolean addItem(List<DrawableItem> list, DrawableItem item){

        return list.add(item);
    }


    private void loadMenuItems() {
        menuItems = new ArrayList<>();
        ArrayList<DrawableItem> allMenuItems = new ArrayList<>();

        TypedArray arrayDrawableNew = AgeThemeResources.getMenuIconsArray(activity);

        TypedArray arrayTextNew = AgeThemeResources.getMenuTextsArray(activity);

        // The icon and text arrays are read with the same index, so entry i of each must describe
        // the same menu item.
        for (int i = 0; i < arrayDrawableNew.length(); i++) {
            Drawable drawable = arrayDrawableNew.getDrawable(i);
            String text = arrayTextNew.getString(i);

            allMenuItems.add(new DrawableItem(drawable, text));
        }

        String menu = AppPreferences.getInstance(activity).getMenu();

        // A saved menu lists indices into allMenuItems in display order: "2,0,1" shows the items
        // at positions 2, 0 and 1 in that order. An empty saved string falls back to the full
        // default order.
        if (!menu.equals("")) {
            String[] items = menu.split(",");
            for (int i = 0; i < items.length; i++) {
                menuItems.add(allMenuItems.get(Integer.parseInt(items[i])));
            }
        } else {
            menuItems.addAll(allMenuItems);
        }

        // The TypedArrays are recycled only after every drawable and string has been read out.
        arrayDrawableNew.recycle();
        arrayTextNew.recycle();
    }


    MenuAdapter adapter;

    /**
     * List.remove(Object) matches by equals and returns false when the item is not in the list, in
     * which case the drop inserts nothing.
     */
    private boolean removeItem(List<DrawableItem> list, DrawableItem item) {
        return list.remove(item);
    }


    private void setupViews() {
        menuListView = (ListView) findViewById(R.id.list1);
        area1Layout = (LinearLayout) findViewById(R.id.area1);
        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        saveButton = (RelativeLayout) findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(this);
        logoImage = (ImageView) findViewById(R.id.img1);
        loadMenuItems();

        adapter = new MenuAdapter(this, menuItems);
        menuListView.setAdapter(adapter);

        // Reordering is driven only by a long press; a plain tap on a row has no listener here.
        menuListView.setOnItemLongClickListener(itemLongClickListener);
        saveButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.saveBtn:

                MenuAdapter menuAdapter = (MenuAdapter) menuListView.getAdapter();
                ArrayList<DrawableItem> menuItems = menuAdapter.getItems();

                String normalizedMenu = "";

                for (DrawableItem item : menuItems) {
                    // Each item is written as the index of its label in menuTitles. loadMenuItems
                    // later uses these numbers as positions in the icon and text arrays, so the
                    // restored order is right only if both sources list the labels in the same
                    // order.
                    normalizedMenu = normalizedMenu + menuTitles.indexOf(item.label) + ",";
                }

                // Drops the trailing comma left by the loop, so "2,0,1," becomes "2,0,1".
                normalizedMenu = normalizedMenu.substring(0, normalizedMenu.length() - 1);

                AppPreferences.getInstance(activity).saveMenu(normalizedMenu);

                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customise_menu_act);
        setupViews();

        getResources().getStringArray(R.array.menu_txt);

        // menuTitles is filled here, after setupViews; saving reads it only on a later click, by
        // which time it is complete.
        String[] menuNew = AgeThemeResources.getMenuTitles(activity);

        for (String title : menuNew) {
            menuTitles.add(title);
        }
    }

    public class MenuAdapter extends BaseAdapter {

        private ArrayList<DrawableItem> items;
        private Context context;

        MenuAdapter(Context context, ArrayList<DrawableItem> items) {
            this.context = context;
            this.items = items;
        }

        public ArrayList<DrawableItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.customise_row, null);
                MenuViewHolder viewHolder = new MenuViewHolder();
                viewHolder.arrowImage = (ImageView) view.findViewById(R.id.arrow);
                viewHolder.parentText = (TextView) view.findViewById(R.id.parentTxt);
                view.setTag(viewHolder);
            }
            MenuViewHolder holder = (MenuViewHolder) view.getTag();
            holder.arrowImage.setColorFilter(Color.parseColor("#A8A098"));
            holder.arrowImage.setImageDrawable(items.get(position).icon);
            holder.parentText.setText(items.get(position).label);
            // A fresh DropListener is set on every bind, so a recycled row drops relative to the
            // item it now shows and not the one it showed before.
            view.setOnDragListener(new DropListener(items.get(position)));
            return view;
        }

    }

    class DragState {

        View dragView;
        DrawableItem dragItem;
        ArrayList<DrawableItem> sourceList;
        DragState(View dragView, DrawableItem dragItem, ArrayList<DrawableItem> sourceList) {
            this.dragView = dragView;
            this.dragItem = dragItem;
            this.sourceList = sourceList;
        }

    }

    class DropListener implements View.OnDragListener {

        DrawableItem targetItem;

        DropListener(DrawableItem targetItem) {

            this.targetItem = targetItem;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            if (event.getAction() == DragEvent.ACTION_DROP) {
                DragState dragState = (DragState) event.getLocalState();
                View dragView = dragState.dragView;
                DrawableItem dragItem = dragState.dragItem;
                ArrayList<DrawableItem> sourceList = dragState.sourceList;
                // Each adapter is found through its view's parent ListView, so the source list and
                // the target list are looked up separately.
                MenuAdapter adapter = (MenuAdapter) ((ListView) dragView.getParent()).getAdapter();
                MenuAdapter targetAdapter = (MenuAdapter) ((ListView) v.getParent()).getAdapter();
                ArrayList<DrawableItem> newOwnerList = targetAdapter.getItems();
                int dragPoint = sourceList.indexOf(dragItem);
                // Both positions are taken before anything moves, so dropPoint refers to the list
                // as it was before the removal.
                int dropPoint = newOwnerList.indexOf(this.targetItem);
                if (sourceList == newOwnerList && dragPoint == dropPoint) {
                    return true;
                }
                // The item is removed and then inserted at the target's old index. In [A,B,C,D],
                // dropping A on C gives dragPoint 0 and dropPoint 2; removal leaves [B,C,D] and
                // insertion gives [B,C,A,D]. Dropping D on B gives [A,D,B,C].
                boolean result = removeItem(sourceList, dragItem);
                if (result) {
                    newOwnerList.add(dropPoint, dragItem);
                }
                // Both adapters are refreshed so each list redraws with its new contents.
                adapter.notifyDataSetChanged();
                targetAdapter.notifyDataSetChanged();
            }
            // Returning true for every event, including the drag start, keeps this row receiving
            // events for the rest of the drag, which it needs in order to get the drop.
            return true;
        }
    }

}
