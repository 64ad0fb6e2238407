/*
 * A scrollable list panel whose item data, selection, hover state, scroll offset and size live in
 * an OChannelPopuMenuModel, which draws through an OChannelPopuMenuUI delegate. The panel listens
 * to its own model, its scrollbar and its own mouse, wheel and key events. A model change resizes
 * the panel to the model's width and height, shows or hides the scrollbar, and rescales the
 * scrollbar range. Scrollbar moves write the scroll position back into the model. Mouse points are
 * shifted by that position into content coordinates before the model tests them. A left-button
 * selection notifies the registered NormalSelectListeners and then either asks the owning adapter
 * to hide the popup or just repaints.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.view.section.element.ChannelPopuMenuItem;
import com.dordenia.app.channel.view.section.model.OChannelPopuMenuModel;
import com.dordenia.app.channel.view.section.plaf.OChannelPopuMenuUI;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.framework.widget.basic.model.OBaseListModel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Unlike OPopupMenu, mouse event make us restore state.
 *
 * Don't confuse it with Container OChannelPopuMenuAdapter,<br>
 * the container contains a InnerMenu and a SortMenu and other Components,<br>
 * while this component just contains inner datas. type in or read only
 */
public class OChannelPopuMenu extends JPanel implements ChangeListener,AdjustmentListener,MouseListener,MouseMotionListener,MouseWheelListener,KeyListener{
    /**
     * Returned by getUIClassID, which Swing uses to look up the delegate class for this component.
     */
    private static final String uiClassID = "OChannelPopuMenuUI" ;
    private static final long serialVersionUID = -6497888280857098839L;
    private OChannelPopuMenuModel model;
    private OScrollBar scrollbar;
    /**
     * Receivers of item-selection events. Created in init and filled only through
     * addItemSelectionListener.
     */
    private List<NormalSelectListener> listeners;
    /*
     * adapter will set it
     */
    private OChannelPopuMenuAdapter adapter;
    /*
     * whether to restore status.
     */
    private boolean restoreState;
    /**
     * When restoreState is true, a successful left-button press hides the popup through the
     * adapter, so setAdapter must be called before the user can click.
     */
    public OChannelPopuMenu(boolean restoreState){
        this.restoreState = restoreState;
        init();
    }

    private void init(){
        listeners = new ArrayList<>();
        // Layout is null because the scrollbar is placed by hand in resetScrollBar.
        setLayout(null);
        setOpaque(false);
        setModel(new OChannelPopuMenuModel());
        // From here on, every model change runs stateChanged, which resizes the panel and syncs
        // the scrollbar.
        model.addChangeListener(this);
        scrollbar = new OScrollBar(OScrollBar.VERTICAL);
        // These placeholder values give a maximum of 100, so the first resetScrollBar never
        // divides by zero.
        scrollbar.setValues(0, 10, 0, 100);
        scrollbar.addAdjustmentListener(this);
        add(scrollbar);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        addKeyListener(this);
    }
    /**
     * set popuMenu Adapter
     * @param adapter
     */
    public void setAdapter(OChannelPopuMenuAdapter adapter){
        this.adapter = adapter;
    }
    protected void resetScrollBar()
    {
        // The scrollbar is placed only while its bounds are still empty, so later size changes
        // keep its first position. It sits 13 px wide at the right edge, inset by half the model
        // spacing, with 1 px top and bottom margins.
        if(scrollbar.getBounds()!=null && scrollbar.getBounds().isEmpty())
        {
            int offsety = 1;
            scrollbar.setBounds(getWidth()-13-model.getSpace()/2, offsety, 13, getHeight()-2*offsety);
        }
        // keep the old scroll ratio for the new height
        int requestHeight = model.getScrollViewHeight();
        int viewHeight = getHeight()-model.getSpace();

        int oldMaxVal = scrollbar.getMaximum();
        // Keeps the same relative position after the content height changes. Example: value 50 of
        // maximum 100 with a new content height of 400 gives value 200. The visible extent is the
        // panel height minus the spacing.
        Double val = (scrollbar.getValue() * 1.0 /oldMaxVal)*requestHeight;
        scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
    }

    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    public void setModel(OChannelPopuMenuModel model) {
        this.model = model;
    }

    public OChannelPopuMenuModel getModel() {
        return model;
    }

    public void setUI(OChannelPopuMenuUI ui) {
        super.setUI(ui);
    }

