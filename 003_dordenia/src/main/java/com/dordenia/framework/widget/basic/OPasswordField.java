/*
 * Extends a Swing password field with a clear button and a show-password toggle. An
 * OPasswordFieldUI draws them, and both share state through an OPasswordFieldModel that the UI
 * listens to. The field handles its own mouse, focus, key and document events. Mouse handlers test
 * the pointer against button rectangles that the size and bounds overrides compute in component
 * coordinates, then clear the text, swap the echo character or update hover and pressed flags. Key
 * press and release mark when an insert comes from typing, so isDataChanged can tell user edits
 * from code edits.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.ShowPasswordEvent;
import com.dordenia.framework.widget.basic.event.ShowPasswordListener;
import com.dordenia.framework.widget.basic.model.OPasswordFieldModel;
import com.dordenia.framework.widget.basic.plaf.OPasswordFieldUI;
import com.dordenia.framework.widget.util.DataChangeChecker;
import com.dordenia.framework.widget.util.LocalResCache;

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
import javax.swing.JPasswordField;
import javax.swing.JToolTip;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 密码输入框，继承自JPasswordField<br>
 * 功能：<br>
 *  1.一键清空输入框内容；<br>
 *  2.支持显示/隐藏密码；<br>
 */
public class OPasswordField extends JPasswordField implements MouseListener,MouseMotionListener,FocusListener,DocumentListener,DataChangeChecker,KeyListener{
	/**
	 * Returned by getUIClassID, so UIManager installs the delegate registered under this key;
	 * getUI casts whatever it installs to OPasswordFieldUI.
	 */
	private static final String uiClassID = "OPasswordFieldUI"; //ui实现类名字

	static{
		//设置不可编辑时的文本颜色 
		UIAdapterUtil util = UIAdapterUtil.getInstance();
		// Runs once at class load and writes into the current look-and-feel defaults, so every
		// component that reads this key sees it, not only instances of this class.
		UIDefaults uidefaults = UIManager.getLookAndFeelDefaults();
		uidefaults.put("PasswordField.inactiveForeground", util.getGlobalColor("TEXT_DEEP_GRAY"));
	}
	
	private static final long serialVersionUID = -6497888280847098839L;
	private OPasswordFieldModel model;
	private List<InputClearListener> inputClearListener;
	private List<ShowPasswordListener> showPasswordListeners;
	/**
	 * Set by the document listener and never reset in this class, so once true it stays true for
	 * the field's lifetime.
	 */
	private boolean isDataChange = false; //为了获得数据改变，提供此标志
	/**
	 * True only between keyPressed and keyReleased, the window in which an insert counts as a user
	 * change.
	 */
	private boolean isKeyEvent = false;
	
	public OPasswordField() {
		this(null);
	}
	
	public OPasswordField(String text) {
		// For non-null text the JPasswordField constructor calls the overridden setText before
		// init has created the model, so the text is copied into the model again below.
		super(text);
		init();
		if(text != null){
			model.setContent(text);
		}
	}
	
    /**
     * Holds the masking character that showPassword(false) restores; captured in init and
     * refreshed whenever the password is shown.
     */
    public char echoChar;
    
	private void init(){
		//设置模型
		model = new OPasswordFieldModel();
		// getUI works here because the superclass constructor has already installed the delegate;
		// registering it sends every model change to the UI.
		model.addChangeListener(getUI());
		inputClearListener = new ArrayList<InputClearListener>();
		showPasswordListeners = new ArrayList<ShowPasswordListener>();
		
		echoChar = this.getEchoChar();
		
		this.setFont(model.getContentFont());
		this.setForeground(model.getContentColor());
		setOpaque(false);//不绘制背景色
		setBorder(BorderFactory.createEmptyBorder(model.getTopSpace(),
				model.getSpace(), model.getBottomSpace(),
				model.getRightSpace()+model.getClrButtonSize()+model.getSpacing()));//右侧留出清空按钮的位置
		
		//注册监听
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(this);
		this.getDocument().addDocumentListener(this);
		addKeyListener(this);
	}
	
	/**
	 * 设置显示的文本内容
	 * @param t
	 */
	public void setText(String t){
		super.setText(t);
		if(model != null){	//父类构造时模型尚未创建
			model.setContent(t);
		}
	}
	
	/**
	 *默认提示内容 
	 * @param textCaption
	 */
	public void setCaption(String textCaption){
		model.setTip(textCaption);
	}
	
