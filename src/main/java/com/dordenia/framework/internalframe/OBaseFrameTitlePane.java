/*
 * Lays out and paints an internal frame's title bar: the frame icon and title are drawn on the
 * left, and image buttons for iconify, maximize and close are placed from the right edge. The
 * superclass constructor calls installDefaults before createLayout and createButtons, so the
 * adapter is loaded before anything reads it. buttonsWidth ties the two halves together: it sizes
 * the layout and limits how much room the title text gets. The bar height always comes from the
 * TITLEBAR_HEIGHT base size, not from the font.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

/**
 * 子窗体的标题栏：窗口图标、标题，以及右侧的最小化、最大化、关闭按钮（OBaseFrameButton）
 */
public class OBaseFrameTitlePane extends BasicInternalFrameTitlePane {

    /**
     * Assigned in installDefaults while the superclass constructor runs; the field has no
     * initializer, so that value is not cleared when this class's own field initialization runs
     * afterwards.
     */
    private UIAdapterUtil adapter;

    public OBaseFrameTitlePane(JInternalFrame f) {
        super(f);
        setOpaque(false);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        adapter = UIAdapterUtil.getInstance();
        setFont(adapter.getGlobalFont("SUBJECT_FONT"));
    }

    @Override
    protected void createButtons() {
        // Any button the frame does not allow is still created, and layoutContainer simply gives
        // it no bounds.
        iconButton = createFrameButton("basic/dialog/min", iconifyAction);
        maxButton = createFrameButton("basic/dialog/max", maximizeAction);
        // 子窗体经FrameManager关闭：同时移除任务栏图标并解除系统锁定
        closeButton = createFrameButton("basic/dialog/close", frame instanceof OBaseFrame ? new CloseAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((OBaseFrame) frame).close();
            }
        } : closeAction);
    }

    /**
     * The four state images are found by suffixing the base path, so "basic/dialog/min" loads
     * basic/dialog/min_normal.png, _hover.png, _press.png and _unselect.png.
     */
    private OBaseFrameButton createFrameButton(String image, javax.swing.Action action) {
        final OBaseFrameButton button = new OBaseFrameButton(frame);
        button.setNormal(adapter.getGlobalImage(image + "_normal.png"));
        button.setHover(adapter.getGlobalImage(image + "_hover.png"));
        button.setPress(adapter.getGlobalImage(image + "_press.png"));
        button.setUnselect(adapter.getGlobalImage(image + "_unselect.png"));
        button.addActionListener(action);
        // Repaints the button whenever the pointer enters or leaves it, so its look is redrawn for
        // the new mouse state.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.repaint();
            }
        });
        return button;
    }

    /**
     * 按钮由其图片描画，不使用外观的图标
     */
    @Override
    protected void setButtonIcons() {
    }

    @Override
    public Dimension getPreferredSize() {
        // Only the width comes from the superclass; the height is fixed by the global base size,
        // whatever the font or icon size.
        return new Dimension(super.getPreferredSize().width, adapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
    }

    @Override
    public Dimension getMinimumSize() {
        // Because the minimum matches the preferred size, layouts cannot shrink the bar below the
        // title bar height.
        return getPreferredSize();
    }

    @Override
    protected LayoutManager createLayout() {
        return new TitlePaneLayout();
    }

    @Override
    public void paintComponent(Graphics g) {
        // For example, SPACING 4 starts the icon at x = 8, and a 16-pixel-wide icon moves the
        // title start to 8 + 16 + 4 = 28.
        int space = adapter.getGlobalBaseSize("SPACING");
        int x = 2 * space;
        if (frame.getFrameIcon() != null) {
            int iconY = (getHeight() - frame.getFrameIcon().getIconHeight()) / 2;
            frame.getFrameIcon().paintIcon(frame, g, x, iconY);
            x += frame.getFrameIcon().getIconWidth() + space;
        }
        String title = frame.getTitle();
        if (title != null && !title.isEmpty()) {
            g.setFont(getFont());
            g.setColor(frame.isSelected() ? adapter.getGlobalColor("WHITE") : adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
            FontMetrics fm = g.getFontMetrics();
            // The title may use the width up to twice the spacing before the buttons; getTitle
            // shortens the text to fit that width.
            int right = getWidth() - buttonsWidth() - 2 * space;
            // Centers the text vertically: the free height above the font's full line height is
            // split in half, and the ascent is then added to reach the baseline.
            int baseline = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            g.drawString(getTitle(title, fm, right - x), x, baseline);
        }
    }

    /**
     * Sums the current widths of the buttons that exist, are visible and sit in this pane; before
     * the first layout those widths may still be 0.
     */
    private int buttonsWidth() {
        int width = 0;
        for (Component c : new Component[] { iconButton, maxButton, closeButton }) {
            // The parent check leaves out any button that has been removed from this pane.
            if (c != null && c.isVisible() && c.getParent() == this) {
                width += c.getWidth();
            }
        }
        return width;
    }

    /**
     * 按钮自右向左排列：关闭、最大化、最小化，按钮为标题栏高度的正方形
     */
    private class TitlePaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(buttonsWidth(), adapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Buttons are squares as tall as the bar. For example, height 30 and width 400 with
            // all three allowed put close at x 370, maximize at 340 and iconify at 310, and a
            // button that is not allowed leaves no gap.
            int size = getHeight();
            int x = getWidth();
            if (frame.isClosable()) {
                x -= size;
                closeButton.setBounds(x, 0, size, size);
            }
            if (frame.isMaximizable()) {
                x -= size;
                maxButton.setBounds(x, 0, size, size);
            }
            if (frame.isIconifiable()) {
                x -= size;
                iconButton.setBounds(x, 0, size, size);
            }
        }
    }
}
