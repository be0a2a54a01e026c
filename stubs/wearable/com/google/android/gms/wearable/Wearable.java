/*
 * Stand-in for the Wearable data layer of Play services (play-services-wearable: Wearable, NodeApi,
 * MessageApi, Node, MessageEvent, WearableListenerService), which needs Play services and a paired
 * watch. Here the phone and the watch run in one JVM (DataLayer): each GoogleApiClient built with
 * Wearable.API is one device while it is connected, and a message sent to a device is handed to
 * the WearableListenerService that its app declares. Called members only.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API", new DataLayer.Builder(), DataLayer.KEY);
    public static final NodeApi NodeApi = DataLayer::connectedNodes;
    public static final MessageApi MessageApi = DataLayer::send;
}
