/*
 * Opens the channel app and passes channel data changes on to the shared ChannelAppModel. The
 * constructor registers the controller with ChannelProcessor as a channel listener and stores it
 * in ChannelCache. openApp re-activates an init or main frame that is already open. Otherwise it
 * loads model data on a pool thread, then opens the init frame when there are no user accounts or
 * the main frame when there are. Once the main frame has loaded, runAfterOpen applies the pending
 * account and callback. Pending state is guarded by the controller's monitor, and afterMainClose
 * undoes the registrations once the app has really closed.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.init.ChannelInitFrame;
import com.dordenia.app.channel.model.AccountItem;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ChannelContactHelper;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

import javax.swing.SwingUtilities;

public class ChannelAppController implements ChannelListener {

    /**
     * Taken from ChannelCache when a model is already cached; the constructor creates a new one
     * when the cache has none.
     */
    private ChannelAppModel appModel = ChannelCache.getClassSingle(ChannelAppModel.class);

    /**
     * Set by every openApp call. When false, openMainFrame launches the app through OAppManager.
     * When true, openInitFrame closes the cached main frame.
     */
    private boolean fromApp;
    /**
     * The account to show and the work to do once the main frame has loaded (openApp with a
     * callback); null when none is pending.
     */
    private String openAccountId;
    private Runnable afterOpen;

    public ChannelAppController() {
        if (appModel == null) {
            appModel = new ChannelAppModel();
        }

        ChannelProcessor.addContactsListener(ChannelCache.getClassSingle(ChannelContactHelper.class));
        ChannelProcessor.addChannelListener(this);
        // Registers this instance so other code can look the controller up by class.
        ChannelCache.setClassSingle(this);
    }

    /**
     * Sets the locate data under the controller lock and queues openApp(false) on the event
     * thread. About three seconds later it clears the locate data, so an open that takes longer
     * finds it already gone.
     */
    public void openAppAndLocate(final JSONObject locateJson) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ChannelAppController.this) {
                    appModel.setLocateJson(locateJson, false);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            openApp(false);
                        }
                    });
                }

                try {
                    // The fixed delay is swallowed if interrupted, and clearLocate still runs
                    // afterwards.
                    Thread.sleep(3000);
                } catch (Exception ex) {

                }
                appModel.clearLocate();
            }
        });
    }

    /**
     * Opens the app as openApp(fromApp) does; once the main frame has loaded, the account of
     * accountId (when given) is made current and afterOpen runs on the event thread.
     */
    public synchronized void openApp(boolean fromApp, String accountId, Runnable afterOpen) {
        // These overwrite any earlier pending pair, so when two requests arrive before the frame
        // loads, only the last callback runs.
        this.openAccountId = accountId;
        this.afterOpen = afterOpen;
        openApp(fromApp);
    }

    public synchronized void openApp(boolean fromApp) {
        this.fromApp = fromApp;

        // An open init frame is only re-activated; any pending callback stays stored until a later
        // runAfterOpen.
        if (null != ChannelCache.getClassSingle(ChannelInitFrame.class)) {
            ChannelCache.getClassSingle(ChannelInitFrame.class).active();
            return;
        }
        // The main frame is already loaded, so pending account switching and the callback run now,
        // on a pool thread because they may load account data.
        if (null != ChannelCache.getClassSingle(ChannelIFrame.class)) {
            ChannelCache.getClassSingle(ChannelIFrame.class).active();
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    runAfterOpen();
                }
            });
            return;
        }

        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                synchronized (ChannelAppController.this) {
                    // Initial loading happens only once; later opens reuse the loaded model.
                    if (!appModel.isInitLoaded()) {
                        appModel.initLoad();
                    }
                    // No user accounts means the init frame is opened instead of the main frame.
                    if (appModel.getUserAccounts().isEmpty()) {
                        openInitFrame();
                    } else {
                        openMainFrame();
                    }
                }
            }
        });
    }

    private void openMainFrame() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!fromApp) {
                    OAppManager.getInstance().execApplication("OriChannel", new Object[0]);
                }
                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        // Loading for the app completes before runAfterOpen, so the account lookup
                        // sees the loaded account items.
                        appModel.loadForApp();
                        runAfterOpen();
                    }
                });
            }
        });
    }

    /**
     * Example: with openAccountId "a1", the item whose account id is "a1" becomes current and its
     * data is loaded; then the callback is queued on the event thread. If no item matches, the
     * current account is unchanged but the callback still runs. Both fields are cleared
     * afterwards, so a callback runs at most once.
     */
    private synchronized void runAfterOpen() {
        // Without a callback nothing happens, even when an account id is pending.
        if (afterOpen == null) {
            return;
        }
        if (openAccountId != null) {
            for (AccountItem accountItem : appModel.getAccountItems()) {
                if (openAccountId.equals(accountItem.getAccount().getId())) {
                    appModel.changeCurAccountItem(accountItem);
                    appModel.loadForAccount();
                    break;
                }
            }
        }
        SwingUtilities.invokeLater(afterOpen);
        afterOpen = null;
        openAccountId = null;
    }

    private void openInitFrame() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ChannelInitFrame initFrame = ChannelCache.getClassSingle(ChannelInitFrame.class);
                if (initFrame == null) {
                    initFrame = new ChannelInitFrame();
                    initFrame.open();
                } else {
                    initFrame.active();
                }
                // When opened from within the app, the cached main frame is closed so the init
                // frame takes its place.
                if (fromApp) {
                    ChannelCache.getClassSingle(ChannelIFrame.class).close();
                }
            }
        });

    }

    public void afterMainClose() {
        // Listeners and cached singletons are released only when ChannelCache reports the app
        // really closed.
        if (ChannelCache.checkAppRealClose()) {
            ChannelProcessor.removeChannelListener(this);
            ChannelProcessor.removeContactsListener(ChannelCache.getClassSingle(ChannelContactHelper.class));
            ChannelCache.clear();
        }
    }

    public void dataChange(ChannelEvent ce) {
        // The model always handles the event first; the extra work below applies only to account
        // additions.
        appModel.dataChange(ce);

        if (ce.getEventID() == ChannelEvent.ACCOUNT_ADD) {
            // Without an open main frame there is nothing to switch, so the new account is not
            // made current.
            if (null == ChannelCache.getClassSingle(ChannelIFrame.class)) {
                return;
            }
            List<AccountItem> accountItems = appModel.getAccountItems();
            for (AccountItem accountItem : accountItems) {
                // The new account is found by equals against the event's data and becomes the
                // current item.
                if (accountItem.getAccount().equals(ce.getData())) {
                    appModel.changeCurAccountItem(accountItem);
                    break;
                }
            }
            // Loading and polling the new account run off the event thread.
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    appModel.loadForAccount();
                    appModel.pollCurAccount();
                }
            });
        }
    }
}
