/*
 * Response wrapper holding a single purchase token item under product.
 */
package ru.lorrevio.client.model.purchase;

public class PurchaseTokenResponse {
    public PurchaseTokenResponseItem product;
}
