package ru.lorrevio.client.model.purchase;

/**
 * Тело запроса подтверждения покупки: ровно один продукт.
 */
public class PurchaseRequest {
    public PurchaseRequestItem product;
}
