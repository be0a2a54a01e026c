package com.norletec.application.model;

/**
 * An image ready to be sent in a JSON body: its Base64 text and its file extension. encode drops
 * any line breaks from the Base64 text so that it travels as one JSON string.
 */
public class EncodedImage {

    private String data;
    private final String extension;

    public EncodedImage(String data, String extension) {
        this.data = data;
        this.extension = extension;
    }

    public void encode() {
        if (data != null) {
            data = data.replaceAll("\\s", "");
        }
    }

    public String getData() {
        return data;
    }

    public String getExtension() {
        return extension;
    }
}
