/*
 * An internal frame holding a work panel and, optionally, a bottom function panel with OK, Cancel
 * and Close buttons. init reads sizes from UIAdapterUtil and builds the panels. When
 * hasFuctionPane is true, the content pane has no layout and the frame installs
 * ONormalFrameLayout, whose layoutContainer calls layoutComponents. That method stacks the work
 * panel, a 1-pixel separator line and the function panel, then right-aligns the buttons. Without a
 * function pane, the work panel fills a BorderLayout center and no buttons are created.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * 一般FRAME，包含workpane,fuctionpane
 */
public class ONormalFrame extends OBaseFrame {

    private JPanel workpane;
    private JPanel funcpane;
    //内容和功能分割线
    private JPanel line;
    /** 是否显示功能区域 */
    private Boolean hasFuctionPane;
    /**
     * Flags for OK, Cancel and Close at indexes 0, 1 and 2. They are read only when the array has
     * more than two entries.
     */
    private boolean[] btnState;
    private OButtonEx btnYes;
    private OButtonEx btnNo;
    private OButtonEx btnClose;
    /** 功能区的高度 */
    private int bottomh;
    /** 按钮的高度 */
    private int buttonh;
    /** 工作区标题的高度 */
    private int titlepaneh;
    /** 间隔 */
    private int space;
    private OBaseFrameExecuter frameExecuter;
    /**
     * Static, and reassigned to the same singleton by every instance's init.
     */
    private static UIAdapterUtil adapter;

    public ONormalFrame(String title, String frameClass, Boolean hasFuctionPane, boolean[] btnState) {
        super(title, frameClass, false, true, true, true);
        // A Boolean that is unboxed in init and initContentPane, so it must not be null.
        this.hasFuctionPane = hasFuctionPane;
        this.btnState = btnState;
        this.init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        this.initContentPane();
        // The custom layout is installed only with a function pane; otherwise the frame keeps its
        // existing layout.
        if (hasFuctionPane) {
            LayoutManager oNormalFrameLayout = new ONormalFrameLayout();
            this.setLayout(oNormalFrameLayout);
        }
    }

