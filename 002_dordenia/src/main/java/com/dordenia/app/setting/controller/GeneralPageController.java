/*
 * Reacts to the controls of the general settings page and writes the user's choices into
 * GeneralPageModel. Switch events set 12- or 24-hour time, and combo box events set the date
 * style, the province and the flag that allows the location to be saved. The save commands persist
 * date and time through SettingSerializer and the location through model.saveUpdate. The user
 * experience program commands open a document viewer or ask for consent, and store the answer on
 * the current PIPS user. setView must be called before events arrive, since several branches read
 * the page's controls.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.model.sersist.SettingSerializer;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.page.GeneralSettingPage;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.event.SwitchButtonEvent;
import com.dordenia.framework.widget.basic.event.SwitchButtonListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 此类为GeneralPage控制类，不管理菜单
 */
public class GeneralPageController implements SwitchButtonListener, ActionListener, ItemListener {

	/**
	 * @Fields serializer : 系统设置序列化
	 */
	private SettingSerializer serializer;
	
	/**
	 * @Fields model : GeneralPageModel
	 */
	private GeneralPageModel model;
	
	/**
	 * @Fields page : GeneralPage 视图
	 */
	private GeneralSettingPage page;
	/**
	 * Set in the constructor and used for all localized strings, sizes and documents.
	 */
	public UIAdapterUtil adapterUtil;

	public GeneralPageController(GeneralPageModel model, SettingSerializer serializer) {
		this.model = model;
		this.serializer = serializer;
		adapterUtil = UIAdapterUtil.getInstance();
	}
	
	public void setView(GeneralSettingPage page) {
		this.page = page;
	}

