/*
 * Runs the app's first data loads as a started service and keeps a static flag per Task that is
 * true while that load is pending. onStartCommand resets the flags, marks the requested tasks (all
 * of them when none are given), then starts the market chain and the two promo fetches side by
 * side. Each branch of each load ends in finishTask, which clears the flag, sends a local
 * broadcast with the task's action and stops the service once no flag is true. The static start
 * methods and isRunning read the same map, so callers can check progress without a receiver.
 */
package ru.lorrevio.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.purchase.IabHelper;
import com.android.vending.purchase.IabResult;
import com.android.vending.purchase.Inventory;
import com.android.vending.purchase.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.model.promo.PromoMambaResponse;
import ru.lorrevio.client.model.purchase.MarketProduct;
import ru.lorrevio.client.model.purchase.Product;
import ru.lorrevio.client.model.purchase.ProductsResponse;
import ru.lorrevio.client.util.MarketUtils;
import ru.lorrevio.client.util.PromoUtils;

/**
 * Загрузчик данных. Получает все необходимые данные для первичной работы приложения сразу после запуска. Загрузку данных
 * можно отслеживать через BroadcastReceiver, а так же в любой момент без использования BroadcastReceiver через метод
 * isRunning(Task).
 */
public class StartupDataService extends Service {
	/** Список задач, которые выполняет сервис */
	public enum Task {
		/**
		 * Each action string is both a value callers may pass to start(Context, String...) and the
		 * local broadcast action sent when that task finishes.
		 */
		MARKET("STARTUP_MARKET"),
		PROMO_UNILEAD("STARTUP_PROMO_UNILEAD"),
		PROMO_MAMBA("STARTUP_PROMO_MAMBA");

		public final String action;

		private Task(String action) {
			this.action = action;
		}
	}

	/**
	 * Static, so it outlives the service instance; null until the first onStartCommand, then it
	 * holds one entry per Task, true meaning still pending. Entries stay false after the service
	 * stops.
	 */
	private static Map<Task, Boolean> taskStates;

	public StartupDataService() {
	}


	/**
	 * Запускает сервис на получение данных. При запуске не передаётся никакой незаконченной работы, уже запущенная
	 * работа не пересоздаётся.
	 *
	 * @param context контекст
	 * @return true, если работа запущена
	 */
	public static boolean start(Context context) {
		boolean result;

		// Returns false while any task is still pending, so a second call does not restart loads
		// already in progress.
		if (isRunning()) {
			result = false;
		} else {
			context.startService(new Intent(context, StartupDataService.class));
			result = true;
		}

		return result;
	}

	/**
	 * Запускает сервис на получение данных. При запуске передается список задач для выполнения, уже запущенная
	 * работа не пересоздаётся. Ожидается, что newStartupTasks может содержать только поля из enum
	 * {@link Task}, а неизвестные задачи будут проигнорированны.
	 *
	 * @param context         контекст
	 * @param newStartupTasks приоритетные задачи от клиента
	 * @return true, если работа запущена
	 */
	public static boolean start(Context context, String... newStartupTasks) {
		boolean result;

		if (isRunning()) {
			result = false;
		} else {
			Intent intent = new Intent(context, StartupDataService.class);
			// With no tasks, the extra is left out and onStartCommand runs every task.
			if (newStartupTasks != null && newStartupTasks.length > 0) {
				intent.putExtra("EXTRA_STARTUP_ACTIONS", newStartupTasks);
			}
			context.startService(intent);
			result = true;
		}

		return result;
	}

