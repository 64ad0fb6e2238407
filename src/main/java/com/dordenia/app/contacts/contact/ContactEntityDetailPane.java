/*
 * Shows one contact's details as labelled rows and offers edit and share actions from the toolbar.
 * loadEntityData keeps the given ContactsContact and clears earlier rows. It then adds a row
 * through the inherited addKeyValueData for each filled field, in a fixed order from goods name
 * down to remarks. Private helpers pick properties by type, format the first social record, join
 * group names and count the days to the next birthday. actionPerformed reads the stored contact to
 * open the editor or start a share, each behind a login check, and the share itself runs on a
 * thread pool.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.BaseEntityDetailPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.edit.ContactsEditorUtil;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

/**
 *
 * 联系人详情页面
 * 
 */
public class ContactEntityDetailPane extends BaseEntityDetailPane {

	/**
	 * Contact last passed to loadEntityData; null until then, and while null the edit action does
	 * nothing and sharing stops before any controller is built.
	 */
	private ContactsContact contact;

	/**
	 * Both buttons send their events to this pane; the action commands "edit" and "share" are what
	 * actionPerformed branches on.
	 */
	public ContactEntityDetailPane() {
		super();
		OToolBarButton editBtn = ContactsComUtil.createToolBarButton(
                adapterUtil.getLocalString("Contacts_Label_Edit"),
				adapterUtil.getLocalImage("contacts/detail/edit.png"));
		editBtn.setActionCommand("edit");
		editBtn.addActionListener(this);
		toolBar.addItem(editBtn, SwingConstants.RIGHT);
		
		// Three images are passed for the share button, the first two the same picture and the
		// third the disabled variant, unlike the single image given to the edit button.
		Image[] images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/detail/share.png");
		images[1] = adapterUtil.getLocalImage("/contacts/detail/share.png");
		images[2] = adapterUtil.getLocalImage("/contacts/detail/share_disabled.png");
		// The editBtn variable is reused for the share button; the edit button is already on the
		// toolbar, so nothing is lost.
		editBtn = ContactsComUtil.createToolBarButton(
       			 adapterUtil.getLocalString("Contacts_Share_Btn_Share"), images);
		editBtn.setActionCommand("share");
		editBtn.addActionListener(this);
		toolBar.addItem(editBtn, SwingConstants.RIGHT, 2 * space);
	}
	
