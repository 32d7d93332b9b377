package ru.lorrevio.client.model.purchase;

/**
 * Токен покупки, выданный сервером; передаётся в маркет как payload покупки.
 */
public class PurchaseTokenResponseItem {
    public String token;
}
