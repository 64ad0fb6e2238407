/*
 * Builds the same window control row as OSystemButton's SysButtonType layouts, but from JButton
 * subclasses that each hold four images, and leaves click handling to listeners added to each
 * button. The panel creates the buttons once, sizes itself from the close button and places icon,
 * max and close left to right with 1px gaps. Each SystemInnerButton gets its hover and press flags
 * from its InnerButtonManager and its unfocus flag from setActive or setDeActiveed, and
 * paintComponent picks the image from those flags. The max button's component name holds its
 * max/restore state, which setSizeState flips; after setControlIconSelf, every click on max flips
 * it.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class OSystemButtonRel extends JPanel implements ActionListener {

	private OSystemButton.SysButtonType type;

	/**
	 * Which of these exist depends on type. Only closeButton is created for every type, so methods
	 * check the other two for null before using them.
	 */
	private SystemInnerButton iconButton;
	private SystemInnerButton maxButton;
	private SystemInnerButton closeButton;

	/**
	 * These strings become the buttons' component names, and setSizeState compares maxButton's
	 * name with MAX and RESTOR to learn its state.
	 */
	public static String CLOSE = "CLOSE";
	public static String MAX = "MAX";
	public static String RESTOR = "RESTOR";
	public static String ICON = "ICON";

	private Boolean disable;// 禁用

	public OSystemButtonRel(OSystemButton.SysButtonType type) {
		this.type = type;
		setLayout(null);
		setOpaque(false);
		disable=false;
		init();
	}

	private void init() {
		createButtons();
	}

	private void createButtons() {
		// MINCLOSE, MAXCLOSE and RESTORECLOSE make two buttons; CLOSEONLY sets the count to 1 and
		// MINMAXCLOSE to 3.
		int number = 2;
		if (type.equals(OSystemButton.SysButtonType.CLOSEONLY)) {
			closeButton = new SystemInnerButton();
			closeButton.setButtonIcons(loadImages(
					"basic/dialog/select/close_normal.png",
					"basic/dialog/select/close_hover.png",
					"basic/dialog/select/close_press.png",
					"basic/dialog/unselect/unclose.png"));
			this.add(closeButton);
			closeButton.setName(CLOSE);
			number = 1;

		} else if (type.equals(OSystemButton.SysButtonType.MAXCLOSE)) {

			closeButton = new SystemInnerButton();
			closeButton.setButtonIcons(loadImages(
					"basic/dialog/select/close_normal.png",
					"basic/dialog/select/close_hover.png",
					"basic/dialog/select/close_press.png",
					"basic/dialog/unselect/unclose.png"));
			this.add(closeButton);
			closeButton.setName(CLOSE);

			maxButton = new SystemInnerButton();
			maxButton.setButtonIcons(loadImages(
					"basic/dialog/select/max_normal.png",
					"basic/dialog/select/max_hover.png",
					"basic/dialog/select/max_press.png",
					"basic/dialog/unselect/unmax.png"));
			this.add(maxButton);
			maxButton.setName(MAX);
		} else if (type.equals(OSystemButton.SysButtonType.RESTORECLOSE)) {

			closeButton = new SystemInnerButton();
			closeButton.setButtonIcons(loadImages(
					"basic/dialog/select/close_normal.png",
					"basic/dialog/select/close_hover.png",
					"basic/dialog/select/close_press.png",
					"basic/dialog/unselect/unclose.png"));
			this.add(closeButton);
			closeButton.setName(CLOSE);

			maxButton = new SystemInnerButton();
			maxButton.setButtonIcons(loadImages(
					"basic/dialog/select/restore_normal.png",
					"basic/dialog/select/restore_hover.png",
					"basic/dialog/select/restore_press.png",
					"basic/dialog/unselect/unrestore.png"));
			this.add(maxButton);
			maxButton.setName(RESTOR);
		} else if (type.equals(OSystemButton.SysButtonType.MINCLOSE)) {

			closeButton = new SystemInnerButton();
			closeButton.setButtonIcons(loadImages(
					"basic/dialog/select/close_normal.png",
					"basic/dialog/select/close_hover.png",
					"basic/dialog/select/close_press.png",
					"basic/dialog/unselect/unclose.png"));
			this.add(closeButton);
			closeButton.setName(CLOSE);
			
			// In MINCLOSE the second button is the one built from the icon images, and it is
			// placed to the left of close.
			iconButton = new SystemInnerButton();
			iconButton.setButtonIcons(loadImages(
					"basic/dialog/select/icon_normal.png",
					"basic/dialog/select/icon_hover.png",
					"basic/dialog/select/icon_press.png",
					"basic/dialog/unselect/unicon.png"));
			this.add(iconButton);
			iconButton.setName(ICON);
		} else if (type.equals(OSystemButton.SysButtonType.MINMAXCLOSE)) {

			closeButton = new SystemInnerButton();
			closeButton.setButtonIcons(loadImages(
					"basic/dialog/select/close_normal.png",
					"basic/dialog/select/close_hover.png",
					"basic/dialog/select/close_press.png",
					"basic/dialog/unselect/unclose.png"));
			this.add(closeButton);
			closeButton.setName(CLOSE);

			iconButton = new SystemInnerButton();
			iconButton.setButtonIcons(loadImages(
					"basic/dialog/select/icon_normal.png",
					"basic/dialog/select/icon_hover.png",
					"basic/dialog/select/icon_press.png",
					"basic/dialog/unselect/unicon.png"));
			this.add(iconButton);
			iconButton.setName(ICON);

			maxButton = new SystemInnerButton();
			maxButton.setButtonIcons(loadImages(
					"basic/dialog/select/max_normal.png",
					"basic/dialog/select/max_hover.png",
					"basic/dialog/select/max_press.png",
					"basic/dialog/unselect/unmax.png"));
			this.add(maxButton);
			maxButton.setName(MAX);
			number = 3;
		}
		int offsetx = 0;
		// Every button uses the close button's size, which setButtonSize read from its normal
		// image.
		int width = closeButton.getSize().width;
		int height = closeButton.getSize().height;
		Dimension recomendsize = new Dimension();
		// Unlike OSystemButton, there is no left inset: three 24px buttons need 24*3+2 = 74px.
		recomendsize.setSize(width * number + 1 * (number - 1), height);
		this.setSize(recomendsize);
		this.setPreferredSize(recomendsize);
		
		// Buttons are placed in the order icon, max, close, and absent ones are skipped, so close
		// always ends at the panel's right edge.
		if(iconButton!=null){
			iconButton.setBounds(offsetx, 0, width, height);
			offsetx += width + 1;
		}
		if(maxButton!=null){
			maxButton.setBounds(offsetx, 0, width, height);
			offsetx += width + 1;			
		}
		closeButton.setBounds(offsetx, 0, width, height);
	}

	/**
	 * Receives events only after setControlIconSelf registers this panel on the max button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		setSizeState();
	}

	/**
	 * 设置中间按钮的监听
	 */
	public void setControlIconSelf() {
		// maxButton is null for CLOSEONLY and MINCLOSE, so this call needs a type that creates it.
		maxButton.addActionListener(this);
	}
	
	/**
	 * 设置成未激活状态
	 */
	public void setDeActiveed(){
		setActive(false);
	}

	/**
	 * 设置激活或未激活状态
	 * 
	 * @param active
	 */
	private void setActive(Boolean active) {
		// unfocus is the inverse of active, and an unfocused button paints its disable image
		// whatever its hover or press state.
		if(closeButton!=null){
			closeButton.setUnfocus(!active);
		}
		if(maxButton!=null){
			maxButton.setUnfocus(!active);
		}
		if(iconButton!=null){
			iconButton.setUnfocus(!active);
		}
		repaint();
	}

	/**
	 * 设置成激活状态
	 */
	public void setActive() {
		setActive(true);
	}

	/**
	 * 设置窗口大小状态
	 */
	public void setSizeState() {
		// MAX becomes RESTOR with the restore images and RESTOR goes back to MAX, so two calls
		// return to the start; any other name leaves the images unchanged.
		if(maxButton==null){
			return;
		}
		String maxName = maxButton.getName();
		if (maxName.equals(MAX)) {
			maxButton.setButtonIcons(loadImages(
					"basic/dialog/select/restore_normal.png",
					"basic/dialog/select/restore_hover.png",
					"basic/dialog/select/restore_press.png",
					"basic/dialog/unselect/unrestore.png"));
			maxButton.setName(RESTOR);
		} else if (maxName.equals(RESTOR)) {
			maxButton.setButtonIcons(loadImages(
					"basic/dialog/select/max_normal.png",
					"basic/dialog/select/max_hover.png",
					"basic/dialog/select/max_press.png",
					"basic/dialog/unselect/unmax.png"));
			maxButton.setName(MAX);
		}
		maxButton.repaint();
	}

	/**
	 * 加载系统按钮图片
	 * 
	 * @param paths normal, hover, press, disable
	 */
	private Image[] loadImages(String... paths) {
		// Exactly four paths are expected. Fewer leave the trailing slots null, and a fifth throws
		// ArrayIndexOutOfBoundsException.
		Image[] images = new Image[4];
		int i = 0;
		for (String path : paths) {
			images[i] = UIAdapterUtil.getInstance().getGlobalImage(path);
			i++;
		}
		return images;
	}
	
	public SystemInnerButton getCloseButton() {
		return closeButton;
	}

	public SystemInnerButton getIconButton() {
		return iconButton;
	}

	public SystemInnerButton getMaxButton() {
		return maxButton;
	}
	
	public void addIconListener(ActionListener listener){
		if(iconButton!=null){
			iconButton.addActionListener(listener);
		}
	}
	
	public void addMaxListener(ActionListener listener){
		if(maxButton!=null){
			maxButton.addActionListener(listener);
		}
	}
	
	public void addCloseListener(ActionListener listener){
		if(closeButton!=null){
			closeButton.addActionListener(listener);
		}
	}
	
	/**
	 * Clears hover, press and unfocus on each existing button, so all of them paint their normal
	 * images again.
	 */
	public void setDefault(){
		if(closeButton!=null){
			closeButton.initState();
		}
		if(maxButton!=null){
			maxButton.initState();
		}
		if(iconButton!=null){
			iconButton.initState();
		}
		repaint();
	}
	
	public Boolean getDisable() {
		return disable;
	}

	/**
	 * Disabled JButtons fire no action events, so their listeners stop running. The painted image
	 * stays the same, because paintComponent reads only unfocus, press and hover.
	 */
	public void setDisable(Boolean disable) {
		this.disable = disable;
		if(iconButton!=null){
			iconButton.setEnabled(!disable);
		}		
		if(maxButton!=null){
			maxButton.setEnabled(!disable);
		}		
		if(closeButton!=null){
			closeButton.setEnabled(!disable);
		}
	}
	
	public class SystemInnerButton extends JButton {

		private Boolean unfocus; // 是否聚焦

		private Boolean hover;

		private Boolean press;

		// 四种状态图片
		private Image normalImg;
		private Image hoverImg;
		private Image pressImg;
		private Image disableImg;

		// 内置的监听
		private InnerButtonManager manager;

		public SystemInnerButton() {
			// These settings remove the look-and-feel margin, border and fill so only the drawn
			// image shows, and they stop the button from taking keyboard focus.
			setMargin(new Insets(0, 0, 0, 0));
			setBorderPainted(false);
			setContentAreaFilled(false);
			setFocusable(false);
			manager = new InnerButtonManager(this);
			// initState is final, so this call from the constructor cannot reach a subclass
			// override.
			initState();
		}
		
		public final void initState(){
			unfocus = false;
			hover = false;
			press = false;
		}

		public Boolean getHover() {
			return hover;
		}

		public void setHover(Boolean hover) {
			this.hover = hover;
		}

		public Boolean getPress() {
			return press;
		}

		public void setPress(Boolean press) {
			this.press = press;
		}

		public Boolean getUnfocus() {
			return unfocus;
		}

		public void setUnfocus(Boolean unfocus) {
			this.unfocus = unfocus;
		}

		/**
		 * 设置按钮图标图片
		 * 
		 * @param images
		 */
		public void setButtonIcons(Image[] images) {
			// At least four images are expected, in loadImages order. The size then follows the
			// new normal image, so swapping the max images for the restore images can resize the
			// button.
			this.normalImg = images[0];
			this.hoverImg = images[1];
			this.pressImg = images[2];
			this.disableImg = images[3];
			setButtonSize();
		}

		/**
		 * 设置按钮大小通过Icon
		 */
		private void setButtonSize() {
			int width = this.normalImg.getWidth(this);
			int height = this.normalImg.getHeight(this);
			this.setSize(width, height);
			this.setPreferredSize(new Dimension(width, height));
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Image image = null;
			// unfocus takes precedence, then press, then hover.
			if (!unfocus) {
				if (press) {
					image = pressImg;
				} else if (hover) {
					image = hoverImg;
				} else {
					image = normalImg;
				}
			} else {
				image = disableImg;
			}
			g.drawImage(image, 0, 0, this);

		}

	}

	/**
	 * There is one per SystemInnerButton. It registers itself in its constructor and only toggles
	 * flags and repaints, leaving clicks to the button's action listeners.
	 */
	private class InnerButtonManager implements MouseListener {

		private SystemInnerButton button;

		public InnerButtonManager(SystemInnerButton button) {
			this.button = button;
			this.button.addMouseListener(this);
		}

		@Override
		public void mouseClicked(MouseEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {
			button.setPress(true);
			button.repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			button.setPress(false);
			button.repaint();
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			button.setHover(true);
			button.repaint();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			button.setHover(false);
			button.repaint();
		}

		public SystemInnerButton getButton() {
			return button;
		}

		public void setButton(SystemInnerButton button) {
			this.button = button;
		}

	}

}
