/*
 * Routes events from the general settings page into a GeneralPageModel. A switch button chooses a
 * 12- or 24-hour time format, and action commands or combo-box item events set the date style,
 * province and city. Save commands persist either through the SettingSerializer or through the
 * model's own saveUpdate. Changes to the user-experience checkbox are written straight to the
 * current PipsUser through PipsUserManageService. setView must be called before any event that
 * reads the page: the checkbox branch, SAVELOCATION and itemStateChanged all reach their widgets
 * through it.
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

public class GeneralPageController implements
		SwitchButtonListener, ActionListener, ItemListener {

	/**
	 * Used only by the SAVEDATE command; its boolean result decides whether the date/time save
	 * flag is cleared.
	 */
	private SettingSerializer serializer;

	private GeneralPageModel model;

	/**
	 * Stays null until setView is called, and several branches dereference it without a check.
	 */
	private GeneralSettingPage page;
	
	public UIAdapterUtil adapterUtil;

	public GeneralPageController(GeneralPageModel model,
			SettingSerializer serializer) {
		this.model = model;
		this.serializer = serializer;
		this.adapterUtil = UIAdapterUtil.getInstance();
	}

	public void setView(GeneralSettingPage page) {
		this.page = page;
	}

	/**
	 * On selects the 24-hour format and off selects 12-hour; only the model changes here, and
	 * nothing is saved until SAVEDATE.
	 */
	public void switchButtonChange(SwitchButtonEvent e) {
		if (e.isSwitchFlag()) {
			model.setTimeformat(GeneralPageModel.TimeFormat.HOUR24);
		} else {
			model.setTimeformat(GeneralPageModel.TimeFormat.HOUR12);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// all action
		String command = e.getActionCommand();
		OriLog.getLogger(GeneralPageController.class).info("controller actionPerformed：" + command);
		
		// Commands are matched by exact string; an unknown command matches no branch and is only
		// logged.
		if (command.equals("UserExpeProgram")) {  // 用户体验计划
			
			int width = adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
			int height =adapterUtil.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
			HtmlViewerFrame  frame = new HtmlViewerFrame(
					adapterUtil.getLocalString("Setting_General_Label_UserExpeProgram")
					,width, height
					, adapterUtil.getGlobalDocument("userplan.html"));
			// The viewer takes the settings frame's class and icon and is locked to that frame
			// after it opens, the same open-then-lock order used for every dialog in this class.
			frame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			frame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
			frame.open();
			frame.lockFrame(SettingCache.getSettingFrame());
		} else if(command.equals("CheckUserExpeProgram")){
			// This runs after the click has toggled the box, so an unselected box means the user
			// has just unticked it and is asked to confirm; a selected box means they have
			// rejoined.
			if(!page.getCheckBoxUserExpeProgram().isSelected()){
				
				OConfirmFrame frame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
						SettingCache.getSettingFrame().getFrameClass(),
						adapterUtil.getLocalString("Setting_General_Tip_AgreeUserExpeProgram"), 
						OConfirmFrame.ConfirmType.INFORMATION,
						new boolean[] { true, false, true })
				{
					// Closing without OK records the user as not joined and saves them, so
					// refusing or dismissing both leave the programme.
					public void close()
					{
						super.close();
						if(!this.isOkClicked()){
							
							PipsUser userInfo = PipsUserManageService.getInstance().getCurrentUser();
							userInfo.setJoinUserExpeProgram(false);
							PipsUserManageService.getInstance().updateUser(userInfo);
						}
					}
					// OK re-ticks the box, which undoes the untick and keeps the stored choice
					// unchanged.
					public void btnOkClick()
					{
						super.btnOkClick();
						page.getCheckBoxUserExpeProgram().setSelected(true);
					}
				};
				
				frame.getBtnYes().setText(adapterUtil.getLocalString("Setting_General_Button_AgreeUserExpeProgram"));
				frame.getBtnClose().setText(adapterUtil.getLocalString("Setting_General_Button_RefuseUserExpeProgram"));
				frame.open();
				frame.lockFrame(SettingCache.getSettingFrame());
			} else {

				// The alert does not wait for an answer; joined=true is saved at once.
				LayoutUtil.alert("", adapterUtil.getLocalString("Setting_General_Tip_ReAgreeUserExpeProgram"), OConfirmFrame.ConfirmType.INFORMATION);
				PipsUser userInfo = PipsUserManageService.getInstance().getCurrentUser();
				userInfo.setJoinUserExpeProgram(true);
				PipsUserManageService.getInstance().updateUser(userInfo);
			}
		}else if (command.equals("DATESTYLE")) {
			// The selected index maps 0 to SHORT, 1 to LONG and 2 to LONGWEEK; any other index,
			// such as -1 for no selection, leaves the style unchanged.
			OComboBox cb = (OComboBox) e.getSource();
			int index = cb.getSelectedIndex();
			if (index == 0) {
				model.setDateStyle(GeneralPageModel.DateStyle.SHORT);
			} else if (index == 1) {
				model.setDateStyle(GeneralPageModel.DateStyle.LONG);
			} else if (index == 2) {
				model.setDateStyle(GeneralPageModel.DateStyle.LONGWEEK);
			}
		} else if (command.equals("PROVIENCE")) {  // 省
			// Any failure here, including a selected item that is not a String, is logged and
			// swallowed, so the model simply keeps its old province.
			try{
				OComboBox cb = (OComboBox) e.getSource();
				OriLog.getLogger(GeneralPageController.class).info("controller event province：" + cb.getSelectedIndex());
				// An index of -1 means no selection; picking the province already in the model is
				// ignored by the check below.
				if (cb.getSelectedIndex() >= 0) {
					String province = (String)cb.getSelectedItem();
					OriLog.getLogger(GeneralPageController.class).info("controller getSelectedItem province：" + province + 
							",model.getProvince()：" + model.getProvince());
					// 省份与原来相同时不重复设置
					if (!province.equals(model.getProvince())) {
						model.setProvince(province);
					}
				}
			}catch(Exception ex){
				OriLog.getLogger(GeneralPageController.class).error(OriLog.logStack(ex));
			}
			
		} else if (command.equals("CITY")) { // 市
			OriLog.getLogger(GeneralPageController.class).info("controller event CITY");
			OComboBox cb = (OComboBox) e.getSource();
			// A city choice only enables saving; the city value itself is read from the combo when
			// SAVELOCATION runs.
			if (cb.getSelectedIndex() >= 0) {
				OriLog.getLogger(GeneralPageController.class).info("controller setLocationCanSave true");
				model.setLocationCanSave(true);
			}
		} else if (command.equals("SAVEDATE")) { // 保存日期时间设置
			// The flag is cleared only when serialization succeeds, so after a failed save the
			// date settings stay savable for a retry.
			if (serializer.serialize(model)) {
				model.setDateTimeCanSave(false);
			}
		} else if (command.equals("SAVELOCATION")) {
			// The city is taken from the combo at save time, then the model saves and disables
			// location saving until the next city selection.
			String city = (String)page.getComboBoxCity().getSelectedItem();
			model.setCity(city);
			model.saveUpdate();
			model.setLocationCanSave(false);
		}
	}

	private void fireDestopChange() {
	}

	/**
	 * Repeats the PROVIENCE and CITY handling for item events; the event's state change is not
	 * checked, so a deselect and a select are handled alike, and the province equality check stops
	 * a repeated event from setting the model twice.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();

		
		// The source is matched against the page's own combo boxes, so this needs the page set and
		// ignores items from any other source.
		if(source.equals(page.getComboBoxProvince())){
			// 省份选择
			try{
				OComboBox cb = (OComboBox) e.getSource();
				if (cb.getSelectedIndex() >= 0) {
					String province = (String)cb.getSelectedItem();
					// 省份与原来相同时不重复设置
					if (!province.equals(model.getProvince())) {
						model.setProvince(province);
					}
				}
			}catch(Exception ex){
				OriLog.getLogger(GeneralPageController.class).error(OriLog.logStack(ex));
			}
		}else if(source.equals(page.getComboBoxCity())){
			// 城市选择
			OComboBox cb = (OComboBox) e.getSource();
			if (cb.getSelectedIndex() >= 0) {
				model.setLocationCanSave(true);
			}
		}
	}
}
