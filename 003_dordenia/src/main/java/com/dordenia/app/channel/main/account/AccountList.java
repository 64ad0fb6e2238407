/*
 * Shows the account entries held by an AccountListModel as an animated list inside a popup menu,
 * sized to show at most four rows. The constructor creates the model and a controller that listens
 * to application events and changes that model. load rebuilds one row per account item, wires each
 * row to the controller, then syncs the selection and the popup size. setAccountBtn must be called
 * before refreshSelectedItem runs with a current account, because that method writes the current
 * account's name and sum into the button.
 */
package com.dordenia.app.channel.main.account;

import com.dordenia.app.channel.component.animatelist.AnimateList;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.model.AccountItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OPopupMenu;

/**
 * 账户列表。
 *
 */
public class AccountList extends OPopupMenu {

	/** UI适配器 **/
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/** 组件间常用间距大小 **/
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	/** 账户列表 **/
	private AnimateList accountList = new AnimateList();

	/** 账户列表数据模型 **/
	private AccountListModel listModel;

	/** 账户列表控制器 **/
	private AccountListController controller;

	/** 调节账户列表的按钮 **/
	private ODropDownButton accountBtn;

	/**
	 * 构造函数。
	 */
	public AccountList() {
		// One-pixel separators between rows; reSize adds one pixel for each gap so the popup
		// height matches.
		accountList.setSeparator(1, adapterUtil.getGlobalColor("SOFT_BLUE"), false);
		add(accountList);
		listModel = new AccountListModel();
		// The controller gets this popup and the same model, so the events it handles change the
		// data that load and refreshSelectedItem read.
		controller = new AccountListController(this, listModel);
	}

	/**
	 * 加载列表
	 */
	public void load() {
		accountList.clear();
		if (listModel.getAccountItems().isEmpty()) {
			// With no accounts the list stays cleared and reSize is skipped, since reSize reads
			// the first item to measure a row.
			return;
		}

		// 新建条目，并添加到列表中
		for (AccountItem accountItem : listModel.getAccountItems()) {
			AccountListItem listItem = new AccountListItem(accountItem);
			// The controller handles a click on a row as an account switch, and uses mouse enter
			// and exit to drive row hover through the menu selection path.
			listItem.addActionListener(controller);
			listItem.addMouseListener(controller);
			accountList.addItem(listItem);
		}
		// 刷新选择项
		refreshSelectedItem();
		// 刷新列表布局
		accountList.reLayout();
		// 重设大小并刷新布局
		reSize();
	}

	/**
	 * 调整条目布局
	 */
	private void reSize() {
		// 计算整个弹出菜单的大小，最多显示4个条目
		int itemWidth = ((AnimateListItem) accountList.getItems().get(0)).getMinimumSize().width;
		// Every row is assumed to have the first row's minimum size.
		int itemHeight = ((AnimateListItem) accountList.getItems().get(0)).getMinimumSize().height;
		// Capped at four rows, so longer lists need scrolling inside the animated list.
		int itemSize = accountList.getItems().size() > 4 ? 4 : accountList.getItems().size();
		// Example: rows 100x40, space 5 and six accounts give itemSize 4, so the size is 120 by
		// 40*4 + 3 + 20 = 183.
		setPopupSize(itemWidth + space * 4, itemHeight * itemSize + (itemSize - 1) + space * 4);
		accountList.revalidate();
	}

	/**
	 * 刷新选中项
	 */
	public void refreshSelectedItem() {
		if (listModel.getCurAccountItem() == null) {
			// With no current account, both the button text and the row selection are left as they
			// were.
			return;
		}

		// 修改调节账户列表的按钮的显示
		accountBtn.setText(listModel.getCurAccountItem().getNameWithSum());
		// 刷新列表项选择
		for (AnimateListItem listItem : accountList.getItems()) {
			if (((AccountListItem) listItem).getAccountItem().equals(listModel.getCurAccountItem())) {
				listItem.setSelected(true);
			} else if (listItem.isSelected()) {
				listItem.setSelected(false);
			}
		}
	}

	/**
	 * 设置账户按钮
	 *
	 * @param accountBtn
	 *            账户按钮
	 */
	public void setAccountBtn(ODropDownButton accountBtn) {
		this.accountBtn = accountBtn;
	}
}
