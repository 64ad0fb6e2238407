/*
 * Turns a JPopupMenu into a borderless, see-through popup drawn by the UI delegate registered
 * under the OPathPopupMenuUI key. Lightweight popups are disabled, so the menu is hosted in its
 * own window. show then finds that window through getPWindow and gives it a fully transparent
 * background.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPathPopupMenuUI;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.PopupMenuUI;

/**
 * OPathPopupMenu 弹出层面板
 */
public class OPathPopupMenu extends JPopupMenu {

    private final static String uiClassID = "OPathPopupMenuUI";

    public OPathPopupMenu() {
        super();
        // 设置背景透明
        setOpaque(false);
        // 设置边框
        Border maxBorder = new EmptyBorder(0, 0, 0, 0);
        setBorder(maxBorder);
        setLightWeightPopupEnabled(false);

    }

    // 显示后将弹出窗口设为不透明度关闭
    public void show(JComponent invoker, int x, int y) {
        // The hosting window is found only after super.show has placed the menu in it. The window
        // is hidden while its background changes and then shown again.
        super.show(invoker, x, y);
        JWindow pw = getPWindow();
        if (pw != null) {
            pw.setVisible(false);
            pw.setBackground(new java.awt.Color(0, 0, 0, 0));
            pw.setVisible(true);
        }
    }

    /**
     * 描述：<获取JWindow弹出层><br>
     */
    public JWindow getPWindow() {
        // Walks up the parents to the nearest JWindow and returns null if there is none.
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof JWindow) {
                return (JWindow) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public void setUI(OPathPopupMenuUI ui) {
        super.setUI(ui);
    }

    @Override
    public PopupMenuUI getUI() {
        // Casts to the subclass, so a delegate of any other type throws ClassCastException.
        return (OPathPopupMenuUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }
}
