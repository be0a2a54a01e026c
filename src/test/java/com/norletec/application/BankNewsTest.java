/*
 * Robolectric tests that drive the news features end to end: the drawer's news list and its pull
 * to refresh, an article page with its layout and sharing, and both push paths into
 * NewsDetailsActivity. Expected titles, descriptions and article text are read from the backend's
 * news.txt table in each test, so the assertions follow that data and not fixed strings. Each test
 * waits with EbankingSessionTest.await, picks up the screens the app starts with
 * EbankingSessionTest.open, and checks what the app asked for with BankServer.lastRequest.
 */
package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.fragments.NewsFragment;
import com.norletec.application.utils.AppConstants;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.BankServer;

/** Reading the bank's news: MenuPage's drawer item News lists the stand-in's RSS items; one opens in NewsDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class BankNewsTest extends WithBackend {

    /**
     * A news or event page: back button, then the white title on the header colour, above the article
     * (bodyLin): its title, date, picture and, last, its text (a WebView the test runner does not lay out).
     */
    static void headerOverArticle(android.app.Activity details) {
        View back = details.findViewById(R.id.backBtn);
        TextView title = details.findViewById(R.id.headerTitle);
        ViewGroup body = details.findViewById(R.id.bodyLin);
        // The ids are passed in the order they should be read, the header title first and the
        // picture last.
        readsInOrder(details, R.id.headerTitle, R.id.newsDetailsTitle, R.id.newsDetailsDate, R.id.newsDetailsImg);
        // The first and last children are checked by id, so the WebView with the text must close
        // the article.
        assertTrue("the article holds its title to its text", body.getChildAt(0).getId() == R.id.newsDetailsTitle
                && body.getChildAt(body.getChildCount() - 1).getId() == R.id.newsDetailsWeb);
        // Sharing a parent puts both views in the same coordinates, so title.getLeft() >=
        // back.getRight() means they do not overlap.
        assertTrue("the title stands right of the back button", back.getParent() == title.getParent() && title.getLeft() >= back.getRight());
        // 4.5 is the WCAG AA minimum contrast ratio for normal text; the message shows the
        // measured ratio when it fails.
        assertTrue(title.getText() + " reads at " + contrast(title), contrast(title) >= 4.5);
    }

    @Test
    public void theDrawerNewsListsTheFeedAndOpensAnItem() throws Exception {
        // With pinning off, the app's HTTPS calls reach the test server;
        // aDeleteThatCannotReachTheBankSaysSo turns it on to make them fail.
        AppConstants.isPinningEnabled = false;
        // The first line of news.txt is not a news item. Each later line is split on '|': field 0
        // is the page id, 2 the title, 3 the description, and 4 text that the article page must
        // contain.
        List<String> news = Files.readAllLines(Paths.get("stubs/server/data/tables/news.txt"));
        String[] first = news.get(1).split("\\|");
        MenuPage menu = StartTest.start();
        menu.findViewById(R.id.newsLin).performClick();
        EbankingSessionTest.await("the news list", () -> menu.getCurrentFragment() instanceof NewsFragment
                && ((ListView) menu.findViewById(R.id.newsList)).getAdapter() != null);
        assertEquals("News", ((TextView) menu.findViewById(R.id.headerTitle)).getText().toString());
        ListView list = menu.findViewById(R.id.newsList);
        // One list row per data line, that is, the file's line count less one.
        assertEquals(news.size() - 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first[2], ((TextView) row.findViewById(R.id.newsTitle)).getText().toString());
        assertEquals(first[3], ((TextView) row.findViewById(R.id.newsDesc)).getText().toString());

        // a pull to refresh (silent: no progress dialog) sets the new list and stops the spinner
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // fetches it and onRefresh is fired as a pull would fire it. setRefreshing(true) comes
        // first so the spinner is on, as a real pull leaves it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        android.widget.ListAdapter before = list.getAdapter();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A new adapter instance marks the end of the refresh; the count must then match the first
        // load, and the spinner must be off.
        EbankingSessionTest.await("the refreshed news", () -> list.getAdapter() != before);
        assertEquals(news.size() - 1, list.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());

        // row was built by getView before the refresh, and its click still opens the first item's
        // page.
        row.performClick();
        NewsDetailsActivity details = EbankingSessionTest.open(menu, NewsDetailsActivity.class);
        TextView title = details.findViewById(R.id.newsDetailsTitle);
        EbankingSessionTest.await("the news page", () -> title.getText().length() > 0);
        assertEquals(first[2], title.getText().toString());
        fillsScreen(details, R.id.mainRel);
        headerOverArticle(details);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call; its data is the
        // HTML the screen loaded.
        String page = shadowOf((WebView) details.findViewById(R.id.newsDetailsWeb)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains(first[4]));
        // The article request to getcontent.aspx must carry the first item's id as pageid.
        assertEquals(first[0], BankServer.lastRequest("getcontent.aspx").get("pageid"));

        // sharing hands the news image to another app as a content Uri of the app's file provider;
        // as on a device, the public Pictures folder lies in the external storage the provider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The storage permissions are granted up front, so no runtime permission prompt stands
        // between the tap and the share.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        details.findViewById(R.id.ivSponsorHead).performClick();
        Intent[] share = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the one-element array keeps it
        // the moment the polling lambda sees it.
        EbankingSessionTest.await("the share sheet", () -> (share[0] = shadowOf(details).getNextStartedActivity()) != null);
        Uri image = HomeMenuOrderTest.chosen(share[0]).getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri names the provider's authority and its external_files path, which is why the
        // public Pictures folder was placed under external storage above.
        assertEquals("content://com.norletec.application.provider/external_files/Pictures/share_image.png", image.toString());
    }

    /** A news push for an article the site no longer has: its error shows and the spinner stops. */
    @Test
    public void aNewsPushForAnArticleTheSiteNoLongerHasSaysSo() throws Exception {
        StartTest.start();
        // push=1 and newsid are the extras of a notification tap; 999 is an article id the site
        // does not have.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MenuPage.class).putExtra("push", "1").putExtra("newsid", "999");
        MenuPage menu = Robolectric.buildActivity(MenuPage.class, tap).setup().get();
        EbankingSessionTest.open(menu, NewsDetailsActivity.class);
        // The error arrives as a toast, so the latest toast text is polled until it reads "Page
        // not found".
        EbankingSessionTest.await("the error", () -> "Page not found".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The latest dialog must be dismissed once the error shows.
        assertFalse("the spinner stops", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewsPushOpensItsArticle() throws Exception {
        // Pinning is turned off so the article request reaches the test server.
        AppConstants.isPinningEnabled = false;
        String[] second = Files.readAllLines(Paths.get("stubs/server/data/tables/news.txt")).get(2).split("\\|");
        StartTest.start(); // the app has run once (SplashActivity stores the theme)
        // as the push host does: the handler named in the manifest gets the push
        Context app = RuntimeEnvironment.getApplication();
        // The class name is read from the manifest's meta-data, so the test runs whichever class
        // the manifest declares.
        String handler = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        ((OneSignal.OSRemoteNotificationReceivedHandler) Class.forName(handler).getDeclaredConstructor().newInstance())
                .remoteNotificationReceived(app, new OSNotificationReceivedEvent(new OSNotification(new JSONObject()
                        .put("title", second[2]).put("body", second[3])
                        .put("additionalData", new JSONObject().put("article_id", second[0])))));

        // Exactly one notification must be posted, with the push body as its text.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(second[3], shadowOf(posted.get(0)).getContentText().toString());
        // getSavedIntent returns the intent inside the PendingIntent, so its target and extras can
        // be checked without firing it.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MenuPage.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("push"));
        assertEquals(second[0], tap.getStringExtra("newsid"));
        assertEquals(second[2], tap.getStringExtra("title"));
        assertEquals(second[3], tap.getStringExtra("message"));

        // The saved intent is replayed into a fresh MenuPage, the path a real tap takes, and that
        // MenuPage must open the article for the second news item.
        MenuPage menu = Robolectric.buildActivity(MenuPage.class, tap).setup().get();
        NewsDetailsActivity details = EbankingSessionTest.open(menu, NewsDetailsActivity.class);
        WebView web = details.findViewById(R.id.newsDetailsWeb);
        EbankingSessionTest.await("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(second[4]));
        // The request's pageid is the article_id the push carried.
        assertEquals(second[0], BankServer.lastRequest("getcontent.aspx").get("pageid"));
    }
}
