/*
 * Abstract input dialog with one text field, where OK is enabled only while the trimmed text is
 * non-empty and passes the subclass's checkString. Each edit to the field's document calls
 * isBtnOkEnable, which sets the OK state and shows either the error label or the other tip label.
 * The constructor stores its arguments before initComp and initBottom read them. Both buttons
 * carry caller-supplied commands, and in this class pressing either one just closes the frame.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 输入文本Dialog类。<br/>
 * implements DocumentListener:实现该方法通过输入文本框内的文本内容，来动态决定是否"确定"按钮可用<br/>
 */
public abstract class ONewLabelAlertDialog extends ONormalFrame implements DocumentListener, ActionListener {
	/**
	 * 标题
	 */
	private String title;

	/**
	 * 文本框左侧的标签
	 */
	private String tipString;
	/**
	 * 校验错误时的提示
	 */
	private String checkString;

	/**
	 * 文本框左侧的标签Label
	 */
	private JLabel textLabel;
	/**
	 * 校验错误时的Label
	 */
	private JLabel checkLabel;
	/**
	 * 输入文本的文本框
	 */
	private OTextField textField;
	private JLabel otherTipLabel;
	/**
	 * 确定与取消按钮的命令，由子类传入
	 */
	private String okCommand;
	private String cancelCommand;

	/**
	 * 按钮上显示的文本
	 */
	private String textBtnOk;
	private String textBtnNo;

	/**
	 * 语言工具类，用于获取显示字符串
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * 
	 * @param title 窗口标题
	 * @param frameClass
	 * @param tipString 显示文本，在文本框左侧
	 * @param checkString 校验错误时的提示文本
	 * @param okCommand
	 * @param cancelCommand
	 */
	public ONewLabelAlertDialog(String title, String frameClass, String tipString, String checkString,
			String okCommand, String cancelCommand) {
		super(title, frameClass, true, new boolean[] { true, true, false });
		this.tipString = tipString;
		this.checkString = checkString;
		this.okCommand = okCommand;
		this.cancelCommand = cancelCommand;

		setMaximizable(false);
		setIconifiable(false);

		// Must follow the field assignments: initComp builds the labels from tipString and
		// checkString, and initBottom binds okCommand and cancelCommand to the buttons.
		initComp();
	}

	/**
	 * 
	 * @param title 窗口标题
	 * @param tipString 显示文本，在文本框左侧
	 * @param checkString 校验错误时的提示文本
	 * @param okCommand
	 * @param cancelCommand
	 */
	public ONewLabelAlertDialog(String title, String tipString, String checkString, String okCommand,
			String cancelCommand) {
		// Delegates with the default frame class, then overrides the size from localized base
		// sizes once all components exist.
		this(title, "OriExplorerFrame", tipString, checkString, okCommand, cancelCommand);
		setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
	}

	/**
	 * 判断文本框中内容是否合理，
	 */
	public void isBtnOkEnable() {
		// Whitespace-only input counts as empty, so "   " disables OK without showing the error
		// label.
		String text = textField.getText().trim();
		if (text == null || text.isEmpty()) {
			this.getBtnYes().setEnabled(false);
			checkLabel.setVisible(false);
			otherTipLabel.setVisible(true);
		} else {
			// The subclass sees the trimmed text, so a check for " abc" receives "abc".
			boolean flag = checkString(text);
			if (flag) {
				checkLabel.setVisible(false);
				otherTipLabel.setVisible(true);
				this.getBtnYes().setEnabled(true);
			} else if (!flag) {
				checkLabel.setVisible(true);
				otherTipLabel.setVisible(false);
				this.getBtnYes().setEnabled(false);
				getFuncpane().repaint();
				repaint();
			}
		}
	}

	/**
	 * 校验
	 * @param text
	 * @return 通过校验返回true，否则返回false
	 */
	public abstract boolean checkString(String text);

