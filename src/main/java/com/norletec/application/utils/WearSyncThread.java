/*
 * Thread that sends one message, with the given path and the payload's bytes, to every Wear node
 * currently connected through the GoogleApiClient.
 */
package com.norletec.application.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class WearSyncThread extends Thread {
    String path;
    String payload;
    GoogleApiClient client;
    String pathBackup;
    String payloadBackup;

    public WearSyncThread(GoogleApiClient client, String path, String payload) {
        this.client = client;
        this.path = path;
        this.payload = payload;
    }

    @Override
    public void run() {
        // await() blocks, so the messages are sent from this thread
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
        // Sends go one node at a time, each awaited before the next; getBytes() uses the platform
        // default charset, which is UTF-8 on Android.
        for (Node node : nodes.getNodes()) {
            Wearable.MessageApi.sendMessage(client, node.getId(), path, payload.getBytes()).await();
        }
    }
}
