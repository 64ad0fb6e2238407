/*
 * Button UI delegate for a FrameIconButton. Each instance is bound to the component passed to its
 * constructor, and paint ignores its own component argument. The constructor caches the button and
 * its model, then asks the button to build its inner components. installDefaults colors the popup
 * menu. installListeners routes every event from the button and the thumbnail pane's actions into
 * one FrameIconButtonListener. paint draws only in icon display mode and paints nothing in any
 * other mode.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.FrameIconButton;
import com.dordenia.framework.internalframe.controller.FrameIconButtonListener;
import com.dordenia.framework.internalframe.model.FrameIconButtonModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * FrameIconButton的UI实现类
 *
 */
public class FrameIconButtonUI extends BasicButtonUI {

    private FrameIconButton comp;
    private FrameIconButtonModel model;


    private UIAdapterUtil adapterUtil;


    /**
     * A new delegate is made for each component, because the constructor casts the component and
     * keeps it.
     */
    public static ComponentUI createUI(JComponent c) {
        return new FrameIconButtonUI(c);
    }

    /**
     * 构造函数
     *
     * @param component
     */
    public FrameIconButtonUI(JComponent component) {
        // Any component that is not a FrameIconButton fails here with a ClassCastException.
        this.comp = (FrameIconButton) component;
        this.model = comp.getModel();

        // Runs before installDefaults and installListeners, which both use the popup menu and
        // thumbnail pane returned by the button.
        comp.createInnerComponents();
        adapterUtil = UIAdapterUtil.getInstance();
    }


    protected FrameIconButtonListener createFrameIconButtonListener(AbstractButton b) {
        return new FrameIconButtonListener(b);
    }

    /**
     * override
     *
     * @param b
     */
    protected void installDefaults(AbstractButton b) {
        // The button's standard defaults are installed first, and then only the popup menu's
        // background and border colors are set.
        super.installDefaults(b);

        //设置弹出菜单的颜色
        comp.getPopupMenu().setBackground(adapterUtil.getGlobalColor("BRIGHT_BLUE"));
        comp.getPopupMenu().setBorder(BorderFactory.createLineBorder(adapterUtil.getGlobalColor("BACKGROUND_BLUE")));

    }


    /**
     * override 安装监听器
     *
     * @param b
     */
    protected void installListeners(AbstractButton b) {
        FrameIconButtonListener listener = createFrameIconButtonListener(b);
        if (listener != null) {
            b.addMouseListener(listener);
            b.addMouseMotionListener(listener);
            b.addFocusListener(listener);
            b.addPropertyChangeListener(listener);
            b.addChangeListener(listener);
            b.addActionListener(listener);

            // The thumbnail pane reports to the same listener instance, so its actionPerformed
            // must tell the two event sources apart.
            comp.getThumbnailPane().addActionListener(listener);
        }
    }

    /**
     * override 按显示模式绘制按钮
     *
     * @param g
     * @param c
     */
    public void paint(Graphics g, JComponent c) {

        if (comp != null) {
            int displayMode = model.getDisplayMode();
            //仅绘制图标
            if (displayMode == FrameIconButtonModel.DISPLAYMODE_ICON) {
                drawIconOnly(g);

            }
            //暂不支持其它模式

        }
    }


    /**
     * 绘制图标,FrameIconButtonModel.DISPLAYMODE_ICON模式下使用
     *
     * @param g
     */
    public void drawIconOnly(Graphics g) {

        // The button type decides how many outlines are drawn: one for a single button, and up to
        // three for a group.
        int buttonType = model.getButtonType();

        Graphics2D g2d = (Graphics2D) g;

        int width = comp.getWidth();
        int height = comp.getHeight();


        // Selected takes precedence over rollover: a selected button stays orange even while the
        // pointer is over it.
        if (model.isRollover() && !model.isSelected()) {
            g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE3"));
        } else if (model.isSelected()) {
            g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_ORANGE"));
        } else {
            g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        }

        g2d.fillRect(0, 0, width, height);

        //绘制框架样式
        g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));

        // With 5 frames and width 40, outlines of width 39, 35 and 31 are drawn, and the loop
        // breaks after i = 2. A group with an empty frame list draws no outline.
        if (buttonType != FrameIconButtonModel.BUTTON_SINGLE) {
            //最多绘制3层边框，不超过frame列表size
            int size = comp.getFrameList().size();
            for (int i = 0; i < size; i++) {
                //每层右边缘向左缩进4像素
                g2d.drawRect(0, 0, width - 1 - i * 4, height - 1);
                if (i >= 2) break;
            }

        } else {
            g2d.drawRect(0, 0, width - 1, height - 1);
        }


        // The icon must be non-null and, for the drawImage below, an ImageIcon; otherwise this
        // throws.
        int iconWidth = comp.getIcon().getIconWidth();
        int iconHeight = comp.getIcon().getIconHeight();

        // Clamping only keeps the offsets from going negative. The image is still drawn at its
        // natural size, so a 32-pixel icon on a 30-pixel button starts at 0 and is clipped.
        if (width < iconWidth) iconWidth = width;
        if (height < iconHeight) iconHeight = height;
        //居中
        int offset_x = (width - iconWidth) / 2;
        int offset_y = (height - iconHeight) / 2;

        g.drawImage(((ImageIcon) comp.getIcon()).getImage(), offset_x, offset_y, comp);
    }
}
