/*
 * Covers a JFrame with a full-frame overlay on its layered pane. The overlay paints a background
 * colour, centres a label above a thin progress bar, and takes mouse and key input so the
 * components underneath cannot be used. The constructor adds it hidden, and setVisible(false)
 * removes it again. Only the constructor adds it, so a hidden instance is not shown again by
 * setVisible(true).
 */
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
 * Blocking overlay with a text label and a progress bar, shown on the
 * layered pane of the owning frame.
 */
public class OWaitingPane extends JComponent
{
	private UIAdapterUtil adapter = UIAdapterUtil
			.getInstance();
	private JFrame parentFrame = null;
	private String text = adapter.getLocalString("Setting_OWaitingPane_Waiting");  
	private JLabel label;
	private OProgressBar progressBar;
	private int space;
	private Color bgColor;

	/**
	 * 
	 * @param c
	 *        a component inside the frame to cover
	 */
	public OWaitingPane(Component c)
	{
		Dimension dim = UIAdapterUtil.getInstance().getFrameSize();
		// The window holding c must be a JFrame: another window type fails the cast, and no window
		// fails at the layered-pane call below.
		parentFrame = (JFrame) SwingUtilities.getWindowAncestor(c);
		setLayout(null);
		setOpaque(false);
		setMinimumSize(dim);
		// The size comes from the global frame size, not from the frame itself, and is fixed at
		// construction.
		setBounds(0, 0, (int)dim.getWidth(), (int)dim.getHeight());
		setVisible(false);
		// add to layered pane
		parentFrame.getLayeredPane().add(this, new Integer(30000));
		Font bodyfont = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		bgColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_BLUE");
		Color colorTextFore = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
		Color colorProBg = UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE1");
		progressBar = new OProgressBar();
		progressBar.setHasBorder(true);

        progressBar.getUIModel().setForegroundColor(colorTextFore);
		progressBar.getUIModel().setBackgroundColor(colorProBg);
		
		// set layout
		int maxWidth = getWidth() / 8 * 4;
		int offsetx = (getWidth() - maxWidth) / 2;
		int offsety = getHeight() / 2;
		progressBar.setBounds(offsetx, offsety, maxWidth, 6);
		
		label = new JLabel(text);
		label.setForeground(colorTextFore);
		label.setFont(bodyfont);
		label.setHorizontalAlignment(JLabel.CENTER);
		int labelH = UIAdapterUtil.getInstance().getStringH(bodyfont);
		// The label gets 4*space of padding and ends exactly at offsety, so it sits directly above
		// the bar.
		labelH += space * 4;
		label.setBounds(offsetx, offsety - labelH, maxWidth, labelH);

		add(label);
		add(progressBar);

		// swallow input events so the covered components cannot be used
		addMouseListener(new MouseAdapter()
		{			
		});
		
		addMouseMotionListener(new MouseMotionAdapter()
		{						
		});
		
		addKeyListener(new KeyAdapter()
		{						
		});
		
		// With traversal keys off, Tab reaches the key listener instead of moving focus to a
		// component underneath.
		setFocusTraversalKeysEnabled(false);
		
		this.addComponentListener(new ComponentAdapter(){						
			// Taking focus when shown makes key events go to the overlay rather than to the field
			// that had focus before.
			public void componentShown(ComponentEvent evt)
			{
				requestFocusInWindow();
			}
		});
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (!visible)
		{
			// Hiding detaches the overlay from the frame; nothing here adds it back.
			parentFrame.getLayeredPane().remove(this);
		}
	}

	protected void paintComponent(Graphics g)
	{
		// paint components
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(bgColor);
		// getX() and getY() are 0 because the bounds were set to the origin, so this fills the
		// whole overlay.
		g2.fillRect(getX(),getY(),getWidth(),getHeight());
	
		g2.dispose();
		// paint children
		super.paintChildren(g);
	}

	/**
	 * @return the progressBar
	 */
	public OProgressBar getProgressBar()
	{
		return progressBar;
	}
	/**
	 * @return the label
	 */
	public JLabel getLabel()
	{
		return label;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text)
	{
		this.text = text;
		// Only the label's text changes; its bounds stay as set in the constructor, so longer text
		// must fit maxWidth.
		label.setText(text);
	}

}
