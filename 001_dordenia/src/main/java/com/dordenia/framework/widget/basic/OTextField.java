/*
 * Text field that keeps its state in an OTextFieldModel shared with its OTextFieldUI, and draws a
 * clear button inside its right padding. Mouse events track hover and press on the clear button,
 * and a click there empties the field and notifies InputClearListeners. Resize calls recompute the
 * button's rectangle. Document events mark the data as changed and, when a maximum length is set,
 * trim the text afterwards, counting non-ASCII characters as two units when the model asks for it.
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

/**
 * 
 * <br>功能简述：文本框
 * <br>功能详细描述：
 * <br>注意：
 */
public class OTextField extends JTextField implements MouseListener,
		MouseMotionListener, FocusListener, DocumentListener, DataChangeChecker,KeyListener {
	private static final String uiClassID = "OTextFieldUI";
	private static final long serialVersionUID = -6497888280847098839L;
	private OTextFieldModel model;
	/**
	 * Set on the first key press; until then, inserts do not mark the data as changed.
	 */
	private boolean isKeyEvent = false;//是否为键盘触发DocumentEvent事件
	private List<InputClearListener> inputClearListener;

	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	static {
		UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
		// 灰色字体
		uiDefaults.put("TextField.inactiveForeground", adapter.getGlobalColor("TEXT_DEEP_GRAY"));
	}

	/**
	 * <br>功能简述：构造函数
	 * <br>功能详细描述：
	 * <br>注意：
	 *
	 */
	public OTextField() {
		this(null);
	}

	/**
	 * <br>功能简述：构造函数
	 * <br>功能详细描述：
	 * <br>注意：
	 *
	 */
	public OTextField(String text) {
		// JTextField's constructor already calls the overridden setText before init has built the
		// model, which is why setText checks for null and the content is stored again here.
		super(text);
		init();
		if (text != null) {
			model.setContent(text);
		}
	}

	private void init() {
		model = new OTextFieldModel();
		// The UI listens to the model, so model changes reach painting; this relies on getUI
		// already returning an OTextFieldUI.
		this.model.addChangeListener(this.getUI());

		this.inputClearListener = new ArrayList<InputClearListener>();
		//common
		this.setFont(model.getContentFont());
		this.setForeground(model.getContentColor());
		this.setOpaque(false);

		// The right inset reserves room for the clear button plus spacing, so typed text never
		// runs under it.
		this.setBorder(BorderFactory.createEmptyBorder(
				model.getTopSpace(), model.getSpace(),
				model.getBottomSpace(),
				model.getRightSpace() + model.getClrButtonSize()
						+ model.getSpacing()));
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addFocusListener(this);
		this.getDocument().addDocumentListener(this);
		this.addKeyListener(this);
	}

	/************************** setter/getter *************************************/
	@Override
	public void setText(String t) {
		super.setText(t);
		if (model != null) {
			model.setContent(t);
		}
	}


	/**
	 * <br>功能简述：设置提示文字
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param textCaption
	 */
	public void setCaption(String textCaption) {
		this.model.setTip(textCaption);
	}

	/**
	 * 已废弃，调用不产生任何效果
	 * 
	 * @param flag 是否
	 */
	@Deprecated
	public void setFilterFlag(boolean flag) {
	}


	/**
	 * <br>功能简述：设置最大输入长度
	 * <br>功能详细描述：
	 * 	考虑中英文不同长度
	 * <br>注意：
	 * @param maxLength
	 */
	public void setMaxInputLength(int maxLength) {
		this.model.setMaxInputLength(maxLength);
	}

	/**
	 * <br>功能简述：设置是否区分中英文字母长度
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param isDistinguishEnCh
	 */
	public void setDistEnCh(boolean isDistinguishEnCh) {
		this.model.setDistEnCh(isDistinguishEnCh);
	}

	public void setReadOnly(boolean flag) {
		this.model.setCanEdited(!flag);
		this.setEditable(!flag);
	}

	public OTextFieldModel getModel() {
		return model;
	}

	public void setModel(OTextFieldModel model) {
		this.model = model;
	}
	/************************** setter/getter *************************************/

	public void addInputClearListener(InputClearListener l) {
		this.inputClearListener.add(l);
	}

	public void removeInputClearListener(InputClearListener l) {
		this.inputClearListener.remove(l);
	}

	public void setUI(OTextFieldUI ui) {
		super.setUI(ui);
	}

	public OTextFieldUI getUI() {
		return (OTextFieldUI) this.ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * MouseListener触发的事件
	 */
	public void mouseClicked(MouseEvent e) {
		if(!isEnabled()){
			return;
		}
		// isMetaDown is true for a right-button mouse event, so context clicks never press or
		// clear.
		if(e.isMetaDown()){
			//右击
			return;
		}
		if(!this.isEditable()){
			return;
		}
		
		Point pt = e.getPoint();
		if (this.model.getClrButtonArea().contains(pt)) {
			// setText stores an empty string in the model, and the next line then resets the
			// content to null before listeners are told.
			this.setText("");
			this.model.setContent(null);
			this.fireStateChanged(new InputClearEvent(this));
		}
	}

	public void mousePressed(MouseEvent e) {
		if(!isEnabled()){
			return;
		}
		if(e.isMetaDown()){
			//右击
			return;
		}
		if(!this.isEditable()){
			return;
		}
		Point pt = e.getPoint();
		if (this.model.getClrButtonArea().contains(pt)) {
			this.model.setPressClrButton(true);
		} else {
			this.model.setPressClrButton(false);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if(!isEnabled()){
			return;
		}
		if(e.isMetaDown()){
			//右击
			return;
		}
		if(!this.isEditable()){
			return;
		}
		this.model.setPressClrButton(false);
	}

	public void mouseEntered(MouseEvent e) {
		//do nothing:
	}

	public void mouseExited(MouseEvent e) {
		//do nothing:
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		this.calClrBtnPosition();
	}

	@Override
	public void setSize(Dimension d) {
		super.setSize(d);
		this.calClrBtnPosition();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		this.calClrBtnPosition();
	}

	private void calClrBtnPosition() {
		if(this.getWidth() <= 0 || this.getHeight() <= 0){
			return;
		}
		Rectangle rect = this.getBounds();
		int size = this.model.getClrButtonSize();
		// Puts the button against the right padding and centres it vertically, e.g. width 100,
		// height 30, size 16, right space 4 give x = 80, y = 7.
		int x = rect.width - size - this.model.getRightSpace();
		int y = (rect.height - size) / 2;
		
		this.model.setClrButtonArea(x, y, size, size);
	}

	public void mouseDragged(MouseEvent e) {
		//do nothing
	}

	public void mouseMoved(MouseEvent e) {
		if(!isEnabled()){
			return;
		}
		if(!this.isEditable()){
			return;
		}
		Point pt = e.getPoint();
		if (this.model.getClrButtonArea().contains(pt)) { 
				this.model.setHoverOnClrButton(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			this.model.setHoverOnClrButton(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	/**
	 * <br>功能简述：fire事件
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param event
	 */
	public void fireStateChanged(InputClearEvent event) {
		// Listeners are called in the order they were added.
		Iterator<InputClearListener> iter = this.inputClearListener.iterator();
		while (iter.hasNext()) {
			iter.next().inputCleared(event);
		}
	}

	@Override
	public void setEnabled(boolean b) {
		// The model is updated first, and focus is cleared, so a disabled field never paints as
		// focused.
		model.setEnabled(b);
		model.setIsFocus(false);
		super.setEnabled(b);
	}



	public void focusGained(FocusEvent e) {
		if(!isEnabled()){
			return;
		}
		// Copies the current text into the model on each focus gain.
		model.setText(this.getText());
		model.setIsFocus(true);
	}

	public void focusLost(FocusEvent e) {
		if(!isEnabled()){
			return;
		}
		model.setIsFocus(false);
	}

	public void insertUpdate(DocumentEvent e) {
		// Programmatic inserts before any key press do not count as a change, while removals and
		// attribute changes always do.
		if (this.isKeyEvent) {
			model.setIsDataChange(true);
		}
		this.limitMaxInputLength(e);
	}

	/**
	 * <br>功能简述：限制最大输入长度
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param e
	 */
	private void limitMaxInputLength(DocumentEvent e) {
		int maxInputLength = this.model.getMaxInputLength();
		// A negative maximum means no limit.
		if (maxInputLength < 0) {
			return;
		}
		final Document doc = e.getDocument();
		final int docLength;

		if (this.model.isDistEnCh()) {
			docLength = getStrLength(getText());
		} else
			docLength = doc.getLength();

		// The document cannot be changed while it is notifying its listeners, so the trimming is
		// deferred with invokeLater.
		if (docLength > maxInputLength) {
			if (this.model.isDistEnCh()) {

				// E.g. max 5 and text "ab中文" measure 6; the cut gives "ab中", which measures 4.
				final String newStr = subStringByCharLen(true, true, maxInputLength, getText());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setText(newStr);
					}
				});
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// Drops everything past the limit, e.g. length 12 with max 10 removes
							// 2 characters from offset 10; a failed removal is ignored.
							doc.remove(maxInputLength, docLength
									- maxInputLength);
						} catch (Exception exp) {
							//do nothing
						}
					}
				});
			}
		}
	}

	public void removeUpdate(DocumentEvent e) {
		model.setIsDataChange(true);
	}

	public void changedUpdate(DocumentEvent e) {
		model.setIsDataChange(true);
	}

	public boolean isDataChanged() {
		return model.isIsDataChange();
	}

	public void keyTyped(KeyEvent e) {
		//do nothing :
	}

	public void keyPressed(KeyEvent e) {
		isKeyEvent = true;
	}

	public void keyReleased(KeyEvent e) {
		//do nothing :
	}
	

	public void setIsMark(boolean isMark){
		// Only true has an effect; false leaves the border and the model as they are.
		if(isMark){
			this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0,12 + this.model.getClrButtonSize()
					+ this.model.getSpacing()));
			this.model.setIsMark(isMark);
		}
	}

	/**
	 * <br>功能简述：是否为字母
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param c
	 * @return
	 */
	public static boolean isLetter(char c) {
		int k = 0x80;
		// Integer division by 0x80 is zero only for chars below 128, so this is true exactly for
		// ASCII.
		return c / k == 0 ? true : false;
	}

	/**
	 * <br>功能简述：获得字符长度，ASCII字符长度为1，其它为2
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param s
	 * @return
	 */
	public static int getStrLength(String s) {
		if (s == null)
			return 0;
		char[] c = s.toCharArray();
		int len = 0;
		// Each char counts 1, plus 1 more when it is outside ASCII, e.g. "a中" gives 3.
		for (int i = 0; i < c.length; i++) {
			len++;
			if (!isLetter(c[i])) {
				len++;
			}
		}
		return len;
	}

	/**
	 * <br>功能简述：按字节长度截取字符串，英文字母为1，其它为2
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param isDistEnCH 是否区分中英文字母长度（未使用）
	 * @param isStrictLen 字符串长度是否严格等于length   因为中文为两个字母
	 * @param length 需要达到的长度
	 * @param tar 目标字符串
	 * @return
	 */
	public static String subStringByCharLen(boolean isDistEnCH,boolean isStrictLen,int length,String tar){
		char[] charArr = tar.toCharArray();
		StringBuilder newStr = new StringBuilder();
		// Appends chars until the measured length first goes over the limit; the strict branch
		// then drops that last char.
		for(int index=0;index<charArr.length;index++){
			newStr.append(charArr[index]);

			if(OTextField.getStrLength(newStr.toString())>length){
				break;
			}
		}
		if(isStrictLen){
			//严格长度切割时，最后一个需要去掉
			return newStr.substring(0, newStr.length()-1);
		}else{
			return newStr.substring(0, newStr.length());
		}
	}
}
