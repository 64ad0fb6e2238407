/*
 * Shows the sender, recipient and cc addresses from a message card's email metadata in three
 * read-only contact editors, each next to a gray label. Addresses are resolved to address-book
 * contacts through the shared ChannelContactHelper where possible; otherwise a plain mail item is
 * built. Each editor reports contact events back to refreshContacts. That method updates entries
 * in place when a contact is added or changed, and reloads all three editors when a linked contact
 * no longer matches or is deleted. destroy closes the three editors.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.model.ChannelContactHelper;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.RelationContactChangeHandler;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * 消息联系人显示面板
 * 
 */
public class MessageContactsPane extends JComponent {

	/** 传出对象 */
	private MessageCardModel model;

	/** 本地化工具 */
	private UIAdapterUtil adapterUtil;

	/** 发件人 from: */
	private OContactEditor from;
	/** 收件人 to: */
	private OContactEditor toAddr;
	/** 抄送人 cc: */
	private OContactEditor ccAddr;

	/** 操作该消息项的通讯录对象 */
	private ChannelContactHelper contactHelper;

	/**
	 * contactHelper must be set and the editors created before loadDatas, because
	 * createContactItem and the setContactItems calls need both.
	 */
	public MessageContactsPane(MessageCardModel model) {
		super();
		this.model = model;
		contactHelper = ChannelCache
				.getClassSingle(ChannelContactHelper.class);
		createComps();
		loadDatas();
	}

