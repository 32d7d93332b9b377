/*
 * Plain data holder for a product id, its type and a coin amount.
 */
package ru.lorrevio.client.model.purchase;

public class Product {
    public String productId;
    public String type;
    public int coins;
}
