/*
 * Lets the user create a new sub-category under a parent category, or edit an existing one, by
 * picking a name, a color and an icon from paged grids. onCreate takes the parent Category from
 * the intent. If it is absent, onCreate fetches the category list with MccListTask and keeps the
 * group whose id matches the "categoryID" extra; either way populateViews then fills the screen.
 * populateViews builds the color and icon pages, registers the create and update listeners and
 * wires the save button. Save sends an MccCreateTask in create mode or a CreateMccTask in edit
 * mode. selectColor and selectIcon record the current choice in selectedColor and selectedIcon,
 * which save reads.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;
import com.norletec.application.adapters.ColorPickerAdapter;
import com.norletec.application.adapters.ImageGridAdapter;
import com.norletec.application.adapters.SubCategoryPagerAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.CreateMccTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccCreateTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccListTask;
import com.norletec.application.model.Category;
import com.norletec.application.model.ColorItem;
import com.norletec.application.model.CategoryGroup;
import com.norletec.application.model.MccSubcategory;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSubCategoryActivity extends GlobalLogoutActivity {

    /**
     * One ColorItem per icon name, with value holding the name; filled by buildIconPages.
     */
    private List<ColorItem> iconList;

    /**
     * Both lists are replaced by the parent category's lists in populateViews. Color entries are
     * hex digits without '#', because '#' is prepended wherever they are parsed or sent.
     */
    ArrayList<String> colorNames = new ArrayList<>();
    ArrayList<String> iconNames = new ArrayList<>();
    /**
     * iconsPerPage only sets how many icon pages are counted, and iconColumns sets the grid width.
     * Both are static, so every instance shares them.
     */
    public static int iconsPerPage = 5;
    public static int iconColumns = 5;
    /**
     * Starts at 10 but is recomputed from the screen width in onCreate before any color page is
     * built; being static, the new value stays for later instances.
     */
    public static int colorsPerPage = 10;
    private ViewPager iconViewPager;
    public SubCategoryPagerAdapter iconPagerAdapter;
    TabLayout iconTabs;
    private ViewPager colorViewPager;
    public SubCategoryPagerAdapter colorPagerAdapter;
    private List<ColorItem> colorList;

    RelativeLayout progressBar;

    Category category;
    MccSubcategory subCategory;

    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    LinearLayout backButton;
    RelativeLayout headerLayout;
    RelativeLayout saveButton;

    RecyclerView recyclerView;

    TextView titleText;
    TextView headerTitle;
    EditText nameEditText;
    View colorChosenView;
    ImageView iconImage;
    /**
     * selectedColor holds hex digits without '#', and selectedIcon holds the icon name appended to
     * the CDN link; an empty string means nothing is chosen yet and blocks saving.
     */
    String selectedColor = "";
    String selectedIcon = "";

    /**
     * -1 means no color is chosen; it is set by selectColor, and in edit mode by looking up the
     * saved color in colorNames.
     */
    public int selectedColorIndex = -1;

    AddSubCategoryActivity activityContext;

    /**
     * Set to true once a 401 has triggered one token refresh and resend; a further 401 then ends
     * the session. Create and update share this flag.
     */
    boolean retried = false;

    /**
     * One GridView per pager page, handed to the matching pager adapter through setPages.
     */
    private List<GridView> iconGridViews = new ArrayList<>();
    private List<GridView> colorGridViews = new ArrayList<>();

    MccListTask loadTask;

    MccCreateTask createTask;
    CreateMccTask updateTask;

    /**
     * Each task receives its listener when it is constructed, so the listener must be assigned
     * first. loadListener is set in onCreate before loadCategory, and the create and update
     * listeners are set in populateViews before the save button is wired.
     */
    MccListTask.Callback loadListener;
    MccCreateTask.MccCreateListener createListener;
    CreateMccTask.Callback updateListener;

    /**
     * Binds each ViewPager to its dot TabLayout and a new SubCategoryPagerAdapter, and creates
     * empty colorList and iconList; buildColorPages and buildIconPages add to these, so this must
     * run first.
     */
    private void initPagers() {
        colorViewPager = findViewById(R.id.colorList);
        TabLayout tabLayout = findViewById(R.id.tabDotsColor);
        tabLayout.setupWithViewPager(colorViewPager, true);
        colorPagerAdapter = new SubCategoryPagerAdapter(this);
        colorViewPager.setAdapter(colorPagerAdapter);
        colorList = new ArrayList<>();

        iconViewPager = findViewById(R.id.view_pager);
        iconTabs = findViewById(R.id.tabDots);
        iconTabs.setupWithViewPager(iconViewPager, true);
        iconPagerAdapter = new SubCategoryPagerAdapter(this);
        iconViewPager.setAdapter(iconPagerAdapter);
        iconList = new ArrayList<>();
    }

    private void buildIconPages() {
        for (String iconName : iconNames) {
            ColorItem iconItem = new ColorItem();
            iconItem.value = iconName;
            iconList.add(iconItem);
        }

        // Ceiling division: 12 icons at 5 per page gives 12 % 5 = 2, so 12 / 5 + 1 = 3 pages; 10
        // icons give exactly 2; an empty list gives 0 pages and no grids.
        int pages = iconList.size() % iconsPerPage == 0 ? iconList.size() / iconsPerPage : iconList.size() / iconsPerPage + 1;

        for (int i = 0; i < pages; i++) {
            GridView gridView = new GridView(activityContext);
            // Each icon page's adapter receives the whole iconList plus its page index i, whereas
            // color pages get a pre-cut sub-list.
            ImageGridAdapter adapter = new ImageGridAdapter(iconList, i, activityContext);
            gridView.setNumColumns(iconColumns);
            gridView.setAdapter(adapter);
            iconGridViews.add(gridView);
        }

        iconPagerAdapter.setPages(iconGridViews);
        // The dots row is hidden when there are 0 or 1 pages, since there is nothing to page
        // through.
        if (iconPagerAdapter.getCount() <= 1) {
            iconTabs.setVisibility(View.GONE);
        }
    }

    private void buildColorPages() {

        if (colorList.size() > 0) {
            colorList.clear();
        }
        if (colorList.size() > 0) {
            colorList.clear();
        }

        for (String colorName : colorNames) {
            ColorItem item = new ColorItem();
            item.value = colorName;
            colorList.add(item);
        }

        // Same ceiling division as for icons, but with the screen-derived colorsPerPage.
        int pages = colorList.size() % colorsPerPage == 0 ? colorList.size() / colorsPerPage : colorList.size() / colorsPerPage + 1;

        for (int i = 0; i < pages; i++) {
            GridView gridView = new GridView(this);

            List<ColorItem> subList = new ArrayList<>();
            // Page i takes indices from i * colorsPerPage up to the next page's start or the list
            // end. With 23 colors at 9 per page, page 2 covers 18 to 22, which is 5 items.
            int start = i * colorsPerPage;
            for (int j = start; j < start + colorsPerPage && j < colorList.size(); j++) {
                subList.add(colorList.get(j));
            }

            ColorPickerAdapter adapter = new ColorPickerAdapter(subList, i, this);
            // Each page is a single row: full pages get colorsPerPage columns, and a short last
            // page gets one column per item (5 in the example above).
            gridView.setNumColumns(Math.min(colorsPerPage, subList.size()));
            gridView.setAdapter(adapter);

            colorGridViews.add(gridView);
        }

        colorPagerAdapter.setPages(colorGridViews);
    }

    /**
     * Builds a fresh MccCreateTask wired to createListener and showing the field progressBar, then
     * runs it; the save button and the 401 retry both come through here.
     */
    public void createSubCategory(Activity activity, String title, String icon, String color, String parentId, RelativeLayout progressBar, boolean silent) {
        createTask = new MccCreateTask(activity, title, icon, color, parentId, this.progressBar, silent, createListener);
        createTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_category);

        // Kept so the anonymous listeners below can refer to this activity.
        activityContext = this;

        backButton = findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the normal back handling, hides the keyboard, then finishes the activity.
                activityContext.onBackPressed();
                AppHelper.hideKeyboard(activityContext);
                finish();
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen metrics feed colorsPerPage. For example, 1080 px at 420 dpi gives 420 / 160 =
        // 2.625, and 1080 / 2.625 ≈ 411.4 dp; 411.4 / 45 ≈ 9.14, which rounds to 9 colors per
        // page.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // number of 45dp color cells that fit across the screen
        colorsPerPage = Math.round(displayMetrics.widthPixels / (displayMetrics.densityDpi / 160f) / 45);

        imageLoader = ImageLoader.getInstance();

        // Passed through extraForDownloader so the image downloader receives the current access
        // token as an Authorization value with every icon request.
        Map<String, String> loaderOptions = new HashMap<>();
        loaderOptions.put("Authorization", AppPreferences.getInstance(activityContext).getAccessToken());

        // Icons are downsampled by powers of two and cached in memory and on disk. RGB_565 uses 2
        // bytes per pixel, and a failed load shows the small logo.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.blfsmalllogo)
                .extraForDownloader(loaderOptions)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activityContext)
                .defaultDisplayImageOptions(imageOptions)
                .imageDownloader(new AuthImageDownloader(activityContext))
                .build();

        imageLoader.init(config);
        progressBar = findViewById(R.id.progressBar);

        // The "categoryID" extra matters only when no Category object was passed.
        category = (Category) getIntent().getSerializableExtra("category");
        String parentID = getIntent().getStringExtra("categoryID");

        if (category == null) {

            loadListener = new MccListTask.Callback() {
                @Override
                public void onSuccess(Object object) {
                    // The result is cast to a list of CategoryGroup. The first group whose id
                    // equals parentID is copied field by field into a new Category; a null
                    // parentID matches no group.
                    ArrayList<CategoryGroup> categories = (ArrayList<CategoryGroup>) object;

                    for (CategoryGroup group : categories) {
                        if (group.getId().equals(parentID)) {
                            category = new Category();
                            category.setId(group.getId());
                            category.setColor(group.getColor());
                            category.setIcon(group.getIcon());
                            category.setName(group.getName());
                            category.setColors(group.getColors());
                            category.setIcons(group.getIcons());
                            break;
                        }
                    }

                    // The screen is filled only when a matching group was found.
                    if (activityContext.category != null) populateViews();
                }

                @Override
                public void onError(Object object) {
                    // On a load failure the progress bar is hidden, a toast is shown and the
                    // screen closes.
                    progressBar.setVisibility(View.GONE);
                    BankingUtils.showToast(activityContext, "Try again later");
                    finish();
                }
            };
            // Non-silent load, so the task is given the progress bar to show while fetching.
            loadCategory(false);
        } else {
            populateViews();
        }
    }

    /**
     * Identifies the record by subCategory.getId(), so this only applies in edit mode, where
     * subCategory was read from the intent.
     */
    public void updateSubCategory(Activity activity, String title, String icon, String color, String parentId, RelativeLayout progressBar, boolean silent) {
        updateTask = new CreateMccTask(activity, title, icon, color, subCategory.getId(), this.progressBar, silent, updateListener);
        updateTask.execute();
    }

    /**
     * Cancels any earlier list task before starting a new one with the same loadListener.
     */
    public void loadCategory(boolean silent) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MccListTask(activityContext, progressBar, silent, loadListener);
        loadTask.execute();
    }

    /**
     * position must be a valid index into colorNames. The hex value is parsed by parseRgbString
     * into comma-separated components, and the first three become the preview color. Only shape,
     * gradient and plain color backgrounds are repainted.
     */
    public void selectColor(int position) {
        this.selectedColorIndex = position;
        this.selectedColor = this.colorNames.get(position);
        Drawable bg = colorChosenView.getBackground();
        String colorString = BankingUtils.parseRgbString("#" + selectedColor);
        String[] color = colorString.split(",");
        int red = Integer.parseInt(color[0]);
        int green = Integer.parseInt(color[1]);
        int blue = Integer.parseInt(color[2]);

        if (bg instanceof ShapeDrawable) {
            ((ShapeDrawable) bg).getPaint().setColor(Color.rgb(red, green, blue));
        } else if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg).setColor(Color.rgb(red, green, blue));
        } else if (bg instanceof ColorDrawable) {
            ((ColorDrawable) bg).setColor(Color.rgb(red, green, blue));
        }

        // Redraws the color pages after the selection changes.
        colorPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the CDN link plus the icon name into the preview using the authenticated options; if
     * the load fails, the logo is shown.
     */
    public void selectIcon(String iconName) {
        this.selectedIcon = iconName;
        imageLoader.displayImage(AppPreferences.getInstance(activityContext).getCdnLink() + iconName, iconImage, imageOptions);
    }

    /**
     * Requires category to be set; it is called once, either straight from onCreate or after the
     * list load finds the parent group.
     */
    public void populateViews() {
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(category.getName());

        titleText = findViewById(R.id.tvActivityTitle);
        nameEditText = findViewById(R.id.etSubCategoryName);
        colorChosenView = findViewById(R.id.colorChosen);
        iconImage = findViewById(R.id.ivIconChosen);
        saveButton = findViewById(R.id.saveBtn);
        saveButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activityContext));

        colorNames = category.getColors();
        iconNames = category.getIcons();

        // The "subCategory" extra decides the mode: null means create, otherwise edit.
        subCategory = (MccSubcategory) getIntent().getSerializableExtra("subCategory");

        if (subCategory == null) {
            titleText.setText("Create a new sub-category");
            // Create mode starts with the logo and an E0E0E0 preview; the create branch near the
            // end repaints the preview again.
            iconImage.setImageDrawable(activityContext.getDrawable(R.drawable.blfsmalllogo));

            Drawable bg = colorChosenView.getBackground();

            String transparentColorString = BankingUtils.parseRgbString("#E0E0E0");
            String[] transparentColor = transparentColorString.split(",");
            int transparentRed = Integer.parseInt(transparentColor[0]);
            int transparentGreen = Integer.parseInt(transparentColor[1]);
            int transparentBlue = Integer.parseInt(transparentColor[2]);

            if (bg instanceof ShapeDrawable) {
                ((ShapeDrawable) bg).getPaint().setColor(Color.rgb(transparentRed, transparentGreen, transparentBlue));
            } else if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setColor(Color.rgb(transparentRed, transparentGreen, transparentBlue));
            } else if (bg instanceof ColorDrawable) {
                ((ColorDrawable) bg).setColor(Color.rgb(transparentRed, transparentGreen, transparentBlue));
            }

        } else {
            titleText.setText("Edit sub-category");
        }

        headerLayout = findViewById(R.id.mainHeaderRel);

        // The header is tinted with the parent category's color, parsed the same way as the
        // sub-category colors.
        String colorString = BankingUtils.parseRgbString(category.getColor());

        String[] color = colorString.split(",");

        int red = Integer.parseInt(color[0]);
        int green = Integer.parseInt(color[1]);
        int blue = Integer.parseInt(color[2]);

        headerLayout.setBackgroundColor(Color.rgb(red, green, blue));

        // initPagers must come first because both build methods fill the lists and adapters it
        // creates.
        initPagers();
        buildColorPages();
        buildIconPages();

        // On success the user sees a toast, RESULT_OK is returned to the caller, and the activity
        // closes.
        createListener = new MccCreateTask.MccCreateListener() {
            @Override
            public void onSuccess(Object object) {
                BankingUtils.showToast(activityContext, "Successfully Created");

                Intent intent = new Intent();
                AddSubCategoryActivity.this.activityContext.setResult(RESULT_OK, intent);
                AddSubCategoryActivity.this.activityContext.finish();
            }

            @Override
            public void onError(Object object) {
                BankingUtils.showToast(activityContext, "Try again later");

                // The error object is expected to be a String status code.
                String errorCode = (String) object;

                // On the first 401, runThenRefresh is given two runnables. The first marks retried
                // and resends with the current name field and selections; the second hides the
                // progress bar. On a 401 after a retry, the session-expired handling runs instead.
                if (errorCode.equals("401")) {
                    if (retried) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activityContext);
                    } else {
                        BankingUtils.runThenRefresh(activityContext, new Runnable() {
                            @Override
                            public void run() {
                                retried = true;
                                String title = nameEditText.getText().toString();

                                createSubCategory(activityContext, title, selectedIcon, "#" + selectedColor, category.getId(), progressBar, false);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // Any other error clears retried, so a later 401 gets its own single retry.
                    retried = false;
                }
            }
        };

        // Mirrors createListener, but the retry resends through updateSubCategory.
        updateListener = new CreateMccTask.Callback() {
            @Override
            public void onSuccess(Object object) {
                BankingUtils.showToast(activityContext, "Successfully Updated");

                Intent intent = new Intent();
                AddSubCategoryActivity.this.activityContext.setResult(RESULT_OK, intent);
                AddSubCategoryActivity.this.activityContext.finish();
            }

            @Override
            public void onError(Object object) {
                BankingUtils.showToast(activityContext, "Try again later");

                String errorCode = (String) object;

                if (errorCode.equals("401")) {
                    if (retried) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activityContext);
                    } else {
                        BankingUtils.runThenRefresh(activityContext, new Runnable() {
                            @Override
                            public void run() {
                                retried = true;
                                String title = nameEditText.getText().toString();

                                updateSubCategory(activityContext, title, selectedIcon, "#" + selectedColor, category.getId(), progressBar, false);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    retried = false;
                }
            }
        };

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = nameEditText.getText().toString();
                // All values must be non-empty before the request is sent. Otherwise the checks
                // run in the order name, color, icon, and only the first failure shows; an empty
                // name with no color shows only the name message.
                if (!title.equals("") && !selectedIcon.equals("") && !selectedColor.equals("") && !category.getId().equals("")) {
                    if (subCategory == null) {
                        createSubCategory(activityContext, title, selectedIcon, "#" + selectedColor, category.getId(), progressBar, false);
                    } else {
                        updateSubCategory(activityContext, title, selectedIcon, "#" + selectedColor, category.getId(), progressBar, false);
                    }
                } else if (title.equals("")) {
                    AppHelper.showToast(activityContext, "Please choose a sub-category name");
                } else if (selectedColor.equals("")) {
                    AppHelper.showToast(activityContext, "Please choose a color");
                } else if (selectedIcon.equals("")) {
                    AppHelper.showToast(activityContext, "Please choose an icon");
                }
            }
        });

        // Edit mode fills the form from the saved sub-category.
        if (subCategory != null) {
            nameEditText.setText(subCategory.getName());
            // Places the cursor after the pre-filled name.
            nameEditText.setSelection(nameEditText.getText().toString().length());
            selectedColor = subCategory.getColor().replace("#", "");
            selectedIcon = subCategory.getIcon();
            // indexOf returns -1 when the saved color is not in this category's palette. The
            // preview is then not repainted, but selectedColor still holds the value, so save
            // still works.
            selectedColorIndex = colorNames.indexOf(subCategory.getColor().replace("#", ""));
            if (selectedColorIndex >= 0) {
                selectColor(selectedColorIndex);
            }
            selectIcon(subCategory.getIcon());
            // Both pagers are redrawn so they reflect the restored choices.
            colorPagerAdapter.notifyDataSetChanged();
            iconPagerAdapter.notifyDataSetChanged();
        } else {
            // In create mode the preview is painted from "#33000000" after the earlier E0E0E0
            // paint, so this is the color create mode ends with.
            Drawable bg = colorChosenView.getBackground();

            String transparentColorString = BankingUtils.parseRgbString("#33000000");
            String[] transparentColor = transparentColorString.split(",");
            int transparentRed = Integer.parseInt(transparentColor[0]);
            int transparentGreen = Integer.parseInt(transparentColor[1]);
            int transparentBlue = Integer.parseInt(transparentColor[2]);

            if (bg instanceof ShapeDrawable) {
                ((ShapeDrawable) bg).getPaint().setColor(Color.rgb(transparentRed, transparentGreen, transparentBlue));
            } else if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setColor(Color.rgb(transparentRed, transparentGreen, transparentBlue));
            } else if (bg instanceof ColorDrawable) {
                ((ColorDrawable) bg).setColor(Color.rgb(transparentRed, transparentGreen, transparentBlue));
            }
        }

        // hide the keyboard when the Done action is pressed
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed (true); other actions return false so the
                // default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

}
