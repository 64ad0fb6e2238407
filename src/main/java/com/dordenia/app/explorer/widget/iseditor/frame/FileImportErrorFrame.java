/*
 * A dialog that lists files that failed to import, under a title line and an error message. Only
 * the file name of each path is shown, numbered from 1: index 0 with path "a/b/c.txt" shows "1.
 * c.txt". All labels go into a panel inside a scroll pane. A custom layout stacks them top to
 * bottom and sets the panel's preferred height to the total it used, so the vertical scroll bar
 * appears only when the list is taller than the view.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * 导入报错更多弹窗
 */
public class FileImportErrorFrame extends ONormalFrame {

    private JPanel panelWork;
    private UIAdapterUtil adapter;
    /**
     * Paths as given by the caller; init reads them once to build the list labels.
     */
    private List<String> filepaths;
    /**
     * List-row labels only. The title and message labels are placed on their own by the layout.
     */
    private List<JLabel> labels;
    private JScrollPane scrollPane;
    private JLabel labelTipTitle;
    private JLabel labelTipContent;

    private Font bodyFont;
    private Font descFont;
    private int space;
    private String errorMsg;

    public FileImportErrorFrame(String title, String frameclass, List<String> filepaths, String errorMsg) {
        // Only the close button text is set below, where it is relabelled OK.
        super(title, frameclass, true, new boolean[] { false, false, true });

        this.filepaths = filepaths;
        this.errorMsg = errorMsg;
        adapter = UIAdapterUtil.getInstance();

        setIconifiable(false);
        setMaximizable(false);
        setFrameIconShowed(false);

        // 使用DIALOG_SIMPLE 大小
        setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));

        getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));

        init();
    }

    private void init() {

        // Fonts and spacing are stored in fields because WorkPaneLayout reads them each time it
        // lays out.
        bodyFont = adapter.getGlobalFont("BODY_FONT");
        descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");

        panelWork = new JPanel();
        panelWork.setOpaque(false);
        panelWork.setLayout(new WorkPaneLayout());

        // 滚动条
        scrollPane = new JScrollPane(panelWork);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);
        scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is off; rows take the viewport width in the layout.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // 文本
        labelTipTitle = new JLabel(adapter.getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelTitle"));
        labelTipTitle.setFont(bodyFont);
        labelTipTitle.setHorizontalAlignment(SwingConstants.LEFT);
        panelWork.add(labelTipTitle);

        labelTipContent = new JLabel(errorMsg);
        labelTipContent.setFont(descFont);
        labelTipContent.setHorizontalAlignment(SwingConstants.LEFT);
        panelWork.add(labelTipContent);

        // 列表
        labels = new ArrayList<JLabel>();

        String showtext = "";
        File file = null;

        for (int i = 0; i < filepaths.size(); i++) {
            // Numbering is one-based, and File.getName drops the folders from each path.
            showtext = (i + 1) + ". ";
            file = new File(filepaths.get(i));
            showtext = showtext.concat(file.getName());
            JLabel label = createLabel(showtext);
            labels.add(label);
            panelWork.add(label);
        }

        setWorkPane(scrollPane);
    }

    /**
     * 显示文本
     *
     * @param text
     *
     */
    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(descFont);
        label.setHorizontalAlignment(SwingConstants.LEFT);

        return label;
    }

    class WorkPaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // A fixed placeholder size used until layoutContainer sets a real preferred size on
            // the panel; after that, the panel's own preferred size is what the scroll pane sees.
            return new Dimension(100, 100);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {

            // Each row is as wide as the panel minus a margin of twice the spacing on each side.
            // With space 8 and width 300, rows start at x 16 and are 268 wide.
            int width = parent.getWidth();
            int height = parent.getHeight();
            int strH = adapter.getStringH(bodyFont);
            int offsetx = space * 2;
            int offsety = space * 2;
            int contentW = width - 2 * offsetx;

            // The title row uses the body font height; later rows use the description font height.
            labelTipTitle.setBounds(offsetx, offsety, contentW, strH);

            // 内容
            offsety += strH;
            offsety += space;
            strH = adapter.getStringH(descFont);
            labelTipContent.setBounds(offsetx, offsety, contentW, strH);

            offsety += strH;
            offsety += space;

            // Each row adds its height plus one spacing. With space 8, title height 20 and
            // description height 18, the title sits at y 16, the message at 44, and three files at
            // 70, 96 and 122, ending at 148.
            for (int i = 0; i < labels.size(); i++) {
                labels.get(i).setBounds(offsetx, offsety, contentW, strH);
                offsety += strH;
                offsety += space;
            }

            // The final offset becomes the panel height, so the scroll pane scrolls over the whole
            // list.
            panelWork.setSize(width, offsety);
            panelWork.setPreferredSize(new Dimension(width, offsety));
        }

    }
}
