package com.dordenia.app.contacts.common;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.record.edit.RecordEditorFactory;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang.StringUtils;

public class ContactsComUtil {
	/**
	 * Shared by every builder here for localized fonts, strings, colors and images.
	 */
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * 编辑待办删除类型
	 */
	public static final String EDIT_DELETE = "delete";
	public static final String EDIT_DELETE_ONE = "deleteOne";
	public static final String EDIT_DELETE_ONEANDAFTER = "deleteOneAndAfter";
	public static final String EDIT_DELETE_COMPLETED = "deleteCompleted";
	public static final String EDIT_DELETE_ALL = "deleteAll";
	/**
	 * The copy and postpone commands are set without a prefix by createCopyActionMenu and
	 * createMoreActionMenu.
	 */
	public static final String EDIT_COPY = "copy";
	public static final String EDIT_COPY_ONE = "copyOne";
	public static final String EDIT_COPY_ALL = "copyAll";
	public static final String EDIT_POSTPONE = "postpone";

	/**
	 * 卡片各种操作菜单：删除
	 */
	public static final String CLOSE_DELETE = "5";

	/**
	 * Places the one icon in all three icon slots, so the button shows the same image in each
	 * slot's state.
	 */
	public static OToolBarButton createToolBarButton(String text, Image icon) {
		OToolBarButton button = new OToolBarButton();
		button.setTextFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
		Image[] images = new Image[3];
		images[0] = icon;
		images[1] = icon;
		images[2] = icon;
		button.setButtonIcons(images);
		button.setText(text);
		button.setTextColor(Color.BLACK);
		button.setVipIcon((BufferedImage) adapterUtil.getLocalImage("/contacts/content/vip_func.png"));
		return button;
	}

	/**
	 * The array is handed to the button as given, so the caller decides how many images it holds
	 * and in what order.
	 */
	public static OToolBarButton createToolBarButton(String text, Image[] icons) {
		OToolBarButton button = new OToolBarButton();
		button.setTextFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
		button.setButtonIcons(icons);
		button.setText(text);
		button.setTextColor(Color.BLACK);
		button.setVipIcon((BufferedImage) adapterUtil.getLocalImage("/contacts/content/vip_func.png"));
		return button;
	}

	/**
	 * Text-only variant: no icons are set, but font, color and VIP badge match the other
	 * overloads.
	 */
	public static OToolBarButton createToolBarButton(String text) {
		OToolBarButton button = new OToolBarButton();
		button.setTextFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
		button.setText(text);
		button.setTextColor(Color.BLACK);
		button.setVipIcon((BufferedImage) adapterUtil.getLocalImage("/contacts/content/vip_func.png"));
		return button;
	}
	/**
	 * handleCompletedClick calls execute(null) each time its popup is about to hide.
	 */
	public interface Callback {
		void execute(Object obj);
	}

	/**
	 * 返回待办日期显示文本
	 * 
	 * @param card
	 * @return
	 */
	public static String getTodoDateText(TimeCard card) {
		// Start and end must both be non-null even when their type marks them unset, because both
		// are formatted first; the formatted text must also contain a space, or reading index 1 of
		// the split fails. Type 2 shows the unset text, type 1 shows the date part only, and any
		// other value shows date and time.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(adapterUtil.getLocalString("Contacts_TimeFormat"));
		String unsetStr = "未设置";// 5-13 15:00-5-13 18:00
		String[] starts = dateTimeFormat.format(card.getStart()).split(" ");
		String[] ends = dateTimeFormat.format(card.getEnd()).split(" ");
		StringBuilder builder = new StringBuilder();

		// 开始时间显示
		if (card.getStartTimeType() == 2) {
			builder.append(unsetStr).append("-");
		} else if (card.getStartTimeType() == 1) {
			builder.append(starts[0]).append(" ").append(unsetStr).append("-");
		} else {
			builder.append(starts[0]).append(" ").append(starts[1]).append("-");
		}
		// 结束时间显示
		if (card.getEndTimeType() == 2) {
			builder.append(unsetStr);
		} else if (card.getEndTimeType() == 1) {
			builder.append(ends[0]).append(" ").append(unsetStr);
		} else if (starts[0].equalsIgnoreCase(ends[0]) && card.getStartTimeType() == 0) {
			builder.append(ends[1]);
		} else {
			builder.append(ends[0]).append(" ").append(ends[1]);
		}
		return builder.toString();
	}

