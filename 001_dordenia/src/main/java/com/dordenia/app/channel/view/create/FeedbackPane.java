/*
 * Runs a feedback-mail editor: a title strip sits above a white rounded card that holds a subject
 * field, a body text area, an attachment list that appears only when needed, and a bottom row of
 * buttons. Layout is done by hand: setBounds on the outer pane and on MainPanel recompute child
 * bounds, and attachment events grow or shrink the attachment scroll pane one row at a time, while
 * hasAttachments decides whether it takes space. Attachment byte sizes are summed into
 * attachTotalSize, which checkAttachSize uses to reject selections that reach 50 MB. Submitting
 * builds a ChannelMessage from the default mail account to the feedback address and then either
 * sends it through NewMsgUtil or saves it as a draft and hands it to the pipe pool in the
 * background, reporting the result to the message center.
 */
package com.dordenia.app.channel.view.create;

import com.dordenia.app.channel.business.util.Utilies;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.FileAttachmentEvent;
import com.dordenia.app.channel.event.FileAttachmentListener;
import com.dordenia.app.channel.model.NotifyMsgCenterType;
import com.dordenia.app.channel.pipe.ChnlPipePool;
import com.dordenia.app.channel.pipe.ChnlPipePoolEx;
import com.dordenia.app.channel.pipe.util.EMailUtils;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.GraphicsHandler;
import com.dordenia.app.channel.util.TempUtil;
import com.dordenia.app.channel.view.section.FileAttachURIItem;
import com.dordenia.app.channel.view.section.OFileAttachPanel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.sysupd.SysUpdUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FeedbackPane extends JPanel implements ActionListener, FileAttachmentListener, DocumentListener {
	private static final Logger logger = OriLog.getLogger("Channel FeedbackPane");
	private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * One flag for each of the first three attachment rows, set once that row's height has been
	 * added to attachScrollPane, so repeated add events for the same row count do not grow the
	 * pane twice.
	 */
	private final boolean[] rowControl = new boolean[3];
	private final Font font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
	private final int componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
	private final int space = adapterUtil.getGlobalBaseSize("SPACING");
	private final int topTitleHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
	/**
	 * Height of one attachment row; for example, space 5 gives 35.
	 */
	public final int attachRowHeight = space * 7;	
	private JPanel titlePanel;
	private JPanel mainPanel;
	private JLabel lbSubtitle;
	private OTextField txtTitle;
	private JPanel bodyPanel;
	private OTextArea textEditor;
	private JScrollPane attachScrollPane;
	private OFileAttachPanel attachPane;
	private JPanel functionButtonPanel;
	private boolean hasAttachments;
	private OButtonEx sendButton;
	private OButtonEx cancelEditButton;
	private ONormalFrame parentFrame;
	/**
	 * Running byte total of the attachments. updateToalSize rebuilds it from the pane, but
	 * checkAttachSize also adds to it as a side effect of checking.
	 */
	private long attachTotalSize = 0;
	/**
	 * Default mail account, which may be null here; sendMsg reads it again before editMessage,
	 * which dereferences it.
	 */
	private ChannelAccount sendAcc;

	public FeedbackPane(ONormalFrame frame) {
		setOpaque(false);
		this.parentFrame = frame;
		sendAcc = ChnlPipePoolEx.getMailDefaultChnlAccount();
		this.initComponents();
		// The send button starts disabled, and any edit of the body enables it through the
		// DocumentListener methods below.
		this.textEditor.getTextArea().getDocument().addDocumentListener(this);
		NewMsgUtil.startChannelSer();
	}

	private void initComponents() {
		// The null layout means children are positioned only by layoutComponents when bounds
		// change.
		this.setLayout(null);
		Arrays.fill(rowControl, false); // 控制行数
		// With space 5 this gives "insets 0 25 0 25", matching the 5*space horizontal margin used
		// in MainPanel.
		String layoutConstraints = String.format("insets 0 %d 0 %d", space * 5, space * 5);
		titlePanel = new JPanel(new MigLayout(layoutConstraints, "[grow,fill]", "[grow]"));
		titlePanel.setOpaque(false);
		titlePanel.add(createLable(adapterUtil.getLocalString("Channel_FeedBack_Title")));
		add(titlePanel);
		mainPanel = new MainPanel();
		add(mainPanel);
		lbSubtitle = createLable(adapterUtil.getLocalString("Channel_FeedBack_SubTitle"));
		// 中间
		bodyPanel = new JPanel(new MigLayout("insets 0 ", "[grow]",
				new StringBuilder("[").append(componentHeight * 2 + space).append("!]").append(space * 2)
						.append("[").append(componentHeight).append("!]").append(space).append("[grow]").toString()));
		// The row spec above fixes the header row at 2*componentHeight+space, adds a 2*space gap,
		// fixes the subtitle row at componentHeight, adds a space gap, and lets the editor row
		// grow; with componentHeight 30 and space 5 it reads "[65!]10[30!]5[grow]".
		bodyPanel.setOpaque(false);
		textEditor = new OTextArea();
		textEditor.setCaption(adapterUtil.getLocalString("Channel_FeedBack_TextCaption"));
		textEditor.setBackground(Color.WHITE);
		bodyPanel.add(createMailHeaderPanel(), "cell 0 0,growx, growy");
		bodyPanel.add(lbSubtitle, "cell 0 1,growx,growy");
		bodyPanel.add(textEditor, "cell 0 2,growx, growy");
		mainPanel.add(bodyPanel);
		attachPane = new OFileAttachPanel();
		attachPane.addFileAttachmentListener(this);
		attachScrollPane = new JScrollPane(attachPane);
		// The width is still 0 at construction, so only the one-row height (attachRowHeight +
		// 2*space) matters; MainPanel.layoutComponents sets the real width later.
		attachScrollPane.setSize(this.getWidth(), attachRowHeight + space * 2);
		attachScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		attachScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		attachScrollPane.setVerticalScrollBar(new OScrollBar(1, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
		attachScrollPane.setBorder(null);
		attachScrollPane.setOpaque(false);
		attachScrollPane.getViewport().setOpaque(false);
		attachScrollPane.setEnabled(true);
		mainPanel.add(attachScrollPane);
		functionButtonPanel = createFunctionButtonPanel();
		mainPanel.add(functionButtonPanel);
	}

	private JPanel createMailHeaderPanel() {
		// With componentHeight 30 and space 5 this gives "[30!]5[30!]": a label row and a text
		// field row.
		String rowConstraints = "[" + componentHeight + "!]" + space + "[" + componentHeight + "!]";
		JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", rowConstraints));
		panel.setOpaque(false);
		JLabel titleLabel = new JLabel(adapterUtil.getLocalString("Channel_FeedBack_SubJectTitle"));
		titleLabel.setFont(font);
		panel.add(titleLabel, "growx, growy,wrap");
		txtTitle = new OTextField();
		txtTitle.setCaption(adapterUtil.getLocalString("Channel_FeedBack_Subj_TextCaption"));
		panel.add(txtTitle, "growx, growy");
		return panel;
	}

	private JLabel createLable(String text) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		label.setForeground(Color.BLACK);
		return label;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Swing changes size through setBounds, so overriding it re-places the children on every
		// resize.
		layoutComponents();
	}

	@SuppressWarnings("static-access")
	private void layoutComponents() {
		int width = this.getWidth();
		int height = this.getHeight();
		// Skipped until the pane has a real size, because the computed bounds would be
		// meaningless.
		if (width <= 0 || height <= 0) {
			return;
		}
		int x = 0;
		int y = 0;
		titlePanel.setBounds(x, y, width, topTitleHeight);
		// Forces MigLayout to place the label right away instead of waiting for a later validate
		// pass.
		titlePanel.getLayout().layoutContainer(titlePanel);
		y += topTitleHeight;
		mainPanel.setBounds(x, y, width, height - y);
	}

	/**
	 * White rounded card that holds the body, the attachment list and the buttons, and keeps the
	 * same null-layout, setBounds-driven placement as the outer pane.
	 */
	private class MainPanel extends JPanel {
		private static final long serialVersionUID = 3715094600590514219L;

		public MainPanel() {
			this.setLayout(null);
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2d = GraphicsHandler.optimizeGraphics(g);
			int width = this.getWidth();
			int height = this.getHeight();
			if (width <= 0 || height <= 0) {
				return;
			}
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, this.getWidth(), this.getHeight(), adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"),
					adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"));
			OriPainter.fillAreaWithSingleColor(g, r2d, Color.WHITE);
			g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
			// The separator sits exactly at the top of the button row, because componentHeight +
			// 6*space equals functionButtonPanelHeight in layoutComponents.
			int y = this.getHeight() - (componentHeight + space * 6);
			g.drawLine(0, y, this.getWidth(), y);
			GraphicsHandler.suspendRendering(g2d);
			super.paintChildren(g);
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			layoutComponents();
		}

		private void layoutComponents() {
			int width = this.getWidth();
			int height = this.getHeight();
			if (width <= 0 || height <= 0) {
				return;
			}
			// Each side keeps a margin of 5*space; for example, width 600 and space 5 give offsetx
			// 25 and a child width of 550.
			int offsetx = space * 5;
			int offsety = 0;
			width -= (space * 2 * 5);
			int functionButtonPanelHeight = componentHeight + space * 6;
			if (hasAttachments) {
				int attachPaneHeight = attachScrollPane.getHeight();
				// The body gets what is left after the buttons and the attachment pane, minus a
				// 3*space gap; for example, height 500, componentHeight 30, space 5 and an
				// attachment pane of 45 give a slot of 395 and a bodyPanel height of 380.
				int bodyPanelHeight = height - offsety - functionButtonPanelHeight - attachPaneHeight;
				bodyPanel.setBounds(offsetx, offsety, width, bodyPanelHeight - space * 3);
				bodyPanel.getLayout().layoutContainer(bodyPanel);
				offsety += bodyPanelHeight;
				attachScrollPane.setBounds(offsetx, offsety, width, attachPaneHeight);
				attachScrollPane.setVisible(true);
				offsety += attachPaneHeight;
			} else {
				int bodyPanelHeight = height - offsety - functionButtonPanelHeight;
				bodyPanel.setBounds(offsetx, offsety, width, bodyPanelHeight - space * 3);
				bodyPanel.getLayout().layoutContainer(bodyPanel);
				offsety += bodyPanelHeight;
				// With no attachments the pane is hidden and takes no height, so the body extends
				// down to the button row.
				attachScrollPane.setVisible(false);
			}
			functionButtonPanel.setBounds(offsetx, offsety, width, functionButtonPanelHeight);
			functionButtonPanel.getLayout().layoutContainer(functionButtonPanel);
		}
	}

	// region 底部按钮
	// ================================================
	private JPanel createFunctionButtonPanel() {
		// fillx lets the attach button sit at the left edge while the send and cancel buttons sit
		// at the right.
		JPanel panel = new JPanel(new MigLayout(String.format("fillx, aligny center, insets %s", space)));
		panel.setOpaque(false);
		// Left Panel
		OToolBarButton addAttachmentButton = new OToolBarButton();
		addAttachmentButton.setText(adapterUtil.getLocalString("Channel_EditMsg_AddAttach"));
		addAttachmentButton.setActionCommand("addAttachment");
		addAttachmentButton.addActionListener(this);
		// The same image path fills all three icon slots of the toolbar button.
		String[] paths = new String[] { "channel/content/mail/attach.png", "channel/content/mail/attach.png", "channel/content/mail/attach.png" };
		addAttachmentButton.setButtonIcons(new Image[] { adapterUtil.getLocalImage(paths[0]), adapterUtil.getLocalImage(paths[1]),
				adapterUtil.getLocalImage(paths[2]) });
		panel.add(addAttachmentButton, "left");
		// Right Panel
		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, space, 0));
		rightPanel.setOpaque(false);
		sendButton = new OButtonEx();
		sendButton.setText(adapterUtil.getLocalString("Channel_Submit"));
		sendButton.setPreferredSize(sendButton.getDefaultSize());
		sendButton.setActionCommand("sendMail");
		sendButton.addActionListener(this);
		// Disabled until the body text changes or an attachment is shown.
		sendButton.setEnabled(false);
		cancelEditButton = new OButtonEx();
		cancelEditButton.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		cancelEditButton.setPreferredSize(cancelEditButton.getDefaultSize());
		cancelEditButton.setActionCommand("cancelEdit");
		cancelEditButton.addActionListener(this);
		rightPanel.add(sendButton);
		rightPanel.add(cancelEditButton);
		panel.add(rightPanel, "right");
		return panel;
	}

	// endregion
	private void showAttachmentPane() {
		// The panel's size has not changed, so setBounds will not fire; layoutComponents is called
		// directly so the attachment pane gets its space at once.
		hasAttachments = true;
		((MainPanel) mainPanel).layoutComponents();
		mainPanel.validate();
		if (!sendButton.isEnabled()) {
			sendButton.setEnabled(true);
		}
	}

	private void hideAttachmentPane() {
		// Setting the flag before relayout makes layoutComponents return the attachment space to
		// the body.
		hasAttachments = false;
		((MainPanel) mainPanel).layoutComponents();
		mainPanel.validate();
	}

	// region 附件处理
	// ================================================
	@Override
	public void fileAttachChange(FileAttachmentEvent event) {
		// Attachment heights change by row: rowCount 1 sets the height to attachRowHeight+2*space
		// (45 when space is 5), rows 2 and 3 each add attachRowHeight+space (40), giving 85 and
		// then 125. Beyond three rows the height stays fixed and the vertical scroll bar takes
		// over.
		int rowCount;
		switch (event.getOperType()) { // 只处理添加与删除行数的行数状况
		case ATTCAH_ADD:
			hasAttachments = true;
			// The first relayout makes the pane visible before rows are counted; the second call
			// below re-places the children using the height just set.
			showAttachmentPane();
			rowCount = attachPane.getRowCount();
			if (rowCount == 1) {
				if (!rowControl[0]) {
					int add = attachRowHeight + space * 2;
					attachScrollPane.setSize(attachScrollPane.getWidth(), add);
					rowControl[0] = true;
				}
			} else if (rowCount == 2) {
				if (!rowControl[1]) {
					int add = attachRowHeight + space;
					attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() + add);
					rowControl[1] = true;
				}
			} else if (rowCount == 3) {
				if (!rowControl[2]) {
					int add = attachRowHeight + space;
					attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() + add);
					rowControl[2] = true;
				}
			}
			// Runs again so the body and buttons shift to the new attachment height.
			showAttachmentPane();
			break;
		// Shrinks by 40 (with space 5) when going from two rows to one, or from three rows to two,
		// and clears the matching flag so a later add can grow it again.
		case ATTCAH_DELETE:
			hasAttachments = true;
			rowCount = attachPane.getRowCount();
			if (rowCount == 1) {
				if (rowControl[1]) {
					int add = attachRowHeight + space;
					attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() - add);
					rowControl[1] = false;
				}
			} else if (rowCount == 2) {
				if (rowControl[2]) {
					int add = attachRowHeight + space;
					attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() - add);
					rowControl[2] = false;
				}
			}
			// Deleting while files remain keeps the pane visible at its new height.
			showAttachmentPane(); // 当删除附件面板包含某些文件时还原附件面板
			break;
		case ATTACH_EMPTY:
			// Once the last attachment goes, the pane is hidden and the one-row base height is
			// taken back; from 45 this leaves 0, and the next first-row add sets the height
			// outright rather than adding to it.
			hasAttachments = false;
			hideAttachmentPane();
			rowControl[0] = false; // 最后一行删掉后，恢复0值
			int add = attachRowHeight + space * 2;
			attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() - add);
			break;
		}
		// Rebuilds the byte total from what the pane now holds after every add, delete or empty.
		updateToalSize();
	}

	/**
	 * Resets the total and sums the on-disk lengths of the pane's attachments; a null or empty
	 * list leaves it at 0.
	 */
	private void updateToalSize() {
		attachTotalSize = 0;
		java.util.List<FileAttachURIItem> attachments = attachPane.getAttachments();
		if (attachments == null || attachments.isEmpty()) {
			return;
		}
		for (FileAttachURIItem fileAttachURIItem : attachments) {
			attachTotalSize += getFileLength(fileAttachURIItem);
		}
	}

	/**
	 * A string starting with "file:" is treated as a URI and converted; any other string is
	 * treated as a plain path. A missing or empty file counts as 0, and errors are logged and also
	 * count as 0.
	 */
	private long getFileLength(FileAttachURIItem operItem) {
		long ret = 0;
		try {
			String filepath = operItem.getUri();
			if (operItem == null || filepath == null) {
				return ret;
			}
			File file = null;
			if (filepath.startsWith("file:")) {
				file = new File(new URI(filepath));
			} else {
				file = new File(filepath);
			}
			if (file == null || !file.exists() || file.length() == 0) {
				ret = 0;
			} else {
				ret = file.length();
			}
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			ret = 0;
		}
		return ret;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each action command maps to one handler; any other command is ignored.
		if ("addAttachment".equals(e.getActionCommand())) {
			addAttachment();
		} else if ("sendMail".equals(e.getActionCommand())) {
			sendMsg("POST");
		} else if ("saveDraft".equals(e.getActionCommand())) {
			sendMsg("SAVE_TO_DRAFT");
		} else if ("cancelEdit".equals(e.getActionCommand())) {
			this.cancelEdit();
		}
	}

	/**
	 * Opens a multi-select file window; the work happens in the listener once the user finishes
	 * choosing.
	 */
	private void addAttachment() {
		OLocalSelectFilesWindow fileChose = new OLocalSelectFilesWindow(adapterUtil.getLocalString("Channel_EditMsg_SelectAtt"));
		fileChose.setIsHasCheckBox(false);
		fileChose.setMultipleChoice(true);
		fileChose.setIsHasSearchBox(true);
		fileChose.setReturnIsFile(true);
		fileChose.naviToDefaultPath();
		fileChose.addWindowListener(new OLocalSelectFilesWindowListener() {
			@Override
			public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
				java.util.List<FileItem> fileItems = olsfwe.getFiles();
				List<String> filePathes = new ArrayList<String>();
				java.util.List<FileAttachURIItem> attachURIItems = new ArrayList<FileAttachURIItem>();
				boolean sizeAllow = true;
				boolean fileGet = true;
				for (FileItem fileItem : fileItems) {
					File file = fileItem.getFile();
					// For phone files, checkAttachSize is a trial run: it adds the reported size,
					// and the line below subtracts it again. The file is then copied to a
					// temporary directory, and the copy's own length is checked further down,
					// where it is added for real.
					if (fileItem.getSource().equals(DataSource.Phone)) {
						if (!checkAttachSize(fileItem.getSize())) {
							sizeAllow = false;
							break;
						}
						attachTotalSize -= fileItem.getSize();
						try {
							FileItemManager manager = new FileItemManager();
							java.util.List<FileItem> items = new ArrayList<FileItem>();
							items.add(fileItem);
							String tempDir = TempUtil.getDir4Phone(TempUtil.TEMP_FEEDBACK_PHONE);							
							filePathes = manager.copyFilesFromDevice(items,tempDir);
							file = new File(filePathes.get(0));
							// A failed or missing copy stops the loop and leads to the
							// load-failure warning.
							if (filePathes == null || !file.exists()) {
								fileGet = false;
								break;
							}
						} catch (Exception e) {
							OriLog.getLogger(this.getClass()).error(e);
							fileGet = false;
							break;
						}
					}
					// 如果从设备拷贝文件有问题，file将不存在
					if (!file.isFile() || !file.exists()) {
						continue;
					}
					// Each accepted file's length stays in attachTotalSize. If a file is rejected,
					// updateToalSize below rebuilds the total from the pane, which drops all
					// additions from this batch.
					if (!checkAttachSize(file.length())) {
						sizeAllow = false;
						break;
					}
					String size = ChannelUtil.byteCountToDisplaySize(file.length());
					attachURIItems.add(new FileAttachURIItem(file.toURI().toString(), file.getName(), size));
				}
				// The size limit is checked before copy failure. Either one aborts the whole
				// batch, so none of the collected items reach the pane.
				if (!sizeAllow) {
					updateToalSize();
					ChannelUtil.showMessagePanel(FeedbackPane.this, adapterUtil.getLocalString("Channel_Alert_Tips"), OConfirmFrame.ConfirmType.WARN,
							adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Size_Error"), true);
					return;
				}				
				if (!fileGet) {
					updateToalSize();
					ChannelUtil.showMessagePanel(FeedbackPane.this, adapterUtil.getLocalString("Channel_Alert_Tips"), OConfirmFrame.ConfirmType.WARN,
							adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Load_Fail"), true);
					return;
				}
				// Only runs when every file passed; the items are added to the pane in the order
				// they were chosen.
				for (int i = 0; i < attachURIItems.size(); i++) {
					attachPane.addAttachBlock(attachURIItems.get(i));
				}
			}
		});
		fileChose.setFrameClass("ChannelIFrame");
		fileChose.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		fileChose.open();
		fileChose.lockFrame(parentFrame);
	}

	/**
	 * Adds the given bytes to the total, then judges the human-readable string. Any GB, TB, PB or
	 * EB unit fails; an MB value whose text, with "MB" removed, parses to 50 or more fails; KB or
	 * byte values always pass. For example, "49 MB" passes and "50 MB" fails. The MB text must
	 * therefore be a plain integer.
	 */
	private boolean checkAttachSize(long add) {
		boolean ret = true;
		this.attachTotalSize += add;
		String size = ChannelUtil.byteCountToDisplaySize(this.attachTotalSize);
		if (size.lastIndexOf("GB") != -1 || size.lastIndexOf("TB") != -1 || size.lastIndexOf("PB") != -1 || size.lastIndexOf("EB") != -1) {
			ret = false;
		} else if (size.lastIndexOf("MB") != -1) {
			if (Integer.parseInt(size.replace("MB", "").trim()) >= 50) {
				ret = false;
			}
		}
		return ret;
	}

	// endregion
	private void cancelEdit() {
		if (!checkUserInput()) {
			removeShortcurtPane();
			return;
		}
		removeShortcurtPane();
	}

	/**
	 * Drops the frame reference once the frame is closed.
	 */
	private void removeShortcurtPane() {
		parentFrame.close();
		parentFrame = null;
	}

	// region 提交
	// ================================================
	private void sendMsg(String operType) {
		// Takes the current default account as sendAcc, which the message is built and sent with.
		sendAcc = ChnlPipePoolEx.getMailDefaultChnlAccount();
		if (sendAcc == null) {
			ChannelUtil
					.showMessagePanel(this, adapterUtil.getLocalString("Channel_Alert_Tips"), UIAdapterUtil.getInstance().getLocalString("Channel_SendMsg_Tip_NoDefaultMail"), false);
			return;
		}
		doRealSend(operType, editMessage());
	}

	/**
	 * A POST goes through NewMsgUtil when the channel frame is running and uses its result.
	 * Otherwise the message is handed to a SwingWorker for the pipe path, and flag is set true
	 * right away, so the pane closes without waiting for the send result, which later reaches the
	 * message center. SAVE_TO_DRAFT always goes through NewMsgUtil, and any other operType does
	 * nothing.
	 */
	private void doRealSend(String operType, ChannelMessage channelMsg) {
		boolean flag = false;
		logger.info("FeedbackPane send start...");
		if ("POST".equals(operType)) { // 新建消息，在线发送
			if (ChannelNativeCache.checkChnlIFrameRunning()) { // 内部发送，不启动管道
				logger.info("FeedbackPane send by channel app inner");
				flag = NewMsgUtil.sendMsg(this, operType, channelMsg, sendAcc);
			} else { // 不借助界面发送，启动数据管道发送
				logger.info("FeedbackPane send by channel pipe");
				NewMsgUtil.startChannelSer();
				new SwingWorker<Boolean, String>() {
					@Override
					protected Boolean doInBackground() throws Exception {
						doPipeSendMsg(channelMsg, sendAcc);
						return true;
					}
				}.execute();
				flag = true;
			}
		} else if ("SAVE_TO_DRAFT".equals(operType)) { // 保存到草稿箱
			flag = NewMsgUtil.sendMsg(this, operType, channelMsg, sendAcc);
		}
		// The body is cleared and the frame closed only on success; on failure the user's input
		// stays for another try.
		if (flag) { // 内部执行成功，不借助pipe 成功 发送后关闭界面
			this.clearText();
			removeShortcurtPane();
		}
	}

	// 先存入草稿箱，再通过数据管道发送
	private boolean doPipeSendMsg(ChannelMessage message, ChannelAccount account) {
		// Sending the copy reloaded by id means the pipe gets the stored message. On success the
		// callback clears the draft flag in the store, and either way it posts a notice titled
		// with the stored subject.
		boolean retSend = false;
		message.putParameter(null);
		String id = NewMsgUtil.saveMsgToDraft(message, account, "Draft");
		if (id.isEmpty()) {
			return false;
		}
		ChannelMessage dbMsg = ChannelProcessor.queryMessageByID(id);
		final String msgid = dbMsg.getMessageID();
		final String msgTitle = dbMsg.getSubject();
		retSend = ChannelProcessor.getChnlPipePool().sendMessage(dbMsg, account, ChannelType.EMAIL, true, new ChnlPipePool.SendCallBack() {
			@Override
			public void execute(boolean bln) {
				if (bln) { // 发送成功
					HashMap<String, Object> kvs = new HashMap<String, Object>();
					kvs.put("flags_DRAFT", 0);
					ChannelProcessor.amendMessage(msgid, kvs);
					toMsgCenter(msgTitle, msgid, NotifyMsgCenterType.MSG_SEND_SUCCESS);
				} else { // 发送失败
					toMsgCenter(msgTitle, msgid, NotifyMsgCenterType.MSG_SEND_ERROR);
				}
			};
		});
		return retSend;
	}

	/**
	 * Posts a system message-center notice whose title is the message subject. Its content is the
	 * localized failure or success text for the two send types and stays empty for any other type;
	 * the command JSON names the channel app with an open flag. Exceptions are logged and not
	 * thrown.
	 */
	public static void toMsgCenter(String msgTitle, String msgID, NotifyMsgCenterType type) {
		String notifyTitle = msgTitle;
		String notifyContent = "";
		if (type.equals(NotifyMsgCenterType.MSG_SEND_ERROR)) {
			notifyContent = adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle3");
		} else if (type.equals(NotifyMsgCenterType.MSG_SEND_SUCCESS)) {
			notifyContent = adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle5");
		}
		try {
			Message message = new Message();
			message.setSource("OriChannel");
			message.setTitle(notifyTitle);
			message.setContent(notifyContent);
			message.setDestination("System");
			message.setType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			JSONObject command = new JSONObject();
			command.put("appname", "OriChannel");
			command.put("params", new JSONArray());
			command.put("action", "");
			command.put("openflag", true);
			message.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception e) {
			OriLog.getLogger(ShortcutMailMsgPane.class).error(OriLog.logStack(e));
		}
	}

	// endregion 提交
	public void clearText() {
		this.textEditor.setText("");
	}

	// 用户编辑ChannelMessage
	public ChannelMessage editMessage() {
		ChannelMessage msg = new ChannelMessage();
		msg.setClazz("Mail");
		msg.setType("send");
		msg.setSentDate(new Date());
		msg.setReceivedDate(msg.getSentDate());
		if (txtTitle.getText() == null || txtTitle.getText().trim().isEmpty()) {
			msg.setSubject(sendAcc.getUsername() + GUIConstants.FeedbackTip);
		} else {
			msg.setSubject(txtTitle.getText().trim() + " -- " + sendAcc.getUsername() + GUIConstants.FeedbackTip);
		}
		msg.setBody(handleBodyText());
		// Must follow setBody, because getAttachments parses the stored body for img tags and may
		// rewrite it.
		msg.setAttachments(getAttachments(msg));
		msg.setSize(textEditor.getText().length());
		msg.setContentType("text/html");
		msg.setChannelName(sendAcc.getChannelType().getType());
		msg.setFlags(NewMsgUtil.fullFlags(msg));
		List<String> buffer = new ArrayList<String>();
		buffer.add(NewMsgUtil.getFeedBackAddr());
		msg.setToAddr(buffer);
		msg.setAccountId(sendAcc.getId());
		msg.setFromAddr(sendAcc.getUsername() + "<" + sendAcc.getAccountname() + ">");
		msg.setRead(true);
		return msg;
	}

	/**
	 * An empty or null body is returned unchanged, with no info and no HTML wrapping. Otherwise
	 * the version block and the patch line are appended only when known, the whole text is
	 * HTML-escaped, wrapped as HTML if it is not already, and a few non-ASCII punctuation marks
	 * are swapped for ASCII ones.
	 */
	private String handleBodyText() {
		String bodyText = textEditor.getText();
		if (bodyText != null && bodyText.length() > 0) {
			String version = getLocalVersion();
			if (version != null && !version.trim().isEmpty()) {
				StringBuilder attStr = new StringBuilder("\r\n \r\n \r\n \r\n");
				attStr.append("============================\r\n");
				attStr.append(adapterUtil.getLocalString("Channel_Message_FeedbackPane_AttachInfo1"));
				attStr.append("\r\n");
				attStr.append(adapterUtil.getLocalString("Channel_Message_FeedbackPane_AttachInfo2"));
				attStr.append(version);
				bodyText += attStr;
			}
			String patch = getLocalPatch();
			if (patch != null && !patch.trim().isEmpty()) {
				StringBuilder attStr = new StringBuilder("\r\n");
				attStr.append(adapterUtil.getLocalString("Channel_Message_FeedbackPane_AttachInfo3"));
				attStr.append(patch);
				bodyText += attStr;
			}
			// Escaping comes before the isHtml check, so markup the user typed is treated as
			// literal text.
			bodyText = StringEscapeUtils.escapeHtml(bodyText);
			if (!EMailUtils.isHtml(bodyText)) {
				bodyText = EMailUtils.addHtml(bodyText);
			}
			// replaceAll takes a regex, but these single characters have no special regex meaning,
			// so each is replaced literally.
			bodyText = bodyText.replaceAll("\u2014", "-");
			bodyText = bodyText.replaceAll("\u00b7", "`");
			bodyText = bodyText.replaceAll("\uff1f", "?");
			bodyText = bodyText.replaceAll("\ufe3f", "^");
		}
		return bodyText;
	}
	
	/**
	 * Reads the key "vesion" exactly as written from a properties file. It returns null when the
	 * file or the key is missing, and a trimmed value otherwise.
	 */
	private String getLocalVersion() {
		String version = null;
		Properties property = SysUpdUtils.getProperties("config\\Dordenia.txt");
		if (property == null) {
			return version;
		}
		version = property.getProperty("vesion");
		if (version != null) {
			return version.trim();
		}
		return version;
	}

	/**
	 * Same pattern as getLocalVersion, for the "patch" key of the patch properties file.
	 */
	public String getLocalPatch(){
		String patch = null;
		Properties property = SysUpdUtils.getProperties("config\\Patch.txt");
		if (property == null) {
			return patch;
		}
		patch = property.getProperty("patch");
		if (patch != null) {
			return patch.trim();
		}
		return patch;
	}
	
	/**
	 * Pane files come first as regular attachments, then each img in the body with a non-blank src
	 * becomes an inline attachment. Its src is pointed at a temp path from Utilies.getTempDir, and
	 * the old value is kept in "orisrc".
	 */
	public List<Attachment> getAttachments(ChannelMessage msg) {
		Attachment attachment = null;
		java.util.List<Attachment> attachments = new ArrayList<Attachment>();
		java.util.List<FileAttachURIItem> fileAttachURIItems = attachPane.getAttachments();
		// Expects the pane to return a list, not null.
		if (!fileAttachURIItems.isEmpty()) {			
			for (FileAttachURIItem item : fileAttachURIItems) {
				attachment = this.createAttachment(item.getUri(), item.getFileName(), false);
				if (attachment != null) {
					attachments.add(attachment);
				}
			}
		}
		// 内嵌图片附件
		String content = msg.getBody();
		Document doc = Jsoup.parse(content);
		Elements media = doc.select("img");
		if (media != null && !media.isEmpty()) {
			for (int i = 0; i < media.size(); i++) {
				Element a = media.get(i);
				String filepath = a.attr("src");
				if (filepath == null || filepath.trim().isEmpty()) {
					continue;
				}
				// Sources that createAttachment rejects, such as http links or missing files, keep
				// their original src.
				attachment = this.createAttachment(filepath, filepath, true);
				if (attachment != null) {
					attachments.add(attachment);
					a.removeAttr("src");				
					String tempFilePath = Utilies.getTempDir(attachment);
					a.attr("src", tempFilePath);
					a.attr("orisrc", filepath);
				}
			}
			// The body is rewritten whenever any img exists, even if no src changed.
			msg.setBody(doc.html());
		}
		return attachments;
	}

	/**
	 * Returns null for http(s) sources, missing files or conversion errors; "file:" strings are
	 * converted as URIs. Size is cast to int, which the 50 MB limit keeps in range for pane files.
	 * The name is cut after the last backslash, or else after the last slash, so "C:\\a\\b.png"
	 * gives "b.png" and type "png"; a name without a dot gets the localized no-type text.
	 */
	private Attachment createAttachment(String filepath, String filename, boolean isInline) {
		Attachment attachment = null;
		File file = null;
		Integer fileSze = 0;
		try {
			if (filepath.startsWith("file:")) {
				file = new File(new URI(filepath));
			} else if (filepath.startsWith("http")) {
				return attachment;
			} else {
				file = new File(filepath);
			}
			if (file == null || !file.exists()) {
				return attachment;
			}
			fileSze = (int) file.length();
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			return attachment;
		}
		String sFileName = null;
		if (filename.contains("\\")) {
			sFileName = filename.substring(filename.lastIndexOf("\\") + 1);
		} else if (filename.contains("/")) {
			sFileName = filename.substring(filename.lastIndexOf("/") + 1);
		} else {
			sFileName = filename;
		}
		attachment = new Attachment();
		attachment.setFileName(sFileName);
		attachment.setFilePath(filepath);
		attachment.setSize(fileSze);
		if (isInline) {
			attachment.setContentType("inline");
		} else {
			attachment.setContentType("attachment");
		}
		int suffix = attachment.getFileName() == null ? -1 : attachment.getFileName().lastIndexOf(".");
		attachment.setType(suffix == -1 ? adapterUtil.getLocalString("Channel_EditMsg_FileNoType") : attachment.getFileName().substring(suffix + 1));
		return attachment;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		if (!sendButton.isEnabled()) {
			sendButton.setEnabled(true);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		if (!sendButton.isEnabled()) {
			sendButton.setEnabled(true);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (!sendButton.isEnabled()) {
			sendButton.setEnabled(true);
		}
	}

	/**
	 * True when the body has text or attachments are shown; the subject field is not considered.
	 */
	private boolean checkUserInput() {		
		boolean input = false;
		String text = textEditor.getText();
		if (text != null && !text.isEmpty()) {
			input = true;
			return input;
		}
		if (hasAttachments) {
			input = true;
			return input;
		}
		return input;
	}

}
