/*
 * Asks for a password in a small dialog-style internal frame, with a tip label above a password
 * field. The confirm button starts disabled, and a listener on the field's document turns it on
 * only while the entry holds a non-blank character. Components use absolute positions, set in
 * layoutComponents. Callers read the entry with getPassword and can show an error with
 * setTipString.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.validate.OValidatePanel;
import com.dordenia.framework.widget.basic.validate.OValidatePasswordField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * @title PasswordInputFrame
 * @description 密码输入框
 */
public class PasswordInputFrame extends ONormalFrame implements DocumentListener
{
	private JLabel labelTip;
	private OValidatePasswordField textFieldKey;
	private int compH;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public PasswordInputFrame()
	{
		super("", "", true, new boolean[] {true, true, false});
		setMaximizable(false);
		setIconifiable(false);
		setClosable(true);
		// Stays disabled until textUpdate sees non-blank input.
		getBtnYes().setEnabled(false);

		setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));

		JPanel workPanel = new JPanel();
		workPanel.setOpaque(false);
		workPanel.setLayout(null);
		workPanel.setOpaque(false);

		labelTip = new JLabel(adapter.getLocalString("Setting_Account_Tip_CheckPassowrd"));
		Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		labelTip.setFont(bodyFont);

		textFieldKey = new OValidatePasswordField();
		// Listens to the inner input field's document, so each insert, removal or attribute change
		// re-checks the text.
		textFieldKey.getInputFiled().getDocument().addDocumentListener(this);

		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

		workPanel.add(labelTip);
		workPanel.add(textFieldKey);

		setWorkPane(workPanel);
	}

	public void setTipString(String tip)
	{
		// Shows the given text with the error icon on the field.
		textFieldKey.setTipString(tip);
		textFieldKey.setTipIcon(OValidatePanel.TipIconType.ERR);
	}

	public String getPassword()
	{
		// Turns the field's char array into a String.
		return  String.valueOf(textFieldKey.getInputFiled().getPassword());
	}

	protected void layoutComponents() {
		super.layoutComponents();

		// Label and field start a tenth of the width from the left, and a block three component
		// heights tall is centered vertically; the label is 60% of the width, the field 80%. With
		// a 400x200 work pane and compH 30: offsetx 40, label at (40, 55) 240 wide, field at (40,
		// 85) 320 wide.
		int width = getWorkpane().getWidth();
		int offsetx = width / 10;
		int offsety = (getWorkpane().getHeight() - compH * 3) / 2;
		labelTip.setBounds(offsetx, offsety, width - 4 * offsetx, compH);
		offsety += compH;
		textFieldKey.setBounds(offsetx, offsety, width - 2 * offsetx, textFieldKey.getDefaultHeight());
	}

	@Override
	public void insertUpdate(DocumentEvent e) {

		textUpdate(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	private void textUpdate(Document doc)
	{
		try
		{
			// Reads the whole document each time; whitespace only, such as two spaces, counts as
			// empty and disables the button.
			String text = doc.getText(0, doc.getLength());
			if (text.trim().isEmpty())
			{
				getBtnYes().setEnabled(false);
			}
			else
			{
				getBtnYes().setEnabled(true);
			}
		}
		catch (BadLocationException ex)
		{
			// On a read failure the error is logged and the button keeps its state.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

	}
}
