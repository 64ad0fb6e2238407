/*
 * Provides a keyword search over info snippets with a result list, and opens selected results in
 * OriExplorer. Enter in the text field, the search button and clearing the field all store the
 * text in keyword and call doSearch. doSearch shows a waiting message, runs searchInfoSnippets for
 * the current time period on a SwingWorker, then rebuilds the columns, renderers and rows on the
 * event dispatch thread. A list view event with ID 3 sends the selected ids and their time periods
 * to OriExplorer's perceptAction. Explorer events of type 2 remove one result by isid and refresh
 * the count shown in labelTip.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsIconTablelCellRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class OISSearchPanel extends JPanel implements ActionListener, IsListViewListener, KeyListener,
        InputClearListener, ExplorerListener, Callable{

    private OTextField textfield;
    private OButtonEx btnSearch;
    private OIsListPane resultpanel;
    private JLabel labelTip;

    /**
     * Last text taken from the field; the button, Enter and clear handlers all write it, and
     * doSearch normalises it.
     */
    private String keyword;

    private int space;
    private int compH;
    /**
     * Width given to icon cells under key 11 in the first IconView, computed once in the
     * constructor.
     */
    private int iconW = 0;

    private UIAdapterUtil adapter;
    private JComponent waitingComp;

    public OISSearchPanel() {
        this.setLayout(null);
        this.setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        // For example, a connect width of 400 and a spacing of 5 give 400 - 50 = 350.
        iconW = LayoutUtil.getConnectWidth() - space*10;

        textfield = new OTextField();
        textfield.setCaption(adapter.getLocalString("ISEditor_Search_Caption"));
        textfield.addKeyListener(this);
        textfield.addInputClearListener(this);

        btnSearch = new OButtonEx(adapter.getLocalString("ISEditor_Search_Button"), OButtonExModel.ButtonLevel.PAGE,
                OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnSearch.setActionCommand("SEARCH");
        btnSearch.addActionListener(this);

        labelTip = new JLabel();
        labelTip.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        labelTip.setForeground(adapter.getGlobalColor("WHITE"));
        labelTip.setHorizontalAlignment(SwingConstants.LEFT);

        // View type 11 is set here and set again on each rebuild in changeTableData.
        resultpanel = new OIsListPane();
        resultpanel.getModel().setCurrentViewType(11);

        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(adapter.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING")*3/2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING")*2);
        headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
        resultpanel.getModel().setTableHeaderCellRenderer(headerRender);
        resultpanel.setVisible(true);
        resultpanel.setOpaque(false);
        resultpanel.setShowFunctionIcon(false);
        resultpanel.addIsListViewListener(this);

        // Registers for explorer events, so deletions made elsewhere update this list through
        // explorerStateChanged.
        OISEditorProcessor.addExplorerListener(this);

        this.add(textfield);
        this.add(btnSearch);
        this.add(labelTip);
        this.add(resultpanel);
    }

    /**
     * Lays out the children by absolute position, since the layout is null. Example with space 5,
     * compH 30, a 400 by 300 panel and an 80 by 24 button: contentW is 380, the button sits at
     * (310, 13), the field sits at (10, 10) and is 295 wide, the tip is at y 45, and the result
     * pane starts at y 13 + 48 + 10 = 71 with height 300 - 48 - 30 = 222.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        int contentW = width - space * 4;

        btnSearch.setBounds(width - space*2 - btnSearch.getDefaultSize().width, space * 2
                + (compH-btnSearch.getDefaultSize().height)/2,
                btnSearch.getDefaultSize().width,
                btnSearch.getDefaultSize().height);

        textfield.setBounds(space * 2, space * 2,  contentW - btnSearch.getDefaultSize().width- space,compH);

        labelTip.setBounds(space*2, textfield.getBounds().y + textfield.getBounds().height + space,
                contentW, btnSearch.getDefaultSize().height);

        resultpanel.setBounds(space*2,btnSearch.getBounds().y + btnSearch.getBounds().height*2 + space*2,
                contentW, height - btnSearch.getDefaultSize().height*2 - space*6);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Only the search button sets this command.
        if (command.equals("SEARCH")) {
            keyword = textfield.getText();
            doSearch();
        }
    }

    /**
     * Runs on the SwingWorker thread from doSearch. The tip, the columns and the renderers are
     * rebuilt on the event dispatch thread on every search.
     */
    private void changeTableData(final String keyword) {

        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        // The query runs with the current time period and empty filters; the result is held in a
        // final variable so the runnable can use it.
        final List<IsView> listView = OISEditorProcessor.searchInfoSnippets(keyword, "", "", "", 0, 0,
                tpid);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

        if (listView == null || listView.isEmpty()) {
            labelTip.setText(adapter.getLocalString("ISEditor_Search_Tip_NoResult"));
        } else {
            String pattern = adapter.getLocalString("ISEditor_Search_Tip_ShowResult");
            labelTip.setText(String.format(pattern, listView.size()));
        }

        // The model is reconfigured between closeListPane and openListPane, and the rows are added
        // only after the pane is reopened.
        resultpanel.closeListPane();
        resultpanel.setShowFunctionIcon(false);
        IsListPaneModel model = resultpanel.getModel();

        // Five columns, each map pairing the IsView field name under name with the localised
        // header under sname.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> colMap = new HashMap<String, String>();
        colMap.put("name", "localtitle");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "createdtime");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Createdtime"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dsize");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dformat");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
        list.add(colMap);
        model.setColumnList(list);

        IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
        // Rows alternate between alpha 0 and alpha 0.1.
        detailCellRender.setDoubleRowAlph(0F);
        detailCellRender.setSingleRowAlph(0.1F);
        model.getCellRendererMap().put(0, detailCellRender);
        ((Map) model.getCellRendererMap()).put(12, new IsBigIconSimpleRenderer());

        IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
        // The middle renderer receives the search keyword, combined with the whitespace pattern,
        // as its keys.
        middleSimpleRenderer.setKeys(Utils.changeStringToList(keyword, "\\s+"));
        ((Map) model.getCellRendererMap()).put(11, middleSimpleRenderer);
        ((Map) model.getCellRendererMap()).put(10, new IsIconTablelCellRenderer());

        model.setCurrentViewType(11);
        List<IListView> viewList = resultpanel.getViewList();
        // Only the first IconView found gets the width under key 11; the loop stops there.
        for (int i = 0; i < viewList.size(); i++) {
            IListView view = viewList.get(i);
            if (view instanceof IconView) {
                ((IconView) view).getViewModel().getIconCellWidthMap().put(11, iconW);
                break;
            }
        }
        model.setViewGroupType(102);
        model.setSortType(301);

        resultpanel.openListPane();
        resultpanel.addIsList(listView);

        resultpanel.revalidate();
        resultpanel.setVisible(true);
            }
        });
    }

    /**
     * Only event ID 3 acts. The source component keeps a wait cursor until showISViewer resets it
     * or call() runs, and any exception is logged rather than thrown.
     */
    public void isListViewClicked(IsListViewEvent ilve) {

        if (ilve.getEventID() == 3) {
            List<IsView> items = resultpanel.getSelectedIsViews();
            this.waitingComp = (JComponent)ilve.getSource();
            this.waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                showISViewer(items);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Does nothing for a null or empty list. The first item's inhertitle becomes percpath, while
     * all items contribute ids and time periods. OriExplorer is started with false before
     * perceptAction receives the message.
     */
    public void showISViewer(List<IsView> items) throws Exception {
        if (items != null && items.size() > 0) {
            IsView item = items.get(0);
            HashMap<String, String> tpids = getInfoTpidAppend(items);
            List<String> ids = getInfoSnippetIDAppend(items);
            HashMap<String, Object> msg = new HashMap<String, Object>();
            msg.put("percpath", (String) item.get("inhertitle"));
            msg.put("actiontype", "open");

            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("ids", ids);
            data.put("tpids", tpids);

            msg.put("data", data);

            OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
            OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
            if (waitingComp != null) {
                waitingComp.setCursor(null);
            }
        }
    }

    /**
     * Ids are passed as they are, comma-joined ones included, whereas getInfoTpidAppend splits
     * them.
     */
    private List<String> getInfoSnippetIDAppend(List<IsView> items) {
        List<String> idlist = new ArrayList<String>();

        for (IsView item : items) {
            idlist.add(item.getId());
        }

        return idlist;
    }

    /**
     * Maps each id to its item's timeperiod. A comma-joined id is split and each non-empty part
     * gets the same value, so "a,,b" with period t gives a→t and b→t. A repeated id keeps the
     * period of the later item.
     */
    private HashMap<String, String> getInfoTpidAppend(List<IsView> items) {
        HashMap<String, String> map = new HashMap<String, String>();

        for (IsView item : items) {
            String id = item.getId();
            String tpid = item.get("timeperiod").toString();
            if (id.contains(",")) {
                String[] strs = id.split(",");
                for (String str : strs) {
                    if (str == null || str.equals("")) {
                        continue;
                    } else {
                        map.put(str, tpid);
                    }
                }
            } else {
                map.put(id, tpid);
            }
        }

        return map;
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        // Only Enter starts a search; keyTyped and keyPressed are empty.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            keyword = textfield.getText();
            doSearch();
        }
    }

    /**
     * A null or blank keyword becomes an empty string, so a blank search still runs, with an empty
     * term.
     */
    private void doSearch() {
        if (keyword == null || keyword.trim().isEmpty()) {
            keyword = "";
        }
        resultpanel.showWaitingMsg(adapter.getLocalString("ISEditor_Search_Tip_Searching"));
        // The query runs off the event dispatch thread; the table rebuild and done() run on it
        // afterwards to show the result layer.
        final String term = keyword.trim();
        // The term is fixed before the worker starts, so later changes to keyword do not affect
        // this search.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                changeTableData(term);
                return true;
            }

            @Override
            protected void done() {
                textfield.requestFocus(true);
                resultpanel.showLayer();
            }
        };
        worker.execute();
    }

    public void explorerStateChanged(ExplorerEvent ee) {
        // Types 0 and 1 are ignored; only type 2 reads an isid from its params.
        if (ee.getEventType() == 0) {
            // do nothing
        } else if (ee.getEventType() == 1) {
            //do nothing
        } else if (ee.getEventType() == 2) {
            HashMap<String, Object> map = (HashMap<String, Object>) ee.getParams();
            String isid = null;
            if (map.get("isid") != null) {
                isid = (String) map.get("isid");
            }
            final String sid = isid;
            if (sid != null) {
                // The count shown afterwards is read from the model's data list after the
                // deletion.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        resultpanel.deleteIsView(sid);
                        String pattern = adapter.getLocalString("ISEditor_Search_Tip_ShowResult");
                        int count = resultpanel.getModel().getDataList().size();
                        labelTip.setText(String.format(pattern, count));
                    }
                });
            }
        }
    }

    /**
     * Callable hook that clears the wait cursor left by isListViewClicked and returns true.
     */
    public Object call() throws Exception {
        if (waitingComp != null) {
            waitingComp.setCursor(null);
        }
        return true;
    }

    /**
     * Clearing the field runs a search with the now-empty text, which doSearch passes on as an
     * empty term.
     */
    public void inputCleared(InputClearEvent ice) {
        keyword = textfield.getText();
        doSearch();
    }
}
