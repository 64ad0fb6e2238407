package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Screen-sized overlay added at layer 30000 of the parent frame's layered pane. While visible it
 * takes mouse and key input away from the frame, and hiding it removes it from the layered pane.
 */
public class OWaitingPane extends JComponent{
	
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/* the parent frame */
	private JFrame parentFrame = null;
	
	/* text of the label */
	private String text = adapter.getLocalString("Setting_OWaitingPane_Waiting");
	
	/* the copy of label in wait pane */
	private JLabel label;
	
	/* progress bar */
	private OProgressBar progressBar;
	
	//横向间距
	private int space;
	//底色
	private Color bgColor;
	
	/**
	 * 
	 * Construction method, use for creates a new instance for this class
	 */
	public OWaitingPane(Component c) {
		// set up properties
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Init parent frame
		parentFrame = (JFrame) SwingUtilities.getWindowAncestor(c);

		setLayout(null);
		setOpaque(false);
		setMinimumSize(dim);
		setBounds(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
		setVisible(false);

		// c must already be inside a JFrame. With no window ancestor parentFrame is null and this
		// call throws; the constructor's earlier setVisible(false) reads parentFrame too.
		parentFrame.getLayeredPane().add(this,
				new Integer(30000));

		// bounds of progress bar and label are only first calculation
		Font bodyfont = UIAdapterUtil.getInstance().getGlobalFont(
				"BODY_FONT");
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		bgColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_BLUE");
		Color colorTextFore = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
		Color colorProBg = UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE1");
		// initial progressBar
		progressBar = new OProgressBar();
		progressBar.setHasBorder(true);
		progressBar.getUIModel().setForegroundColor(colorTextFore);
		progressBar.getUIModel().setBackgroundColor(colorProBg);
		// The bar is half the screen wide, centered, at half height. On 1920x1080 it is 960 wide
		// at x 480, y 540. The label sits right above it, one text height plus four spaces tall.
		int maxWidth = getWidth() / 8 * 4;
		int offsetx = (getWidth() - maxWidth) / 2;
		int offsety = getHeight() / 2;
		progressBar.setBounds(offsetx, offsety, maxWidth, 6);

		// initial label
		label = new JLabel(text);
		label.setForeground(colorTextFore);
		label.setFont(bodyfont);
		label.setHorizontalAlignment(JLabel.CENTER);
		
		int labelH =UIAdapterUtil.getInstance().getStringH(bodyfont);
		labelH = labelH+space*4;
		label.setBounds(offsetx, offsety-labelH, maxWidth, labelH);
		
		// add components to panel
		add(label);
		add(progressBar);

		// The empty listeners make the pane consume clicks, motion and keys, so the covered frame
		// cannot be used.
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseMotionAdapter() {});
		addKeyListener(new KeyAdapter() {});

		// Traversal keys are delivered as ordinary keys, so focus cannot be moved off the pane
		// with them.
		setFocusTraversalKeysEnabled(false);

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				// Takes focus when shown so that key events land here.
				requestFocusInWindow();
			}
		});
		
	}

	/**
	 * Method setVisible
	 *
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible) {
			// Hiding also detaches the pane, so a hidden instance must be added to the layered
			// pane again before it can be shown.
			parentFrame.getLayeredPane().remove(this);
		}

	}

	/**
	 * Method paintComponent
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(bgColor);
		g2.fillRect(getX(), getY(), getWidth(), getHeight());
		g2.dispose();
		// Children are painted with the original graphics after the fill.
		super.paintChildren(g);
	}

	/**
	 * Getter of property "progressBar".
	 *
	 * @return the progressBar.
	 */
	public OProgressBar getProgressBar() {
		return progressBar;
	}

	
	/**
	 * Getter of property "label".
	 *
	 * @return the label.
	 */
	public JLabel getLabel() {
		return label;
	}
	
	/**
	 * Setter of property "text".
	 *
	 * @param text the text.
	 */
	public void setText(String text) {
		this.text = text;
		this.label.setText(text);
	}
}
