/*
 * Builds the channel window's top toolbar: a left strip with account and message-type drop-downs,
 * and a right strip with poll, new-message, mark, delete, delete-all, search and settings
 * controls. The plain buttons send string action commands to one shared ToolBarController, and the
 * mark menu and search box also forward to it. The controller listens to the app model and calls
 * back into refreshAccountBtn, refreshTypeBtn and refreshBtnAbled to update labels, icons and
 * enabled state. The ChannelAppModel singleton from ChannelCache supplies the current account,
 * message type and contact items shown here.
 */
package com.dordenia.app.channel.main.toolbar;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.MessageSearchComp;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.main.account.AccountList;
import com.dordenia.app.channel.main.type.MessageTypeMenue;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 类名称：ToolBar
 * 类描述：主窗口下子项目创建
 * 功能描述：
 * 1.当前账号下拉列表。
 * 2.邮件框类型弹出菜单。
 * 3.轮询、新建消息。
 * 4.标记选中、全部邮件为已读/未读。
 * 5.删除选中、删除全部。
 * 6.搜索列表框
 * 7.设置
 */
public class ToolBar extends JComponent {
	// 适配器
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Base spacing unit; every gap and the mark button's width below are multiples of it.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	// 界面事件处理器
	private ToolBarController controller = new ToolBarController(this);
	// 当前账号、点击弹出账号列表
	private ODropDownButton accountBtn;
	/**
	 * Assigned only after the account button's listeners are attached; those listeners read the
	 * field at click time, so the later assignment is still seen.
	 */
	private AccountList accountList;
	// 当前渠道下邮件框类型、点击弹出邮件框类型所有列表
	private ODropDownButton typeBtn;
	private MessageTypeMenue typeMenu;
	// 轮询
	private OToolBarButton pollBtn;
	// 新建消息
	private OToolBarButton newMailBtn;
	// 点击弹出消息标记方法菜单
	private ODropDownButton markReadBtn;
	private MessageMarkMenue markMenue;
	// 删除所选、删除全部
	private OToolBarButton delBtn;
	private OToolBarButton delAllBtn;
	// 搜索框
	private MessageSearchComp searchField;
	// 配置
	private OToolBarButton settingBtn;
	// app模型,获取当前相关账号、邮件框类型
	private ChannelAppModel appModel = ChannelCache
			.getClassSingle(ChannelAppModel.class);

	/**
	 * Preferred size is the full screen width and the screen height minus the taskbar height.
	 */
	public ToolBar() {
		setOpaque(false);
		int appWidth = adapterUtil.getScreenWidth();
		int appHeight = adapterUtil.getScreenHeight()
				- UIAdapterUtil.getInstance().getGlobalBaseSize(
						"TASKBAR_HEIGHT");
		this.setPreferredSize(new Dimension(appWidth, appHeight));
		createFuncArea();
	}

