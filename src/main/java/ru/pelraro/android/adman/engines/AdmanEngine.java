/*
 * Coordinates ad display: it receives named commands, keeps its state in an AdmanStatus, drives
 * the registered ad engines and passes their callbacks on to the Adman listener. The start command
 * attaches one shared listener to each registered engine. A data-ready command then either hands
 * fresh data to the current engine or calls init on every engine and counts the replies until all
 * have answered. Only a fully successful init round marks the status ready, which the show command
 * needs before it picks an engine by section type and starts it. Pause, resume and stop act only
 * after a successful start, and most engine callbacks are ignored unless they come from the
 * current engine.
 */
package ru.pelraro.android.adman.engines;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.engines.commands.AdmanStartCommand;
import ru.pelraro.android.adman.engines.commands.AdmanStopCommand;
import ru.pelraro.android.adman.engines.commands.DataActionCommand;
import ru.pelraro.android.adman.engines.commands.EngineCommand;
import ru.pelraro.android.adman.engines.executors.EngineCommandExecutor;
import ru.pelraro.android.adman.enums.Engines;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;
import ru.pelraro.android.adman.net.Sender;
import ru.pelraro.android.adman.utils.AdmanStatus;

public class AdmanEngine extends AbstractEngine {
    private Adman adman;
    private AdmanParams params;
    private AdmanStatus status = new AdmanStatus();
    private AdmanDB admanDb;
    /**
     * Null until the start command fills it from the pool; the data-ready and show handlers
     * iterate it, so the start command has to run before them.
     */
    private ArrayList<AdEngine> adEngines;
    /**
     * Engine picked by the last show command; listener callbacks compare against it by identity to
     * drop events from other engines.
     */
    private AdEngine currentAdEngine;
    /**
     * Set to the engine count before an init round and decremented by every onInit and
     * onInitError; the round is reported when it reaches zero. With no registered engines it
     * starts at zero and no callback arrives, so the status never becomes ready.
     */
    private int pendingInitCount;
    /**
     * Set by any failed init so that the last reply of the round still reports a load error, even
     * if that last reply was a success.
     */
    private boolean initFailed;

    public AdmanEngine(Adman adman, AdmanParams params) {
        super("admanEngine", adman.getContext());
        this.adman = adman;
        this.params = params;

        // Each command name is bound to one executor; a command reaches an executor only if its
        // name matches one of these strings exactly.
        addExecutor("startEngineCommand", startExecutor);
        addExecutor("dataActionReadyCommand", dataReadyExecutor);
        addExecutor("dataActionNoDataCommand", noDataExecutor);
        addExecutor("dataActionErrorCommand", dataErrorExecutor);
        addExecutor("admanStartCommand", showAdExecutor);
        addExecutor("admanStopCommand", stopExecutor);
        addExecutor("admanPauseCommand", pauseExecutor);
        addExecutor("admanResumeCommand", resumeExecutor);
    }
        
