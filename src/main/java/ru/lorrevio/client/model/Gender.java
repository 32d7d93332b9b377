package ru.lorrevio.client.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Перечисление возможных значений гендерной принадлежности
 *
 */
public enum Gender {

    UNKNOWN(""),
    MALE("boy"),
    FEMALE("girl");

    /**
     * Built once from values(), so a new constant is found by its code with no other change.
     */
    private static final Map<String, Gender> codeToGender = new HashMap<String, Gender>();
    static {
        for(Gender g : Gender.values()) {
            codeToGender.put(g.getCode(), g);
        }
    }
    private String code;

    private Gender(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Получение пола из его строкового кода
     *
     * @param code код гендерной принадлежности
     * @return {@link ru.lorrevio.client.model.Gender}
     */
    public static Gender getGender(String code) {
        // Any code not in the map, including null, yields UNKNOWN rather than null.
        Gender gender = codeToGender.get(code);
        if(gender == null) {
            gender = UNKNOWN;
        }
        return gender;
    }

}
