/*
 * Runs the copy step of the information-snippet editor as a Swing panel. The constructor links a
 * copy controller to the shared copy model and registers this panel as the model's change
 * listener. It then lays out a waiting view with a cancel button and an error label. The model's
 * copy thread starts only when the return code is positive; otherwise the message is shown in
 * place of the waiting view. Model change events map to progress, conflict, close and failure, and
 * each runs its UI work through invokeLater. Closing is refused while the model reports it has
 * started.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorCopyController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorCopyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OWaitingModel;
import com.dordenia.sysplat.common.paint.OPaintTool;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <b>类功能:</b><br>
 * 信息片段复制操作面板类<br>
 * <br>
 */
public class OISEditorCopyPanel extends OISEditorPanel{
	
	private OISEditorCopyModel model;
	private OISEditorCopyController controller;
	private JPanel panelWait;
	private OButtonEx btnCancel;
	private JLabel error;
	
	public OISEditorCopyPanel(OISEditorPanelModel model) {
		super(model);
		// The panel model passed in must be an OISEditorCopyModel, or this cast throws
		// ClassCastException.
		this.model = (OISEditorCopyModel) parentModel;
		init();
	}

	/**
	 * Components are created before calParameters because it reads the cancel button's default
	 * size, and the copy thread starts only after layout.
	 */
	private void init(){
		controller = new OISEditorCopyController();
		controller.setPage(this);
		controller.setModel(model);
		model.addISEditorModelChangeListener(this);

		initComponents();
		calParameters();
		addComponents();
		
		//返回码有效时开启复制线程，否则显示错误信息
		if(model.getReturncode() > 0){
			model.startCopyInfoThread();
		}else{
			layeredPane.removeAll();
			// The label shows the model's return message centred over the work area.
			error.setText(model.getReturnmsg());
			showErrorPane();
		}
	}
	
	@Override
	public void initComponents() {
		panelWait = new JPanel();
		panelWait.setLayout(null);
		panelWait.setOpaque(false);
		error = new JLabel();
		error.setHorizontalAlignment(SwingConstants.CENTER);
		error.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
		btnCancel = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("CANCEL_COPY");
		btnCancel.addActionListener(controller);
	}

	@Override
	public void calParameters() {
		panelWait.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		// The waiting panel leaves room below for the button: with height 400, button height 30
		// and space 5 it is 400-30-10=360 tall, and the button sits at y=365, ten pixels in from
		// the right edge.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), (int)(model.getHeightWorkPanel() - btnCancel.getDefaultSize().getHeight() - 2 * model.getSpace()));
		btnCancel.setBounds(waitingPanel.getWidth() - btnCancel.getDefaultSize().width - 2 * model.getSpace(), waitingPanel.getHeight() + model.getSpace(), btnCancel.getDefaultSize().width, btnCancel.getDefaultSize().height);
		// The error label covers the same area as the waiting panel.
		error.setBounds(0, 0, model.getWidthWorkPanel(), (int)(model.getHeightWorkPanel() - btnCancel.getDefaultSize().getHeight() - 2 * model.getSpace()));
	}

	@Override
	public void addComponents() {
		// The layered pane starts empty; showWaitingPane or showErrorPane fills it later.
		layeredPane.setVisible(true);
	}
	
	@Override
	public void showWaitingPane(){
		// Clearing first keeps repeated progress events from stacking copies of panelWait in the
		// layered pane.
		layeredPane.removeAll();
		panelWait.add(waitingPanel);
		panelWait.add(btnCancel);
		layeredPane.add(panelWait,JLayeredPane.POPUP_LAYER);
	}
	
	private void showErrorPane(){
		layeredPane.removeAll();
		layeredPane.add(error,JLayeredPane.POPUP_LAYER);
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
		int changeType = modelChangeEvent.getChangeType();
		if(changeType == -1){
			//复制进行中，显示当前进度
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// With a single item in the list, the cancel button is disabled.
					if(model.getListIsid().size() == 1){
						btnCancel.setEnabled(false);
					}
					// The return message is cut to the width left after 30 spaces and the width of
					// the copying template text, measured with the tip font, then formatted into
					// that template.
					String showmsg = OPaintTool.fetchReadStringInArea(model.getReturnmsg(), model.getWidthWorkPanel() - model.getSpace() * 30 - adapter.getStringW(waitingPanel.getFont(), adapter.getLocalString("ISEditor_BatchModel_Tip_Copying")), waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
					waitingPanel.setModel(new OWaitingModel(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Copying"), showmsg)));
					waitingPanel.repaint();
					showWaitingPane();
				}
			});
		}else if(changeType == 0){
			//出现冲突，显示冲突处理窗口
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The model's conflict data is handed to the controller, which opens the
					// conflict window.
					controller.showISConflictFrame(model.getModelConflict());
				}
			});
		}else if(changeType == 1){
			//复制完成，关闭编辑器
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
				}
			});
		}else if(changeType == -2){
			//复制失败，显示返回信息
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					btnCancel.setEnabled(false);
					// On failure the waiting view stays open with the return message as its tip
					// and cancel disabled.
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();
				}
			});
		}
	}
	
	/**
	 * Shows msg in an alert inside the parent frame; clicking OK runs the default handling, then
	 * clears the model's block flag.
	 */
	public void showAlertRenameFrame(String msg){
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(this);
		OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg){
			@Override
			public void btnOkClick() {
				super.btnOkClick();
				model.setBlock(false);
			}
		};
		OISEditorTool.addInnerFrame(alertFrame, true, parentFrame);
	}
	
	@Override
	public void doBeforeClosed() {
		// While the model reports it has started, an alert is shown and the panel stays open.
		if(model.isStart()){
			OISEditorTool.showAlertFrame(this, UIAdapterUtil.getInstance().getLocalString("ISEditor_Tip_CanNotCancleWaiting"));
			return;
		}
		fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, this));
	}
}
