/*
 * A panel pairing an OTextField with a "..." button. The two are placed by hand in setBounds
 * because the panel uses no layout manager. The panel listens to its own field's document to mark
 * itself dirty. The value is the field's raw text. The button and the field are exposed through
 * getters, so callers can attach their own actions to them.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextVersionEditor extends JPanel implements CommonEditor,
		DocumentListener, FocusListener {
	/** 功能：是否获得焦点 */
	private boolean focus = false;
	/** 功能：是否需要改变脏状态 */
	private boolean needChangeDirty = true;
	private boolean dirty = false;
	private OTextField textfield;
	private OButtonEx btn;
	/**
	 * The pixel width of the "..." label plus one spacing on each side.
	 */
	private int widthBtn;

	private int space;

	public TextVersionEditor() {
		init();
	}

	private void init() {
		setOpaque(false);
		setLayout(null);
		textfield = new OTextField();
		textfield.getDocument().addDocumentListener(this);
		textfield.addFocusListener(this);
		btn = new OButtonEx("...", OButtonExModel.ButtonLevel.OTHER, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		widthBtn = UIAdapterUtil.getInstance().getStringW(btn.getBtnFont(),
				"...")
				+ space * 2;

		add(textfield);
		add(btn);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// For w=200, widthBtn=30 and space=8, the field spans 0 to 154 and the button starts at
		// x=162, ending one spacing from the right edge. The button is centred vertically at its
		// default height.
		textfield.setBounds(0, 0, w - widthBtn - space * 2, h);
		int heightBtn = btn.getDefaultSize().height;
		int offsety = (h - heightBtn) / 2;
		btn.setBounds(w - widthBtn - space, offsety, widthBtn, heightBtn);
		revalidate();
		repaint();
	}

	public OButtonEx getBtn() {
		return btn;
	}

	public OTextField getTextfield() {
		return textfield;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// needChangeDirty stays true in all the code shown here, so every change, including those
		// made by setValue, marks the panel dirty; callers clear it with clearDirty after loading.
		dirty = needChangeDirty;
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		dirty = needChangeDirty;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		dirty = needChangeDirty;
	}

	@Override
	public void focusGained(FocusEvent e) {
		focus = true;
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Template listeners are not attached here; callers use getBtn or getTextfield instead.
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {

	}

	@Override
	public void setValue(Object data) {
		if (data == null || data == JSONObject.NULL) {
			textfield.setText("");
		} else {
			// Text is neither trimmed here nor in getValue, unlike TextFieldEditor.
			textfield.setText(data.toString());
		}
	}

	@Override
	public Object getValue() {
		return textfield.getText();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void clearDirty() {
		dirty = false;
		focus = false;

	}

}
