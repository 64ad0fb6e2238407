/*
 * Reads two layout JSON files once into a lazily created shared instance and answers lookups over
 * them. In the attachinfo array, a rule applies when the caller's path contains the rule's
 * srcpercpath, and rules are tried in order. Each rule's relation, destpercpath and
 * destselectpercpath hold '/'-separated groups that line up by position, and each relation group
 * is a comma list. relation.json maps a relation to the relationship stored on created links, and
 * bracketed node ids in text are resolved to display names through OISEditorProcessor.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 分析附属信息
 *
 */
public class AttachInfoParser {

    private Logger log = OriLog.getLogger(AttachInfoParser.class);

    /**
     * Shared instance, created by the first getInstance call.
     */
    private static AttachInfoParser parser;
    /**
     * Rules from layout/attachinfo.json; the field stays null if reading or parsing fails, and the
     * lookup methods use it without a null check.
     */
    private JSONArray arrayLayoutName;

    /**
     * Relation-to-relationship map from layout/relation.json; it is also left null on a load
     * failure.
     */
    private JSONObject arrayRelationship;

    private AttachInfoParser() {

        // 名字映射json
        if (arrayLayoutName == null) {
            try {
                String filepath = "layout/attachinfo.json";

                // The encoding is detected for each file before reading it; any exception is
                // logged and leaves the field unset.
                String encoding = OFileTool.detectEncoding(filepath);
                String jsonString = FileUtils.getDataFromFile(filepath, encoding);
                arrayLayoutName = new JSONArray(jsonString);
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        // 关联关系映射json
        if (arrayRelationship == null) {
            try {
                String filepath = "layout/relation.json";

                String encoding = OFileTool.detectEncoding(filepath);
                String jsonString = FileUtils.getDataFromFile(filepath, encoding);

                arrayRelationship = new JSONObject(jsonString);
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Both files are read only on this first creation, so later edits to them are not picked up.
     */
    public static AttachInfoParser getInstance() {
        if (parser == null) {
            parser = new AttachInfoParser();
        }

        return parser;
    }

    /**
     * 转义后的参数，还原成原有参数
     * 
     * @param param
     * 
     * @return
     */
    public static String getPlainParam(String param) {
        // Every bracket is removed, not just an outer pair: "[12]" gives "12" and "[1][2]" gives
        // "12".
        param = param.replace("[", "");
        param = param.replace("]", "");
        return param;
    }

    /**
     * 得到显示信息<br>
     * 将第一个匹配的[N]替换为对应的感知节点名称
     * 
     * @param text
     * 
     * @return
     */
    public String getShowName(String text) {

        // Only the first [word] token is looked up, but String.replace then swaps every identical
        // occurrence, so in "[a] x [a] [b]" both [a] tokens change and [b] stays. An unknown node
        // id turns the token into an empty string.
        Pattern pattern = Pattern.compile("\\[\\w+\\]");

        Matcher matcher = pattern.matcher(text);

        boolean find = matcher.find();

        if (find) {
            String group = matcher.group();
            String trueName = getTrueName(group);
            text = text.replace(group, trueName);
        }
        return text;
    }

    public List<String> getRelations(String srcpercpath) {
        List<String> ret = new ArrayList<>();
        // Only the first rule that applies is used, and an empty relation there returns an empty
        // list at once.
        ArrayList list = arrayLayoutName.getList();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = (JSONObject) list.get(i);
            String path = json.optString("srcpercpath");
            if (!srcpercpath.contains(path)) {
                continue;
            }

            String relation = json.optString("relation");
            if (relation.isEmpty()) {
                return ret;// 不存在的relation
            }

            // Both branches flatten groups and commas in order, e.g. "a,b/c" gives [a, b, c]; a
            // value without '/' takes the single-group branch.
            String[] relations = relation.split("/");
            if (relations.length == 1) {
                for (String r : relation.split(",")) {
                    ret.add(r);
                }
                break;
            }

            for (int j = 0; j < relations.length; j++) {
                String[] split = relations[j].split(",");
                for (int k = 0; k < split.length; k++) {
                    ret.add(split[k]);
                }
            }

            break;
        }

        return ret;
    }

    /**
     * 得到对应的感知节点名称
     * 
     * @param name
     * @return
     */
    public String getTrueName(String name) {

        if (name == null || name.isEmpty()) {
            return "";
        }

        // 类似：[N]
        if (name.contains("[") && name.contains("]")) {
            String plainParam = getPlainParam(name);
            // A missing node gives an empty string, and text lacking either bracket is returned
            // unchanged.
            Percnode percNode = OISEditorProcessor.getPercNode("", plainParam, false, true);

            if (percNode == null) {
                return "";
            }
            return percNode.getDispName();
        }

        return name;
    }

    /**
     * 获取目标路径
     * 
     * @return
     */
    public String getDestPercpath(String srcpercpath, String relation) {

        ArrayList list = arrayLayoutName.getList();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = (JSONObject) list.get(i);
            String path = json.optString("srcpercpath");
            // Matching is by substring containment, so a rule with an empty srcpercpath applies to
            // any path.
            if (!srcpercpath.contains(path)) {
                continue;
            }
            String destpercpathTpl = json.optString("destpercpath");

            if (relation == null || relation.isEmpty()) {
                // Without a relation the whole template is returned, '/' separators included.
                return destpercpathTpl;
            }

            String relationTpl = json.optString("relation");
            String[] relationTpls = relationTpl.split("/");
            String[] destpercpathTpls = destpercpathTpl.split("/");

            // The relation's group index picks the destination group at the same position:
            // relation "a,b/c" with destpercpath "P/Q" maps c to Q. If the relation is in no
            // group, later rules are tried, and null is returned when none has it.
            for (int j = 0; j < relationTpls.length; j++) {
                String[] split = relationTpls[j].split(",");
                for (int k = 0; k < split.length; k++) {
                    if (split[k].equals(relation)) {
                        return destpercpathTpls[j];
                    }
                }
            }
        }

        return null;
    }

    /**
     * 获取映射关系
     * 
     * @return
     */
    public String getRelationShip(String relation) {

        // The relation is looked up as a key of the relation.json object.
        return arrayRelationship.optString(relation);
    }

    /**
     * 获取待选择目标路径
     * 
     * @return 返回null检索相同分类下
     */
    public String getDestSelectPercpath(String srcpercpath, String relation) {

        ArrayList list = arrayLayoutName.getList();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = (JSONObject) list.get(i);
            String path = json.optString("srcpercpath");
            if (!srcpercpath.contains(path)) {
                continue;
            }
            String destpercpathTpl = json.optString("destselectpercpath");

            // An empty destselectpercpath is returned as is, and callers read it as having no
            // fixed selectable path; with a relation, group matching works as in getDestPercpath.
            if (relation == null || relation.isEmpty() || destpercpathTpl.isEmpty()) {
                return destpercpathTpl;
            }

            String relationTpl = json.optString("relation");
            String[] relationTpls = relationTpl.split("/");
            String[] destpercpathTpls = destpercpathTpl.split("/");

            for (int j = 0; j < relationTpls.length; j++) {
                String[] split = relationTpls[j].split(",");
                for (int k = 0; k < split.length; k++) {
                    if (split[k].equals(relation)) {
                        return destpercpathTpls[j];
                    }
                }
            }
        }

        // Callers test this with StringUtils.isEmpty, so null is handled like an empty template.
        return null;
    }
}
