/*
 * Text field with a clear button drawn at its right edge, a tip and input limits, all held in an
 * OTextFieldModel that the UI delegate listens to. Mouse handlers hit-test the model's
 * clear-button rectangle, which calClrBtnPosition recomputes whenever the size or bounds change,
 * and a click inside it empties the text and notifies the InputClearListeners. Each document
 * insertion passes through the model's checkInputText and the maximum length, with any correction
 * applied later on the event thread. Document changes set the model's data-change flag, which
 * isDataChanged reports.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
import com.dordenia.framework.widget.basic.plaf.OTextFieldUI;
import com.dordenia.framework.widget.util.DataChangeChecker;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class OTextField extends JTextField implements MouseListener,
		MouseMotionListener, FocusListener, DocumentListener, DataChangeChecker,KeyListener{
	private static final String uiClassID = "OTextFieldUI";

	private static final long serialVersionUID = -6497888280847098839L;

	private OTextFieldModel model;

	/**
	 * Set by the first key press and never cleared in this class; until then insertions alone do
	 * not mark the data as changed, while removals and attribute changes always do.
	 */
	private boolean isKeyEvent = false;

	private List<InputClearListener> inputClearListener;
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	static{
		UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
		uiDefaults.put("TextField.inactiveForeground",
				adapter.getGlobalColor("TEXT_DEEP_GRAY"));
	}
	/** 构造函数 */
	public OTextField() {
		this(null);
	}

	public OTextField(String text) {
		super(text);
		init();
		// The superclass constructor sets the text while model is still null (hence the null check
		// in setText), so the content is copied into the model here once init has run.
		if (text != null) {
			model.setContent(text);
		}
	}

	private void init() {
		model = new OTextFieldModel();
		// getUI casts the delegate installed by the superclass constructor, which assumes the look
		// and feel maps the OTextFieldUI id to an OTextFieldUI; model changes then reach it as
		// change events.
		model.addChangeListener(getUI());
		inputClearListener = new ArrayList<InputClearListener>();
		setFont(model.getContentFont());
		setForeground(model.getContentColor());
		setOpaque(false);
		// The right inset adds the clear button's size and spacing so that typed text stops before
		// the button area.
		setBorder(BorderFactory.createEmptyBorder(model.getTopSpace(),
				model.getSpace(), model.getBottomSpace(), model
						.getRightSpace()
						+ model.getClrButtonSize() + model.getSpacing()));
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(this);
		getDocument().addDocumentListener(this);
		addKeyListener(this);
	}

	// 同时更新模型中的内容
	public void setText(String t) {
		super.setText(t);
		if (model != null) {
			model.setContent(t);
		}
	}

	public void setCaption(String textCaption) {
		model.setTip(textCaption);
	}

	@Deprecated
	public void setFilterFlag(boolean flag) {
	}

	public void setMaxInputLength(int maxLength) {
		model.setMaxInputLength(maxLength);
	}

	public void setDistEnCh(boolean isDistinguishEnCh) {
		model.setDistEnCh(isDistinguishEnCh);
	}

	/**
	 * Updates both the model flag and the editable state; the mouse handlers ignore all input
	 * while the field is not editable.
	 */
	public void setReadOnly(boolean flag) {
		model.setCanEdited(!flag);
		setEditable(!flag);
	}

	/** 属性内容 */
	public OTextFieldModel getModel() {
		return model;
	}

	public void setModel(OTextFieldModel model) {
		this.model = model;
	}

	public void addInputClearListener(InputClearListener l) {
		inputClearListener.add(l);
	}

	public void removeInputClearListener(InputClearListener l) {
		inputClearListener.remove(l);
	}

	public void setUI(OTextFieldUI ui) {
		super.setUI(ui);
	}

	public OTextFieldUI getUI() {
		return (OTextFieldUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	/**--------------------------MouseListener--------------------------**/
	public void mouseClicked(MouseEvent e) {
		// Meta-down covers right-button clicks; those, and clicks on a disabled or read-only
		// field, never clear the text.
		if (!isEnabled() || e.isMetaDown()) {
			return;
		}
		if(!isEditable()){
			return;
		}
		Point pt = e.getPoint();
		// 点到清除按钮时清除文本框数据
		if (model.getClrButtonArea().contains(pt)) {
			// setText("") sets the model content to an empty string, which is then replaced by
			// null; listeners are notified only after both steps.
			setText("");
			model.setContent(null);
			fireStateChanged(new InputClearEvent(this));
		}
	}

	public void mousePressed(MouseEvent e) {
		if (!isEnabled() || e.isMetaDown()) {
			return;
		}
		if(!isEditable()){
			return;
		}
		Point pt = e.getPoint();
		// The pressed flag is true only when the press lands inside the button, and a release
		// always resets it.
		if (model.getClrButtonArea().contains(pt)) {
			model.setPressClrButton(true);
		} else {
			model.setPressClrButton(false);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if(!isEnabled()||e.isMetaDown()){
			return;
		}
		if(!isEditable()){
			return;
		}
		model.setPressClrButton(false);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		calClrBtnPosition();
	}

	public void setSize(Dimension d) {
		super.setSize(d);
		calClrBtnPosition();
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		calClrBtnPosition();
	}

	/**
	 * Places the button at the right edge less the right space, centred vertically, in the field's
	 * own coordinates. Example: a 200x30 field with size 16 and right space 4 gives x = 180, y = 7
	 * and a 16x16 area. A zero or negative width or height skips the update.
	 */
	private void calClrBtnPosition() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Rectangle rect = getBounds();
		int size = model.getClrButtonSize();
		int x = rect.width - size - model.getRightSpace();
		int y = (rect.height - size) / 2;
		model.setClrButtonArea(x, y, size, size);
	}

	/**--------------------------MouseMotionListener--------------------------**/
	public void mouseDragged(MouseEvent e){
		
	}

	public void mouseMoved(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		if(!isEditable()){
			return;
		}
		Point pt = e.getPoint();
		if (model.getClrButtonArea().contains(pt)) {
			model.setHoverOnClrButton(true);
			// Shows a hand cursor over the button and a text cursor elsewhere, keeping the model's
			// hover flag in step.
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			model.setHoverOnClrButton(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	public void fireStateChanged(InputClearEvent event) {
		// Calls each registered listener in the order it was added.
		Iterator<InputClearListener> iter = inputClearListener.iterator();
		while (iter.hasNext()) {
			iter.next().inputCleared(event);
		}
	}

	@Override
	public void setEnabled(boolean b) {
		// Clears the model's focus flag on any change of enabled state, so the model does not keep
		// a focused state across the change.
		model.setEnabled(b);
		model.setIsFocus(false);
		super.setEnabled(b);
	}

	/**--------------------------FocusListener--------------------------**/
	public void focusGained(FocusEvent e) {
		if (!isEnabled()) {
			return;
		}
		// Copies the current text into the model when focus arrives.
		model.setText(getText());
		model.setIsFocus(true);
	}

	public void focusLost(FocusEvent e) {
		if (!isEnabled()) {
			return;
		}
		model.setIsFocus(false);
	}

	/**--------------------------DocumentListener--------------------------**/
	public void insertUpdate(DocumentEvent e) {
		if (isKeyEvent) {
			model.setIsDataChange(true);
		}
		limitImputText();
		limitMaxInputLength(e);
	}

	/**
	 * 控制输入合法文本，用于自动更新文本框内容
	 */
	private void limitImputText() {
		String text = getText();
		if (null == text) {
			return;
		}
		final String checkInputText = model.checkInputText(text);
		if (text.equals(checkInputText)) {
			return;
		}
		// Swing does not allow a document to be changed from inside its own listener notification,
		// so the corrected text is set later through invokeLater.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setText(checkInputText);
			}
		});
	}

	/**
	 * 控制输入内容长度
	 */
	private void limitMaxInputLength(DocumentEvent e) {
		int maxInputLength = model.getMaxInputLength();
		// A negative maximum turns the limit off.
		if(maxInputLength < 0){
			return;
		}
		final Document doc = e.getDocument();
		int docLength;
		// With isDistEnCh the length counts each non-ASCII char as 2 (getStrLength) and the text
		// is rebuilt with subStringByCharLen; otherwise the plain document length is used and the
		// excess tail is removed.
		if(model.isDistEnCh()){
			docLength = getStrLength(getText());
		}else{
			docLength = doc.getLength();
		}
		if(docLength > maxInputLength){
			if(model.isDistEnCh()){
				final String newStr = subStringByCharLen(true,true,maxInputLength,getText());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setText(newStr);
					}
				});
			}else{
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// Example: maximum 5 and document length 8 gives remove(5, 3), which
							// keeps the first five chars; exceptions from the removal are ignored.
							doc.remove(maxInputLength, docLength - maxInputLength);
						} catch (Exception exp) {
						}
					}
				});
			}
		}
	}

	public void removeUpdate(DocumentEvent e) {
		// Any removal marks the data as changed, with no key-press check.
		model.setIsDataChange(true);
	}

	public void changedUpdate(DocumentEvent e) {
		model.setIsDataChange(true);
	}

	/**--------------------------DataChangeChecker--------------------------**/
	public boolean isDataChanged() {
		return model.isIsDataChange();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		isKeyEvent = true;
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * 控件是否有必输表示
	 */
	public void setIsMark(boolean isMark) {
		// Only true has an effect: it sets fixed insets of 5 on the left and 12 plus the button
		// size and spacing on the right, then sets the model flag; false leaves the border and the
		// flag untouched.
		if (isMark) {
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 12
					+ model.getClrButtonSize() + model.getSpacing()));
			model.setIsMark(isMark);
		}
	}

	public void setInputNumberOnly(boolean inputNumberOnly) {
		model.setInputNumberOnly(inputNumberOnly);
	}

	/**
	 * 判断一个字符是否是ASCII字符
	 * @param c
	 * @return true 是 ； false 否
	 */
	public static boolean isLetter(char c) {
		int asciiLimit = 128;
		// Integer division by 128 yields zero for exactly 0 to 127, so this tests for ASCII, not
		// for letters.
		return (c / asciiLimit) == 0;// 即 c < 128
	}

	// 计算长度：ASCII字符计1，其他字符计2
	public static int getStrLength(String s) {
		if (null == s) {
			return 0;
		}
		// Example: "a中b" counts 1 + 2 + 1 = 4, and null gives 0.
		char[] c = s.toCharArray();
		int len = 0;
		for (int i = 0; i < c.length; i++) {
			len++;
			if (!isLetter(c[i])) {
				len++;
			}
		}
		return len;
	}

	/**
	 * 按照指定长度截取字符串
	 * @param isDistEnCH
	 *            是否区分字母与汉字
	 * @param isStrictLen
	 *            是否严格按照长度截取
	 * @param length
	 *            长度
	 * @param tar
	 *            目标字符串
	 * @return
	 */
	public static String subStringByCharLen(boolean isDistEnCH,
			boolean isStrictLen, int length, String tar) {
		// Appends one char at a time until the weighted length exceeds length, then, when
		// isStrictLen is set, drops the last char appended; tar must not be null. Example: length
		// 5 and "ab中文" give lengths 1, 2, 4 and 6, the loop stops at 6, and the strict result is
		// "ab中".
		char[] charArr = tar.toCharArray();
		StringBuilder newStr = new StringBuilder();
		for (int index = 0; index < charArr.length; index++) {
			newStr.append(charArr[index]);
			if (getStrLength(newStr.toString()) > length) {
				break;
			}
		}
		if (isStrictLen) {
			return newStr.substring(0, newStr.length() - 1);
		}
		return newStr.substring(0, newStr.length());
	}

}