	@Override
	public int onStartCommand(Intent startIntent, int flags, final int startId) {
		// Every start command discards the flags of any earlier command.
		if (taskStates == null) {
			taskStates = new HashMap<Task, Boolean>();
		} else {
			taskStates.clear();
		}

		String[] startupActions = startIntent.getStringArrayExtra("EXTRA_STARTUP_ACTIONS");
		if (startupActions != null && startupActions.length > 0) {
			// Every Task gets an entry. A false written on a mismatch is replaced by true when a
			// later action matches. For example, with {"STARTUP_PROMO_MAMBA", "STARTUP_MARKET"},
			// MARKET is set to false, then to true; PROMO_UNILEAD ends false. Unknown strings
			// never match, so they only produce false.
			for (Task task : Task.values()) {
				for (String action : startupActions) {
					if (task.action.equals(action)) {
						taskStates.put(task, true);
						break;
					}
					taskStates.put(task, false);
				}
			}
		} else {
			for (Task task : Task.values()) {
				taskStates.put(task, true);
			}
		}

		final ApiFacade api = ApiFacade.getInstance();
		final StartupDataService service = this;

		// Продуты - цены, списки подписок и покупок
		if (taskStates.get(Task.MARKET)) {
			// The false request yields the products stored as non-subscription, and the nested
			// true request yields the subscriptions. The second request is sent only after the
			// first one succeeds.
			api.getProducts(false, new Callback() {
				@Override
				public void success(Object result, Response response) {
					handleProductsResponse((ProductsResponse) result, response);
				}

				public void handleProductsResponse(final ProductsResponse productsResponseCoins, final Response response) {
					// An API error ends the task without saving anything, while a transport
					// failure (see failure below) saves null.
					if (productsResponseCoins != null && !productsResponseCoins.isApiError()) {
						api.getProducts(true, new Callback() {
							@Override
							public void success(Object result, Response response) {
								handleProductsResponse((ProductsResponse) result, response);
							}

							public void handleProductsResponse(final ProductsResponse productsResponseSubscription, Response response) {
								if (productsResponseSubscription != null && !productsResponseSubscription.isApiError()) {
									// Billing setup runs only after both product lists have
									// arrived, because the inventory query needs their ids.
									final IabHelper iabHelper = new IabHelper(service);
									iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
										public void onIabSetupFinished(IabResult result) {
											if (result.isFailure()) {
												finishTask(Task.MARKET);
											} else {
												// Both id lists are merged so that one inventory
												// query, with details requested, covers coins and
												// subscriptions.
												List<String> additionalProducts = new ArrayList<String>();
												for (Product product : productsResponseCoins.products) {
													additionalProducts.add(product.productId);
												}
												for (Product product : productsResponseSubscription.products) {
													additionalProducts.add(product.productId);
												}
												iabHelper.queryInventoryAsync(true, additionalProducts,
														new IabHelper.QueryInventoryFinishedListener() {
															public void onQueryInventoryFinished(IabResult result, Inventory inv) {
																if (result.isFailure()) {
																	finishTask(Task.MARKET);
																} else {
																	// Ids the store returned no details for are skipped.
																	// Coin products come first, then subscriptions, each
																	// in server order.
																	List<MarketProduct> products = new ArrayList<MarketProduct>();
																	for (Product product : productsResponseCoins.products) {
																		if (inv.hasDetails(product.productId)) {
																			SkuDetails skuDetails = inv.getSkuDetails(product.productId);
																			products.add(new MarketProduct(product.productId, false,
																					skuDetails.getPrice(), skuDetails.getDescription(), product.coins));
																		}
																	}
																	for (Product product : productsResponseSubscription.products) {
																		if (inv.hasDetails(product.productId)) {
																			SkuDetails skuDetails = inv.getSkuDetails(product.productId);
																			products.add(new MarketProduct(product.productId, true,
																					skuDetails.getPrice(), skuDetails.getDescription(), product.coins));
																		}
																	}
																	saveMarketProducts(products);
																	// MARKET stays pending until consuming purchases
																	// reports success or failure; onStart does nothing.
																	MarketUtils.consumePurchases(api, iabHelper, new MarketUtils.MarketCallback() {
																		public void onStart() {
																		}

																		public void onSuccess() {
																			finishTask(Task.MARKET);
																		}

																		public void onFailure() {
																			finishTask(Task.MARKET);
																		}
																	});
																}
															}
														});
											}
										}
									});
								} else {
									finishTask(Task.MARKET);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								saveMarketProducts(null);
								finishTask(Task.MARKET);
							}
						});
					} else {
						finishTask(Task.MARKET);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					saveMarketProducts(null);
					finishTask(Task.MARKET);
				}
			});
		}

		// Партнёрское промо
		if (taskStates.get(Task.PROMO_UNILEAD)) {
			// When the promo is disabled or not stale, the task finishes at once, which still
			// sends its broadcast.
			if (PromoUtils.isUnileadEnabled() && PromoUtils.isUnileadStale()) {
				// The first attempt passes 10 * 1000L = 10000. On failure it is retried once with
				// 20000, and a second failure saves null.
				api.getUnileadPromo(10 * 1000L, new Callback() {
					@Override
					public void success(Object result, Response response) {
						handleUnileadPromo((String) result, response);
					}

					public void handleUnileadPromo(String result, Response response) {
						savePromoUnilead(result);
						finishTask(Task.PROMO_UNILEAD);
					}

					@Override
					public void failure(RetrofitError error) {
						api.getUnileadPromo(20 * 1000L, new Callback() {
							@Override
							public void success(Object result, Response response) {
								handleUnileadPromo((String) result, response);
							}

							public void handleUnileadPromo(String result, Response response) {
								savePromoUnilead(result);
								finishTask(Task.PROMO_UNILEAD);
							}

							@Override
							public void failure(RetrofitError error) {
								savePromoUnilead(null);
								finishTask(Task.PROMO_UNILEAD);
							}
						});
					}
				});
			} else {
				finishTask(Task.PROMO_UNILEAD);
			}
		}

		// Собственное промо
		if (taskStates.get(Task.PROMO_MAMBA)) {
			if (PromoUtils.isMambaEnabled() && PromoUtils.isMambaStale()) {
				// The same one-retry scheme as the partner promo: 10000, then 20000, then null on
				// a second failure.
				api.getMambaPromo(10 * 1000L, new Callback() {
					@Override
					public void success(Object result, Response response) {
						handleMambaPromo((PromoMambaResponse) result, response);
					}

					public void handleMambaPromo(PromoMambaResponse result, Response response) {
						savePromoMamba(result);
						finishTask(Task.PROMO_MAMBA);
					}

					@Override
					public void failure(RetrofitError error) {
						api.getMambaPromo(20 * 1000L, new Callback() {
							@Override
							public void success(Object result, Response response) {
								handleMambaPromo((PromoMambaResponse) result, response);
							}

							public void handleMambaPromo(PromoMambaResponse result, Response response) {
								savePromoMamba(result);
								finishTask(Task.PROMO_MAMBA);
							}

							@Override
							public void failure(RetrofitError error) {
								savePromoMamba(null);
								finishTask(Task.PROMO_MAMBA);
							}
						});
					}
				});
			} else {
				finishTask(Task.PROMO_MAMBA);
			}
		}

		// START_NOT_STICKY: if the process is killed, the system does not restart the service, and
		// the static flags are lost with the process.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	/**
	 * Проверяет статус выполнения конкретной задачи
	 *
	 * @param task интересующая задача
	 * @return true, если задача выполняется
	 */
	public static boolean isRunning(Task task) {
		// Returns false before the first start. After that, every Task has an entry, so the
		// Boolean always unboxes to a value.
		return taskStates != null ? taskStates.get(task) : false;
	}

	/**
	 * Проверяет статус выполнения сервиса
	 *
	 * @return true, если хотя бы одна задача выполняется. false, если все задачи сервиса завершены.
	 */
	public static boolean isRunning() {
		// True as soon as any flag is true. After every task has finished, all entries are false,
		// so this returns false and start may run again.
		boolean result = false;

		if (taskStates != null) {
			for (Task task : Task.values()) {
				if (isRunning(task)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Each save method writes one setting and commits at once, so every finished task is persisted
	 * on its own, even if other tasks are still pending.
	 */
	private void saveMarketProducts(List<MarketProduct> predefinedProducts) {
		MambaApplication.getSettings().setProducts(predefinedProducts);
		MambaApplication.getSettings().commitUpdates();
	}

	private void savePromoUnilead(String unileadPromo) {
		MambaApplication.getSettings().setPromoUnilead(unileadPromo);
		MambaApplication.getSettings().commitUpdates();
	}

	private void savePromoMamba(PromoMambaResponse mambaPromo) {
		MambaApplication.getSettings().setPromoMamba(mambaPromo);
		MambaApplication.getSettings().commitUpdates();
	}

	private void finishTask(Task task) {
		// The flag is cleared before the broadcast, so a receiver calling isRunning(task) already
		// sees false.
		taskStates.put(task, false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(task.action));
		// The last task to finish stops the service. Tasks that were not requested start as false,
		// so they do not hold it open.
		if (!isRunning()) {
			stopSelf();
		}
	}

}
