/*
 * Builds a compact mail-compose panel: an account selector across the top, then a rounded panel
 * holding To, CC and subject fields, an HTML editor, an attachment strip shown only while files
 * are attached, and a row of attach, send, save-draft and cancel buttons. The constructor builds
 * the widgets, loads active accounts and the selected account's signature, then wires the
 * listeners; initData must follow initComponents because it fills cmbAccount and htmlEditor.
 * Sending goes through editMessage, which reads every field into a ChannelMessage; sendMsg then
 * validates it, and doRealSend posts it directly or through a background pipe and closes the
 * parent frame on success. Attachment events keep hasAttachments, rowControl and attachTotalSize
 * in step with the attachment panel and lay out the main panel again.
 */
package com.dordenia.app.channel.view.create;

import com.dordenia.app.channel.business.util.Utilies;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.controller.ContactDataLoader;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.event.FileAttachmentEvent;
import com.dordenia.app.channel.event.FileAttachmentListener;
import com.dordenia.app.channel.model.NotifyMsgCenterType;
import com.dordenia.app.channel.pipe.ChnlPipePool;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelMessageUtil;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.GUIUtilities;
import com.dordenia.app.channel.util.GraphicsHandler;
import com.dordenia.app.channel.util.TempUtil;
import com.dordenia.app.channel.view.section.FileAttachURIItem;
import com.dordenia.app.channel.view.section.OFileAttachPanel;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock.INNERBLOCKTYPE;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.tool.html.OHtmlEditor;
import com.dordenia.tool.html.OHtmlEditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The class is its own listener for button actions, attachment changes, account selection, text
 * edits in every field and clicks on recipient blocks, so all of these run on the Swing event
 * thread against the shared fields below.
 */
public class ShortcutMailMsgPane extends JPanel implements ActionListener, FileAttachmentListener, ItemListener, DocumentListener, SearchDropdownClickListener {
	private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * One flag for each attachment row count from one to three. A flag is set once the scroll pane
	 * has been grown for that row, so repeated add events at the same row count do not grow it
	 * again, and it is cleared when the pane shrinks back. All three start false.
	 */
	private final boolean[] rowControl = new boolean[3];

	// GUI Elements
	private final Font font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");

	private final int componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
	private final int space = adapterUtil.getGlobalBaseSize("SPACING");
	private final int topWorkpaneHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
	/**
	 * Height of one attachment row. The scroll pane starts at this plus two spacings and grows by
	 * this plus one spacing per extra row. For example, a spacing of 4 gives a 28-pixel row and a
	 * 36-pixel first-row pane.
	 */
	public final int attachRowHeight = space * 7;

	// Account Panel.
	private OComboBox cmbAccount;
	private JPanel accountPanel;

	// Editing Panel
	private JPanel mainPanel;

	// MailHeader Panel.
	private JPanel mailHeaderPanel;
	private JTextField txtTitle;
	private OSearchDropdown txtAddressee;
	private OSearchDropdown txtCc;

	// MailBody Panel.
	private JPanel bodyPanel;
	private OHtmlEditor htmlEditor;
	// AttachPane（包在scrollpane中）主要用于显示邮件的附件
	private JScrollPane attachScrollPane;
	private OFileAttachPanel attachPane;

	// Function Button.
	private JPanel functionButtonPanel;
	// 是否有附件
	private boolean hasAttachments;

	// DataLoader
	private DataLoader<ContactItem> dataLoader;

	// 帐户缓存 String => accountName, ChannelAccount => takeEntity
	private Map<String, ChannelAccount> accountsCaches;

	private OButtonEx sendMailButton;
	private OButtonEx saveDraftButton;
	// 取消编辑按钮
	private OButtonEx cancelEditButton;

	private ONormalFrame parentFrame;

	/**
	 * Running sum in bytes of the files shown in attachPane. It grows on each add event, shrinks
	 * on each delete event and is reset to zero when the panel empties; checkAttachSize tests new
	 * files against it.
	 */
	private long attachTotalSize = 0;

	/**
	 * HTML form of the selected account's signature, with line breaks as <br>; it is empty when
	 * the account has none. itemStateChanged uses it to find the old signature in the body and
	 * swap it.
	 */
	private String currentSignature;
	// main 容器
	@SuppressWarnings("unused")
	private JDesktopPane desktopPane;

