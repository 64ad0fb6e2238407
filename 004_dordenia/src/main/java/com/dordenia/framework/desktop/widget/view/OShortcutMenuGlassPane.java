/*
 * Holds the shortcut menu on a transparent pane that covers the whole frame and starts hidden.
 * Each menu item's text is mapped to an action key, and releasing a mouse button other than the
 * right one on an enabled item runs that key from this pane's ActionMap. A click on the pane
 * itself flips its visibility. Empty mouse-motion and key listeners, plus requesting focus when
 * shown, make the pane the target of those events so components underneath do not receive them.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 *  快捷菜单所在的底版GlassPane
 */
public class OShortcutMenuGlassPane extends JComponent{
    private OShortcutMenu shortcutMenu;//快捷方式菜单
    private int index = 0;//菜单项指针
    /**
     * texts and actions are parallel arrays: the item whose text equals texts[i] triggers
     * actions[i]. Matching is by text, so this order need not match the item order built by
     * OShortcutMenu.
     */
    private String[] texts = new String[]{
            UIAdapterUtil.getInstance().getGlobalString("Widget_Shortcut_LockScreen")
            ,UIAdapterUtil.getInstance().getGlobalString("Widget_Shortcut_Exit")};//菜单项目的显示名称列表
    private String[] actions = new String[]{"lock","exitDordenia"};//事件列表，shortcutMenu会去寻找对应的事件来触发
    private int menuWidth = 230;

    public OShortcutMenuGlassPane(){
        Dimension dim = UIAdapterUtil.getInstance().getFrameSize();

        this.setLayout(null);
        this.setOpaque(false);
        this.setMinimumSize(dim);
        this.setBounds(0, 0, (int)dim.getWidth(), (int)dim.getHeight());
        this.setBackground(Color.DARK_GRAY);

        //构建快捷菜单
        shortcutMenu = new OShortcutMenu();
        // With a null layout the menu gets no size unless set here, so it is sized from its model.
        shortcutMenu.setBounds(0, 0, shortcutMenu.getModel().getWidth(), shortcutMenu.getModel().getHeight());
        this.add(shortcutMenu);

        //为菜单项添加事件
        initMenuActions();

        this.setVisible(false);//进行隐藏

        //鼠标点击后切换显示状态
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only clicks that land on the pane, not on a child with its own listener, reach
                // here; the pane receives them only while visible, so in practice a click outside
                // the menu hides it.
                OShortcutMenuGlassPane.this.setVisible(!OShortcutMenuGlassPane.this.isVisible());
            }
        });
        //拦截鼠标移动事件
        this.addMouseMotionListener(new MouseMotionAdapter() {
        });
        this.addKeyListener(new KeyAdapter() {
        });
        // Tab and other traversal keys would otherwise move focus away; disabled, they reach the
        // key listener above.
        this.setFocusTraversalKeysEnabled(false);
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                OShortcutMenuGlassPane.this.requestFocusInWindow();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        //设置绘制选项
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        // Alpha 0 means the dark gray fill below leaves the pixels underneath unchanged; the old
        // composite is saved so it can be restored.
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.0f);
        Composite composite = g2.getComposite();
        g2.setComposite(alpha);

        //绘制透明背景
        g2.setColor(getBackground());
        g2.fillRect(getX(), getY(), getWidth(), getHeight());
        g2.setComposite(composite);

        g2.dispose();
        super.paintChildren(g);
    }

    /**
     * 初始化事件
     */
    private void initMenuActions(){
        //遍历显示名称，从而获得快捷菜单项，然后赋予鼠标点击事件
        for(index=0;index<texts.length;index++) {
            // Precondition: OShortcutMenu must have created an item whose text equals
            // texts[index], since getShortcutMenuItemByText returns null otherwise.
            shortcutMenu.getModel().getShortcutMenuItemByText(texts[index]).addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // Acts on release rather than click, ignores the right button and disabled
                    // items, and turns the item's text into an action key with getActionByText.
                    if(SwingUtilities.isRightMouseButton(e)) {
                        return;
                    }
                    OShortcutMenuItem item = (OShortcutMenuItem)e.getSource();
                    if(!item.isEnabled()) {
                        return;
                    }

                    //觸發
                    performMenuAction(getActionByText(item.getText()));
                }
            });
        }
    }

    /**
     * 执行事件
     * @param value
     */
    public void performMenuAction(String value){
        // The action receives a null event, so it must not depend on its ActionEvent argument.
        getActionMap().get(value).actionPerformed(null);
    }

    /**
     * 通过显示名称而获得对应的事件
     * @param text
     * @return
     */
    public String getActionByText(String text){
        for(int i=0;i<texts.length;i++) {
            if(texts[i].equals(text)) {
                return actions[i];
            }
        }

        // Empty string when no text matches.
        return "";
    }

    public OShortcutMenu getShortcutMenu() {
        return shortcutMenu;
    }
}
