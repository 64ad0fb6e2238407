/*
 * Base Swing panel for a tool that opens a file path. Subclasses implement openTool and may
 * override closeTool, saveTool and isModify. The base keeps a listener list and swaps the panel's
 * content between a waiting component, the working component and an error label. ToolManager
 * creates each pane, listens to it, and later detaches and calls closeTool.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public abstract class OBaseToolPane extends JPanel {

	protected String id;
	protected String name;
	protected String path;
	protected String filePath;

	protected List<ToolListener> listeners;
	
	protected OWaiting waitingpane;
	protected JLabel error;

	protected ToolManager toolmanager = ToolManager.getToolManager();
	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	protected Logger logger = OriLog.getLogger(OBaseToolPane.class);

	public OBaseToolPane() {
		setBackground(adapter.getGlobalColor("WHITE"));
		listeners = new ArrayList<ToolListener>();
	}

	//在工具内打开指定位置的文件
	public abstract void openTool(String path);

	//在工具内关闭当前已打开的东西
	public void closeTool() {
	}

	//在工具内保存当前的编辑器内容
	public void saveTool() {

	}

	//判断当前工具内的文件是否有更改
	public boolean isModify() {
		return false;
	}

	//添加工具监听器
	public void addToolListener(ToolListener listener) {
		// Listeners are compared with equals, so adding one twice keeps a single entry and a
		// single notification.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	//移除工具监听器
	public void removeToolListener(ToolListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	//通知所有的工具监听器
	public void fireToolListener(ToolEvent e) {
		// Listeners are called in the order added, on the calling thread. A listener that adds or
		// removes listeners of this pane from stateChanged would make this loop throw
		// ConcurrentModificationException.
		for (ToolListener li : listeners) {
			li.stateChanged(e);
		}
	}
	
	//显示一个等待进度框
	public void showWaitingPane(){
		//显示一个等待框
		waitingpane = waitingpane = new OWaiting(adapter.getGlobalString("ToolManager_LoadWaiting"));
		// There is no removeAll here, so whatever the panel already holds stays next to the
		// waiting component.
		add(waitingpane,BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	
	//显示工作面板
	public void showToolPane(Component comp){
		// A null component, or one that already has a parent (including this panel), leaves the
		// current content unchanged.
		if(comp == null || comp.getParent() != null)
			return;
		removeAll();
		add(comp,BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	
	//显示错误信息
	public void showErrorMsgPane(String msg){
		error  = new JLabel();
		error.setHorizontalAlignment(JLabel.CENTER);
		error.setIconTextGap(10);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		error.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")));
		removeAll();
		error.setText(msg);
		add(error, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
