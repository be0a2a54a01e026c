/*
 * Callback that passes back a single result typed only as Object.
 */
package com.norletec.application.utils;

public interface ResultCallback {
    void onResult(Object result);
}
