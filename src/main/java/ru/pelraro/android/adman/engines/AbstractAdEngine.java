package ru.pelraro.android.adman.engines;

import android.widget.RelativeLayout;

import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.models.AdmanDB;

/**
 * Общая часть движков показа: вью, в которое движок добавляет свои view,
 * слушатель, параметры и данные последнего {@link #init(AdmanParams, AdmanDB)}.
 */
public abstract class AbstractAdEngine extends AbstractEngine implements AdEngine {

	protected AdEngineListener listener;
	protected AdmanParams params;
	/**
	 * Data of the last init(); null before it.
	 */
	protected AdmanDB db;
	/**
	 * The Adman view the engine's own views are added to.
	 */
	protected RelativeLayout parentView;

	public AbstractAdEngine(String type, RelativeLayout parentView) {
		super(type, parentView.getContext());
		this.parentView = parentView;
	}

	@Override
	public void init(AdmanParams params, AdmanDB data) {
		this.params = params;
		this.db = data;
	}

	@Override
	public void setListener(AdEngineListener listener) {
		this.listener = listener;
	}
}
