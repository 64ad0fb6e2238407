/*
 * Turns an info snippet into a zipped package file and rebuilds a snippet from such a package.
 * packageToFile works on a clone of the snippet. It writes the unstructured data file and a
 * serialized JSON string (".struct") into a new temp directory, then zips that directory. The
 * resolve methods unzip into another new temp directory and read the string back through a stream
 * that accepts only String. They then pass the JSON to a 1.X or 2.0 reader chosen by its "version"
 * field. Every temp directory is kept in a shared list until deleteTempFiles runs, and rebuilt
 * unstructured data points into those directories.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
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
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Instances hold state: each pack or resolve call adds one temp directory to the shared list. The
 * unstructured file paths set on rebuilt snippets stay readable only until deleteTempFiles clears
 * that list's directories.
 */
public class OIsFilePackageResolver {

    private Logger log = OriLog.getLogger(OIsFilePackageResolver.class);
    /**
     * Every temp directory made by packageToFile or either resolveToInfoSnippet, in creation
     * order; deleteTempFiles deletes them all and then empties the list.
     */
    private List<String> tempFilePathList = new ArrayList<>();

    /**
     * Builds the package at filepath in three steps: unstructured file, then the struct file, then
     * the zip of the whole temp directory. Each step catches and logs its own errors, so a failed
     * step does not stop the later ones.
     */
    public void packageToFile(InfoSnippet info, String filepath) {

        // The sort and delivery stamp below change travel records, so they are applied to this
        // clone rather than to the caller's snippet object.
        InfoSnippet is = null;
        try {
            is = (InfoSnippet) info.clone();
        } catch (CloneNotSupportedException ex) {
            log.error(OriLog.logStack(ex));
        }

        //temp
        String tempFilePath = Utils.TEMP_DIR + System.currentTimeMillis() + "\\";
        // The temp directory name is TEMP_DIR plus the current milliseconds and a backslash. If
        // that directory already exists it is reused as it is.
        File tempFile = new File(tempFilePath);
        if (tempFile.exists() == false) {
            tempFile.mkdir();
        }
        // Recorded so that deleteTempFiles can remove the directory later. Nothing in this method
        // deletes it.
        tempFilePathList.add(tempFilePath);

        //unstructureditem
        if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
            // Named "<id>.<dformat>", for example "a1.pdf" for id "a1" with dformat "pdf". The 2.0
            // reader looks for the same name beside the struct file when it rebuilds the
            // unstructured data.
            String unstructPath = tempFilePath + info.getId() + "." + (is.getMainstruct().get("dformat"));

            UnstruData unstruData = is.getUnstruData();
            // A snippet that already has a local file for its unstructured data gets a plain copy.
            // Otherwise the data is loaded into the same target path using the snippet id and its
            // time period id.
            if (unstruData != null && unstruData.getPath() != null) {
                try {
                    OFileTool.copyFile(new File(unstruData.getPath()), new File(unstructPath));
                } catch (IOException ex) {
                    OriLog.getLogger(this.getClass()).error(ex.getMessage());
                }
            } else {
                String tpid = InfoSnippetHelper.getTimeperiodId(is);
                //加载非结构化数据
                OISEditorProcessor.loadUnstruData(is.getId(), unstructPath, tpid);
            }
        }

