/*
 * An undecorated floating dialog with a transparent background that accepts dropped items for
 * copying or moving and paints its own background, logo, title, tip and close and menu buttons
 * from a shared model. It can hide itself and show a small icon dialog against a screen edge;
 * moving the pointer into that icon puts the frame back flush against the same edge. The model
 * holds the SuspendState, press flags and the always-on-top flag, and each model change event
 * repaints the frame. The controller listens for mouse, motion, drop and popup menu events on the
 * frame, and autoHide passes it the frame's new off-screen coordinates.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.widget.toolimport.comp.JLabelDialog;
import com.dordenia.app.explorer.widget.toolimport.controller.ToolImportSuspendFrameController;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportSuspendFrameModel;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportSuspendFrameModel.SuspendState;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolImportSuspendFrame extends JDialog implements
		ChangeListener {
	private ToolImportSuspendFrameModel model;
	private ToolImportSuspendFrameController controller;
	private ContentPanel panelContent;
	private UIAdapterUtil adapter;

	private JLabelDialog dialogIcon; // icon dialog shown while the frame is hidden
	private JLabelDialog tipIcon; // tip information
	private ToolImportSuspendPopupMenu popupmenu; // action popupmenu

	public ToolImportSuspendFrame() {
		init();
	}

	/**
	 * The model must exist before the controller, because the controller is built with it and is
	 * registered as a listener on the frame, both drop targets and the popup menu.
	 */
	private void init() {
		// init basic data
		adapter = UIAdapterUtil.getInstance();
		model = new ToolImportSuspendFrameModel();
		controller = new ToolImportSuspendFrameController(this, model);

		// init self
		setUndecorated(true);
		this.setIconImage(adapter
				.getLocalImage("/explorer/toolimport/titleicon.png"));
		this.setTitle(adapter.getLocalString("ToolImportMainFrame_Title"));
		this.setAlwaysOnTop(model.isAlwaysOnTop());
		// The background colour has zero alpha, so the window's own background is transparent and
		// only what ContentPanel draws shapes the visible frame.
		this.setBackground(new java.awt.Color(0, 0, 0, 0));
		this.setSize(model.getDefaultSize());
		
		//add listeners
		this.addMouseListener(controller);
		this.addMouseMotionListener(controller);
		model.addChangeListener(this);

		// add panel
		panelContent = new ContentPanel();
		// With a null layout, any child component would need explicit bounds; the panel draws its
		// whole appearance in paint instead.
		panelContent.setLayout(null);
		
		// add drop target
		DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE,
				controller, true);
		// A DropTarget created with a component attaches itself to that component, so reusing the
		// local variable for the icon dialog still leaves both windows accepting drops and sending
		// them to the controller.
		dropTarget.setActive(true);

		// add logo icon
		JLabel labelRight = new JLabel(
				new ImageIcon(model.getImageLogoIcon()));
		dialogIcon = new JLabelDialog(labelRight);
		dialogIcon
				.setIconImage(adapter
						.getLocalImage("/explorer/toolimport/titleicon.png"));
		dialogIcon.setTitle(adapter.getLocalString("ToolImportMainFrame_Title"));
		dialogIcon.setAlwaysOnTop(model.isAlwaysOnTop());
		JLabelDialogHandler handler = new JLabelDialogHandler(dialogIcon);
		dialogIcon.addMouseListener(handler);
		// This starting size comes from the logo; every hide method later resizes the icon to that
		// edge's image before placing it.
		dialogIcon.setSize(model.getIconLogoWidth(),model.getIconLogoHeight());
		dropTarget = new DropTarget(dialogIcon, DnDConstants.ACTION_COPY_OR_MOVE,
				controller, true);
		getContentPane().add(panelContent);

		// tip Icon
		JLabel labelTip = new JLabel(adapter.getLocalString("ToolImport_SuspendFrame_TipCursor_Drop"));
		labelTip.setFont(model.getFontSmallTip());
		labelTip.setOpaque(true);
		labelTip.setBackground(adapter.getGlobalColor("WHITE"));
		tipIcon = new JLabelDialog(labelTip);
		tipIcon.setAlwaysOnTop(true);
		// The tip dialog is two pixels wider than the measured text width and exactly one line of
		// the small tip font high.
		tipIcon.setSize(adapter.getStringW(model.getFontSmallTip(),labelTip.getText())+2, adapter.getStringH(model.getFontSmallTip()));
		
		// menu
		popupmenu = new ToolImportSuspendPopupMenu();
		popupmenu.addPopupMenuListener(controller);

	}
	
	/**
	 * close main frame and dialog icon
	 */
	public void close(){
		// Both windows are hidden because the state decides which of the two is showing.
		setVisible(false);
		dialogIcon.setVisible(false);
	}
	
	public void showSuspendFrame(){
		// NORMAL shows the full frame; any hide state shows only the edge icon at its last
		// position.
		if(model.getState().equals(SuspendState.NORMAL)){
			setVisible(true);
		}else{
			dialogIcon.setVisible(true);
		}
	}
	
	/**
	 * 
	 * open menu
	 */
	public void showMenu(){
		// The popup's right edge lines up with the frame's right edge, and its top sits two
		// spacings above the frame's bottom; for example, a 300x100 frame, a 120-wide menu and a
		// spacing of 5 give (180, 90).
		popupmenu.show(this, model.getDefaultSize().width-popupmenu.getPreferredSize().width, model.getDefaultSize().height - model.getSpace()*2);
	}
	
	/**
	 * set dialog and main always on top or not
	 * @param top
	 */
	public void setAlwaysOnTopAll(boolean top){
		// The model flag is updated too, so later reads stay in line with both windows; tipIcon is
		// not touched and keeps the always-on-top setting it got in init.
		model.setAlwaysOnTop(top);
		setAlwaysOnTop(top);
		dialogIcon.setAlwaysOnTop(top);
	}
	

	public JLabelDialog getDialogIcon() {
		return dialogIcon;
	}

	public JLabelDialog getTipIcon() {
		return tipIcon;
	}

	/**
	 * Called for every model change, such as a press flag or the expand flag, so the button images
	 * are redrawn from the new values.
	 */
	public void stateChanged(ChangeEvent e) {
		this.panelContent.repaint();
		this.repaint();
	}

	public JPanel getPanelContent() {
		return panelContent;
	}

	public ToolImportSuspendFrameModel getModel() {
		return model;
	}
	
	public ToolImportSuspendFrameController getController() {
		return controller;
	}

	class ContentPanel extends JPanel {

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#createToolTip()
		 */
		@Override
		public JToolTip createToolTip() {
			return LocalResCache.getInstance().getTip();
		}

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#getToolTipLocation(java.awt.event.MouseEvent)
		 */
		@Override
		public Point getToolTipLocation(MouseEvent e) {
			Point mpt = e.getPoint();
			// The tooltip appears 22 pixels below the pointer instead of under it.
			return new Point(mpt.x, mpt.y + 22);

		}
		
		@Override
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			// The caller's antialiasing hint is saved here and put back at the end of paint, so
			// later drawing on the same Graphics is not affected.
			Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			// 背景
			g2d.drawImage(model.getImageBg(), 0, 0, null);

			// 绘制Logo
			g2d.drawImage(model.getImageLogoIcon(), model
					.getSuspendInsets().left, model.getSuspendInsets().top,
					null);

			// 绘制文字
			g2d.setFont(model.getFontDesc());
			g2d.setColor(adapter.getLocalColor("TOOLIMPORT_SW_TITLE"));
			FontMetrics fontMetrics = g2d.getFontMetrics();
			// The title begins after the logo with one left inset on each side; a left inset of 8
			// and a 48-wide logo give x = 64. Adding the ascent to the top inset lines up the top
			// of the text with the top of the logo.
			g2d.drawString(model.getStrTitle(),
					model.getImageLogoIcon().getWidth(null)
							+ model.getSuspendInsets().left * 2,
					model.getSuspendInsets().top
							+ fontMetrics.getAscent());
			g2d.setFont(model.getFontSmallTip());
			g2d.setColor(adapter.getLocalColor("TOOLIMPORT_SW_TIP"));
			fontMetrics = g2d.getFontMetrics();
			// Subtracting the descent keeps letters that drop below the line above the configured
			// bottom offset.
			g2d.drawString(model.getStrTip(),
					model.getImageLogoIcon().getWidth(null)
							+ model.getSuspendInsets().left * 2,
					model.getDefaultSize().height
							- adapter.getLocalBaseSize("DIALOG_SUSPEND_STR_OFFSET_BOTTOM")
							- fontMetrics.getDescent());// 绘制关闭和菜单按钮

			// 关闭按钮
			Image image = null;
			// The close button image depends only on whether it is pressed.
			if (model.isPressedClose()) {
				image = model.getImageCloseBtnPress();
			} else {
				image = model.getImageCloseBtn();
			}
			g2d.drawImage(image, model.getRectCloseBtn().x,
					model.getRectCloseBtn().y, null);

			// 菜单按钮
			if (model.isExtend()) {
				// 当前状态是展开状态
				if (model.isPressedMenu()) {
					image = model.getImageMenuBtnExtendPress();
				} else {
					image = model.getImageMenuBtnExtend();
				}
			} else {
				if (model.isPressedMenu()) {
					image = model.getImageMenuBtnPress();
				} else {
					image = model.getImageMenuBtn();
				}
			}

			g2d.drawImage(image, model.getRectMenuBtn().x,
					model.getRectMenuBtn().y, null);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

		}
	}

	/**
	 * como aparecer o dialog
	 * 
	 */
	class JLabelDialogHandler implements MouseListener {
		/**
		 * Restores the full frame when the pointer enters the edge icon, using the edge saved in
		 * the model state.
		 */
		private JLabelDialog dialog;

		public JLabelDialogHandler(JLabelDialog dialog) {
			this.dialog = dialog;
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {

		}

		public void mouseReleased(MouseEvent e) {

		}

		public void mouseEntered(MouseEvent e) {
			// The event point is relative to the icon dialog, so contains checks it against the
			// dialog's own bounds.
			if (dialog.contains(e.getPoint())) {
				// 获取当前状态，如果隐藏不在恢复...
				if (model.getState().equals(SuspendState.NORMAL)) {
					autoHide();
					return;
				} else if (model.getState().equals(SuspendState.TOP_HIDE)) {
					// 顶部隐藏
					setLocation(dialog.getLocation().x, model
							.getScreenInsets().top);
				} else if (model.getState().equals(SuspendState.BOTTOM_HIDE)) {

					// 底部隐藏
					setLocation(dialog.getLocation().x, model
							.getScreenHeight()
							- model.getScreenInsets().bottom
							- model.getDefaultSize().height);
				} else if (model.getState().equals(SuspendState.LEFT_HIDE)) {
					// 左面隐藏
					setLocation(model.getScreenInsets().left, dialog
							.getLocation().y);
				} else if (model.getState().equals(SuspendState.RIGHT_HIDE)) {

					// Each hide state keeps the icon's x or y and puts the frame flush inside the
					// matching screen inset; for example, a 1920 screen width, a right inset of 0
					// and a 300-wide frame give x = 1620.
					setLocation(model
							.getScreenWidth()
							- model.getScreenInsets().right
							- model.getDefaultSize().width, dialog
							.getLocation().y);
				}
				// The icon is hidden before the frame is shown again, so the two are not visible
				// at once.
				dialog.setVisible(false);
				setVisible(true);
			}

		}

		public void mouseExited(MouseEvent e) {
		}

	}
	
	/**
	 * The insets are checked in the order left, bottom, right, top, and only the first nonzero one
	 * picks the branch; the edge that has that inset is never chosen, and if every inset is zero
	 * nothing happens. Example with a left inset, a 1920x1080 screen, a frame at (500, 50) and a
	 * height of 100: 50 < 1420, then 50 < 930, so the frame hides at the top. The controller gets
	 * the kept coordinate and, for the other one, -1 or the screen size plus 1, just past the
	 * chosen edge.
	 */
	public void autoHide() {
		Point location = this.getLocation();
		if(model.getScreenInsets().left>0){
			// screen inset on the left
			if (location.y < model.getScreenWidth() - location.x) {
				if (location.y < model.getScreenHeight() - location.y - this.getHeight()) {
					// top
					hideTop(location.x);
					controller.setNewX(location.x);
					controller.setNewY(-1);
				} else {
					// right
					hideRight(location.y);
					controller.setNewY(location.y);
					controller.setNewX(model.getScreenWidth() + 1);
				}
			} else {
				if (model.getScreenWidth() - location.x - this.getWidth() < model.getScreenHeight()
						- location.y - this.getHeight()) {
					// right
					hideRight(location.y);
					controller.setNewY(location.y);
					controller.setNewX(model.getScreenWidth() + 1);
				} else {
					// bottom
					hideBottom(location.x);
					controller.setNewX(location.x);
					controller.setNewY(model.getScreenHeight() + 1);
				}
			}
		}else if(model.getScreenInsets().bottom>0){
			// screen inset at the bottom
			if (location.y < location.x) {
				if (location.y < model.getScreenWidth() - location.x - this.getWidth()) {
					// top
					hideTop(location.x);
					controller.setNewX(location.x);
					controller.setNewY(-1);
				} else {
					// right
					hideRight(location.y);
					controller.setNewY(location.y);
					controller.setNewX(model.getScreenWidth() + 1);
				}
			} else {
				if (location.x < location.y ) {
					// left
					hideLeft(location.y);
					controller.setNewY(location.y);
					controller.setNewX(-1);
				} else {
					// top
					hideTop(location.x);
					controller.setNewX(location.x);
					controller.setNewY(-1);
				}
			}
		}else if(model.getScreenInsets().right>0){
			// screen inset on the right
			if (location.x < location.y) {
				if (location.x < model.getScreenHeight() - location.y - this.getHeight()) {
					// left
					hideLeft(location.y);
					controller.setNewY(location.y);
					controller.setNewX(-1);
				} else {
					// bottom
					hideBottom(location.x);
					controller.setNewX(location.x);
					controller.setNewY(model.getScreenHeight() + 1);
				}
			} else {
				if (location.y < model.getScreenHeight() - location.y - this.getHeight()) {
					// top
					hideTop(location.x);
					controller.setNewX(location.x);
					controller.setNewY(-1);
				} else {
					//bottom
					hideBottom(location.x);
					controller.setNewX(location.x);
					controller.setNewY(model.getScreenHeight() + 1);
				}
			}
		}else if(model.getScreenInsets().top>0){
			// screen inset at the top
			if (location.x < model.getScreenWidth() - location.x-this.getWidth()) {
				if (location.x < model.getScreenHeight() - location.y) {
					// left
					hideLeft(location.y);
					controller.setNewY(location.y);
					controller.setNewX(-1);
				} else {
					// bottom
					hideBottom(location.x);
					controller.setNewX(location.x);
					controller.setNewY(model.getScreenHeight() + 1);
				}
			} else {
				if (model.getScreenWidth() - location.x  < model.getScreenHeight() - location.y-this.getHeight()) {
					// right
					hideRight(location.y);
					controller.setNewY(location.y);
					controller.setNewX(model.getScreenWidth() + 1);
				} else {
					// bottom
					hideBottom(location.x);
					controller.setNewX(location.x);
					controller.setNewY(model.getScreenHeight() + 1);
				}
			}
		}
	}
	
	/**
	 * hide top
	 */
	public void hideTop(int x) {
		// The icon is resized before clamping because the right-hand limit uses its width. For
		// example, with a 1920 screen width, no right inset and a 60-wide icon, x = 1900 is
		// clamped to 1860.
		this.setVisible(false);
		model.setState(SuspendState.TOP_HIDE);
		getDialogIcon().setImage(model.getImageHideTop());
		getDialogIcon().setSize(model.getImageHideTop().getWidth(null), model.getImageHideTop().getHeight(null));
		if(x<model.getScreenInsets().left){
			x = model.getScreenInsets().left;
		}
		if(x+getDialogIcon().getWidth()>model.getScreenWidth()-model.getScreenInsets().right){
			x = model.getScreenWidth()-model.getScreenInsets().right - getDialogIcon().getWidth();
		}
		getDialogIcon().setLocation(x, model.getScreenInsets().top);
		getDialogIcon().setVisible(true);
	}

	/**
	 * hide left
	 */
	public void hideLeft(int y) {
		this.setVisible(false);
		model.setState(SuspendState.LEFT_HIDE);
		
		getDialogIcon().setImage(model.getImageHideLeft());
		getDialogIcon().setSize(model.getImageHideLeft().getWidth(null), model.getImageHideLeft().getHeight(null));
		// Keeps the icon vertically between the top and bottom insets, in the same way hideTop
		// clamps x.
		if(y<model.getScreenInsets().top){
			y = model.getScreenInsets().top;
		}
		if(y+getDialogIcon().getHeight()>model.getScreenHeight()-model.getScreenInsets().bottom){
			y = model.getScreenHeight()- getDialogIcon().getHeight()-model.getScreenInsets().bottom;
		}
		getDialogIcon().setLocation(model.getScreenInsets().left, y);
		getDialogIcon().setVisible(true);
	}
	
	/**
	 * hide Right
	 */
	public void hideRight(int y) {
		this.setVisible(false);
		model.setState(SuspendState.RIGHT_HIDE);
		
		getDialogIcon().setImage(model.getImageHideRight());
		getDialogIcon().setSize(model.getImageHideRight().getWidth(null), model.getImageHideRight().getHeight(null));
		if(y<model.getScreenInsets().top){
			y = model.getScreenInsets().top;
		}
		if(y+getDialogIcon().getHeight()>model.getScreenHeight()-model.getScreenInsets().bottom){
			y = model.getScreenHeight()- getDialogIcon().getHeight()-model.getScreenInsets().bottom;
		}
		// The image width used here equals the icon width, because the icon was resized to this
		// image just above.
		getDialogIcon().setLocation(
				model.getScreenWidth()-model.getScreenInsets().right-model.getImageHideRight().getWidth(null), y);
		getDialogIcon().setVisible(true);
	}
	
	/**
	 * hide bottom
	 */
	public void hideBottom(int x) {
		this.setVisible(false);
		model.setState(SuspendState.BOTTOM_HIDE);
		
		getDialogIcon().setImage(model.getImageHideBottom());
		getDialogIcon().setSize(model.getImageHideBottom().getWidth(null), model.getImageHideBottom().getHeight(null));
		if(x<model.getScreenInsets().left){
			x = model.getScreenInsets().left;
		}
		if(x+getDialogIcon().getWidth()>model.getScreenWidth()-model.getScreenInsets().right){
			x = model.getScreenWidth()-model.getScreenInsets().right - getDialogIcon().getWidth();
		}
		// The icon's bottom edge rests on the bottom inset; for example, a 1080 screen height, a
		// 40 inset and a 20-high image give y = 1020.
		getDialogIcon().setLocation(x, model.getScreenHeight()-model.getScreenInsets().bottom-model.getImageHideBottom().getHeight(null));
		getDialogIcon().setVisible(true);
	}
}
