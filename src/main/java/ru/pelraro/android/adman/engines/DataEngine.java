/*
 * Loads ad data through an AdmanAdapter and turns each result into a data-action command for the
 * other engines. A load command either carries data, which is dispatched at once, or starts an
 * adapter update whose listener is attached for that request and removed on its first reply. The
 * command's update flag selects update mode: then only data with banners is passed on, marked as
 * an update, while empty results and errors send nothing. A stop command clears the flag and
 * removes the listener, so a pending reply is dropped.
 */
package ru.pelraro.android.adman.engines;

import android.content.Context;

import ru.pelraro.android.adman.AdmanAdapter;
import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.engines.commands.DataActionCommand;
import ru.pelraro.android.adman.engines.commands.EngineCommand;
import ru.pelraro.android.adman.engines.executors.EngineCommandExecutor;
import ru.pelraro.android.adman.models.AdmanDB;

public class DataEngine extends AbstractEngine {
    private AdmanAdapter adapter;
    /**
     * Taken from the latest load command and read later by the async listener, so a stop in
     * between changes how that reply is handled.
     */
    private boolean updatingForData = false;

    public DataEngine(AdmanParams params, Context context) {
        super("dataEngine", context);
        adapter = new AdmanAdapter();
        adapter.init(context, params);
        addExecutor("dataActionLoadCommand", loadExecutor);
        addExecutor("admanStopCommand", stopExecutor);
    }

    private EngineCommandExecutor loadExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            DataActionCommand dac = (DataActionCommand) command;
            updatingForData = dac.isDataForUpdate();
            if (dac.getData() != null) {
                dispatchData(dac.getData());
            } else {
                requestUpdate();
            }
        }
    };

    private EngineCommandExecutor stopExecutor = new EngineCommandExecutor() {
        @Override
        public void execute(Object command) {
            handleCommand((EngineCommand) command);
        }

        public void handleCommand(EngineCommand command) {
            updatingForData = false;
            adapter.setUpdateListener(null);
        }
    };

    private AdmanAdapter.UpdateListener updateListener = new AdmanAdapter.UpdateListener() {

        @Override
        public void onUpdate() {
            // The listener is removed before the result is handled, so each reply is processed
            // only once.
            adapter.setUpdateListener(null);
            AdmanDB db = adapter.getDB();
            if (db != null) {
                dispatchData(db);
            } else {
                if (!updatingForData) {
                    sendCommand(new DataActionCommand("dataActionNoDataCommand"));
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            adapter.setUpdateListener(null);
            // In update mode a failed refresh is silent; only a first load reports the error.
            if (!updatingForData) {
                sendCommand(new DataActionCommand("dataActionErrorCommand"));
            }
        }
    };

    private void requestUpdate() {
        adapter.setUpdateListener(updateListener);
        adapter.update(true);
    }

    private void dispatchData(AdmanDB db) {
        boolean hasBanners = db.hasBanners();
        // Update mode forwards only data with banners. A first load also needs non-null HTML,
        // otherwise it reports an error; data without banners reports no data.
        if (updatingForData) {
            if (hasBanners) {
                sendCommand(new DataActionCommand("dataActionReadyCommand", db, true));
            }
        } else if (hasBanners) {
            if (db.getHtml() != null ) {
                sendCommand(new DataActionCommand("dataActionReadyCommand", db));
            } else {
                sendCommand(new DataActionCommand("dataActionErrorCommand"));
            }
        } else {
            sendCommand(new DataActionCommand("dataActionNoDataCommand"));
        }
    }

    @Override
    public void destroy() {
        if (!isDestroyed()) {
            super.destroy();
            // The adapter is destroyed only on the first destroy call, because isDestroyed guards
            // it.
            adapter.destroy();
            adapter = null;
        }
    }
}
