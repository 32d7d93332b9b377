package ru.lorrevio.client.model.search;

import java.util.ArrayList;

import ru.lorrevio.client.model.MambaRequest;
import ru.lorrevio.client.model.SearchNavigation;

/**
 * Search query parameters. offset and limit page through results: offset 20 with limit 20 asks for
 * profiles 21 to 40.
 */
public class SearchRequest extends MambaRequest {
  public String filter;// fast_search - обычный поиск, advanced_search - расширенный поиск
  public int limit;// Макс. кол-во выводимых результатов
  public int offset;// На какой позиции в списке анкет следует начать выводить
  public SearchNavigation navigation;

  /**
   * Non-static inner class, so an instance can only be created through an enclosing SearchRequest.
   */
  class RegularSave {

    public String lookFor;//me|girl
    public ArrayList<Integer> age;
    public String location;
    public String me;
    public ArrayList<String> target;//pickup|chat|marriage|serious

  }

  /**
   * Non-static inner class; the from/to bounds are kept as strings, not numbers.
   */
  class ExtendedSave {

    public String weight_from;
    public String weight_to;
    public String height_from;
    public String height_to;
    public ArrayList<String> marital;//single|sep|div|wid
    public ArrayList<String> constitution;//lean|thin|sport|srt|missed|fat|obese|plent
    public ArrayList<String> circumstance;//a_1|a_2|a_3|a_4|a_5|a_6|a_7|a_8

  }

}
