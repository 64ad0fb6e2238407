/*
 * Shows introductions for the children of a chosen root node in a two-column list, with a header
 * that floats above a scroll pane inside a layered pane. setRootid loads the introductions on a
 * pool thread and matches them to the root's children. It then hands the result to the event
 * thread, which rebuilds the rows through refreshList. Each row built is kept in itemPanes so
 * handleNodeUpdate can refresh only the row whose node changed. The rootid field is read by both
 * threads, and a result that arrives after the root has changed is dropped.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class NodeIntroducePanel extends SetNodePane {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private JLayeredPane layeredPane;
    private JComponent listHead;
    private JPanel listPane;
    private JScrollPane scrollPane;

    /**
     * Height of one line of the description font, used as the unit for every size and gap in the
     * header and list.
     */
    private int fontHeight;
    private Font descFont;
    private Font smallFont;


    /**
     * Introductions sorted by SNO; filled by the first setRootid call from a pool thread and
     * reused by later calls.
     */
    private List<NodeIntroduce> introduces;

    private String rootid;
    private List<IntroduceItem> items = new ArrayList<>();

    private JLabel headChangeLabel;
    /**
     * Rows of the current list keyed by their item; cleared before each rebuild so updates never
     * reach discarded rows.
     */
    private Map<IntroduceItem, IntroduceItemPane> itemPanes = new HashMap<>();


    public NodeIntroducePanel() {

        createComps();

    }


    private void createComps() {
        descFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
        smallFont = adapterUtil.getGlobalFont("SMALL_FONT");
        // Must be set before the layouts below, since their constraints are built from it.
        fontHeight = getFontMetrics(descFont).getHeight();
        setLayout(new MigLayout("insets 0", "[100%]", "[100%]"));

        layeredPane = new JLayeredPane();
        add(layeredPane, "cell 0 0, grow");


        listHead = new JPanel();
        listHead.setBackground(adapterUtil.getGlobalColor("TABLE_HEADER_BLUE"));
        // The first column is fixed at twelve lines wide ("!" pins it), so with fontHeight 16 it
        // is 192 px; the 55/45 rows put each name at the bottom and its tip at the top.
        listHead.setLayout(new MigLayout("insets 0", "[" + fontHeight * 12 + "!, center][grow, center]", "[55%, bottom][45%,top]"));
        listHead.add(getColumnName(adapterUtil.getLocalString("Pips_Introduce_Head_DName")), "cell 0 0");
        listHead.add(getColumnTip(adapterUtil.getLocalString("Pips_Introduce_Head_DName_Tip")), "cell 0 1");
        listHead.add(getColumnName(adapterUtil.getLocalString("Pips_Introduce_Head_Detail")), "cell 1 0");
        headChangeLabel = getColumnTip(adapterUtil.getLocalString("Pips_Introduce_Head_Detail_Tip"));
        listHead.add(headChangeLabel, "cell 1 1");
        // The palette layer paints above the scroll pane's default layer, so the header covers the
        // top of the list.
        layeredPane.add(listHead, JLayeredPane.PALETTE_LAYER);


        listPane = new JPanel();
        listPane.setBackground(adapterUtil.getGlobalColor("WHITE"));


        scrollPane = new JScrollPane(listPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL) {

            // The floating header narrows so it does not cover the scroll bar
            @Override
            public void setVisible(boolean aFlag) {
                super.setVisible(aFlag);

                // Two thirds of a line leave a third on each side, and the bar's width is taken
                // off only while it shows; the height of three lines matches the top gap that
                // refreshList leaves.
                int headW = layeredPane.getWidth() - (fontHeight * 2 / 3)
                        - (aFlag ? OScrollBarModel.DEFAULT_SIZE : 0);
                listHead.setSize(headW, fontHeight * 3);
                listHead.revalidate();

            }
        });
        // Calling setVisible runs the override above, so the header gets its first size here.
        scrollPane.getVerticalScrollBar().setVisible(false);
        layeredPane.add(scrollPane, JLayeredPane.DEFAULT_LAYER);


        // The scroll pane fills the panel; the header floats above its top edge
        layeredPane.setLayout(new LayoutManager() {
            @Override
            public void addLayoutComponent(String name, Component comp) {
            }

            @Override
            public void removeLayoutComponent(Component comp) {
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension();
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension();
            }

            @Override
            public void layoutContainer(Container parent) {
                scrollPane.setBounds(0, 0, parent.getWidth(), getHeight());
                listHead.setLocation(fontHeight / 3, 0);
            }
        });


    }

    private JLabel getColumnName(String text) {
        JLabel label = new JLabel(text);
        label.setFont(descFont);
        return label;
    }

    private JLabel getColumnTip(String text) {
        JLabel label = new JLabel(text);
        label.setFont(smallFont);
        label.setForeground(adapterUtil.getGlobalColor("TEXT_TIP_COLOR"));
        return label;
    }

    public void refreshList() {

        // Reads rootid, so setRootid must have run first; the detail tip is hidden only for root
        // id "3".
        headChangeLabel.setVisible(!rootid.equals("3"));

        listPane.removeAll();

        // A top gap of three lines keeps the first row clear of the floating header, and rows
        // follow with no gap; with fontHeight 18 that is 54 px on top and 6 px on each side.
        listPane.setLayout(new MigLayout("insets 0", fontHeight / 3 + "[grow]" + fontHeight / 3, fontHeight * 3 + "[]0[]0"));


        int row = 0;
        for (IntroduceItem item : items) {
            final IntroduceItemPane line = new IntroduceItemPane(item);
            itemPanes.put(item, line);

            // Odd rows are tinted and even rows are transparent, so the white list background
            // shows through them.
            if (row % 2 != 0) {
                line.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
            } else {
                line.setOpaque(false);
            }
            listPane.add(line, "cell 0 " + row + ", growx");
            row++;
        }

        // Every rebuild scrolls back to the top.
        scrollPane.getVerticalScrollBar().setValue(0);

        revalidate();

    }

    public void setRootid(String rootid) {
        this.rootid = rootid;


        // Loading and matching run off the event thread; the Swing state is touched only in the
        // invokeLater block below.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<NodeIntroduce> sorted = introduces;
                if (sorted == null) {
                    sorted = OISEditorProcessor.getIntroduces();
                    // Sorts the returned list in place by SNO before caching it.
                    Collections.sort(sorted, new Comparator<NodeIntroduce>() {
                        @Override
                        public int compare(NodeIntroduce o1, NodeIntroduce o2) {
                            return Integer.compare(o1.getSNO(), o2.getSNO());
                        }
                    });
                    introduces = sorted;
                }

                final List<IntroduceItem> newItems = new ArrayList<>();

                Percnode percNode = OISEditorProcessor.getPercNode("1", rootid, true, true);

                // Rows follow introduction order rather than child order; the break matches each
                // introduction to one child at most, and introductions with no matching child are
                // left out.
                for (NodeIntroduce introduce : sorted) {
                    for (Percnode child : percNode.getChildren()) {
                        if (introduce.getNodeid().equals(child.getId())) {
                            newItems.add(new IntroduceItem(child, introduce));
                            break;
                        }
                    }
                }


                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The captured parameter is compared with the current field, so a load for
                        // a root that has since been replaced does not overwrite the newer list.
                        if (!rootid.equals(NodeIntroducePanel.this.rootid)) {
                            return;
                        }
                        items.clear();
                        items.addAll(newItems);
                        itemPanes.clear();
                        refreshList();
                    }
                });
            }
        });

    }





    @Override
    public void showSyncSign(boolean show) {

    }

    @Override
    public boolean handleNodeUpdate(ExplorerEvent ee) {

        // Only event type 4 is handled; false means the event was not used.
        if (ee.getEventType() != 4) {
            return false;
        }

        try {
            Percnode node = (Percnode) ee.getParams().get("node");
            // Only nodes of height 2 under the current root can match a row.
            if (node == null || node.getHeight() != 2 || !node.getRootId().equals(rootid))
                return false;

            // The first row whose node has the same id takes the new node and redraws, and true
            // stops the search.
            for (Map.Entry<IntroduceItem, IntroduceItemPane> entry : itemPanes.entrySet()) {
                if (entry.getKey().getPercnode().getId().equals(node.getId())) {
                    entry.getKey().setPercnode(node);
                    IntroduceItemPane itemPane = entry.getValue();
                    itemPane.refreshValue();
                    return true;
                }
            }


        } catch (Exception e) {
            OriLog.getLogger(NodeIntroducePanel.class).error(OriLog.logStack(e));
        }

        return false;
    }
}