	@Override
	public void loadEntityData(Object data){
		if(data != null && data instanceof ContactsContact) {
			this.contact = (ContactsContact) data;
			// Rows are cleared first so a second load replaces the list rather than appending to
			// it.
			clearKeyValueData();
			
			String keyName, keyValue;
			String tmpPhone, tmpDordeniaId;
			// haskey records whether any row was added, so the placeholder row at the end appears
			// only for an empty contact.
			boolean haskey = false;
			int maxKeyLength = 0, tmpLength = 0;
			keyValue = contact.getGoodsName();
			if (!StringUtils.isEmpty(keyValue)){
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_goodsname");
				addKeyValueData(keyName, keyValue, 1);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}
			keyValue = contact.getDepartment();
			if (!StringUtils.isEmpty(keyValue)){
			    keyName = adapterUtil.getLocalString("Contacts_Editor_Label_department");
			    // A contact whose type equals "1151" gets a different label for the same
			    // department value.
			    if("1151".equals(contact.getType()))
			    {
                    keyName = adapterUtil.getLocalString("Contacts_Editor_Label_department1");
			    }
				addKeyValueData(keyName, keyValue, 1);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}
			keyValue = contact.getPosition();
			if(!StringUtils.isEmpty(keyValue)) {
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_position");
				addKeyValueData(keyName, keyValue, 1);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}	
			
			// 出生日期
			if(contact.getBirthday() != null) {
				String birthDay = null;
				boolean isLunar = false;
				// The lunar branch is taken only when the calendar type matches
				// CalendarType.LUNAR; a null or any other type falls through to solar formatting
				// with the pattern from MessageCenter_All_Format.
				if(contact.getCalendarType() != null && contact.getCalendarType().equals(CalendarType.LUNAR.getValue())) {
					birthDay = ChineseCalendarUtils.solarToLunar(contact.getBirthday());
					isLunar = true;
				} else {
					// 默认为公历
					SimpleDateFormat df = new SimpleDateFormat(adapterUtil.getGlobalString("MessageCenter_All_Format"));
					birthDay = df.format(contact.getBirthday());
					isLunar = false;
				}
				// 生日提醒计算
				long remindDay = calculateDayToBirthday(contact.getBirthday(), isLunar);
				String temp = adapterUtil.getLocalString("Contacts_Contact_Detail_Birthday_Post");
				// The day count is substituted into the localized template with String.format and
				// appended straight after the date text.
				keyValue = birthDay + String.format(temp, remindDay);
				
				keyName = adapterUtil.getLocalString("Contacts_Detail_Key_Birthday");
				addKeyValueData(keyName, keyValue, 1);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}

			// 电话号码和 Dordenia ID
			List<ContactsProperty> tmp = getPhoneAndDordeniaIds(this.contact);
			// getPhoneAndDordeniaIds returns only the three phone types and the Dordenia ID type,
			// so the else branch below sees phone properties only.
			if (!tmp.isEmpty()) {
			    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
			    for (ContactsProperty cp : tmp) {
			        Map<String, String> m = new HashMap<String, String>();
			        // Dordenia ID entries get the mobile label and an empty value, with the ID under
			        // "lazy". The phone row below is then skipped for them and only the Dordenia ID
			        // row is added, unless moveDordeniaIdToPhone changes the map.
			        if (cp.getType().contains("cydowid")) {
                        m.put("key", ContactsEditorUtil.getProShowType("phone.mobile"));
                        m.put("value", "");
                        m.put("lazy", cp.getValue());
                        mapList.add(m);
			        } else {
			            m.put("key", ContactsEditorUtil.getProShowType(cp.getType()));
                        m.put("value", cp.getValue());
                        if (cp.getType().contains("phone")) {
                            mapList.add(m);
                        }
			        }
			    }
			    // The list is rearranged here, before any row is built, so the loop below works on
			    // the result.
			    ContactsEditorUtil.moveDordeniaIdToPhone(mapList, true);
			    keyName = "";
			    String keyDordeniaName = adapterUtil.getLocalString("Contacts_Editor_Label_cydowid");
			    tmpPhone = null;
			    tmpDordeniaId = null;
				// Each map can yield up to two rows: a phone row labelled with its key plus a
				// full-width colon, and a Dordenia ID row under one shared label.
				for (Map<String, String> m : mapList) {
				    tmpPhone = m.get("value");
				    tmpDordeniaId = m.get("lazy");
				    keyName = m.get("key");
				    
					if (!StringUtils.isEmpty(tmpPhone)) {
						addKeyValueData(keyName + "：", tmpPhone, 1);
						
						haskey = true;
						// The width is measured on the key without the colon that the row label
						// carries.
						tmpLength = adapterUtil.getStringW(contentFont, keyName);
						maxKeyLength = Math.max(tmpLength, maxKeyLength);
					}
					
					if (!StringUtils.isEmpty(tmpDordeniaId)) {
						addKeyValueData(keyDordeniaName, tmpDordeniaId, 1);
						
						haskey = true;
						tmpLength = adapterUtil.getStringW(contentFont, keyDordeniaName);
						maxKeyLength = Math.max(tmpLength, maxKeyLength);
					}
                }
            }
			
			// 邮箱
			tmp = getMails(this.contact);
			if(!tmp.isEmpty()) {
				keyName = "";
				keyValue = "";
				for(ContactsProperty cp : tmp) {
					if(cp.getType().equals(ContactsProperty.EMAIL_WORK)) {
						keyName = ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_WORK);
						keyValue = cp.getValue();
					} else if(cp.getType().equals(ContactsProperty.EMAIL_PERSONAL)) {
						keyName = ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_PERSONAL);
						keyValue = cp.getValue();
					} else {
						// Any other type is skipped so that keyName and keyValue from a previous
						// pass are never reused.
						continue;
					}
					if(!StringUtils.isEmpty(keyValue)) {
						addKeyValueData(keyName + "：", keyValue, 1);
						
						haskey = true;
						tmpLength = adapterUtil.getStringW(contentFont, keyName);
						maxKeyLength = Math.max(tmpLength, maxKeyLength);
					}
				}
			}
			
