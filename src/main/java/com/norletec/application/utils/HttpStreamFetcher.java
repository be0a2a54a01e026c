/*
 * Image downloader for Universal Image Loader. It fetches network images through a caller-supplied
 * HttpClient, so that client's configuration applies instead of the base class's own connection.
 * Other URI schemes are still handled by the base class.
 */
package com.norletec.application.utils;

import android.content.Context;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class HttpStreamFetcher extends BaseImageDownloader {
    private HttpClient httpClient;

    public HttpStreamFetcher(Context context, HttpClient httpClient) {
        super(context);
        this.httpClient = httpClient;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpGet httpRequest = new HttpGet(imageUri);
        HttpResponse httpResponse = this.httpClient.execute(httpRequest);
        HttpEntity entity = httpResponse.getEntity();
        // BufferedHttpEntity copies a non-repeatable body into memory, so the returned stream
        // reads from that buffer rather than from the live connection.
        BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
        return bufferedHttpEntity.getContent();

    }
}
