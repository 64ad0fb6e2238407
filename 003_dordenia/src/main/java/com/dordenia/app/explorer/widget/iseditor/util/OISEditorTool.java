/*
 * Static helpers that let the info-snippet editor move data between an InfoSnippet and its editor
 * widgets, and manage the snippet's files. createMainStructMap reads the main struct, persons and
 * data dictionaries into one value per component key, shaped for each editor. tranferISData writes
 * edited values back, converts them to the template's types and rebuilds the persons list through
 * addPerson. Other groups copy fields, persons, local title and unstructured data from one snippet
 * to another, create and export document files in the ISDATA temp directory, and convert
 * timetables and lessons to and from MainStruct lists. Temporary file paths are returned to
 * callers, who can pass them to deleteTempFiles.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.PersonDataSyncRule;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.ContactWay;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.istpl.TemplateResource;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonTime;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.basic.model.SchoolTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IMultiInputEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IPartStorageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.CalendarTypeSupport;
import com.dordenia.app.explorer.widget.mainstruct.event.IDatetimeOptionSupport;
import com.dordenia.app.explorer.widget.mainstruct.event.LessonSupport;
import com.dordenia.app.explorer.widget.mainstruct.event.SchoolTimeTableSupport;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Html2TextUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.ODataFormatTool;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;

import org.apache.log4j.Logger;

/**
 * Every member is static, and the helpers work only on the objects passed in, on lookups through
 * OISEditorProcessor and InfoSnippetHelper, and on files in the ISDATA temp directory, so callers
 * own the files these calls create.
 */
public class OISEditorTool {

    /**
     * Shared logger for the static methods. Several methods catch exceptions and only log them, so
     * callers learn of a failure only from return values.
     */
    protected static Logger log = OriLog.getLogger(OISEditorTool.class);

    // 标记文件为is格式
    private static final String ISFILEFORMAT = "is";
    /**
     * Extension for plain-text exports; exportIsByOriginalFormat and the export-name builders
     * replace the target's last extension with it, e.g. "out/a.htmlx" becomes "out/a.txt".
     */
    private static final String TEXT_FORMAT = ".txt";

    // 快照图片尺寸类型
    public static String FILE_IMAGE_BIG = "big";
    /**
     * Size keys for createFileTypeSnapshot(size, type): FILE_IMAGE_SMALL appends "_small" and
     * FILE_IMAGE_LIST appends "_list" to the icon name, while FILE_IMAGE_BIG or any other value
     * appends nothing.
     */
    public static String FILE_IMAGE_SMALL = "small";
    public static String FILE_IMAGE_LIST = "list";

    /**
     * Climbs the Swing parent chain one getParent() at a time and returns the first ancestor that
     * is an OISEditor; the starting component itself is not tested. Each parent is cast to
     * JComponent, so every ancestor up to the editor must be a JComponent.
     */
    public static OISEditor getParentISEditor(JComponent comp) {
        boolean flag = true;
        while (flag) {
            comp = (JComponent) comp.getParent();
            if (comp instanceof OISEditor) {
                flag = false;
                return (OISEditor) comp;
            }
        }
        return null;
    }

    /**
     * Delegates to FrameUtil and casts the result, so the enclosing frame must be an ONormalFrame;
     * showAlertFrame and getDesktopPane depend on that cast.
     */
    public static ONormalFrame getParentFrame(JComponent comp) {
        return (ONormalFrame) FrameUtil.getParentFrame(comp);
    }

    /**
     * Starts at the ONormalFrame holding the component and climbs its ancestors until it reaches a
     * JDesktopPane, which it returns; the frame itself is never tested, only its parents.
     */
    public static JDesktopPane getDesktopPane(JComponent component) {
        JComponent comp = getParentFrame(component);
        boolean flag = true;
        while (flag) {
            comp = (JComponent) comp.getParent();
            if (comp instanceof JDesktopPane) {
                flag = false;
                return (JDesktopPane) comp;
            }
        }
        return null;
    }

    /**
     * Uses the pattern "yyyy-MM-dd  HH:mm:ss", with two spaces between the date and time parts;
     * getMainstruct prints every date except birthdays through this method. A new SimpleDateFormat
     * is built on each call, so no formatter instance is shared between calls.
     */
    public static String format(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String ret = sdf.format(date);
        return ret;
    }

