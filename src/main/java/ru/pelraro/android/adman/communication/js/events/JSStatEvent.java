/*
 * An "onStat" event carrying a list of stat strings and an optional stat type. The one-argument
 * constructor leaves getStatType() null, and the list reference is kept as passed.
 */
package ru.pelraro.android.adman.communication.js.events;

import java.util.List;

public class JSStatEvent extends AbstractJSEvent {

	private List<String> stats;
	private String statType;

	public JSStatEvent(List<String> stats) {
		super("onStat");
		this.stats = stats;
	}

	public JSStatEvent(List<String> stats, String statType) {
		super("onStat");
		this.stats = stats;
		this.statType = statType;
	}

	public String getStatType() {
		return this.statType;
	}

	public List<String> getStats() {
		return this.stats;
	}

}
