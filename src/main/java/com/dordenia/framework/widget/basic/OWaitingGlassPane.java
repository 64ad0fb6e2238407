/*
 * Dims the whole window with a half-transparent cover while work runs. The cover is a screen-sized
 * component placed at layer 30000 of the frame's layered pane and starts hidden. Empty mouse,
 * motion and key listeners let it take those events, it asks for focus whenever it is shown, and
 * focus traversal keys are turned off on it. Hiding it removes it from the layered pane, so a
 * hidden instance is not re-added by showing it again. Painting draws the dark wash and then a
 * rounded box holding the text.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 覆盖在所在JFrame的LayeredPane上的半透明等待遮罩
 */
public class OWaitingGlassPane extends JComponent {
    private JFrame parentFrame = null;
    private String text = UIAdapterUtil.getInstance().getGlobalString("Widget_Wait_Loading");

    /**
     * The window ancestor of c must be a JFrame. A different window type fails the cast, and no
     * window at all fails when the cover is added to the layered pane.
     */
    public OWaitingGlassPane(Component c) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();


        //获得组件所在的根窗
        this.parentFrame = (JFrame) SwingUtilities.getWindowAncestor(c);
        this.setLayout(null);//自定义了布局

        //是否全透明
        this.setOpaque(false);
        this.setMinimumSize(dim);
        // Covers the full screen from the frame origin, for example 1920x1080, so it fills the
        // frame at any size up to the screen.
        this.setBounds(0, 0, (int) dim.getWidth(), (int) dim.getHeight());


        this.setBackground(Color.DARK_GRAY);
        // Runs the override below before the cover is added; the removal has no effect then
        // because the cover is not yet a child.
        this.setVisible(false);
        //GlassPane在层中是最高的
        parentFrame.getLayeredPane().add(this, new Integer(30000));
        //消除鼠标事件
        this.addMouseListener(new MouseAdapter() {
        });
        this.addMouseMotionListener(new MouseMotionAdapter() {
        });
        //消除键盘事件
        this.addKeyListener(new KeyAdapter() {
        });
        // Stops Tab and Shift+Tab from moving focus away from the cover.
        this.setFocusTraversalKeysEnabled(false);
        this.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                requestFocusInWindow();
            }

        });
    }


    /**
     * 隐藏时从LayeredPane中移除
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Once removed, calling setVisible(true) makes it visible but does not put it back in
            // the layered pane.
            parentFrame.getLayeredPane().remove(OWaitingGlassPane.this);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {

        //新建图形上下文
        Graphics2D g2 = (Graphics2D) g.create();
        //半透明
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The background is drawn at 50% opacity over what lies beneath.
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.5f);
        Composite composite = g2.getComposite();
        g2.setComposite(alpha);
        g2.setColor(this.getBackground());
        // getX and getY are 0 because of the bounds set in the constructor, so this fills the
        // whole component.
        g2.fillRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        //恢复从默认
        g2.setComposite(composite);
        //释放图形上下文
        g2.dispose();

        // The box sits one third in from the left and top, is one third wide and one eighth high,
        // with a corner arc of 10. At 1920x1080 that gives x=640, y=360, w=640, h=135.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(this.getWidth() / 3, this.getHeight() / 3, this.getWidth() / 3, this.getHeight() / 8, 10, 10);
        Area showText = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, showText, UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        OriPainter.drawStringInArea(g, UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"), showText, getText(), UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
        // Child components are painted over the wash and the text box.
        super.paintChildren(g);
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
