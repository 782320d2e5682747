// Stand-in for com.google.android.gms.appindexing.AppIndex (play-services-appindexing): the real
// library is not served by any registry here. Only the members the app calls. The Api can be added
// to a GoogleApiClient (its client connects at once and does nothing); start and end record nothing
// and return an already completed PendingResult with Status.RESULT_SUCCESS.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Entry point of the app-indexing API.
 */
public final class AppIndex {

    private static final String TAG = "AppIndex";

    private static final Api.ClientKey<LocalClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                               GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new LocalClient(looper, connectionCallbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = API;

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
            Log.d(TAG, "start " + action);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
            Log.d(TAG, "end " + action);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    private AppIndex() {
    }

    /**
     * A client needing no Google Play services: connecting succeeds at once, reported (binding,
     * then connected) on the GoogleApiClient's looper as GoogleApiClient requires.
     */
    private static final class LocalClient implements Api.Client {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false here, even between connect and the posted runnable running, whereas a
            // real Google Play services client reports connecting while it binds.
            return false;
        }

        /**
         * Empty here; a real client fetches its remote service from Google Play services at this
         * point.
         */
        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            // Sign-out completes at once, as this client holds no signed-in account to clear.
            callbacks.onSignOutComplete();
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
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
