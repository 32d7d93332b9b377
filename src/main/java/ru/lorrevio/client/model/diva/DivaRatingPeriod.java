package ru.lorrevio.client.model.diva;

/**
 * Период, за который строится топ фотоконкурса. The order is the order of the period spinner:
 * two weeks first, then month.
 */
public enum DivaRatingPeriod {
    TWO_WEEKS("two_weeks"),
    MONTH("month");

    private final String typeParameter;

    DivaRatingPeriod(String typeParameter) {
        this.typeParameter = typeParameter;
    }

    /**
     * Значение параметра type запроса топа
     */
    public String getTypeParameter() {
        return typeParameter;
    }
}
