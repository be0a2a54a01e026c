package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.fragments.NewsFragment;
import com.norletec.application.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.BankServer;

/** Reading the bank's news: MenuPage's drawer item News lists the stand-in's RSS items; one opens in NewsDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class BankNewsTest {

    @BeforeClass
    public static void backend() {
        BankServer.start();
    }

    @Test
    public void theDrawerNewsListsTheFeedAndOpensAnItem() throws Exception {
        AppConstants.isNewsEnabled = false;
        List<String> news = Files.readAllLines(Paths.get("stubs/server/data/tables/news.txt"));
        String[] first = news.get(1).split("\\|");
        MenuPage menu = StartTest.start();
        menu.findViewById(R.id.newsLin).performClick();
        EbankingSessionTest.await("the news list", () -> menu.getCurrentFragment() instanceof NewsFragment
                && ((ListView) menu.findViewById(R.id.newsList)).getAdapter() != null);
        assertEquals("News", ((TextView) menu.findViewById(R.id.headerTitle)).getText().toString());
        ListView list = menu.findViewById(R.id.newsList);
        assertEquals(news.size() - 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first[2], ((TextView) row.findViewById(R.id.newsTitle)).getText().toString());
        assertEquals(first[3], ((TextView) row.findViewById(R.id.newsDesc)).getText().toString());

        row.performClick();
        NewsDetailsActivity details = EbankingSessionTest.open(menu, NewsDetailsActivity.class);
        TextView title = details.findViewById(R.id.newsDetailsTitle);
        EbankingSessionTest.await("the news page", () -> title.getText().length() > 0);
        assertEquals(first[2], title.getText().toString());
        String page = shadowOf((WebView) details.findViewById(R.id.newsDetailsWeb)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains(first[4]));
        assertEquals(first[0], BankServer.lastRequest("getcontent.aspx").get("pageid"));
    }
}
