/*
 * Provides a base for single-field input dialogs: a prompt label, a text field, an error label and
 * a second tip label, plus OK and Cancel buttons. Every edit to the field runs isBtnOkEnable. That
 * method passes the trimmed text to the subclass's checkString and sets which hint label shows and
 * whether OK is enabled. OK and Cancel both close the dialog unless a subclass overrides
 * btnOkClick or btnNoClick. An OWaiting panel installed as the glass pane can be shown with
 * showWaiting, and lockFrame moves focus to the field shortly after the frame is locked.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaiting;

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
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Subclasses supply the validation rule through checkString and may fill the extra tip label
 * through getOtherTipLabel.
 */
public abstract class ONameEditDialog extends ONormalFrame implements DocumentListener,ActionListener{

	private String tipString; // 输入框上面的提示文字
	private String checkString; // 检查出错时候的提示文字
	
	private JLabel textLabel; // 上面的提示文字
	private JLabel checkLabel; // 下面的错误提示文字
	private OTextField textField; // 文本输入框
	private JLabel otherTipLabel; // 其他提示文字
	
	private String textBtnOk;//按钮文字－确定
	private String textBtnNo;//按钮文字－取消
	
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private OWaiting waiting;

	/**
	 * Reassigned on every lockFrame call; the listener below reads this field when it fires.
	 */
	Timer timer;
		
	public ONameEditDialog(String title, String frameClass, String tipString, String checkString) {
		super(title, frameClass, true, new boolean[] { true, true, false });
		this.tipString = tipString;
		this.checkString = checkString;
		setMaximizable(false);
		setIconifiable(false);
		// Must run after tipString and checkString are assigned, because initComp copies them into
		// the labels.
		initComp();
	}
	