    /**
     * Same as format(Date) but with a pattern supplied by the caller; an invalid pattern makes the
     * SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String format(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String ret = sdf.format(date);
        return ret;
    }

    /**
     * 通过文件名获取对应的类型
     *
     * @param name
     * @return
     */
    public static String getFileTypeByName(String name) {
        // Null or empty names, "none" in any letter case, and names with no registered tool all
        // map to FileTypeUtil.DEFAULT_DFORMAT; otherwise the result is the first tool FileTypeUtil
        // lists for the lower-cased name.
        if (name == null || name.isEmpty()) {
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        // Lower-casing first means "NONE" and "DOCX" are matched the same way as "none" and
        // "docx".
        name = name.toLowerCase();
        if (name.equals("none")) {
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        List<String> tools = FileTypeUtil.getInstance().getTools(name);
        if (tools != null && !tools.isEmpty()) {
            return tools.get(0);
        }
        // 没有对应的类型时返回默认格式
        return FileTypeUtil.DEFAULT_DFORMAT;
    }

    /**
     * Resolves the name to a type through getFileTypeByName, then loads that type's icon; the null
     * check only guards a null type.
     */
    public static BufferedImage createFileTypeSnapshotByName(String name) {
        String type = getFileTypeByName(name);
        if (type == null) {
            return null;
        }
        return createFileTypeSnapshot(type);
    }

    /**
     * Translates the type through FileTypeUtil's icon map and loads
     * "/explorer/content/snapshot/<icon>.png" through UIAdapterUtil.
     */
    public static BufferedImage createFileTypeSnapshot(String type) {
        BufferedImage snapshot = null;
        String fileName = (String) FileTypeUtil.getInstance().getFileIconMap().get(type);
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/" + fileName + ".png");
        return snapshot;
    }

    public static BufferedImage createFileTypeSnapshot(String size, String type) {

        StringBuilder parentpath = new StringBuilder("/explorer/content/snapshot/");
        String append = "";
        String path = "";
        if (size.equals(FILE_IMAGE_SMALL)) {
            append = "_small";
        }
        if (size.equals(FILE_IMAGE_LIST)) {
            append = "_list";
        }
        // 避免type值为null的情况出现
        if (type == null) {
            type = FileTypeUtil.DEFAULT_DFORMAT;
        }

        BufferedImage snapshot = null;
        if (type.equals("todolist")) {
            path = parentpath.append("todolist").append(append).append(".png").toString();
        } else {
            String fileType = (String) FileTypeUtil.getInstance().getFileIconMap().get(type);
            path = parentpath.append(fileType).append(append).append(".png").toString();
        }
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(path);
        return snapshot;

    }

    /**
     * 检测格式是否支持自动扫描
     *
     * @param format 文档格式
     * @return
     */
    public static boolean checkCanAutoScan(String format) {
        // The test is a substring search in the literal list, not an exact match on one
        // comma-separated entry, so both "doc" and "docx" return true.
        if (format == null || format.isEmpty()) {
            return false;
        }
        if ("pdf,word,docx,doc,excel,xls,xlsx,ppt,pptx,txt,htmlx,html".contains(format)) {
            return true;
        }
        return false;
    }

    // ====== Doc与新建文件 start =======

    /**
     * 新建文档
     *
     * @param filetype 文件类型 word excel ppt html
     * @return 新文档路径
     */
    public static String createNewDocument(String filetype) {
        // Copies a blank template to "<ISDATA temp dir><currentTimeMillis><ext>" and returns that
        // path. "word", "excel", "ppt" and "html" map to .docx, .xlsx, .pptx and .htmlx; any other
        // filetype leaves the extension empty. The millisecond timestamp is the only thing that
        // makes the name unique.
        String filePath = "";
        File folder = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        //对应文档类型的后缀名
        String extension = "";
        if (filetype.equals("word")) {
            extension = ".docx";
        } else if (filetype.equals("excel")) {
            extension = ".xlsx";
        } else if (filetype.equals("ppt")) {
            extension = ".pptx";
        } else if (filetype.equals("html")) {
            extension = ".htmlx";
        }
        // The template is resolved against the working directory with backslash separators, e.g.
        // "word" gives "<user.dir>\config\office.docx".
        String srcFile = System.getProperty("user.dir") + "\\config\\office" + extension;

        filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + extension;
        // The return statement sits in finally, so the path is returned even when the copy failed.
        // An IOException is only logged, and any other exception thrown inside is discarded by the
        // return in finally.
        try {
            try {
                File fileDest = new File(filePath);
                if (!fileDest.getParentFile().exists()) {
                    fileDest.getParentFile().mkdirs();
                }
                OFileTool.copyFile(new File(srcFile), fileDest);
            } catch (IOException ex) {
                log.error(OriLog.logStack(ex));
            }
        } finally {
            return filePath;
        }
    }

    /**
     * 复制文档,
     *
     * @param filepathSrc 文件路径名称
     * @return 新文档路径
     */
    public static String copyTempDocument(String filepathSrc) {
        // Returns null for a null, empty or missing source. Otherwise it copies the source to a
        // new timestamp-named file in the ISDATA temp directory that keeps the source's extension,
        // e.g. "report.pdf" becomes "<temp>1234.pdf".
        if (filepathSrc == null || filepathSrc.isEmpty()) {
            return null;
        }
        File fileSrc = new File(filepathSrc);
        if (!fileSrc.exists()) {
            return null;
        }

        String filePath = "";
        File folder = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String extension = OFileTool.getExtensionName(fileSrc.getName());
        filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + extension;
        // As in createNewDocument, the path is returned from finally whether or not the copy
        // succeeded, so a non-null result does not prove that the file exists.
        try {
            try {
                File fileDest = new File(filePath);
                if (!fileDest.getParentFile().exists()) {
                    fileDest.getParentFile().mkdirs();
                }
                OFileTool.copyFile(fileSrc, fileDest);
            } catch (IOException ex) {
                log.error(OriLog.logStack(ex));
            }
        } finally {
            return filePath;
        }

    }
    // ====== Doc与新建文件 end =======

    public static void showAlertFrame(JComponent page, String msg) {
        // Shows an alert titled with the global alert string and copies the parent frame's class,
        // icon and show-in-window mode onto it. open() runs before lockFrame(parentFrame), so the
        // alert already exists when the parent is locked to it.
        ONormalFrame parentFrame = getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        if (parentFrame.isShowInWindow()) {
            alertFrame.setShowInWindow(true);
        }
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * Same as the two-argument overload, except that confirmType is passed on to OAlertFrame to
     * choose the alert's confirm variant.
     */
    public static void showAlertFrame(JComponent page, String msg, OConfirmFrame.ConfirmType confirmType) {
        ONormalFrame parentFrame = getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(
                UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(), msg, confirmType);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        if (parentFrame.isShowInWindow()) {
            alertFrame.setShowInWindow(true);
        }
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * 添加内部窗口
     *
     * @param innerFrame  内部窗口对象
     * @param locking     是否锁定父窗口
     * @param parentFrame 父窗口
     */
    public static void addInnerFrame(OBaseFrame innerFrame, boolean locking, OBaseFrame parentFrame) {
        // The frame is opened before the parent's class and icon are copied onto it. When locking
        // is false, parentFrame is never read and may be null.
        innerFrame.open();
        if (locking) {
            innerFrame.setFrameClass(parentFrame.getFrameClass());
            innerFrame.setFrameIcon(parentFrame.getFrameIcon());
            innerFrame.lockFrame(parentFrame);
        }
    }

    /**
     * 将主结构数据转换为编辑器使用的Map
     *
     * @return
     */
    public static Map<String, Object> createMainStructMap(InfoSnippet info,
            HashMap<String, JComponent> compMap, HashMap<String, Td> tdMap) {
        // Builds one value per compMap key, in the shape each editor expects, and returns them
        // under the same keys. "unstrudata" and "addimage" are skipped. A key with commas names
        // several fields shown in one component, a key containing "/sname" is a label, and any
        // other key maps to one field. The node, the time-period id and the snippet id are
        // computed once and passed to every getFieldData call.
        Map<String, Object> ret = new HashMap();
        Istemplate istpl = info.getIstemplate();
        MainStruct mainStruct = info.getMainstruct();
        // The node is looked up by the snippet's node id with an empty time-period argument;
        // handleValue uses it to build the topic option list.
        Percnode percNode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
        String[] compKeys = compMap.keySet().toArray(new String[0]);
        String tpid = InfoSnippetHelper.getTimeperiodId(info);
        String isid = info.getId();
        for (int i = 0; i < compKeys.length; i++) {
            String key = compKeys[i];
            // unstrudata不在此处理
            if (key.equals("unstrudata")) {
                continue;
            }
            if (key.equals("addimage")) {
                continue;
            }
            // Comma keys such as "a,b" hold several main-struct fields in one widget. The cycle
            // editor is checked first because its fields are read directly from fixed cycle_*
            // keys.
            if (key.contains(",")) {
                // 循环指定相关控件
                if (compMap.get(key) instanceof CycleEditEditor) {
                    // Rebuilds the JSON the cycle editor reads: cycleid, cycletype {selection,
                    // type, frequency} and cycleendtime. cycle_type is stored as "<id>" or
                    // "<id>-<selection>", so "3-2" gives cycleid 3 and selection "2". If
                    // cycle_type is absent, the object holds only an empty cycletype. If parsing
                    // throws, the error is logged and the key falls through to the generic
                    // comma-key handling below.
                    try {
                        JSONObject jsonData = new JSONObject();
                        JSONObject jsonTypeDetail = new JSONObject();
                        jsonData.put("cycletype", jsonTypeDetail);
                        Object objCycletype = mainStruct.get("cycle_type");
                        if (objCycletype != null) {
                            if (objCycletype.toString().contains("-")) {
                                String[] splitCycletype = objCycletype.toString().split("-");
                                jsonData.put("cycleid", Integer.parseInt(splitCycletype[0]));
                                jsonTypeDetail.put("selection", splitCycletype[1]);
                            } else {
                                jsonData.put("cycleid", Integer.parseInt(objCycletype.toString()));
                            }
                            Object objCycleendtime = mainStruct.get("cycle_endtime");
                            if (objCycleendtime == null) {
                                // 0 stands for "no end time"; tranferISData maps 0 back to null,
                                // so both sides must keep using this value.
                                jsonData.put("cycleendtime", 0L);
                            } else {
                                jsonData.put("cycleendtime", ((Date) objCycleendtime).getTime());
                            }
                            Object objCycleunit = mainStruct.get("cycle_unit");
                            if (objCycleunit != null) {
                                jsonTypeDetail.put("type", Integer.parseInt(objCycleunit.toString()));
                            }
                            Object objCyclefrequency = mainStruct.get("cycle_frequency");
                            if (objCyclefrequency != null) {
                                jsonTypeDetail.put("frequency", Integer.parseInt(objCyclefrequency.toString()));
                            }
                        }
                        ret.put(key, jsonData);
                        continue;
                    } catch (Exception e) {
                        log.error(OriLog.logStack(e));
                    }
                }
                // Generic comma key: each sub-field gets its own value. Dictionary keys come from
                // the Td's dataDict, a ";"-separated list of "field:dict" pairs; e.g. "a:d1;b:d2"
                // gives field a dictionary d1 and field b dictionary d2.
                HashMap combinVals = new HashMap();
                String[] subkeys = key.split(",");
                // tdMap must contain a Td for every comma key that reaches this point, because td
                // is dereferenced without a check.
                Td td = tdMap.get(key);
                HashMap<String, String> dictMap = new HashMap();
                if (td.getDataDict() != null && !td.getDataDict().isEmpty()) {
                    String[] dictArray = td.getDataDict().split(";");
                    for (int j = 0; j < dictArray.length; j++) {
                        String dict = dictArray[j];
                        if (dict.contains(":")) {
                            // The entry is split at its first colon only, so "a:x:y" maps a to
                            // "x:y". Entries without a colon are ignored.
                            dictMap.put(dict.substring(0, dict.indexOf(":")), dict.substring(dict.indexOf(":") + 1, dict.length()));
                        }
                    }
                }
                // 多输入编辑器特殊处理
                if (compMap.get(key) instanceof IMultiInputEditor) {
                    Map<String, Object> mapKeys = new HashMap();
                    List<String> canKeys = new ArrayList();
                    for (int j = 0; j < subkeys.length; j++) {
                        // A "/sname" part inside a comma key is a label, not data, so it gets no
                        // value.
                        if (subkeys[j].contains("/sname")) {
                            continue;
                        }
                        String fieldShowName = InfoSnippetHelper.getFieldShowName(subkeys[j], istpl.getMainstructtpl());
                        mapKeys.put(fieldShowName, subkeys[j]);
                        canKeys.add(fieldShowName);
                        Object subVal = getFieldData(compMap.get(key), subkeys[j], tpid, isid, percNode, mainStruct, istpl, dictMap.get(subkeys[j]), info);
                        combinVals.put(fieldShowName, subVal);
                    }
                    Map<String, Object> inputEditorValues = new HashMap<String, Object>();
                    inputEditorValues.put("mapKeys", mapKeys);
                    inputEditorValues.put("canKeys", canKeys);
                    inputEditorValues.put("values", combinVals);
                    ret.put(key, inputEditorValues);
                } else {
                    for (int j = 0; j < subkeys.length; j++) {
                        if (subkeys[j].contains("/sname")) {
                            continue;
                        }
                        Object subVal = getFieldData(compMap.get(key), subkeys[j], tpid, isid, percNode, mainStruct, istpl, dictMap.get(subkeys[j]), info);
                        combinVals.put(subkeys[j], subVal);
                    }
                    // Diary panes also need the event time next to their own fields, so eventtime
                    // is added even when it is not part of the key.
                    if (compMap.get(key) instanceof ODiaryPane) {
                        combinVals.put("eventtime", mainStruct.get("eventtime"));
                    }
                    ret.put(key, combinVals);
                }
            } else if (key.contains("/sname")) {
                // Label keys: "x/sname" becomes the template's display name for field x followed
                // by a full-width colon, e.g. "Title：".
                ret.put(key, InfoSnippetHelper.getFieldShowName(key.replace("/sname", ""), istpl.getMainstructtpl()) + "：");
            } else if (compMap.get(key) instanceof IMultiInputEditor) {
                // A single-field multi-input editor gets the same mapKeys/canKeys/values shape as
                // the comma case, with one entry. The Td's dataDict is used directly as the
                // dictionary key.
                HashMap combinVals = new HashMap();
                Map<String, Object> mapKeys = new HashMap();
                List<String> canKeys = new ArrayList();
                String fieldShowName = InfoSnippetHelper.getFieldShowName(key, istpl.getMainstructtpl());
                mapKeys.put(fieldShowName, key);
                canKeys.add(fieldShowName);

                Object subVal = getFieldData(compMap.get(key), key, tpid, isid, percNode, mainStruct, istpl, tdMap.get(key).getDataDict(), info);
                combinVals.put(fieldShowName, subVal);
                Map<String, Object> inputEditorValues = new HashMap<String, Object>();
                inputEditorValues.put("mapKeys", mapKeys);
                inputEditorValues.put("canKeys", canKeys);
                inputEditorValues.put("values", combinVals);
                ret.put(key, inputEditorValues);
            } else if (compMap.get(key) instanceof CalendarTypeSupport) {
                // Calendar-aware date fields pair the date with the snippet-wide calendartype
                // field; tranferISData splits this map back into the same two keys.
                HashMap map = new HashMap();
                map.put("date", mainStruct.get(key));
                map.put("calendartype", mainStruct.get("calendartype"));
                ret.put(key, map);
            } else if (compMap.get(key) instanceof IDatetimeOptionSupport) {
                // Date fields with a precision option keep it in "<key>_datetimetype"; a missing
                // value becomes type 0.
                HashMap map = new HashMap();
                map.put("date", mainStruct.get(key));
                if (mainStruct.get(key + "_datetimetype") == null) {
                    map.put("type", 0);
                } else {
                    map.put("type", mainStruct.get(key + "_datetimetype"));
                }
                ret.put(key, map);
            } else {
                // Plain single-field key. The Td's dataDict, if there is one, decides whether
                // handleValue builds an option list. tdMap must contain the key.
                Td td = tdMap.get(key);
                ret.put(key, getFieldData(compMap.get(key), key, tpid, isid, percNode, mainStruct, istpl, td.getDataDict(), info));
            }
        }
        return ret;
    }

    /**
     * 获取当前字段的值，key可以是以点分隔的多级字段
     *
     * @param key
     * @param mainStruct
     * @param istpl
     * @param dictKey    数据字典key
     * @return
     */
    private static Object getFieldData(JComponent comp, String key, String tpid, String isid, Percnode percNode, MainStruct mainStruct, Istemplate istpl, String dictKey, InfoSnippet info) {
        // Follows a dot path through nested MainStructs; e.g. "addr.city" reads addr and then city
        // inside it. If an intermediate value is not a MainStruct, the result is null and
        // handleValue is not called. A missing leaf still reaches handleValue with a null value,
        // where defaults or options may be added. The full-width colon is stripped from the
        // display name so handleValue can compare it with plain text.
        Mainstructtpl structTpls = istpl.getMainstructtpl();
        String[] subkeys = key.split("\\.");
        Object inputVal = null;
        MainStruct tempStruct = mainStruct;
        for (int i = 0; i < subkeys.length; i++) {
            inputVal = tempStruct.get(subkeys[i]);
            if (i == subkeys.length - 1) {
                break;
            }
            if (!(inputVal instanceof MainStruct)) {
                return null;
            }
            tempStruct = (MainStruct) inputVal;
        }
        String dname = key;
        String sname = InfoSnippetHelper.getFieldShowName(key, structTpls);
        sname = sname.replace("：", "");
        return handleValue(comp, dictKey, tpid, isid, percNode, dname, sname, inputVal, info);
    }

    /**
     * mainstructtpl定义的类型与实际数据类型不一致时，转换数据类型
     *
     * @param type
     * @param data
     * @return
     */
    private static Object changeFieldDataType(String type, Object data) {
        // Converts data to the template type; it is used when isDataAndTypeConsistent reports a
        // mismatch. The text form is tested with ODataFormatTool, and a fallback can return a
        // different numeric class: for type "long", text that isLong rejects but isInteger accepts
        // gives an Integer, and for type "int", text that only isLong accepts gives a Long. Text
        // that passes none of the numeric tests gives 0 for long and int and 0.0 (a Double) for
        // float. A null or empty type, an unknown type, or null data gives null.
        if (type == null || type.isEmpty() || data == null) {
            return null;
        }
        if (type.equals("string")) {
            return String.valueOf(data);
        } else if (type.equals("long")) {
            if (ODataFormatTool.isLong(data.toString())) {
                return Long.parseLong(data.toString());
            } else if (ODataFormatTool.isInteger(data.toString())) {
                return Integer.parseInt(data.toString());
            } else {
                return 0;
            }
        } else if (type.equals("int")) {
            if (ODataFormatTool.isInteger(data.toString())) {
                return Integer.parseInt(data.toString());
            } else if (ODataFormatTool.isLong(data.toString())) {
                return Long.valueOf(data.toString()).longValue();
            } else {
                return 0;
            }
        } else if (type.equals("float")) {
            if (ODataFormatTool.isFloat(data.toString())) {
                return Float.parseFloat(data.toString());
            } else if (ODataFormatTool.isInteger(data.toString())) {
                return Float.parseFloat(data.toString());
            } else if (ODataFormatTool.isLong(data.toString())) {
                return Long.valueOf(data.toString()).floatValue();
            } else {
                return 0.0;
            }
        } else {
            return null;
        }
    }

    /**
     * 处理值
     *
     * @param comp
     * @param dictKey
     * @param tpid
     * @param isid
     * @param percNode
     * @param dname
     * @param sname
     * @param inputVal
     * @param info
     * @return
     */
    private static Object handleValue(JComponent comp, String dictKey, String tpid, String isid, Percnode percNode, String dname, String sname, Object inputVal, InfoSnippet info) {
        // 主题
        if (dname.equals("topic")
                && sname.equals("主题类别")
                && comp instanceof IOptionalEditor) {
            // Topic category field with an option editor. The options are an empty choice followed
            // by the distinct "main-sub" pairs of the concepts for the node's life path; e.g.
            // concepts (Work,Meeting), (Work,Meeting), (Home,Rent) give ["", "Work-Meeting",
            // "Home-Rent"]. With no node, no path list or no concepts, the option list stays
            // empty.
            HashMap<String, Object> values = new HashMap();
            values.put("input", inputVal);
            ArrayList<String> optVals = new ArrayList();
            values.put("option", optVals);
            if (percNode != null && percNode.getFullPathList() != null) {
                List<Concept> concepts = OISEditorProcessor.getConcepts(PercNodeHelper.getLifePath(percNode.getFullPathList()));
                if (concepts == null) {
                    return values;
                }
                optVals.add("");
                for (int i = 0; i < concepts.size(); i++) {
                    String val = concepts.get(i).getMain() + "-" + concepts.get(i).getSub();
                    if (!optVals.contains(val)) {
                        optVals.add(val);
                    }
                }
                values.put("input", inputVal);
                values.put("option", optVals);
                return values;
            } else {
                return values;
            }
        } else if (comp instanceof IPartStorageEditor) {
            // Participant editors. A value already stored as a List is returned unchanged.
            // Otherwise the Person is found by scene id "<isid>.mainstruct.<field>", or
            // ".mainstruct.<field>" when the snippet has no id yet, and converted to contact
            // items; the stored plain names are the fallback.
            if (inputVal != null && inputVal instanceof List) {
                return inputVal;
            }
            Person person = null;
            if (isid != null && !isid.isEmpty()) {
                String sceneId = String.format("%s.mainstruct.%s", isid, dname);
                person = getPersonBySceneid(sceneId, info.getPersons());
            } else {
                String sceneId = String.format(".mainstruct.%s", dname);
                person = getPersonBySceneid(sceneId, info.getPersons());
            }
            List<OContactItem> ret = getContactItems(person, inputVal);
            return ret;
        } else if (dictKey == null || dictKey.isEmpty()) {
            // 课程相关值处理
            Object curriculumValue = handleCurriculumValue(dname, inputVal, info);
            if (curriculumValue != null) {
                return curriculumValue;
            } else {
                // 普通字段返回
                return inputVal;
            }
        } else {
            // 下拉菜单值处理
            if (!(comp instanceof IOptionalEditor)) {
                // A dictionary key on a component that is not an option editor, or a key whose
                // dictionary cannot be found, leaves the value raw.
                return inputVal;
            }
            Datadict dict = OISEditorProcessor.lookDatadicts(dictKey);
            if (dict == null) {
                return inputVal;
            }
            // 学期，年级，学段特殊处理
            if (dictKey.equals("schooldegree_type") || dictKey.equals("schoolgrade_type")
                    || dictKey.equals("schoolterm_type")) {
                // Degree, grade and term options depend on the learning period stored in the
                // snippet, so they are built by handleCurriculumDictByLearnPeriod instead of the
                // generic sort below.
                String learnPeriod = (String) info.getMainstruct().get("learnperiod");
                return handleCurriculumDictByLearnPeriod(dict, dictKey, inputVal, learnPeriod);
            } else {
                // Sorts the dictionary items by numeric code. For before_timelength and
                // after_timelength, code "-1" sorts first. gender sorts in descending order.
                // Everything else sorts ascending, e.g. codes "10", "2", "1" become 1, 2, 10.
                // Every code must parse as a double, otherwise the sort throws
                // NumberFormatException.
                List<DatadictItem> items = dict.getDictItems();
                Comparator comparator = new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 == null || o2 == null) {
                            return 0;
                        }
                        DatadictItem item1 = (DatadictItem) o1;
                        DatadictItem item2 = (DatadictItem) o2;
                        // 前后时长中，-1排在最前
                        if ((dictKey.equals("before_timelength") || dictKey.equals("after_timelength")) && item1.getCode().equals("-1")) {
                            return -1;
                        }
                        Double code1 = Double.parseDouble(item1.getCode());
                        Double code2 = Double.parseDouble(item2.getCode());
                        // 性别按降序排列
                        if (dictKey.equals("gender")) {
                            return -code1.compareTo(code2);
                        }
                        return code1.compareTo(code2);
                    }
                };
                Collections.sort(items, comparator);
                // cycle_type gets two parallel ordered maps: option maps each item's value to its
                // children's values, and optioncode maps each item's code to its children's codes,
                // with null for items that have no children. An empty or null input defaults to
                // code "1".
                if (dname.equals("cycle_type") && comp instanceof IOptionalEditor) {
                    HashMap<String, Object> values = new HashMap();
                    LinkedHashMap<String, List<String>> option = new LinkedHashMap();
                    LinkedHashMap<String, List<String>> optionCode = new LinkedHashMap();
                    for (int i = 0; i < items.size(); i++) {
                        DatadictItem datadictItem = items.get(i);
                        if (datadictItem.getChildren() == null || datadictItem.getChildren().isEmpty()) {
                            option.put(datadictItem.getValue(), null);
                            optionCode.put(datadictItem.getCode(), null);
                        } else {
                            List<DatadictItem> children = datadictItem.getChildren();
                            List<String> childVals = new ArrayList();
                            List<String> childCodes = new ArrayList();
                            for (int j = 0; j < children.size(); j++) {
                                childVals.add(children.get(j).getValue());
                                childCodes.add(children.get(j).getCode());
                            }
                            option.put(datadictItem.getValue(), childVals);
                            optionCode.put(datadictItem.getCode(), childCodes);
                        }
                    }
                    if (inputVal == null || inputVal.toString().isEmpty()) {
                        inputVal = "1";
                    }
                    values.put("input", inputVal);
                    values.put("option", option);
                    values.put("optioncode", optionCode);
                    return values;
                }
                // Flat option lists. "abandon" items are dropped, and a value seen again replaces
                // the earlier entry and moves to the end with its latest code. E.g. values A(1),
                // B(2), A(3) give option [B, A] and optioncode [2, 3]. Values and codes stay
                // index-aligned for the editor.
                ArrayList<String> optVals = new ArrayList();
                ArrayList<String> optCodes = new ArrayList();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getValue().equals("abandon")) {
                        // 跳过abandon项
                        continue;
                    }
                    if (!optVals.contains(items.get(i).getValue())) {
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    } else {
                        // 相同值覆盖前者
                        int index = optVals.indexOf(items.get(i).getValue());
                        optVals.remove(index);
                        optCodes.remove(index);
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    }
                }
                HashMap<String, Object> values = new HashMap();
                values.put("input", inputVal);
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                return values;
            }
        }
    }

