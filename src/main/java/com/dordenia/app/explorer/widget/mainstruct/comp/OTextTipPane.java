/*
 * Shows a list of text entries held in an OTextTipPaneModel and reports the chosen entry to
 * registered listeners. The model holds the content, the width and the item state. The panel
 * repaints on each change event the model sends. Mouse moves ask the model to probe hover state at
 * the pointer. A click turns the model's currently selected item into an ItemSelectionEvent for
 * each listener.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.OTextTipPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.plaf.OTextTipPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.event.ItemSelectionEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.ItemSelectionListener;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel listens both to its own model and to its own mouse events, so it acts as view and
 * controller at once.
 */
public class OTextTipPane extends JPanel implements ChangeListener,MouseListener,MouseMotionListener{
    public static final String uiClassID = "OTextTipPaneUI";
    private OTextTipPaneModel model;

    private JScrollPane scrollPane;

    private List<ItemSelectionListener> listeners;


    public OTextTipPane(List<String> content) {
        init(content);
    }

    public OTextTipPane(){
        this(null);
    }

    private void init(List<String> content) {
        // A null layout means any child component must be positioned explicitly. Non-opaque lets
        // the parent's background show through.
        setLayout(null);
        setOpaque(false);

        model = new OTextTipPaneModel(content);
        // Registering here ties every later model change, including setContent, to a repaint of
        // this panel.
        model.addChangeListener(this);

        addMouseListener(this);
        addMouseMotionListener(this);

        listeners = new ArrayList<>();


    }

    public void setUI(OTextTipPaneUI ui) {
        super.setUI(ui);
    }

    @Override
    public OTextTipPaneUI getUI(){
        // This cast throws ClassCastException if a UI of another type was installed through the
        // inherited setUI.
        return (OTextTipPaneUI) ui;
    }

    /**
     * 返回此组件的用户界面 UI 委托的类 ID。
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }



    @Override
    public void setBounds(int x, int y, int w, int h){
        super.setBounds(x,y,w,h);
        // A zero width or height skips the update, so a collapsed panel leaves the model's last
        // width in place.
        if(w == 0 || h == 0)
            return;
        model.setWidth(w);

    }

    public OTextTipPaneModel getModel() {
        return model;
    }

    public void setContent(List<String> content){
        model.setContent(content);
    }

    public Dimension getRecomdSize(){
        return model.getRecomdsize();
    }

    private void doSelected(){
        OTextTipPaneModel.ItemData itemData = model.getItemSelected();
        // A click while the model has no selected item fires nothing.
        if(itemData != null){
            fireItemSelected(itemData);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        doSelected();
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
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
        // Hover is probed on every move, and the repaint runs whether or not the hovered item
        // changed.
        model.probeItemMouseStatus(e.getPoint(), OTextTipPaneModel.MouseDetectType.HOVER);
        repaint();
    }
    public String getSelectedItem(){
        OTextTipPaneModel.ItemData itemSelected = model.getItemSelected();
        if(itemSelected != null){
            return itemSelected.getName();
        }
        return null;
    }

    public void setSelectedItem(boolean isDown){
        model.setSelectedItem(isDown);
    }
    public void addItemSelectionListener(ItemSelectionListener listener){
        listeners.add(listener);
    }


    public void removeItemSelectionListener(ItemSelectionListener listener){
        listeners.remove(listener);
    }


    public void fireItemSelected(OTextTipPaneModel.ItemData item){
        // This loop indexes the live list, so a listener added during dispatch is also called in
        // this pass. Each listener gets its own event carrying the item's name.
        for(int i=0;i<listeners.size();i++){
            listeners.get(i).itemSelected(new ItemSelectionEvent(this,item.getName()));
        }
    }
}