	/**
	 * 创建各个显示面版
	 */
	private void createComps() {
		adapterUtil = UIAdapterUtil.getInstance();
		int compHeight = adapterUtil
				.getGlobalBaseSize("COMP_HEIGHT");
		// Two columns (2% labels, right-aligned, and 98% editors) and three rows fixed to
		// COMP_HEIGHT with zero gaps. For example, 24 gives "[24!,fill]0[24!,fill]0[24!,fill]".
		setLayout(new MigLayout("insets 0", "[2%, right][98%]", "["
				+ compHeight + "!,fill]" + 0 + "[" + compHeight
				+ "!,fill]" + 0 + "[" + compHeight + "!,fill]"));
		// Draws only a one-pixel bottom line as a separator.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY")));
		JLabel fromLabel = new JLabel(
				adapterUtil.getLocalString("Channel_Contacts_Sender"));
		fromLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		fromLabel.setForeground(adapterUtil
				.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		add(fromLabel,"");
		from = new OContactEditor(OContactEditorEditType.DISPLAY_ONLY,
				OContactEditorMode.ACCOUNT_EMAIL,
				OContactEditorScrollType.SCROLL_Y);
		// Passing the editor lets refreshContacts update or refresh the editor that raised the
		// event.
		from.setRelationContactChangeHandler(new RelationContactChangeHandler() {
			public void contactChanged(ContactsEvent ce,
					OContactEditor oce) {
				refreshContacts(ce, oce);
			}
		});
		// Alpha 0 makes the editor background fully transparent.
		from.getModel().setBackgroundcolor(new Color(0, 0, 0, 0));
		add(from, "growx, growy, wrap");
		JLabel addresseeLabel = new JLabel(
				adapterUtil.getLocalString("Channel_Contacts_Receiver"));
		addresseeLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		addresseeLabel.setForeground(adapterUtil
				.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		add(addresseeLabel, "");
		toAddr = new OContactEditor(OContactEditorEditType.DISPLAY_ONLY,
				OContactEditorMode.ACCOUNT_EMAIL,
				OContactEditorScrollType.SCROLL_Y);
		toAddr.setRelationContactChangeHandler(new RelationContactChangeHandler() {
			public void contactChanged(ContactsEvent ce,
					OContactEditor oce) {
				refreshContacts(ce, oce);
			}
		});
		toAddr.getModel().setBackgroundcolor(new Color(0, 0, 0, 0));
		add(toAddr, "growx, growy, wrap");
		JLabel ccLabel = new JLabel(
				adapterUtil.getLocalString("Channel_Contacts_Ccer"));
		ccLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		ccLabel.setForeground(adapterUtil
				.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		add(ccLabel,
				"");
		ccAddr = new OContactEditor(OContactEditorEditType.DISPLAY_ONLY,
				OContactEditorMode.ACCOUNT_EMAIL,
				OContactEditorScrollType.SCROLL_Y);
		ccAddr.setRelationContactChangeHandler(new RelationContactChangeHandler() {
			public void contactChanged(ContactsEvent ce,
					OContactEditor oce) {
				refreshContacts(ce, oce);
			}
		});
		ccAddr.getModel().setBackgroundcolor(new Color(0, 0, 0, 0));
		add(ccAddr, "growx, growy");
	}

	/**
	 * 把要显示的联系人信息感添加进组件
	 */
	private void loadDatas() {
		// One list is reused for all three editors and is cleared before the to and cc sections.
		List<OContactItem> items = new ArrayList<OContactItem>();
		// getMail() must return email metadata and getFroms() must be non-null here; only tos and
		// ccs are null-checked.
		if (!model.getMail().getFroms().isEmpty()) {
			for (String addr : model.getMail().getFroms()) {
				// createContactItem returns null for a blank address, and that null is added to
				// the list.
				items.add(createContactItem(addr));
			}
			// With no senders the editor is not updated, so on a reload it keeps its earlier
			// items. The same holds for to and cc.
			from.setContactItems(items);
		}
		if (model.getMail().getTos() != null
				&& !model.getMail().getTos().isEmpty()) {
			items.clear();
			for (String addr : model.getMail().getTos()) {
				items.add(createContactItem(addr));
			}
			toAddr.setContactItems(items);
		}
		if (model.getMail().getCcs() != null
				&& !model.getMail().getCcs().isEmpty()) {
			items.clear();
			for (String addr : model.getMail().getCcs()) {
				items.add(createContactItem(addr));
			}
			ccAddr.setContactItems(items);
		}
	}

	/**
	 * 创建OContactItem
	 * 
	 * @param addr
	 * @return
	 */
	public OContactItem createContactItem(String addr) {
		if (addr == null || "".equals(addr.trim()))
			return null;
		// The bare address is looked up in the address book first. The fallback item has no
		// contact id and uses the display name taken from the raw string.
		String add = ChannelMailUtil.extractAddress(addr);
		OContactItem item = contactHelper.getItmeFromContacts(add);
		if (item != null) {
			return item;
		}
		OContactItem citem = new OContactItem(null,
				OContactType.SINGLE,
				ChannelMailUtil.extractName(addr), OContactChannelType.MAIL, add);
		return citem;
	}

	/**
	 * 刷新联系人信息
	 * 
	 * @param ce
	 *            联系事件
	 * @param oce
	 *            联系人编辑对象
	 */
	private void refreshContacts(ContactsEvent ce, OContactEditor oce) {
		boolean needRefresh = false;
		// Event ids 3 and 4 are handled as contact changed or added, and 5 as deleted with the
		// contact id as data.
		if (ce.getEventID() == 3
				|| ce.getEventID() == 4) {
			// 联系人被修改或添加
			ContactsContact contact = null;
			if (ce.getData() != null) {
				contact = (ContactsContact) ce.getData();
				List<OContactInnerBlock> contactInnerBlock = oce.getModel().getContactInnerBlock();
				for (OContactInnerBlock innerBlock : contactInnerBlock) {
					// 如果联系人的邮箱地址存在于该联系人内则更新
					if (contact.getProperties(ContactsProperty.EMAIL).contains(
							innerBlock.getContactAccount())) {
						innerBlock.setContactId(contact.getId());
						innerBlock.setName((contact.getName() != null && !contact
								.getName()
								.isEmpty()) ? contact
								.getName() : contact
								.getGoodsName());
						innerBlock.setContact(contact);
						needRefresh = true;
					} else if (contact.getId().equals(innerBlock.getContactId())
							&& !contact.getProperties(ContactsProperty.EMAIL).contains(
									innerBlock.getContactAccount())) {
						// 关联的联系人不再包含这个邮箱时重新加载
						loadDatas();
					}
				}
				// The editor is redrawn once after all its blocks are updated, not per block.
				if (needRefresh)
					oce.refresh();
			}
		} else if (ce.getEventID() == 5
				&& ce.getData() != null) {
			// The event data's string form is compared with each block's linked contact id; each
			// match reloads every editor.
			String contactId = ce.getData().toString();
			List<OContactInnerBlock> contactInnerBlock = oce.getModel().getContactInnerBlock();
			for (OContactInnerBlock innerBlock : contactInnerBlock) {
				// 如果当前联系人的关联id是被删除的id，就重新加载联系人
				if (innerBlock.getContactId() != null
						&& contactId.equals(innerBlock.getContactId())) {
					loadDatas();
				}
			}
		}
	}

	/**
	 * Each editor is closed only if it was created.
	 */
	public void destroy() {
		if (from != null)
			from.closeEditor();
		if (toAddr != null)
			toAddr.closeEditor();
		if (ccAddr != null)
			ccAddr.closeEditor();
	}
}
