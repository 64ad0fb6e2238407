/*
 * Dialog that lets the user pick one of several matched contacts to merge into. init builds one
 * image radio button per contact in lookContacts, in list order. Each label is the contact's
 * display name, followed by a note when editName is one of the contact's alternative names. A
 * button also shows the contact's circular head portrait if there is one and its first phone
 * number, and it is wrapped together with the contact as its data. The first button starts
 * selected, and the tip label shows how many contacts matched.
 */
package com.dordenia.app.explorer.widget.basic.contact;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.ORadioButtonWithImage;
import com.dordenia.app.explorer.widget.basic.ORadioSelectDialog;
import com.dordenia.app.explorer.widget.basic.model.ORadioButtonEle;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * 多个匹配联系人时选择一个
 */
public class ChooseMergeContactFrame extends ORadioSelectDialog {
	private List<ContactsContact> lookContacts;// 匹配到的联系人
	private String editName;// 输入的名字，用来提示是备注名还是联系人自身名称

	public ChooseMergeContactFrame(String frameClass, List<ContactsContact> lookContacts, String editName) {
		super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), frameClass, true,
				new boolean[] { true, true, false });
		this.lookContacts = lookContacts;
		this.editName = editName;
		init();
	}

	private void init() {
		getBtnYes().setText(adapter.getLocalString("OContactEditor_Button_AddContact_Merge"));
		List<ORadioButtonEle> eles = new ArrayList<ORadioButtonEle>();
		ORadioButtonWithImage radio;
		ORadioButtonWithImageEle radioButtonEle;
		ButtonGroup radioGroup = new ButtonGroup();
		ContactsContact contact;
		StringBuilder name = new StringBuilder();
		String phone;
		List<String> anotherNames;
		for (int i = 0; i < lookContacts.size(); i++) {
			contact = lookContacts.get(i);
			// The builder is reused across iterations, so it is emptied before each contact's
			// label is built.
			name.delete(0, name.length());
			name.append(contact.getShowName());
			anotherNames = getAnotherNameList(contact);
			// The note is added only on an exact match of the typed name, because List.contains
			// uses equals.
			if (anotherNames != null && !anotherNames.isEmpty() && anotherNames.contains(editName)) {
				name.append("（").append(adapter.getLocalString("OContactEditor_Tip_AnotherName")).append(editName)
						.append("）");
			}
			radio = new ORadioButtonWithImage(name.toString());
			if (contact.getHeadPortrait() != null && contact.getHeadPortrait().length > 0) {
				BufferedImage image;
				image = OFileTool.bytesToImage(contact.getHeadPortrait());
				// Crops the decoded portrait to a circle sized at five times space.
				BufferedImage cutCycleImage = ImageUtils.cutCycleImage(image, space * 5);
				radio.setImage(cutCycleImage);
			}
			phone = getFirstEditPhone(contact);
			radio.setMobileno(phone);
			// Preselects the first match; with an empty list nothing is selected and no buttons
			// are built.
			if (i == 0) {
				radio.setSelected(true);
			}
			radioGroup.add(radio);
			radioButtonEle = new ORadioButtonWithImageEle(radio, contact);
			eles.add(radioButtonEle);
		}
		setEles(eles);
		// The tip format string receives the match count as its only argument.
		getLabel().setText(String.format(UIAdapterUtil.getInstance().getLocalString("OContactEditor_MergeContact_Tip"),
				lookContacts.size()));
	}

	/**
	 * 获取第一个手机号，没有则返回空串
	 */
	private String getFirstEditPhone(ContactsContact contact) {
		// Takes the first stored phone value, or an empty string when the contact has none.
		List<String> properties = contact.getProperties(ContactsProperty.PHONE);
		if (properties.isEmpty()) {
			return "";
		}
		return properties.get(0);
	}

	/**
	 * Parses the contact's alternative names, stored as a JSON array string, into a list. It
	 * returns null for a missing or empty string and for any parse failure, and init treats null
	 * as no names.
	 */
	private List<String> getAnotherNameList(ContactsContact contact) {
		try {
			if (contact.getAnotherNames() == null || contact.getAnotherNames().isEmpty()) {
				return null;
			}
			JSONArray array = new JSONArray(contact.getAnotherNames());
			return array.getList();
		} catch (Exception e) {
			return null;
		}
	}
}
