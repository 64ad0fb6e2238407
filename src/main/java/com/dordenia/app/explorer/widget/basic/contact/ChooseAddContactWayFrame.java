/*
 * Dialog asking how a new contact should be added: as a new contact, by merging with a same-named
 * contact, or by adding it to an existing contact. The constructor stores hasMerge and then calls
 * init. init builds one radio button per option in a single ButtonGroup, pairs each with its
 * command string, and passes the list to setEles.
 */
package com.dordenia.app.explorer.widget.basic.contact;

import com.dordenia.app.explorer.widget.basic.ORadioSelectDialog;
import com.dordenia.app.explorer.widget.basic.model.ORadioButtonEle;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * 选择新增联系人的方式
 */
public class ChooseAddContactWayFrame extends ORadioSelectDialog {
	public final static String COMMAND_NEW = "newContact";// 新增
	public final static String COMMAND_MERGE = "mergeSameNameContact";// 合并同名联系人
	public final static String COMMAND_ADDTOEXIST = "addToExistContact";// 添加至现有联系人
	private boolean hasMerge = true;// 是否显示合并同名联系人选项

	public ChooseAddContactWayFrame(String frameClass, boolean hasMerge) {
		super(UIAdapterUtil.getInstance().getLocalString("OContactEditor_Choose_AddContact_Title"), frameClass,
				true, new boolean[] { true, true, false });
		// Must be assigned before init runs, because init reads it to decide whether the merge
		// option is built.
		this.hasMerge = hasMerge;
		init();
	}

	private void init() {
		List<ORadioButtonEle> eles = new ArrayList<ORadioButtonEle>();
		ORadioButton radio;
		ORadioButtonEle radioButtonEle;
		ButtonGroup radioGroup = new ButtonGroup();
		radio = new ORadioButton(adapter.getLocalString("OContactEditor_Choose_AddContact_New"));
		// The new-contact option starts selected, so the group opens with a choice already made.
		radio.setSelected(true);
		radioGroup.add(radio);
		radioButtonEle = new ORadioButtonEle(radio, COMMAND_NEW);
		eles.add(radioButtonEle);
		// With hasMerge false the dialog offers only two options.
		if (hasMerge) {
			radio = new ORadioButton(adapter.getLocalString("OContactEditor_Choose_AddContact_Merge"));
			radioGroup.add(radio);
			radioButtonEle = new ORadioButtonEle(radio, COMMAND_MERGE);
			eles.add(radioButtonEle);
		}
		radio = new ORadioButton(adapter.getLocalString("OContactEditor_Choose_AddContact_AddToExist"));
		// Adding to an existing contact is disabled when OISEditorProcessor reports no contacts.
		radio.setEnabled(OISEditorProcessor.getContactCount() > 0);
		radioGroup.add(radio);
		radioButtonEle = new ORadioButtonEle(radio, COMMAND_ADDTOEXIST);
		eles.add(radioButtonEle);
		setEles(eles);
		getLabel().setText(UIAdapterUtil.getInstance().getLocalString("OContactEditor_Choose_AddContact_Tip"));
	}
}
