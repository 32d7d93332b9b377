package ru.lorrevio.client.model.push;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push о новых сообщениях, собранных в одно уведомление: заголовок, число новых сообщений и
 * сами сообщения с именами отправителей.
 */
public class PushMessageArray {

    /**
     * Одно сообщение из push-а
     */
    public static class PushMessage {
        /**
         * Анкета отправителя
         */
        public int anketaId;
        public String senderName;
        public String senderMessage;
    }

    /**
     * Тип push-а
     */
    public String type;
    /**
     * Число новых сообщений
     */
    public int newCount;
    /**
     * Заголовок уведомления, например "3 new messages"
     */
    public String header;
    /**
     * Ссылка на фотографию для уведомления
     */
    public String photo;
    public List<PushMessage> messages = new ArrayList<PushMessage>();

    /**
     * Reads {"Type", "N_new", "Header", "Photo", "array": [{"anketa_id", "sender_name",
     * "sender_message"}]}. Missing keys give defaults; an "array" entry that is not an object
     * throws JSONException.
     */
    public void extract(JSONObject json) throws JSONException {
        type = json.optString("Type");
        newCount = json.optInt("N_new");
        header = json.optString("Header");
        photo = json.optString("Photo");

        // The list is replaced, so a second extract does not duplicate messages.
        messages = new ArrayList<PushMessage>();
        JSONArray array = json.optJSONArray("array");
        if (array != null) {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject messageJson = array.getJSONObject(i);
                PushMessage message = new PushMessage();
                message.anketaId = messageJson.optInt("anketa_id");
                message.senderName = messageJson.optString("sender_name");
                message.senderMessage = messageJson.optString("sender_message");
                messages.add(message);
            }
        }
    }
}
