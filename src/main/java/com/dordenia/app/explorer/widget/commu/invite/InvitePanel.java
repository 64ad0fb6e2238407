/*
 * Builds the invite step of a dialog, where the user enters contacts and a note; the panel then
 * checks the entries and shows the invite's progress and outcome. Button actions go to an
 * InviteController. The panel listens to an InviteModel and switches views on the model's change
 * type: a waiting overlay while inviting, a confirmation frame after the account check, and a
 * result panel on success or failure. The model also holds the work area size, which the custom
 * layout writes on each pass before calParameters reads it to place every component. The form,
 * waiting overlay, result panel and error label are stacked on one JLayeredPane.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.ClipboardUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class InvitePanel extends BasePanel implements ChangeListener {
	private InviteModel model;
	private InviteController controller;
	private JLayeredPane layeredPane;
	/** 邀请联系人提示 */
	private JLabel labelTip;
	/** 用户列表编辑面板 */
	private OContactEditor contactEditor;
	/** 备注标签 */
	private JLabel labelNote;
	/** 用户输入的备注信息的文本框 */
	private OTextArea textarea;
	
	private JPanel panelMain;
	
	private JLabel error;
	
	/** 正文字体*/
	private Font bodyFont;
	
	private OWaiting waitingPanel;
	
	private UIAdapterUtil adapter;
	
	private OButtonEx btnLast;
	private OButtonEx btnOk;
	private OButtonEx btnCancel;
	
	private JPanel line;
	private JLabel labelErrorTip;
	private ImageIcon imageErr;
	
	private static final Logger logger=OriLog.getLogger(InvitePanel.class.getName());

	private InviteResultPanel resultPanel;
	
	private int contactEditorH;

	/**
	 * Registers as the model's change listener and creates the controller before init(), because
	 * initComponents attaches that controller to the Send and Cancel buttons.
	 */
	public InvitePanel(Integer roomid, InfoSnippet info, boolean isFirstInvite) {
		model=new InviteModel(roomid, info, isFirstInvite);
		model.addChangeListener(this);
		controller = new InviteController(this, model);
		init();
	}
	
	/**
	 * Components must exist before calParameters sets their bounds. The first placement uses
	 * whatever work size the model already holds, until the first layout pass replaces it with the
	 * parent's size.
	 */
	private void init() {
		initComponents();
		calParameters();
		addComponents();
	}

	public void initComponents() {
		adapter = UIAdapterUtil.getInstance();
		setLayout(new LayoutHandler());
		setOpaque(false);
		setBackground(adapter.getGlobalColor("WHITE"));
		layeredPane = new JLayeredPane();
		layeredPane.setLayout(null);
		layeredPane.setVisible(true);
		layeredPane.setOpaque(false);
		waitingPanel = new OWaiting("");
		waitingPanel.setVisible(false);
		// The waiting overlay goes on layer 300 of the layered pane, above the form on the default
		// layer, and stays hidden until an invite starts.
		layeredPane.add(waitingPanel, new Integer(300));
		add(layeredPane);
		bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		panelMain = new JPanel();
		panelMain.setLayout(null);
		panelMain.setOpaque(false);
		
		// Hidden until made visible through getError. It sits on the popup layer and spans the
		// area above the buttons.
		error=new JLabel();
		error.setVisible(false);
		error.setHorizontalAlignment(JLabel.CENTER);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		
		labelTip = new JLabel();
		labelTip.setFont(bodyFont);
		contactEditor = new OContactEditor(OContactEditorEditType.EDIT, OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE, OContactEditorScrollType.SCROLL_Y);
		labelTip.setText(adapter.getLocalString("Pips_Tip_InviteContact"));
		// Computed once here, so every layout pass reuses the same contact editor height.
		contactEditorH=contactEditor.getCompPreferHeight(3);
		imageErr=new ImageIcon(adapter.getLocalImage("/isEditor/widget/input_error_small.png"));
		labelErrorTip=new JLabel();
		labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
		labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		contactEditor.addOContactEditorChangeListener(new OContactEditorChangeListener() {
			@Override
			public void contactEditorChanged(OContactEditorChangeEvent e) {
				// Events of type 3 are skipped; every other editor change re-runs the format check
				// behind the error tip.
				if(e.getType()!=3)
					// 更新错误提示
					changeRrrorTip();
			}
		});
	
		labelNote = new JLabel(adapter.getLocalString("Pips_Tip_InviteNote"));
		labelNote.setFont(bodyFont);
		textarea = new OTextArea();
		
		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		// The separator line is added to this panel directly, not to panelMain; calParameters
		// places it below the text area.
		add(line);
		
		btnLast = new OButtonEx(adapter.getGlobalString("Global_Button_Last"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOk = new OButtonEx(adapter.getLocalString("Pips_Operation_SendInvite"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnLast.setVisible(false);
		// The action commands tell the shared controller which button fired. The result views
		// later rebind btnOk to COPY_SHARE_LINK or RETRY.
		btnOk.setActionCommand("SEND");
		btnOk.addActionListener(controller);
		btnCancel.setActionCommand("CANCEL");
		btnCancel.addActionListener(controller);
		
		// 成功或失败结果界面
		resultPanel = new InviteResultPanel();
		resultPanel.setBackground(adapter.getGlobalColor("WHITE"));
		resultPanel.setVisible(false);
		// Results sit on the modal layer over the form and stay hidden until a success or failure
		// is shown.
		layeredPane.add(resultPanel, JLayeredPane.MODAL_LAYER);
		
	}
	
	
	public void addComponents() {
		panelMain .add(contactEditor);
		panelMain .add(labelTip);
		panelMain .add(labelErrorTip);
		panelMain .add(labelNote);
		panelMain .add(textarea);
		panelMain .add(btnLast);
		panelMain .add(btnOk);
		panelMain .add(btnCancel);
		layeredPane .add(panelMain , JLayeredPane.DEFAULT_LAYER);
		layeredPane .add(error,JLayeredPane.POPUP_LAYER);
	}
	
	/**
	 * Lays out the form top to bottom from a running offsety, using the model's work size and
	 * spacing unit. With width 600 and space 5, every form row is 560 wide at x 20. The text area
	 * takes whatever height is left above the buttons, and the line goes 3 spaces below it.
	 */
	public void calParameters() {
		panelMain.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel());
		
		int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;
		int offsetx = model.getSpace() * 4;
		int offsety = model.getSpace() * 2;
		labelTip .setBounds(offsetx, offsety, tipW, model
				.getHeightComp());
		offsety += model.getSpace();
		offsety += labelTip.getHeight();
		contactEditor .setBounds(offsetx, offsety, tipW, contactEditorH);
		offsety += contactEditor .getHeight();
		offsety += model.getSpace() / 2;
		labelErrorTip .setBounds(offsetx, offsety, tipW, model
				.getHeightComp() / 3 * 2);
		offsety+=labelErrorTip .getHeight();
		offsety+=model .getSpace() /2 ;
		labelNote .setBounds(offsetx, offsety, tipW, model
				.getHeightComp());
		offsety += labelNote .getHeight();
		offsety += model.getSpace();
		// Only this height follows the work height, since every other row above the buttons has a
		// fixed height.
		int textareaH = model.getHeightWorkPanel() - offsety
				- btnLast.getDefaultSize().height - 7 * model.getSpace();
		textarea .setBounds(offsetx, offsety, tipW, textareaH);
		offsety += textarea .getHeight();
		offsety += model.getSpace() * 3;
		line .setBounds(0, offsety, model.getWidthWorkPanel(), 1);
		
		// The overlay ends 4 spaces plus one button height above the bottom, so it never covers
		// the button row, which starts 2 spaces plus one button height above the bottom.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel()
						- btnCancel.getDefaultSize().height - 4
						* model.getSpace());
		error .setBounds(0, 0, model.getWidthWorkPanel(), (int) (model.getHeightWorkPanel( )- btnCancel.getDefaultSize().getHeight( ) - 2
				 * model.getSpace( )));
		//cancel按钮
		int buttonW=adapter .getButtonW(OButtonExModel.ButtonLevel.FUNCTION .name(), btnLast.getBtnFont(), btnCancel.getText());
		// Buttons are placed right to left, and cancel must be placed first because btnOk and
		// btnLast read the widths already assigned. Cancel sits 2 spaces from the right edge, and
		// each other button sits 2 spaces left of the next, all on one row 2 spaces above the
		// bottom.
		btnCancel.setBounds(model.getWidthWorkPanel() - buttonW
				- 2 * model.getSpace(),
				model.getHeightWorkPanel()
						- btnOk.getDefaultSize().height
						- 2 * model.getSpace(), buttonW,
				btnCancel.getDefaultSize().height);
		//OK按钮
		buttonW=adapter .getButtonW(OButtonExModel.ButtonLevel.FUNCTION .name(), btnOk.getBtnFont(), btnOk.getText());
		btnOk.setBounds(model.getWidthWorkPanel() - btnCancel.getBounds().width - buttonW
				- 4 * model.getSpace(),
				model.getHeightWorkPanel()
						- btnOk.getDefaultSize().height
						- 2 * model.getSpace(), buttonW,
				btnCancel.getDefaultSize().height);
		//上一步按钮
		buttonW=adapter .getButtonW(OButtonExModel.ButtonLevel.FUNCTION .name(), btnLast.getBtnFont(), btnLast.getText());
		btnLast.setBounds(model.getWidthWorkPanel() - btnOk.getBounds().width - btnCancel.getBounds().width
				- buttonW - 6 * model.getSpace(),
				model.getHeightWorkPanel()
						- btnOk.getDefaultSize().height
						- 2 * model.getSpace(), buttonW,
				btnOk.getDefaultSize().height);
	
		// The result panel covers everything above the separator line, which leaves the button row
		// usable.
		resultPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				line .getY() - 1);		
	}
	
	/**
	 * Validates the form and copies the contacts and note into the model. It returns false after
	 * showing an alert for a missing or non-positive room id, an empty contact list, or any
	 * contact that fails its format check; in those cases the model is left unchanged.
	 */
	public boolean getValue() {
		if (model.getRoomid()==null||model.getRoomid()<=0) {
			OISEditorTool.showAlertFrame(this, "沟通室id不能为空！");
			return false;
		}
		// 接成员数据
		List<OContactItem> items=contactEditor .getAllContactItems();
		if(items .size( )<1) {
			OISEditorTool.showAlertFrame(this, adapter.getLocalString("Pips_Share_Not_Null"));
			return false;
		}
		for (OContactItem item : items) {
			if(!item. isFormatCheck( )) {
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("Commu_Tip_Invite_DordeniaFormatErr"));
				return false;
			}
		}
		model .setListContact(items);
		// 接备注
		model.setShareNote(textarea .getText());
		return true;
	}
	
	/**
	 * 判断是否有账号格式错误
	 * @return 没有格式错误时返回true
	 */
	public boolean recalErrorFormat() {
		List<OContactItem> items=contactEditor .getAllContactItems();
		// An empty contact list counts as having no format errors.
		if(items .size() >0) {
			for (OContactItem item : items) {
				if(!item. isFormatCheck( )) 
					return false;
			}
		}
		return true;
	}
	
	/**
	 * 根据账号格式检查结果更新错误提示
	 */
	public void changeRrrorTip(){
		// Shows the tip as soon as one contact fails its format check. Otherwise it clears the
		// text and icon, but only when some text is set.
		List<OContactItem> items=contactEditor .getAllContactItems();
		if(items .size() >0) {
			for (OContactItem item : items) {
				if(!item. isFormatCheck( )) {
					labelErrorTip .setText(adapter .getLocalString("ISEditor_Share_Label_DordeniaTip"));
					labelErrorTip.setIcon(imageErr);
					return;
				}
			}
		}
		if(labelErrorTip .getText( )!=null && !labelErrorTip .getText( ).isEmpty()) {
			labelErrorTip .setText("");
			labelErrorTip.setIcon(null);
		}
	}
	
	/**
	 * Sizes the layered pane to the parent, stores that size in the model and re-runs
	 * calParameters, so all bounds follow the parent's size. Adding and removing components need
	 * no handling because every position is absolute.
	 */
	public class LayoutHandler implements LayoutManager {
		@Override
		public void addLayoutComponent(String name, Component comp) {

		}

		@Override
		public void removeLayoutComponent(Component comp) {

		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return minimumLayoutSize(parent);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// No size is reported, so minimum and preferred size queries both get null from this
			// manager.
			return null;
		}

		@Override
		public void layoutContainer(Container parent) {
			layeredPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			// get parent size and calculate panel width and height.
			getModel().setWidthWorkPanel(parent.getWidth());
			getModel().setHeightWorkPanel(parent.getHeight());
			calParameters();
			revalidate();
			repaint();
		}
	}

	public InviteModel getModel() {
		return model;
	}

	public void setModel(InviteModel model) {
		this.model = model;
	}

	public OContactEditor getContactEditor() {
		return contactEditor;
	}

	public void setContactEditor(OContactEditor contactEditor) {
		this.contactEditor = contactEditor;
	}

	public OWaiting getWaitingPanel() {
		return waitingPanel;
	}

	public void setWaitingPanel(OWaiting waitingPanel) {
		this.waitingPanel = waitingPanel;
	}

	public OButtonEx getBtnLast() {
		return btnLast;
	}

	public OButtonEx getBtnOk() {
		return btnOk;
	}

	public OButtonEx getBtnCancel() {
		return btnCancel;
	}

	public JLabel getError() {
		return error;
	}

	/**
	 * 复制分享链接
	 */
	public void copyShareLink() {
		// The button shows the copied label and stays disabled while the link text goes to the
		// clipboard. The text is formatted with the current user's name, or with a fixed default
		// name when there is no current user.
		btnOk.setText(adapter.getLocalString("Share_Button_CopyShareLinkSuc"));
		btnOk.setEnabled(false);
		String username="示例用户";
		PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
		if (user != null) {
			username=user.getUserName();
		}
		ClipboardUtils.setClipboardString(
				String.format(adapter.getLocalString("Share_ShareLink"), username));
		// A one-shot restore: the timer stops itself on its first tick after 2 seconds, then the
		// original label and enabled state come back.
		new Timer(2000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((Timer) e.getSource()).stop();
				btnOk.setText(adapter.getLocalString("Share_Button_CopyShareLink"));
				btnOk.setEnabled(true);
			}
		}).start();
	}
	
	/**
	 * 
	 * 子函数说明：显示检测云教室账号格式后的检测结果
	 */

	private void showCheckContactResult() {
		// 显示检测结果
		resultPanel.setVisible(false);
		// Resets the button row to its pre-invite state before asking the user to confirm.
		waitingPanel.setVisible(false);
		btnOk.setVisible(true);
		btnCancel.setText(adapter.getGlobalString("Global_Button_Cancel"));
		btnCancel.setEnabled(true);
		
		// On Yes, contacts without an account are removed from the model's contact list,
		// continueShare is set, and the model starts the invite again.
		final InviteCheckDordeniaAccountResultFrame alert=new InviteCheckDordeniaAccountResultFrame(model.getListContact(), model.getNoDordeniaAccountContacts());
		alert. getBtnYes().addActionListener(e->{
			alert .close();
			// 删除检测出来的无云教室账号的数据
			model.getListContact().removeAll(model .getNoDordeniaAccountContacts( ));
			// 继续邀请
			model.setContinueShare( true);
			model.startInvite();
		});
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
		OISEditorTool.showDialogInDialog(parentFrame, alert);
		
	}
	
	/**
	 * 显示邀请成功结果
	 */
	public void showInviteSucResult() {
		// The result panel gets the no-account contacts whether or not the invite succeeded, so it
		// can list them below the status line.
		resultPanel .setResult(true,model  .getNoDordeniaAccountContacts());
		btnCancel.setText(adapter.getGlobalString("Global_Button_Ok"));
		btnCancel.setEnabled(true);
		getWaitingPanel().setVisible(false);
		resultPanel.setVisible(true);
		revalidate();
		// With no contacts lacking an account, OK is hidden and the parent frame closes itself 2
		// seconds later. Otherwise Cancel reads Close and btnOk becomes a copy-link button.
		if(model .getNoDordeniaAccountContacts( ).isEmpty( )) {
			// 没有无云教室账号的用户
			btnOk.setVisible(false);
			btnCancel.setText( adapter .getGlobalString("Global_Button_Ok" ));
			new Timer(2000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					((Timer) e.getSource()).stop();
					closeFrame();
				}
			}).start();
		}else {
			btnCancel.setText( adapter .getGlobalString("Global_Button_Close" ));
			btnOk.setText( adapter .getLocalString("Share_Button_CopyShareLink" ));
			btnOk.setActionCommand( "COPY_SHARE_LINK");
			btnOk.setVisible(true);
		}
	}
	
	/**
	 * 显示邀请失败结果
	 */
	public void showInviteFailResult() {
		// On failure the dialog stays open with Close and a Retry button; the controller receives
		// the RETRY command.
		resultPanel .setResult(false,model  .getNoDordeniaAccountContacts());
		btnCancel.setEnabled(true);
		getWaitingPanel().setVisible(false);
		resultPanel.setVisible(true);
		revalidate();
		btnCancel.setText( adapter .getGlobalString("Global_Button_Close" ));
		btnOk.setText( adapter .getLocalString("Pips_Operation_Retry" ));
		btnOk.setActionCommand( "RETRY");
		btnOk.setVisible(true);
	}
	
	/**
	 * 关闭主窗口
	 */
	public void closeFrame() {
		// Closes the nearest ONormalFrame holding this panel, as OISEditorTool finds it.
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
		parentFrame.close();
	}
	
	// 开始邀请
	private void startInvite() {
		resultPanel.setVisible(false);
		// The waiting tip comes from the model's return message. Cancel stays disabled until the
		// check result, success or failure view enables it again.
		waitingPanel .getModel() .setTips(model .getReturnmsg());
		waitingPanel.setVisible(true);
		btnOk.setVisible(false);
		btnCancel.setText(adapter.getGlobalString("Global_Button_Cancel"));
		btnCancel.setEnabled(false);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Listeners may be notified off the event thread, so handling is moved onto it. The change
		// type is read when the event fires, not when the runnable runs. Unknown types are
		// ignored.
		final int changeType = model.getChangeType();
		SwingUtilities.invokeLater(()->{
			if (changeType == 2) {
				// 开始邀请
				startInvite();
			} else if (changeType == 1) {
				// 检测云教室账号完毕
				showCheckContactResult();
			} else if (changeType == 3) {
				// 邀请成功
				showInviteSucResult();
			}else if (changeType == 4) {
				// 邀请失败
				showInviteFailResult();
			}
		});
	}
}
