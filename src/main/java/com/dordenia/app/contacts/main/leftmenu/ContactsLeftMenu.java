/*
 * Builds a vertical menu of OptionLabel items from a list of names, keeps one of them checked, and
 * tells registered ActionListeners when the selected item changes, using the item text as the
 * event command. Selection arrives either from a click, through the inner Handler, or from code
 * calling refreshData. Both paths apply the same rule. An item that ContactsLeftMenuHelper marks
 * as needing login opens the login frame when the user is logged out, and the checks are reset to
 * the helper's default item instead of selecting it. Listeners fire only when the selected label
 * actually changes.
 */
package com.dordenia.app.contacts.main.leftmenu;

import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OptionLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人管理左侧菜单
 *
 */
public class ContactsLeftMenu extends JPanel {
	private UIAdapterUtil uiAdapter;
	private int space;
	private Font font;

	/**
	 * Labels kept in the same order as the data list, which is also their row order.
	 */
	private List<OptionLabel> optionLabelList;
	/**
	 * The last label reported as selected, compared by reference to decide whether to fire; it
	 * stays null when data is empty.
	 */
	private OptionLabel selectedLabel;

	/**
	 * A single Handler is shared by every label.
	 */
	private Handler handler;

	private List<ActionListener> listeners;

	/**
	 * 
	 * @param data 页面的数据源
	 * @param selectedData 默认选中的数据项
	 */
	public ContactsLeftMenu(List<String> data, String selectedData) {
		this.setOpaque(false);

		this.uiAdapter = UIAdapterUtil.getInstance();
		this.space = this.uiAdapter.getGlobalBaseSize("SPACING");
		this.font = this.uiAdapter.getLocalFont("CONTACT_FONT_LARGE").deriveFont(Font.BOLD);

		this.handler = new Handler();

		this.listeners = new ArrayList<ActionListener>();

		this.createComps(data, selectedData);
	}

	/**
	 * 创建组件
	 * 
	 * @param data
	 * @param selectedData
	 */
	private void createComps(List<String> data, String selectedData) {
		if (this.optionLabelList == null) {
			this.optionLabelList = new ArrayList<OptionLabel>();
		} else {
			this.optionLabelList.clear();
		}

		if (data != null && !data.isEmpty()) {
			// count acts as a one-shot flag, so only the first item equal to selectedData is
			// checked; with data [A, B, A] and selectedData A, only the first A is checked.
			int count = 1;
			OptionLabel ol;
			boolean selected;
			for (String item : data) {
				selected = false;
				// Null or blank items are never preselected, even when they equal selectedData.
				if (count > 0 && item != null && !item.trim().isEmpty() && item.equals(selectedData)) {
					selected = true;
					--count;
				}
				ol = this.createOptionLabel(item, selected);
				ol.addActionListener(this.handler);
				this.optionLabelList.add(ol);
				if (selected) {
					this.selectedLabel = ol;
				}
			}
			// count still being 1 means nothing matched, so the first item is checked instead; for
			// example, a null selectedData selects data[0].
			if (count > 0) {
				this.selectedLabel = this.optionLabelList.get(0);
				this.selectedLabel.setCheck(true);
			}
		}

		// A single column padded by twice SPACING on each side; each label gets its own row below.
		this.setLayout(new MigLayout("insets 0", this.space * 2 + "[grow]" + this.space * 2, "[]"));

		final int compHeight = this.uiAdapter.getLocalBaseSize("CONTACTS_LEFTMENU_HEIGHT");

		int count = 0;
		for (OptionLabel op : this.optionLabelList) {
			// "h N!" fixes every row to the CONTACTS_LEFTMENU_HEIGHT size, and rows are numbered 0
			// to n-1 in list order.
			this.add(op, "cell 0 " + count++ + ", growx,h " + compHeight + "!");
		}
	}

