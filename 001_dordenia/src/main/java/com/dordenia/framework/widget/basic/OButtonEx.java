/*
 * A button variant that keeps its text inside an OButtonExModel, reports "OButtonExUI" as its
 * delegate ID, and exposes the model's font and default size. The main constructor installs the
 * model and reruns the button setup so the delegate is rebuilt against it. It then subscribes that
 * delegate to the model and removes the border and opacity.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;
import com.dordenia.framework.widget.basic.plaf.OButtonExUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * 按钮组件.
 * 
 */
public class OButtonEx extends JButton {

	private static final long serialVersionUID = -6497888280847098839L;
	private static final String uiClassID = "OButtonExUI";
	private OButtonExModel cmodel = null;

	public OButtonEx() {
		this(null, ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
	}

	public OButtonEx(String text, ButtonLevel btnLevel, ButtonUsage btnUsage) {
		this(text, null, btnLevel, btnUsage);
	}

	public OButtonEx(String text, Icon icon, ButtonLevel btnLevel, ButtonUsage btnUsage) {
		super(text, icon);
		cmodel = new OButtonExModel(btnLevel, btnUsage, text);
		setModel(cmodel);
		// AbstractButton's init sets the text and icon and calls updateUI, so a fresh delegate is
		// installed with the new model in place. It must run before init() so that this delegate
		// is the one subscribed.
		init(text, icon);
		this.init();
	}

	private void init() {
		cmodel.addChangeListener(getUI());
		setBorder(null);
		setOpaque(false);
		setSize(100, 48);
	}

	public void setUI(OButtonExUI ui) {
		super.setUI(ui);
	}

	@Override
	public OButtonExUI getUI() {
		return (OButtonExUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	public Font getBtnFont() {
		return cmodel.getBtnFont();
	}

	@Override
	public Point getToolTipLocation(MouseEvent event) {
		Point mpt = event.getPoint();
		// Shows the tip 22 pixels below the pointer.
		return new Point(mpt.x, mpt.y + 22);
	}

	public Dimension getDefaultSize() {
		return cmodel.getDefaultSize();
	}

}
