package ru.lorrevio.client.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.service.DataService;

public final class ComplainUtils {

    private static final String TAG = ComplainUtils.class.getSimpleName();

    /**
     * Получение списка причин
     *
     * @param ctx     текущий контекст
     * @param anketId id анкеты, на которую делается жалоба
     */
    public static void getComplainAnketaList(Context ctx, int anketId) {
        Intent i = new Intent(ctx, DataService.class);
        i.setAction("api.method.complain.causes.get.action");
        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(anketId)});
        Bundle bPost = new Bundle();
        i.putExtra("bundle_get", bGet);
        i.putExtra("bundle_post", bPost);
        ctx.startService(i);
    }

    /**
     * отправка жалобы
     *
     * @param complainId - id причины
     * @param text       - текст жалобы
     * @param anketId    -id анкеты
     */
    public static void sendComplain(Context ctx, int complainId, String text, int entityId, int anketId, String kind) {
        Intent i = new Intent(ctx, DataService.class);
        i.setAction("api.method.complain.add.anketaid.post.action");

        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(anketId)});
        Bundle bPost = new Bundle();
        try {
            JSONObject complaint = new JSONObject();
            complaint.put("cause", "" + complainId);
            complaint.put("entityId", "" + entityId);
            complaint.put("kind", kind);
            complaint.put("text", text);
            JSONObject o = new JSONObject();
            o.put("complaint", complaint);
            bPost.putString("jsonString", o.toString());

            i.putExtra("bundle_get", bGet);
            i.putExtra("bundle_post", bPost);
            ctx.startService(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Запрос на проверку фотографии перед тем как пожаловаться на нее
     *
     * @param ctx     текущий контекст
     * @param action  действие
     * @param photoId id фото
     * @param anketId id анкеты
     */
    public static void getIsComaplainPhoto(Context ctx, String action, int photoId, int anketId) {
        Intent i = new Intent(ctx, DataService.class);
        i.setAction(action);
        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY",
                new String[]{String.valueOf(anketId), String.valueOf(photoId)});
        i.putExtra("bundle_get", bGet);

        Bundle bPost = new Bundle();

        i.putExtra("bundle_post", bPost);

        ctx.startService(i);
    }

    /**
     * Получение списка причин, анкета
     *
     * @param ctx      текущий контекст
     * @param anketId  - id сущности, на которую делается жалоба
     * @param anketId2 - id анкеты
     * @param type     - тип жалобы
     */
    public static void getComplainEntityList(Context ctx, int anketId, int anketId2, String type) {

        Intent i = new Intent(ctx, DataService.class);
        i.setAction("api.method.complain.causes.anketaid.complainttype.get.action");
        startEntityComplainRequest(i, ctx, anketId, anketId2, type);
    }

    /**
     * Получение списка причин, фотографии или тематического блока
     *
     * @param ctx     текущий контекст
     * @param action  действие
     * @param entity  - id фото/блога
     * @param anketId - id анкеты
     * @param type    - тип жалобы
     */
    public static void getComplainEntityList(Context ctx, String action, int entity, int anketId, String type) {

        Intent i = new Intent(ctx, DataService.class);
        i.setAction(action);
        startEntityComplainRequest(i, ctx, entity, anketId, type);
    }

    /**
     * Инициализирует запрос жалобы
     *
     * @param i       интент запроса
     * @param ctx     текущий контекст
     * @param entity  - id анкеты/фото/блога
     * @param anketId - id анкеты
     * @param type    - тип жалобы
     */
    private static void startEntityComplainRequest(Intent i, Context ctx, int entity, int anketId, String type) {
        Bundle bGet = new Bundle();
        bGet.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY",
                new String[]{String.valueOf(anketId), type, String.valueOf(entity)});
        i.putExtra("bundle_get", bGet);

        Bundle bPost = new Bundle();
        i.putExtra("bundle_post", bPost);

        ctx.startService(i);
    }
}
