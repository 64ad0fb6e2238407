/*
 * Builds a panel listing the items whose data sync failed, with one list per direction that has
 * failures, filled from the send and receive caches of a DataSyncFailDetailsModel. The model is
 * read only while the constructor runs init(), which creates every component, sizes each list from
 * its item count and places it inside one outer scroll pane. Wheel events from the lists are
 * forwarded to that scroll pane so the panel scrolls as a whole. Choosing the open action on an
 * item looks up its snippet by the node's tf id and shows it in a read-only editor. The static
 * createFrame wraps a pane in a fixed-size list frame.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListPaneModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.offscream.TimeFlowListFrame;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * 数据同步失败的相关信息详情面板
 */
public class DataSyncFailDetailsPane extends BasePanel implements MouseWheelListener {
    /**
     * Shared adapter that supplies colours, fonts, sizes and localized strings.
     */
    private UIAdapterUtil adapter;

    private JLabel failTip;
    private JLabel mobileToPcTip;
    private JLabel pcToMobileTip;
    /**
     * Holds the received-data failures; it stays null when the receive cache is empty.
     */
    private OTimeFlowISListPane mobileToPcPane;
    /**
     * Holds the sent-data failures; it stays null when the send cache is empty.
     */
    private OTimeFlowISListPane pcToMobilePane;
    /**
     * Outer scroll pane that also receives the wheel events forwarded from both lists.
     */
    private JScrollPane scrollPane;
    private DataSyncFailDetailsModel model;

    public DataSyncFailDetailsPane(DataSyncFailDetailsModel model) {
        this.model = model;
        adapter = UIAdapterUtil.getInstance();
        this.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        // Must be set before init() runs, because init builds its gap constraints from it; the
        // field is declared below the constructor but is already set by this point.
        space = adapter.getGlobalBaseSize("SPACING");
        // The row constraint puts a double-space gap before the tip row and another before the
        // scroll pane row, e.g. space 5 gives "10[]10[]".
        this.setLayout(new MigLayout("insets 0", "grow", space * 2 + "[]" + space * 2 + "[]"));

        init();
    }

    private int space;

