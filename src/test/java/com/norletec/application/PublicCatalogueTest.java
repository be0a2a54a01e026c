/*
 * Drives the public catalogue screens under Robolectric against the backend that WithBackend sets
 * up, reaching each screen the way a user does, through MenuPage's home grid. The static helpers
 * tile, rows, tap and page are also used by PublicInfoTest. tile starts the app and clicks a home
 * tile. rows and tap bind adapter rows through getView, and page reads the HTML last handed to a
 * web view. Each test walks a screen chain in the order a user would, then checks the bound
 * titles, the JSON bodies BankServer recorded and the intents each click started.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.model.ProductBean;
import com.norletec.application.model.RealEstate;
import com.norletec.application.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BankServer;

/** The public catalogues opened from MenuPage's home tiles: products, real estate and special offers. */
@RunWith(RobolectricTestRunner.class)
public class PublicCatalogueTest extends WithBackend {

    /** Taps MenuPage's home tile with this label (after "More" when the condensed grid hides it) and opens its screen. */
    static <T extends Activity> T tile(String label, Class<T> screen) throws InterruptedException {
        // StartTest.start yields the MenuPage the app lands on, and StartTest.tiles lists the
        // labels its home grid binds.
        MenuPage menu = StartTest.start();
        List<String> labels = StartTest.tiles(menu);
        // A missing label means the condensed grid is showing, whose last tile is taken to be
        // "More"; for example, with five labels position 4 is clicked.
        if (!labels.contains(label)) {
            GridView grid = menu.findViewById(R.id.menuHomeGrid);
            grid.getAdapter().getView(labels.size() - 1, null, grid).performClick();
            // Idling the main looper lets the expanded grid rebind before the labels are read
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            labels = StartTest.tiles(menu);
        }
        // The grid is looked up again because the earlier variable is scoped to the if block.
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        // A label still absent gives indexOf -1, so getView fails there rather than clicking a
        // wrong tile.
        grid.getAdapter().getView(labels.indexOf(label), null, grid).performClick();
        return open(menu, screen);
    }

    /**
     * The view under id must be a TextView or a subclass, or the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view id in each row of a list or grid, as its adapter binds them. */
    static List<String> rows(AdapterView<?> list, int id) {
        // Each row is bound afresh with getView(i, null, list), so rows scrolled off screen are
        // read too, and the texts follow the adapter's binding rather than the laid-out children.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    static void tap(AdapterView<?> list, int i) {
        // The click lands on a freshly bound row view, so only click listeners the adapter sets on
        // that view fire; the list's item-click listener is not called this way.
        list.getAdapter().getView(i, null, list).performClick();
    }

