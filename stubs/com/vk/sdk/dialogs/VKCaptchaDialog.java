/*
 * Stand-in for the VK SDK's captcha dialog. This file SHADOWS the served
 * com.vk.sdk.dialogs.VKCaptchaDialog of com.vk:androidsdk 1.6.5, whose show takes arguments the
 * app does not pass. Written from the app's callers only. VK is not rebuilt: no VK request is
 * made, so no captcha is ever asked for, and show has nothing to show.
 */
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {

    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
