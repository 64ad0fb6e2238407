/*
 * Turns user commands and scroll-bar movement into calls on the view's model. The view registers
 * this object as the vertical bar's adjustment listener; action commands, status-bar changes and
 * scroll-model changes each reach their own handler. When the scroll value is at the top,
 * tryLoad(1) is requested, and when it is at the bottom, tryLoad(2). Share and delete do not
 * change the model; they send the selected nodes out through the pane's action listeners.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TileViewController extends MouseAdapter implements ActionListener,
		AdjustmentListener, ChangeListener {
	/**
	 * Every handler reaches the model, status bar and pane through this view.
	 */
	private TileView view;

	/**
	 * 
	 * @param frame
	 */
	public TileViewController(TileView frame) {
		view = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Unknown commands fall through and do nothing.
		if ("cmd_selection".equals(cmd)) {
			doSelection();
		} else if ("cmd_share".equals(cmd)) {
			doShare();
		} else if ("cmd_delete".equals(cmd)) {
			doDelete();
		} else if ("cmd_checkall".equals(cmd)) {
			doCheckAll();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.
	 * event.AdjustmentEvent)
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		Object source = e.getSource();
		if (source instanceof OScrollBar) {
			OScrollBar bar = (OScrollBar) source;

			// we have got the scroll bar current value ,
			// so that we can estimate which block should be the current when
			// dragged.
			int value = bar.getValue();
			// A hidden bar is ignored. The bottom is max minus visible amount, so with max 1000
			// and visible 300, value 700 requests tryLoad(2). The current block is updated even
			// after a load request.
			if (bar.isVisible()) {
				if (value == 0)
					view.getModel().tryLoad(1);
				else if (value == bar.getMaximum() - bar.getVisibleAmount())
					view.getModel().tryLoad(2);
				view.getModel().tryUpdateCurrentBlock(value);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
	 * )
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source instanceof TileStatusBar) {
			// A status-bar change resets the model to the present moment, offset by the title
			// height.
			doReset();
		} else if (source instanceof OScrollBarModel) {
			OScrollBarModel md = (OScrollBarModel) source;
			int value = md.getValue();
			// Unlike the adjustment path, the current block is updated only when neither edge is
			// reached.
			if (value == 0)
				view.getModel().tryLoad(1);
			else if (value == md.getMaximum() - md.getExtent())
				view.getModel().tryLoad(2);
			else
				view.getModel().tryUpdateCurrentBlock(value);
		}
	}

	private void doReset() {
		view.getModel().reset(new Date(), TileViewUtil.titleHeight);
	}

	private void doSelection() {
		boolean select = !view.getModel().isSelection();
		view.getModel().setSelection(select);
	}

	private void doShare() {
		List<TimeFlowISNode> selecteds = view.getModel().getSelectedList();
		// The selected list itself becomes the event source, with id 0.
		view.getTileViewPane().fireActionEvent(
				new ActionEvent(selecteds, 0, "batchshare"));
	}

	private void doDelete() {
		List<TimeFlowISNode> selecteds = view.getModel().getSelectedList();
		view.getTileViewPane().fireActionEvent(
				new ActionEvent(selecteds, 0, "batchdeletewithone"));
	}

	private void doCheckAll() {
		// The model and status bar are flipped together so the check-all state stays in step.
		boolean selectAll = !view.getModel().isSelectAll();
		view.getModel().setSelectAll(selectAll);
		view.getStatusBar().setSelectAll(selectAll);
	}

}
