/*
 * An internal frame that hosts one TimeFlowEditorPanel and links its controller to the frame.
 * setWorkPane makes the panel's controller the frame executer and subscribes this frame to its
 * change events. stateChanged then either closes the frame and drops it from TimeFlowCacheManager,
 * or registers it there under the snippet id. commuInfoDownload reloads the card through
 * TimeFlowServiceUtils and rebuilds the panel with refleshData. A shared waiting glass pane can be
 * shown over the content while work runs.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.commu.listener.CommuInfoDownloadListener;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeFlowEditor extends ONormalFrame implements ChangeListener,
		CommuInfoDownloadListener {
	private UIAdapterUtil adapter;
	private TimeFlowEditorPanel editPanel = null;
	/**
	 * Created once in init and reused; showWaiting installs it again before showing it.
	 */
	private OWaiting waiting;

	public TimeFlowEditor(String nodeId) {
		super("", "TimeFlowFrame", false, new boolean[3]);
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
		adapter = UIAdapterUtil.getInstance();
		init();
	}

	/**
	 * All three constructors call this, so every editor gets the same icon, the size from the
	 * TF_TODO_FRAME_WIDTH/HEIGHT base sizes and a hidden waiting pane.
	 */
	private void init() {
		Image frameTimeFlowImage = adapter.getLocalImage("/timeflow/app/timeflow.png");
		setFrameIcon(new ImageIcon(frameTimeFlowImage));

		int frameW = adapter.getLocalBaseSize("TF_TODO_FRAME_WIDTH");
		int frameH = adapter.getLocalBaseSize("TF_TODO_FRAME_HEIGHT");

		setSize(frameW, frameH);
		waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Save"));
		waiting.setVisible(false);
		this.setGlassPane(waiting);
	}

	@Override
	public void setWorkPane(Component workComponent) {
		super.setWorkPane(workComponent);
		editPanel = (TimeFlowEditorPanel) workComponent;

		setFrameExecuter(editPanel.getController());
		editPanel.getController().setEditor(this);
		editPanel.getController().addChangeListener(this);
	}

	/**
	 * Needs setWorkPane to have run first, because editPanel is dereferenced; a null card is
	 * ignored. The old controller's listener is removed first, so the discarded panel can no
	 * longer trigger stateChanged.
	 */
	public void refleshData(TimeCard infoData) {
		if (infoData == null)
			return;

		editPanel.getController().removeChangeListener(this);
		getWorkpane().removeAll();

		TimeFlowEditorModel model = new TimeFlowEditorModel(infoData);
		TimeFlowEditorPanel edit = new TimeFlowEditorPanel(model);
		setWorkPane(edit);

		this.setTitle(model.getInfoSnippet().getLocaltitle());

		this.revalidate();
		this.repaint();
		this.active();
	}

	public void moveDayInInitDate(int day) {
		editPanel.moveDayInInitDate(day);
	}

	public void setReadOnly(boolean isReadOnly) {

		setGlassPane(waiting);
	}

	/**
	 * Sets waiting as the root pane's glass pane again before showing it, so it is the pane shown
	 * even if another glass pane was set.
	 */
	public void showWaiting(boolean isShow) {
		if (isShow) {
			this.getRootPane().setGlassPane(waiting);
			waiting.setVisible(true);
		} else {
			waiting.setVisible(isShow);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		String isid = editPanel.getModel().getInfoSnippet().getId();
		if (editPanel.getController().isSaveAndClose()) {
			editPanel.close();
			if (!(isid == null || isid.trim().equals(""))) {
				if (TimeFlowCacheManager.getEditors().containsKey(isid)) {
					TimeFlowCacheManager.removeEditor(isid);
				}
			}
			// The before-close hook is turned off and closing is enabled, so this close goes
			// through directly.
			getFrameExecuter().setDoBeforeCloseEnabled(false);
			getFrameExecuter().getFrame().setCloseEnabled(true);
			getFrameExecuter().getFrame().close();
		} else {
			// Only the first editor registered under an id is kept; later ones do not replace it.
			if (!(isid == null || isid.trim().equals(""))) {
				if (!TimeFlowCacheManager.getEditors().containsKey(isid)) {
					TimeFlowCacheManager.setEditor(isid, this);
				}
			}
		}
	}

	public TimeFlowEditorPanel getPanel() {
		return editPanel;
	}

	@Override
	public void open() {
		// Centres the frame: a 1200-wide main frame and an 800-wide editor give x = (1200 - 800) /
		// 2 = 200.
		super.open(new Point(
				(adapter.getFrameWidth() - getWidth()) / 2,
				(adapter.getFrameHeight() - getHeight()) / 2));
	}

	public void commuInfoDownload() {
		// Hidden or closed editors skip the reload.
		if (!isVisible()) return;
		if (isClosed()) return;

		String isid = null;
		String tfid = null;

		// The related card's isid and id are used only when both are non-empty; otherwise the
		// snippet id is used and tfid stays null.
		TimeCard tf = editPanel.getModel().getRelatedCard();
		if (tf != null && tf.getId() != null && !tf.getId().isEmpty()
				&& tf.getIsid() != null && !tf.getIsid().isEmpty()) {
			isid = tf.getIsid();
			tfid = tf.getId();
		} else {
			InfoSnippet infoSnippet = editPanel.getModel().getInfoSnippet();
			isid = infoSnippet.getId();
		}

		if (isid == null) return;
		TimeCard currentTf = null;
		// quotes are doubled so the id cannot break out of the SQL literal
		List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("isid='"
				+ isid.replace("'", "''")
				+ "' and deleted = 0 and infodeleted=0 order by starttime");
		// A null or empty result leaves the editor unchanged.
		if (list != null && !list.isEmpty()) {
			if (tfid != null) {
				for (TimeCard s : list) {
					if (s.getId().equals(tfid)) {
						currentTf = s;
						break;
					}
				}
			}
			// With no tfid, or no match, the first card by starttime is shown: for cards A (09:00)
			// and B (10:00) with tfid "x", A is chosen.
			if (currentTf == null) currentTf = list.get(0);

			refleshData(currentTf);
		}
	}

}
