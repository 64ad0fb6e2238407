/*
 * Lays out a vertical list: a notice label, one label per node showing its color icon, and,
 * directly under the selected node's label, a tip label followed by an OColorPane color chooser.
 * Pressing a node label moves the tip and chooser under it through switchNode and relayout.
 * Picking a color sends the "clickcolor" action, and switchColor stores the index for the current
 * node and updates that node's icon. The node-to-index map is a private copy; getDefaultColorMap
 * hands out copies and setDefaultColorMap applies whole maps at once. A custom layout stacks every
 * child at full width and preferred height.
 */
package com.dordenia.app.timeflow.client.comp.color;

import com.dordenia.app.explorer.widget.basic.OColorPane;
import com.dordenia.app.timeflow.common.LayoutAdapter;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SetDefaultColorPane extends JPanel {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private JLabel noticeLabel;
    private JLabel tipLabel;
    private OColorPane colorPane;
    /**
     * One label per node in list order; each label's name is its node id, which relayout and
     * switchColor use to find it.
     */
    private java.util.List<JLabel> labels;

    private int space = adapter.getGlobalBaseSize("SPACING");
    /**
     * Pixels between stacked components; none is added after the tip label or the last component.
     */
    private int gap = 1;

    private List<TimePercnode> nodes;
    private TimePercnode currentNode;

    /**
     * Node id to color index, copied from the constructor argument so edits here do not touch the
     * caller's map.
     */
    private Map<String, Integer> defaultColorMap;

    /**
     * Also used as the tip label's name so the layout can spot it and leave no gap between it and
     * the chooser below.
     */
    private String tipText = adapter.getLocalString("TimeFlow_Color_DefaultColor_Tip");

    private Handler handler;


    public SetDefaultColorPane(List<TimePercnode> nodes, TimePercnode currentNode, Map<String, Integer> defaultColorMap) {
        this.nodes = new ArrayList<>(nodes);
        this.labels = new ArrayList<>();
        this.currentNode = currentNode;
        this.defaultColorMap = new HashMap<>(defaultColorMap);
        handler = new Handler();
        // Children are built and the tip and chooser placed before the layout is installed;
        // positions are computed later when the container is validated.
        createComps();
        relayout();
        this.setLayout(new LayoutAdapter() {
            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return preferredLayoutSize(parent);
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                // Sums preferred heights plus gaps. With SPACING 4, the order notice(32),
                // label(48), tip(32), chooser(92), label(48) gives 252 plus three gaps, that is
                // 255. The width of 10 is nominal, because layoutContainer stretches every child
                // to the parent's width.
                int height = 0;
                for (int i = 0; i < parent.getComponentCount(); i++) {
                    Component comp = parent.getComponent(i);
                    height += comp.getPreferredSize().height;
                    if (i < parent.getComponentCount() - 1 && !tipText.equals(comp.getName())) {
                        height += gap;
                    }
                }
                return new Dimension(10, height);
            }

            @Override
            public void layoutContainer(Container parent) {
                int width = parent.getWidth();
                int height = parent.getHeight();
                int compX = 0;
                int compY = 0;
                for (int i = 0; i < parent.getComponentCount(); i++) {
                    Component comp = parent.getComponent(i);
                    // Each child takes the full parent width; the parent's height is not used to
                    // clip or scale.
                    comp.setBounds(compX, compY, width, comp.getPreferredSize().height);
                    compY += comp.getHeight();
                    if (i < parent.getComponentCount() - 1 && !tipText.equals(comp.getName())) {
                        compY += gap;
                    }
                }
            }
        });
    }

    private void createComps() {
        // With no nodes nothing is built, so tipLabel and colorPane stay null and relayout returns
        // early.
        if (nodes.isEmpty()) {
            return;
        }
        // All heights are multiples of the global spacing unit.
        int tipHeight = space * 8;
        int lblHeight = space * 12;
        int paneHeight = space * 23;

        Font tipFont = adapter.getGlobalFont("TIP_FONT");
        Font lblFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        noticeLabel = new JLabel();
        noticeLabel.setBorder(BorderFactory.createEmptyBorder(0, space * 2, 0, 0));
        noticeLabel.setFont(tipFont);
        noticeLabel.setOpaque(true);
        noticeLabel.setForeground(adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
        noticeLabel.setBackground(Color.WHITE);
        noticeLabel.setText(adapter.getLocalString("TimeFlow_Color_DefaultColor_Notice"));
        noticeLabel.setIcon(new ImageIcon(adapter.getLocalImage("/timeflow/content/editor/notice.png")));
        noticeLabel.setIconTextGap(space * 2);
        noticeLabel.setPreferredSize(new Dimension(noticeLabel.getMinimumSize().width, tipHeight));

        tipLabel = new JLabel();
        tipLabel.setFont(tipFont);
        tipLabel.setForeground(adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
        tipLabel.setBorder(BorderFactory.createEmptyBorder(0, space * 2, 0, 0));
        tipLabel.setOpaque(true);
        tipLabel.setBackground(Color.WHITE);
        tipLabel.setText(tipText);
        tipLabel.setName(tipText);
        tipLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        tipLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tipLabel.setPreferredSize(new Dimension(tipLabel.getMinimumSize().width, tipHeight));

        List<ColorTools.ColorIndex> colorIndexs = new ArrayList<>(Arrays.asList(ColorTools.getTodoColors()));
        // The chooser starts on the current node's saved index, or on 0 when there is no current
        // node or no saved value.
        int cIndex = 0;
        if (currentNode != null) {
            Integer currentIndex = defaultColorMap.get(currentNode.getNodeId());
            if (currentIndex != null) {
                cIndex = currentIndex;
            }
        }
        colorPane = new OColorPane(colorIndexs, 0, cIndex);
        colorPane.setBorder(BorderFactory.createEmptyBorder(0, space * 2, 0, 0));
        colorPane.setPreferredSize(new Dimension(10, paneHeight));
        colorPane.addActionListener(handler);

        for (TimePercnode node : nodes) {
            JLabel lbl = new JLabel();
            lbl.setFont(lblFont);
            lbl.setOpaque(true);
            lbl.setBackground(Color.WHITE);
            lbl.setText(node.getNodeName());
            lbl.setName(node.getNodeId());
            lbl.setIconTextGap(space * 2);
            lbl.setBorder(BorderFactory.createEmptyBorder(0, space * 2, 0, 0));

            Integer selectIndex = defaultColorMap.get(node.getNodeId());
            // When no ColorIndex matches the stored value, the label is shown without an icon.
            ColorTools.ColorIndex colorIndex = ColorTools.getColorIndex(selectIndex);
            if (colorIndex != null) {
                Image image = ColorTools.getColorIcon(colorIndex.getIndex());
                lbl.setIcon(new ImageIcon(image));
            }

            lbl.setPreferredSize(new Dimension(10, lblHeight));
            lbl.addMouseListener(handler);
            labels.add(lbl);
        }

        // Only the notice and node labels are added here; relayout inserts the tip and chooser at
        // the right position.
        this.add(noticeLabel);
        for (JLabel lbl : labels) {
            this.add(lbl);
        }

    }

    /**
     * Does nothing when the pressed node is already current or its id matches no node, which
     * avoids needless relayouts.
     */
    private void switchNode(String nodeId) {
        TimePercnode newNode = null;
        if (currentNode == null || !currentNode.getNodeId().equals(nodeId)) {
            for (TimePercnode node : nodes) {
                if (node.getNodeId().equals(nodeId)) {
                    newNode = node;
                    break;
                }
            }
        }
        if (newNode != null) {
            currentNode = newNode;
            relayout();
        }
    }

    private void relayout() {
        // With no nodes, the tip and chooser were never built, so there is nothing to place.
        if (nodes.isEmpty()) {
            return;
        }
        // Removing both first means the index found below counts only the notice and node labels,
        // so i+1 and i+2 land right after the node's label. If there is no current node, both stay
        // out of the panel.
        this.remove(tipLabel);
        this.remove(colorPane);
        if (currentNode != null) {
            String nodeId = currentNode.getNodeId();
            // the tip and the color chooser go right below the label of the current node
            for (int i = 0; i < this.getComponentCount(); i++) {
                if (nodeId.equals(this.getComponent(i).getName())) {
                    this.add(tipLabel, i + 1);
                    this.add(colorPane, i + 2);
                    break;
                }
            }

            // Moves the chooser's selection to the index stored for the newly current node.
            Integer selectIndex = defaultColorMap.get(nodeId);
            if (selectIndex != null) {
                colorPane.setSelectIndex(selectIndex);
            }
        }
        this.revalidate();
        this.repaint();
    }

    private void switchColor(String nodeId, int index) {
        Integer defaultIndex = defaultColorMap.get(nodeId);
        // Skips the update when the index is unchanged; otherwise the map is updated even for an
        // id that has no label.
        if (defaultIndex == null || defaultIndex != index) {
            defaultColorMap.put(nodeId, index);
            for (JLabel lbl : labels) {
                if (lbl.getName().equals(nodeId)) {
                    Image image = ColorTools.getColorIcon(index);
                    lbl.setIcon(new ImageIcon(image));
                    lbl.revalidate();
                    lbl.repaint();
                    break;
                }
            }
        }
    }

    /**
     * Returns a copy so callers cannot change the pane's state without going through
     * setDefaultColorMap.
     */
    public Map<String, Integer> getDefaultColorMap() {
        return new HashMap<>(defaultColorMap);
    }

    /**
     * Each entry goes through switchColor, so only changed icons repaint. After that the chooser's
     * selection is synced to the current node's new index, because switchColor does not move the
     * chooser.
     */
    public void setDefaultColorMap(Map<String, Integer> defaultColorMap) {
        for (Map.Entry<String, Integer> entry : defaultColorMap.entrySet()) {
            this.switchColor(entry.getKey(), entry.getValue());
        }
        if (currentNode != null) {
            Integer currentIndex = defaultColorMap.get(currentNode.getNodeId());
            if (currentIndex != null && currentIndex != colorPane.getSelectIndex()) {
                colorPane.setSelectIndex(currentIndex);
            }
        }
    }

    private class Handler extends MouseAdapter implements ActionListener {
        @Override
        public void mousePressed(MouseEvent e) {
            // Only node labels carry this listener, so the label's name is a node id.
            Object source = e.getSource();
            if (source instanceof JLabel) {
                JLabel nodeLabel = (JLabel) source;
                String nodeId = nodeLabel.getName();
                SetDefaultColorPane.this.switchNode(nodeId);
            }

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            // Any other action command from the chooser is ignored; a color pick with no current
            // node changes nothing.
            if (cmd.equals("clickcolor")) {
                int index = colorPane.getSelectIndex();
                if (currentNode != null) {
                    String nodeId = currentNode.getNodeId();
                    SetDefaultColorPane.this.switchColor(nodeId, index);
                }
            }
        }
    }
}
