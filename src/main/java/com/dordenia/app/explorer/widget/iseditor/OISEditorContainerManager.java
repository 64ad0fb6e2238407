/*
 * Tracks open editor windows in a lazily created singleton, folding related editor types into four
 * kinds: OPEN, MOVE, SHARE and COPY. addContainer numbers each new entry within its kind and makes
 * it the active one. removeContainer reactivates the highest-numbered remaining entry of that
 * kind. getContainerLocation cascades a new window from the active entry's position.
 * checkCanCloseExplorerApp reports whether any open or whole-create editor is still registered.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorContainerData;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * 整理编辑器容器管理
 */
public class OISEditorContainerManager {

	/**
	 * Each counter is incremented before it is assigned, so the first index of a kind is 1;
	 * clearData does not reset the counters, so numbers are not reused.
	 */
	private int indexOpen = 0;

	private int indexMove = 0;

	private int indexShare = 0;

	private int indexCopy = 0;

	private List<OISEditorContainerData> containerDatas;

	private static OISEditorContainerManager instance;

	/**
	 * Diagonal step between cascaded windows, for example 30 + 2 * 5 = 40 when the title bar is 30
	 * and the spacing is 5.
	 */
	private int offset;

	private int space;

	private int maxWidth;

	private int maxHeight;

	private OISEditorContainerManager() {
		containerDatas = new ArrayList<OISEditorContainerData>();
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		offset = UIAdapterUtil.getInstance().getGlobalBaseSize("TITLEBAR_HEIGHT")
				+ space * 2;
		// Screen size is read once at construction and is not refreshed afterwards.
		maxWidth = UIAdapterUtil.getInstance().getScreenWidth();
		maxHeight = UIAdapterUtil.getInstance().getScreenHeight();
	}