        //struct
        FileOutputStream outStream = null;
        try {
            // The struct file takes the snippet id as its base name. On reading, both resolve
            // methods take the file ending in ".struct" (or ".dat") from the unzipped directory.
            String structPath = tempFilePath + "\\" + info.getId() + ".struct";
            outStream = new FileOutputStream(structPath);
            // Exactly one object is written to this stream: the JSON text as a String.
            // openStructStream on the reading side accepts nothing else.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outStream);

            List<TravelRecord> records = is.getTravelrecords();
            // Orders records by archived time, newest first, since the arguments are compared in
            // reverse. Example: records archived on day 3 and day 5 come out as day 5, day 3. A
            // record with no archived time compares equal to every other record.
            Comparator copa = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    TravelRecord t1 = (TravelRecord) o1;
                    TravelRecord t2 = (TravelRecord) o2;

                    Date archivedtime1 = t1.getArchivedtime();
                    Date archivedtime2 = t2.getArchivedtime();
                    if (archivedtime1 == null || archivedtime2 == null) {
                        return 0;
                    }
                    return archivedtime2.compareTo(archivedtime1);
                }
            };
            // Sorts the clone's list in place, so the JSON below lists travel records in this
            // order.
            Collections.sort(records, copa);

            // Only the first record in the sorted order that has no delivery time is stamped, with
            // the current time and the OS version as its channel. The loop stops there, so later
            // undelivered records keep a null delivery time.
            for (int i = 0; i < records.size(); i++) {
                TravelRecord record = records.get(i);
                if (record.getDeliverytime() == null) {
                    record.setDeliverytime(new Date());
                    record.setDeliverychannel(OsTool.getOsVersion());
                    break;
                }
            }
            // The snippet goes into the file as JSON text, not as Java objects. Reading it back
            // therefore needs only String deserialization.
            objectOutputStream.writeObject(entityToJson(is).toString());
            outStream.close();
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(e.getMessage());
        } finally {
            // The stream was already closed in the try block. Closing a file stream a second time
            // has no effect, and this call still closes it if an exception skipped the explicit
            // close.
            closeQuietly(outStream);
        }

        try {
            // Zips everything in the temp directory, both the unstructured file and the struct
            // file, into the package path given by the caller.
            ZipUtils.zipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }
    }

    /**
     * Writes the 2.0 layout that toInfoSnippet reads back. It returns null for a null snippet or
     * for any exception while building, so the caller then has no JSON to write.
     */
    private JSONObject entityToJson(InfoSnippet is) {
        try {
            if (is == null) {
                return null;
            }

            // The node is looked up from the snippet's node id. Its names replace the stored
            // inhertitle and infocat values in the property section below.
            Percnode percNode = OISEditorProcessor.getPercNode("", is.getNodeid(), false, false);

            JSONObject obj = new JSONObject();
            // The value "2.0" sends the reader to transferJSON2InfosnippetV2X. A missing version
            // or any other value falls back to the 1.X reader.
            obj.put("version", "2.0");
            obj.put("infoid", is.getId());
            obj.put("templateid", is.getIstemplate().getId());
            obj.put("tpid", is.getTpid());
            obj.put("serialno", is.getSerialNo());
            obj.put("localtitle", is.getLocaltitle());
            obj.put("versionname", is.getVersionName());
            obj.put("creator", is.getCreator());
            // Dates are written only when present and are formatted with Utils.getSDF. The reader
            // parses them back with the same formatter, and only when the text is not empty.
            if (is.getCreateDate() != null) {
                obj.put("createdate", Utils.getSDF().format(is.getCreateDate()));
            }
            obj.put("modifiedby", is.getModifyBy());
            if (is.getModifyDate() != null) {
                obj.put("modifydate", Utils.getSDF().format(is.getModifyDate()));
            }

            // Written as the text "1" or "0". The reader uses optInt and maps 0 to false and 1 to
            // true.
            if (is.isDelete()) {
                obj.put("deleteflag", "1");
            } else {
                obj.put("deleteflag", "0");
            }
            obj.put("comment", is.getComment());

            // Source keys are lowercase here (srcid, srcchannel, ...), which matches the 2.0
            // reader. The 1.X reader expects camelCase keys instead.
            if (is.getSource() != null) {
                InfoSource source = is.getSource();
                JSONObject jsonSource = new JSONObject();
                jsonSource.put("srcid", source.getSrcId());
                jsonSource.put("srcchannel", source.getSrcChannel());
                jsonSource.put("srctype", source.getSrcType());
                jsonSource.put("srcdata", source.getSrcData());
                obj.put("source", jsonSource);
            }

            //MainStruct
            if (is.getMainstruct() != null && !is.getMainstruct().isEmpty()) {
                JSONObject contobj = new JSONObject();
                contobj = toMainContent(is.getMainstruct(), contobj);
                obj.put("structeddata", contobj);
            }

            //Property
            if (is.getProperty() != null && !is.getProperty().isEmpty()) {
                JSONObject proobj = new JSONObject();
                String[] keys = is.getProperty().getFieldNames();
                for (int i = 0; i < keys.length; i++) {
                    // The "semantic" field is never exported. For inhertitle and infocat the
                    // node's display names are written instead of the stored values, but only when
                    // the snippet already has those keys.
                    if (keys[i].equals("semantic") == true) {
                        continue;
                    } else if (keys[i].equals("inhertitle") == true) {
                        proobj.put("inhertitle", percNode.getInhertitleName());
                    } else if (keys[i].equals("infocat") == true) {
                        proobj.put("infocat", percNode.getInfocatName());
                    } else {
                        proobj.put(keys[i], is.getProperty().get(keys[i]));
                    }
                }
                obj.put("property", proobj);
            }

            //Annotation
            if (is.getAnnotations() != null && !is.getAnnotations().isEmpty()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < is.getAnnotations().size(); i++) {
                    Annotation anno = is.getAnnotations().get(i);
                    JSONObject annoobj = new JSONObject();
                    // An annotation is exported only when it has a name, a type and non-empty
                    // text. Entries that fail a check are dropped, including any partly filled
                    // object.
                    if (anno.getName() == null || anno.getType() == null) {
                        continue;
                    }
                    annoobj.put("name", anno.getName().getName());
                    annoobj.put("type", anno.getType().getType());
                    if (anno.getText() == null || anno.getText().isEmpty()) {
                        continue;
                    }
                    annoobj.put("val", anno.getText());
                    array.getList().add(annoobj);
                }
                obj.put("annotation", array);
            }

            //TravelRecord
            if (is.getTravelrecords() != null && !is.getTravelrecords().isEmpty()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < is.getTravelrecords().size(); i++) {
                    TravelRecord trecord = is.getTravelrecords().get(i);
                    JSONObject tobj = new JSONObject();
                    tobj.put("id", trecord.getId());
                    tobj.put("articlecode", trecord.getArticlecode());
                    tobj.put("personname", trecord.getPersonname());
                    tobj.put("emailbox", trecord.getEmailbox());
                    tobj.put("archivedchannel", trecord.getArchivedchannel());
                    // Null archived or delivery times leave the key out. toTravelRecord then skips
                    // setting that field.
                    if (trecord.getArchivedtime() != null) {
                        tobj.put("archivedtime", Utils.getSDF().format(trecord.getArchivedtime()));
                    }
                    if (trecord.getDeliverytime() != null) {
                        tobj.put("deliverytime", Utils.getSDF().format(trecord.getDeliverytime()));
                    }
                    tobj.put("deliverychannel", trecord.getDeliverychannel());
                    // The status is written by name; on reading, ArchivedType.getType maps the
                    // name back to the enum.
                    tobj.put("archivedstatus", trecord.getArchivedstatus().getName());
                    tobj.put("updatemark", trecord.isUpdatemark());
                    array.getList().add(tobj);
                }
                obj.put("travelrecord", array);
            }

            return obj;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Recursive exporter for a MainStruct. It fills obj in place and returns it, and nested
     * structs and lists of structs recurse with fresh objects. On any exception it returns null,
     * which the parent then stores as the value for that key.
     */
    private JSONObject toMainContent(MainStruct content, JSONObject obj) {
        try {
            String[] keys = content.getFieldNames();
            JSONObject subobj = null;
            Object val = null;
            ArrayList list = null;
            JSONArray array = null;
            String format = null;
            for (int i = 0; i < keys.length; i++) {
                // Applied at every nesting level, because the nested calls use the same method.
                if (keys[i].equals("infocat") == true) {
                    continue;
                }

                val = content.get(keys[i]);
                // Null values are kept as explicit JSON nulls. The reader then restores them as
                // null entries, so the key itself is not lost.
                if (val == null) {
                    obj.put(keys[i], JSONObject.NULL);
                } else if (val instanceof MainStruct) {
                    subobj = new JSONObject();
                    obj.put(keys[i], toMainContent((MainStruct) val, subobj));
                } else if (val instanceof ArrayList) {
                    list = (ArrayList) val;
                    // An empty list writes no key at all, so after a round trip the field is
                    // absent rather than an empty list.
                    if (!list.isEmpty()) {
                        // The first element decides how the whole list is treated. If it is a
                        // MainStruct, every element is cast and exported as a nested object;
                        // otherwise the list is copied as a plain JSON array.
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
                } else if (val instanceof Date) {
                    // Dates are stored as text from Utils.getSDF. Any formatted value that begins
                    // with "000" is written as JSON null instead of as text.
                    format = Utils.getSDF().format((Date) val);
                    if(format.startsWith("000"))
                        obj.put(keys[i], JSONObject.NULL);
                    else
                        obj.put(keys[i], format);
                } else {
                    obj.put(keys[i], val);
                }
            }
            return obj;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Entry point for the struct text. Null or empty input returns null, and text that cannot be
     * parsed as JSON is logged and returns null. tempfilePath is the unzipped directory, where the
     * readers look for the unstructured file.
     */
    public InfoSnippet transferJSON2Infosnippet(String strjson, String tempfilePath) {
        if (strjson == null || strjson.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonInfo = new JSONObject(strjson);

            //需要判断item格式符合哪一代升级脚本的格式
            if (jsonInfo.isNull("version") == true) {
                return transferJSON2InfosnippetV1X(jsonInfo, tempfilePath);
            }
            // optString turns a non-null version into text. Only the exact value "2.0" picks the
            // 2.0 reader, so for example "2.1" or "1.0" is read as 1.X.
            String version = jsonInfo.optString("version");
            if (version.equals("2.0")) {
                return transferJSON2InfosnippetV2X(jsonInfo, tempfilePath);
            } else {
                return transferJSON2InfosnippetV1X(jsonInfo, tempfilePath);
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*resolve 1.X*/
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private InfoSnippet transferJSON2InfosnippetV1X(JSONObject json, String tempfilePath) {
        // 1.X reader. It requires "id" and a "property" object and returns null if either is
        // missing. Unlike the 2.0 reader, it finds the template through a node lookup and not
        // through a template id.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json.isNull("id") == true) {
            return null;
        }

        try {
            InfoSnippet is = new InfoSnippet();

            is.setId(json.optString("id"));

            JSONObject property = json.optJSONObject("property");
            if (property == null) {
                return null;
            }

            // The top-level "label" is joined onto both inhertitle and infocat with "-". Example:
            // inhertitle "A-B" and label "C" become "A-B-C". The changed values are written back
            // into the property object, which is copied into the Property further down.
            String label = json.optString("label");
            String inhertitle = property.optString("inhertitle");
            inhertitle = inhertitle.concat("-");
            inhertitle = inhertitle.concat(label);
            property.put("inhertitle", inhertitle);
            String infocat = property.optString("infocat");
            infocat = infocat.concat("-");
            infocat = infocat.concat(label);
            property.put("infocat", infocat);

            // Continuing the example, "A-B-C" splits into three parts and paths[2] is "C". With
            // two or fewer parts no template is looked up, and the snippet stays without a
            // template.
            String[] paths = inhertitle.split("-");
            if (paths.length > 2) {
                // Looks up a height-3 node that is neither deleted nor disabled and whose name
                // equals that segment. Single quotes in the name are doubled before it is placed
                // in the condition text.
                JSONObject query = SQLStorageService.getInstance().query("user.sensestru", "nodeid",
                        "nodename='" + paths[2].replace("'", "''") + "' and height=3 and deleteflag=0 and isdisabled=0", "");
                // Only a return code of 1 with a non-null first row sets the template, and only
                // the first row's nodeid is used.
                if (query.optInt("returncode") == 1) {
                    JSONArray result = query.optJSONArray("result");
                    if (result != null && !result.isNull(0)) {
                        JSONObject jsonobj = result.optJSONObject(0);
                        String nodeid = jsonobj.optString("nodeid");
                        Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat(nodeid);
                        is.setIstemplate(infoSnippetFormat);
                    }
                }
            }

            //source
            if (json.isNull("source") == false) {
                // 1.X source keys are camelCase, and abilityType exists only in this layout.
                // srcType is always set, defaulting through optInt when absent.
                InfoSource source = new InfoSource();
                JSONObject jsonSource = json.optJSONObject("source");
                if (jsonSource.isNull("srcId") == false) {
                    source.setSrcId(jsonSource.optString("srcId"));
                }
                source.setSrcType(jsonSource.optInt("srcType"));
                if (jsonSource.isNull("abilityType") == false) {
                    source.setAbilityType(jsonSource.optString("abilityType"));
                }
                if (jsonSource.isNull("srcChannel") == false) {
                    source.setSrcChannel(jsonSource.optString("srcChannel"));
                }
                if (jsonSource.isNull("srcData") == false) {
                    source.setSrcData(jsonSource.optJSONObject("srcData").getMap());
                }
                is.setSource(source);
            }

            // Non-object "mainstruct" values are ignored. The 1.X content is copied without any
            // template typing.
            if (json.isNull("mainstruct") == false && json.get("mainstruct") instanceof JSONObject) {
                JSONObject contobj = json.getJSONObject("mainstruct");
                MainStruct content = new MainStruct();
                toMainContent1X(contobj, content);
                is.setMainstruct(content);
            }

            // Copies every property, including the inhertitle and infocat values that already
            // carry the label suffix.
            if (json.isNull("property") == false && json.get("property") instanceof JSONObject) {
                JSONObject proobj = json.getJSONObject("property");
                HashMap<String, Object> promap = (HashMap) proobj.getMap();
                String[] keys = promap.keySet().toArray(new String[0]);
                Property pro = new Property();
                for (int i = 0; i < keys.length; i++) {
                    pro.put(keys[i], proobj.get(keys[i]));
                }
                is.setProperty(pro);
            }

            //annotations
            if (json.isNull("annotation") == false) {
                // In 1.X, "val" is an array of texts. Each text becomes its own Annotation with
                // the shared name and type. Example: val ["x","y"] gives two annotations.
                JSONArray array = json.getJSONArray("annotation");
                List<Annotation> annos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject == false) {
                        continue;
                    }
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.opt("name") == null || obj.opt("type") == null || obj.isNull("val")) {
                        continue;
                    }
                    JSONArray vals = obj.getJSONArray("val");
                    ArrayList list = vals.getList();
                    if (list == null || list.size() <= 0) {
                        continue;
                    }
                    for (int j = 0; j < list.size(); j++) {
                        // 1.X annotation names are resolved by their display name
                        // (getTypeByShowName), while the 2.0 reader uses getTypeByName.
                        Annotation anno = createAnnotation(AnnotationType.getTypeByShowName(obj.getString("name")),
                                AssignType.getType(obj.getString("type")), (String) list.get(j));
                        annos.add(anno);
                    }
                }
                is.setAnnotations(annos);
            }

            ///////////////////
            //TravelRecord//////////////////////
            ///////////////////
            if (json.isNull("travelrecord") == false) {
                // Records are appended to the list the new InfoSnippet already holds, not to a new
                // list. Non-object entries are skipped.
                JSONArray array = json.getJSONArray("travelrecord");
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject == false) {
                        continue;
                    }
                    JSONObject obj = array.getJSONObject(i);
                    TravelRecord trecord = new TravelRecord();
                    // Records without an id are skipped. 1.X dates are parsed from text with
                    // Utils.getSDF, as in the 2.0 reader.
                    if (obj.opt("id") == null) {
                        continue;
                    }
                    trecord.setId(obj.optString("id"));

                    if (obj.isNull("articlecode") == false) {
                        trecord.setArticlecode(obj.getString("articlecode"));
                    }
                    if (obj.isNull("personname") == false) {
                        trecord.setPersonname(obj.getString("personname"));
                    }
                    if (obj.isNull("emailbox") == false) {
                        trecord.setEmailbox(obj.getString("emailbox"));
                    }
                    if (obj.isNull("archivedchannel") == false) {
                        trecord.setArchivedchannel(obj.getString("archivedchannel"));
                    }
                    if (obj.isNull("archivedstatus") == false) {
                        trecord.setArchivedstatus(ArchivedType.getType(obj.getString("archivedstatus")));
                    }
                    if (obj.isNull("archivedtime") == false) {
                        trecord.setArchivedtime(Utils.getSDF().parse(obj.getString("archivedtime")));
                    }
                    if (obj.isNull("deliverychannel") == false) {
                        trecord.setDeliverychannel(obj.getString("deliverychannel"));
                    }
                    if (obj.isNull("deliverytime") == false) {
                        trecord.setDeliverytime(Utils.getSDF().parse(obj.getString("deliverytime")));
                    }
                    if (obj.isNull("updatemark") == false) {
                        trecord.setUpdatemark(obj.getBoolean("updatemark"));
                    }
                    is.getTravelrecords().add(trecord);
                }
            }

            //check unstruct data
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                // In 1.X packages the unstructured file is named "unstruct.<dformat>" rather than
                // "<id>.<dformat>".
                String unstructPath = tempfilePath + "unstruct." + (is.getMainstruct().get("dformat"));
                File ufile = new File(unstructPath);
                if (ufile.exists()) {
                    // The file is used only if its extension, in lower case, is one of the
                    // template's enabled formats. A missing file or a format that does not match
                    // gets the default unstructured data from OISEditorTool.
                    List<String> dformat = InfoSnippetHelper.getEnableFileFormats(is.getIstemplate());
                    String extname = OFileTool.getExtensionName(unstructPath).toLowerCase();
                    if (InfoSnippetHelper.isFormatMatch(dformat, extname)) {
                        UnstruData unstrcData = new UnstruData();
                        unstrcData.setFormat((String) is.getMainstruct().get("dformat"));
                        unstrcData.setSize(OFileTool.getFileSize(unstructPath));
                        unstrcData.setPath(unstructPath);
                        is.setUnstruData(unstrcData);
                    } else {
                        is.setUnstruData(OISEditorTool.createDefaultUnstruData(is));
                    }
                } else {
                    is.setUnstruData(OISEditorTool.createDefaultUnstruData(is));
                }
            }

            return is;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            return null;
        }
    }

    private Annotation createAnnotation(AnnotationType name, AssignType assignType, String text) {
        Annotation anno = new Annotation();
        anno.setName(name);
        anno.setText(text);
        anno.setType(assignType);
        return anno;
    }

    /**
     * Copies a 1.X JSON object into content. Nested objects and arrays of objects recurse into new
     * MainStructs, other arrays become plain lists, and scalars are stored as they are. Only
     * JSONException is caught and logged, and whatever was copied so far stays in content.
     */
    private void toMainContent1X(JSONObject contobj, MainStruct content) {
        try {
            HashMap<String, Object> contmap = (HashMap) contobj.getMap();
            String[] keys = contmap.keySet().toArray(new String[0]);
            MainStruct subcont = null;
            Object obj = null;
            ArrayList<MainStruct> contlist = null;
            JSONArray array = null;
            for (int i = 0; i < keys.length; i++) {
                obj = contobj.get(keys[i]);
                if (obj instanceof JSONObject) {
                    subcont = new MainStruct();
                    toMainContent1X((JSONObject) obj, subcont);
                    content.put(keys[i], subcont);
                } else if (obj instanceof JSONArray) {
                    array = (JSONArray) obj;
                    // An empty array writes no key. Only the first element's type decides whether
                    // the whole array is read as a list of structs.
                    if (array.length() > 0) {
                        if (array.get(0) instanceof JSONObject) {
                            contlist = new ArrayList<>();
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
                    content.put(keys[i], obj);
                }
            }
        } catch (JSONException ex) {
            log.error(ex);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*resolve 2.0*/
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private InfoSnippet transferJSON2InfosnippetV2X(JSONObject jsonInfo, String tempfilePath) {
        // 2.0 layout, the one written by entityToJson.
        return toInfoSnippet(jsonInfo, tempfilePath);
    }

    /**
     * Rebuilds a snippet from the 2.0 layout. The template is required: an unknown templateid
     * returns null. Any exception, including a malformed annotation entry, is logged and also
     * returns null.
     */
    private InfoSnippet toInfoSnippet(JSONObject json, String tempfilePath) {
        try {
            if (json == null || json.equals(JSONObject.NULL)) {
                return null;
            }

            InfoSnippet is = new InfoSnippet();
            is.setId(json.optString("infoid"));
            is.setTpid(json.optString("tpid"));
            is.setSerialNo(json.optInt("serialno"));
            is.setLocaltitle(json.optString("localtitle"));
            is.setVersionName(json.optString("versionname"));
            is.setCreator(json.optString("creator"));
            // optString returns an empty string for a missing key, so an absent date is skipped
            // rather than parsed.
            if (!json.optString("createdate").isEmpty()) {
                is.setCreateDate(Utils.getSDF().parse(json.optString("createdate")));
            }
            is.setModifyBy(json.optString("modifiedby"));
            if (!json.optString("modifydate").isEmpty()) {
                is.setModifyDate(Utils.getSDF().parse(json.optString("modifydate")));
            }

            // Only 0 and 1 are mapped. Any other number leaves the delete flag at the value a new
            // InfoSnippet starts with.
            int delete = json.optInt("deleteflag");
            if (delete == 0) {
                is.setDelete(false);
            } else if (delete == 1) {
                is.setDelete(true);
            }
            is.setComment(json.optString("comment"));

            //source
            if (json.isNull("source") == false) {
                InfoSource source = new InfoSource();
                JSONObject jsonSource = json.optJSONObject("source");
                if (jsonSource != null) {
                    if (jsonSource.isNull("srcid") == false) {
                        source.setSrcId(jsonSource.optString("srcid"));
                    }
                    source.setSrcType(jsonSource.optInt("srctype"));
                    if (jsonSource.isNull("srcchannel") == false) {
                        source.setSrcChannel(jsonSource.optString("srcchannel"));
                    }
                    if (jsonSource.isNull("srcdata") == false) {
                        source.setSrcData(jsonSource.optJSONObject("srcdata").getMap());
                    }
                }
                is.setSource(source);
            }

            //template
            String templateid = json.optString("templateid");
            // Main struct and property values are typed against this template's field definitions,
            // which is why the lookup happens before either is read.
            Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormatByTemplateId(templateid);
            if (infoSnippetFormat == null) {
                return null;
            }
            // A missing "structeddata" or "property" object still produces an empty MainStruct or
            // Property. The null is caught inside the converters and logged.
            is.setIstemplate(infoSnippetFormat);

            //MainStruct
            MainStruct toMainStruct = toMainStruct(json.optJSONObject("structeddata"), infoSnippetFormat.getMainstructtpl());
            is.setMainstruct(toMainStruct);
            //property
            Property toProperty = toProperty(json.optJSONObject("property"), infoSnippetFormat.getPropertytpl());
            is.setProperty(toProperty);
            //anotaion
            List<Annotation> toAnnotations = toAnnotations(json.optJSONArray("annotation"));
            // No annotations, or an empty array, sets the annotations to null rather than an empty
            // list.
            is.setAnnotations(toAnnotations);
            //travelrecord
            if (json.isNull("travelrecord") == false) {
                JSONArray optJSONArray = json.optJSONArray("travelrecord");
                // A new list replaces the snippet's travel records. Records are read in file
                // order, which for packages from packageToFile is newest archived first.
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    List<TravelRecord> travelrecords = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        TravelRecord toTravelRecord = toTravelRecord(optJSONArray.getJSONObject(i));
                        travelrecords.add(toTravelRecord);
                    }
                    is.setTravelrecords(travelrecords);
                }
            }

            //check unstruct data
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate()) == true) {
                // Looks for "<id>.<dformat>" in the unzipped directory, the name packageToFile
                // writes. A present file whose extension is not an enabled format falls back to
                // the default unstructured data, as a missing file does.
                String unstructPath = tempfilePath + is.getId() + "." + (is.getMainstruct().get("dformat"));
                File ufile = new File(unstructPath);
                if (ufile.exists()) {
                    List<String> dformat = InfoSnippetHelper.getEnableFileFormats(is.getIstemplate());
                    String extname = OFileTool.getExtensionName(unstructPath).toLowerCase();
                    if (InfoSnippetHelper.isFormatMatch(dformat, extname)) {
                        UnstruData unstrcData = new UnstruData();
                        unstrcData.setFormat((String) is.getMainstruct().get("dformat"));
                        unstrcData.setSize(OFileTool.getFileSize(unstructPath));
                        unstrcData.setPath(unstructPath);
                        is.setUnstruData(unstrcData);
                    } else {
                        is.setUnstruData(OISEditorTool.createDefaultUnstruData(is));
                    }
                } else {
                    is.setUnstruData(OISEditorTool.createDefaultUnstruData(is));
                }
            }
            return is;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Each field is set only when present and non-null. A record whose fields cannot be read (for
     * example a date that does not parse) is logged and returned as null.
     */
    private TravelRecord toTravelRecord(JSONObject obj) {
        try {
            TravelRecord trecord = new TravelRecord();
            if (obj.isNull("id") == false) {
                trecord.setId(obj.optString("id"));
            }
            if (obj.isNull("articlecode") == false) {
                trecord.setArticlecode(obj.getString("articlecode"));
            }
            if (obj.isNull("personname") == false) {
                trecord.setPersonname(obj.getString("personname"));
            }
            if (obj.isNull("emailbox") == false) {
                trecord.setEmailbox(obj.getString("emailbox"));
            }
            if (obj.isNull("archivedchannel") == false) {
                trecord.setArchivedchannel(obj.getString("archivedchannel"));
            }
            if (obj.isNull("archivedstatus") == false) {
                trecord.setArchivedstatus(ArchivedType.getType(obj.getString("archivedstatus")));
            }
            // Dates are parsed only when the value is non-null and its text is non-empty. An empty
            // string leaves the time unset instead of failing the parse.
            if (obj.isNull("archivedtime") == false && obj.opt("archivedtime") != JSONObject.NULL && obj.opt("archivedtime").toString().isEmpty() == false) {
                trecord.setArchivedtime(Utils.getSDF().parse(obj.opt("archivedtime").toString()));
            }
            if (obj.isNull("deliverychannel") == false) {
                trecord.setDeliverychannel(obj.getString("deliverychannel"));
            }
            if (obj.isNull("deliverytime") == false && obj.opt("deliverytime") != JSONObject.NULL && obj.opt("deliverytime").toString().isEmpty() == false) {
                trecord.setDeliverytime(Utils.getSDF().parse(obj.opt("deliverytime").toString()));
            }
            if (obj.isNull("updatemark") == false) {
                trecord.setUpdatemark(obj.getBoolean("updatemark"));
            }
            return trecord;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Always returns a MainStruct. If contobj is null or conversion fails part way, it holds
     * whatever was copied before the logged exception.
     */
    private MainStruct toMainStruct(JSONObject contobj, Mainstructtpl mainstructtpl) {
        MainStruct content = new MainStruct();
        toMainContent(contobj, content, mainstructtpl);
        return content;
    }

    /**
     * Mirrors the exporter. Nested objects and arrays of objects recurse with the matching
     * sub-template, other arrays become plain lists, JSON nulls become null entries, and scalars
     * are converted by getValue when the template defines the key.
     */
    private void toMainContent(JSONObject contobj, MainStruct content, Mainstructtpl mainstructtpl) {
        try {
            HashMap<String, Object> contmap = (HashMap) contobj.getMap();
            String[] keys = contmap.keySet().toArray(new String[0]);
            MainStruct subcont = null;
            Object obj = null;
            ArrayList<MainStruct> contlist = null;
            Mainstructtpl submainstructtpl = null;
            JSONArray array = null;
            for (int i = 0; i < keys.length; i++) {
                obj = contobj.get(keys[i]);
                if (obj instanceof JSONObject) {
                    subcont = new MainStruct();
                    // The sub-template comes from this key's properties. With no template, or no
                    // entry for the key, recursion continues untyped with a null template.
                    MainstructtplVal subtplval = mainstructtpl != null ? mainstructtpl.get(keys[i]) : null;
                    submainstructtpl = subtplval != null ? subtplval.getProperties() : null;
                    toMainContent((JSONObject) obj, subcont, submainstructtpl);
                    content.put(keys[i], subcont);
                } else if (obj instanceof JSONArray) {
                    array = (JSONArray) obj;
                    if (array.length() > 0) {
                        // An empty array writes no key. Only the first element's type is checked
                        // before every element is read as an object.
                        if (array.get(0) instanceof JSONObject) {
                            contlist = new ArrayList<>();
                            for (int j = 0; j < array.length(); j++) {
                                subcont = new MainStruct();
                                MainstructtplVal subtplval = mainstructtpl != null ? mainstructtpl.get(keys[i]) : null;
                                submainstructtpl = subtplval != null ? subtplval.getProperties() : null;
                                toMainContent(array.getJSONObject(j), subcont, submainstructtpl);
                                contlist.add(subcont);
                            }
                            content.put(keys[i], contlist);
                        } else {
                            content.put(keys[i], array.getList());
                        }
                    }
                } else if (obj == JSONObject.NULL) {
                    content.put(keys[i], null);
                } else {
                    // Keys with no template entry keep the raw JSON value. Example: an undefined
                    // "extra":5 stays the number 5, while a defined "int" field "5" becomes
                    // Integer 5.
                    if (mainstructtpl == null || mainstructtpl.get(keys[i]) == null) {
                        content.put(keys[i], obj);
                        continue;
                    }
                    content.put(keys[i], getValue(mainstructtpl.get(keys[i]).getType(), obj));
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Only String values whose key has a property template entry are converted by getValue.
     * Numbers, booleans, nested objects and undefined keys are copied unchanged.
     */
    private Property toProperty(JSONObject proobj, Propertytpl propertytpl) {
        Property pro = new Property();
        try {
            HashMap promap = proobj.getMap();
            String[] keys = (String[]) promap.keySet().toArray(new String[0]);
            for (int i = 0; i < keys.length; i++) {
                if (propertytpl == null || propertytpl.get(keys[i]) == null || !(proobj.get(keys[i]) instanceof String)) {
                    pro.put(keys[i], proobj.get(keys[i]));
                    continue;
                }
                pro.put(keys[i], getValue(propertytpl.get(keys[i]).getType(), proobj.get(keys[i])));
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return pro;
    }

    /**
     * Returns null for a null or empty array. A non-object entry throws JSONException out of
     * getJSONObject, and that ends the whole snippet read in toInfoSnippet.
     */
    private List<Annotation> toAnnotations(JSONArray json) throws JSONException {
        if (json == null || json.length() < 1) {
            return null;
        }
        List<Annotation> ret = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            Annotation toAnnotation = toAnnotation(json.getJSONObject(i));
            if (toAnnotation != null) {
                ret.add(toAnnotation);
            }
        }
        return ret;
    }

    /**
     * Missing keys turn into empty strings through optString before the type and name lookups. The
     * name is resolved with getTypeByName, the 2.0 naming.
     */
    private Annotation toAnnotation(JSONObject json) {
        if (json == null) {
            return null;
        }
        Annotation anno = new Annotation();
        anno.setType(AssignType.getType(json.optString("type")));
        anno.setName(AnnotationType.getTypeByName(json.optString("name")));
        anno.setText(json.optString("val"));
        return anno;
    }

    /**
     * Converts a template-typed value from its text form. Examples: ("int","42") gives Integer 42,
     * ("float","3.5") gives Double 3.5, ("datetime", text) gives a Date parsed with Utils.getSDF,
     * and an unknown type returns data unchanged.
     */
    public Object getValue(String type, Object data) {
        try {
            // Null, JSON null and empty text all become null, whatever the type, before any
            // parsing.
            if (data == null || data == JSONObject.NULL || data.toString().isEmpty()) {
                return null;
            }
            if (type.equals("string") || type.equals("password")) {
                return data.toString();
            }
            if (type.equals("long")) {
                return Long.parseLong(data.toString());
            }
            if (type.equals("int") || type.equals("integer")) {
                return Integer.parseInt(data.toString());
            }
            if (type.equals("float") || type.equals("number")) {
                return Double.parseDouble(data.toString());
            }
            if (type.equals("binary")) {
                return data;
            }
            if (type.equals("datetime")) {
                return Utils.getSDF().parse(data.toString());
            }
            if (type.equals("boolean")) {
                // Boolean.valueOf is true only for "true" in any letter case. For example "yes" or
                // "1" gives false rather than an error.
                return Boolean.valueOf(data.toString());
            }
            return data;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            return data;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    public InfoSnippet resolveToInfoSnippet(String percpath, String filepath) {
        //temp
        String tempFilePath = Utils.TEMP_DIR + System.currentTimeMillis() + "\\";
        // Unzips the package at filepath and merges its content into a new snippet initialized
        // from percpath's template. The target's own template governs the result rather than the
        // packaged one.
        File tempFile = new File(tempFilePath);
        if (tempFile.exists() == false) {
            tempFile.mkdir();
        }
        tempFilePathList.add(tempFilePath);

        // The target snippet exists before unzipping. It is returned even when the struct file is
        // unreadable, and is then only as initOInfoSnippet built it.
        InfoSnippet destInfo = OISEditorProcessor.initInfoSnippet(percpath);

        try {
            ZipUtils.unZipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }

        // An empty unzip result returns null.
        if (tempFile.listFiles().length < 1) {
            log.error("Not find any file in (IS)" + filepath);
            return null;
        }

        String oldisid = "";
        FileInputStream freader = null;
        try {
            //获取struct文件
            String structPath = null;
            // Each pass rereads the directory. A later ".struct" or ".dat" file in listing order
            // overrides an earlier one, so with several matches the last one wins.
            for (int i = 0; i < tempFile.listFiles().length; i++) {
                File file = tempFile.listFiles()[i];
                if (file.getPath().endsWith(".struct")) {
                    structPath = file.getAbsolutePath();
                    oldisid = OFileTool.getFileNameNoEx(file.getName());
                }
                if (file.getPath().endsWith(".dat")) {
                    structPath = file.getAbsolutePath();
                    oldisid = OFileTool.getFileNameNoEx(file.getName());
                }
            }

            if (structPath == null) {
                log.error("Not find .struct file in (IS)" + filepath);
                return null;
            }

            //struct
            freader = new FileInputStream(structPath);
            // Only String objects can be read. Any other class makes readObject throw, and the
            // catch below logs it.
            ObjectInputStream objectInputStream = openStructStream(freader);
            Object isobj = objectInputStream.readObject();

            // Content that is not a String is ignored, and destInfo is returned unmerged.
            if (isobj instanceof String) {
                InfoSnippet srcInfo = transferJSON2Infosnippet(isobj.toString(), tempFilePath);
                // If the JSON could not be read, srcInfo is null. The merge then logs the
                // exception and leaves destInfo as initialized.
                transDataToInfoSnippet(srcInfo, destInfo);
            }
            freader.close();
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(e.getMessage());
        } finally {
            closeQuietly(freader);
        }

        return destInfo;
    }

    /**
     * Unzips and rebuilds the snippet exactly as packaged, with no target snippet. It returns null
     * for an empty archive, a missing struct file or JSON that cannot be read.
     */
    public InfoSnippet resolveToInfoSnippet(String filepath) {
        //temp
        String tempFilePath = Utils.TEMP_DIR + System.currentTimeMillis() + "\\";
        File tempFile = new File(tempFilePath);
        if (tempFile.exists() == false) {
            tempFile.mkdir();
        }
        tempFilePathList.add(tempFilePath);

        try {
            ZipUtils.unZipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }

        if (tempFile.listFiles().length < 1) {
            log.error("Not find any file in (IS)" + filepath);
            return null;
        }

        String oldisid = "";
        InfoSnippet destInfo = null;
        FileInputStream freader = null;
        try {
            //获取struct文件
            String structPath = null;
            for (int i = 0; i < tempFile.listFiles().length; i++) {
                File file = tempFile.listFiles()[i];
                if (file.getPath().endsWith(".struct")) {
                    structPath = file.getAbsolutePath();
                    oldisid = OFileTool.getFileNameNoEx(file.getName());
                }
                if (file.getPath().endsWith(".dat")) {
                    structPath = file.getAbsolutePath();
                    oldisid = OFileTool.getFileNameNoEx(file.getName());
                }
            }

            if (structPath == null) {
                log.error("Not find .struct file in (IS)" + filepath);
                return null;
            }

            //struct
            freader = new FileInputStream(structPath);
            ObjectInputStream objectInputStream = openStructStream(freader);
            Object isobj = objectInputStream.readObject();

            // A null result from the JSON readers returns null at once. destInfo stays null when
            // the stored object is not a String.
            if (isobj instanceof String) {
                destInfo = transferJSON2Infosnippet(isobj.toString(), tempFilePath);
                if (destInfo == null) {
                    return null;
                }
            }
            freader.close();
            // A snippet with a template returns here. Without one it still reaches the final
            // return after the stream is closed, so callers must check the template themselves.
            if (destInfo.getIstemplate() != null) {
                return destInfo;
            }
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(e.getMessage());
        } finally {
            closeQuietly(freader);
        }

        return destInfo;
    }

    /**
     * Wraps the input so that deserialization allows only java.lang.String class descriptors. Any
     * other class or any dynamic proxy throws InvalidClassException before an instance is created.
     */
    private ObjectInputStream openStructStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The class is checked by name before the normal class resolution runs.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in struct file");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Proxy classes are always rejected, whatever interfaces they name.
                throw new InvalidClassException("proxy", "Unexpected class in struct file");
            }
        };
    }

    /**
     * A null stream is ignored, and close errors are logged rather than thrown. This lets finally
     * blocks call it after an explicit close or after a failure part way.
     */
    private void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ex) {
            log.error(ex.getMessage());
        }
    }

    /**
     * Deletes every temp directory recorded since the last call, and with them any unstructured
     * file paths that rebuilt snippets still point to. Call it only after those files are no
     * longer needed.
     */
    public void deleteTempFiles() {
        //删除临时目录
        for (int i = 0; i < tempFilePathList.size(); i++) {
            OFileTool.deleteDirectory(tempFilePathList.get(i));
        }
        tempFilePathList.clear();
    }

    /**
     * Merges a parsed snippet into the target. The target's template shapes the main struct,
     * travel records are replaced, user annotations are added, the processing end time is
     * adjusted, and then local title and unstructured data are copied.
     */
    private void transDataToInfoSnippet(InfoSnippet srcInfo, InfoSnippet destInfo) {
        try {
            //structdata
            OISEditorTool.transferMainstruct(srcInfo.getMainstruct(), destInfo.getMainstruct(), destInfo.getIstemplate().getMainstructtpl(), false);
            //travelrecord
            destInfo.setTravelrecords(srcInfo.getTravelrecords());
            //annotation
            List<Annotation> annos = srcInfo.getAnnotations();
            if (annos != null && annos.isEmpty() == false) {
                for (int i = 0; i < annos.size(); i++) {
                    // Only annotations with type AssignType.USER are carried over. They are
                    // appended to the target's existing annotations, so earlier entries stay.
                    if (annos.get(i).getType() != null && annos.get(i).getType().equals(AssignType.USER)) {
                        destInfo.getAnnotations().add(annos.get(i));
                    }
                }
            }
            //手工设置IS的处理结束时间
            Date stime = (Date) InfoSnippetHelper.getFieldData("procstarttime", destInfo);
            // Both times are read from the target after the main struct has been copied, so they
            // are the imported values under the target's template.
            Date etime = (Date) InfoSnippetHelper.getFieldData("procendtime", destInfo);
            if (stime != null && etime != null) {
                // When OriDate.dateDiff(stime, etime, 12) is below 1, the end time is reset to
                // OriDate.dateAdd(stime, 12, 60). The change is written only if the struct holding
                // "procendtime" can be found.
                long dateDiff = OriDate.dateDiff(stime, etime, 12);
                if (dateDiff < 1) {
                    etime = OriDate.dateAdd(stime, 12, 60);
                    MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", destInfo.getMainstruct());
                    if (etimeStruct != null) {
                        etimeStruct.put("procendtime", etime);
                    }
                }
            }
            //locatl_label
            if (srcInfo.getProperty() != null && !srcInfo.getProperty().isEmpty()) {
                // A source with properties passes its title from the whole snippet when it has a
                // template, or from its property map otherwise. A source without properties gets
                // the localized "no title" text.
                if (srcInfo.getIstemplate() != null) {
                    OISEditorTool.handleLocalTitle(srcInfo, destInfo);
                } else {
                    OISEditorTool.handleLocalTitle(srcInfo.getProperty(), destInfo);
                }
            } else {
                OISEditorTool.handleLocalTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_ODiaryPane_Notitle"), destInfo);
            }
            //unstructeditem
            OISEditorTool.handleUnstrucData(srcInfo, destInfo);

        } catch (Exception ex) {
            // Any failure, including a null source snippet, is logged with its message only.
            // Whatever was merged before the failure stays in destInfo.
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }
    }
}
