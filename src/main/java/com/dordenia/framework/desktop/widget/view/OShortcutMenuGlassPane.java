/*
 * A screen-sized overlay that holds a shortcut menu and turns clicks on its items into calls on
 * named entries of its own action map. The constructor sizes the pane to the screen, puts the menu
 * at the origin with the model's size, hooks each item and starts the pane hidden. The texts and
 * actions arrays pair up by index, so they must keep the same length and order, and the action map
 * needs an entry for each action key before an item is clicked.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 快捷窗.
 * 
 */
public class OShortcutMenuGlassPane extends JComponent {

	/** 快捷菜单. */
	private OShortcutMenu shortcutMenu;

	/** 下标. */
	private int index = 0;

	/** Shortcut menu item text. */
	private String[] texts = {
			UIAdapterUtil.getInstance().getGlobalString(
					"Widget_Shortcut_LockScreen"),
			UIAdapterUtil.getInstance().getGlobalString(
					"Widget_Shortcut_Exit") };

	/** 操作集合. */
	private String[] actions = { "lock", "exitDordenia" };

	/** 菜单宽度. */
	private int menuWidth = 230;

	/**
	 * Instantiates a new O shortcut menu glass pane.
	 */
	public OShortcutMenuGlassPane() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		setLayout(null);
		setOpaque(false);
		setMinimumSize(dim);
		setBounds(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
		setBackground(Color.DARK_GRAY);

		shortcutMenu = new OShortcutMenu();
		shortcutMenu.setBounds(0, 0, shortcutMenu.getModel().getWidth(),
				shortcutMenu.getModel().getHeight());
		add(shortcutMenu);
		initMenuActions();
		setVisible(false);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The pane starts hidden, so a click that reaches it while it is showing hides it.
				setVisible(!isVisible());
			}

		});
		// These empty listeners still register the pane for motion and key events, so those events
		// come to the pane.
		addMouseMotionListener(new MouseMotionAdapter() {
		});
		addKeyListener(new KeyAdapter() {
		});
		// Tab and Shift+Tab are not used to move focus, so they stay with this component.
		setFocusTraversalKeysEnabled(false);
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				requestFocusInWindow();
			}
		});
	}

	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// 创建透明合成对象
		AlphaComposite alpha = AlphaComposite.SrcOver
				.derive((float) (0 * 0.002));
		Composite composite = g2.getComposite();
		g2.setComposite(alpha);

		g2.setColor(getBackground());
		g2.fillRect(getX(), getY(), getWidth(), getHeight());
		g2.setComposite(composite);
		g2.dispose();
		// The children are painted with the original graphics, so the alpha above does not apply
		// to them.
		super.paintChildren(g);
	}

	/**
	 * 初始化菜单事件.
	 */
	private void initMenuActions() {
		for (index = 0; index < texts.length; index++) {
			// Each text must match an item in the menu model, or the lookup returns null and this
			// call throws a NullPointerException.
			shortcutMenu.getModel()
					.getShortcutMenuItemByText(texts[index])
					.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							if (SwingUtilities.isRightMouseButton(e)) {
								return;
							}
							OShortcutMenuItem item = (OShortcutMenuItem) e
									.getSource();
							if (!item.isEnabled()) {
								return;
							}
							// Text that matches none of the texts yields the key "".
							performMenuAction(getActionByText(item.getText()));
						}
					});
		}

	}

	/**
	 * 执行菜单事件.
	 * 
	 * @param value
	 *            the value
	 */
	public void performMenuAction(String value) {
		// This passes a null event, and a key with no entry in the action map throws a
		// NullPointerException.
		getActionMap().get(value).actionPerformed(null);
	}

	/**
	 * 从text中获取对应的action.
	 * 
	 * @param text
	 *            the text
	 * 
	 * @return the action by text
	 */
	public String getActionByText(String text) {
		// The scan returns the action at the index of the first equal text.
		for (int i = 0; i < texts.length; i++) {
			if (texts[i].equals(text)) {
				return actions[i];
			}
		}
		return "";
	}

	/**
	 * 获取 快捷菜单.
	 * 
	 * @return 快捷菜单
	 */
	public OShortcutMenu getShortcutMenu() {
		return shortcutMenu;
	}
}
