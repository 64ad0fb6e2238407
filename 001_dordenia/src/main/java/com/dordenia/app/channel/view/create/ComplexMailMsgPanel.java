/*
 * Builds a Swing mail-compose panel with an account selector, To and CC contact dropdowns, a
 * subject field, an HTML body editor, an attachment strip and send, draft and cancel buttons, all
 * placed by hand whenever bounds change. A message starts either empty with the selected account's
 * signature or from setMessage, which clones a source message into forward, reply, reply-all or
 * edit form. Attachments come from local or phone files, or from info snippets exported in the
 * background, and each addition is first weighed by checkAttachSize against the running
 * attachTotalSize, which updateToalSize rebuilds from the pane after every attachment event.
 * Sending goes editMessage, then address and validity checks, then optional confirmation dialogs,
 * then NewMsgUtil.sendMsg, and the tab is removed only on success.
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
import com.dordenia.app.channel.model.MessageOperateType;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelMessageUtil;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.GUIUtilities;
import com.dordenia.app.channel.util.GraphicsHandler;
import com.dordenia.app.channel.util.HtmlDataUtil;
import com.dordenia.app.channel.util.TempUtil;
import com.dordenia.app.channel.view.section.FileAttachURIItem;
import com.dordenia.app.channel.view.section.OFileAttachPanel;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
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
import com.dordenia.platform.util.Utils;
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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The panel is its own listener for everything it hosts: button commands through actionPerformed,
 * attachment pane changes through fileAttachChange, account switches through itemStateChanged, any
 * text edit through the three DocumentListener methods, and clicks on recipient blocks through
 * searchDropdownClick.
 */
