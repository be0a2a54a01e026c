package com.norletec.application.model;

import java.nio.charset.StandardCharsets;

/**
 * Status code and raw body of one REST reply, as returned by the BankingUtils request helpers.
 * The body text is the bytes read as UTF-8.
 */
public class HttpResponse {

    private final int statusCode;
    private final byte[] bytes;

    public HttpResponse(int statusCode, byte[] bytes) {
        this.statusCode = statusCode;
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
