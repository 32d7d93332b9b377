/*
 * Sends incognito chat requests to DataService and shows the matching dialog. Each request method
 * starts the service with an action string naming the API call, a GET bundle whose
 * EXTRA_URL_GET_PARAMS_ARRAY holds the profile id as its only parameter, and an empty POST bundle.
 * None of them returns a result, and startService returns without waiting for the request.
 * showIncognitoMessage reads a status response and either only informs the user or asks for
 * confirmation and then calls sendMethod.
 */
package ru.lorrevio.client.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.response.IncognitoResponse;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.activity.MambaActivity;

public final class IncognitoUtils {

    private static final String TAG = IncognitoUtils.class.getSimpleName();

    /**
     * Asks for the outgoing incognito status toward anketId, using the same intent shape as the
     * other requests here.
     */
    public static void getOutgoingStatusMethod(Context ctx, int anketId) {
        Intent i = new Intent(ctx, DataService.class);
        i.setAction("api.method.ignore.anketaId.outgoing.status.get.action");
        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(anketId)});
        // The empty POST bundle is still attached, so every intent built here carries both extras.
        Bundle bPost = new Bundle();
        i.putExtra("bundle_get", bGet);
        i.putExtra("bundle_post", bPost);
        ctx.startService(i);
    }

    /**
     * Отправка сообщения пользователю в режиме инкогнито
     *
     * @param ctx     текущий контекст
     * @param anketId id анкеты пользователя
     */
    public static void sendMethod(Context ctx, int anketId) {
        Intent i = new Intent(ctx, DataService.class);
        i.setAction("api.method.ignore.anketaId.send.post.action");
        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(anketId)});
        Bundle bPost = new Bundle();
        i.putExtra("bundle_get", bGet);
        i.putExtra("bundle_post", bPost);
        ctx.startService(i);
    }

    /**
     * Подтверждение исходящего инкогнито сообщения.
     *
     * @param ctx     текущий контекст
     * @param anketId id анкеты пользователя с которым ведется чат
     */
    public static void approve(Context ctx, int anketId) {
        Intent i = new Intent(ctx, DataService.class);
        i.setAction("api.method.ignore.anketaId.approve.post.action");
        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(anketId)});
        Bundle bPost = new Bundle();
        i.putExtra("bundle_get", bGet);
        i.putExtra("bundle_post", bPost);
        ctx.startService(i);
    }

    /**
     * Отмена исходящего сообщения
     *
     * @param ctx     текущий контекст
     * @param anketId id анкеты пользователя с которым ведется чат
     */
    public static void decline(Context ctx, int anketId) {
        Intent i = new Intent(ctx, DataService.class);
        i.setAction("api.method.ignore.anketaId.decline.post.action");
        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(anketId)});
        Bundle bPost = new Bundle();
        i.putExtra("bundle_get", bGet);
        i.putExtra("bundle_post", bPost);
        ctx.startService(i);
    }

    /**
     * Показывает сообщение о ожидании подтверждения или отклонения исходящего сообщения.
     */
    public static void showIncognitoMessage(final MambaActivity ctx, final IncognitoResponse response, final int anketId) {
        // A blocked chat is checked first and wins even when isSent is true; if contact is null,
        // only isSent decides.
        if (response.contact != null && response.contact.isChatBlocked) {
            DialogsManager.showAlertDialog(ctx,
                    R.string.incognito_title, response.contact.chatBlockedReason);
        } else if (response.isSent) {
            // Already sent: only the status text is shown, with no follow-up action.
            DialogsManager.showAlertDialog(ctx,
                    R.string.incognito_title, response.statusMessage);
        } else {
            // Not yet sent: sendMethod runs only from this dialog's click listener, so nothing is
            // sent unless the user confirms.
            DialogsManager.showConfirmDialog(ctx, ctx.getString(R.string.incognito_title),
                    response.statusMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the application context instead of ctx, with anketId captured
                            // from the enclosing call.
                            sendMethod(MambaApplication.getContext(), anketId);
                        }
                    });
        }
    }
}
