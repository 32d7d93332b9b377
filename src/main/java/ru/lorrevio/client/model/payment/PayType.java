/*
 * Maps a payment type name from the server to an enum constant.
 */
package ru.lorrevio.client.model.payment;

public enum PayType {
    PAY_BY_SMS, PAY_BY_APP_STORE, PAY_BY_ACCOUNT, PAY_BY_PPC, NONE;

    /**
     * Unknown or null names give NONE. Calling equals on the literal keeps a null name from
     * throwing.
     */
    public static PayType getEnum(final String type) {
        return ("payBySMS".equals(type)) ? PAY_BY_SMS : ("payByAppStore".equals(type)) ? PAY_BY_APP_STORE :
                ("payByAccount".equals(type)) ? PAY_BY_ACCOUNT : ("payByPPC".equals(type)) ?
                PAY_BY_PPC : NONE;
    }
}