	/**
	 * Call order matters: initEvent registers the document listeners only after initData has put
	 * the signature into the editor, so loading the signature alone does not enable the send
	 * button.
	 */
	public ShortcutMailMsgPane(ONormalFrame frame, JDesktopPane desktopPane) {
		setOpaque(false);
		// 此处的DataLoad使用DataSource = ContactItem
		dataLoader = new ContactDataLoader();
		parentFrame = frame;
		this.desktopPane = desktopPane;
		// 初始化界面
		initComponents();
		// 初始化数据
		initData();
		initEvent();

		// 启动后台服务
		NewMsgUtil.startChannelSer();

		// 延迟200毫秒，再切换焦点
		Timer requestFocusWaitTimer = new Timer(200, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				htmlEditor.getHtmlEditorPane().requestEditorFocus();
			}
		});

		// The one-shot Swing timer fires once on the event thread 200 ms after construction, so
		// the focus request runs after the constructor and its caller have returned.
		requestFocusWaitTimer.setRepeats(false);
		requestFocusWaitTimer.start();

	}

	/**
	 * Every text change in the subject, To, CC or body reaches the DocumentListener methods, which
	 * enable sending. Clicks on To or CC blocks open the contact dialog in searchDropdownClick.
	 */
	private void initEvent() {
		txtTitle.getDocument().addDocumentListener(this);
		txtAddressee.addDocumentListener(this);
		txtCc.addDocumentListener(this);
		htmlEditor.getHtmlEditorPane().addDocumentListener(this);
		txtAddressee.addSearchDropdownClickListener(this);
		txtCc.addSearchDropdownClickListener(this);
	}

	/**
	 * Only active accounts are queried. They are cached by account name and listed in the combo
	 * box, and any marked default is selected; if several are default, the last one listed wins.
	 * The signature lookup below needs a selected account.
	 */
	private void initData() {
		accountsCaches = new HashMap<String, ChannelAccount>();
		HashMap<String, Object> filter = new HashMap<String, Object>();
		filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
		List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance()
				.callService("queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));

		if (accounts != null && !accounts.isEmpty()) {
			for (ChannelAccount acc : accounts) {
				String accName = acc.getAccountname();
				accountsCaches.put(accName, acc);
				// The account is put in accountsCaches before its name is added, so
				// itemStateChanged can find it if the combo box reports a selection at once;
				// currentSignature is still null then, so only the font policy applies.
				cmbAccount.addItem(accName);

				if (acc.getIsdefault()) {
					cmbAccount.setSelectedItem(accName);
				}
			}

		}
		// 获取当前选中帐户的签名
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem().toString());
		// getMailSignature returns an empty string when the account has no signature, and the
		// editor then stays blank.
		currentSignature = getMailSignature(acc.getId());

		// With a signature, the body starts with two reply areas from GUIUtilities followed by the
		// signature, leaving lines above it for the user's text.
		if (!"".equals(currentSignature)) {
			StringBuilder signaturePart = new StringBuilder(1024);
			signaturePart.append(GUIUtilities.getMailReplyArea());
			signaturePart.append(GUIUtilities.getMailReplyArea());
			signaturePart.append(currentSignature);

			htmlEditor.setText(signaturePart.toString());
		}

	}

	/**
	 * Uses absolute layout: setBounds on this panel and on MainPanel place every child through
	 * their layoutComponents methods.
	 */
	private void initComponents() {
		setLayout(null);

		// 设置为false
		Arrays.fill(rowControl, false);
		// AccountPanel
		accountPanel = new JPanel(new MigLayout("fillx, aligny center, insets 0 0 0 0"));
		Box box = Box.createHorizontalBox();
		JLabel label = new JLabel(adapterUtil.getLocalString("Channel_EditMsg_SendAcc"));
		label.setFont(font);
		label.setForeground(Color.BLACK);
		box.add(label);

		box.add(Box.createHorizontalStrut(space));

		cmbAccount = new OComboBox();
		cmbAccount.addItemListener(this);

		box.add(cmbAccount);

		accountPanel.add(box, "center");
		accountPanel.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
		add(accountPanel);

		// MainPanel
		mainPanel = new MainPanel();
		add(mainPanel);

		// MailHeader Panel
		mailHeaderPanel = createMailHeaderPanel();
		mainPanel.add(mailHeaderPanel);

		// MailBody Panel
		bodyPanel = new JPanel(new BorderLayout());
		bodyPanel.setOpaque(false);
		// Every reader of the editor text gets this cleaned form: &#160; becomes &nbsp; and the
		// UTF-8 meta tag is removed. Signature matching, the message body and the size all depend
		// on it.
		htmlEditor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX) {
			// 处理掉html编辑器中的基本字符
			@Override
			public String getText() {
				String text = super.getText();
				text = text.replaceAll("&#160;", "&nbsp;");
				text = text.replaceAll(
						"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">", "");
				return text;
			}
		};
		htmlEditor.setCornerSize(0);
		htmlEditor.setBackground(Color.WHITE);
		bodyPanel.add(htmlEditor, BorderLayout.CENTER);
		mainPanel.add(bodyPanel);

		// 增加Attach Panel(是支持多个的)
		attachPane = new OFileAttachPanel();
		attachPane.addFileAttachmentListener(this);
		attachScrollPane = new JScrollPane(attachPane);
		// Only the height set here is used, because getWidth is still zero;
		// MainPanel.layoutComponents reads the pane's current height and sets its width, and
		// fileAttachChange adjusts the height as rows come and go.
		attachScrollPane.setSize(getWidth(), attachRowHeight + space * 2);
		attachScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		attachScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		attachScrollPane
				.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
		attachScrollPane.setBorder(null);
		attachScrollPane.setOpaque(false);
		attachScrollPane.getViewport().setOpaque(false);
		attachScrollPane.setEnabled(true);
		mainPanel.add(attachScrollPane);

		// Function Button Panel
		functionButtonPanel = createFunctionButtonPanel();
		mainPanel.add(functionButtonPanel);
	}

	// 这个是选择帐户的事件监听
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Runs for every item event from the combo box. The account is looked up by the selected
		// name, and an unknown or deleted account leaves the editor untouched.
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem().toString());

		Font editorFont = null;
		if (acc == null || acc.isDelete()) {
			return;
		}

		// 从帐户属性中获取字体,首先判断下是不是为默认模板
		if (acc.getPolicyByKey("New-Mail-Font") != null) {
			// The New-Mail-Font policy picks the editor font: "2" gives the description font, "1"
			// the subject font, and any other value the body font. With no policy the current font
			// stays.
			if (acc.getPolicyByKey("New-Mail-Font").equals("2")) {
				editorFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
			} else if (acc.getPolicyByKey("New-Mail-Font").equals("1")) {
				editorFont = adapterUtil.getGlobalFont("SUBJECT_FONT");
			} else {
				editorFont = adapterUtil.getGlobalFont("BODY_FONT");
			}
			htmlEditor.setEditorPaneFont(editorFont);
		}

			// currentSignature is null only before initData has loaded it, so signature swapping
			// is skipped while the combo box is first filled.
			if (currentSignature != null) {
				// 替换签名
				String newSignature = getMailSignature(acc.getId());

				// When both accounts have the same signature, the body is left as it is.
				if (!currentSignature.equals(newSignature)) {
					// The body is searched as the editor returns it, so escaped text stays
					// escaped when it is stored back. The old signature is searched as the editor
					// writes it: &, <, >, " and non-ASCII characters as entities.
					String body = htmlEditor.getText();
					// Worked example: a currentSignature of Tom & Co<br>Sales becomes Tom &amp;
					// Co<br>Sales here. The escaped br is put back as a tag so it matches the line
					// break in the editor text.
					String bodySignature = StringEscapeUtils.escapeXml(currentSignature).replace("&lt;br&gt;", "<br>").replace("&apos;", "'");

					// 尝试检索之前的签名是否存在，看看是不是做了修改
					int replaceStart = body.indexOf(bodySignature);

					// A found, non-empty old signature is replaced once, quoted on both sides so
					// regex characters in either signature are taken literally. When the old
					// signature was empty, the new one goes just before the last </body>. If the
					// old text is no longer found, the body is kept, but currentSignature still
					// moves to the new value.
					if (replaceStart != -1 && !currentSignature.isEmpty()) {
						// 移除之前的签名
						body = body.replaceFirst(Pattern.quote(bodySignature), Matcher.quoteReplacement(newSignature));
					} else if (currentSignature.isEmpty() && body.lastIndexOf("</body>") != -1) {
						int bodyEnd = body.lastIndexOf("</body>");
						body = body.substring(0, bodyEnd) + newSignature + body.substring(bodyEnd);
					}

					currentSignature = newSignature;
					htmlEditor.setText(body);
				}
			}

	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Every resize lays out the children by hand, since this panel has a null layout.
		super.setBounds(x, y, width, height);

		layoutComponents();
	}

	private void layoutComponents() {
		int width = getWidth();
		int height = getHeight();

		// A zero-size panel, as before it is first shown, is skipped so that no child gets a
		// negative size.
		if (width <= 0 || height <= 0) {
			return;
		}

		int x = 0;
		int y = 0;

		// The account bar takes a fixed top strip of topWorkpaneHeight. MainPanel gets the rest
		// and lays out its own children in its setBounds.
		accountPanel.setBounds(x, y, width, topWorkpaneHeight);
		accountPanel.getLayout().layoutContainer(accountPanel);
		y += topWorkpaneHeight;

		mainPanel.setBounds(x, y, width, height - y);
	}

	// 创建MainPanel 主面板
	private class MainPanel extends JPanel {

		private static final long serialVersionUID = 3715094600590514219L;

		/**
		 * Null layout: every child is placed by layoutComponents, which runs on each setBounds.
		 */
		public MainPanel() {
			setLayout(null);
		}

		/**
		 * Paints the rounded soft-blue background and a divider line, then paints the children
		 * directly.
		 */
		@Override
		protected void paintComponent(Graphics g) {
			// 优化Graphics2D
			Graphics2D g2d = GraphicsHandler.optimizeGraphics(g);

			if (getWidth() <= 0 || getHeight() <= 0) {
				return;
			}

			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(),
					adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"));

			// 整个的Panel是淡蓝色（SOFT_BLUE）
			OriPainter.fillAreaWithSingleColor(g, r2d, adapterUtil.getGlobalColor("SOFT_BLUE"));

			g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));

			// The divider uses the same height that layoutComponents gives functionButtonPanel, so
			// the line sits on the button panel's top edge. For example, height 500, component
			// height 24 and spacing 4 give y = 500 - 48 = 452.
			int y = getHeight() - (componentHeight + (space * 6));
			g.drawLine(0, y, getWidth(), y);

			// 优化Graphics2D
			GraphicsHandler.suspendRendering(g2d);

			// 执行paint
			super.paintChildren(g);
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);

			layoutComponents();
		}

		/**
		 * Stacks the header, body, optional attachment strip and buttons from the top down. The
		 * body takes whatever height remains, so a taller attachment strip shrinks the editor.
		 */
		private void layoutComponents() {
			int width = getWidth();
			int height = getHeight();

			if (width <= 0 || height <= 0) {
				return;
			}

			int offsetx = space;
			int offsety = 0;
			// Leaves a margin of one spacing on each side.
			width = width - (space * 2);

			// mailHeader's height is componentHeight * 3 + spacing * 5.
			int mailHeaderHeight = componentHeight * 3 + space * 2 + space * 3;

			// For example, a component height of 24 and a spacing of 4 give 72 + 8 + 12 = 92
			// pixels for the header.
			mailHeaderPanel.setBounds(offsetx, offsety, width, mailHeaderHeight);
			mailHeaderPanel.getLayout().layoutContainer(mailHeaderPanel);

			offsety += mailHeaderHeight;

			// function button panel's height.
			int functionButtonPanelHeight = componentHeight + (space * 6);

			// With attachments, the strip keeps the height fileAttachChange gave it and sits
			// between the body and the buttons; without them it is hidden and the body reaches
			// down to the buttons. For example, panel height 500, header 92, buttons 48 and a
			// 36-pixel strip leave 324 for the body.
			if (hasAttachments) {
				int attachPaneHeight = attachScrollPane.getHeight();
				// body's height.
				int bodyPanelHeight = height - offsety - functionButtonPanelHeight - attachPaneHeight;

				bodyPanel.setBounds(offsetx, offsety, width, bodyPanelHeight);
				bodyPanel.getLayout().layoutContainer(bodyPanel);

				offsety += bodyPanelHeight;

				attachScrollPane.setBounds(offsetx, offsety, width, attachPaneHeight);
				attachScrollPane.setVisible(true);

				offsety += attachPaneHeight;
			} else {
				// body's height.
				int bodyPanelHeight = height - offsety - functionButtonPanelHeight;
				bodyPanel.setBounds(offsetx, offsety, width, bodyPanelHeight);
				bodyPanel.getLayout().layoutContainer(bodyPanel);

				offsety += bodyPanelHeight;
				attachScrollPane.setVisible(false);
			}

			// layout the function button panel.
			functionButtonPanel.setBounds(offsetx, offsety, width, functionButtonPanelHeight);
			functionButtonPanel.getLayout().layoutContainer(functionButtonPanel);

		}
	}

	// 创建邮件头(Addressee...)
	private JPanel createMailHeaderPanel() {
		// Builds a three-row grid: a fixed 80-pixel label column and a growing field column, with
		// each row exactly componentHeight tall and one spacing between rows. Both recipient
		// dropdowns share the one contact DataLoader.
		String layoutConstraints = String.format("insets %d", space);
		String columnConstraints = "[80!][grow]";
		String rowConstraints = String.format("[%d!]%d[%d!]%d[%d!]", componentHeight, space, componentHeight, space,
				componentHeight);

		JPanel panel = new JPanel(new MigLayout(layoutConstraints, columnConstraints, rowConstraints));
		panel.setOpaque(false);

		// create the 'addressee'.
		JLabel addresseeLabel = new JLabel(adapterUtil.getLocalString("Channel_EditMsg_Reveiver"));
		addresseeLabel.setFont(font);
		panel.add(addresseeLabel, "left");

		txtAddressee = new OSearchDropdown();
		txtAddressee.setDataLoader(dataLoader);
		panel.add(txtAddressee, "growx, growy, wrap");

		// create the 'cc'.
		JLabel ccLabel = new JLabel(adapterUtil.getLocalString("Channel_EditMsg_CCer"));
		ccLabel.setFont(font);
		panel.add(ccLabel, "left");

		txtCc = new OSearchDropdown();
		txtCc.setDataLoader(dataLoader);
		panel.add(txtCc, "growx, growy, wrap");

		// create the 'title'.
		JLabel titleLabel = new JLabel(adapterUtil.getLocalString("Channel_EditMsg_Sub"));
		titleLabel.setFont(font);
		panel.add(titleLabel, "left");

		txtTitle = new OTextField();
		panel.add(txtTitle, "growx, growy, wrap");

		return panel;
	}

	// 创建功能条按钮(附件/发送 等按钮)
	private JPanel createFunctionButtonPanel() {
		// The attach button sits on the left; the send, save-draft and cancel buttons sit
		// right-aligned. All four report to actionPerformed by their action command.
		JPanel panel = new JPanel(new MigLayout(String.format("fillx, aligny center, insets %s", space)));
		panel.setOpaque(false);

		// create the 'add-attachment' button.
		OToolBarButton addAttachmentButton = new OToolBarButton();
		addAttachmentButton.setText(adapterUtil.getLocalString("Channel_EditMsg_AddAttach"));
		addAttachmentButton.setActionCommand("addAttachment");
		addAttachmentButton.addActionListener(this);
		// The same icon path is used for all three button states.
		String[] paths = new String[] { "channel/content/mail/attach.png", "channel/content/mail/attach.png",
				"channel/content/mail/attach.png" };
		addAttachmentButton.setButtonIcons(new Image[] { adapterUtil.getLocalImage(paths[0]),
				adapterUtil.getLocalImage(paths[1]), adapterUtil.getLocalImage(paths[2]) });
		panel.add(addAttachmentButton, "left");

		// create the 'send-mail' button.
		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, space, 0));
		rightPanel.setOpaque(false);

		sendMailButton = new OButtonEx();
		sendMailButton.setText(adapterUtil.getLocalString("Channel_EditMsg_Send"));
		sendMailButton.setPreferredSize(sendMailButton.getDefaultSize());
		sendMailButton.setActionCommand("sendMail");
		sendMailButton.addActionListener(this);
		// Send starts disabled and is enabled by the first text edit or attachment; save-draft and
		// cancel start enabled.
		sendMailButton.setEnabled(false);

		// create the 'save to draft' button.
		saveDraftButton = new OButtonEx();
		saveDraftButton.setText(adapterUtil.getLocalString("Channel_EditMsg_SaveDraft"));
		saveDraftButton.setPreferredSize(saveDraftButton.getDefaultSize());
		saveDraftButton.setActionCommand("saveDraft");
		saveDraftButton.addActionListener(this);

		// create the 'cancel' button.
		cancelEditButton = new OButtonEx();
		cancelEditButton.setText(adapterUtil.getLocalString("Channel_EditMsg_Cancel"));
		cancelEditButton.setPreferredSize(cancelEditButton.getDefaultSize());
		cancelEditButton.setActionCommand("cancelEdit");
		cancelEditButton.addActionListener(this);

		rightPanel.add(sendMailButton);
		rightPanel.add(saveDraftButton);
		rightPanel.add(cancelEditButton);

		panel.add(rightPanel, "right");

		return panel;
	}

	/**
	 * Lays out again at once, so the strip appears and the body shrinks without waiting for a
	 * resize. Adding an attachment also enables sending even if nothing was typed.
	 */
	private void showAttachmentPane() {
		hasAttachments = true;
		((MainPanel) mainPanel).layoutComponents();
		mainPanel.validate();
		if (!sendMailButton.isEnabled()) {
			sendMailButton.setEnabled(true);
		}
	}

	/**
	 * Hides the strip and gives its height back to the body; the send button keeps its state.
	 */
	private void hideAttachmentPane() {
		hasAttachments = false;
		((MainPanel) mainPanel).layoutComponents();
		mainPanel.validate();

	}

	@Override
	public void fileAttachChange(FileAttachmentEvent event) {
		// Resizes the attachment scroll pane from the row count attachPane reports after the
		// change, and keeps attachTotalSize in bytes. Thanks to rowControl, growth happens at most
		// once per row count, so the pane grows for three rows at most and scrolls as needed
		// beyond that.
		int add, rowCount;

		switch (event.getOperType()) {
			case ATTCAH_ADD:
				hasAttachments = true;

				showAttachmentPane();

				rowCount = attachPane.getRowCount();

				// For the first row the height is set outright to one row plus two spacings rather
				// than added, so it does not depend on the earlier height.
				if (rowCount == 1) {
					if (!rowControl[0]) {
						add = attachRowHeight + space * 2;
						attachScrollPane.setSize(attachScrollPane.getWidth(), add);
						rowControl[0] = true;
					}
				} else if (rowCount == 2) {
					if (!rowControl[1]) {
						// The second and third rows each add one row plus one spacing. With a
						// 28-pixel row and a spacing of 4, the pane is 36, then 68, then 100
						// pixels tall.
						add = attachRowHeight + space;
						attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() + add);
						rowControl[1] = true;
					}
				} else if (rowCount == 3) {
					if (!rowControl[2]) {
						add = attachRowHeight + space;
						attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() + add);
						rowControl[2] = true;
					}
				}

				// Adds the size of the file just added; a file that cannot be read counts as zero.
				attachTotalSize += getFileLength(event.getOperItem());

				break;
			case ATTCAH_DELETE:
				// hasAttachments stays true on delete; the strip is hidden only in the
				// ATTACH_EMPTY case.
				hasAttachments = true;
				rowCount = attachPane.getRowCount();

				// 如果是减的情况下
				if (rowCount == 1) {
					// The pane shrinks only when the row that vanished had been grown, as its flag
					// shows. With the numbers above, going from three rows to two takes off 32
					// pixels.
					if (rowControl[1]) {
						add = attachRowHeight + space;
						attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() - add);
						rowControl[1] = false;
					}
				} else if (rowCount == 2) {
					if (rowControl[2]) {
						add = attachRowHeight + space;
						attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() - add);
						rowControl[2] = false;
					}
				}

				showAttachmentPane();

				// Subtracts the removed file's size as read from disk now.
				attachTotalSize -= getFileLength(event.getOperItem());
				break;
			case ATTACH_EMPTY:
				hasAttachments = false;

				hideAttachmentPane();
				rowControl[0] = false;

				// The first-row height is taken off the pane and the total is reset; the next add
				// at one row sets the height outright again.
				add = attachRowHeight + space * 2;
				attachScrollPane.setSize(attachScrollPane.getWidth(), attachScrollPane.getHeight() - add);

				attachTotalSize = 0;

				break;

		}

	}

	// 获取文件的大小
	private long getFileLength(FileAttachURIItem operItem) {
		// Accepts a file: URI, as addAttachment stores it, or a plain path. A missing or empty
		// file gives 0, and any exception is logged and also gives 0, so the size bookkeeping does
		// not throw.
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
		// Dispatches on the action commands set in createFunctionButtonPanel. Sending and saving
		// share sendMsg and differ only in the operation string, POST or SAVE_TO_DRAFT.
		if ("addAttachment".equals(e.getActionCommand())) {
			addAttachment();
		} else if ("sendMail".equals(e.getActionCommand())) {
			sendMsg("POST");
		} else if ("saveDraft".equals(e.getActionCommand())) {
			sendMsg("SAVE_TO_DRAFT");
		} else if ("cancelEdit".equals(e.getActionCommand())) {
			cancelEdit();
		}
	}

	// 添加附件的入口
	private void addAttachment() {
		// 此处使用的是文件附件
		OLocalSelectFilesWindow fileChose = new OLocalSelectFilesWindow(adapterUtil.getLocalString("Channel_EditMsg_SelectAtt"));
		// Several files may be chosen at once; each is checked against the running total before it
		// is added.
		fileChose.setIsHasCheckBox(false);
		fileChose.setMultipleChoice(true);
		fileChose.setIsHasSearchBox(true);
		fileChose.setReturnIsFile(true);
		fileChose.naviToDefaultPath();

		// 附件选择添加后的事件
		fileChose.addWindowListener(new OLocalSelectFilesWindowListener() {

			@Override
			public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
				// Files are handled in order, and the loop stops at the first failure: files
				// before it stay attached, the rest are dropped, and one warning is shown.
				List<FileItem> fileItems = olsfwe.getFiles();

				// 检测附件总大小，不能超过50M
				List<String> filePathes = new ArrayList<String>();
				boolean sizeAllow = true;
				boolean fileGet = true;

				for (FileItem fileItem : fileItems) {
					File file = fileItem.getFile();
					// A file from a phone source is size-checked by its reported size and copied
					// into a temp directory. It is then handled like a local file through the
					// replaced File.
					if (fileItem.getSource().equals(DataSource.Phone)) {
						if (checkAttachSize(fileItem.getSize())) {
							try {
								FileItemManager manager = new FileItemManager();
								List<FileItem> items = new ArrayList<FileItem>();
								items.add(fileItem);
								String tempDir = TempUtil.getDir4Phone(TempUtil.TEMP_MESSAGE_PHONE);
								filePathes = manager.copyFilesFromDevice(items, tempDir);
								file = new File(filePathes.get(0));
								if (filePathes == null || !file.exists()) {
									fileGet = false;
									break;
								}
							} catch (Exception e) {
								OriLog.getLogger(this.getClass()).error(e);
								fileGet = false;
								break;
							}
						} else {
							sizeAllow = false;
							break;
						}
					}
					// Local files are checked again against the total by their real length, then
					// added under their file: URI with a readable size.
					if (file.isFile() && file.exists()) {
						if (checkAttachSize(file.length())) {
							String size = ChannelUtil.byteCountToDisplaySize(file.length());
							attachPane.addAttachBlock(new FileAttachURIItem(file.toURI().toString(), file.getName(), size));
						} else {
							sizeAllow = false;
							break;
						}
					}
				}
				if (!sizeAllow) {
					ChannelUtil.showMessagePanel(ShortcutMailMsgPane.this, adapterUtil.getLocalString("Channel_Alert_Tips"),
							ConfirmType.WARN, adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Size_Error"), true);
					return;
				}
				if (!fileGet) {
					ChannelUtil.showMessagePanel(ShortcutMailMsgPane.this, adapterUtil.getLocalString("Channel_Alert_Tips"),
							ConfirmType.WARN, adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Load_Fail"), true);
					return;
				}

			}
		});
		fileChose.setFrameClass("ChannelIFrame");
		fileChose.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		fileChose.open();
	}

	/**
	 * Judges the would-be total by the unit in its display string: any GB, TB, PB or EB unit
	 * rejects it, an MB value of 50 or more rejects it, and any other string passes. For example,
	 * a total shown as 49 MB passes and one shown as 50 MB fails.
	 */
	private boolean checkAttachSize(long add) {
		boolean ret = true;
		long totalSize = attachTotalSize + add;

		String size = ChannelUtil.byteCountToDisplaySize(totalSize);
		if (size.lastIndexOf("GB") != -1 || size.lastIndexOf("TB") != -1 || size.lastIndexOf("PB") != -1
				|| size.lastIndexOf("EB") != -1) {
			ret = false;
		} else if (size.lastIndexOf("MB") != -1) {
			if (Integer.parseInt(size.replace("MB", "").trim()) >= 50) {
				ret = false;
			}
		}

		return ret;
	}

	// 取消编辑
	private void cancelEdit() {
		// 没有输入内容时直接关闭，否则弹出提示框
		if (!checkUserInput()) {
			// With nothing entered, the frame closes at once without asking.
			removeShortcurtPane();
			return;
		}
		// Otherwise a dialog asks whether to save. Its Yes and No buttons lose the frame's own
		// listener and get new ones: No closes the dialog and the compose frame, and Yes saves a
		// draft, which closes the frame only if validation and saving succeed.
		final OConfirmFrame alertFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Tips"),
				"ChannelIFrame", UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_IsSaveMsg"),
				ConfirmType.CONFIRM, new boolean[] { true, true, false }, false);
		alertFrame.getBtnNo().setText(adapterUtil.getLocalString("Channel_EditMsg_No"));
		alertFrame.getBtnNo().removeActionListener(alertFrame);
		alertFrame.getBtnNo().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alertFrame.close();

				// 关闭页面
				removeShortcurtPane();

			}

		});
		alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Channel_EditMsg_Yes"));
		alertFrame.getBtnYes().removeActionListener(alertFrame);
		alertFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alertFrame.close();
				//保存草稿
				sendMsg("SAVE_TO_DRAFT");
			}

		});
		alertFrame.open();
	}

	/**
	 * Must run at most once per pane, because parentFrame is nulled after it is closed.
	 */
	private void removeShortcurtPane() {
		parentFrame.close();
		parentFrame = null;
	}

	// 发送信件
	private void sendMsg(String operType) {
		// The message is built before any check, so every validator sees the same snapshot of the
		// fields. Address format is checked only for POST, and NewMsgUtil then validates the
		// message for the operation. An empty subject matters only for POST, where the user may
		// confirm sending with a localized no-subject text; drafts are saved with whatever subject
		// they have.
		final ChannelMessage channelMsg = editMessage();

		if (!checkMsgContactFormat(operType)) {
			return;
		}

		if (!NewMsgUtil.checkVaildMessage(this, operType, channelMsg, false)) {
			return;
		}

		// 检测主题是不是存在
		if (!ChannelUtil.isEmpty(channelMsg.getSubject(), true) || !"POST".equals(operType)) {
			doRealSend(operType, channelMsg);
		} else {
			OConfirmFrame notEmptyfrm = new OConfirmFrame(adapterUtil.getLocalString("Channel_Alert"), "ChannelIFrame",
					adapterUtil.getLocalString("Channel_Error_New_Sbuject"), ConfirmType.CONFIRM,
					new boolean[] { true, true, false });
			// The default Yes handler is replaced, so Yes both closes the dialog and goes on
			// sending.
			notEmptyfrm.getBtnYes().removeActionListener(notEmptyfrm);
			notEmptyfrm.getBtnYes().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					notEmptyfrm.close();

					channelMsg.setSubject(adapterUtil.getLocalString("Channel_Msg_NoSubject"));
					doRealSend(operType, channelMsg);
				}
			});
			notEmptyfrm.open();
		}

	}

	private void doRealSend(String operType, final ChannelMessage channelMsg) {
		// flag decides whether the compose frame closes. For POST with the main channel window
		// open, the message is sent in the foreground. Otherwise the background service is started
		// and a SwingWorker sends through the pipe, and flag is set true at once, so the frame
		// closes before the outcome is known and the result is reported only through the message
		// center.
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem().toString());
		boolean flag = false;

		if ("POST".equals(operType)) {
			// 主窗口打开时直接发送，否则通过后台管道发送
			if (ChannelNativeCache.checkChnlIFrameRunning()) {
				flag = NewMsgUtil.sendMsg(this, operType, channelMsg, acc);
			} else {
				NewMsgUtil.startChannelSer();
				new SwingWorker<Boolean, ChannelAccount>() {
					@Override
					protected Boolean doInBackground() throws Exception {
						boolean sent = false;
						try {
							sent = doPipeSendMsg(channelMsg, acc);
						} catch (Exception ex) {
							OriLog.getLogger(ShortcutMailMsgPane.class).error(OriLog.logStack(ex));
							toMsgCenter(channelMsg.getSubject(), channelMsg.getMessageID(), NotifyMsgCenterType.MSG_SEND_ERROR);
						}
						return sent;
					}
				}.execute();

				flag = true;

			}

		} else if ("SAVE_TO_DRAFT".equals(operType)) {
			// 存到草稿箱中
			flag = NewMsgUtil.sendMsg(this, operType, channelMsg, acc);
		}

		// Subject and body are cleared first, then the frame is closed.
		if (flag) {
			clearText();
			removeShortcurtPane();
		}
	}

	// the second step to send msg.
	private boolean doPipeSendMsg(final ChannelMessage message, final ChannelAccount account) {
		// Runs off the event thread. The message is first stored as a draft so that it has a
		// database id, and that stored copy is sent through the channel pipe. The callback clears
		// the draft flag and reports success to the message center, or reports the failure.
		boolean retSend = false;
		message.putParameter(null);
		String id = NewMsgUtil.saveMsgToDraft(message, account, "Draft");

		// An empty id means the draft was not stored; the user is told through the message center
		// and nothing is sent.
		if (id.isEmpty()) {
			toMsgCenter(message.getSubject(), message.getMessageID(), NotifyMsgCenterType.MSG_SEND_ERROR);
			return false;
		}

		ChannelMessage dbMsg = ChannelProcessor.queryMessageByID(id);

		// Id and subject are taken from the stored copy, because the callback runs later and
		// refers to that record.
		final String msgid = dbMsg.getMessageID();
		final String msgTitle = dbMsg.getSubject();
		retSend = ChannelProcessor.getChnlPipePool().sendMessage(dbMsg, account, ChannelType.EMAIL, true, new ChnlPipePool.SendCallBack() {

			@Override
			public void execute(boolean bln) {
				// 如果返回false,提醒
				if (bln) {
					HashMap<String, Object> kvs = new HashMap<String, Object>();
					// Setting flags_DRAFT to 0 moves the local record out of drafts once the pipe
					// reports success.
					kvs.put("flags_DRAFT", 0);
					// 也需要更新本地
					ChannelProcessor.amendMessage(msgid, kvs);
					// 发个消息到消息中心
					toMsgCenter(msgTitle, msgid, NotifyMsgCenterType.MSG_SEND_SUCCESS);
				} else {
					toMsgCenter(msgTitle, msgid, NotifyMsgCenterType.MSG_SEND_ERROR);
				}
			}
		});

		return retSend;
	}

	// 消息中心提醒方法
	public static void toMsgCenter(String msgTitle, String msgID, NotifyMsgCenterType type) {
		// Posts a notice from the channel module to the system message center. The title is the
		// message subject and the content a localized failure or success text; any other type gets
		// empty content. Errors while posting are logged and swallowed, so the send path is not
		// interrupted.
		String notifyTitle = msgTitle;
		String notifyContent = "";

		if (type.equals(NotifyMsgCenterType.MSG_SEND_ERROR)) {
			notifyContent = adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle4");
		} else if (type.equals(NotifyMsgCenterType.MSG_SEND_SUCCESS)) {
			notifyContent = adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle6");
		}

		try {
			Message message = new Message();
			//消息属于Channel模块
			message.setSource("OriChannel");
			message.setTitle(notifyTitle);
			message.setContent(notifyContent);
			message.setDestination("System");
			message.setType(0);

			// Broadcast to
			message.getBroadcastPolicy().setType(0);
			// notify to
			message.getNotifyUserPolicy().setType(2);

			//命令打开对应消息的时候，打开部分
			JSONObject command = new JSONObject();
			command.put("appname", "OriChannel");
			command.put("params", new JSONArray());
			command.put("action", "");
			command.put("openflag", true);

			message.setCommand(command.toString());

			// 发送消息
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception e) {
			OriLog.getLogger(ShortcutMailMsgPane.class).error(OriLog.logStack(e));
		}

	}

	/**
	 * Clears only the subject and body; recipients and attachments stay. It runs in doRealSend
	 * right before the frame closes.
	 */
	public void clearText() {
		txtTitle.setText("");
		htmlEditor.setText("");
	}

	// check the contact format.
	private boolean checkMsgContactFormat(String operType) {
		// Only POST is checked; drafts skip it. Blocks that are still being edited or are marked
		// as errors, in either To or CC, are joined with the ideographic comma, the leading comma
		// is dropped, and the text is cut to 250 pixels of the current font, wrapped in curly
		// quotes and shown in one warning. For example, blocks a and b give “a、b”.
		boolean ret = true;
		
		if (!"POST".equals(operType)) {
			return ret;
		}
		
		String errorStr = "";		
		List<OInnerBlock> blocks = txtAddressee.getAllBlocks();

		if (blocks != null && !blocks.isEmpty()) {
			List<OInnerBlock> errorList = new ArrayList<OInnerBlock>();
			for (OInnerBlock block : blocks) {
				if (block.getType().equals(INNERBLOCKTYPE.ERROR) || block.getType().equals(INNERBLOCKTYPE.EDITABLE)) {
					errorList.add(block);
				}
			}

			if (!errorList.isEmpty()) {
				for (OInnerBlock block : errorList) {
					errorStr += "、" + block.getInnerText();
				}
			}
		}

		blocks = txtCc.getAllBlocks();

		if (blocks != null && !blocks.isEmpty()) {
			List<OInnerBlock> errorList = new ArrayList<OInnerBlock>();
			for (OInnerBlock block : blocks) {
				if (block.getType().equals(INNERBLOCKTYPE.ERROR) || block.getType().equals(INNERBLOCKTYPE.EDITABLE)) {
					errorList.add(block);
				}
			}

			if (!errorList.isEmpty()) {
				for (OInnerBlock block : errorList) {
					errorStr += "、" + block.getInnerText();
				}
			}
		}
		
		if(!errorStr.trim().isEmpty()){			
			errorStr = errorStr.replaceFirst("、", "");
			errorStr = ChannelUtil.cutString(errorStr, getGraphics().getFontMetrics(), 250);
			errorStr = "“" + errorStr + "”";			
			ChannelUtil.showMessagePanel(this, adapterUtil.getLocalString("Channel_Alert_Tips"),ConfirmType.WARN, adapterUtil.getLocalString("Channel_EditMsg_AddrError") + errorStr, false);
			
			ret = false;
		}

		return ret;
	}

	public ChannelMessage editMessage() {
		// Builds a sent-mail record from the current fields, with the sent and received dates both
		// set to now. The body comes from handleBodyText, and getAttachments then rewrites inline
		// images in that body, so the attachments must be set after the body. Size is the
		// character length of the editor text. Recipients keep only completed blocks, each as
		// display name<address>; with no blocks, the To or CC list is not set.
		ChannelMessage msg = new ChannelMessage();
		msg.setClazz("Mail");
		msg.setType("send");
		msg.setSentDate(new Date());
		msg.setReceivedDate(msg.getSentDate());
		msg.setSubject(txtTitle.getText());
		msg.setBody(handleBodyText());
		msg.setAttachments(getAttachments(msg));
		msg.setSize(htmlEditor.getText().length());
		msg.setContentType("text/html");

		String accName = cmbAccount.getSelectedItem().toString();
		ChannelAccount acc = accountsCaches.get(accName);

		msg.setChannelName(acc.getChannelType().getType());
		// Flags are worked out from the message as filled so far, before the recipients and
		// account id are set.
		msg.setFlags(NewMsgUtil.fullFlags(msg));

		List<OInnerBlock> blocks = txtAddressee.getAllBlocks();

		List<String> buffer = new ArrayList<String>();
		if (blocks != null && !blocks.isEmpty()) {
			for (OInnerBlock block : blocks) {
				// 过滤错误的和编辑的....
				if (!block.getType().equals(INNERBLOCKTYPE.ERROR) && !block.getType().equals(INNERBLOCKTYPE.EDITABLE)) {
					buffer.add(dealInnerBlockText(block.getText()) + "<" + block.getInnerText() + ">");
				}
			}

			msg.setToAddr(buffer);
		}

		msg.setAccountId(acc.getId());
		// The sender is the account's user name followed by its account name in angle brackets.
		msg.setFromAddr(acc.getUsername() + "<" + acc.getAccountname() + ">");

		blocks = txtCc.getAllBlocks();

		buffer = new ArrayList<String>();
		if (blocks != null && !blocks.isEmpty()) {
			for (OInnerBlock block : blocks) {
				// 过滤错误的和编辑的....
				if (!block.getType().equals(INNERBLOCKTYPE.ERROR) && !block.getType().equals(INNERBLOCKTYPE.EDITABLE)) {
					buffer.add(dealInnerBlockText(block.getText()) + "<" + block.getInnerText() + ">");
				}
			}

			msg.setCC(buffer);
		}

		msg.setRead(true);

		return msg;
	}

	private String handleBodyText() {
		String bodyText = htmlEditor.getText();
		// —>-
		bodyText = bodyText.replaceAll("—", "-");
		// ·->`
		bodyText = bodyText.replaceAll("·", "`");
		// ？->?
		bodyText = bodyText.replaceAll("？", "?");
		// ︿-> ^
		bodyText = bodyText.replaceAll("\ufe3f", "^");

		return bodyText;
	}

	// 处理收件人和抄送人的显示名称（去掉邮件地址部分）
	private String dealInnerBlockText(String text) {
		// Removes the address part from a block's display text. With angle brackets, the text
		// inside the last pair is tested with ChannelUtil.retrieveData, and if it passes, the
		// trimmed text before the last < is kept, so name <address> gives name. Without brackets,
		// a passing text is cut at the last @. Null and failing texts come back unchanged.
		if (text != null) {
			if (text.contains("<") && text.contains(">")) {
				String tempText = text.substring(text.lastIndexOf("<") + 1, text.lastIndexOf(">"));
				//判断是否是邮件地址
				if (ChannelUtil.retrieveData(tempText)) {
					text = text.substring(0, text.lastIndexOf("<")).trim();
				}
			} else {
				// 判断是否是邮件地址
				if (ChannelUtil.retrieveData(text)) {
					text = text.substring(0, text.lastIndexOf("@"));
				}
			}
		}
		return text;
	}

	/**
	 * Collects file attachments from attachPane, then scans the body HTML for img tags. Each local
	 * image becomes an inline attachment: its src points to the path Utilies.getTempDir gives for
	 * it, and the old value is kept in orisrc. The rewritten HTML replaces msg's body, so msg must
	 * already hold the body; with no images the body is not rewritten, and images with an empty
	 * src, a web URL or a missing file are skipped.
	 */
	public List<Attachment> getAttachments(ChannelMessage msg) {
		// The attachments.
		Attachment attachment = null;
		List<Attachment> attachments = new ArrayList<Attachment>();
		// file attachments.
		List<FileAttachURIItem> fileAttachURIItems = attachPane.getAttachments();

		if (!fileAttachURIItems.isEmpty()) {
			for (FileAttachURIItem item : fileAttachURIItems) {
				// 创建附件
				attachment = createAttachment(item.getUri(), item.getFileName(), false);

				if (attachment != null) {
					attachments.add(attachment);
				}
			}
		}

		// html 内容附件
		String content = msg.getBody();
		Document doc = Jsoup.parse(content);
		Elements media = doc.select("img");
		if (media == null || media.isEmpty()) {
			return attachments;
		}

		int size = media.size();

		for (int i = 0; i < size; i++) {
			Element element = media.get(i);

			String filepath = element.attr("src");
			if (filepath == null || filepath.trim().isEmpty()) {
				continue;
			}

			// 创建附件
			attachment = createAttachment(filepath, filepath, true);

			if (attachment != null) {
				attachments.add(attachment);

				element.removeAttr("src");
				String tempFilePath = Utilies.getTempDir(attachment);
				element.attr("src", tempFilePath);
				element.attr("orisrc", filepath);
			}

		}

		msg.setBody(doc.html());

		return attachments;
	}

	/**
	 * Turns file: URIs and plain paths into a File; http sources, missing files and parse errors
	 * return null, which callers skip. Size is the file length cast to int. The name is the part
	 * after the last backslash if there is one, otherwise after the last slash, and the type is
	 * the text after the last dot: a/b/report.pdf gives report.pdf and pdf, and a name with no dot
	 * gets a localized no-type text.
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

		// get the name.
		String sFileName = null;

		// it's a windows like.
		if (filename.contains("\\")) {
			sFileName = filename.substring(filename.lastIndexOf("\\") + 1);
		} else if (filename.contains("/")) {// it's a linux like.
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

		int suffix = (attachment.getFileName() == null) ? -1 : attachment.getFileName().lastIndexOf(".");
		attachment.setType((suffix == -1) ? adapterUtil.getLocalString("Channel_EditMsg_FileNoType") : attachment.getFileName()
				.substring(suffix + 1));
		return attachment;
	}

	/**
	 * Returns the signature with line breaks turned into <br>, ready for the editor.
	 */
	private String getMailSignature(String accountID) {
		return getMailSignature(accountID, true);
	}

	/**
	 * Reads the account's New-Mail-Signature policy as stored now, not the cached copy. An unknown
	 * or deleted account or an absent policy gives an empty string, and a blank value is returned
	 * as it is. With toHtml false the raw text with its newlines comes back, which checkUserInput
	 * compares as plain text.
	 */
	private String getMailSignature(String accountID, boolean toHtml) {
		String signature = "";

		ChannelAccount account = ChannelProcessor.queryChnlAccount(accountID);

		if (accountID == null || account == null || account.isDelete()) {
			return signature;
		}

		// 从帐户属性中获取签名
		if (account.getPolicyByKey("New-Mail-Signature") == null) {
			return signature;
		}

		signature = account.getPolicyByKey("New-Mail-Signature");

		if (signature == null || signature.isEmpty() || "".equals(signature.trim())) {
			return signature;
		}

		if (toHtml) {
			signature = signature.replace("\n", "<br>");
			StringBuilder signatureSb = new StringBuilder(1024);
			signatureSb.append(signature);
			return signatureSb.toString();
		}

		return signature;
	}

	/**
	 * All three document callbacks do the same thing: any edit in the subject, To, CC or body
	 * enables sending, and nothing here disables it again.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		if (!sendMailButton.isEnabled()) {
			sendMailButton.setEnabled(true);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		if (!sendMailButton.isEnabled()) {
			sendMailButton.setEnabled(true);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (!sendMailButton.isEnabled()) {
			sendMailButton.setEnabled(true);
		}
	}

	// 检测用户输入是不是为空白页面（判断是不是进行【取消编辑】）
	private boolean checkUserInput() {
		// Returns true at the first sign of content, checking the subject, To blocks, CC blocks,
		// body text and attachments in that order.
		boolean input = false;
		//检测【主题】输入
		if (txtTitle.getText() != null && !txtTitle.getText().isEmpty()) {
			input = true;
			return input;
		}

		// 检测收件人
		List<OInnerBlock> blocks = txtAddressee.getAllBlocks();
		if (blocks != null && !blocks.isEmpty()) {
			input = true;
			return input;
		}

		// 检测抄送人
		blocks = txtCc.getAllBlocks();
		if (blocks != null && !blocks.isEmpty()) {
			input = true;
			return input;
		}

		// 检测邮件内容（去掉签名判断下）
		String text = htmlEditor.getText();
		// The body is turned into plain text, and the account's raw signature without newlines is
		// taken out before testing, so a body holding only the unchanged signature counts as
		// empty.
		String msgBody = ChannelMessageUtil.changeText(ChannelMessageUtil.html2Text(text, true, true));
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem().toString());
		// 去除签名中的换行
		String signature = getMailSignature(acc.getId(), false).replace("\n", "");
		// 去除正文中的签名
		msgBody = msgBody.replace(signature, "").trim();

		if (!msgBody.isEmpty()) {
			input = true;
			return input;
		}

		// 检测附件
		if (hasAttachments) {
			input = true;
			return input;
		}

		return input;
	}

	/**
	 * Works on a clone of the clicked block, so the dropdown's own block changes only through
	 * updateCompStatus. An address with no stored contact gets a new, unsaved contact, and either
	 * way the block's display text is offered as the name. When the dialog calls back, the chosen
	 * name goes to both To and CC. If the main channel window is open and the contact has an id,
	 * the contact list is sorted again when it already lists that contact.
	 */
	@Override
	public void searchDropdownClick(SearchDropdownClickEvent sdce) {
		// 设置联系人的逻辑
		final OInnerBlock operObj = sdce.getOperObj().clone();
		// 对于纯字符的地址，无法处理，暂时也弹出添加联系人框
		ChannelContact contact = ChannelProcessor.queryChannelContactByAddr(operObj.getInnerText());

		if (contact == null) {
			contact = new ChannelContact();
			contact.setContactAddr(operObj.getInnerText());
			contact.setContactName(operObj.getText());
		} else {
			contact.setContactName(operObj.getText());
		}

		final AddContactFrame addFrame = AddContactDialog.showDialog(contact, new AddContactDialog.CallBack() {
			@Override
			public void execute(ChannelContact channelContact) {

				operObj.setText(channelContact.getContactName());

				txtAddressee.updateCompStatus(operObj);
				txtCc.updateCompStatus(operObj);

				if (ChannelNativeCache.checkChnlIFrameRunning()) {
					if (channelContact.getId() != null) {
						// refresh the contact list.
						if (ChannelNativeCache.getChannelContactListPane().existListContacts(channelContact)) {
							ChannelNativeCache.getChannelContactListPane().refreshContactSort();
						}
					}
				}
			}

		});
		addFrame.setFrameClass("ChannelIFrame");
		addFrame.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		addFrame.open();

	}
}
