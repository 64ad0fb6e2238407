/*
 * Holds static helpers for the contacts app. They sort contact-relation records into a JSON tree
 * grouped by month and then by person. They also turn a person seen on a record into a local
 * contact. getMonthStr picks a bucket label, and addToGroupByMonthArray finds or creates that
 * month bucket before handing the record to addToGroupByPersonArray. addPersonToContact opens a
 * choice dialog that leads either to newContact, which opens a prefilled editor, or to
 * addToExistContact, which opens a selector and a confirm and then writes ids and an alias into
 * the chosen contact's info snippet through addNameToContactAnotherName.
 */
package com.dordenia.app.contacts.common;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.widget.basic.contact.ChooseAddContactWayFrame;
import com.dordenia.app.explorer.widget.basic.contact.SelectorCallBack;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Has no fields of its own; each method works on its arguments or on app-wide state reached
 * through static accessors such as ContactsCacheManager and OISEditorProcessor.
 */
public class ContactPersonUtil {

    /**
     * 生成日期月份字符串 20XX年8月
     *
     * @param date
     * @param filterCondition
     * @return
     */
    public static String getMonthStr(Date date, ContactsFilterHelper.FilterCondition filterCondition) {

        // With no filter the label is the date's own year and month; the pattern pads the month,
        // so month 8 gives a four-digit year, 年, "08" and 月.
        if (filterCondition == null) {
            return OriDate.formatDate(date, "yyyy年MM月");
        }

        // A null option matches none of the checks below and falls through to the per-month label.
        ContactsFilterHelper.FilterOption filterOption = filterCondition.getOption();

        // For the fixed time intervals the label does not depend on the date, so every record
        // under such a filter lands in one bucket named after the option.
        if (filterOption == ContactsFilterHelper.FilterOption.TIME_INTERVAL_YESTERDAY) {
            return ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_INTERVAL_YESTERDAY);
        }

