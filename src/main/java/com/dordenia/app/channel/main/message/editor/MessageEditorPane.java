/*
 * Builds a mail compose panel: a sender account combo box above a rounded blue editor area that
 * holds recipient and copy contact editors, a subject field, an HTML body editor, an attachment
 * strip and a button bar. The constructor wraps the message and edit type in a MessageEditorModel,
 * builds the widgets and then loads the model into them, while getEditedValue later copies the
 * widget contents back into that same model. Button actions, attachment events and sender
 * selection changes all go to one MessageEditorController. The model's sender sets the body font
 * and the signature block. Contact change events patch the blocks shown in either contact editor.
 */
package com.dordenia.app.channel.main.message.editor;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ChannelContactHelper;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.event.RelationContactChangeHandler;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.tool.html.OHtmlEditor;
import com.dordenia.tool.html.OHtmlEditorPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;


/**
 * 撰写框
 */
public class MessageEditorPane extends JComponent {

	/**
	 * Holds the message being edited; loadMessage reads from it and getEditedValue writes back to
	 * it.
	 */
	private MessageEditorModel model;

	/**
	 * One shared listener for every button, the attachment panel and the sender combo box; it is
	 * built with this pane so it can call back into it.
	 */
	private MessageEditorController controller;

	private UIAdapterUtil adapterUtil;

	/**
	 * Base spacing unit read once from the global sizes; every gap, inset and margin below is a
	 * multiple of it.
	 */
	private int space;

	/**
	 * Frame drawn behind the user's head image; its width also sets the side margins of the editor
	 * area.
	 */
	private Image photoBg;

	private OComboBox sender; // 发件人
	private JComponent editorPane;
	private OContactEditor toAddrs;
	private OContactEditor ccAddrs; // 抄送人
	private OTextField subject; // 标题
	private OHtmlEditor bodyEditor; // 正文编辑器
	private JScrollPane attachScrollPane;
	private OFileAttachPanel attachPane; // 附件
	private OButtonEx send; // 发送按钮
	private OButtonEx save; // 保存草稿按钮
	private OButtonEx cancel; // 取消按钮

	private ChannelContactHelper contactHelper;

	/**
	 * Order matters: the model, spacing and photoBg must exist before createComps reads them, and
	 * createComps must create every widget before loadData writes into them.
	 */
	public MessageEditorPane(ComMessage message, ChannelAppConstant.MsgEditType editType) {
		model = new MessageEditorModel(message, editType);
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		photoBg = adapterUtil.getLocalImage("channel/list/contactheadbg.png");
		controller = new MessageEditorController(this);
		contactHelper = ChannelCache.getClassSingle(ChannelContactHelper.class);
		createComps();
		loadData();
	}

	public MessageEditorModel getModel() {
		return model;
	}

