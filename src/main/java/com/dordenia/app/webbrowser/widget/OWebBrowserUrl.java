/*
 * A URL text field that shows three buttons inside its right edge: a history popup, a clear button
 * and a favorite (collect) button. The model holds each button's rectangle plus its press and
 * hover flags. componentResized computes the rectangles from the field size, mouse handlers set
 * the flags, and a click either clears the text or sends an ActionEvent with a command string to
 * the field's action listeners. The UI delegate listens to the model and repaints when it changes.
 * An empty right border inset keeps typed text from running under the buttons.
 */
package com.dordenia.app.webbrowser.widget;

import com.dordenia.app.webbrowser.widget.model.OWebBrowserUrlModel;
import com.dordenia.app.webbrowser.widget.plaf.OWebBrowserUrlUI;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class OWebBrowserUrl extends JTextField implements MouseListener, MouseMotionListener, ComponentListener {

	private static final String uiClassID = "OWebBrowserUrlUI"; 
	private static final long serialVersionUID = -6497888280847098839L;
	
	private OWebBrowserUrlModel model;
	
	private final static String CMD_SHOW_HISTORY = "SHOW_HISTORY";
	private final static String CMD_SHOW_FAVORITE_EDIT = "SHOW_FAVORITE_EDIT";
	
	
	/**
	 * A static field shared by all instances, reassigned from UIAdapterUtil.getInstance() each
	 * time a field is initialized.
	 */
	private static UIAdapterUtil adapter;
	
	public OWebBrowserUrl(){
		this(null);
	}
	
	public OWebBrowserUrl(String text) {
		super();
		
		init();
		if(text != null)
			setText(text);
	}
	
	private void init(){
		
		adapter = UIAdapterUtil.getInstance();
		
		model = new OWebBrowserUrlModel();
		// Registers the delegate installed by the JTextField constructor, so model changes trigger
		// a repaint through its stateChanged.
		model.addChangeListener(getUI());
		
		this.setFont(model.getContentFont());
		this.setOpaque(false);
		
		int space = adapter.getGlobalBaseSize("SPACING");
		// Starting insets. The right inset reserves room for the clear button until the first
		// resize replaces this border with one sized to the button layout.
		this.setBorder(BorderFactory.createEmptyBorder(
				space/2, 2*space, space/2, 2*space+model.getClrButtonSize()));
		
		this.addComponentListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	@Override
	public void setText(String t) {
		
		super.setText(t);
		// Keeps the model's content in step with the text, including when the clear button calls
		// setText("").
		model.setContent(t);
	}

	/**
	 * @return the model
	 */
	public OWebBrowserUrlModel getModel() {
		return model;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(OWebBrowserUrlModel model) {
		this.model = model;
	}
	
	public void setUI(OWebBrowserUrlUI ui) {

		super.setUI(ui);
	}

	@Override
	public OWebBrowserUrlUI getUI() {
		return (OWebBrowserUrlUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// isMetaDown is true for right-button events, so right clicks do nothing here; the same
		// guard is used in mousePressed and mouseReleased.
		if(e.isMetaDown())
			return;
		
		Point pt = e.getPoint();
		ActionEvent event = null;
		
		// Checked in order clear, collect, popup, so the first area that contains the point wins.
		// A clear click changes the text directly and sends no event. The other two notify the
		// listeners from getActionListeners, which are the same listeners that receive the field's
		// Enter action, with event id 0.
		if(model.getClrButtonArea()!=null &&
				model.getClrButtonArea().contains(pt))
			setText("");
		else if(model.getCollectBtnArea().contains(pt))
			event = new ActionEvent(this, 0, CMD_SHOW_FAVORITE_EDIT);
		else if(model.getPopuBtnArea().contains(pt))
			event = new ActionEvent(this, 0, CMD_SHOW_HISTORY);
		
		if(event!=null){
			ActionListener[] alist = getActionListeners();
			for(ActionListener al : alist)
				al.actionPerformed(event);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(e.isMetaDown())
			return;
		
		Point pt = e.getPoint();
		// The clear and collect buttons can only be pressed while there is text, matching the
		// delegate, which only draws them then.
		if(model.getClrButtonArea().contains(pt) && getText()!=null && !getText().isEmpty())
			model.setPressClrButton(true);
		else if(model.getPopuBtnArea().contains(pt))
			model.setPressPopuBtn(true);
		else if(model.getCollectBtnArea().contains(pt) && getText()!=null && !getText().isEmpty())
			model.setPressCollectBtn(true);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(e.isMetaDown())
			return;
		
		// Every pressed flag is reset on release wherever the pointer is, so no button stays drawn
		// as pressed.
		model.setPressClrButton(false);
		model.setPressCollectBtn(false);
		model.setPressPopuBtn(false);
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void componentResized(ComponentEvent e) {
		
		// Skipped while the field has no size, since the areas would get negative or meaningless
		// positions.
		if(this.getBounds().width<=0 || this.getBounds().height<=0)
			return;
		
		Rectangle rect = getBounds();
		int x=0, y=0;
		
		int popupBtnSize = model.getPoputBtnSize();
		// Buttons are laid out right to left. With width 400, height 30, button size 16 and space
		// 4, the popup gets x = 400 - 16 - 4 = 380 and y = 7, the clear button x = 362, and the
		// collect button x = 344.
		x = rect.width-popupBtnSize-model.getSpace();
		y = (rect.height-popupBtnSize)/2;
		model.setPopuBtnArea(x, y, popupBtnSize, popupBtnSize);
		
		int clrButtonSize = model.getClrButtonSize();
		x = rect.width-clrButtonSize-popupBtnSize-model.getSpace()-model.getSpace()/2;
		y = (rect.height-clrButtonSize)/2;
		model.setClrButtonArea(x, y, popupBtnSize, popupBtnSize);
		
		int collectBtnSize = model.getCollectBtnSize();
		x = rect.width-collectBtnSize-clrButtonSize-popupBtnSize-model.getSpace()-model.getSpace();
		y = (rect.height-collectBtnSize)/2;
		model.setCollectBtnArea(x, y, popupBtnSize, popupBtnSize);
		
		int space = adapter.getGlobalBaseSize("SPACING");
		// x now holds the collect button's left edge, so the right inset is 400 - 344 = 56 in the
		// example above and the text ends where the leftmost button begins.
		this.setBorder(BorderFactory.createEmptyBorder(
				space/2, 2*space, space/2, rect.width-x));
	}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentShown(ComponentEvent e) {}

	@Override
	public void componentHidden(ComponentEvent e) {}

	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		// The hand cursor marks a usable button; clear and collect count only while there is text.
		// Anywhere else all hover flags are cleared and the text cursor returns.
		if(model.getClrButtonArea().contains(pt) && getText()!=null && !getText().isEmpty()){
			model.setHoverOnClrButton(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else if(model.getPopuBtnArea().contains(pt)){
			model.setHoverOnPopuBtn(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else if(model.getCollectBtnArea().contains(pt) && getText()!=null && !getText().isEmpty()){
			model.setHoverOnCollectBtn(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else{
			model.setHoverOnPopuBtn(false);
			model.setHoverOnCollectBtn(false);
			model.setHoverOnClrButton(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}
}
