/*
 * A panel that shows autocomplete suggestions. An OAutoCompletPaneModel holds the items, title,
 * text and selection, the panel repaints whenever the model reports a change, and an
 * OAutoCompletPaneUI delegate does the drawing. The panel listens to its own input. Hovering
 * probes the item under the pointer and can set a tooltip. The up and down keys move the
 * selection, and Enter or a click sends the selected item's name to the registered
 * CustomItemSelectListeners. setBounds passes each non-zero width to the model.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.view.section.model.OAutoCompletPaneModel;
import com.dordenia.app.channel.view.section.plaf.OAutoCompletPaneUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.CustomItemEvent;
import com.dordenia.framework.widget.basic.event.CustomItemSelectListener;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 自动补全输入控件
 */
public class OAutoCompletPane extends JPanel implements ChangeListener,KeyListener,MouseListener,MouseMotionListener{

	/**
	 * getUIClassID returns this key, which Swing's UIManager uses to look up the UI delegate.
	 */
	public static final String uiClassID = "OAutoCompletPaneUI";
	private OAutoCompletPaneModel model;
	
	private List<CustomItemSelectListener> listeners;
	
	public OAutoCompletPane(){
		// Builds the panel with a null title.
		this(null);
	}
	public OAutoCompletPane(String title){
		setLayout(null);
		setOpaque(false);
		
		model=new OAutoCompletPaneModel();
		// The pane listens to its own model, and every change event from the model leads to a
		// repaint.
		model.addChangeListener(this);
		model.setTitle(title);
		addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        
        // An ArrayList, so adding a listener twice registers it twice, and remove takes out one
        // occurrence.
        listeners = new ArrayList<CustomItemSelectListener>();
	}
	
	 public void setUI(OAutoCompletPaneUI ui) {
         super.setUI(ui);
	  }
	
	public OAutoCompletPaneUI getUI() {
        // Casts the installed delegate, so it throws if any other UI type is installed.
        return (OAutoCompletPaneUI) ui;
	}
	
	public String getUIClassID() {
        return uiClassID;
	}
	
	@Override
    public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Zero-width or zero-height bounds are applied to the component but not to the model,
		// which keeps its last width.
		if(w==0||h==0)return;
		model.setWidth(w);
    }
	public OAutoCompletPaneModel getModel() {
		return model;
	}
	
	public void initDatas(List<String> itemTexts){
		model.initDatas(itemTexts);
	}
	public void initDatas(List<String> itemTexts,List<String> imgs,List<String> imgsblues){
		model.initDatas(itemTexts,imgs,imgsblues);
	}
	public void setText(String text){
		model.setText(text);
	}
	
	public void setTitle(String title) {
		model.setTitle(title);
	}

	public void setDrawItemName(boolean drawItemName){
		model.setDrawItemName(drawItemName);
	}
	
	public void setShowToolTips(boolean showToolTips) {
		model.setShowToolTips(showToolTips);
	}
	
	public Dimension getRecomdSize() {
		return model.getRecomdsize();
	}
	
	/**
	 * Returns null when the model has no selection.
	 */
	public String getSelectedItemText() {
		OAutoCompletPaneModel.ItemData itemSelected=model.getItemSelected();
		if(itemSelected!=null){
			return itemSelected.getName();
		}else{
			return null;
		}
	}
	/**
	 * Does nothing when there is no selection. Otherwise it fires the item the model currently
	 * reports as selected.
	 */
	public void doSelected() {
		OAutoCompletPaneModel.ItemData itemData=model.getItemSelected();
		if(itemData!=null){
			fireItemSelect(itemData);
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A click fires the model's current selection. It does not probe the point that was
		// clicked.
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
		// Asks the model for the item under the pointer in HOVER mode. The result is null when the
		// pointer is over no item.
		OAutoCompletPaneModel.ItemData item=model.probeItemMouseStatus(e.getPoint(), OAutoCompletPaneModel.MouseDetectType.HOVER);
		
		// The tooltip text is touched only when tooltips are enabled. It is cleared when the
		// pointer is over no item.
		if(model.isShowToolTips()){
			if(item!=null){
				setToolTipText(String.format(UIAdapterUtil.getInstance().getGlobalString ( "Widget_Tooltip_Search" ), item.getName()));
			}else{
				setToolTipText("");
			}
		}
		// Repaints on every move so the hover state is drawn.
		repaint();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) { 
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Keys are handled on release, not on press.
		keyChange(e);
	}

	private void keyChange(KeyEvent e) {
		// VK_DOWN passes true and VK_UP passes false to the model's selection step.
		if(e.getKeyCode()==KeyEvent.VK_DOWN){
			model.setSelectedItem(true);
		}else if(e.getKeyCode()==KeyEvent.VK_UP){
			model.setSelectedItem(false);
		}else if(e.getKeyCode()==KeyEvent.VK_ENTER){
			doSelected();
		}
	}

	/**
	 * Lets callers move the selection the same way the arrow keys do.
	 */
	public void setSelectedItem(boolean isDown) {
		model.setSelectedItem(isDown);
	}
	
    public void addCustomItemSelectListener(CustomItemSelectListener listener) {
    	listeners.add(listener);
    }
    
    public void removeCustomItemSelectListener(CustomItemSelectListener listener) 
    {
    	listeners.remove(listener);
    }

    public void fireItemSelect(OAutoCompletPaneModel.ItemData item)
    {
    	// Each listener gets its own CustomItemEvent, built from the item name and a null second
    	// argument.
    	for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).itemSelectChange(
					new CustomItemEvent(item.getName(), null));
		}
    }

    @Override
    public JToolTip createToolTip() {
    	return LocalResCache.getInstance().getTip();
    }
    @Override
    public Point getToolTipLocation(MouseEvent e) {
		Point mpt=e.getPoint();
		// Places the tip 22 pixels below the pointer, the same offset ImageButton uses.
		return new Point(mpt.x,mpt.y+22);
	}
}
