/*
 * Wraps a JSON text and reads its "article_id" string on request, returning null when the text is
 * null, is not a JSON object or lacks that key.
 */
package com.norletec.application;

import org.json.JSONObject;

public class ArticleIdParser {

    String json = null;

    public ArticleIdParser(String json) {
        this.json = json;
    }

    public String getArticleId() {
        String articleId = null;

        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                articleId = jsonObject.getString("article_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return articleId;
    }
}
