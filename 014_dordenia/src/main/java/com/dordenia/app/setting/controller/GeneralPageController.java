/*
 * Handles the general settings page's user experience program actions. "UserExpeProgram" opens a
 * large HTML viewer with the program document, locked to the settings frame.
 * "CheckUserExpeProgram" reacts to the checkbox: an unselected box asks for confirmation, and a
 * selected box records agreement at once. setView must be called before events arrive, since the
 * checkbox is read through the page.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.page.GeneralSettingPage;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GeneralPageController implements ActionListener
{
	private GeneralSettingPage page;
	public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	public void setView(GeneralSettingPage page)
	{
		this.page = page;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		OriLog.getLogger(GeneralPageController.class)
				.info(("controller actionPerformed：" + cmd));

		if (cmd.equals("UserExpeProgram"))
		{
			// The viewer size comes from the global base sizes for large dialogs rather than fixed
			// numbers.
			int width = adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
			int height = adapterUtil.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
			HtmlViewerFrame frame = new HtmlViewerFrame(
					adapterUtil.getLocalString("Setting_General_Label_UserExpeProgram"), width,
					height, adapterUtil.getGlobalDocument("userplan.html"));
			frame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			frame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
			frame.open();
			frame.lockFrame(SettingCache.getSettingFrame());
		}
		else if (cmd.equals("CheckUserExpeProgram"))
		{
			if (!page.getCheckBoxUserExpeProgram().isSelected())
			{
				OConfirmFrame frame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
						SettingCache.getSettingFrame().getFrameClass(),
						adapterUtil.getLocalString("Setting_General_Tip_AgreeUserExpeProgram"),
						OConfirmFrame.ConfirmType.INFORMATION, new boolean[]
								{ true, false, true })
				{
					// Whenever the dialog closes and isOkClicked is false, including through the
					// refuse button, the user is stored as not joined. After OK the stored flag is
					// left as it was.
					@Override
					public void close()
					{
						super.close();
						if (!isOkClicked())
						{
							PipsUser userInfo = PipsUserManageService.getInstance()
									.getCurrentUser();
							userInfo.setJoinUserExpeProgram(false);
							PipsUserManageService.getInstance().updateUser(userInfo);
						}
					}

					// OK selects the checkbox again, reversing the untick, while the stored join
					// flag stays unchanged.
					@Override
					public void btnOkClick()
					{
						super.btnOkClick();
						GeneralPageController.this.page.getCheckBoxUserExpeProgram().setSelected(true);
					}
				};
				// The yes and close buttons are relabelled as agree and refuse, so closing doubles
				// as refusal.
				frame.getBtnYes().setText(adapterUtil
						.getLocalString("Setting_General_Button_AgreeUserExpeProgram"));
				frame.getBtnClose().setText(adapterUtil
						.getLocalString("Setting_General_Button_RefuseUserExpeProgram"));
				frame.open();
				frame.lockFrame(SettingCache.getSettingFrame());
			}
			else
			{
				// Re-selecting needs no confirmation: it shows an untitled tip and saves the
				// joined flag directly.
				LayoutUtil.alert("",
						adapterUtil.getLocalString("Setting_General_Tip_ReAgreeUserExpeProgram"),
						OConfirmFrame.ConfirmType.INFORMATION);
				PipsUser userInfo = PipsUserManageService.getInstance().getCurrentUser();
				userInfo.setJoinUserExpeProgram(true);
				PipsUserManageService.getInstance().updateUser(userInfo);
			}
		}
	}

}
