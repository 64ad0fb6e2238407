/*
 * Draws a row of window-style control buttons (close alone, or the minimize, maximize, restore and
 * close combinations in SysButtonType) as small image panels and reports their clicks as
 * ActionEvents. The outer panel builds its InnerButton children once, lays them out left to right
 * and sizes itself to fit them. Each InnerButton tracks hover, press and disabled flags from its
 * own mouse events and paints the matching image. A click calls back into fireCommand, which
 * passes the button's command string to every registered listener and then swaps a max button to
 * restore or back; restore() and fullscreen() make the same swap from outside.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OSystemButton extends JPanel {
	public enum SysButtonType {
		CLOSEONLY, MINCLOSE, RESTORECLOSE, MAXCLOSE, MINMAXCLOSE;
	};

	public static final String SYSCLOSE = "sysclose";
	public static final String SYSMIN = "sysmin";
	public static final String SYSMAX = "sysmax";
	public static final String SYSRESTORE = "sysrestore";

	/**
	 * Children in left-to-right order; the close button is always in the last filled slot.
	 */
	InnerButton[] buttons;
	Dimension recomendsize;
	List<ActionListener> actionlistener;
	int cornersize;

	private UIAdapterUtil uiAdapterUtil;

	public OSystemButton(SysButtonType type) {
		uiAdapterUtil = UIAdapterUtil.getInstance();
		setOpaque(false);
		setLayout(null);
		actionlistener = new ArrayList<ActionListener>();
		// Holds at most three buttons. CLOSEONLY fills only slot 0, and the layout loop below reads
		// just the first `number` slots.
		buttons = new InnerButton[3];
		cornersize = 4;
		recomendsize = new Dimension(0, 0);
		createButtons(type);
	}

	private void createButtons(SysButtonType type) {
		// Every type except CLOSEONLY and MINMAXCLOSE creates two buttons, so 2 is the default
		// count.
		int number = 2;
		if (type.equals(SysButtonType.CLOSEONLY)) {
			buttons[0] = new InnerButton(this, SYSCLOSE, SYSCLOSE);
			this.add(buttons[0]);
			number = 1;
		} else if (type.equals(SysButtonType.MAXCLOSE)) {
			buttons[0] = new InnerButton(this, SYSMAX, SYSMAX);
			this.add(buttons[0]);

			buttons[1] = new InnerButton(this, SYSCLOSE, SYSCLOSE);
			this.add(buttons[1]);
		} else if (type.equals(SysButtonType.RESTORECLOSE)) {
			buttons[0] = new InnerButton(this, SYSRESTORE, SYSRESTORE);
			this.add(buttons[0]);

			buttons[1] = new InnerButton(this, SYSCLOSE, SYSCLOSE);
			this.add(buttons[1]);
		} else if (type.equals(SysButtonType.MINCLOSE)) {
			buttons[0] = new InnerButton(this, SYSMIN, SYSMIN);
			this.add(buttons[0]);

			buttons[1] = new InnerButton(this, SYSCLOSE, SYSCLOSE);
			this.add(buttons[1]);
		} else if (type.equals(SysButtonType.MINMAXCLOSE)) {
			buttons[0] = new InnerButton(this, SYSMIN, SYSMIN);
			this.add(buttons[0]);

			buttons[1] = new InnerButton(this, SYSMAX, SYSMAX);
			this.add(buttons[1]);

			buttons[2] = new InnerButton(this, SYSCLOSE, SYSCLOSE);
			this.add(buttons[2]);
			number = 3;
		}

		int offsetx = 2;
		// Every button is given slot 0's size, which InnerButton.initComp read from its normal
		// image; buttons whose images differ in size would overlap or leave gaps.
		int width = buttons[0].getSize().width;
		int height = buttons[0].getSize().height;
		// Each button starts width+1 to the right of the one before it: with 20px buttons, x is 2,
		// 23 and 44.
		for (int i = 0; i < number; i++) {
			buttons[i].setBounds(offsetx, 0, width, height);
			offsetx += width + 1;
		}
		// Width is the 2px left offset plus the buttons plus a 1px gap between each pair: two 20px
		// buttons give 2+20*2+1 = 43.
		recomendsize.setSize(2 + width * number + 1 * (number - 1), height);
		this.setSize(recomendsize);
		this.setPreferredSize(recomendsize);
	}

	/**
	 * Called from outside when the window returns to normal size. The max/restore slot goes back
	 * to the max command and icon, and no listener is fired.
	 */
	public void restore() {
		// The max/restore button is in slot 0, or in slot 1 in the MINMAXCLOSE layout.
		this.buttons[this.buttons[2] != null ? 1 : 0].setCommandEx(SYSMAX, SYSMAX);
		this.repaint();
	}

	/**
	 * The opposite of restore(): the same slot now shows and sends the restore command.
	 */
	public void fullscreen() {
		this.buttons[this.buttons[2] != null ? 1 : 0].setCommandEx(SYSRESTORE, SYSRESTORE);
		this.repaint();
	}

	/**
	 * Listeners are called in the order they were added, and one that is added twice runs twice
	 * per click.
	 */
	public synchronized void addActionListener(ActionListener listener) {
		this.actionlistener.add(listener);
	}

	public synchronized void removeActionListener(ActionListener listener) {
		this.actionlistener.remove(listener);
	}

	/**
	 * Runs inside the clicked button's mouse handler. Listeners run before the max/restore swap,
	 * so they see the command that was clicked: a click on "sysmax" reports "sysmax", and after
	 * that the button shows and sends "sysrestore".
	 */
	private void fireCommand(InnerButton button, String command) {
		// Every click is reported with the standard action-performed event id.
		int uniqueId = ActionEvent.ACTION_PERFORMED;
		ActionEvent event = new ActionEvent(this, uniqueId, command);
		for (ActionListener listener : this.actionlistener) {
			listener.actionPerformed(event);
		}

		if (command.equals(SYSMAX)) {
			button.setCommandEx(SYSRESTORE, SYSRESTORE);
		} else if (command.equals(SYSRESTORE)) {
			button.setCommandEx(SYSMAX, SYSMAX);
		}
		this.repaint();
	}

	/**
	 * A single image button. command is what it reports on a click and icon selects the image
	 * family; setCommandEx changes both together.
	 */
	class InnerButton extends JPanel implements MouseListener,
			MouseMotionListener {

		String command;
		String icon;
		
		Boolean hover;
		Boolean pressed;
		Boolean disabled;

		private UIAdapterUtil uiAdapterUtil;

		OSystemButton caller;

		public InnerButton(OSystemButton caller, String command, String icon) {
			this.caller = caller;
			uiAdapterUtil = UIAdapterUtil.getInstance();
			setOpaque(false);
			this.command = command;
			this.icon = icon;
			this.hover = false;
			this.pressed = false;
			this.disabled = false;
			initComp();
			initEventHook();
		}

		public void setCommandEx(String command, String icon) {
			this.command = command;
			this.icon = icon;
			this.repaint();
		}
		
		public void setDisabled(Boolean disabled){
			this.disabled=disabled;
		}

		@Override
		public void paint(Graphics g) {
			// Disabled wins over pressed, and pressed wins over hover: a hovered, pressed button
			// with icon "sysmax" draws basic/dialog/sysmax_pressed.png.
			String imgid = "";
			if(!this.disabled){
				if(this.pressed){
					imgid = String.format("basic/dialog/%s_pressed.png", this.icon);
				}else if(this.hover){
					imgid = String.format("basic/dialog/%s_hover.png", this.icon);
				}else{
					imgid = String.format("basic/dialog/%s_normal.png", this.icon);
				}
			}else{
				imgid = String.format("basic/dialog/%s_disabled.png", this.icon);
			}
			Image img=uiAdapterUtil.getGlobalImage(imgid);
			g.drawImage(img, 0, 0, this);
		}

		/**
		 * The normal image sets the button's size. AWT's Image.getWidth returns -1 while the width
		 * is still unknown, so the image must be loaded by the time this runs.
		 */
		private void initComp() {
			String imgid = String.format("basic/dialog/%s_normal.png", this.icon);
			Image img=uiAdapterUtil.getGlobalImage(imgid);
			int width = img.getWidth(null);
			int height = img.getHeight(null);
			this.setSize(width, height);
			this.setPreferredSize(new Dimension(width, height));
		}

		private void initEventHook() {
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}

		@Override
		public void mouseDragged(MouseEvent e) {

		}

		@Override
		public void mouseMoved(MouseEvent e) {

		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Right clicks and clicks on a disabled button fire nothing. Passing this lets
			// fireCommand swap this button's command.
			if (SwingUtilities.isRightMouseButton(e)) {
				return;
			}
			if (this.disabled) {
				return;
			}
			caller.fireCommand(this, this.command);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			this.hover = true;
			this.repaint();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			this.hover = false;
			this.repaint();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				return;
			}
			this.pressed = true;
			this.repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Clears pressed for any mouse button, including right presses that never set it.
			this.pressed = false;
			this.repaint();
		}

	}
}
