/*
 * Shows an ad page inside a WebView and connects it to the engine's listener in both directions.
 * Commands reach the page as javascript: URLs that call AdmanJS.execute with a JSCall's JSON. The
 * page answers by writing console messages, which chromeClient turns into JSEvents; eventProcessor
 * then routes them to the handlers registered in the constructor. init loads the HTML and sends
 * the init call once the page has finished loading; the page's onReady sets ready, and start then
 * shows adView and sends the start call. Expanding moves adView into an AdDialog, and the dialog's
 * destroy listener puts it back.
 */
package ru.pelraro.android.adman.engines;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.communication.js.JSEventDeserializer;
import ru.pelraro.android.adman.communication.js.JSEventHandler;
import ru.pelraro.android.adman.communication.js.JSEventProcessor;
import ru.pelraro.android.adman.communication.js.calls.DefaultJSCall;
import ru.pelraro.android.adman.communication.js.calls.JSCall;
import ru.pelraro.android.adman.communication.js.calls.JSInitCall;
import ru.pelraro.android.adman.communication.js.calls.JSStartCall;
import ru.pelraro.android.adman.communication.js.calls.JSUpdateBannersCall;
import ru.pelraro.android.adman.communication.js.events.JSAdClickEvent;
import ru.pelraro.android.adman.communication.js.events.JSAdStartEvent;
import ru.pelraro.android.adman.communication.js.events.JSErrorEvent;
import ru.pelraro.android.adman.communication.js.events.JSEvent;
import ru.pelraro.android.adman.communication.js.events.JSExpandEvent;
import ru.pelraro.android.adman.communication.js.events.JSSizeChangeEvent;
import ru.pelraro.android.adman.communication.js.events.JSStatEvent;
import ru.pelraro.android.adman.dialogs.AdDialog;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.net.Sender;
import ru.pelraro.android.adman.providers.FingerprintDataProvider;
import ru.pelraro.android.adman.views.AdView;
import ru.pelraro.android.adman.views.controls.AdInfoButton;

public class WebViewEngine extends AbstractAdEngine {
	private WebView webView;
	private AdView adView;
	private AdDialog dialog;
	private AdInfoButton infoButton;
	/**
	 * Makes sure only the first onPageFinished after init sends JSInitCall; init clears it again.
	 */
	private boolean pageLoaded;
	/**
	 * Maps event type names to handlers; it is cleared and set to null in destroy.
	 */
	private JSEventProcessor eventProcessor = new JSEventProcessor();
	/**
	 * Set by the page's onReady event. Until then, onError and onNoAd are reported as onInitError
	 * instead of onError and onNoAd.
	 */
	private boolean ready;
	/**
	 * Name of the last started section, so updateData can look up the same section in fresh data.
	 */
	private String sectionName;

	/**
	 * Field initializers run before this body, so every handler object and both WebView clients
	 * already exist when they are registered here.
	 */
	public WebViewEngine(RelativeLayout labelsParentView) {
		super("webviewEngine", labelsParentView);
		createViews();

		eventProcessor.addEventHandler("onReady", readyHandler);
		eventProcessor.addEventHandler("onError", errorHandler);
		// onError and onAdError share one handler, which tells them apart by event type.
		eventProcessor.addEventHandler("onAdError", errorHandler);
		eventProcessor.addEventHandler("onExpand", expandHandler);
		// onExpand and onCollapse share expandHandler, which branches on the type.
		eventProcessor.addEventHandler("onCollapse", expandHandler);
		eventProcessor.addEventHandler("onCloseClick", closeHandler);
		eventProcessor.addEventHandler("onComplete", completeHandler);
		eventProcessor.addEventHandler("onNoAd", noAdHandler);
		eventProcessor.addEventHandler("onAdStart", adStartHandler);
		eventProcessor.addEventHandler("onSizeChange", sizeChangeHandler);
		eventProcessor.addEventHandler("onStat", statHandler);
		eventProcessor.addEventHandler("onAdClick", adClickHandler);
		eventProcessor.addEventHandler("onRequestNewAds", requestNewAdsHandler);
	}

