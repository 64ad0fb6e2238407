/*
 * Hosts a mind-map pane as an unstructured-data editor. The constructor state decides whether the
 * pane is shown at once or a waiting pane stands in until completeLoad adds it. setValue opens a
 * file path in the pane and reports success or failure to the registered listeners, while getValue
 * reads the path back from the pane and describes that file. closeEditor releases the pane.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.mindmap.MindMapPane;
import com.dordenia.tool.mindmap.MindMapUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

@SuppressWarnings("hiding")
public class MindMapEditor extends EditorPane implements CommonEditor, IUnstruEditor {

	/**
	 * @description 日志对象
	 */
	private static Logger logger = Logger.getLogger(MindMapEditor.class);

	/**
	 * closeEditor sets this to null, and isDirty, clearDirty, getValue and completeLoad then use
	 * it directly.
	 */
	private MindMapPane editor;

	/**
	 * Written both by setValue and by getValue, which replaces it with the pane's current path.
	 */
	private String filePath;

	private EditorState editorState;

	private List<UnstruEditorListener> listeners;

	public MindMapEditor(EditorState state) {
		this.editorState = state;
		editor = new MindMapPane();

		// INIT and END show the pane immediately, LOADING shows a waiting pane until completeLoad,
		// and any other state shows neither.
		if (state.equals(EditorState.INIT) || state.equals(EditorState.END)) {
			addUnstrcEditor(editor);
		} else if (state.equals(EditorState.LOADING)) {
			showWaitingPane();
		}
		listeners = new ArrayList<UnstruEditorListener>();
	}

	@Override
	public void setValue(Object data) {
		// 创建一个新的思维导图文件
		if (data == null) {
			// With no input a new cymind file is created and its absolute path is opened.
			filePath = (MindMapUtils.createCymindFile(null)).getAbsolutePath();
		}
		else {
			filePath = data.toString();
		}
		int result = editor.open(filePath);
		// Only a return of 0 counts as success; any other value shows the error pane and fires
		// LOAD_FAILED.
		if (result == 0) {
			this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, UnstruEditorEvent.LOAD_SUCCESS));
		}
		else {
			showErrorMsgPane("");
			this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, UnstruEditorEvent.LOAD_FAILED));
		}
	}

	@Override
	public Object getValue() {
		// 获取思维导图的文件真实路径
		filePath = editor.getData();
		// 非结构化数据
		UnstruData unstruData = new UnstruData();
		// 如果文件路径不为空
		if (filePath != null && !filePath.isEmpty()) {
			// Format, path and size are filled only for a non-empty path, the extension
			// lowercased; otherwise an empty UnstruData is returned.
			String exname = OFileTool.getExtensionName(filePath).toLowerCase();
			unstruData.setFormat(exname);
			unstruData.setPath(filePath);
			unstruData.setSize(OFileTool.getFileSize(filePath));
		}
		return unstruData;
	}

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter((UIAdapterUtil.getInstance()).getLocalString("ISEditor_MindMapEditor_FileNameExtensionFilter_Desc"), "cymind", "xmind");
	}

	@Override
	public void closeEditor() {
		if (editor != null) {
			editor.close();
			editor = null;
		}
	}

	@Override
	public void completeLoad() {
		addUnstrcEditor(editor);
		this.editorState = EditorState.END;
	}

	@Override
	public EditorState getEditorState() {
		return editorState;
	}

	@Override
	public void setEditorState(EditorState editorState) {
		this.editorState = editorState;
	}

	@Override
	public void reLayout() {

	}

	@Override
	public boolean isDirty() {

		return editor.isDirty();
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// A listener is added only if it is an UnstruEditorListener, not yet registered, and
		// eventType names a method of that interface.
		if ((listener != null) && (listener instanceof UnstruEditorListener) && !listeners.contains((UnstruEditorListener) listener)
		        && ReflectUtil.containsMethod(UnstruEditorListener.class, eventType))
			this.addUnstruEditorListener((UnstruEditorListener) listener);
	}

	@Override
	public void clearDirty() {
		editor.clearDirty();
	}

	@Override
	public int getDelayTime() {
		// No delay is requested.
		return 0;
	}

	@Override
	public void addUnstruEditorListener(UnstruEditorListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeUnstruEditorListener(UnstruEditorListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {

		// Each listener receives loadUnstruDataCompleted for both success and failure events; the
		// event type tells them apart.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}

	public static OAlertFrame showAlertDialog(String content, OBaseFrame pane) {
		// The alert uses the global alert title and the given frame's class, is opened, then
		// lockFrame is called with the given frame before the dialog is returned.
		OAlertFrame alertframe = new OAlertFrame((UIAdapterUtil.getInstance()).getGlobalString("Global_Title_Alert"), pane.getFrameClass(), content);
		alertframe.open(2);
		alertframe.lockFrame(pane);
		return alertframe;
	}

    /** The native editor keeps its own focus. */
    public void requestEditorFocus() {
    }
}