	private void createComps() {
		Font labelFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		int componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		// One centred column; row 0 holds the sender label and combo box, row 1 the editor area,
		// with a gap of two spacing units between them.
		setLayout(new MigLayout("insets " + (space * 2), "[100%, center]", "[1%]" + (space * 2) + "[99%]"));
		// Sender label
		JLabel accLabel = new JLabel(adapterUtil.getLocalString("Channel_EditMsg_SendAcc"));// 发件箱
		accLabel.setFont(labelFont);
		accLabel.setForeground(adapterUtil.getGlobalColor("WHITE"));
		add(accLabel, "cell 0 0");
		// Sender account
		sender = new OComboBox();
		add(sender, "cell 0 0");

		// Editor container
		editorPane = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(),
						adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"));
				g2d.setColor(adapterUtil.getGlobalColor("SOFT_BLUE"));
				g2d.fill(r2d);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
			}
		};
		// Leaves room on each side for photoBg plus seven spacing units, so the image that
		// paintComponent draws three units from the right edge falls inside this margin. Example:
		// an image 40 wide and a spacing of 5 give a margin of 75.
		int margin = photoBg.getWidth(this) + space * 7;
		add(editorPane, "cell 0 1, growx, growy, gapleft " + margin + ", gapright " + margin);
		// Rows after a top gap of three units: recipients, copies, subject, the body as the only
		// growing row, attachments at cell 0 4 and the button bar at cell 0 5, with zero gaps
		// around the attachment row.
		editorPane.setLayout(new MigLayout("insets 0", "[1%]" + (space * 2) + "[99%]", (space * 3) + "[]" + space + "[]" + space + "[]" + space + "[grow]0[]0[]"));
		// 收件人
		JLabel toAddrsLabel = new JLabel(adapterUtil.getLocalString("Channel_Contacts_Receiver"));
		toAddrsLabel.setFont(labelFont);
		editorPane.add(toAddrsLabel, "left, gapleft " + (space * 3));
		toAddrs = new OContactEditor(OContactEditorMode.ACCOUNT_EMAIL);
		toAddrs.setDataLoaderDefault(contactHelper);
		// Keeps send enabled only while at least one recipient remains; the copy editor gets no
		// such listener, so copies alone never enable sending.
		toAddrs.addOContactEditorChangeListener(new OContactEditorChangeListener() {

			@Override
			public void contactEditorChanged(OContactEditorChangeEvent event) {
				// 如果收件人一个都没有，禁用发送按钮
				send.setEnabled(!toAddrs.getAllContactItems().isEmpty());
			}
		});
		toAddrs.setRelationContactChangeHandler(new RelationContactChangeHandler() {
			/** {@inheritDoc} */
			@Override
			public void contactChanged(ContactsEvent event, OContactEditor editor) {
				refreshContacts(event, editor);
			}
		});
		// The exclamation mark fixes the row height at componentHeight in MigLayout instead of
		// letting it stretch.
		editorPane.add(toAddrs, "growx, wrap, h " + componentHeight + "!, gapright " + (space * 3));

		// 抄送人
		JLabel ccLabel = new JLabel(adapterUtil.getLocalString("Channel_Contacts_Ccer"));
		ccLabel.setFont(labelFont);
		editorPane.add(ccLabel, "left, gapleft " + (space * 3));
		ccAddrs = new OContactEditor(OContactEditorMode.ACCOUNT_EMAIL);
		ccAddrs.setDataLoaderDefault(contactHelper);
		ccAddrs.setRelationContactChangeHandler(new RelationContactChangeHandler() {

			@Override
			public void contactChanged(ContactsEvent event, OContactEditor editor) {
				refreshContacts(event, editor);
			}
		});
		editorPane.add(ccAddrs, "growx, wrap, h " + componentHeight + "!, gapright " + (space * 3));
		// Subject label
		JLabel subjectLabel = new JLabel(adapterUtil.getLocalString("Channel_EditMsg_Sub"));// 主题
		subjectLabel.setFont(labelFont);
		editorPane.add(subjectLabel, "left, gapleft " + (space * 3));
		// Subject
		subject = new OTextField();
		editorPane.add(subject, "growx, wrap, h " + componentHeight + "!, gapright " + (space * 3));
		// HTML body editor
		bodyEditor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX) {
			@Override
			public String getText() {
				String text = super.getText();
				// Every read goes through this override, so the signature swap and getEditedValue
				// both see &nbsp; instead of &#160; and no UTF-8 meta tag.
				text = text.replaceAll("&#160;", "&nbsp;");
				// Only this exact meta string is removed; a tag with another charset or attribute
				// order stays in the text.
				text = text.replaceAll("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">", "");
				return text;
			}
		};
		// Square corners, since the rounded shape is already painted by the editor container.
		bodyEditor.setCornerSize(0);
		bodyEditor.setBackground(adapterUtil.getGlobalColor("WHITE"));
		editorPane.add(bodyEditor, "growx, growy, span, gapleft " + (space * 2) + ", gapright " + (space * 2));
		// Attachments pane
		attachPane = new OFileAttachPanel();
		attachPane.addFileAttachmentListener(controller);
		// Attachments scroll panel
		attachScrollPane = new JScrollPane(attachPane);
		attachScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		attachScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		attachScrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
		attachScrollPane.setBorder(null);
		attachScrollPane.setOpaque(false);
		attachScrollPane.getViewport().setOpaque(false);
		attachScrollPane.setEnabled(true);
		// Functions
		JComponent functions = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
				g2d.drawLine(0, 0, getWidth(), 0);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
			}
		};
		functions.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, adapterUtil.getGlobalColor("BLACK_PER")));
		// Two halves: the attach buttons sit left in column 0, and send, save and cancel sit right
		// in column 1.
		functions.setLayout(new MigLayout("insets " + (space * 3), "[50%, left][50%, right]", "[center]"));
		editorPane.add(functions, "cell 0 5, growx, span");
		// Add file
		OToolBarButton addLocal = new OToolBarButton();
		addLocal.setText(adapterUtil.getLocalString("Channel_EditMsg_AddAttach"));
		// Every button shares the controller as listener, so this action command string is what
		// tells their events apart.
		addLocal.setActionCommand("addLocal");
		addLocal.addActionListener(controller);
		Image attach = adapterUtil.getLocalImage("channel/list/message/attach.png");
		addLocal.setButtonIcons(new Image[] { attach, attach, attach });
		functions.add(addLocal, "cell 0 0, h " + componentHeight + "!");
		// Add IS file
		OToolBarButton addIS = new OToolBarButton();
		addIS.setText(adapterUtil.getLocalString("Channel_EditMsg_AddAttach_IS"));
		addIS.setActionCommand("addIS");
		addIS.addActionListener(controller);
		addIS.setButtonIcons(new Image[] { attach, attach, attach });
		functions.add(addIS, "cell 0 0, h " + componentHeight + "!, gapleft " + space);
		// Send button
		send = new OButtonEx(adapterUtil.getLocalString("Channel_EditMsg_Send"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		send.setActionCommand("sendMail");
		send.addActionListener(controller);
		// Set width
		send.setPreferredSize(send.getDefaultSize());
		// Starts disabled; loadMessage and the recipient listener enable it once a recipient
		// exists.
		send.setEnabled(false);
		functions.add(send, "cell 1 0, h " + componentHeight + "!");
		// Save button
		save = new OButtonEx(adapterUtil.getLocalString("Channel_EditMsg_SaveDraft"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		save.setActionCommand("saveDraft");
		save.addActionListener(controller);
		// Set width
		save.setPreferredSize(save.getDefaultSize());
		functions.add(save, "cell 1 0, h " + componentHeight + "!, gapleft " + space);
		// Cancel button
		cancel = new OButtonEx(adapterUtil.getLocalString("Channel_EditMsg_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		cancel.setActionCommand("cancelEdit");
		cancel.addActionListener(controller);
		// Set width
		cancel.setPreferredSize(cancel.getDefaultSize());
		functions.add(cancel, "cell 1 0, h " + componentHeight + "!, gapleft " + space);
	}

	/**
	 * Paints over the pane: photoBg at the right, top-aligned with the editor area, the current
	 * user's head centred on it, and an arrow image just right of the editor area, one unit below
	 * its top.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int offsety = editorPane.getY();
		int offsetx = getWidth() - space * 3 - photoBg.getWidth(this);
		g.drawImage(photoBg, offsetx, offsety, this);
		Image userHead = ChannelCache.getUserHead();
		// Centres the head in the frame and lifts it one pixel more. Example: a frame 50 high and
		// a head 40 high give heady = offsety + 5 - 1 = offsety + 4.
		int heady = offsety + (photoBg.getHeight(this) - userHead.getHeight(this)) / 2 - 1;
		int headx = offsetx + (photoBg.getWidth(this) - userHead.getWidth(this)) / 2;
		g.drawImage(userHead, headx, heady, this);
		offsetx = editorPane.getX() + editorPane.getWidth();
		offsety = editorPane.getY() + space;
		g.drawImage(adapterUtil.getLocalImage("channel/list/message/rightarray.png"), offsetx, offsety, this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// updateSender runs again after updateAccounts because updateAccounts returns early
		// without calling it when there is no usable sender.
		loadMessage();
		updateAccounts();
		updateSender();
	}

	public void loadMessage() {
		// Send is set straight from the model's list here, rather than waiting for the recipient
		// editor's change listener to fire.
		toAddrs.setContactItems(model.getToContactItems());
		send.setEnabled(!model.getToContactItems().isEmpty());
		ccAddrs.setContactItems(model.getCcContactItems());
		subject.setText(model.getMessage().getSubject());
		// The stored body is HTML as it is: its escaped text (&lt; &amp;) stays text. Special
		// characters are replaced before it reaches the editor.
		bodyEditor.setText(ContentUtil.replaceSpecialChar(model.getBody()));
		refreshAttachments();
		bodyEditor.setCaretPosition(1);
	}

	/**
	 * 更新账号
	 */
	public void updateAccounts() {
		// Detaching the controller first keeps removeAllItems and addItem from sending selection
		// events to it while the list is rebuilt.
		sender.removeItemListener(controller); // Remove listener before changing value
		sender.removeAllItems();
		List<UserAccount> accounts = ChannelCache.getClassSingle(ChannelAppModel.class).getUserAccounts();
		boolean needNewSender = true;
		// Each account is listed by its account string; an id match with the model's sender copies
		// that string into the model and cancels the fallback.
		for (UserAccount account : accounts) {
			sender.addItem(account.getAccount());
			if (model.getSender() != null && model.getSender().getId().equals(account.getId())) {
				model.setAccountName(account.getAccount());
				needNewSender = false;
			}
		}
		if (needNewSender) {
			// If the model's sender is not in the account list and there is no current account,
			// the method re-adds the listener and returns without selecting or resizing.
			if (ChannelCache.getClassSingle(ChannelAppModel.class).getCurAccount() == null) {
				sender.addItemListener(controller); // Add listener after changing value
				return;
			}
			// Falls back to the current account's name when the model's sender is null or not
			// among the listed accounts.
			model.setAccountName(ChannelCache.getClassSingle(ChannelAppModel.class).getCurAccount().getAccount());
		}
		updateSender();
		// Selects by account string, the same value added to the combo box above.
		sender.setSelectedItem(model.getSender().getAccount());
		// Expand combo box size
		sender.setMinimumSize(new Dimension(sender.getMinimumSize().width + space, sender.getMinimumSize().height));
		sender.addItemListener(controller); // Add listener after changing value
	}

	/**
	 * 更新发件人
	 */
	public void updateSender() {
		// Applies the sender's New-Mail-Font setting and swaps in its signature; with no sender or
		// no such setting the method does nothing, and the signature stays untouched too.
		UserAccount account = model.getSender();
		Font editorFont = null;
		if (account != null && account.getConfig().get("New-Mail-Font") != null) {
			// Value "2" picks the small editor font, "1" the large one, and any other value the
			// normal one.
			if (account.getConfig().get("New-Mail-Font").equals("2")) {
				editorFont = adapterUtil.getLocalFont("EDIT_SMALL");
			} else if (account.getConfig().get("New-Mail-Font").equals("1")) {
				editorFont = adapterUtil.getLocalFont("EDIT_LARGE");
			} else {
				editorFont = adapterUtil.getLocalFont("EDIT_NORMAL");
			}
			bodyEditor.setEditorPaneFont(editorFont);
			// 切换账号后更新签名
			String body = bodyEditor.getText();
			// The body is tidied first, so the signature pattern is matched against tidied HTML.
			body = ContentUtil.tidy(body);
			// Finds the first div whose tag opens with class channel_signature; the lazy match
			// ends at the first closing div tag after it.
			Matcher matcher = Pattern.compile("<div class=\"channel_signature\"[^>]*?>[\\s\\S]*?<\\/div>").matcher(body);
			if (matcher.find()) {
				String text = matcher.group();
				// String.replace swaps every occurrence of the matched text; a null signature
				// removes the block completely.
				body = body.replace(text, model.getSignature() == null ? "" : model.getSignature());
				body = ContentUtil.replaceSpecialChar(body);
				// The caret offset is saved before setText and put back afterwards, so the cursor
				// does not jump to the start when the signature changes.
				int caretPosition = bodyEditor.getHtmlEditorPane().getCaret().getDot();
				bodyEditor.setText(body);
				bodyEditor.setCaretPosition(caretPosition);
			}
		}
	}

	/**
	 * 刷新附件
	 */
	/**
	 * Closes the pop-ups of the recipient and copy editors.
	 */
	public void closeContactEditors() {
		toAddrs.closeEditor();
		ccAddrs.closeEditor();
	}

	/**
	 * With no attachments the scroll pane is taken out of cell 0 4; otherwise the panel is
	 * refilled and the scroll pane is added with a fixed height equal to the panel's needed
	 * height. Adding it again while it is present moves it with the new constraints, so repeated
	 * calls update that height, and revalidate applies the change.
	 */
	public void refreshAttachments() {
		if (model.getAttachItems().isEmpty() && attachPane != null) {
			editorPane.remove(attachScrollPane);
		} else {
			attachPane.setAttachments(model.getAttachItems());
			editorPane.add(attachScrollPane, "cell 0 4, growx, span, gapleft " + (space * 3 - 1) + ", gapright " + (space * 3 - 1) + ", h "
					+ attachPane.getNeedHeight() + "!");
		}
		revalidate();
	}

	/**
	 * 获取输入的值
	 */
	public void getEditedValue() {
		// Builds name<address> strings for the recipients that pass the format check, then copies
		// recipients, copies, subject and the body, normalised by the overridden getText, into the
		// model.
		List<String> addrs = new ArrayList<String>();
		for (OContactItem item : toAddrs.getAllContactItems()) {
			String addr = getAddr(item);
			if (addr != null) {
				addrs.add(addr);
			}
		}
		model.setToContactItems(toAddrs.getAllContactItems());
		model.setCcContactItems(ccAddrs.getAllContactItems());
		model.getMessage().setSubject(subject.getText());
		model.setBody(bodyEditor.getText());
	}

	/**
	 * 获取格式化的邮箱地址（name<addr>）
	 *
	 * @param item 联系人
	 * @return 格式化地址
	 */
	public String getAddr(OContactItem item) {
		if (item != null && item.isFormatCheck()) {
			if (item.getName() == null || item.getName().isEmpty()) {
				return ChannelMailUtil.extractName(item.getContactAccount()) + "<" + item.getContactAccount() + ">";
			}
			return item.getName() + "<" + item.getContactAccount() + ">";
		}
		return null;
	}

	/**
	 * Patches the contact blocks of one editor in place. Ids 3 and 4 carry a ContactsContact and
	 * id 5 carries a contact id as data; any other id, or null data, changes nothing. The editor
	 * is redrawn only when at least one block changed.
	 */
	private void refreshContacts(ContactsEvent event, OContactEditor editor) {
		boolean needRefresh = false;
		if (event.getEventID() == 3 || event.getEventID() == 4) {
			ContactsContact contact = null;
			if (event.getData() != null) {
				contact = (ContactsContact) event.getData();
				List<OContactInnerBlock> contactInnerBlock = editor.getModel().getContactInnerBlock();

				for (OContactInnerBlock innerBlock : contactInnerBlock) {
					// A block whose address is among the contact's email properties is linked to
					// that contact and takes its name, or getGoodsName when the name is null or
					// empty.
					if (contact.getProperties(ContactsProperty.EMAIL).contains(innerBlock.getContactAccount())) {
						innerBlock.setContactId(contact.getId());
						innerBlock.setName(contact.getName() != null && !contact.getName().isEmpty() ? contact.getName() : contact.getGoodsName());
						innerBlock.setContact(contact);
						needRefresh = true;
					} else {
						// A block still linked to this contact whose address the contact no longer
						// lists is relinked through the helper's full item list, or unlinked with
						// an empty id when nothing matches; its name is kept in that case.
						if (contact.getId().equals(innerBlock.getContactId()) && !contact.getProperties(ContactsProperty.EMAIL).contains(innerBlock.getContactAccount())) {
							//此时，需要设置为选中这个数据，看看这个数据有没有其他的关联联系人，否则，刷新为空
							OContactItem item = contactHelper.getItmeFromALl(innerBlock.getContactAccount());
							if (item != null) {
								innerBlock.setContactId(item.getContactId());
								innerBlock.setName(item.getName());
								innerBlock.setContact(item.getContact());
							} else {
								innerBlock.setContactId("");
								innerBlock.setContact(null);
							}
							needRefresh = true;
						}
					}
				}
			}
		} else if (event.getEventID() == 5) {
			if (event.getData() != null) {
				String contactId = event.getData().toString();
				List<OContactInnerBlock> contactInnerBlock = editor.getModel().getContactInnerBlock();
				for (OContactInnerBlock innerBlock : contactInnerBlock) {
					//被删除联系人 id相等
					if (innerBlock.getContactId() != null && contactId.equals(innerBlock.getContactId())) {
						OContactItem item = contactHelper.getItmeFromALl(innerBlock.getContactAccount());
						if (item != null) {
							innerBlock.setContactId(item.getContactId());
							innerBlock.setName(item.getName());
							innerBlock.setContact(item.getContact());
						} else {
							innerBlock.setContactId("");
							innerBlock.setContact(null);
						}
						needRefresh = true;
					}
				}
			}
		}
		// A single refresh after all blocks are patched, however many of them changed.
		if (needRefresh) {
			editor.refresh();
		}
	}
}
