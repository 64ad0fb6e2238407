/*
 * Shows the current choice among a set of menu items as an image, and clicking its background area
 * opens a popup of those items centred just below it. Choosing an item calls actionPerformed,
 * which passes the item's action command to setSelectedItem; that method stores the command and
 * the item's icon image in the model and then marks the button dirty until clearDirty is called.
 * The background area used by the mouse handlers comes from the UI delegate returned by getUI.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.DiarySwitchButtonModel;
import com.dordenia.app.explorer.widget.basic.plaf.DiarySwitchButtonUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * [文件描述：开关按钮]<br>
 */
public class DiarySwitchButton extends JPanel implements ActionListener, MouseListener, MouseMotionListener {

    /**
     * getUIClassID returns this value, the key Swing's UIManager uses to find the delegate.
     */
    private static final String uiClassID = "DiarySwitchButtonUI";

    private DiarySwitchButtonModel model;

    private UIAdapterUtil adapter; //ui适配器

    private OPopupMenu pop;
    private List<OMenuItem> menuItems;

    /**
     * Set only when the user picks an item from the popup; a direct call to setSelectedItem leaves
     * it unchanged.
     */
    private boolean dirty;

    public DiarySwitchButton() {
        init();
        model = new DiarySwitchButtonModel();
        pop = new OPopupMenu();
        pop.setBorder(null);
        menuItems = new ArrayList<OMenuItem>();
        setOpaque(false);
        addMouseListener(this);
        addMouseMotionListener(this);
        dirty = false;
    }

    /**
     * 初始化
     */
    private void init() {
        adapter = UIAdapterUtil.getInstance();
    }

    public DiarySwitchButtonModel getModel() {
        return model;
    }

    @Override
    public DiarySwitchButtonUI getUI() {
        return (DiarySwitchButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 添加MenuItem
     * @param menuItem
     */
    public void addMenuItem(OMenuItem menuItem) {
        // Registering this button means that choosing the item selects it and sets dirty.
        menuItem.addActionListener(this);
        OMenuItemModel menumodel = (OMenuItemModel) menuItem.getModel();
        // Each item's normal and pressed background colours are taken from the button model.
        menumodel.setBgNormalColor(model.getColorBg());
        menumodel.setBgPressedColor(model.getColorBgPress());
        getPop().add(menuItem);
        // The popup size is reset to 66 by 66 after each addition; mouseClicked uses this width to
        // centre the popup.
        getPop().setSize(66, 66);
        getPop().repaint();
        menuItems.add(menuItem);
    }

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        setSelectedItem(action);
        dirty = true;
    }

    /**
     * 根据ActionCommand选中item
     * @param nowAction
     */
    public void setSelectedItem(String nowAction) {
        // With no items nothing changes and nothing repaints; a command that matches no item
        // leaves the model as it is but still repaints.
        if (menuItems.size() > 0) {
            for (int i = 0; i < menuItems.size(); i++) {
                if (nowAction.equals(menuItems.get(i).getActionCommand())) {
                    model.setNowCommond(menuItems.get(i).getActionCommand());
                    // Items are expected to carry an ImageIcon, because its Image becomes the
                    // shown switch image.
                    ImageIcon icon = (ImageIcon) menuItems.get(i).getIcon();
                    model.setSwImage(icon.getImage());
                    break;
                }
            }
            this.revalidate();
            this.repaint();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!this.isEnabled()) {
            return;
        }
        if (this.getUI().getBgArea().contains(e.getPoint())) {
            //本面板-宽度
            int width = this.getWidth();
            //弹出菜单-宽度
            int popWidth = this.getPop().getWidth();
            //计算X坐标：
            int x = (width - popWidth) / 2;
            this.getPop().showInFrame(this, x, this.getHeight());
        }
    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public OPopupMenu getPop() {
        return pop;
    }

    public void setPop(OPopupMenu pop) {
        // Items added later go to the new popup, because addMenuItem always reads getPop.
        this.pop = pop;
    }

    public void mouseMoved(MouseEvent e) {
        if (!this.isEnabled()) {
            return;
        }
        if (this.getUI().getBgArea().contains(e.getPoint())) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            // A null cursor makes the panel use its parent's cursor again.
            this.setCursor(null);
        }
    }

    public void mouseDragged(MouseEvent e) {
        return;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

}
