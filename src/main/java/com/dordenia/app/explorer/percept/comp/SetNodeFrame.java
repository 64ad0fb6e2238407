/*
 * Lets the user change which nodes are enabled for the active time period, inside an internal
 * frame that wraps a SetNodePanel. The panel's "selectStateChanged" events switch the YES button
 * on and off. On YES the frame checks that something changed and that exactly two frames are open.
 * It then hides itself and sends the enable and disable lists to OISEditorProcessor on a
 * SwingWorker. On success it closes and refreshes the desktop ball and the percept frame. On
 * failure it shows itself again.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Adjustable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

public class SetNodeFrame extends ONormalFrame implements ActionListener {

	private SetNodePanel setNodePanel;
	private JScrollPane scrollPane;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	// 设置节点框
	public SetNodeFrame(String title, String frameClass, Boolean hasFuctionPane, boolean[] btnState) {
		super(title, frameClass, hasFuctionPane, btnState);
		init();
	}

	private void init() {

		// 设置节点panel
		setNodePanel = new SetNodePanel(OISEditorProcessor.getActiveTimeperiod()) {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Other property names are ignored, so YES stays enabled only while the panel
				// reports that its selection differs from the starting state.
				if (evt.getPropertyName().equals("selectStateChanged")) {
					if (setNodePanel.isSelectStateChanged()) {
						getBtnYes().setEnabled(true);
					} else {
						getBtnYes().setEnabled(false);
					}
				}
			}
		};
		setNodePanel.setVisible(true);

		// The getter returns the panel assigned just above, so this must come after that
		// assignment.
		scrollPane = new JScrollPane(getSetNodePanel());
		scrollPane.setVerticalScrollBar(new OScrollBar(Adjustable.VERTICAL));
		scrollPane.setHorizontalScrollBar(null);
		scrollPane.setBorder(null);

		setWorkPane(scrollPane);

		setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/logo/pips.png")));
		setIconifiable(false);
		setMaximizable(false);

		if (getBtnYes() != null){
			getBtnYes().setActionCommand("YES");
			getBtnYes().addActionListener(this);
			// YES starts disabled until the panel fires its first change event.
			getBtnYes().setEnabled(false);
		}

		if (getBtnNo() != null){
			getBtnNo().setActionCommand("NO");
			getBtnNo().addActionListener(this);
		}


		if (getBtnClose() != null) {
			getBtnClose().setActionCommand("CLOSE");
			getBtnClose().addActionListener(this);
		}

	}

	private void doSetnode(){
		// The frame is hidden rather than closed, so done() can show it again if the update fails.
		hideFrame();
		final OWaitingGlassPane waittingPane = new OWaitingGlassPane(this);
		waittingPane.setText(adapter
				.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
		waittingPane.setVisible(true);

		SwingWorker worker = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {
				// The config map is read on the worker thread and its "setEnableList" and
				// "setDisableList" entries are passed as they are. A missing key gives null.
				Map<String, List<String>> configMap = setNodePanel.getConfigMap();
				// 提交修改包含节点集合
				OISEditorProcessor.updateNodeEnable("",
						configMap.get("setEnableList"),
						configMap.get("setDisableList"));

				return true;
			}

			@Override
			protected void done() {

				// done() runs on the event dispatch thread, and the waiting pane is removed
				// whether the update succeeded or failed.
				waittingPane.setVisible(false);
				// get() rethrows any exception from doInBackground. In that case the trace is
				// printed and the hidden frame is shown again, so the user can retry.
				try {
					get();
				} catch (Exception e) {
					e.printStackTrace();
					SetNodeFrame.this.setVisible(true);
					return;
				}
				closeFrame();
				/* 刷新surface以及ball */
				PerceptBall explorerBall = ((AnimationPane) PerceptFrame
						.getPerceptFrame().getNavigationPane()).getBall();
				// The desktop ball takes the out, in and cut categories from the navigation pane's
				// ball, so the two show the same categories.
				PerceptBall.getDesktopBall().setCategorys(explorerBall.getOutCategory(), explorerBall.getInCategory(),explorerBall.getCutCategory());
				PerceptFrame.getPerceptFrame().location(new Object[]{"[1]"});

			}
		};
		worker.execute();

	}

	private void closeFrame() {
		close();
	}
	private void hideFrame(){
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("YES")){
			// With no selection change there is nothing to submit, so the frame just closes.
			boolean statechange=setNodePanel.isSelectStateChanged();
			if(!statechange){
				close();
				return;
			}
			if (!checkCanSetNode()){

				OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
						"OriExplorerFrame", adapter
						.getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field"),
						OConfirmFrame.ConfirmType.WARN);
				alert.open();
				// The alert is locked to this frame, and the method returns without submitting, so
				// the frame stays open.
				alert.lockFrame(this);
				return;
			}
			doSetnode();
		} else if (command.equals("NO")) {
			close();
		}else if( command.equals("CLOSE"))
		{
			close();
		}
		
	}

	/**
	 * desktop只出现两个面板
	 */
	private boolean checkCanSetNode(){
		// A null list leaves the result false, and so does any count other than two; for example,
		// three open frames gives false.
		List<OBaseFrame> allFrames = FrameManager.getInstance().getAllFrames();
		boolean flag=false;
		if (allFrames != null) {
			if (allFrames.size() == 2)
				flag=true;
			else
				flag=false;
		}
		return flag;
	}

	public SetNodePanel getSetNodePanel() {
		return setNodePanel;
	}

	/**
	 * Only the field is replaced; the scroll pane built in init() still shows the original panel.
	 */
	public void setSetNodePanel(SetNodePanel setNodePanel) {
		this.setNodePanel = setNodePanel;
	}
}