	public static OISEditorContainerManager getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (instance == null) {
			instance = new OISEditorContainerManager();
		}
		return instance;
	}

	/**
	 * 增加容器
	 * @param editortype 编辑窗口类型
	 * @param editor 编辑窗口
	 */
	public void addContainer(OISEditorType editortype, OISEditor editor) {
		// A null type records nothing.
		if (editortype == null) {
			return;
		}

		OISEditorContainerData data = new OISEditorContainerData();

		// OPEN, WHOLE_CREATE, FREE_CREATE and READONLY share one counter and are stored under
		// OPEN; the other branches fold their types the same way.
		if (editortype.equals(OISEditorType.OPEN)
				|| editortype.equals(OISEditorType.WHOLE_CREATE)
				|| editortype.equals(OISEditorType.FREE_CREATE)
				|| editortype.equals(OISEditorType.READONLY)) {
			indexOpen++;
			data.setIndex(indexOpen);
			data.setEditorType(OISEditorType.OPEN);
		} else if (editortype.equals(OISEditorType.MOVE)
				|| editortype.equals(OISEditorType.IMPORT)) {
			indexMove++;
			data.setIndex(indexMove);
			data.setEditorType(OISEditorType.MOVE);
		} else if (editortype.equals(OISEditorType.SHARE)) {
			indexShare++;
			data.setIndex(indexShare);
			data.setEditorType(OISEditorType.SHARE);
		} else if (editortype.equals(OISEditorType.COPY)
				|| editortype.equals(OISEditorType.EXPORT)) {
			indexCopy++;
			data.setIndex(indexCopy);
			data.setEditorType(OISEditorType.COPY);
		}

		OISEditorType type = data.getEditorType();

		data.setActive(true);
		data.setEditor(editor);

		// Earlier entries of the same kind lose their active flag, so the newest entry is the one
		// that later windows cascade from.
		for (int i = 0; i < containerDatas.size(); i++) {
			OISEditorContainerData dataTemp = containerDatas.get(i);
			if (dataTemp.getEditorType().equals(type)) {
				dataTemp.setActive(false);
			}
		}

		containerDatas.add(data);
	}

	/**
	 * 根据编辑窗口类型和窗口对象移除容器
	 * @param editortype
	 * @param editor
	 */
	public void removeContainer(OISEditorType editortype, OISEditor editor) {

		OISEditorContainerData dataRemoved = null;

		// Entries are matched by editor equality alone, and only the first match is removed.
		for (int i = 0; i < containerDatas.size(); i++) {
			OISEditorContainerData data = containerDatas.get(i);
			if (data.getEditor().equals(editor)) {
				dataRemoved = data;
				break;
			}
		}
		if (dataRemoved != null) {
			containerDatas.remove(dataRemoved);
		}

		// 激活同类型中序号最大的容器
		OISEditorContainerData dataActive = null;

		// The search starts from index 0 and uses a strict comparison, so if indices 1 and 3
		// remain, entry 3 becomes active; other entries of that kind are left as they are.
		OISEditorType type = getEditorType(editortype);
		int index = 0;
		for (int i = 0; i < containerDatas.size(); i++) {
			OISEditorContainerData data = containerDatas.get(i);
			if (data.getEditorType().equals(type) && data.getIndex() > index) {
				index = data.getIndex();
				dataActive = data;
			}
		}

		if (dataActive != null) {
			dataActive.setActive(true);
		}

	}

	/**
	 * 获取新容器的位置
	 * @param editortype
	 * @return
	 */
	public Point getContainerLocation(OISEditorType editortype) {
		OISEditorType type = getEditorType(editortype);

		// Takes the first active entry of the kind in list order.
		for (int i = 0; i < containerDatas.size(); i++) {
			OISEditorContainerData data = containerDatas.get(i);
			if (data.isActive() && data.getEditorType().equals(type)) {
				OISEditor editor = data.getEditor();
				int newX = editor.getLocation().x + offset;
				int newY = editor.getLocation().y + offset;

				// The position resets when less than a quarter of the editor's width or height
				// would remain on screen. For example, with a screen width of 1920, newX of 1500
				// and an editor width of 1800, 420 is less than 450, so the position resets.
				if (maxWidth - newX < editor.getWidth() / 4
						|| maxHeight - newY < editor.getHeight() / 4) {
					newX = space * 10;
					newY = space * 10;
				}

				return new Point(newX, newY);
			}
		}
		// Returns null when no entry of the kind is active.
		return null;
	}

	/**
	 * Types outside the listed groups are returned unchanged.
	 */
	private OISEditorType getEditorType(OISEditorType editortype) {
		OISEditorType type = editortype;
		if (editortype.equals(OISEditorType.OPEN)
				|| editortype.equals(OISEditorType.WHOLE_CREATE)
				|| editortype.equals(OISEditorType.FREE_CREATE)) {
			type = OISEditorType.OPEN;
		} else if (editortype.equals(OISEditorType.MOVE)
				|| editortype.equals(OISEditorType.IMPORT)) {
			type = OISEditorType.MOVE;
		} else if (editortype.equals(OISEditorType.SHARE)) {
			type = OISEditorType.SHARE;
		} else if (editortype.equals(OISEditorType.COPY)
				|| editortype.equals(OISEditorType.EXPORT)) {
			type = OISEditorType.COPY;
		}
		return type;
	}

	/**
	 * 设置窗口为激活状态
	 * @param editortype
	 * @param editor
	 * @param active
	 */
	public void setContainerActive(OISEditorType editortype, OISEditor editor,
			boolean active) {

		for (int i = 0; i < containerDatas.size(); i++) {
			OISEditorContainerData data = containerDatas.get(i);
			if (data.getEditorType().equals(getEditorType(editortype))) {
				if (data.getEditor().equals(editor)) {
					// Passing true activates only this editor's entry within its kind; passing
					// false deactivates it and activates every other entry of that kind.
					data.setActive(active);
				} else {
					data.setActive(!active);
				}
			}
		}
	}

	/**
	 * 获得窗口容器列表
	 * @return
	 */
	public List<OISEditorContainerData> getContainerCatches() {
		// Returns the live list, so changes made through it affect this manager.
		return this.containerDatas;
	}
	
	public void clearData() {
		// Removes every entry but leaves the index counters as they are.
		containerDatas.clear();
	}

	/**
	 * 检测是否能关闭应用
	 * @return
	 */
	public boolean checkCanCloseExplorerApp() {

		boolean ret = false;

		List<OISEditorContainerData> existDatas = new ArrayList<OISEditorContainerData>();

		for (int i = 0; i < containerDatas.size(); i++) {
			OISEditorContainerData data = containerDatas.get(i);
			if (data.getEditorType().equals(OISEditorType.OPEN)) {
				// Only OPEN-kind entries whose view model reports OPEN or WHOLE_CREATE block
				// closing.
				final OISEditorType editorType = data.getEditor().getView().getParentModel().getEditorType();
				if (editorType.equals(OISEditorType.OPEN) || editorType.equals(OISEditorType.WHOLE_CREATE)) {
					existDatas.add(data);
				}
			}
		}

		if (existDatas.isEmpty()) {
			ret = true;
		}

		return ret;
	}
}
