/*
 * Shows a dialog that lists the current message's body and each of its attachments as checkboxes,
 * so the user can pick what to save. The Yes and No buttons send the commands "save_info" and
 * "save_local" to the controller. Both buttons stay disabled until at least one item is checked.
 * refresh() rebuilds the list from the model and must run before the dialog is shown.
 * getSelectFiles() writes the checked items back into the model and must run before the controller
 * starts either save.
 */
package com.dordenia.app.channel.main.message.save;

import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class MessageSaveMenu extends ONormalFrame {

	private MessageSaveModel model;
	private MessageSaveController controller;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Base spacing unit; the layouts below use it and its double for insets and row gaps.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	private JScrollPane scrollPane;
	private JComponent fileList;
	private OCheckBox checkAll;
	private List<OCheckBox> checkList;

	public MessageSaveMenu(MessageSaveModel model, MessageSaveController controller) {
		super("", "ChannelIFrame", Boolean.TRUE, new boolean[] { true, true, true });
		this.model = model;
		this.controller = controller;
		setTitle(adapterUtil.getLocalString("Channel_Msg_OPER_SAVE"));
		setIconifiable(false);
		setMaximizable(false);
		// The height is two thirds of the size constant, using integer division: 600 gives 600/3*2
		// = 400, while 500 gives 166*2 = 332.
		setSize(adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_WIDTH"), adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_HEIGHT") / 3 * 2);
		createComps();
	}

	private void createComps() {
		JPanel workpane = getWorkpane();
		// Uses one full-width column with two rows: the tip, then a growing row for the scrollable
		// list, each preceded by a gap of twice the spacing.
		workpane.setLayout(new MigLayout("insets " + space * 2, "[100%]", space * 2 + "[]" + space * 2 + "[grow]"));
		JLabel tip = new JLabel(adapterUtil.getLocalString("Channel_Msg_Save_Tip"));
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		workpane.add(tip, "span");

		// An empty anonymous JComponent serves only as a container for the checkboxes, laid out by
		// MigLayout below.
		fileList = new JComponent() {
		};
		scrollPane = new JScrollPane(fileList);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
		scrollPane.setHorizontalScrollBar(new OScrollBar(SwingConstants.HORIZONTAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);

		workpane.add(scrollPane, "span, grow");

		// Each checkbox is later added with "span", so every item takes its own row in the single
		// column.
		fileList.setLayout(new MigLayout("insets 0", "[]", "[]" + space + "[]"));

		JPanel funcpane = getFuncpane();
		checkAll = createCheckBox(adapterUtil.getLocalString("Channel_Msg_Save_All"), "all");
		funcpane.add(checkAll);
		OButtonEx btnYes = getBtnYes();
		// Both buttons are enabled only by the checkbox listener in createCheckBox, once some item
		// is selected.
		btnYes.setEnabled(false);
		btnYes.setText(adapterUtil.getLocalString("Channel_Msg_Save_Info"));
		btnYes.setActionCommand("save_info");
		btnYes.addActionListener(controller);
		OButtonEx btnNo = getBtnNo();
		btnNo.setEnabled(false);
		btnNo.setText(adapterUtil.getLocalString("Channel_Msg_Save_Local"));
		btnNo.setActionCommand("save_local");
		btnNo.addActionListener(controller);
		getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		
		// The function pane places checkAll by absolute bounds on each resize, centred vertically.
		// For example, a pane 40 high with a box 20 high gives y = 10.
		funcpane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				checkAll.setBounds(space * 2, (e.getComponent().getHeight() - checkAll.getDefaultDimension().height) / 2, checkAll.getDefaultDimension().width, checkAll.getDefaultDimension().height);
			}
		});

		checkList = new ArrayList<OCheckBox>();
		// checkAll pushes its own state to every item box. Because checkAll was built by
		// createCheckBox, it also carries that method's listener, which recomputes checkAll and
		// the buttons from checkList.
		checkAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (OCheckBox oCheckBox : checkList) {
					oCheckBox.setSelected(checkAll.isSelected());
				}
			}
		});

	}

	/**
	 * The name set here is the id that getSelectFiles reads back: "body" for the message text,
	 * otherwise the attachment id. The listener scans checkList: the buttons are enabled if any
	 * box is checked, and checkAll is set only if every box is checked. An empty list leaves
	 * checkAll checked and the buttons disabled.
	 */
	private OCheckBox createCheckBox(String text, String id) {
		OCheckBox oCheckBox = new OCheckBox(text);
		oCheckBox.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		oCheckBox.setName(id);
		oCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean selected = false;
				boolean selectedAll = true;
				for (OCheckBox box : checkList) {
					if (box.isSelected()) {
						selected = true;
					} else {
						selectedAll = false;
					}
				}
				checkAll.setSelected(selectedAll);
				getBtnYes().setEnabled(selected);
				getBtnNo().setEnabled(selected);
			}
		});
		return oCheckBox;
	}

	/**
	 * Resets scroll position, buttons and checkAll, then rebuilds the boxes from
	 * model.getCurMessage(). The body box is always first, followed by one box per attachment in
	 * message order.
	 */
	public void refresh() {
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
		getBtnYes().setEnabled(false);
		getBtnNo().setEnabled(false);
		checkAll.setSelected(false);
		fileList.removeAll();
		checkList.clear();
		checkList.add(createCheckBox(adapterUtil.getLocalString("Channel_Msg_Save_Body") + " [" + model.getContentSize() + "]", "body"));
		if (model.getCurMessage().getAttachments() != null && !model.getCurMessage().getAttachments().isEmpty()) {
			for (MessageAttachment att : model.getCurMessage().getAttachments()) {
				// The label is the file name plus a readable size; the int file size widens to the
				// long that getShowSize takes.
				checkList.add(createCheckBox(att.getFileName() + " [" + model.getShowSize(att.getFileSize().intValue()) + "]", att.getAttachId()));
			}
		}
		for (OCheckBox oCheckBox : checkList) {
			fileList.add(oCheckBox, "span");
		}
		// Revalidation is needed because the boxes were swapped after layout.
		scrollPane.revalidate();
	}

	/**
	 * The model's attachment list is cleared first so that repeated calls do not accumulate
	 * entries. The body box sets the save-body flag whether checked or not; other boxes only add
	 * their id when checked.
	 */
	public void getSelectFiles() {
		model.getAttachs().clear();
		for (OCheckBox oCheckBox : checkList) {
			if (oCheckBox.getName().equals("body")) {
				model.setSaveBody(oCheckBox.isSelected());
				continue;
			}
			if (oCheckBox.isSelected()) {
				model.addAtt(oCheckBox.getName());
			}
		}
	}
}
