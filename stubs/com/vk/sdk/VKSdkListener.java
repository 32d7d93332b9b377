/*
 * Stand-in for the VK SDK's sign-in listener of the SDK line the app was written for; the
 * served com.vk:androidsdk 1.6.5 has no such type. Written from the app's callers only.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Told by VKSdk how a VK sign-in ends.
 */
public abstract class VKSdkListener {

    public abstract void onCaptchaError(VKError captchaError);

    public abstract void onTokenExpired(VKAccessToken expiredToken);

    public abstract void onAccessDenied(VKError authorizationError);

    /** A sign-in gave a new token. Subclasses call super first; nothing is kept here. */
    public void onReceiveNewToken(VKAccessToken newToken) {
    }
}
