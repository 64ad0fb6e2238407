/*
 * Swing panel for the share step of the editor. It collects recipient contacts and a note, checks
 * their format, and writes a deduplicated contact list into the shared OISEditorShareModel. After
 * that it follows model change events by switching between the form, a waiting panel, an error
 * label and a result panel, and by relabelling the buttons. Button clicks reach
 * OISEditorShareController through action commands. The panel itself handles the model change
 * events and fires ISEditorEvents outward. Each handled change type defers its UI work with
 * SwingUtilities.invokeLater.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorShareController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.app.explorer.widget.iseditor.view.share.CheckDordeniaAccountResultFrame;
import com.dordenia.app.explorer.widget.iseditor.view.share.ShareFailDetailPane;
import com.dordenia.app.explorer.widget.iseditor.view.share.ShareResultPanel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.ClipboardUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * @Description: 分享选项
 */
public class OISEditorSharePanel extends OISEditorPanel {
	private OISEditorShareModel model;
	private OISEditorShareController controller;
	private JLabel labelTip;
	private OContactEditor contactInput;
	private OCheckBox checkSendMode;
	private JLabel labelNote;
	private OTextArea textarea;
	
	private ORadioButton radioInfo;
	private ORadioButton radioOri;
	private ButtonGroup radioGroup;
	
	private OButtonEx btnLast;
	private OButtonEx btnOk;
	private OButtonEx btnCancel;
	private JPanel panelMain;
	
	private JLabel error;
	private Font bodyFont;
	
	private JPanel line;
	
	private JLabel labelErrorTip;
	private ImageIcon imageErr;

	private int errorBlockCount;
	private List<OContactItem> errorBlocklist;
	
	private static final Logger logger = OriLog.getLogger(OISEditorSharePanel.class.getName());
	
	private ShareResultPanel resultPanel;
	/**
	 * Set the first time a successful result is shown, so the extra close listener is attached to
	 * btnCancel at most once, even if change type 1 arrives repeatedly.
	 */
	private boolean cancelCloseAdded;
	
	public OISEditorSharePanel(OISEditorPanelModel model) {
		super(model);
		// The superclass stores the panel model in parentModel, and this cast narrows it. A model
		// of any other type throws ClassCastException here.
		this.model = (OISEditorShareModel) parentModel;
		init();
	}

