/*
 * Internal frame that hosts one TimeFlowEditorPanel and follows that panel's controller.
 * setWorkPane must receive a TimeFlowEditorPanel: it makes the panel's controller the frame
 * executer and subscribes this frame to its change events. On each change, stateChanged either
 * closes the frame and removes it from TimeFlowCacheManager when save-and-close is set, or
 * registers it there under the snippet id. refleshData swaps in a new panel for a card, and
 * showWaiting displays a hidden OWaiting glass pane.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeFlowEditor extends ONormalFrame implements ChangeListener {

	private UIAdapterUtil adapter;
	private OWaiting waiting;
	private TimeFlowEditorPanel editPanel = null;

	public TimeFlowEditor(String nodeId) {
		super("", "TimeFlowFrame", false, new boolean[3]);
		setMaximizable(false);
		adapter = UIAdapterUtil.getInstance();
		init();
	}

	public TimeFlowEditor(String isid, String tfid) {
		super("", "TimeFlowFrame", false, new boolean[3]);
		adapter = UIAdapterUtil.getInstance();
		init();
	}

	public TimeFlowEditor() {
		super("", "TimeFlowFrame", false, new boolean[3]);
		setMaximizable(false);
		adapter = UIAdapterUtil.getInstance();
		init();
	}

	/**
	 * The icon, the size and the waiting text all come from UIAdapterUtil lookups; the waiting
	 * pane starts hidden.
	 */
	private void init() {
		Image iconImage = adapter.getLocalImage("/timeflow/app/timeflow.png");
		setFrameIcon(new ImageIcon(iconImage));

		int frameW = adapter.getLocalBaseSize("TF_TODO_FRAME_WIDTH");
		int frameH = adapter.getLocalBaseSize("TF_TODO_FRAME_HEIGHT");

		setSize(frameW, frameH);

		waiting = new OWaiting(
				adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Save"));
		waiting.setVisible(false);

		setGlassPane(waiting);
	}

	@Override
	public void setWorkPane(Component pane) {
		super.setWorkPane(pane);
		// 设置执行组件
		editPanel = (TimeFlowEditorPanel) pane;
		setFrameExecuter(editPanel.getController());
		editPanel.getController().setEditor(this);
		editPanel.getController().addChangeListener(this);
	}

	public void refleshData(TimeCard card) {
		if (card == null) {
			return;
		}

		// Unsubscribing from the old controller first means the discarded panel can no longer
		// trigger stateChanged here; setWorkPane then subscribes to the new controller. An earlier
		// setWorkPane call is required, because editPanel is read here.
		editPanel.getController().removeChangeListener(this);
		getWorkpane().removeAll();
		TimeFlowEditorModel editorModel = new TimeFlowEditorModel(card);
		TimeFlowEditorPanel editorPanel = new TimeFlowEditorPanel(editorModel);

		setWorkPane(editorPanel);

		setTitle(editorModel.getInfoSnippet().getLocaltitle());

		revalidate();
		repaint();

		active();
	}

	public void setReadOnly(boolean isReadOnly) {
		setGlassPane(waiting);
	}

	public void showWaiting(boolean showWaiting) {
		if (showWaiting == true) {
			// Installs waiting as the glass pane again before showing it, so it is the pane that
			// appears even if another glass pane was set after init.
			getRootPane().setGlassPane(this.waiting);
			this.waiting.setVisible(true);
		} else {
			this.waiting.setVisible(showWaiting);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// A null or blank id is never cached. On save-and-close, the before-close hook is switched
		// off and closing is enabled before close(), so the frame shuts without running that hook.
		String isid = editPanel.getModel().getInfoSnippet().getId();
		if (editPanel.getController().isSaveAndClose()) {
			editPanel.close();
			// 删除缓存过的窗口
			if (isid != null && !isid.trim().equals("")
					&& TimeFlowCacheManager.getEditors().containsKey(isid)) {
				TimeFlowCacheManager.removeEditor(isid);
			}
			getFrameExecuter().setDoBeforeCloseEnabled(false);
			getFrameExecuter().getFrame().setCloseEnabled(true);
			getFrameExecuter().getFrame().close();
		} else {
			if (isid != null && !isid.trim().equals("")
					&& !TimeFlowCacheManager.getEditors().containsKey(isid)) {
				TimeFlowCacheManager.setEditor(isid, this);
			}
		}
	}

	public TimeFlowEditorPanel getPanel() {
		return editPanel;
	}

	@Override
	public void open() {
		// Centers the frame in the main window: a 1280-wide main frame and an 800-wide editor give
		// x = (1280 - 800) / 2 = 240.
		super.open(new Point((int) (adapter.getFrameWidth() - getWidth()) / 2,
				(int) (adapter.getFrameHeight() - getHeight()) / 2));
	}

}