	/**
	 * 初始化组件
	 */
	private void initComp() {
		textLabel = new JLabel(tipString);
		textField = new OTextField();
		// Registering the dialog as listener makes every insert, remove or attribute change re-run
		// isBtnOkEnable.
		textField.getDocument().addDocumentListener(this);
		checkLabel = new JLabel();
		BufferedImage img = (BufferedImage) adapter.getGlobalImage("/basic/widget/input_error.png");
		checkLabel.setIcon(new ImageIcon(img));
		checkLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		checkLabel.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		checkLabel.setText(checkString);

		otherTipLabel = new JLabel();
		otherTipLabel.setVisible(false);

		JPanel pane = new JPanel();
		pane.setOpaque(false);
		pane.setLayout(new OAlertPanelLayout());
		pane.add(textLabel);
		pane.add(textField);
		pane.add(checkLabel);
		pane.add(otherTipLabel);

		//初始时不显示checkLabel
		checkLabel.setVisible(false);
		setWorkPane(pane);
		initBottom();
	}

	private void initBottom() {
		// Button captions fall back to localized strings when no text has been set.
		if (textBtnOk == null)
			textBtnOk = adapter.getLocalString("Pips_Warn_Go");
		if (textBtnNo == null)
			textBtnNo = adapter.getLocalString("Pips_Warn_Cancel");

		getBtnYes().setText(textBtnOk);
		getBtnNo().setText(textBtnNo);

		// OK starts disabled and is only enabled once valid text is typed.
		getBtnYes().setEnabled(false);
		getBtnYes().setActionCommand(okCommand);
		getBtnYes().addActionListener(this);
		getBtnNo().setActionCommand(cancelCommand);
		getBtnNo().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(okCommand) || command.equals(cancelCommand))
			close();
	}

	/*
	 * 重置对话框：清空文本并隐藏校验提示
	 */
	public void resetDialog() {
		// Clearing the field fires removeUpdate, which re-validates and shows the other tip. The
		// next steps then restore the original error text and disable OK again.
		setText("");
		checkLabel.setText(checkString);
		checkLabel.setVisible(false);
		getBtnYes().setEnabled(false);
	}

	/**
	 * 文本属性变化时，重新校验
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		isBtnOkEnable();
	}

	/**
	 * 当插入文本，触发DocumentListener
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		isBtnOkEnable();
	}

	/**
	 * 当删除文本，触发DocumentListener
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		isBtnOkEnable();
	}

	/**
	 * 获得文本框中的字符串
	 * @return 文本框中的字符串
	 */
	public String getText() {
		return textField.getText();
	}

	/**
	 * 设置文本框中的字符串
	 * @param text 传入的字符串
	 */
	public void setText(String text) {
		textField.setText(text);
	}

	public JLabel getCheckLabel() {
		return checkLabel;
	}

	public JLabel getOtherTipLabel() {
		return otherTipLabel;
	}

	/*
	 * Dialog的工作区内容布局，textLabel、textField、checkLabel、otherTip依次各占1/5高度
	 */
	public class OAlertPanelLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(1000, 1000);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {

			Dimension d = getWorkpane().getSize();

			textLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
			// Rows are fractions of the work pane size. For 400x250 the label is at (40,50) and
			// 360x50, the field is at (40,100) and 240x50, the error label is at (40,155), and the
			// other tip is at (40,200). The error label's 5-pixel offset makes it overlap the tip
			// row.
			textLabel.setBounds(d.width / 10, d.height / 5, d.width * 9 / 10, d.height / 5);
			textField.setBounds(d.width / 10, d.height * 2 / 5, d.width * 6 / 10, d.height / 5);
			checkLabel.setBounds(d.width / 10, d.height * 3 / 5 + 5, d.width * 9 / 10, d.height / 5);
			otherTipLabel.setBounds(d.width / 10, d.height * 4 / 5, d.width * 9 / 10, d.height / 5);
			revalidate();

		}
	}
}