        if (filterOption == ContactsFilterHelper.FilterOption.TIME_INTERVAL_LASTMONTH) {
            return ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_INTERVAL_LASTMONTH);
        }

        if (filterOption == ContactsFilterHelper.FilterOption.TIME_INTERVAL_LASTWEEK) {
            return ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_INTERVAL_LASTWEEK);
        }

        if (filterOption == ContactsFilterHelper.FilterOption.TIME_INTERVAL_THISMONTH) {
            return ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_INTERVAL_THISMONTH);
        }

        if (filterOption == ContactsFilterHelper.FilterOption.TIME_INTERVAL_THISWEEK) {
            return ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_INTERVAL_THISWEEK);
        }

        if (filterOption == ContactsFilterHelper.FilterOption.TIME_INTERVAL_TODAY) {
            return ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_INTERVAL_TODAY);
        }

        // A custom range collapses to one bucket only when start and end give the same year-month
        // label; a range spanning two months, or one missing either end, keeps per-month labels.
        if (filterOption == ContactsFilterHelper.FilterOption.TIME_INTERVAL_CUSTOM) {
            Date start = filterCondition.getStart();
            Date end = filterCondition.getEnd();
            if (start != null && end != null) {
                String startMonth = OriDate.formatDate(start, "yyyy年MM月");
                String endMonth = OriDate.formatDate(end, "yyyy年MM月");
                if (startMonth.equals(endMonth)) {
                    return ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_INTERVAL_CUSTOM);
                }
            }
        }

        // Reached for any other option and for custom ranges that cross a month boundary.
        return OriDate.formatDate(date, "yyyy年MM月");
    }

    /**
     * The array holds objects with "month" and "personRecords", and each person entry holds
     * "personList" and "records". The bucket is chosen by exact label match on getMonthStr of the
     * record's sort time. Any exception is logged and not rethrown, so the caller carries on and
     * the record may be left out.
     */
    public static void addToGroupByMonthArray(ContactRelationInfo relInfo, JSONArray groupByMonthArray, ContactsFilterHelper.FilterCondition filterCondition) {
        try {
            String month = getMonthStr(relInfo.getSortTime(), filterCondition);
            List<ContactPerson> personList = relInfo.getPersonList();

            // 是否存在
            boolean exist = false;

            // 同月份下的记录
            int size = groupByMonthArray.length();
            // The scan stops at the first matching month, so a record is added to one bucket only.
            for (int i = 0; i < size; i++) {
                JSONObject oneMonthData = groupByMonthArray.getJSONObject(i);
                if (oneMonthData.optString("month").equals(month)) {
                    exist = true;

                    // 某人生成的数据 下逐个添加ContactRelationInfo
                    JSONArray groupByPersonArray = oneMonthData.optJSONArray("personRecords");
                    addToGroupByPersonArray(relInfo, groupByPersonArray);
                    break;
                }
            }

            // New buckets are appended, so bucket order follows the order records arrive in, not
            // calendar order.
            if (!exist) {
                JSONObject oneMonthData = new JSONObject();
                oneMonthData.put("month", month);

                JSONArray personRecords = new JSONArray();
                JSONObject onePersonRecordData = new JSONObject();
                // The Java lists are put in directly; addToGroupByPersonArray later reads them
                // back with optJSONArray(...).getList() and appends to the records list it gets.
                onePersonRecordData.put("personList", personList);
                List<ContactRelationInfo> relInfoList = new ArrayList<>();
                relInfoList.add(relInfo);

                onePersonRecordData.put("records", relInfoList);
                personRecords.put(onePersonRecordData);
                oneMonthData.put("personRecords", personRecords);

                groupByMonthArray.put(oneMonthData);
            }

        } catch (Exception e) {
            OriLog.getLogger(ContactPersonUtil.class).error(OriLog.logStack(e));
        }
    }

    /**
     * Merges a record into an existing person entry only when both the record and the entry have
     * exactly one person and those persons match by contact id or name. Otherwise it appends a new
     * entry. For example, two records each naming only A share one entry with two records, while a
     * record naming A and B always gets its own entry.
     */
    public static void addToGroupByPersonArray(ContactRelationInfo relInfo, JSONArray groupByPersonArray) throws JSONException {
        List<ContactPerson> personList = relInfo.getPersonList();

        // 是否存在
        boolean exist = false;

        // 仅在personList 只有一个人的情况下，进行分组
        if (personList.size() == 1) {
            int size = groupByPersonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject onePersonRecordData = groupByPersonArray.getJSONObject(i);
                List<ContactPerson> existPersonList = onePersonRecordData.optJSONArray("personList").getList();
                if (existPersonList.size() == 1 && personList.get(0).equalsByContactIdOrName(existPersonList.get(0))) {
                    exist = true;

                    // The record is added to the list taken from the entry, and nothing is written
                    // back into the JSON object.
                    List<ContactRelationInfo> records = onePersonRecordData.optJSONArray("records").getList();
                    records.add(relInfo);
                    break;
                }
            }
        }

        if (!exist) {
            JSONObject onePersonRecordData = new JSONObject();
            onePersonRecordData.put("personList", personList);
            List<ContactRelationInfo> relInfoList = new ArrayList<>();
            relInfoList.add(relInfo);

            onePersonRecordData.put("records", relInfoList);
            groupByPersonArray.put(onePersonRecordData);
        }
    }

    /**
     * Returns the first cached person whose non-empty contact id equals contactId, or null when
     * the list is null, empty or has no match.
     */
    public static ContactPerson getPersonForInfoByContactId(String contactId) {

        List<ContactPerson> allHasInfoPersons = ContactsCacheManager.getAppModel().getAllPersonsForFile();

        if (allHasInfoPersons != null && allHasInfoPersons.size() > 0) {
            for (ContactPerson contactPerson : allHasInfoPersons) {
                if (!StringUtils.isEmpty(contactPerson.getContactId()) && contactId.equals(contactPerson.getContactId())) {
                    return contactPerson;
                }
            }
        }

        return null;
    }

    /**
     * 新建联系人
     *
     * @param contactPerson
     */
    public static void newContact(ContactPerson contactPerson) {
        // 进去页面新建联系人
        Map<String, Object> obj = new HashMap<>();

        // The contact is only built here and not saved; the editor opened below receives it as its
        // data.
        ContactsContact contact = new ContactsContact();

        // 导入名称
        contact.setName(contactPerson.getName());

        // 导入天工
        List<ContactWay> contactWayList = contactPerson.getContactWays();
        if (contactWayList != null && !contactWayList.isEmpty()) {
            // Only CYDOWCLOUD ways are imported, each account becoming one default cydowid
            // property; other channels are ignored.
            for (ContactWay contactWay : contactWayList) {
                ChannelType channelType = contactWay.getChannelType();
                List<String> accountList = contactWay.getAccounts();
                if (channelType == ChannelType.CYDOWCLOUD) {
                    accountList.forEach(acount -> {
                        contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID_DEFAULT, acount));
                    });
                }
            }
        }

        // The editor is opened through the OriContacts app action with the app frame as lockFrame
        // and showInApp false.
        obj.put("lockFrame", ContactsCacheManager.getAppFrame());
        obj.put("data", contact);
        obj.put("showInApp", false);
        OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[]{obj}, false);
    }

    /**
     * 添加名称到联系人
     * 导入cydowid
     * 导入别名
     *
     * @param contactPerson 操作Info上人员
     * @param selectContact 选择的本地联系人
     * @return 是否处理成功
     */
    private static boolean addNameToContactAnotherName(ContactPerson contactPerson, ContactsContact selectContact) {
        // Returns false only when the contact's info snippet cannot be loaded. It returns true
        // both when the names already match, in which case nothing is saved, and after the snippet
        // is updated.
        String editName = contactPerson.getName();
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(selectContact.getInfoId(), "", false);
        if (infoSnippet == null) {
            return false;
        }

        // 名字相同 不操作
        if (editName.equals(selectContact.getShowName())) {
            return true;
        }

        // 导入天工
        List<ContactWay> contactWayList = contactPerson.getContactWays();
        if (contactWayList != null && !contactWayList.isEmpty()) {
            // The stored cydowid is a single string that is turned into a list, extended with new
            // CYDOWCLOUD accounts while skipping ones already present, and joined with ",". For
            // example, stored ids a and b plus accounts b and c give the list a, b, c.
            String cydowid = (String) infoSnippet.getMainstruct().get("cydowid");
            List<String> cydowidList = null;
            if (cydowid != null && !cydowid.trim().isEmpty()) {
                cydowidList = Utils.changeStringToList(cydowid);
            } else {
                cydowidList = new ArrayList<>();
            }

            for (ContactWay contactWay : contactWayList) {
                ChannelType channelType = contactWay.getChannelType();
                List<String> accountList = contactWay.getAccounts();
                if (channelType == ChannelType.CYDOWCLOUD) {
                    for (String acount : accountList) {
                        if (!cydowidList.contains(acount)) {
                            cydowidList.add(acount);
                        }
                    }
                }
            }

            // The field is written only when the merged list has at least one id, so a snippet
            // without cydowid stays without it when no accounts are added.
            if (!cydowidList.isEmpty()) {
                cydowid = Utils.changeListToString(cydowidList, "", ",");
                infoSnippet.getMainstruct().put("cydowid", cydowid);
            }
        }

        // 导入别名
        List<String> anotherNameList = (List<String>) infoSnippet.getMainstruct().get("anothernames");
        // A missing alias list is created and put into the main struct first, so the add below
        // reaches the saved snippet.
        if (anotherNameList == null) {
            anotherNameList = new ArrayList<>();
            infoSnippet.getMainstruct().put("anothernames", anotherNameList);
        }

        // The snippet is saved also when the name is already an alias, so merged account ids are kept.
        if (!anotherNameList.contains(editName)) {
            anotherNameList.add(editName);
        }
        OISEditorProcessor.updateInfoSnippet(infoSnippet);

        return true;
    }

    /**
     * 添加到已存在的联系人
     *
     * @param contactPerson
     */
    public static void addToExistContact(ContactPerson contactPerson) {
        // Opens the selector in mode 4 with closeAfterCallBack false; the callback closes the
        // selector itself through source.close().
        String editName = contactPerson.getName();

        Map<String, Object> obj = new HashMap<>();
        obj.put("mode", 4);
        obj.put("closeAfterCallBack", false);

        // 处理选择回调
        SelectorCallBack callBack = new SelectorCallBack() {
            // 选中回调
            public void getSelectedData(OBaseFrame source, Object data) {
                ContactsContact selectContact = (ContactsContact) data;
                // A null selection does nothing and leaves the selector open.
                if (selectContact != null) {
                    // 名字相同 不操作
                    if (editName.equals(selectContact.getShowName())) {
                        source.close();
                    } else {

                        // The format receives the person's name first and the selected contact's
                        // show name second.
                        String confirmTip = String.format(UIAdapterUtil.getInstance().getLocalString("OContactEditor_Choose_AddContact_AddToExist_Confirm"),
                                editName, selectContact.getShowName());

                        OConfirmFrame confirm = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                                ContactsCacheManager.getAppFrame().getFrameClass(), confirmTip, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
                            // On OK the merge runs before the selector is closed; its boolean
                            // result is not checked here.
                            public void btnOkClick() {
                                super.btnOkClick();

                                // 进行处理
                                ContactPersonUtil.addNameToContactAnotherName(contactPerson, selectContact);

                                // 关闭选择框
                                source.close();
                            }
                        };

                        // The confirm is opened and then locked to the selector frame, the same
                        // open-then-lock order addPersonToContact uses with the app frame.
                        confirm.open();
                        confirm.lockFrame(source);
                    }

                }
            }

        };
        obj.put("callback", callBack);

        obj.put("lockFrame", ContactsCacheManager.getAppFrame());
        obj.put("showInApp", false);
        OAppManager.getInstance().execAction("OriContacts", "openContactsSelector", new Object[]{obj}, false);
    }

    /**
     * 添加成联系人
     *
     * @param contactPerson
     */
    public static void addPersonToContact(ContactPerson contactPerson) {
        OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
        // 弹出添加到联系人对话框
        ChooseAddContactWayFrame chooseFrame = new ChooseAddContactWayFrame(parentFrame.getFrameClass(), false);
        // Yes closes the dialog and dispatches on the selected command string;
        // "mergeSameNameContact" does nothing, and unknown commands are ignored.
        chooseFrame.getBtnYes().addActionListener(ace -> {
            chooseFrame.close();
            String command = chooseFrame.getSelectedData().toString();
            if (command.equals("newContact")) {
                ContactPersonUtil.newContact(contactPerson);
            } else if (command.equals("mergeSameNameContact")) {
                // 暂不处理
            } else if (command.equals("addToExistContact")) {
                ContactPersonUtil.addToExistContact(contactPerson);
            }
        });

        chooseFrame.getBtnNo().addActionListener(ace -> {
            chooseFrame.close();
        });

        // The dialog follows the parent frame into window mode when the parent is shown in a
        // window.
        if (parentFrame.isShowInWindow()) {
            chooseFrame.setShowInWindow(true);
        }

        chooseFrame.open();
        chooseFrame.lockFrame(parentFrame);
    }

    /*
     * 获取自定义关系和主从关系的目标infoId
     */
    public static List<String> getRelationInfoidList(String isid) {
        // Returns null rather than an empty list when the info has no relations. Otherwise it
        // returns the target ids of user-defined and primary-slavery relations in relation order,
        // with duplicates kept, and this list may be empty.
        List<Relation> isRelations = OISEditorProcessor.getIsRelations(isid);
        if (isRelations == null || isRelations.isEmpty()) {
            return null;
        }

        List<String> infoidList = isRelations.stream()
                .filter(rel -> rel.getType().equals(RelationType.USER_DEFINED) || rel.getType().equals(RelationType.PRIMARY_SLAVERY))
                .map(rel -> rel.getTgtInfoId()).collect(Collectors.toList());

        return infoidList;
    }

    /**
     * 判断record是否创建联系人时的初始记录
     *
     * @param contactId 联系人的Id
     * @param infoId    记录的Id
     * @return 是否是初始记录
     */
    public static boolean isInitialRecord(String contactId, String infoId) {
        // Returns true only when both ids are non-empty and the cached contact's initial record id
        // equals infoId.
        if (!StringUtils.isEmpty(contactId) && !StringUtils.isEmpty(infoId)) {
            ContactsContact contact = ContactsCacheManager.getAppModel().getContact(contactId);
            String initialRecordId = contact.getInitialrecordid();
            if (!StringUtils.isEmpty(initialRecordId) && initialRecordId.equals(infoId)) {
                return true;
            }
        }
        return false;
    }

}
