/*
 * Internal frame that hosts a TimeFlowEditorPanel, uses a waiting overlay as its glass pane, and
 * keeps TimeFlowEditorCache in step with the snippet being edited. setWorkPane must be called with
 * the panel before stateChanged can run, because it stores the panel and registers this frame as
 * the controller's change listener. On each change the editor either closes itself and leaves the
 * cache, or enters the cache under its snippet id.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeFlowEditor extends ONormalFrame implements ChangeListener {
	private UIAdapterUtil adapterUtil;
	private TimeFlowEditorPanel editorPanel = null;
	private OWaiting waiting;

	public TimeFlowEditor() {
		super("", "TimeFlowFrame", false, new boolean[3]);
		adapterUtil = UIAdapterUtil.getInstance();
		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/timeflow/app/timeflow.png")));
		setMaximizable(false);
		setSize(adapterUtil.getLocalBaseSize("TF_TODO_FRAME_WIDTH"),
				adapterUtil.getLocalBaseSize("TF_TODO_FRAME_HEIGHT"));

		waiting = new OWaiting(adapterUtil.getLocalString("TimeFlow_Editor_Waiting_Tip_Save"));
		waiting.setVisible(false);
		this.setGlassPane(waiting);

	}

	@Override
	public void setWorkPane(Component pane) {
		super.setWorkPane(pane);
		// The cast throws ClassCastException for any component that is not a TimeFlowEditorPanel.
		editorPanel = (TimeFlowEditorPanel) pane;
		this.setFrameExecuter(editorPanel.getController());
		editorPanel.getController().setEditor(this);
		editorPanel.getController().addChangeListener(this);
	}

	public void setReadOnly(boolean readOnly) {
		this.setGlassPane(waiting);
	}

	public void showWaiting(boolean show) {
		if (show) {
			this.getRootPane().setGlassPane(waiting);
			waiting.setVisible(true);
		} else {
			waiting.setVisible(show);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		String snippetId = editorPanel.getModel().getInfoSnippet().getId();
		// 保存并关闭
		if (editorPanel.getController().isSaveAndClose()) {
			editorPanel.close();
			if (snippetId != null && !snippetId.trim().equals("")
					&& TimeFlowEditorCache.getEditors().containsKey(snippetId)) {
				TimeFlowEditorCache.remove(snippetId);
			}
			this.getFrameExecuter().setDoBeforeCloseEnabled(false);
			this.getFrameExecuter().getFrame().setCloseEnabled(true);
			this.getFrameExecuter().getFrame().close();
		} else {
			// Only a non-blank snippet id is cached, and an id that is already present keeps its
			// existing editor.
			if (snippetId != null && !snippetId.trim().equals("")
					&& !TimeFlowEditorCache.getEditors().containsKey(snippetId)) {
				TimeFlowEditorCache.add(snippetId, this);
			}
		}
	}

	public TimeFlowEditorPanel getPanel() {
		return editorPanel;
	}
	
	@Override
	public void open() {
		// Centers the frame on the screen, so a 1920x1080 screen and an 800x600 frame give (560,
		// 240).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		super.open(new Point((screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2));
	}
	
	
}
