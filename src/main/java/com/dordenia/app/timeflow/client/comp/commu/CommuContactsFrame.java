/*
 * Wraps a CommuContactsPane in a vertically scrolling internal frame and registers itself with
 * TimeFlowCacheManager under the subject id. The registration is removed just before the frame
 * closes.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class CommuContactsFrame extends ONormalFrame {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private CommuContactsPane pane;

	public CommuContactsFrame(String subjectId, TimeCard timeFlowIS) {
		super("", "", true, new boolean[] { false, false, true });
		setMaximizable(false);
		setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
		setTitle(adapter.getLocalString("CommuDetails_ToolBar_Members"));
		setFrameClass("TimeFlowFrame");

		TimeFlowCacheManager.addMemberFrame(subjectId, this);

		setFrameExecuter(new OBaseFrameExecuter() {
			public void doBeforeClose() {
				// Uses the pane's current subject id, which setSubjectId can change after
				// registration, to remove the registry entry.
				TimeFlowCacheManager.removeMemberFrame(pane.getSubjectId());
			}

			public void doAfterClose() {
			}
		});

		init(subjectId, timeFlowIS);
	}

	private void init(String subjectId, TimeCard timeFlowIS) {
		pane = new CommuContactsPane(this, subjectId, timeFlowIS);

		setBackground(adapter.getGlobalColor("WHITE"));

		JScrollPane scrollPane = new JScrollPane(pane);
		OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
		// Turning horizontal scrolling off makes the pane follow the viewport width, so its layout
		// wraps cells into rows, and only the height scrolls.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(vBar);
		scrollPane.setBorder(null);

		// The viewport and scroll pane are transparent so the frame's white background shows
		// behind the grid.
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);

		setWorkPane(scrollPane);
	}

	public CommuContactsPane getPane() {
		return pane;
	}
}