    public OChannelPopuMenuUI getUI() {
        return (OChannelPopuMenuUI)ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void addItem(String itemName, Image itemIco, Image itemHoverIcon)
    {
        model.addItem(itemName, itemIco, itemHoverIcon);
    }

    public void addItem(String itemName, Image itemIco, Image itemHoverIcon,boolean selected)
    {
        model.addItem(itemName, itemIco, itemHoverIcon,selected);
    }

    public void clearItems()
    {
        model.clearItems();
    }

    public List<ChannelPopuMenuItem> getItems()
    {
        return model.getOItems();
    }

    public void removeSelectedItems(){
        model.removeSelectedItems();
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        // Visibility is only touched when it differs from what the model needs, which avoids a
        // redundant relayout.
        Boolean visible = scrollbar.isVisible();
        if(visible!=model.needScrollBar())
        {
            scrollbar.setVisible(model.needScrollBar());
        }
        Dimension comDimSize = new Dimension(model.getWidth(), model.getHeight());
        setSize(comDimSize);
        setPreferredSize(comDimSize);
        // The range is only recomputed while a scrollbar is needed, so a hidden bar keeps its last
        // values.
        if(model.needScrollBar())
            resetScrollBar();
        // to recalculate what data needed to draw.
        repaint();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // The scrollbar value is stored as the model's scroll position. Every mouse handler adds
        // it to the event's y coordinate.
        model.setScrollPos(e.getValue());
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        requestFocus();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        // Converts the view point into content coordinates. Example: a click at y=30 with scroll
        // position 120 probes content y=150.
        pt.translate(0, model.getScrollPos());
        //any item aim at Right button Selects nothing, but remains last selected.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        Boolean operflag = false;
        // The probe returns true only when the press hits an item and makes it the current
        // selection. The operation flag is always false here, so a mouse press never uses the Ctrl
        // behaviour that keyboard navigation has.
        Boolean flag = model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.PRESSED,operflag);
        if(flag)
        {
            // when pressed, inform the listeners of the selected item
            fireItemSelectionEvent(model.getCurselitem(),true);
            if(restoreState){
                adapter.restoreState();
            }else{
                repaint();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        // A right-button release over an item only takes keyboard focus and does not select the
        // item.
        Boolean flag = model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.HOVER,false);
        if(flag&&SwingUtilities.isRightMouseButton(e))
        {
            requestFocus();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        // The CLEAR probe drops the hover highlight when the pointer leaves the panel.
        model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.CLEAR,false);
        repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.HOVER,false);
        repaint();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // The wheel is ignored when everything fits and the scrollbar is hidden.
        if(!scrollbar.isVisible()) return;
        if(e.getScrollType()==MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {

            // Scrolls by whole items. Example: 3 units with an item height of 24 moves the bar by
            // 72 px. The resulting adjustment event updates the model's scroll position.
            int totalScrollAmount = e.getUnitsToScroll()*model.getItemheight();
            scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
        Boolean operflag = false;
        // Holding Ctrl sets the operation flag that the model's selectItem receives with the
        // navigation direction.
        if ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
            operflag = true;
        }
        int keycode = e.getKeyCode();
        switch (keycode) {
            case KeyEvent.VK_UP:
                model.selectItem(OBaseListModel.ItemNaviType.PREVIOUS, operflag);
                repaint();
                break;
            case KeyEvent.VK_DOWN:
                model.selectItem(OBaseListModel.ItemNaviType.NEXT, operflag);
                repaint();
                break;
            case KeyEvent.VK_DELETE:
                // No repaint here, unlike the arrow keys. The display relies on the model
                // reporting the change through stateChanged.
                model.removeSelectedItems();
                break;
            default:
                break;
        }
        // Every released key is consumed, including the ones not handled.
        e.consume();
    }

    /**
     * setSelectItem:set item selected by itemname<br>
     * @param itemName
     * @param notifyOtherListener
     */
    public void setSelectItem(String itemName,boolean notifyOtherListener)
    {
        // A null or blank name is ignored without an event.
        if(itemName==null||"".equals(itemName.trim()))
            return;
        // An event fires only when the model reports that the name matched. The
        // notifyOtherListener flag is passed on inside the NormalSelectEvent.
        Boolean flag = model.setSelectItem(itemName, false);
        if(flag)
        {
            fireItemSelectionEvent(model.getCurselitem(),notifyOtherListener);
            repaint();
        }
    }

    public synchronized void addItemSelectionListener(NormalSelectListener listener){
        if(listeners==null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public synchronized void removeItemSelectionListener(NormalSelectListener listener){
        listeners.remove(listener);
    }
    // Notify all listeners that have registered interest for
    // notification on this event type.
    private void fireItemSelectionEvent(ChannelPopuMenuItem item,boolean notifyOtherListener)
    {
        NormalSelectEvent e = new NormalSelectEvent(item,notifyOtherListener);
        // Listeners are called in the order they were added, on the caller's thread.
        for(NormalSelectListener listener : listeners)
        {
            listener.itemSelect(e);
        }
        e = null;
    }

    public int getComHeight() {
        // Returns the full content height, not the visible height.
        return model.getScrollViewHeight();
    }

    public int getCompWidth() {
        return model.getCompWidth();
    }

    /**
     * Clears every item's selected flag and the current selection without firing a selection
     * event.
     */
    public void restoreSelected(){
        //set Selected all false
        if(!model.getOItems().isEmpty())
            for(ChannelPopuMenuItem item : model.getOItems()){
                item.setSelected(Boolean.FALSE);
            }
        model.setCurselitem(null);
        repaint();
    }
}
