/*
 * Callback that receives the selected position as an int index.
 */
package com.norletec.application.utils;

public interface IndexCallback {
    void onIndexSelected(int index);
}
