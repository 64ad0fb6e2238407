/*
 * Lists annotation types from an OAnnoTypePaneModel built from the permitted type names, and tells
 * registered AnnoTypeSelectionListeners which one is picked. Mouse movement updates the model's
 * hover state, up and down key releases move the model's selection, and a click fires the selected
 * item along with the model's text. Model changes only trigger a repaint, and the model width
 * follows the panel width through setBounds.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.event.AnnoTypeSelectionEvent;
import com.dordenia.app.explorer.widget.basic.event.AnnoTypeSelectionListener;
import com.dordenia.app.explorer.widget.basic.model.OAnnoTypePaneModel;
import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel;
import com.dordenia.app.explorer.widget.basic.plaf.OAnnoTypePaneUI;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 标签种类面板
 * 
 *
 */
public class OAnnoTypePane extends JPanel implements ChangeListener,KeyListener,MouseListener,MouseMotionListener{

	/**
	 * Key the look and feel uses, through getUIClassID, to find this component's UI delegate.
	 */
	public static final String uiClassID = "OAnnoTypePaneUI";
	/**
	 * 绘制数据
	 */
	private OAnnoTypePaneModel model;
	/**
	 * 类型选择监听器列表
	 */
	private List<AnnoTypeSelectionListener> listeners;
	
	public OAnnoTypePane(List<String> permAnnoTypes) {
		setLayout(null);
		setOpaque(false);
		this.model = new OAnnoTypePaneModel(permAnnoTypes);
		this.model.addChangeListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addKeyListener(this);
		listeners = new ArrayList<AnnoTypeSelectionListener>();
	}
	
	public void setUI(OAnnoTypePaneUI ui)
    {
        super.setUI(ui);
    }
	
	public OAnnoTypePaneUI getUI() {
		return (OAnnoTypePaneUI)ui;
	}
	
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Zero width or height is ignored so the model keeps its last usable width.
		if((w != 0 && h != 0)){
			model.setWidth(w);
		}
	}
	
	public OAnnoTypePaneModel getModel() {
		return model;
	}
	
	public void setText(String text){
		this.model.setText(text);
	}
	
	public Dimension getRecomdSize(){
		return this.model.getRecomdsize();
	}
	
	/**
	 * 
	 * @return 被选择的标签类型,null表示未选择
	 */
	public String getSelectedAnnoType(){
		// Gives the name of the model's selected item, or null when nothing is selected.
		OAnnoTypePaneModel.ItemData itemSelected = model.getItemSelected();
		if(itemSelected!= null){
			return itemSelected.getName();
		}
		return null;
	}
	
	/**
	 * 执行选择
	 */
	private void doSelected(){
		// Does nothing when the model has no selected item, so no listener gets an event.
		OAnnoTypePaneModel.ItemData itemData = model.getItemSelected();
		if(itemData != null){
			fireAnnotypeSelected(itemData);
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
		// The click point is not passed on; the item fired is the one the model reports as
		// selected, which the hover probe and arrow keys maintain.
		doSelected();
	}

	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}

	public void mouseDragged(MouseEvent e) {
		
	}

	public void mouseMoved(MouseEvent e) {
		// Runs a hover probe at the mouse point and repaints on every move, whether or not the
		// hover state changed.
		this.model.probeItemMouseStatus(e.getPoint(), OItemPaneModel.MouseDetectType.HOVER);
		repaint();
	}

	public void keyTyped(KeyEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		// Only key release acts; these events arrive only while the panel holds keyboard focus.
		keyChange(e);
	}


	/**
	 * 以键盘的方式改变选择项的变化
	 * @param e 键盘事件
	 */
	private void keyChange(KeyEvent e){
		// Down moves the selection with true, up with false; any other key leaves it as it is.
		if (e.getKeyCode() == KeyEvent.VK_DOWN){
			model.setSelectedItem(true);
		}else if(e.getKeyCode() == KeyEvent.VK_UP){
			model.setSelectedItem(false);
		}
	}
	
	/**
	 * 设置选择项
	 * @param isDown 是否向下选择
	 */
	public void setSelectedItem(boolean isDown){
		model.setSelectedItem(isDown);
	}
	
	 /**
     * 添加标签类型选择监听器
     * @param listener 监听器
     */
    public void addAnnoTypeSelectionListener(AnnoTypeSelectionListener listener){
    	this.listeners.add(listener);
    }
    
    /**
     * 移除标签类型选择监听器
     * @param listener 监听器
     */
    public void removeAnnoTypeSelectionListener(AnnoTypeSelectionListener listener){
    	this.listeners.remove(listener);
    }
    
    /**
     * 传播点击事件
     * @param item 点击
     */
    public void fireAnnotypeSelected(OAnnoTypePaneModel.ItemData item){
    	AnnoTypeSelectionListener listener;
        // Each listener gets its own new event with the item name and the model's current text; a
        // listener added twice is called twice, and one remove call drops only one of its entries.
        for(int i = 0; i < listeners.size(); i++)
        {
            listener = listeners.get(i);
            listener.annotypeItemClicked(new AnnoTypeSelectionEvent(item.getName(),this.model.getText()));
        }
    }

}
