/*
 * Supplies per-period visit counts paired with display labels, for a day, a week or a month.
 * getStatCount takes one of two paths. When a raw JSON string has been set through setsResponse,
 * it parses that string and lists every key of the chosen period that has a label. Otherwise it
 * builds a fixed list of thirteen items from the periods and lexemes fields, which must already be
 * filled in.
 */
package ru.lorrevio.client.model.response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsResponse extends MambaResponseApi5 {

	private String sResponse;
	
	public PeriodItem periods;
	
	public enum PeriodType{
		DAY,
		WEEK,
		MONTH
	}
	
	public class StatItem{
		public int count;
		public String name;
		
		public StatItem(int count, String name){
			this.count = count;
			this.name = name;
		}
	}
	
	public List<StatItem> getStatCount(PeriodType type){
		List<StatItem> list = new LinkedList<StatItem>();
		
		HitListStatCounterItem period = null;
		
		// periods is dereferenced even on the JSON path, so it must be non-null whenever
		// getStatCount is called.
		if(type == PeriodType.DAY)
			period = periods.day;
		if(type == PeriodType.WEEK)
			period = periods.week;
		if(type == PeriodType.MONTH)
			period = periods.month;
		
		if(sResponse != null && sResponse.length() > 0){
			// The enum name in lower case picks the JSON object. For example, WEEK gives "week",
			// and so periods.week in the raw reply.
			list = jsonResponse(type.toString().toLowerCase());
		}else{
			// The thirteen categories are listed in a fixed order. The total counter and the day,
			// week and month labels are not included.
			list.add(new StatItem(period.direct,lexemes.direct));
			list.add(new StatItem(period.application,lexemes.application));
			list.add(new StatItem(period.diary,lexemes.diary));
			list.add(new StatItem(period.travel,lexemes.travel));
			list.add(new StatItem(period.messenger,lexemes.messenger));
			list.add(new StatItem(period.placecard,lexemes.placecard));
			list.add(new StatItem(period.search,lexemes.search));
			list.add(new StatItem(period.photoline,lexemes.photoline));
			list.add(new StatItem(period.leader,lexemes.leader));
			list.add(new StatItem(period.gifts,lexemes.gifts));
			list.add(new StatItem(period.rating,lexemes.rating));
			list.add(new StatItem(period.hitlist,lexemes.hitlist));
			list.add(new StatItem(period.mobile,lexemes.mobile));
		}
		
		return list;
	}
	
	public HitListStatItem lexemes;
	
	/**
	 * Each key of the period object whose label in "lexemes" is present and not null becomes one
	 * item; keys without a label are skipped. A JSONException is printed and the items gathered so
	 * far are returned, possibly none. Causes include a missing "periods", "lexemes" or period
	 * object, or a count that is not an integer.
	 */
	private List<StatItem> jsonResponse(String type){
		LinkedList<StatItem> list = new LinkedList<StatItem>();
		try {
			JSONObject obj = new JSONObject(sResponse);
			JSONObject objPeriods = obj.getJSONObject("periods").getJSONObject(type);
			JSONObject objLexemes = obj.getJSONObject("lexemes");
			Iterator<String> iterator = objPeriods.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(objLexemes.isNull(key) == false){
					int countPeriod = objPeriods.getInt(key);
					String lex = objLexemes.getString(key);
					list.addLast(new StatItem(countPeriod, lex));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public class PeriodItem{
		public HitListStatCounterItem day;
		public HitListStatCounterItem week;
		public HitListStatCounterItem month;
	}
	
	class HitListStatItem{
		public String direct;
		public String application;
		public String diary;
		public String travel;
		public String messenger;
		public String placecard;
		public String search;
		public String photoline;
		public String leader;
		public String gifts;
		public String rating;
		public String hitlist;
		public String mobile;
		public String day;
		public String week;
		public String month;
	}
	
	/**
	 * Holds one int counter per category plus a total; getStatCount reads all of them except
	 * total.
	 */
	public class HitListStatCounterItem{
		public int direct;
		public int application;
		public int diary;
		public int travel;
		public int messenger;
		public int placecard;
		public int search;
		public int photoline;
		public int leader;
		public int gifts;
		public int rating;
		public int hitlist;
		public int mobile;
		public int total;
	}

    public void setsResponse(String sResponse) {
        this.sResponse = sResponse;
    }
}