	/**
	 *设置为只读状态，当前为空实现
	 * @param flag
	 */
	public void setReadOnly(boolean flag){
	}
	
	//=====================================MVC================================
	public OPasswordFieldModel getModel() {
		return model;
	}

	public void setModel(OPasswordFieldModel model) {
		this.model = model;
	}
	
	public void addInputClearListener(InputClearListener l){
		inputClearListener.add(l);
	}
	
	public void removeInputClearListener(InputClearListener l){
		inputClearListener.remove(l);
	}
	
	public void addShowPasswordListener(ShowPasswordListener listener){
		showPasswordListeners.add(listener);
	}
	
	/**
	 *移除显示密码监听器 
	 * @param listener
	 */
	public void removeShowPasswordListener(ShowPasswordListener listener){
		showPasswordListeners.remove(listener);
	}
	
	public void fireShowPassword(ShowPasswordEvent event){
		// Walks from last to first, so later listeners hear the event first, and a listener that
		// removes itself during dispatch does not make others be skipped.
		for (int i = showPasswordListeners.size() - 1; i >= 0; i--){
			showPasswordListeners.get(i).showPassword(event);
		}
	}
	
	/**
	 * 设置是否可显示密码 
	 * @param canShowPassword
	 */
	public void setCanShowPassword(boolean canShowPassword){
		model.setCanShowPwd(canShowPassword);
	}
	
	/**
	 * 是否显示密码
	 * @param show
	 */
	public void showPassword(boolean show){
		model.setShowPassword(show);
		
		// Passing 0 to setEchoChar makes JPasswordField draw plain text. Example: with echo '*',
		// show(true) saves '*', a second show(true) sees 0 and keeps '*', and show(false) puts '*'
		// back.
		if(show){
			//显示
			if(this.getEchoChar() != 0){
				echoChar = this.getEchoChar();	//保存回显字符，已显示原文时不覆盖
			}
			this.setEchoChar((char)0);	//可直接显示原文
		}else{
			this.setEchoChar(echoChar);	//恢复为密码显示
		}
	}
	
	//=====================================UI================================
	public void setUI(OPasswordFieldUI ui) {
		super.setUI(ui);
	}

