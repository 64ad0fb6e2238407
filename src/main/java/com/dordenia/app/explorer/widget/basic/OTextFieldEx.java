/*
 * A Swing text field with a clear button drawn inside its right border, plus input filtering and
 * length limits held in an OTextFieldModel. The field listens to its own mouse, motion, focus, key
 * and document events. Mouse events hit-test the model's clear-button rectangle, which
 * calClrBtnPosition recomputes whenever the size or bounds change. Each document insert runs the
 * model's input check and then the maximum-length rule, applying any correction later on the event
 * queue. Clearing through the button notifies the registered InputClearListeners.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.plaf.OTextFieldExUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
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
import java.awt.image.BufferedImage;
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

public class OTextFieldEx extends JTextField implements MouseListener, MouseMotionListener,
		FocusListener, DocumentListener, DataChangeChecker, KeyListener {
	private static final String uiClassID = "OTextFieldExUI";
	private static final long serialVersionUID = -6497888280847098839L;
	private OTextFieldModel model;
	/**
	 * Set by keyPressed and kept true in this class from then on, so inserts made before the first
	 * key press, such as initial text or setText calls, do not mark the data as changed, while all
	 * later ones do.
	 */
	private boolean isKeyEvent = false;// 是否是键盘事件

	private List<InputClearListener> inputClearListener;

	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * When icon is true and this image is set, calClrBtnPosition shifts the clear button left by
	 * the image width plus 10.
	 */
	private BufferedImage iconImage;
	
	private boolean icon;
	
	/**
	 * Only stored and returned here.
	 */
	private boolean cut;

	static {
		// Runs once at class load and writes into the shared look-and-feel defaults, so every
		// component reading this key from the current defaults sees the colour.
		UIDefaults uiDefaults; 
	    uiDefaults=UIManager.getLookAndFeelDefaults(); 
	    uiDefaults.put("TextField.inactiveForeground", adapter.getGlobalColor("TEXT_DEEP_GRAY"));
	}
	public OTextFieldEx() {
		this(null);
	}
	
	public OTextFieldEx(String text) {
		// JTextField's constructor calls setText before init has created the model, which is why
		// the setText override checks for null; the model content is therefore set here instead.
		super(text);
		init();
		if (text != null)
			model.setContent(text);
	}
	
	private void init() {
		model = new OTextFieldModel();
		// The UI is already installed by the superclass constructor, so getUI is non-null here and
		// can listen for model changes.
		model.addChangeListener(getUI());
		inputClearListener = new ArrayList<InputClearListener>();
		setFont(model.getContentFont());
		setForeground(model.getContentColor());
		setOpaque(false);
		// The right inset reserves the right space, the button size and the spacing, so typed text
		// never runs under the clear button.
		setBorder(BorderFactory.createEmptyBorder(model.getTopSpace(), model.getSpace(), model.getBottomSpace(), 
				model.getRightSpace() + model.getClrButtonSize() + model.getSpacing()));
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(this);
		getDocument().addDocumentListener(this);
		addKeyListener(this);
	}


	@Override
	public void setText(String t) {
		super.setText(t);
		// Null only during the superclass constructor, before init runs.
		if (model != null)
			model.setContent(t);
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

	public void setReadOnly(boolean flag) {
		// Keeps the model flag, which mouseClicked checks before clearing, in step with Swing's
		// editable state.
		model.setCanEdited(!flag);
		setEditable(!flag);
	}
	
	public OTextFieldModel getModel() {
		return model;
	}

	public void setModel(OTextFieldModel model) {
		this.model = model;
		// The button area is recomputed so hit tests on the new model use the field's current
		// size.
		model.addChangeListener(getUI());
		calClrBtnPosition();
	}
	
	public void addInputClearListener(InputClearListener l) {
		inputClearListener.add(l);
	}

	public void removeInputClearListener(InputClearListener l) {
		inputClearListener.remove(l);
	}

	public void setUI(OTextFieldExUI ui) {
		super.setUI(ui);
	}

	public OTextFieldExUI getUI() {
		return (OTextFieldExUI) ui;
	}
	
	public String getUIClassID() {
		return (uiClassID);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Right-button clicks report isMetaDown, so only plain clicks reach the clear button. A
		// read-only field shows no clear button and is not cleared.
		if (!isEnabled() || !model.isCanEdited() || e.isMetaDown())
			return;

		Point pt = e.getPoint();
		if (model.getClrButtonArea().contains(pt)) {
			// setText("") first puts an empty string into the model through the override;
			// setContent(null) then replaces it with null, and listeners are told only after the
			// text is gone.
			setText("");
			model.setContent(null);
			fireStateChanged(new InputClearEvent(this));
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!isEnabled() || e.isMetaDown())
			return;
		Point pt = e.getPoint();
		// The pressed state is set only when the press lands inside the button and is cleared by
		// any other press or by a release.
		if (model.getClrButtonArea().contains(pt)) {
			model.setPressClrButton(true);
		} else {
			model.setPressClrButton(false);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!isEnabled() || e.isMetaDown())
			return;
		model.setPressClrButton(false);
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// The button rectangle depends on the field's width and height, so each size or bounds
		// change must recompute it.
		calClrBtnPosition();
	}

	@Override
	public void setSize(Dimension d) {
		super.setSize(d);
		calClrBtnPosition();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		calClrBtnPosition();
	}

	private void calClrBtnPosition() {
		// Before layout gives the field a size there is nothing to place, and the old area is
		// kept.
		if (getWidth() <= 0 || getHeight() <= 0)
			return;

		Rectangle rect = getBounds();
		int width = rect.width;
		if (icon && iconImage != null) {
			width -= iconImage.getWidth() + 10;
		}
		int size = model.getClrButtonSize();
		// Example: width 200, height 30, a 20-pixel icon, button size 16, right space 4: width
		// becomes 170, x = 170 - 16 - 4 = 150, y = (30 - 16) / 2 = 7.
		int x = width - size - model.getRightSpace();
		int y = (rect.height - size) / 2;
		model.setClrButtonArea(x, y, size, size);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!isEnabled())
			return;

		Point pt = e.getPoint();
		if (model.getClrButtonArea().contains(pt)) {
			model.setHoverOnClrButton(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			model.setHoverOnClrButton(false);
			if (isEnabled()) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	public void fireStateChanged(InputClearEvent event) {
		// Listeners are called in the order they were added.
		Iterator<InputClearListener> iter = inputClearListener.iterator();
		while (iter.hasNext()) {
			iter.next().inputCleared(event);
		}
	}
	
	@Override
	public void setEnabled(boolean b) {
		model.setEnabled(b);
		// focusLost returns early once the field is disabled, so the focus flag is reset here or
		// it would stay set on a field disabled while focused.
		model.setIsFocus(false);
		super.setEnabled(b);
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		if (!isEnabled())
			return;

		// Copies the current text into the model each time focus arrives.
		model.setText(getText());
		model.setIsFocus(true);
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!isEnabled())
			return;

		model.setIsFocus(false);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		if (isKeyEvent) {
			model.setIsDataChange(true);
		}
		// The input filter runs before the length limit, and both only schedule their corrections.
		limitImputText();
		// 限制最大输入字符数
		limitMaxInputLength(e);
	}

	private void limitImputText() {
		final String text = getText();
		if (text == null)
			return;
		// The model returns the allowed form of the text; when it differs, the replacement is
		// deferred because a Swing Document may not be modified from inside its own listener
		// notification.
		final String checkInputText = model.checkInputText(text);
		if (!text.equals(checkInputText)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setText(checkInputText);
				}
			});
		}
	}

	// 限制最大输入字符数
	private void limitMaxInputLength(DocumentEvent e) {
		final int maxInputLength=model.getMaxInputLength();//限制的最大输入字符数
		// A negative limit means no length limit.
		if(maxInputLength<0)return;//不需要判断
		final Document doc = e.getDocument();
		final int docLength;
		// In this mode each non-ASCII character counts as 2. Example: limit 5 and "ab中文" gives 2 +
		// 2 + 2 = 6, so it is cut to "ab中", length 5.
		if(model.isDistEnCh()){//按中英文区分长度
			docLength = getStrLength(getText());
		}else{//文档长度，默认按多少个字符
			docLength = doc.getLength();
		}
		if (docLength > maxInputLength) {//如果超出则就界限，截掉
			if(model.isDistEnCh()){//按中英文区分长度,截断至输入框的状态
				final String newStr = subStringByCharLen(true, true, maxInputLength, getText());
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						setText(newStr);
					}
				});
			}else{//不区分中英文长度，直接按字符个数 截断
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Example: with limit 5 and length 8 when this runs, this removes 3
							// characters from offset 5.
							doc.remove(maxInputLength, Math.max(0, doc.getLength() - maxInputLength));
						} catch (Exception e1) {
						}
					}
				});
			}
		}
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		// Removals and attribute changes always count as data changes, whatever isKeyEvent holds.
		model.setIsDataChange(true);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		model.setIsDataChange(true);
	}

	@Override
	public boolean isDataChanged() {
		// Nothing in this class resets the flag.
		return model.isIsDataChange();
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

	public void setIsMark(boolean isMark) {
		if(isMark){
			// Replaces the model-based border with fixed insets; passing false changes nothing.
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 12 + model.getClrButtonSize() + model.getSpacing()));
			model.setIsMark(isMark);
		}
	}
	
	public void setInputNumberOnly(boolean inputNumberOnly) {
		model.setInputNumberOnly(inputNumberOnly);;
	}
	
	
	/**
	 * 判断一个字符是Ascill字符还是其它字符（如汉，日，韩文字符） <br/>
	 * @param c
	 * @return 是否为ascill字符
	 */
	public static boolean isLetter(char c) {
		int k = 0x80;
		// c / 0x80 is 0 exactly when c is below 128. Example: 'A' (65) gives true, '中' gives
		// false.
		return c / k == 0 ? true : false;
	}

	/**
	 *与 isLetter() 配套使用，用于计算字符串的长度（非ascill字符按2计） <br/>
	 * @param s
	 * @return 字符串的长度
	 */
	public static int getStrLength(String s) {
		if (s == null)
			return 0;
		// Counts UTF-16 chars, so "a中" gives 1 + 2 = 3.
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
	 * 截取字符串
	 * @param isDistEnCH
	 * @param isStrictLen
	 * @param length
	 * @param tar
	 * @return 截取的部分字符串
	 */
	public static String subStringByCharLen(boolean isDistEnCH, boolean isStrictLen, int length, String tar) {
		// Appends characters until the weighted length first exceeds the limit; in strict mode the
		// last appended character is dropped. The only call here passes text already over the
		// limit, so the loop always breaks and the result is the longest prefix that fits.
		char[] charArr = tar.toCharArray();
		StringBuilder newStr = new StringBuilder();
		for (int index = 0; index < charArr.length; index++) {
			newStr.append(charArr[index]);
			if (getStrLength(newStr.toString()) > length)
				break;
		}
		if (isStrictLen)
			return newStr.substring(0, newStr.length()-1);
		return newStr.substring(0, newStr.length());

	}

	public boolean isCut() {
		return cut;
	}

	public void setCut(boolean cut) {
		this.cut = cut;
	}

	public boolean isIcon() {
		return icon;
	}

	public void setIcon(boolean icon) {
		this.icon = icon;
	}

	public BufferedImage getIconImage() {
		return iconImage;
	}

	public void setIconImage(BufferedImage iconImage) {
		this.iconImage = iconImage;
	}
}
