package com.dordenia.app.contacts.main.search;

import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.data.person.PersonSourceTypeEnum;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class ContactsSearchHelper {
    /**
     * Passed to String.split as a regex of one space, so only plain spaces separate keywords; tabs
     * stay inside a keyword and runs of spaces yield empty tokens that splitKeywords drops.
     */
    public static final String KEY_SEP = " ";
    /*联系人夹*/

    /**
     * 搜索联系人
     *
     * @param keywords
     * @param allContacts
     * @param hitValueMap
     * @return
     */
    public static List<ContactsContact> doSearchInContact(List<String> keywords,
                                                          List<ContactsContact> allContacts,
                                                          Map<ContactsContact, Map> hitValueMap) {
        // A new list is always returned, so the input list is never changed. hitValueMap must be
        // non-null whenever keywords are given and some contact fills a slot.
        List<ContactsContact> result = new ArrayList<ContactsContact>();
        if (allContacts == null || allContacts.isEmpty()) return result;
        //如果未输入关键字
        if (keywords == null || keywords.isEmpty()) {
            result.addAll(allContacts);
            return result;
        }

        for (ContactsContact contact : allContacts) {//所有的联系人
            boolean match = true;
            // One slot array is shared by all keywords for this contact, and match only fills
            // empty slots, so the earliest keyword to hit a slot keeps it. Slots 0 to 5 mean
            // company, work address, home address, position, city and district, and remarks.
            Map[] array = new Map[10];
            for (String key : keywords) {//所有的key  逐个比较匹配  只要有一个key未匹配上 则跳出
                if (!match(key, contact, array)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                result.add(contact);
                // Takes the lowest filled slot. With keywords "li" and "road", suppose "li" hits
                // only the name and "road" hits the work address: the name records nothing and
                // arr[1] becomes the entry. A contact that hit only on name, goods name or phone
                // gets no hitValueMap entry.
                for (Map hitMap : array) {//去除多余的匹配关键词
                    if (hitMap != null && !StringUtils.isEmpty(hitMap.get("value").toString())) {
                        hitValueMap.put(contact, hitMap);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches on group name only, with no hit snippets. The whole tree is searched whatever the
     * parent result, so output is flat in pre-order: a matching parent comes before its matching
     * descendants. With no keywords only the top-level list is returned, and children are not
     * flattened in.
     */
    public static List<GroupItem> doSearchInGroup(List<String> keywords,
                                                  List<GroupItem> allGroup) {
        List<GroupItem> result = new ArrayList<GroupItem>();
        if (allGroup == null || allGroup.isEmpty()) return result;
        //如果未输入关键字
        if (keywords == null || keywords.isEmpty()) {
            result.addAll(allGroup);
            return result;
        }

        for (GroupItem groupItem : allGroup) {//所有的分组
            boolean match = true;
            for (String key : keywords) {//所有的key  逐个比较匹配  只要有一个key未匹配上 则跳出
                if (!match(key, groupItem)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                result.add(groupItem);
            }
            //子分组同样参与搜索
            if (groupItem.getChildGroupList() != null && !groupItem.getChildGroupList().isEmpty()) {
                // The child list is copied before the recursive call, so the recursion works on
                // its own list.
                List<GroupItem> childGroup = new ArrayList<GroupItem>(groupItem.getChildGroupList());
                result.addAll(doSearchInGroup(keywords, childGroup));
            }
        }
        return result;
    }

    /**
     * 匹配联系人结果集
     *
     * @param key
     * @param contact
     * @param arr
     * @return
     */
    private static boolean match(String key, ContactsContact contact, Map[] arr) {
        // Works in two phases. Name, goods name and phone-like properties only set isHit and
        // record no snippet. After that, company, work address, home address, position, city and
        // district, and remarks are checked in that order. The hitValue gate lets only the first
        // of these that contains the key be recorded in its slot. Case is ignored by upper-casing
        // both sides.
        boolean isHit = false;
        String fieldValue = contact.getName();
        if (!isHit && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//姓名
            isHit = true;
        }

        fieldValue = contact.getGoodsName();
        if (!isHit && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {
            isHit = true;
        }

        // getProperties() is dereferenced directly, so a contact with a null property list throws
        // NullPointerException here.
        List<ContactsProperty> properties = contact.getProperties();
        if (!isHit && !properties.isEmpty())
            for (ContactsProperty property : properties) {
                String type = property.getType();
                String value = property.getValue();

                // For the three phone types, dashes are removed from the key, so "138-0000"
                // matches a stored "1380000". A key made only of dashes, such as "--", would
                // become empty, so the original key is kept instead.
                String tempKey = key;
                if ((type.equals(ContactsProperty.PHONE_WORK) || type.equals(ContactsProperty.PHONE_MOBILE) || type.equals(ContactsProperty.PHONE_HOME))) {//电话  去掉检索条件中的分隔符"-"后再匹配
                    if (key.contains("-")) {
                        tempKey = key.replaceAll("-", "");
                        if (StringUtils.isEmpty(tempKey)) {//如果全部是分隔符
                            tempKey = key;
                        }
                    }
                }

                // Only the three phone types and CYDOWID_DEFAULT count in this loop, and for
                // CYDOWID_DEFAULT tempKey still equals the key. Address properties are handled in
                // the later, snippet-recording phase.
                if (!StringUtils.isEmpty(value) && value.toUpperCase().contains(tempKey.toUpperCase()) && (type.equals(ContactsProperty.PHONE_WORK) || type.equals(ContactsProperty.PHONE_MOBILE) || type.equals(ContactsProperty.PHONE_HOME) || type.equals(ContactsProperty.CYDOWID_DEFAULT))) {//电话
                    isHit = true;
                }
            }

        // hitValue is reset for every call, so snippet priority applies per keyword. For the
        // company check it is always empty here.
        String hitValue = null;
        fieldValue = contact.getCompany();//公司
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {
            isHit = true;
            hitValue = fieldValue;

            // A slot that is already filled is left alone, so a later keyword cannot replace an
            // earlier keyword's snippet.
            if (arr[0] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[0] = map;
            }
        }

        // Both address loops sit under this one gate, and the home-address loop does not recheck
        // hitValue. One key can therefore fill both arr[1] and arr[2], and hitValue then ends up
        // as the home address.
        if (StringUtils.isEmpty(hitValue) && !properties.isEmpty()) {
            for (ContactsProperty property : properties) {
                String type = property.getType();
                String value = property.getValue();
                if (!StringUtils.isEmpty(value) && value.toUpperCase().contains(key.toUpperCase())) {
                    if (type.equals(ContactsProperty.ADDRESS_WORK)) {//公司地址
                        isHit = true;
                        hitValue = value;

                        if (arr[1] == null) {
                            Map map = new HashMap();
                            map.put("value", hitValue);
                            arr[1] = map;
                        }
                        // Stops at the first work address that contains the key.
                        break;
                    }
                }
            }

            for (ContactsProperty property : properties) {
                String type = property.getType();
                String value = property.getValue();
                if (!StringUtils.isEmpty(value) && value.toUpperCase().contains(key.toUpperCase())) {
                    if (type.equals(ContactsProperty.ADDRESS_HOME)) {//家庭地址
                        isHit = true;
                        hitValue = value;

                        if (arr[2] == null) {
                            Map map = new HashMap();
                            map.put("value", hitValue);
                            arr[2] = map;
                        }
                        break;
                    }
                }
            }
        }

        fieldValue = contact.getPosition();
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//职位
            isHit = true;
            hitValue = fieldValue;

            if (arr[3] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[3] = map;
            }
        }

        // Matching runs against the display text built from city and district, not against the raw
        // codes.
        fieldValue = ProvinceCityUtils.getShowCityDistrict(contact.getCity(), contact.getDistrict(), "");//城市区域
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {
            isHit = true;
            hitValue = fieldValue;

            if (arr[4] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[4] = map;
            }
        }

        // Remarks are the last and lowest-priority snippet source, and they are reached only when
        // no earlier snippet field contained the key.
        fieldValue = contact.getRemarks();//备注
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {
            isHit = true;
            hitValue = fieldValue;

            if (arr[5] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[5] = map;
            }
        }
        return isHit;
    }

    private static boolean match(String key, GroupItem groupItem) {
        if (!StringUtils.isEmpty(groupItem.getName()) && groupItem.getName().toUpperCase().contains(key.toUpperCase())) {
            return true;
        }
        return false;
    }

    ///*代办事务夹*

    /**
     * 搜索待办
     *
     * @param keywords
     * @param todoList
     * @param infoList
     * @param hitValueMap
     * @return
     */
    public static List<ContactsTodoItem> doSearchInTodo(List<String> keywords,
                                                        List<ContactsTodoItem> todoList,
                                                        List<InfoSnippet> infoList,
                                                        Map<TimePercnode, List<TimePercnode>> nodeMap,
                                                        Map<ContactsTodoItem, Map> hitValueMap) {
        List<ContactsTodoItem> result = new ArrayList<ContactsTodoItem>();
        if (todoList == null || todoList.isEmpty()) return result;
        //如果未输入关键字
        if (keywords == null || keywords.isEmpty()) {
            result.addAll(todoList);
            return result;
        }

        for (ContactsTodoItem todoItem : todoList) {//所有的待办
            boolean match = true;
            Map[] array = new Map[10];
            for (String key : keywords) {//所有的key  逐个比较匹配  只要有一个key未匹配上 则跳出
                if (!match(key, todoItem, findInfoSnippet(todoItem.getInfoId(), infoList), nodeMap, array)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                result.add(todoItem);
                for (Map hitMap : array) {//去除多余的匹配关键词
                    if (hitMap != null && !StringUtils.isEmpty(hitMap.get("value").toString())) {
                        hitValueMap.put(todoItem, hitMap);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 匹配待办结果集
     *
     * @param key
     * @param todo
     * @param info
     * @param nodeMap
     * @param arr
     * @return
     */
    private static boolean match(String key, ContactsTodoItem todo, InfoSnippet info, Map<TimePercnode, List<TimePercnode>> nodeMap, Map[] arr) {
        // Title, destination person name and start or end day set isHit without a snippet.
        // Address, note and category then compete for one snippet in that order. getCard() is
        // dereferenced on every call, so it must be non-null.
        boolean isHit = false;
        String fieldValue = todo.getCard().getTitle();
        if (!StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//标题
            isHit = true;
        }

        fieldValue = todo.getCard().getDestPersonName();
        if (!StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//人名
            isHit = true;
        }

        // The day check is skipped when StartTimeType is 2 or there is no start. The key is parsed
        // as yyyyMMdd. A key that is not such a date throws, and the empty catch treats that as no
        // date hit. isSameDay compares the calendar day only, ignoring time of day.
        if (todo.getCard().getStartTimeType() != 2 && todo.getCard().getStart() != null) {//开始时间
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date date = sdf.parse(key);
                if (DateUtils.isSameDay(date, todo.getCard().getStart())) isHit = true;
            } catch (Exception e) {
            }
        }

        // Same day comparison against the end, gated by EndTimeType.
        if (todo.getCard().getEndTimeType() != 2 && todo.getCard().getEnd() != null) {//结束时间
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date date = sdf.parse(key);
                if (DateUtils.isSameDay(date, todo.getCard().getEnd())) isHit = true;
            } catch (Exception e) {
            }
        }


        String hitValue = null;
        fieldValue = todo.getCard().getAddress();
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//地址
            isHit = true;
            hitValue = fieldValue;

            if (arr[0] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[0] = map;
            }
        }

        if (StringUtils.isEmpty(hitValue) && info != null) {//备注
            if (!StringUtils.isEmpty((String) info.getMainstruct().get("note"))) {
                if (((String) info.getMainstruct().get("note")).toUpperCase().contains(key.toUpperCase())) {
                    isHit = true;
                    hitValue = (String) info.getMainstruct().get("note");

                    if (arr[1] == null) {
                        Map map = new HashMap();
                        map.put("value", hitValue);
                        arr[1] = map;

                        todo.setNote(hitValue);//备注字段被使用，也可以一起弄过去
                    }
                }
            }
        }

        // The category text is resolved in two steps: getNodeIds splits infocat into a parent id
        // and a child id, then nodeMap is scanned for a parent with that id and its child list for
        // the child id. The outer loop does not break, so if several keys share the id, the last
        // one wins.
        if (StringUtils.isEmpty(hitValue) && nodeMap != null && !nodeMap.isEmpty()) {
            String[] nodeIds = getNodeIds(todo.getCard().getInfocat());
            String nodeId = nodeIds[0];
            String subNodeId = nodeIds[1];

            //获取节点
            TimePercnode typeNode = null;
            TimePercnode childTypeNode = null;
            for (Map.Entry<TimePercnode, List<TimePercnode>> entry : nodeMap.entrySet()) {
                if (entry.getKey().getNodeId().equals(nodeId)) {
                    typeNode = entry.getKey();

                    for (TimePercnode node : entry.getValue()) {
                        if (node.getNodeId().equals(subNodeId)) {
                            childTypeNode = node;
                            break;
                        }
                    }
                }
            }

            if (typeNode != null) {
                if (!StringUtils.isEmpty(typeNode.getNodeName()) && typeNode.getNodeName().toUpperCase().contains(key.toUpperCase())) {//类
                    isHit = true;
                    hitValue = typeNode.getNodeName();

                    if (arr[2] == null) {
                        Map map = new HashMap();
                        map.put("value", hitValue);
                        arr[2] = map;

                        todo.setType(hitValue);//类型字段被使用，也可以一起弄过去
                    }
                }
            }

            // The child name is tried only when the parent name did not contain the key.
            // childTypeNode is set only in the same step as typeNode, so typeNode is non-null
            // here. Example: parent "Work", child "Meeting" and key "meet" give "Work-Meeting".
            if (StringUtils.isEmpty(hitValue)) {
                if (childTypeNode != null) {
                    if (!StringUtils.isEmpty(childTypeNode.getNodeName()) && childTypeNode.getNodeName().toUpperCase().contains(key.toUpperCase())) {//类
                        isHit = true;
                        hitValue = typeNode.getNodeName() + "-" + childTypeNode.getNodeName();

                        if (arr[2] == null) {
                            Map map = new HashMap();
                            map.put("value", hitValue);
                            arr[2] = map;

                            todo.setType(hitValue);//类型字段被使用，也可以一起弄过去
                        }
                    }
                }
            }
        }
        return isHit;
    }

    /*我的记录*/

    /**
     * 搜索消息
     *
     * @param keywords
     * @param socialRecord
     * @param hitValueMap
     * @return
     */
    public static JSONArray doSearchInRecord(List<String> keywords,
                                             JSONArray socialRecord,
                                             Map<ContactRelationInfo, Map> hitValueMap) {
        //把数据进行组合整理
        JSONArray result = new JSONArray();
        // Each month object holds "month" and "personRecords", and each person record holds
        // "personList" and "records". The output has the same shape but keeps only matching
        // records, and it drops person records and months left empty. With no keywords the input
        // array itself is returned, not a copy.
        if (socialRecord == null || socialRecord.length() == 0) return result;
        if (keywords == null || keywords.isEmpty()) {
            return socialRecord;
        }

        // Any exception, for example from getString when "month" is missing or from a null
        // personRecords, is logged, and the months already built are still returned.
        try {
            for (int i = 0; i < socialRecord.length(); i++) {
                JSONObject monthObj = socialRecord.optJSONObject(i);//对应月份的消息
                JSONArray personRecords = monthObj.optJSONArray("personRecords");
                JSONObject newMonthObj = new JSONObject();
                newMonthObj.put("month", monthObj.getString("month"));
                JSONArray newPersonRecords = new JSONArray();
                for (int j = 0; j < personRecords.length(); j++) {
                    JSONObject onePersonRecordData = personRecords.optJSONObject(j);//单个联系人的数据  每个月每个联系人都会有一个，该联系人的所有消息
                    // getList() is expected to yield ContactRelationInfo objects, so the records
                    // array must hold those objects rather than plain JSON objects.
                    List<ContactRelationInfo> onePersonRelInfos = onePersonRecordData.optJSONArray("records").getList();
                    JSONObject newOnePersonRecordData = new JSONObject();
                    newOnePersonRecordData.put("personList", onePersonRecordData.optJSONArray("personList"));
                    List<ContactRelationInfo> newOnePersonRelInfos = new ArrayList<ContactRelationInfo>();
                    for (ContactRelationInfo relInfo : onePersonRelInfos) {
                        boolean match = true;
                        // Slots here are 0 label address, 1 note and 2 affipersonal. The lowest
                        // filled slot becomes the record's entry in hitValueMap.
                        Map[] array = new Map[10];
                        for (String key : keywords) {
                            if (!matchRecord(key, relInfo, array)) {
                                match = false;
                                break;
                            }
                        }
                        if (match) {
                            newOnePersonRelInfos.add(relInfo);
                            for (Map hitMap : array) {
                                if (hitMap != null && !StringUtils.isEmpty(hitMap.get("value").toString())) {
                                    hitValueMap.put(relInfo, hitMap);
                                    break;
                                }
                            }
                        }
                    }
                    if (!newOnePersonRelInfos.isEmpty()) {
                        newOnePersonRecordData.put("records", newOnePersonRelInfos);
                        newPersonRecords.put(newOnePersonRecordData);
                    }
                }
                if (newPersonRecords.length() > 0) {
                    newMonthObj.put("personRecords", newPersonRecords);
                    result.put(newMonthObj);
                }
            }
        } catch (Exception e) {
            OriLog.getLogger(ContactsSearchHelper.class).error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * 匹配消息结果集
     *
     * @param key
     * @param message
     * @param arr
     * @return
     */
    private static boolean matchRecord(String key, ContactRelationInfo message, Map[] arr) {
        // Title, event type, person names and the event day set isHit without a snippet.
        // labeladdress, note and affipersonal then compete for one snippet in that order.
        // getInfoDetail() is dereferenced on every call, so it must be non-null.
        boolean isHit = false;
        String fieldValue = message.getInfoDetail().optString("localtitle");
        if (!StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//标题
            isHit = true;
        }

        fieldValue = message.getInfoDetail().optString("eventtype");
        if (!StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//事件类型
            isHit = true;
        }

        List<ContactPerson> personList = message.getPersonList();
        // protagonist is searched only when the record has no person list. When a list is present,
        // its names are searched instead and protagonist is ignored.
        if (personList != null && !personList.isEmpty()) {
            for (int i = 0; i < personList.size(); i++) {//人员名
                String name = personList.get(i).getName();
                if (!StringUtils.isEmpty(name) && name.toUpperCase().contains(key.toUpperCase())) {
                    isHit = true;
                    break;
                }
            }
        } else {
            fieldValue = message.getInfoDetail().optString("protagonist");
            if (!StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {
                isHit = true;
            }
        }

        // The stored eventtime string is converted by DataStoreUtil, and the key is read as
        // yyyyMMdd. If either step fails, the catch skips the day match silently.
        fieldValue = message.getInfoDetail().optString("eventtime");
        if (!StringUtils.isEmpty(fieldValue)) {
            try {
                Date time = DataStoreUtil.getDateFromString(fieldValue);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date date = sdf.parse(key);
                if (DateUtils.isSameDay(date, time)) isHit = true;
            } catch (Exception e) {
            }
        }

        String hitValue = null;
        fieldValue = message.getInfoDetail().optString("labeladdress");
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//地址
            isHit = true;
            hitValue = fieldValue;

            if (arr[0] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[0] = map;
            }
        }

        fieldValue = message.getInfoDetail().optString("note");
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//详情
            isHit = true;
            hitValue = fieldValue;

            if (arr[1] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[1] = map;
            }
        }

        fieldValue = message.getInfoDetail().optString("affipersonal");
        if (StringUtils.isEmpty(hitValue) && !StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//备注
            isHit = true;
            hitValue = fieldValue;

            if (arr[2] == null) {
                Map map = new HashMap();
                map.put("value", hitValue);
                arr[2] = map;
            }
        }
        return isHit;
    }

    /*我的文件*/

    /**
     * 搜索文件
     *
     * @param keywords
     * @param fileList
     * @param hitValueMap
     * @return
     */
    public static List<ContactRelationInfo> doSearchInFile(List<String> keywords,
                                                           List<ContactRelationInfo> fileList,
                                                           Map<ContactRelationInfo, Map> hitValueMap) {
        // Slots here are 0 share-from person, 1 share-to person and 2 any other person. Because
        // the lowest slot wins, the sharer is preferred over the receiver as the snippet.
        List<ContactRelationInfo> result = new ArrayList<ContactRelationInfo>();
        if (fileList == null || fileList.isEmpty()) return result;
        //如果未输入关键字
        if (keywords == null || keywords.isEmpty()) {
            result.addAll(fileList);
            return result;
        }

        for (ContactRelationInfo relationInfo : fileList) {//所有的文件
            boolean match = true;
            Map[] array = new Map[10];
            for (String key : keywords) {//所有的key  逐个比较匹配  只要有一个key未匹配上 则跳出
                if (!matchFile(key, relationInfo, array)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                result.add(relationInfo);
                for (Map hitMap : array) {//去除多余的匹配关键词
                    if (hitMap != null && !StringUtils.isEmpty(hitMap.get("value").toString())) {
                        hitValueMap.put(relationInfo, hitMap);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 匹配文件结果集
     *
     * @param key
     * @param relationInfo
     * @param arr
     * @return
     */
    private static boolean matchFile(String key, ContactRelationInfo relationInfo, Map[] arr) {
        // Only the title and person names are searched. Unlike the other matchers, every person is
        // scanned with no early exit, and each slot keeps its first match. A slot map also carries
        // a "prefix" label. Example: a SHARE_TO person named Alice and the key "al" give arr[1] =
        // {prefix: receive label, value: "Alice"}. getSourceType() and getName() must be non-null
        // for each person.
        boolean isHit = false;
        String fieldValue = relationInfo.getLocaltitle();
        if (!StringUtils.isEmpty(fieldValue) && fieldValue.toUpperCase().contains(key.toUpperCase())) {//标题
            isHit = true;
        }

        List<ContactPerson> personList = relationInfo.getPersonList();
        if (personList != null && !personList.isEmpty()) {//人员信息
            for (ContactPerson person : personList) {
                if (person.getSourceType().equals(PersonSourceTypeEnum.SHARE_FROM)) {//分享人
                    if (person.getName().toUpperCase().contains(key.toUpperCase())) {
                        isHit = true;

                        if (arr[0] == null) {
                            Map map = new HashMap();
                            map.put("prefix", getPersonSourceShow(person.getSourceType()));
                            map.put("value", person.getName());
                            arr[0] = map;
                        }
                    }
                } else if (person.getSourceType().equals(PersonSourceTypeEnum.SHARE_TO)) {//接收人
                    if (person.getName().toUpperCase().contains(key.toUpperCase())) {
                        isHit = true;

                        if (arr[1] == null) {
                            Map map = new HashMap();
                            map.put("prefix", getPersonSourceShow(person.getSourceType()));
                            map.put("value", person.getName());
                            arr[1] = map;
                        }
                    }
                } else {
                    if (person.getName().toUpperCase().contains(key.toUpperCase())) {
                        isHit = true;

                        if (arr[2] == null) {
                            Map map = new HashMap();
                            map.put("prefix", getPersonSourceShow(person.getSourceType()));
                            map.put("value", person.getName());
                            arr[2] = map;
                        }
                    }
                }
            }
        }
        return isHit;
    }

    /**
     * Example: "  tom  138 " splits into "", "", "tom", "", "138", since split drops trailing
     * empties, and the result is [tom, 138]. A null or empty input gives an empty list, which
     * makes every doSearchIn method return all items.
     */
    public static List<String> splitKeywords(String searchKey) {
        List<String> list = new ArrayList<String>();
        if (!StringUtils.isEmpty(searchKey)) {
            String[] keys = searchKey.split(KEY_SEP);
            for (String key : keys) {
                if (!StringUtils.isEmpty(key)) list.add(key);
            }
        }
        return list;
    }

    /**
     * Reads the two bracketed ids just before the first "}". Returns [parent, child]. Example:
     * "[a][b]}" has "}" at index 6. The nearest "[" before it is at index 3, so the child is "b".
     * The previous "[" is at index 0, so the parent is "a". The input must be non-null. Other
     * shapes can give wrong ids or throw StringIndexOutOfBoundsException.
     */
    public static String[] getNodeIds(String excfcat) {
        String[] result = new String[2];
        int startIndex = excfcat.lastIndexOf("[", excfcat.indexOf("}"));
        int endIndex = excfcat.indexOf("]", startIndex + 1);
        result[1] = excfcat.substring(startIndex + 1, endIndex);

        startIndex = excfcat.lastIndexOf("[", startIndex - 1);
        endIndex = excfcat.indexOf("]", startIndex + 1);
        result[0] = excfcat.substring(startIndex + 1, endIndex);
        return result;
    }

    /**
     * Linear scan that returns the first snippet whose id equals infoId, or null if none does.
     * infoList and every snippet id must be non-null.
     */
    public static InfoSnippet findInfoSnippet(String infoId, List<InfoSnippet> infoList) {
        for (InfoSnippet info : infoList) {
            if (info.getId().equals(infoId)) return info;
        }
        return null;
    }

    /**
     * Looks up a localized label through UIAdapterUtil. Any source type other than SHARE_TO and
     * SHARE_FROM gets the generic person label, and a null type throws NullPointerException.
     */
    public static String getPersonSourceShow(PersonSourceTypeEnum personSourceType) {
        String result = null;
        if (personSourceType.equals(PersonSourceTypeEnum.SHARE_TO)) {//分享到
            result = UIAdapterUtil.getInstance().getLocalString("Contacts_File_Label_ReceivePerson");
        } else if (personSourceType.equals(PersonSourceTypeEnum.SHARE_FROM)) {//来自
            result = UIAdapterUtil.getInstance().getLocalString("Contacts_File_Label_SharePerson");
        } else {//join
            result = UIAdapterUtil.getInstance().getLocalString("Contacts_File_Label_Person");
        }
        return result;
    }
}