public class ComplexMailMsgPanel extends javax.swing.JPanel implements
		ActionListener, FileAttachmentListener, ItemListener, DocumentListener,
		SearchDropdownClickListener {

	private static final long serialVersionUID = 3748127193887881787L;

	private static final UIAdapterUtil adapterUtil = UIAdapterUtil
			.getInstance();

	/**
	 * One flag per attachment row, rows one to three, set when the panel has been grown for that
	 * row and cleared when it shrinks back, so each row's height is added and removed once;
	 * fileAttachChange handles no fourth row, so further rows only scroll inside the pane.
	 */
	private final boolean[] rowControl = new boolean[3];

	private final Font font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");

	private final int componentHeight = adapterUtil
			.getGlobalBaseSize("COMP_HEIGHT");
	private final int space = adapterUtil.getGlobalBaseSize("SPACING");

	private final int topWorkpaneHeight = adapterUtil
			.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");

	/**
	 * Frame drawn behind the user's head image in paintComponent; the head image is then painted
	 * four pixels right and three down inside it.
	 */
	private final Image contactHeadBgIcon = adapterUtil
			.getLocalImage("channel/content/list/contactheadbg.png");

	/**
	 * Height of one attachment row, seven spacing units: with space = 5 a row is 35 pixels, and
	 * the first row grows the panel by 35 + 2 * 5 = 45 while the second and third add 35 + 5 = 40
	 * each.
	 */
	public final int attachRowHeight = space * 7;

	/**
	 * Holds account names only; every account lookup in this class converts the selected item to a
	 * string and reads accountsCaches with it.
	 */
	private OComboBox cmbAccount;

	private JPanel accountPanel;
	private JPanel mainPanel;
	private JPanel mailHeaderPanel;
	private JTextField txtTitle;
	private OSearchDropdown txtAddressee;
	private OSearchDropdown txtCc;
	private JPanel bodyPanel;
	private OHtmlEditor htmlEditor;
	private JScrollPane attachScrollPane;
	private OFileAttachPanel attachPane;
	private JPanel functionButtonPanel;
	/**
	 * Selects between the two layouts in MainPanel.layoutComponents; when true the body loses the
	 * scroll pane's current height and the pane is shown. checkUserInput also treats it as user
	 * input.
	 */
	private boolean hasAttachments;

	/**
	 * One loader instance is shared by the To and CC dropdowns.
	 */
	private DataLoader<ContactItem> dataLoader;

	/**
	 * Optional; when it is null the height changes made in fileAttachChange stay local to this
	 * panel.
	 */
	private AttachmentPaneHeightChangeListener heightChangeListener;

	/**
	 * Keyed by account name, the same string the combo box shows, and rebuilt from scratch by each
	 * updateAccountMenu call.
	 */
	private Map<String, ChannelAccount> accountsCaches;
	/**
	 * Set by setMessage from the source message; editMessage starts from a simplyClone of it when
	 * it has been drafted, otherwise from a new ChannelMessage. Null until setMessage runs.
	 */
	private ChannelMessage newMsg;

	private Image userImage;

	/**
	 * Created disabled; the document listeners, showAttachmentPane and nothing else turn it on,
	 * and no code here turns it off again.
	 */
	private OButtonEx sendMailButton;
	private OButtonEx saveDraftButton;
	private OButtonEx cancelEditButton;

	/** 附件总长度反馈 */
	private long attachTotalSize = 0;

	/** 当前显示的邮件签名 */
	private String currentSignature;

	/**
	 * constructor
	 */
	public ComplexMailMsgPanel() {
		super();
		setOpaque(false);
		// Created before initComponents because createMailHeaderPanel hands it to both dropdowns.
		dataLoader = new ContactDataLoader();
		// Must run first: initData and initEvent read cmbAccount, htmlEditor, txtTitle and the
		// dropdowns that this call creates.
		initComponents();
		initData();
		// Listeners are attached only after initData has written the signature into the editor, so
		// that write does not go through the DocumentListener methods that enable the send button.
		initEvent();
		requestHtmlEditorFocus();
	}

	/**
	 * Every text source reports to the same three DocumentListener methods, whose only effect is
	 * enabling the send button; the dropdowns also report block clicks to searchDropdownClick.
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
	 * updateAccountMenu runs first because it fills accountsCaches and selects an item in
	 * cmbAccount, both of which the signature lookup below needs.
	 */
	private void initData() {
		updateAccountMenu();
		// Falls back to the bundled head image when no image for the current user is cached.
		userImage = ChannelNativeCache.getCurUserHeadImage();
		if (userImage == null) {
			userImage = adapterUtil
					.getLocalImage("channel/content/list/contacthead.png");
		}

		/** 初始化邮件签名 */
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem()
				.toString());
		// getMailSignature returns "" when the account has no signature policy, and the editor is
		// then left untouched; otherwise the signature becomes currentSignature, which
		// itemStateChanged later searches for when the account changes.
		currentSignature = getMailSignature(acc.getId());
		if (!"".equals(currentSignature)) {
			StringBuilder signaturePart = new StringBuilder(1024);
			// The same two reply-area blocks start reply and forward bodies, so a fresh message
			// and a reply share one layout above the signature.
			signaturePart.append(GUIUtilities.getMailReplyArea());
			signaturePart.append(GUIUtilities.getMailReplyArea());
			signaturePart.append(currentSignature);
			htmlEditor.setText(signaturePart.toString());
		}
	}

	/**
	 * Rebuilds accountsCaches and the combo from the ACTIVE accounts returned by the
	 * queryChnlAccount service. The account cached as current wins the selection; with no current
	 * account the one flagged default is selected. Accounts sharing a name keep only the later one
	 * in the map while the combo lists the name twice. Item events raised here reach
	 * itemStateChanged, which skips the signature swap while currentSignature is still null.
	 */
	@SuppressWarnings("unchecked")
	public void updateAccountMenu() {

		ChannelAccount currentAccount = ChannelNativeCache.getCurChannelAccount();

		// A fresh map, so accounts no longer active drop out rather than lingering from an earlier
		// call.
		accountsCaches = new HashMap<String, ChannelAccount>();
		cmbAccount.removeAllItems();
		HashMap<String, Object> filter = new HashMap<String, Object>();
		filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
		List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil
				.getInstance().callService("queryChnlAccount", "QUERY",
						new ChannelMapAdapter(filter));
		// A null or empty result leaves the combo empty; callers that read getSelectedItem then
		// have no account to look up.
		if (accounts != null && !accounts.isEmpty()) {
			for (ChannelAccount acc : accounts) {
				String accName = acc.getAccountname();
				accountsCaches.put(accName, acc);
				cmbAccount.addItem(accName);

				if (null != currentAccount) {
					if ((null != currentAccount)
							&& currentAccount.getId().equals(acc.getId())) {
						cmbAccount.setSelectedItem(accName);
					}
				} else {
					if (acc.getIsdefault()) {
						cmbAccount.setSelectedItem(accName);
					}
				}
			}
		}

		// Forces the rebuilt combo to lay out and repaint right away.
		cmbAccount.validate();
		cmbAccount.repaint();
	}

	/**
	 * Builds the widget tree once; nothing is positioned here because every container below uses a
	 * null layout filled in by the layoutComponents methods on setBounds.
	 */
	private void initComponents() {
		// Absolute layout: accountPanel and mainPanel get bounds only from layoutComponents, which
		// setBounds calls.
		this.setLayout(null);
		// All three row flags start cleared so the first attachment grows the panel.
		Arrays.fill(rowControl, false);
		// 发送账号显示面板
		accountPanel = new JPanel(
				new MigLayout("fillx, aligny center, insets 0 0 0 0"));
		Box box = Box.createHorizontalBox();
		JLabel label = new JLabel(
				adapterUtil.getLocalString("Channel_EditMsg_SendAcc"));
		label.setFont(font);
		label.setForeground(Color.WHITE);
		box.add(label);
		box.add(Box.createHorizontalStrut(space));

		cmbAccount = new OComboBox();
		// Registered before any items exist, so the items added by updateAccountMenu already
		// trigger font and signature handling.
		cmbAccount.addItemListener(this);
		box.add(cmbAccount);

		accountPanel.add(box, "center");

		accountPanel.setOpaque(false);
		this.add(accountPanel);

		// 主体显示面板
		mainPanel = new MainPanel();
		// MainPanel draws the rounded background and places the header, body, attachment and
		// button panels itself.
		this.add(mainPanel);

		// 邮件头信息面板
		mailHeaderPanel = createMailHeaderPanel();
		mainPanel.add(mailHeaderPanel);

		// BorderLayout lets the editor fill whatever height MainPanel.layoutComponents assigns to
		// the body.
		bodyPanel = new JPanel(new BorderLayout());
		bodyPanel.setOpaque(false);

		// 富文本输入框
		this.htmlEditor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX) {
			// Returns the HTML with &#160; written as &nbsp; and the UTF-8 meta tag removed.
			// Signature matching and the send path all read the body through this method.
			@Override
			public String getText() {
				String text = super.getText();
				text = text.replaceAll("&#160;", "&nbsp;");
				text = text
						.replaceAll(
								"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">",
								"");
				return text;
			}
		};
		// Square corners and a white background so the editor blends into the rounded MainPanel.
		htmlEditor.setCornerSize(0);
		htmlEditor.setBackground(Color.WHITE);

		bodyPanel.add(htmlEditor, BorderLayout.CENTER);
		mainPanel.add(bodyPanel);

		// 附件显示面板
		attachPane = new OFileAttachPanel();
		// Every add, delete or empty event on the pane reaches fileAttachChange, which resizes
		// rows and recomputes the total size.
		attachPane.addFileAttachmentListener(this);
		attachScrollPane = new JScrollPane(attachPane);
		// Starts one row tall, attachRowHeight + 2 * space; MainPanel.layoutComponents reads this
		// height as-is whenever hasAttachments is true.
		attachScrollPane.setSize(getWidth(), attachRowHeight + 2 * space);
		attachScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Vertical bar only when needed and never a horizontal one, so rows beyond those the panel
		// was grown for scroll vertically.
		attachScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The stock vertical bar is replaced with the framework's styled OScrollBar.
		attachScrollPane.setVerticalScrollBar(new OScrollBar(
				SwingConstants.VERTICAL,
				adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
		attachScrollPane.setBorder(null);
		attachScrollPane.setOpaque(false);
		attachScrollPane.getViewport().setOpaque(false);
		attachScrollPane.setEnabled(true);

		mainPanel.add(attachScrollPane);

		// 功能按钮面板
		functionButtonPanel = createFunctionButtonPanel();
		mainPanel.add(functionButtonPanel);
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setHeightChangeListener(
			AttachmentPaneHeightChangeListener heightChangeListener) {
		this.heightChangeListener = heightChangeListener;
	}

	/**
	 * 设置聚焦到富文本框的输入区域
	 */
	private void requestHtmlEditorFocus() {
		// Deferred to the event queue so it runs after the constructor or setMessage has finished
		// filling the editor; offset 1 puts the caret near the top, ahead of the reply areas,
		// signature and quoted text.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				// The caret is set first so the focus request lands at that position.
				htmlEditor.getHtmlEditorPane().getTextPane().setCaretPosition(1);
				htmlEditor.getHtmlEditorPane().requestEditorFocus();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Both images are placed relative to the right edge: with width 1000 and space 5 the arrow
		// is at x = 888 and the head frame at x = 1000 - 112 + 14 + 20 = 922, both just below the
		// account strip.
		super.paintComponent(g);
		// 画接收人输入区域的前面的小三角形
		g.drawImage(adapterUtil
				.getLocalImage("channel/content/mail/rightarray.png"), getWidth()
				- 112, topWorkpaneHeight + space, this);

		// 画用户头像
		int x = getWidth() - 112 + 14 + space * 4;
		int y = topWorkpaneHeight;
		g.drawImage(contactHeadBgIcon, x, y, this);

		// Offsets the head image into the frame drawn above.
		x = x + 4;
		y = topWorkpaneHeight + 3;
		g.drawImage(userImage, x, y, this);
	}

	/**
	 * Runs on every combo selection change, including those made by updateAccountMenu. The policy
	 * "New-Mail-Font" maps "2" to EDIT_SMALL, "1" to EDIT_LARGE and any other value to
	 * EDIT_NORMAL; without the policy the editor font is left as it was. The signature is swapped
	 * only when both accounts' signatures differ and currentSignature has been set.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {

		// Looks up by the displayed name; an unknown name gives null and both branches below are
		// skipped.
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem()
				.toString());

		Font editorFont = null;
		if ((null != acc) && !acc.isDelete()
				&& (null != acc.getPolicyByKey("New-Mail-Font"))) {
			// transfer mail font size policy to actual mailpanel font size.
			if (acc.getPolicyByKey("New-Mail-Font").equals("2")) {
				editorFont = adapterUtil.getLocalFont("EDIT_SMALL");
			} else if (acc.getPolicyByKey("New-Mail-Font").equals("1")) {
				editorFont = adapterUtil.getLocalFont("EDIT_LARGE");
			} else {
				editorFont = adapterUtil.getLocalFont("EDIT_NORMAL");
			}
			htmlEditor.setEditorPaneFont(editorFont);
		}

			/** 动态变化邮件签名 */
			if ((null != acc) && !acc.isDelete() && (null != currentSignature)) {
				// 新的签名
				String newSignature = getMailSignature(acc.getId());
				// 如果签名变化
				if (!currentSignature.equals(newSignature)) {
					// Example: old signature "A & B" is searched for as "A &amp; B", and
					// replaceFirst with quote and quoteReplacement treats characters such as $ or
					// \ in either signature literally, replacing only the first match.
					String body = htmlEditor.getText();
					// The old signature is searched in the body as the editor writes it (&, <, >,
					// " and non-ASCII characters as entities); the body written back stays HTML.
					// With no old signature the new one goes before </body>. If the old signature
					// is not found, the body is still reset and the new signature becomes current.
					String bodySignature = StringEscapeUtils.escapeXml(currentSignature)
							.replace("&lt;br&gt;", "<br>").replace("&apos;", "'");
					// 如果正文中找到原来的签名
					int replaceStart = body.indexOf(bodySignature);
					// The empty-signature check keeps an empty search string, which indexOf always
					// finds at 0, from triggering a replacement.
					if (-1 != replaceStart && !currentSignature.isEmpty()) {
						// 替换签名
						body = body.replaceFirst(Pattern.quote(bodySignature),
								Matcher.quoteReplacement(newSignature));
					} else if (currentSignature.isEmpty() && body.lastIndexOf("</body>") != -1) {
						// Example: with no old signature, "<html><body><p>hi</p></body></html>"
						// becomes "<html><body><p>hi</p>SIG</body></html>", using the last closing
						// body tag.
						int bodyEnd = body.lastIndexOf("</body>");
						body = body.substring(0, bodyEnd) + newSignature + body.substring(bodyEnd);
					}
					// 保存新的签名
					currentSignature = newSignature;
					// 重新设置富文本编辑器的内容
					htmlEditor.setText(body);
				}
			}
	}

	/**
	 * java.awt.Component.setSize also routes through setBounds, so the resizes in fileAttachChange
	 * rerun this layout as well.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		layoutComponents();
	}

	/**
	 * diffValue is signed: positive when fileAttachChange grows the panel for a row, negative when
	 * it shrinks.
	 */
	private void attachPaneHeightChanged(int diffValue) {
		if (heightChangeListener != null) {
			heightChangeListener.attachmentPaneHeightChanged(diffValue);
		}
	}

	/**
	 * Keeps a 112-pixel margin on both sides, hence width - 224. Example: a 1000 by 700 panel with
	 * topWorkpaneHeight 40 and space 5 puts accountPanel at (112, 0, 776, 40) and mainPanel at
	 * (112, 40, 776, 640).
	 */
	private void layoutComponents() {
		int width = getWidth();
		int height = getHeight();
		// Skips layout until the panel has real bounds; a zero width or height would produce
		// negative child sizes.
		if ((width <= 0) || (height <= 0)) {
			return;
		}

		int x = 112;
		int y = 0;

		int contentWidth = width - 224;

		accountPanel.setBounds(x, y, contentWidth, topWorkpaneHeight);
		// Lays out the account strip immediately because no validation pass runs for children
		// placed by hand.
		accountPanel.getLayout().layoutContainer(accountPanel);

		y = y + topWorkpaneHeight;

		int workpaneWidth = width - 224;
		// Leaves four spacing units free below the main panel.
		int workpaneHeight = height - y - space * 4;

		// MainPanel overrides setBounds too, so this call lays out the header, body, attachment
		// pane and buttons.
		mainPanel.setBounds(x, y, workpaneWidth, workpaneHeight);
	}

	/**
	 * Child container with absolute layout; it paints its own rounded background and divider, and
	 * repositions its children on every setBounds.
	 */
	private class MainPanel extends JPanel {

		private static final long serialVersionUID = 3715094600590514219L;

		public MainPanel() {
			super();
			this.setLayout(null);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Rendering is set up on the Graphics before painting and released before the children
			// are drawn.
			Graphics2D g2d = GraphicsHandler.optimizeGraphics(g);
			if ((getWidth() <= 0) || (getHeight() <= 0)) {
				return;
			}
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0,
					getWidth(), getHeight(),
					adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"),
					adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"));
			OriPainter.fillAreaWithSingleColor(g, r2d,
					adapterUtil.getGlobalColor("SOFT_BLUE"));
			// 画最下面的一条分割线
			g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
			// The divider lies at height - (componentHeight + 6 * space), which is exactly where
			// layoutComponents places the top of functionButtonPanel.
			int y = getHeight() - (componentHeight + 6 * space);
			g.drawLine(0, y, getWidth(), y);
			GraphicsHandler.suspendRendering(g2d);
			super.paintChildren(g);
		}

		/**
		 * Relayout on every bounds change, including the one from the outer layoutComponents.
		 */
		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			layoutComponents();
		}

		/**
		 * Stacks header, body, optional attachment pane and buttons top to bottom, and the body
		 * takes whatever height is left. Example: componentHeight 30, space 5 and height 600 give
		 * a header of 115 at y = 15 and buttons of 60, so the body is 600 - 130 - 60 = 410 pixels,
		 * or 365 with a 45-pixel attachment pane.
		 */
		private void layoutComponents() {
			int width = getWidth();
			int height = getHeight();
			if ((width <= 0) || (height <= 0)) {
				return;
			}
			// Children start three spacing units in from the left and the top.
			int offsetx = 3 * space;
			int offsety = offsetx;
			// Four units narrower than the panel, leaving three on the left and one on the right.
			width = width - space * 4;

			// Three fixed rows plus the two gaps set in createMailHeaderPanel's row constraints,
			// with 3 * space of padding on top.
			int mailHeaderHeight = componentHeight * 3 + 2 * space + 3 * space;
			mailHeaderPanel.setBounds(offsetx, offsety, width, mailHeaderHeight);
			mailHeaderPanel.getLayout().layoutContainer(mailHeaderPanel);
			offsety = offsety + mailHeaderHeight;

			// Matches the offset MainPanel.paintComponent uses for its divider.
			int functionButtonPanelHeight = componentHeight + 6 * space;
			if (hasAttachments) {
				// The pane's height is taken as last set by fileAttachChange or the constructor,
				// not computed from its contents.
				int attachPaneHeight = attachScrollPane.getHeight();
				int bodyPanelHeight = height - offsety
						- functionButtonPanelHeight - attachPaneHeight;

				bodyPanel.setBounds(offsetx, offsety, width, bodyPanelHeight);
				bodyPanel.getLayout().layoutContainer(bodyPanel);
				offsety = offsety + bodyPanelHeight;

				attachScrollPane.setBounds(offsetx, offsety, width,
						attachPaneHeight);
				attachScrollPane.setVisible(true);
				offsety = offsety + attachPaneHeight;
			} else {
				// Without attachments the body takes the pane's space and the pane is hidden
				// rather than removed.
				int bodyPanelHeight = height - offsety
						- functionButtonPanelHeight;

				bodyPanel.setBounds(offsetx, offsety, width, bodyPanelHeight);
				bodyPanel.getLayout().layoutContainer(bodyPanel);
				offsety = offsety + bodyPanelHeight;

				attachScrollPane.setVisible(false);
			}
			// Placed directly below the body or the attachment pane, ending at the panel's bottom
			// edge.
			functionButtonPanel.setBounds(offsetx, offsety, width,
					functionButtonPanelHeight);
			functionButtonPanel.getLayout().layoutContainer(
					functionButtonPanel);
		}
	}

	/**
	 * Lets an owner resize around this panel when attachment rows are added or removed.
	 */
	public interface AttachmentPaneHeightChangeListener {

		void attachmentPaneHeightChanged(int diffValue);
	}

	/** 新建邮件信息显示面板 */
	private JPanel createMailHeaderPanel() {
		// Example: componentHeight 30 and space 5 give row constraints "[30!]5[30!]5[30!]"; the
		// first column is fixed at 80 pixels for labels and the second grows with the fields.
		String layoutConstraints = String.format("insets %d", space);
		String columnConstraints = "[80!][grow]";
		String rowConstraints = String.format("[%d!]%d[%d!]%d[%d!]",
				componentHeight, space, componentHeight, space, componentHeight);

		JPanel panel = new JPanel(new MigLayout(layoutConstraints,
				columnConstraints, rowConstraints));
		panel.setOpaque(false);

		// 收件地址
		JLabel addresseeLabel = new JLabel(
				adapterUtil.getLocalString("Channel_EditMsg_Reveiver"));
		addresseeLabel.setFont(font);
		panel.add(addresseeLabel, "left");

		txtAddressee = new OSearchDropdown();
		// Both dropdowns query contacts through the one shared ContactDataLoader.
		txtAddressee.setDataLoader(dataLoader);
		panel.add(txtAddressee, "growx, growy, wrap");

		// 抄送地址
		JLabel ccLabel = new JLabel(
				adapterUtil.getLocalString("Channel_EditMsg_CCer"));
		ccLabel.setFont(font);
		panel.add(ccLabel, "left");

		txtCc = new OSearchDropdown();
		txtCc.setDataLoader(dataLoader);
		panel.add(txtCc, "growx, growy, wrap");

		// 邮件标题
		JLabel titleLabel = new JLabel(
				adapterUtil.getLocalString("Channel_EditMsg_Sub"));
		titleLabel.setFont(font);
		panel.add(titleLabel, "left");

		// Plain text field; its document listener is added in initEvent.
		txtTitle = new OTextField();
		panel.add(txtTitle, "growx, growy, wrap");

		return panel;
	}

	/**
	 * Left side holds the two attach buttons, right side send, draft and cancel; the action
	 * command strings set here must match those tested in actionPerformed.
	 */
	private JPanel createFunctionButtonPanel() {
		JPanel panel = new JPanel(new MigLayout(String.format(
				"fillx, aligny center, insets %s", space)));
		panel.setOpaque(false);

		// 左边按钮
		JPanel panelLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
		panelLeft.setOpaque(false);

		OToolBarButton btnAddattachFile = new OToolBarButton();
		btnAddattachFile.setText(adapterUtil
				.getLocalString("Channel_EditMsg_AddAttach"));
		btnAddattachFile.setActionCommand("addAttachment");
		btnAddattachFile.addActionListener(this);
		// The same image is given for all three entries of the icon array.
		String[] paths = { "channel/content/mail/attach.png",
				"channel/content/mail/attach.png",
				"channel/content/mail/attach.png" };
		btnAddattachFile.setButtonIcons(new Image[] {
				adapterUtil.getLocalImage(paths[0]),
				adapterUtil.getLocalImage(paths[1]),
				adapterUtil.getLocalImage(paths[2]) });

		// Second attach button opens the info-snippet picker in addAttachment_IS rather than the
		// local file chooser.
		OToolBarButton btnAddattachFile_IS = new OToolBarButton();
		btnAddattachFile_IS.setText(adapterUtil
				.getLocalString("Channel_EditMsg_AddAttach_IS"));
		btnAddattachFile_IS.setActionCommand("addAttachment_IS");
		btnAddattachFile_IS.addActionListener(this);
		paths = new String[] { "channel/content/mail/attach.png",
				"channel/content/mail/attach.png",
				"channel/content/mail/attach.png" };
		btnAddattachFile_IS.setButtonIcons(new Image[] {
				adapterUtil.getLocalImage(paths[0]),
				adapterUtil.getLocalImage(paths[1]),
				adapterUtil.getLocalImage(paths[2]) });

		panelLeft.add(btnAddattachFile);
		panelLeft.add(btnAddattachFile_IS);

		panel.add(panelLeft, "left");

		// 右边按钮
		JPanel panelRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, space,
				0));
		panelRight.setOpaque(false);

		sendMailButton = new OButtonEx();
		sendMailButton.setText(adapterUtil
				.getLocalString("Channel_EditMsg_Send"));
		sendMailButton.setPreferredSize(sendMailButton.getDefaultSize());
		sendMailButton.setActionCommand("sendMail");
		sendMailButton.addActionListener(this);
		// Disabled until an edit or an attachment enables it; drafts and cancel are available at
		// once.
		sendMailButton.setEnabled(false);

		saveDraftButton = new OButtonEx();
		saveDraftButton.setText(adapterUtil
				.getLocalString("Channel_EditMsg_SaveDraft"));
		saveDraftButton.setPreferredSize(saveDraftButton.getDefaultSize());
		saveDraftButton.setActionCommand("saveDraft");
		saveDraftButton.addActionListener(this);

		cancelEditButton = new OButtonEx();
		cancelEditButton.setText(adapterUtil
				.getLocalString("Channel_EditMsg_Cancel"));
		cancelEditButton.setPreferredSize(cancelEditButton.getDefaultSize());
		cancelEditButton.setActionCommand("cancelEdit");
		cancelEditButton.addActionListener(this);

		panelRight.add(sendMailButton);
		panelRight.add(saveDraftButton);
		panelRight.add(cancelEditButton);

		panel.add(panelRight, "right");

		return panel;
	}

	/**
	 * MainPanel's bounds do not change here, so its layout is run directly rather than waiting for
	 * setBounds; adding an attachment also counts as input for the send button.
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
	 * Hides the pane through the same direct relayout; the send button keeps whatever state it
	 * had.
	 */
	private void hideAttachmentPane() {
		hasAttachments = false;
		((MainPanel) mainPanel).layoutComponents();
		mainPanel.validate();
	}

	/**
	 * The panel, the scroll pane and the listener move by the same amount at every step. Example
	 * with attachRowHeight 35 and space 5: the first row adds 45, the second and third 40 each, a
	 * fourth adds nothing; deleting back to two rows or one row removes 40. updateToalSize always
	 * runs afterwards, whichever case matched.
	 */
	@Override
	public void fileAttachChange(FileAttachmentEvent event) {
		int rowCount;
		switch (event.getOperType()) {

		case ATTCAH_ADD:
			hasAttachments = true;
			showAttachmentPane();

			// Row count is read after the pane has changed, so it already includes the new file.
			rowCount = attachPane.getRowCount();
			if (rowCount == 1 && !rowControl[0]) {
				int add = attachRowHeight + 2 * space;
				// setSize goes through the overridden setBounds, so layoutComponents reruns with
				// the taller height.
				setSize(getWidth(), getHeight() + add);
				// For the first row the scroll pane height is set absolutely; later rows add to
				// it.
				attachScrollPane.setSize(attachScrollPane.getWidth(), add);
				validate();
				// Lets the owner grow its own container by the same amount.
				attachPaneHeightChanged(add);
				rowControl[0] = true;
			} else if (rowCount == 2 && !rowControl[1]) {
				int add = attachRowHeight + space;
				setSize(getWidth(), getHeight() + add);
				attachScrollPane.setSize(attachScrollPane.getWidth(),
						attachScrollPane.getHeight() + add);
				validate();
				attachPaneHeightChanged(add);
				rowControl[1] = true;
			} else if (rowCount == 3 && !rowControl[2]) {
				int add = attachRowHeight + space;
				setSize(getWidth(), getHeight() + add);
				attachScrollPane.setSize(attachScrollPane.getWidth(),
						attachScrollPane.getHeight() + add);
				validate();
				attachPaneHeightChanged(add);
				rowControl[2] = true;
			}
			break;

		// A delete keeps the pane visible; it shrinks only when the row above the new count was
		// flagged, for example from three rows to two when rowControl[2] is set.
		case ATTCAH_DELETE:
			hasAttachments = true;
			showAttachmentPane();
			rowCount = attachPane.getRowCount();

			// Dropping to one row undoes the second row's growth; the first row's 45 pixels stay
			// until ATTACH_EMPTY.
			if (rowCount == 1 && rowControl[1]) {
				int add = attachRowHeight + space;
				setSize(getWidth(), getHeight() - add);
				attachScrollPane.setSize(attachScrollPane.getWidth(),
						attachScrollPane.getHeight() - add);
				validate();
				attachPaneHeightChanged(add * (-1));
				rowControl[1] = false;
			} else if (rowCount == 2 && rowControl[2]) {
				int add = attachRowHeight + space;
				setSize(getWidth(), getHeight() - add);
				attachScrollPane.setSize(attachScrollPane.getWidth(),
						attachScrollPane.getHeight() - add);
				validate();
				attachPaneHeightChanged(add * (-1));
				rowControl[2] = false;
			}
			break;

		case ATTACH_EMPTY:
			int add;
			// Hidden before resizing so the relayout gives the freed space to the body.
			hasAttachments = false;
			hideAttachmentPane();

			// Removes the same amount the row steps added (attachRowHeight + 2 * space for the
			// first row, attachRowHeight + space for each later one), so an empty pane returns to
			// the height it had before the first file.
			add = attachRowHeight + 2 * space;
			// Example: with all three rows flagged, the panel shrinks by 45 + 40 + 40 = 125.
			if (rowControl[1]) {
				add += attachRowHeight + space;
			}
			if (rowControl[2]) {
				add += attachRowHeight + space;
			}
			// Cleared after the amount is computed so the next first attachment grows the panel
			// again.
			Arrays.fill(rowControl, false);
			setSize(getWidth(), getHeight() - add);
			attachScrollPane.setSize(attachScrollPane.getWidth(),
					attachScrollPane.getHeight() - add);
			validate();
			attachPaneHeightChanged(add * (-1));
			break;

		default:
			break;
		}

		// 每次操作更新附件总大小
		updateToalSize();
	}

	/**
	 * Rebuilds the total from the files now in the pane, discarding any tentative sums that
	 * checkAttachSize added for files that were never attached.
	 */
	private void updateToalSize() {
		attachTotalSize = 0;
		List<FileAttachURIItem> attachments = attachPane.getAttachments();
		if (attachments != null && !attachments.isEmpty()) {
			for (FileAttachURIItem fileAttachURIItem : attachments) {
				attachTotalSize += getFileLength(fileAttachURIItem);
			}
		}
	}

	/** 获得URI 地址的文件大小，返回长整数 */
	private long getFileLength(FileAttachURIItem operItem) {
		// Unreadable or missing files count as zero rather than failing the sum.
		long ret = 0;
		try {
			String filepath = operItem.getUri();
			if ((null == operItem) || (null == filepath)) {
				return ret;
			}
			File file = null;
			// file: URIs go through URI so percent escapes are decoded, for example a%20b.txt
			// becomes a file named "a b.txt"; anything else is taken as a plain path.
			if (filepath.startsWith("file:")) {
				file = new File(new URI(filepath));
			} else {
				file = new File(filepath);
			}
			if ((null == file) || !file.exists() || (file.length() == 0)) {
				ret = 0;
			} else {
				ret = file.length();
			}
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
			ret = 0;
		}
		return ret;
	}

	/**
	 * Send posts the message with "POST", draft saves it with "SAVE_TO_DRAFT", and both go through
	 * sendMsg.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("addAttachment".equals(e.getActionCommand())) {
			addAttachment();
		} else if ("addAttachment_IS".equals(e.getActionCommand())) {
			addAttachment_IS();
		} else if ("sendMail".equals(e.getActionCommand())) {
			sendMsg("POST");
		} else if ("saveDraft".equals(e.getActionCommand())) {
			sendMsg("SAVE_TO_DRAFT");
		} else if ("cancelEdit".equals(e.getActionCommand())) {
			// 如果用户没有做任何输入，则直接关闭当前编辑区域
			cancelEdit();
		}
	}

	/**
	 * Opens a multi-select chooser that returns files; the listener below validates the whole
	 * selection first and adds attachments only if every file passed, so a batch is
	 * all-or-nothing.
	 */
	private void addAttachment() {
		OLocalSelectFilesWindow fileChose = new OLocalSelectFilesWindow(
				adapterUtil.getLocalString("Channel_EditMsg_SelectAtt"));
		fileChose.setIsHasCheckBox(false);
		fileChose.setMultipleChoice(true);
		fileChose.setIsHasSearchBox(true);
		fileChose.setReturnIsFile(true);
		fileChose.naviToDefaultPath();
		// 为文件选择添加侦听器
		// 与用户进行交互得到用户选择的文件
		fileChose.addWindowListener(new OLocalSelectFilesWindowListener() {
			@Override
			public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
				// Per batch: phone items are copied to a temp folder first, then every file is
				// size-checked on its real length and turned into a pane item.
				List<FileItem> fileItems = olsfwe.getFiles();
				List<String> filePathes = new ArrayList<String>();
				List<FileAttachURIItem> attachURIItems = new ArrayList<FileAttachURIItem>();
				// 记录当前添加附件大小是否有效：true即有效，false即无效
				boolean sizeAllow = true;
				// 记录当前添加附件获取是否成功：true即成功，false即失败
				boolean fileGet = true;
				for (FileItem fileItem : fileItems) {
					File file = fileItem.getFile();
					// Phone items are weighed by their reported size before the copy, so an
					// oversized file is rejected without copying it.
					if (fileItem.getSource().equals(DataSource.Phone)) {
						// 1.校验当前将附件的大小
						boolean sizeValid = checkAttachSize(fileItem.getSize()
								.longValue());
						if (!sizeValid) {
							sizeAllow = false;
							break;
						}
						// The copied file's length is counted by the check below.
						attachTotalSize -= fileItem.getSize().longValue();
						try {
							// One item per call, so the first returned path is the copy of this
							// file.
							FileItemManager manager = new FileItemManager();
							List<FileItem> items = new ArrayList<FileItem>();
							items.add(fileItem);
							String tempDir = TempUtil
									.getDir4Phone(TempUtil.TEMP_MESSAGE_PHONE);
							filePathes = manager.copyFilesFromDevice(items,
									tempDir);
							file = new File(filePathes.get(0));
							if (filePathes == null || !file.exists()) {
								fileGet = false;
								break;
							}
						} catch (Exception e) {
							OriLog.getLogger(getClass()).error(e);
							fileGet = false;
							break;
						}
					}
					// Directories and files that vanished are skipped without touching the total.
					if (!file.isFile() || !file.exists()) {
						continue;
					}
					// 2.校验当前将附件的大小
					boolean sizeValid = checkAttachSize(file.length());
					if (!sizeValid) {
						sizeAllow = false;
						break;
					}
					// The display size is worked out once here and stored on the pane item.
					String size = ChannelUtil.byteCountToDisplaySize(file
							.length());
					attachURIItems.add(new FileAttachURIItem(file.toURI()
							.toString(), file.getName(), size));
				}
				// On either failure the tentative sums are dropped by rebuilding the total from
				// the pane, and no file from this batch is added.
				if (!sizeAllow) {
					updateToalSize();
					ChannelUtil.showMessagePanel(
							ComplexMailMsgPanel.this,
							adapterUtil.getLocalString("Channel_Alert_Tips"),
							OConfirmFrame.ConfirmType.WARN,
							adapterUtil
									.getLocalString("Channel_EditMsg_AddAttach_Size_Error"),
							true);
					return;
				}
				if (!fileGet) {
					updateToalSize();
					ChannelUtil.showMessagePanel(
							ComplexMailMsgPanel.this,
							adapterUtil.getLocalString("Channel_Alert_Tips"),
							OConfirmFrame.ConfirmType.WARN,
							adapterUtil
									.getLocalString("Channel_EditMsg_AddAttach_Load_Fail"),
							true);
					return;
				}
				// Added only after the loop, so each addAttachBlock reaches a pane whose batch has
				// already passed every check.
				for (int i = 0; i < attachURIItems.size(); i++) {
					attachPane.addAttachBlock(attachURIItems.get(i));
				}
			}
		});
		// Opened as a dialog inside the channel frame with its icon.
		fileChose.setFrameClass("ChannelIFrame");
		fileChose.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		ChannelUtil.showDialogInApp(fileChose);
	}

	/**
	 * 把应用附件功能
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addAttachment_IS() {
		// Flow: pick snippets, weigh the ones carrying unstructured data, ask for an export
		// format, then export in the background with exportInfoToLocal and attach the resulting
		// files.
		String treePath = "[1]";
		final OPipsSelectFilesWindow exFileWin = new OPipsSelectFilesWindow(
				adapterUtil.getLocalString("Channel_EditMsg_AddAttach_SelectIs"),
				OISEditorProcessor.getDefaultPercPath(), 1,
				adapterUtil.getLocalString("Channel_EditMsg_AddAttach_FileNameLabel"),
				true, "",
				adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Next"),
				false, false, "", true, true);

		exFileWin.setTreePath(treePath);
		// 设置窗口ICON
		exFileWin.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);

		exFileWin.setFrameClass("ChannelIFrame");
		// 为文件选择添加侦听器
		// 与用户进行交互得到用户选择的文件
		exFileWin.addListeners(new OPipsSelectFilesWindowListener() {
			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
				// Selected views may carry several ids joined by commas; the map records each id's
				// "timeperiod" before transferIsids splits and de-duplicates the list.
				List<String> ids = getInfoSnippetIDAppend((List) opsfwe.getInfors());
				final HashMap<String, String> mapTpids = getInfoTpidAppend((List) opsfwe
						.getInfors());

				ids = transferIsids(ids);

				// 检测文件的大小
				for (String isid : ids) {
					InfoSnippet infoSnippet = OISEditorProcessor
							.getInfoSnippet(isid, mapTpids.get(isid), false);
					if (infoSnippet == null) {
						continue;
					}
					boolean isEnableUnsc = InfoSnippetHelper
							.isEnableUnstrucData(infoSnippet.getIstemplate());
					if (isEnableUnsc) {
						long size = (Long) infoSnippet.getMainstruct()
								.get("dsize");
						// A failed check shows the warning, rebuilds the total from the pane and
						// stops before the format frame opens.
						if (!checkAttachSize(size)) {
							ChannelUtil
									.showMessagePanel(
											ComplexMailMsgPanel.this,
											adapterUtil
													.getLocalString("Channel_Alert_Tips"),
											OConfirmFrame.ConfirmType.WARN,
											adapterUtil
													.getLocalString("Channel_EditMsg_AddAttach_Size_Error"),
											true);
							updateToalSize();
							return;
						}
					}
				}
				// Final copies so the anonymous listeners below can use them.
				final List<String> resultIds = ids;
				final HashMap<String, String> resultMapTpid = mapTpids;
				final OPipsSelectFilesWindow fileWin = exFileWin;

				String filetype = "";
				// Several snippets are offered as "org"; a single one uses its "dformat" property,
				// or "txt" when that is missing.
				if (ids.size() > 1) {
					filetype = "org";
				} else {
					InfoSnippet infoSnippet = OISEditorProcessor
							.getInfoSnippet(ids.get(0), "", false);
					Object objDformat = infoSnippet.getProperty().get("dformat");
					if (objDformat == null) {
						filetype = "txt";
					} else {
						filetype = objDformat.toString();
					}
				}
				final ChooseExportFormatFrame chooseFormatframe = new ChooseExportFormatFrame(
						adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Format"),
						adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Format_RadioButton"), filetype);
				chooseFormatframe
						.setTitle(adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Format_Title"));
				if (chooseFormatframe.getBtnNo() != null) {
					chooseFormatframe.getBtnNo().setText(adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Add"));
				}

				// Yes closes the format frame and reopens the snippet window so the user can pick
				// again.
				chooseFormatframe.getBtnYes().addActionListener(
						new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								chooseFormatframe.close();
								if (fileWin != null) {
									ChannelUtil.showDialogInApp(fileWin);
								}
							}
						});
				// No, relabelled as add, reads the format choice before closing the frame and
				// starts the export with it.
				chooseFormatframe.getBtnNo().addActionListener(
						new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Read before close so the choice is taken from the frame while it
								// is still open.
								boolean dordeniaFormat = chooseFormatframe
										.isDordeniaFormat();
								chooseFormatframe.close();
								exportInfoToLocal(resultIds, resultMapTpid,
										dordeniaFormat);
							}
						});

				// 加入关闭的事件,当改变关闭时,出发重新计算附件的总大小.
				chooseFormatframe
						.setFrameExecuter(new OBaseFrameExecuter() {

							// Runs whichever button closes the frame, dropping the sizes the check
							// loop added so the total again matches the pane.
							@Override
							public void doBeforeClose() {
								// 每次操作更新附件总大小
								updateToalSize();

							}

							@Override
							public void doAfterClose() {
								// do nothing.
							}
						});
				ChannelUtil.showDialogInApp(chooseFormatframe);
			}

		});
		// The picker is shown first; everything above runs only after the user completes a choice.
		ChannelUtil.showDialogInApp(exFileWin);
	}

	/**
	 * Splits comma-joined ids and drops blanks and repeats while keeping first-seen order; tokens
	 * themselves are not trimmed. Example: ["a,b", " b ", "c,,a"] gives [a, b, c], while "a, b"
	 * gives "a" and " b". A null or empty list is returned as the same object.
	 */
	public List<String> transferIsids(List<String> isids) {
		if ((null == isids) || isids.isEmpty()) {
			return isids;
		}
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < isids.size(); i++) {
			String indexId = isids.get(i);
			if ((null == indexId) || indexId.trim().isEmpty()) {
				continue;
			}
			indexId = indexId.trim();
			String[] splitIds = indexId.split(",");
			for (int j = 0; j < splitIds.length; j++) {
				if ((null == splitIds[j]) || splitIds[j].trim().isEmpty()) {
					continue;
				}
				if (!ret.contains(splitIds[j])) {
					ret.add(splitIds[j]);
				}
			}
		}
		return ret;
	}

	/**
	 * One entry per view in selection order, comma-joined ids left whole.
	 */
	private List<String> getInfoSnippetIDAppend(List<IsView> items) {
		List<String> idlist = new ArrayList<String>();
		for (IsView item : items) {
			idlist.add(item.getId());
		}
		return idlist;
	}

	/**
	 * A missing timeperiod is concatenated into the string "null". Comma-joined ids each map to
	 * their view's value, and a later view with the same id overwrites an earlier one.
	 */
	private HashMap<String, String> getInfoTpidAppend(List<IsView> items) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (IsView item : items) {
			String id = item.getId();
			String tpid = item.get("timeperiod") + "";

			if (id.contains(",")) {
				String[] strs = id.split(",");
				for (String str : strs) {
					if ((null != str) && !str.equals("")) {
						map.put(str, tpid);
					}
				}
			} else {
				map.put(id, tpid);
			}
		}

		return map;
	}

	@SuppressWarnings("unused")
	private void resetExportTypeCheckBox(OPipsSelectFilesWindow fileWin,
			String path) {
	}

	/**
	 * Example: a working directory of C:\app gives "C:/app/temp/attach/". mkdir creates only the
	 * last level, so the temp folder under the working directory must already exist for it to be
	 * made.
	 */
	private static String getAttachFilePath() {
		String path = System.getProperty("user.dir");
		StringBuilder lfilePath = new StringBuilder();
		lfilePath.append(path.replaceAll("\\\\", "/"));
		lfilePath.append("/temp/attach/");
		File saveDir = new File(lfilePath.toString());
		if (!saveDir.exists()) {
			saveDir.mkdir();
		}
		return lfilePath.toString();
	}

	/**
	 * Shows the channel glass panel while the work runs. doInBackground exports each snippet to
	 * its own folder and collects paths and ids in matching order; done() hides the panel and adds
	 * every file that exists as a pane item.
	 */
	private void exportInfoToLocal(final List<String> listIsid,
			final HashMap<String, String> mapTpids, final boolean dordeniaFormat) {
		final JComponent glasspanel =
				ChannelNativeCache.getChannelIFrame().getChannelGlassPanel();
		glasspanel.setVisible(true);
		SwingWorker worker = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {

				Map<String, Object> ret = new HashMap<String, Object>();
				List<String> filePathes = new ArrayList<String>();
				List<String> isids = new ArrayList<String>();
				OIsFilePackageResolver isFilePackageResolver = new OIsFilePackageResolver();
				for (int j = 0; j < listIsid.size(); j++) {
					String isid = listIsid.get(j);
					// Snippets that cannot be loaded are skipped, so paths and ids only grow
					// together.
					InfoSnippet infoSnippet = OISEditorProcessor
							.getInfoSnippet(isid, mapTpids.get(isid), false);
					if (infoSnippet != null) {
						StringBuilder fullPath = new StringBuilder();
						String fileName = OISEditorTool.createExportFileName(
								infoSnippet, dordeniaFormat);
						fullPath.append(getAttachFilePath());

						fullPath.append("is");
						// Each snippet gets an "is" plus millisecond-timestamp folder; two exports
						// in the same millisecond share one, which the exists check tolerates.
						fullPath.append(String.valueOf(System
								.currentTimeMillis()));
						fullPath.append(Utils.FILE_SEPARATOR);
						File tempFile = new File(fullPath.toString());
						if (!tempFile.exists()) {
							tempFile.mkdir();
						}
						fullPath.append(fileName);
						// The format flag chosen in the frame picks between packaging the snippet
						// and exporting it in its original format.
						if (dordeniaFormat) {
							isFilePackageResolver.packageToFile(infoSnippet,
									fullPath.toString());
							isFilePackageResolver.deleteTempFiles();
						} else {
							OISEditorTool.exportIsByOriginalFormat(infoSnippet,
									fullPath.toString());
						}

						// An exported ".htmlx" name is recorded with a ".txt" extension; done()
						// attaches it only if a file exists at that path.
						if (fileName.endsWith(".htmlx")) {
							String htmlFilepath = fullPath
									.toString()
									.substring(
											0,
											fullPath.toString().lastIndexOf("."))
									+ ".txt";
							filePathes.add(htmlFilepath);
						} else {
							filePathes.add(fullPath.toString());
						}

						isids.add(isid);
					}
				}
				ret.put("filePathes", filePathes);
				ret.put("isids", isids);
				// 0代表cydow格式，1代表原格式
				ret.put("isComplete", dordeniaFormat ? "0" : "1");
				return ret;
			}

			// Runs on the event thread, so the pane can be changed directly.
			@SuppressWarnings("unchecked")
			@Override
			protected void done() {
				try {
					// Hidden first so a failure below still removes the overlay.
					glasspanel.setVisible(false);
					Map<String, Object> ret = (Map<String, Object>) get();
					List<String> filePathes = (List<String>) ret.get("filePathes");
					List<String> isids = (List<String>) ret.get("isids");
					String isComplete = (String) ret.get("isComplete");
					if (!filePathes.isEmpty() && (filePathes.size() == isids.size())) {
						for (int i = 0; i < filePathes.size(); i++) {
							String filePath = filePathes.get(i);
							String isid = isids.get(i);
							File file = new File(filePath);
							if (file.isFile() && file.exists()) {
								String size = ChannelUtil
										.byteCountToDisplaySize(file.length());
								// Marked as need-delete and tagged with the snippet id and
								// completion code, which getAttachments carries into the
								// Attachment.
								attachPane.addAttachBlock(new FileAttachURIItem(file
										.toURI().toString(), file.getName(), size,
										true, isid, isComplete));
							}
						}
					}
				} catch (Exception ex) {
					// Any exception from the background work surfaces through get() and ends in
					// this warning.
					OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
					ChannelUtil.showMessagePanel(
							ComplexMailMsgPanel.this,
							adapterUtil.getLocalString("Channel_Alert_Tips"),
							OConfirmFrame.ConfirmType.WARN,
							adapterUtil
									.getLocalString("Channel_EditMsg_AddAttach_Load_Fail"),
							true);
				}
			}

		};
		worker.execute();
	}

	/**
	 * Raises attachTotalSize by add and then judges the displayed total: any GB, TB, PB or EB
	 * value fails, an MB value fails from 50 up, and KB or byte values pass. Example: 52,428,800
	 * bytes shows as 50 MB and fails. The total is not lowered on rejection; callers rebuild it
	 * with updateToalSize.
	 */
	private boolean checkAttachSize(long add) {
		boolean ret = true;
		attachTotalSize += add;
		String size = ChannelUtil.byteCountToDisplaySize(attachTotalSize);
		if (((size.lastIndexOf("GB") != -1)
				|| (size.lastIndexOf("TB") != -1)
				|| (size.lastIndexOf("PB") != -1) || (size.lastIndexOf("EB") != -1))) {
			ret = false;
		} else if (size.lastIndexOf("MB") != -1) {
			// Relies on ChannelUtil.byteCountToDisplaySize writing whole megabytes, such as "49
			// MB", so the number parses as an int.
			int mb = Integer.parseInt(size.replace("MB", "").trim());
			// 如果附件总长度达到50M，算作失效
			if (mb >= 50) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * With no input the tab closes at once; otherwise a confirm frame asks whether to save: No
	 * closes the tab without saving, Yes saves a draft through sendMsg, which closes the tab only
	 * if the save succeeds.
	 */
	private void cancelEdit() {
		// 如果没有输入，则直接移除该窗口，如果有输入，要提示用户保存到草稿
		if (!checkUserInput()) {
			ChannelNativeCache.getCreateMsgGlassPane().removeTab(this);
			return;
		}
		final OConfirmFrame alertFrame = new OConfirmFrame(
				UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Tips"),
				"ChannelIFrame",
				UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_IsSaveMsg"),
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }, false);
		alertFrame.getBtnNo().setText(
				adapterUtil.getLocalString("Channel_EditMsg_No"));
		// The frame's own handler is removed so these buttons run only the actions below.
		alertFrame.getBtnNo().removeActionListener(alertFrame);
		alertFrame.getBtnNo().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alertFrame.close();
				ChannelNativeCache.getCreateMsgGlassPane().removeTab(ComplexMailMsgPanel.this);
			}
		});

		alertFrame.getBtnYes().setText(
				adapterUtil.getLocalString("Channel_EditMsg_Yes"));
		alertFrame.getBtnYes().removeActionListener(alertFrame);
		alertFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alertFrame.close();
				sendMsg("SAVE_TO_DRAFT");
			}
		});
		ChannelUtil.showDialogInApp(alertFrame);
	}

	public void sendMsg(final String operType) {
		final ChannelMessage channelMsg = editMessage();
		/** 替换正文中可能存在的<font> 和</font>标签 */
		String body = HtmlDataUtil.replaceHtmlFontTag(channelMsg.getBody());
		// Font tags are replaced in the built message before any check, so drafts and sent mail
		// both carry the rewritten body.
		channelMsg.setBody(body);

		// Address format is checked only for "POST"; drafts may keep unresolved addresses.
		if (!checkMsgContactFormat(operType)) {
			return;
		}

		// 校验当前记录是否合法
		if (NewMsgUtil.checkVaildMessage(ComplexMailMsgPanel.this, operType,
				channelMsg, true)) {
			// 发送时主题为空，提示用户
			if (ChannelUtil.isEmpty(channelMsg.getSubject(), true)
					&& ("POST".equals(operType))) {
				// An empty subject on send asks for confirmation; Yes fills in the localized
				// no-subject text and sends without going on to the attachment check.
				final OConfirmFrame alertdialog = new OConfirmFrame(
						adapterUtil.getLocalString("Channel_Alert"),
						"ChannelIFrame",
						adapterUtil
								.getLocalString("Channel_Error_New_Sbuject"),
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
				alertdialog.getBtnYes().removeActionListener(alertdialog);
				alertdialog.getBtnYes().addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						alertdialog.close();
						// Applied to the already-built message, so the subject field itself keeps
						// its empty text.
						channelMsg.setSubject(adapterUtil
								.getLocalString("Channel_Msg_NoSubject"));
						doRealSend(operType, channelMsg);
					}
				});
				ChannelUtil.showDialogInApp(alertdialog);
			} else if (checkInputInAttach(channelMsg)
					&& ("POST".equals(operType))) {
				// The missing-attachment reminder is reached only when the subject is present.
				final OConfirmFrame alertdialog = new OConfirmFrame(
						adapterUtil.getLocalString("Channel_Alert"),
						"ChannelIFrame",
						adapterUtil.getLocalString("Channel_Msg_NoAttcah_Tips"),
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
				alertdialog.getBtnYes().removeActionListener(alertdialog);
				alertdialog.getBtnYes().addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						alertdialog.close();
						doRealSend(operType, channelMsg);
					}
				});
				ChannelUtil.showDialogInApp(alertdialog);
			} else {
				// Drafts, and sends that raise neither prompt, go straight to doRealSend.
				doRealSend(operType, channelMsg);
			}
		}
	}

	/**
	 * 检测当前邮件的附件中是否应该有附件，但是没有添加附件
	 * 
	 * @param channelMsg
	 * @return
	 */
	private boolean checkInputInAttach(ChannelMessage channelMsg) {
		// Returns true only when there is no real "attachment" entry, inline images not counting,
		// and the body before the signature mentions the localized attach word or moreCheckAttach
		// finds "attachment". With no signature configured the method returns false. If the
		// signature is not found, the whole body is searched.
		boolean ret = false;
		List<Attachment> attachments = channelMsg.getAttachments();
		// 如果本次有添加附件则返回
		if ((attachments != null) && !attachments.isEmpty()) {
			for (Attachment att : attachments) {
				if ("attachment".equals(att.getContentType())) {
					return ret;
				}
			}
		}
		// 检测当前邮件中的是否有可能存在的附件关键字"附件"、"attachment"
		String body = channelMsg.getBody();
		if ((null == body) || body.trim().isEmpty()) {
			return ret;
		}
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem()
				.toString());
		if (acc != null) {
			String signature = getMailSignature(acc.getId());
			if (!signature.trim().isEmpty()) {
				int replaceStart = body.indexOf(signature);
				if (-1 != replaceStart) {
					// Text after the signature is ignored, so quoted text in a reply does not
					// trigger the reminder.
					String body_temp = body.substring(0, body.indexOf(signature));
					if (body_temp.contains(adapterUtil.getLocalString("Channel_Msg_NoAttcah_Attach"))
							|| moreCheckAttach(body_temp)) {
						ret = true;
					}
				} else {
					if (channelMsg.getBody().contains(
							adapterUtil.getLocalString("Channel_Msg_NoAttcah_Attach"))
							|| moreCheckAttach(channelMsg.getBody())) {
						ret = true;
					}

				}
			}
		}

		return ret;
	}

	/**
	 * Counts "attachment" in the lower-cased body and subtracts the occurrences that belong to the
	 * CSS property background-attachment. Example: "see attachment; background-attachment:fixed"
	 * gives 2 against 1, so true.
	 */
	private boolean moreCheckAttach(String body) {
		boolean ret = false;

		// 统一转小写
		body = body.toLowerCase();

		Pattern attach = Pattern.compile("attachment");
		int attachNum = 0;
		Matcher matcher = attach.matcher(body);
		while (matcher.find()) {
			attachNum++;
		}

		attach = Pattern.compile("background-attachment");
		int battachNum = 0;
		matcher = attach.matcher(body);
		while (matcher.find()) {
			battachNum++;
		}

		if (attachNum > battachNum) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Sends with the account selected at this moment; on failure the panel keeps its content and
	 * stays open.
	 */
	private void doRealSend(String operType, ChannelMessage channelMsg) {
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem()
				.toString());
		boolean flag = NewMsgUtil.sendMsg(this, operType, channelMsg, acc);
		// Clearing and removing the tab happen only when NewMsgUtil reports success.
		if (flag) {
			clearText();
			ChannelNativeCache.getCreateMsgGlassPane().removeTab(this);
		}
	}

	/**
	 * 清除文本框的输入
	 */
	public void clearText() {
		// 清除标题、正文框中的内容
		txtTitle.setText("");
		// Recipients and attachments are left as they are.
		htmlEditor.setText("");
	}

	/**
	 * Collects the blocks in To and CC that are still ERROR or EDITABLE, joins their texts with
	 * the ideographic comma, drops the leading one, truncates the result to 250 pixels and quotes
	 * it. Example: "x@" and "y" give “x@、y”. Returns true when nothing is collected or for any
	 * operation other than "POST".
	 */
	private boolean checkMsgContactFormat(String operType) {
		boolean ret = true;
		if (!"POST".equals(operType)) {
			return ret;
		}
		String errorStr = "";
		List<OInnerBlock> blocks = txtAddressee.getAllBlocks();
		if (blocks != null && !blocks.isEmpty()) {
			List<OInnerBlock> errorList = new ArrayList<OInnerBlock>();
			for (OInnerBlock block : blocks) {
				if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)
						|| block.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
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
		if ((blocks != null) && !blocks.isEmpty()) {
			List<OInnerBlock> errorList = new ArrayList<OInnerBlock>();
			for (OInnerBlock block : blocks) {
				if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)
						|| block.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
					errorList.add(block);
				}
			}
			if (!errorList.isEmpty()) {
				for (OInnerBlock block : errorList) {
					errorStr += "、" + block.getInnerText();
				}
			}
		}
		if (!(errorStr.trim().isEmpty())) {
			errorStr = errorStr.replaceFirst("、", "");
			// The width is measured with the panel's current font metrics before the message is
			// shown.
			errorStr = ChannelUtil.cutString(errorStr, getGraphics()
					.getFontMetrics(), 250);
			errorStr = "“" + errorStr + "”";
			ChannelUtil.showMessagePanel(
					ComplexMailMsgPanel.this,
					adapterUtil.getLocalString("Channel_Alert_Tips"),
					OConfirmFrame.ConfirmType.WARN,
					adapterUtil.getLocalString("Channel_EditMsg_AddrError")
							+ errorStr, true);
			ret = false;
		}
		return ret;
	}

	/**
	 * Builds a fresh message from the widgets each time. The body is set before getAttachments
	 * because that method reads msg.getBody() and writes back a version whose image sources point
	 * at cached files. Addresses are "name<address>" strings, and ERROR or EDITABLE blocks are
	 * left out.
	 */
	public ChannelMessage editMessage() {
		ChannelMessage msg = null;
		// A drafted source is cloned so the new message builds on it; anything else starts empty.
		if ((newMsg != null) && (newMsg.hasDrafted())) {
			msg = newMsg.simplyClone();
		} else {
			msg = new ChannelMessage();
		}
		msg.setClazz("Mail");
		msg.setType("send");
		// Sent and received dates are the same build time.
		msg.setSentDate(new Date());
		msg.setReceivedDate(msg.getSentDate());
		msg.setSubject(txtTitle.getText());
		msg.setBody(handleBodyText());
		msg.setAttachments(getAttachments(msg));
		// Size is the length of the editor text, not of the rewritten body.
		msg.setSize(htmlEditor.getText().length());
		msg.setContentType("text/html");

		// Needs a selected account; the channel name and sender come from it.
		String accName = cmbAccount.getSelectedItem().toString();
		ChannelAccount acc = accountsCaches.get(accName);
		msg.setChannelName(acc.getChannelType().getType());
		// 设置新建邮件的Flag
		msg.setFlags(NewMsgUtil.fullFlags(msg));
		// 设置新建邮件的收件人信息
		List<OInnerBlock> blocks = txtAddressee.getAllBlocks();
		List<String> buffer = new ArrayList<String>();
		if (null != blocks && !blocks.isEmpty()) {
			for (OInnerBlock block : blocks) {
				if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)
						|| block.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
					continue;
				}
				buffer.add(dealInnerBlockText(block.getText()) + "<"
						+ block.getInnerText() + ">");
			}
			msg.setToAddr(buffer);
		} else if (msg.getToAddr() != null) {
			msg.getToAddr().clear();
		}

		// 设置新建邮件的发件人信息
		msg.setAccountId(acc.getId());
		msg.setFromAddr(acc.getUsername() + "<" + acc.getAccountname() + ">");

		// 设置新建邮件的抄送人信息
		blocks = txtCc.getAllBlocks();
		// A new list so CC does not share the To list.
		buffer = new ArrayList<String>();
		if (null != blocks && !blocks.isEmpty()) {
			for (OInnerBlock block : blocks) {
				if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)
						|| block.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
					continue;
				}
				buffer.add(dealInnerBlockText(block.getText()) + "<"
						+ block.getInnerText() + ">");
			}
			msg.setCC(buffer);
		} else if (msg.getCC() != null) {
			msg.getCC().clear();
		}

		msg.setRead(true);
		return msg;
	}

	/**
	 * Replaces four full-width or special characters in the editor HTML with plain ASCII ones
	 * before the body is stored.
	 */
	private String handleBodyText() {
		String bodyText = htmlEditor.getText();
		// 符号转换
		bodyText = bodyText.replaceAll("—", "-"); // 破折号
		bodyText = bodyText.replaceAll("·", "`"); // 重点符号
		bodyText = bodyText.replaceAll("？", "?"); // 问号
		bodyText = bodyText.replaceAll("︿", "^");
		return bodyText;
	}

	private String dealInnerBlockText(String text) {
		if (text != null) {
			if (text.contains("<") && text.contains(">")) {
				String tempText = text.substring(text.lastIndexOf("<") + 1,
						text.lastIndexOf(">"));
				if (ChannelUtil.retrieveData(tempText)) {
					text = text.substring(0, text.lastIndexOf("<")).trim();
				}
			} else if (ChannelUtil.retrieveData(text)) {
				text = text.substring(0, text.lastIndexOf("@"));
			}
		}
		return text;
	}

	/**
	 * 获取本次新建当中的附件 newMsg 本次新建当中的邮件 return List<Attachment> 本次新建当中的附件
	 * 
	 * @param msg
	 */
	public List<Attachment> getAttachments(ChannelMessage msg) {
		// Pane items become "attachment" entries; then every img whose src names an existing local
		// file becomes an "inline" entry, with src pointed at Utilies.getTempDir for that entry
		// and the old value kept in orisrc. http sources and missing files stay as they are.
		Attachment attachment = null;
		List<Attachment> attachments = new ArrayList<Attachment>();
		List<FileAttachURIItem> fileAttachURIItems = attachPane
				.getAttachments();
		if (!fileAttachURIItems.isEmpty()) {
			for (FileAttachURIItem item : fileAttachURIItems) {
				attachment = createAttachment(item.getUri(),
						item.getFileName(), false, item.isNeedDel(),
						item.getIsAttchID(), item.getIsAttchComplete());
				if (null != attachment) {
					attachments.add(attachment);
				}
			}
		}
		// 将html中内联图片的src置为cache中相应的文件，原路径保存在orisrc中
		String content = msg.getBody();
		// Jsoup parses the body into a full document, which is what lets the loop below change
		// attributes in place.
		Document doc = Jsoup.parse(content);
		Elements media = doc.select("img");
		// With no images the body is returned untouched rather than reserialized.
		if ((null == media) || media.isEmpty()) {
			return attachments;
		}

		for (int i = 0; i < media.size(); i++) {
			Element element = media.get(i);
			String filepath = element.attr("src");
			if ((null == filepath) || filepath.trim().isEmpty()) {
				continue;
			}
			attachment = createAttachment(filepath, filepath, true, false, "",
					"");
			if (null != attachment) {
				attachments.add(attachment);
				element.removeAttr("src");
				String tempFilePath = Utilies.getTempDir(attachment);
				element.attr("src", tempFilePath);
				element.attr("orisrc", filepath);
			}
		}
		// Written back only when images exist; Jsoup's serialization may normalize markup
		// elsewhere in the body too.
		msg.setBody(doc.html());
		return attachments;
	}

	/**
	 * Returns null for http sources, missing files or a path that cannot be parsed. The name keeps
	 * only the part after the last backslash, or failing that the last slash, and the type is the
	 * text after the last dot. Example: "C:\docs\a.pdf" gives name "a.pdf" and type "pdf", while
	 * "README" gets the localized no-type label.
	 */
	private Attachment createAttachment(String filepath, String filename,
			boolean isInline, boolean isDelSrcFile, String isAttchID,
			String isAttchComplete) {
		Attachment attachment = null;
		File file = null;
		Integer fileSze = 0;
		try {
			if (filepath.startsWith("file:")) {
				file = new File(new URI(filepath));
			} else if (filepath.startsWith("http")) {
				// Remote images are left out of the attachment list.
				return attachment;
			} else {
				file = new File(filepath);
			}
			if ((null == file) || !file.exists()) {
				return attachment;
			}
			// Cast to int, so lengths above 2,147,483,647 bytes do not fit.
			fileSze = (int) file.length();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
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
		attachment.setIsDelSrcFile(isDelSrcFile);
		attachment.setIsAttchID(isAttchID);
		attachment.setIsAttchComplete(isAttchComplete);
		if (isInline) {
			attachment.setContentType("inline");
		} else {
			attachment.setContentType("attachment");
		}
		int suffix = (null == attachment.getFileName()) ? -1 : attachment
				.getFileName().lastIndexOf(".");
		attachment.setType((suffix == -1) ? adapterUtil
				.getLocalString("Channel_EditMsg_FileNoType") : attachment
				.getFileName().substring(suffix + 1));

		return attachment;
	}

	/** 打开编辑状态下的新建邮件时，显示原邮件的附件 */
	public void setAttachments(List<Attachment> attachments) {
		// Converts stored attachments back into pane items for edit and forward; inline entries
		// are skipped, and each item points at the URI built from its temp-dir path. Any
		// exception, such as a path that is not a valid URI, leaves the pane unchanged and is
		// logged.
		try {
			if ((attachments != null) && !attachments.isEmpty()) {
				List<FileAttachURIItem> items = new ArrayList<FileAttachURIItem>();
				for (Attachment attach : attachments) {
					if ("attachment".equals(attach.getContentType())) {
						String tempDir = Utilies.getTempDir(attach);
						URI fileUri = new URI(tempDir);
						String size = ChannelUtil
								.byteCountToDisplaySize(attach.getSize().intValue());
						items.add(new FileAttachURIItem(fileUri.toString(),
								attach.getFileName(), size, attach
										.isDelSrcFile(), attach.getIsAttchID(),
								attach.getIsAttchComplete()));
					}

				}
				// Replaces the pane's items instead of appending to them.
				attachPane.setAttachments(items);
				showAttachmentPane();
			}
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}

	/**
	 * 设置新建邮件的信息
	 * 
	 * @param msg
	 * @param operType
	 */
	public void setMessage(ChannelMessage msg, MessageOperateType operType) {
		// releMessage builds the body and subject, and for edit or allowed forwards fills the
		// attachment pane, before the fields are set here.
		newMsg = releMessage(msg, operType);
		txtTitle.setText(newMsg.getSubject());

		htmlEditor.setText(newMsg.getBody());
		// Puts the caret just inside the body once it has been replaced.
		htmlEditor.setCaretPosition(1);
		// Forward leaves both address fields empty; reply addresses only the sender; reply-all
		// adds the original To list minus the user's own account, and CC likewise; edit restores
		// To and CC unchanged.
		if (operType.equals(MessageOperateType.REPLY)) {
			List<ContactItem> innerBlocks = new ArrayList<ContactItem>();
			innerBlocks.add(createInnerBlock(newMsg));
			txtAddressee.setInContactItems(innerBlocks);
		} else if (operType.equals(MessageOperateType.REPLYALL)) {
			// 回复全部下的的寄件人
			List<ContactItem> innerBlocks = new ArrayList<ContactItem>();
			innerBlocks.add(createInnerBlock(newMsg));

			// 回复全部下的的收件人
			List<ContactItem> innerToBlocks = createContactItems(newMsg
					.getToAddr());
			// Filtered with the original message, whose account id identifies the user's own
			// address.
			weedBlocks(innerToBlocks, msg);
			if (innerToBlocks != null && !innerToBlocks.isEmpty()) {
				innerBlocks.addAll(innerToBlocks);

			}
			txtAddressee.setInContactItems(innerBlocks);

			// 回复全部下的抄送人
			innerBlocks = new ArrayList<ContactItem>();
			List<ContactItem> innerCCBlocks = createContactItems(newMsg.getCC());
			weedBlocks(innerCCBlocks, msg);
			if (innerCCBlocks != null && !innerCCBlocks.isEmpty()) {
				innerBlocks.addAll(innerCCBlocks);
			}
			txtCc.setInContactItems(innerBlocks);

		} else if (operType.equals(MessageOperateType.EDIT)) {
			setAddress(msg.getToAddr());
			setCC(msg.getCC());
		}

		// Deferred again because setText replaced the document and reset the caret.
		requestHtmlEditorFocus();
	}

	/**
	 * Null until setMessage has run.
	 */
	public ChannelMessage getMessage() {
		return newMsg;
	}

	/**
	 * Removes, in place, every item whose anchor equals the account name or has the same extracted
	 * address. The account is looked up through ChannelProcessor by the message's account id;
	 * without one nothing is removed.
	 */
	private void weedBlocks(List<ContactItem> items, ChannelMessage msg) {
		if (null == items || items.isEmpty()) {
			return;
		}
		ChannelAccount currentAccount = null;
		if ((null != msg) && (null != msg.getAccountId())) {
			currentAccount = ChannelProcessor.queryChnlAccount(msg
					.getAccountId());
		}
		if (null != currentAccount) {
			List<ContactItem> delItems = new ArrayList<ContactItem>();
			for (ContactItem item : items) {
				if (item.getChlanchor().equals(currentAccount.getAccountname())
						|| ChannelMessage
								.extractAddress(item.getChlanchor())
								.equals(ChannelMessage
										.extractAddress(currentAccount
												.getAccountname()))) {
					delItems.add(item);
					continue;
				}
			}
			if (!delItems.isEmpty()) {
				// Collected first and removed afterwards, so the loop never changes the list it
				// walks.
				items.removeAll(delItems);
			}
		}
	}

	/**
	 * Replaces the CC field's content with the parsed addresses.
	 */
	private void setCC(List<String> addressStr) {
		List<ContactItem> innerBlocks = createContactItems(addressStr);
		txtCc.setInContactItems(innerBlocks);
	}

	/**
	 * Replaces the To field's content with the parsed addresses.
	 */
	public void setAddress(List<String> address) {
		List<ContactItem> innerBlocks = createContactItems(address);
		txtAddressee.setInContactItems(innerBlocks);
	}


	/**
	 * Parses through NewMsgUtil and marks every item as an email contact.
	 */
	private List<ContactItem> createContactItems(List<String> addressStr) {
		List<ContactItem> innerBlocks = NewMsgUtil.getAddresses(addressStr);
		String type = ChannelType.EMAIL.getType();
		for (ContactItem citem : innerBlocks) {
			citem.setChltype(type);
		}
		return innerBlocks;
	}

	/*
	 * 根据操作类型(转发、回复、回复全部、编辑)生成新的msg
	 * 
	 * @param msg
	 * @param operType
	 * @return
	 */
	private ChannelMessage releMessage(final ChannelMessage message,
			MessageOperateType operType) {
		// Works on message.clone(); forward and reply rewrite body and subject, edit only loads
		// attachments and returns at once. A null message gives null, and other operation types
		// get an unchanged clone.
		ChannelMessage msg = null;
		if (message != null) {
			msg = message.clone();
			if (operType.equals(MessageOperateType.FORDARDING)) {
				msg.setBody(getForwardBody(msg));
				msg.setSubject(getFwReText(msg, operType).concat(
						msg.getSubject()));
				// For forwards, attachments are loaded only when the account policy allows it.
				dealAttachs(msg);
			} else if (operType.equals(MessageOperateType.REPLY)) {
				msg.setBody(getReplayBody(msg));
				msg.setSubject(getFwReText(msg, operType).concat(
						msg.getSubject()));
			} else if (operType.equals(MessageOperateType.REPLYALL)) {
				msg.setBody(getReplayBody(msg));
				msg.setSubject(getFwReText(msg, operType).concat(
						msg.getSubject()));
			} else if (operType.equals(MessageOperateType.EDIT)) {
				setAttachments(msg.getAttachments());
				return msg;
			}
		}
		return msg;
	}

	/** 根据邮件的accountID 获取账号实例 */
	private ChannelAccount getAccountByID(String accountID) {
		// Searches only the active accounts loaded by updateAccountMenu; returns null for any
		// other id.
		ChannelAccount account = null;
		for (ChannelAccount acc : accountsCaches.values()) {
			if (acc.getId().equals(accountID)) {
				account = acc;
				break;
			}
		}
		return account;
	}

	/**
	 * 处理当前行为是转发的行为是否需要加载附件
	 * 
	 * @param msg
	 */
	private void dealAttachs(ChannelMessage msg) {
		// Policy "Re-Fw-Attach" equal to "1" loads the original's attachments into the pane; any
		// other value or a missing policy leaves the pane empty.
		ChannelAccount account = getAccountByID(msg.getAccountId());
		if ((null != account) && !account.isDelete()
				&& (null != account.getPolicyByKey("Re-Fw-Attach"))) {
			if (account.getPolicyByKey("Re-Fw-Attach").equals("1")) {
				setAttachments(msg.getAttachments());
			}
		}
	}

	/**
	 * 获取Re/Fw
	 * 
	 * @param msg
	 * @param operType
	 * @return
	 */
	private String getFwReText(ChannelMessage msg, MessageOperateType operType) {
		// Policy "Re-Fw-Type" equal to "0" gives the literal "Fw：" or "Re：" with a full-width
		// colon; otherwise the localized prefixes are used. Reply and reply-all share the reply
		// prefix, and a null argument gives "".
		String ret = "";
		if ((null == msg) || (operType == null)) {
			return ret;
		}
		ChannelAccount account = getAccountByID(msg.getAccountId());
		// 根据邮件账户的策略配置这里显示Fw/Re前缀
		if ((null != account) && !account.isDelete()
				&& (null != account.getPolicyByKey("Re-Fw-Type"))
				&& account.getPolicyByKey("Re-Fw-Type").equals("0")) {
			if (operType.equals(MessageOperateType.FORDARDING)) {
				ret = "Fw：";
			} else {
				ret = "Re：";
			}
		} else {
			if (operType.equals(MessageOperateType.FORDARDING)) {
				ret = adapterUtil.getLocalString("Channel_EditMsg_Forward");
			} else {
				ret = adapterUtil.getLocalString("Channel_EditMsg_Replay");
			}
		}
		return ret;
	}

	/**
	 * 得到邮件的转发内容
	 * 
	 * @param message
	 *            本次需要转发的邮件
	 * @return
	 */
	private String getForwardBody(ChannelMessage message) {
		// Date shown is the sent date for sent mail and the received date otherwise, in the form
		// "yyyy-MM-dd HH:mm".
		String timeStr = "";
		if (message.isSent()) {
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(message
					.getSentDate());
		} else {
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(message.getReceivedDate());
		}

		StringBuilder forwardBody = new StringBuilder(1024);
		// Layout: two reply areas, the signature, then the quoted header and original body inside
		// the forward container div.
		forwardBody.append(GUIUtilities.getMailReplyArea());
		forwardBody.append(GUIUtilities.getMailReplyArea());
		forwardBody.append("<br/>");
		forwardBody.append(getMailSignature(message.getAccountId()));
		forwardBody.append("<br/><br/>");
		forwardBody.append("<div class='moz-forward-container'>");// 加蓝线
		forwardBody.append("<br/><br/>");

		forwardBody.append("-------- Original Message --------");
		forwardBody.append("<div><br></div>");

		forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Title")
				+ "</b>").append(message.getSubject()).append("</p>");
		forwardBody
				.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Sender")
						+ "</b>")
				.append(HtmlDataUtil.leaText(message.getFromAddr())).append(
						"</p>");

		forwardBody
				.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Receiver")
						+ "</b>")
				.append(HtmlDataUtil.leaText(message.getToAddr())).append("</p>");
		forwardBody.append("");
		// 如果抄送人员不为空
		if (message.getCC() != null && !message.getCC().isEmpty()) {
			// The CC line appears only when the original had CC addresses.
			forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Ccer")
					+ "</b>")
					.append(HtmlDataUtil.leaText(message.getCC())).append("</p>");

		}

		forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Time")
				+ "</b>").append(timeStr).append("</p>");

		forwardBody.append("<br/><br/>");// 空行
		// parseMsg returns "" for messages that are not mail or lack a message id, leaving an
		// empty quote.
		forwardBody.append(GUIUtilities.getBody(parseMsg(message)));

		forwardBody.append("<br/>");
		forwardBody.append("</div>");// 加蓝线
		forwardBody.append("<br/>");

		return forwardBody.toString();
	}

	/**
	 * 得到邮件的回复内容
	 * 
	 * @param message
	 *            本次需要回复的邮件
	 * @return
	 */
	private String getReplayBody(ChannelMessage message) {

		// Same opening as a forward, then an attribution line and the original body inside a
		// blockquote cited by message id. The attribution always uses the sent date.
		StringBuilder replayBody = new StringBuilder(1024);
		replayBody.append(GUIUtilities.getMailReplyArea());
		replayBody.append(GUIUtilities.getMailReplyArea());
		replayBody.append("<br/>");
		replayBody.append(getMailSignature(message.getAccountId()));
		replayBody.append("<br/>");

		// 作者及时间
		replayBody.append("<div class='pre'>");
		replayBody.append(adapterUtil.getLocalString("Channel_EditMsg_Aite"));
		replayBody.append(" ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		replayBody.append(sdf.format(message.getSentDate()));
		replayBody.append(", ");
		// 发件人地址
		String addr = message.getFromAddr();
		// A known contact supplies the full address; otherwise the raw sender string is used.
		ChannelContact contact = ChannelProcessor.queryChannelContact(addr);
		addr = (contact != null) ? contact.getFullContactAddr() : addr;
		// Escaped so angle brackets in "Name <addr>" show as text.
		addr = leaText(addr);
		replayBody.append(addr);
		replayBody.append(" ");
		replayBody.append(adapterUtil.getLocalString("Channel_EditMsg_Say"));
		replayBody.append("<br></div>");

		replayBody.append("<blockquote cite='mid:");
		replayBody.append(message.getMessageID());
		replayBody.append("' type='cite'>");
		replayBody.append(GUIUtilities.getBody(parseMsg(message)));
		replayBody.append("</blockquote><br/>");

		return replayBody.toString();
	}

	/**
	 * 获取邮件的签名信息(html有效性验证)
	 * 
	 * @param accountID
	 *            指定用来发送邮件的账户ID
	 * @return
	 */
	private String getMailSignature(String accountID) {
		// HTML form, with line breaks turned into br tags.
		return getMailSignature(accountID, true);
	}

	/**
	 * 获取邮件的签名信息
	 * 
	 * @param accountID
	 *            指定用来发送邮件的账户ID
	 * @param toHtml
	 *            是否将签名信息转换成html有效性保持一致
	 * @return
	 */
	private String getMailSignature(String accountID, boolean toHtml) {
		// Reads the account fresh through ChannelProcessor. Returns "" for a null id, an unknown
		// or deleted account, or no "New-Mail-Signature" policy; a policy of only spaces is
		// returned unchanged. Example with toHtml: "Ann\nSales" gives "Ann<br>Sales", which is why
		// itemStateChanged turns the escaped br back into a tag.
		String signature = "";
		ChannelAccount account = ChannelProcessor.queryChnlAccount(accountID);
		if ((null == accountID) || (null == account) || account.isDelete()
				|| (null == account.getPolicyByKey("New-Mail-Signature"))) {
			return signature;
		}
		signature = account.getPolicyByKey("New-Mail-Signature");
		if ((null == signature) || signature.isEmpty()
				|| "".equals(signature.trim())) {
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

	private String parseMailContent(ChannelMessage msg) {
		// The pixel font size is converted to points before parsing.
		return HtmlDataUtil.parseContent(msg, getFontSize());
	}

	/**
	 * Converts the subject font's pixel size to points: round(size * 72 / dpi), so 16 pixels at 96
	 * dpi gives 12.
	 */
	private int getFontSize() {
		int fontsize = adapterUtil.getGlobalFont("SUBJECT_FONT").getSize();
		int screenRes = Toolkit.getDefaultToolkit()
				.getScreenResolution();
		int fontSize = (int) Math.round(fontsize * 72.0 / screenRes);
		return fontSize;
	}

	/**
	 * Only mail with a message id is parsed; everything else gives "".
	 */
	private String parseMsg(ChannelMessage msg) {

		if ((msg != null) && (msg.getMessageID() != null) && msg.isMail()) {
			return parseMailContent(msg);
		}

		return "";
	}

	/**
	 * A known contact gives its stored address and name; otherwise the bare extracted address with
	 * no name.
	 */
	private ContactItem createInnerBlock(final ChannelMessage message) {
		String addr = message.getFromAddr();
		// 获取联系人信息
		ChannelContact contact = ChannelProcessor.queryChannelContact(addr);
		if (contact != null) {
			ContactItem contactItem = createInnerBlock(contact.getContactAddr());
			contactItem.setName(contact.getContactName());
			return contactItem;
		}
		// 提取地址信息
		String newaddr = ChannelMessage.extractAddress(addr);
		ContactItem contactItem = createInnerBlock(newaddr);
		return contactItem;

	}

	/**
	 * Null address gives null, and the setToAddress overloads skip such a result.
	 */
	private ContactItem createInnerBlock(String address) {
		if (address == null) {
			return null;
		}
		String type = ChannelType.EMAIL.getType();
		ContactItem innerBlock = new ContactItem();
		innerBlock.setChlanchor(address);
		innerBlock.setChltype(type);
		return innerBlock;
	}

	/**
	 * Each setToAddress overload replaces the To field with a single entry.
	 */
	public void setToAddress(ChannelContact contact) {
		List<ContactItem> innerBlocks = new ArrayList<ContactItem>();
		ContactItem innerBlock = createInnerBlock(contact.getContactAddr());
		if (innerBlock != null) {
			innerBlock.setName(contact.getContactName());
			innerBlocks.add(innerBlock);
		}
		txtAddressee.setInContactItems(innerBlocks);
	}

	public void setToAddress(String address) {
		// 提取地址信息
		String newaddr = ChannelMessage.extractAddress(address);
		List<ContactItem> innerBlocks = new ArrayList<ContactItem>();
		ContactItem innerBlock = createInnerBlock(newaddr);
		if (innerBlock != null) {
			innerBlocks.add(innerBlock);
		}
		txtAddressee.setInContactItems(innerBlocks);
	}

	public void setToAddress(ContactItem item) {
		List<ContactItem> innerBlocks = new ArrayList<ContactItem>();
		innerBlocks.add(item);
		txtAddressee.setInContactItems(innerBlocks);
	}

	/**
	 * Dispatches on the runtime type; any other type, including null, changes nothing.
	 */
	public void setToAddress(Object address) {
		if (address instanceof ContactItem) {
			setToAddress((ContactItem) address);
		} else if (address instanceof String) {
			setToAddress((String) address);
		} else if (address instanceof ChannelContact) {
			setToAddress((ChannelContact) address);
		}
	}

	/**
	 * Null or the literal text "null" gives "", and angle brackets are escaped: "Ann <a@x>"
	 * becomes "Ann &lt;a@x&gt;".
	 */
	private static String leaText(String text) {
		if ((text == null) || "null".equals(text)) {
			return "";
		} else {
			return text.replace("<", "&lt;").replace(">", "&gt;");
		}
	}

	/**
	 * All three document callbacks only enable the send button; none disables it.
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

	/**
	 * @return 校验主题框、收件人框、抄送框、正文框、附件中是否存在用户的输入
	 */
	private boolean checkUserInput() {
		// Stops at the first input it finds, checking subject, To, CC, body and then attachments.
		// The body counts only after it is turned into text and the plain signature, newlines
		// removed, is cut out, so a body holding just the signature is treated as empty.
		boolean input = false;
		// 主题框校验
		if ((txtTitle.getText() != null) && !txtTitle.getText().isEmpty()) {
			input = true;
			return input;
		}
		// 收件人框校验
		List<OInnerBlock> blocks = txtAddressee.getAllBlocks();
		if ((blocks != null) && !blocks.isEmpty()) {
			input = true;
			return input;
		}
		blocks = txtCc.getAllBlocks();
		if ((blocks != null) && !blocks.isEmpty()) {
			input = true;
			return input;
		}
		// 正文框校验
		String text = htmlEditor.getText();
		String msgBody = ChannelMessageUtil.html2Text(text, true, true);
		msgBody = ChannelMessageUtil.changeText(msgBody);
		ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem()
				.toString());
		// The plain form, without br tags, matches the text that html2Text produced.
		String signature = getMailSignature(acc.getId(), false).replace("\n","");
		msgBody = msgBody.replace(signature, "").trim();
		if (!msgBody.isEmpty()) {
			input = true;
			return input;
		}
		// 附件校验
		if (hasAttachments) {
			input = true;
			return input;
		}
		return input;
	}

	@Override
	public void searchDropdownClick(SearchDropdownClickEvent sdce) {
		// Works on a clone, so edits in the dialog reach the dropdown blocks only through
		// updateCompStatus in the callback.
		final OInnerBlock operObj = sdce.getOperObj().clone();
		ChannelContact contact = ChannelProcessor
				.queryChannelContactByAddr(operObj.getInnerText());
		// Unknown addresses get an unsaved contact prefilled from the block; known ones get the
		// block's display name.
		if (null == contact) {
			contact = new ChannelContact();
			contact.setContactAddr(operObj.getInnerText());
			contact.setContactName(operObj.getText());
		}else{
			// 设置编辑联系人对话框中联系人的姓名
			contact.setContactName(operObj.getText());
		}
		AddContactFrame addFrame = AddContactDialog.showDialog(contact,new AddContactDialog.CallBack() {

			@Override
			public void execute(ChannelContact channelContact) {
				// Both fields are updated, because the same address may appear in To and CC.
				operObj.setText(channelContact.getContactName());
				txtAddressee.updateCompStatus(operObj);
				txtCc.updateCompStatus(operObj);
				// 如果当前修改的联系人之前已经有联系人记录，则刷新当前联系人列表
				
				if(null != channelContact.getId()){
					/*
					 * 按照联系人管理面板是否存在当前待刷新联系人进行数据刷新
					 */
				   if(ChannelNativeCache.getChannelContactListPane().existListContacts(channelContact)){
					   // The contact list is resorted only for a saved contact that it already
					   // shows.
					   ChannelNativeCache.getChannelContactListPane().refreshContactSort();
				   }
				}
			}

		});
		addFrame.setFrameClass("ChannelIFrame");
		addFrame.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		addFrame.open();
		// Locked to the channel frame, so the dialog stays attached to it while open.
		addFrame.lockFrame(ChannelNativeCache.getChannelIFrame());
	}
}
