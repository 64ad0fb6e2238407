/*
 * Holds helpers for the explorer: testing whether a PIPS response carries real content, picking a
 * node id out of bracketed text, building a LIKE filter, making channel labels and node ids, and
 * merging labelled persons into the destination persons of an InfoSnippet. The merge in
 * handleTodoDestPersonname finds Person entries by scene id through getPersonByFieldname and
 * getExplorerPersonSceneid. It merges the label person's items into the destination person's list,
 * then writes the joined names back into the mainstruct and the property.
 */
package com.dordenia.app.explorer.util;

import com.dordenia.app.explorer.data.constant.PersonDataSyncRule;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class PipsUtil {

    private static Logger logger = OriLog.getLogger(PipsUtil.class);

    /**
     * Returns true only for a non-null response with code 200 whose trimmed body is non-empty and
     * is not one of the four exact empty JSON forms. Any other spacing, such as "{ }", counts as
     * content.
     */
    public static boolean isBodyNotEmpty(PipsResponse response) {
        boolean ret = false;
        if (response == null) {
            return ret;
        }

        if (response.getReturnCode() != 200) {
            return ret;
        }

        if (response.getBody() == null) {
            return ret;
        }

        if (response.getBody().trim().isEmpty()) {
            return ret;
        }

        if (response.getBody().trim().equals("{}") || response.getBody().trim().equals("{\n}")) {
            return ret;
        }

        if (response.getBody().trim().equals("[]") || response.getBody().trim().equals("[\n]")) {
            return ret;
        }

        ret = true;
        return ret;

    }

    /**
     * Counts the bracketed word runs. For one run, the brackets are stripped, so "x[abc]" gives
     * "abc". For none, the input is returned as is. For several, the last run is resolved as a
     * path, so "[a][b]" looks up "[b]".
     */
    public static String getNodeId(String nodeidlist) {
        if (nodeidlist == null || nodeidlist.isEmpty()) {
            return nodeidlist;
        }

        Pattern pattern = Pattern.compile("\\[\\w+\\]");
        Matcher matcher = pattern.matcher(nodeidlist);
        String nodeid = "";
        int index = 0;
        while (matcher.find()) {
            nodeid = matcher.group();
            index++;
        }
        if (index == 1) {
            if (nodeid != null && nodeid.trim().length() > 0) {
                return nodeid.substring(1, nodeid.trim().length() - 1);
            }
        } else if (index == 0) { // 没有[]包括起来的数据,可能就是一段nodeid，直接用
            return nodeidlist;
        } else if (index > 1) { // 有多段nodeid，用最后一段按nodepath进行查询
            // The last match is passed with its brackets still on.
            return PercNodeHelper.getNodeidByPath(nodeid);
        }

        return nodeidlist;
    }

    /**
     * 获取sql语句的筛选条件
     */
    public static String getCondition(String name, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return "";
        }

        StringBuilder cond = new StringBuilder();

        List<String> keys = Utils.changeStringToList(keyword, "\\s+");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i == 0) {
                cond.append(" (");
            } else {
                cond.append(" ");
            }
            cond.append(name);
            cond.append(" like '%");
            // The conditional has type String, so a null key is appended as the text "null".
            cond.append(key == null ? null : key.replace("'", "''"));
            cond.append("%'");
            cond.append(" escape '/' ");
            if (i < keys.size() - 1) {
                cond.append(" or");
            }
            if (i == keys.size() - 1) {
                cond.append(")");
            }
        }
        return cond.toString();

    }

    /**
     * A null type, LOCAL_PC and any type not listed give the OS version. The cloud, email and
     * info-commu types give a localized label with the account attached. The data-sync type gives
     * its label alone and ignores the account.
     */
    public static String getChannel(ChannelType type, String account) {
        if (type == null) {
            return OsTool.getOsVersion();
        } else if (type == ChannelType.LOCAL_PC) {
            return OsTool.getOsVersion();
        } else if (type == ChannelType.CYDOWCLOUD) {
            String channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaCloud");
            return getChannelValue(channel, account);
        } else if (type == ChannelType.EMAIL) {
            String channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_ChannelType_Email");
            return getChannelValue(channel, account);
        } else if (type == ChannelType.CYDOWCLOUD_INFOCOMMU) {
            String channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaInfoCommu");
            return getChannelValue(channel, account);
        } else if (type == ChannelType.CYDOWCLOUD_DATASYNC) {
            return UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaDataSync");
        } else {
            return OsTool.getOsVersion();
        }
    }

    /**
     * For example, label "Mail" and account "u1" give "Mail<u1>"; a null or empty account leaves
     * just the label.
     */
    private static String getChannelValue(String channel, String account) {
        StringBuilder ret = new StringBuilder();
        ret.append(channel);
        if (account != null && !account.isEmpty()) {
            ret.append("<");
            ret.append(account);
            ret.append(">");
        }
        return ret.toString();
    }

    /**
     * NodeTable中nodeid的生成方法：以0开头加全局简单ID
     */
    public static String createIdForNode() {
        // The result is one character longer than the global ID.
        return "0" + DataStoreUtil.createGlobalSimpleID();
    }

    /**
     * 把旧的nodeId修改为当前使用的用户id生成的nodeId
     */
    public static String changeOldSelfNodeId(String nodeId) {
        // Builds "0" plus characters 8 to 15 of the current user id plus characters 1 to 4 of the
        // old id. For example, "0ABCDxyz" keeps "ABCD", giving 13 characters. The user id needs at
        // least 16 characters and nodeId at least 5, or substring throws.
        String pipsUserId = PipsUserManageService.getInstance().getCurrentUser().getUserId();
        return "0" + pipsUserId.substring(8, 16) + nodeId.substring(1, 5);
    }

    // 场景id格式：[infoid].mainstruct.字段名
    private static String getExplorerPersonSceneid(String infoid, String fieldname) {
        // For example, "I1" and "destpersonname" give "I1.mainstruct.destpersonname". With no
        // infoid, the leading dot stays.
        String sid = ".mainstruct." + fieldname;
        if (infoid != null && !infoid.isEmpty()) {
            sid = infoid + sid;
        }
        return sid;
    }

    /**
     * Finds the first person whose scene id matches exactly. Returns null when the list is null,
     * empty or has no match. When remove is true, the match is also taken out of the list returned
     * by getPersons. info must be non-null, because its id is read before any check.
     */
    private static Person getPersonByFieldname(InfoSnippet info, String fieldname, boolean remove) {
        String sceneid = getExplorerPersonSceneid(info.getId(), fieldname);
        List<Person> persons = info.getPersons();
        if (persons == null || persons.isEmpty()) {
            return null;
        }

        Person ret = null;
        int index = -1;
        for (int i = 0; i < persons.size(); i++) {
            if (persons.get(i).getSceneId() != null && persons.get(i).getSceneId().equals(sceneid)) {
                ret = persons.get(i);
                index = i;
                break;
            }
        }

        if (index > -1 && remove) {
            persons.remove(index);
        }

        return ret;

    }

    public static void handleTodoDestPersonname(InfoSnippet info) {
        MainStruct mainstruct = info.getMainstruct();
        String labelpersonname = null; // 标注人员
        if (mainstruct.get("labelpersonname") != null) {
            labelpersonname = mainstruct.get("labelpersonname").toString();
        }

        if (labelpersonname == null || labelpersonname.isEmpty()) {
            return;
        }

        String destpersonname = "";
        if (mainstruct.get("destpersonname") != null) {
            destpersonname = mainstruct.get("destpersonname").toString();
        }

        String key = "labelpersonname";
        // The label person is taken out here and is not added back. Its items survive only by
        // being merged into the destination list below.
        Person personLabel = getPersonByFieldname(info, key, true); // 注意这里参数是true,获取后直接删除之前的
        if (personLabel == null || personLabel.getData() == null || personLabel.getData().isEmpty()) {
            List<PersonItem> defaultPersonItems = new ArrayList<PersonItem>();
            // Splits on ASCII and full-width commas and semicolons and on the full-width full
            // stop, numbering the items from 1. Empty pieces such as the one in "a,,b" become
            // items with empty names, which the merge skips. A text made only of separators splits
            // to nothing and returns before any write-back.
            String[] names = labelpersonname.toString().split(",|，|;|；|。");
            for (int i = 0; i < names.length; i++) {
                PersonItem item = new PersonItem();
                item.setCode(i + 1);
                item.setName(names[i]);
                defaultPersonItems.add(item);
            }
            if (names.length == 0) {
                return;
            }

            if (personLabel == null) {
                personLabel = new Person();
                personLabel.setSceneId(getExplorerPersonSceneid(info.getId(), key));
                personLabel.setDataSyncRule(PersonDataSyncRule.DEFAULT);
            }
            personLabel.setData(defaultPersonItems);
        }

        key = "destpersonname";
        // When the destination person is created here, it is seeded from the destpersonname text
        // and appended to the info's persons.
        Person personDest = getPersonByFieldname(info, key, false); // 注意这里会有null找不到的情况，要处理
        if (personDest == null) {
            personDest = new Person();
            personDest.setSceneId(getExplorerPersonSceneid(info.getId(), key));
            personDest.setDataSyncRule(PersonDataSyncRule.DEFAULT);

            if (!destpersonname.isEmpty()) {
                String[] names = destpersonname.toString().split(",|，|;|；|。");
                for (int i = 0; i < names.length; i++) {
                    PersonItem item = new PersonItem();
                    item.setCode(i + 1);
                    item.setName(names[i]);
                    personDest.getData().add(item);
                }
            }

            if (info.getPersons() == null) {
                info.setPersons(new ArrayList<Person>());
            }
            info.getPersons().add(personDest);
        }

        List<PersonItem> personList = personDest.getData();
        if (personList == null) {
            personList = new ArrayList<PersonItem>();
            personDest.setData(personList);
        }

        StringBuilder newDestpersonName = new StringBuilder();
        List<PersonItem> connectByList = personLabel.getData();
        int code = 0;
        Map<String, Boolean> mapExistKey = new HashMap<String, Boolean>();
        PersonItem item = null;
        // The first pass records each existing contact id and name as seen keys. It joins the
        // distinct non-empty names with commas. code ends as one plus the index of the last
        // non-null item, so appended items continue from there.
        for (int i = 0; i < personList.size(); i++) {
            item = personList.get(i);
            if (item == null) continue;
            code = i + 1;
            if (item.getContactId() != null && !item.getContactId().isEmpty()) {
                mapExistKey.put(item.getContactId(), true);
            }
            if (item.getName() != null && !item.getName().isEmpty()) {
                if (!mapExistKey.containsKey(item.getName())) {
                    if (newDestpersonName.length() > 0 && !newDestpersonName.toString().endsWith(",")) {
                        newDestpersonName.append(",");
                    }
                    newDestpersonName.append(item.getName());
                }
                mapExistKey.put(item.getName(), true);
            }
        }
        // A label item with a contact id is added when that id is unseen, whatever its name. An
        // item without one is added when its name is unseen. Added items get the next code. Label
        // items do not update the seen keys.
        for (int i = 0; i < connectByList.size(); i++) {
            item = connectByList.get(i);
            if (item == null) continue;
            if (item.getContactId() != null && !item.getContactId().isEmpty()) {
                if (!mapExistKey.containsKey(item.getContactId())) { // 未包括，需要放入personList
                    code++;
                    item.setCode(code);
                    personList.add(item);

                    if (item.getName() != null && !item.getName().isEmpty()) {
                        if (newDestpersonName.length() > 0 && !newDestpersonName.toString().endsWith(",")) {
                            newDestpersonName.append(",");
                        }
                        newDestpersonName.append(item.getName());
                    }
                }
            } else {
                if (item.getName() != null && !item.getName().isEmpty()) {
                    if (!mapExistKey.containsKey(item.getName())) {
                        code++;
                        item.setCode(code);
                        personList.add(item);
                        if (newDestpersonName.length() > 0 && !newDestpersonName.toString().endsWith(",")) {
                            newDestpersonName.append(",");
                        }
                        newDestpersonName.append(item.getName());
                    }
                }
            }

        }

        // 回写mainstruct及property
        destpersonname = newDestpersonName.toString();
        // For example, destination items [A] and label text "B,A" give label items B and A. A is
        // already seen, so only B is appended with code 2. destpersonname becomes "A,B", and
        // labelpersonname is cleared in both maps.
        mainstruct.put("destpersonname", destpersonname);
        mainstruct.put("labelpersonname", "");

        Property property = info.getProperty();
        if (property != null) {
            property.put("destpersonname", destpersonname);
            property.put("labelpersonname", "");
        }

    }
}