	private void createFuncArea() {
		// Two columns: the first is fixed ("!") at the contact list width plus one pixel, so the
		// left strip lines up over the contact list; the second grows to fill the rest.
		setLayout(new MigLayout("insets 0", "["
				+ (adapterUtil.getLocalBaseSize("CHANNEL_CONTACTLIST_WIDTH") + 1)
				+ "!]0[grow]", "[grow]"));
		OJImagePane leftArea = new OJImagePane(
				adapterUtil.getLocalImage("channel/toolbar/leftbg.png"), "Scaled");
		leftArea.setOpaque(false);
		// Vertical inset that centres the toolbar buttons in the work pane height, plus one pixel;
		// for example a 40 px pane and 30 px buttons give (40 - 30) / 2 + 1 = 6.
		int vMargin = (adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil
				.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")) / 2 + 1;
		// Account button goes in the 60% column and type button in the 35% column; the 5% column
		// between them stays empty as a spacer.
		leftArea.setLayout(new MigLayout("insets " + vMargin
				+ " 0 "
				+ vMargin
				+ " 0", "[60%,grow]0[5%,grow]0[35%,grow]",
				"[grow]"));
		add(leftArea, "cell 0 0 , growx , h "
				+ adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") + "!");
		// 点击弹出当前账号下拉列表
		accountBtn = new ODropDownButton("", null,
				ODropDownButton.ColorType.BLUE) {
			@Override
			public void showMenu() {
				accountList.show(accountBtn, 0, accountBtn.getHeight());

			}
		};
		accountBtn.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		accountBtn.addAcionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accountList.show(accountBtn, 0, accountBtn.getHeight());
			}
		});
		accountList = new AccountList();
		leftArea.add(accountBtn, "cell 0 0 ,grow, gapleft 2");
		// 点击弹出当前邮件框类型下拉列表
		typeBtn = new ODropDownButton("", null,
				ODropDownButton.ColorType.BLUE) {
			@Override
			public void showMenu() {
				typeMenu.show(typeBtn, 0, typeBtn.getHeight());
			}
		};
		typeBtn.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		typeBtn.addAcionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeMenu.show(typeBtn, 0, typeBtn.getHeight());
			}
		});
		leftArea.add(typeBtn, "cell 2 0 ,grow, gapright 5");
		// Created after typeBtn's listeners are attached; they read the field when clicked, so
		// this order works.
		typeMenu = new MessageTypeMenue();
		// right
		JPanel rightArea = new JPanel(new MigLayout("insets " + vMargin
				+ " 0 " + vMargin + " 0", "[55%,left][35%,right][10%,right]",
				"grow"));
		rightArea.setOpaque(false);
		add(rightArea, "cell 1 0 , growx , growy");
		pollBtn = new OToolBarButton();
		// OToolBarButton takes an array of per-state icons; poll uses the same image for all three
		// states.
		Image[] images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
		images[1] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
		images[2] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
		pollBtn.setButtonIcons(images);
		pollBtn.setText(adapterUtil
				.getLocalString("Channel_ToolBar_Poll"));
		pollBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		pollBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		// These command strings must match the ones tested in ToolBarController.actionPerformed,
		// or clicks do nothing.
		pollBtn.setActionCommand("Poll");
		pollBtn.addActionListener(controller);
		rightArea.add(pollBtn, "cell 0 0 , gapleft " + space * 3);
		newMailBtn = new OToolBarButton();
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/channel/toolbar/newmsg.png");
		images[1] = adapterUtil.getLocalImage("/channel/toolbar/newmsg.png");
		images[2] = adapterUtil.getLocalImage("/channel/toolbar/newmsg.png");
		newMailBtn.setButtonIcons(images);
		newMailBtn.setText(adapterUtil
				.getLocalString("Channel_ToolBar_NewMsg"));
		newMailBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		newMailBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		newMailBtn.setActionCommand("NewMsg");
		newMailBtn.addActionListener(controller);
		rightArea.add(newMailBtn, "cell 0 0 , gapleft " + space * 3);
		markReadBtn = new ODropDownButton(
				adapterUtil.getLocalString("Channel_ToolBar_Mark"),
				adapterUtil.getLocalImage("/channel/toolbar/mark.png"),
				ODropDownButton.ColorType.BLUE) {
			@Override
			public void showMenu() {
				markMenue.show(markReadBtn, 0, markReadBtn.getHeight());
			}
		};
		markReadBtn.setButtonIconDisabled(adapterUtil
				.getLocalImage("/channel/toolbar/mark_dis.png"));
		// Drop-down arrow icons: the disabled arrow first, then the blue arrow.
		markReadBtn.setDropdownIcons(new Image[] {
				adapterUtil.getLocalImage("/channel/toolbar/down_dis.png"),
				adapterUtil.getGlobalImage("/basic/widget/arrow/down_blue.png") });
		markReadBtn.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		markReadBtn.setText(adapterUtil
				.getLocalString("Channel_ToolBar_Mark"));
		markReadBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		markReadBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		markReadBtn.addAcionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markMenue.show(markReadBtn, 0, markReadBtn.getHeight());
			}
		});
		// The mark menu gets the controller so its items can send the mark commands to it.
		markMenue = new MessageMarkMenue(controller);
		// Fixed width of space * 6 + 58; with a spacing of 5 that is 88 px.
		rightArea.add(markReadBtn, "cell 0 0 , w " + (space * 6 + 58)
				+ "!, growy, gapleft " + space * 3);
		delBtn = new OToolBarButton();
		images = new Image[3];
		// Unlike the poll and new-message buttons, the middle state icon here is a distinct
		// disabled image, used once refreshBtnAbled turns the button off.
		images[0] = adapterUtil
				.getLocalImage("/channel/toolbar/delete_enable.png");
		images[1] = adapterUtil
				.getLocalImage("/channel/toolbar/delete_disable.png");
		images[2] = adapterUtil
				.getLocalImage("/channel/toolbar/delete_enable.png");
		delBtn.setButtonIcons(images);
		delBtn.setActionCommand("delChecked");
		delBtn.setText(adapterUtil
				.getLocalString("Channel_ToolBar_Delete"));
		delBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		delBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		delBtn.addActionListener(controller);
		rightArea.add(delBtn, "cell 0 0 , gapleft " + space * 3);
		delAllBtn = new OToolBarButton();
		// Shares delBtn's icon array; the local variable is pointed at a new array afterwards, so
		// the shared one is not changed later.
		delAllBtn.setButtonIcons(images);
		delAllBtn.setActionCommand("delAll");
		delAllBtn.setText(adapterUtil
				.getLocalString("Channel_ToolBar_Delete_All"));
		delAllBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		delAllBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		delAllBtn.addActionListener(controller);
		rightArea.add(delAllBtn, "cell 0 0 , gapleft " + space * 3);
		// Searches go to the controller, which ignores a null or empty key.
		searchField = new MessageSearchComp() {
			@Override
			public void searchByType(ChannelConstants.SearchType searchType, String key) {
				controller.searchByType(searchType, key);
			}
		};
		searchField.setCaption(adapterUtil
				.getLocalString("Channel_ToolBar_Search"));
		searchField.setIsSearchAndSet(false);
		searchField.setIsSmall(true);
		searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		rightArea.add(searchField, "cell 1 0 , growx, growy");
		settingBtn = new OToolBarButton();
		settingBtn.setActionCommand("Setting");
		// Settings supplies only two state icons.
		images = new Image[2];
		images[0] = adapterUtil.getLocalImage("/channel/toolbar/setting.png");
		images[1] = adapterUtil.getLocalImage("/channel/toolbar/setting.png");
		settingBtn.setButtonIcons(images);
		settingBtn.setText(adapterUtil
				.getLocalString("Channel_ToolBar_Setting"));
		settingBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		settingBtn.addActionListener(controller);
		rightArea.add(settingBtn, "cell 2 0 , gapright " + space * 5);
	}

	/**
	 * 方法描述：以当前账号名称及数量刷新账号按钮
	 */
	public void refreshAccountBtn(){
		// Reads the current account from the model on every call; the controller calls this on the
		// event thread after account changes or refreshes end.
		accountBtn.setText(ChannelCache.getClassSingle(ChannelAppModel.class)
				.getCurAccountItem().getNameWithSum());
	}
	
	/**
	 * 方法描述：以当前邮件框类型刷新类型按钮的文字和图标
	 */
	public void refreshTypeBtn(){
		typeBtn.setText(ChannelCache.getClassSingle(ChannelAppModel.class)
				.getMsgType());
		// The icon is looked up from the type menu using the same current type name as the text.
		typeBtn.setButtonIcon(typeMenu
				.getTypeIcon(
						ChannelCache.getClassSingle(ChannelAppModel.class)
								.getMsgType()).getImage());
	}

	// 联络人列表为空时禁用标记和删除按钮
	public void refreshBtnAbled() {
		// Enabled state depends only on whether the model's contact items list is empty; an empty
		// list disables mark, delete and delete-all together.
		boolean enabled = !appModel.getContactItems().isEmpty();
		markReadBtn.setEnabled(enabled);
		delBtn.setEnabled(enabled);
		delAllBtn.setEnabled(enabled);
	}

}
