/*
 * Converts an InfoSnippet into a zipped .is archive and converts such archives back into
 * InfoSnippet objects. Packing clones the snippet, writes its unstructured file and a JSON
 * <id>.struct file (version 2.2) into a timestamped temp folder, then zips that folder. A group
 * archive holds group.struct plus nested 0.is, 1.is and so on. Reading unzips into a temp folder,
 * parses the .struct or legacy .dat text by its version field, and either returns the snippet or
 * migrates it into one initialized for a target node. Temp folders from packing and resolving are
 * listed until deleteTempFiles removes them.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoGroup;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * IS打包工具类
 */
public class OIsFilePackageResolver {
    private Logger log = OriLog.getLogger(OIsFilePackageResolver.class);
    /**
     * Temp folders created by this instance's pack and resolve calls. They stay on disk until
     * deleteTempFiles runs. Resolved snippets can point their unstructured data at files inside
     * these folders, and resolveToInfoSnippets hands this same list to its result so the caller
     * can delete the folders later.
     */
    private List<String> tempFilePathList = new ArrayList<String>();

    /**
     * 将信息素打包至.is文件
     *
     * @param info
     * @param filepath
     * @param deliveryChannel
     * @return
     */
    public boolean packageToFile(InfoSnippet info, String filepath,String deliveryChannel) {
        // The result stays false unless every step through zipping succeeds. Packing works on a
        // clone, so travel-record stamping and serialization act on the cloned object rather than
        // the argument; a failed clone is only logged.
        boolean ret = false;
        InfoSnippet is = null;
        try {
            is = (InfoSnippet) info.clone();
        } catch (CloneNotSupportedException ex) {
            log.error(OriLog.logStack(ex));
        }
        // Each call gets its own folder under the temp IS data directory, named by the current
        // time in milliseconds and ending with the file separator, so file names can simply be
        // appended to it.
        String tempFilePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + System.currentTimeMillis() + DordeniaDataUtils.FILE_SEPARATOR;
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        // The folder is registered so that deleteTempFiles removes it later; packageToFile itself
        // never deletes it, even when it fails.
        tempFilePathList.add(tempFilePath);
        // 获取非结构化数据
        if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
            // The unstructured file is named <info id>.<dformat>; for example id "a1" with dformat
            // "docx" gives a1.docx. The V2 reader in toInfoSnippet looks for exactly this name in
            // the unzipped folder.
            String unstructPath = tempFilePath + info.getId() + "." + is.getMainstruct().get("dformat");
            UnstruData unstruData = is.getUnstruData();
            // A snippet that already carries an unstructured file on disk has that file copied;
            // otherwise the content is loaded by id from the pips store into the same target path.
            // A copy error is only logged, and packing continues without the file.
            if (unstruData != null && unstruData.getPath() != null) {
                //从内部获取
                try {
                    OFileTool.copyFile(new File(unstruData.getPath()), new File(unstructPath));
                } catch (IOException ex) {
                    OriLog.getLogger(getClass()).error(ex.getMessage());
                }
            } else {
                //从.pip中读取
                ExplorerPipsManager.getInstance().loadUnstruData(is.getId(), unstructPath);
            }
        }
        // 序列化is对象到JSON格式的.struct文件
        try {
            // The struct file is named after the id, but readers find it by its .struct suffix, so
            // the name itself is not parsed back.
            String structPath = tempFilePath + info.getId() + ".struct";
            File file = new File(structPath);
            FileWriter writer = new FileWriter(file);
            try {
                // Stamping runs before serialization so that the new delivery time and channel are
                // written into the travelrecord array of the JSON.
                deliverTravelRecords(is, deliveryChannel);
                // entityToJson returns null when conversion fails. Calling toString on that null
                // throws, which the outer catch turns into a false result.
                writer.write(entityToJson(is).toString());
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(e.getMessage());
            // On a write or conversion failure the method returns false before zipping, and the
            // half-filled temp folder stays registered for deleteTempFiles.
            return ret;
        }
        //打包
        try {
            // The whole temp folder is zipped, so the archive holds the .struct file plus the
            // unstructured file when one was written.
            ZipUtils.zipFiles(tempFilePath, filepath);
            ret = true;
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 将信息素组打包至.isg文件：组名、组类型及按packageToFile打包的各信息素（0.is、1.is…）
     *
     * @param group
     * @param infos
     * @param filepath
     * @return
     */
    public boolean packageGroupToFile(IsView group, List<InfoSnippet> infos, String filepath) {
        // The "g" suffix keeps the group folder apart from the folder each nested packageToFile
        // call creates in the same millisecond, because both names are otherwise built from
        // System.currentTimeMillis().
        String tempFilePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + System.currentTimeMillis() + "g" + DordeniaDataUtils.FILE_SEPARATOR;
        new File(tempFilePath).mkdirs();
        tempFilePathList.add(tempFilePath);
        try {
            // group.struct stores only the group name (the view's localtitle) and a type code:
            // GROUP_SERIAL for a serial group, otherwise GROUP_VERSION. resolveToInfoSnippets
            // reads both keys back.
            FileWriter writer = new FileWriter(new File(tempFilePath + "group.struct"));
            writer.write(new JSONObject().put("groupname", group.get("localtitle"))
                    .put("grouptype", group.isSerialGroup() ? InfoType.GROUP_SERIAL.getCode() : InfoType.GROUP_VERSION.getCode()).toString());
            writer.close();
            // Each snippet is packed by a fresh resolver into <index>.is inside the group folder,
            // for example 0.is then 1.is. That resolver's own temp folder is deleted at once, so
            // this instance keeps only the group folder. An empty channel makes
            // deliverTravelRecords use each snippet's own channel.
            for (int i = 0; i < infos.size(); i++) {
                OIsFilePackageResolver resolver = new OIsFilePackageResolver();
                boolean ret = resolver.packageToFile(infos.get(i), tempFilePath + i + "." + ToolUtility.DFORMAT_IS, "");
                resolver.deleteTempFiles();
                if (!ret) {
                    // The first snippet that fails aborts the group: no .isg archive is written,
                    // though nested .is files already made stay in the group temp folder.
                    return false;
                }
            }
            // The group folder is zipped as a whole, so the archive contains group.struct and the
            // numbered .is archives in index order.
            ZipUtils.zipFiles(tempFilePath, filepath);
            return true;
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 流转记录按归档时间从新到旧排序，未传递的第一条记为此刻由deliveryChannel（为空时取信息素的递送渠道）传递
     */
    public void deliverTravelRecords(InfoSnippet is, String deliveryChannel) {
        // Sorts the snippet's travel-record list in place, newest archived time first, then marks
        // exactly one record as delivered. Example: records archived at 09:00 and 12:00 end up
        // ordered 12:00, 09:00.
        List<TravelRecord> records = is.getTravelrecords();
        // A null archived time on either side compares as equal, so such records are not moved
        // relative to their neighbours by this comparison. Collections.sort is stable, which keeps
        // equal records in their original order.
        Comparator archivedTimeComparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                TravelRecord t1 = (TravelRecord) o1;
                TravelRecord t2 = (TravelRecord) o2;
                Date archivedtime1 = t1.getArchivedtime();
                Date archivedtime2 = t2.getArchivedtime();
                if (archivedtime1 != null && archivedtime2 != null) {
                    return archivedtime2.compareTo(archivedtime1);
                } else {
                    return 0;
                }
            }
        };
        Collections.sort(records, archivedTimeComparator);
        // Only the first record without a delivery time is stamped. Example: for records
        // [delivered, undelivered, undelivered] only the second one gets the current time and a
        // channel, and the loop then stops.
        for (int i = 0; i < records.size(); i++) {
            TravelRecord record = records.get(i);
            if(record.getDeliverytime() != null){
                continue;
            }else{
                record.setDeliverytime(new Date());
                // A non-empty channel argument wins. Otherwise the channel is derived through
                // PipsUtil from the snippet's delivery channel type and account.
                // packageGroupToFile always passes an empty string.
                if (deliveryChannel != null && !deliveryChannel.isEmpty()) {
                    record.setDeliverychannel(deliveryChannel);
                } else {
                    record.setDeliverychannel(PipsUtil.getChannel(is.getDeliveryChannelType(), is.getDeliveryChannelAccount()));
                }
                break;
            }
        }
    }

    /**
     * Builds the version 2.2 JSON that toInfoSnippet reads back. Keys here must match the V2
     * reader: for example source fields use lower-case names such as srcid, while the V1 reader
     * expects srcId.
     */
    private JSONObject entityToJson(InfoSnippet is) {
        try {
            if(is == null)
                return null;
            
             // The owning node is fetched first because the property section below writes the
             // node's inherited-title and info-category names instead of the values stored on the
             // snippet.
             Percnode percNode = ExplorerDataCache.getInstance().getNodeOwn(is.getNodeid(), false, false);
            
            JSONObject obj = new JSONObject();
            // On import getVersionInteger turns "2.2" into 22, which routes this JSON to the V2
            // reader. Raising this string changes that routing and must stay at 20 or above.
            obj.put("version", "2.2");
            obj.put("infoid", is.getId());
            // The template id is required on import: toInfoSnippet returns null when the template
            // manager does not know this id.
            obj.put("templateid", is.getIstemplate().getId());
            
            obj.put("tpid", is.getTpid());
            // 图谱编号
            obj.put("serialno", is.getSerialNo());
            obj.put("localtitle", is.getLocaltitle());
            obj.put("versionname", is.getVersionName());
            // 创建者
            obj.put("creator", is.getCreator());
            // 创建时间
            if (is.getCreateDate() != null) {
                // Dates are written with the shared Utils formatter because the V2 reader parses
                // createdate and modifydate with the same formatter; any other format would fail
                // to parse there.
                obj.put("createdate", Utils.getSDF().format(is.getCreateDate()));
            }
            // 最后修改者
            obj.put("modifiedby", is.getModifyBy());
            // 最后修改时间
            if (is.getModifyDate() != null) {
                obj.put("modifydate", Utils.getSDF().format(is.getModifyDate()));
            }
            // 0 正常，1 删除
            if (is.isDelete()) {
                // The delete state is written as "1" or "0"; on import only the values 0 and 1
                // change the flag.
                obj.put("deleteflag", "1");
            } else {
                obj.put("deleteflag", "0");
            }
            // 注释
            obj.put("comment", is.getComment());
            // 获取信息素来源
            if (is.getSource() != null) {
                // Only the source id, channel, type and data are written. The ability type that
                // the V1 reader accepts is not part of this format.
                InfoSource source = is.getSource();
                JSONObject jsonSource = new JSONObject();
                jsonSource.put("srcid", source.getSrcId());
                jsonSource.put("srcchannel",source.getSrcChannel());
                jsonSource.put("srctype",source.getSrcType());
                jsonSource.put("srcdata",source.getSrcData());  
                obj.put("source", jsonSource);
            } 
            // 结构化数据
            if (is.getMainstruct() != null && !is.getMainstruct().isEmpty()) {
                // Structured data is converted recursively by toMainContent; an empty or missing
                // MainStruct leaves the structeddata key out entirely.
                JSONObject contobj = new JSONObject();
                contobj = toMainContent(is.getMainstruct(), contobj);
                obj.put("structeddata", contobj);
            }
            // 归档属性
            if (is.getProperty() != null && !is.getProperty().isEmpty()) {
                JSONObject proobj = new JSONObject();
                // Property keys are walked by name: semantic is never written, inhertitle and
                // infocat are replaced by the owning node's names, and every other value is
                // written as stored except dates, which are formatted.
                String[] keys = is.getProperty().getFieldNames();
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].equals("semantic")) { // 语义树不写入
                        continue;
                    } else if(keys[i].equals("inhertitle")){  // 保存样式结构的名字
                        proobj.put("inhertitle", percNode.getInhertitleName());                       
                    }else if(keys[i].equals("infocat")){
                       proobj.put("infocat", percNode.getInfocatName()); 
                    }else {
                        // dates as the reader's getDate parses them, like toMainContent writes the struct's
                        Object val = is.getProperty().get(keys[i]);
                        proobj.put(keys[i], val instanceof Date ? Utils.getSDF().format((Date) val) : val);
                    }

                }
                obj.put("property", proobj);
            }
            // 信息素批注
            if (is.getAnnotations() != null && !is.getAnnotations().isEmpty()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < is.getAnnotations().size(); i++) {
                    Annotation anno = is.getAnnotations().get(i);
                    JSONObject annoobj = new JSONObject();
                    // Annotations lacking a name or an assignment type are skipped, and so are
                    // those with null or empty text. Kept entries store the type's name, the
                    // assign type code and the text under name, type and val.
                    if (anno.getName() == null || anno.getType() == null) {
                        continue;
                    }
                    annoobj.put("name", anno.getName().getName());
                    annoobj.put("type", anno.getType().getType());
                    if (anno.getText() == null || anno.getText().isEmpty()) {
                        continue;
                    }
                    annoobj.put("val", anno.getText());
                    // Entries are appended through getList so that the JSON array grows directly;
                    // only complete annotations reach this line.
                    array.getList().add(annoobj);
                }
                obj.put("annotation", array);
            }
            // 信息素快照
            if (is.getTravelrecords() != null && !is.getTravelrecords().isEmpty()) {
                // Each travel record is written with the keys toTravelRecord reads; times are
                // formatted with the shared formatter and omitted when null.
                JSONArray array = new JSONArray();
                for (int i = 0; i < is.getTravelrecords().size(); i++) {
                    TravelRecord trecord = is.getTravelrecords().get(i);
                    JSONObject tobj = new JSONObject();
                    tobj.put("id", trecord.getId());
                    tobj.put("articlecode", trecord.getArticlecode());
                    tobj.put("personname", trecord.getPersonname());
                    tobj.put("emailbox", trecord.getEmailbox());
                    tobj.put("archivedchannel", trecord.getArchivedchannel());
                    if (trecord.getArchivedtime() != null) {
                        tobj.put("archivedtime", Utils.getSDF().format(trecord.getArchivedtime()));
                    }
                    if (trecord.getDeliverytime() != null) {
                        tobj.put("deliverytime", Utils.getSDF().format(trecord.getDeliverytime()));
                    }
                    tobj.put("deliverychannel", trecord.getDeliverychannel());
                    // The archived status is written by name, and the readers map it back with
                    // ArchivedType.getType.
                    tobj.put("archivedstatus", trecord.getArchivedstatus().getName());
                    tobj.put("updatemark", trecord.isUpdatemark());
                    array.getList().add(tobj);
                }
                obj.put("travelrecord", array);
            }
            return obj;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 结构化数据
     *
     * @param content
     * @param obj
     * @return
     */
    private JSONObject toMainContent(MainStruct content, JSONObject obj) {
        // Writes one MainStruct into obj, key by key, recursing for nested structs and lists of
        // structs. The V2 reader toMainContent(JSONObject, MainStruct, Mainstructtpl) mirrors this
        // shape.
        try {
            String[] keys = content.getFieldNames();
            JSONObject subobj = null;
            Object val = null;
            ArrayList list = null;
            JSONArray array = null;
            String format = null;
            for (int i = 0; i < keys.length; i++) {
                val = content.get(keys[i]);
                if (val == null) {
                    // A null field is written as JSONObject.NULL so the key survives; the reader
                    // turns it back into a Java null.
                    obj.put(keys[i], JSONObject.NULL); // null值
                } else if (val instanceof MainStruct) {
                    subobj = new JSONObject();
                    obj.put(keys[i], toMainContent((MainStruct) val, subobj));
                } else if (val instanceof ArrayList) {
                    list = (ArrayList) val;
                    if (!list.isEmpty()) {
                        if (list.get(0) instanceof MainStruct) {
                            array = new JSONArray();
                            for (int j = 0; j < list.size(); j++) {
                                JSONObject mainobj = new JSONObject();
                                array.getList().add(toMainContent((MainStruct) list.get(j), mainobj));
                            }
                            obj.put(keys[i], array);
                        } else {
                            array = new JSONArray((Collection) val);
                            obj.put(keys[i], array);
                        }
                    }
                }
                else if (val instanceof Date) {
                    // Dates use the shared formatter. Formatted text starting with "000" is
                    // written as JSON null, in line with dateIsEmpty, which treats leading zeros
                    // as an empty date.
                    format = Utils.getSDF().format((Date) val);
                    if (format.startsWith("000")) {
                        obj.put(keys[i], JSONObject.NULL);
                    } else {
                        obj.put(keys[i], format);
                    }
                } else {
                    obj.put(keys[i], val);
                }
            }
            return obj;
        } catch (Exception ex) {
            // On failure the error is logged and null is returned, which entityToJson then stores
            // as the structeddata value.
            log.error(ex);
        }
        return null;
    }

