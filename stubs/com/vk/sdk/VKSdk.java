/*
 * Stand-in for the VK SDK's entry point. This file SHADOWS the served com.vk.sdk.VKSdk of
 * com.vk:androidsdk 1.6.5, whose API (initialize(Context), login(...)) differs from the one the
 * app was written for (initialize(VKSdkListener, String), authorize(), instance()). Written from
 * the app's callers only. VK sign-in is not rebuilt: authorize reports access denied, no token
 * is ever produced, nothing goes over the network.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public class VKSdk {

    private static VKSdk instance;

    private final VKSdkListener listener;

    private VKSdk(VKSdkListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the SDK instance that reports to listener; replaces an earlier one.
     *
     * @param appId the app's VK id; unused, as nothing talks to VK
     */
    public static void initialize(VKSdkListener listener, String appId) {
        instance = new VKSdk(listener);
    }

    /** @return the instance made by initialize, or null before that */
    public static VKSdk instance() {
        return instance;
    }

    /**
     * Starts VK sign-in. Without VK sign-in the listener is told at once that access was denied.
     */
    public static void authorize(String... scope) {
        if (instance != null) {
            VKError error = new VKError(VKError.VK_CANCELED);
            error.errorMessage = "VK sign-in is not available in this build";
            instance.listener.onAccessDenied(error);
        }
    }

    /** Signs out; no token is ever kept here, so there is nothing to drop. */
    public static void logout() {
    }
}
