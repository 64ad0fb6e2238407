/*
 * Builds a selection panel with a search field, a cancel button that starts hidden and a toolbar
 * title, and sends all their events through one inner Handler. The Handler turns search-field key,
 * text and focus events, history-menu clicks and button actions into calls to doSearch,
 * doCancelSearch, search-record saves and deletions, or ActionEvents re-fired to registered
 * listeners. Subclasses override the no-op search and load hooks and put their content in the
 * third layout row. The silent flag is shared state: clearSearchFieldSilently raises it around a
 * text reset so the resulting edit neither searches nor opens the history menu.
 */
package com.dordenia.app.contacts.selector;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.os.im.InputMethodUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.ORoundRectButton;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class BaseSelectPane extends JPanel {
    protected UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
    /**
     * Sizes read once from global base sizes and reused as layout gaps and fixed row heights, here
     * and in subclasses.
     */
    protected int space;
    protected int toolBarHeight;
    protected int compHeight;
    protected OToolBar toolBar;
    protected OSearchField searchField;
    protected ORoundRectButton cancelBtn;
    protected OHistoryMenu historyMenu;
    protected JLabel titleLabel;

    /**
     * One instance serves as listener for the search field, history menu and cancel button, and
     * subclasses register it on their own components too.
     */
    protected BaseSelectPane.Handler handler;
    /**
     * Plain list with no duplicate check, so a listener added twice is called twice per event.
     */
    private List<ActionListener> listeners;

    protected String searchResultTip;
    protected ContactsAppModel appModel;
    protected SceneMode sceneMode;
    /**
     * True only while clearSearchFieldSilently runs; textUpdate and showSearchHistory return early
     * while it is set.
     */
    protected boolean silent;

    public BaseSelectPane() {
        this.space = uiAdapter.getGlobalBaseSize("SPACING");
        this.compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");

        // Three rows: search bar in row 0, toolbar title in row 1, and a growing row 2 left for
        // subclass content.
        setLayout(new MigLayout("insets 0", "[grow]", "[top]0[top]0[grow]"));
        this.appModel = ContactsCacheManager.getAppModel();

        this.handler = new BaseSelectPane.Handler();
        this.listeners = new ArrayList();
        this.silent = false;

        // Calls this class's private createComps, which a same-named private method in a subclass
        // does not override; subclass fields are still unset at this point.
        createComps();
    }

    private void createComps() {
        Font baseFont = uiAdapter.getLocalFont("CONTACT_FONT_NORMAL");

        JPanel searchFuncPane = new JPanel();
        searchFuncPane.setOpaque(false);
        searchFuncPane.setLayout(new MigLayout("insets 0", "[grow][]", "[grow]"));
        this.searchField = new OSearchField();
        searchField.setSearchIcon((BufferedImage) uiAdapter.getLocalImage("/contacts/widget/search.png"));
        searchField.setLeftStyle(true);
        Color[] clearClr = new Color[3];
        clearClr[0] = uiAdapter.getLocalColor("CONTACTS_MAIN_DEEP");
        clearClr[1] = uiAdapter.getGlobalColor("TEXT_DEEP_GRAY");
        clearClr[2] = uiAdapter.getGlobalColor("BLACK");
        searchField.setClearColor(clearClr);
        searchField.setCaptionColor(uiAdapter.getGlobalColor("BLACK"));
        searchField.setBorderColor(uiAdapter.getLocalColor("CONTACTS_MAIN_DEEP"));
        searchField.setContentColor(uiAdapter.getGlobalColor("BLACK"));
        searchField.setBgColor(uiAdapter.getLocalColor("CONTACTS_MAIN_LIGHT"));
        searchField.addSearchFieldListener(this.handler);

        this.historyMenu = new OHistoryMenu();
        historyMenu.addHistoryMenuListener(this.handler);

        searchFuncPane.add(searchField, "cell 0 0, grow");
        String cancelBtnText = uiAdapter.getGlobalString("Global_Button_Cancel");
        int cancelBtnHeight = uiAdapter.getLocalBaseSize("CONTACTS_SEARCH_HEIGHT");
        this.cancelBtn = new ORoundRectButton(cancelBtnText,
                uiAdapter.getGlobalFont("FOLDLIST_FONT_NORMAL"), cancelBtnHeight);
        // Button width is the caption's text width plus twelve spacing units, for example 30 + 12
        // * 4 = 78 when space is 4.
        int searchBtnWidth = this.uiAdapter.getStringW(this.cancelBtn.getFont(), cancelBtnText) + 12 * space;
        cancelBtn.setPreferredSize(new Dimension(searchBtnWidth, cancelBtnHeight));
        cancelBtn.setActionCommand("cancel");
        cancelBtn.addActionListener(this.handler);
        // Stays hidden until a subclass search shows it; with hidemode 3 the hidden button takes
        // no room in the row.
        cancelBtn.setVisible(false);
        searchFuncPane.add(cancelBtn, "cell 1 0,hidemode 3,gapleft " + 2 * space);

        toolBar = new OToolBar(70, 30);
        toolBar.setOpaque(false);
        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setFont(baseFont);
        titleLabel.setForeground(Color.BLACK);
        toolBar.addItem(titleLabel, 2, 3 * space);

        setOpaque(false);
        // The trailing "!" fixes the row height to compHeight so the search bar does not stretch.
        add(searchFuncPane,
                "cell 0 0, growx,h " + compHeight + "!,hidemode 3,gapleft " + 2 * space + ",gapright " + 2 * space);
        add(toolBar, "cell 0 1, growx,h " + toolBarHeight + "!,hidemode 3,gaptop " + 2 * space);
    }

    public void addActionListener(ActionListener actionListener) {
        listeners.add(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        listeners.remove(actionListener);
    }

    /**
     * Calls listeners in registration order on the calling thread.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * The current text is saved as a search record before it is cleared; the flag suppresses the
     * search and history popup that the resulting text update would otherwise trigger, which works
     * only if that update arrives during setText.
     */
    protected void clearSearchFieldSilently() {
        silent = true;
        appModel.saveSearchRecord(searchField.getText());
        searchField.setText("");
        silent = false;
    }

    /**
     * Hooks that return 0 here. The Handler passes true after Enter on an empty field or after an
     * edit that leaves text, and false when an edit empties the field.
     */
    protected int doSearch(boolean showAllWhenSearchKeyEmpty) {
        return 0;
    }

    protected void doCancelSearch() {
    }

    protected int loadData() {
        return 0;
    }

    protected int loadData(boolean showAllWhenSearchKeyEmpty) {
        return 0;
    }

    /**
     * Dispatches every component event for the pane; nested as a non-static class so it can read
     * and change the outer pane's fields.
     */
    class Handler implements ActionListener, HistoryMenuListener, SearchFieldListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            // A "checkitem" action is re-sent as "checkchanged" with the same source and id,
            // "cancel" ends the search, and any other command is forwarded unchanged.
            if (cmd.equals("checkitem")) {
                ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "checkchanged");
                fireActionEvent(event);
            } else if (cmd.equals("cancel")) {// 搜索后，点击取消按钮
                doCancelSearch();
            } else {
                fireActionEvent(e);
            }
        }

        public void historyMenuEventPerformed(HistoryMenuEvent hme) {
            // Id 0 puts the chosen record in the field, which itself fires a text update and
            // search, then saves it again; ids 1 and 2 run deletions on the shared thread pool,
            // off the event thread.
            if (hme.getId() == 0) {// 点击搜索历史项
                searchField.setText(hme.getRecord());
                appModel.saveSearchRecord(searchField.getText());
            } else if (hme.getId() == 1) {// 删除搜索历史项
                String record = hme.getRecord();
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        appModel.delRecordByKeyword(record);
                    }
                });
            } else if (hme.getId() == 2) {// 删除所有搜索历史项
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        appModel.delAllRecord();
                    }
                });
            }
        }

        /**
         * 搜索文本框事件处理
         */
        @Override
        public void searchFieldEventPerformed(SearchFieldEvent event) {
            // Type 4 carries a KeyEvent and type 7 a DocumentEvent; type 1 opens history only when
            // the field is empty and the menu is closed, and type 2 saves the current text.
            switch (event.getEventType()) {
                case 1:
                    if (StringUtils.isEmpty(searchField.getText()) && !historyMenu.isVisible()) {
                        showSearchHistory(searchField);
                    }
                    break;
                case 2:
                    appModel.saveSearchRecord(searchField.getText());
                    break;
                case 4:
                    KeyEvent keyEvent = (KeyEvent) event.getData();
                    // On Enter an open menu first copies its highlighted record into the field and
                    // closes; an empty field then runs a search with true, otherwise the text is
                    // saved as a record.
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                        if (historyMenu.isVisible()) {
                            // 隐藏
                            String lightText = historyMenu.getSelectedRecord();
                            if (lightText != null) {
                                searchField.setText(lightText);
                            }
                            historyMenu.setVisible(false);
                        }

                        if (searchField.getText().isEmpty()) {
                            doSearch(true);
                        } else {
                            appModel.saveSearchRecord(searchField.getText());
                        }
                    } else if (keyEvent.getKeyCode() == KeyEvent.VK_UP || keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
                        // Arrow keys move the menu highlight only while the menu is open and not
                        // focus traversable; DOWN passes true, UP passes false.
                        if (historyMenu != null && historyMenu.isVisible() && !historyMenu.isFocusTraversable()) {
                            historyMenu.selectItem(keyEvent.getKeyCode() == KeyEvent.VK_DOWN);
                        }
                    }
                    break;
                case 7:
                    DocumentEvent documentEvent = (DocumentEvent) event.getData();
                    textUpdate(documentEvent);
                    break;
                default:
                    break;
            }
        }

        /**
         * 搜索文本框内容修改事件
         *
         */
        private void textUpdate(DocumentEvent documentEvent) {
            // Updates made while an input method is still composing are ignored, so partial
            // phonetic input does not start a search.
            if (InputMethodUtils.isFromInputMethod()
                    && InputMethodUtils.isCommitting(searchField, documentEvent)) {// 拼音输入法输入拼音时字符状态
                // do nothing
            } else {
                // Any committed edit closes the menu before searching.
                if (historyMenu.isVisible()) {
                    historyMenu.setVisible(false);
                }

                // An edit that empties the field searches with false and then reopens history,
                // unless silent; any other edit searches with true.
                if (searchField.getText().isEmpty()) {
                    if (silent) {// 静默状态下，不显示历史记录
                        return;
                    }
                    doSearch(false);
                    showSearchHistory(searchField);
                } else {
                    doSearch(true);
                }
            }
        }

        /**
         * 显示搜索历史记录框
         *
         */
        private void showSearchHistory(OSearchField field) {
            if (silent) {// 静默状态下，不显示历史记录
                return;
            }
            List<String> records = new ArrayList<>();
            // Record contents are shown in the order getHistory returns them.
            for (SearchRecord searchRecord : appModel.getHistory()) {
                records.add(searchRecord.getContent());
            }
            historyMenu.setRecords(records);
            // Opens the menu just below the field, at a y equal to its height, then returns focus
            // to the field so typing continues.
            historyMenu.show(field, 0, field.getHeight());
            searchField.requestFocus();
        }
    }
}
