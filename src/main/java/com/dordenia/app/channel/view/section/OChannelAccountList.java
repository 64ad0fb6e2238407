/*
 * Paints the channel account items held by an OChannelAccountListModel and turns mouse gestures on
 * them into action events. Mouse moves and presses update hover and pressed state in the model and
 * trigger a repaint. A left-button release on an item's delete, set-default or detail area fires
 * "delete", "setdefault" or "detail". A right-button release opens a new popup whose start, stop
 * and set-default entries fire "start", "stop" or "setdefault" for the item saved as the model's
 * current item. Every fired ActionEvent carries the item as its source and goes to the listeners
 * added through addAcionListener, in the order they were added.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.view.section.element.ChannelAccountItem;
import com.dordenia.app.channel.view.section.model.OChannelAccountListModel;
import com.dordenia.app.channel.view.section.plaf.OChannelAccountListUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*******************************************************************************
 * 描述：OO渠道帐户组件，支持单选，支持删除、查看详情等功能
 * <br>
 *******************************************************************************/
public class OChannelAccountList extends JPanel implements MouseListener, MouseMotionListener, ActionListener {

    /**
     * Key returned by getUIClassID, which the look and feel uses to pick the matching UI delegate.
     */
    private static final String uiClassID = "OChannelAccountListUI";
    private static final long serialVersionUID = -6497888280857095839L;
    /**
     * Rebuilt by showPopupMenu on every right-click, so it only ever holds the entries for the
     * most recent item.
     */
    private OPopupMenu          popuMenu;
    /**
     * Created lazily by addAcionListener; fireListeners checks for null, so events fired before
     * any listener is added are dropped.
     */
    private List<ActionListener> actionlers;
    private OChannelAccountListModel model;
    private OMenuItem startItem, stopItem, setDefItem;
    /**
     * Only read at construction, where it is passed to the model; nothing in this class changes it
     * afterwards.
     */
    private boolean islightBackground = false;

    
    public OChannelAccountList(boolean islightBackground) {
        this.islightBackground = islightBackground;
        model = new OChannelAccountListModel(this.islightBackground);
        // Non-opaque so the parent's background shows wherever the UI delegate paints nothing.
        setOpaque(false);
        // This panel handles its own press, release and motion events, which drive hover state,
        // pressed state and the action events.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);

    }
    
    /*
     * 获取渠道账号列表主题模型
     * @return
     */
    public OChannelAccountListModel getModel(){
        return this.model;
    }
    
    /*
     * 添加渠道账号元素
     * @param item
     */
    public void addItem(ChannelAccountItem item) {
        this.model.addItem(item);
        this.repaint();
    }

    /*
     * 删除元素
     * @param item
     */
    public void removeItem(ChannelAccountItem item) {
        this.model.removeItem(item);
        this.repaint();
    }
    

    
    public void setUI(OChannelAccountListUI ui) {
        super.setUI(ui);
    }

    @Override
    public OChannelAccountListUI getUI() {
        // The cast expects the installed delegate to be an OChannelAccountListUI, which is the
        // type setUI accepts here.
        return (OChannelAccountListUI) ui;
    }
    
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public String getChannelType() {
        return this.model.getChannelType();
    }

    public void setChannelType(String channelType) {
        this.model.setChannelType(channelType);
    }

    public String getTitle() {
        return this.model.getTitle();
    }

    public void setTitle(String title) {
        this.model.setTitle(title);
    }

    public Image getTitleIcon() {
        return this.model.getTitleIcon();
    }

    public void setTitleIcon(Image titleIcon) {
        this.model.setTitleIcon(titleIcon);
    }

    //-------------------------------------鼠标事件--------------------------------------------
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Checks run in a fixed order, so a hit on the delete area wins over the other areas. A
     * set-default hit on an item that is already default is not fired and falls through to the
     * detail check.
     */
    private void procLeftClic(MouseEvent e) {
        ChannelAccountItem item = this.getClickItem(e);
        if(item == null)
            return;
        if (item.isDelClick()) {//单击删除区域
            fireListeners(item, "delete");
        } else if (item.isDefaultClick() && !item.isDefault()) {//单击设置默认，渠道本身是默认渠道时不响应
            fireListeners(item, "setdefault");
        } else if (item.isDetailClick()) {//单击详情
            fireListeners(item, "detail");
        }
    }
    
    private void procRightClic(MouseEvent e) {
        ChannelAccountItem item = this.getClickItem(e);
        if(item == null) 
            return;
        this.showPopupMenu(e.getPoint(), item);
    }

    /**
     * Asks each item in model order and returns the first non-null value from procMouseEvent.
     * Returns null when no item claims the event or the list is empty.
     */
    private ChannelAccountItem getClickItem(MouseEvent e) {
        ChannelAccountItem item = null;
        for (ChannelAccountItem ai : this.model.getChnlActItems()) {
            item = ai.procMouseEvent(e);
            if (item != null) {
                break;
            }
        }
        return item;
    }
    