	/**
	 * Both completing items toggle the flag rather than set it, so a card that is already
	 * completed becomes uncompleted; the callback runs whenever the menu hides, whether an item
	 * was chosen or not.
	 */
	public static void handleCompletedClick(final JComponent comp, Point clickPoint, final TimeCard source,
			Callback callback) {
		final OPopupMenu popupMenu = new OPopupMenu();

		OMenuItem completeItem = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_Completed_And_AddRecord"), 10);
		completeItem.addActionListener(e -> {
			setTodoCompleted(comp, source);
			showSocialRecordNewFrame(source);// 社交记录
		});
		OMenuItem justCompleteItem = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_Completed_Only"), 10);
		justCompleteItem.addActionListener(e -> {
			setTodoCompleted(comp, source);
		});
		OMenuItem cancelItem = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_Completed_Cancel"), 10);
		cancelItem.addActionListener(e -> {
			popupMenu.setVisible(false);
		});
		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		sep.setPreferredSize(new Dimension(10, 1));
		sep.setForeground(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		OMenuItem tipItem = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_Completed_Tip"), 10);
		tipItem.getCmodel().setGlobalFont(adapterUtil.getLocalFont("CONTACT_FONT_PHONE"));
		tipItem.setEnabled(false);
		popupMenu.add(completeItem);
		popupMenu.add(justCompleteItem);
		popupMenu.add(cancelItem);
		popupMenu.add(sep);
		popupMenu.add(tipItem);
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// Widens the popup by five spacing units beyond its preferred width and keeps its
		// preferred height.
		popupMenu.setPopupSize(popupMenu.getPreferredSize().width + space * 5, popupMenu.getPreferredSize().height);
		popupMenu.show(comp, clickPoint.x, clickPoint.y);
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				callback.execute(null);
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	/**
	 * A null flag counts as not completed. The new value is shown at once, and a one-second Swing
	 * timer then writes card.getCompleted() as it stands when the timer fires, so two quick
	 * toggles both write the final value. The lock covers only the flip, not the later write.
	 */
	public synchronized static void setTodoCompleted(final JComponent comp, final TimeCard card) {
		boolean oldCompleted = false;
		if (card.getCompleted() != null && card.getCompleted()) {
			oldCompleted = true;
		}
		card.setCompleted(!oldCompleted);
		comp.revalidate();
		comp.repaint();
		// 延迟一秒后保存完成状态
		Timer timer = new Timer(1000, e -> {
			ContactsProcessor.setTodoCompleted(card.getId(), card.getCompleted());// 修改数据库
			((Timer) e.getSource()).stop();
			comp.revalidate();
			comp.repaint();
		});
		timer.start();
	}

	/**
	 * A null date gives null, and a null or 0 type returns the date unchanged. Type 1 keeps the
	 * date's day but takes the current hour, minute and second: for a date of 5-13 00:00 read at
	 * 16:42:10, the result is 5-13 16:42:10. Any other type, such as 2, gives null, which
	 * getEventtime treats as having no time.
	 */
	public static Date getTodoTime(Date date, Integer dateType) {
		if (date == null) {
			return null;
		} else if (dateType == null) {
			return date;
		} else if (dateType == 0) {
			return date;
		} else if (dateType == 1) {
			Calendar ret = Calendar.getInstance();
			ret.setTime(date);
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			ret.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
			ret.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
			ret.set(Calendar.SECOND, now.get(Calendar.SECOND));
			return ret.getTime();
		} else {
			return null;
		}
	}

	/**
	 * 获取待办名片中最终使用时间，主要用于社交记录
	 * 
	 * @param timeCard
	 * @return
	 */
	public static Date getEventtime(TimeCard timeCard) {
		// 结束时间存在，返回结束时间
		Date date = getTodoTime(timeCard.getEnd(), timeCard.getEndTimeType());
		if (date != null) {
			return date;
		}
		// 结束时间不存在，则查看开始时间是否存在，若存在返回开始时间
		date = getTodoTime(timeCard.getStart(), timeCard.getStartTimeType());
		if (date != null) {
			return date;
		}
		// 当前时间
		return new Date();
	}

	/**
	 * 打开丰富社交记录编辑界面
	 * 
	 * @param timeCard
	 */
	private static void showSocialRecordNewFrame(TimeCard timeCard) {
		// Loads the snippet linked to the card. Items in the "destpersonname" slot become the new
		// record's persons; "affipersonal" items are copied into both the mainstruct and the
		// person list only when the list has entries.
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(timeCard.getIsid(), "", false);
		Person person = OISEditorTool.getPersonBySceneid("destpersonname", infoSnippet.getPersons());
		List<OContactItem> personList = OISEditorTool.getContactItems(person,
				infoSnippet.getMainstruct().get("destpersonname"));
		Person personalPerson = OISEditorTool.getPersonBySceneid("affipersonal",
				infoSnippet.getPersons());
		List<OContactItem> personalList = OISEditorTool.getContactItems(personalPerson,
				infoSnippet.getMainstruct().get("affipersonal"));
		Date eventtime = getEventtime(timeCard);// 获取过滤后的时间
		// 初始化社交记录信息
		InfoSnippet info = SocialRecordManager.getInstance().initSocialRecordInfo(timeCard.getTitle(), null, eventtime,
				personList, timeCard.getAddress(), "");
		if (personalList != null && !personalList.isEmpty()) {
			info.getMainstruct().put("affipersonal",
					OISEditorTool.transferContactItemToMainstructSave(personalList));
			OISEditorTool.addPerson(info, "affipersonal", personalList);
		}
		RecordEditorFactory.getNewEditor(info, timeCard.getIsid());
	}

	public static void confirmAddInitialRecord(final ContactsContact contact, OBaseFrame parentFrame) {
		// 39 is the value of ContactsGUIConstants.ALERT_TYPE_ADD_INITIALSOCIALRECORD; only the yes
		// button gets an action here.
		final OConfirmFrame confirm = ContactsAlertFactoty.alert(39, parentFrame);

		confirm.getBtnYes().addActionListener(e -> RecordEditorFactory.getFirstRecordNewEditor(contact));
	}

	/**
	 * Always returns {dordeniaId, phone}, with both empty for a null or empty list. The first phone,
	 * in mobile, work, home order, that resolves to an id supplies both values. If none resolves,
	 * the first CYDOWID_DEFAULT value and the first phone are used.
	 */
	public static String[] getDisplayPhoneAndDordeniaId(List<ContactsProperty> propertys) {
		String dordeniaId = "";
		String phone = "";
		if (propertys != null && !propertys.isEmpty()) {
			List<String> dordeniaIds = new ArrayList<>();
			// 按照手机、办公、座机排列
			List<String> phonesOfMobile = new ArrayList<>();
			List<String> phonesOfWork = new ArrayList<>();
			List<String> phonesOfHome = new ArrayList<>();
			for (ContactsProperty property : propertys) {
				// Each property's type must be non-null, since equals is called on it; types
				// outside these four are ignored.
				if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
					dordeniaIds.add(property.getValue());
				} else if (property.getType().equals(ContactsProperty.PHONE_MOBILE)) {
					phonesOfMobile.add(property.getValue());
				} else if (property.getType().equals(ContactsProperty.PHONE_WORK)) {
					phonesOfWork.add(property.getValue());
				} else if (property.getType().equals(ContactsProperty.PHONE_HOME)) {
					phonesOfHome.add(property.getValue());
				}
			}
			List<String> phones = new ArrayList<>();
			phones.addAll(phonesOfMobile);
			phones.addAll(phonesOfWork);
			phones.addAll(phonesOfHome);
			try {
				for (String p : phones) {
					// Phones are looked up one by one until one resolves: if the first mobile
					// number has no id and the first work number resolves to X, the result is {X,
					// that work number}.
					String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
					if (id != null && !id.isEmpty()) {
						dordeniaId = id;
						phone = p;
						break;
					}
				}
				if ((dordeniaId == null || dordeniaId.isEmpty()) && !dordeniaIds.isEmpty()) {
					dordeniaId = dordeniaIds.get(0);
				}
				if ((phone == null || phone.isEmpty()) && !phones.isEmpty()) {
					phone = phones.get(0);
				}
			} catch (Exception ex) {
				OriLog.getLogger(ContactsComUtil.class).error(OriLog.logStack(ex));
			}
		}
		return new String[] { dordeniaId, phone };
	}

	/**
	 * 编辑页面删除菜单
	 * 
	 * @param type
	 * @param completed
	 * @param listener
	 * @return
	 */
	public static OPopupMenu createDeleteActionMenu(String type, boolean completed, ActionListener listener) {
		// showVip is true for users who are not VIP, which marks items with the VIP badge. The
		// delete-all item gets neither the badge nor the width argument, and the delete-completed
		// item is added last and only when completed is true.
		boolean showVip = !CloudUserManageService.getInstance().isVip();
		OPopupMenu qPopupMenu = new OPopupMenu();
		OMenuItem modifyOne = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_CardFunc_DeleteOne"), 10);
		modifyOne.setShowVip(showVip);
		modifyOne.setActionCommand(type + "-" + EDIT_DELETE_ONE);// type-deleteOne
		modifyOne.addActionListener(listener);

		OMenuItem modifyOneAfter = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_CardFunc_DeleteOneAfter"),
				10);
		modifyOneAfter.setShowVip(showVip);
		modifyOneAfter.setActionCommand(type + "-" + EDIT_DELETE_ONEANDAFTER);// type-deleteOneAndAfter
		modifyOneAfter.addActionListener(listener);

		OMenuItem modifyCompleted = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_CardFunc_DeleteCompleted"),
				10);
		modifyCompleted.setShowVip(showVip);
		modifyCompleted.setActionCommand(type + "-" + EDIT_DELETE_COMPLETED);// type-deleteCompleted
		modifyCompleted.addActionListener(listener);
		((OMenuItemModel) modifyCompleted.getModel()).setTxtNormalColor(new Color(204, 0, 0));// 控制完成字体样式

