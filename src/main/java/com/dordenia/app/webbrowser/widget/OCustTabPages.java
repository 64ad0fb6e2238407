/*
 * A tab-page panel with no layout manager: each tab's content component is added as a child and
 * placed by hand below a header strip whose height comes from the model, filling the rest of the
 * panel. The model keeps the tab list, the content per tab, subtitles and hover status. The
 * installed OCustTabPagesUI handles left clicks and mouse moves and reveals newly added tabs.
 * Other code hears of tab-add requests through action listeners, which fireAddAction notifies with
 * the command "add_tab".
 */
package com.dordenia.app.webbrowser.widget;

import com.dordenia.app.webbrowser.widget.model.OCustTabPagesModel;
import com.dordenia.app.webbrowser.widget.plaf.OCustTabPagesUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.event.SwingPropertyChangeSupport;

public class OCustTabPages extends JPanel implements MouseListener, MouseMotionListener, ComponentListener {

	private static final String uiClassID = "OCustTabPagesUI";
	private OCustTabPagesModel model;
	
	private List<ActionListener> actionListenerList;
	private PropertyChangeSupport changeSupport;
	
	public OCustTabPages(){
		
		super();
		
		init();
	}
	
	private void init(){
		
		// Passes this panel to the model. The model is created before the listeners are
		// registered, so mouse and resize callbacks always find a model.
		setModel(new OCustTabPagesModel(this));
		
		this.setOpaque(false);
		setBorder(null);
		// With a null layout nothing positions the children, so addTab and componentResized set
		// every content's bounds explicitly.
		setLayout(null);
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(this);
		
		changeSupport = new SwingPropertyChangeSupport(this);
		actionListenerList = new ArrayList<>();
	}

	public void setModel(OCustTabPagesModel model) {
		this.model = model;
	}
	public OCustTabPagesModel getModel() {
		return model;
	}

	public void setUI(OCustTabPagesUI ui) {

		super.setUI(ui);
	}

	@Override
	public OCustTabPagesUI getUI() {

		return (OCustTabPagesUI) ui;
	}

	@Override
	public String getUIClassID() {

		return uiClassID;
	}

	public void addTab(String label, Component comp, Boolean hasClose) {
		
		add(comp);
		comp.setVisible(true);
		// The content fills the area under the header. With header height 30 and a panel of
		// 800x600 the bounds are (0, 30, 800, 570). Before the panel is sized the width is 0 and
		// the height negative until componentResized runs.
		comp.setBounds(0, model.getTabHeaderHeight(), getWidth(), getHeight()-model.getTabHeaderHeight());
		model.addTab(label, comp, hasClose);
		// Runs after model.addTab so the delegate already sees the new tab as the last one.
		getUI().showLastAddTab();
		repaint();
	}
	
	public void removeTab(OCustTabPagesModel.CustTab tab){
		
		// The content is looked up before the model drops the tab, because the lookup needs the
		// tab still registered.
		Component comp = model.getContentByTab(tab);
		if(comp!=null){
			remove(comp);
			comp = null;
		}
		model.removeTab(tab);
		repaint();
	}
	
	public void removeTab(int index){
		
		Component comp = model.getContentAt(index);
		if(comp!=null){
			remove(comp);
			comp = null;
		}
		model.removeTabAt(index);
		repaint();
	}
	
	public void reset(){
		
		int count = model.getTabCount();
		if(count<=0)
			return;
		
		// Removes from the highest index down so the indexes still to visit stay valid; with 3
		// tabs it removes 2, 1, then 0.
		for(int i=count-1; i>=0; i--){
			removeTab(i);
		}
	}
	
	public void setSubTitle(int tabIndex, String subTitle){
		
		model.setSubTitle(tabIndex, subTitle);
		repaint();
	}
	
	public void addActionListener(ActionListener al){
		actionListenerList.add(al);
	}
	public void removeActionListener(ActionListener al){
		actionListenerList.remove(al);
	}
	
	/**
	 * One event is shared by all listeners, called in registration order. A listener added twice
	 * is called twice, and a listener must not add or remove listeners during dispatch, or the
	 * ArrayList iterator throws ConcurrentModificationException.
	 */
	public void fireAddAction(){
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "add_tab");
		Iterator<ActionListener> iter = actionListenerList.iterator();
		while(iter.hasNext()){
			ActionListener al= iter.next();
			al.actionPerformed(event);
		}
	}
	
	/**
	 * A null listener is ignored rather than passed to the support object.
	 */
	public void addwebChangeListener(PropertyChangeListener listener){
		if(listener!=null)
			changeSupport.addPropertyChangeListener(listener);
	}
	
	public PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}

	/**
	 * Listeners registered on the previous support object are not moved to the new one.
	 */
	public void setChangeSupport(PropertyChangeSupport changeSupport) {
		this.changeSupport = changeSupport;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only the primary button reaches the delegate; other buttons are ignored.
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		getUI().procMouseClicked(e);
	}
	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {
		
		// Clears the model's mouse status when the pointer leaves, so no hover state remains
		// drawn.
		model.clearStatus();
		repaint();
	}
	@Override
	public void mouseDragged(MouseEvent e) {}
	@Override
	public void mouseMoved(MouseEvent e) {
		
		getUI().procMouseMoved(e);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		
		// Re-applies the same bounds formula as addTab to every content component, so each one
		// keeps filling the area under the header.
		Iterator<Component> iter = model.iterConts();
		while(iter.hasNext()){
			Component comp = iter.next();
			comp.setBounds(0, model.getTabHeaderHeight(), getWidth(), getHeight()-model.getTabHeaderHeight());
		}
	}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentShown(ComponentEvent e) {}
	@Override
	public void componentHidden(ComponentEvent e) {}
	
	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// Shows the tooltip 22 pixels below the mouse point instead of at the default location.
		return new Point(mpt.x,mpt.y+22);
	}
}
