/*
 * An immutable smile that pairs a drawable resource with one or more text codes, built through
 * Builder. getCode returns the first code added, so a Smile built with no codes throws when
 * getCode is called.
 */
package ru.lorrevio.client.ui.fragment.chat;

import java.util.ArrayList;
import java.util.List;

public class Smile {

    private final int resId;
    private final List<String> codes;

    private Smile(final Builder builder) {
        // The codes are copied, so adding more to the builder later does not change a Smile that
        // was already built.
        codes = new ArrayList<String>(builder.code);
        resId = builder.res;
    }

    public String getCode() {
        return codes.get(0);
    }

    public int getRes() {
        return resId;
    }

    public static class Builder {

        public List<String> code;
        public int res;

        public Builder() {
            code = new ArrayList<String>();
        }

        public Smile build() {
            return new Smile(this);
        }

        public Builder code(String code) {
            // A null code throws a NullPointerException here.
            this.code.add(new String(code));
            return this;
        }

        public Builder res(int res) {
            this.res = res;
            return this;
        }
    }
}
