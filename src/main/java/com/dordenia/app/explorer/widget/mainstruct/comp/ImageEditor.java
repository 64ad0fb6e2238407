/*
 * Shows an image file in an ImagePane and shares memory with other loaded editors through the
 * EditorPaneCache queue. setValue loads the image and enqueues this editor on success. When
 * loading runs out of memory, it frees the next editor taken from the queue and retries. A freed
 * editor drops its image and shows a reload tip whose button loads the remembered path again. Load
 * results and the toolbar's next and prev commands reach UnstruEditorListeners as
 * loadUnstruDataCompleted events.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.EditorPaneCache;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.rt.common.RuntimeUtils;
import com.dordenia.framework.tool.toolmanager.full.ToolActionEvent;
import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.image.ImagePane;
import com.dordenia.tool.image.ImageToolAccessor;
import com.dordenia.tool.image.constants.ImageHelper;
import com.dordenia.tool.office.OfficeTipPane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 图片编辑预览器       
 */
public class ImageEditor extends EditorPane implements CommonEditor,IUnstruEditor,ImageToolAccessor,ToolActionListener{

	private ImagePane editor;//图片预览器
	
	/**
	 * Last path given to setValue or read back by getValue; it is kept after freeMemory so the
	 * reload button can load it again.
	 */
	private String filePath;
	
	private EditorPane.EditorState editorState;
	
	private List<UnstruEditorListener> listeners;
	
	/**
	 * 构造函数
	 */
	public ImageEditor(EditorPane.EditorState state) {
		editorState = state;
		editor = new ImagePane();
		editor.setToolAccessor(this);
		if(state.equals(EditorPane.EditorState.INIT) || state.equals(EditorPane.EditorState.END)) {
			addUnstrcEditor(editor);
		} else if(state.equals(EditorPane.EditorState.LOADING)) {
			showWaitingPane();
		}
		listeners = new ArrayList<UnstruEditorListener>();
		this.editor.addToolActionListener(this);
	}

	public void toolActionPerformed(ToolActionEvent e) {
		// The toolbar's next and prev commands become events 3 and 2; other commands are ignored.
		if("next".equals(e.getCommand())){
			fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 3));
		}else if("prev".equals(e.getCommand())){
			fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 2));
		}
	}

	/* 
	 * 装载指定路径的图片。
	 * result 0:successful
	 *        4:out of memory, a cached editor is freed and loading is retried
	 *        other:failed loading.
	 */
	@Override
	public void setValue(Object data){
		// A null or empty value keeps the previous path, so a retry or reload loads the same image
		// again.
		if (data != null && data.toString().length() != 0) {
			filePath = data.toString();
		}
		// The path needs a dot after its first character: "a.png" passes, while ".png" and
		// "readme" show the unknown tip and fire event 1.
		if(filePath == null || !(filePath.indexOf(".") >0)){
			showErrorMsgPane(ImageHelper.UNKNOWN_TIP);
			fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
			return;
		}
		// After closeEditor there is no pane, and the call returns without firing any event.
		if(editor == null) {
			return;
		}
		int result = editor.setImage(filePath,"");
		switch (result) {
		case 0:
			if(!EditorPaneCache.getQueueEditorPane().contains(this)) {
				EditorPaneCache.getQueueEditorPane().add(this);
			}
			fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
			return;
		case 4:
			// This editor is removed first so the poll cannot pick it; then another cached editor
			// is freed and the load is retried. Retries continue until the load gives another
			// result or the queue is empty, in which case the out-of-memory tip is shown.
			EditorPaneCache.getQueueEditorPane().remove(this);
			Object o = EditorPaneCache.getQueueEditorPane().poll();
			if(o == null) {
				showErrorMsgPane(ImageHelper.OUT_MEMORY_TIP);
				fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
				return;
			}
			EditorPane cacheEditor = (EditorPane)o;
			cacheEditor.freeMemory();
			setValue(data);
			return;
		default:
			showErrorMsgPane(ImageHelper.UNKNOWN_TIP);
			fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
			return;
		}
		
	}
	
	public ImagePane getImagePane() {
		return editor;
	}
	
	@Override
	public Object getValue(){
		UnstruData unstruData = new UnstruData();
		// The path comes from the pane rather than the field, and replaces the field. The format
		// is the lowercased extension, so "a.PNG" gives "png", and an empty path leaves the
		// UnstruData unfilled.
		filePath = editor.getImage();
		if(filePath != null && !filePath.isEmpty()) {
			String exname = OFileTool.getExtensionName(filePath).toLowerCase();
			unstruData.setFormat(exname);
			unstruData.setSize(OFileTool.getFileSize(filePath));
			unstruData.setPath(filePath);
		}
		return unstruData;
	}

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter(UIAdapterUtil.getInstance()
				.getLocalString("ISEditor_ImageEditor_FileNameExtensionFilter_Desc"),
				"jpg", "jpeg", "png", "gif", "bmp", "heic");
	}

	@Override
	public void LoadFile(String path) {
		if (FileValidator.isValidateImg(path)) {
			setValue(path);
		} else {
			FileValidator.showErrorDialog(this);
		}
	}

	@Override
	public void closeEditor() {
		// Removing this editor from the cache keeps it from being freed later; a second call does
		// nothing.
		if(editor != null) {
			editor.closeImage();
			EditorPaneCache.getQueueEditorPane().remove(this);
			editor = null;
		}
	}

	@Override
	public void freeMemory() {
		editor.freeImageMemory();
		super.freeMemory();
		showReloadMsgPane();
		fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
	}
	
	public void showReloadMsgPane() {
		OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), 
				adapter.getLocalString("ISEditor_Tip_UnstrucEditorOom"), adapter.getLocalString("ISEditor_Button_ReloadEditor"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Reattaches the pane and reloads the remembered path, which on success also puts
				// this editor back in the cache.
				ImageEditor.this.removeAll();
				addUnstrcEditor(editor);
				setValue(filePath);
				editor.setFirst(true);
			}
		});
		loading = false;
		removeAll();
		add(pane, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	@Override
	public void completeLoad() {
		// Attaches the pane at once, without waiting for a load to finish.
		addUnstrcEditor(editor);
		editorState = EditorPane.EditorState.END;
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
	public void requestEditorFocus() {
		
	}

	@Override
	public void reLayout() {
		
	}

	@Override
	public boolean isDirty() {
		if(editor != null) {
			return editor.isDirty();
		} else {
			return false;
		}
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		if (listener != null && listener instanceof UnstruEditorListener
				&& !listeners.contains((UnstruEditorListener)listener)
				&& ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
			addUnstruEditorListener((UnstruEditorListener)listener);
		}
	}

	@Override
	public void clearDirty() {
		if(editor != null) {
			editor.clearDirty();
		}
	}

	@Override
	public int getDelayTime() {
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
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}
	
	public boolean processOutOfMemory() {
		// Frees cached editors one at a time until memory is enough (true) or the queue is empty
		// (false). Taking this editor itself puts it back and stops with false. For example, with
		// a queue of A then this editor and memory still low, A is freed, then this editor is
		// taken, re-added, and false is returned.
		Object o = EditorPaneCache.getQueueEditorPane().poll();
		if(o == null) {
			return false;
		}
		if(o.equals(this)) {
			EditorPaneCache.getQueueEditorPane().add(this);
			return false;
		} else {
			EditorPane cacheEditor = (EditorPane)o;
			cacheEditor.freeMemory();
			if(!RuntimeUtils.isMemoryEnough()) {
				return processOutOfMemory();
			} else {
				return true;
			}
		}
	}
}