    private void init() {
        failTip = new JLabel(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Tip"));
        failTip.setFont(adapter.getGlobalFont("BODY_FONT"));

        pcToMobileTip = new JLabel(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_PcToMobileTip"));
        pcToMobileTip.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        mobileToPcTip = new JLabel(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_MobileToPcTip"));
        mobileToPcTip.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setAutoscrolls(true);

        // These two counts decide which lists are built; when both are zero no list is created and
        // the scroll pane holds an empty panel.
        int m2pErrorNum = model.getRecieveDataCache().size();
        int p2mErrorNum = model.getSendDataCache().size();
        // Height of one list row; each list's height is its number of rows times this.
        int height = adapter.getLocalBaseSize("TF_LIST_BLOCK_HEIGHT_EX");

        //按有失败数据的方向创建列表Pane，每行3项
        if (m2pErrorNum > 0 && p2mErrorNum > 0) {
            mobileToPcPane = createRecieveListPane();
            pcToMobilePane = createSendListPane();

            // Four rows: the send tip and list first, then a gap of one space, then the receive
            // tip and list, so the send list appears above the receive list even though it is
            // created second.
            panel.setLayout(new MigLayout("insets 0", "[100%]", "[][]" + space + "[][]"));
            panel.add(pcToMobileTip, "gapleft " + space * 2 + ", gapright " + space * 2 + ",span");
            panel.add(pcToMobilePane, "growx, span");
            panel.add(mobileToPcTip, "gapleft " + space * 2 + ", gapright " + space * 2 + ",span");
            panel.add(mobileToPcPane, "growx, span");


            // Ceiling division into rows of three, e.g. 7 items gives 7 / 3 = 2 remainder 1, so 3
            // rows, while 6 items gives exactly 2 rows.
            int residue1 = m2pErrorNum % 3;
            int value1 = m2pErrorNum / 3;
            int residue2 = p2mErrorNum % 3;
            int value2 = p2mErrorNum / 3;
            int m2pRow = residue1 > 0 ? value1 + 1 : value1;
            int p2mRow = residue2 > 0 ? value2 + 1 : value2;

            // In this branch only the minimum height is fixed; the single-direction branches below
            // also set the preferred height.
            mobileToPcPane.setMinimumSize(new Dimension(200, m2pRow * height));
            pcToMobilePane.setMinimumSize(new Dimension(200, p2mRow * height));


            // Without forwarding, a wheel turned over a list reaches the list rather than the
            // outer scroll pane.
            mobileToPcPane.addMouseWheelMovedListener(this);
            pcToMobilePane.addMouseWheelMovedListener(this);

        } else if (m2pErrorNum > 0) {
            mobileToPcPane = createRecieveListPane();

            panel.setLayout(new MigLayout("insets 0", "[100%]", "[][]"));
            panel.add(mobileToPcTip, "gapleft " + space * 2 + ", gapright " + space * 2 + ",span");
            panel.add(mobileToPcPane, "growx, span");

            int residue1 = m2pErrorNum % 3;
            int value1 = m2pErrorNum / 3;
            int m2pRow = residue1 > 0 ? value1 + 1 : value1;

            mobileToPcPane.setMinimumSize(new Dimension(200, m2pRow * height));
            mobileToPcPane.setPreferredSize(new Dimension(200, m2pRow * height));

            mobileToPcPane.addMouseWheelMovedListener(this);

        } else if (p2mErrorNum > 0) {
            pcToMobilePane = createSendListPane();

            panel.setLayout(new MigLayout("insets 0", "[100%]", "[][]"));
            panel.add(pcToMobileTip, "gapleft " + space * 2 + ", gapright " + space * 2 + ",span");
            panel.add(pcToMobilePane, "growx, span");

            int residue2 = p2mErrorNum % 3;
            int value2 = p2mErrorNum / 3;
            int p2mRow = residue2 > 0 ? value2 + 1 : value2;

            pcToMobilePane.setMinimumSize(new Dimension(200, p2mRow * height));
            pcToMobilePane.setPreferredSize(new Dimension(200, p2mRow * height));

            pcToMobilePane.addMouseWheelMovedListener(this);
        }

        // Added first so the failure tip takes the panel's first layout row and the scroll pane
        // takes the second.
        add(failTip, "gapleft " + space * 2 + ", gapright " + space * 2 + ",span");
        scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        // The pane and its viewport are both made transparent so the panel's soft-blue background
        // shows through behind the lists.
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Lists grow to the available width, so only vertical scrolling is offered.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL, adapter.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);

        add(scrollPane, "span, grow");
    }


    /**
     * 接收里失败的列表
     */
    private OTimeFlowISListPane createRecieveListPane() {
        // Each pane gets its own new model from createModel, and the list shows three items per
        // row, matching the row count used for sizing in init.
        TimeFlowISListPaneModel m2pModel = createModel();
        OTimeFlowISListPane mobileToPcPane = new OTimeFlowISListPane(m2pModel, 3);
        mobileToPcPane.setShowFunctionIcon(false);
        // Reacts only to the open command raised by a TimeFlowISNode; the node's tf id is the key
        // into the receive cache, and an id that is not found is ignored.
        mobileToPcPane.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                Object obj = e.getSource();
                if (TimeFlowClientConstants.EDIT_OPEN.equalsIgnoreCase(cmd)) {
                    if (obj instanceof TimeFlowISNode) {
                        TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                        InfoSnippet info = model.getRecieveDataCache().get(tfNode.getTfId());
                        if (info != null) {
                            openReadOnlyEditor(info);
                        }
                    }
                }
            }
        });
        List<TimeFlowISNode> m2pNode = new ArrayList<TimeFlowISNode>();
        // Each cache key becomes the node's id and also the key into the reason map; every key
        // must have a reason, because the Integer is unboxed to int when passed to getFailReasion.
        for (Map.Entry<String, InfoSnippet> entry : model.getRecieveDataCache().entrySet()) {
            TimeFlowISNode tfNode = TimeFlowDataSyncUtil.infoSnippetToTimeFlowISNode(entry.getValue(), entry.getKey());
            tfNode.setFailReasion(getFailReasion(entry.getValue(), model.getRecieveDataFailReason().get(entry.getKey())));
            m2pNode.add(tfNode);
        }