    private EngineCommandExecutor startExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            // для кажного зарегистрированного необходимо установить и подключить слушалку нотификации
            // реальный init дернем только после data ready
            adEngines = ((AdmanEnginesPool) getPool()).getRegisteredAdEngines();
            // This replaces any earlier list, and every engine gets the same listener, which tells
            // engines apart only by reference.
            AdEngine ae;
            for (Iterator<AdEngine> i = adEngines.iterator(); i.hasNext(); ) {
                ae = i.next();
                ae.setListener(adEngineListener);
            }
        }
    };

    private EngineCommandExecutor dataReadyExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            DataActionCommand dac = (DataActionCommand) command;
            admanDb = dac.getData();

            // Update data goes straight to the current engine without re-init; if nothing has been
            // shown yet, an update is handled like a first load and re-inits every engine.
            if (dac.isDataForUpdate() && currentAdEngine != null) {
                currentAdEngine.updateData(admanDb);
            } else {
                // дернем от всех на инициализацию
                pendingInitCount = adEngines.size();
                // The counter and failure flag are reset before the first init call, so replies
                // that arrive while the loop is still running are counted against this round.
                initFailed = false;
                AdEngine ae;
                for (Iterator<AdEngine> i = adEngines.iterator(); i.hasNext(); ) {
                    ae = i.next();
                    ae.init(params, admanDb);
                }
            }
        }
    };

    private EngineCommandExecutor noDataExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            // Clearing the status makes later show commands log "not ready" until a new load
            // succeeds.
            status.reset();
            if (adman.getListener() != null) {
                adman.getListener().onNoAd();
            }
        }
    };

    private EngineCommandExecutor dataErrorExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            // Same reset as for no data, but the listener is told about a load error instead of a
            // missing ad.
            status.reset();
            if (adman.getListener() != null) {
                adman.getListener().onLoadError();
            }
        }
    };

    private EngineCommandExecutor showAdExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            // Ready is set only by notifyLoadResult, so a show before a complete, successful init
            // round is only logged.
            if (!status.isReady()) {
                Tracer.d("not ready");
            } else {
                AdmanStartCommand asc = (AdmanStartCommand) command;

                boolean showNoAd = false;
                if (admanDb == null) {
                    showNoAd = true;
                } else {
                    String format = asc.getFormat();
                    Section section = admanDb.getSection(format);
                    if (section == null) {
                        showNoAd = true;
                    } else {
                        ArrayList<Banner> banners = section.getBanners();
                        // Excluded banners are removed from the list the section returns before
                        // the count check. For example, with 3 banners of which all 3 are
                        // excluded, the size is 0 and the listener gets onNoAd.
                        Banner[] excludeBanners = asc.getExcludeBanners();
                        if (excludeBanners != null) {
                            for (Banner eb : excludeBanners) {
                                banners.remove(eb);
                            }
                        }
                        if (banners.size() > 0) {
                            // The engine is chosen by section type; when no registered engine
                            // matches, the result is null and the show ends as no ad.
                            currentAdEngine = findAdEngineForSection(section);
                            if (currentAdEngine == null) {
                                showNoAd = true;
                            } else {
                                // Started is set before start() is called, so pause, resume and
                                // stop are accepted from this point on.
                                status.setStarted(true);
                                currentAdEngine.start(section, excludeBanners);
                            }
                        } else {
                            showNoAd = true;
                        }
                    }
                }
                // Every no-ad case (no data, unknown format, no banners left, no matching engine)
                // ends here, so the listener hears about it once.
                if (showNoAd) {
                    Tracer.d("no ad to show");
                    if (adman.getListener() != null) {
                        adman.getListener().onNoAd();
                    }
                }
            }
        }
    };

    private EngineCommandExecutor pauseExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            // Pause works only on a started ad that is not paused yet; a repeated pause is only
            // logged.
            if (!status.isStarted()) {
                Tracer.d("not started");
            } else if (!status.isPaused()) {
                status.setPaused(true);
                currentAdEngine.pause();
            } else {
                Tracer.d("already paused");
            }
        }
    };

    private EngineCommandExecutor resumeExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            // Resume mirrors pause: it acts only when started and paused.
            if (!status.isStarted()) {
                Tracer.d("not started");
            } else if (status.isPaused()) {
                status.setPaused(false);
                currentAdEngine.resume();
            } else {
                Tracer.d("already started");
            }
        }
    };

    private EngineCommandExecutor stopExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            if (!status.isStarted()) {
                Tracer.d("not started");
            } else {
                // Both flags are cleared so that later pause, resume or stop commands are refused
                // until the next show.
                status.setPaused(false);
                status.setStarted(false);
                currentAdEngine.stop();
            }
        }
    };

    private AdEngine.AdEngineListener adEngineListener = new AdEngine.AdEngineListener() {
        @Override
        public void onError(AdEngine adEngine) {
            if (adEngine == currentAdEngine) {
                // The current engine is shut down through the stop command, so it takes the same
                // path as a user stop and clears the flags.
                sendCommand(new AdmanStopCommand());
                if (adman.getListener() != null) {
                    adman.getListener().onError();
                }
            }
        }

        @Override
        public void onInit(AdEngine adEngine) {
            // The last reply of the round decides the outcome. For example, with 3 engines where
            // the second fails: 3→2 with the failure flag set, then 1, then 0 in onInit, which
            // sees the flag and reports onLoadError.
            pendingInitCount--;
            if (pendingInitCount == 0) {
                if (initFailed) {
                    status.reset();
                    if (adman.getListener() != null) {
                        adman.getListener().onLoadError();
                    }
                } else {
                    notifyLoadResult();
                }
            }
        }

        @Override
        public void onInitError(AdEngine adEngine) {
            pendingInitCount--;
            // The flag is set before the zero check, so if this is the last reply the load error
            // is reported here; otherwise the last onInit reports it.
            initFailed = true;
            if (pendingInitCount == 0) {
                status.reset();
                if (adman.getListener() != null) {
                    adman.getListener().onLoadError();
                }
            }
        }

        @Override
        public void onNoAd(AdEngine adEngine) {
            if (adEngine == currentAdEngine) {
                // Started and paused are cleared so later pause, resume and stop commands are
                // rejected instead of reaching a stopped engine.
                status.setPaused(false);
                status.setStarted(false);
                adEngine.stop();
                if (adman.getListener() != null) {
                    adman.getListener().onNoAd();
                }
            }
        }

        @Override
        public void onRequestNewAds(AdEngine adEngine) {
            if (adEngine == currentAdEngine) {
                // The true flag makes DataEngine load in update mode, and the resulting ready
                // command is routed to updateData on this engine instead of re-initialising all
                // engines.
                sendCommand(new DataActionCommand("dataActionLoadCommand", true));
            }
        }

        @Override
        public void onRequestSize(int width, int height, AdEngine adEngine) {
        }

        @Override
        public void onAdClick(Banner banner, AdEngine adEngine) {
            // The click is reported to the listener before admanDb handles it, and only for a
            // non-null banner from the current engine.
            if (adEngine == currentAdEngine && banner != null && admanDb != null) {
                if (adman.getListener() != null) {
                    adman.getListener().onClick();
                }
                admanDb.handleClick(banner, getContext());
            }
        }

        @Override
        public void onAdClick(String bannerId, String sectionName, AdEngine adEngine) {
            if (adEngine == currentAdEngine && admanDb != null) {
                // Every showcase section clears the notification flag for this banner id. The
                // banner itself is looked up by section name, so if several sections share that
                // name, the last match wins.
                ArrayList<Section> admanSections = admanDb.getSections();
                Banner banner = null;
                for (Section s : admanSections) {
                    if (s instanceof ShowcaseSection) {
                        ((ShowcaseSection) s).setBannerHasNotification(bannerId, false);
                    }
                    if (s.getName().equals(sectionName)) {
                        banner = s.getBanner(bannerId);
                    }
                }
                if (banner != null) {
                    if (adman.getListener() != null) {
                        adman.getListener().onClick();
                    }
                    admanDb.handleClick(banner, getContext());
                }
            }
        }

        @Override
        public void onExpand(int widthDp, int heightDp, AdEngine adEngine) {
        }

        @Override
        public void onCollapse(AdEngine adEngine) {
        }

        @Override
        public void onAdStart(Banner banner, Section section, AdEngine adEngine) {
            if (adEngine == currentAdEngine && admanDb != null) {
                // Impressions are recorded only for the current engine and only while data is
                // loaded.
                admanDb.adShowsHandler(banner, getContext());
            }
        }

        @Override
        public void onAdStart(String[] bannerIds, String section, AdEngine adEngine) {
            if (adEngine == currentAdEngine && admanDb != null) {
                admanDb.adShowsHandler(bannerIds, section, getContext());
            }
        }

        @Override
        public void onStat(List<String> eventStatList, AdEngine adEngine) {
            // Stats are forwarded whichever engine sends them.
            Sender.addStat(eventStatList, getContext());
        }

        @Override
        public void onComplete(AdEngine adEngine) {
            if (adEngine == currentAdEngine) {
                // Completion clears both flags, so later pause, resume and stop commands are only
                // logged.
                status.setStarted(false);
                status.setPaused(false);
                if (adman.getListener() != null) {
                    adman.getListener().onComplete();
                }
            }
        }

        @Override
        public void onCloseClick(AdEngine adEngine) {
            if (currentAdEngine == adEngine) {
                if (adman.getListener() != null) {
                    adman.getListener().onClose();
                }
                // With the app layout in use, a close ends the ad and is reported as complete.
                // Otherwise the engine is only collapsed and keeps its started status.
                if (params.isUseAppLayout()) {
                    adEngine.stop();
                    if (adman.getListener() != null) {
                        adman.getListener().onComplete();
                    }
                } else {
                    adEngine.collapse();
                }
            }
        }
    };

    /**
     * Maps the section type to an engine type through Engines, using the params, and returns the
     * first registered engine of that type in list order, or null if there is none.
     */
    private AdEngine findAdEngineForSection(Section section) {
        AdEngine res = null;
        String engineType = Engines.getAdTypeForSection(section.getType(), params);
        for (Iterator<AdEngine> i = adEngines.iterator(); i.hasNext(); ) {
            AdEngine ae = i.next();
            if (ae.getType().equals(engineType)) {
                res = ae;
                break;
            }
        }
        return res;
    }

    private void notifyLoadResult() {
        // Ready is set even when no listener is attached, so show commands work after a successful
        // load either way.
        status.setReady(true);
        if (adman.getListener() != null) {
            if (admanDb == null) {
                adman.getListener().onNoAd();
            } else {
                ArrayList<Section> sections = admanDb.getSections();
                // Banners are summed over all sections. For example, sections with 0 and 2 banners
                // give 2 and lead to onLoadComplete; only a total of 0 leads to onNoAd.
                int count = 0;
                ArrayList<String> sectionNotifications = new ArrayList<String>();
                for (Section s : sections) {
                    count += s.getBannersCount();
                    if (s instanceof ShowcaseSection) {
                        if (((ShowcaseSection) s).isHasNotification()) {
                            sectionNotifications.add(s.getName());
                        }
                    }
                }
                if (count == 0) {
                    adman.getListener().onNoAd();
                } else {
                    adman.getListener().onLoadComplete();
                }
            }
        }
    }

    @Override
    public void destroy() {
        // A second destroy does nothing. Each engine's listener is removed first, so callbacks
        // that arrive later no longer reach this object.
        if (!isDestroyed()) {
            super.destroy();
            adman = null;
            params = null;
            status = null;
            admanDb = null;
            if (adEngines != null) {
                for (AdEngine ae : adEngines) {
                    ae.setListener(null);
                }
                adEngines.clear();
            }
            adEngines = null;
            currentAdEngine = null;
        }
    }
}
