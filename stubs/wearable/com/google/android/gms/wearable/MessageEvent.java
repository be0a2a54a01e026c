/* Stand-in for Play services' Wearable MessageEvent (a message received): see Wearable. */
package com.google.android.gms.wearable;

public interface MessageEvent {
    byte[] getData();
}