    /** The HTML the screen's web view was given, once its content task has answered. */
    static String page(Activity a) throws InterruptedException {
        WebView web = a.findViewById(R.id.webView);
        // The shadow's last loadDataWithBaseURL call stays null until the screen hands its web
        // view the page, so this waits on the content task.
        await("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** On a 360x740 dp phone, where the product page's description has room beside its related rows. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theProductsCatalogueLeadsToAProductPageAndItsRelatedPage() throws Exception {
        // In the product chain, each open call picks up the activity that the previous tap
        // started.
        ProductsActivity products = tile("Products", ProductsActivity.class);
        GridView groups = products.findViewById(R.id.productsGrid);
        await("the catalogue", () -> groups.getAdapter() != null);
        fillsScreen(products, R.id.db1_root);
        readsInOrder(products, R.id.backBtn, R.id.productsGrid);
        // The grid's direct parent must be the swipe view for a pull on the grid to reach it.
        assertSame("a pull on the grid refreshes it", products.findViewById(R.id.swipe), groups.getParent());
        // The age range the catalogue asked for is read back from the JSON body of the last
        // GetAgeRangeProductsCategoriesJSON request.
        assertEquals("youth", new JSONObject(BankServer.lastRequest("GetAgeRangeProductsCategoriesJSON").get("_body")).get("AgeRange"));
        assertEquals(Arrays.asList("Accounts", "Loans", "Cards"), rows(groups, R.id.text_title));

        // Position 1 is "Loans" in the titles just asserted.
        tap(groups, 1);
        Products2Activity loans = open(products, Products2Activity.class);
        assertEquals("Loans", text(loans, R.id.headerTitle));
        // The cast needs a plain ColorDrawable background; a luminance under 0.2 is taken as dark.
        assertTrue("the white title stands on a dark strip", Color.luminance(((ColorDrawable) loans.findViewById(R.id.headerTitle).getBackground()).getColor()) < 0.2f);
        fillsScreen(loans, R.id.db1_root);
        GridView categories = loans.findViewById(R.id.productsGrid);
        assertTrue("the title stands above the grid", loans.findViewById(R.id.headerTitle).getTop() < categories.getTop());
        assertEquals(Arrays.asList("Consumer Loans", "Housing Loan"), rows(categories, R.id.text_title));

        // Position 0 is "Consumer Loans", whose items fill the next grid.
        tap(categories, 0);
        Products3Activity consumer = open(loans, Products3Activity.class);
        GridView items = consumer.findViewById(R.id.productsGrid);
        assertEquals(Arrays.asList("Car Loan", "Educational Loan", "Personal Loan"), rows(items, R.id.text_title));
        // A height of 0 means the empty parallax list above the grid takes no room.
        assertEquals("the empty list above the grid takes no room", 0, consumer.findViewById(R.id.parallaxListView).getHeight());

        // Position 0 is "Car Loan", whose content is requested under ID "129", as checked below.
        tap(items, 0);
        NonEbanking_ProductsDetailsActivity2 car = open(consumer, NonEbanking_ProductsDetailsActivity2.class);
        assertEquals("Car Loan", text(car, R.id.headerTitle));
        assertTrue(page(car).contains("Up to 7 years to pay back a new or used car."));
        assertEquals("129", new JSONObject(BankServer.lastRequest("GetProductContentsJSON").get("_body")).get("ID"));
        // The ScrollView is looked for two levels above headerRel.
        assertTrue("the page scrolls", car.findViewById(R.id.headerRel).getParent().getParent() instanceof ScrollView);
        // A measured height above 0 shows the description got room on the 360x740 dp screen this
        // test is configured for.
        assertTrue("the description shows", car.findViewById(R.id.webView).getMeasuredHeight() > 0);

        // The first child of relatedLin is the row for the first related page.
        View related = ((LinearLayout) car.findViewById(R.id.relatedLin)).getChildAt(0);
        assertEquals("Personal Loan", ((TextView) related.findViewById(R.id.title_related)).getText().toString());
        assertTrue("the white title stands on a dark row", Color.luminance(((ColorDrawable) related.getBackground()).getColor()) < 0.2f);
        related.performClick();
        Products_Related_Details_Activity personal = open(car, Products_Related_Details_Activity.class);
        assertEquals("Personal Loan", text(personal, R.id.headerTitle2));
        readsInOrder(personal, R.id.backBtn, R.id.headerTitle2, R.id.productImgDetails);
        assertTrue(page(personal).contains("Cash for your personal needs"));

        // The consumer grid is tapped again after the car and personal screens were opened, and
        // open takes the next started details screen from it.
        tap(items, 1);
        NonEbanking_ProductsDetailsActivity2 educational = open(consumer, NonEbanking_ProductsDetailsActivity2.class);
        assertEquals("no related pages, no \"That's not all\"", View.GONE, educational.findViewById(R.id.thatsNotAllLin).getVisibility());
    }

    @Test
    public void aProductWithoutCategoriesOpensItsOwnPage() throws Exception {
        // ProductsActivity is built directly here rather than reached through tile.
        StartTest.start();
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        GridView groups = products.findViewById(R.id.productsGrid);
        await("the catalogue", () -> groups.getAdapter() != null);
        // Position 2 is "Cards", which has no categories, so it opens
        // NonEbanking_ProductsDetailsActivity rather than the categories screen.
        tap(groups, 2);
        NonEbanking_ProductsDetailsActivity cards = open(products, NonEbanking_ProductsDetailsActivity.class);
        assertEquals("Cards", text(cards, R.id.headerTitle));
        assertTrue(page(cards).contains("Debit, credit and prepaid cards"));
        assertEquals("no related pages, no \"That's not all\"", View.GONE, cards.findViewById(R.id.thatsNotAllLin).getVisibility());
        assertTrue("the page scrolls", cards.findViewById(R.id.headerRel).getParent().getParent() instanceof ScrollView);
    }

    /** The product page's link bar follows its APR ("0" for none) and whether it has a simulator; its buttons. */
    @Test
    public void aProductPageShowsTheLinksItsAprAndSimulatorCallFor() throws Exception {
        StartTest.start();
        // The bars are in the same order as cases, so bar b must be the only one visible when b
        // equals c.
        int[] bars = {R.id.clickableLinksLinWithout2Btns, R.id.clickableLinksLinWithoutAPR,
                R.id.clickableLinksLinWithoutSIM, R.id.clickableLinksLinWithAPR};
        // Each case holds the APR and the simulator link. {"0", ""} has neither and expects the
        // bar without both buttons, {"0", "car"} a simulator only, {"6.50", ""} an APR only, and
        // {"6.50", "car"} both.
        String[][] cases = {{"0", ""}, {"0", "car"}, {"6.50", ""}, {"6.50", "car"}};
        NonEbanking_ProductsDetailsActivity2 page = null;
        for (int c = 0; c < cases.length; c++) {
            // A new activity is built for each case from a fresh bean passed under the "bean"
            // extra.
            ProductBean bean = new ProductBean();
            bean.setId("129");
            bean.setTitle("Car Loan");
            bean.setApr(cases[c][0]);
            bean.setSimulatorLink(cases[c][1]);
            Intent in = new Intent(RuntimeEnvironment.getApplication(), NonEbanking_ProductsDetailsActivity2.class).putExtra("bean", bean);
            page = Robolectric.buildActivity(NonEbanking_ProductsDetailsActivity2.class, in).setup().get();
            for (int b = 0; b < bars.length; b++)
                assertEquals("APR " + cases[c][0] + ", simulator '" + cases[c][1] + "', bar " + b,
                        b == c ? View.VISIBLE : View.GONE, page.findViewById(bars[b]).getVisibility());
        }
        // After the loop, page holds the last case, which has both the APR and the simulator, so
        // the "With" bar's buttons are the ones shown.
        assertTrue(page.findViewById(R.id.APR_BtnWith).isShown());
        assertFalse("the other bars' buttons are hidden with them", page.findViewById(R.id.APRBtnWithoutSIM).isShown());
        page.findViewById(R.id.APR_BtnWith).performClick();
        // getNextStartedActivity takes the intent off the queue, so each click is checked against
        // its own intent.
        Intent apr = shadowOf(page).getNextStartedActivity();
        assertEquals(APR_Products_Details_Activity.class.getName(), apr.getComponent().getClassName());
        assertEquals("129", apr.getStringExtra("id"));
        page.findViewById(R.id.simulateBtnWith).performClick();
        Intent simulate = shadowOf(page).getNextStartedActivity();
        assertEquals(LoanSimulatorsActivity.class.getName(), simulate.getComponent().getClassName());
        assertTrue(simulate.getBooleanExtra("isFromProducts", false));
        // No more-info link was set on the bean, and the screen answers that click with the
        // "Invalid URL" toast.
        page.findViewById(R.id.moreInfoBtnWith).performClick();
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
    }

    /** A product the site has no page content for shows its summary, not a blank page. */
    @Test
    public void aProductWithoutContentShowsItsSummary() throws Exception {
        StartTest.start();
        // The bean gives only an id, a title and a summary, so the page must be built from the
        // summary.
        ProductBean bean = new ProductBean();
        bean.setId("999");
        bean.setTitle("Gold Account");
        bean.setPageSummary("Savings kept in gold");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), NonEbanking_ProductsDetailsActivity2.class).putExtra("bean", bean);
        NonEbanking_ProductsDetailsActivity2 gold = Robolectric.buildActivity(NonEbanking_ProductsDetailsActivity2.class, in).setup().get();
        assertTrue(page(gold).contains("Savings kept in gold"));
    }

    /** Products and offers follow the user's age: a teenager gets accounts and cards, and the restaurants' offers only. */
    @Test
    public void aTeenagerGetsTheCatalogueAndOffersOfTheirAge() throws Exception {
        // The birthday preference holds an age as text here, "16", not a date.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveValue(AppPreferences.birthdayKey, "16");
        GridView groups = tile("Products", ProductsActivity.class).findViewById(R.id.productsGrid);
        await("the catalogue", () -> groups.getAdapter() != null);
        // "Loans" is missing from the teenager's grid, against the three groups in the first test.
        assertEquals(Arrays.asList("Accounts", "Cards"), rows(groups, R.id.text_title));
        GridView offers = tile("Special Offers", SpecialDealsActivity.class).findViewById(R.id.productsGrid);
        await("the offers", () -> offers.getAdapter() != null);
        assertEquals(Arrays.asList("Cafe Example"), rows(offers, R.id.text_title));
    }

    /**
     * A null adapter gives an empty list, so the await conditions can ask for a size before any
     * listing has arrived.
     */
    static List<String> regions(ListView list) {
        return list.getAdapter() == null ? new ArrayList<>() : rows(list, R.id.regionTxt);
    }

    @Test
    public void realEstateListsACategoryNarrowsItBySearchAndOpensAnEstate() throws Exception {
        RealEstateActivity estates = tile("Real Estate", RealEstateActivity.class);
        ListView list = estates.findViewById(R.id.realEstateList);
        // Residential listings load first, with two regions.
        await("the residential listings", () -> regions(list).size() == 2);
        fillsScreen(estates, R.id.db1_root);
        readsInOrder(estates, R.id.backBtn, R.id.segmentedGroup, R.id.realEstateList);
        assertEquals(Arrays.asList("Achrafieh", "Amchit"), regions(list));
        // darkBox is applied to the segmented type switch.
        darkBox(estates.findViewById(R.id.segmentedGroup));
        // Switching to commercial and back checks that each button reloads the list for its type.
        estates.findViewById(R.id.commercialBtn).performClick();
        await("the commercial listings", () -> regions(list).equals(Arrays.asList("Hamra")));
        estates.findViewById(R.id.residentialBtn).performClick();
        await("the residential listings again", () -> regions(list).size() == 2);

        estates.findViewById(R.id.filterBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter dialog is found by its tag once the looper has idled and the fragment
        // transaction has run.
        DialogFragment dialog = (DialogFragment) estates.getFragmentManager().findFragmentByTag("RealEstateFilter_Dialog_Fragment");
        View form = dialog.getView();
        readsInOrder(form, R.id.closeDialogBtn, R.id.typeSpinner, R.id.cazaSpinner, R.id.regionSpinner, R.id.surfaceSpinner,
                R.id.priceSpinner, R.id.submitBtn);
        // The region spinner holds two entries.
        assertEquals(2, ((Spinner) form.findViewById(R.id.regionSpinner)).getAdapter().getCount());
        // The form is submitted with the spinners as they start, and the values sent are read back
        // below.
        form.findViewById(R.id.submitBtn).performClick();
        await("the search result", () -> regions(list).equals(Arrays.asList("Achrafieh")));
        JSONObject sent = new JSONObject(BankServer.lastRequest("GetRealEstateByTypeJSON").get("_body"));
        // The six request fields are joined with "|" so one assertion shows them all.
        assertEquals("Residential|1|1|11|1|1", sent.get("Type") + "|" + sent.get("Category") + "|" + sent.get("Caza")
                + "|" + sent.get("Region") + "|" + sent.get("Surface") + "|" + sent.get("Price"));

        View row = list.getAdapter().getView(0, null, list);
        // The row opens its estate from touch events: a down at (5, 5) and an up 50 ms later at
        // (8, 5), only 3 px away.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 8, 5, 0));
        EstateDetailsActivity details = open(estates, EstateDetailsActivity.class);
        // The estate reaches the details screen as a Serializable extra under
        // "ROUTINE_ARG_STATEMENT_KEY".
        RealEstate shown = (RealEstate) details.getIntent().getSerializableExtra("ROUTINE_ARG_STATEMENT_KEY");
        assertEquals("Achrafieh", shown.getRegion());
        assertEquals("350000", shown.getPrice());
    }

    @Test
    public void specialOffersFilterByOfferAndOpenAMerchantToCallOrWatch() throws Exception {
        SpecialDealsActivity deals = tile("Special Offers", SpecialDealsActivity.class);
        GridView grid = deals.findViewById(R.id.productsGrid);
        await("the offers", () -> grid.getAdapter() != null);
        fillsScreen(deals, R.id.db1_root);
        readsInOrder(deals, R.id.backBtn, R.id.sRequests, R.id.productsGrid);
        // The merchants request's "type" field is read back from its JSON body.
        assertEquals("eighteenplus", new JSONObject(BankServer.lastRequest("GetMerchants").get("_body")).get("type"));
        assertEquals(Arrays.asList("Cafe Example", "Shop Example"), rows(grid, R.id.text_title));
        Spinner offers = deals.findViewById(R.id.sRequests);
        // Entry 2 of the offer spinner is "Shopping", and selecting it leaves only the shop.
        assertEquals("Shopping", offers.getAdapter().getItem(2));
        offers.setSelection(2);
        // The selection listener runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Shop Example"), rows(grid, R.id.text_title));

        tap(grid, 0);
        SpecialDealsDetailsActivity shop = open(deals, SpecialDealsDetailsActivity.class);
        ExpandableListView branches = shop.findViewById(R.id.lvExp);
        // descriptionView and playerLayout are fields of the details screen, read directly.
        assertEquals("Interest-free installments over 6 months.", shop.descriptionView.getText().toString());

        // READ_PHONE_STATE is granted before the branch's phone row is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        android.widget.ExpandableListAdapter adapter = branches.getExpandableListAdapter();
        assertEquals("Downtown", ((TextView) adapter.getGroupView(0, false, null, branches).findViewById(R.id.tvTitle)).getText().toString());
        // Group 0's first child row carries the branch's phone.
        adapter.getChildView(0, 0, true, null, branches).findViewById(R.id.rlPhone).performClick();
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:9611000072"), dial.getData());

        assertEquals(View.VISIBLE, shop.playerLayout.getVisibility());
        // Clicking the player opens YoutubeVideoActivity with the merchant's video id as an extra.
        shop.playerLayout.performClick();
        Intent video = shadowOf(shop).getNextStartedActivity();
        assertEquals(YoutubeVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("shop72", video.getStringExtra(YoutubeVideoActivity.EXTRA_YOUTUBE_ID));
    }
}
