package ru.lorrevio.client.model.purchase;

/**
 * Тело запроса токена покупки: ровно один продукт.
 */
public class PurchaseTokenRequest {
    public PurchaseTokenRequestItem product;
}
