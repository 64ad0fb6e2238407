/*
 * Turns mouse activity on a transparent Swing panel into fold and maximize events, with all state
 * kept in a VerticalFolderModel that a VerticalFolderUI is registered to watch. setBounds places
 * the fold image and the optional max button as hit rectangles in the model. The mouse handlers
 * test those rectangles and move the model between DEFAULT, HOVER, PRESS and CLICK. Clicks notify
 * one of two listener lists: fold listeners get the model's up flag, and max-editor listeners get
 * the toggled max flag. As a CommonEditor it holds no value and is never dirty.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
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

/**
 * 竖向变换
 *
 */
public class VerticalFolder extends JPanel
implements MouseInputListener,CommonEditor{
	
    /**
     * Returned by getUIClassID as the key Swing uses to look up this component's UI delegate.
     */
    private static final String uiClassID = "VerticalFolderUI";
	
	private VerticalFolderModel model;
	
	private List<VerticalFolderListener> listeners;
	
	private List<MaxEditorListener> listenersMaxEditor;
	
	public VerticalFolder(){
		setOpaque(false);
		model=new VerticalFolderModel();
		// getUI builds a new VerticalFolderUI on each call, so the UI registered here as a change
		// listener is created during construction, before either listener list exists.
		model.addChangeListener(getUI());
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		listeners=new ArrayList<VerticalFolderListener>();
		listenersMaxEditor=new ArrayList<MaxEditorListener>();
	}
	
	/**
	 * Same wiring as the no-argument constructor, but passes needMaxButton to the model, which
	 * setBounds later checks through isNeedMaxButton before placing the max button.
	 */
	public VerticalFolder(boolean needMaxButton){
		setOpaque(false);
		model=new VerticalFolderModel(needMaxButton);
		model.addChangeListener(getUI());
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		listeners=new ArrayList<VerticalFolderListener>();
		listenersMaxEditor=new ArrayList<MaxEditorListener>();
	}
	
	/**
	 * 设置UI
	 * @param ui
	 */
	public void setUI(VerticalFolderUI ui) {
		super.setUI(ui);
	}
	
	@Override
    public VerticalFolderUI getUI() {
        // Returns a new instance on every call rather than a stored delegate.
        return new VerticalFolderUI(this);
    }

	  @Override
	  public String getUIClassID() { return uiClassID; }
	
	public VerticalFolderModel getModel(){
		return model;
	}
	
	/**
	 * Centers the fold image horizontally, 2 px below the top, so model.getImage() must be
	 * non-null here; e.g. width 100 and a 16 px image give x = 42. The max button is centered
	 * vertically in a band of getMaxButtonH and inset from the right edge by the same offset: a
	 * 12x12 image with height 20 gives offset 4, so x = 100 - 12 - 4 = 84 and y = 6. Integer
	 * division drops odd remainders.
	 */
	public void setBounds(int x,int y,int width,int height){
		super.setBounds(x, y, width, height);
		
		int _w = model.getImage().getWidth(null);
		int _h = model.getImage().getHeight(null);
		
		model.getRectImage().setBounds((width - _w) / 2, 2,
				_w, _h);
		// Without the max button, its rectangle keeps whatever bounds the model gave it.
		if(model.isNeedMaxButton()){
			_w = model.getImageMax().getWidth(null);
			_h = model.getImageMax().getHeight(null);
			 
			int offset=(model.getMaxButtonH()-_h)/2;

			model.getRectImageMaxButton().setBounds(width - _w-offset, 2+offset,
					_w, _h);
		}
				 
		repaint();
	}
	
	@Override
    public boolean isFocusTraversable() {
        return true;
    }
	
	public void addVerticalFolderListener(VerticalFolderListener listener){
	    if(listener!=null){
	        listeners.add(listener);
	    }
	}
	
	public void removeVerticalFolderListener(VerticalFolderListener listener){
	    listeners.remove(listener);
	}
	
	/**
	 * Notifies fold listeners in registration order; a listener added twice through
	 * addVerticalFolderListener is called twice.
	 */
	public void fireVerticalFolderListener(VerticalFolderEvent e){
	    for(int i=0;i<listeners.size();i++){
	        listeners.get(i).verticalFolded(e);
	    }
	}
	
	public void addMaxEditorListener(MaxEditorListener listener){
	    if(listener!=null){
	        listenersMaxEditor.add(listener);
	    }
	}
	
	public void removeMaxEditorListener(MaxEditorListener listener){
	    listenersMaxEditor.remove(listener);
	}
	
	public void fireMaxEditorChanged(MaxEditorEvent e){
	    for(int i=0;i<listenersMaxEditor.size();i++){
	        listenersMaxEditor.get(i).maxEditorChanged(e);
	    }
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The fold image is tested first, so a point inside both rectangles counts as a fold
		// click.
		if(model.getRectImage().contains(e.getPoint())){
			//折叠
			model.setMouseOperType(VerticalFolderModel.MouseOperType.CLICK);
			
			// The event carries model.isUp() as read after the CLICK state is set; this method
			// does not change that flag itself.
			fireVerticalFolderListener(new VerticalFolderEvent(this,model.isUp()));
		}else
		 if(model.getRectImageMaxButton().contains(e.getPoint())){
			// Unlike the fold image, the max button drops back to DEFAULT on click; its max flag
			// is then toggled, and listeners receive the new value.
			model.setMouseOperTypeMaxButton(VerticalFolderModel.MouseOperType.DEFAULT);
			
			model.setMax(!model.isMax());
			
			fireMaxEditorChanged(new MaxEditorEvent(this,model.isMax()));
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(model.getRectImage().contains(e.getPoint())){
			model.setMouseOperType(VerticalFolderModel.MouseOperType.PRESS);
		}else if(model.getRectImageMaxButton().contains(e.getPoint())){
			model.setMouseOperTypeMaxButton(VerticalFolderModel.MouseOperType.PRESS);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// A release outside both rectangles leaves the PRESS state in place until mouseMoved
		// resets it.
		if(model.getRectImage().contains(e.getPoint())){
			model.setMouseOperType(VerticalFolderModel.MouseOperType.HOVER);
		}else if(model.getRectImageMaxButton().contains(e.getPoint())){
			model.setMouseOperTypeMaxButton(VerticalFolderModel.MouseOperType.DEFAULT);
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
		// Hovering one rectangle does not reset the other's state; both go back to DEFAULT only
		// when the pointer is outside both.
		if(model.getRectImage().contains(e.getPoint())){
		     setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			model.setMouseOperType(VerticalFolderModel.MouseOperType.HOVER);
		}else if(model.getRectImageMaxButton().contains(e.getPoint())){
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			model.setMouseOperTypeMaxButton(VerticalFolderModel.MouseOperType.HOVER);
		}else{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			model.setMouseOperType(VerticalFolderModel.MouseOperType.DEFAULT);
			model.setMouseOperTypeMaxButton(VerticalFolderModel.MouseOperType.DEFAULT);
		}
	}

	@Override
	public void setValue(Object data) {
		
	}

	@Override
	public Object getValue() {
		// The folder holds no editable value: getValue is always null and isDirty always false.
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
		// Already registered listeners are skipped, and registration needs
		// ReflectUtil.containsMethod to accept eventType. An object implementing both interfaces
		// is checked against each branch on its own.
		if(listener instanceof VerticalFolderListener&&!listeners.contains((VerticalFolderListener)listener)){
			if(ReflectUtil.containsMethod(VerticalFolderListener.class, eventType))
			addVerticalFolderListener((VerticalFolderListener)listener);
		}
		if(listener instanceof MaxEditorListener&&!listenersMaxEditor.contains((MaxEditorListener)listener)){
			if(ReflectUtil.containsMethod(MaxEditorListener.class, eventType))
			addMaxEditorListener((MaxEditorListener)listener);
		}
	}

	
}