	/**
	 * 根据文本内容创建OptionLabel
	 * 
	 * @param name
	 * @param check
	 * @return
	 */
	private OptionLabel createOptionLabel(String name, boolean check) {
		OptionLabel ol = new OptionLabel(OptionLabel.BorderType.SmallRoundRectangle);
		ol.setHorizontalAlignment(SwingConstants.LEFT);
		ol.setIconTextGap(this.space * 3);
		ol.setText(name);
		ol.setFont(this.font);

		ol.setBgColor(null);
		ol.setFgColor(Color.BLACK);
		ol.setPaintBorder(false);
		ol.setBorderColor(null);
		ol.setHoverBgColor(this.uiAdapter.getLocalColor("CONTACTS_MAIN_NORMAL"));
		ol.setHoverPaintBorder(false);
		ol.setHoverBorderColor(Color.WHITE);
		ol.setCheckBgColor(this.uiAdapter.getLocalColor("CONTACTS_MAIN_DEEP"));
		ol.setCheckFgColor(Color.WHITE);
		ol.setCheckPaintBorder(false);
		ol.setCheck(check);

		ol.setArcH(12);
		ol.setArcW(12);

		// Icons are applied only when the helper returns exactly two images, [0] for normal and
		// [1] for checked; names that are not menu items get no icon.
		BufferedImage[] icons = ContactsLeftMenuHelper.getInstance().getMenuIcon(name);
		if (icons != null && icons.length == 2) {
			ol.setImgIcon(icons[0]);
			ol.setCheckIcon(icons[1]);
		}

		return ol;
	}

	/**
	 * 根据选中的项刷新菜单内容
	 * 
	 * @param selectedData
	 */
	public void refreshData(String selectedData) {
		// The login gate fires no event and leaves selectedLabel unchanged; if the default item is
		// not in the list, every label ends up unchecked.
		if (ContactsLeftMenuHelper.needLogin(selectedData) && !DordeniaUtil.isLogin()) {
			DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(ContactsLeftMenu.this));

			for (OptionLabel label : ContactsLeftMenu.this.optionLabelList) {
				if (label.getText().equals(ContactsLeftMenuHelper.getInstance().getDefaultSelectedData())) {
					label.setCheck(true);
				} else {
					label.setCheck(false);
				}
			}
			return;
		}

		OptionLabel ol = null;
		// With no break, duplicate texts resolve to the last match, whereas createComps preselects
		// the first.
		for (OptionLabel label : this.optionLabelList) {
			if (label.getText().equals(selectedData)) {
				ol = label;
			}
		}
		// An unknown selectedData changes nothing and fires nothing.
		if (ol != null) {
			ol.setCheck(true);
			for (OptionLabel label : this.optionLabelList) {
				if (label != ol) {
					label.setCheck(false);
				}
			}

			// The reference check keeps a reselection of the current item from notifying listeners
			// again.
			if (ol != this.selectedLabel) {
				this.selectedLabel = ol;
				ActionEvent ae = new ActionEvent(this, 1, selectedData);
				this.fireActionEvent(ae);
			}
		}
	}

	/**
	 * 添加选中事件监听器
	 * 
	 * @param l
	 */
	public void addActionListener(ActionListener l) {
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}
	}

	/**
	 * 删除选中事件监听器
	 * 
	 * @param l
	 */
	public void removeActionListener(ActionListener l) {
		if (this.listeners.contains(l)) {
			this.listeners.remove(l);
		}
	}

	/**
	 * 触发选中事件
	 * 
	 * @param e
	 */
	protected void fireActionEvent(ActionEvent e) {
		for (ActionListener l : this.listeners) {
			l.actionPerformed(e);
		}
	}

	/**
	 * 监听选项的选中事件并调用监听者
	 * 
	 *
	 */
	class Handler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only "check" events whose source is an OptionLabel are handled; anything else is
			// ignored.
			String cmd = e.getActionCommand();
			Object source = e.getSource();
			if ("check".equals(cmd) && source instanceof OptionLabel) {
				OptionLabel ol = (OptionLabel) source;
				String value = ol.getText();
				
				// Same login gate as refreshData: the clicked label is not kept checked, and the
				// default item is checked in its place.
				if (ContactsLeftMenuHelper.needLogin(value) && !DordeniaUtil.isLogin()) {
					DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(ContactsLeftMenu.this));

					for (OptionLabel label : ContactsLeftMenu.this.optionLabelList) {
						if (label.getText().equals(ContactsLeftMenuHelper.getInstance().getDefaultSelectedData())) {
							label.setCheck(true);
						} else {
							label.setCheck(false);
						}
					}
					return;
				}
				
				// The clicked label is checked explicitly first, then every other label is
				// cleared, so exactly this one remains checked.
				ol.setCheck(true);
				for (OptionLabel label : ContactsLeftMenu.this.optionLabelList) {
					if (label != ol) {
						label.setCheck(false);
					}
				}

				// selectedLabel and fireActionEvent here belong to the enclosing menu, and the
				// event's source is the menu, not the clicked label.
				if (ol != selectedLabel) {
					selectedLabel = ol;
					ActionEvent ae = new ActionEvent(ContactsLeftMenu.this, 1, value);
					fireActionEvent(ae);
				}
			}
		}
	}
}