	/**
	 * Order matters: the controller needs the model and page before initComponents wires it to the
	 * buttons. calParameters needs the components and contactEditorH. addComponents needs the
	 * bounds already set.
	 */
	private void init() {
		model.addISEditorModelChangeListener(this);
		controller = new OISEditorShareController();
		controller.setModel(model);
		controller.setPage(this);
		initComponents();
		this.waitingPanel.setVisible(false);
		calParameters();
		addComponents();
		// A negative return code means the form is never shown. panelMain, which also holds the
		// three buttons, is hidden, and only the error label carries the model's message.
		if (model.getReturncode() < 0) {
			error.setText(model.getReturnmsg());
			panelMain.setVisible(false);
			error.setVisible(true);
		} else {
			// The radio selection, focus request and initial values are queued on the event
			// dispatch thread, so they run after init has returned.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (model.isComplete()) {
						radioInfo.setSelected(true);
					} else {
						radioOri.setSelected(true);
					}
					
					// This check overrides the isComplete choice above. For example, isComplete
					// false and isExpByOri false still ends with radioInfo selected, and radioOri
					// can no longer be picked.
					if (!model.isExpByOri()) {
						radioOri.setEnabled(false);
						radioInfo.setSelected(true);
					}
					
					contactInput.requestFocusInWindow();
					// Prefills the editor with contacts already held by the model, such as those
					// handed back when this step is re-entered.
					if (model.getListContactItemInit() != null)
						contactInput.addValue(model.getListContactItemInit());
					textarea.setText(model.getShareNote());
				}
			});
		}
	}

	@Override
	public void initComponents() {

		adapter = UIAdapterUtil.getInstance();
		bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		panelMain = new JPanel();
		// The null layout means every child is positioned only by the setBounds calls in
		// calParameters. Moving or adding a component means editing that method.
		panelMain.setLayout(null);
		panelMain.setOpaque(false);
		error = new JLabel();
		error.setVisible(false);
		error.setHorizontalAlignment(JLabel.CENTER);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		labelTip = new JLabel(adapter.getLocalString("ISEditor_Share_Label_ContactEmail"));
		labelTip.setFont(bodyFont);

		contactInput = new OContactEditor(OContactEditorEditType.EDIT, OContactEditorMode.ACCOUNT_EMAIL, OContactEditorScrollType.SCROLL_Y);
		checkSendMode = new OCheckBox(adapter.getLocalString("ISEditor_Share_Label_BCC"));
		checkSendMode.setFont(bodyFont);
		// The alternate share mode changes the prompt text, the editor's accepted input mode and
		// the loader that suggests contacts. The loader is built from the mode just set, so those
		// two lines must stay in this order.
		if (model.isShareByDordenia()) {
			labelTip.setText(adapter.getLocalString("ISEditor_Share_Label_ContactDordenia"));
			contactInput.getModel().setContactEditorMode(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE);
			PersonDataLoader dataLoader = new PersonDataLoader(contactInput.getModel().getContactEditorMode());
			contactInput.setDataLoaderDefault(dataLoader);
		}
		// Nothing in this class selects the hidden checkbox. getValue therefore passes true to
		// setBatchSend.
		checkSendMode.setVisible(false); // 强制不显示checkSendMode
		// Read here because calParameters sizes contactInput from this field. initComponents must
		// therefore run before calParameters.
		contactEditorH = contactInput.getCompPreferHeight(3);

		imageErr = new ImageIcon(adapter.getLocalImage("/isEditor/widget/input_error_small.png"));
		labelErrorTip = new JLabel();
		labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
		labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

		errorBlockCount = 0;
		errorBlocklist = new ArrayList<OContactItem>();
		contactInput.addOContactEditorChangeListener(new OContactEditorChangeListener() {

			@Override
			public void contactEditorChanged(OContactEditorChangeEvent e) {
				// Every editor change except type 3 re-evaluates the inline format tip.
				if (e.getType() != 3) {
					changeRrrorTip();
				}
			}
		});

		labelNote = new JLabel(adapter.getLocalString("ISEditor_Share_Label_Explain"));
		labelNote.setFont(bodyFont);
		textarea = new OTextArea();

		radioGroup = new ButtonGroup();
		radioInfo = new ORadioButton(adapter.getLocalString("ISEditor_Share_Label_DordeniaFile"));
		radioOri = new ORadioButton(adapter.getLocalString("ISEditor_Share_Label_NormalFile"));
		radioInfo.setFont(bodyFont);
		radioOri.setFont(bodyFont);
		radioGroup.add(radioInfo);
		radioGroup.add(radioOri);

		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		// The separator is added to this panel directly, not to panelMain. It therefore stays
		// visible when panelMain is hidden.
		add(line);

		btnLast = new OButtonEx(adapter.getGlobalString("Global_Button_Last"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnLast.setActionCommand("LAST");
		// The controller tells the buttons apart only by these action command strings. Later,
		// change type 1 swaps btnOk's command to RETRY or COPY_SHARE_LINK.
		btnLast.addActionListener(controller);

		btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Next"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOk.setActionCommand("SHARE");
		btnOk.addActionListener(controller);
		if (model.isShareByDordenia()) {
			btnOk.setText(adapter.getLocalString("Pips_Button_Share"));
		}
		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("CANCEL_SHARE");
		btnCancel.addActionListener(controller);
		
		// Stays hidden until a change event with return code 1 fills it with results.
		resultPanel = new ShareResultPanel();
		resultPanel.setBackground(adapter.getGlobalColor("WHITE"));
		resultPanel.setVisible(false);
	}

	/**
	 * Assigned in initComponents and consumed by calParameters, which gives the contact editor a
	 * fixed height.
	 */
	private int contactEditorH;

	@Override
	public void calParameters() {
		// Stacks the form top to bottom with a running offsety. For example, space 10, heightComp
		// 30, contactEditorH 90, panel height 500 and button height 30 give: labelTip at 20,
		// contactInput at 60, labelErrorTip at 155 (height 30/3*2 = 20), labelNote at 180,
		// textarea at 220 with height 500-220-30-70 = 180, and the line at 430.
		panelMain.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());

		int tipW = model.getWidthWorkPanel() - (int) (8 * model.getSpace());
		int offsetx = (int) (4 * model.getSpace());
		int offsety = (int) (2 * model.getSpace());
		labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		checkSendMode.setBounds(model.getWidthWorkPanel() - (int) (4 * model.getSpace()) - (int) checkSendMode.getDefaultDimension().width, offsety,
				(int) checkSendMode.getDefaultDimension().width, model.getHeightComp());
		offsety += model.getSpace();
		offsety += labelTip.getHeight();
		contactInput.setBounds(offsetx, offsety, tipW, contactEditorH);
		offsety += contactInput.getHeight();
		offsety += model.getSpace() / 2;
		labelErrorTip.setBounds(offsetx, offsety, tipW, (model.getHeightComp() / 3) * 2);
		offsety += labelErrorTip.getHeight();
		offsety += model.getSpace() / 2;
		labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		offsety += labelNote.getHeight();
		offsety += model.getSpace();
		int textareaH = model.getHeightWorkPanel() - offsety - (int) btnOk.getDefaultSize().height - 7 * (int) model.getSpace();
		textarea.setBounds(offsetx, offsety, tipW, textareaH);
		offsety += textarea.getHeight();
		offsety += 3 * model.getSpace();
		line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);
		
		// The waiting panel covers the work area down to just above the button row, so the buttons
		// stay reachable while it shows.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel() - btnCancel.getDefaultSize().height - 4 * model.getSpace());
		error.setBounds(0, 0, model.getWidthWorkPanel(),
				(int) (model.getHeightWorkPanel() - btnCancel.getDefaultSize().getHeight() - 2 * model.getSpace()));
		
		// Buttons are right-aligned from the panel's right edge, all offset by btnOk's default
		// width. With width 600, button width 80 and space 10, cancel sits at x 500, ok at 400 and
		// last at 300, each with a 20 px gap. All three sit at y 500-30-20 = 450.
		btnLast.setBounds(model.getWidthWorkPanel() - (int) btnOk.getDefaultSize().width * 3 - (int) (6 * model.getSpace()), model.getHeightWorkPanel()
				- (int) btnOk.getDefaultSize().height - 2 * (int) model.getSpace(), (int) btnLast.getDefaultSize().width,
				(int) btnLast.getDefaultSize().height);
		btnOk.setBounds(model.getWidthWorkPanel() - (int) btnOk.getDefaultSize().width * 2 - (int) (4 * model.getSpace()), model.getHeightWorkPanel()
				- (int) btnOk.getDefaultSize().height - 2 * (int) model.getSpace(), (int) btnOk.getDefaultSize().width,
				(int) btnOk.getDefaultSize().height);
		btnCancel.setBounds(model.getWidthWorkPanel() - (int) btnCancel.getDefaultSize().width - (int) (2 * model.getSpace()), model.getHeightWorkPanel()
				- (int) btnOk.getDefaultSize().height - 2 * (int) model.getSpace(), (int) btnCancel.getDefaultSize().width,
				(int) btnCancel.getDefaultSize().height);
		
		// Depends on line having been positioned earlier in this method. The result panel fills
		// everything above the separator.
		resultPanel.setBounds(0, 0, model.getWidthWorkPanel(), line.getY() - 1);
	}

	@Override
	public void addComponents() {
		panelMain.add(contactInput);
		panelMain.add(labelTip);
		panelMain.add(checkSendMode);
		panelMain.add(labelErrorTip);
		panelMain.add(labelNote);
		panelMain.add(textarea);
		panelMain.add(btnLast);
		panelMain.add(btnOk);
		panelMain.add(btnCancel);
		// Layer order decides stacking: the error label (POPUP_LAYER) and the result panel
		// (MODAL_LAYER) paint above the form in DEFAULT_LAYER.
		layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);
		layeredPane.add(error, JLayeredPane.POPUP_LAYER);
		layeredPane.add(resultPanel, JLayeredPane.MODAL_LAYER);
	}

	/**
	 * Returns false and leaves the model untouched if the list is null or empty, or if any item
	 * fails its format check. Otherwise the model's account list and account-to-infoId map are
	 * rebuilt from scratch. Items with a null or empty account, or an account already seen, are
	 * dropped. For example, accounts [a, b, a] store [a, b], and the second a's contact is
	 * ignored.
	 */
	public boolean getValue() {
		List<OContactItem> blocks = contactInput.getAllContactItems();
		if (blocks != null && blocks.size() >= 1) {
			for (OContactItem block : blocks) {
				if (!block.isFormatCheck()) {
					String tip = adapter.getLocalString("ISEditor_Share_Tip_EmailFormatErr");
					if (model.isShareByDordenia()) {
						tip = adapter.getLocalString("ISEditor_Share_Tip_DordeniaFormatErr");
					}
					OISEditorTool.showAlertFrame(this, tip);
					return false;
				}
			}
			model.getListContactAccount().clear();
			model.getMapContactInfoid().clear();
			List<OContactItem> blocksFilter = new ArrayList<OContactItem>();
			for (OContactItem block : blocks) {
				// 只保留第一次出现的邮箱，但保持顺序
				if (block.getContactAccount() != null 
						&& !block.getContactAccount().isEmpty() 
						&& !model.getListContactAccount().contains(block.getContactAccount())) {
					
					model.getListContactAccount().add(block.getContactAccount());
					blocksFilter.add(block);
					
					if (block.getContact() != null 
							&& block.getContact().getInfoId() != null
							&& !block.getContact().getInfoId().isEmpty()) {
						model.getMapContactInfoid().put(block.getContactAccount(), block.getContact().getInfoId());
					}
				}
			}
			model.setListContact(blocksFilter);
			// The model flag is the inverse of the checkbox, so an unchecked box means batch
			// sending.
			model.setBatchSend(!checkSendMode.isSelected());
			model.setShareNote(textarea.getText());
			return true;
		} else {
			OISEditorTool.showAlertFrame(this, adapter.getLocalString("Pips_Share_Not_Null"));
			return false;
		}
	}

	/**
	 * @Description: 根据输入情况更换tip的内容
	 */
	public void changeRrrorTip() {
		// The first item that fails its format check sets the message and icon, then returns. The
		// label is cleared only when every item passes or the list is empty.
		List<OContactItem> items = contactInput.getAllContactItems();
		if (items.size() > 0) {
			for (OContactItem item : items) {
				if (!item.isFormatCheck()) {
					if (model.isShareByDordenia()) {
						labelErrorTip.setText(adapter.getLocalString("ISEditor_Share_Label_DordeniaTip"));
					} else {
						labelErrorTip.setText(adapter.getLocalString("ISEditor_Share_Label_EmailTip"));
					}
					labelErrorTip.setIcon(imageErr);
					return;
				}
			}
		}
		// Clears only when text is present, so a panel that is already clear is not touched on
		// every editor change.
		if (labelErrorTip.getText() != null && !labelErrorTip.getText().isEmpty()) {
			labelErrorTip.setText("");
			labelErrorTip.setIcon(null);
		}
	}

	/**
	 * 判断name是否存在于通讯录
	 */
	public boolean containsContact(String name) {
		// Returns false both when no contact matches and when the lookup throws. In the latter
		// case the stack is logged and the exception is not passed on.
		boolean ret = false;
		try {
			List<ContactsContact> contacts = OISEditorProcessor.getContactsByName(name);
			if (contacts != null && !contacts.isEmpty()) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	public OContactEditor getContactInput() {
		return contactInput;
	}

	@Override
	public void doBeforeClosed() {
		closeFrame();
	}
	
	/**
	 * Shared by cancel, back, failure and auto-close paths. It closes the format chooser if one
	 * was opened, then the contact editor's own popups, and only then fires event 3 outward.
	 */
	public void closeFrame() {
		if (controller.getChooseFormatframe() != null)
			controller.getChooseFormatframe().close();
		contactInput.closeEditor();
		fireISEditorChanged(new ISEditorEvent(3, null));
	}

	public OButtonEx getBtnCancel() {
		return btnCancel;
	}
	
	public OButtonEx getBtnOk() {
		return btnOk;
	}
	
	/**
	 * Closes first, then fires event 8. The event's map holds the current contact items under
	 * "contacts" and the note text under "note", so the receiver can restore them.
	 */
	public void doLast() {
		closeFrame();
		Map<String, Object> eventData = new HashMap<String, Object>();
		eventData.put("contacts",  contactInput.getAllContactItems());
		eventData.put("note",  textarea.getText());
		fireISEditorChanged(new ISEditorEvent(8, eventData));
	}
	
	/**
	 * Falls back to a fixed default name when no user is logged in. The name is substituted into
	 * the localized link template with String.format.
	 */
	public void copyShareLink() {
		btnOk.setText(adapter.getLocalString("Share_Button_CopyShareLinkSuc"));
		btnOk.setEnabled(false);
		String username = "星禾";
		PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
		if (user != null) {
			username = user.getUserName();
		}
		ClipboardUtils.setClipboardString(String.format(adapter.getLocalString("Share_ShareLink"), username));
		// javax.swing.Timer repeats by default, so the callback stops its own timer. This makes
		// the button text revert and re-enable exactly once, about 2 seconds later.
		new Timer(2000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				((Timer)e.getSource()).stop();
				btnOk.setText(adapter.getLocalString("Share_Button_CopyShareLink"));
				btnOk.setEnabled(true);
			}
		}).start();
	}
	
	// 显示云账户检查结果
	public void showCheckDordeniaAccountResult() {
		// Lists both the chosen contacts and those without a cloud account. Confirming drops the
		// latter from the send list and restarts sharing.
		CheckDordeniaAccountResultFrame alert = new CheckDordeniaAccountResultFrame(model.getListContact(), model.getNoDordeniaAccountContacts());

		alert.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alert.close();
				// removeAll matches items by OContactItem.equals. The shortened list is what the
				// restarted share thread will use.
				model.getListContact().removeAll(model.getNoDordeniaAccountContacts());
				model.setContinueShare(true);
				model.startShareThread();
				
			}
		});
		
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
		// Shown as a dialog inside the enclosing ONormalFrame, found by walking up from this
		// panel.
		OISEditorTool.showDialogInDialog(parentFrame, alert);
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
		int changeType = modelChangeEvent.getChangeType();
		// Type -1 hides any result, shows the model's message on the waiting panel, hides ok and
		// back, disables cancel and fires event -7.
		if (changeType == -1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 分享或者云账户结果界面拆掉
					resultPanel.setVisible(false);
					
					//设置错误提示
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.setVisible(true);

					btnOk.setVisible(false);
					btnLast.setVisible(false);
					btnCancel.setText(adapter.getGlobalString("Global_Button_Cancel"));
					btnCancel.setEnabled(false);
					fireISEditorChanged(new ISEditorEvent(-7, null));
				}
			});
		} else if (changeType == -5) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();

				}
			});
		} else if (changeType == 17) {
			// 显示云账户检查结果
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 分享或者云账户结果界面拆掉
					resultPanel.setVisible(false);
					waitingPanel.setVisible(false);

					btnOk.setVisible(true);
					btnCancel.setText(adapter.getGlobalString("Global_Button_Cancel"));
					btnCancel.setEnabled(true);
					fireISEditorChanged(new ISEditorEvent(7, null));
					
					showCheckDordeniaAccountResult();
				}
			});
		} else if (changeType == 0) {

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 让取消不能用
					btnCancel.setEnabled(false);
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();
				}
			});
			
		} else if (changeType == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 返回码不为1时提示并关闭窗口
					if (model.getReturncode() != 1) {
						OISEditorTool.showAlertFrame(OISEditorSharePanel.this, model.getReturnmsg());
						closeFrame();
					} else {
						
						btnCancel.setText(adapter.getGlobalString("Global_Button_Ok"));
						btnCancel.setEnabled(true);
						fireISEditorChanged(new ISEditorEvent(7, null));
						if (!cancelCloseAdded) {
							cancelCloseAdded = true;
							btnCancel.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									closeFrame();
								}
							});
						}
						getWaitingPanel().setVisible(false);
						
						
						resultPanel.setResult(model.getSucList(), model.getFailList(), model.getNoDordeniaAccountContacts());
						// Adds the listener only when the button has none, so repeated results do
						// not stack handlers. Clicking replaces the whole result panel content
						// with a failure detail pane under a BorderLayout.
						if (resultPanel.getLookFailInfo() != null
								&& resultPanel.getLookFailInfo().getActionListeners().length == 0) {
							resultPanel.getLookFailInfo().addActionListener(e -> {
								ShareFailDetailPane failPane = new ShareFailDetailPane();
								resultPanel.removeAll();
								resultPanel.setLayout(new BorderLayout());
								resultPanel.add(failPane, BorderLayout.CENTER);
								failPane.showFailInfos(model.getFailList());
							});
						}
						resultPanel.setVisible(true);
						revalidate();
						
						// 没有错误信息，一个关闭按钮
						if (model.getFailList().isEmpty() && model.getNoDordeniaAccountContacts().isEmpty()) {
							btnOk.setVisible(false);
							btnCancel.setText(adapter.getGlobalString("Global_Button_Ok"));
							new Timer(2000, new ActionListener() {
								
								@Override
								public void actionPerformed(ActionEvent e) {
									((Timer)e.getSource()).stop();
									closeFrame();
								}
							}).start();
						} else if (!model.getFailList().isEmpty()) {
							btnCancel.setText(adapter.getGlobalString("Global_Button_Close"));
							btnOk.setText(adapter.getLocalString("Share_Button_Retry"));
							btnOk.setActionCommand("RETRY");
							btnOk.setVisible(true);
						} else if (!model.getNoDordeniaAccountContacts().isEmpty()) {
							btnCancel.setText(adapter.getGlobalString("Global_Button_Close"));
							btnOk.setText(adapter.getLocalString("Share_Button_CopyShareLink"));
							btnOk.setActionCommand("COPY_SHARE_LINK");
							btnOk.setVisible(true);
						}
					}
				}
			});
		} else if (changeType == 2) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					OISEditorTool.showAlertFrame(OISEditorSharePanel.this, model.getReturnmsg());
				}
			});
		}
	}
	
	/**
	 * Uses the outer panel's adapter for resources and the outer panel's width for text fitting.
	 */
	public class SharedTipPanel extends JPanel {	
		private JLabel icon;
		private JLabel sucContent;
		private JLabel failContent;
		
		private String sucTip;
		private String failTip;
		
		private int space;
		
		/**
		 * Create the panel.
		 */
		public SharedTipPanel() {
			setOpaque(true);
			setBackground(adapter.getGlobalColor("WHITE"));
			space = adapter.getGlobalBaseSize("SPACING");
			// Columns are an 8*space gap, the icon, a 2*space gap, a growing text column and an
			// 8*space gap. Their 18*space of fixed gaps is what setTipText subtracts.
			setLayout(new MigLayout("insets 0",
					8 * space + "[left]" + 2*space + "[left,grow]" + 8 * space, "[center,grow]"));

			icon = new JLabel();
			icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
			add(icon, "cell 0 0,growy");
			
			sucContent = new JLabel();
			sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
			
			failContent = new JLabel();
			failContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
			
			sucTip = adapter.getLocalString("Share_Result_Success");
			failTip = adapter.getLocalString("Share_Result_Fail");
		}
		
		/**
		 * Builds one HTML label, fitting each non-empty text into panel width minus 18*space, the
		 * template's pixel width and the icon width. For example, width 400, space 8, template 60
		 * and icon 32 leave 164 px. Any failure text switches the icon to warning. When both texts
		 * are empty, the default failure message is used instead.
		 */
		public void setTipText(String sucText,String failText){
			int length = OISEditorSharePanel.this.getWidth();
			String realText = "<html>";
			if (!StringUtils.isEmpty(sucText)) {
				int showLen = length - 18 * space - sucContent.getFontMetrics(sucContent.getFont()).stringWidth(sucTip) - icon.getWidth();
				realText += String.format(sucTip, OPaintTool.fetchReadStringInArea(sucText, showLen, sucContent.getFontMetrics(sucContent.getFont())));
			}
			if (!StringUtils.isEmpty(failText)) {
				if (!StringUtils.isEmpty(sucText)) {
					realText += "<br>";
				}
				int showLen = length - 18 * space - failContent.getFontMetrics(failContent.getFont()).stringWidth(failTip) - icon.getWidth();
				realText += String.format(failTip, OPaintTool.fetchReadStringInArea(failText, showLen, failContent.getFontMetrics(failContent.getFont())));
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
			}
			if (StringUtils.isEmpty(sucText) && StringUtils.isEmpty(failText)) {
				realText += adapter.getLocalString("Share_Result_Fail_Default");
			}
			realText += "</html>";
			sucContent.setText(realText);
			
			// The text label is placed in the grid here rather than in the constructor, so it
			// appears only after the first call.
			add(sucContent, "cell 1 0,growy");
		}

	}
	
}