		OMenuItem modifyAll = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_CardFunc_DeleteAll"));
		modifyAll.setActionCommand(type + "-" + EDIT_DELETE_ALL);// type-deleteAll
		modifyAll.addActionListener(listener);

		qPopupMenu.add(modifyOne);
		qPopupMenu.add(modifyOneAfter);
		qPopupMenu.add(modifyAll);
		if (completed) {
			qPopupMenu.add(modifyCompleted);
		}
		return qPopupMenu;
	}

	/**
	 * Two badge-capable items carry unprefixed copyOne and copyAll commands to the same listener.
	 */
	public static OPopupMenu createCopyActionMenu(ActionListener listener) {
		boolean showVip = !CloudUserManageService.getInstance().isVip();
		OPopupMenu qPopupMenu = new OPopupMenu();
		OMenuItem copyOne = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_CardFunc_CopyOne"), 10);
		copyOne.setShowVip(showVip);
		copyOne.setActionCommand(EDIT_COPY_ONE);
		copyOne.addActionListener(listener);
		OMenuItem copyAll = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_CardFunc_CopyAll"), 10);
		copyAll.setShowVip(showVip);
		copyAll.setActionCommand(EDIT_COPY_ALL);
		copyAll.addActionListener(listener);
		qPopupMenu.add(copyOne);
		qPopupMenu.add(copyAll);
		return qPopupMenu;
	}

	public static OPopupMenu createMoreActionMenu(ActionListener listener) {
		// Both items get a minimum width of twenty spacing units, so with a spacing of 4 they are
		// at least 80 wide.
		int minWidth = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 20;
		boolean showVip = !CloudUserManageService.getInstance().isVip();
		OPopupMenu qPopupMenu = new OPopupMenu();
		OMenuItem postpone = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_Detail_Postpone"), minWidth);
		postpone.setShowVip(showVip);
		postpone.setActionCommand(EDIT_POSTPONE);
		postpone.addActionListener(listener);
		OMenuItem copy = new OMenuItem(adapterUtil.getLocalString("Contacts_Todo_CardFunc_Copy"), minWidth);
		copy.setShowVip(showVip);
		copy.setActionCommand(EDIT_COPY);
		copy.addActionListener(listener);
		qPopupMenu.add(postpone);
		qPopupMenu.add(copy);
		return qPopupMenu;
	}

	/**
	 * Opens the warning first and then passes the parent to lockFrame; the alert is returned so
	 * the caller can keep handling it.
	 */
	public static OAlertFrame showAlertFrame(String alertMessage, OBaseFrame parentFrame) {
		OAlertFrame alert = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", alertMessage, OConfirmFrame.ConfirmType.WARN);
		alert.open();
		alert.lockFrame(parentFrame);
		return alert;
	}

	/**
	 * 高亮文字绘制，目前不绘制任何内容
	 */
	public static void paintHighlightString(Graphics2D g2d, Rectangle area, String text, String textFont,
			Color textColor, List<String> highlightWords, Color highlightColor, boolean isHightlightBold) {
	}

	/**
	 * 如果计算出来的数字不合适（0,0），强制指定大小为当前SIZE
	 */
	public static class LayoutAdapter implements LayoutManager {
		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Preferred and minimum sizes both report the container's current size, so a container
			// keeps the size it already has; this also means a container still at 0x0 reports 0x0.
			return parent.getSize();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return parent.getSize();
		}

		/**
		 * Does nothing, so child components keep whatever bounds they were given directly.
		 */
		@Override
		public void layoutContainer(Container parent) {
		}
	}

	/**
	 * Checks only the outer characters after trimming and does not parse: "{abc}" gives true and
	 * "{abc]" gives false. Null or blank input gives false.
	 */
	public static boolean isJSONType(String str) {
		boolean result = false;
		if (StringUtils.isNotBlank(str)) {
			str = str.trim();
			if (str.startsWith("{") && str.endsWith("}")) {
				result = true;
			} else if (str.startsWith("[") && str.endsWith("]")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Scans from the end and fails on the first non-digit, so "-1" and "1.5" give false. An empty
	 * string gives true, null throws, and Character.isDigit accepts Unicode digits beyond ASCII
	 * 0-9.
	 */
	public static boolean isNumeric(String str) {
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