	/**
	 * @Description 24小时制事件
	 * @param e
	 */ 
	@Override
	public void switchButtonChange(SwitchButtonEvent e) {
		// A switch that is on means 24-hour time; off means 12-hour time.
		if (e.isFlag()) { // 24hours
			model.setTimeformat(GeneralPageModel.TimeFormat.HOUR24);
		} else { // 12houres
			model.setTimeformat(GeneralPageModel.TimeFormat.HOUR12);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		OriLog.getLogger(GeneralPageController.class).info("controller actionPerformed：" + command);
		
		if (command.equals("UserExpeProgram")) {
			// The viewer takes its size from the global large-dialog sizes and its content from
			// the global userplan.html document.
			int width = adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
			int height = adapterUtil.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
			HtmlViewerFrame frame = 
					new HtmlViewerFrame(
							adapterUtil.getLocalString("Setting_General_Label_UserExpeProgram"), 
							width,height,
							adapterUtil.getGlobalDocument("userplan.html"));
			
			frame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			frame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
			frame.open();
			frame.lockFrame(SettingCache.getSettingFrame());
			
		}else if (command.equals("CheckUserExpeProgram")) { 
			
			// When the checkbox is not selected after the click, a consent dialog asks the user.
			// Otherwise the user is told and the stored flag is set to true.
			if (!page.getCheckBoxUserExpeProgram().isSelected()) {
				
				OConfirmFrame frame = new OConfirmFrame(
						adapterUtil.getGlobalString("Global_Title_Alert"), 
						SettingCache.getSettingFrame().getFrameClass(), 
						adapterUtil.getLocalString("Setting_General_Tip_AgreeUserExpeProgram"), 
						OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true,
								false, true }) {

					@Override
					public void close() {
						// The dialog closes first. If OK was not clicked, the current PIPS user's
						// program flag is then stored as false.
						super.close();
						
						if(!this.isOkClicked()) {
							PipsUser userInfo = PipsUserManageService.getInstance().getCurrentUser();
							userInfo.setJoinUserExpeProgram(false);
							PipsUserManageService.getInstance().updateUser(userInfo);
						}
					}

					@Override
					public void btnOkClick() {
						// OK only selects the checkbox again; the stored flag is not changed here.
						super.btnOkClick();
						GeneralPageController.this.page.getCheckBoxUserExpeProgram().setSelected(true);
					}

				};
				frame.getBtnYes().setText(
						adapterUtil.getLocalString("Setting_General_Button_AgreeUserExpeProgram"));
				frame.getBtnClose().setText(
						adapterUtil.getLocalString("Setting_General_Button_RefuseUserExpeProgram"));
				frame.open();
				frame.lockFrame(SettingCache.getSettingFrame());
				 
			}else {
				LayoutUtil.alert("", adapterUtil.getLocalString("Setting_General_Tip_ReAgreeUserExpeProgram"), 
						OConfirmFrame.ConfirmType.INFORMATION);
				
				PipsUser userInfo = PipsUserManageService.getInstance().getCurrentUser();
				userInfo.setJoinUserExpeProgram(true);
				PipsUserManageService.getInstance().updateUser(userInfo);
			}

		} else if (command.equals("DATESTYLE")) {
			OComboBox cb = (OComboBox) e.getSource();
			// Index 0 maps to SHORT, 1 to LONG and 2 to LONGWEEK. Any other index, such as -1 when
			// nothing is selected, leaves the date style unchanged.
			int index = cb.getSelectedIndex();
			if (index == 0) {
				model.setDateStyle(GeneralPageModel.DateStyle.SHORT);
			} else if (index == 1) {
				model.setDateStyle(GeneralPageModel.DateStyle.LONG);
			} else if (index == 2) {
				model.setDateStyle(GeneralPageModel.DateStyle.LONGWEEK);
			}
		}else if (command.equals("PROVIENCE")) {
			try {
				OComboBox cb = (OComboBox) e.getSource();
				OriLog.getLogger(GeneralPageController.class).info("controller event province："+cb.getSelectedIndex());
				// Index -1 means nothing is selected and is skipped. setProvince runs only when
				// the province differs, so choosing the same province again does nothing. Any
				// exception is logged rather than passed on.
				if (cb.getSelectedIndex() >= 0) {
					String province = (String) cb.getSelectedItem();
					OriLog.getLogger(GeneralPageController.class).info("controller getSelectedItem province："+province +",model.getProvince()："+model.getProvince());
					if (!province.equals(model.getProvince())) {
						model.setProvince(province);
					}
				}
			} catch (Exception ex) {
				OriLog.getLogger(GeneralPageController.class).error(OriLog.logStack(ex));
			}
		} else if (command.equals("CITY")) {
			OriLog.getLogger(GeneralPageController.class).info("controller event CITY");
			OComboBox cb  = (OComboBox)e.getSource();
			if (cb.getSelectedIndex() >= 0) {
				OriLog.getLogger(GeneralPageController.class).info("controller setLocationCanSave true");
				// Picking a city only enables saving. The city value itself is read when
				// SAVELOCATION arrives.
				model.setLocationCanSave(true);
			}
		}else if(command.equals("SAVEDATE")) {
			// The date save flag is cleared only when serialization reports success, so a failed
			// save can be tried again.
			if(serializer.serialize(model)) {
				model.setDateTimeCanSave(false);
			}
		}else if(command.equals("SAVELOCATION")) {
			// The city is read from the combo box at save time, written and saved, and then saving
			// is disabled until another city is picked.
			String city = (String)page.getComboBoxCity().getSelectedItem();
			model.setCity(city);
			model.saveUpdate();
			model.setLocationCanSave(false);
		}
	}
	
	private void fireDestopChange() {
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Handles item events the same way as the PROVIENCE and CITY commands, choosing the branch
		// by comparing the source with the page's two combo boxes.
		Object source = e.getSource();
		if (source.equals(page.getComboBoxProvince())) {
			try {
				OComboBox cb = (OComboBox) e.getSource();
				if (cb.getSelectedIndex() >= 0) {
					String province = (String)cb.getSelectedItem();
					if (!province.equals(model.getProvince())) {
						model.setProvince(province);
					}
				}
			} catch (Exception ex) {
				OriLog.getLogger(GeneralPageController.class).error(OriLog.logStack(ex));
			}
		} else if (source.equals(page.getComboBoxCity())) {
			OComboBox cb  = (OComboBox)e.getSource();
			if (cb.getSelectedIndex() >= 0) {
				model.setLocationCanSave(true);
			}
		}
	}
}