	private void createViews() {
		webView = new WebView(getContext());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// JavaScript is needed both for the AdmanJS calls and for the console messages that carry
		// events back.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		// adView wraps the WebView and fills parentView, centered in it; it stays invisible until
		// start.
		adView = new AdView(parentView.getContext());
		adView.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		adView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(layoutParams);
		parentView.addView(adView);

	}

	@Override
	public void init(AdmanParams params, AdmanDB db) {
		super.init(params, db);
		// Cancels any earlier load and resets both flags, so the new page's finish sends a fresh
		// init and readiness is tracked from scratch.
		webView.stopLoading();
		pageLoaded = false;
		ready = false;

		Tracer.d("load page");
		// The init call is not sent here; onPageFinished sends it after the page has loaded.
		webView.loadData(db.getHtml(), "text/html", "utf-8");

	}

	@Override
	public void updateData(AdmanDB db) {
		// Without a started section the info button is removed; otherwise it follows the section's
		// current info URL in the new data.
		if (sectionName != null) {
			updateInfoButton(db.getSection(sectionName));
		} else {
			updateInfoButton((Section) null);
		}
		executeJsCall(new JSUpdateBannersCall(db.getRawData()));
	}

	@Override
	public void start(Section section, Banner[] banners) {
		sectionName = section.getName();
		updateInfoButton(section);
		// Resets the desired size to 0×0, the same value the dialog listener restores after a
		// collapse.
		adView.setDesiredSize(0, 0);
		adView.setVisibility(View.VISIBLE);
		// The Configuration orientation constant is passed to the page unchanged.
		int orientation = adView.getContext().getResources().getConfiguration().orientation;
		executeJsCall(new JSStartCall(section.getName(), banners, orientation));
	}

	@Override
	public void stop() {
		adView.setVisibility(View.INVISIBLE);
		executeJsCall(new DefaultJSCall("stop"));
		// The dialog's onDestroy, which comes after the dismiss, puts adView back into the layout
		// and tells the page it collapsed.
		collapse();
	}

	@Override
	public void pause() {
		executeJsCall(new DefaultJSCall("pause"));
	}

	@Override
	public void resume() {
		executeJsCall(new DefaultJSCall("resume"));
	}