    // 直接转化为InfoSnippet对象
    public InfoSnippet transferJSON2Infosnippet(String strjson, String tempfilePath) {
        // Dispatches on the version field. No version, or a version below 20, uses the V1 rules;
        // 20 and above use V2. Example: "1.5" gives 15 and V1, "2.2" gives 22 and V2, "2.0" gives
        // 20 and V2 with the template-specific fixes.
        if (strjson == null || strjson.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonInfo = new JSONObject(strjson);

            if (jsonInfo.isNull("version")) { //无版本号
                return transferJSON2InfosnippetV1X(jsonInfo, tempfilePath);
            } else {
                String version = jsonInfo.optString("version");
                int versionInteger = getVersionInteger(version);
                if (versionInteger < 20) { //小于V2.0
                    return transferJSON2InfosnippetV1X(jsonInfo, tempfilePath);
                } else {//V2.0及以上
                    return transferJSON2InfosnippetV2X(jsonInfo, tempfilePath, versionInteger);
                }
            }
        } catch (Exception ex) {
            // Text that is not valid JSON is logged here and yields null.
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Removes every dot and parses what remains as an integer. Example: "2.2" becomes 22 and
     * "2.1.3" becomes 213. An empty version gives 0, which selects V1.
     */
    private int getVersionInteger(String version) {
        if (version == null || version.isEmpty()) {
            return 0;
        }
        try {
            String ver = version.replaceAll("\\.", "");
            return Integer.parseInt(ver);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        // Text that still fails to parse, such as "2.x", is logged and treated as 21, so it is
        // read with the V2 rules.
        return 21;
    }

    /**
     * Reads the pre-2.0 layout. It requires an id key, which V2 calls infoid, and a property
     * object, because the template is found from the property's inherited-title path.
     */
    private InfoSnippet transferJSON2InfosnippetV1X(JSONObject json, String tempfilePath) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json.isNull("id")) {
            return null;
        }

        try {
            InfoSnippet is = new InfoSnippet();
            is.setId(json.optString("id"));
            // 根据属性数据确定样式
            JSONObject property = json.optJSONObject("property");
            if (property == null) {
                return null;
            }
            // The top-level label is appended to both inhertitle and infocat, and the property
            // JSON is updated in place. Example: inhertitle "A-B" with label "C" becomes "A-B-C",
            // and that rewritten value is later copied into the Property.
            String label = json.optString("label");
            String inhertitle = property.optString("inhertitle");
            inhertitle = inhertitle.concat("-");
            inhertitle = inhertitle.concat(label);
            property.put("inhertitle", inhertitle);
            String infocat = property.optString("infocat");
            infocat = infocat.concat("-");
            infocat = infocat.concat(label);
            property.put("infocat", infocat);

            // The third segment of the rewritten title path names a node. The query looks for an
            // active, enabled node at height 3 with that name, and the first row's nodeid selects
            // the template. Example: "A-B-C" queries the name "C". Single quotes are doubled for
            // the SQL literal. Without a match the template stays unset.
            String[] paths = inhertitle.split("-");
            if (paths.length > 2) {
                JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.sensestru",
                        "nodeid", "nodename='" + paths[2].replace("'", "''") + "' and height=3 and deleteflag=0 and isdisabled=0", "");
                if (query.optInt("returncode") == 1) {
                    JSONArray result = query.optJSONArray("result");
                    if (result != null && !result.isNull(0)) {
                        JSONObject jsonobj = result.optJSONObject(0);
                        String nodeid = jsonobj.optString("nodeid");
                        Istemplate infoSnippetFormat = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
                        is.setIstemplate(infoSnippetFormat);
                    }
                }
            }
            // 信息素来源
            if (!json.isNull("source")) {
                // V1 source keys are camel-case (srcId, srcType, abilityType, srcChannel,
                // srcData), unlike the lower-case keys that entityToJson writes.
                InfoSource source = new InfoSource();
                JSONObject jsonSource = json.optJSONObject("source");
                if (!jsonSource.isNull("srcId")) {
                    source.setSrcId(jsonSource.optString("srcId"));
                }
                source.setSrcType(jsonSource.optInt("srcType"));
                if (!jsonSource.isNull("abilityType")) {
                    source.setAbilityType(jsonSource.optString("abilityType"));
                }
                if (!jsonSource.isNull("srcChannel")) {
                    source.setSrcChannel(jsonSource.optString("srcChannel"));
                }
                if (!jsonSource.isNull("srcData")) {
                    source.setSrcData(jsonSource.optJSONObject("srcData").getMap());
                }
                is.setSource(source);
            }
            // 添加主体数据
            if (!json.isNull("mainstruct") && json.get("mainstruct") instanceof JSONObject) {
                // V1 structured data lives under mainstruct and is converted without a template,
                // so dates are recognised only by key name in toMainContent1X.
                JSONObject contobj = json.getJSONObject("mainstruct");
                MainStruct content = new MainStruct();
                toMainContent1X(contobj, content);
                is.setMainstruct(content);
            }
            // 添加属性数据
            if (!json.isNull("property") && json.get("property") instanceof JSONObject) {
                JSONObject proobj = json.getJSONObject("property");
                // Keys are copied from a snapshot of the map, and each value is stored exactly as
                // parsed, including the rewritten inhertitle and infocat.
                HashMap promap = new HashMap(proobj.getMap());
                String[] keys = (String[]) promap.keySet().toArray(new String[0]);
                Property pro = new Property();
                for (int i = 0; i < keys.length; i++) {
                    pro.put(keys[i], proobj.get(keys[i]));
                }
                is.setProperty(pro);
            }
            // 添加信息素批注
            if (!json.isNull("annotation")) {
                // In V1 an annotation's val is an array, and each non-empty entry becomes its own
                // Annotation sharing the name and type. Example: val ["x", "", "y"] yields two
                // annotations. Names are resolved by display name, unlike the V2 reader's
                // getTypeByName.
                JSONArray array = json.getJSONArray("annotation");
                List<Annotation> annos = new ArrayList<Annotation>();
                for (int i = 0; i < array.length(); i++) {
                    Annotation anno;
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj.opt("name") == null || obj.opt("type") == null
                                || obj.isNull("val")) {
                            continue;
                        }
                        JSONArray vals = obj.getJSONArray("val");
                        ArrayList list = vals.getList();
                        if (list != null && list.size() > 0) {
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j) == null
                                        || list.get(j).toString().isEmpty()) {
                                    continue;
                                }
                                anno = createAnnotation(AnnotationType.getTypeByShowName(obj.getString("name")),
                                        AssignType.getType(obj.getString("type")),
                                        (String) list.get(j));
                                annos.add(anno);
                            }
                        }
                    }
                }
                is.setAnnotations(annos);
            }
            // 添加信息素行程 我的采集
            if (!json.isNull("travelrecord")) {
                // Records are appended to the list the new snippet already returns from
                // getTravelrecords. Entries without an id are skipped, and times go through
                // getDate, so both date(...) text and formatter text are accepted.
                JSONArray array = json.getJSONArray("travelrecord");
                for (int i = 0; i < array.length(); i++) {
                    TravelRecord trecord;
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        trecord = new TravelRecord();
                        if (obj.opt("id") == null) {
                            continue;
                        }

                        trecord.setId(obj.optString("id"));
                        if (!obj.isNull("articlecode")) {
                            trecord.setArticlecode(obj.getString("articlecode"));
                        }
                        if (!obj.isNull("personname")) {
                            trecord.setPersonname(obj.getString("personname"));
                        }
                        if (!obj.isNull("emailbox")) {
                            trecord.setEmailbox(obj.getString("emailbox"));
                        }
                        if (!obj.isNull("archivedchannel")) {
                            trecord.setArchivedchannel(obj.getString("archivedchannel"));
                        }
                        if (!obj.isNull("archivedstatus")) {
                            trecord.setArchivedstatus(ArchivedType.getType(obj.getString("archivedstatus")));
                        }
                        if (!obj.isNull("archivedtime")) {
                            trecord.setArchivedtime(getDate(obj.get("archivedtime")));
                        }
                        if (!obj.isNull("deliverychannel")) {
                            trecord.setDeliverychannel(obj.getString("deliverychannel"));
                        }
                        if (!obj.isNull("deliverytime")) {
                            trecord.setDeliverytime(getDate(obj.get("deliverytime")));
                        }
                        if (!obj.isNull("updatemark")) {
                            trecord.setUpdatemark(obj.getBoolean("updatemark"));
                        }
                        is.getTravelrecords().add(trecord);
                    }
                }
            }
            // 处理非结构数据
            if (!InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                return is;
            } else {
                //处理非结构化数据
                if (is.getMainstruct().get("dformat") != null) {
                    String fileformat = is.getMainstruct().get("dformat").toString();
                    String unstructPath = tempfilePath + "unstruct." + fileformat;
                    File ufile = new File(unstructPath);
                    if (ufile.exists()) {
                        List<String> dformat = InfoSnippetHelper.getEnableFileFormats(is.getIstemplate());
                        String extname = OFileTool.getExtensionName(unstructPath).toLowerCase();
                        if (InfoSnippetHelper.isFormatMatch(dformat, extname)) {
                            UnstruData unstrcData = new UnstruData();
                            unstrcData.setFormat(fileformat);
                            unstrcData.setSize(OFileTool.getFileSize(unstructPath));
                            unstrcData.setPath(unstructPath);
                            is.setUnstruData(unstrcData);
                        } else {
                            is.setUnstruData(createDefaultUnstruData(is));
                        }
                    } else {
                        is.setUnstruData(createDefaultUnstruData(is, fileformat));
                    }
                } else {
                    is.setUnstruData(createDefaultUnstruData(is));
                }
                return is;
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            return null;
        }
    }

    /**
     * Accepts a Date as is. Text that PatternUtils recognises as the date(...) form is reduced by
     * the regex and handed to DateUtils.getDate. Any other text is parsed with the shared
     * formatter. Failures are logged and give null, which callers treat as not a date.
     */
    private Date getDate(Object data) {
        try {
            if(data == null)
                return null;
            
            if (data instanceof Date) {
                return (Date) data;
            }
            if (PatternUtils.isDate(data.toString())) {
                String nextstr = PatternUtils.getMatchedString("(date\\()(.+)(\\)$)", data.toString());
                return DateUtils.getDate(nextstr);
            } else {
                return Utils.getSDF().parse(data.toString());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Mirrors getDate for binary content: a byte array is returned as is, the binary(...) form is
     * reduced by the regex first, and other text is converted whole by Utils.stringToBinary.
     * Failures are logged and give null.
     */
    private byte[] getBinary(Object data){
        try {
            if(data == null)
                return null;
            
            if (data instanceof byte[]) {
                return (byte[]) data;
            }
            if (PatternUtils.isBinary(data.toString())) {
                String nextstr = PatternUtils.getMatchedString("(binary\\()(.+)(\\)$)", data.toString());
                return Utils.stringToBinary(nextstr);
            } else {
                return Utils.stringToBinary(data.toString());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    private Annotation createAnnotation(AnnotationType name,
            AssignType assignType, String text) {
        // Bundles a resolved name, assign type and text into an Annotation for the V1 annotation
        // loop.
        Annotation anno = new Annotation();
        anno.setName(name);
        anno.setText(text);
        anno.setType(assignType);
        return anno;
    }

    // 只处理结构化数据json的转换
    private void toMainContent1X(JSONObject contobj, MainStruct content) {
        // V1 structured-data conversion without a template. Keys are snapshotted from the map
        // first, and nested objects and arrays of objects recurse. For arrays the first element
        // decides the shape, empty arrays are left out, and other arrays are stored as their plain
        // lists.
        try {
            HashMap contmap = new HashMap(contobj.getMap());
            String[] keys = (String[]) contmap.keySet().toArray(new String[0]);
            MainStruct subcont = null;
            Object obj = null;
            ArrayList<MainStruct> contlist = null;
            JSONArray array = null;
            for (int i = 0; i < keys.length; i++) {
                // Values are read straight from the JSON object, so a JSON null is stored as the
                // JSONObject.NULL marker rather than a Java null, unlike the V2 path.
                obj = contobj.get(keys[i]);
                if (obj instanceof JSONObject) {
                    subcont = new MainStruct();
                    toMainContent1X((JSONObject) obj, subcont);
                    content.put(keys[i], subcont);
                } else if (obj instanceof JSONArray) {
                    array = (JSONArray) obj;
                    if (array.length() > 0) {
                        if (array.get(0) instanceof JSONObject) {
                            contlist = new ArrayList<MainStruct>();
                            for (int j = 0; j < array.length(); j++) {
                                subcont = new MainStruct();
                                toMainContent1X(array.getJSONObject(j), subcont);
                                contlist.add(subcont);
                            }
                            content.put(keys[i], contlist);
                        } else {
                            content.put(keys[i], array.getList());
                        }
                    }
                } else {
                    //键名以 time、date 或 day 结尾时按日期解析
                    if (keys[i].endsWith("time") || keys[i].endsWith("date") || keys[i].endsWith("day")) {
                        try {
                            Date date = getDate(obj);
                            content.put(keys[i], date != null ? date : obj);
                        } catch (Exception e) {
                            content.put(keys[i], obj);
                        }
                    } else {
                        content.put(keys[i], obj);
                    }
                }
            }
        } catch (JSONException ex) {
            // Only JSONException is caught here; other runtime errors reach
            // transferJSON2InfosnippetV1X, which logs them and returns null.
            log.error(ex);
        }
    }

    private InfoSnippet transferJSON2InfosnippetV2X(JSONObject jsonInfo, String tempfilePath, int ver) {
        // Every V2 variant is read by toInfoSnippet; the version number is passed on only for the
        // 2.0-specific structured-data fix.
        return toInfoSnippet(jsonInfo, tempfilePath, ver);
    }

    /**
     * Reads the V2 layout that entityToJson writes. The template is mandatory and drives type
     * conversion of structured data and properties. Any parse failure along the way makes the
     * whole call return null.
     */
    private InfoSnippet toInfoSnippet(JSONObject json, String tempfilePath, int ver) {
        try {
            if (json == null || json.equals(JSONObject.NULL)) {
                return null;
            }
            InfoSnippet is = new InfoSnippet();
            is.setId(json.optString("infoid"));
            is.setTpid(json.optString("tpid"));
            //图谱编号
            is.setSerialNo(json.optInt("serialno"));
            is.setLocaltitle(json.optString("localtitle"));
            is.setVersionName(json.optString("versionname"));
            is.setCreator(json.optString("creator"));
            // An empty string from optString means the key is absent. Present dates must match the
            // shared formatter, and a ParseException aborts the whole import.
            if (!json.optString("createdate").isEmpty()) {
                is.setCreateDate(Utils.getSDF().parse(json.optString("createdate")));
            }
            is.setModifyBy(json.optString("modifiedby"));
            if (!json.optString("modifydate").isEmpty()) {
                is.setModifyDate(Utils.getSDF().parse(json.optString("modifydate")));
            }
            // Only 0 and 1 change the delete flag; any other value leaves the snippet's default
            // untouched.
            int delete = json.optInt("deleteflag");
            if (delete == 0) {
                is.setDelete(false);
            } else if (delete == 1) {
                is.setDelete(true);
            }
            is.setComment(json.optString("comment"));
            
            // 信息素来源
            if (!json.isNull("source")) {
                InfoSource source = new InfoSource();
                JSONObject jsonSource = json.optJSONObject("source");
                if (jsonSource != null) {
                    if (!jsonSource.isNull("srcid")) {
                        source.setSrcId(jsonSource.optString("srcid"));
                    }
                    source.setSrcType(jsonSource.optInt("srctype"));
                    if (!jsonSource.isNull("srcchannel")) {
                        source.setSrcChannel(jsonSource.optString("srcchannel"));
                    }
                    if (!jsonSource.isNull("srcdata")) {
                        source.setSrcData(jsonSource.optJSONObject("srcdata").getMap());
                    }
                }
                is.setSource(source);
            }
            // 结构化数据 ,有样式模板的添加进去
            String templateid = json.optString("templateid");
            // A template id unknown to the template manager makes the import return null, since
            // the structured data cannot be typed without it.
            Istemplate infoSnippetFormat = ExplorerTemplateManager.getInstance().getInfoSnippetFormatByTemplateId(templateid);
            if(infoSnippetFormat == null) return null;
            is.setIstemplate(infoSnippetFormat);
            JSONObject structedData = json.optJSONObject("structeddata");
            // A missing structeddata object makes the converter fail on the null object and log
            // the error, so an empty MainStruct is set.
            MainStruct toMainStruct = toMainStruct(structedData, infoSnippetFormat.getMainstructtpl());
            //版本兼容：2.0版本中模板21201的数据需要单独处理
            if(ver == 20 && templateid.equals("21201")){
                handleMainstructV20(structedData, toMainStruct);
            }
            is.setMainstruct(toMainStruct);
            
            // 归档属性
            Property toProperty = toProperty(json.optJSONObject("property"), infoSnippetFormat.getPropertytpl());
            is.setProperty(toProperty);
            
            // 添加信息素批注
            List<Annotation> toAnnotations = toAnnotations(json.optJSONArray("annotation"));
            is.setAnnotations(toAnnotations);
            
            // 添加信息素行程 我的采集
            if(!json.isNull("travelrecord")){    
                JSONArray optJSONArray = json.optJSONArray("travelrecord");
                // A present but empty travelrecord array leaves the snippet's own list unchanged.
                if(optJSONArray != null && optJSONArray.length() >0){
                    List<TravelRecord> travelrecords = new ArrayList<TravelRecord>();
                    for(int i = 0; i < optJSONArray.length(); i++){
                        TravelRecord toTravelRecord = toTravelRecord(optJSONArray.getJSONObject(i));
                        travelrecords.add(toTravelRecord);
                    }
                    is.setTravelrecords(travelrecords);
                }
            }
         
            // 处理非结构数据(非结构数据文件存在于解压后的临时目录中)
            if (!InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                return is;
            } else {
                //处理非结构化数据
                if (is.getMainstruct().get("dformat") != null) {
                    String fileformat = is.getMainstruct().get("dformat").toString();
                    // V2 archives name the unstructured file <infoid>.<dformat>, which matches
                    // what packageToFile writes. Example: infoid "a1" with dformat "pdf" expects
                    // a1.pdf. The branches then follow the V1 rules: matching file, mismatched
                    // extension, missing file, missing dformat.
                    String unstructPath = tempfilePath + is.getId() + "." + fileformat;
                    File ufile = new File(unstructPath);
                    if (ufile.exists()) {
                        List<String> dformat = InfoSnippetHelper.getEnableFileFormats(is.getIstemplate());
                        String extname = OFileTool.getExtensionName(unstructPath).toLowerCase();
                        if (InfoSnippetHelper.isFormatMatch(dformat, extname)) {
                            UnstruData unstrcData = new UnstruData();
                            unstrcData.setFormat(fileformat);
                            unstrcData.setSize(OFileTool.getFileSize(unstructPath));
                            unstrcData.setPath(unstructPath);
                            is.setUnstruData(unstrcData);
                        } else {
                            is.setUnstruData(createDefaultUnstruData(is));
                        }
                    } else {
                        is.setUnstruData(createDefaultUnstruData(is, fileformat));
                    }
                } else {
                    is.setUnstruData(createDefaultUnstruData(is));
                }
                return is;
            }           
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Converts three flat fields to nested structs: emailbox becomes {work, personal},
     * physiaddress and telephoneno become {work, family}. The old flat value goes into work and
     * the other slot is empty. Example: emailbox "x" becomes {work: "x", personal: ""}.
     */
    private void handleMainstructV20(JSONObject structedData, MainStruct toMainStruct) {
        MainStruct mainEmail = new MainStruct();
        mainEmail.put("work",structedData.optString("emailbox"));
        mainEmail.put("personal","");
        toMainStruct.put("emailbox", mainEmail);
        
        MainStruct mainAddr = new MainStruct();
        mainAddr.put("work",structedData.optString("physiaddress"));
        mainAddr.put("family","");
        toMainStruct.put("physiaddress",mainAddr);
        
        MainStruct mainPhone = new MainStruct();
        mainPhone.put("work",structedData.optString("telephoneno"));
        mainPhone.put("family","");
        toMainStruct.put("telephoneno", mainPhone);
    }
    
    
    /**
     * Builds one record from V2 JSON. Times are set only when present, not JSON null and not
     * empty, and are parsed with the shared formatter; unlike the V1 path, the date(...) form is
     * not accepted. Any failure is logged and the record comes back as null.
     */
    private TravelRecord toTravelRecord(JSONObject obj){
        try {
            TravelRecord trecord = new TravelRecord();
            if(!obj.isNull("id"))  trecord.setId(obj.optString("id"));
            if(!obj.isNull("articlecode")) trecord.setArticlecode(obj.getString("articlecode"));
            if(!obj.isNull("personname")) trecord.setPersonname(obj.getString("personname"));
            if(!obj.isNull("emailbox")) trecord.setEmailbox(obj.getString("emailbox"));
            if(!obj.isNull("archivedchannel")) trecord.setArchivedchannel(obj.getString("archivedchannel"));
            if(!obj.isNull("archivedstatus")) trecord.setArchivedstatus(ArchivedType.getType(obj.getString("archivedstatus")));
            if(!obj.isNull("archivedtime") && obj.opt("archivedtime") != JSONObject.NULL && !obj.opt("archivedtime").toString().isEmpty()) trecord.setArchivedtime(Utils.getSDF().parse(obj.opt("archivedtime").toString()));
            if(!obj.isNull("deliverychannel")) trecord.setDeliverychannel(obj.getString("deliverychannel"));
            if(!obj.isNull("deliverytime") && obj.opt("deliverytime") != JSONObject.NULL  && !obj.opt("deliverytime").toString().isEmpty()) trecord.setDeliverytime(Utils.getSDF().parse(obj.opt("deliverytime").toString()));
            if(!obj.isNull("updatemark")) trecord.setUpdatemark(obj.getBoolean("updatemark"));
            return trecord;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        
        return null;
    }
    
    private MainStruct toMainStruct(JSONObject contobj, Mainstructtpl mainstructtpl) {
        // Wraps the template-aware converter and always returns a MainStruct, empty when
        // conversion failed at the top level.
        MainStruct content = new MainStruct();
        toMainContent(contobj, content, mainstructtpl);
        return content;
    }

    /**
     * Template-aware V2 conversion. A nested object follows the template entry's properties and an
     * array of objects follows the entry's item properties. JSON null becomes a Java null. A
     * scalar with a template entry is coerced by that entry's type, and keys without an entry are
     * copied raw. Example: type "int" with "42" gives Integer 42.
     */
    private void toMainContent(JSONObject contobj ,MainStruct content , Mainstructtpl mainstructtpl) {
        try {
            HashMap contmap = new HashMap(contobj.getMap());
            String[] keys = (String[]) contmap.keySet().toArray(new String[0]);
            MainStruct subcont = null;
            Object obj = null;
            ArrayList<MainStruct> contlist = null;
            Mainstructtpl submainstructtpl = null;
            JSONArray array = null;
            for (int i = 0; i < keys.length; i++) {
                obj = contobj.get(keys[i]);
                if (obj instanceof JSONObject) {
                    subcont = new MainStruct();
                    // The sub-template is looked up by the same key, and a missing template just
                    // yields null so the nested data is copied without coercion.
                    MainstructtplVal subtplval = mainstructtpl != null ? mainstructtpl.get(keys[i]) : null;
                    submainstructtpl = subtplval != null ? subtplval.getProperties() : null;
                    toMainContent((JSONObject) obj, subcont, submainstructtpl);
                    content.put(keys[i], subcont);
                } else if (obj instanceof JSONArray) {
                    array = (JSONArray) obj;
                    if (array.length() > 0) {
                        if (array.get(0) instanceof JSONObject) {
                            contlist = new ArrayList<MainStruct>();
                            for (int j = 0; j < array.length(); j++) {
                                subcont = new MainStruct();
                                MainstructtplVal subtplval = mainstructtpl != null ? mainstructtpl.get(keys[i]) : null;
                                submainstructtpl = subtplval != null ? subtplval.getItems().getProperties() : null;
                                toMainContent(array.getJSONObject(j), subcont, submainstructtpl);
                                contlist.add(subcont);
                            }
                            content.put(keys[i], contlist);
                        } else {
                            // Arrays of non-objects are stored as their plain list, and empty
                            // arrays are left out entirely.
                            content.put(keys[i], array.getList());
                        }
                    }
                } else if(obj == JSONObject.NULL){
                    content.put(keys[i], null);
                } else if(mainstructtpl !=null && mainstructtpl.get(keys[i]) != null){
                    content.put(keys[i], getValue(mainstructtpl.get(keys[i]).getType(),obj));
                }else{
                    content.put(keys[i], obj);
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * Coerces only string values with a template entry. Example: type "datetime" with formatter
     * text gives a Date through getValue, while a numeric JSON value is copied unchanged. A null
     * object is logged and an empty Property is returned.
     */
    private Property toProperty(JSONObject proobj, Propertytpl propertytpl){
         Property pro = new Property();
         try {
            HashMap promap = new HashMap(proobj.getMap());
            String[] keys = (String[]) promap.keySet().toArray(new String[0]);
            for (int i = 0; i < keys.length; i++) {
                if(propertytpl != null && propertytpl.get(keys[i]) != null
                        && proobj.get(keys[i]) instanceof String){
                    pro.put(keys[i], getValue(propertytpl.get(keys[i]).getType(),proobj.get(keys[i])));
                }else{
                    pro.put(keys[i], proobj.get(keys[i]));
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return pro;
    }

    /**
     * A JSONException from a non-object element propagates to toInfoSnippet, which then returns
     * null for the whole snippet. Entries without a usable name are dropped.
     */
    private List<Annotation> toAnnotations(JSONArray json) throws JSONException {
        if (json == null || json.length() < 1) {
            return null;
        }
        List<Annotation> ret = new ArrayList<Annotation>();
        for (int i = 0; i < json.length(); i++) {
            Annotation toAnnotation = toAnnotation(json.getJSONObject(i));
            if (toAnnotation != null) {
                ret.add(toAnnotation);
            }
        }
        return ret;
    }

    private Annotation toAnnotation(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing or empty name drops the annotation, matching entityToJson, which never writes
        // an annotation without a name.
        if (json.isNull("name")) {
            return null;
        } else if (json.optString("name").isEmpty()) {
            return null;
        }
        Annotation anno = new Annotation();
        anno.setType(AssignType.getType(json.optString("type")));
        // Resolution is by name here, matching the value entityToJson writes with getName(); the
        // V1 reader resolves by display name instead.
        anno.setName(AnnotationType.getTypeByName(json.optString("name")));
        anno.setText(json.optString("val"));
        return anno;
    }
    
    /*按模板类型转换数据*/

    public Object getValue(String type, Object data) {
        try {
            // Null, JSON null and empty text all become null before any type check.
            if(data == null || data == JSONObject.NULL || data.toString().isEmpty()) {
                return null;
            }
            // Template types map to Java types. Example: "long" with "12" gives 12L; "float" or
            // "number" gives a Double; "boolean" with "yes" gives false, since Boolean.valueOf is
            // true only for "true" in any case. Unknown types, such as "list", return the data
            // unchanged.
            if(type.equals("string") || type.equals("password")) {
                return data.toString();
            }
            if(type.equals("long")) {
                return Long.parseLong(data.toString());
            }
            if(type.equals("int") || type.equals("integer")) {
                return Integer.parseInt(data.toString());
            }
            if(type.equals("float") || type.equals("number")) {
                return Double.parseDouble(data.toString());
            }
            if(type.equals("binary")) {
                return getBinary(data.toString());
            }
            if(type.equals("datetime")) {
                return getDate(data.toString());
            }
            if(type.equals("boolean")) {
                return Boolean.valueOf(data.toString());
            }
            return data;
        } catch (Exception e) {
            // A failed parse, for example "abc" under "int", or a null type is logged and the
            // original value is returned, so callers may receive a string where a number was
            // expected.
            log.error(OriLog.logStack(e));
            return data;
        }
    }

    /**
     * 解析出is文件为InfoSnippet对象(文件需要有对应的percNodeID)
     *
     * @param percpath
     * @param filepath
     * @return InfoSnippet
     */
    public InfoSnippet resolveToInfoSnippet(String percpath, String filepath) {
        // Resolves an archive into a snippet freshly initialized for the node at percpath. The
        // parsed archive content is migrated into it instead of being returned. Migration uses the
        // destination template, so fields the target template lacks are dropped.
        String tempFilePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + System.currentTimeMillis() + DordeniaDataUtils.FILE_SEPARATOR;
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        tempFilePathList.add(tempFilePath);
                     
        //初始化目标pips
        InfoSnippet destInfo = ExplorerPipsManager.getInstance().initInfoSnippet(percpath);

        //解压
        try {
            // Unzip errors are only logged; an archive that failed to extract reaches the next
            // check with an empty folder and yields null.
            ZipUtils.unZipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(ex.getMessage());
        }

        //校验文件结构
        if (tempFile.listFiles().length < 1) {
            log.error("Not find any file in (IS)" + filepath);
            return null;
        }
        //获取源InfoSnippet
        String oldisid = "";

        //需要转换为InfoSnippet的文本
        String structStr = null;
        try {
            String structPath = null;
            for (int i = 0; i < tempFile.listFiles().length; i++) {
                File file = tempFile.listFiles()[i];
                // The last .struct or .dat file in the listing wins. The .dat file holds the
                // serialized legacy form that readStructFile decodes.
                if (file.getPath().endsWith(".struct") || file.getPath().endsWith(".dat")) { //老版本管家.dat
                    structPath = file.getAbsolutePath();
                    //获取旧ISID
                    oldisid = OFileTool.getFileNameNoEx(file.getName());
                }
            }
            if (structPath == null) {
                log.error("Not find .struct file in (IS)" + filepath);
                return null;
            }

            //读取.struct文件
            structStr = readStructFile(structPath);

            //解析
            if (structStr != null && !structStr.isEmpty()) {
                // The unzipped folder is passed on so the readers can find the unstructured file
                // next to the struct file.
                InfoSnippet srcInfo = transferJSON2Infosnippet(structStr, tempFilePath);
                //数据迁移
                transDataToInfoSnippet(srcInfo, destInfo);
            }
        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(e.getMessage());
        }

        // The destination snippet is returned even when reading or parsing failed after it was
        // initialized, so it may hold only its initial values.
        return destInfo;
    }

    /**
     * 读取.struct文件信息
     *
     * @param structPath
     * @return String
     */
    private String readStructFile(String structPath) {
        BufferedReader bufReader = null;
        FileInputStream fileStream = null;
        try {
            File file = new File(structPath);
            if (!file.exists()) {
                return null;
            }
            FileReader reader = new FileReader(file);
            bufReader = new BufferedReader(reader);
            char[] buffer = new char[100];
            StringBuilder ret = new StringBuilder();
            int len = 0;
            len = bufReader.read(buffer, 0, 1);
            if (len > -1 && buffer[0] == '{') {
                ret.append(buffer, 0, 1);
                while ((len = bufReader.read(buffer)) > -1) {
                    ret.append(buffer, 0, len);
                }
            } else {
                //旧版本.dat 数据
                fileStream = new FileInputStream(structPath);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Only the String class may be deserialized: any other class or a dynamic
                        // proxy is rejected. The error is logged and the method returns null.
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unsupported class in .dat data");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unsupported proxy class in .dat data");
                    }
                };
                // A legacy file that holds a serialized String returns that text, which
                // transferJSON2Infosnippet then parses like a .struct file.
                Object isobj = objectInputStream.readObject();
                if (isobj instanceof String) {
                    fileStream.close();
                    return isobj.toString();
                }
                fileStream.close();
            }
                                
            bufReader.close();
            reader.close();
            return ret.toString();
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(ex.getMessage());
        } finally {
            // Both readers are closed in every case; closeQuietly ignores nulls, so paths that
            // never opened the file stream are fine.
            closeQuietly(bufReader);
            closeQuietly(fileStream);
        }
        return null;
    }

    /**
     * Closes a resource when present and logs close failures instead of throwing, so cleanup in
     * finally blocks cannot hide the method's result.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }

    public InfoSnippet resolveToInfoSnippet(String filepath) {
        // Same unzip and struct lookup as the node-bound overload, but the parsed snippet is
        // returned directly without migration. A V1 archive whose title path matched no node comes
        // back without a template.
        String tempFilePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + System.currentTimeMillis() + DordeniaDataUtils.FILE_SEPARATOR;
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        tempFilePathList.add(tempFilePath);        

        //解压
        try {
            ZipUtils.unZipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(ex.getMessage());
        }

        //校验文件结构
        if (tempFile.listFiles().length < 1) {
            log.error("Not find any file in (IS)" + filepath);
            return null;
        }
        //获取源InfoSnippet
        String oldisid = "";

        //需要转换为InfoSnippet的文本
        String structStr = null;

        InfoSnippet destInfo = null;

        try {
            String structPath = null;
            for (int i = 0; i < tempFile.listFiles().length; i++) {
                File file = tempFile.listFiles()[i];
                if (file.getPath().endsWith(".struct") || file.getPath().endsWith(".dat")) { //老版本管家.dat
                    structPath = file.getAbsolutePath();
                    //获取旧ISID
                    oldisid = OFileTool.getFileNameNoEx(file.getName());
                }
            }
            if (structPath == null) {
                log.error("Not find .struct file in (IS)" + filepath);
                return null;
            }

            //读取.struct文件
            structStr = readStructFile(structPath);

            //解析
            if (structStr != null && !structStr.isEmpty()) {
                destInfo = transferJSON2Infosnippet(structStr, tempFilePath);
                // A null from the JSON readers means the text could not be turned into a snippet,
                // so null is returned.
                if (destInfo == null) {
                    return null;
                }
            }
            if (destInfo.getIstemplate() != null) {
                return destInfo;
            }
        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(e.getMessage());
        }
        return destInfo;
    }

    /**
     * 解析.isg文件为信息素组：各信息素按resolveToInfoSnippet解析至percpath
     *
     * @param percpath
     * @param filepath
     * @return IsFileResolverData
     */
    public IsFileResolverData resolveToInfoSnippets(String percpath, String filepath) {
        // Reads a group archive: the group folder takes the "g" suffix and is registered like the
        // other temp folders. group.struct supplies the group name and type, and each nested .is
        // is resolved into a snippet for percpath.
        String tempFilePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + System.currentTimeMillis() + "g" + DordeniaDataUtils.FILE_SEPARATOR;
        tempFilePathList.add(tempFilePath);
        try {
            ZipUtils.unZipFiles(tempFilePath, filepath);
            JSONObject json = new JSONObject(readStructFile(tempFilePath + "group.struct"));
            InfoGroup group = new InfoGroup(InfoType.getInfoTypeByCode(json.optInt("grouptype")));
            group.setGroupName(json.optString("groupname"));
            List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
            // Nested archives are read from index 0 until the first missing number. Example: with
            // 0.is, 1.is and 3.is present, only 0.is and 1.is are read.
            for (int i = 0; new File(tempFilePath + i + "." + ToolUtility.DFORMAT_IS).exists(); i++) {
                InfoSnippet info = resolveToInfoSnippet(percpath, tempFilePath + i + "." + ToolUtility.DFORMAT_IS);
                // One nested archive that cannot be resolved makes the whole group return null.
                if (info == null) {
                    return null;
                }
                infos.add(info);
            }
            // The result carries this instance's temp folder list, which now includes the folder
            // each nested resolve created, because the snippets' unstructured data can point into
            // those folders.
            IsFileResolverData ret = new IsFileResolverData(null, tempFilePathList);
            ret.setInfoList(infos);
            ret.setGroup(group);
            return ret;
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 删除临时文件夹
     */
    public void deleteTempFiles() {
        // Deletes each registered temp folder, or a plain file under a registered path, then
        // empties the list so later calls start fresh.
        for (int i = 0; i < tempFilePathList.size(); i++) {
            File file = new File(tempFilePathList.get(i));
            if (file.exists()) {
                if (file.isDirectory()) {
                    OFileTool.deleteDirectory(tempFilePathList.get(i));
                } else {
                    file.delete();
                }
            }
        }
        tempFilePathList.clear();
    }

    /**
     * 返回解压信息素时临时文件夹路径列表
     *
     * @return 返回解压信息素时临时文件夹路径列表
     */
    public List<String> getTempFilePathList() {
        // Returns the live list, not a copy, so a later deleteTempFiles call empties what the
        // caller holds.
        return tempFilePathList;
    }

    /**
     * 将原始信息素的源数据迁移到目标Pips
     *
     * @param srcInfo 原始信息素
     * @param destInfo 目标pips
     */
    private void transDataToInfoSnippet(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Migration order matters. Structured data is copied first, typed by the destination
        // template, so the business fixes and title handling see the migrated values. Source and
        // travel records replace the destination's; annotations are appended. Unstructured data
        // comes last.
        try {
            //结构化数据处理
            transferMainstruct(srcInfo.getMainstruct(), destInfo.getMainstruct(), destInfo.getIstemplate().getMainstructtpl());
            //来源
            destInfo.setSource(srcInfo.getSource());
            //源旅程
            destInfo.setTravelrecords(srcInfo.getTravelrecords());

            // 添加信息素批注
            List<Annotation> annos = srcInfo.getAnnotations();
            if (annos != null && !annos.isEmpty()) {
                for (int i = 0; i < annos.size(); i++) {
                    // Only annotations with the USER assign type are carried over, appended to
                    // those the destination already has.
                    if (annos.get(i).getType() != null && annos.get(i).getType().equals(AssignType.USER)) {
                        destInfo.getAnnotations().add(annos.get(i));
                    }
                }
            }
            //localtitle特殊处理
            if (srcInfo.getProperty() != null && !srcInfo.getProperty().isEmpty()) {
                // With source properties present, a source that has a template copies the title
                // from structured data to structured data; otherwise the property's localtitle is
                // used. Without properties the localized "no title" text is written.
                if (srcInfo.getIstemplate() != null) {
                    handleLocalTitle(srcInfo, destInfo);
                } else {
                    handleLocalTitle(srcInfo.getProperty(), destInfo);
                }
            } else {
                handleLocalTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_ODiaryPane_Notitle"), destInfo);
            }
            
            //业务要求数据处理
            handleBussinessData(srcInfo, destInfo);
            //非结构化数据处理
            handleUnstrucData(srcInfo, destInfo);
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    private void handleBussinessData(InfoSnippet srcInfo, InfoSnippet destInfo) {

        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", destInfo);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", destInfo);
        // Fixes time pairs after migration: an end time less than one minute after the start
        // becomes start plus 60 minutes. Example: start 10:00 and end 10:00 give a difference of
        // 0, so the end becomes 11:00. Both values must be non-null dates that dateIsEmpty does
        // not treat as empty.
        if (startDate != null && endDate != null) {
            //处理工作的起止时间重合的问题：
            //结束时间与开始时间相差不足1分钟时，结束时间设为开始时间后60分钟
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", destInfo);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", destInfo);
            if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
                if (OriDate.dateDiff(pstime, petime, Calendar.MINUTE) < 1) {
                    petime = OriDate.dateAdd(pstime, Calendar.MINUTE, 60);
                    // The new end time is written into whichever struct, possibly nested, holds
                    // procendtime.
                    MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", destInfo.getMainstruct());
                    etimeStruct.put("procendtime", petime);
                }
            }
        }
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", destInfo);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", destInfo);
        if (effectDate != null && expireDate != null) {
            //失效时间与生效时间相差不足24小时时，失效时间设为生效时间后一年
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", destInfo);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", destInfo);
            if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
                // An expiry less than 24 hours after the effective time becomes effective time
                // plus 24 * 365 = 8760 hours. Example: effective 08:00 and expiry 20:00 the same
                // day differ by 12 hours, so expiry moves one 365-day year past the effective
                // time.
                if (OriDate.dateDiff(estime, eetime, Calendar.HOUR) < 24) {
                    eetime = OriDate.dateAdd(estime, Calendar.HOUR, 24 * 365);
                    // The new expiry is put into the struct found for effecttime.
                    MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("effecttime", destInfo.getMainstruct());
                    etimeStruct.put("expiretime", eetime);
                }
            }

        }
        //todo 信息素按开始时间调整循环周期cycletype的值
        String infocat = null;
        MainStruct mainstruct = destInfo.getMainstruct();
        // infocat is read from the top level of the migrated structured data; without it the
        // remaining category-specific fixes are skipped.
        if (mainstruct != null && mainstruct.get("infocat") != null) {
            infocat = mainstruct.get("infocat").toString();
        }
        if (infocat == null || infocat.isEmpty()) {
            return;
        }
        if (infocat.contains("[2005]")) {
            handleTodoCycleType(mainstruct);
        }

        //Online课程：重新生成每个lesson及其lessontime的id
        if (infocat.contains("[1583]")) {
            Object objLessons = mainstruct.get("lessons");
            // Only List values are handled, and each entry, plus each List of lessontimes inside
            // it, is treated as a MainStruct.
            if (objLessons != null && objLessons instanceof List) {
                List<MainStruct> lessons = (List<MainStruct>) objLessons;
                for (int i = 0; i < lessons.size(); i++) {
                    MainStruct lesson = lessons.get(i);
                    lesson.put("id", DataStoreUtil.createGlobalID());
                    if (lesson.get("lessontimes") != null && lesson.get("lessontimes") instanceof List) {
                        List<MainStruct> lessontimes = (List<MainStruct>) lesson.get("lessontimes");
                        for (int j = 0; j < lessontimes.size(); j++) {
                            MainStruct lessontime = lessontimes.get(j);
                            lessontime.put("id", DataStoreUtil.createGlobalID());
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a suffix derived from the start time to bare cycle types. "3" and "4" get the
     * weekday, with Monday 1 through Sunday 7. "5", "6" and "7" get the day of month, and "8" gets
     * the month from 1 to 12. Forms with a trailing hyphen, such as "3-", are handled the same
     * way; values that already carry a suffix are left unchanged.
     */
    private void handleTodoCycleType(MainStruct mainstruct) {
        Object cycleTypeObj = mainstruct.get("cycletype");
        if (cycleTypeObj == null) {
            return;
        }
        String cycleType = cycleTypeObj.toString();

        if (cycleType.isEmpty()) {
            return;
        }

        String newCycleType = null;
        try {
            if (mainstruct.get("procstarttime") == null) {
                return;
            }
            //获取开始时间
            Date infoStart = DataStoreUtil.getDateFromString(mainstruct.get("procstarttime").toString());
            if (cycleType.trim().equals("3") || cycleType.trim().equals("3-") || cycleType.trim().equals("4") || cycleType.trim().equals("4-")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(infoStart);
                // Calendar numbers Sunday as 1, so subtracting 1 and mapping 0 to 7 yields Monday
                // 1 through Sunday 7. Example: a start on a Sunday gives 1 - 1 = 0, then 7, so "3"
                // becomes "3-7".
                int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;//日 = 1, 星期六 = 7
                if (dayofweek == 0) {
                    dayofweek = 7;
                }

                if (cycleType.trim().equals("3") || cycleType.trim().equals("3-")) {
                    newCycleType = "3-" + dayofweek;
                } else {
                    newCycleType = "4-" + dayofweek;
                }
            } else if (cycleType.trim().equals("5") || cycleType.trim().equals("5-") || cycleType.trim().equals("6") || cycleType.trim().equals("6-") || cycleType.trim().equals("7") || cycleType.trim().equals("7-")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(infoStart);
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                if (cycleType.trim().equals("5") || cycleType.trim().equals("5-")) {
                    newCycleType = "5-" + date;
                } else if (cycleType.trim().equals("6") || cycleType.trim().equals("6-")) {
                    newCycleType = "6-" + date;
                } else if(cycleType.trim().equals("7") || cycleType.trim().equals("7-")) {
                    newCycleType = "7-" + date;
                }
            } else if (cycleType.trim().equals("8") || cycleType.trim().equals("8-")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(infoStart);
                // Calendar months start at 0, hence the +1. Example: a start in March gives 2 + 1
                // = 3, so "8" becomes "8-3".
                int month = calendar.get(Calendar.MONTH) + 1;

                newCycleType = "8-" + month;
            }

            if (newCycleType != null) {
                mainstruct.put("cycletype", newCycleType);
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return;
    }

    public boolean dateIsEmpty(String dateString) {
        // Text starting with "00" counts as empty; the "000" check is already covered by that
        // prefix.
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean dateIsEmpty(Date date) {
        if(date == null) {
            return true;
        } else {
            // The date is formatted with a four-digit year, so any year below 100 starts with "00"
            // and counts as empty. Example: year 99 formats as "0099" (empty), and year 100
            // formats as "0100" (not empty).
            return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 结构化数据迁移
     *
     * @param srcStruct 原始信息素的源数据
     * @param destStruct 需要迁移的源数据
     * @param structTplList 目标struct对应的模板列表
     * @return 目标struct
     */
    public MainStruct transferMainstruct(MainStruct srcStruct, MainStruct destStruct, Mainstructtpl structTplList) {
        //参数验证
        if (srcStruct == null || destStruct == null || structTplList == null || structTplList.isEmpty()) {
            // Returns null when either struct or the template is missing or empty. Otherwise it
            // walks the destination template's field names and copies a field only when the source
            // has the key and its value passes isDataAndTypeConsistent. Example: an "int" field
            // copies Integer 5 but skips Long 5.
            return null;
        }
        MainstructtplVal structTpl = null;
        //遍历目标模板的字段名
        String key = "";
        ArrayList srcList = null;
        ArrayList destList = null;
        MainStruct subSrcStruct = null;
        MainStruct subDestStruct = null;
        Set<String> keySet = structTplList.keySet();
        for (String dname : keySet) {
            structTpl = structTplList.get(dname);
            //以下字段不迁移
            if (dname.equals("infocat") || dname.equals("dcontent") || dname.equals("topic") || dname.equals("labeltime") || dname.equals("dformat") || dname.equals("dsize")) {
                continue;
            }
            //主要结构化数据对应的模板类型不能为空
            if (structTpl.getType() == null || structTpl.getType().isEmpty()) {
                log.error(dname + " field type cannot be empty!");
                continue;
            }
            if (structTpl.getType().equals("list") || structTpl.getType().equals("array")) {
                key = dname;
                if (!srcStruct.containsKey(key) || !isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    continue;
                }
                //获取对应原来MainStruct的ArrayList
                if (srcStruct.get(key) == null) {
                    srcList = new ArrayList();
                } else {
                    srcList = (ArrayList) srcStruct.get(key);
                }
                if (destStruct.get(key) == null) {
                    destList = new ArrayList();
                } else {
                    destList = (ArrayList) destStruct.get(key);
                }
                if (!srcList.isEmpty()) {
                    // A list of structs replaces the destination list's contents with clones of
                    // the source elements. A list of plain values is assigned directly, so source
                    // and destination then share one list object.
                    if (srcList.get(0) instanceof MainStruct) {
                        //如果srcList第一个值是MainStruct，逐个复制
                        destList.clear();
                        for (int j = 0; j < srcList.size(); j++) {
                            subSrcStruct = (MainStruct) srcList.get(j);
                            subDestStruct = new MainStruct();
                            destList.add(subSrcStruct.clone());
                        }
                        destStruct.put(key, destList);
                    } else {
                        //直接赋值
                        destStruct.put(key, srcList);
                    }

                }
            } else if (structTpl.getType().equals("object")) {
                key = dname;
                if (!srcStruct.containsKey(key) || !isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    continue;
                }
                //使用递归迁移
                subSrcStruct = (MainStruct) srcStruct.get(key);
                subDestStruct = (MainStruct) destStruct.get(key);
                destStruct.put(key, transferMainstruct(subSrcStruct, subDestStruct, structTpl.getProperties()));
            } else {
                key = dname;
                if (!srcStruct.containsKey(key) || !isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    continue;
                }
                //直接赋值
                destStruct.put(key, srcStruct.get(key));

            }
        }
        return destStruct;
    }

    /**
     * 验证数据类型与模板类型是否一致
     *
     * @param data
     * @param type
     * @return boolean
     */
    private static boolean isDataAndTypeConsistent(Object data, String type) {
        // Maps template type names to the Java types the converters produce. string and password
        // need a String; int and integer need an Integer; long needs a Long; float and number take
        // a Float or Double; list takes an ArrayList or JSONArray, and object a MainStruct or
        // JSONObject. Any other name is inconsistent.
        if (type.equals("string") || type.equals("password")) {
            return data instanceof String;
        } else if (type.equals("long")) {
            return data instanceof Long;
        } else if (type.equals("int") || type.equals("integer")) {
            return data instanceof Integer;
        } else if (type.equals("integer")) {
            return (data instanceof Integer || data instanceof Long);
        } else if (type.equals("float") || type.equals("number")) {
            return (data instanceof Float || data instanceof Double);
        } else if (type.equals("binary")) {
            return data instanceof byte[];
        } else if (type.equals("datetime")) {
            return data instanceof Date;
        } else if (type.equals("boolean")) {
            return data instanceof Boolean;
        } else if (type.equals("list") || type.equals("array")) {
            return data instanceof ArrayList || data instanceof JSONArray;
        } else if (type.equals("object")) {
            return data instanceof MainStruct || data instanceof JSONObject;
        } else {
            return false;
        }
    }

    /**
     * 将原始信息素mainStruct中的Localtitle迁移到目标信息素
     */
    public void handleLocalTitle(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Each template names its title field, and getMainStruct finds the struct, possibly
        // nested, that holds it. When either side lacks one, nothing is copied.
        String srcField = InfoSnippetHelper.getLocalTitleKey(srcInfo.getIstemplate());
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct srcStruct = InfoSnippetHelper.getMainStruct(srcField, srcInfo.getMainstruct());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (srcStruct == null || srcField == null || destStruct == null || destField == null) {
            return;
        }
        //如果目标结构中的localtitle为空，就直接赋值
        if (destStruct.get(destField) == null) {
            destStruct.put(destField, srcStruct.get(srcField));
            return;
        }

        if (srcStruct.get(srcField) instanceof String) {
            //如果目标结构中的localtitle类型是String
            if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, srcStruct.get(srcField));
            } else if (destStruct.get(destField) instanceof Date) {
                // A string title goes into a Date field only if it parses as yyyy/MM/dd HH:mm:ss;
                // otherwise the destination keeps its date.
                if (OriDate.isValidDate((String) srcStruct.get(srcField),"yyyy/MM/dd HH:mm:ss")) {
                    destStruct.put(destField, OriDate.getDate((String) srcStruct.get(srcField),"yyyy/MM/dd HH:mm:ss"));
                }
            } else {
                log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
            }
        } else if (srcStruct.get(srcField) instanceof Date) {
            //如果原始结构中的localtitle类型是Date
            if (destStruct.get(destField) instanceof Date) {
                destStruct.put(destField, srcStruct.get(srcField));
            } else if (destStruct.get(destField) instanceof String) {
                // A Date title goes into a String field as yyyy/MM/dd HH:mm:ss text, the same
                // pattern used when parsing text back into a date.
                destStruct.put(destField, OriDate.formatDate((Date) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
            } else {
                log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
            }
        } else {
            log.error("Do not support the Localtitle that type is [" + srcStruct.get(srcField).getClass().toString() + "]");
        }
        if (!(destStruct.get(destField) instanceof String)) {
            return;
        }
        String localTitle = destStruct.get(destField).toString();
        destStruct.put(destField, localTitle);
    }
    
     /**
     * 将property中的Localtitle迁移到目标信息素的mainStruct
     */
    public void handleLocalTitle(Property property, InfoSnippet destInfo) {
        // Same rules as the struct-based overload, but with the property's localtitle as text.
        // Non-date text replaces only a String field and leaves a Date field alone. Date-shaped
        // text is parsed for a Date field and copied as text for a String field. Other field types
        // are logged.
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (property != null && property.get("localtitle") != null && destStruct != null && destField != null) {
            String format = "yyyy/MM/dd HH:mm:ss";
            String localtitle = property.get("localtitle").toString();
            if (!OriDate.isValidDate(localtitle, format)) {
                //如果目标结构中的localtitle类型是String
                if (destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else if (!(destStruct.get(destField) instanceof Date)) {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            } else {
                if (destStruct.get(destField) instanceof Date) {
                    destStruct.put(destField, OriDate.getDate(localtitle, format));
                } else if (destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            }
        } else {
            return;
        }
        if (!(destStruct.get(destField) instanceof String)) {
            return;
        }
        String destLocalTitle = destStruct.get(destField).toString();
        destStruct.put(destField, destLocalTitle);
    }
    
     /**
     * 将给定的Localtitle写入目标信息素的mainStruct
     */
    public void handleLocalTitle(String localtitle, InfoSnippet destInfo) {
        // Writes the given text, such as the localized "no title" string, using the same rules as
        // the property-based overload. Null or empty text, or a template without a title field,
        // changes nothing.
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (localtitle != null && !localtitle.isEmpty() && destStruct != null && destField != null) {
            String format = "yyyy/MM/dd HH:mm:ss";
            if (!OriDate.isValidDate(localtitle, format)) {
                //如果目标结构中的localtitle类型是String
                if (destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else if (!(destStruct.get(destField) instanceof Date)) {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            } else {
                if (destStruct.get(destField) instanceof Date) {
                    destStruct.put(destField, OriDate.getDate(localtitle, format));
                } else if (destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            }
        } else {
            return;
        }
    }

    /**
     * 非结构化数据处理
     *
     * @param srcInfo 原始信息素的源数据
     * @param destInfo 需要迁移的源数据
     */
    public List<String> handleUnstrucData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        //临时文件列表
        List<String> listTemp = new ArrayList<>();

        //目标样式支持非结构化数据
        boolean enableUnstrucData = InfoSnippetHelper.isEnableUnstrucData(destInfo.getIstemplate());
        if (enableUnstrucData) {

            //原始样式支持非结构化数据
            boolean enableSrcUnstrucData = InfoSnippetHelper.isEnableUnstrucData(srcInfo.getIstemplate());
            if (enableSrcUnstrucData) {
                String srcExtName = "";

                //取得原始数据的扩展名
                UnstruData unstruData = srcInfo.getUnstruData();
                if (unstruData == null) {
                    if (srcInfo.getProperty() != null && srcInfo.getProperty().get("dformat") != null) {
                        srcExtName = srcInfo.getProperty().get("dformat").toString();
                    }
                } else {
                    srcExtName = unstruData.getFormat();
                }

                //没有扩展名时使用默认非结构化数据
                if (srcExtName == null || srcExtName.isEmpty()) {
                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                    listTemp.add(destInfo.getUnstruData().getPath());
                    return listTemp;
                }

                //判断原始扩展名是否在目标样式可用格式范围内
                Istemplate istpl = destInfo.getIstemplate();
                List<String> dformat = InfoSnippetHelper.getEnableFileFormats(istpl);
                if (InfoSnippetHelper.isFormatMatch(dformat, srcExtName)) {
                    // Without an in-memory file, the source content is loaded by id from the pips
                    // store into <temp dir>/<millis>.<dformat>. A failed load falls back to the
                    // destination default.
                    if (unstruData == null) {
                        //获取原始mainstruct里面的dformat数据
                        String extension = (String) srcInfo.getMainstruct().get("dformat");
                        String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + extension;
                        //从原始信息素读取非结构化数据到临时文件
                        boolean loadUnstruData = ExplorerPipsManager.getInstance().loadUnstruData(srcInfo.getId(), filepath);
                        unstruData = new UnstruData();
                        if (loadUnstruData) {
                            //绑定数据到非结构化数据
                            unstruData.setFormat(extension);
                            unstruData.setPath(filepath);
                            unstruData.setSize(OFileTool.getFileSize(filepath));
                            destInfo.setUnstruData(unstruData);
                        } else {
                            destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                        }
                    } else {
                        // An existing source UnstruData object is reused as is, so its path keeps
                        // pointing into the unzipped temp folder that deleteTempFiles later
                        // removes.
                        destInfo.setUnstruData(unstruData);
                    }

                } else {
                    //不在目标样式范围内，使用默认非结构化数据
                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                }

            } else {
                //使用默认非结构化数据
                destInfo.setUnstruData(createDefaultUnstruData(destInfo));
            }
        }
        // The returned list names the file the destination now points to, when there is one.
        if (destInfo.getUnstruData() != null && destInfo.getUnstruData().getPath() != null) {
            listTemp.add(destInfo.getUnstruData().getPath());
        }
        //返回创建临时文件列表
        return listTemp;
    }

    /**
     * 根据样式信息素创建默认非结构化数据模版
     *
     * @param info
     * @return UnstruData
     */
    public UnstruData createDefaultUnstruData(InfoSnippet info) {
        // Builds the template's default data. dformat is the name of the first enabled file type,
        // and the extension is the one calcuBestFormat picks from the same list. A template with
        // no enabled types gives an empty dformat, so the non-office branch of createUnstruData
        // applies.
        if (info == null) {
            return null;
        }
        //获取样式
        Istemplate istpl = info.getIstemplate();
        //获取可用文件格式列表
        List<FileTypeEnum> enableFileTypes = InfoSnippetHelper.getEnableFileTypes(istpl);

        String dformat = "";
        if (enableFileTypes != null && !enableFileTypes.isEmpty()) {
            dformat = enableFileTypes.get(0).getName();
        }
        String extname = InfoSnippetHelper.calcuBestFormat(enableFileTypes);
        String dstyle = "";
        return createUnstruData(info, dformat, dstyle, extname);
    }

    /**
     * 根据样式信息素创建默认非结构化数据模版
     *
     * @param info
     * @param dformat
     * @return UnstruData
     */
    public UnstruData createDefaultUnstruData(InfoSnippet info, String dformat) {
        // dformat serves as both the file type and the extension. The style is taken from the
        // value of the dformat entry in the template's main structure.
        if (info == null) {
            return null;
        }
        //取得template
        Istemplate istpl = info.getIstemplate();
        //获取该样式的主结构模版
        Mainstructtpl mtpls = istpl.getMainstructtpl();
        //根据主结构模板中dformat字段的值得到dstyle
        String dstyle = "";
        String[] fieldNames = mtpls.getFieldNames();
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equals("dformat")) {
                dstyle = mtpls.get(fieldNames[i]).getValue();
                break;
            }
        }
        return createUnstruData(info, dformat, dstyle, dformat);
    }

    /**
     * 根据信息素模版，创建非结构化数据UnStruData
     *
     * @param info 信息素对象
     * @param dformat 新建的文件类型
     * @param dstyle 新建文档的样式
     * @param extname 非结构化数据的扩展名
     * @return
     */
    public UnstruData createUnstruData(InfoSnippet info, String dformat, String dstyle, String extname) {
        //创建目标UnstruData数据
        UnstruData unstrcData = new UnstruData();
        if (!dstyle.isEmpty()) {
        }
        // word, excel and ppt get a blank office document copied into the temp folder, and the
        // data points at it with its real size. Example: "excel" produces <millis>.xlsx.
        if (dformat.equals("word") || dformat.equals("excel") || dformat.equals("ppt")) {
            //复制相应的空白文件到临时路径下,返回路径
            String filepath = createNewDocument(dformat);
            unstrcData.setFormat(OFileTool.getExtensionName(filepath));
            unstrcData.setSize(OFileTool.getFileSize(filepath));
            unstrcData.setPath(filepath);
        } else {
            // Other formats get no file, a size of 0 and the extension as format, with "html"
            // stored as "htmlx". Example: extname "html" gives format "htmlx".
            if (extname.equals("html")) {
                extname = "htmlx";
            }
            unstrcData.setFormat(extname);
            unstrcData.setSize(0L);
        }
        return unstrcData;
    }

    /**
     * 根据样式生成对应模板文件
     *
     * @param filetype
     * @return
     */
    public String createNewDocument(String filetype) {
        //保存新建非结构化数据文件路径
        String filePath = "";

        //获取新建后地址路径
        File folder = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        //获取扩展名
        String extension = "";
        // Picks the extension for the type, and an unknown type leaves it empty. The blank source
        // is <working dir>\config\office<ext>, and the copy is <temp dir>/<millis><ext>. Example:
        // "ppt" copies office.pptx to <millis>.pptx.
        if (filetype.equals("word")) {
            extension = ".docx";
        } else if (filetype.equals("excel")) {
            extension = ".xlsx";
        } else if (filetype.equals("ppt")) {
            extension = ".pptx";
        } else if (filetype.equals("html")) {
            extension = ".htmlx";
        }
        //获取源文件路径
        String srcFile = System.getProperty("user.dir") + "\\config\\office" + extension;
        filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + extension;
        try {
            File fileDest = new File(filePath);
            if (!fileDest.getParentFile().exists()) {
                fileDest.getParentFile().mkdirs();
            }
            OFileTool.copyFile(new File(srcFile), fileDest);
        } catch (IOException ex) {
            // Copy errors are only logged, so the path is returned even when no file was created
            // there.
            log.error(OriLog.logStack(ex));
        } catch (Throwable t) {

        }
        return filePath;
    }
}
