package ru.lorrevio.client.model;

/**
 * У пользователей местоположение возвращается в виде объекта, содержащего id и имена города региона и метро
 *
 */
public class LocationAnketa {

    /**
     * Plain holder with no parsing or parcel support; ids that are never set stay 0.
     */
    public int city_id;
    public int region_id;
    public int metro_id;
    public String name;

}