	@Override
	public void destroy() {
		// The isDestroyed guard makes a second call do nothing.
		if (!isDestroyed()) {
			super.destroy();
			// dialog is nulled right after dismiss, so destroyListener's identity check later
			// fails and adView is not put back into parentView, nor is collapse sent to the page.
			collapse();
			dialog = null;
			eventProcessor.clear();
			eventProcessor = null;
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			adView.removeAllViews();
			adView = null;

			// Clients are detached first, so no WebView callback reaches this half-torn-down
			// engine.
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void expand(int width, int height) {
		// An open dialog is dismissed first. Its later onDestroy compares against the field, which
		// by then holds the new dialog, so the old dialog's dismissal leaves adView alone.
		if (dialog != null) {
			collapse();
		}
		Tracer.d("expand ad");
		// A view can have only one parent, so adView is detached before AdDialog receives it.
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		adView.setDesiredSize(width, height);
		dialog = new AdDialog(adView);
		dialog.setOnDestroyListener(destroyListener);
		dialog.show();
	}

	@Override
	public void collapse() {
		// Only dismisses the dialog; moving adView back and telling the page happen in
		// destroyListener.
		if (dialog != null) {
			Tracer.d("collapse ad");
			dialog.dismiss();
		}

	}

	private void resizeAd(int width, int height) {
		Tracer.d("resize ad");
		adView.setDesiredSize(width, height);
		// requestLayout makes the new desired size take effect in the app's own layout.
		adView.requestLayout();
	}

	// Passes the call to the page's AdmanJS object as a javascript: URL
	private void executeJsCall(JSCall jsCall) {
		// After destroy, webView is null and calls are silently dropped.
		if (webView == null) {
			return;
		}
		try {
			// The JSON object text becomes the argument literally, so no quoting is needed; for
			// example, DefaultJSCall("pause") becomes AdmanJS.execute({...}).
			String jsString = "javascript:AdmanJS.execute(" + jsCall.getJSON().toString() + ")";
			Tracer.d(jsString);
			webView.loadUrl(jsString);
		} catch (Throwable th) {
			Tracer.d("fail to execute js call: " + th.getMessage());
			Sender.addException("Internal error: fail to execute JSCall " + jsCall.getType(), getClass().getName(), 50,
					th, "", getContext());
		}
	}

	/**
	 * With a null section or no info URL, the button is removed and dropped. Otherwise it is
	 * created once, added to adView, and only its URL is updated on later calls.
	 */
	private void updateInfoButton(Section section) {
		if ((section == null) || (section.getInfoUrl() == null)) {
			if (infoButton != null) {
				ViewGroup parentView = (ViewGroup) infoButton.getParent();
				if (parentView != null) {
					parentView.removeView(infoButton);
				}
				infoButton = null;
			}

		} else {
			if (infoButton == null) {
				infoButton = new AdInfoButton(getContext());
				adView.addView(infoButton, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			infoButton.setUrl(section.getInfoUrl());
		}
	}

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Tracer.d("js console message: " + consoleMessage.message() + " at line: " + consoleMessage.lineNumber());
			// Returning true marks the message as handled; plain console output that does not
			// deserialize returns false and keeps WebView's default handling.
			JSEvent event = JSEventDeserializer.deserialize(consoleMessage);
			boolean result = false;
			if (event != null) {
				eventProcessor.handleEvent(event);
				result = true;
			}
			return result;
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Later finishes are ignored until init resets the flag. The db check skips the init
			// call if no data has been set.
			if (!pageLoaded) {
				pageLoaded = true;
				Tracer.d("page finished");
				super.onPageFinished(view, url);
				if (db != null) {
					executeJsCall(new JSInitCall(db.getRawData()));
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Tracer.d("page started");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Tracer.d("load failed. error: " + errorCode + " description: " + description + " url: " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load failure is always reported as onError, whatever the ready state.
			if (listener != null) {
				listener.onError(WebViewEngine.this);
			}
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			Tracer.d("scale new: " + newScale + " old: " + oldScale);
		}
	};

	private JSEventHandler readyHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			ready = true;
			if (listener != null) {
				listener.onInit(WebViewEngine.this);
			}
		}
	};

	private JSEventHandler errorHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			// onError is sent to Sender with the higher value and also reaches the listener, as
			// onInitError before ready and onError after. onAdError is only sent to Sender.
			JSErrorEvent errorEvent = (JSErrorEvent) event;
			String msg = "JS error";
			if ((errorEvent != null) && (errorEvent.getError() != null)) {
				msg = msg + ": " + errorEvent.getError();
			}
			String url = "";
			if (db != null) {
				url = db.getUrl();
			}
			if (event.getType().equals("onError")) {
				Sender.addMessage(msg, getClass().getName(), 40, "JSError", url, getContext());
				if (listener != null) {
					if (ready) {
						listener.onError(WebViewEngine.this);
					} else {
						listener.onInitError(WebViewEngine.this);
					}
				}
			} else {
				Sender.addMessage(msg, getClass().getName(), 30, "JSError", url, getContext());
			}
		}
	};

	private JSEventHandler expandHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			// Page sizes are converted with density and rounded. For example, width 160 at density
			// 2.0 gives 320.5, which truncates to 320. If either side is not positive, both stay
			// 0.
			if (event.getType().equals("onExpand")) {
				JSExpandEvent expandEvent = (JSExpandEvent) event;
				int width = 0;
				int height = 0;
				if ((expandEvent.getWidth() > 0) && (expandEvent.getHeight() > 0)) {
					float density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
					width = (int) (expandEvent.getWidth() * density + 0.5F);
					height = (int) (density * expandEvent.getHeight() + 0.5F);
				}
				// With the app layout, the ad is resized in place and the host is asked for the
				// size; otherwise it opens in a dialog.
				if (params.isUseAppLayout()) {
					resizeAd(width, height);
					if (listener != null) {
						listener.onRequestSize(width, height, WebViewEngine.this);
					}
				} else {
					expand(width, height);
					if (listener != null) {
						listener.onExpand(width, height, WebViewEngine.this);
					}
				}
			} else if (event.getType().equals("onCollapse")) {
				// With a dialog open, collapse dismisses it and the page is told via
				// destroyListener; without one, the listener is told directly.
				if (dialog != null) {
					collapse();
				} else if (listener != null) {
					listener.onCollapse(WebViewEngine.this);
				}
			}

		}
	};

	private JSEventHandler closeHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			if (listener != null) {
				listener.onCloseClick(WebViewEngine.this);
			}
		}
	};

	private JSEventHandler completeHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			// Hides the ad when the page reports completion; start makes it visible again.
			adView.setVisibility(View.INVISIBLE);
			if (listener != null) {
				listener.onComplete(WebViewEngine.this);
			}
		}
	};

	private JSEventHandler noAdHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			if (listener != null) {
				// onNoAd before ready counts as a failed init.
				if (ready) {
					listener.onNoAd(WebViewEngine.this);
				} else {
					listener.onInitError(WebViewEngine.this);
				}
			}
		}
	};

	private JSEventHandler adStartHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			JSAdStartEvent jSAdStartEvent = (JSAdStartEvent) event;
			if (listener != null) {
				listener.onAdStart(jSAdStartEvent.getBanners(), jSAdStartEvent.getFormat(), WebViewEngine.this);
			}
		}
	};

	private JSEventHandler adClickHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			// Clicks are dropped while no data has been set.
			if (db != null) {
				JSAdClickEvent clickEvent = (JSAdClickEvent) event;
				if (listener != null) {
					listener.onAdClick(clickEvent.getBannerId(), clickEvent.getFormat(), WebViewEngine.this);
				}
			}

		}
	};

	private JSEventHandler statHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			JSStatEvent statEvent = (JSStatEvent) event;
			if (listener != null) {
				listener.onStat(statEvent.getStats(), WebViewEngine.this);
			}
		}
	};

	private JSEventHandler sizeChangeHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			JSSizeChangeEvent sizeChangeEvent = (JSSizeChangeEvent) event;
			int width = 0;
			int height = 0;
			if ((sizeChangeEvent.getWidth() > 0) && (sizeChangeEvent.getHeight() > 0)) {
				float density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
				width = (int) (sizeChangeEvent.getWidth() * density + 0.5F);
				height = (int) (density * sizeChangeEvent.getHeight() + 0.5F);
			}
			// Unlike onExpand, this always resizes in place, whatever isUseAppLayout says.
			resizeAd(width, height);
			if (listener != null) {
				listener.onRequestSize(width, height, WebViewEngine.this);
			}
		}
	};

	private JSEventHandler requestNewAdsHandler = new JSEventHandler() {

		@Override
		public void handle(JSEvent event) {
			if (listener != null) {
				listener.onRequestNewAds(WebViewEngine.this);
			}
		}
	};

	private AdDialog.OnDestroyListener destroyListener = new AdDialog.OnDestroyListener() {

		@Override
		public void onDestroy(AdDialog adManDialog) {
			Tracer.d("onDestroy AdDialog");
			// The identity check ignores dialogs that were replaced by a newer expand or dropped
			// by destroy. Only the current dialog's end moves adView back to parentView at 0×0 and
			// sends collapse to the page.
			if (dialog == adManDialog) {
				dialog = null;
				ViewGroup parent = (ViewGroup) adView.getParent();
				if (parent != null) {
					parent.removeView(adView);
				}
				adView.setDesiredSize(0, 0);
				if (parentView != null) {
					parentView.addView(adView);
				}
				executeJsCall(new DefaultJSCall("collapse"));
			}
		}
	};
}