			// 地址
			tmp = getAddresses(this.contact);
			if(!tmp.isEmpty()) {
				keyName = "";
				keyValue = "";
				for(ContactsProperty cp : tmp) {
					if(cp.getType().equals(ContactsProperty.ADDRESS_WORK)) {
						keyName = ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_WORK);
						keyValue = cp.getValue();
					} else if(cp.getType().equals(ContactsProperty.ADDRESS_HOME)) {
						keyName = ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME);
						keyValue = cp.getValue();
					} else {
						continue;
					}
					
					if(!StringUtils.isEmpty(keyValue)) {
						addKeyValueData(keyName + "：", keyValue, 3);
						
						haskey = true;
						tmpLength = adapterUtil.getStringW(contentFont, keyName);
						maxKeyLength = Math.max(tmpLength, maxKeyLength);
					}
				}
			}
			
			// 城市
			tmpPhone = contact.getCity();
			tmpDordeniaId = contact.getDistrict();
			// The row depends on the city alone; the district may be empty and is still handed to
			// getShowCityDistrict.
			if (!StringUtils.isEmpty(tmpPhone)) {
			    keyName = adapterUtil.getLocalString("Contacts_Detail_Key_City");
                addKeyValueData(keyName, ProvinceCityUtils.getShowCityDistrict(tmpPhone, tmpDordeniaId, ""), 1);
                
                haskey = true;
                tmpLength = adapterUtil.getStringW(contentFont, keyName);
                maxKeyLength = Math.max(tmpLength, maxKeyLength);
            }
			
			// 分组
			keyValue = getContactGroups(this.contact);
			if(!StringUtils.isEmpty(keyValue)){
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_groups");
				addKeyValueData(keyName, keyValue, 1);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}
			
			// 初次社交记录
			keyValue = contact.getInitialrecordid();
			if(!StringUtils.isEmpty(keyValue)){
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_firstsocialrecord");
				// The stored value is an id; it is replaced by the formatted record, and an id
				// that cannot be resolved gives "" and no row.
				keyValue = getInitRecord(keyValue);
				if(!StringUtils.isEmpty(keyValue)) {
					addKeyValueData(keyName, keyValue, 1);
					
					haskey = true;
					tmpLength = adapterUtil.getStringW(contentFont, keyName);
					maxKeyLength = Math.max(tmpLength, maxKeyLength);
				}
			}
			
			// 类型
			keyValue = contact.getType();
			if(!StringUtils.isEmpty(keyValue)) {
				// The raw type code is turned into a node, and the row shows the node's name; an
				// unknown code yields null and no row.
				Percnode percnode = OISEditorProcessor.getPercNode("", keyValue, false, false);
				if (percnode != null) {
					keyName = adapterUtil.getLocalString("Contacts_Detail_Key_Type");
					addKeyValueData(keyName, percnode.getName(), 1);
					
					haskey = true;
					tmpLength = adapterUtil.getStringW(contentFont, keyName);
					maxKeyLength = Math.max(tmpLength, maxKeyLength);
				}
			}
			
			// 重要性
			keyValue = contact.getImportance();
			if(!StringUtils.isEmpty(keyValue)){
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_importance");
				// Importance, gender, marital status and child status all store codes that are
				// translated first, and a code with an empty translation adds no row.
				keyValue = ContactsDataTransUtil.transImportance(keyValue);
				if(!StringUtils.isEmpty(keyValue)) {
					addKeyValueData(keyName, keyValue, 1);
					
					haskey = true;
					tmpLength = adapterUtil.getStringW(contentFont, keyName);
					maxKeyLength = Math.max(tmpLength, maxKeyLength);
				}
			}
			
			// 别名
			keyValue = contact.getAnotherNames();
			if(!StringUtils.isEmpty(keyValue)){
				try {
					// Other names are stored as JSON array text, so ["Tom","Tommy"] shows as
					// "Tom,Tommy" with a plain comma, unlike the full-width comma between groups.
					List anotherNames = new JSONArray(keyValue).getList();
					if(anotherNames != null && !anotherNames.isEmpty()) {
						keyValue = StringUtils.join(anotherNames, ",");
						keyName = adapterUtil.getLocalString("Contacts_Editor_Label_anothernames");
						addKeyValueData(keyName, keyValue, 1);
						
						haskey = true;
						tmpLength = adapterUtil.getStringW(contentFont, keyName);
						maxKeyLength = Math.max(tmpLength, maxKeyLength);
					}
				} catch (JSONException e2) {
					// Text that fails to parse is logged and the row is left out; the rest of the
					// page still loads.
					OriLog.getLogger(ContactEntityDetailPane.class).error(OriLog.logStack(e2));
				}
			}
			
			// 性别
			keyValue = contact.getGender();
			if(!StringUtils.isEmpty(keyValue)) {
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_gender");
				keyValue = ContactsDataTransUtil.transGender(keyValue);
				if(!StringUtils.isEmpty(keyValue)) {
					addKeyValueData(keyName, keyValue, 1);
					
					haskey = true;
					tmpLength = adapterUtil.getStringW(contentFont, keyName);
					maxKeyLength = Math.max(tmpLength, maxKeyLength);
				}
			}
			
			// 婚否
			keyValue = contact.getMaritalStatus();
			if(!StringUtils.isEmpty(keyValue)) {
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_maritalstatus");
				keyValue = ContactsDataTransUtil.transMaritalStatus(keyValue);
				if(!StringUtils.isEmpty(keyValue)) {
					addKeyValueData(keyName, keyValue, 1);
					
					haskey = true;
					tmpLength = adapterUtil.getStringW(contentFont, keyName);
					maxKeyLength = Math.max(tmpLength, maxKeyLength);
				}
			}
			
			// 有无子女
			keyValue = contact.getChildStatus();
			if(!StringUtils.isEmpty(keyValue)) {
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_childstatus");
				keyValue = ContactsDataTransUtil.transChildStatus(keyValue);
				if(!StringUtils.isEmpty(keyValue)) {
					addKeyValueData(keyName, keyValue, 1);
					
					haskey = true;
					tmpLength = adapterUtil.getStringW(contentFont, keyName);
					maxKeyLength = Math.max(tmpLength, maxKeyLength);
				}
			}
			
			// 公司网址
			keyValue = contact.getComWebsite();
			if(!StringUtils.isEmpty(keyValue)){
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_comwebsite");
				addKeyValueData(keyName, keyValue, 1);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}
			
			// 兴趣爱好
			keyValue = contact.getInterests();
			if(!StringUtils.isEmpty(keyValue)){
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_interests");
				addKeyValueData(keyName, keyValue, 1);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}
			
			// 备注
			keyValue = contact.getRemarks();
			if(!StringUtils.isEmpty(keyValue)){
				keyName = adapterUtil.getLocalString("Contacts_Editor_Label_remarks");
				addKeyValueData(keyName, keyValue, 3);
				
				haskey = true;
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}
			
			// With no filled field the page shows a single placeholder key with an empty value
			// instead of an empty list.
			if(!haskey) {
				keyName = adapterUtil.getLocalString("Contacts_Detail_Key_Null");
				addKeyValueData(keyName, "", 1);
				
				tmpLength = adapterUtil.getStringW(contentFont, keyName);
				maxKeyLength = Math.max(tmpLength, maxKeyLength);
			}
		}
	}

	/**
	 * Matches types exactly and keeps property order; every property the contact returns is
	 * expected to have a non-null type.
	 */
	private List<ContactsProperty> getPhoneAndDordeniaIds(ContactsContact contactsContact) {
		List<ContactsProperty> properties = new ArrayList<ContactsProperty>();
		for(ContactsProperty cp : contactsContact.getProperties()) {
			if(cp.getType().equals(ContactsProperty.CYDOWID_DEFAULT)
					|| cp.getType().equals(ContactsProperty.PHONE_MOBILE)
					|| cp.getType().equals(ContactsProperty.PHONE_WORK)
					|| cp.getType().equals(ContactsProperty.PHONE_HOME)) {
				properties.add(cp);
			}
		}
		return properties;
	}
	
	/**
	 * Same filter as the phone helper, limited to the work and personal email types.
	 */
	private List<ContactsProperty> getMails(ContactsContact contactsContact) {
		List<ContactsProperty> properties = new ArrayList<ContactsProperty>();
		for(ContactsProperty cp : contactsContact.getProperties()) {
			if(cp.getType().equals(ContactsProperty.EMAIL_WORK)
					|| cp.getType().equals(ContactsProperty.EMAIL_PERSONAL)) {
				properties.add(cp);
			}
		}
		return properties;
	}
	
	/**
	 * Same filter again, limited to the work and home address types.
	 */
	private List<ContactsProperty> getAddresses(ContactsContact contactsContact) {
		List<ContactsProperty> properties = new ArrayList<ContactsProperty>();
		for(ContactsProperty cp : contactsContact.getProperties()) {
			if(cp.getType().equals(ContactsProperty.ADDRESS_WORK)
					|| cp.getType().equals(ContactsProperty.ADDRESS_HOME)) {
				properties.add(cp);
			}
		}
		return properties;
	}
	
	/**
	 * Builds "time address" from the cached info's main structure; it returns "" when the info is
	 * not in the cache, the snippet or its structure is null, or both parts are missing.
	 */
	private String getInitRecord(String infoId) {
		String tmp = "";
		
		// The cache check comes first, so getInfoSnippet is reached only for infos already cached.
		if(OISEditorProcessor.selectInfoFromCache(infoId) == null) {
			return tmp;
		}
		
		InfoSnippet snippet = OISEditorProcessor.getInfoSnippet(infoId, "", false);
		if(snippet != null) {
			if(snippet.getMainstruct() != null) {
				// 时间
				Date eventtime = (Date) snippet.getMainstruct().get("eventtime");
				if(eventtime != null) {
					tmp = OriDate.formatDate(eventtime, UIAdapterUtil.getInstance().getGlobalString("DateTime_View_Festival_FullFormat"));
				}
				// 地址
				String labeladdress = (String) snippet.getMainstruct().get("labeladdress");
				// With no event time but an address, the result starts with the space, as "
				// address".
				if(labeladdress != null && !labeladdress.trim().isEmpty()) {
					tmp += " " + labeladdress;
				}
			}
		}
		
		return tmp;
	}
	
	/**
	 * Each name is followed by a full-width comma and the last one is cut off, so groups A and B
	 * give "A，B，" and then "A，B".
	 */
	private String getContactGroups(ContactsContact contactsContact) {
		String tmp = "";
		List<ContactsGroup> groups = ContactsCacheManager.getAppModel().getContactsGroups(contactsContact);
		if(groups != null && !groups.isEmpty()) {
			for(ContactsGroup group : groups) {
				tmp += group.getName() + "，";
			}
			if(!tmp.isEmpty()) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
		}
		
		return tmp;
	}
	
	/**
	 * Both today and the next birthday are cut to local midnight before subtracting, so the result
	 * counts whole days: 0 when the birthday is today, 3 when it falls three days on.
	 */
	private long calculateDayToBirthday(Date bd, boolean isLunar) {
		long cntByDay = 24 * 60 * 60 * 1000;
		
		// 当前时间
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long cdate = calendar.getTimeInMillis();
		
		// 下一个生日
		Date nbd = calculateNextDate(bd, isLunar);
		calendar.setTime(nbd);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long nbdlong = calendar.getTimeInMillis();
		
		return (nbdlong - cdate) / cntByDay;
	}
	
	/**
	 * 计算下一个生日
	 */
	private Date calculateNextDate(Date bd, boolean isLunar) {
		
		Date queryTime = bd;
		Date currentTime = new Date();
		
		int queryYear = 0;
		int curYear = 0;
		// Lunar birthdays count years in the lunar calendar, so both the start and end of the loop
		// are lunar years.
		if(isLunar) {
			queryYear = ChineseCalendarUtils.getLunarYear(queryTime);
			curYear = ChineseCalendarUtils.getLunarYear(currentTime);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(queryTime);
			queryYear = calendar.get(Calendar.YEAR);
			
			calendar.setTime(currentTime);
			curYear = calendar.get(Calendar.YEAR);
		}
		
		long cntByDay = 24 * 60 * 60 * 1000;
		Date realDate = queryTime;
		
		// The bound curYear + 2 lets the loop reach next year's birthday when this year's has
		// already passed.
		for(int i = queryYear; i < curYear + 2; i++) {
			realDate = queryTime;
			if(isLunar) {
				// Each pass starts again from the original birthday and converts it to the solar
				// date for lunar year i.
				realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, i);
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(realDate);
				// Adding the year difference keeps month and day; a leap-day birthday lands on the
				// month's last day in a year without one.
				calendar.add(Calendar.YEAR, i - calendar.get(Calendar.YEAR));
				realDate = calendar.getTime();
			}
			
			// Day numbers come from dividing epoch milliseconds shifted by the local zone offset
			// by 86,400,000, so they count local days.
			long realDayNumber = (realDate.getTime() + TimeZone.getDefault().getOffset(realDate.getTime())) / cntByDay;
			long nowMillis = System.currentTimeMillis();
			long curDayNumber = (nowMillis + TimeZone.getDefault().getOffset(nowMillis)) / cntByDay;
			// A difference of zero counts, so a birthday falling today is returned rather than
			// next year's.
			if(realDayNumber - curDayNumber >= 0) {
				break;
			}
		}
		
		return realDate;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Edit needs a loaded contact and a login; without a login the login frame is shown and
		// the editor is not opened.
		if (e.getActionCommand().equals("edit")) {
            if (this.contact != null) {
            	if(!DordeniaUtil.isLogin()) {
            		DordeniaUtil.showLoginFrame(FrameUtil
							.getParentFrame(this));
					return;
            	}
            	
            	ContactsEditorFactory.getContactEditor(this.contact, ContactsEditorFactory.FROM_APP, true);
            }
		} else if (e.getActionCommand().equals("share")) {
		    
            // Share checks login before anything else, even with no contact loaded; shareCur then
            // checks the network and the contact id.
            if (!DordeniaUtil.isLogin()) {
                DordeniaUtil.showLoginFrame(FrameUtil
                        .getParentFrame(this));
                return;
            }
            
            shareCur();
        }
	}
	
	/**
	 * 共享当前联系人
	 */
	private void shareCur() {
        // Without internet an alert is shown against the parent frame and no controller is
        // created.
        if (!NetWorkManager.isInternetReachable()) {
            ContactsAlertFactoty.alert(11,
                    FrameUtil.getParentFrame(this));
            return;
        }
        
        String curId = null;
        if (this.contact != null) {
            curId = this.contact.getId();
        }
        
        // A contact with a null or empty id cannot be shared, so the method returns quietly.
        if (StringUtils.isEmpty(curId)) {
            return;
        }
        
        // doShare is overridden to run the share on FixedThreadPool rather than on the calling
        // thread, handing the outcome to shareComplete when it finishes.
        ShareController sc = new ShareController() {
            @Override
            protected void doShare(final List<OContactItem> listcontact, final String shareNote,
                    final boolean isDordeniaCloudType, boolean continueShare) {
                
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsAppModel appModel = ContactsCacheManager
                                .getAppModel();
                        // The selected ids are taken from the controller's model, which holds only
                        // this contact's id, and are set on the app model before share is called.
                        appModel.setSelectedContactIds(getModel().getContactIds());
                        ShareResult ret = appModel.share(listcontact, shareNote, isDordeniaCloudType);
                        shareComplete(ret);
                    }
                });
            }
        };
        
        // The controller's model is given a one-item list holding only this contact's id.
        List<String> ids = new ArrayList<String>();
        ids.add(curId);
        sc.getModel().setContactIds(ids);
        
        // The locking frame is set before startShare so the parent window is known when sharing
        // begins.
        sc.setLockingFrame(FrameUtil.getParentFrame(this));
        sc.startShare();
    }

}
