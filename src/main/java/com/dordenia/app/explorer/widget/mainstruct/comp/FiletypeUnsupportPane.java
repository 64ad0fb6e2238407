/*
 * An editor pane that only shows an error tip saying the format cannot be opened yet, and
 * otherwise answers the editor contracts with fixed values. Any setValue call, whatever its data,
 * reports LOAD_FAILED to every registered listener through loadUnstruDataCompleted. Its state is
 * always END; it has no value, is never dirty and asks for no delay.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 不支持的文件提示面板
 * </p>
 */
public class FiletypeUnsupportPane extends EditorPane implements CommonEditor, IUnstruEditor {
	private List<UnstruEditorListener> listeners = new ArrayList<UnstruEditorListener>();
	
	/**
	 * 构造器
	 */
	public FiletypeUnsupportPane() {
		super();
		// Runs after the EditorPane constructor has built the tip panes, so errorTipPane already
		// exists when shown.
		this.showErrorMsgPane("暂不支持打开该格式！");
	}


	/**
	 * 设置页面数据
	 * 
	 * @param data
	 *            数据
	 */
	@Override
	public void setValue(Object data) {
		//设置加载完成
		fireUnstruEditorStateChanged(new UnstruEditorEvent(this, UnstruEditorEvent.LOAD_FAILED));
	}

	/**
	 * 编辑数据渲染器组件中的数据，返回数据对象。
	 * 
	 * @return Object 返回Object对象。
	 */
	@Override
	public Object getValue() {
		return null;
	}

	/**
	 * 页面数据是否有变更
	 * 
	 * @return 是否改变
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * 清脏状态
	 */
	@Override
	public void clearDirty() {
	}

	/**
	 * 根据布局模板，增加对应的监听器。
	 * 
	 * @param listener
	 *            监听器。
	 * @param eventType
	 *            String 事件类型。
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// A listener is taken only if it implements UnstruEditorListener, is not yet registered,
		// and ReflectUtil.containsMethod reports that eventType names a method of that interface;
		// addUnstruEditorListener itself does not check for duplicates.
		if(listener != null && listener instanceof UnstruEditorListener){
			if (!listeners.contains((UnstruEditorListener) listener)) {
				if (ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
					this.addUnstruEditorListener((UnstruEditorListener) listener);
				}
			}
		}
	}

	/**
	 * 关闭编辑器
	 */
	@Override
	public void closeEditor() {
	}


	@Override
	public void completeLoad() {
		// 默认实现 忽略
	}


	@Override
	public EditorState getEditorState() {
		return EditorState.END;
	}


	@Override
	public void setEditorState(EditorState editorState) {
		// 默认实现 忽略
	}


	@Override
	public void reLayout() {
		// 默认实现 忽略
	}


	@Override
	public int getDelayTime() {
		//不需要延时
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
		// Listeners are called in registration order, and an exception from one stops the later
		// ones.
		for(int i = 0;i < listeners.size(); i++){
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}

    /** Nothing to edit here. */
    public void requestEditorFocus() {
    }
}
