package ru.lorrevio.client.model.formbuilder;

/**
 * Тип инпута поля анкеты. The constant names are the values of "inputType" in the JSON, so
 * renaming one breaks parsing; parcels store the ordinal, so the order must not change either.
 */
public enum InputType {
    SingleSelect,
    MultiSelect,
    DoubleSelect,
    RangeSelect,
    GeoSelect,
    Switcher,
    Password,
    Text,
    WeightInput,
    HeightInput,
    TextArea,
    Calendar,
    Phone
}
