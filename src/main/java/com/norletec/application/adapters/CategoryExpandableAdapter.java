/*
 * Shows categories as expandable groups whose children are sub-categories. Each child is drawn
 * with a colored circle and an icon fetched from the CDN link through the shared ImageLoader,
 * which the constructor configures with an Authorization header. Each group also holds an extra
 * child that opens AddSubCategoryActivity. Tapping a real child works in one of two modes set by
 * selectionKey: with none, the child is returned to the calling activity as its result; otherwise
 * its id becomes selectedId, the list redraws with a check mark on it, and the selection is saved.
 * CategoryFilter narrows children by name, rebuilding groups from originalGroups and dropping
 * groups left empty.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.AddSubCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.MyCommonCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.NewCashTransactionActivity;
import com.norletec.application.model.Category;
import com.norletec.application.model.CategoryChild;
import com.norletec.application.model.CategoryGroup;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * Id of the checked child. It starts as selectionKey and changes on each tap in selection
     * mode, and every row compares against it when drawn.
     */
    public String selectedId;
    /**
     * Null puts child taps into pick-and-return mode, and any other value into select-and-save
     * mode; it is not changed after construction.
     */
    String selectionKey;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private Activity activity;
    private ArrayList<CategoryGroup> groups;
    /**
     * Unfiltered list the filter always starts from, so a search term that is shortened or changed
     * still sees every child.
     */
    private ArrayList<CategoryGroup> originalGroups;
    private ArrayList<CategoryChild> children;
    private CategoryFilter filter;

    /**
     * The caller's group objects are changed in place: the add-new entry is appended to each
     * group's child list before the clone below, so both groups and originalGroups see it.
     */
    public CategoryExpandableAdapter(Activity activity, ArrayList<CategoryGroup> groups, String selectionKey) {
        this.activity = activity;
        // every group gets a trailing "add new sub-category" entry
        for (int i = 0; i < groups.size(); i++) {
            CategoryChild child = new CategoryChild();
            child.setAddNewItem(true);
            groups.get(i).getChildren().add(child);
        }
        this.groups = groups;
        // ArrayList.clone copies only the list; the CategoryGroup objects and their child lists
        // are shared with groups.
        this.originalGroups = (ArrayList<CategoryGroup>) groups.clone();

        this.selectionKey = selectionKey;
        selectedId = selectionKey;
        imageLoader = ImageLoader.getInstance();
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read once here, so every image this adapter loads later sends the value
        // current at construction.
        headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        displayOptions = new DisplayImageOptions.Builder().
                imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                cacheInMemory(true).
                showImageOnFail(R.drawable.blfsmalllogo).
                extraForDownloader(headers).
                cacheOnDisk(true).
                considerExifParams(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(displayOptions).
                imageDownloader(new AuthImageDownloader(activity)).
                build();
        // Installs the configuration on the process-wide ImageLoader singleton, with
        // AuthImageDownloader receiving the header map through extraForDownloader.
        imageLoader.init(config);
    }

    /**
     * Works on a copy so that groups can be removed while the original list is being iterated.
     * Example: A with two matching children and B with none gives a list holding only A.
     */
    private ArrayList<CategoryGroup> filterEmptyGroups(ArrayList<CategoryGroup> groups) {
        ArrayList<CategoryGroup> tempGroups = (ArrayList<CategoryGroup>) groups.clone();
        for (CategoryGroup group : groups) {

            if (group.getChildren().size() == 0) {
                tempGroups.remove(group);
            }
        }
        return tempGroups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions; hasStableIds returns false, so the list does not rely on them
        // across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        CircleImageView icon;

        // Rows are recycled, so every view property below is set on each call, not only when the
        // row is first inflated.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_expandable,
                    null);
        }

        final CategoryChild child = (CategoryChild) getChild(groupPosition, childPosition);

        ImageView isSelected = convertView
                .findViewById(R.id.ic_check);

        icon = convertView
                .findViewById(R.id.circleIcon);
        // Reset to the transparent fill and the default logo first, so a recycled row does not
        // keep the icon of another child or of the add-new entry.
        icon.setFillColor(activity.getResources().getColor(R.color.transparent));
        icon.setImageDrawable(activity.getDrawable(R.drawable.blfsmalllogo));

        if (child != null && child.isAddNewItem()) {
            TextView childName = (TextView) convertView
                    .findViewById(R.id.tvSubCategoryName);
            childName.setText("Add new sub-category");

            isSelected.setVisibility(View.INVISIBLE);
            icon.setImageDrawable(activity.getDrawable(R.drawable.ic_add_subcategory));

            final CategoryGroup group = groups.get(groupPosition);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 888 lets the hosting activity recognise the result of adding a
                    // sub-category.
                    Intent addSubCat = new Intent(activity, AddSubCategoryActivity.class);
                    // Rebuilds a Category from the group's fields so the new activity gets the
                    // parent both as a bare id and as a full object.
                    addSubCat.putExtra("categoryId", groups.get(groupPosition).getId());
                    Category cat = new Category();
                    cat.setId(groups.get(groupPosition).getId());
                    cat.setName(groups.get(groupPosition).getName());
                    cat.setType(groups.get(groupPosition).getType());
                    cat.setCode(groups.get(groupPosition).getCode());
                    cat.setColor(groups.get(groupPosition).getColor());
                    cat.setIcon(groups.get(groupPosition).getIcon());
                    addSubCat.putExtra("category", cat);
                    activity.startActivityForResult(addSubCat, 888);

                }
            });
        } else {

            // Only the child whose id equals selectedId shows the check mark; with no selection
            // every check is hidden.
            if (selectedId != null) {
                if (child.getId().equals(selectedId)) {
                    isSelected.setVisibility(View.VISIBLE);
                } else {
                    isSelected.setVisibility(View.INVISIBLE);
                }

            } else {
                isSelected.setVisibility(View.INVISIBLE);
            }

            TextView childName = (TextView) convertView
                    .findViewById(R.id.tvSubCategoryName);
            childName.setText(child.getName());

            // The child is stored on the row so the click handler can read it back from the
            // clicked view.
            convertView.setTag(child);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Pick mode: hands the child back under "MCC_ID" with result code 200 and
                    // closes the activity.
                    if (selectionKey == null) {
                        CategoryChild temp = (CategoryChild) v.getTag();
                        Intent intent = new Intent(activity,
                                NewCashTransactionActivity.class);
                        intent.putExtra("MCC_ID", temp);
                        activity.setResult(200, intent);
                        activity.finish();
                    } else {
                        // Tapping the child that is already checked only redraws; the save below
                        // is skipped so the same selection is not stored again.
                        boolean settingPreSelection = false;
                        if (selectedId != null) {
                            if (child.getId().equals(selectedId)) {
                                settingPreSelection = true;
                            }
                        }

                        selectedId = child.getId();
                        notifyDataSetChanged();

                        if (activity instanceof MyCommonCategoryActivity && !settingPreSelection) {
                            //save the selection
                            ((MyCommonCategoryActivity) activity).saveSubCategory
                                    (activity.getIntent().getStringExtra("transactionId"));
                        }
                    }
                }
            });

            String childColor = child.getColor();

            // Colors may arrive without the leading hash, so "1E88E5" becomes "#1E88E5" before
            // parsing. A color that still fails to parse is logged, and the transparent fill set
            // earlier stays.
            if (!childColor.startsWith("#")) {
                childColor = "#" + childColor;
            }
            try {
                icon.setFillColor(Color.parseColor(childColor));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String childIcon = child.getIcon();

            // The icon URL is the CDN link with the child's icon path appended; on failure the
            // display options show the default logo.
            imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink() + childIcon, icon, displayOptions);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the children of the group as currently shown, whether filtered or not.
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused for every later search.
        if (filter == null)
            filter = new CategoryFilter();

        return filter;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CircleImageView icon;
        CategoryGroup group = (CategoryGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_expandable,
                    null);
        }

        TextView groupName = (TextView) convertView
                .findViewById(R.id.tvCategoryName);
        groupName.setText(group.getName());

        icon = convertView
                .findViewById(R.id.circleIcon);

        String groupIcon = group.getIcon();
        // The group color is parsed exactly as given, without the hash prefix that children get.
        icon.setFillColor(Color.parseColor(group.getColor()));
        imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink() + groupIcon, icon, displayOptions);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class CategoryFilter extends Filter {

        /**
         * Runs on the Filter's worker thread. For a non-empty term, each original group is rebuilt
         * with only its id, name, color and icon, plus the children whose name contains the term
         * ignoring case: "gro" keeps "Groceries" but not "Rent". Children with a null name never
         * match. A null or empty term returns originalGroups as they are.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<CategoryGroup> filteredGroups = new ArrayList<CategoryGroup>();

            if (constraint != null && constraint.length() > 0) {

                for (int i = 0; i < originalGroups.size(); i++) {
                    ArrayList<CategoryChild> filteredChildren = new ArrayList<CategoryChild>();

                    CategoryGroup filteredGroup = new CategoryGroup();
                    filteredGroup.setId(originalGroups.get(i).getId());
                    filteredGroup.setName(originalGroups.get(i).getName());
                    filteredGroup.setColor(originalGroups.get(i).getColor());
                    filteredGroup.setIcon(originalGroups.get(i).getIcon());

                    for (int j = 0; j < originalGroups.get(i).getChildren().size(); j++) {
                        if (originalGroups.get(i).getChildren().get(j).getName() != null &&
                                originalGroups.get(i).getChildren().get(j).getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredChildren.add(originalGroups.get(i).getChildren().get(j));
                        }

                    }
                    filteredGroup.setChildren(filteredChildren);

                    // Every group is added even when nothing matched; empty ones are removed in
                    // publishResults.
                    filteredGroups.add(filteredGroup);
                }

                results.count = filteredGroups.size();
                results.values = filteredGroups;

            } else {
                results.count = originalGroups.size();
                results.values = originalGroups;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // count is the number of groups before empty ones are dropped, so it is zero only when
            // originalGroups is empty, and then groups is left as it was.
            if (results.count > 0) {
                // Runs on the UI thread, replacing the shown groups and redrawing the list.
                groups = filterEmptyGroups((ArrayList<CategoryGroup>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
