/*
 * Shows the notification list as an internal frame. Its yes button is relabelled as delete-all and
 * its close button gets a localized close label. When a change event arrives from an
 * ODrawerFolderPane, the frame replaces its work pane with a panel saying there are no messages.
 * It then disables delete-all and revalidates so the new panel is laid out.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 消息列表界面.
 *
 */
public class MessageListFrame extends ONormalFrame implements ChangeListener {
	/**
	 * A static field, so all instances share this one adapter. The constructor still calls
	 * getInstance directly.
	 */
	public static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	public MessageListFrame(final int w, final int h) {
		// The title comes from the Widget_Tip_Notification string key, and the flag array is
		// passed to the base frame unchanged.
		super(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Notification"),
			"MessageListFrame", true, new boolean[] {
				true, false, true });
		setSize(w, h);
		setIconifiable(false);
		setMaximizable(false);
		final OButtonEx btn = getBtnYes();
		btn.setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_DelAll"));
		final OButtonEx closeBtn = getBtnClose();
		closeBtn.setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Close"));

	}

	public void stateChanged(final ChangeEvent ce) {
		// Events from any other source are ignored and leave the frame unchanged.
		if (ce.getSource() instanceof ODrawerFolderPane) {
			final JPanel panel = noMessagePanel();
			// Clears the current work pane's children before the empty-state panel is installed.
			getWorkpane().removeAll();
			setWorkPane(panel);
			// With the no-message panel shown, delete-all is disabled.
			getBtnYes().setEnabled(false);
			revalidate();
		}
	}

	public JPanel noMessagePanel() {
		final JPanel p = new JPanel();
		// Positions are absolute. The image at x 180 and the text at x 260 share y 110 and height
		// 50, so they sit on one row.
		p.setLayout(null);
		final Image img = adapterUtil.getGlobalImage("basic/dialog/warning.png");
		final JLabel imagelabel = new JLabel(new ImageIcon(img));
		final JLabel label = new JLabel();
		label.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
		label.setForeground(new Color(34, 34, 34));
		label.setText(adapterUtil.getGlobalString("Desktop_MessageCenter_No_Message"));
		imagelabel.setBounds(180, 110, 50, 50);
		label.setBounds(260, 110, 400, 50);
		p.add(imagelabel);
		p.add(label);
		p.setBackground(adapterUtil.getGlobalColor("WHITE"));
		p.setBorder(null);
		return p;
	}
}
