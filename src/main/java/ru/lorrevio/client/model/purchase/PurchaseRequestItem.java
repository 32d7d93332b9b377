package ru.lorrevio.client.model.purchase;

/**
 * Совершённая в маркете покупка для проверки на сервере
 */
public class PurchaseRequestItem {
    /**
     * Тип продукта в маркете
     */
    public String type;
    /**
     * Данные покупки в том виде, в каком их вернул маркет
     */
    public String bundle;
    /**
     * Подпись данных покупки
     */
    public String signature;
}
