/*
 * API response carrying a product list plus the inherited error fields.
 */
package ru.lorrevio.client.model.purchase;

import java.util.List;

import ru.lorrevio.client.model.response.MambaResponseApi5;

public class ProductsResponse extends MambaResponseApi5 {

    public List<Product> products;
}
