package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;

/**
 * Contract for editors of unstructured data. It covers the loading state lifecycle, sizing, focus,
 * and listeners told through loadUnstruDataCompleted when data finishes loading or fails.
 */
public interface IUnstruEditor {
	/**
	 * Close editor and release related resources.
	 */
	void closeEditor();
	
	/**
	 * complete load.
	 */
	void completeLoad();
	
	/**
	 * Get editor state.
	 * @return the editor state
	 */
	EditorPane.EditorState getEditorState();
	
	/**
	 * Set editor state.
	 */
	void setEditorState(EditorPane.EditorState editorState);
	
	/**
	 * Set size.
	 * @param width
	 * @param height
	 */
	void setSize(int width,int height);
	
	/**
	 * @return Get width.
	 */
	int getWidth();
	
	/**
	 * @return Get height.
	 */
	int getHeight();
	
	/**
	 * Relayout.
	 */
	void reLayout();
	
	/**
	 * @return Get delay time.
	 */
	int getDelayTime();
	
	/**
	 * Add a unstru editor listener.
	 * @param listener
	 */
	void addUnstruEditorListener(UnstruEditorListener listener);
	
	/**
	 * Remove a unstru editor listener.
	 * @param listener
	 */
	void removeUnstruEditorListener(UnstruEditorListener listener);
	
	/**
	 * Fire a unstru editor event.
	 * @param e
	 */
	void fireUnstruEditorStateChanged(UnstruEditorEvent e);
	
	/**
	 * request Editor Focus
	 */
	void requestEditorFocus();
}