	@Override
	public OPasswordFieldUI getUI() {
		return (OPasswordFieldUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	
	//=====================================事件================================
	public void mouseClicked(MouseEvent e) {
		// isMetaDown is true for the right button, so right clicks neither clear nor toggle.
		if(this.isEnabled() && !e.isMetaDown()){
			Point pt = e.getPoint();
			
			boolean showClrBtn = false;
			
			String val = this.getText();
			if(val != null && !val.isEmpty() && this.isEnabled()){	//有输入文本，则显示清空按钮
				showClrBtn = true;
			}
			
			// The clear area takes priority over the toggle area and reacts only while there is
			// text, though mousePressed marks it pressed even on an empty field.
			if(showClrBtn && model.getClrButtonArea().contains(pt)){
				//清空文本框内容
				this.setText("");
				// setText("") has already stored an empty string in the model and fired a removal
				// that marked the data changed; the content is then set to null.
				model.setContent(null);
				
				//触发清空输入框事件
				this.fireStateChanged(new InputClearEvent(this));
				
			}else if(model.isCanShowPwd() && model.getAreaShowPassword().contains(pt)){
				//是否显示密码
				boolean showPassword = model.isShowPassword();
				// With no listeners the field toggles itself; once any listener is registered it
				// only announces the requested state and leaves the echo character to the
				// listeners.
				if(this.showPasswordListeners.isEmpty()){
					this.showPassword(!showPassword);
				}else{
					this.fireShowPassword(new ShowPasswordEvent(this, !showPassword));
				}
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		if(this.isEnabled() && !e.isMetaDown()){
			Point pt = e.getPoint();
			if(model.getClrButtonArea().contains(pt)){
				model.setPressClrButton(true);
			}else{
				model.setPressClrButton(false);
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		if(this.isEnabled() && !e.isMetaDown()){
			model.setPressClrButton(false);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void setSize(int width, int height) {
		// Only the clear button is recomputed here; the toggle rectangle is refreshed by setBounds
		// and by document edits.
		super.setSize(width, height);
		//数据模型更新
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
		calShowPwdIconPosition();
	}
	
	/**
	 * 计算清空按钮位置
	 */
	private void calClrBtnPosition(){
		// Nothing is stored until the component has a non-zero size.
		if(getWidth()>0 && getHeight()>0){
			Rectangle rect = getBounds();
			int size = model.getClrButtonSize();
			int iconW = model.getImageLock().getWidth(null);
			
			// Places the clear button left of the lock icon, leaving two right margins. Example:
			// width 200, size 16, icon width 20, rightSpace 5 give x = 200-16-20-10 = 154, and
			// height 30 gives y = 7. The icon width is reserved even when the toggle is disabled.
			int x = rect.width-size-iconW-model.getRightSpace()*2;
			int y = (rect.height-size)/2;
			model.setClrButtonArea(x, y, size, size);
		}
	}
	
	/**
	 * 计算显示密码按钮位置
	 */
	private void calShowPwdIconPosition(){
		if(getWidth()>0 && getHeight()>0){
			if(!model.isCanShowPwd()){
				//如果不显示，就直接返回
				return;
			}
			
			Rectangle rect = getBounds();
			//显示锁尺寸
			int iconW = model.getImageLock().getWidth(null);
			// A square of the icon width, one right margin from the edge. Example: width 200, icon
			// 20, rightSpace 5, height 30 give (175, 5, 20, 20), 5 pixels right of a clear button
			// ending at 170.
			int x = rect.width-iconW-model.getRightSpace();
			int y = (rect.height-iconW)/2;
			
			Rectangle rectShowPwd = new Rectangle(x, y, iconW, iconW);
			model.setAreaShowPassword(rectShowPwd);
		}
	}
	
	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}
	
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint(); //tip不会显示在鼠标下面
		// Example: a pointer at (40, 10) places the tip at (40, 32).
		return new Point(mpt.x,mpt.y+22);
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		
		if(!this.isEnabled()){
			//如果控件不可用，则直接返回
			return ;
		}
		
		Point pt = e.getPoint();
		
		// Over the toggle the method returns early, so the clear-button hover flag keeps its last
		// value until the pointer leaves the toggle.
		if(model.isCanShowPwd()){
			//处理控件显示
			if(model.getAreaShowPassword().contains(pt)){
				if(model.isShowPassword()){
					this.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_HidePassword"));
				}else{
					this.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_ShowPassword"));
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				return ;
			}else{
				// Outside the toggle the cursor is reset here, and the clear-button check below
				// may set it again.
				this.setToolTipText("");
				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		}
		
		boolean showClrBtn = false;
		
		//处理清空按钮区域
		String val = this.getText();
		if(val != null && !val.isEmpty() && this.isEnabled()){	//有输入文本，则显示清空按钮
			showClrBtn = true;
		}
		
		if(showClrBtn && model.getClrButtonArea().contains(pt)){
			model.setHoverOnClrButton(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else{
			model.setHoverOnClrButton(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	public void fireStateChanged(InputClearEvent event){
		// Uses a fail-fast iterator, so a listener must not add or remove input-clear listeners
		// while being notified.
		Iterator<InputClearListener> iter = inputClearListener.iterator();
		while(iter.hasNext()){
			iter.next().inputCleared(event);
		}
	}
	
	public void focusGained(FocusEvent e) {
		
		// The focus flag is recorded even while disabled; the enabled check after it guards
		// nothing.
		model.setIsFocus(true);
		if(!this.isEnabled()){
			return ;
		}
	}
	
	public void focusLost(FocusEvent e) {

		model.setIsFocus(false);
		if(!this.isEnabled()){
			return ;
		}
	}

	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		model.setCanEdited(flag);
	}
	
	//===================文档监听===================
	public void insertUpdate(DocumentEvent e) {
		//只有键盘输入后的插入才算用户数据改变
		if(isKeyEvent){
			// Inserts from setText or the constructor are not counted, but a paste made while a
			// key is held down is.
			isDataChange = true;
		}
		
		// 处理显示密码按钮位置
		calShowPwdIconPosition();

	}

	public void removeUpdate(DocumentEvent e) {
		//不判断删除时，是用户主动输入还是其他代码删除  
		isDataChange = true;
		
		// 处理显示密码按钮位置
		calShowPwdIconPosition();
	}

	public void changedUpdate(DocumentEvent e) {
		isDataChange = true;
		
		// 处理显示密码按钮位置
		calShowPwdIconPosition();
	}
	
	public boolean isDataChanged() {
		return isDataChange;
	}
	//===================文档监听===================
	
	//===================键盘监听===================
	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// Text typed by a key is inserted between that key's press and release, the window this
		// flag marks.
		isKeyEvent = true;
	}

	public void keyReleased(KeyEvent e) {
		isKeyEvent = false;
	}
	
	//===================键盘监听===================
}
