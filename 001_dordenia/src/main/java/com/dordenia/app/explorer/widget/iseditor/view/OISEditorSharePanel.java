/*
 * Builds and runs the share step of the editor, where the user picks recipients, writes a note and
 * confirms or cancels. Recipients are typed into an OSearchDropdown as blocks; key and focus
 * listeners keep an inline error tip up to date from the blocks marked ERROR. The OK and Cancel
 * buttons and dropdown clicks go to OISEditorShareController. getValue_2 checks the blocks and
 * copies the recipients, the send mode and the note into the shared OISEditorShareModel. Model
 * change events then switch the panel between the waiting state, an alert and closing, always on
 * the event dispatch thread.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorShareController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.ContactDataLoader;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OISEditorSharePanel extends OISEditorPanel

{
	private OISEditorShareModel model;

	private OISEditorShareController controller;

	private JLabel labelTip;

	private OSearchDropdown contactInput;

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
	 * The error count seen at the last tip refresh, capped so it is only ever 0, 1 or 2 (2 means
	 * two or more).
	 */
	private int errorBlockCount;

	/**
	 * Refilled by recalErrorCount and read right away by changeRrrorTip, which uses its first
	 * entry when there is exactly one error.
	 */
	private List<OInnerBlock> errorBlocklist;

	private static final Logger logger = OriLog
			.getLogger(OISEditorSharePanel.class.getName());

	public OISEditorSharePanel(OISEditorPanelModel model) {
		super(model);
		// The inherited parentModel must be an OISEditorShareModel, or this cast throws
		// ClassCastException.
		this.model = (OISEditorShareModel) parentModel;
		init();
	}

	private void init() {
		// The controller must exist before initComponents, because that method registers it as the
		// listener for the dropdown and both buttons.
		model.addISEditorModelChangeListener(this);
		controller = new OISEditorShareController();
		controller.setModel(model);
		controller.setPage(this);

		initComponents();

		waitingPanel.setVisible(false);

		// Layout comes after the components are built, because calParameters reads the buttons'
		// default sizes and earlier bounds.
		calParameters();

		addComponents();

		// A negative return code means the panel cannot be used: only the centred error message is
		// shown.
		if (model.getReturncode() < 0) {
			error.setText(model.getReturnmsg());
			panelMain.setVisible(false);
			error.setVisible(true);
		} else {
			if (model.isComplete()) {
				radioInfo.setSelected(true);
			} else {
				radioOri.setSelected(true);
			}
			// If exporting the normal file is not allowed, its option is disabled and the other
			// option is forced on, whatever isComplete chose.
			if (!model.isExpByOri()) {
				radioOri.setEnabled(false);
				radioInfo.setSelected(true);
			}
		}
	}

	@Override
	public void initComponents() {
		adapter = UIAdapterUtil.getInstance();
		bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		panelMain = new JPanel();
		panelMain.setLayout(null);
		panelMain.setOpaque(false);

		error = new JLabel();
		error.setVisible(false);
		error.setHorizontalAlignment(SwingConstants.CENTER);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

		labelTip = new JLabel(adapter
				.getLocalString("ISEditor_Share_Label_Contact"));
		labelTip.setFont(bodyFont);

		contactInput = new OSearchDropdown();
		contactInput.addSearchDropdownClickListener(controller);
		ContactDataLoader dataLoader = new ContactDataLoader();
		contactInput.setDataLoader(dataLoader);

		checkSendMode = new OCheckBox(adapter
				.getLocalString("ISEditor_Share_Label_BCC"));
		checkSendMode.setFont(bodyFont);

		imageErr = new ImageIcon(adapter
				.getGlobalImage("/basic/widget/input_error_small.png"));
		labelErrorTip = new JLabel();
		labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
		labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		errorBlockCount = 0;
		errorBlocklist = new ArrayList<OInnerBlock>();

		contactInput.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter is ignored while the suggestion list is open, so picking an entry from the
				// list does not refresh the tip early.
				if (e.getKeyCode() == KeyEvent.VK_ENTER &&
					OISEditorSharePanel.this.contactInput.getListMenu() != null 
					&& 
					OISEditorSharePanel.this.contactInput.getListMenu().isShowing()) {
					return;
				} else {
					char c = e.getKeyChar();
					// Only keys that can end or remove a block trigger a refresh: Enter, Delete,
					// Backspace, space, and both the ASCII and the full-width comma.
					if (e.getKeyCode() == KeyEvent.VK_ENTER
							|| e.getKeyCode() == KeyEvent.VK_DELETE
							|| e.getKeyCode() == KeyEvent.VK_BACK_SPACE
							|| c == ','
							|| c == '，'
							|| c == ' '
					) {
						changeRrrorTip();
					}
				}
			}
		});

		contactInput.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus to the open suggestion list is not treated as leaving the field.
				if (OISEditorSharePanel.this.contactInput.getListMenu() != null 
				&& 
				OISEditorSharePanel.this.contactInput.getListMenu().isShowing()) {
					return;
				}
				changeRrrorTip();
			}
		});

		labelNote = new JLabel(adapter
				.getLocalString("ISEditor_Share_Label_Explain"));
		labelNote.setFont(bodyFont);

		textarea = new OTextArea();

		radioGroup = new ButtonGroup();
		radioInfo = new ORadioButton(adapter
				.getLocalString("ISEditor_Share_Label_DordeniaFile"));
		radioOri = new ORadioButton(adapter
				.getLocalString("ISEditor_Share_Label_NormalFile"));
		radioInfo.setFont(bodyFont);
		radioOri.setFont(bodyFont);
		radioGroup.add(radioInfo);
		radioGroup.add(radioOri);

		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        add(line);
		btnOk = new OButtonEx(adapter.getLocalString("ISEditor_Button_Next"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		// The controller tells the two buttons apart by these action command strings.
		btnOk.setActionCommand("SHARE");
		btnOk.addActionListener(controller);

		btnCancel = new OButtonEx(adapter
				.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("CANCEL_SHARE");
		btnCancel.addActionListener(controller);
	}

	@Override
	public void calParameters() {
		panelMain.setBounds(0, 0, model.getWidthWorkPanel(), model
				.getHeightWorkPanel());
		// The rows are inset by four spaces on each side. For example, with width 500 and space
		// 10, tipW is 420 and offsetx is 40.
		int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;
		int offsetx = model.getSpace() * 4;
		int offsety = model.getSpace() * 2;
		labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		// The checkbox sits at the right end of the first row, with its right edge four spaces
		// from the panel edge.
		checkSendMode.setBounds(model.getWidthWorkPanel() - model.getSpace()
				* 4 - (int) (checkSendMode.getDefaultDimension().width),
				offsety,
				(int) (checkSendMode.getDefaultDimension().width),
				model.getHeightComp());
		// Each step reads getHeight from bounds that were just set, so each setBounds must come
		// before the offset that uses it.
		offsety += model.getSpace();
		offsety += labelTip.getHeight();
		contactInput.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		offsety += contactInput.getHeight();
		offsety += model.getSpace() / 2;
		// Integer division comes first: a component height of 30 gives 30/3*2 = 20, and 32 also
		// gives 20.
		labelErrorTip.setBounds(offsetx, offsety, tipW,
				model.getHeightComp() / 3 * 2);
		offsety += labelErrorTip.getHeight();
		offsety += model.getSpace() / 2;
		labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		// Steps past the note label by the contact field's height. Both were given the same
		// height, heightComp.
		offsety += contactInput.getHeight();
		offsety += model.getSpace();
		// The text area takes whatever height is left above the buttons and margins. Continuing
		// the example (heightComp 30), offsety is 160 here, so the height is the panel height
		// minus 160, minus the button height, minus 70.
		int textareaH = model.getHeightWorkPanel() - offsety
				- btnOk.getDefaultSize().height - 7 * model.getSpace();
		textarea.setBounds(offsetx, offsety, tipW, textareaH);
		offsety += textarea.getHeight();
		offsety += model.getSpace() * 3;
		line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);

		waitingPanel.setBounds(
				0,
				0,
				model.getWidthWorkPanel(),
				model.getHeightWorkPanel() - btnCancel.getDefaultSize().height
						- model.getSpace() * 4);
		error.setBounds(0, 0, model.getWidthWorkPanel(),
				(int)(model.getHeightWorkPanel()
				- btnCancel.getDefaultSize().getHeight()
				- 2 * model.getSpace())
				);
		// Both buttons are aligned to the bottom right. With equal widths w, OK ends at
		// width-w-4*space and Cancel starts at width-w-2*space, which leaves a gap of two spaces.
		btnOk.setBounds(model.getWidthWorkPanel() - btnOk.getDefaultSize().width * 2 - 4
				* model.getSpace(), model.getHeightWorkPanel()
				- btnOk.getDefaultSize().height - 2 * model.getSpace(), btnOk
				.getDefaultSize().width, btnOk.getDefaultSize().height);
		btnCancel.setBounds(model.getWidthWorkPanel()
				- btnCancel.getDefaultSize().width - 2 * model.getSpace(),
				model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2
						* model.getSpace(), btnCancel.getDefaultSize().width,
				btnCancel.getDefaultSize().height);
	}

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
		// The error label sits on the popup layer, so when it is shown it covers the main panel.
		layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);
		layeredPane.add(error, JLayeredPane.POPUP_LAYER);
	}

	/**
	 * Returns false after an alert if the input cannot be shared; otherwise writes the recipients,
	 * send mode and note into the model and returns true.
	 */
	public boolean getValue_2() {

		List<OInnerBlock> blocks = contactInput.getAllBlocks();
		if (blocks.size() < 1) {
			OISEditorTool.showAlertFrame(this, adapter
					.getLocalString("Pips_Share_Not_Null"));
			return false;
		}

		// Blocks are checked in order, so the first failing block decides which alert is shown.
		for (OInnerBlock block : blocks) {
			if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)) {
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("ISEditor_Share_Tip_ContactFormatErr"));
				return false;
			}
			// A block that has inner text but is still EDITABLE has not been completed yet.
			if (!block.getInnerText().isEmpty()
					&& block.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("ISEditor_Share_Tip_ContactEditingErr"));
				return false;
			}
			// A single block with no inner text counts as unfinished input, not as an empty list.
			if (blocks.size() == 1 && block.getInnerText().isEmpty()) {
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("Pips_Share_End_Edit"));
				return false;
			}

		}

		// The list is rebuilt each time, so calling this again does not pile up old entries.
		// Blocks with empty inner text are skipped.
		model.getListContact().clear();
		for (OInnerBlock block : blocks) {
			if (!block.getInnerText().isEmpty()) {
				StringBuilder contact = new StringBuilder();
				contact.append(block.getText());
				contact.append("<");
				contact.append(block.getInnerText());
				contact.append(">");
				// Entries have the form "text<innerText>". This check stops a contact entered
				// twice from being added twice.
				if (!model.getListContact().contains(contact.toString()))
				{
                    model.getListContact().add(contact.toString());
                    }
			}
		}

		// Checking the BCC box turns batch sending off.
		model.setBatchSend(!checkSendMode.isSelected());
		model.setShareNote(textarea.getText());
		return true;
	}

	/**
	 * Refills errorBlocklist with the ERROR-type blocks and returns how many there are.
	 */
	public int recalErrorCount() {
		List<OInnerBlock> blocks = contactInput.getAllBlocks();
		errorBlocklist.clear();
		if (blocks.size() > 0) {
			for (OInnerBlock block : blocks) {
				if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)) {
					errorBlocklist.add(block);
				}
			}
		}
		return errorBlocklist.size();
	}

	/**
	 * Updates the tip only when the capped count changes, or on every call while exactly one error
	 * exists, because that single block may have changed. For example, going from 3 errors to 4
	 * leaves the count at 2, so the tip stays as it is.
	 */
	public void changeRrrorTip() {
		int temp = 0;
		temp = recalErrorCount();
		if (temp > 1) {
			temp = 2;
		}
		if ((errorBlockCount != temp || (errorBlockCount == temp && temp == 1))) {
			errorBlockCount = temp;
			if (errorBlockCount == 1) {
				OInnerBlock block = errorBlocklist.get(0);
				String name = block.getText();
				// If the faulty text contains '@', it is treated as a badly formed address.
				// Otherwise the tip depends on whether a contact with that exact name exists.
				if (retrieveData(name)) {
					labelErrorTip
							.setText(adapter
									.getLocalString("ISEditor_Share_Label_EmailTypeTip"));
				} else {
					boolean ret = containsContact(name);
					if (ret) {
						labelErrorTip
								.setText(adapter
										.getLocalString("ISEditor_Share_Label_ContactNoEmail"));
					} else {
						labelErrorTip
								.setText(adapter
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
	 * Returns true when the trimmed text matches ^.*@.*$. Because '.' does not match line breaks,
	 * the text must contain an '@' and no line break.
	 */
	public boolean retrieveData(String text) {
		boolean ret = false;
		text = text.trim();
		if (text != null) {
			String check = "^.*@.*$";
			Pattern pat = Pattern.compile(check);
			Matcher mat = pat.matcher(text);

			boolean found = mat.find();
			ret = found;
		}

		return ret;
	}

	public boolean containsContact(String name) {
		boolean ret = false;
		try {
			String fieldLists = "id,name";
			// Single quotes in the name are escaped before it is joined into the query text.
			String condition = "deleted =0  and  name= '"
				+ DataStoreUtil.sqlEscapeSingleQuote(name) + "'";
			List<ContactsContact> contacts = OISEditorProcessor.lookContacts(
					fieldLists, condition);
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

	public OSearchDropdown getContactInput() {
		return contactInput;
	}

	@Override
	public void doBeforeClosed() {
		closeFrame();
	}

	public void closeFrame() {
		fireISEditorChanged(new ISEditorEvent(3, null));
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
		int changeType = modelChangeEvent.getChangeType();
		// All branches use invokeLater, so Swing components change only on the event dispatch
		// thread. Change types not listed here are ignored.
		if (changeType == -1) {
			// The panel enters the waiting state: the model's message is shown, OK is hidden and
			// Cancel is disabled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.setVisible(true);
					btnOk.setVisible(false);
					btnCancel.setEnabled(false);
				}

			});
		} else if (changeType == -5) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();
				}
			});
		} else if (changeType == 0) {
			// The waiting text is updated and Cancel is disabled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					btnCancel.setEnabled(false);
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();
				}
			});
		} else if (changeType == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					closeFrame();
				}

			});
		} else if (changeType == 2) {
			// The model's message is shown in an alert, and the panel stays open.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					OISEditorTool.showAlertFrame(OISEditorSharePanel.this,
							model.getReturnmsg());
				}
			});
		}
	}
	
	 

}
