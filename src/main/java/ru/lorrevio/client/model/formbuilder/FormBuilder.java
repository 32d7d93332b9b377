package ru.lorrevio.client.model.formbuilder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.formbuilder.menu.Group;

/**
 * Динамическая форма сервера: либо анкета из блоков полей (FORM), либо меню из групп пунктов
 * (GROUPS_LIST). Старое api присылает её под ключом "formBuilder" ответа, Gson (api v.5) читает
 * содержимое этого ключа напрямую.
 */
public class FormBuilder implements MambaModel {

    /**
     * Вид формы. The JSON value of "type" is the code, for example "groupsList".
     */
    public enum FormType {
        @SerializedName("form")
        FORM("form"),
        @SerializedName("groupsList")
        GROUPS_LIST("groupsList");

        private final String code;

        FormType(String code) {
            this.code = code;
        }

        /**
         * Case-insensitive; any other value, including an empty one, gives FORM.
         */
        public static FormType from(String code) {
            return GROUPS_LIST.code.equalsIgnoreCase(code) ? GROUPS_LIST : FORM;
        }
    }

    private static final String FORM_BUILDER_KEY = "formBuilder";

    /**
     * FORM unless the reply says otherwise.
     */
    public FormType type = FormType.FORM;
    /**
     * Блоки полей анкеты (для FORM)
     */
    public List<Block> blocks = new ArrayList<>();
    /**
     * Группы пунктов меню (для GROUPS_LIST)
     */
    public List<Group> groups = new ArrayList<>();

    public FormBuilder() {
    }

    /**
     * Reads the type by ordinal, then the blocks and the groups, mirroring writeToParcel.
     */
    private FormBuilder(Parcel source) {
        type = FormType.values()[source.readInt()];
        source.readList(blocks, Block.class.getClassLoader());
        source.readList(groups, Group.class.getClassLoader());
    }

    /**
     * Takes the whole reply and reads the form under its "formBuilder" key. A reply without that
     * key leaves the form empty.
     */
    @Override
    public void extract(JSONObject json) throws JSONException {
        JSONObject form = json.optJSONObject(FORM_BUILDER_KEY);
        if (form == null) {
            return;
        }

        type = FormType.from(form.optString("type"));

        // Both lists are replaced, so a second extract does not duplicate blocks or groups.
        blocks = new ArrayList<>();
        JSONArray blocksArr = form.optJSONArray("blocks");
        if (blocksArr != null) {
            for (int i = 0, size = blocksArr.length(); i < size; i++) {
                Block block = new Block();
                block.extract(blocksArr.getJSONObject(i));
                blocks.add(block);
            }
        }

        groups = new ArrayList<>();
        JSONArray groupsArr = form.optJSONArray("groups");
        if (groupsArr != null) {
            for (int i = 0, size = groupsArr.length(); i < size; i++) {
                Group group = new Group();
                group.extract(groupsArr.getJSONObject(i));
                groups.add(group);
            }
        }
    }

    /**
     * Пустая форма: в ней нет ни блоков, ни групп
     */
    public boolean isEmpty() {
        return (blocks == null || blocks.isEmpty()) && (groups == null || groups.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeList(blocks);
        dest.writeList(groups);
    }

    public static final Parcelable.Creator<FormBuilder> CREATOR = new Parcelable.Creator<FormBuilder>() {
        @Override
        public FormBuilder createFromParcel(Parcel source) {
            return new FormBuilder(source);
        }

        @Override
        public FormBuilder[] newArray(int size) {
            return new FormBuilder[size];
        }
    };
}
