/*
 * Builds the image loader's connection from the base downloader, then adds the caller's headers,
 * the stored access token when the caller gave no usable Authorization header, and a Cookie
 * header. The cookie text joins the shared CookieStore2.cookies list with the login chooser's
 * token cookie.
 */
package com.norletec.application.utils;

import android.content.Context;

import com.norletec.application.EbankingLoginChooser;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Image downloader that sends the e-banking session with each request: the headers handed in
 * through extraForDownloader (the Authorization token), the stored access token when none was
 * given, and the session cookies.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        boolean hasAuthorization = false;
        if (extra instanceof Map) {
            // Only a non-null Authorization value counts, so an entry mapped to null is skipped
            // below and the stored token is sent instead.
            hasAuthorization = ((Map<?, ?>) extra).get("Authorization") != null;
            for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet()) {
                if (header.getKey() != null && header.getValue() != null)
                    connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
            }
        }
        if (!hasAuthorization) {
            String accessToken = AppPreferences.getInstance(context).getAccessToken();
            // An empty stored token adds no header.
            if (!accessToken.equals(""))
                connection.setRequestProperty("Authorization", accessToken);
        }
        String cookies = "";
        if (CookieStore2.cookies != null) {
            // Each stored cookie gets a trailing ";" so the token cookie follows a separator:
            // ["a=1; Path=/"] with token "t=2" gives "a=1; Path=/;t=2".
            for (String cookie : CookieStore2.cookies)
                cookies += cookie + ";";
        }
        if (EbankingLoginChooser.tokenCookie != null)
            cookies += EbankingLoginChooser.tokenCookie;
        // No Cookie header is sent when both sources are empty.
        if (!cookies.equals(""))
            connection.setRequestProperty("Cookie", cookies);
        return connection;
    }
}