        // Items with a higher tfisType come first, and items of equal type go by ascending start
        // date, e.g. types 3, 1, 3 sort as 3, 3, 1 with the two type-3 items ordered by date.
        Collections.sort(m2pNode, new Comparator<TimeFlowISNode>() {
            @Override
            public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
                if (o1.getTfisType() == o2.getTfisType()) {
                    return o1.getStartDate().compareTo(o2.getStartDate());
                } else {
                    return o1.getTfisType() > o2.getTfisType() ? -1 : 1;
                }
            }
        });

        mobileToPcPane.addIsList(m2pNode);

        return mobileToPcPane;
    }

    /**
     * 发送里失败的列表
     */
    private OTimeFlowISListPane createSendListPane() {
        // Same construction as the receive list, but every lookup uses the send cache and its
        // reason map.
        TimeFlowISListPaneModel p2mModel = createModel();
        OTimeFlowISListPane pcToMobilePane = new OTimeFlowISListPane(p2mModel, 3);
        pcToMobilePane.setShowFunctionIcon(false);
        pcToMobilePane.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                Object obj = e.getSource();
                if (TimeFlowClientConstants.EDIT_OPEN.equalsIgnoreCase(cmd)) {
                    if (obj instanceof TimeFlowISNode) {
                        TimeFlowISNode tfNode = (TimeFlowISNode) obj;
                        // The id is looked up in the send cache, the same map the nodes below are
                        // built from.
                        InfoSnippet info = model.getSendDataCache().get(tfNode.getTfId());
                        if (info != null) {
                            openReadOnlyEditor(info);

                        }
                    }
                }
            }
        });
        List<TimeFlowISNode> p2mNode = new ArrayList<TimeFlowISNode>();
        for (Map.Entry<String, InfoSnippet> entry : model.getSendDataCache().entrySet()) {
            TimeFlowISNode tfNode = TimeFlowDataSyncUtil.infoSnippetToTimeFlowISNode(entry.getValue(), entry.getKey());
            // As for the receive list, each send-cache key must have an entry in the send reason
            // map.
            tfNode.setFailReasion(getFailReasion(entry.getValue(), model.getSendDataFailReason().get(entry.getKey())));
            p2mNode.add(tfNode);
        }

        Collections.sort(p2mNode, new Comparator<TimeFlowISNode>() {
            @Override
            public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
                if (o1.getTfisType() == o2.getTfisType()) {
                    return o1.getStartDate().compareTo(o2.getStartDate());
                } else {
                    return o1.getTfisType() > o2.getTfisType() ? -1 : 1;
                }
            }
        });

        pcToMobilePane.addIsList(p2mNode);

        return pcToMobilePane;
    }

    /**
     * 获取Item的失败原因，errorType为1时表示所在节点不可用
     */
    private String getFailReasion(InfoSnippet info, int errorType) {
        // Code 1 puts the item's node name into the localized node-disabled message through
        // String.format; any other code, e.g. 2, gives the generic unknown-failure text.
        if (errorType == 1) {
            // The node is found by the snippet's node id, and its result is used without a null
            // check, so the lookup must find the node.
            Percnode node = OISEditorProcessor.getPercNode("", info.getNodeid(), false, true);
            String nodeName = node.getName();
            return String.format(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Node_Disabled"), nodeName);
        } else {
            return adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Unknown");
        }
    }

    /**
     * Builds a fresh model for each list pane: view settings, cell sizes from TimeFlowISListUtil,
     * a single-selection mode, a styled header renderer, the cell renderers and the column
     * definitions.
     */
    private TimeFlowISListPaneModel createModel() {
        TimeFlowISListPaneModel panemodel = new TimeFlowISListPaneModel();
        panemodel.setCurrentViewType(12);
        panemodel.setCellWidth(TimeFlowISListUtil.cellWidth);
        panemodel.setCellHeight(TimeFlowISListUtil.cellHeight);
        panemodel.setMultiChoose(false);
        panemodel.setViewGroupType(100);
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(adapter.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(0x55, 0x55, 0x55));
        // Header spacing is derived from the global spacing, e.g. spacing 8 gives 12 between cells
        // and 16 around the text.
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
        panemodel.setTableHeaderCellRenderer(headerRender);

        IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
        detailCellRender.setDoubleRowAlph(0.0f);
        detailCellRender.setSingleRowAlph(0.1f);
        // Renderers are keyed by view type; the current view type set above is 12, which is one of
        // the keys mapped to a three-column DataSyncFailDetailsRender.
        panemodel.getCellRendererMap().put(0, detailCellRender);
        panemodel.getCellRendererMap().put(12, new DataSyncFailDetailsRender(3));
        panemodel.getCellRendererMap().put(11, new DataSyncFailDetailsRender(3));
        panemodel.getCellRendererMap().put(10, new DataSyncFailDetailsRender(3));
        panemodel.setViewGroupType(100);

        // Each column map pairs a field name ("name") with its localized header text ("sname"),
        // and the columns are listed in this order.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> colMap = new HashMap<String, String>();

        colMap.put("name", "localtitle");
        colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Localtitle"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "createdtime");
        colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Createdtime"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Updatedtime"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dsize");
        colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Dsize"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dformat");
        colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Dformat"));
        list.add(colMap);

        panemodel.setColumnList(list);
        return panemodel;
    }

    /**
     * 打开只读编辑框
     *
     * @param info
     */
    public void openReadOnlyEditor(InfoSnippet info) {
        // The read-only editor opens on the given snippet, and this method can be called both from
        // the list actions and from outside.
        final TimeFlowEditor editor = TimeFlowEditorFactory.newReadOnlyEditor(info, true);
        // Before the editor closes, its panel deletes the temporary file it holds; nothing further
        // runs after close.
        editor.setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                editor.getPanel().clearTempFile();
            }

            @Override
            public void doAfterClose() {
            }
        });
        // The editor is locked to whichever frame contains this pane, so the pane must already be
        // inside a frame when this is called.
        editor.lockFrame(FrameUtil.getParentFrame(this));
    }


    /**
     * Creates a list frame that cannot be iconified or maximized, sized from the local detail
     * width and height; a null pane leaves the frame without content.
     */
    public static TimeFlowListFrame createFrame(String title, BasePanel pane) {
        TimeFlowListFrame normalframe = new TimeFlowListFrame(title, "TimeFlowFrame", true, new boolean[]{false, false, true});
        normalframe.setIconifiable(false);
        normalframe.setMaximizable(false);
        normalframe.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("TF_DATASYNC_FAIL_DETAIL_WIDTH"),
                UIAdapterUtil.getInstance().getLocalBaseSize("TF_DATASYNC_FAIL_DETAIL_HEIGHT"));
        if (pane != null) {
            normalframe.setPane(pane);
        }
        return normalframe;
    }


    /**
     * Receives wheel events from the inner lists and re-dispatches them to the outer scroll pane,
     * which then scrolls the whole panel.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        scrollPane.dispatchEvent(e);
    }
}
