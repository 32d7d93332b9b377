package ru.lorrevio.client.model.purchase;

/**
 * Продукт, для покупки которого запрашивается токен
 */
public class PurchaseTokenRequestItem {
    /**
     * Тип продукта в маркете
     */
    public String type;
    /**
     * Идентификатор продукта в маркете
     */
    public String productId;
}