    @Override
    public void mousePressed(MouseEvent e) {
        Point point = e.getPoint();
        ChannelAccountItem item = getClickItem(e);
        if (item == null)
            return;
        // A press outside every item returns early and leaves the model's pressed state as it was.
        model.mousePressed(item);
        this.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        ChannelAccountItem item = getClickItem(e);
        if (item != null) {
            model.mouseHover(item);
            this.repaint();
            // isMetaDown is true for a right-button event, so excluding it keeps this branch to
            // plain left releases.
            if (!e.isMetaDown() && SwingUtilities.isLeftMouseButton(e)) {//左键点击
                procLeftClic(e);
            } else if (SwingUtilities.isRightMouseButton(e)) {
                procRightClic(e);
            }
        } else {//鼠标不在渠道账号列表内部区域松开图标
            // Releasing outside all items clears both hover and pressed state, so no item stays
            // drawn as pressed.
            model.mouseHover(null);
            model.mousePressed(null);
            this.repaint();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        ChannelAccountItem item = getClickItem(e);
        if (item == null) {
            this.model.mouseHover(null);
            this.repaint();
            return;
        }
        model.mouseHover(item);
        // Shows the hand cursor only over the delete area, or over the set-default area of an item
        // that is not yet default, which matches the areas procLeftClic acts on.
        if (item.getDelArea().contains(p) || (item.getDefaultArea().contains(p) && !item.isDefault())) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {

            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        this.repaint();
    }
    
    /**
     * 描述：显示弹出菜单
     *
     * @param pt
     */
    protected void showPopupMenu(Point pt, ChannelAccountItem item) {
        // A new menu is built for each call, so the enabled state of its entries always reflects
        // the item that was just clicked.
        this.popuMenu = new OPopupMenu();
        initMenuItems(item);
        if (!popuMenu.isVisible()) {
            popuMenu.show(this, pt.x, pt.y);
        }
    }
    
    /**
     * 描述：初始化弹出菜单项目
     */
    private void initMenuItems(ChannelAccountItem item) {
        // Saves the item so that actionPerformed can fire the chosen command for it after the menu
        // closes.
        model.setCurItem(item);
        startItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_State_Start"));
        startItem.setFont(model.getItemFont());
        startItem.setActionCommand("start");
        startItem.addActionListener(this);
        startItem.setOpaque(false);
        // Start is disabled for an active item and stop for an inactive one, so only one of the
        // two can be chosen; set-default is disabled when the item is already default.
        if (item.isActive()) {
            startItem.setEnabled(false);
        }
        stopItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_State_Stop"));
        stopItem.setFont(model.getItemFont());
        stopItem.setActionCommand("stop");
        stopItem.addActionListener(this);
        stopItem.setOpaque(false);
        if (!item.isActive()) {
            stopItem.setEnabled(false);
        }
        setDefItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_State_SetDefault"));
        setDefItem.setFont(model.getItemFont());
        setDefItem.setActionCommand("setdefault");
        setDefItem.addActionListener(this);
        setDefItem.setOpaque(false);
        if (item.isDefault()) {
            setDefItem.setEnabled(false);
        }
        popuMenu.add(startItem);
        popuMenu.add(stopItem);
        popuMenu.add(setDefItem);
    }

    @Override
    public void actionPerformed(ActionEvent e) {//menuItem action
        JMenuItem menuItem = (JMenuItem) e.getSource();
        // Commands from disabled entries are ignored; the event source is taken to be the
        // JMenuItem this panel registered on.
        if (menuItem.isEnabled()) {
            this.fireListeners(this.model.getCurItem(), e.getActionCommand());
        }
    }
    
    /*
     * 添加MenuItem action的侦听器
     * @param listener
     */
    public void addAcionListener(ActionListener listener) {
        if (this.actionlers == null) {
            this.actionlers = new ArrayList<ActionListener>();
        }
        this.actionlers.add(listener);
    }
    
    /**
     * Builds a new ActionEvent with id 0 for each listener and uses the item as its source.
     */
    private void fireListeners(ChannelAccountItem item, String actioncom) {
        if (this.actionlers != null) {
            for (ActionListener listener : this.actionlers) {
                listener.actionPerformed(new ActionEvent(item, 0, actioncom));
            }
        }
    }
    

    /*
     * 清除元素
     */
    public void clearData() {
        // Clears the list returned by getChnlActItems and does not repaint, so the caller has to
        // trigger a repaint to update the display.
        this.getModel().getChnlActItems().clear();
    }
    
    public int getMinneedH(){
        return this.model.getMinneedH();
    }
}