// 课程相关 start
    /**
     * 处理课程相关字段的值
     *
     * @param dname
     * @param inputVal
     * @param info
     * @return 非课程字段返回null
     */
    private static Object handleCurriculumValue(String dname, Object inputVal, InfoSnippet info) {
        // 获取学段
        String learnPeriod = (String) info.getMainstruct().get("learnperiod");
        // The learning period defaults to "1" when unset and selects the defaults below: period
        // "1" uses 25 weeks and 13 lessons, any other period 21 weeks and 8 lessons. Fields other
        // than schoolweeknum, maxlessonnum, schooltimetable and lessons return null, so
        // handleValue falls back to the raw value.
        if (learnPeriod == null || learnPeriod.isEmpty()) {
            learnPeriod = "1";
        }
        if (dname.equals("schoolweeknum")
                || dname.equals("maxlessonnum")) {
            // 周数 课次
            if (inputVal == null || inputVal.toString().isEmpty()) {
                // Only an empty value takes the default; a stored value is kept as the input even
                // if it lies outside 1 to 30.
                if (learnPeriod.equals("1")) {
                    inputVal = dname.equals("schoolweeknum") ? 25 : 13;
                } else {
                    inputVal = dname.equals("schoolweeknum") ? 21 : 8;
                }
            }
            HashMap<String, Object> values = new HashMap();
            values.put("input", inputVal);
            ArrayList<String> optVals = new ArrayList();
            ArrayList<String> optCodes = new ArrayList();
            // The options are the codes 1 to 30. Week counts get a localized unit suffix in the
            // displayed text, while the codes stay bare numbers.
            for (int i = 1; i < 31; i++) {
                String code = i + "";
                optCodes.add(code);
                if (dname.equals("schoolweeknum")) {
                    optVals.add(code + UIAdapterUtil.getInstance().getLocalString("ISEditor_SchoolWeekNum_Unit"));
                } else {
                    optVals.add(code);
                }
            }
            values.put("option", optVals);
            values.put("optioncode", optCodes);
            return values;
        } else if (dname.equals("schooltimetable")) {
            // The timetable editor needs the lesson count to size its rows, so maxlessonnum,
            // defaulted as above, is bundled with the converted timetables.
            HashMap<String, Object> values = new HashMap<>();
            Object maxLessonNum = info.getMainstruct().get("maxlessonnum");
            if (maxLessonNum == null) {
                // 默认值：学段1为13，其他为8
                maxLessonNum = learnPeriod.equals("1") ? 13 : 8;
            }
            values.put("maxlessonnum", maxLessonNum);
            values.put("schooltimetable", transSchoolTimeTablesFromStruct((List) info.getMainstruct().get("schooltimetable")));
            return values;
        } else if (dname.equals("lessons")) {
            // The lesson editor receives everything in one map: lessons with their participants,
            // the timetables they refer to, the lesson and week counts with their defaults, and
            // the learning period.
            HashMap<String, Object> values = new HashMap<>();
            values.put("lessons", transLessonsFromStruct(info, (List) info.getMainstruct().get("lessons")));
            values.put("schooltimetables", transSchoolTimeTablesFromStruct((List) info.getMainstruct().get("schooltimetable")));
            // 课次
            Object maxLessonNum = info.getMainstruct().get("maxlessonnum");
            if (maxLessonNum == null) {
                // 默认值：学段1为13，其他为8
                maxLessonNum = learnPeriod.equals("1") ? 13 : 8;
            }
            values.put("maxlessonnum", maxLessonNum);
            // 周数
            Object schoolWeekNum = info.getMainstruct().get("schoolweeknum");
            if (schoolWeekNum == null) {
                // 默认值：学段1为25，其他为21
                schoolWeekNum = learnPeriod.equals("1") ? 25 : 21;
            }
            values.put("schoolweeknum", schoolWeekNum);

            values.put("learnperiod", learnPeriod);
            return values;
        } else {
            return null;
        }
    }

    /**
     *
     * @param dict
     * @param dictKey
     * @param inputVal
     * @param learnPeriod 学段，为空时默认为1
     * @return
     */
    public static Object handleCurriculumDictByLearnPeriod(Datadict dict, String dictKey, Object inputVal, String learnPeriod) {
        // Degree and grade dictionaries have two levels: the top item whose code equals the
        // learning period supplies the options through its children, e.g. period "2" lists the
        // children of item "2". Term options are the top-level items themselves. These three keys
        // start with an empty option and code; if no top item matches the period, only that empty
        // option remains.
        if (learnPeriod == null || learnPeriod.isEmpty()) {
            learnPeriod = "1";
        }
        HashMap<String, Object> values = new HashMap();
        values.put("input", inputVal);
        ArrayList<String> optVals = new ArrayList();
        ArrayList<String> optCodes = new ArrayList();
        List<DatadictItem> dictItems = dict.getDictItems();

        if (dictKey.equals("schooldegree_type") || dictKey.equals("schoolgrade_type")
                || dictKey.equals("schoolterm_type")) {
            // 加入空选项
            optVals.add("");
            optCodes.add("");
        }
        if (dictKey.equals("schooldegree_type") || dictKey.equals("schoolgrade_type")) {
            // 找到与学段对应的父项，取其子项
            for (DatadictItem parent : dictItems) {
                if (parent.getCode().equals(learnPeriod)) {
                    List<DatadictItem> children = parent.getChildren();
                    for (DatadictItem child : children) {
                        optVals.add(child.getValue());
                        optCodes.add(child.getCode());
                    }
                    break;
                }
            }
        } else {
            for (DatadictItem child : dictItems) {
                optVals.add(child.getValue());
                optCodes.add(child.getCode());
            }
        }

        values.put("option", optVals);
        values.put("optioncode", optCodes);
        return values;
    }

    /**
     * 通过sceneid 参数获取Person对象
     *
     * @param sceneid 场景id，sceneid的拼接例子: mainstruct.属性  , isid.mainstruct.属性
     * @param persons 参与人
     * @return
     */
    private static Person getPersonBySceneid(String sceneid, List<Person> persons) {
        // Returns the first person whose scene id contains sceneid as a substring, so a search for
        // ".mainstruct.x" also finds "id.mainstruct.x". A null or empty list gives null. Every
        // person's scene id must be non-null.
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        for (int i = 0; i < persons.size(); i++) {
            Person get = persons.get(i);
            if (get.getSceneId().contains(sceneid)) {
                return get;
            }
        }
        return null;
    }

    /**
     * 将Person对象中的数据对象取出来，封装为OContactItem对象
     *
     * @param person   人对象
     * @param inputVal 旧人名属性值
     * @return
     */
    private static List<OContactItem> getContactItems(Person person, Object inputVal) {
        // Without person data, the old name field is split on ASCII or full-width commas and
        // semicolons and on the full-width period; e.g. "A，B;C" gives three items with only names
        // set. null, "" or JSONObject.NULL gives an empty list. With data, each PersonItem becomes
        // one item carrying its linked contact, two account lists read from the contact's
        // properties, and the channel and account of its first contact way.
        List<OContactItem> ret = new ArrayList<>();
        if (person == null || person.getData() == null || person.getData().isEmpty()) {
            // 取旧人名属性的值
            if (inputVal == null || inputVal.toString().isEmpty() || inputVal == JSONObject.NULL) {
                return ret;
            }
            String[] names = inputVal.toString().split(",|，|;|；|。");
            for (int i = 0; i < names.length; i++) {
                OContactItem contactItem = new OContactItem();
                contactItem.setName(names[i]);
                ret.add(contactItem);
            }
            return ret;
        }
        List<PersonItem> dataPersonItems = person.getData();
        for (int i = 0; i < dataPersonItems.size(); i++) {
            PersonItem personItem = dataPersonItems.get(i);
            OContactItem contactItem = new OContactItem();
            // ContactId可能为空
            if (personItem.getContactId() != null && !personItem.getContactId().isEmpty()) {
                contactItem.setContactId(personItem.getContactId());
                // The contact is looked up only when an id is present. If the contact is not
                // found, accounts and contact stay unset, but the item is still added.
                ContactsContact contact = OISEditorProcessor.getContactById(personItem.getContactId());
                if (contact != null) {
                    // 设置accounts
                    Map<OContactChannelType, List<String>> accounts = new HashMap<>();
                    accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));
                    accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
                    contactItem.setAccounts(accounts);
                    contactItem.setContact(contact);
                }
            }
            contactItem.setName(personItem.getName());
            // 解析存入格式化数据contactType
            contactItem.setContactType(OContactType.getOContactTypeByCode(personItem.getContactType()));
            // 填充contactwayItems数据
            if (personItem.getContactWays() != null && !personItem.getContactWays().isEmpty()) {
                contactItem.setContactChannelType(OContactChannelType.getEnumByValue(
                        ((ContactWay) personItem.getContactWays().get(0)).getChannelType()));
                contactItem.setContactAccount(((ContactWay) personItem.getContactWays().get(0)).getChannelAccount());
            }
            contactItem.setContactId(personItem.getContactId());
            ret.add(contactItem);
        }
        return ret;
    }

    /**
     * 将Person对象中的数据对象转换为OContactItem对象
     *
     * @param person person对象
     * @return
     */
    private static List<OContactItem> transferPersonToContactItems(Person person) {
        // Differs from getContactItems in where the name and account come from. With a contact id,
        // the name is set, and the first contact way is used only when the contact is found.
        // Without an id but with contact ways, the name and the first way are copied. With
        // neither, the name becomes the account and the name field stays unset. A null person or
        // empty data gives an empty list.
        List<OContactItem> ret = new ArrayList<>();
        if (person == null) {
            return ret;
        }
        if (person.getData() == null || person.getData().isEmpty()) {
            return ret;
        }
        List<PersonItem> dataPersonItems = person.getData();
        for (int i = 0; i < dataPersonItems.size(); i++) {
            PersonItem personItem = dataPersonItems.get(i);
            OContactItem contactItem = new OContactItem();
            // ContactId可能为空
            if (personItem.getContactId() != null && !personItem.getContactId().isEmpty()) {
                contactItem.setContactId(personItem.getContactId());
                contactItem.setName(personItem.getName());
                ContactsContact contact = OISEditorProcessor.getContactById(personItem.getContactId());
                if (contact != null) {
                    // 设置accounts
                    Map<OContactChannelType, List<String>> accounts = new HashMap<>();
                    accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));
                    accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
                    contactItem.setAccounts(accounts);
                    contactItem.setContact(contact);
                    if (personItem.getContactWays() != null && !personItem.getContactWays().isEmpty()) {
                        contactItem.setContactChannelType(OContactChannelType.getEnumByValue(((ContactWay) personItem.getContactWays().get(0)).getChannelType()));
                        contactItem.setContactAccount(((ContactWay) personItem.getContactWays().get(0)).getChannelAccount());
                    }
                }
            } else if (personItem.getContactWays() != null && !personItem.getContactWays().isEmpty()) {
                contactItem.setName(personItem.getName());
                contactItem.setContactChannelType(OContactChannelType.getEnumByValue(
                        ((ContactWay) personItem.getContactWays().get(0)).getChannelType()));
                contactItem.setContactAccount(((ContactWay) personItem.getContactWays().get(0)).getChannelAccount());
            } else {
                // 没有联系方式时将名称作为账号
                contactItem.setContactAccount(personItem.getName());
            }
            // 解析存入格式化数据contactType
            contactItem.setContactType(OContactType.getOContactTypeByCode(personItem.getContactType()));
            contactItem.setContactId(personItem.getContactId());
            ret.add(contactItem);
        }
        return ret;
    }

    /**
     * Finds the person by scene id. If it has no data, falls back to the old name field read
     * through InfoSnippetHelper, split as in getContactItems, with each name also used as the
     * account.
     */
    private static List<OContactItem> getContactItemBySceneid(InfoSnippet info, String sceneid, String destPersonnameKey) {
        List<OContactItem> ret = new ArrayList<>();
        Person person = getPersonBySceneid(sceneid, info.getPersons());
        if (person == null || person.getData() == null || person.getData().isEmpty()) {
            // 取旧人名属性的值
            Object inputVal = InfoSnippetHelper.getFieldData(destPersonnameKey, info);
            if (inputVal == null || inputVal.toString().isEmpty() || inputVal == JSONObject.NULL) {
                return ret;
            }
            String[] names = inputVal.toString().split(",|，|;|；|。");
            for (int i = 0; i < names.length; i++) {
                OContactItem contactItem = new OContactItem();
                contactItem.setName(names[i]);
                contactItem.setContactAccount(names[i]);
                ret.add(contactItem);
            }
            return ret;
        }
        List<OContactItem> transferPersonToContactItems = transferPersonToContactItems(person);
        ret.addAll(transferPersonToContactItems);
        return ret;
    }

    /**
     * 获取InfoSnippet 中目标人员列表
     *
     * @param info
     * @return
     */
    public static List<OContactItem> getContactItemOfDestPerson(InfoSnippet info) {
        // 获取目标人属性,destPersonnameKey目标人名属性字段名称
        String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(info.getIstemplate());
        // A template without a destination-person field gives null rather than an empty list, so
        // callers must check for null.
        if (destPersonnameKey == null) {
            return null;
        }

        List<OContactItem> ret = new ArrayList<>();

        // A flat destination field uses scene id "<id>.mainstruct.<field>". A field with
        // sub-fields is searched once per sub-field as "<id>.mainstruct.<field>.<sub>", and the
        // results are concatenated in sub-field order. The template entry for the field must
        // exist.
        MainstructtplVal destMainstructTpl = InfoSnippetHelper.getMainstructtpl(destPersonnameKey, info.getIstemplate().getMainstructtpl());
        if (destMainstructTpl.getProperties() == null) {
            // 组合当次实信息目标人的sceneId
            String sceneId = String.format("%s.mainstruct.%s", info.getId(), destPersonnameKey);
            return getContactItemBySceneid(info, sceneId, destPersonnameKey);
        } else {
            // 目标人属性含子字段时，循环获取目标人
            Mainstructtpl properties = destMainstructTpl.getProperties();
            String[] fieldNames = properties.getFieldNames();
            StringBuilder condition = new StringBuilder();
            for (int i = 0; i < fieldNames.length; i++) {
                // The builder is reused, so it is emptied before each scene id is assembled.
                if (condition.length() > 0) {
                    condition.delete(0, condition.length());
                }
                condition.append(info.getId());
                condition.append(".mainstruct.");
                condition.append(destPersonnameKey);
                condition.append(".");
                condition.append(fieldNames[i]);
                List<OContactItem> contactItemBySceneid = getContactItemBySceneid(info, condition.toString(), destPersonnameKey + "." + fieldNames[i]);
                ret.addAll(contactItemBySceneid);
            }
        }

        return ret;
    }

    /**
     * 用来打tag用的annotaion
     *
     * @param info
     * @return
     */
    public static List<AnnoTag> createAnnoMap(InfoSnippet info) {
        // Each annotation becomes a tag with its type's display name, its text and its assign type
        // lower-cased. Annotations without an assign type, or whose AnnotationType has no name,
        // are skipped. getName() itself must not be null.
        List<AnnoTag> ret = new ArrayList();
        List<Annotation> annotations = info.getAnnotations();
        if (annotations == null) {
            return ret;
        }
        for (Annotation anno : annotations) {
            AnnotationType annotype = anno.getName();
            if (anno.getType() == null) {
                continue;
            }
            String ceratetype = anno.getType().getType();
            if (annotype.getName() == null) {
                continue;
            }
            AnnoTag tag = new AnnoTag(annotype.getShowName(), anno.getText(), ceratetype.toLowerCase());
            ret.add(tag);
        }
        return ret;
    }

    /**
     * 生成标注数据对
     *
     * @param info
     * @return
     */
    public static List<AnnoPair> createAnnoPair(InfoSnippet info) {
        // Same filtering as createAnnoMap, but each pair keeps the whole AnnotationType next to
        // the text instead of only its display name.
        List<AnnoPair> ret = new ArrayList();
        List<Annotation> annotations = info.getAnnotations();
        if (annotations == null) {
            return ret;
        }
        for (Annotation anno : annotations) {
            AnnotationType annotype = anno.getName();
            if (anno.getType() == null) {
                continue;
            }
            if (annotype.getName() == null) {
                continue;
            }
            AnnoPair pair = new AnnoPair(anno.getText(), annotype);
            ret.add(pair);
        }
        return ret;
    }

    /**
     * Splits strVal on commas into one tag per piece; all tags share the same category, en flag
     * and creation type, and automatic scanning is turned off on each. E.g. "a,b" gives two tags,
     * and "" gives one tag with empty text.
     */
    private static List<AnnoTag> createAnnoTag(String type, boolean en, String strVal, String createtype) {

        List<AnnoTag> annoVal = new ArrayList();
        String[] val = strVal.split(",");

        for (int i = 0; i < val.length; i++) {
            AnnoTag annoTag = new AnnoTag(type, val[i], en, createtype);
            annoTag.setAutoScan(false);
            annoVal.add(annoTag);
        }
        return annoVal;
    }

    /**
     * Returns a new empty list; istemplate is not read.
     */
    public static List<AnnotationType> getAnnoTypes(Istemplate istemplate) {
        List<AnnotationType> types = new ArrayList<>();
        return types;
    }

    /**
     * Returns a new empty list; istemplate is not read.
     */
    public static List<String> getAnnoTypesString(Istemplate istemplate) {
        List<String> types = new ArrayList<>();
        return types;
    }

    /**
     * 将主结构 和 标注 数据加载到实信息数据 中
     *
     * @param mainContentPanel
     * @param info
     * @param template
     * @param data
     * @return
     */
    public static InfoSnippet tranferISData(MainContentPanel mainContentPanel, InfoSnippet info, Istemplate template, Map<String, Object> data) {
        // Reverse of createMainStructMap. data holds "content", the per-component values keyed
        // like the component map, and "annotation". Main-struct fields are written first, then the
        // annotations replace the snippet's own, then the unstructured data is set up; either part
        // of data may be missing.
        Map<String, Object> editorInfo = (Map<String, Object>) data.get("content");
        List<Annotation> markInfo = (List<Annotation>) data.get("annotation");

        // 先处理主结构，在处理标注数据
        if (editorInfo != null) {
            // 清空旧参与人数据
            info.setPersons(new ArrayList<Person>());
            MainStruct mainStruct = info.getMainstruct();
            String[] compKeys = editorInfo.keySet().toArray(new String[0]);
            for (int i = 0; i < compKeys.length; i++) {
                String compKey = compKeys[i];

                // 跳过非数据字段
                if (compKey.contains("/sname") || compKey.equals("unstrudata")
                        || compKey.equals("separator") || compKey.equals("addimage")) {
                    continue;
                }
                if (compKey.contains(",")) {
                    // 通过compKey获取编辑器
                    CommonEditor compByFieldname = mainContentPanel.getCompByFieldname(compKey);
                    Object valData = editorInfo.get(compKey);
                    // cycletype值处理
                    if (compByFieldname instanceof CycleEditEditor) {
                        // Inverse of the cycle JSON built in createMainStructMap. A null cycletype
                        // stores the bare cycle id with unit and frequency 0. Otherwise a
                        // non-empty selection is stored as "<id>-<selection>", and unit and
                        // frequency are copied only when present. A cycleendtime of 0 stores null.
                        if (valData != null && valData instanceof JSONObject) {
                            JSONObject jsonData = (JSONObject) valData;
                            JSONObject jsonCycleDetail = null;
                            
                            // optInt gives 0 when cycleid is absent or not numeric, so cycle_type
                            // becomes "0" in that case.
                            String cycleid = String.valueOf(jsonData.optInt("cycleid"));
                            if (jsonData.isNull("cycletype")) {
                                mainStruct.put("cycle_type", cycleid);
                                mainStruct.put("cycle_unit", 0);
                                mainStruct.put("cycle_frequency", 0);
                            } else {
                                jsonCycleDetail = jsonData.optJSONObject("cycletype");
                            
                                String selection = jsonCycleDetail.optString("selection");
                                if (!selection.isEmpty()) {
                                    // 格式：循环ID-选项值
                                    mainStruct.put("cycle_type", cycleid + "-" + selection);
                                } else {
                                    mainStruct.put("cycle_type", cycleid);
                                }
                                if (!jsonCycleDetail.isNull("type")) {
                                    mainStruct.put("cycle_unit", jsonCycleDetail.optInt("type"));
                                }
                                if (!jsonCycleDetail.isNull("frequency")) {
                                    mainStruct.put("cycle_frequency", jsonCycleDetail.optInt("frequency"));
                                }
                                
                            }
                            long cycleEndTime = jsonData.optLong("cycleendtime");
                            if (cycleEndTime == 0l) {
                                mainStruct.put("cycle_endtime", null);
                            } else {
                                mainStruct.put("cycle_endtime", new Date(cycleEndTime));
                            }
                        }
                    } else {
                        // 组合项值处理
                        HashMap combinVals = null;
                        // A value that is not a map leaves combinVals null, and the comma key then
                        // writes nothing.
                        if (editorInfo.get(compKey) != null && editorInfo.get(compKey) instanceof Map) {
                            combinVals = (HashMap) editorInfo.get(compKey);
                        }
                        String[] subkeys = compKey.split(",");
                        for (int j = 0; j < subkeys.length; j++) {
                            if (combinVals != null) {
                                // A missing sub-value is stored as "" rather than null. Any value
                                // whose class differs from the template type, such as text in a
                                // numeric field, goes through changeFieldDataType.
                                Object val = combinVals.get(subkeys[j]);
                                if (val == null) {
                                    val = "";
                                }
                                MainstructtplVal structtpl = InfoSnippetHelper.getMainstructtpl(subkeys[j], template.getMainstructtpl());
                                if (structtpl != null && !isDataAndTypeConsistent(val, structtpl.getType())) {
                                    val = changeFieldDataType(structtpl.getType(), val);
                                }
                                // Dotted keys write into the nested struct; e.g. "addr.city" puts
                                // city into the addr sub-struct, which InfoSnippetHelper creates
                                // when it is missing.
                                String destField = subkeys[j];
                                if (destField.contains(".")) {
                                    destField = destField.substring(destField.lastIndexOf(".") + 1, destField.length());
                                }
                                MainStruct subStruct = InfoSnippetHelper.getMainStruct(subkeys[j], mainStruct);
                                if (subStruct != null) {
                                    subStruct.put(destField, val);
                                } else {
                                    subStruct = InfoSnippetHelper.createMainStruct(subkeys[j], mainStruct);
                                    subStruct.put(destField, val);
                                }
                            }
                        }
                    }
                } else {
                    Object val = editorInfo.get(compKey);
                    MainstructtplVal structtpl = InfoSnippetHelper.getMainstructtpl(compKey, template.getMainstructtpl());
                    // Single keys that the template does not describe are ignored completely.
                    if (structtpl != null) {
                        // 参与人特殊处理
                        CommonEditor compByFieldname = mainContentPanel.getCompByFieldname(compKey);
                        // Participant lists are stored twice: as a Person under scene id
                        // "mainstruct.<key>", and as comma-joined names in the field itself, e.g.
                        // items A and B store "A,B".
                        if (compByFieldname instanceof IPartStorageEditor && val != null) {
                            List<OContactItem> contactItems = (List<OContactItem>) val;
                            addPerson(info, compKey, contactItems);
                            //将 OContactItem 转换到主结构中保存
                            val = transferContactItemToMainstructSave(contactItems);
                        }
                        // 时间特殊处理
                        if (compByFieldname instanceof CalendarTypeSupport && val != null) {
                            HashMap map = (HashMap) val;
                            mainStruct.put(compKey, map.get("date"));
                            mainStruct.put("calendartype", map.get("calendartype"));
                        } else if (compByFieldname instanceof IDatetimeOptionSupport && val != null) {
                            HashMap map = (HashMap) val;
                            mainStruct.put(compKey, map.get("date"));
                            mainStruct.put(compKey + "_datetimetype", map.get("type"));
                        } else if (compByFieldname instanceof SchoolTimeTableSupport) {
                            mainStruct.put(compKey, transSchoolTimeTablesTotruct((List)val));
                        } else if (compByFieldname instanceof LessonSupport) {
                            // 课程相关信息特殊处理
                            mainStruct.put(compKey, transLessonsToStruct(info, (List)val));
                        } else {
                            // Plain values are converted only when their class does not match the
                            // template type.
                            if (!isDataAndTypeConsistent(val, structtpl.getType())) {
                                val = changeFieldDataType(structtpl.getType(), val);
                            }
                            String destField = compKey;
                            if (destField.contains(".")) {
                                destField = destField.substring(destField.lastIndexOf(".") + 1, destField.length());
                            }
                            MainStruct subStruct = InfoSnippetHelper.getMainStruct(compKey, mainStruct);
                            if (subStruct != null) {
                                subStruct.put(destField, val);
                            } else {
                                subStruct = InfoSnippetHelper.createMainStruct(compKey, mainStruct);
                                subStruct.put(destField, val);
                            }
                        }
                    }
                }
            }
        }
        // The snippet receives a new list holding the editor's annotations, not the caller's list
        // object.
        if (markInfo != null) {
            List<Annotation> annos = new ArrayList<>();
            annos.addAll(markInfo);
            info.putAnnotations(annos);
        }
        // Unstructured data is handled only when the snippet's template enables it. An object
        // supplied by the editor gets the snippet id, and if it has no format it gets the
        // template's best format with size 0. With no such object, an empty html record is
        // created.
        Object compUnstruData = editorInfo != null ? editorInfo.get("unstrudata") : null;
        // 处理非结构化数据
        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
            if (compUnstruData != null) {
                UnstruData unstrcData = (UnstruData) compUnstruData;
                unstrcData.setInfoId(info.getId());
                if (unstrcData.getFormat() != null && !unstrcData.getFormat().isEmpty()) {
                    info.setUnstruData(unstrcData);
                } else {
                    unstrcData.setFormat(InfoSnippetHelper.getBestFormat(template));
                    unstrcData.setSize(0l);
                    info.setUnstruData(unstrcData);
                }
            } else {
                UnstruData unstrcData = new UnstruData();
                unstrcData.setInfoId(info.getId());

                unstrcData.setFormat("html");
                unstrcData.setSize(0l);
                info.setUnstruData(unstrcData);
            }
        }
        return info;
    }

    public static String transferContactItemToMainstructSave(List<OContactItem> contactItems) {
        // Joins non-blank names with commas; null or empty input gives "". E.g. names "A", " ",
        // "B" give "A,B".
        if (contactItems == null || contactItems.isEmpty()) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        for (int j = 0; j < contactItems.size(); j++) {
            String text = contactItems.get(j).getName();
            if (text == null || text.trim().isEmpty()) {
                continue;
            }
            if (ret.length() > 0) {
                ret.append(",");
            }
            ret.append(text);
        }
        return ret.toString();
    }
    /**
     * 新增Person对象到实信息中；如果已经有同sceneId的，先移除掉
     * sceneid的拼接例子: mainstruct.属性 或 mainstruct.属性.子属性
     *
     * @param info
     * @param mainstructFieldname
     * @param contactItems
     */
    public static void addPerson(InfoSnippet info, String mainstructFieldname, List<OContactItem> contactItems) {
        // sceneid.属性名称
        String sceneId = "mainstruct." + mainstructFieldname;
        // Scene ids stored here carry no snippet-id prefix. The new Person is built first, then
        // every existing person whose scene id contains this one is removed, and the new one is
        // appended. A null contact list only removes. The persons list is created on the snippet
        // when it is missing.
        Person transferPerson = transferPerson(sceneId, contactItems);
        List<Person> persons = info.getPersons();
        if (persons == null) {
            persons = new ArrayList<>();
            info.setPersons(persons);
        } else {
            // 循环判断,如果之前已经存在，则清除掉
            for (int i = persons.size() - 1; i >= 0; i--) {
                if (persons.get(i).getSceneId().contains(sceneId)) {
                    persons.remove(persons.get(i));
                }
            }
        }
        if (transferPerson != null) {
            persons.add(transferPerson);
        }
    }

    /**
     * OContactItem 转换为 person; 允许contactItems为空
     *
     * @param sceneid
     * @param contactItems
     * @return
     */
    private static Person transferPerson(String sceneid, List<OContactItem> contactItems) {
        // Returns null only for a null list; an empty list gives a Person with no items. Items
        // failing isFormatCheck are skipped, and each kept item's code is its index in the input,
        // so gaps remain: kept items 0 and 2 get codes 0 and 2. Relation info ids and contact ids
        // are joined with a trailing comma, e.g. "c1,c2,". Every item gets exactly one ContactWay.
        // contactType must be non-null.
        if (contactItems == null) {
            return null;
        }
        Person person = new Person();
        person.setSceneId(sceneid);
        List<PersonItem> personItems = new ArrayList<>();
        StringBuilder relationIsids = new StringBuilder();
        StringBuilder relationContactids = new StringBuilder();
        for (int i = 0; i < contactItems.size(); i++) {
            OContactItem item = contactItems.get(i);
            if (!item.isFormatCheck()) {
                continue;
            }
            PersonItem personItem = new PersonItem();
            personItem.setCode(i);
            personItem.setContactType(item.getContactType().getCode());
            // 存入关联的实信息id 
            if (item.getContact() != null && item.getContact().getInfoId() != null) {
                personItem.setInfoId(item.getContact().getInfoId());
                relationIsids.append(item.getContact().getInfoId());
                relationIsids.append(",");
            }
            if (item.getContactId() != null && !item.getContactId().isEmpty()) {
                personItem.setContactId(item.getContactId());
                relationContactids.append(item.getContactId());
                relationContactids.append(",");
            }
            personItem.setName(item.getName());
            List<ContactWay> contactWays = new ArrayList<>();
            ContactWay contactWay = new ContactWay();
            if (item.getContactAccount() != null) {
                contactWay.setChannelAccount(item.getContactAccount());
            }
            if (item.getContactChannelType() != null) {
                contactWay.setChannelType(item.getContactChannelType().getTypeString());
            }
            contactWays.add(contactWay);
            personItem.setContactWays(contactWays);
            personItems.add(personItem);
        }
        person.setData(personItems);
        person.setRelationInfoIds(relationIsids.toString());
        person.setRelationContactIds(relationContactids.toString());
        person.setDataSyncRule(PersonDataSyncRule.DEFAULT);
        return person;
    }

    /**
     * 通过字段名称获取对应的编辑器组件
     *
     * @param fieldname
     * @return
     */
    public static CommonEditor getCompByFieldname(MainContentPanel contPanel, String fieldname) {
        // Returns the component of the first compMap key that contains fieldname as a substring
        // and is not a label; e.g. "date" matches "startdate,enddate". When several keys match,
        // the map's iteration order decides which one wins. A component that is not a CommonEditor
        // gives null.
        JComponent comp = null;
        Set<Map.Entry<String, JComponent>> entrySet = contPanel.getParser().getCompMap().entrySet();
        for (Map.Entry<String, JComponent> entry : entrySet) {
            String key = entry.getKey();
            if (key.contains(fieldname) && !key.contains("/sname")) {
                comp = entry.getValue();
                break;
            }
        }
        CommonEditor commonEditor = null;
        if (comp != null && (comp instanceof CommonEditor)) {
            commonEditor = (CommonEditor) comp;
        }
        return commonEditor;
    }

    /**
     * 根据主结构字段名称获取对应组件的值
     *
     * @param fieldname 字段名称
     * @return 返回值
     */
    public static Object getCompValueByDName(MainContentPanel contPanel, String fieldname) {
        // Text fields return their trimmed text, and date editors return getDate(). Option editors
        // whose value is a HashMap return the entry for fieldname as a string, or "" when it is
        // absent or null. Any other editor returns getValue() unchanged. null means no editor
        // matched.
        String ret = "";
        CommonEditor commonEditor = getCompByFieldname(contPanel, fieldname);
        if (commonEditor == null) {
            return null;
        }
        if (commonEditor instanceof TextFieldEditor) {
            TextFieldEditor text = (TextFieldEditor) commonEditor;
            ret = text.getText().trim();
            return ret;
        } else if (commonEditor instanceof DateTimeEditor) {
            DateTimeEditor text = (DateTimeEditor) commonEditor;
            ret = text.getDate();
            return ret;
        } else if (commonEditor instanceof IOptionalEditor) {
            Object value = commonEditor.getValue();
            if (value instanceof HashMap) {
                HashMap dataHashMap = (HashMap) value;
                if (dataHashMap.containsKey(fieldname)) {
                    Object get = dataHashMap.get(fieldname);
                    if (get != null) {
                        return get.toString();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return value;
            }
        } else {
            Object value = commonEditor.getValue();
            return value;
        }
    }

    /**
     * 标注tag转换为标注对象列表
     *
     * @param data
     * @return
     */
    public static List<Annotation> transAnnoList(List<AnnoTag> data) {
        // Inverse of createAnnoMap: the category is resolved back by display name and the creation
        // type through AssignType.getType, giving one annotation per tag, in order.
        List<Annotation> ret = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return ret;
        }
        AnnoTag tag = null;
        Annotation anno = null;
        for (int i = 0; i < data.size(); i++) {
            tag = data.get(i);
            anno = new Annotation();
            anno.setName(AnnotationType.getTypeByShowName(tag.getCategory()));
            anno.setType(AssignType.getType(tag.getCreatetype()));
            anno.setText(tag.getVal());
            ret.add(anno);
        }
        return ret;
    }

    /**
     * 标注Map转换为用户创建的标注tag列表
     *
     * @param annoMap
     * @param info
     * @param istemplate
     * @return
     */
    public static List<AnnoTag> transAnnoMap(Map<String, StringBuilder> annoMap, InfoSnippet info,
            Istemplate istemplate) {
        // Each entry maps a category to comma-joined values; all of them become tags with en set
        // to true and creation type "user", e.g. {"Place": "A,B"} gives two tags. info and
        // istemplate are not read.
        List<AnnoTag> annoList = new ArrayList<>();
        for (Map.Entry<String, StringBuilder> e : annoMap.entrySet()) {
            annoList.addAll(createAnnoTag(e.getKey(), true, e.getValue().toString(), "user"));
        }
        return annoList;
    }

    /**
     * 将源实信息的参与人复制到目标实信息中，仅保留目标模板中存在的字段
     *
     * @param srcInfo
     * @param destInfo
     */
    public static void transferAppData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Replaces destInfo's persons with clones of the source persons whose main-struct field
        // exists in the destination template. Persons without a scene id, or not tied to a
        // main-struct field, are dropped. If the source has no person list, the destination's list
        // is left as it is. A person whose check or clone throws is logged and skipped.
        if (srcInfo == null || destInfo == null) {
            return;
        }
        // 拷贝参与关系
        if (srcInfo.getPersons() != null) {
            List<Person> destPersons = new ArrayList<>();
            Person person = null;
            for (int i = 0; i < srcInfo.getPersons().size(); i++) {
                try {
                    person = (Person) srcInfo.getPersons().get(i);
                    if (person == null || person.getSceneId() == null) {
                        continue;
                    }
                    String sceneId = person.getSceneId();
                    if (sceneId.contains("mainstruct")) {
                        // The field name is everything after "mainstruct.", e.g.
                        // "id1.mainstruct.addr.city" gives "addr.city", which isFieldExist then
                        // checks level by level.
                        String fieldname = sceneId.substring(sceneId.indexOf("mainstruct.") + "mainstruct.".length(), sceneId.length());
                        if (isFieldExist(fieldname, destInfo.getIstemplate().getMainstructtpl())) {
                            destPersons.add((Person) person.clone());
                        }
                    }

                } catch (Exception ex) {
                    OriLog.getLogger(OISEditorTool.class).error(OriLog.logStack(ex));
                }
            }
            destInfo.setPersons(destPersons);
        }
    }

    /**
     * 关键字, 带点分隔的串
     *
     * @param fieldname
     * @param structTplList
     * @return
     */
    public static boolean isFieldExist(String fieldname, Mainstructtpl structTplList) {
        // Checks a dotted path against nested templates by recursing on the part after the first
        // dot; "addr.city" requires addr at the top level and city among addr's properties. A
        // missing parent, a parent without properties, or null input gives false.
        boolean ret = false;
        if (fieldname == null || structTplList == null) {
            return ret;
        }
        if (fieldname.contains(".")) {
            int indexOf = fieldname.indexOf(".");
            String parent = fieldname.substring(0, indexOf);
            String child = fieldname.substring(indexOf + 1, fieldname.length());
            if (structTplList.containsKey(parent)) {
                return isFieldExist(child, ((MainstructtplVal) structTplList.get(parent)).getProperties());
            }
        } else {
            if (structTplList.containsKey(fieldname)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     *
     * 按模板将源MainStruct中的字段复制到目标MainStruct中; copyCreatedTime为false时不复制createdtime
     *
     * @param srcStruct
     * @param destStruct
     * @param structTplList
     * @param copyCreatedTime
     * @return
     */
    public static MainStruct transferMainstruct(MainStruct srcStruct,
            MainStruct destStruct, Mainstructtpl structTplList, boolean copyCreatedTime) {
        // Copies each template field from src to dest when the source value's class matches the
        // template type, recursing into object fields, and returns dest. It returns null when an
        // argument is null or the template is empty. infocat, dcontent, topic, labeltime, dformat
        // and dsize are never copied, and createdtime only when copyCreatedTime is true. After
        // copying, checkCreateInfoSnippet adjusts the end and expiry times.
        if (srcStruct == null || destStruct == null
                || structTplList == null || structTplList.isEmpty()) {
            return null;
        }
        MainstructtplVal structTpl = null;
        String key = "";
        ArrayList srcList = null;
        ArrayList destList = null;
        MainStruct subSrcStruct = null;
        MainStruct subDestStruct = null;
        Set<String> keySet = structTplList.keySet();
        for (String dname : keySet) {
            structTpl = (MainstructtplVal) structTplList.get(dname);
            // 以下字段不拷贝
            if (dname.equals("infocat")
                    || dname.equals("dcontent")
                    || dname.equals("topic")
                    || dname.equals("labeltime")
                    || dname.equals("dformat")
                    || dname.equals("dsize")
                    || (!copyCreatedTime
                    && dname.equals("createdtime"))) {
                continue;
            }
            // Fields with no template type are logged and skipped.
            if (structTpl.getType() == null || structTpl.getType().isEmpty()) {
                log.error(dname + " 字段类型为空！");
                continue;
            }
            if (structTpl.getType().equals("list")
                    || structTpl.getType().equals("array")) {
                key = dname;
                if (srcStruct.containsKey(key)
                        && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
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
                    // Lists of structs are cloned element by element into dest's list, which is
                    // cleared first. Lists of plain values are shared: the same list object is put
                    // into dest. An empty source list leaves dest unchanged.
                    if (!srcList.isEmpty()) {
                        if (srcList.get(0) instanceof MainStruct) {
                            destList.clear();
                            for (int j = 0; j < srcList.size(); j++) {
                                subSrcStruct = (MainStruct) srcList.get(j);                                
                                subDestStruct = new MainStruct();
                                destList.add(subSrcStruct.clone());
                            }
                            destStruct.put(key, destList);
                        } else {
                            destStruct.put(key, srcList);
                        }
                    }
                }
            } else if (structTpl.getType().equals("object")) {
                // Object fields recurse with the sub-template, and the returned struct replaces
                // dest's value.
                key = dname;
                if (srcStruct.containsKey(key)
                        && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    subSrcStruct = (MainStruct) srcStruct.get(key);
                    subDestStruct = (MainStruct) destStruct.get(key);
                    destStruct.put(key, transferMainstruct(subSrcStruct, subDestStruct,
                            structTpl.getProperties(), copyCreatedTime));
                }
            } else {
                // Scalars are copied by reference only when their class matches, so a Long in an
                // "int" field is not copied.
                key = dname;
                if (srcStruct.containsKey(key)
                        && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    destStruct.put(key, srcStruct.get(key));
                }
            }
        }
        checkCreateInfoSnippet(destStruct);
        return destStruct;
    }

    /**
     * Moves end values forward when they sit too close to their start. If OriDate.dateDiff(start,
     * end, 12) is below 1, procendtime becomes OriDate.dateAdd(start, 12, 60). If dateDiff(effect,
     * expire, 10) is below 24, expiretime becomes dateAdd(effect, 1, 1). The values must be Date
     * instances, and dates that dateIsEmpty treats as empty are left alone.
     */
    public static void checkCreateInfoSnippet(MainStruct mainstruct) {
        if (mainstruct == null) {
            return;
        }
        // 处理开始和结束时间，间隔过近时顺延结束时间
        Object startDate = mainstruct.get("procstarttime");
        Object endDate = mainstruct.get("procendtime");
        if (startDate != null && endDate != null) {
            Date pstime = (Date) startDate;
            Date petime = (Date) endDate;
            if (pstime != null && !OISEditorTool.dateIsEmpty(pstime) && petime != null && !OISEditorTool.dateIsEmpty(petime)
                    && OriDate.dateDiff(pstime, petime, 12) < 1) {
                petime = OriDate.dateAdd(pstime, 12, 60);
                mainstruct.put("procendtime", petime);
            }
        }
        // 处理生效和失效时间，间隔过近时顺延失效时间
        Object effectDate = mainstruct.get("effecttime");
        Object expireDate = mainstruct.get("expiretime");
        if (effectDate != null && expireDate != null) {
            Date estime = (Date) effectDate;
            Date eetime = (Date) expireDate;
            if (estime != null && !OISEditorTool.dateIsEmpty(estime) && eetime != null && !OISEditorTool.dateIsEmpty(eetime)
                    && OriDate.dateDiff(estime, eetime, 10) < 24) {
                eetime = OriDate.dateAdd(estime, 1, 1);
                mainstruct.put("expiretime", eetime);
            }
        }
    }

    /**
     * 以00开头的日期字符串视为无意义日期
     *
     * @param dateString
     * @return
     */
    public static boolean dateIsEmpty(String dateString) {
        // A date formatted as "yyyy-MM-dd HH:mm:ss" starts with "00" only when its year is below
        // 100, e.g. year 1 gives "0001-...". Such values are treated as unset.
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            return true;
        }
        return false;
    }

    /**
     * *
     * 判断date是否无意义
     *
     * @param date
     * @return
     */
    public static boolean dateIsEmpty(Date date) {
        // null counts as empty; otherwise the year-prefix test decides.
        if (date == null) {
            return true;
        }
        // 默认yyyy-MM-dd HH:mm:ss 的转换，符号由-作为分隔符的
        return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 将源实信息的本地标题复制到目标实信息，按目标字段类型在字符串与日期之间转换
     *
     * @param srcInfo
     * @param destInfo
     */
    public static void handleLocalTitle(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Copies the local-title field between snippets whose templates may name it differently.
        // An unset destination simply takes the source value. Otherwise String and Date values are
        // converted through "yyyy/MM/dd HH:mm:ss", and a string that is not a valid date leaves a
        // Date destination untouched. Other value classes are logged and skipped.
        String srcField = InfoSnippetHelper.getLocalTitleKey(srcInfo.getIstemplate());
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct srcStruct = InfoSnippetHelper.getMainStruct(srcField, srcInfo.getMainstruct());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (srcStruct == null || srcField == null
                || destStruct == null || destField == null) {
            return;
        }
        if (destStruct.get(destField) == null) {
            destStruct.put(destField, srcStruct.get(srcField));
            return;
        }
        if (srcStruct.get(srcField) instanceof String) {
            if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, srcStruct.get(srcField));
            } else if (destStruct.get(destField) instanceof Date) {
                // 字符串不是有效日期时不处理
                if (!OriDate.isValidDate((String) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss")) {
                    return;
                }
                destStruct.put(destField, OriDate.getDate((String) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
            } else {
                log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                return;
            }
        } else if (srcStruct.get(srcField) instanceof Date) {
            if (destStruct.get(destField) instanceof Date) {
                destStruct.put(destField, srcStruct.get(srcField));
            } else if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, OriDate.formatDate((Date) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
            } else {
                log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                return;
            }
        } else {
            log.error("Do not support the Localtitle that type is [" + srcStruct.get(srcField).getClass().toString() + "]");
            return;
        }
        if (!(destStruct.get(destField) instanceof String)) {
            return;
        }
        String localTitle = destStruct.get(destField).toString();
        destStruct.put(destField, localTitle);
    }

    /**
     * 通过property中的localtitle设置目标实信息的本地标题
     *
     * @param property
     * @param destInfo
     */
    public static void handleLocalTitle(Property property, InfoSnippet destInfo) {
        // Works like the String overload below, but reads "localtitle" from the property and does
        // nothing when it is absent.
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (property == null || property.get("localtitle") == null || destStruct == null || destField == null) {
            return;
        }
        String format = "yyyy/MM/dd HH:mm:ss";
        String localtitle = property.get("localtitle").toString();
        // Text that is not a valid date is written only into String or unset fields. Date fields
        // keep their value.
        if (!OriDate.isValidDate(localtitle, format)) {
            if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, localtitle);
            } else if (destStruct.get(destField) == null) {
                destStruct.put(destField, localtitle);
            } else if (!(destStruct.get(destField) instanceof Date)) {
                log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
            }
        } else if (destStruct.get(destField) instanceof Date) {
            destStruct.put(destField, OriDate.getDate(localtitle, format));
        } else if (destStruct.get(destField) instanceof String) {
            destStruct.put(destField, localtitle);
        } else {
            log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
        }
        if (!(destStruct.get(destField) instanceof String)) {
            return;
        }
        String destLocalTitle = destStruct.get(destField).toString();
        destStruct.put(destField, destLocalTitle);
    }

    /**
     * 通过本地标题字符串设置
     *
     * @param localtitle
     * @param destInfo
     */
    public static void handleLocalTitle(String localtitle, InfoSnippet destInfo) {
        // Writes a title string into the template's local-title field. Text that is not a date
        // goes only into String or unset fields, and a date-shaped string is parsed with
        // "yyyy/MM/dd HH:mm:ss" for a Date field. A null or empty title does nothing.
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (localtitle == null || localtitle.isEmpty() || destStruct == null || destField == null) {
            return;
        }
        String format = "yyyy/MM/dd HH:mm:ss";
        if (!OriDate.isValidDate(localtitle, format)) {
            if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, localtitle);
            } else if (destStruct.get(destField) == null) {
                destStruct.put(destField, localtitle);
            } else if (!(destStruct.get(destField) instanceof Date)) {
                log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
            }
        } else if (destStruct.get(destField) instanceof Date) {
            destStruct.put(destField, OriDate.getDate(localtitle, format));
        } else if (destStruct.get(destField) instanceof String) {
            destStruct.put(destField, localtitle);
        } else {
            log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
        }
    }

    /**
     * 处理常见的非结构化数据:导出,保存,复制相关
     *
     * @param srcInfo  源info
     * @param destInfo 目标info
     * @return 产生的临时文件路径
     */
    public static List<String> handleUnstrucData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Decides destInfo's unstructured data when copying from srcInfo, and returns the paths of
        // files involved so callers can remove them with deleteTempFiles. If the destination
        // template disables unstructured data, the only action is an empty record for the same
        // snippet. A source without it, with no known format, or with a format the destination
        // does not allow leads to a default. Copies within the same id keep only dformat and dsize
        // in the main struct. Other copies reuse the source object or load its stored file into a
        // new temp file.
        List<String> listTemp = new ArrayList<>();
        // 目标data是否需要处理unstrucdata
        boolean enableUnstrucData = InfoSnippetHelper.isEnableUnstrucData(destInfo.getIstemplate());
        if (enableUnstrucData) {
            if (InfoSnippetHelper.isEnableUnstrucData(srcInfo.getIstemplate())) {
                String srcExtName = "";
                UnstruData unstruData = srcInfo.getUnstruData();
                if (unstruData == null) {
                    // Without a loaded object, the source format is read from the property's
                    // dformat.
                    if (srcInfo.getProperty() != null && srcInfo.getProperty().get("dformat") != null) {
                        srcExtName = srcInfo.getProperty().get("dformat").toString();
                    }
                } else {
                    srcExtName = unstruData.getFormat();
                }
                if (srcExtName == null || srcExtName.isEmpty()) {
                    // 源格式未知时创建默认非结构化数据
                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                    if (destInfo.getUnstruData().getPath() != null) {
                        listTemp.add(destInfo.getUnstruData().getPath());
                    }
                    return listTemp;
                }
                // 目标info支持的格式与源格式不一致时创建默认非结构化数据
                Istemplate istpl = destInfo.getIstemplate();
                String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
                if (InfoSnippetHelper.isFormatMatch(dformat, srcExtName)) {
                    // 同一实信息时只复制格式和大小
                    if (srcInfo.getId() != null && destInfo.getId() != null && srcInfo.getId().equals(destInfo.getId())) {
                        destInfo.getMainstruct().put("dformat", srcInfo.getMainstruct().get("dformat"));
                        destInfo.getMainstruct().put("dsize", srcInfo.getMainstruct().get("dsize"));
                        destInfo.setUnstruData(null);
                    } else {
                        if (unstruData == null) {
                            // 从存储中加载源实信息的非结构化数据
                            String extension = (String) srcInfo.getMainstruct().get("dformat");
                            // The stored file is fetched into "<temp><millis>.<dformat>". If that
                            // fails, a default document of the same format is created, or the
                            // template default when dformat is empty.
                            String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + extension;
                            boolean loadUnstruData = OISEditorProcessor.loadUnstruData(srcInfo.getId(), filepath, InfoSnippetHelper.getTimeperiodId(srcInfo));
                            unstruData = new UnstruData();
                            if (loadUnstruData) {
                                unstruData.setFormat(extension);
                                unstruData.setPath(filepath);
                                unstruData.setSize(OFileTool.getFileSize(filepath));
                                destInfo.setUnstruData(unstruData);
                            } else {
                                if (!extension.isEmpty()) {
                                    destInfo.setUnstruData(createDefaultUnstruData(destInfo, getFileTypeByName(extension), extension));
                                } else {
                                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                                }
                            }
                        } else {
                            destInfo.setUnstruData(unstruData);
                        }
                    }
                } else {
                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                }
            } else {
                destInfo.setUnstruData(createDefaultUnstruData(destInfo));
            }
        } else {
            // 目标info不需要非结构化数据
            if (srcInfo.getId() != null && srcInfo.getId().equals(destInfo.getId())
                    && InfoSnippetHelper.isEnableUnstrucData(srcInfo.getIstemplate())) {
                UnstruData unstruData = new UnstruData();
                unstruData.setInfoId(destInfo.getId());
                destInfo.setUnstruData(unstruData);
            }
        }
        // The path of whichever UnstruData was finally set is reported, including one reused from
        // the source.
        if (destInfo.getUnstruData() != null && destInfo.getUnstruData().getPath() != null) {
            listTemp.add(destInfo.getUnstruData().getPath());
        }
        return listTemp;
    }

    /**
     * 通过模板中dformat字段的定义来创建
     *
     * @param info
     * @return
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info) {
        // Reads the validation text of the template's dformat field, of the form "(" type ":" ...
        // ")". The part from "(" up to ")" is kept, the best extension is computed from it, and
        // the type is the text between "(" and the first ":"; e.g. "enum(word:docx)" keeps
        // "(word:docx" and yields type "word". The template must define dformat with such a
        // string, otherwise the substring calls throw StringIndexOutOfBoundsException.
        if (info == null) {
            return null;
        }
        Istemplate istpl = info.getIstemplate();
        Mainstructtpl mtpls = istpl.getMainstructtpl();
        String dformat = "";
        String extname = "";
        String dstyle = "";
        for (String dname : mtpls.keySet()) {
            if (!dname.equals("dformat")) {
                continue;
            }
            dformat = ((MainstructtplVal) mtpls.get(dname)).getValidation();
            // 取括号内的格式定义
            dformat = dformat.substring(dformat.indexOf("("), dformat.indexOf(")"));
            extname = InfoSnippetHelper.calcuBestFormat(dformat);
            dstyle = ((MainstructtplVal) mtpls.get(dname)).getValue();
            break;
        }
        return createDefaultUnstruData(info, dformat.substring(1, dformat.indexOf(":")), extname);
    }

    /**
     * Derives the extension from the type through InfoSnippetHelper.calcuBestFormat and delegates.
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info, String dformat) {
        return createDefaultUnstruData(info, dformat, InfoSnippetHelper.calcuBestFormat(dformat));
    }

    /**
     * 根据实信息非结构化类型dformat创建unstrData，有模板资源时根据模板资源创建
     *
     * @param info
     * @param dformat 例如 pdf,word,web,image
     * @param extname
     * @return
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info, String dformat, String extname) {
        // The template's preset resource is used only when its file type, taken from the extension
        // in the resource comment, equals dformat. It is fetched into "<temp><millis>.<resource
        // type>" and recorded with its format, size and path. A type mismatch or a failed fetch
        // falls back to createDefaultUnstruData(dformat, extname).
        if (info == null) {
            return null;
        }
        TemplateResource templateResource = info.getIstemplate().getTemplateResource();
        UnstruData unstrcData = new UnstruData();
        if (templateResource != null && templateResource.isHasPreResource()) {
            //存在预制资源，但要保证资源类型跟dformat一致
            String comment = templateResource.getComment();
            String fileTypeByName = FileHelper.getFileTypeByName(OFileTool.getExtensionName(comment));
            if (fileTypeByName == null || !fileTypeByName.equals(dformat)) {
                unstrcData = OISEditorTool.createDefaultUnstruData(dformat, extname);
                return unstrcData;
            }
            //创建资源文件
            String filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + templateResource.getResorceType();
            boolean loadTemplateResource = OISEditorProcessor.loadTemplateResource(info.getIstemplate().getId(), filePath);
            if (loadTemplateResource) {
                log.info("Create templateResource document success,filetype:" + dformat);
                unstrcData.setFormat(OFileTool.getExtensionName(filePath));
                unstrcData.setSize(OFileTool.getFileSize(filePath));
                unstrcData.setPath(filePath);
            } else {
                log.info("Create a empty Document,filetype:" + dformat);
                unstrcData = OISEditorTool.createDefaultUnstruData(dformat, extname);
            }
        } else {
            // 不存在预制资源，按默认方式创建
            unstrcData = OISEditorTool.createDefaultUnstruData(dformat, extname);
        }
        return unstrcData;
    }

    /**
     * 根据实信息类型和格式创建非结构化数据存储
     *
     * @param dformat 类型，如 word excel ppt
     * @param extname 格式，如 rar doc png
     */
    public static UnstruData createDefaultUnstruData(String dformat, String extname) {
        // Office types get a real blank file from createNewDocument, so format, size and path
        // describe that copy. Every other type gets only a format, with "html" changed to "htmlx",
        // size 0 and no path.
        UnstruData unstrcData = new UnstruData();
        if (dformat.equals("word")
                || dformat.equals("excel")
                || dformat.equals("ppt")) {
            String filepath = createNewDocument(dformat);
            unstrcData.setFormat(OFileTool.getExtensionName(filepath));
            unstrcData.setSize(OFileTool.getFileSize(filepath));
            unstrcData.setPath(filepath);
        } else {
            // html pdf zip rar 等类型
            if (extname.equals("html")) {
                extname = "htmlx";
            }
            unstrcData.setFormat(extname);
            unstrcData.setSize(0L);
        }
        return unstrcData;
    }

    /**
     * 清理临时文件
     *
     * @param tempFilePathList
     */
    public static boolean deleteTempFiles(List<String> tempFilePathList) {
        // Deletes each path that exists, directories recursively through OFileTool, and carries on
        // after a failure. The result is false if any deletion failed, and true for null or empty
        // input and for paths that no longer exist.
        boolean delete = true;
        if (tempFilePathList == null) {
            return delete;
        }
        for (int i = 0; i < tempFilePathList.size(); i++) {
            File file = new File(tempFilePathList.get(i));
            if (file.exists()) {
                if (file.isDirectory()) {
                    boolean deleteDirectory = OFileTool.deleteDirectory(tempFilePathList.get(i));
                    if (!deleteDirectory) {
                        delete = false;
                    }
                } else {
                    boolean delete1 = file.delete();
                    if (!delete1) {
                        delete = false;
                    }
                }
            }
        }
        return delete;
    }

    /**
     * 只保留用户标注
     *
     * @param oldanno
     * @return 用户标注
     */
    public static List<Annotation> transferUserAnnotation(List<Annotation> oldanno) {
        // Keeps, in order, only the annotations whose assign type equals AssignType.USER; the list
        // and each type must be non-null.
        List<Annotation> ret = new ArrayList<Annotation>();
        for (Annotation anno : oldanno) {
            if (anno.getType().equals(AssignType.USER)) {
                ret.add(anno);
            }
        }
        return ret;
    }

    /**
     * 数据与类型是否一致
     *
     * @return true 代表数据类型与所提供的类型一致
     */
    private static boolean isDataAndTypeConsistent(Object data, String type) {
        // Maps template type names to the Java classes they accept. "int" accepts only Integer,
        // while "integer" accepts Integer or Long. "float" and "number" accept Float or Double.
        // Lists accept ArrayList or JSONArray, and objects accept MainStruct or JSONObject. null
        // data and unknown type names never match, which makes callers convert the value or skip
        // the copy.
        if (type.equals("string") || type.equals("password")) {
            return data instanceof String;
        } else if (type.equals("long")) {
            return data instanceof Long;
        } else if (type.equals("int")) {
            return data instanceof Integer;
        } else if (type.equals("integer")) {
            return (data instanceof Integer || data instanceof Long);
        } else if (type.equals("float") || type.equals("number")) {
            return data instanceof Float || data instanceof Double;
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
     * 由结点完整路径获取结点名称
     *
     * @param path 结点完整路径
     * @return 结点名称
     */
    public static String getNodeNameByPath(String path) {
        // Returns the third "-"-separated part of the path, e.g. "a-b-c-d" gives "c". A path with
        // fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] names = path.split("-");
        if (names == null) {
            return null;
        }
        return names[2];
    }

    /**
     * 将实信息原格式数据导出
     *
     * @param is       实信息
     * @param filepath 导出的路径
     * @return
     */
    public static boolean exportIsByOriginalFormat(InfoSnippet is, String filepath) {
        // For templates with unstructured data, the stored file is exported to filepath, except
        // htmlx, which is unpacked and converted to a .txt beside it. Templates without
        // unstructured data export the main struct as "title:value" lines to a .txt. The .txt name
        // replaces filepath's last extension, e.g. "out/a.htmlx" gives "out/a.txt".
        boolean ret = false;
        // 先看是否有非结构化数据，有则导出，否则导出文本
        if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
            if (filepath.endsWith(".htmlx")) {
                // htmlx解压后转换为文本导出
                File htmlfile = null;
                String tempDepresspath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + ".htmlx";
                ret = OISEditorProcessor.loadUnstruData(is.getId(), tempDepresspath, InfoSnippetHelper.getTimeperiodId(is));
                // A stored file that cannot be fetched still counts as success: an empty .txt is
                // written and true is returned.
                if (ret == false) {
                    //如果获取不到文件，直接导出空txt
                    OISEditorTool.writeText("", filepath.substring(0, filepath.lastIndexOf(".")) + TEXT_FORMAT);
                    ret = true;
                    return ret;
                }
                File fileZip = new File(tempDepresspath);
                if (fileZip.exists()) {
                    // 解压文件，
                    String unpackSrc = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + fileZip.getName().substring(0, fileZip.getName().indexOf("."));
                    try {
                        ZipUtils.unZipFiles(unpackSrc + "/", tempDepresspath);
                        fileZip.delete();
                        File[] listFiles = new File(unpackSrc).listFiles();
                        for (File file : listFiles) {
                            String filename = file.getName();
                            // The first entry whose name after its first dot is exactly "html" is
                            // converted, so "page.html" qualifies and "a.b.html" does not. If none
                            // is found, the result is false.
                            if (filename.substring(filename.indexOf(".") + 1, filename.length()).equals("html")) {
                                htmlfile = file;
                                break;
                            }
                        }
                        String txtFilepath = filepath.substring(0, filepath.lastIndexOf(".")) + TEXT_FORMAT;
                        ret = htmlfile != null && OISEditorTool.parseHtmlToTxt(htmlfile.getAbsolutePath(), txtFilepath);
                    } catch (Exception ex) {
                        log.error(OriLog.logStack(ex));
                        ret = false;
                    } finally {
                        if (new File(unpackSrc).exists()) {
                            OFileTool.deleteDirectory(unpackSrc);
                        }
                    }
                }
            } else {
                ret = OISEditorProcessor.loadUnstruData(is.getId(), filepath, InfoSnippetHelper.getTimeperiodId(is));
            }
        } else {
            // For templates without unstructured data, every template field is written in template
            // order by getMainstruct, and the result is saved as UTF-8 text.
            StringBuilder sb = new StringBuilder();
            Mainstructtpl mainstructtples = is.getIstemplate().getMainstructtpl();
            getMainstruct(mainstructtples, is.getMainstruct(), sb);
            OISEditorTool.writeText(sb.toString(), filepath.substring(0, filepath.lastIndexOf(".")) + TEXT_FORMAT);
            ret = true;
        }
        return ret;
    }

    /**
     * 获取实信息内容字段值 标题：字段值（头像属性不获取）
     *
     * @param mainstructtples
     * @param mainstruct
     * @param sb
     */
    private static void getMainstruct(Mainstructtpl mainstructtples, MainStruct mainstruct, StringBuilder sb) {
        // Appends "title:value\r\n" for each leaf field and recurses into fields that have
        // sub-templates; personphoto is skipped. Birthdays print as yyyy-MM-dd and other dates
        // through format(Date). infocat prints the name of the node its path resolves to. Empty or
        // null values print nothing after the colon. A nested field's value must be a MainStruct.
        MainstructtplVal tpl = null;
        Object val = null;
        MainStruct subMainstruct = null;
        String[] fieldNames = mainstructtples.getFieldNames();
        for (int i = 0; i < fieldNames.length; i++) {
            tpl = (MainstructtplVal) mainstructtples.get(fieldNames[i]);
            if (fieldNames[i].equals("personphoto")) {
                continue;
            }
            if (tpl.getProperties() != null && tpl.getProperties().size() > 0) {
                subMainstruct = (MainStruct) mainstruct.get(fieldNames[i]);
                getMainstruct(tpl.getProperties(), subMainstruct, sb);
            } else {
                sb.append(tpl.getTitle());
                sb.append(":");
                val = mainstruct.get(fieldNames[i]);
                if (val != null && !val.toString().isEmpty()) {
                    if (val instanceof Date) {
                        //生日处理成yyyy-MM-dd
                        if (fieldNames[i].equals("birthday")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String format = sdf.format(val);
                            sb.append(format);
                        } else {
                            String format = OISEditorTool.format((Date) val);
                            sb.append(format);
                        }
                    } else if (fieldNames[i].equals("infocat")) {
                        List<String> parseNodePathList = PercNodeHelper.parseNodePathList(val.toString(), "}");
                        Percnode percnode = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(), PercNodeHelper.getInfoCatPath(parseNodePathList), false, false);
                        sb.append(percnode.getInfocatName());
                    } else {
                        sb.append(val);
                    }
                } else {
                    sb.append("");
                }
                sb.append("\r\n");
            }
        }
    }

    /**
     * Reads the HTML file as UTF-8, strips the markup with Html2TextUtils and writes the text as
     * UTF-8. Returns false when the HTML file is missing or the write fails.
     */
    public static boolean parseHtmlToTxt(String htmlFilepath, String txtFilepath) {
        boolean ret = false;
        File htmlfile = new File(htmlFilepath);
        if (!htmlfile.exists()) {
            return ret;
        }
        String htmlText = OISEditorTool.readText(htmlfile);
        htmlText = Html2TextUtils.html2text(htmlText);
        ret = OISEditorTool.writeText(htmlText, txtFilepath);
        return ret;
    }

    /**
     * 导出文本
     *
     * @param text
     * @param filepath
     * @return
     */
    public static boolean writeText(String text, String filepath) {
        // Writes text as UTF-8 and replaces any existing file; returns true only when the write
        // and flush both completed. Errors are logged, and the stream is closed in finally even
        // after a failure.
        boolean ret = false;

        OutputStreamWriter out = null;
        try {
            File txtFile = new File(filepath);
            out = new OutputStreamWriter(new FileOutputStream(txtFile), "UTF-8");

            BufferedWriter buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();
            ret = true;
        } catch (Exception ex) {
            log.error("write text to file error", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    log.error("close write text stream failed", ex);
                }
            }
        }
        return ret;
    }

    /**
     * 读取文本
     *
     * @param file
     * @return
     */
    public static String readText(File file) {
        // Reads the file as UTF-8 line by line and appends "\n" after each line, so CRLF endings
        // become LF and a final newline is always added. On an error it logs and returns whatever
        // was read so far.
        StringBuilder ret = new StringBuilder();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                ret.append(line).append('\n');
            }
            reader.close();
        } catch (Exception ex) {
            log.error("read text from file error", ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    log.error("close read text stream failed", ex);
                }
            }
        }
        return ret.toString();
    }

    /**
     * 生成导出文件名
     *
     * @param is
     * @param isComplete 为true时生成is文件名
     * @return
     */
    public static String createExportFileName(InfoSnippet is, boolean isComplete) {
        // The base name comes from createIsFileName without the node path. It ends in ".is" for a
        // complete export, ".<dformat>" for unstructured templates, or ".txt" otherwise, and
        // characters illegal on Windows are filtered out last.
        String retFileName = "";
        if (isComplete) {
            retFileName = createIsFileName(is, false) + "." + ISFILEFORMAT;
        } else {
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                retFileName = createIsFileName(is, false) + "." + is.getMainstruct().get("dformat");
            } else {
                retFileName = createIsFileName(is, false) + TEXT_FORMAT;
            }
        }
        retFileName = OFileTool.filterIllegalCharForWindows(retFileName);
        return retFileName;
    }

    /**
     * Same as createExportFileName, but the name comes from the local title alone, and an imglist
     * format is exported under ".zip".
     */
    public static String createExportFileNameByLocaltitle(InfoSnippet is, boolean isComplete) {
        String retFileName = "";
        if (isComplete) {
            retFileName = createIsFileNameByLocaltitle(is) + "." + ISFILEFORMAT;
        } else {
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                Object dformat = is.getMainstruct().get("dformat");
                // imglist导出为zip
                if ("imglist".equals(dformat)) {
                    dformat = "zip";
                }
                retFileName = createIsFileNameByLocaltitle(is) + "." + dformat;
            } else {
                retFileName = createIsFileNameByLocaltitle(is) + TEXT_FORMAT;
            }
        }
        retFileName = OFileTool.filterIllegalCharForWindows(retFileName);
        return retFileName;
    }

    /**
     * 生成文件名 localtitle_version
     *
     * @param is
     * @return
     */
    public static String createIsFileNameByLocaltitle(InfoSnippet is) {
        // The local title, plus "_<version>" when the property has a non-empty version, e.g.
        // "Notes" with version 2 gives "Notes_2". The result is cut to 250 by
        // OFileTool.cutStrByGBK. The property must be non-null.
        StringBuilder ret = new StringBuilder();
        Property property = is.getProperty();
        ret.append(is.getLocaltitle());

        Object verobj = property.get("version");
        if (verobj != null && verobj != JSONObject.NULL && !verobj.toString().isEmpty()) {
            ret.append("_");
            ret.append(property.get("version").toString());
        }

        String name = ret.toString();
        // 超了就截取
        return OFileTool.cutStrByGBK(name, 250);
    }

    /**
     * 生成is文件名 ’路径_localtitle_version’
     *
     * @param is
     * @return
     */
    public static String createIsFileName(InfoSnippet is, boolean withPercpath) {
        // With withPercpath, the name starts with the node's inherited title minus everything up
        // to and including its first "-", followed by "_"; e.g. "Root-Work-Plan" gives
        // "Work-Plan_". Local title and version follow as in createIsFileNameByLocaltitle, cut to
        // 250. The node lookup runs even when withPercpath is false.
        Percnode percNode = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(), is.getNodeid(), false, false);
        Property property = is.getProperty();
        StringBuilder ret = new StringBuilder();
        if (withPercpath) {
            ret.append(percNode.getInhertitleName());
            ret.delete(0, ret.indexOf("-", 0) + 1);
            ret.append("_");
        }
        ret.append(is.getLocaltitle());

        Object verobj = property.get("version");
        if (verobj != null && verobj != JSONObject.NULL && !verobj.toString().isEmpty()) {
            ret.append("_");
            ret.append(property.get("version").toString());
        }
        // 限制文件名长度
        return OFileTool.cutStrByGBK(ret.toString(), 250);
    }

    /**
     * 设置本地标题字段的值
     *
     * @param info
     * @param value 本地标题字段值
     */
    public static void setTopicValue(InfoSnippet info, Object value) {
        // value is written only if the main struct already lists the local-title field; a missing
        // field is not added.
        MainStruct maincontent = info.getMainstruct();
        String topicKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
        for (String fieldName : maincontent.getFieldNames()) {
            if (fieldName.equals(topicKey)) {
                maincontent.put(fieldName, value);
                break;
            }
        }
    }

    /**
     * 展示时结点地址转换：如果路径是信息分类路径，则转换为对应结点的生活路径
     *
     * @param path 路径
     * @return 转换后的结点完整路径
     */
    public static String translate(String path) {
        // Only infocat-dimension paths of level 3 or more are rewritten, to the node's life path;
        // all other paths pass through unchanged.
        int level = PercNodeHelper.getPathLevel(path);
        boolean flag = PercNodeHelper.isInfoCatDimension(path);
        if (level >= 3 && flag) {
            Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(path), false, false);
            List<String> pathlist = node.getFullPathList();
            path = PercNodeHelper.getLifePath(pathlist);
        }
        return path;
    }

    /**
     * 若lifepath 转换为对应的带全路径的infocatpath
     *
     * @param perPath
     * @return
     */
    public static String translatePath(String perPath) {
        // Mirror of translate: life-dimension paths of level 3 or more become the node's infocat
        // path.
        int level = PercNodeHelper.getPathLevel(perPath);
        boolean flag = PercNodeHelper.isLifeDimension(perPath);
        String newpath = perPath;
        if (flag && level >= 3) {
            Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(newpath), false, false);
            List<String> pathlist = node.getFullPathList();
            newpath = PercNodeHelper.getInfoCatPath(pathlist);
        }
        return newpath;
    }

    /**
     * 根据传入f_nodeid的值（包括一个nodeid，路径）转换成正确的f_nodeid的值（nodeid）
     *
     * @param nodeidlist
     * @return
     */
    public static String getNodeId(String nodeidlist) {
        //为null或空时原样返回
        if (nodeidlist == null || nodeidlist.isEmpty()) {
            return nodeidlist;
        }
        // Counts "[word]" groups and keeps the last one. A single group returns what is inside the
        // brackets, e.g. "[ab12]" gives "ab12". No groups returns the input unchanged. Several
        // groups hand the last group to PercNodeHelper.getNodeidByPath.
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
                // 得出nodeid
                return nodeid.substring(1, nodeid.trim().length() - 1);
            }
        } else if (index == 0) {
            // 说明传入的是一个nodeid，原样返回
            return nodeidlist;
        } else if (index > 1) {
            // 说明传入的是一个路径，从最后一个匹配中提取nodeid
            return PercNodeHelper.getNodeidByPath(nodeid);
        }
        return nodeidlist;
    }

    /**
     * 对话框中的窗体
     */
    public static void showDialogInDialog(OBaseFrame palertdialog, OBaseFrame alertdialog) {
        // The child dialog takes the parent's class and icon before it is opened, then the parent
        // is locked to it. Unlike addInnerFrame, the copy happens before open().
        alertdialog.setFrameClass(palertdialog.getFrameClass());
        alertdialog.setFrameIcon(palertdialog.getFrameIcon());
        alertdialog.open();
        alertdialog.lockFrame(palertdialog);
    }

    /**
     * 是否是特殊字符 { [ ] } {} []
     *
     * @param key
     * @return 是否是特殊字符
     */
    public static boolean checkSpecialChars(String key) {
        // True only for the exact strings "{", "[", "]", "}", "{}" and "[]"; a null key throws.
        boolean ret = false;
        if (key.equals("{")
                || key.equals("[")
                || key.equals("]")
                || key.equals("}")
                || key.equals("{}")
                || key.equals("[]")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Picks a localized label by substring search through the lists in order, so the first list
     * containing type wins; e.g. "doc" matches "word,docx" and "html" matches the text list.
     * Anything unmatched gets the normal label. A null type throws.
     */
    public static String getShowTextByFiletype(String type) {
        String showtext = "";
        if ("html,htmlx,txt".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Txt");
        } else if ("pdf".equals(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Pdf");
        } else if ("audio,asf,wma,wmv,mp3".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Audio");
        } else if ("video,mpg,mpeg,wav,mov,mp4,3gp,avi".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Video");
        } else if ("image,jpg,jpeg,png,gif,bmp".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Image");
        } else if ("word,docx".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Word");
        } else if ("excel,xlsx".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Excel");
        } else if ("ppt,pptx".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Ppt");
        } else if ("rar,zip,imglist".contains(type)) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Compress");
        } else {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Normal");
        }
        return showtext;
    }

    /**
     * 将作息时间表转换为主结构数据
     * @param schoolTimeTables
     * @return 
     */
    public static List<MainStruct> transSchoolTimeTablesTotruct(List<SchoolTimeTable> schoolTimeTables) {
        // Flattens each timetable into a MainStruct with id, timetablename, lessonminutes,
        // samelessonminutes and a schooltimes list of lessonindex/starttime/endtime structs. Null
        // input gives an empty list. transSchoolTimeTablesFromStruct reads the same keys back.
        List<MainStruct> structs = new ArrayList<>();
        if (schoolTimeTables != null) {
            for (SchoolTimeTable stt : schoolTimeTables) {
                MainStruct sttStruct = new MainStruct();
                sttStruct.put("id", stt.getId());
                sttStruct.put("timetablename", stt.getTimeTableName());
                sttStruct.put("lessonminutes", stt.getLessonMinutes());
                sttStruct.put("samelessonminutes", stt.isSameLessonMinutes());
                List<MainStruct> schooltimeStructs = new ArrayList<> ();
                List<SchoolTime> schoolTimes = stt.getSchoolTimes();
                if (schoolTimes != null) {
                    for (SchoolTime st : schoolTimes) {
                        MainStruct stStruct = new MainStruct();
                        stStruct.put("lessonindex", st.getLessonIndex());
                        stStruct.put("starttime", st.getStartTime());
                        stStruct.put("endtime", st.getEndTime());
                        schooltimeStructs.add(stStruct);
                    }
                } 
                sttStruct.put("schooltimes", schooltimeStructs);
                structs.add(sttStruct);
            }
        }
        return structs;
    }
    
    /**
     * Rebuilds timetables from the keys written by transSchoolTimeTablesTotruct and skips structs
     * with a null or empty id. Values are cast directly, so lessonminutes and lessonindex must be
     * Integer, samelessonminutes Boolean and the times String; missing numbers keep the model's
     * defaults.
     */
    public static List<SchoolTimeTable> transSchoolTimeTablesFromStruct(List<MainStruct> structs) {
        List<SchoolTimeTable> schoolTimeTables = new ArrayList<>();
        if (structs != null && !structs.isEmpty()) {
            for (int i = 0; i < structs.size(); i++) {
                MainStruct sttStruct = structs.get(i);
                Object id = sttStruct.get("id");
                if (id == null || id.equals("")) {
                    // 不处理
                    continue;
                }
                SchoolTimeTable stt = new SchoolTimeTable();
                stt.setId((String) id);
                stt.setTimeTableName((String) sttStruct.get("timetablename"));
                Object lessonminutes = sttStruct.get("lessonminutes");
                if (lessonminutes != null) {
                    stt.setLessonMinutes((Integer) lessonminutes);
                }
                Object samelessonminutes = sttStruct.get("samelessonminutes");
                if (samelessonminutes != null) {
                    stt.setSameLessonMinutes((Boolean) samelessonminutes);
                }
                List<MainStruct> schooltimeStructs = (List<MainStruct>) sttStruct.get("schooltimes");
                List<SchoolTime> schoolTimes = new ArrayList<> ();
                if (schooltimeStructs != null && !schooltimeStructs.isEmpty()) {
                    for (int j = 0; j < schooltimeStructs.size(); j++) {
                        MainStruct stJson = schooltimeStructs.get(j);
                        SchoolTime st = new SchoolTime();
                        Object lessonindex = stJson.get("lessonindex");
                        if (lessonindex != null) {
                            st.setLessonIndex((Integer) lessonindex);
                        }
                        st.setStartTime((String) stJson.get("starttime"));
                        st.setEndTime((String) stJson.get("endtime"));
                        schoolTimes.add(st);
                    }
                }  
                stt.setSchoolTimes(schoolTimes);
                schoolTimeTables.add(stt);
            }
        }
        return schoolTimeTables;
    } 
    
    /**
     * 课程信息转换到主结构中
     * @param info
     * @param lessons
     * @return 
     */
    public static List<MainStruct> transLessonsToStruct(InfoSnippet info, List<Lesson> lessons) {
        // Converts lessons to MainStructs and lesson times to nested structs, storing int arrays
        // as comma strings, e.g. weeks {1,3,5} become "1,3,5". For each lesson time with contacts,
        // it also records a Person through addPerson under
        // "mainstruct.lessons.<lessonId>.lessontimes.<timeId>.labelpersonname", so this call
        // changes info.
        List<MainStruct> structs = new ArrayList<>();
        if (lessons != null) {
            for (Lesson l: lessons) {
                MainStruct lStruct = new MainStruct();
                lStruct.put("id", l.getId());
                lStruct.put("localtitle", l.getLocalTitle());
                List<MainStruct> lessontimeStructs = new ArrayList<> ();
                List<LessonTime> lessonTimes = l.getLessonTimes();
                if (lessonTimes != null) {
                    for (LessonTime lt : lessonTimes) {
                        MainStruct stStruct = new MainStruct();
                        stStruct.put("id", lt.getId());
                        stStruct.put("schooltimetableid", lt.getSchoolTimeTableId());
                        stStruct.put("lessonweeks", transIntArray(lt.getLessonWeeks()));
                        stStruct.put("lessonweekindex", lt.getLessonWeekIndex());
                        stStruct.put("lessonindex", transIntArray(lt.getLessonIndex()));
                        stStruct.put("beforeremindminutes", lt.getBeforeRemindMinutes());
                        stStruct.put("labelpersonname", lt.getLabelPersonName());
                        stStruct.put("labeladdress", lt.getLabelAddress());
                        lessontimeStructs.add(stStruct);
                        // 处理 person
                        if (lt.getListContactPersonName() != null && !lt.getListContactPersonName().isEmpty()) {
                            StringBuilder sceneid = new StringBuilder();
                            sceneid.append("lessons.").append(l.getId());
                            sceneid.append(".lessontimes.").append(lt.getId()).append(".labelpersonname");
                            addPerson(info, sceneid.toString(), lt.getListContactPersonName());
                        }
                    }
                }  
                lStruct.put("lessontimes", lessontimeStructs);
                structs.add(lStruct);
            }
        }
        return structs;
    } 
    
    /**
     * Inverse of transLessonsToStruct; lessons and lesson times without an id are skipped. The
     * participants of each lesson time are looked up by a scene id with the snippet-id prefix, as
     * in handleValue, with labelpersonname split into names as the fallback.
     */
    public static List<Lesson> transLessonsFromStruct(InfoSnippet info, List<MainStruct> structs) {
        List<Lesson> lessons = new ArrayList<>();
        if (structs != null && !structs.isEmpty()) {
            for (int i = 0; i < structs.size(); i++) {
                MainStruct lStruct = structs.get(i);
                Object id = lStruct.get("id");
                if (id == null || id.equals("")) {
                    // 不处理
                    continue;
                }
                Lesson lesson = new Lesson();
                lesson.setId((String) id);
                lesson.setLocalTitle((String) lStruct.get("localtitle"));
                List<LessonTime> lessonTimes = new ArrayList<> ();
                List<MainStruct> lessontimeStructs = (List<MainStruct>) lStruct.get("lessontimes");
                if (lessontimeStructs != null && !lessontimeStructs.isEmpty()) {
                    for (int j = 0; j < lessontimeStructs.size(); j++) {
                        MainStruct ltStruct = lessontimeStructs.get(j);
                        id = ltStruct.get("id");
                        if (id == null || id.equals("")) {
                            // 不处理
                            continue;
                        }
                        LessonTime lt = new LessonTime();
                        lt.setId((String) id);
                        lt.setSchoolTimeTableId((String) ltStruct.get("schooltimetableid"));
                        lt.setLessonWeeks(transIntArray((String) ltStruct.get("lessonweeks")));
                        lt.setLessonWeekIndex((String) ltStruct.get("lessonweekindex"));
                        lt.setLessonIndex(transIntArray((String) ltStruct.get("lessonindex")));
                        Object beforeremindminutes = ltStruct.get("beforeremindminutes");
                        if (beforeremindminutes != null) {
                            lt.setBeforeRemindMinutes((Integer) beforeremindminutes);
                        }
                        lt.setLabelPersonName((String) ltStruct.get("labelpersonname"));
                        lt.setLabelAddress((String) ltStruct.get("labeladdress"));
                        // 处理 person
                        StringBuilder sceneid = new StringBuilder();
                        sceneid.append("lessons.").append(lesson.getId());
                        sceneid.append(".lessontimes.").append(lt.getId()).append(".labelpersonname");
                        Person person = null;
                        if (info.getId() != null && !info.getId().isEmpty()) {
                            String sceneId = String.format("%s.mainstruct.%s", info.getId(), sceneid.toString());
                            person = getPersonBySceneid(sceneId, info.getPersons());
                        } else {
                            String sceneId = String.format(".mainstruct.%s", sceneid.toString());
                            person = getPersonBySceneid(sceneId, info.getPersons());
                        }
                        List<OContactItem> ret = getContactItems(person, lt.getLabelPersonName());
                        lt.setListContactPersonName(ret);
                        lessonTimes.add(lt);
                    }
                }  
                lesson.setLessonTimes(lessonTimes);
                lessons.add(lesson);
            }
        }
        return lessons;
    } 
    
    /**
     * int[]数组转换为string
     * @param array
     * @return 
     */
    private static String transIntArray(int[] array) {
        // Joins the values with commas and drops the trailing one: {2,4} gives "2,4". Null or
        // empty input gives "".
        StringBuilder sb = new StringBuilder();
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                sb.append(array[i]).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    
    private static int[] transIntArray(String arrayStr) {
        // Inverse of the above: "" or null gives an empty array, and "2,4" gives {2,4}. Spaces or
        // non-numeric parts throw NumberFormatException.
        int[] ret = null;
        if (arrayStr == null || arrayStr.isEmpty()) {
            ret = new int[0];
        } else {
            String[] split = arrayStr.split(",");
            ret = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                ret[i] = Integer.valueOf(split[i]).intValue();
            }
        }
        return ret;
    }

    /**
     * 根据infocat重新生成课程及课次的id
     * @param srcInfo
     * @param destInfo 
     */
    public static void handleBussinessData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // 根据 infocat 进行业务性处理
        String infocat = null;
        // Applies only when the destination's infocat text contains "[1583]": every lesson and
        // lesson time in the destination main struct gets a fresh global id from DataStoreUtil,
        // changed in place. srcInfo is not read.
        MainStruct mainstruct = destInfo.getMainstruct();
        if (mainstruct != null && mainstruct.get("infocat") != null) {
            infocat = mainstruct.get("infocat").toString();
        }
        if (infocat == null || infocat.isEmpty()) {
            return;
        }
        if (infocat.contains("[1583]")) {
            Object objLessons = mainstruct.get("lessons");
            if (objLessons != null && objLessons instanceof List) {
                // Lesson课次
                List<MainStruct> lessons = (List<MainStruct>)objLessons;
                for (int i = 0; i < lessons.size(); i++) {
                    MainStruct lesson = lessons.get(i);
                    lesson.put("id", DataStoreUtil.createGlobalID());
                    if (lesson.get("lessontimes") != null && lesson.get("lessontimes") instanceof List) {
                        List<MainStruct> lessontimes = (List<MainStruct> )lesson.get("lessontimes");
                        for (int j = 0; j < lessontimes.size(); j++) {
                            MainStruct lessontime = lessontimes.get(j);
                            lessontime.put("id", DataStoreUtil.createGlobalID());
                        }
                    }
                }
            }
            
        }
    }

    
}
