/*
 * Draws nothing itself: a transparent strip with a centred fold arrow and, when asked for, a
 * right-aligned max-editor button that carries text. It turns mouse input into state on a
 * VerticalFolderModel and into events for two listener lists. Moves, presses, releases and clicks
 * are hit-tested against the two rectangles the model holds, which setBounds lays out. A click on
 * the arrow flips the model's direction and notifies fold listeners. A click on the max button
 * flips the maximised flag and notifies max-editor listeners.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel.MouseOperType;
import com.dordenia.app.explorer.widget.mainstruct.comp.plaf.VerticalFolderUI;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class VerticalFolder extends JPanel implements MouseInputListener,CommonEditor {

    private static final String uiClassID = "VerticalFolderUI";
    private VerticalFolderModel model;
    // 上下折叠的监听列表
    private List<VerticalFolderListener> listeners;
    // 最大化编辑器按钮监听列表
    private List<MaxEditorListener> listenersMaxEditor;

    public VerticalFolder() {
        setOpaque(false);
        model = new VerticalFolderModel();
        // getUI builds a new VerticalFolderUI on every call, so the change listener registered
        // here is its own instance bound to this panel.
        model.addChangeListener(getUI());
        addMouseListener(this);
        addMouseMotionListener(this);

        listeners = new ArrayList<VerticalFolderListener>();
        listenersMaxEditor = new ArrayList<MaxEditorListener>();
    }

    public VerticalFolder(boolean needMaxButton) {
        setOpaque(false);
        // With the flag unset the model loads no max-button resources, and the max-button
        // rectangle stays empty, so it is never hit.
        model = new VerticalFolderModel(needMaxButton);
        model.addChangeListener(getUI());
        addMouseListener(this);
        addMouseMotionListener(this);

        listeners = new ArrayList<VerticalFolderListener>();
        listenersMaxEditor = new ArrayList<MaxEditorListener>();
    }

    /**
     * 按钮UI设置
     */
    public void setUI(VerticalFolderUI ui) {
        super.setUI(ui);
    }

    /**
     * 获取UI对象实例
     */
    public VerticalFolderUI getUI() {
        return new VerticalFolderUI(this);
    }

    /**
     * 定义组件对应的UI 的ID
     */
    public String getUIClassID() {
        return uiClassID;
    }

    public VerticalFolderModel getModel() {
        return model;
    }

    /**
     * 改变组件大小
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Both rectangles are resized in place on every bounds change. The arrow is centred: a
        // 200-wide panel with a 16-wide image gets x = (200 - 16) / 2 = 92 and y = 2.
        super.setBounds(x, y, width, height);
        
        // 上下折叠按钮的位置
        int imageW = model.getImage().getWidth(null);
        int imageH = model.getImage().getHeight(null);
        model.getRectImage().setBounds((width - imageW) / 2, 2, imageW, imageH);
        
        // 最大化编辑器按钮的位置
        if (model.isNeedMaxButton()) {
            // 最大化按钮的w 包括图片和文本的w
            imageW = model.getImageMax().getWidth(null) + model.getWidthText();
            imageH = model.getImageMax().getHeight(null);
            // The button is centred vertically in maxButtonH and kept the same distance from the
            // right edge. With maxButtonH 23, image 16x16 and text width 60, offset = 7 / 2 = 3,
            // giving a rectangle 76 wide at x = 200 - 76 - 3 = 121 and y = 5.
            int offset = (model.getMaxButtonH() - imageH) / 2;
            model.getRectImageMaxButton().setBounds(width - imageW - offset, 2 + offset, imageW, imageH);
        }
        
        repaint();
    }

    /**
     * 是否可以获的焦点
     */
    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    
    // 上下折叠的监听
    public void addVerticalFolderListener(VerticalFolderListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeVerticalFolderListener(VerticalFolderListener listener) {
        listeners.remove(listener);
    }

    /**
     * The size is re-read on each pass, so a listener added during dispatch is also called in this
     * round.
     */
    public void fireVerticalFolderListener(VerticalFolderEvent e) {
        for (int i=0;i<listeners.size();i++) {
            listeners.get(i).verticalFolded(e);
        }
    }
    
    // 最大化编辑器
    public void addMaxEditorListener(MaxEditorListener listener) {
        if (listener != null) {
            listenersMaxEditor.add(listener);
        }
    }

    public void removeMaxEditorListener(MaxEditorListener listener) {
        listenersMaxEditor.remove(listener);
    }
    
    public void fireMaxEditorChanged(MaxEditorEvent e) {
        for (int i=0;i<listenersMaxEditor.size();i++) {
            listenersMaxEditor.get(i).maxEditorChanged(e);
        }
    }

    //
    // Mouse Event
    //
    @Override
    public void mouseClicked(MouseEvent e) {
        // Setting CLICK makes the model flip isUp before the event is built, so listeners receive
        // the new direction. The arrow is tested first, so a point inside both rectangles only
        // folds.
        if (model.getRectImage().contains(e.getPoint())) {
            model.setMouseOperType(MouseOperType.CLICK);
            fireVerticalFolderListener(new VerticalFolderEvent(this, model.isUp()));
        } else if (model.getRectImageMaxButton().contains(e.getPoint())) {
            // The button state returns to DEFAULT, then the flag flips and listeners get the new
            // value; setMax also swaps the label text.
            model.setMouseOperTypeMaxButton(MouseOperType.DEFAULT);
            model.setMax(!model.isMax());
            fireMaxEditorChanged(new MaxEditorEvent(this, model.isMax()));
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (model.getRectImage().contains(e.getPoint())) {
            model.setMouseOperType(MouseOperType.PRESS);
        } else if (model.getRectImageMaxButton().contains(e.getPoint())) {
            model.setMouseOperTypeMaxButton(MouseOperType.PRESS);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (model.getRectImage().contains(e.getPoint())) {
            // The pointer is still over the arrow, so it goes back to HOVER rather than DEFAULT.
            model.setMouseOperType(MouseOperType.HOVER);
        } else if (model.getRectImageMaxButton().contains(e.getPoint())) {
            model.setMouseOperTypeMaxButton(MouseOperType.DEFAULT);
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
        if (model.getRectImage().contains(e.getPoint())) {
            // 手型处理
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            model.setMouseOperType(MouseOperType.HOVER);
        } else if (model.getRectImageMaxButton().contains(e.getPoint())) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            model.setMouseOperTypeMaxButton(MouseOperType.HOVER);
        } else {
            // Only this branch clears a hover state, because mouseExited does nothing.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            model.setMouseOperType(MouseOperType.DEFAULT);
            model.setMouseOperTypeMaxButton(MouseOperType.DEFAULT);
        }
    }

    /**
     * CommonEditor接口
     */
    @Override
    public void setValue(Object data) {
    }

    /**
     * The editor value methods hold no data: getValue is always null and isDirty always false.
     */
    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void clearDirty() {
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener is added only if it has the matching type, is not yet in that list, and
        // ReflectUtil.containsMethod accepts the event type for that interface. An object
        // implementing both interfaces reaches the max-editor branch only if it is already in the
        // fold list.
        if (listener instanceof VerticalFolderListener && !listeners.contains((VerticalFolderListener) listener)) {
            if (ReflectUtil.containsMethod(VerticalFolderListener.class, eventType)) {
                addVerticalFolderListener((VerticalFolderListener) listener);
            }
        } else if (listener instanceof MaxEditorListener && !listenersMaxEditor.contains((MaxEditorListener) listener)) {
            if (ReflectUtil.containsMethod(MaxEditorListener.class, eventType)) {
                addMaxEditorListener((MaxEditorListener) listener);
            }
        }
    }
}
