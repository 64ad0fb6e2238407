/*
 * A transparent clickable panel that shows a centred image and reports clicks on it as fold
 * events. The mouse handlers test each point against the model's image rectangle and move the
 * model's mouse state between DEFAULT, HOVER, PRESS and CLICK, switching the cursor on hover. A
 * click inside the rectangle fires a VerticalFolderEvent carrying model.isUp() to every listener.
 * It implements CommonEditor so it can sit in editor layouts, but it holds no value and is never
 * dirty; addLayoutTplListener attaches fold listeners.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.plaf.VerticalFolderUI;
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

    
    /**
     * Returned by getUIClassID as the look-and-feel key for this component.
     */
    private static final String uiClassID = "VerticalFolderUI";    
    
    private VerticalFolderModel model;
    
    private List<VerticalFolderListener> listeners;

	public VerticalFolder() {     
        //透明
        setOpaque(false);
        // The model has to exist before a VerticalFolderUI is registered as its change listener
        // and before setBounds runs, since both read it.
        model = new VerticalFolderModel();
        //安装状态变化侦听器
        model.addChangeListener(this.getUI());
        addMouseListener(this);
        addMouseMotionListener(this);
        listeners = new ArrayList<VerticalFolderListener>();
    }
	
	public void setUI(VerticalFolderUI ui) {
		super.setUI(ui);
	}
    
	@Override
	public VerticalFolderUI getUI() {
		return new VerticalFolderUI(this);
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}
    
	public VerticalFolderModel getModel() {
		return model;
	}
	
	/**
	 * Keeps the image centred whenever the panel is resized: for a 40x100 panel and a 16x16 image,
	 * the rectangle becomes (12, 42, 16, 16). The model must already hold an image.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		//图标区域居中
		int imageW = model.getImage().getWidth(null);
		int imageH = model.getImage().getHeight(null);
		model.getRectImage().setBounds((width-imageW)/2, (height-imageH)/2, imageW, imageH);
		repaint();
	}	
	
	public boolean isFocusTraversable() {
		return true;
	}
	
	public void addVerticalFolderListener(VerticalFolderListener listener) {
		if(listener != null) {
			listeners.add(listener);
		}
	}
	
	public void removeVerticalFolderListener(VerticalFolderListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in registration order; addVerticalFolderListener does not check for
	 * duplicates, so a listener added twice there is called twice.
	 */
	public void fireVerticalFolderListener(VerticalFolderEvent e) {
		for(int i = 0; i < listeners.size(); i++) {
			listeners.get(i).verticalFolded(e);
		}
	}
	
	/**
	 * AWT delivers pressed, released and then clicked, so a click leaves the model in CLICK state
	 * until the next mouse move resets it.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if(model.getRectImage().contains(e.getPoint())) {
			model.setMouseOperType(VerticalFolderModel.MouseOperType.CLICK);
			fireVerticalFolderListener(new VerticalFolderEvent(model.isUp()));
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(model.getRectImage().contains(e.getPoint())) {
			model.setMouseOperType(VerticalFolderModel.MouseOperType.PRESS);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(model.getRectImage().contains(e.getPoint())) {
			model.setMouseOperType(VerticalFolderModel.MouseOperType.HOVER);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	/**
	 * Every move re-evaluates hover: inside the image rectangle the hand cursor and HOVER state
	 * are set, and elsewhere both return to their defaults.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if(model.getRectImage().contains(e.getPoint())) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			model.setMouseOperType(VerticalFolderModel.MouseOperType.HOVER);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			model.setMouseOperType(VerticalFolderModel.MouseOperType.DEFAULT);
		}
	}

	@Override
	public void setValue(Object data) {
		
	}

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

	/**
	 * The listener must be a VerticalFolderListener, since it is cast before any check. It is
	 * added only when not already present and when ReflectUtil.containsMethod accepts eventType
	 * for that interface.
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
        //侦听器及其关联的事件类型
        if(!listeners.contains((VerticalFolderListener) listener)
        		&&ReflectUtil.containsMethod(VerticalFolderListener.class, eventType)) {
			 this.addVerticalFolderListener((VerticalFolderListener) listener);
        }
	}	
}
