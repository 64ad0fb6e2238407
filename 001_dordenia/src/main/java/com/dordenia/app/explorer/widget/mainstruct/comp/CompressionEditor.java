/*
 * Shows an archive file inside an `EditorPane` through an `ODecompressEditor` and lets the user
 * save one selected entry out of it. `setValue` records the path and opens it later on the Swing
 * event thread. It then tells `UnstruEditorListener`s the result with code 0 for a completed load
 * or 1 for a failure. If `addSaveasButton` was called, `updateState` enables the button as the
 * decompress editor allows. Pressing it checks the entry's extension against `ToolManager`'s
 * supported types and starts extraction. `decompressOver` forwards the first extracted file's
 * absolute path to custom change listeners. `getValue` describes the archive as `UnstruData`, and
 * dirty tracking is inert because `isDirty` returns false.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.zip.comp.ODecompressEditor;
import com.dordenia.tool.zip.event.ODeCompressListener;
import com.dordenia.tool.zip.event.ODecompressEvent;
import com.dordenia.tool.zip.util.ZipHelper;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Compress Editor.
 * 
 */

public class CompressionEditor extends EditorPane implements CommonEditor, IUnstruEditor,
		ODeCompressListener, ActionListener {

	/**
	 * Inner archive viewer; this class listens to it for state updates and extraction completion.
	 */
	private ODecompressEditor editor;
    /**
     * Changed only by the constructor and `completeLoad`, because `setEditorState` does nothing.
     */
    private EditorState editorState;
    //File path
    private String filePath;
	/**
	 * Stays null until `addSaveasButton` is called, so every use checks for null.
	 */
	private OToolBarButton btnSaveas;
	//listeners
    private List<UnstruEditorListener> listeners;
    
    private String command;
    
	/**
	 * `state` must be non-null, since `equals` is called on it.
	 */
	public CompressionEditor(EditorState state) {
		editorState = state;
		listeners = new ArrayList<>();
        editor = new ODecompressEditor();
        editor.addODeCompressListener(this);
		// INIT and END show the viewer at once, LOADING shows a waiting pane, and any other state
		// shows neither until `setValue` finishes.
		if (state.equals(EditorState.INIT) || state.equals(EditorState.END)) {
			this.addUnstrcEditor(editor);
		} else if (state.equals(EditorState.LOADING)) {
			this.showWaitingPane();
		}
	}

	@Override
    public void setValue(Object data) {
		// Null, `JSONObject.NULL` or empty data keep the previous `filePath`, so the open below
		// reuses the last path, or null if none was set.
		if (data != null && data != JSONObject.NULL && data.toString().length() != 0) {
			filePath = data.toString();
		}
		// Opening is deferred to the event thread, so `setValue` returns before the file is
		// loaded; callers learn the outcome only through `loadUnstruDataCompleted`.
		SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                	int stateCode = editor.openFile(filePath);
					// Code 1 means the archive opened; any other code is turned into a message by
					// `ZipHelper.getMessage` and shown in the error pane.
					if (stateCode == 1) {
						addUnstrcEditor(editor);
						// 0: load completed
			            fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 0));
					} else {
						showErrorMsgPane(ZipHelper.getMessage(stateCode));
						OriLog.getLogger(this.getClass()).error("CompressionEditor LoadUnstruData Failed:" + ZipHelper.getMessage(stateCode));
						// 1: load failed
			            fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 1));
					}
                } catch (Exception ex) {
                	// Thrown errors are reported the same way as a bad state code, with failure
                	// code 1.
                	showErrorMsgPane(ex.getMessage());
                	OriLog.getLogger(this.getClass()).error("CompressionEditor LoadUnstruData Failed:" + ex.getMessage());
        			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		            fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 1));
                }
            }
        });
	}

	/**
	 * for getting information file path 
	 */
	@Override
	public Object getValue() {
		// With no path set, an empty `UnstruData` is returned rather than null.
		UnstruData unstruData = new UnstruData();
		if (filePath != null && !filePath.isEmpty()) {
			// The extension is lowercased, so "ZIP" and "zip" give the same format.
			String exname = OFileTool.getExtensionName(filePath).toLowerCase();
			unstruData.setFormat(exname);
			unstruData.setPath(filePath);
			unstruData.setSize(OFileTool.getFileSize(filePath));
		}
		return unstruData;
	}

	/**
	 * save as button
	 */
	public void addSaveasButton() {
		// Adds a save-as button to the viewer's toolbar; its action command "saveas" is handled in
		// `actionPerformed`.
		btnSaveas = new OToolBarButton();
		btnSaveas.setToolTipText(UIAdapterUtil.getInstance().getLocalString("ISEditor_Button_SaveAsToInfo"));
		btnSaveas.setButtonIcons(new Image[]{this.adapter.getGlobalImage("/basic/toolbar/saveasinfo_enabled.png"),
			this.adapter.getGlobalImage("/basic/toolbar/saveasinfo_disabled.png")});
		btnSaveas.addActionListener(this);
		btnSaveas.setActionCommand("saveas");

		// Starts disabled until `updateState` reports that saving is possible.
		btnSaveas.setEnabled(false);

		this.editor.addToolItem(btnSaveas);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// A listener implementing both interfaces can be registered for both; in each case
		// duplicates are skipped and `eventType` must name a method of that interface.
		if (listener != null && listener instanceof CustomChangeListener) {
			if ((!this.customSupport.hasCustomChangeListener((CustomChangeListener) listener))
					&& ReflectUtil.containsMethod(CustomChangeListener.class, eventType)) {
				this.customSupport.addCustomChangeListener((CustomChangeListener) listener);
			}
		}

		if (listener != null && listener instanceof UnstruEditorListener) {
			if ((!this.listeners.contains((UnstruEditorListener) listener))
					&& ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
				this.addUnstruEditorListener((UnstruEditorListener) listener);
			}
		}
	}

	@Override
	public void clearDirty() {
	}

	  
    /**
     * Close file
     */
	@Override
	public void closeEditor() {
		// Closes the archive held by the inner viewer.
		this.editor.closeFile();
	}

    /**
     * Complete load data.
     */
	@Override
	public void completeLoad() {
		this.editorState = EditorState.END;
	}

	/**
	 * Get editor state
	 */
	@Override
	public EditorState getEditorState() {
		return this.editorState;
	}

	/**
	 * Intentionally empty: the state can only move to END through `completeLoad`.
	 */
	@Override
	public void setEditorState(EditorState editorState) {

	}

	@Override
	public void reLayout() {
	}

	@Override
	public int getDelayTime() {
		return 0;
	}
	/**
     * {@inheritDoc}
     */
    @Override
    public void addUnstruEditorListener(UnstruEditorListener listener) {
        // No duplicate check here; `addLayoutTplListener` does that before calling this method.
        listeners.add(listener);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        listeners.remove(listener);
    }
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Each registered listener receives the same event in registration order.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }
    
    /**
     * action.
     * 
     * @param e
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The parent handles its own commands first, then only "saveas" is processed here.
        super.actionPerformed(e);
        if (e.getActionCommand().equals("saveas")) {
        	// Only the first selected entry is used; with two entries selected, only the first is
        	// saved.
        	List<String> selectpaths = this.editor.getModel().getSelectpath();
        	if (selectpaths == null || selectpaths.isEmpty()) {
                return;
            }
        	
            String selectpath = selectpaths.get(0);
            if (selectpath == null || selectpath.isEmpty()) {
            	return;
            }
            String extensionName = OFileTool.getExtensionName(selectpath);
            // The extension is uppercased before lookup; an unsupported type shows an alert and no
            // extraction starts.
            if (!ToolManager.getToolManager().getSupportTypes().contains(extensionName.toUpperCase())) {
                OISEditorTool.showAlertFrame(this, this.adapter.getLocalString("ISEditor_CompressEditor_Tip_NoSaveas"));
                return;
            }
            if (btnSaveas != null) {
        		// The wait cursor is reset in decompressOver when the extraction finishes.
        		btnSaveas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	}
            List<String> innerpaths = new ArrayList<String>();
            innerpaths.add(selectpath);
            
            // Extraction runs under the "saveas" command, and the result comes back through
            // `decompressOver`.
            this.startCompress(innerpaths, "saveas");
        }
    }

    /**
	 * Extracts the given entries from the opened archive.
	 * 
	 * @param innerpaths
	 *            paths of the entries inside the archive
	 * @param command
	 *            command
	 */
	private void startCompress(List<String> innerpaths, String command) {

		this.command = command;
		// Records the command and asks the viewer to extract the listed entries from the current
		// archive.
		this.editor.extractFile(filePath, innerpaths, null);
	}
	
	@Override
	public void updateState(ODecompressEvent ode) {
		// The button's enabled state mirrors whether the viewer currently allows save-as.
		boolean saveAs = this.editor.isSaveAs();
		if (btnSaveas != null) {
			btnSaveas.setEnabled(saveAs);
		}
	}

	@Override
	public void decompressOver(ODecompressEvent ode) {
		List<File> extractFile = ode.getLists();
		if (btnSaveas != null) {
			// The cursor is reset before the empty checks, so a failed or empty extraction still
			// clears the wait cursor.
			btnSaveas.setCursor(null);
		}
		// A null or empty file list fires no change event.
		if (extractFile == null) {
            return;
        }
		if (extractFile.isEmpty()) {
            return;
        }
		
		// The event carries the command reported by the decompress event.
		CustomChangeEvent event = new CustomChangeEvent(this, ode.getCommand());
        Map<String, Object> data = new HashMap<String, Object>();
        // Only the first extracted file is sent, under the key "filepath".
        data.put("filepath", extractFile.get(0).getAbsolutePath());
        event.setData(data);
        this.customSupport.fireCustomStateChanged(event);
		
	}
}
