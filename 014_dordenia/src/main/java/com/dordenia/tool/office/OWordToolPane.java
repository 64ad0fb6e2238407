/*
 * Hosts the embedded Word viewer in a tool pane and maps the code returned by
 * OOfficeExplorer.loadDocument to the viewer or to a tip pane. openTool records the path and
 * queues task on the Swing event thread; task loads the document, keeps the code in loadResult and
 * chooses a pane, and the message panes read that code for their text. Buttons on the tips retry,
 * force a load without checks, or open the settings or browser applications. A closed native
 * interface swaps the content for a help tip. closeTool stops listening, closes the editor and
 * sets it to null.
 */
package com.dordenia.tool.office;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/*
 * Word加载总控
 */
public class OWordToolPane extends OBaseToolPane implements NativeInterfaceListener {
	
	//具体office 工具
	private OOfficeExplorer editor;
	/**
	 * Holds the code from the latest loadDocument call; the no-argument panes depend on it, so
	 * they are meaningful only after task has run.
	 */
	private int loadResult = 0;
	
	/*
	 * OWord渲染层 初始化工作 1 界面布局 2 显示等待界面并注册本地接口监听
	 */
	public OWordToolPane() {
		// Built in the constructor so openTool can test it; after closeTool nulls it, openTool
		// shows an initialization failure instead.
		editor = new OOfficeExplorer();
		this.setLayout(new BorderLayout());
		showWaitingPane();
		// Undone in closeTool.
		NativeInterface.addNativeInterfaceListener(this);
	}

	/*
	 * open 加载word文档并显示;
	 */
	public void openTool(String path){
		// A null or empty path is logged and ignored; the current content is left as is.
		if (path == null || path.equals("")) {
			logger.error(adapter.getLocalString("FilePath_NULL"));
			return;
		} else {
			if (editor == null) {
				logger.error(adapter.getLocalString("Tool_Init_Fail"));
				showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
				return;
			} else {
				// Set before queuing because task and checkWordOpenInDesktop both read filePath.
				filePath = path;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						task();
					}
				});
			}
		}
	}
	
	/*
	 * 加载文档并根据结果显示对应界面
	 */
	private void task(){
		loadResult = this.editor.loadDocument(filePath);
		// Code 1 shows and refreshes the viewer, then checks desktop windows; codes without a
		// branch of their own become a helper message under the "Word" label.
		if (loadResult == 1) {
			showToolPane(this.editor);
			this.editor.refresh();
			checkWordOpenInDesktop();
		} else if (loadResult == 8) {
			showFirstNotifiedPane();
		} else if (loadResult == 10) {
			showChangeSetPane();
		} else if (loadResult == 6) {
			showErrorMsgPane();
		} else if (loadResult == 9) {
			showNoInstallAll();
		} else {
			showErrorMsgPane(DsoDocObjHelper.getInstance()
					.getMessage(loadResult, "Word"));
			logger.error("OfficeWordEditor LoadUnstruData Failed:"
					+ DsoDocObjHelper.getInstance().getMessage(loadResult,
							"Word"));
		}
	}
	
	/*
	 * 检查文档是否在桌面窗口中打开，是则显示帮助提示
	 * */
	private void checkWordOpenInDesktop() {
		logger.info("start checkWordOpenInDesktop ");
		// Runs after the current event completes, so the viewer is already shown; the native check
		// receives just the file name as the window name.
		SwingUtilities.invokeLater(()-> {
			ONativeFunctions nat = new ONativeFunctions();
			File file = new File(this.filePath); 
			String winname = file.getName();
			boolean openInDesktop = nat.isWordInDesktopWindow(winname);
			logger.info(winname+" isInDesktopWindow "+openInDesktop);
			if(openInDesktop){
				showOpenHelpPane();
			}
		});
	}

	public void showOpenHelpPane(){
		// Message 11 under the "Word" label, shown as an error tip over the parent frame.
		String alertMsg = DsoDocObjHelper.getInstance().getMessage(11, "Word");
		DsoDocObjHelper.getInstance().showOfficeOpenErrorTip(alertMsg, FrameUtil.getParentFrame(this));
	}
	
	//业务代码
	public void showNativeInterfaceClosedPane(){
		OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
				adapter.getGlobalImage("/basic/dialog/warning.png")),
				DsoDocObjHelper.getInstance().getMessage(12, "Word"),
				adapter.getLocalString("Common_Button_Help"));
		pane.getbYes().addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {

				DsoDocObjHelper.getInstance().showOfficeOpenHelpFrame(FrameUtil.getParentFrame(OWordToolPane.this));
			}
		});
		
		// Every pane swap follows the same order: clear, add at the center, revalidate for layout,
		// repaint for the image.
		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}
	
	public void showErrorMsgPane() {
		OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
				adapter.getGlobalImage("/basic/dialog/warning.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
				adapter.getLocalString("Office_Btn_Continue"));

		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Continue loads through load alone, skipping the environment and conflict checks
				// of loadDocument.
				editor.load(filePath);
				removeAll();
				showToolPane(editor);
				// With the Word flag cleared, later loadDocument calls for Word extensions read
				// firstNotify as false and no longer return code 6.
				if(ToolManager.getToolManager().isWordFlag()){
					ToolManager.getToolManager().setWordFlag(false);
				}
				editor.refresh();
				checkWordOpenInDesktop();
			}
		});

		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}
	
	public void showFirstNotifiedPane() {

		OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
				adapter.getGlobalImage("/basic/dialog/information.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
				adapter.getGlobalString("Global_Topic_Setting"),
				adapter.getGlobalString("Global_Button_Know"));

		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				openSettingApp();
			}
		});

		pane.getbNo().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Reruns task on the event thread; loadDocument runs again and appends the path to
				// the shared opened list a second time.
				removeAll();
				task();
			}
		});

		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	public void showChangeSetPane() {
		OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
				adapter.getGlobalImage("/basic/dialog/information.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
				adapter.getGlobalString("Global_Topic_Setting"));

		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				openSettingApp();
			}
		});

		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	public void showNoInstallAll() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(
						adapter.getGlobalImage("/basic/dialog/information.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
				adapter.getGlobalString("ToolManager_Download_WPS"));

		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				openBrowserApp();
			}
		});

		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	private void openSettingApp() {
		 HashMap<String,Object> msg = new HashMap();
		 msg.put("itemid", "OriOffice.ToolSettingPage");
		 OAppManager.getInstance().execAction("OriSetting","selectLeftMenuItem", new Object[]{ msg},true);
	}

	private void openBrowserApp() {
		// The browser is launched first, then told to visit the site string.
		OAppManager.getInstance().execApplication("OriWebBrowser",new Object[] {false});
		String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
		OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[] { webSite },true);
	}

	public void saveTool(){
		// Both saveTool and isModify use editor, so they are valid only before closeTool.
		editor.save();
	}
	
	public boolean isModify(){
		return this.editor.isDirty();
	}
	
	public void closeTool() {
		// Removing the listener first means a later interface close no longer rebuilds this pane
		// after the editor is gone.
		NativeInterface.removeNativeInterfaceListener(this);
		this.editor.close();
		this.editor = null;
	}

	public void nativeInterfaceInitialized() {
	}

	public void nativeInterfaceOpened() {
	}

	public void nativeInterfaceClosed() {
		// Swaps out any current content, including the viewer, for the closed-interface tip.
		showNativeInterfaceClosedPane();
	}

}
