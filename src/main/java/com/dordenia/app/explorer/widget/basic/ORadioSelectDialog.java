/*
 * Shows a fixed-size, non-resizable frame with a wrapped prompt above a vertical column of radio
 * buttons inside a vertically scrolling pane, and returns the data of the selected button. The
 * constructors call init, which builds only the scroll pane; setEles stores the elements and
 * builds the middle panel. The inner layout reads the frame's width, space, label and eles to
 * place every component by absolute bounds. It then sizes the middle panel so the scroll pane can
 * tell whether to scroll. getSelectedData rebuilds its result from the elements' current state on
 * each call.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.ORadioButtonEle;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 描述：单选框选择对话框
 */
public class ORadioSelectDialog extends ONormalFrame {

    /**
     * 宽度
     */
    private static int dialogWidth = 0;

    /**
     * 高度
     */
    private static int dialogHeight = 0;

    /**
     * 提示文字
     */
    private String alertMsg;

    /**
     * 确认按钮文字
     */
    private String textBtnOk;

    /**
     * 否按钮文字
     */
    private String textBtnNo;

    /**
     * UI自适应类
     */
    protected static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 间隔大小
     */
    protected int space;

    /**
     * 滚动条
     */
    private JScrollPane scrollPane;

    /**
     * 中部面板
     */
    private JPanel middle;

    /**
     * 提示文字面板
     */
    private JTextArea label;

    /**
     * 选择框元素
     */
    private List<ORadioButtonEle> eles;

    /**
     * 本次选中的数据list
     */
    private List<Object> selectedData;

    /**
     * @param title String
     * @param frameClass String
     * @param hasFuctionPane Boolean
     */
    public ORadioSelectDialog(String title, String frameClass, Boolean hasFuctionPane) {
        // 默认三个按钮都显示
        super(title, frameClass, hasFuctionPane, new boolean[] { true, true, true });
        init();
    }

    /**
     * 带按钮设置的构造方法
     *
     * @param title String
     * @param frameClass String
     * @param hasFuctionPane Boolean
     * @param btnState boolean[]
     */
    public ORadioSelectDialog(String title, String frameClass, Boolean hasFuctionPane, boolean[] btnState) {
        super(title, frameClass, hasFuctionPane, btnState);
        init();
    }

    private void init() {
        this.setResizable(false);
        // space is the base unit the layout multiplies for every margin, gap and row height.
        space = adapter.getGlobalBaseSize("SPACING");
        selectedData = new ArrayList<>();

        // 设置最大化/最小化不显示
        setMaximizable(false);
        setIconifiable(false);
        setFrameIconShowed(false);

        this.setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));

        scrollPane = new JScrollPane();
        scrollPane.setVisible(true);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL));
        // No horizontal scrolling: the layout makes the middle panel exactly as wide as the frame
        // and wraps the prompt text, so only height can overflow.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    }

    private void initMiddle(List<ORadioButtonEle> eles) {
        middle = new JPanel();
        middle.setBackground(adapter.getGlobalColor("WHITE"));
        // The custom layout ignores the order of children and places label and eles directly from
        // the fields, so components added here are positioned only if they are one of those.
        middle.setLayout(new OAlertPanelLayout());

        label = new JTextArea(adapter.getLocalString("Pips_OSelectedAlert_label"));
        label.setLineWrap(true);
        label.setEditable(false);
        label.setBorder(null);
        label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        middle.add(label);

        for (ORadioButtonEle ele : eles) {
            ORadioButton checkBox = ele.getRadioButton();
            checkBox.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

            middle.add(checkBox);
        }

        // The viewport uses the preferred size that OAlertPanelLayout sets on middle to decide
        // whether the vertical bar appears.
        scrollPane.setViewportView(middle);

        JPanel pane = new JPanel();
        pane.setOpaque(false);
        pane.setLayout(new BorderLayout());
        pane.add(scrollPane, "Center");

        setWorkPane(pane);
    }

    /**
     * Each call replaces the stored list and builds a new middle panel and work pane from it.
     */
    public void setEles(List<ORadioButtonEle> eles) {
        this.eles = eles;
        initMiddle(eles);
    }

    /**
     * Collects the data of every selected element in list order and returns the first one; at
     * least one element must be selected, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public Object getSelectedData() {
        selectedData.clear();
        for (ORadioButtonEle ele : eles) {
            if (ele.isSelected()) {
                selectedData.add(ele.getData());
            }
        }
        return selectedData.get(0);
    }

    /**
     * The layout re-measures label's text on each pass, so text set through this getter takes
     * effect at the next layout.
     */
    public JTextArea getLabel() {
        return label;
    }

    public class OAlertPanelLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // The fixed 1000 by 1000 size has no effect on scrolling, because layoutContainer sets
            // middle's preferred size explicitly and Swing returns that value instead.
            return new Dimension(1000, 1000);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            // 计算文字说明的行数
            int compH = 5 * space;
            // Width of the whole prompt drawn on one line, used to estimate how many wrapped lines
            // it takes.
            int stringW = adapter.getStringW(label.getFont(), label.getText());
            // The text wraps at the label's width, which is the dialog's width less 10 spaces.
            // For example, text 900 px wide in a 400 px label gives 900 / 400 + 1 = 3 lines.
            int line = (stringW / (getWidth() - 10 * space)) + 1;
            // The label sits 5 spaces in from the left and 2 spaces down, and is given one row
            // height per estimated line.
            label.setBounds(5 * space, 2 * space, getWidth() - 10 * space, compH * line);

            // 第一个checkButton的起始高度
            int y = 4 * space + compH * line;
            for (ORadioButtonEle ele : eles) {
                ORadioButton checkBox = ele.getRadioButton();
                checkBox.setBounds(5 * space, y, getWidth() - 10 * space, compH);
                // Each row advances by its height plus a 2-space gap; with space 4, rows start at
                // 76, 104 and 132.
                y = y + 2 * space + compH;
            }

            Dimension size = getWorkpane().getSize();
            y += space;
            // When the content is shorter than the work pane, middle is stretched to one pixel
            // less than the work pane height so the white background fills the visible area.
            if (y < size.height) {
                y = size.height - 1;
            }

            middle.setSize(getWidth(), y);
            middle.setPreferredSize(new Dimension(getWidth(), y));

            // Calls the frame's revalidate (LayoutManager has none), queuing a layout pass so the
            // scroll pane picks up middle's new preferred size.
            revalidate();
        }
    }
}
