/*
 * A Swing popup menu whose look comes from the UI delegate registered under the "OPopupMenuUI"
 * class ID and whose inner margin comes from a PopupMenuModel. Each constructor passes a null
 * label to JPopupMenu, then initComp installs the model and sets opacity, size, lightweight mode
 * and border. show() additionally looks up the parent chain for an enclosing JWindow and re-shows
 * it with a fully transparent background, while showInFrame does the plain JPopupMenu show.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.PopupMenuModel;
import com.dordenia.framework.widget.basic.plaf.OPopupMenuUI;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;

public class OPopupMenu extends JPopupMenu
{
	private static final String uiClassID = "OPopupMenuUI";
	private static final long serialVersionUID = -6497888280847098839L;
	private PopupMenuModel model;

	public OPopupMenu()
	{
		this(true);
	}

	public OPopupMenu(Boolean isLightWeightPopu)
	{
		super(null);
		// With no size given, the popup starts at 80 by 80 pixels.
		initComp(80, 80, isLightWeightPopu);
	}

	public OPopupMenu(int width, int height)
	{
		super(null);
		initComp(width, height, true);
	}

	public OPopupMenu(int width, int height, Boolean isLightWeightPopu)
	{
		super(null);
		initComp(width, height, isLightWeightPopu);
	}

	private void initComp(int width, int height, Boolean isLightWeightPopu)
	{
		setModel(new PopupMenuModel());
		// Only lightweight popups are made non-opaque; heavyweight ones keep the default opacity.
		if (isLightWeightPopu)
		{
			setOpaque(false);
		}
		setSize(width, height);
		setLightWeightPopupEnabled(isLightWeightPopu);
		// getModel must already return the model set above, so setModel has to run first; the
		// margin is twice the model spacing on every side, e.g. a space of 4 gives an 8-pixel
		// empty border.
		int space = getModel().getSpace() * 2;
		setBorder(BorderFactory.createEmptyBorder(space, space, space, space));
	}

	public void setModel(PopupMenuModel model)
	{
		this.model = model;
	}

	public PopupMenuModel getModel()
	{
		return model;
	}

	@Override
	public void show(Component invoker, int x, int y)
	{
		super.show(invoker, x, y);
		// Null when no JWindow encloses the popup, in which case show behaves exactly like
		// JPopupMenu.show.
		JWindow window = getPWindow();
		if (window != null)
		{
			// The background is replaced while the window is hidden, and the window is then shown
			// again.
			window.setVisible(false);
			window.setBackground(new java.awt.Color(0, 0, 0, 0));
			window.setVisible(true);
		}
	}

	public void showInFrame(Component invoker, int x, int y)
	{
		super.show(invoker, x, y);
	}

	public JWindow getPWindow()
	{
		// Walks from the direct parent upward and returns the nearest JWindow ancestor, or null at
		// the top of the hierarchy.
		for (Container container = getParent(); container != null; container = container.getParent())
		{
			if (container instanceof JWindow)
			{
				return (JWindow) container;
			}
		}
		return null;
	}

	@Override
	public boolean isFocusTraversable()
	{
		return true;
	}

	public void resize()
	{
		int width = getWidth();
		int height = getHeight();
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		resize();
	}

	public void setUI(OPopupMenuUI ui)
	{
		super.setUI(ui);
	}

	@Override
	public OPopupMenuUI getUI()
	{
		// The cast assumes the installed delegate is an OPopupMenuUI; any other delegate type
		// raises ClassCastException here.
		return (OPopupMenuUI) ui;
	}

	@Override
	public String getUIClassID()
	{
		return uiClassID;
	}

}
