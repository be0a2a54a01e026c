/*
 * Callback receiving three untyped values, which implementers must cast themselves.
 */
package com.norletec.application.utils;

public interface ThreeArgCallback {
    void accept(Object data1, Object data2, Object data3);
}
