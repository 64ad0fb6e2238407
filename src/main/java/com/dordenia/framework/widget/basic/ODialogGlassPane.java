/*
 * A translucent overlay that covers the screen inside a frame's layered pane and shows one panel
 * or component centred on top. The constructor sizes it to the screen, less the taskbar height,
 * and leaves it hidden. setPanel, setComponent and setEditorPane each add the overlay above the
 * popup layer and centre the given child. The caller then shows it with setVisible(true). Hiding
 * it with setVisible(false) removes every child and detaches the overlay, so it must be filled
 * again before the next show; setVisibleOnly hides or shows without detaching.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ODialogGlassPane extends JComponent {
	private JFrame parentFrame;
	private JPanel panel;
	private JComponent comp;
	private int taskBarHeight;
	private UIAdapterUtil adapter;
	private boolean showTaskbar = true;

	public ODialogGlassPane(Component c) {
		adapter = UIAdapterUtil.getInstance();
		taskBarHeight = adapter.getGlobalBaseSize("TASKBAR_HEIGHT");
		// c must sit inside a JFrame. Any other window type fails this cast, and a null ancestor
		// makes the later layered-pane calls throw.
		parentFrame = (JFrame) SwingUtilities.getWindowAncestor(c);
		setLayout(null);
		setOpaque(false);
		// If the screen is 1080 high and the taskbar 40, the overlay is 1040 high.
		int height = adapter.getScreenHeight();
		if (showTaskbar)
			height -= taskBarHeight;
		setBounds(0, 0, adapter.getScreenWidth(), height);
		setVisible(false);
		// With mouse listeners attached, the overlay receives mouse events over its area, so those
		// events do not reach components beneath it.
		addMouseListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);
				requestFocusInWindow();
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);
				requestFocusInWindow();
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				requestFocusInWindow();
			}
		});
		// Tab and Shift-Tab then arrive as key events instead of moving focus away from the
		// overlay.
		setFocusTraversalKeysEnabled(false);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				requestFocusInWindow();
			}
		});
	}

	protected void paintComponent(Graphics g) {
		// Paints on a copy of the graphics, so the 35% alpha composite and antialiasing do not
		// affect the children painted with g.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.35F);
		Composite composite = g2.getComposite();
		g2.setComposite(alpha);
		g2.setColor(getBackground());
		// Fills the whole overlay with the background colour at 35% opacity; bounds start at 0,0,
		// so getX and getY are zero here.
		g2.fillRect(getX(), getY(), getWidth(), getHeight());
		g2.setComposite(composite);
		g2.dispose();
		super.paintChildren(g);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible) {
			// The children and the layered-pane entry are dropped, so a setPanel or setComponent
			// call must come before the next show.
			removeAll();
			parentFrame.getLayeredPane().remove(this);
		}
	}

	public void setVisibleOnly(boolean visible) {
		super.setVisible(visible);
	}

	public boolean isShowTaskbar() {
		return showTaskbar;
	}

	public void setShowTaskbar(boolean showTaskbar) {
		// Recomputes the height: false gives the full screen height.
		this.showTaskbar = showTaskbar;
		int height = adapter.getScreenHeight();
		if (showTaskbar)
			height -= taskBarHeight;
		setBounds(0, 0, adapter.getScreenWidth(), height);
	}

	public JPanel getPanel() {
		return panel;
	}

	public void setPanel(JPanel panel) {
		// POPUP_LAYER + 100 places the overlay above Swing popups. Adding it again moves it rather
		// than duplicating it.
		parentFrame.getLayeredPane().add(this, Integer.valueOf(JLayeredPane.POPUP_LAYER.intValue() + 100));
		parentFrame.getLayeredPane().moveToFront(this);
		if (this.panel != null)
			this.panel = null;
		this.panel = panel;
		// The panel must already have a size. A 400-wide panel on a 1920-wide overlay lands at x =
		// 760. A panel set earlier stays a child until setVisible(false).
		int x = (getWidth() - this.panel.getWidth()) / 2;
		int y = (getHeight() - this.panel.getHeight()) / 2;
		this.panel.setLocation(x, y);
		add(this.panel);
	}

	public void setPanel(JComponent comp) {
		parentFrame.getLayeredPane().add(this, Integer.valueOf(JLayeredPane.POPUP_LAYER.intValue() + 100));
		parentFrame.getLayeredPane().moveToFront(this);
		if (this.comp != null)
			this.comp = null;
		this.comp = comp;
		int x = (getWidth() - this.comp.getWidth()) / 2;
		int y = (getHeight() - this.comp.getHeight()) / 2;
		this.comp.setLocation(x, y);
		add(comp);
	}

	/**
	 * Same steps as setPanel(JComponent).
	 */
	public void setComponent(JComponent comp) {
		parentFrame.getLayeredPane().add(this, Integer.valueOf(JLayeredPane.POPUP_LAYER.intValue() + 100));
		parentFrame.getLayeredPane().moveToFront(this);
		if (this.comp != null)
			this.comp = null;
		this.comp = comp;
		int x = (getWidth() - this.comp.getWidth()) / 2;
		int y = (getHeight() - this.comp.getHeight()) / 2;
		this.comp.setLocation(x, y);
		add(comp);
	}

	public void setEditorPane(JPanel editor) {
		// Goes to the JPanel overload, so the editor is stored in the panel field.
		setPanel(editor);
	}
}
