/*
 * A white BorderLayout panel whose center shows one content at a time: an editor component, an
 * error or warning tip, or a waiting pane, each switch removing what was there before. The
 * constructor reads spacing and title-bar height from UIAdapterUtil, then runs initComponents,
 * calParameters and addComponents in that order, because the last two use the buttons and toolbars
 * the first creates. An import button and a maximize/minimize toggle are wired to actionPerformed
 * through the "open" and "maxandmin" commands. The loading flag records whether the waiting pane
 * is showing; the file-related methods have empty bodies here.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeSupport;
import com.dordenia.framework.tool.toolmanager.OToolTipPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

public class EditorPane extends BasePanel implements ActionListener {
	private OToolBar leftToolBar;
	private OToolBarButton importBtn;//导入
	private OToolBar rightToolBar;
	private OToolBarButton maxAndMinBtn;
	private boolean editable = true; // 编辑区是否可编辑
	private int toolBarHeight;
	private boolean max = false;
	private int space;
	UIAdapterUtil adapter;
	Image[] fullIcon;
	Image[] smallIcon;
	Image[] importIcon;//导入
	/**
	 * Index 0 is the import command and index 1 the toggle command; actionPerformed compares
	 * against these same entries, so reordering them swaps the buttons' actions.
	 */
	private String[] commands = {"open","maxandmin"};
	protected OWaiting waitingpane;
	private OToolTipPane errorTipPane;
	private OToolTipPane warnTipPane;
	/**
	 * Set true only by showWaitingPane; each other content-switching method sets it false.
	 */
	protected Boolean loading = false;
	protected CustomChangeSupport customSupport = new CustomChangeSupport();//自定义事件监听

	/**
	 * 编辑器状态
	 */
	public enum EditorState {
		INIT,
		START,
		LOADING,
		END
	}

	public EditorPane() {
		super();
	    adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		// Toolbar height is the title-bar height plus 10 pixels; calParameters derives the button
		// size from it.
		toolBarHeight = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") + 10;
		setLayout(new BorderLayout());
		this.setBackground(adapter.getGlobalColor("WHITE"));
		// Order matters: calParameters and addComponents dereference the buttons and toolbars that
		// initComponents creates, and would throw NullPointerException if run first.
		initComponents();
		calParameters();
		addComponents();
	}

	/**
	 * 创建图标、提示面板、工具栏及导入和最大化最小化按钮
	 */
	public void initComponents() {	
		//创建按钮
		fullIcon = new Image[]{adapter.getGlobalImage("/basic/editor/fullscreen_enabled.png"),adapter.getGlobalImage("/basic/editor/fullscreen_enabled.png"),adapter.getGlobalImage("/basic/editor/fullscreen_enabled.png")};
		smallIcon = new Image[]{adapter.getGlobalImage("/basic/editor/autoscreen_enabled.png"),adapter.getGlobalImage("/basic/editor/autoscreen_enabled.png"),adapter.getGlobalImage("/basic/editor/autoscreen_enabled.png")};
		importIcon = new Image[]{adapter.getGlobalImage("/basic/editor/import_enabled.png"),adapter.getGlobalImage("/basic/editor/import_enabled.png"),adapter.getGlobalImage("/basic/editor/import_enabled.png")};
		//等待控件
		waitingpane = new OWaiting(adapter.getLocalString("CompositeEditor_EditorPane_LoadWaiting"));
		errorTipPane = new OToolTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")));
		warnTipPane = new OToolTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
		//主要按钮创建模块
		leftToolBar = new OToolBar();
		rightToolBar = new OToolBar();
		importBtn = new OToolBarButton();
		importBtn.setActionCommand(commands[0]);
		importBtn.addActionListener(this);
		importBtn.setButtonIcons(this.importIcon);
		maxAndMinBtn = new OToolBarButton();
		maxAndMinBtn.setActionCommand(commands[1]);
		maxAndMinBtn.addActionListener(this);
		// The toggle starts with the full-screen icon, matching max starting as false.
		maxAndMinBtn.setButtonIcons(this.fullIcon);
	}

	/**
	 * 获取各部分参数
	 */
	public void calParameters() {
		// Buttons are square, the toolbar height less one spacing on each side; e.g. height 30 and
		// spacing 5 give 20-pixel buttons, and vOffset (30-20)/2 = 5 centres them vertically.
		int btnWidth = toolBarHeight - 2*space;
		importBtn.setPreferredSize(new Dimension(btnWidth, btnWidth));
		maxAndMinBtn.setPreferredSize(new Dimension(btnWidth, btnWidth));
		importBtn.setSize(new Dimension(btnWidth, btnWidth));
		maxAndMinBtn.setSize(new Dimension(btnWidth, btnWidth));
		int vOffset = (toolBarHeight - btnWidth)/2;//按钮在工具栏中上下居中
		leftToolBar.setLayout(new FlowLayout(FlowLayout.LEFT,space,vOffset));
		rightToolBar.setLayout(new FlowLayout(FlowLayout.RIGHT,space,vOffset));
	}

	/**
	 * 添加按钮到各容器中
	 */
	public void addComponents() {
		leftToolBar.add(importBtn);
		rightToolBar.add(maxAndMinBtn);
	}

	// 允许获取焦点
	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	/**
	 * 设置编辑器是否可编辑
	 * 
	 * @param editable
	 *            boolean。
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * 增加编辑渲染器
	 */
	public void addUnstrcEditor(Component comp) {
		// A null component, or one already inside a container, is ignored, leaving the current
		// content and the loading flag untouched.
		if(comp == null || comp.getParent() != null) return;
		loading = false;
		// removeAll clears every child, so only one center content exists at a time; revalidate
		// and repaint are needed for Swing to lay out and draw the change.
		removeAll();
		add(comp, BorderLayout.CENTER);
		revalidate();
        repaint();
	}
	public void showErrorMsgPane(String msg){
		loading = false;
		removeAll();
		errorTipPane.setText(msg);
		add(errorTipPane,BorderLayout.CENTER);
		revalidate();
        repaint();
	}
	public void showWarnMsgPane(String msg){
		loading = false;
		removeAll();
		warnTipPane.setText(msg);
		add(warnTipPane,BorderLayout.CENTER);
		revalidate();
        repaint();
	}
	public void showWaitingPane(){
		loading = true;
		removeAll();
		add(waitingpane,BorderLayout.CENTER);
		revalidate();
        repaint();
	}
	/**
	 * 获取编辑器
	 */
	public Component getUnstrcEditor() {
		// 获取组件中实际的编辑器个数
		int count = this.getComponentCount();
		// 获取toolbar以外的对象
		for (int i = 0; i < count; i++) {
			// Returns the first child that is not an OToolBar, which after the show methods may be
			// a tip or waiting pane rather than an editor; null when the panel is empty.
			if (!(this.getComponent(i) instanceof OToolBar)) {
				return this.getComponent(i);
			}
		}
		return null;
	}

	/**
	 * 可编辑
	 * 
	 * @return boolean。
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * 获取toolbar高度
	 */
	public int getToolBarHeight() {
		return toolBarHeight;
	}

	/**
	 * 按最大最小化状态切换按钮图标
	 * 
	 * @param max
	 */
	public void sizeChanged(boolean max) {
		if (max) {
			this.maxAndMinBtn.setButtonIcons(this.smallIcon);
		} else {
			this.maxAndMinBtn.setButtonIcons(this.fullIcon);;
		}
	}
	
	
	public OToolBarButton getMaxAndMinBtn() {
		return maxAndMinBtn;
	}

	public void setMaxAndMinBtn(OToolBarButton maxAndMinBtn) {
		this.maxAndMinBtn = maxAndMinBtn;
	}

	public OToolBarButton getImportBtn() {
		return importBtn;
	}

	public void setImportBtn(OToolBarButton importBtn) {
		this.importBtn = importBtn;
	}

	public boolean isMax(){
		return max;
	}
	
	public void setMax(boolean max){
		this.max = max;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(this.commands[0])){
			this.createFileChooseDialog();			
		}else if(e.getActionCommand().equals(this.commands[1])){
			// sizeChanged gets the new state before setMax flips it: from max=false a click shows
			// the auto-screen icon and then sets max to true.
			this.sizeChanged(!this.isMax());
			this.setMax(!this.isMax());
		}
	}
	
	
	public CustomChangeSupport getCustomSupport() {
		return customSupport;
	}

	/**
	 * 创建文件选择对话框
	 */
	public void createFileChooseDialog(){
	}
	
	/**
	 * 获取文件选择面板
	 */
	private void createFileChooser(){
	}
	
	public FileNameExtensionFilter getFileNameExtensionFilter(){
		return null;
	}
	/**
	 * 读取文件资源
	 */
	public void LoadFile(String path){
		
	}
	
	/**
	 * 释放内存
	 */
	public void freeMemory(){
		// Only asks the JVM for a garbage collection; no references are released here.
		System.gc();
	}
}
