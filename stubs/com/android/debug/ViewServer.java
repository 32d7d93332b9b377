/*
 * Stand-in for the ViewServer debug tool (lets Hierarchy Viewer inspect an app's windows; not
 * served). Written from the app's callers only. No socket is opened: windows are accepted and
 * dropped.
 */
package com.android.debug;

import android.app.Activity;
import android.content.Context;

public class ViewServer {

    private static ViewServer server;

    private ViewServer() {
    }

    /** @return the one server of the process */
    public static ViewServer get(Context context) {
        if (server == null) {
            server = new ViewServer();
        }
        return server;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
