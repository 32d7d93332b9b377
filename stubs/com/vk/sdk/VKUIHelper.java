/*
 * Stand-in for the VK SDK's activity tracking helper. This file SHADOWS the served
 * com.vk.sdk.VKUIHelper of com.vk:androidsdk 1.6.5, which lacks the activity callbacks the app
 * calls. Written from the app's callers only. VK sign-in is not rebuilt (see VKSdk), so no VK
 * screen ever waits for these calls: they are accepted and dropped.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
