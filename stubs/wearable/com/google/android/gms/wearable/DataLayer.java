/*
 * Part of the stand-in for Play services' Wearable data layer (see Wearable): the link between the
 * devices of one JVM. Each GoogleApiClient built with Wearable.API gets one DataLayer, a device
 * (node) that is reachable from connect() to disconnect(). A message sent to a node is handed, on
 * the sender's thread, to each BIND_LISTENER service of the app of the context its client was
 * built with.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class DataLayer implements Api.Client, Node {
    static final Api.ClientKey<DataLayer> KEY = new Api.ClientKey<>();
    static final List<DataLayer> CONNECTED = new CopyOnWriteArrayList<>();
    static final AtomicInteger COUNT = new AtomicInteger();

    final Context context;
    final String id = "node" + COUNT.incrementAndGet();

    DataLayer(Context context) {
        this.context = context;
    }

    static final class Builder extends Api.AbstractClientBuilder<DataLayer, Api.ApiOptions.NoOptions> {
        @Override
        public DataLayer buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                     ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            return new DataLayer(context);
        }
    }

    /** The other devices that are connected now. */
    static PendingResult<NodeApi.GetConnectedNodesResult> connectedNodes(GoogleApiClient client) {
        final List<Node> nodes = new ArrayList<Node>(CONNECTED);
        nodes.remove(client.getClient(KEY));
        return PendingResults.immediatePendingResult(new NodeApi.GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    static PendingResult<MessageApi.SendMessageResult> send(GoogleApiClient client, String nodeId, String path, final byte[] data) {
        for (DataLayer node : CONNECTED) {
            if (node.id.equals(nodeId))
                node.receive(data);
        }
        return PendingResults.immediatePendingResult((MessageApi.SendMessageResult) () -> Status.RESULT_SUCCESS);
    }

    void receive(final byte[] data) {
        Intent bind = new Intent("com.google.android.gms.wearable.BIND_LISTENER").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(bind, 0)) {
            try {
                WearableListenerService service = (WearableListenerService) Class.forName(info.serviceInfo.name).newInstance();
                service.attach(context);
                service.onMessageReceived(() -> data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        if (!CONNECTED.contains(this))
            CONNECTED.add(this);
    }

    @Override
    public void disconnect() {
        CONNECTED.remove(this);
    }

    @Override
    public void disconnect(String reason) {
        disconnect();
    }

    @Override
    public boolean isConnected() {
        return CONNECTED.contains(this);
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    // ---- the rest of Api.Client: no sign-in, no Play services, no remote service

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }
}
