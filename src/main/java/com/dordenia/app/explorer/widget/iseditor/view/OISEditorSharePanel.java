/*
 * Builds and runs the share step of the editor: a recipient editor, a BCC checkbox, a note area, a
 * file-kind radio pair, and OK/Cancel buttons that send the "SHARE" and "CANCEL_SHARE" commands to
 * an OISEditorShareController. The constructor links the controller and model, creates components,
 * places them with absolute bounds, and stacks them on the layered pane. getValue_2 validates the
 * recipients and copies them, the note and the send mode into the shared model. Model change
 * events then drive the waiting panel, alerts and the result panel, each posted to the Swing event
 * thread. Edits in the contact editor refresh an inline error tip.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorShareController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class OISEditorSharePanel extends OISEditorPanel {
	/**
	 * Field initializers run after super(model) returns, so this reads parentModel as the
	 * superclass left it; the cast throws ClassCastException unless it is an OISEditorShareModel.
	 */
	private OISEditorShareModel model = (OISEditorShareModel) parentModel;

	private OISEditorShareController controller;
	private JLabel labelTip;
	private OContactEditor contactInput;
	private OCheckBox checkSendMode;
	private JLabel labelNote;
	private OTextArea textarea;

	private ORadioButton radioInfo;
	private ORadioButton radioOri;
	private ButtonGroup radioGroup;
	private OButtonEx btnOk;
	private OButtonEx btnCancel;
	private JPanel panelMain;
	private JLabel error;
	private Font bodyFont;

	private JPanel line;

	private JLabel labelErrorTip;
	private ImageIcon imageErr;
	/**
	 * Last error state the tip was drawn for, clamped by changeRrrorTip to 0, 1 or 2, where 2
	 * means two or more invalid items.
	 */
	private int errorBlockCount;
	/**
	 * Filled by recalErrorCount with the items that fail the format check; changeRrrorTip reads
	 * its first entry when exactly one is invalid.
	 */
	private List<OContactItem> errorBlocklist;

	private static final Logger logger = OriLog
			.getLogger(OISEditorSharePanel.class.getName());

	private SharedTipPanel resultPanel;

	public OISEditorSharePanel(OISEditorPanelModel model) {
		super(model);
		init();
	}

	/**
	 * The controller is built before initComponents because the buttons register it as their
	 * action listener there. calParameters must run after initComponents, since it reads component
	 * sizes and heights set by setBounds.
	 */
	private void init() {
		model.addISEditorModelChangeListener(this);
		controller = new OISEditorShareController();
		controller.setModel(model);
		controller.setPage(this);
		initComponents();
		waitingPanel.setVisible(false);
		calParameters();
		addComponents();
		// A negative return code hides the whole form and shows only the model's message in the
		// centered error label.
		if (model.getReturncode() < 0) {
			// 提示错误
			error.setText(model.getReturnmsg());
			panelMain.setVisible(false);
			error.setVisible(true);
		} else {
			// Deferred to the event thread, after the panel is built, so the radio selection,
			// focus request and initial recipients apply to realized components.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (model.isComplete()) {
						radioInfo.setSelected(true);
					} else {
						radioOri.setSelected(true);
					}
					// Applied after the completeness check, so when isExpByOri is false the info
					// radio wins even for an incomplete model, and the other choice cannot be
					// picked.
					if (!model.isExpByOri()) {
						radioOri.setEnabled(false);
						radioInfo.setSelected(true);
					}
					contactInput.requestFocusInWindow();
					if (model.getListContactItemInit() != null) {
						contactInput.addValue(model.getListContactItemInit());
					}
				}
			});
		}
	}

	@Override
	public void initComponents() {
		adapter = UIAdapterUtil.getInstance();
		bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		panelMain = new JPanel();
		panelMain.setLayout(null);
		panelMain.setOpaque(false);
		// 发生错误时的显示内容
		error = new JLabel();
		error.setVisible(false);
		error.setHorizontalAlignment(JLabel.CENTER);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

		labelTip = new JLabel(
				adapter.getLocalString("ISEditor_Share_Label_Contact"));
		labelTip.setFont(bodyFont);

		// The editor runs in ACCOUNT_EMAIL mode with a PersonDataLoader as its default source of
		// suggestions.
		contactInput = new OContactEditor(OContactEditorMode.ACCOUNT_EMAIL);
		PersonDataLoader dataLoader = new PersonDataLoader();
		contactInput.setDataLoaderDefault(dataLoader);

		checkSendMode = new OCheckBox(
				adapter.getLocalString("ISEditor_Share_Label_BCC"));
		checkSendMode.setFont(bodyFont);

		imageErr = new ImageIcon(
				adapter.getLocalImage("/isEditor/widget/input_error_small.png"));
		labelErrorTip = new JLabel();
		labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
		labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		errorBlockCount = 0;
		errorBlocklist = new ArrayList<OContactItem>();

		contactInput.addOContactEditorChangeListener(new OContactEditorChangeListener() {
					@Override
					public void contactEditorChanged(OContactEditorChangeEvent e) {
						// Change events of type 3 leave the tip alone; every other type recomputes
						// it from the current items.
						if (e.getType() != 3) {
							changeRrrorTip();
						}
					}
				});
		labelNote = new JLabel(
				adapter.getLocalString("ISEditor_Share_Label_Explain"));
		labelNote.setFont(bodyFont);
		textarea = new OTextArea();

		radioGroup = new ButtonGroup();
		radioInfo = new ORadioButton(
				adapter.getLocalString("ISEditor_Share_Label_DordeniaFile"));
		radioOri = new ORadioButton(
				adapter.getLocalString("ISEditor_Share_Label_NormalFile"));
		radioInfo.setFont(bodyFont);
		radioOri.setFont(bodyFont);
		radioGroup.add(radioInfo);
		radioGroup.add(radioOri);

		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter
				.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		// The separator goes straight onto this panel, not into panelMain, so it stays outside the
		// layered pane stack.
		add(line);

		btnOk = new OButtonEx(adapter.getLocalString("ISEditor_Button_Next"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		// The controller tells the two buttons apart by these command strings.
		btnOk.setActionCommand("SHARE");
		btnOk.addActionListener(controller);

		btnCancel = new OButtonEx(
				adapter.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("CANCEL_SHARE");
		btnCancel.addActionListener(controller);

		resultPanel = new SharedTipPanel();
		resultPanel.setBackground(adapter.getGlobalColor("WHITE"));
		// Hidden until a change of type 1 reports a finished share.
		resultPanel.setVisible(false);
	}

	// 计算坐标
	@Override
	public void calParameters() {
		panelMain.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel());

		// Example with width 400 and space 5: tipW is 360, both side margins are 20, and the first
		// row starts at y 10.
		int tipW = model.getWidthWorkPanel() - model.getSpace() * 8; // 文字标签的宽度
		int offsetx = model.getSpace() * 4; // 周edge的距离
		int offsety = model.getSpace() * 2; // 行序
		// 收件人选择
		labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		// The BCC checkbox is right-aligned on the same row as labelTip, 4 spaces from the right
		// edge, at its default width.
		checkSendMode.setBounds(model.getWidthWorkPanel() - model.getSpace()
				* 4 - checkSendMode.getDefaultDimension().width, offsety,
				checkSendMode.getDefaultDimension().width, model
						.getHeightComp());

		offsety += model.getSpace();
		// 收件人选择
		offsety += labelTip.getHeight();

		// 收件人输入框
		contactInput.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		// getHeight is valid here because setBounds was just called on this component; this holds
		// for each offsety step below.
		offsety += contactInput.getHeight();
		offsety += model.getSpace() / 2;
		// 错误提示
		labelErrorTip.setBounds(offsetx, offsety, tipW, model.getHeightComp()
				/ 3 * 2);
		offsety += labelErrorTip.getHeight();
		offsety += model.getSpace() / 2;

		// 分享说明输入框
		labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		// Advances by contactInput's height, which equals heightComp, the same height given to
		// labelNote.
		offsety += contactInput.getHeight();
		offsety += model.getSpace();

		// The text area takes whatever height is left above the buttons. Example: panel height
		// 300, offsety 150, button height 30, space 5 gives 300-150-30-35 = 85.
		int textareaH = model.getHeightWorkPanel() - offsety
				- btnOk.getDefaultSize().height - 7 * model.getSpace();
		textarea.setBounds(offsetx, offsety, tipW, textareaH);
		offsety += textarea.getHeight();
		offsety += model.getSpace() * 3;

		// A 1-pixel separator across the full width, 3 spaces below the text area.
		line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);

		// 获取内容或显示进度条
		waitingPanel.setBounds(
				0,
				0,
				model.getWidthWorkPanel(),
				model.getHeightWorkPanel() - btnCancel.getDefaultSize().height
						- 4 * model.getSpace());

		// 错误显示
		error.setBounds(
				0,
				0,
				model.getWidthWorkPanel(),
				(int) (model.getHeightWorkPanel()
						- btnCancel.getDefaultSize().getHeight() - 2 * model
						.getSpace()));

		// 按钮
		btnOk.setBounds(model.getWidthWorkPanel()
						- btnOk.getDefaultSize().width * 2 - 4 * model.getSpace(),
				model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2
						* model.getSpace(), btnOk.getDefaultSize().width,
				btnOk.getDefaultSize().height);
		btnCancel.setBounds(
				model.getWidthWorkPanel() - btnCancel.getDefaultSize().width - 2
						* model.getSpace(),
				model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2
						* model.getSpace(), btnCancel.getDefaultSize().width,
				btnCancel.getDefaultSize().height);

		// The result panel covers everything above the separator, so the buttons stay visible
		// under it.
		resultPanel.setBounds(0, 0, model.getWidthWorkPanel(), line.getY() - 1);
	}

	// 添加组件
	@Override
	public void addComponents() {
		panelMain.add(contactInput);
		panelMain.add(labelTip);
		panelMain.add(checkSendMode);
		panelMain.add(labelErrorTip);
		panelMain.add(labelNote);
		panelMain.add(textarea);

		panelMain.add(btnOk);
		panelMain.add(btnCancel);

		// Layer order puts the error label above the form and the result panel above both.
		layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);
		layeredPane.add(error, JLayeredPane.POPUP_LAYER);
		layeredPane.add(resultPanel, JLayeredPane.MODAL_LAYER);
	}

	/**
	 * Returns false and shows an alert, without touching the model, when there are no items or any
	 * item fails its format check. Otherwise it rebuilds the recipient lists, stores the send mode
	 * and note, and returns true.
	 */
	public boolean getValue_2() {

		List<OContactItem> blocks = contactInput.getAllContactItems();
		if ((blocks == null) || (blocks.size() < 1)) {
			OISEditorTool
					.showAlertFrame(
							this,
							adapter.getLocalString("Pips_Share_Not_Null"));
			return false;
		} else {
			for (OContactItem block : blocks) {
				if (block.isFormatCheck() == false) {
					OISEditorTool
							.showAlertFrame(
									this,
									adapter.getLocalString("ISEditor_Share_Tip_ContactFormatErr"));
					return false;
				}
			}
			// Only the two lists are cleared; mapContactInfoid is not cleared here, so keys from
			// earlier calls stay in it.
			model.getListContactAccount().clear();
			model.getListContact().clear();
			for (OContactItem block : blocks) {
				// Items with an empty account are dropped.
				if (!block.getContactAccount().isEmpty()) {
					StringBuilder contact = new StringBuilder();
					contact.append(getEmailAddressFromContactItem(block));

					// Entries are keyed by the full "name<account>" string, so the same account
					// under two names is added twice. The lists are rebuilt on every call. The
					// info id is stored only on first insertion and only when it is non-empty.
					if (!model.getListContactAccount().contains(contact.toString())) {
						model.getListContactAccount().add(contact.toString());
						model.getListContact().add(block);
						if ((block.getContact() != null)
								&& (block.getContact().getInfoId() != null)
								&& !block.getContact().getInfoId().isEmpty()) {
							model.getMapContactInfoid().put(contact.toString(),
									block.getContact().getInfoId());
						}
					}
				}
			}

			// The checkbox is labelled BCC, so checking it turns batch sending off.
			model.setBatchSend(!checkSendMode.isSelected());
			model.setShareNote(textarea.getText());
			return true;
		}
	}

	public String getEmailAddressFromContactItem(OContactItem contactItem) {
		StringBuilder builder = new StringBuilder();
		String name = contactItem.getName();
		String account = contactItem.getContactAccount();
		if ((name == null) || name.isEmpty()) {
			name = account;
			if (name.indexOf("@") > 0) {
				name = name.substring(0, name.indexOf("@"));
			}
		}
		builder.append(name).append("<").append(account).append(">");

		return builder.toString();
	}

	/**
	 * Rebuilds errorBlocklist from the editor's current items and returns how many fail the format
	 * check.
	 */
	public int recalErrorCount() {
		List<OContactItem> blocks = contactInput.getAllContactItems();
		errorBlocklist.clear();
		if (blocks.size() > 0) {
			for (OContactItem block : blocks) {
				if (block.isFormatCheck() == false) {
					errorBlocklist.add(block);
				}
			}
		}
		return errorBlocklist.size();
	}

	public void changeRrrorTip() {
		int temp = 0;
		temp = recalErrorCount();
		// Counts above one are treated the same, so a change from 3 to 4 invalid items does not
		// redraw the tip.
		if (temp > 1) {
			temp = 2;
		}
		// The tip is also redrawn when the count stays at 1, because the single invalid item may
		// be a different one whose message differs.
		if ((errorBlockCount != temp)
				|| ((errorBlockCount == temp) && (temp == 1))) {
			errorBlockCount = temp;
			if (errorBlockCount == 1) {
				OContactItem block = errorBlocklist.get(0);
				String name = block.getContactAccount();
				// 如果是邮件符合格式，返回true
				if (retrieveData(name)) {
					labelErrorTip.setText(adapter
							.getLocalString("ISEditor_Share_Label_EmailTypeTip"));
				} else {
					// 如果邮箱地址非法，但可以从通讯录地址匹配，返回true
					boolean ret = containsContact(name);
					if (ret) {
						labelErrorTip.setText(adapter
								.getLocalString("ISEditor_Share_Label_ContactNoEmail"));
					} else {
						labelErrorTip.setText(adapter
								.getLocalString("ISEditor_Share_Label_NoEmailContact"));
					}
				}
				labelErrorTip.setIcon(imageErr);
			} else if (errorBlockCount == 0) {
				labelErrorTip.setText("");
				labelErrorTip.setIcon(null);
			} else {
				labelErrorTip.setText(adapter
						.getLocalString("ISEditor_Share_Label_EmailTip"));
				labelErrorTip.setIcon(imageErr);
			}
			labelErrorTip.revalidate();
			labelErrorTip.repaint();
		}
	}

	/**
	 * 验证e-mail地址
	 */
	public boolean retrieveData(String text) {

		Matcher mat;

		boolean ret = false;
		if (text != null) {

			text = text.trim();
			String check = "^.*@.*$";
			Pattern pat = Pattern.compile(check);
			mat = pat.matcher(text);
			ret = mat.find();
		}
		return ret;
	}

	/**
	 * 查找通讯录的姓名是否匹配
	 */
	public boolean containsContact(String name) {
		boolean ret = false;
		try {
			List<ContactsContact> contacts = OISEditorProcessor
					.getContactsByName(name);
			if ((contacts != null) && !contacts.isEmpty()) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * @return the contactInput
	 */
	public OContactEditor getContactInput() {
		return contactInput;
	}

	@Override
	public void doBeforeClosed() {
		closeFrame();
	}

	/**
	 * 关闭弹出框
	 */
	public void closeFrame() {
		if (controller.getChooseFormatframe() != null) {
			controller.getChooseFormatframe().close();
		}
		contactInput.closeEditor();
		fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
	}

	public OButtonEx getBtnCancel() {
		return btnCancel;
	}

	public OButtonEx getBtnOk() {
		return btnOk;
	}

	@Override
	public void fireISEditorModelChanged(
			ISEditorModelChangeEvent modelChangeEvent) {
		// Codes handled: -1 shows the waiting panel, hides OK and disables Cancel; -5 and 0 update
		// the waiting message, and 0 also disables Cancel; 1 shows the result; 2 shows an alert.
		// Other codes are ignored. Each case runs on the event thread.
		final int changeType = modelChangeEvent.getChangeType();
		if (changeType == -1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.setVisible(true);
					btnOk.setVisible(false);
					btnCancel.setEnabled(false);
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
		} else if (changeType == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					btnCancel.setEnabled(false);
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();
				}
			});
		} else if (changeType == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Any return code other than 1 is shown as an alert and the frame closes
					// without showing the result panel.
					if (model.getReturncode() != 1) {
						OISEditorTool.showAlertFrame(OISEditorSharePanel.this,
								model.getReturnmsg());
						closeFrame();
						return;
					}
					btnCancel.setText(adapter
							.getGlobalString("Global_Button_Ok"));
					btnCancel.setEnabled(true);
					// This listener is added next to the controller's, so a later click both sends
					// CANCEL_SHARE to the controller and closes the frame.
					btnCancel.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							closeFrame();
						}
					});

					getWaitingPanel().setVisible(false);
					resultPanel.setTipText(model.getSuccessTitle(), model.getFailTitle());
					resultPanel.setVisible(true);
					revalidate();
					// 有成功项时两秒后自动关闭
					if(!StringUtils.isEmpty(model.getSuccessTitle()))
					    new Timer(2000, new ActionListener() {
    					@Override
    					public void actionPerformed(ActionEvent e) {
    						((Timer) e.getSource()).stop();
    						closeFrame();
    					}
    				}).start();
				}
			});
		} else if (changeType == 2) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					OISEditorTool
							.showAlertFrame(OISEditorSharePanel.this,
									model.getReturnmsg());
				}
			});
		}
	}

	/**
	 * Shows the share outcome beside an icon. The MigLayout columns are an 8-space gap, the icon,
	 * a 2-space gap, a growing text column and an 8-space gap; with space 4 that is
	 * "32[left]8[left,grow]32". failContent is used only for its font metrics and is never added.
	 */
	public class SharedTipPanel extends JPanel {
		private JLabel icon;
		private JLabel sucContent;
		private JLabel failContent;
		private String sucTip;
		private String failTip;
		private int space;


		public SharedTipPanel() {
			setOpaque(true);
			setBackground(adapter.getGlobalColor("WHITE"));
			space = adapter.getGlobalBaseSize("SPACING");

			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space
					+ "[left,grow]" + 8 * space, "[center,grow]"));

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
		 * Builds one HTML label from the templates sucTip and failTip, each filled with
		 * String.format. Each name list is cut to fit the space left after the 18 spaces of gaps,
		 * the template's width and the icon. Example: width 400, space 4, template 100, icon 32
		 * leaves 400-72-100-32 = 196 pixels.
		 */
		public void setTipText(String sucText, String failText) {
			int length = OISEditorSharePanel.this.getWidth();
			String realText = "<html>";
			if(!StringUtils.isEmpty(sucText)) {
				int showLen = length - 18 * space - sucContent.getFontMetrics(sucContent.getFont()).stringWidth(sucTip) - icon.getWidth();
				realText += String.format(sucTip, OPaintTool.fetchReadStringInArea(sucText, showLen, sucContent.getFontMetrics(sucContent.getFont())));
			}

			if(!StringUtils.isEmpty(failText)) {
				if(!StringUtils.isEmpty(sucText))
					realText += "<br>";
				int showLen = length - 18 * space - failContent.getFontMetrics(failContent.getFont()).stringWidth(failTip) - icon.getWidth();
				realText += String.format(failTip, OPaintTool.fetchReadStringInArea(failText, showLen, failContent.getFontMetrics(failContent.getFont())));
				// Any failure text switches the icon from OK to warning, even when a success line
				// is shown too.
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
			}

			// With neither text present, the default failure string is shown in their place.
			if(StringUtils.isEmpty(sucText) && StringUtils.isEmpty(failText))
				realText += adapter.getLocalString("Share_Result_Fail_Default");
			realText += "</html>";

			sucContent.setText(realText);
			// Container.add removes a component from its old parent first, so calling setTipText
			// again does not add sucContent twice.
			add(sucContent, "cell 1 0,growy");

		}

	}
}
