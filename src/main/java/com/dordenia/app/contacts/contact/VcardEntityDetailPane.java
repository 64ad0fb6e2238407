/*
 * Shows a vcard's fields as labeled rows in a detail pane and handles its edit, share and
 * set-default toolbar actions. loadEntityData stores the vcard, then adds one row per non-empty
 * field in a fixed order: department, position, birthday, phones and Dordenia ids, mails,
 * addresses, city, website, remarks, start time and end time. The birthday row gets a days-until
 * suffix from calculateDayToBirthday, which relies on calculateNextDate to find the next solar or
 * lunar recurrence. The action handlers read the stored vcard, so loadEntityData must run first
 * for edit, share or set-default to act. Share runs its work on a thread pool, and set-default
 * acts only after the user confirms.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.BaseEntityDetailPane;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.edit.ContactsEditorUtil;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class VcardEntityDetailPane extends BaseEntityDetailPane {

	/**
	 * The vcard last passed to loadEntityData; it stays null until a ContactsVcard arrives and is
	 * read by actionPerformed, shareCur and setDefault.
	 */
	private ContactsVcard vcard;
	/**
	 * Kept as a field because loadEntityData toggles it on every load, disabling it when the shown
	 * vcard is already the default one.
	 */
	private OToolBarButton setdefaultButton;
	
	public VcardEntityDetailPane() {
		super();

		// add toolBar button "编辑"
		OToolBarButton editButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Label_Edit"),
				adapterUtil.getLocalImage("contacts/detail/edit.png"));
		// All three buttons send their action command to this pane's actionPerformed, which
		// dispatches on the command string.
		editButton.setActionCommand("edit");
		editButton.addActionListener(this);
		toolBar.addItem(editButton, 4);
		
		// add toolBar button "分享"
		Image[] images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/detail/share.png");
		images[1] = adapterUtil.getLocalImage("/contacts/detail/share.png");
		images[2] = adapterUtil.getLocalImage("/contacts/detail/share_disabled.png");
		OToolBarButton shareButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Share_Btn_Share"),
				images);
		shareButton.setActionCommand("share");
		shareButton.addActionListener(this);
		toolBar.addItem(shareButton, 4);
		
		// add toolBar button "设为默认"
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("contacts/detail/setdefault.png");
		images[1] = adapterUtil.getLocalImage("contacts/detail/setdefault.png");
		images[2] = adapterUtil.getLocalImage("contacts/detail/setdefault_disabled.png");
		setdefaultButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Editor_Label_defaultflag"),
				images);
		setdefaultButton.setActionCommand("setdefault");
		setdefaultButton.addActionListener(this);
		toolBar.addItem(setdefaultButton, 4,2 * space);
	}

	@Override
	public void loadEntityData(Object entity) {
		// Any other entity type is ignored, so the previous rows and the stored vcard stay as they
		// were.
		if (entity instanceof ContactsVcard) {
			// Clears old rows first; otherwise rows from the previously shown vcard would remain
			// above the new ones.
			this.clearKeyValueData();
			ContactsVcard vcard = (ContactsVcard) entity;
			this.vcard = vcard;
			
			int maxKeyWidth = 0;
			// Set by every row added below; if it stays false, a single placeholder row is added
			// at the end so the pane is never empty.
			boolean hasKey = false;
			
			// 部门
			String dep = vcard.getDepartment();
			if(!StringUtils.isEmpty(dep)){
				String departmenttip = adapterUtil.getLocalString("Contacts_Editor_Label_department");
				this.addKeyValueData(departmenttip, dep, 1);
				hasKey = true;
				maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, departmenttip), maxKeyWidth);
			}
			// 职位
			String pos = vcard.getPosition();
			if(!StringUtils.isEmpty(pos)){
				String positiontip = adapterUtil.getLocalString("Contacts_Editor_Label_position");
				this.addKeyValueData(positiontip, pos, 1);
				hasKey = true;
				maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, positiontip), maxKeyWidth);
			}
			
			// 生日
			if(vcard.getBirthday() != null){
				String birthdaystr = null;
				boolean isLunar = false;
				// Only an explicit lunar calendar type takes this branch; a null or any other type
				// is formatted as a solar date with the global pattern.
				if(vcard.getCalendarType()!=null && vcard.getCalendarType().equals(CalendarType.LUNAR.getValue())){
					birthdaystr = ChineseCalendarUtils.solarToLunar(vcard.getBirthday());
					isLunar = true;
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getGlobalString("MessageCenter_All_Format"));
					birthdaystr = sdf.format(vcard.getBirthday());
					isLunar = false;
				}
				// The day count is inserted into the localized suffix with String.format; for
				// example, a next birthday two days away appends the suffix filled with 2.
				long restoday = calculateDayToBirthday(vcard.getBirthday(), isLunar);
				String fmttip = adapterUtil.getLocalString("Contacts_Contact_Detail_Birthday_Post");
				birthdaystr += String.format(fmttip, restoday);
				
				String birthdaytip = adapterUtil.getLocalString("Contacts_Detail_Key_Birthday");
				this.addKeyValueData(birthdaytip, birthdaystr, 1);
				hasKey = true;
				maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, birthdaytip), maxKeyWidth);
			}
			
			// Dordenia Id / 手机
			List<ContactsProperty> phonelist = getPhoneAndDordeniaIds(vcard);
			if(!phonelist.isEmpty()){
				String key = "";
				String cydowtip = adapterUtil.getLocalString("Contacts_Editor_Label_cydowid");
				String phone = null;
				String cydowid = null;
				// phone and cydowid are reset for each property, so each property adds at most one
				// row. Phone labels get a full-width colon appended, while the Dordenia id label is
				// used as is.
				for(ContactsProperty pro : phonelist){
					phone = null;
					cydowid = null;
					if(pro.getType().equals(ContactsProperty.PHONE_MOBILE)){
						key = ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_MOBILE);
						phone = pro.getValue();
					}else if(pro.getType().equals(ContactsProperty.PHONE_WORK)){
						key = ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_WORK);
						phone = pro.getValue();
					}else if(pro.getType().equals(ContactsProperty.PHONE_HOME)){
						key = ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME);
						phone = pro.getValue();
					}else if(pro.getType().equals(ContactsProperty.CYDOWID_DEFAULT)){
						cydowid = pro.getValue();
					}
					if(!StringUtils.isEmpty(phone)){
						// A full-width colon is appended to the phone label for display, but the
						// label width is measured without it.
						this.addKeyValueData(key+"：", phone, 1);
						hasKey = true;
						maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, key), maxKeyWidth);
					}
					if(!StringUtils.isEmpty(cydowid)){
						this.addKeyValueData(cydowtip, cydowid, 1);
						hasKey = true;
						maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, cydowtip), maxKeyWidth);
					}
				}
			}
			
			// 邮箱
			List<ContactsProperty> maillist = getMails(vcard);
			if(!maillist.isEmpty()){
				for(ContactsProperty pro : maillist){
					String key = "";
					String mail = "";
					// Only work and personal mail types add rows; any other type is skipped by
					// continue, and empty values add nothing.
					if(pro.getType().equals(ContactsProperty.EMAIL_WORK)){
						key = ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_WORK);
						mail = pro.getValue();
					}else if(pro.getType().equals(ContactsProperty.EMAIL_PERSONAL)){
						key = ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_PERSONAL);
						mail = pro.getValue();
					}else{
						continue;
					}
					if(!StringUtils.isEmpty(mail)){
						this.addKeyValueData(key+"：", mail, 1);
						hasKey = true;
						maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, key), maxKeyWidth);
					}
				}
			}
			
			// 地址
			List<ContactsProperty> addresslist = getAddresses(vcard);
			if(!addresslist.isEmpty()){
				for(ContactsProperty pro : addresslist){
					String key = "";
					String address = "";
					// Same filtering as mails: only work and home addresses can produce a row, and
					// only when their value is non-empty.
					if(pro.getType().equals(ContactsProperty.ADDRESS_WORK)){
						key = ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_WORK);
						address = pro.getValue();
					}else if(pro.getType().equals(ContactsProperty.ADDRESS_HOME)){
						key = ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME);
						address = pro.getValue();
					}else{
						continue;
					}
					if(!StringUtils.isEmpty(address)){
						this.addKeyValueData(key+"：", address, 3);
						hasKey = true;
						maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, key), maxKeyWidth);
					}
				}
			}
			
			// 城市地区
			String city = vcard.getCity();
			String region = vcard.getDistrict();
			// The row depends only on the city; the district may be empty and is passed to
			// ProvinceCityUtils together with an empty string.
			if(!StringUtils.isEmpty(city)){
				String citytip = adapterUtil.getLocalString("Contacts_Detail_Key_City");
				this.addKeyValueData(citytip, ProvinceCityUtils.getShowCityDistrict(city, region, ""), 1);
				hasKey = true;
				maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, citytip), maxKeyWidth);
			}
			
			// 网站
			String web = vcard.getWebsite();
			if(!StringUtils.isEmpty(web)){
				String webtip = adapterUtil.getLocalString("Contacts_Editor_Label_comwebsite");
				this.addKeyValueData(webtip, web, 1);
				hasKey = true;
				maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, webtip), maxKeyWidth);
			}
			
			// 备注
			String remark = vcard.getRemarks();
			if(!StringUtils.isEmpty(remark)){
				String remarktip = adapterUtil.getLocalString("Contacts_Editor_Label_remarks");
				this.addKeyValueData(remarktip, remark, 3);
				hasKey = true;
				maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, remarktip), maxKeyWidth);
			}
			
			// 有效开始
			Date st = vcard.getStartTime();
			if(st!=null){
				// Start and end times use the same fixed pattern in the default time zone, with a
				// new formatter built for each.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String stimestr = format.format(st);
		        String stimetip = adapterUtil.getLocalString("Contacts_Editor_Label_starttime");
                this.addKeyValueData(stimetip, stimestr, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, stimetip), maxKeyWidth);
			}
			// 有效结束
			Date et = vcard.getEndTime();
			if(et!=null){
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String etimestr = format.format(et);
		        String etimetip = adapterUtil.getLocalString("Contacts_Editor_Label_endtime");
                this.addKeyValueData(etimetip, etimestr, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, etimetip), maxKeyWidth);
			}
			
			if(!hasKey){
				String nullkey = adapterUtil.getLocalString("Contacts_Detail_Key_Null");
				this.addKeyValueData(nullkey, "",1);
				maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, nullkey), maxKeyWidth);
			}
			
			Boolean isDefault = vcard.getDefaultflag();
			// A null default flag counts as not default, so the set-default button stays enabled.
			if (isDefault != null && isDefault) {
				setdefaultButton.setEnabled(false);
			} else {
				setdefaultButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Keeps Dordenia id and phone properties in their stored order, so their rows appear interleaved
	 * as stored.
	 */
	private List<ContactsProperty> getPhoneAndDordeniaIds(ContactsVcard vcard) {
		List<ContactsProperty> list = new ArrayList<ContactsProperty>();
		for (ContactsProperty p : vcard.getProperties()) {
			if (p.getType().equals(ContactsProperty.CYDOWID_DEFAULT)
					|| p.getType().equals(ContactsProperty.PHONE_MOBILE)
					|| p.getType().equals(ContactsProperty.PHONE_WORK)
					|| p.getType().equals(ContactsProperty.PHONE_HOME)) {
				list.add(p);
			}
		}
		return list;
	}
	
	/**
	 * Collects work and personal mail properties in their stored order, returning an empty list
	 * when there are none.
	 */
	private List<ContactsProperty> getMails(ContactsVcard vcard) {
		List<ContactsProperty> list = new ArrayList<ContactsProperty>();
		for (ContactsProperty p : vcard.getProperties()) {
			if (p.getType().equals(ContactsProperty.EMAIL_WORK)
					|| p.getType().equals(ContactsProperty.EMAIL_PERSONAL)) {
				list.add(p);
			}
		}
		return list;
	}
	
	
	/**
	 * Collects work and home address properties in their stored order, returning an empty list
	 * when there are none.
	 */
	private List<ContactsProperty> getAddresses(ContactsVcard vcard) {
		List<ContactsProperty> list = new ArrayList<ContactsProperty>();
		for (ContactsProperty p : vcard.getProperties()) {
			if (p.getType().equals(ContactsProperty.ADDRESS_WORK)
					|| p.getType().equals(ContactsProperty.ADDRESS_HOME)) {
				list.add(p);
			}
		}
		return list;
	}
	
	/**
	 * Counts whole days from today's local midnight to the next recurrence's midnight; for
	 * example, a recurrence three days ahead gives (3 × 86,400,000) / 86,400,000 = 3, and a
	 * birthday today gives 0.
	 */
	private long calculateDayToBirthday(Date birthday,boolean isLunar){
		// Milliseconds in a day (86,400,000); the long casts keep the multiplication in long
		// arithmetic.
		long dayMilliseconds = (long)24*(long)3600*(long)1000;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long currtime = calendar.getTimeInMillis(); //获取当天的零点时间
		Date nextBirthdayDate = calculateNextDate(birthday,isLunar);
		calendar.setTime(nextBirthdayDate);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long nextbirthday = calendar.getTimeInMillis(); //获取最近生日的零点时间

		long subMilliseconds = nextbirthday - currtime;
		return subMilliseconds/dayMilliseconds;
	}

	/**
	 * Tries the birthday's recurrence in each year from the birth year up to the current year plus
	 * one and returns the first that falls on or after today. For example, with a birth year B and
	 * a current year C, it tries B, B+1, and so on, returning this year's date if it has not
	 * passed and next year's date otherwise.
	 */
	private Date calculateNextDate(Date birthday,boolean isLunar) {
		Date recent = birthday;
		Date currDate = new Date();
		
		int recentYear,currYear;
		// For lunar birthdays, both year bounds are lunar years from ChineseCalendarUtils, so the
		// loop iterates lunar years.
		if(isLunar){
			recentYear = ChineseCalendarUtils.getLunarYear(recent);
			currYear = ChineseCalendarUtils.getLunarYear(currDate);
		}else{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(recent);
			recentYear = calendar.get(Calendar.YEAR);
			calendar.setTime(currDate);
			currYear = calendar.get(Calendar.YEAR);
		}
		
		Date realDate = recent;
		long dayMilliseconds = (long)24*(long)3600*(long)1000;
		// The exclusive bound currYear+2 makes next year the last candidate, which is the case
		// when this year's recurrence has already passed.
		for (int i = recentYear; i < currYear+2; i++) {
			// Resets to the original birthday each pass so every shift starts from the birth date
			// instead of the previous candidate.
			realDate = recent;
			if(isLunar){
				realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, i);
			}else{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(realDate);
				// Adding the year difference moves the date to year i while keeping month and day;
				// Calendar.add pins a February 29 birthday to February 28 in non-leap years.
				calendar.add(Calendar.YEAR, i - calendar.get(Calendar.YEAR));
				realDate = calendar.getTime();
			}
			// Day indexes here count local calendar days, shifted by the default time zone offset.
			// A recurrence on the same index as now gives diff 0 and counts as upcoming.
			long dayTime = (realDate.getTime() + TimeZone.getDefault().getOffset(realDate.getTime()))/dayMilliseconds;
			long nowMillis = System.currentTimeMillis();
			long currDay = (nowMillis + TimeZone.getDefault().getOffset(nowMillis))/dayMilliseconds;
			long diff = dayTime - currDay;
			if(diff>=0){
				break;
			}
		}	
		// If no candidate reaches diff >= 0, the last one tried is returned.
		return realDate;
	}
	
	/**
	 * 获得名片工作地址
	 */
	private String getWorkAddress(ContactsVcard vcard) {
		// Returns the value of the first work address property, or null if the vcard has none.
		List<ContactsProperty> ps = getContactsProperty(vcard, ContactsProperty.ADDRESS_WORK);
		if (ps != null && !ps.isEmpty()) {
			return ps.get(0).getValue();
		}
		return null;
	}
	
	/**
	 * 获得名片工作邮箱
	 */
	private String getWorkMail(ContactsVcard vcard) {
		// Returns the value of the first work mail property, or null if the vcard has none.
		List<ContactsProperty> ps = getContactsProperty(vcard, ContactsProperty.EMAIL_WORK);
		if (ps != null && !ps.isEmpty()) {
			return ps.get(0).getValue();
		}
		return null;
	}
	
	/**
	 * 获得cydowIds
	 */
	private List<String> getDordeniaIds(ContactsVcard vcard) {
		// Values of all Dordenia id properties, in stored order.
		List<String> dordeniaIds = new ArrayList<String>();
		for (ContactsProperty p : vcard.getProperties()) {
			if (p.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
				dordeniaIds.add(p.getValue());
			}
		}
		return dordeniaIds;
	}
	
	/**
	 * 获得电话
	 */
	private List<String> getPhones(ContactsVcard vcard) {
		// Unlike getPhoneAndDordeniaIds, this groups phones by type (mobile first, then work, then
		// home), each group in stored order. If any exception occurs, whatever was collected up to
		// that point is returned.
		List<String> phones = new ArrayList<String>();
		try {
			if (!vcard.getProperties().isEmpty()) {
				for (ContactsProperty p : vcard.getProperties()) {
					if (p.getType().equals(ContactsProperty.PHONE_MOBILE)) {
						phones.add(p.getValue());
					}
				}
				for (ContactsProperty p : vcard.getProperties()) {
					if (p.getType().equals(ContactsProperty.PHONE_WORK)) {
						phones.add(p.getValue());
					}
				}
				for (ContactsProperty p : vcard.getProperties()) {
					if (p.getType().equals(ContactsProperty.PHONE_HOME)) {
						phones.add(p.getValue());
					}
				}
			}
		} catch (Exception e) {
		}
		return phones;
	}
	
	/**
	 * 获得cydowId和Phone
	 * 
	 * @return dordeniaId:[0] Phone:[1]
	 */
	private String[] getDordeniaIdAndPhone(ContactsVcard vcard) {
		// Result slots are filled in this order: Dordenia id at index 0 and phone at index 1. Each
		// is an empty string when nothing is found.
		String dordeniaId = "";
		String phone = "";
		
		List<String> dordeniaIds = getDordeniaIds(vcard);
		List<String> phones = getPhones(vcard);
		
		// Prefers the first phone that maps to a Dordenia id and returns that id and phone together.
		// Otherwise the first Dordenia id property and the first phone are used independently. Both
		// slots default to empty strings, and an exception keeps whatever was set before it.
		try{
			for (String p : phones) {
				// Phones are tried in getPhones order, so a mobile number that resolves to an id
				// is preferred over work and home numbers.
				String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
				if (id != null && !id.isEmpty()) {
					dordeniaId = id;
					phone = p;
					break;
				}
			}
			if(dordeniaId == null || dordeniaId.isEmpty()){
				if(!dordeniaIds.isEmpty()){
					dordeniaId = dordeniaIds.get(0);
				}
			}
			if(phone == null || phone.isEmpty()){
				if(!phones.isEmpty()){
					phone = phones.get(0);
				}
			}
		}catch(Exception ex){
			OriLog.getLogger(VcardEntityDetailPane.class).error("",ex);
		}
		
		return new String[] { dordeniaId, phone };
	}
	
	/**
	 * 获得指定键值的属性列表
	 */
	public List<ContactsProperty> getContactsProperty(ContactsVcard vcard, String propertyKey){
		// Exact match on the property type; the result is a new list, empty when nothing matches
		// and never null.
		List<ContactsProperty> list = new ArrayList<ContactsProperty>();

		for (ContactsProperty p : vcard.getProperties()) {
			if (p.getType().equals(propertyKey)) {
				list.add(p);
			}
		}
		
		return list;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// For edit, the login check is made only when a vcard is loaded; with no vcard the click
		// does nothing.
		if(e.getActionCommand().equals("edit")){
			if(vcard != null){
				if(!DordeniaUtil.isLogin()){
					DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
					return;
				}
				ContactsEditorFactory.getVcardEditor(vcard);
			}
		}else if(e.getActionCommand().equals("share")){
			// Share and set-default check login whether or not a vcard is loaded; shareCur itself
			// does nothing for a missing vcard.
			if(!DordeniaUtil.isLogin()){
				DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
				return;
			}
			shareCur();
		}else if(e.getActionCommand().equals("setdefault")){
			if(!DordeniaUtil.isLogin()){
				DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
				return;
			}
			setDefault();
		}
	}

	private void shareCur() {
    	// Without internet access, an alert is shown and nothing is shared.
    	if(!NetWorkManager.isInternetReachable()){
			ContactsAlertFactoty.alert(11, FrameUtil.getParentFrame(this));
    		return;
    	}
		
    	String id = null;
		if(vcard != null){
			id = vcard.getId();
		}
		// A vcard with a null or empty id is skipped without any message.
		if(!StringUtils.isEmpty(id)){
			ShareController shareController = new ShareController(){

				@Override
                protected void doShare(final List<OContactItem> listcontact, final String shareNote, final boolean isDordeniaCloudType, final boolean continueShare) {
	                FixedThreadPool.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							ContactsAppModel appModel = ContactsCacheManager.getAppModel();
							// Copies the controller model's vcard ids into the shared app model
							// before sharing, so the share applies to the vcard set below.
							appModel.setSelectedVcardIds(getModel().getVcardIds());
							ShareResult ret = appModel.share(listcontact, shareNote, isDordeniaCloudType);
							shareComplete(ret);
						}
					});
                }
				
			};
			List<String> vcardIds = new ArrayList<String>();
			vcardIds.add(id);
			// Sets a single-element list with this vcard's id before startShare, so doShare can
			// read it later from the model.
			shareController.getModel().setVcardIds(vcardIds);
			shareController.setLockingFrame(FrameUtil.getParentFrame(this));
			shareController.startShare();
		}
    }
	
	/**
	 * Asks for confirmation first; the default flag changes only if the user clicks OK.
	 */
	private void setDefault() {
		// Uses the app frame from ContactsCacheManager as the parent, not the pane's parent frame
		// used by the other actions.
		final OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
        OConfirmFrame confirmFrame = new OConfirmFrame("提示", 
        		parentFrame.getFrameClass(), "您确定要将此名片设为您的默认名片吗？",
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
    			false }) {

			@Override
			public void btnOkClick() {
				// After the base OK handling, sets the flag on the vcard object and then passes it
				// to ContactsProcessor.setDefaultVcard. The set-default button is not changed
				// here; its state is refreshed on the next loadEntityData.
				super.btnOkClick();
				vcard.setDefaultflag(true);
				ContactsProcessor.setDefaultVcard(vcard);
			}
        };
        // Opens the dialog and then locks it to the app frame.
        confirmFrame.open();
        confirmFrame.lockFrame(parentFrame);
    }

}
