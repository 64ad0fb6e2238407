/*
 * Wraps a word-wrapping, transparent JTextArea in a borderless JScrollPane that has an OScrollBar
 * and never a horizontal bar, taking fonts, colors and padding from an OTextAreaModel whose change
 * listener is the UI delegate. Focus and key listeners added to this component are forwarded to
 * the inner text area, and the focus events drive the model's focus flag. Document events together
 * with a key-pressed flag decide what isDataChanged reports.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OTextAreaModel;
import com.dordenia.framework.widget.basic.plaf.OTextAreaUI;
import com.dordenia.framework.widget.util.DataChangeChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OTextArea extends OComponent implements FocusListener, DocumentListener, DataChangeChecker, KeyListener {

	private static final String uiClassID = "OTextAreaUI";
	private static final long serialVersionUID = -6497888280847098839L;

	private OTextAreaModel model;

	private JScrollPane scrollPane;
	private JTextArea txtArea;

	private boolean isDataChange = false;
	private boolean isKeyEvent = false;

	public OTextArea() {
		this(null);
	}
	
	static {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        // Runs once when the class loads and writes into the shared look-and-feel defaults, so
        // every text area whose UI reads this key afterwards, not only this widget, uses this gray
        // as its disabled text color.
        UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
        // 设置不可编辑时的字体颜色
        uiDefaults.put("TextArea.inactiveForeground", adapter.getGlobalColor("TEXT_DEEP_GRAY"));
	}

	public OTextArea(String text) {
		init();
		setText(text);
	}

	/**
	 * The text area must exist before the listener registrations at the end, because the
	 * overridden addFocusListener and addKeyListener forward straight to it.
	 */
	private void init() {
		model = new OTextAreaModel();
		model.addChangeListener(getUI());

		setResizable(false);
		setOpaque(false);
		this.setBorder(BorderFactory.createEmptyBorder(model.getTopSpace(), model.getSpace(),
				model.getBottomSpace(), model.getRightSpace()));
		
		txtArea = new JTextArea();
		scrollPane = new JScrollPane(txtArea);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		OScrollBar osb = new OScrollBar(OScrollBar.VERTICAL, model.getScrollBarColor(), model.getScrollBarWidth());
		scrollPane.setVerticalScrollBar(osb);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		
		txtArea.setLineWrap(true);
		txtArea.setWrapStyleWord(true);
		txtArea.setFont(model.getContentFont());
		txtArea.setOpaque(false);
		txtArea.setForeground(model.getContentColor());
		model.setTxtArea(txtArea);
		
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);

		this.addFocusListener(this);
		this.getTextArea().getDocument().addDocumentListener(this);
		this.addKeyListener(this);
	}

	public void setCaption(String textCaption) {
		this.model.setTip(textCaption);
	}

	public OTextAreaModel getModel() {
		return model;
	}

	public void setModel(OTextAreaModel model) {
		this.model = model;
	}

	public void setUI(OTextAreaUI ui) {
		super.setUI(ui);
	}

	@Override
	public OTextAreaUI getUI() {
		return (OTextAreaUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public void setText(String text) {
		txtArea.setText(text);
	}

	public void appendText(String text) {
		// The line break is added even when the area is empty, so the first append leaves the text
		// starting with a blank line.
		txtArea.append("\r\n");
		txtArea.append(text);
	}

	public String getText() {
		return txtArea.getText();
	}

	public JTextArea getTextArea() {
		return txtArea;
	}

	public void setReadOnly() {
		txtArea.setEditable(false);
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		// The null check lets this be called before init has created the text area; a listener
		// passed at that point is not registered anywhere.
		if (txtArea != null) {
			txtArea.addKeyListener(listener);
		}
	}
	
	@Override
	public void setForeground(Color foregroundColor) {
		if (txtArea != null) {
			txtArea.setForeground(foregroundColor);
		}
	}

	public void setCaretPosition(int width) {
		txtArea.setCaretPosition(width);
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		txtArea.addFocusListener(listener);
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		model.setFocus(true);
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		model.setFocus(false);
	}

	@Override
	public void setEnabled(boolean b) {
		txtArea.setEnabled(b);
		// Enabling always resets border and background to the default blue and white, overwriting
		// any colors set on the model earlier.
		if (!b) {
			model.setBorderColor(model.adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
			model.setBackGroundColor(model.adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		} else {
			model.setBorderColor(model.adapter.getGlobalColor("DEEP_BLUE"));
			model.setBackGroundColor(model.adapter.getGlobalColor("WHITE"));
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Insertions count as an edit only after some key has been pressed in the area; the flag
		// is never cleared, so from then on every insertion counts, programmatic or typed.
		if (isKeyEvent) {
			isDataChange = true;
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		// Removals count unconditionally, so setText on a non-empty area marks the data as changed
		// because the old text is removed first.
		isDataChange = true;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		isDataChange = true;
	}

	@Override
	public boolean isDataChanged() {
		return isDataChange;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		isKeyEvent = true;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}
}
