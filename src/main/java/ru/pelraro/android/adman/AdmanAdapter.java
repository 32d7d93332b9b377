package ru.pelraro.android.adman;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import ru.pelraro.android.adman.factories.RequestsFactory;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.sections.FullscreenSection;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;
import ru.pelraro.android.adman.net.AdRequest;
import ru.pelraro.android.adman.net.Request;
import ru.pelraro.android.adman.net.Sender;
import ru.pelraro.android.adman.providers.FingerprintDataProvider;

/**
 * Класс, который умеет загружать с сервера данные рекламной системы и
 * предоставляет к ним доступ.
 */
public final class AdmanAdapter implements IAdmanAdapter {
	
	/**
	 * Интерфейс (слушатель), имплементация которого должна быть передана методу
	 * {@link AdmanAdapter#setUpdateListener(UpdateListener)}, чтобы слушать
	 * события загрузки данных рекламной системы этим экземпляром методом
	 * {@link AdmanAdapter#update()}
	 */
	public static interface UpdateListener {
		
		/**
		 * Вызывается после получения ошибки о дозагрузке
		 * 
		 * @param error
		 *            ошибка, которая возникла при работе
		 */
		public void onError(String error);
		
		/**
		 * Вызывается, когда данные загружены
		 */
		public void onUpdate();
		
	}
	
	/**
	 * Created on the first getInstance() call. The public constructor still allows separate
	 * instances.
	 */
	private static AdmanAdapter instance;
	
	/**
	 * Non-null only while a request is in flight. update() checks it so that it never submits a
	 * second request.
	 */
	private AdRequest adRequest;
	
	private Context context;
	
	/**
	 * Настройки для AdmanAdapter
	 */
	private AdmanParams params;
	
	private boolean destroyed;
	/**
	 * Слушатель по событиям, которые проиходят при загрузке данных рекламной
	 * системы
	 */
	private WeakReference<UpdateListener> updateListener;
	
	/**
	 * Хранилище всех данных, которые получены с сервера
	 */
	private AdmanDB db;
	/**
	 * Обработчик конца загрузки запроса на сервер
	 */
	private Request.ExecuteListener executeListener = new Request.ExecuteListener() {
		// Handles both the first run and the retries of the current ad request.
		@Override
		public void onExecute(Request request) {
			// Results from requests that are no longer current are ignored. After destroy() clears
			// adRequest, no late result is applied.
			if (request == adRequest) {
				// db is taken even when the request failed, so earlier data is replaced, possibly
				// with null.
				db = adRequest.getDb();
				
				String error = adRequest.getError();
				
				// Cleared before the retry decision. A retry stores the request here again
				// explicitly.
				adRequest = null;
				
				// A successful request that produced no db is still reported through onError with
				// the request's error text.
				if (request.isSuccess()) {
					// Detaching the listener stops further callbacks from this finished request.
					request.setExecuteListener(null);
					
					if (updateListener != null) {
						UpdateListener listener = updateListener.get();
						
						if (listener != null) {
							if (db != null) {
								listener.onUpdate();
							} else {
								listener.onError(error);
							}
						}
					}
				} else {
					// While getFailExecutions() is below 2, the same request is resubmitted and
					// stays current. Otherwise the listener gets onError.
					if (request.getFailExecutions() < 2) {
						adRequest = (AdRequest) request;
						Sender.addRequest(request, context);
					} else {
						request.setExecuteListener(null);
						
						if (updateListener != null) {
							UpdateListener listener = updateListener.get();
							
							if (listener != null) {
								listener.onError(error);
							}
						}
					}
				}
			}
		}
	};
	
	public AdmanAdapter() {
		Tracer.i("AdmanAdapter created. Version: " + AdmanVersion.VERSION);
	}
	