	@Override
	public void lockFrame(OBaseFrame lockFrame) {
		super.lockFrame(lockFrame);
		// 延迟100毫秒后让输入框获取焦点
		timer = new Timer(100, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				textField.requestFocusInWindow();
				timer.stop();
			}
		});
		timer.start();
	}
	
	public ONameEditDialog(String title, String tipString, String checkString) {		
		this(title, "OISEditor", tipString, checkString);
		// Unlike the four-argument constructor, this one uses the "OISEditor" frame class and sets
		// the dialog size from the local size table.
		setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));	
	}
	
	/** 
	 * textField内容变化后，调用此方法确定按钮是否可用 
	 * i)情况一：输入框不为空，且检查通过。 此时，隐藏错误提示，显示其他提示，确定按钮可用
	 * ii)情况二：输入框不为空，但检查不通过。此时，显示错误提示，隐藏其他提示，确定按钮禁用
	 * iii)情况三：输入框为空。此时，隐藏错误提示，显示其他提示，确定按钮禁用
	*/
	public void isBtnOkEnable(){
		// Trimming makes whitespace-only input count as empty, and checkString only ever sees the
		// trimmed text.
		String str = textField.getText().trim();
		
		// 情况三
		if (str == null || str.isEmpty()) {
			getBtnYes().setEnabled(false);
			checkLabel.setVisible(false);
			otherTipLabel.setVisible(true);
		} else {			
			boolean flag = checkString(str);
			
			// 情况一
			if (flag) {
				checkLabel.setVisible(false);
				otherTipLabel.setVisible(true);
				getBtnYes().setEnabled(true);
			} else if(!flag) { // 情况二
				checkLabel.setVisible(true);
				otherTipLabel.setVisible(false);
				getBtnYes().setEnabled(false);
				getFuncpane().repaint();
				repaint();
			}
		}
	}
	
	/** 
	 * 用来检查字符串的合法性
	*/
	abstract public boolean checkString(String str);
	
	/** 
	 * 初始化 ui 组件, 在pane上面贴label文字和文本输入框，然后设置按钮栏和等待提示
	*/
	private void initComp() {
		// 标题
		textLabel = new JLabel(tipString);
		textLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		
		// 输入框
		textField = new OTextField();
		// 变化的时候检查输入是否合法
		textField.getDocument().addDocumentListener(this);
		
		// 错误提示文字
		checkLabel = new JLabel();
		// The adapter's image must be a BufferedImage, or this cast throws ClassCastException.
		BufferedImage img = (BufferedImage)adapter.getGlobalImage("/basic/widget/input_error.png");
		checkLabel.setIcon(new ImageIcon(img));
		checkLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		checkLabel.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		checkLabel.setText(checkString);
		
		// 其他提示label
		otherTipLabel = new JLabel();
		// Both hint labels start hidden. The tip label first appears on the first edit, because
		// every branch of isBtnOkEnable sets it.
		otherTipLabel.setVisible(false);
		
		JPanel pane = new JPanel();
		pane.setOpaque(false);
		// 设置自定义的layout
		pane.setLayout(new OAlertPanelLayout());
		pane.add(textLabel);
		pane.add(textField);
		pane.add(checkLabel);
		pane.add(otherTipLabel);
		
		checkLabel.setVisible(false);
		// 设置 workpane
		setWorkPane(pane);
		
		initBottom();
		
		// Waiting panel example: on a 1200x900 frame it is 400x180, placed at x=(1200-400)/2=400
		// and y=(900-180)/3=240. It stays hidden until showWaiting is called.
		waiting = new OWaiting("");
		
		int frameWidth = adapter.getFrameWidth();
		int frameHeight = adapter.getFrameHeight();
		int width = frameWidth/3;
		int height = frameHeight/5;
		waiting.setBounds((frameWidth-width)/2, (frameHeight-height)/3, width, height);
		waiting.setVisible(false);
		setGlassPane(waiting);
	}
	
	/** 
	 * 设置底部按钮文字和监听
	*/
	private void initBottom() {
		// When no button text was set, the localized defaults are used. Because initComp runs from
		// the constructor, these fields are still null at this point.
		if (textBtnOk == null) {
			textBtnOk = adapter.getLocalString("Pips_Warn_Go");
		}
		
		if (textBtnNo == null) {
			textBtnNo = adapter.getLocalString("Pips_Warn_Cancel");
		}
		getBtnYes().setText(textBtnOk);
		getBtnNo().setText(textBtnNo);
		// 初始时不可用
		getBtnYes().setEnabled(false);
		// The dialog listens to both buttons itself, and actionPerformed dispatches on the event
		// source.
		getBtnYes().addActionListener(this);
		getBtnNo().addActionListener(this);
	}
	
	/** 
	 * 显示或隐藏等待提示
	 */
	public void showWaiting(String waitTip,boolean show) {
		waiting.getModel().setTips(waitTip);
		waiting.setVisible(show);
	}
	
	/*按钮监听*/
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Events from any other source are ignored.
		if (source.equals(getBtnYes())) {
			btnOkClick();
		}else if(source.equals(getBtnNo())){
			btnNoClick();
		}
	}
	
	/** 
	 * 点击确定键后执行的,可被子类重写 
	*/
	public void btnOkClick(){
		close();
	}
	
	/** 
	 * 点击取消键后执行的,可被子类重写
	*/
	public void btnNoClick(){
		close();
	}

	/**
	 * setInput("") can fire the document listener and run isBtnOkEnable. The steps after it then
	 * force the final state: the original error text is restored, in case a subclass changed it
	 * through getCheckLabel, the error label is hidden and OK is disabled.
	 */
	public void resetDialog() {
		setInput("");
		checkLabel.setText(checkString);
		checkLabel.setVisible(false);
		getBtnYes().setEnabled(false);
	}

	/**
	 * All three document events are routed to the same check, so any edit re-validates the field.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		isBtnOkEnable();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		isBtnOkEnable();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		isBtnOkEnable();
	}

	/** 
	 * 获取输入框内输入的文本
	*/
	public String getInput() {
		// Returns the raw text, which is not trimmed the way it is during validation.
		return textField.getText();
	}
	
	public void setInput(String text) {
		textField.setText(text);
	}
	
	public JLabel getCheckLabel() {
		return checkLabel;
	}
	
	public JLabel getOtherTipLabel() {
		return otherTipLabel;
	}

	/** 
	 * 按 workpane 大小比例摆放提示文字、输入框和错误提示的布局
	*/
	public class OAlertPanelLayout implements LayoutManager{
		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Reports a fixed size whatever the content.
			Dimension dim = new Dimension(1000, 1000);
			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			// 要布置的地方的大小
			Dimension d = getWorkpane().getSize();
			// Example with a 400x250 work pane: x=40 for every row; prompt at y=50 (w 360, h 50),
			// field at y=100 (w 240), error at y=155, tip at y=200. The error and tip rows overlap
			// by 5 pixels, and isBtnOkEnable shows at most one of them.
			textLabel.setBounds(d.width/10, d.height/5, d.width*9/10, d.height/5);
			textField.setBounds(d.width/10, d.height*2/5, d.width*6/10, d.height/5);
			checkLabel.setBounds(d.width/10, d.height*3/5+5, d.width*9/10, d.height/5);
			otherTipLabel.setBounds(d.width/10, d.height*4/5, d.width*9/10, d.height/5);
		}
	}
}
