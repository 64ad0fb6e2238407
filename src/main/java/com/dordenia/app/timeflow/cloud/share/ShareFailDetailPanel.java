/*
 * Shows the time cards whose share failed as a list under a title bar. Each showFailInfos call
 * builds a list pane and adds it to the center area, then loads the cards on the event thread.
 * Cards are converted to nodes, grouped, sorted with newest start first, and reduced to one node
 * per entry. Clicking a card opens its info snippet in a read-only editor locked to this panel's
 * frame.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 发送失败详情界面
 */
@SuppressWarnings("serial")
public class ShareFailDetailPanel extends BasePanel implements IsListViewListener {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    private JLabel title;

    private JComponent cardsPane;

    public ShareFailDetailPanel() {
        super();
        setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        createComps();
    }

    private void createComps() {
        setLayout(new BorderLayout());

        // The row constraint puts one spacing unit above and below the single title row.
        JPanel statePane = new JPanel(new MigLayout("insets 0",
                "[grow][right,grow]", space + "[]" + space));
        statePane.setOpaque(false);
        title = new JLabel(adapterUtil.getLocalString("Share_Fail_TipDetail"));
        title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        // The title's height is pinned to the component height, with a left gap of two spacing
        // units.
        statePane.add(title, "cell 0 0,h " + compHeight + "!, gapleft " + space * 2);

        cardsPane = new JPanel();
        cardsPane.setOpaque(false);
        cardsPane.setLayout(new BorderLayout());
        cardsPane.setAutoscrolls(true);

        // BorderLayout stretches the north component across the width, so only the height, the
        // title height plus four spacing units, takes effect.
        statePane.setPreferredSize(new Dimension(10, compHeight + space * 4));
        this.add(statePane, BorderLayout.NORTH);
        this.add(cardsPane, BorderLayout.CENTER);
    }

    /**
     * 展示信息
     */
    public void showFailInfos(List<TimeCard> timecardList) {
        // A new list pane is created and opened on every call before any data is loaded.
        final OTimeFlowISListPane listPane = getListPane();
        cardsPane.add(listPane, BorderLayout.CENTER);
        listPane.openListPane();

        // Loading is queued after openListPane so it runs on the event thread once the pane is
        // open. timecardList is read at that later moment.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                listPane.clearData();

                List<TimeFlowISNode> nodes = ViewItemConvertor.convertCardData(timecardList);

                List<TimeFlowISNode[]> newNodes = TimeFlowListUtil.transferData(nodes, true);
                // The sort uses the config's comparator, so entries appear newest start time
                // first.
                Collections.sort(newNodes, listPane.getConfig().getComparator());
                List<TimeFlowISNode[]> noMore = new ArrayList<>();
                // Each entry reaches the list as a single node; any entry grouping more than one
                // node is trimmed to its first node.
                for (TimeFlowISNode[] nodeArr : newNodes) {
                    if (nodeArr.length > 1) {
                        TimeFlowISNode[] arr = new TimeFlowISNode[1];
                        arr[0] = nodeArr[0];
                        noMore.add(arr);
                        continue;
                    }
                    noMore.add(nodeArr);
                }

                // The list is refilled after clearData, so a call replaces any nodes already in
                // this pane.
                listPane.addIsList(noMore);


                listPane.revalidate();
                listPane.repaint();

            }
        });
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        if (event.getEventID() == 3) {

        }
    }

    private TimeFlowListModel createModel() {
        TimeFlowListModel panemodel = new TimeFlowListModel();
        // The view type must match the renderer key registered in getListPane, or the cells get no
        // TimeFlowISRender.
        panemodel.setCurrentViewType(12);
        panemodel.setCellWidth(TimeFlowListUtil.cellWidth);
        panemodel.setCellHeight(TimeFlowListUtil.cellHeight);
        // Only one card can be selected at a time.
        panemodel.setMultiChoose(false);
        panemodel.setViewGroupType(100);
        return panemodel;
    }

    private OTimeFlowISListPane getListPane() {
        TimeFlowListModel m2pModel = createModel();

        // All three function slots are set to None, so the cards offer none of the list's actions.
        TimeFlowListConfig.FunctionEnum[] functions = new TimeFlowListConfig.FunctionEnum[]{
                TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.None
        };//无删除，分享，提醒功能

        TimeFlowListConfig config = new TimeFlowListConfig(functions, false, TimeFlowListConfig.ApplyEnum.Syncfail,
                TimeFlowUtils.createComparator("start_desc"));//按照开始时间逆序

        ((Map) m2pModel.getCellRendererMap()).put(12, new TimeFlowISRender(config));
        OTimeFlowISListPane listPane = new OTimeFlowISListPane(m2pModel, config);

        listPane.setShowFunctionIcon(false);
        // 点击卡片以只读方式打开
        listPane.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                Object obj = e.getSource();
                // Only the "open" command with a node array as its source is handled. The first
                // node's id is looked up, and nothing opens if no snippet is found.
                if ("open".equalsIgnoreCase(cmd)) {
                    if (obj instanceof TimeFlowISNode[]) {
                        TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
                        if (tfNodeArr != null && tfNodeArr.length > 0) {
                            TimeFlowISNode tfNode = tfNodeArr[0];
                            InfoSnippet info = TfExplorerProcessor.getInfoSnippet(tfNode.getId());
                            if (info != null) {
                                openReadOnlyEditor(info);
                            }
                        }
                    }
                }
            }
        });
        return listPane;
    }

    public void openReadOnlyEditor(InfoSnippet info) {

        // Builds a read-only editor for the snippet.
        final TimeFlowEditor editor = TimeFlowEditorFactory.newReadOnlyEditor(info, true);

        editor.setFrameExecuter(new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {
                // The editor's temporary file is cleared before its frame closes.
                editor.getPanel().clearTempFile();
            }

            @Override
            public void doAfterClose() {

            }

        });
        // The editor is locked to the frame that holds this panel.
        editor.lockFrame(FrameUtil.getParentFrame(this));
    }

}
