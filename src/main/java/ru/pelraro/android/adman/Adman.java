package ru.pelraro.android.adman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ru.pelraro.android.adman.engines.AdmanEnginesPool;
import ru.pelraro.android.adman.engines.commands.AdmanPauseCommand;
import ru.pelraro.android.adman.engines.commands.AdmanResumeCommand;
import ru.pelraro.android.adman.engines.commands.AdmanStartCommand;
import ru.pelraro.android.adman.engines.commands.AdmanStopCommand;
import ru.pelraro.android.adman.engines.commands.DataActionCommand;

/**
 * Главный класс рекламной системы AdMan для показа баннеров. Является обёрткой
 * над пулом движков, которому передаются команды загрузки, запуска, паузы и
 * остановки.
 * 
 * <p>
 * Перед использованием необходимо вызвать {@link #init(AdmanParams)}. Для
 * получения событий библиотеки стоит использовать класс
 * {@link ru.pelraro.android.adman.AdmanListener AdmanListener}.
 * </p>
 */
public final class Adman extends RelativeLayout implements IAdman {
	
	/**
	 * Set only by destroy() after a successful init() and cleared again by init(), so a view that
	 * was never initialized reports false here.
	 */
	private boolean destroyed;
	
	private boolean initialized;
	
	/**
	 * Пул используемых движков
	 */
	private AdmanEnginesPool enginesPool;
	
	private AdmanListener listener;
	
	public Adman(Context context) {
		super(context);
		
		Tracer.i("Adman created. Version: " + AdmanVersion.VERSION);
	}
	
	public Adman(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Tracer.i("Adman created. Version: " + AdmanVersion.VERSION);
	}
	
	public Adman(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Tracer.i("Adman created. Version: " + AdmanVersion.VERSION);
	}
	
	/**
	 * Every command method goes through this guard, so calls before init() or after destroy() are
	 * logged and dropped instead of reaching a null pool.
	 */
	private boolean checkInitialized() {
		if (!initialized) {
			Tracer.d("not initialized");
			
			return false;
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#destroy()
	 */
	@Override
	public void destroy() {
		// Only an existing pool is torn down, but the listener is cleared in every case, even when
		// init() was never called.
		if (initialized) {
			enginesPool.destroy();
			enginesPool = null;
			destroyed = true;
			initialized = false;
		}
		
		listener = null;
	}
	
	/**
	 * Возвращает слушателя, который передавался
	 * {@link #setListener(AdmanListener)}
	 * 
	 * @return слушатель
	 */
	public AdmanListener getListener() {
		return listener;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#init(ru.pelraro.android.adman.AdmanParams)
	 */
	@Override
	public void init(AdmanParams params) {
		// A repeated init() goes through destroy(), which also clears the listener, so
		// setListener() has to be called again after re-initializing.
		if (initialized) {
			destroy();
		}
		
		destroyed = false;
		
		Tracer.d("initialize...");
		enginesPool = new AdmanEnginesPool(getContext());
		// The pool is built from this view's context and receives the view itself.
		enginesPool.init(this, params);
		initialized = true;
		Tracer.d("initialized");
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#isDestroyed()
	 */
	@Override
	public boolean isDestroyed() {
		return destroyed;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#load()
	 */
	@Override
	public void load() {
		if (checkInitialized()) {
			// A stop command is sent before the load, so the pool always gets stop before a new
			// load. start() does the same before a new start.
			stop();
			
			enginesPool.sendCommand(new DataActionCommand("dataActionLoadCommand"));
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#pause()
	 */
	@Override
	public void pause() {
		if (checkInitialized()) {
			enginesPool.sendCommand(new AdmanPauseCommand());
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#resume()
	 */
	@Override
	public void resume() {
		if (checkInitialized()) {
			enginesPool.sendCommand(new AdmanResumeCommand());
		}
	}
	
	/**
	 * Устанавливает слушателя событий бибилотеки
	 */
	public void setListener(AdmanListener listener) {
		this.listener = listener;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#start(java.lang.String)
	 */
	@Override
	public void start(String format) {
		if (checkInitialized()) {
			stop();
			
			enginesPool.sendCommand(new AdmanStartCommand(format));
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdman#stop()
	 */
	@Override
	public void stop() {
		if (checkInitialized()) {
			enginesPool.sendCommand(new AdmanStopCommand());
		}
	}
	
}
