/* Stand-in for Play services' Wearable Node (a connected device): see Wearable. */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
