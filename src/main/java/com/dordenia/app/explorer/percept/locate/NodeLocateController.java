/*
 * Drives a node-locate search box: keystrokes and text edits from the field decide whether a popup
 * menu lists past searches (when the field is blank) or, after a 200 ms pause in typing, the
 * matches for the current text. Menu item actions come back through actionPerformed and either
 * delete history entries or navigate the explorer to a node path and make the target blink.
 * History is held in NodeLocateModel and mirrored to storage through OISEditorProcessor on
 * FixedThreadPool threads, while the blink steps are posted back to the Swing thread with
 * invokeLater.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.data.constant.LocateHistoryType;
import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.os.im.InputMethodUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;

public class NodeLocateController implements ActionListener, SearchFieldListener {

    private NodeLocateField field;

    private NodeLocateMenu menu;

    private NodeLocateModel model;

    /**
     * Single debounce timer, created lazily by showLocateList and reused for every later
     * keystroke.
     */
    private Timer matchTimer;

    /**
     * The model's cache is loaded on a pool thread, so the menu can be built before that load has
     * finished.
     */
    public NodeLocateController(NodeLocateField field) {
        this.field = field;
        this.model = new NodeLocateModel();
        this.menu = new NodeLocateMenu(model, this);
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                model.loadCache();
            }
        });
    }

    @Override
    public void searchFieldEventPerformed(SearchFieldEvent event) {
        // Event types are numeric codes from the search field; only 1, 3, 4 and 7 are handled, and
        // any other code is ignored.
        switch (event.getEventType()) {
            case 1: {
                if (!menu.isVisible()) {
                    showMenu();
                }
                break;
            }
            case 3: {
                recordKeyNow(getCurKey());
                break;
            }
            case 4: {
                KeyEvent keyEvent = (KeyEvent) event.getData();
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.VK_ENTER: {
                        // Enter with the menu open commits the highlighted item; with it closed it
                        // saves the typed text as history and reopens the menu.
                        if (menu.isVisible()) {
                            menu.commitItem();
                        } else {
                            recordKeyNow(getCurKey());
                            showMenu();
                        }
                        break;
                    }
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_DOWN: {
                        if (menu.isVisible()) {
                            menu.selectItem(keyEvent);
                        }
                        break;
                    }
                    // After escapeItem this falls through into default, which only breaks.
                    case KeyEvent.VK_ESCAPE: {
                        if (menu.isVisible()) {
                            menu.escapeItem();
                        }
                    }
                    default: {
                        break;
                    }

                }
                break;
            }
            // Type 7 carries a DocumentEvent, so every insert or remove in the text re-evaluates
            // the menu.
            case 7: {
                DocumentEvent documentEvent = (DocumentEvent) event.getData();
                // text committed by an input method is not a fresh edit
                if (InputMethodUtils.isFromInputMethod()) {
                    if (InputMethodUtils.isCommitting(field, documentEvent)) {
                        return;
                    }
                }
                showMenu();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns the field text without surrounding whitespace, so input made of spaces only counts
     * as empty and leads to the history view.
     */
    public String getCurKey() {
        return field.getText().trim();
    }

    /**
     * A blank key shows history immediately, while a non-blank key goes through the debounce in
     * showLocateList.
     */
    public void showMenu() {
        String curKey = getCurKey();

        if (!field.isVisible()) {
            return;
        }
        if (curKey.isEmpty()) {
            showHistory();
        } else {
            showLocateList();
        }
    }

    /**
     * The indexOf check skips a key that is already at position 0 of the keyword history, so
     * repeating the latest search writes nothing.
     */
    public void recordKeyNow(final String key) {
        if (key == null || key.isEmpty()) {
            return;
        }
        if (model.getHistoryKeywords().indexOf(key) == 0) {
            return;
        }

        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                // addHistory returns entries the model dropped; each is deleted from storage
                // before the new key is added there.
                List<LocateHistory> dels = model.addHistory(key, LocateHistoryType.KEY);
                if (!dels.isEmpty()) {
                    for (LocateHistory del : dels) {
                        OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                    }
                }
                OISEditorProcessor.addLocateHistory(LocateHistoryType.KEY, key);
            }
        });
    }

    /**
     * Entries reported by checkNodeDelLocateHistory are deleted from storage on a pool thread; the
     * in-memory check runs first on the calling thread.
     */
    private void showHistory() {
        final List<LocateHistory> checkNodeDelLocateHistory = model.checkNodeDelLocateHistory();
        if (!checkNodeDelLocateHistory.isEmpty()) {
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    if (!checkNodeDelLocateHistory.isEmpty()) {
                        for (LocateHistory locateHistory : checkNodeDelLocateHistory) {
                            OISEditorProcessor.delLocateHistory(locateHistory.getType(), locateHistory.getValue());
                        }
                    }
                }
            });

        }

        // With no history left the popup is hidden rather than shown empty.
        if (model.getHistoryies().isEmpty()) {
            if (menu.isVisible()) {
                menu.setVisible(false);
            }
            return;
        }


        menu.refreshHistory();
        // Placing the popup at y = field height puts it directly under the field.
        menu.show(field, 0, field.getHeight());

    }

    /**
     * synchronized keeps concurrent callers from each creating their own timer.
     */
    private synchronized void showLocateList() {

        if (matchTimer != null) {
            matchTimer.stop();
        }

        // debounce matching while the user is typing
        if (matchTimer == null) {
            // The key is read again when the timer fires, so typing "a" then "ab" within 200 ms
            // triggers one refresh, for "ab".
            matchTimer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String key = getCurKey();
                    if (key != null && !key.isEmpty()) {
                        model.setKey(key);
                        LocateMenuItemFactory.setKey(key);
                        menu.refreshLocate();
                        menu.show(field, 0, field.getHeight());
                    }
                    // The timer is stopped inside its own action, so it fires once per restart
                    // instead of repeating every 200 ms.
                    matchTimer.stop();
                }
            });
            matchTimer.start();
        } else {
            // restart cancels the pending delay and waits a full 200 ms again from this keystroke.
            matchTimer.restart();
        }

    }

    /**
     * The action command is a numeric item type, optionally followed by "_del" for a delete
     * action, and the source must be an OMenuItem whose name holds the key or path.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        final OMenuItem locateItem = (OMenuItem) e.getSource();

        if (e.getActionCommand().endsWith("_del")) {
            // Cutting the four characters of "_del" leaves the type, so "8_del" gives 8; a command
            // that is not a number throws NumberFormatException.
            int itemType = new Integer(e.getActionCommand().substring(0, e.getActionCommand().length() - 4));
            // Types 5 and 6 ask for confirmation before clearing all keyword or all locate
            // history, and types 8 and 9 delete one entry at once.
            if (itemType == 5) {
                OConfirmFrame confirmFrame = new OConfirmFrame(
                        UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Topic_DeleteWarn"),
                        "OriExplorerFrame",
                        UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Menu_History_ClearKey"),
                        OConfirmFrame.ConfirmType.CONFIRM,
                        new boolean[]{true, true, false}) {

                    @Override
                    public void btnOkClick() {
                        // super.btnNoClick runs the base implementation, not the override below,
                        // so showMenu is not called here; showHistory redraws after the clear
                        // instead.
                        super.btnNoClick();
                        model.clearHistory(LocateHistoryType.KEY);
                        showHistory();
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            public void run() {
                                // A null value is passed to delete every stored entry of this
                                // type, matching the in-memory clearHistory.
                                OISEditorProcessor.delLocateHistory(LocateHistoryType.KEY, null);
                            }
                        });
                    }

                    @Override
                    public void btnNoClick() {
                        super.btnNoClick();
                        // Cancelling reopens the menu for whatever the field currently holds.
                        showMenu();
                    }

                };
                confirmFrame.open();
                confirmFrame.lockFrame(PerceptFrame.getPerceptFrame());
            } else if (itemType == 6) {
                OConfirmFrame confirmFrame = new OConfirmFrame(
                        UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Topic_DeleteWarn"),
                        "OriExplorerFrame",
                        UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Menu_History_ClearLocate"),
                        OConfirmFrame.ConfirmType.CONFIRM,
                        new boolean[]{true, true, false}) {

                    @Override
                    public void btnOkClick() {
                        super.btnNoClick();
                        model.clearHistory(LocateHistoryType.LOCATE);
                        showHistory();
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            public void run() {
                                OISEditorProcessor.delLocateHistory(LocateHistoryType.LOCATE, null);
                            }
                        });

                    }

                    @Override
                    public void btnNoClick() {
                        super.btnNoClick();
                        showMenu();
                    }
                };

                confirmFrame.open();
                confirmFrame.lockFrame(PerceptFrame.getPerceptFrame());

            } else if (itemType == 8) {
                // The item name is the stored value, so the same string removes it from the model
                // and from storage.
                this.model.removeHistory(locateItem.getName(), LocateHistoryType.KEY);
                showHistory();
                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        OISEditorProcessor.delLocateHistory(LocateHistoryType.KEY, locateItem.getName());
                    }
                });

            } else if (itemType == 9) {
                this.model.removeHistory(locateItem.getName(), LocateHistoryType.LOCATE);
                showHistory();
                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {

                        OISEditorProcessor.delLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
                    }
                });

            }
        } else {
            // curKey is captured here on the event thread, because the pool task below runs later
            // and the field text may have changed by then.
            int itemType = new Integer(e.getActionCommand());
            final String curKey = getCurKey();
            // Type 2 navigates to the chosen path, then records both the path and the search text
            // that found it, reusing recordKeyNow's rules inline: an empty key or one already at
            // position 0 is not saved.
            if (itemType == 2) {
                if (menu.isVisible()) {
                    menu.setVisible(false);
                }
                locate(locateItem.getName());
                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        List<LocateHistory> dels = model.addHistory(locateItem.getName(), LocateHistoryType.LOCATE);
                        if (!dels.isEmpty()) {
                            for (LocateHistory del : dels) {

                                OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                            }
                        }

                        OISEditorProcessor.addLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
                        if (curKey.isEmpty()) {
                            return;
                        }
                        if (model.getHistoryKeywords().indexOf(curKey) == 0) {
                            return;
                        }

                        dels = model.addHistory(curKey, LocateHistoryType.KEY);
                        if (!dels.isEmpty()) {
                            for (LocateHistory del : dels) {
                                OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                            }
                        }
                        OISEditorProcessor.addLocateHistory(LocateHistoryType.KEY, curKey);
                    }
                });

            } else if (itemType == 3) {
            } else if (itemType == 8) {
                // Choosing a past keyword moves it to the front of the history and puts it back
                // into the field.
                recordKeyNow(locateItem.getName());
                field.setText(locateItem.getName());
            } else if (itemType == 9) {
                locate(locateItem.getName());

                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        List<LocateHistory> dels = model.addHistory(locateItem.getName(), LocateHistoryType.LOCATE);
                        if (!dels.isEmpty()) {
                            for (LocateHistory del : dels) {
                                OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                            }
                        }
                        OISEditorProcessor.addLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
                    }
                });
            }
        }
    }


    /**
     * Steps down the explorer to path, then on a pool thread makes the matching element blink.
     */
    private void locate(final String path) {
        // Clearing the selected path closes any open popup menu, including this controller's.
        MenuSelectionManager.defaultManager().clearSelectedPath();

        final ExplorerModel explorerModel = PerceptFrame.getPerceptFrame().getModel();
        final int level = PercNodeHelper.getPathLevel(path);

        // Paths at level 3 or above are shown from their parent with the simple path marked, while
        // level 4 opens the path itself; deeper levels change no path and the worker below finds
        // nothing to do.
        if (level <= 3) {
            explorerModel.getUimodel().setLocate(true, PercNodeHelper.getSimplePath(path));
            explorerModel.changePath(PercNodeHelper.getParentPath(path));
        } else if (level == 4) {
            explorerModel.getUimodel().setLocate(true, null);
            explorerModel.changePath(path);
        }

        PerceptFrame.getPerceptFrame().getNavigationPane().repaint();

        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {

                // Level 2 targets sit on the first circle and level 3 targets on the second; the
                // loop stops at the first element whose node path equals path.
                if (level == 2) {
                    AnimationPane animationPane = (AnimationPane) PerceptFrame.getPerceptFrame().getNavigationPane();
                    List<PerceptElement> showEles = animationPane.getFirstCircle().getSortEles();

                    for (PerceptElement perceptElement : showEles) {
                        if (perceptElement.getNode() != null) {
                            if (perceptElement.getNode().getPath().equals(path)) {
                                lightPerceptElement(perceptElement, animationPane.getFirstCircle());
                                break;
                            }
                        }

                    }
                } else if (level == 3) {
                    AnimationPane animationPane = (AnimationPane) PerceptFrame.getPerceptFrame().getNavigationPane();
                    List<PerceptElement> showEles = animationPane.getSecondCircle().getSortEles();

                    for (PerceptElement perceptElement : showEles) {
                        if (perceptElement.getNode() != null) {
                            if (perceptElement.getNode().getPath().equals(path)) {
                                lightPerceptElement(perceptElement, animationPane.getSecondCircle());
                                break;
                            }
                        }
                    }
                } else if (level == 4) {

                    final TableShowPane tableShowPane = (TableShowPane) PerceptFrame.getPerceptFrame().getDataShowPane();
                    final OTabbedPane tabbedpane = tableShowPane.getTabbedpane();
                    try {
                        // The wait gives the path change time to fill the tabs before they are
                        // searched.
                        Thread.sleep(300);
                        OTabbedListModel.TabbedItem selectedItem = null;
                        List<OTabbedListModel.TabbedItem> items = tabbedpane.getTablist().getModel().getItems();
                        for (OTabbedListModel.TabbedItem tabbedItem : items) {
                            String nodeId = (String) tabbedItem.getData();
                            // A tab matches when its data equals the node id derived from path;
                            // with no match the method returns without blinking.
                            if (PercNodeHelper.getNodeidByPath(path).equals(nodeId)) {
                                selectedItem = tabbedItem;
                                break;
                            }
                        }
                        if (selectedItem == null) {
                            return;
                        }

                        // blink the matching tab
                        final OTabbedListModel.TabbedItem blinkItem = selectedItem;
                        // Two off/on rounds of 300 ms each, after the first 300 ms wait, last 1.5
                        // s and leave the tab selected.
                        for (int i = 0; i < 2; i++) {
                            Thread.sleep(300);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    blinkItem.setSelected(false);
                                    blinkItem.setHover(false);
                                    blinkItem.setPressed(false);
                                    tabbedpane.repaint();
                                }
                            });

                            Thread.sleep(300);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    blinkItem.setSelected(true);
                                    blinkItem.setHover(false);
                                    blinkItem.setPressed(false);
                                    tabbedpane.repaint();
                                }
                            });
                        }

                    } catch (Exception e) {
                        return;
                    }

                }
            }
        });

    }

    /**
     * Runs on the calling pool thread and sleeps there; only the state changes are posted to the
     * Swing thread.
     */
    private void lightPerceptElement(final PerceptElement perceptElement, final Component component) {
        try {
            // Three rounds of 300 ms hover and 300 ms normal take 1.8 s and leave the element
            // selected.
            for (int i = 0; i < 3; i++) {
                Thread.sleep(300);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        perceptElement.setSelected(false);
                        perceptElement.setMouseState(PerceptElement.HOVER);
                        component.repaint();
                    }
                });
                Thread.sleep(300);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        perceptElement.setSelected(true);
                        perceptElement.setMouseState(PerceptElement.NORMAL);
                        component.repaint();
                    }
                });
            }
        } catch (InterruptedException ignored) {
        }
    }

}
