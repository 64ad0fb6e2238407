/*
 * Wraps a native office document control, OOfficeExplorer, as a spreadsheet editor panel. The
 * constructor sets up according to EditorState. INIT copies a workbook from the config folder to a
 * temp file and loads it, LOADING shows a waiting pane, and END just adds the control. setValue
 * loads a path and uses the result code either to install the control and send LOAD_SUCCESS to
 * UnstruEditorListeners, or to swap in an OfficeTipPane with settings, browser, retry or continue
 * actions. getValue saves and describes the file, and the file timestamp taken after each load or
 * save backs isDirty.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.office.OOfficeExplorer;
import com.dordenia.tool.office.OfficeTipPane;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class OfficeExcelEditor extends EditorPane implements
		CommonEditor, IUnstruEditor, AutoSaveSupport {

	private static Logger logger = Logger.getLogger(OfficeExcelEditor.class);

	private OOfficeExplorer editor;

	private String filePath;

	/**
	 * Set by the constructor and by the setters; completeLoad moves it to END. Nothing else in
	 * this class reads it except the getter.
	 */
	private EditorState editorState;
	
	/**
	 * Holds the last code from editor.loadDocument. The tip panes use it to look up their message
	 * text, so it must be set before any show*Pane method is called; its default is 0.
	 */
	private int loadResult = 0;
	
	private List<UnstruEditorListener> listeners;
	
	/**
	 * The file's last-modified time recorded after a load or save. A value of 0 means nothing was
	 * recorded, and isDirty then relies only on the editor's own flag.
	 */
	private long modifyTime;
	
	public OfficeExcelEditor(EditorState state) {
		editorState = state;
		editor = new OOfficeExplorer();
		// state must be non-null, since equals is called on it.
		if (state.equals(EditorState.INIT)) {
			addUnstrcEditor(editor);
			loadNewDocument();
			// loadNewDocument has just set filePath, so this records the timestamp of the freshly
			// copied workbook.
			modifyTime = new File(filePath).lastModified();
		} else if (state.equals(EditorState.LOADING)) {
			showWaitingPane();
		} else if (state.equals(EditorState.END)) {
			addUnstrcEditor(editor);
			// filePath has not been assigned during construction, so this branch yields 0.
			modifyTime = filePath == null ? 0 : new File(filePath).lastModified();
		}
		
		listeners = new ArrayList<UnstruEditorListener>();
	}

	public void setValue(final Object data) {
		// Rejects null, empty text and the JSONObject.NULL sentinel; any other object's toString
		// is used as the path.
		if (data != null && data.toString().length() != 0 && data != JSONObject.NULL) {
			filePath = data.toString();
			// filePath is overwritten before this check. A dot must appear after the first
			// character: "a.xlsx" loads, while ".xlsx" or "data" are skipped silently and no event
			// is fired.
			if (filePath.indexOf(".") > 0) {
				loadResult = editor.loadDocument(filePath);
				// Code 1 takes the success path. removeAll clears any waiting or tip pane, the
				// control is re-added, the timestamp is recorded and LOAD_SUCCESS is fired.
				if (loadResult == 1) {
					removeAll();
					addUnstrcEditor(editor);
					modifyTime = new File(filePath).lastModified();
					fireUnstruEditorStateChanged(new UnstruEditorEvent(this, UnstruEditorEvent.LOAD_SUCCESS));
				} else if (loadResult == 8) {
					showFirstNotifiedPane();
				} else if (loadResult == 10) {
					showChangeSetPane();
				} else if (loadResult == 6) {
					showErrorMsgPane();
				} else if (loadResult == 9) {
					showNoInstallAll();
				} else {
					// Any other code shows its message, logs it and fires LOAD_FAILED.
					showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
					
					logger.error("OfficeExcelEditor LoadUnstruData Failed:" + 
							DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
					
					fireUnstruEditorStateChanged(new UnstruEditorEvent(this, UnstruEditorEvent.LOAD_FAILED));
				}
			}
		}
	}
	
	public void showErrorMsgPane() {
		// The message text comes from DsoDocObjHelper, keyed by loadResult and "Excel".
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
                adapter.getLocalString("ToolManager_Btn_Continue"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Continue uses editor.load, which ignores the result code. It then repeats the
				// success-path install and clears ToolManager's Excel flag if that flag is set.
				editor.load(filePath);
				removeAll();
				addUnstrcEditor(editor);
				modifyTime = new File(filePath).lastModified();
				fireUnstruEditorStateChanged(new UnstruEditorEvent(
						OfficeExcelEditor.this, UnstruEditorEvent.LOAD_SUCCESS));
				if (ToolManager.getToolManager().isExcelFlag()) {
					ToolManager.getToolManager().setExcelFlag(false);
				}
			}
		});
		
		// Among the show methods, only this one clears the inherited loading field.
		loading = false;
		removeAll();
		add(pane, "Center");
		// After children are swapped in a displayed container, revalidate and repaint are needed
		// so the new pane is laid out and drawn.
		revalidate();
		repaint();
	}
	
	public void showFirstNotifiedPane() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
                adapter.getGlobalString("Global_Topic_Setting"),
                adapter.getGlobalString("Global_Button_Know"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				openSettingApp();
			}
		});
		pane.getbNo().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				removeAll();
				// Retries the whole load; if the same code comes back, this pane is shown again.
				setValue(filePath);
			}
		});
		removeAll();
		add(pane, "Center");
		revalidate();
		repaint();
	}

	public void showChangeSetPane() {
		OfficeTipPane pane = new OfficeTipPane(
						new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
		                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
		                adapter.getGlobalString("Global_Topic_Setting"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				openSettingApp();
			}
		});
		removeAll();
		add(pane, "Center");
		revalidate();
		repaint();
	}

	public void showNoInstallAll() {
		OfficeTipPane pane = new OfficeTipPane(
						new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
		                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
		                adapter.getGlobalString("ToolManager_Download_WPS"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				openBrowserApp();
			}
		});
		removeAll();
		add(pane, "Center");
		revalidate();
		repaint();
	}
	
	private void openSettingApp() {
		Object[] param = null;
		HashMap<String,Object> msg = new HashMap<String,Object>();
		// The map is the single argument of the selectLeftMenuItem action, and itemid names the
		// page to select.
		msg.put("itemid", "OriOffice.ToolSettingPage");
		param = new Object[]{msg};
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", param,
                true);
	}
	
	private void openBrowserApp() {
		Object[] param = null;
		// The browser application is started before the visitPage action is sent to it, with the
		// address taken from a localized string.
		OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]{false});
		String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
		param = new Object[]{webSite};
		OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", param, true);
	}

	public Object getValue() {
		// Saving first makes the timestamp and size reflect the saved file. Refreshing modifyTime
		// here resets isDirty's file comparison. The format is the lower-cased extension, so
		// ".XLSX" gives "xlsx".
		editor.save();
		modifyTime = new File(filePath).lastModified();
		UnstruData unstruData = new UnstruData();
		unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
		unstruData.setPath(filePath);
		unstruData.setSize(OFileTool.getFileSize(filePath));
		return unstruData;
	}

	private void loadNewDocument() {
		// Paths are built with Windows-style separators under the working directory.
		File folder = new File(System.getProperty("user.dir") + "\\tmpdata\\");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		String srcFile = System.getProperty("user.dir") + "\\config\\office.xlsx";
		// The name is the current epoch milliseconds followed by ".xlsx", so each new document
		// gets its own file.
		filePath = System.getProperty("user.dir") + "\\tmpdata\\"
				+ String.valueOf(System.currentTimeMillis()) + ".xlsx";
		try {
			OFileTool.copyFile(new File(srcFile), new File(filePath));
		} catch (IOException ex) {
			// A copy failure is only logged, and editor.load still runs on the target path.
			logger.error(ex.getMessage());
		}
		editor.load(filePath);
		
	}

	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter(UIAdapterUtil.getInstance()
				.getLocalString(
						"ISEditor_ExcelEditor_FileNameExtensionFilter_Desc"),
				"xls", "xlsx", "xlsm");
	}

	public void LoadFile(String path) {
		// The file is checked before setValue; if it fails, an error dialog is shown and nothing
		// is loaded.
		if (FileValidator.isValidateMsOffice(path)) {
			setValue(path);
		} else {
			FileValidator.showErrorDialog(this);
		}
	}

	public void closeEditor() {
		this.editor.close();
		// Afterward, refreshOffice's null check makes it skip the refresh.
		this.editor = null;
	}


	public void completeLoad() {
		this.editorState = EditorState.END;
	}

	public EditorState getEditorState() {
		return this.editorState;
	}

	public void setEditorState(EditorState editorState) {
		this.editorState = editorState;
	}

	public void reLayout() {
	}

	public void refreshOffice() {
		// The refresh is deferred to the event dispatch thread, and editor is read only when it
		// runs, so a close in between is caught by the null check.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (editor != null) {
					editor.refresh();
				}
			}
		});
	}

	/**
	 * For example, if the editor flag is false, modifyTime is 1000 and the file now reports 2000,
	 * the result is true because the file changed outside the editor.
	 */
	public boolean isDirty() {
		//没有记录文件修改时间时，只依据编辑器的修改标记
		if (modifyTime == 0) {
			return editor.isDirty();
		} else {
			//编辑器未标记修改时，再比较文件的修改时间
			return (editor.isDirty()) ? editor.isDirty() 
					: (modifyTime != new File(filePath).lastModified());
		}
	}

	public void addLayoutTplListener(Object listener, String eventType) {
		// instanceof already fails for null. A listener is added only if it is not yet registered
		// and ReflectUtil finds eventType as a method of UnstruEditorListener, such as
		// "loadUnstruDataCompleted".
		if (listener != null && listener instanceof UnstruEditorListener) {
			if (!listeners.contains((UnstruEditorListener) listener)
					&& ReflectUtil.containsMethod(UnstruEditorListener.class,
							eventType)) {
				this.addUnstruEditorListener((UnstruEditorListener) listener);
			}
		}
	}
	
	public void clearDirty() {
		
	}
	
	public int getDelayTime() {
		return 500;
	}
	
	public void addUnstruEditorListener(UnstruEditorListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeUnstruEditorListener(UnstruEditorListener listener) {
		this.listeners.remove(listener);
	}
	
	public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
		// Success and failure both arrive through loadUnstruDataCompleted, and only the event's
		// type tells them apart.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
   }

	@Override
	public void setAutoSaveSupport(boolean enabled) {
		// Auto-save state and the autoSave call are delegated entirely to the native control.
		editor.setAutoSaveSupport(enabled);
	}

	public boolean isAutoSaveSupport() {
		return editor.isAutoSaveSupport();
	}

	public void autoSave() {
		editor.autoSave();
	}

    /** The native editor keeps its own focus. */
    public void requestEditorFocus() {
    }
}
