/*
 * Shows an image file in a Swing pane built on ImagePane, loads images from a path, and tells
 * registered listeners whether each load worked. The state given to the constructor decides when
 * the image pane appears: INIT or END add it at once, while LOADING shows a waiting pane until
 * completeLoad adds the pane and sets END. setValue and LoadFile send load results to listeners as
 * an event code, 0 for success and 1 for failure. getValue reads the current image path back from
 * the pane and describes it as UnstruData.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.image.ImagePane;
import com.dordenia.tool.image.OImageTipPane;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 图片编辑器类
 */
public class ImageEditor extends EditorPane implements CommonEditor,
        IUnstruEditor {
	/** 图片编辑器 */
	private ImagePane editor;
	/** 文件路径 */
	private String filePath;
	/** 状态 */
	private EditorState editorState;

    /**
     * Listeners notified by fireUnstruEditorStateChanged, in the order they were added.
     */
    private List<UnstruEditorListener> listeners;

	/**
	 * 创建或加载图片
	 * 
	 * @param editorState
	 */
	public ImageEditor(EditorState editorState) {
		this.editorState = editorState;
		// 创建或加载都会用到该对象
		this.editor = new ImagePane();
		// For any state other than INIT, END or LOADING, neither the image pane nor the waiting
		// pane is added.
		if (editorState.equals(EditorState.INIT)
				|| editorState.equals(EditorState.END))
			addUnstrcEditor(editor);
		else if (editorState.equals(EditorState.LOADING)) {

			showWaitingPane();

		}
        this.listeners = new ArrayList<>();

	}

	/*
	 * @param data 文件路径
	 */
	public void setValue(Object data) {

		// Null or empty data keeps the previous path, so the extension check below reuses it. That
		// check needs a dot after the first character: "a.png" passes at index 1, but ".png" fails
		// at index 0 and fires code 1.
		if (data != null && data.toString().length() != 0) {
			this.filePath = data.toString();

		}

		// 如果扩展名不为空,则加载图片

		if (filePath.indexOf(".") > 0) {

			int flag = editor.setImage(filePath);

			// 0 means loaded and fires code 0. 1 shows the out-of-memory tip, and any other value
			// shows the unknown tip; both fire code 1.
			switch (flag) {

				// 加载成功
				case 0:

                    fireUnstruEditorStateChanged(new UnstruEditorEvent(this,0));

					break;

				// 内存不足
				case 1:
					// 提示无法编辑

					showErrorMsgPane(
							new ImageIcon(adapter
									.getGlobalImage("/basic/dialog/error.png")),
							ImagePane.OUT_MEMORY_TIP);
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(this,1));
					break;

				default:

					// 提示无法编辑

					showErrorMsgPane(
							new ImageIcon(adapter
									.getGlobalImage("/basic/dialog/error.png")),
							ImagePane.UNKNOWN_TIP);
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this,1));
					break;
			}

		} else {

            fireUnstruEditorStateChanged(new UnstruEditorEvent(this,1));
		}

	}

	/**
	 * 显示错误提示信息框 显示指定图标和提示语
	 * 
	 * @param image 图标
	 * @param msgStr 提示语
	 */
	public void showErrorMsgPane(Icon image, String msgStr) {

		OImageTipPane imgPane = new OImageTipPane(image, msgStr);

		// Replaces whatever is shown, either the image pane or the waiting pane. Revalidate and
		// repaint make Swing lay out and redraw the new tip pane.
		removeAll();

		add(imgPane,BorderLayout.CENTER);

		revalidate();

		repaint();

	}

	/*
	 * 读取当前图片的数据，图片路径为空时返回未设置内容的对象
	 */
	public Object getValue() {

		UnstruData unstruData = new UnstruData();

		// The path is read back from the pane and overwrites the field. A null or empty path
		// returns an UnstruData with nothing set.
		filePath = editor.getImage();

		if (filePath != null && !filePath.isEmpty()) {

			// Lower-casing stores an extension such as JPG as jpg.
			String exName = OFileTool.getExtensionName(filePath).toLowerCase();

			// 扩展名统一转为小写
			unstruData.setFormat(exName);

			unstruData.setSize(OFileTool.getFileSize(filePath));

			unstruData.setPath(filePath);

		}
		return unstruData;
	}

	/*
	 * 提供扩展名的过滤
	 */
	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		// The description comes from a localized string. Only the five listed extensions pass the
		// filter.
		return new FileNameExtensionFilter(
				UIAdapterUtil.getInstance()
						.getLocalString("ISEditor_ImageEditor_FileNameExtensionFilter_Desc"),
				new String[] { "jpg", "jpeg", "png", "gif", "bmp" });
	}

	/*
	 * 文件校验通过后加载文件，否则提示错误
	 */
	@Override
	public void LoadFile(String filePath) {
		// If validation fails, only the error dialog appears: the path stays as it was and no
		// event is fired.
		if (FileValidator.isValidateImg(filePath)) {
			this.setValue(filePath);
		} else {
			FileValidator.showErrorDialog(this);
		}
	}

	/**
	 * 关闭图片编辑器
	 */
	public void closeEditor() {
		// 释放图片资源,文件不删除
		editor.closeImage();
		editor = null;
	}

	/**
	 * 显示主界面
	 */
	public void completeLoad() {

		// Adds the pane created in the constructor; used to end the LOADING state.
		addUnstrcEditor(editor);

		this.editorState = EditorState.END;
	}

	/**
	 * 获取当前编辑器的状态
	 * 
	 * @return EditorState 编辑器状态
	 */
	public EditorState getEditorState() {
		return editorState;
	}

	/**
	 * 指定编辑器的状态
	 * 
	 * @param editorState 编辑器状态
	 */
	public void setEditorState(EditorState editorState) {
		this.editorState = editorState;
	}

	public void reLayout() {

	}

	public boolean isDirty() {
		return editor.isDirty();
	}

	/**
	 * 添加事件监听
	 * 
	 * @param listener 事件监听器
	 * @param methodName 事件方法名
	 */
	public void addLayoutTplListener(Object listener, String methodName) {
		// Registers the listener only if it is an UnstruEditorListener, is not already in the
		// list, and methodName names a method of that interface; otherwise the call does nothing.
		// Calling addUnstruEditorListener directly skips the duplicate check.
		if (null != listener
				&& listener instanceof UnstruEditorListener
				&& !listeners.contains((UnstruEditorListener) listener)
				&& ReflectUtil.containsMethod(UnstruEditorListener.class,
						methodName)) {
            addUnstruEditorListener((UnstruEditorListener) listener);
		}
	}

	/**
	 * 设置是否修改标志为false
	 */
	public void clearDirty() {
		editor.clearDirty();
	}

	public int getDelayTime() {
		// This editor reports no delay.
		return 0;
	}


    public void addUnstruEditorListener(
            UnstruEditorListener textDataListener) {
        listeners.add(textDataListener);
    }

    /**
     * 删除监听器
     *
     * @param textDataListener
     */
    public void removeUnstruEditorListener(
            UnstruEditorListener textDataListener) {
        listeners.remove(textDataListener);
    }

    /**
     * 通知监听事件加载完成
     *
     * @param e
     */
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Each listener's loadUnstruDataCompleted gets the same event object.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }
}
