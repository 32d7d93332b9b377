/*
 * Stand-in for Google+ in Google Play services (not in the served play-services 8.4.0).
 * Written from the app's callers only. Google sign-in is not rebuilt: a GoogleApiClient built
 * with Plus.API never connects (its Plus client reports API_UNAVAILABLE), and there is no
 * signed-in account. The Plus client implements the served 8.4.0 Api client interface, whose
 * member names are the library's own.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API",
            new ClientBuilder(), new Api.zzc<PlusClient>());

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    /** Plus.API takes no options. */
    public static final class PlusOptions implements Api.ApiOptions.NotRequiredOptions {
        private PlusOptions() {
        }
    }

    /**
     * The signed-in account. Nobody signs in here, so there is no account name.
     */
    public static final class Account {

        private Account() {
        }

        /** @return null: no account is signed in */
        public String getAccountName(GoogleApiClient googleApiClient) {
            return null;
        }

        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
        }

        public void revokeAccessAndDisconnect(GoogleApiClient googleApiClient) {
            googleApiClient.disconnect();
        }
    }

    private static final class ClientBuilder extends Api.zza<PlusClient, PlusOptions> {
        @Override
        public PlusClient zza(Context context, Looper looper, zzf clientSettings, PlusOptions options,
                              GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                              GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            return new PlusClient();
        }
    }

    /** Plus client of a GoogleApiClient: every connection attempt fails at once. */
    private static final class PlusClient implements Api.zzb {

        @Override
        public void zza(GoogleApiClient.zza connectionProgress) {
            connectionProgress.zza(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
