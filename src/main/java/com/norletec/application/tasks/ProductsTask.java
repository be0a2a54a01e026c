/*
 * Loads a product catalog tree for the user's age range and shows its top level in a grid. The
 * constructor finds the swipe layout, hides the parallax list and finds the grid. onPreExecute may
 * show a progress dialog, and doInBackground posts the age range and parses the reply into the
 * products field. onPostExecute closes the dialog and either binds a ProductListAdapter to the
 * grid or shows a no-data toast. With silent set, no progress dialog is shown or dismissed, but
 * the swipe indicator is still stopped.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.ProductListAdapter;
import com.norletec.application.model.CategoryNode;
import com.norletec.application.model.ContentBlock;
import com.norletec.application.model.Product;
import com.norletec.application.model.ProductBean;
import com.yayandroid.parallaxlistview.ParallaxListView;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsTask extends AsyncTask<Void,Void,String> {

    Activity activity;
    /**
     * Set only when the whole reply parses, and null after any failure. onPostExecute reads this
     * field rather than its argument.
     */
    ArrayList<Product> products;
    ParallaxListView listView;
    GridView grid;
    ACProgressFlower progressDialog;
    SwipeRefreshLayout swipeRefresh;
    /**
     * When true, onPreExecute and onPostExecute skip the progress dialog entirely.
     */
    boolean silent;

    /**
     * Touches views, so the task has to be built on the main thread, as AsyncTask requires.
     * setVisibility runs outside any try, so a layout without parallaxListView makes the
     * constructor itself throw.
     */
    public ProductsTask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
        // If R.id.swipe is absent, setRefreshing in onPostExecute throws inside its try, after the
        // grid has been set.
        swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        listView = (ParallaxListView) activity.findViewById(R.id.parallaxListView);
        listView.setVisibility(View.GONE);
        grid = (GridView) activity.findViewById(R.id.productsGrid);
    }

    /**
     * Builds a three-level tree. Each element of d is a Product, its SubNodes are CategoryNode
     * objects, and their SubNodes are ProductBean objects. Any level may carry RelatedPages as
     * ContentBlock lists. Nothing is returned until the whole tree is built, so one malformed
     * element discards everything.
     */
    private ArrayList<Product> parseProducts(String r) throws Exception {

        JSONObject obj = new JSONObject(r);
        JSONArray products = obj.getJSONArray("d");
        ArrayList<Product> rootProducts = new ArrayList<>();

        for(int i=0;i<products.length();i++) {
            JSONObject o = products.getJSONObject(i);
            Product p = new Product();
            // Scalar keys are read only when present; an absent key leaves that field as new
            // Product() set it.
            if(o.has("ID")) {
                p.setId(o.getString("ID"));
            }
            if(o.has("Title")) {
                p.setTitle(o.getString("Title"));
            }
            if(o.has("Image")) {
                p.setImage(o.getString("Image"));
            }
            if(o.has("Link")) {
                p.setLink(o.getString("Link"));
            }
            if(o.has("SimulatorLink")) {
                p.setSimulatorLink(o.getString("SimulatorLink"));
            }
            if(o.has("MoreLink")) {
                p.setMoreLink(o.getString("MoreLink"));
            }
            if(o.has("APR")) {
                p.setApr(o.getString("APR"));
            }
            if(o.has("PageSummary")) {
                p.setPageSummary(o.getString("PageSummary"));
            }
            // RelatedPages and SubNodes are also checked with isNull because getJSONArray throws
            // on a JSON null, which would abort the whole parse. A null or absent value leaves the
            // list unset rather than empty.
            if(o.has("RelatedPages")&&!o.isNull("RelatedPages")) {
                ArrayList<ContentBlock> rps = new ArrayList<>();
                JSONArray rp = o.getJSONArray("RelatedPages");
                for(int j=0;j<rp.length();j++) {
                    ContentBlock cb = new ContentBlock();
                    JSONObject obj2 = rp.getJSONObject(j);
                    // ContentBlock fields use a shifted mapping: ID goes to setTitle, Title to
                    // setFooter and Image to setSubtitle, while the remaining keys keep matching
                    // setters. The same mapping repeats at the two deeper levels.
                    if(obj2.has("ID")) {
                        cb.setTitle(obj2.getString("ID"));
                    }
                    if(obj2.has("Title")) {
                        cb.setFooter(obj2.getString("Title"));
                    }
                    if(obj2.has("Image")) {
                        cb.setSubtitle(obj2.getString("Image"));
                    }
                    if(obj2.has("Link")) {
                        cb.setLink(obj2.getString("Link"));
                    }
                    if(obj2.has("SimulatorLink")) {
                        cb.setSimulatorLink(obj2.getString("SimulatorLink"));
                    }
                    if(obj2.has("MoreLink")) {
                        cb.setMoreLink(obj2.getString("MoreLink"));
                    }
                    if(obj2.has("APR")) {
                        cb.setApr(obj2.getString("APR"));
                    }
                    if(obj2.has("PageSummary")) {
                        cb.setPageSummary(obj2.getString("PageSummary"));
                    }
                    rps.add(cb);
                }
                p.setRelatedPages(rps);
            }
            // At the second level, each SubNodes element becomes a CategoryNode with the same
            // scalar keys and its own RelatedPages.
            if(o.has("SubNodes")&&!o.isNull("SubNodes")) {
                JSONArray subnodes = o.getJSONArray("SubNodes");
                ArrayList<CategoryNode> cats = new ArrayList<>();

                for(int j=0;j<subnodes.length();j++) {
                    JSONObject o1 = subnodes.getJSONObject(j);
                    CategoryNode category = new CategoryNode();
                    if(o1.has("ID")) {
                        category.setId(o1.getString("ID"));
                    }
                    if(o1.has("Title")) {
                        category.setTitle(o1.getString("Title"));
                    }
                    if(o1.has("Image")) {
                        category.setImage(o1.getString("Image"));
                    }
                    if(o1.has("Link")) {
                        category.setLink(o1.getString("Link"));
                    }
                    if(o1.has("SimulatorLink")) {
                        category.setSimulatorLink(o1.getString("SimulatorLink"));
                    }
                    if(o1.has("MoreLink")) {
                        category.setMoreLink(o1.getString("MoreLink"));
                    }
                    if(o1.has("APR")) {
                        category.setApr(o1.getString("APR"));
                    }
                    if(o1.has("PageSummary")) {
                        category.setPageSummary(o1.getString("PageSummary"));
                    }
                    if(o1.has("RelatedPages")&&!o1.isNull("RelatedPages")) {
                        ArrayList<ContentBlock> rps = new ArrayList<>();
                        JSONArray rp = o1.getJSONArray("RelatedPages");
                        for(int k=0;k<rp.length();k++) {
                            ContentBlock cb = new ContentBlock();
                            JSONObject obj2 = rp.getJSONObject(k);
                            if(obj2.has("ID")) {
                                cb.setTitle(obj2.getString("ID"));
                            }
                            if(obj2.has("Title")) {
                                cb.setFooter(obj2.getString("Title"));
                            }
                            if(obj2.has("Image")) {
                                cb.setSubtitle(obj2.getString("Image"));
                            }
                            if(obj2.has("Link")) {
                                cb.setLink(obj2.getString("Link"));
                            }
                            if(obj2.has("SimulatorLink")) {
                                cb.setSimulatorLink(obj2.getString("SimulatorLink"));
                            }
                            if(obj2.has("MoreLink")) {
                                cb.setMoreLink(obj2.getString("MoreLink"));
                            }
                            if(obj2.has("APR")) {
                                cb.setApr(obj2.getString("APR"));
                            }
                            if(obj2.has("PageSummary")) {
                                cb.setPageSummary(obj2.getString("PageSummary"));
                            }
                            rps.add(cb);
                        }
                        category.setRelatedPages(rps);
                    }
                    // At the third level, a category's SubNodes become ProductBean objects; any
                    // SubNodes below this level are not read.
                    if(o1.has("SubNodes")&&!o1.isNull("SubNodes")) {
                        ArrayList<ProductBean> subps = new ArrayList<>();
                        JSONArray subps1 = o1.getJSONArray("SubNodes");

                        for(int k=0;k<subps1.length();k++) {
                            JSONObject obj1 = subps1.getJSONObject(k);
                            ProductBean p1 = new ProductBean();
                            if(obj1.has("ID")) {
                                p1.setId(obj1.getString("ID"));
                            }
                            if(obj1.has("Title")) {
                                p1.setTitle(obj1.getString("Title"));
                            }
                            if(obj1.has("Image")) {
                                p1.setImage(obj1.getString("Image"));
                            }
                            if(obj1.has("Link")) {
                                p1.setLink(obj1.getString("Link"));
                            }
                            if(obj1.has("SimulatorLink")) {
                                p1.setSimulatorLink(obj1.getString("SimulatorLink"));
                            }
                            if(obj1.has("MoreLink")) {
                                p1.setMoreLink(obj1.getString("MoreLink"));
                            }
                            if(obj1.has("APR")) {
                                p1.setApr(obj1.getString("APR"));
                            }
                            if(obj1.has("PageSummary")) {
                                p1.setPageSummary(obj1.getString("PageSummary"));
                            }
                            // Related pages of a ProductBean use the same shifted key mapping as
                            // the levels above.
                            if(obj1.has("RelatedPages")&&!obj1.isNull("RelatedPages")) {
                                ArrayList<ContentBlock> rps1 = new ArrayList<>();
                                JSONArray rp1 = obj1.getJSONArray("RelatedPages");

                                for(int l=0;l<rp1.length();l++) {
                                    ContentBlock cb = new ContentBlock();
                                    JSONObject obj2 = rp1.getJSONObject(l);
                                    if(obj2.has("ID")) {
                                        cb.setTitle(obj2.getString("ID"));
                                    }
                                    if(obj2.has("Title")) {
                                        cb.setFooter(obj2.getString("Title"));
                                    }
                                    if(obj2.has("Image")) {
                                        cb.setSubtitle(obj2.getString("Image"));
                                    }
                                    if(obj2.has("Link")) {
                                        cb.setLink(obj2.getString("Link"));
                                    }
                                    if(obj2.has("SimulatorLink")) {
                                        cb.setSimulatorLink(obj2.getString("SimulatorLink"));
                                    }
                                    if(obj2.has("MoreLink")) {
                                        cb.setMoreLink(obj2.getString("MoreLink"));
                                    }
                                    if(obj2.has("APR")) {
                                        cb.setApr(obj2.getString("APR"));
                                    }
                                    if(obj2.has("PageSummary")) {
                                        cb.setPageSummary(obj2.getString("PageSummary"));
                                    }
                                    rps1.add(cb);
                                }
                                p1.setRelatedPages(rps1);
                            }
                            subps.add(p1);
                        }
                        category.setSubNodes(subps);
                    }
                    cats.add(category);
                }
                p.setSubNodes(cats);
            }
            rootProducts.add(p);
        }
        return rootProducts;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The return value stays null whatever happens; result only carries the reply into
        // parseProducts.
        String result = null;
        try {
            String url = AppConstants.WEBSITE_URL+"MobileAppWebService.asmx/GetAgeRangeProductsCategoriesJSON";
            JSONObject jo = new JSONObject();
            // Parsed as a whole number and compared as an age. A non-numeric preference throws,
            // skips the request and ends with the no-data toast. Example: 13 gives kids, 16
            // teenagers, 20 adults, and 25 or more youth.
            int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
            String ageRange = "";
            if(age<14) { ageRange = "kids"; }
            else if(age>=14&&age<18) { ageRange = "teenagers"; }
            else if(age>=18&&age<25) { ageRange = "adults"; }
            else { ageRange = "youth"; }
            jo.put("AgeRange",ageRange);

            result = CookieStore2.post(jo,url);
            // Assigned only after the full parse returns, so a failed request or parse leaves
            // products null.
            products = parseProducts(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Kept in its own try so that a failure while dismissing does not stop the grid update
        // below. One such case is a null dialog when the network check failed with silent false.
        try {
            if(!activity.isFinishing()) {
                if(!silent)
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failed load and an empty d array both end here with the same toast, and the grid
            // keeps whatever adapter it had before.
            if(products == null || products.size() == 0) {
                AppHelper.showToast(activity,"No data found.");
            } else {
                // Only the root Product list goes to the adapter; the nested categories and
                // related pages travel inside each Product.
                ProductListAdapter adapter = new ProductListAdapter(activity, products);
                grid.setAdapter(adapter);
            }
            // Reached only if the toast or adapter step above did not throw.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // A missing network shows a toast even in silent mode. The task is not cancelled, so
            // doInBackground still tries the request.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);
            } else
                AppHelper.showNoInternetToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
