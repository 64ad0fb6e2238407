/*
 * Static entry points that build TimeFlowEditor frames around a TimeFlowEditorModel and
 * TimeFlowEditorPanel, and attach new editors to the main TimeFlowView frame. When a card is
 * given, the process and memorial methods first look for an open editor in TimeFlowCacheManager
 * under the card's isid, and they create, cache and open a new editor only if none is found.
 * Read-only editors are always new and never cached. getMainFrame finds the owner frame by the
 * localized timeflow title.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

public class TimeFlowEditorFactory {

	public final static String PROCESS = "process";
	public final static String MEMORIAL = "memorial";
	public final static String VALID = "valid";

	/**
	 * 新建日志事件
	 * 
	 * @param nodeId
	 * @return
	 */
	public static TimeFlowEditor newProcessEditor(String nodeId) {
		return newProcessEditor(null, nodeId);
	}

	/**
	 * 打开日志事件
	 * 
	 * @param card
	 * @return
	 */
	public static TimeFlowEditor newProcessEditor(TimeCard card) {
		return newProcessEditor(card, null);
	}

	/**
	 * 打开或者新建一个日志事件的编辑器
	 * 
	 * @param card
	 * @param nodeId
	 * @return
	 */
	private static TimeFlowEditor newProcessEditor(TimeCard card, String nodeId) {
		TimeFlowEditor editor = null;
		// 首次打开或者已经不存在编辑器的，放入缓存
		if (card != null) {
			editor = TimeFlowCacheManager.getEditor(card.getIsid());
			// 如果通知刷新的时候，原先的编辑器没有被关闭，需要刷新编辑器重新显示今日事件的内容
			// 刷新的部分一般是指处理过的内容、真实发生的内容
			if (editor != null) {
				if (TimeFlowUtil.checkTodo(card.getInfocat())) {
					editor.refleshData(card);
				} else {
					editor.active();
				}
			}
		}

		// Without a card, or with no cached editor, a new editor is built. Its model comes from
		// the card or from nodeId, and its title comes from the snippet or, when that is empty,
		// from the localized New label, a space and the current type's node name.
		if (null == editor) {
			editor = new TimeFlowEditor();
			TimeFlowEditorModel editorModel = null;
			if (card != null) {
				editorModel = new TimeFlowEditorModel(card);
			} else {
				editorModel = new TimeFlowEditorModel(nodeId);
			}
			TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(
					editorModel);

			editor.setWorkPane(editorPanel);

			String title = editorModel.getInfoSnippet().getLocaltitle();
			if (title == null || title.isEmpty()) {
				editor.setTitle(UIAdapterUtil.getInstance().getLocalString(
						"TimeFlow_View_Toolbar_New")
						+ " " + editorModel.getCurrentType().getNodeName());
			} else {
				editor.setTitle(title);
			}
			// Only card-based editors are cached here, and this happens before open(). Editors
			// made from nodeId can be cached later by TimeFlowEditor.stateChanged, when the
			// controller reports a change and the snippet id is not blank.
			if (card != null) {
				TimeFlowCacheManager.setEditor(card.getIsid(), editor);
			}

			editor.open();

			// 设置主窗口
			TimeFlowView mainFrame = getMainFrame();
			if (mainFrame != null) {
				editor.setFrameOwner(mainFrame);
			}
		} else {
			editor.active();
		}

		return editor;
	}

	/**
	 * 校验事件
	 * 
	 * @param tfis
	 * @param type
	 * @param extendInfo
	 * @return
	 */
	public static TimeFlowEditor newValidEditor(TimeCard tfis, String type,
			String extendInfo) {
		return null;
	}

	/**
	 * 获取缓存中已打开的编辑器
	 * 
	 * @param isid
	 * @return
	 */
	public static TimeFlowEditor getEditor(String isid) {
		// A null or blank id returns null without a cache lookup.
		if (isid == null || isid.trim().isEmpty()) {
			return null;
		}

		return TimeFlowCacheManager.getEditor(isid);
	}

	/**
	 * @param nodeId
	 * @return
	 */
	public static TimeFlowEditor newMemorialEditor(String nodeId) {
		return newMemorialEditor(null, nodeId);
	}

	/**
	 * @param card
	 * @param nodeId
	 * @return
	 */
	public static TimeFlowEditor newMemorialEditor(TimeCard card, String nodeId) {
		// Follows the same steps as newProcessEditor, except that a cached editor is only brought
		// to the front and never reloaded from the card.
		TimeFlowEditor editor = null;
		if (card != null) {
			editor = (TimeFlowEditor) TimeFlowCacheManager.getEditor(card
					.getIsid());
		}

		if (null == editor) {
			editor = new TimeFlowEditor();

			TimeFlowEditorModel editorModel = null;
			if (card != null) {
				editorModel = new TimeFlowEditorModel(card);
			} else {
				editorModel = new TimeFlowEditorModel(nodeId);
			}
			TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(
					editorModel);

			editor.setWorkPane(editorPanel);

			String title = editorModel.getInfoSnippet().getLocaltitle();
			if (title == null || title.isEmpty()) {
				editor.setTitle(UIAdapterUtil.getInstance().getLocalString(
						"TimeFlow_View_Toolbar_New")
						+ " " + editorModel.getCurrentType().getNodeName());
			} else {
				editor.setTitle(title);
			}
			if (card != null) {
				TimeFlowCacheManager.setEditor(card.getIsid(), editor);
			}

			editor.open();
			// 设置主窗口
			TimeFlowView mainFrame = getMainFrame();
			if (mainFrame != null) {
				editor.setFrameOwner(mainFrame);
			}
		} else {
			editor.active();
		}

		return editor;
	}

	/**
	 * @return
	 */
	public static TimeFlowView getMainFrame() {
		// Returns the first OAppFrame among the frames whose title matches the global timeflow
		// topic string, or null if there is none; in that case editors open without an owner.
		List<OBaseFrame> list = FrameManager
				.getInstance().queryFrameByTitle(
						UIAdapterUtil.getInstance().getGlobalString(
								"Global_Topic_TimeFlow"));
		TimeFlowView mainFrame = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				mainFrame = (TimeFlowView) list.get(i);
				break;
			}
		}
		return mainFrame;
	}

	/**
	 * @param info
	 * @param readOnly
	 * @return
	 */
	public static TimeFlowEditor newReadOnlyEditor(InfoSnippet info,
			boolean readOnly) {
		// Always creates a new editor that is not cached, with iconifying disabled; setReadOnly
		// runs before setWorkPane.
		TimeFlowEditor editor = new TimeFlowEditor();
		editor.setIconifiable(false);
		editor.setReadOnly(readOnly);

		TimeFlowEditorModel editorModel = new TimeFlowEditorModel(info, readOnly);
		TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(editorModel);
		editor.setWorkPane(editorPanel);

		// Here the title comes from the snippet's mainstruct map, and the fallback is the node
		// name alone, without the New label.
		String title = (String) editorModel.getInfoSnippet().getMainstruct()
				.get("localtitle");
		if (title == null || title.isEmpty()) {
			editor.setTitle(editorModel.getCurrentType().getNodeName());
		} else {
			editor.setTitle(title);
		}

		editor.open();

		// 设置主窗口
		TimeFlowView mainFrame = getMainFrame();
		if (mainFrame != null) {
			editor.setFrameOwner(mainFrame);
		}

		return editor;
	}
}
