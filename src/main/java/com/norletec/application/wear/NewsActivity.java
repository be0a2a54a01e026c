/*
 * Opens the news screen: after setting its layout it starts GetNews_Async with this activity and
 * false, which handles loading and showing the news.
 */
package com.norletec.application.wear;

import android.app.Activity;
import android.os.Bundle;

import com.norletec.application.wear.async.GetNews_Async;

public class NewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        setupView();
    }

    private void setupView() {

        new GetNews_Async(NewsActivity.this, false).execute();

    }
}