	/**
	 * Возвращает экземпляр класса адаптера
	 * 
	 * @return экземпляр класса адаптера
	 */
	public static AdmanAdapter getInstance() {
		if (null == instance) {
			instance = new AdmanAdapter();
		}
		
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#adClickHandler(java.lang.String)
	 */
	@Override
	public void adClickHandler(String ad) {
		if (null != db) {
			db.adClickHandler(ad, null, context);
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#adClickHandler(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void adClickHandler(String ad, String strhash) {
		if (null != db) {
			db.adClickHandler(ad, strhash, context);
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#adShowsHandler(java.lang.String)
	 */
	@Override
	public void adShowsHandler(String ad) {
		if (null != db) {
			db.adShowsHandler(ad, null, context);
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#adShowsHandler(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void adShowsHandler(String ad, String strhash) {
		if (null != db) {
			db.adShowsHandler(ad, strhash, context);
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#adShowsHandler(java.lang.String[])
	 */
	@Override
	public void adShowsHandler(String[] ads) {
		if (null != db) {
			db.adShowsHandler(ads, null, context);
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#adShowsHandler(java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public void adShowsHandler(String[] ads, String strhash) {
		if (null != db) {
			db.adShowsHandler(ads, strhash, context);
		}
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#destroy()
	 */
	@Override
	public void destroy() {
		// After this, init() must be called again before update(), because context and params are
		// null.
		context = null;
		
		params = null;
		
		if (adRequest != null) {
			adRequest.setExecuteListener(null);
			adRequest = null;
		}
		
		updateListener = null;
		
		db = null;
		
		destroyed = true;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#eventHandler(java.lang.String,
	 * java.lang.String[])
	 */
	@Override
	public void eventHandler(String name, String[] ads) {
		if (db != null) {
			db.eventHandler(name, ads, context);
		}
	}
	
	/**
	 * Возвращает данные рекламной системы
	 */
	public AdmanDB getDB() {
		return this.db;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#getData()
	 */
	@Override
	public String getData() {
		// Returns null when no data is loaded or when it has no raw data.
		return null != db && null != db.getRawData() ? db.getRawData().toString() : null;
	}
	
	public Map<String, String> getDeviceParams() {
		return FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDeviceParams();
	}
	
	/**
	 * Возвращает секцию fullscreen секцию по идентификатору {@code params}
	 * 
	 * @param params
	 *            идентификатор секции
	 * @return fullscreen секция или null
	 * @see FullscreenSection
	 */
	public FullscreenSection getFullscreenSection(String params) {
		if (null != db) {
			Section section = db.getSection(params);
			
			if (section instanceof FullscreenSection) {
				return (FullscreenSection) section;
			}
		}
		
		return null;
	}
	
	/**
	 * Возвращает все fullscreen секции
	 * 
	 * @return массив fullscreen секций или null
	 * @see FullscreenSection
	 */
	public ArrayList<FullscreenSection> getFullscreenSections() {
		// Returns null when nothing is loaded, and an empty list when data is loaded but has no
		// fullscreen sections. getShowcaseSections() behaves the same way.
		if (null != db) {
			ArrayList<FullscreenSection> fullscreenSections = new ArrayList<FullscreenSection>();
			
			for (Section section : db.getSections()) {
				if (section instanceof FullscreenSection) {
					fullscreenSections.add((FullscreenSection) section);
				}
			}
			
			return fullscreenSections;
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#getShowcaseSection(java.lang.String)
	 */
	@Override
	public ShowcaseSection getShowcaseSection(String params) {
		if (null != db) {
			Section section = db.getSection(params);
			
			if (section instanceof ShowcaseSection) {
				return (ShowcaseSection) section;
			}
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#getShowcaseSections()
	 */
	@Override
	public ArrayList<ShowcaseSection> getShowcaseSections() {
		if (null != db) {
			ArrayList<ShowcaseSection> showcaseSections = new ArrayList<ShowcaseSection>();
			
			for (Section section : db.getSections()) {
				if (section instanceof ShowcaseSection) {
					showcaseSections.add((ShowcaseSection) section);
				}
			}
			
			return showcaseSections;
		}
		
		return null;
	}
	
	/**
	 * Возвращает установленый {@link UpdateListener}
	 */
	public UpdateListener getUpdateListener() {
		return updateListener != null ? updateListener.get() : null;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#handleClick(ru.pelraro.android.adman
	 * .models.banners.Banner)
	 */
	@Override
	public void handleClick(Banner banner) {
		if (null != db) {
			db.handleClick(banner, context);
		}
	}
	
	/**
	 * Возвращает true если данные уже загружены
	 */
	@Override
	public boolean hasData() {
		return null != db;
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#init(android.content.Context,
	 * ru.pelraro.android.adman.AdmanParams)
	 */
	@Override
	public void init(Context c, AdmanParams p) {
		Tracer.d("adapter initialize...");
		
		// The application context is kept rather than c, so a long-lived adapter does not hold an
		// Activity.
		this.context = c.getApplicationContext();
		
		this.params = p;
		
		// Start device params data collection.
		FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().collectData(c);
		
		Tracer.d("adapter initialized");
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.adman.IAdmanAdapter#isDestroyed()
	 */
	@Override
	public boolean isDestroyed() {
		return destroyed;
	}
	
	/**
	 * Устанавливает слушатель событий загрузки данных по рекламной системе от
	 * сервера
	 * 
	 * @param updateListener
	 *            слушатель
	 * @see UpdateListener
	 */
	public void setUpdateListener(UpdateListener updateListener) {
		// null clears the listener. Only a weak reference is held, so the caller must keep the
		// listener alive or callbacks silently stop.
		this.updateListener = null;
		
		if (updateListener != null) {
			this.updateListener = new WeakReference<UpdateListener>(updateListener);
		}
	}
	
	/**
	 * Загружает рекламную систему с сервера. Асинхронный метод. При
	 * необходимости следует использовать
	 * {@link AdmanAdapter#setUpdateListener(UpdateListener)}
	 */
	@Override
	public void update() {
		update(false);
	}
	
	/**
	 * Загружает рекламную систему с сервера. Параметр 'forced' определяет
	 * способ загрузки данных. True - принудительная загрузка даже если данные
	 * не устарели. Асинхронный метод. При необходимости следует использовать
	 * {@link AdmanAdapter#setUpdateListener(UpdateListener)}
	 */
	@Override
	public void update(boolean forced) {
		// Data is fetched again when forced, missing or expired. Otherwise the listener gets
		// onUpdate() at once with the cached data.
		if ((forced || null == db || db.isExpired())) {
			// Cleared immediately, so hasData() returns false and the handlers do nothing until
			// the new response arrives.
			db = null;
			
			// A request already in flight is reused, so repeated update() calls do not queue
			// duplicates.
			if (null == adRequest) {
				adRequest = RequestsFactory.getAdRequest(params);
				
				adRequest.setExecuteListener(executeListener);
				
				Sender.addRequest(adRequest, context);
			}
		} else if (updateListener != null) {
			UpdateListener l = updateListener.get();
			
			if (l != null) {
				l.onUpdate();
			}
		}
	}
	
}
