package ru.lorrevio.client.ui;

/**
 * Открывает анкету другого участника. Implemented by the host activity; fragments check for it in
 * onAttach.
 */
public interface OpenAlienProfileSupplier {

    /**
     * @param userId id участника
     * @param place  код места, откуда открыта анкета (placeCode ответа), или -1
     */
    void openProfile(int userId, int place);

    /**
     * Как {@link #openProfile(int, int)}, с результатом в onActivityResult.
     */
    void openProfileForResult(int userId, int place, int requestCode);

    /**
     * Открыть анкету из поисковой выдачи, передав фильтр и навигацию выдачи.
     */
    void openProfileFromSerp(int userId, int place, String filter, long timestamp, int lastProfileId);
}
