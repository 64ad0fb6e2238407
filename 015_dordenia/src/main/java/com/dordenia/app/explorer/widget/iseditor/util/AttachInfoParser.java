/*
 * Loads two JSON files once into a shared instance and answers lookups on them: an array of attach
 * rules and a flat object of relation names. getRelations and getDestPercpath both scan the rules
 * in file order and act on a rule whose srcpercpath text occurs inside the given path. The
 * slash-separated groups of a rule's relation field line up by index with the slash-separated
 * entries of its destpercpath. Bracketed tokens such as [x] become display names by stripping the
 * brackets and looking up a node through OISEditorProcessor.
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

public class AttachInfoParser {
    private Logger log = OriLog.getLogger(AttachInfoParser.class);
    private static AttachInfoParser parser = null;
    /**
     * Rules from layout/attachinfo.json; it stays null if reading or parsing fails, and the rule
     * lookups below depend on it having loaded.
     */
    private JSONArray arrayLayoutName=null;
    private JSONObject arrayRelationship=null;
    private AttachInfoParser(){
        if(arrayLayoutName==null){
            // Each file is read in its own try block, so a failure in one still lets the other
            // load.
            try{
                String filepath = "layout/attachinfo.json";
                // The encoding is detected first so the text is decoded with the file's own
                // charset before parsing.
                String encoding = OFileTool.detectEncoding(filepath);
                String jsonString = FileUtils.getDataFromFile(filepath,encoding);
                arrayLayoutName = new JSONArray(jsonString);
            }catch(Exception ex){
                log.error(OriLog.logStack(ex));
            }
        }

        if(arrayRelationship==null){
            try{
                String filepath = "layout/relation.json";
                String encoding = OFileTool.detectEncoding(filepath);
                String jsonString = FileUtils.getDataFromFile(filepath,encoding);
                arrayRelationship = new JSONObject(jsonString);
            }catch(Exception ex){
                log.error(OriLog.logStack(ex));
            }
        }

    }

    /**
     * Builds the parser on the first call and returns that instance afterwards, so both files are
     * read only on the first call and a failed load is not retried.
     */
    public static AttachInfoParser getInstance(){
        if(null == parser){
            parser = new AttachInfoParser();
        }

        return parser;
    }

    /**
     * Removes every square bracket anywhere in the text, e.g. "[abc]" gives "abc" and "a[b]c"
     * gives "abc".
     */
    public static String getPlainParam(String param){
        param = param.replace("[","");
        param = param.replace("]","");
        return param;
    }
    public String getShowName(String text){
        Pattern pattern = Pattern.compile("\\[\\w+\\]");
        Matcher matcher = pattern.matcher(text);

        // Only the first token found is resolved, but String.replace then swaps every occurrence
        // of that same token, e.g. "[w1] and [w1]" has both replaced while a later "[w2]" is kept
        // as is.
        boolean find = matcher.find();

        if(find){
            String group = matcher.group();
            String trueName = getTrueName(group);
            text = text.replace(group,trueName);
        }
        return text;
    }
    public List<String> getRelations(String srcpercpath){
        List<String> ret = new ArrayList<String>();
        ArrayList list = arrayLayoutName.getList();
        for(int i=0;i<list.size();i++) {
            JSONObject json = (JSONObject) list.get(i);
            String path = json.optString("srcpercpath");
            if(!srcpercpath.contains(path)){
                continue;
            }
            String relation = json.optString("relation");
            // A matching rule with an empty relation ends the search with an empty list instead of
            // trying later rules.
            if(relation.isEmpty()){

                return ret;
            }
            String[] relations = relation.split("/");
            // A relation without "/" is added whole, commas included, so "a,b" stays one entry;
            // with a slash, "a,b/c" yields the three entries a, b and c.
            if(relations.length==1){
                //单层关系
                ret.add(relation);
            }else{
                for(int j=0;j<relations.length;j++){
                    String[] split = relations[j].split(",");
                    for(int k=0;k<split.length;k++) {
                        ret.add(split[k]);
                    }
                }
            }
            // Only the first matching rule is used.
            break;
        }
        return ret;
    }

    public String getTrueName(String name){
        if(name==null || name.isEmpty()){
            return "";
        }

        // Only text holding both brackets goes to the node lookup; an unknown node gives "", and
        // any other text is returned unchanged.
        if(name.contains("[")&&name.contains("]")){
            String plainParam =getPlainParam(name);
            Percnode percNode = OISEditorProcessor.getPercNode("", plainParam, false, false);
            if(percNode==null){
                return "";
            }

            return percNode.getDispName();
        }
        return name;
    }
    /**
     * With no relation the whole destpercpath template is returned; otherwise the relation group
     * holding the name picks the destination at the same index, e.g. relation "a,b/c" with
     * destpercpath "X/Y" maps "b" to "X" and "c" to "Y". A matching rule without the name moves on
     * to later rules, and null means none matched.
     */
    public String getDestPercpath(String srcpercpath,String relation){

        ArrayList list = arrayLayoutName.getList();
        for(int i=0;i<list.size();i++) {
            JSONObject json = (JSONObject) list.get(i);
            String path = json.optString("srcpercpath");
            if(srcpercpath.contains(path)){
                String destpercpathTpl = json.optString("destpercpath");
                if(relation==null || relation.isEmpty()){
                    return destpercpathTpl;
                }
                String relationTpl = json.optString("relation");
                String[] relationTpls = relationTpl.split("/");
                String[] destpercpathTpls = destpercpathTpl.split("/");
                for(int j=0;j<relationTpls.length;j++){
                    String[] split = relationTpls[j].split(",");
                    for(int k=0;k<split.length;k++) {
                        if(split[k].equals(relation)){
                            return destpercpathTpls[j];
                        }
                    }
                }
            }
        }
        return null;
    }
    public String getRelationShip(String relation){
        // The relation name is used directly as a key of the object read from relation.json.
        String mapRel = arrayRelationship.optString(relation);
        return mapRel;
    }
}
