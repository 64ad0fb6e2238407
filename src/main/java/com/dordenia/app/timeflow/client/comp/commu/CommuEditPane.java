/*
 * A text-entry panel: a text area fills the top MigLayout cell and a right-aligned send button
 * sits below it. Pressing the button builds a TFCommuEvent with command "commu_send" and the
 * current text under "content", then hands it synchronously to every registered listener. The pane
 * itself does not check or clear the text.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CommuEditPane extends JPanel {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private OTextArea textArea;
	private OButtonEx sendBtn;
	private int space;
	private List<TFCommuListener> listeners;

	public CommuEditPane() {
		setOpaque(true);
		space = adapter.getGlobalBaseSize("SPACING");
		// One growing column; the first row grows so the text area takes any extra height.
		setLayout(new MigLayout("inset " + space , "[grow]", "[grow][]"));
		listeners = new ArrayList<TFCommuListener>();
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		setBackground(adapter.getGlobalColor("WHITE"));
		init();
	}

	private void init() {
		textArea = new OTextArea();
		textArea.getModel().setBorderColor(adapter.getGlobalColor("WHITE"));
		textArea.setBorder(null);
		textArea.setCaption(adapter.getLocalString("CommuDetails_MessageComp_AreaTip"));
		add(textArea, "cell 0 0,grow");
		sendBtn = new OButtonEx(adapter
				.getLocalString("CommuDetails_MessageComp_Send"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		// The minimum width comes from the localized button text so the label fits.
		int sendBtnW = adapter.getButtonW("FUNCTION", sendBtn.getFont(),
				sendBtn.getText());
		int sendBtnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		sendBtn.setMinimumSize(new Dimension(sendBtnW, sendBtnH));
		// The button does not take keyboard focus when clicked.
		sendBtn.setFocusable(false);
		add(sendBtn, "cell 0 1, align right");
		sendBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TFCommuEvent ce = new TFCommuEvent();
				ce.setCommand("commu_send");
				// The raw text is sent, including an empty string.
				ce.getParams().put("content", textArea.getText());
				fireCommuEvent(ce);
			}
		});
	}

	public void setText(String text) {
		textArea.setText(text);
		revalidate();
		repaint();
	}

	public String getText() {
		return textArea.getText();
	}

	public OButtonEx getSendBtn() {
		return sendBtn;
	}

	/**
	 * Replaces only the field; the button already added to the panel and its action listener stay
	 * in place.
	 */
	public void setSendBtn(OButtonEx sendBtn) {
		this.sendBtn = sendBtn;
	}

	/**
	 * A listener already registered is not added twice.
	 */
	public void addCommuListener(TFCommuListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeCommuListener(TFCommuListener l) {
		listeners.remove(l);
	}

	public void fireCommuEvent(TFCommuEvent e) {
		for (TFCommuListener l : listeners) {
			l.executeAction(e);
		}
	}

	public OTextArea getTextArea() {
		return textArea;
	}
}
