package ru.lorrevio.client.model.search;

import java.util.ArrayList;

import ru.lorrevio.client.model.Filter;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.SearchNavigation;
import ru.lorrevio.client.model.response.MambaResponseApi5;

public class SearchResponse extends MambaResponseApi5 {

	public SearchNavigation navigation;
	public ArrayList<MambaProfile> users;
    public ArrayList<Filter> filters;
	/**
	 * Counts all matching profiles, not just those in users, so it can be larger than
	 * users.size().
	 */
	public int totalCount; //Общее кол-во подходящих анкет
    /**
     * Ответ по расширенному поиску будет содержать
     * место, в котором пользователь находится со сдвигом на -1, например:
     * |Бровары, Киевская область, Украина|
     * |-1|
     */
    public int placeCode;

}