    /**
     * 初始化工作区和功能区
     */
    private void initContentPane() {
        // 高度为按钮高+跟边界的距离*4
        this.setBottomh(adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") + 4 * adapter.getGlobalBaseSize("SPACING"));
        // The function area height set above is the button height plus four spacings. Example: a
        // height of 30 and a spacing of 5 give 50.
        this.setButtonh(adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT"));
        titlepaneh = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
        this.setSpace(adapter.getGlobalBaseSize("SPACING"));// 控件与控件及与FRAME边界之间的间隔
        this.getContentPane().setBackground(Color.WHITE);
        workpane = new JPanel();
        workpane.setLayout(new BorderLayout());
        workpane.setOpaque(false);
        workpane.setVisible(true);
        if (!this.getHasFuctionPane()) {// 如果没有功能区
            this.getContentPane().setLayout(new BorderLayout(0, 0));
            this.getContentPane().add(workpane, BorderLayout.CENTER);
        } else {
            line = new JPanel();
            line.setOpaque(true);
            line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
            // With no layout manager, line, workpane and funcpane get their positions only from
            // layoutComponents.
            this.getContentPane().setLayout(null);
            this.add(line);
            this.add(workpane);
            // 设置功能区面板
            funcpane = new JPanel();
            funcpane.setOpaque(false);
            funcpane.setVisible(true);
            this.add(funcpane);
            funcpane.setLayout(null);
            // 设置缺省的功能区按钮
            this.setDefaultButton();
        }
    }

    /**
     * @Description 设置缺省的功能按钮
     */
    private void setDefaultButton() {

        // An array with fewer than three entries, or null, creates no buttons at all.
        if (btnState != null && btnState.length > 2) {
            if (btnState[0]) {
                btnYes = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                this.getFuncpane().add(btnYes);
            }
            if (btnState[1]) {
                btnNo = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                this.getFuncpane().add(btnNo);
            }
            if (btnState[2]) {
                btnClose = new OButtonEx(adapter.getGlobalString("Global_Button_Close"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                // Only Close is wired here; OK and Cancel have no listener and are reached through
                // getBtnYes and getBtnNo.
                btnClose.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ONormalFrame.this.close();
                    }

                });
                this.getFuncpane().add(btnClose);
            }
        }
    }

    /**
     * Places the visible buttons right to left: Close, then Cancel, then OK. index counts how many
     * have been placed, so each button's offset from the right edge grows by another 2*space plus
     * the widths already used. A hidden or absent button keeps a width of 0 and reserves no room,
     * and its bounds are not updated.
     */
    private void resetButtonBounds() {
        int btnYesW = 0;
        int btnNoW = 0;
        int btnCloseW = 0;

        int index = 1;
        // Centers buttons vertically: (bottomh - buttonh) / 2 equals two spacings. Example: (50 -
        // 30) / 2 = 10.
        int btnoffsety = (this.getBottomh() - this.getButtonh()) / 2;
        // 关闭按钮
        if (btnClose != null && btnClose.isVisible()) {

            btnCloseW = adapter.getButtonW("FUNCTION", btnClose.getBtnFont(), btnClose.getText());
            // Example: with funcpane width 600, space 5 and a Close width of 80, x = 600 - 10 - 80
            // = 510. A Cancel width of 90 then gives 600 - 20 - 90 - 80 = 410, so the gap between
            // the two buttons is 10.
            btnClose.setBounds(funcpane.getWidth() - 2 * space * index - btnCloseW, btnoffsety, btnCloseW, this.getButtonh());
            index++;
        }
        // No按钮
        if (btnNo != null && btnNo.isVisible()) {

            btnNoW = adapter.getButtonW("FUNCTION", btnNo.getBtnFont(), btnNo.getText());
            btnNo.setBounds(funcpane.getWidth() - 2 * space * index - btnNoW - btnCloseW, btnoffsety, btnNoW, this.getButtonh());
            index++;
        }
        // Yes按钮
        if (btnYes != null && btnYes.isVisible()) {

            btnYesW = adapter.getButtonW("FUNCTION", btnYes.getBtnFont(), btnYes.getText());
            btnYes.setBounds(funcpane.getWidth() - 2 * space * index - btnYesW - btnNoW - btnCloseW, btnoffsety, btnYesW, this.getButtonh());
        }
    }

    protected void layoutComponents() {
        int w = this.getWidth() - this.getInsets().left - this.getInsets().right;
        // The height excludes the insets and the title bar, so the three stacked parts share the
        // remaining space h.
        int h = this.getHeight() - this.getInsets().top - this.getInsets().bottom - this.getTitlepaneh();
        // 设置底部的功能按钮面板bounds
        if (funcpane != null) {
            funcpane.setBounds(0, h - this.getBottomh(), w, this.getBottomh());
        }
        // 设置功能区按钮bounds
        this.resetButtonBounds();
        if (workpane != null) {
            // The work panel is one pixel shorter than the space above the function panel, leaving
            // room for the line. Example: with h 500 and bottomh 50, the work panel takes 449, the
            // line sits at y 449 and the function panel starts at 450.
            workpane.setBounds(0, 0, w, h - this.getBottomh() - 1);
        }
        if (line != null) {
            // line and workpane are created together in initContentPane, so workpane is non-null
            // whenever line is.
            line.setBounds(0, workpane.getBounds().y + workpane.getBounds().height, w, 1);
        }
        this.revalidate();
    }

    public class ONormalFrameLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Fixed size regardless of content; minimumLayoutSize returns the same value.
            return new Dimension(1000, 1000);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            if (getHasFuctionPane()) {
                ONormalFrame.this.layoutComponents();
            }
        }
    }

    public JPanel getWorkpane() {
        return workpane;
    }

    public void setWorkPane(Component pane) {
        workpane.add(pane, BorderLayout.CENTER);
    }

    public JPanel getFuncpane() {
        return funcpane;
    }

    public Boolean getHasFuctionPane() {
        return hasFuctionPane;
    }

    public OButtonEx getBtnYes() {
        return btnYes;
    }

    public OButtonEx getBtnNo() {
        return btnNo;
    }

    public OButtonEx getBtnClose() {
        return btnClose;
    }

    public int getBottomh() {
        return bottomh;
    }

    public void setBottomh(int bottomh) {
        this.bottomh = bottomh;
    }

    public int getButtonh() {
        return buttonh;
    }

    public void setButtonh(int buttonh) {
        this.buttonh = buttonh;
    }

    public int getTitlepaneh() {
        return titlepaneh;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

}
