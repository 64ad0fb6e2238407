/*
 * Static helpers for the information-snippet editor, covering Swing lookups, snapshot icons, form
 * data conversion, snippet copying and file export. createMainStructMap reads a snippet's nested
 * MainStruct into display values, some with option lists, for the editor components. tranferISData
 * takes the edited values back, coerces them to the template's field types and writes them into
 * the same nested structure. transferMainstruct, the handleLocalTitle overloads and
 * handleUnstrucData copy fields, the local title and the unstructured body from one snippet to
 * another, and handleUnstrucData returns the temporary paths it creates so the caller can later
 * pass them to deleteTempFiles. Export methods build file names and write either the loaded body
 * or a "title:value" text rendering. The only shared state is the static logger and the extension
 * and image-size constants.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class OISEditorTool {

    /**
     * Shared by every static method here to report failures that are logged and swallowed rather
     * than rethrown.
     */
    protected static Logger log = OriLog.getLogger(OISEditorTool.class);
    /**
     * Stored without a leading dot, so callers join it with "." themselves, as
     * createExportFileName does.
     */
    private static final String ISFILEFORMAT = "is";//IS档的扩展名
    /**
     * Stored with its leading dot, so it is appended directly after a base name, for example
     * "report" becomes "report.txt".
     */
    private static final String TEXT_FORMAT = ".txt";
    /**
     * Public and not final, so other code could reassign it. Only FILE_IMAGE_SMALL is tested in
     * createFileTypeSnapshot; this value behaves like any other non-small size.
     */
    public static String FILE_IMAGE_BIG = "big";
    /**
     * createFileTypeSnapshot(type, fileType) compares its type argument with this value to choose
     * the "_small" icon variant.
     */
    public static String FILE_IMAGE_SMALL = "small";

    /**
     * Every member is static, so an instance carries no state.
     */
    public OISEditorTool() {
    }

    /**
     * @param comp 从此组件获取是编辑器父容器
     * @return OISEditor 是编辑器
     */
    public static OISEditor getParentISEditor(JComponent comp) {
        // Checks the parents of comp, not comp itself, one step at a time, and returns the nearest
        // ancestor that is an OISEditor. The loop ends only through the return inside it. Each
        // parent is cast to JComponent before it is tested.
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
     * @param comp 从此组件获取是编辑器父框架
     * @return ONormalFrame是编辑器父框架
     */
    public static ONormalFrame getParentFrame(JComponent comp) {
        // Whatever FrameUtil returns is cast to ONormalFrame, so the owning frame must be of that
        // type or the cast throws ClassCastException.
        return (ONormalFrame) FrameUtil.getParentFrame(comp);
    }

    /**
     * @param component 从此组件获取窗口逻辑桌面板
     * @return 组件所属的窗口逻辑桌面板
     */
    public static JDesktopPane getDesktopPane(JComponent component) {
        // Starts from the owning frame rather than the component, then climbs parents until a
        // JDesktopPane is found. The frame must be a JComponent for this cast to succeed.
        JComponent comp = (JComponent) getParentFrame(component);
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

    public static String format(Date date) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads. The pattern has two spaces between the date and the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String ret = sdf.format(date);
        return ret;
    }

    /**
     * 通过文件名获取此文件名对应的文件类型
     *
     * @return String 文件对应的类型
     */
    public static String getFileTypeByName(String name) {
        // Null, empty and "none" (matched case-insensitively after lowercasing) all map to the
        // default format. So does a name for which FileTypeUtil lists no tools.
        if ((name == null) || name.isEmpty()) {
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        // The name is lowercased before the tool lookup, so "PDF" and "pdf" resolve the same way.
        name = name.toLowerCase();
        if (name.equals("none")) {
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        List<String> tools = FileTypeUtil.getInstance().getTools(name);
        if ((tools == null) || tools.isEmpty()) {
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        // When several tools are registered for a name, only the first one in the list is used.
        return tools.get(0);
    }

    public static BufferedImage createFileTypeSnapshotByName(String name) {
        // getFileTypeByName falls back to the default format instead of returning null for unknown
        // names, so the null check below is reached only when that fallback itself is null.
        String fileType = OISEditorTool.getFileTypeByName(name);
        if (fileType == null) {
            return null;
        }
        return OISEditorTool.createFileTypeSnapshot(fileType);
    }

    public static BufferedImage createFileTypeSnapshot(String fileType) {
        BufferedImage snapshot = null;
        // The file type is mapped to an icon base name, and the image is read from
        // /explorer/content/snapshot/<icon>.png through the UI adapter.
        String type = FileTypeUtil.getInstance().getFileIconMap().get(fileType);
        snapshot = (BufferedImage) UIAdapterUtil.getInstance()
                .getLocalImage("/explorer/content/snapshot/" + type + ".png");
        return snapshot;
    }

    public static BufferedImage createFileTypeSnapshot(String type, String fileType) {
        StringBuilder parentpath = new StringBuilder("/explorer/content/snapshot/");
        String append = "";
        String path = "";
        // type must not be null. Only the exact value "small" adds "_small", so "big" and any
        // other value load the plain icon, for example "<icon>.png" rather than
        // "<icon>_small.png".
        if (type.equals(FILE_IMAGE_SMALL)) {
            append = "_small";
        }
        // A null fileType falls back to the default format before the icon lookup, so the map is
        // never queried with null.
        if (fileType == null) {
            fileType = FileTypeUtil.DEFAULT_DFORMAT;
        }
        BufferedImage snapshot = null;
        String icon = FileTypeUtil.getInstance().getFileIconMap().get(fileType);
        // A single StringBuilder assembles prefix, icon name, optional suffix and ".png".
        path = parentpath.append(icon).append(append).append(".png").toString();
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(path);
        return snapshot;
    }

    /**
     * @param format 格式拓展名或文件类型
     * @return boolean 是否文件格式支持自动抽取标注
     */
    public static boolean checkCanAutoScan(String format) {
        // Null or empty input means no automatic annotation extraction.
        if ((format == null) || format.isEmpty()) {
            return false;
        }
        // The test is String.contains on the whole comma-joined list, not a comparison with each
        // entry. Any run of characters inside the list returns true, so "htm" and "xls" pass as
        // well as "html" and "xlsx".
        if ("pdf,word,docx,doc,excel,xls,xlsx,ppt,pptx,txt,htmlx,html".contains(format)) {
            return true;
        }
        return false;
    }

    /**
     * 根据具体Office类型格式新建临时文档
     */
    public static String createNewDocument(String filetype) {
        // Copies the office template for the type into TEMP_DIR\tmpdata\<millis><ext>. For
        // example, "excel" copies office.xlsx to "...tmpdata\<millis>.xlsx". An unknown type gets
        // an empty extension. A copy error is only logged, and the path is returned either way.
        String filePath = "";
        // File.mkdir creates only the last folder level, so TEMP_DIR itself must already exist for
        // tmpdata to be created.
        File folder = new File(Utils.TEMP_DIR + "tmpdata\\");
        if (!folder.exists()) {
            folder.mkdir();
        }
        String extension = "";
        // filetype must not be null. Only "word", "excel" and "ppt" get an extension (.docx,
        // .xlsx, .pptx).
        if (filetype.equals("word")) {
            extension = ".docx";
        } else if (filetype.equals("excel")) {
            extension = ".xlsx";
        } else if (filetype.equals("ppt")) {
            extension = ".pptx";
        }
        String srcFile = System.getProperty("user.dir") + "\\config\\office" + extension;
        // The file name is the current time in milliseconds, so two calls within the same
        // millisecond produce the same path.
        filePath = Utils.TEMP_DIR + "tmpdata\\" + String.valueOf(System.currentTimeMillis()) + extension;
        try {
            /** copy文档到路径下 */
            OFileTool.copyFile(new File(srcFile), new File(filePath));
        } catch (IOException ex) {
            log.error(OriLog.logStack(ex));
        } catch (Throwable e) {
            log.error("copy office template failed", e);
        }
        return filePath;
    }

    /**
     * The alert takes the global alert title and the frame class of the frame that owns page. It
     * is opened first and then locked to that frame.
     */
    public static void showAlertFrame(JComponent page, String msg) {
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        // getParentFrame must find a frame for page, because parentFrame is dereferenced here with
        // no null check.
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * Same sequence as the two-argument overload, except that the confirm type is passed to
     * OAlertFrame to select its buttons.
     */
    public static void showAlertFrame(JComponent page, String msg, OConfirmFrame.ConfirmType confirmType) {
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg, confirmType);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * The inner frame is always opened. Only when locking is true does it take the parent's frame
     * class and icon and get locked to the parent, so parentFrame may be null when locking is
     * false.
     */
    public static void addInnerFrame(OBaseFrame innerFrame, boolean locking, OBaseFrame parentFrame) {
        innerFrame.open();
        if (locking) {
            innerFrame.setFrameClass(parentFrame.getFrameClass());
            innerFrame.setFrameIcon(parentFrame.getFrameIcon());
            innerFrame.lockFrame(parentFrame);
        }
    }

    /**
     * 从键值对集获取主结构
     *
     * @param compMap 主结构键值对集
     * @return 主结构
     */
    public static Map<String, Object> createMainStructMap(InfoSnippet info, HashMap<String, JComponent> compMap, HashMap<String, Td> tdMap) {
        // Produces one entry per component key. Plain keys map to the field value (or an
        // input/option map), keys containing "/sname" map to a label string, and comma-joined
        // composite keys map to a nested map with one entry per sub-key. The "unstrudata" key is
        // skipped because it is not a MainStruct field.
        Map<String, Object> ret = new HashMap<String, Object>();
        Istemplate istpl = info.getIstemplate();
        MainStruct mainStruct = info.getMainstruct();
        String nodeid = info.getNodeid();
        // The node is looked up with an empty time period id. handleValue uses it to build the
        // topic option list.
        Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, false, false);
        // The keys are copied into an array first, so the loop does not iterate the key set
        // directly.
        String[] compKeys = compMap.keySet().toArray(new String[0]);
        String tpid = InfoSnippetHelper.getTimeperiodId(info);
        for (int i = 0; i < compKeys.length; i++) {
            String key = compKeys[i];
            if (key.equals("unstrudata")) {
                continue;
            }
            //组合多个字段在一个复合组件中
            if (key.contains(",")) {
                HashMap combinVals = new HashMap<String, Object>();
                String[] subkeys = key.split(",");
                Td td = tdMap.get(key);
                // The cell's data dictionary string holds "subkey:dictKey" pairs separated by ";".
                // For example, "a.x:color;a.y:size" gives {a.x=color, a.y=size}. Each pair is
                // split at its first ":", and entries with no ":" are ignored.
                HashMap<String, String> dictMap = new HashMap<String, String>();
                // tdMap must hold a Td for every composite key, because td is dereferenced with no
                // null check.
                if (td.getDataDict() != null && !td.getDataDict().isEmpty()) {
                    String[] dictArray = td.getDataDict().split(";");
                    for (int j = 0; j < dictArray.length; j++) {
                        String dict = dictArray[j];
                        if (dict.contains(":")) {
                            dictMap.put(dict.substring(0, dict.indexOf(":")), dict.substring(dict.indexOf(":") + 1, dict.length()));
                        }
                    }
                }
                for (int j = 0; j < subkeys.length; j++) {
                    // Label sub-keys inside a composite carry no data and are not added to
                    // combinVals.
                    if (subkeys[j].contains("/sname")) {
                        continue;
                    }
                    // Every sub-key is resolved against the same composite component, and the
                    // dictionary key is looked up for that sub-key alone, so a sub-key with no
                    // pair gets null and keeps its raw value.
                    Object subVal = getFieldData(compMap.get(key), subkeys[j], tpid, percNode, mainStruct, istpl, dictMap.get(subkeys[j]));
                    combinVals.put(subkeys[j], subVal);
                }
                ret.put(key, combinVals);
            } else {
                if (key.contains("/sname")) {
                    // The label is the template's display name for the field with "/sname"
                    // removed, followed by a full-width colon. getFieldData strips that colon
                    // again when it needs the bare name.
                    ret.put(key, InfoSnippetHelper.getFieldShowName(key.replace("/sname", ""), istpl.getMainstructtpl()) + "：");
                    continue;
                }
                // tdMap must also contain every plain key, because td.getDataDict() is called with
                // no null check.
                Td td = tdMap.get(key);
                ret.put(key, getFieldData(compMap.get(key), key, tpid, percNode, mainStruct, istpl, td.getDataDict()));
            }
        }
        return ret;
    }

    /**
     * Walks a dotted key through nested MainStructs. For "lving.createdby",
     * mainStruct.get("lving") must be a MainStruct and "createdby" is read from it. A
     * non-MainStruct at any intermediate step returns null. The last step may yield any value,
     * including null.
     */
    private static Object getFieldData(JComponent comp, String key, String tpid, Percnode percNode, MainStruct mainStruct, Istemplate istpl, String dictKey) {
        Mainstructtpl structTpls = istpl.getMainstructtpl();
        String[] subkeys = key.split("\\.");
        Object inputVal = null;
        MainStruct tempStruct = mainStruct;
        // The break on the last index keeps the final value, which may be a non-MainStruct, from
        // being cast.
        for (int i = 0; i < subkeys.length; i++) {
            inputVal = tempStruct.get(subkeys[i]);
            if (i == (subkeys.length - 1)) {
                break;
            }
            if (!(inputVal instanceof MainStruct)) {
                return null;
            }
            tempStruct = (MainStruct) inputVal;
        }
        String dname = key;
        String sname = InfoSnippetHelper.getFieldShowName(key, structTpls);
        // The full-width colon that getFieldShowName may append is removed, so handleValue can
        // compare sname with the plain topic-category label.
        sname = sname.replace("：", "");
        return handleValue(comp, dictKey, tpid, percNode, dname, sname, inputVal);
    }

    /**
     * 根据字段类型转换字段的数据类型
     *
     * @param type 此处字段类型，包括：string、long、int、float
     * @param data 原始数据
     * @return 返回转化过后的数据类型
     */
    private static Object changeFieldDataType(String type, Object data) {
        // Returns null when type is null or empty or data is null. Branches exist for "string",
        // "long", "int" and "float", and any other type name also returns null.
        if ((type == null) || type.isEmpty() || (data == null)) {
            return null;
        }
        if (type.equals("string")) { //字符串类型
            // For example, type "string" with the Integer 5 gives the String "5".
            return String.valueOf(data);
        } else if (type.equals("long")) { //长整型数字类型
            // The result is a Long when the text passes isLong, an Integer when it passes only
            // isInteger, and otherwise an Integer 0.
            if (ODataFormatTool.isLong(data.toString())) {
                return Long.parseLong(data.toString());
            } else if (ODataFormatTool.isInteger(data.toString())) {
                return Integer.parseInt(data.toString());
            } else {
                return 0;
            }
        } else if (type.equals("int")) { //普通整型数字类型
            // The checks run in the opposite order to the long branch: Integer first, then Long,
            // and finally an Integer 0.
            if (ODataFormatTool.isInteger(data.toString())) {
                return Integer.parseInt(data.toString());
            } else if (ODataFormatTool.isLong(data.toString())) {
                return Long.valueOf(data.toString());
            } else {
                return 0;
            }
        } else if (type.equals("float")) { //浮点数字类型
            // Float and integer text both yield a Float, and long text yields the long's float
            // value. The last fallback is the Double 0.0, not a Float.
            if (ODataFormatTool.isFloat(data.toString())) {
                return Float.parseFloat(data.toString());
            } else if (ODataFormatTool.isInteger(data.toString())) {
                return Float.parseFloat(data.toString());
            } else if (ODataFormatTool.isLong(data.toString())) {
                return Long.valueOf(data.toString()).floatValue();
            } else {
                return 0D;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns inputVal unchanged unless the component is an IOptionalEditor that needs options. In
     * that case it returns a map whose "input" entry holds the value and whose "option" entry
     * holds the choices, plus "optioncode" for dictionary fields. The topic-category rule is tried
     * first, and dictionary handling applies only when that rule does not return.
     */
    private static Object handleValue(JComponent comp, String dictKey, String tpid, Percnode percNode, String dname, String sname, Object inputVal) {
        // Topic options are built only when both the field name is "topic" and its display name is
        // the topic-category label. A topic field with another component type falls through to the
        // dictionary handling below.
        if (dname.equals("topic")) {
            if (sname.equals("主题类别")) {
                if (comp instanceof IOptionalEditor) {
                    HashMap<String, Object> values = new HashMap<String, Object>();
                    values.put("input", inputVal);
                    ArrayList<String> optVals = new ArrayList<String>();
                    values.put("option", optVals);
                    // Without a node or its full path list, the editor receives an empty option
                    // list along with the current value.
                    if ((percNode != null) && (percNode.getFullPathList() != null)) {
                        // Concepts are fetched for the node's path converted to the life
                        // dimension. A null result returns the map with an empty option list, not
                        // even the leading blank.
                        List<Concept> concepts = OISEditorProcessor.getConcepts(PercNodeHelper.getLifePath(percNode.getFullPathList()));
                        if (concepts == null) {
                            return values;
                        }
                        // A leading blank choice comes first. Each concept becomes "main-sub", and
                        // repeats keep their first position. For example, concepts (A,x), (A,x),
                        // (B,y) give ["", "A-x", "B-y"].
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
                }
            }
        }

        // Dictionary options are built only for optional editors, and every other component
        // receives the raw value. An unknown dictionary key also returns the raw value.
        if ((dictKey != null) && !dictKey.isEmpty()) {
            if (comp instanceof IOptionalEditor) {
                Datadict dict = OISEditorProcessor.lookDatadicts(dictKey);
                if (dict == null) {
                    return inputVal;
                }
                List<DatadictItem> items = dict.getDictItems();
                // Items are ordered by their codes parsed as doubles, so each code must be numeric
                // or Double.parseDouble throws NumberFormatException. For the before_timelength
                // and after_timelength dictionaries, a first argument with code "-1" compares as
                // less than anything. A null item compares as equal.
                Comparator comparator = new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if ((o1 == null) || (o2 == null)) {
                            return 0;
                        }
                        DatadictItem item1 = (DatadictItem) o1;
                        DatadictItem item2 = (DatadictItem) o2;
                        if ((dictKey.equals("before_timelength") || dictKey.equals("after_timelength")) && item1.getCode().equals("-1")) {
                            return -1;
                        } else {
                            Double code1 = Double.parseDouble(item1.getCode());
                            Double code2 = Double.parseDouble(item2.getCode());
                            return code1.compareTo(code2);
                        }
                    }
                };
                // Collections.sort reorders the list object that getDictItems returned.
                Collections.sort(items, comparator);
                ArrayList<String> optVals = new ArrayList<String>();
                ArrayList<String> optCodes = new ArrayList<String>();
                for (int i = 0; i < items.size(); i++) {
                    // Items whose value is "abandon" are left out of the options.
                    if (items.get(i).getValue().equals("abandon")) {
                        continue;
                    }
                    // On a repeated value, the earlier entry is removed and the value is appended
                    // again with the later code, so the last occurrence in sorted order wins and
                    // moves to the end. Sorted items (1,"A"), (2,"B"), (3,"A") give options [B, A]
                    // with codes [2, 3].
                    if (!optVals.contains(items.get(i).getValue())) {
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    } else {
                        int index = optVals.indexOf(items.get(i).getValue());
                        optVals.remove(index);
                        optCodes.remove(index);
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    }
                }
                // optVals and optCodes are index-aligned, so option i is stored with code i.
                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("input", inputVal);
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                return values;
            } else {
                return inputVal;
            }
        }
        return inputVal;
    }

    /**
     * Builds one display tag per annotation, using the annotation type's show name, the text and
     * the lowercased assign type. Entries without an assign type, or whose annotation type has a
     * null name, are skipped. The annotation type itself must not be null, because getName() is
     * called on it.
     */
    public static List<AnnoTag> createAnnoMap(InfoSnippet info) {
        List<AnnoTag> ret = new ArrayList<AnnoTag>();
        List<Annotation> annotations = info.getAnnotations();
        if (annotations == null) {
            return ret;
        }
        for (Annotation anno : annotations) {
            AnnotationType annotype = anno.getName();
            if (anno.getType() == null) {//处理老版本的标注内容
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
     * Uses the same filter as createAnnoMap, but keeps the AnnotationType object itself next to
     * the text instead of its show name.
     */
    public static List<AnnoPair> createAnnoPair(InfoSnippet info) {
        List<AnnoPair> ret = new ArrayList<AnnoPair>();
        List<Annotation> annotations = info.getAnnotations();
        if (annotations == null) {
            return ret;
        }
        for (Annotation anno : annotations) {
            AnnotationType annotype = anno.getName();
            if ((anno.getType() == null) || (annotype.getName() == null)) {
                continue;
            }
            AnnoPair pair = new AnnoPair(anno.getText(), annotype);
            ret.add(pair);
        }
        return ret;
    }

    /**
     * 根据string值创建标注内容的键值对
     *
     * @param type 标注唯一标识
     * @param en 是否生效，true表示生效，false表示去除
     * @param strVal 存储原始字符串标注内容，多条标注内容存储由','分隔
     * @param createtype 存储创建标注的类型（用户添加或自动抽取）
     * @return 标注内容键值对
     */
    private static List<AnnoTag> createAnnoTag(String type, boolean en, String strVal, String createtype) {
        // Each comma-separated part becomes one enabled or disabled tag with auto-scan turned off.
        // "a,b" gives two tags. An empty string gives one tag with an empty value, because
        // "".split(",") yields [""]. Trailing empty parts are dropped, so "a,," gives one tag.
        List<AnnoTag> annoVal = new ArrayList<AnnoTag>();
        String[] val = strVal.split(",");
        for (int i = 0; i < val.length; i++) {
            AnnoTag annoTag = new AnnoTag(type, val[i], Boolean.valueOf(en), createtype);
            annoTag.setAutoScan(false);
            annoVal.add(annoTag);
        }
        return annoVal;
    }

    /**
     * 获取此类型是编辑器的标注内容类型
     *
     * @param istemplate 是模板
     * @return 标注内容类型
     */
    public static List<AnnotationType> getAnnoTypes(Istemplate istemplate) {
        List<AnnotationType> types = new ArrayList<AnnotationType>();
        return types;
    }

    /**
     * 获取此类型是编辑器的标注内容类型的数组
     *
     * @param istemplate 是模板
     * @return 标注内容类型字符串数组
     */
    public static List<String> getAnnoTypesString(Istemplate istemplate) {
        List<String> types = new ArrayList<String>();
        return types;
    }

    /**
     * @param data：转化数据，格式如下： Map<String,Object> data=new HashMap<String,Object>(); data.put("content",
     * Map<String,Object>键值对); data.put("annotation", List<Annotation>对象);
     * @return InfoSnippet转化过后的是对象
     */
    public static InfoSnippet tranferISData(InfoSnippet info, Istemplate template, Map<String, Object> data) {
        // Writes the editor's values back into info's existing MainStruct in place and returns the
        // same info object. "content" is expected to be the map built by createMainStructMap after
        // editing, and "annotation" a list of Annotation objects. Either entry may be absent.
        Map<String, Object> editorInfo = (Map<String, Object>) data.get("content");
        List<Annotation> markInfo = (List<Annotation>) data.get("annotation");
        if (editorInfo != null) {
            MainStruct mainStruct = info.getMainstruct();
            String[] compKeys = editorInfo.keySet().toArray(new String[0]);
            for (int i = 0; i < compKeys.length; i++) {
                String compKey = compKeys[i];
                // Label keys, the unstructured body and separators have no MainStruct field of
                // their own.
                if (compKey.contains("/sname")) {
                    continue;
                }
                if (compKey.equals("unstrudata") || compKey.equals("separator")) {
                    continue;
                }
                //组合多个字段在一个复合组件中
                if (compKey.contains(",")) {
                    // A composite value must be the HashMap keyed by sub-key, as produced by
                    // createMainStructMap.
                    HashMap combinVals = (HashMap) editorInfo.get(compKey);
                    String[] subkeys = compKey.split(",");
                    for (int j = 0; j < subkeys.length; j++) {
                        Object val = combinVals.get(subkeys[j]);
                        MainstructtplVal structtpl = InfoSnippetHelper.getMainstructtpl(subkeys[j], template.getMainstructtpl());
                        // Values whose runtime type already matches the template type are kept. A
                        // sub-key with no template entry is still written, unconverted, which
                        // differs from the plain-key branch below.
                        if (structtpl != null && !isDataAndTypeConsistent(val, structtpl.getType())) {
                            val = changeFieldDataType(structtpl.getType(), val); //对具体值的类型转化
                        }
                        String destField = subkeys[j];
                        //取出用于赋值的真实字段名,如lving.createdby,则取出 createdby
                        if (destField.contains(".")) {
                            // For example, "lving.createdby" writes field "createdby" into the
                            // MainStruct that getMainStruct finds for "lving.createdby".
                            destField = destField.substring(destField.lastIndexOf(".") + 1, destField.length());
                        }
                        MainStruct subStruct = InfoSnippetHelper.getMainStruct(subkeys[j], mainStruct);
                        if (subStruct != null) {
                            subStruct.put(destField, val);
                        } else {
                            // When the intermediate struct is missing, createMainStruct builds it
                            // under mainStruct, so nested fields can be stored in a snippet whose
                            // structure was not filled in yet.
                            subStruct = InfoSnippetHelper.createMainStruct(subkeys[j], mainStruct);
                            subStruct.put(destField, val);
                        }
                    }
                } else {
                    Object val = editorInfo.get(compKey);
                    MainstructtplVal structtpl = InfoSnippetHelper.getMainstructtpl(compKey, template.getMainstructtpl());
                    // A plain key with no template entry is not written at all.
                    if (structtpl != null) {
                        if (!isDataAndTypeConsistent(val, structtpl.getType())) {
                            val = changeFieldDataType(structtpl.getType(), val); //对具体值的类型转化
                        }
                        String destField = compKey;
                        //取出用于赋值的真实字段名,如lving.createdby,则取出 createdby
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
        if (markInfo != null) {
            List<Annotation> annos = new ArrayList<Annotation>();
            // The annotations are stored as a new list holding the caller's elements, so later
            // adds or removes on markInfo do not change info.
            annos.addAll(markInfo);
            info.putAnnotations(annos);
        }
        Object compUnstruData = (editorInfo != null) ? editorInfo.get("unstrudata") : null;
        // The unstructured body is handled only when the snippet's own template enables it. The
        // template parameter is used only for the best-format fallback.
        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {//设置非结构化正文部分
            if (compUnstruData != null) {//重置非结构化正文组件
                UnstruData unstrcData = (UnstruData) compUnstruData;
                unstrcData.setInfoId(info.getId());
                // A body with a format replaces info's body. With no format, the component's
                // object only receives the template's best format and size 0, and info keeps its
                // current body.
                if ((unstrcData.getFormat() != null) && !unstrcData.getFormat().isEmpty()) {
                    info.setUnstruData(unstrcData);
                } else {
                    unstrcData.setFormat(InfoSnippetHelper.getBestFormat(template));
                    unstrcData.setSize(0L);
                }
            } else {//创建默认非结构化正文
                // With no body in the editor, a default empty HTML body linked to this snippet's
                // id is attached.
                UnstruData unstrcData = new UnstruData();
                unstrcData.setInfoId(info.getId());
                unstrcData.setFormat("html");
                unstrcData.setSize(0L);
                info.setUnstruData(unstrcData);
            }
        }
        return info;
    }

    public static CommonEditor getCompByFieldname(MainContentPanel contPanel, String fieldname) {
        JComponent comp = null;
        // Entries are scanned in the parser's map iteration order, and the first match wins.
        Set<Map.Entry<String, JComponent>> entrySet = contPanel.getParser().getCompMap().entrySet();
        for (Map.Entry<String, JComponent> entry : entrySet) {
            String key = entry.getKey();
            // Matches whole comma-separated parts, so a composite key such as "a,b" is found by
            // either field name. Show-name label keys are excluded.
            if (("," + key + ",").contains("," + fieldname + ",") && !key.contains("/sname")) {
                comp = entry.getValue();
                break;
            }
        }
        CommonEditor commonEditor = null;
        // Any matched component that is not a CommonEditor is reported as null, the same as no
        // match.
        if ((comp != null) && (comp instanceof CommonEditor)) {
            commonEditor = (CommonEditor) comp;
        }
        return commonEditor;
    }

    /**
     * 根据字段名获取对应组件的值
     */
    public static String getCompValueByDName(MainContentPanel contPanel, String fieldname) {
        // Returns null when no editor matches or its value is null. Text editors give trimmed
        // text, date editors give getDate(), Date values are formatted with format(), and
        // composite map values give the entry for fieldname. Any other case returns the empty
        // string.
        String ret = "";
        CommonEditor commonEditor = OISEditorTool.getCompByFieldname(contPanel, fieldname);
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
        }
        Object value = commonEditor.getValue();
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return OISEditorTool.format((Date) value);
        }
        // A composite component's value is a map keyed by sub-field name, so only the entry for
        // the requested field is returned.
        if (value instanceof HashMap) {
            HashMap dataComp = (HashMap) value;
            if (dataComp.containsKey(fieldname)) {
                Object localtitleValue = dataComp.get(fieldname);
                if (localtitleValue instanceof Date) {
                    return OISEditorTool.format((Date) localtitleValue);
                }
                ret = dataComp.get(fieldname).toString();
                return ret;
            }
        }
        return ret;
    }

    /**
     * Maps each tag's category back to an AnnotationType by show name and its create type to an
     * AssignType, keeping the tag's value as the text. Null or empty input gives an empty list.
     */
    public static List<Annotation> transAnnoList(List<AnnoTag> data) {
        List<Annotation> ret = new ArrayList<Annotation>();
        if ((data == null) || data.isEmpty()) {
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
     * Each entry's key is the annotation type, and its value is a comma-separated list of texts.
     * Every text becomes an enabled tag created by "user".
     */
    public static List<AnnoTag> transAnnoMap(Map<String, StringBuilder> annoMap, InfoSnippet info, Istemplate istemplate) {
        List<AnnoTag> annoList = new ArrayList<AnnoTag>();
        for (Map.Entry<String, StringBuilder> e : annoMap.entrySet()) {
            annoList.addAll(OISEditorTool.createAnnoTag(e.getKey(), true, e.getValue().toString(), "user"));
        }
        return annoList;
    }

    /**
     * Copies src into dest field by field, driven by the template, and returns dest. Null src,
     * dest or template, or an empty template, returns null. In a recursive call that null is then
     * stored in the parent.
     */
    public static MainStruct transferMainstruct(MainStruct srcStruct, MainStruct destStruct, Mainstructtpl structTplList) {
        if ((srcStruct == null) || (destStruct == null) || (structTplList == null) || structTplList.isEmpty()) {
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
            structTpl = structTplList.get(dname);
            // These five fields are never copied, so the destination keeps its own values for
            // them.
            if (dname.equals("infocat") || dname.equals("dcontent") || dname.equals("topic") || dname.equals("createdtime") || dname.equals("labeltime")) {
                continue;
            } else if ((structTpl.getType() == null) || structTpl.getType().isEmpty()) {
                log.error(dname + " 字段类型为空！");
                continue;
            } else if (structTpl.getType().equals("list") || structTpl.getType().equals("array")) {
                key = dname;
                // A list field is copied only when the source holds an ArrayList. dest must
                // already hold a list under the same key, because destList is used with no null
                // check.
                if (srcStruct.containsKey(key) && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    srcList = (ArrayList) srcStruct.get(key);
                    destList = (ArrayList) destStruct.get(key);
                    // An empty source list leaves the destination list as it was.
                    if (!srcList.isEmpty()) {
                        // The first element decides the element kind. Struct elements are rebuilt
                        // into new MainStructs using the sub-template, replacing the destination's
                        // elements. Any other list object is stored in dest as the same instance
                        // that src holds.
                        if (srcList.get(0) instanceof MainStruct) {
                            destList.clear();
                            for (int j = 0; j < srcList.size(); j++) {
                                subSrcStruct = (MainStruct) srcList.get(j);
                                subDestStruct = new MainStruct();
                                destList.add(transferMainstruct(subSrcStruct, subDestStruct, structTpl.getProperties()));
                            }
                            destStruct.put(key, destList);
                        } else {
                            destStruct.put(key, srcList);
                        }
                    }
                }
            } else if (structTpl.getType().equals("object")) {
                key = dname;
                if (srcStruct.containsKey(key) && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    // The nested copy goes into dest's existing sub-struct. If dest has none under
                    // this key, the recursion returns null and null is stored.
                    subSrcStruct = (MainStruct) srcStruct.get(key);
                    subDestStruct = (MainStruct) destStruct.get(key);
                    destStruct.put(key, OISEditorTool.transferMainstruct(subSrcStruct, subDestStruct, structTpl.getProperties()));
                }
            } else {
                key = dname;
                // Scalars are copied only when their runtime type matches. For example, a
                // "datetime" field that holds a String in src is left unchanged in dest.
                if (srcStruct.containsKey(key) && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                    destStruct.put(key, srcStruct.get(key));
                }
            }
        }
        return destStruct;
    }

    /**
     * Copies the local title from one snippet to another, converting between String and Date with
     * the "yyyy/MM/dd HH:mm:ss" pattern. The two templates may name the title field differently,
     * so each template's own key is used.
     */
    public static void handleLocalTitle(InfoSnippet srcInfo, InfoSnippet destInfo) {
        String srcField = InfoSnippetHelper.getLocalTitleKey(srcInfo.getIstemplate());
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct srcStruct = InfoSnippetHelper.getMainStruct(srcField, srcInfo.getMainstruct());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if ((srcStruct == null) || (srcField == null) || (destStruct == null) || (destField == null)) {
            return;
        }
        // An empty destination takes the source value as is, whatever its type.
        if (destStruct.get(destField) == null) {
            destStruct.put(destField, srcStruct.get(srcField));
        } else {
            if (srcStruct.get(srcField) instanceof String) {
                if (destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, srcStruct.get(srcField));
                } else if (destStruct.get(destField) instanceof Date) {
                    // A String that does not match the pattern leaves the Date destination
                    // unchanged and logs nothing.
                    if (OriDate.isValidDate((String) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss")) {
                        destStruct.put(destField, OriDate.getDate((String) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
                    }
                } else {
                    log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
                }
            } else if (srcStruct.get(srcField) instanceof Date) {
                if (destStruct.get(destField) instanceof Date) {
                    destStruct.put(destField, srcStruct.get(srcField));
                } else if (destStruct.get(destField) instanceof String) {
                    // A Date source is written to a String destination as text in the same
                    // "yyyy/MM/dd HH:mm:ss" pattern.
                    destStruct.put(destField, OriDate.formatDate((Date) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
                } else {
                    log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
                }
            } else if (srcStruct.get(srcField) != null) {
                log.error("不支持类型为：[" + srcStruct.get(srcField).getClass().toString() + "]的本地标题");
            }
            if (!(destStruct.get(destField) instanceof String)) {
                return;
            }
            String localTitle = destStruct.get(destField).toString();
            destStruct.put(destField, localTitle);
        }
    }

    /**
     * Reads "localtitle" from the property and writes it into the destination's local title field.
     * Text that parses with the pattern becomes a Date only when the destination already holds a
     * Date.
     */
    public static void handleLocalTitle(Property property, InfoSnippet destInfo) {
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if ((property == null) || (property.get("localtitle") == null) || (destStruct == null) || (destField == null)) {
            return;
        }
        String format = "yyyy/MM/dd HH:mm:ss";
        String localtitle = property.get("localtitle").toString();
        // Text that is not a date is written when the destination is null or a String. A Date
        // destination keeps its value without logging, and any other type is logged.
        if (!OriDate.isValidDate(localtitle, format)) {
            if ((destStruct.get(destField) == null) || (destStruct.get(destField) instanceof String)) {
                destStruct.put(destField, localtitle);
            } else if (!(destStruct.get(destField) instanceof Date)) {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        } else {
            if (destStruct.get(destField) instanceof Date) {
                destStruct.put(destField, OriDate.getDate(localtitle, format));
            } else if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, localtitle);
            } else {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        }
        if (!(destStruct.get(destField) instanceof String)) {
            return;
        }
        String destLocalTitle = destStruct.get(destField).toString();
        destStruct.put(destField, destLocalTitle);
    }

    /**
     * Unlike the Property overload, null or empty text is ignored, and a null destination value
     * accepts the text in both branches.
     */
    public static void handleLocalTitle(String localtitle, InfoSnippet destInfo) {
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if ((localtitle == null) || localtitle.isEmpty() || (destStruct == null) || (destField == null)) {
            return;
        }
        String format = "yyyy/MM/dd HH:mm:ss";
        if (!OriDate.isValidDate(localtitle, format)) {
            if ((destStruct.get(destField) == null) || (destStruct.get(destField) instanceof String)) {
                destStruct.put(destField, localtitle);
            } else if (!(destStruct.get(destField) instanceof Date)) {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        } else {
            if (destStruct.get(destField) instanceof Date) {
                destStruct.put(destField, OriDate.getDate(localtitle, format));
            } else if ((destStruct.get(destField) == null) || (destStruct.get(destField) instanceof String)) {
                destStruct.put(destField, localtitle);
            } else {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        }
    }

    /**
     * 处理非结构化正文，判断是否支持非结构化正文，如支持查找可以正文内容
     *
     * @param srcInfo 原始信息
     * @param destInfo 处理信息
     * @return 将要删除的缓存文件的路径
     */
    public static List<String> handleUnstrucData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Sets the destination's unstructured body from the source where formats allow, and
        // otherwise sets a default body. The returned list holds the paths of files this created
        // or attached, which the caller can later delete with deleteTempFiles.
        List<String> listTemp = new ArrayList<String>();
        boolean enableUnstrucData = InfoSnippetHelper.isEnableUnstrucData(destInfo.getIstemplate());
        // When the destination template has no unstructured body, nothing is set here, but an
        // existing destination body path is still returned.
        if (enableUnstrucData) {
            if (InfoSnippetHelper.isEnableUnstrucData(srcInfo.getIstemplate())) {
                String srcExtName = "";
                UnstruData unstruData = srcInfo.getUnstruData();
                if (unstruData == null) {
                    // Without an in-memory body, the source format is read from the property
                    // "dformat".
                    if (((srcInfo.getProperty() != null) && (srcInfo.getProperty().get("dformat") != null))) {
                        srcExtName = srcInfo.getProperty().get("dformat").toString();
                    }
                } else {
                    srcExtName = unstruData.getFormat();
                }
                // With no known source format, a default body is set and its path is returned at
                // once.
                if ((srcExtName == null) || srcExtName.isEmpty()) {
                    destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo)); //设置默认非结构化正文
                    listTemp.add(destInfo.getUnstruData().getPath());
                    return listTemp;
                }
                Istemplate istpl = destInfo.getIstemplate();
                String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
                // The source body is reused only when its format is among those the destination
                // template allows.
                if (InfoSnippetHelper.isFormatMatch(dformat, srcExtName)) {
                    if (unstruData == null) {
                        // The extension here comes from the main struct's "dformat", not from the
                        // property value tested above.
                        String extension = (String) srcInfo.getMainstruct().get("dformat");
                        String filepath = Utils.TEMP_DIR + "tmpdata\\" + String.valueOf(System.currentTimeMillis()) + "." + extension;
                        // The stored body is loaded into a millisecond-named temporary file. If
                        // loading fails, the destination gets a default body instead.
                        boolean loadUnstruData = OISEditorProcessor.loadUnstruData(srcInfo.getId(), filepath, InfoSnippetHelper.getTimeperiodId(srcInfo));
                        unstruData = new UnstruData();
                        if (loadUnstruData) {
                            unstruData.setFormat(extension);
                            unstruData.setPath(filepath);
                            unstruData.setSize(OFileTool.getFileSize(filepath));
                            destInfo.setUnstruData(unstruData);
                        } else {
                            destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo));
                        }
                    } else {
                        // The source's in-memory body object is attached to the destination as the
                        // same instance.
                        destInfo.setUnstruData(unstruData);
                    }
                } else {
                    destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo));
                }
            } else {
                destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo)); //设置默认非结构化正文
            }
        }
        // The destination body path is added only when it is non-null. A non-office default body
        // has no path, so in that case nothing is added.
        if ((destInfo.getUnstruData() != null) && (destInfo.getUnstruData().getPath() != null)) {
            listTemp.add(destInfo.getUnstruData().getPath());
        }
        return listTemp;
    }

    /**
     * The template must contain a dformat field whose validation holds "(" and ")" with a ":"
     * between them, or substring throws. For validation "x(word:docx)", dformat becomes
     * "(word:docx". calcuBestFormat receives that text, and the type passed on is "word".
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info) {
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
            dformat = mtpls.get(dname).getValidation();
            // The slice keeps the "(" and drops the ")", which is why the type is later read from
            // index 1 up to the ":".
            dformat = dformat.substring(dformat.indexOf("("), dformat.indexOf(")"));
            extname = InfoSnippetHelper.calcuBestFormat(dformat);
            dstyle = mtpls.get(dname).getValue();
            break;
        }
        return OISEditorTool.createUnstruData(info, dformat.substring(1, dformat.indexOf(":")), dstyle, extname);
    }

    /**
     * 根据文档的类型(如word、excel)创建非结构化正文
     *
     * @param info 需要创建非结构化正文的信息
     * @param dformat 如word、excel这类字符串类型
     * @return UnstruData该信息默认的非结构化正文对象
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info, String dformat) {
        // The given type is used both as the document type and as the extension. Only the dformat
        // field's value (the style) is read from the template, and it stays empty when that field
        // is absent.
        if (info == null) {
            return null;
        }
        Istemplate istpl = info.getIstemplate();
        Mainstructtpl mtpls = istpl.getMainstructtpl();
        String dstyle = "";
        String[] fieldNames = mtpls.getFieldNames();
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equals("dformat")) {
                dstyle = mtpls.get(fieldNames[i]).getValue();
                break;
            }
        }
        return OISEditorTool.createUnstruData(info, dformat, dstyle, dformat);
    }

    /**
     * word, excel and ppt copy the office template into a new temporary file and record its
     * extension, size and path. Every other type records only the extension, with "html" stored as
     * "htmlx", and size 0 with no path. dformat, extname and dstyle must be non-null.
     */
    public static UnstruData createUnstruData(InfoSnippet info, String dformat, String dstyle, String extname) {
        UnstruData unstrcData = new UnstruData();
        if (!dstyle.isEmpty()) {
        }
        if (!dformat.equals("word") && !dformat.equals("excel") && !dformat.equals("ppt")) {
            if (extname.equals("html")) {
                extname = "htmlx";
            }
            unstrcData.setFormat(extname);
            unstrcData.setSize(0L);
        } else {
            String filepath = OISEditorTool.createNewDocument(dformat);
            unstrcData.setFormat(OFileTool.getExtensionName(filepath));
            unstrcData.setSize(OFileTool.getFileSize(filepath));
            unstrcData.setPath(filepath);
        }
        return unstrcData;
    }

    /**
     * 删除列表中给定路径的临时文件或文件夹
     *
     * @param tempFilePathList 待删除的路径列表
     * @return 是否全部删除成功
     */
    public static boolean deleteTempFiles(List<String> tempFilePathList) {
        // Tries every path even after a failure and returns false if any deletion failed. A null
        // or empty list returns true.
        boolean delete = true;
        if (tempFilePathList == null) {
            return delete;
        }
        for (int i = 0; i < tempFilePathList.size(); i++) {
            boolean deleteDirectory = OFileTool.deleteDirectory(tempFilePathList.get(i));
            if (!deleteDirectory) {
                delete = false;
            }
        }
        return delete;
    }

    /**
     * 转换用户增加的标注
     *
     * @param oldanno 原有标注，包括用户和自动抽取的标注
     * @return 新的用户自主标注
     */
    public static List<Annotation> transferUserAnnotation(List<Annotation> oldanno) {
        // Keeps only annotations whose assign type equals AssignType.USER, in their original
        // order. oldanno and each annotation's type must be non-null.
        List<Annotation> ret = new ArrayList<Annotation>();
        for (Annotation anno : oldanno) {
            if (anno.getType().equals(AssignType.USER)) {
                ret.add(anno);
            }
        }
        return ret;
    }

    /**
     * 判断实际值与字段类型是否一致
     *
     * @param data 实际的数据值
     * @param type 字段类型
     */
    private static boolean isDataAndTypeConsistent(Object data, String type) {
        // type must not be null. "integer" accepts Integer or Long. "list" and "array" accept
        // only ArrayList. Any type not named here returns false. In
        // tranferISData a false result leads to changeFieldDataType, which returns null for types
        // other than string, long, int and float. So a "datetime" field holding a String is
        // written back as null.
        if (type.equals("string") || type.equals("password")) {
            return (data instanceof String);
        } else if (type.equals("long")) {
            return (data instanceof Long);
        } else if (type.equals("int")) {
            return (data instanceof Integer);
        } else if (type.equals("integer")) {
            return ((data instanceof Integer) || (data instanceof Long));
        } else if (type.equals("float") || type.equals("number")) {
            // For example, a Long in a "number" field fails this check. tranferISData then calls
            // changeFieldDataType, which has no "number" branch and returns null.
            return ((data instanceof Float) || (data instanceof Double));
        } else if (type.equals("binary")) {
            return data instanceof byte[];
        } else if (type.equals("datetime")) {
            return data instanceof Date;
        } else if (type.equals("boolean")) {
            return data instanceof Boolean;
        } else if (type.equals("list") || type.equals("array")) {
            return data instanceof ArrayList;
        } else if (type.equals("object")) {
            return data instanceof MainStruct;
        }
        return false;
    }

    public static String getNodeNameByPath(String path) {
        // Returns the third "-"-separated part, so "a-b-c-d" gives "c". path must be non-null and
        // have at least three parts, or the index throws.
        String[] names = path.split("-");
        if (names == null) {
            return null;
        }
        return names[2];
    }

    /**
     * Templates with an unstructured body export the stored body, and an .htmlx target is written
     * as plain text instead. Other templates write a "title:value" rendering of the main struct.
     * Both text cases replace the target's extension, so "out\report.htmlx" becomes
     * "out\report.txt".
     */
    public static void exportIsByOriginalFormat(InfoSnippet is, String filepath) {
        if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {//支持非结构化正文
            if (filepath.endsWith(".htmlx")) {
                File htmlfile = null;
                String tempDepresspath = Utils.TEMP_DIR + String.valueOf(System.currentTimeMillis()) + ".htmlx";
                OISEditorProcessor.loadUnstruData(is.getId(), tempDepresspath, InfoSnippetHelper.getTimeperiodId(is));
                File fileZip = new File(tempDepresspath);
                // If loading produced no file, nothing is written and no error is logged.
                if (fileZip.exists()) {
                    try {
                        // The unpack folder is named after the zip file's text before its first
                        // dot, that is, the millisecond value, inside TEMP_DIR.
                        String unpackSrc = Utils.TEMP_DIR + fileZip.getName().substring(0, fileZip.getName().indexOf("."));
                        ZipUtils.unZipFiles(unpackSrc + "/", tempDepresspath);
                        fileZip.delete();
                        File[] listFiles = new File(unpackSrc).listFiles();
                        for (File file : listFiles) {
                            String filename = file.getName();
                            // The match uses the text after the first dot, so "index.html" matches
                            // but "a.b.html" does not. The first match in listing order is used.
                            if (filename.substring(filename.indexOf(".") + 1, filename.length()).equals("html")) {
                                htmlfile = file;
                                break;
                            }
                        }
                        String txtFilepath = filepath.substring(0, filepath.lastIndexOf(".")) + OISEditorTool.TEXT_FORMAT;
                        if (htmlfile != null) {
                            OISEditorTool.parseHtmlToTxt(htmlfile.getAbsolutePath(), txtFilepath);
                        } else {
                            log.error("no html body found in " + unpackSrc);
                        }
                        OFileTool.deleteDirectory(unpackSrc);
                        return;
                    } catch (Exception ex) {
                        // On an exception the error is logged, and the unpacked folder is left in
                        // TEMP_DIR.
                        log.error(OriLog.logStack(ex));
                    }
                }
            } else {
                // Any other target path receives the stored body file unchanged.
                OISEditorProcessor.loadUnstruData(is.getId(), filepath, InfoSnippetHelper.getTimeperiodId(is));
            }
        } else {
            StringBuilder sb = new StringBuilder();
            Mainstructtpl mainstructtples = is.getIstemplate().getMainstructtpl();
            OISEditorTool.getMainstruct(mainstructtples, is.getMainstruct(), sb);
            OISEditorTool.writeText(sb.toString(), filepath.substring(0, filepath.lastIndexOf(".")) + OISEditorTool.TEXT_FORMAT);
        }
    }

    /**
     * Appends one "Title:value" line per leaf field, ending each with "\r\n", and recurses into
     * fields that have sub-properties. "personphoto" is skipped. A field with sub-properties must
     * hold a MainStruct in mainstruct.
     */
    private static void getMainstruct(Mainstructtpl mainstructtples, MainStruct mainstruct, StringBuilder sb) {
        MainstructtplVal tpl = null;
        Object val = null;
        MainStruct subMainstruct = null;
        String[] fieldNames = mainstructtples.getFieldNames();
        for (int i = 0; i < fieldNames.length; i++) {
            tpl = mainstructtples.get(fieldNames[i]);
            if (fieldNames[i].equals("personphoto")) {
                continue;
            }
            if (tpl.getProperties() != null && tpl.getProperties().size() > 0) {
                subMainstruct = (MainStruct) mainstruct.get(fieldNames[i]);
                OISEditorTool.getMainstruct(tpl.getProperties(), subMainstruct, sb);
            } else {
                sb.append(tpl.getTitle());
                sb.append(":");
                val = mainstruct.get(fieldNames[i]);
                // A null or empty value still produces the title, for example "Name:" followed by
                // the line break.
                if ((val == null) || val.toString().isEmpty()) {
                    sb.append("");
                } else {
                    if (val instanceof Date) {
                        // Only "birthday" is written as a bare date. Other dates use format(),
                        // which has two spaces between date and time.
                        if (fieldNames[i].equals("birthday")) {//birthday格式为yyyy-MM-dd
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String format = sdf.format(val);
                            sb.append(format);
                        } else {
                            String format = OISEditorTool.format((Date) val);
                            sb.append(format);
                        }
                    } else if (fieldNames[i].equals("infocat")) {
                        // The stored path is split on "}" and looked up in the current time
                        // period, and the node's category name is written instead of the raw path.
                        List<String> parseNodePathList = PercNodeHelper.parseNodePathList(val.toString(), "}");
                        Percnode percnode = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(), PercNodeHelper.getInfoCatPath(parseNodePathList), false, false);
                        sb.append(percnode.getInfocatName());
                    } else {
                        sb.append(val);
                    }
                }
                sb.append("\r\n");
            }
        }
    }

    /**
     * 将Html文件中文字内容抽取成txt文档
     */
    public static boolean parseHtmlToTxt(String htmlFilepath, String txtFilepath) {
        // Returns false when the HTML file is missing, and otherwise the result of writeText.
        // Entities are unescaped before tags are stripped, so escaped text such as "&lt;b&gt;"
        // becomes "<b>" and is then removed as if it were a tag.
        boolean ret = false;
        File htmlfile = new File(htmlFilepath);
        if (!htmlfile.exists()) {
            return ret;
        }
        // readText joins lines with no separator, so the HTML's line breaks are gone before tags
        // are removed.
        String htmlText = OISEditorTool.readText(htmlfile);
        String orgText = StringEscapeUtils.unescapeHtml(htmlText);
        orgText = orgText.replaceAll("<([^>]*)>", "").trim();
        ret = OISEditorTool.writeText(orgText, txtFilepath);
        return ret;
    }

    /**
     * Overwrites filepath with text encoded as UTF-8. Returns true only when write, flush and
     * close all succeed. Errors are logged instead of thrown.
     */
    public static boolean writeText(String text, String filepath) {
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
     * Decodes the file as UTF-8 and concatenates its lines without line terminators. On an error
     * it logs and returns whatever was read so far, possibly an empty string.
     */
    public static String readText(File file) {
        StringBuilder ret = new StringBuilder();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                ret.append(line);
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
     * 创建导出文件的名称，等同于创建规范文件名标准
     *
     * @param is 编辑框获取信息
     * @param isComplete 是否为完整数据导出
     * @return 创建lv.[dxxx_dyyy_dzzz]的规范化导出文件命名，其中dxxx表示分维名称
     */
    public static String createExportFileName(InfoSnippet is, boolean isComplete) {
        // A complete export gets "<name>.is". Otherwise the name gets the main struct's dformat
        // when the template has an unstructured body, and ".txt" when it does not. Characters
        // Windows does not allow are filtered from the whole name, extension included.
        String retFileName = "";
        if (isComplete) {//完整数据导出命名
            retFileName = OISEditorTool.createIsFileName(is) + "." + ISFILEFORMAT;
        } else {
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                retFileName = OISEditorTool.createIsFileName(is) + "." + is.getMainstruct().get("dformat");
            } else {
                retFileName = OISEditorTool.createIsFileName(is) + OISEditorTool.TEXT_FORMAT;
            }
        }
        retFileName = OFileTool.filterIllegalCharForWindows(retFileName);
        return retFileName;
    }

    /**
     * Same extension rules as createExportFileName, but the base name is built from the local
     * title alone, without the node prefix.
     */
    public static String createExportFileNameByLocaltitle(InfoSnippet is, boolean isComplete) {
        String retFileName = "";
        if (isComplete) {//完整数据导出命名
            retFileName = OISEditorTool.createIsFileNameByLocaltitle(is) + "." + ISFILEFORMAT;
        } else {
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                retFileName = OISEditorTool.createIsFileNameByLocaltitle(is) + "." + is.getMainstruct().get("dformat");
            } else {
                retFileName = OISEditorTool.createIsFileNameByLocaltitle(is) + OISEditorTool.TEXT_FORMAT;
            }
        }
        retFileName = OFileTool.filterIllegalCharForWindows(retFileName);
        return retFileName;
    }

    /**
     * 以本地标题创建规范的IS文件名称
     *
     * @param is 编辑器信息
     * @return 返回值为本地标题_序列号_V版本号形式的文件名
     */
    public static String createIsFileNameByLocaltitle(InfoSnippet is) {
        // Starts from the local title, appends "_<serialno>" unless it is absent, JSON null or
        // "0", then appends "_V<version>" unless it is absent, JSON null or empty. Title "T",
        // serialno 3, version "2" gives "T_3_V2". With serialno 0 it gives "T_V2". The property
        // must be non-null.
        StringBuilder ret = new StringBuilder();
        Property property = is.getProperty();
        ret.append(is.getLocaltitle());
        //本地标题_序列号_版本号
        Object serobj = property.get("serialno");
        if ((serobj != null) && (serobj != JSONObject.NULL)) {
            if (!serobj.toString().equals("0")) {
                ret.append("_");
                ret.append(property.get("serialno").toString());
            }
        }
        Object verobj = property.get("version");
        if ((verobj != null) && (verobj != JSONObject.NULL)) {
            if (!verobj.toString().isEmpty()) {
                ret.append("_V");
                ret.append(property.get("version").toString());
            }
        }
        String name = ret.toString();
        return name;
    }

    /**
     * 创建规范的IS文件名称
     *
     * @param is 编辑器信息
     * @return 返回值为lv.[dxxx_dyyy_dzzz]的规范化导出文件命名，其中dxxx表示分维名称
     */
    public static String createIsFileName(InfoSnippet is) {
        // The node is looked up in the current time period, and its inherited title name becomes
        // the prefix.
        Percnode percNode = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(), is.getNodeid(), false, false);
        StringBuilder ret = new StringBuilder();
        Property property = is.getProperty();
        ret.append(percNode.getInhertitleName());
        ret.append("_");
        ret.append(is.getLocaltitle());
        //分维-本地标题-序列号_版本号
        Object serobj = property.get("serialno");
        if ((serobj != null) && (serobj != JSONObject.NULL)) {
            if (!serobj.toString().equals("0")) {
                ret.append("_");
                ret.append(property.get("serialno").toString());
            }
        }
        Object verobj = property.get("version");
        if ((verobj != null) && (verobj != JSONObject.NULL)) {
            if (!verobj.toString().isEmpty()) {
                ret.append("_V");
                ret.append(property.get("version").toString());
            }
        }
        // Everything up to and including the first "-" in the whole name is dropped. "x-y_T"
        // becomes "y_T". With no "-", indexOf is -1 and the full name is kept, but a "-" inside
        // the local title would then cut the name there.
        String name = ret.toString().substring(ret.toString().indexOf("-") + 1);
        return name;
    }

    /**
     * 设置主题字段的值：遍历字段，找到本地标题字段后赋值
     */
    public static void setTopicValue(InfoSnippet info, Object value) {
        // Writes value into the field named by the template's local title key, and only if that
        // key is among the main struct's field names. Otherwise nothing changes.
        MainStruct maincontent = info.getMainstruct();
        String topicKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
        for (String fieldName : maincontent.getFieldNames()) {
            if (fieldName.equals(topicKey)) {
                maincontent.put(fieldName, value);
                break;
            }
        }
    }

    public static String translate(String path) { // 将信息类别维度的路径转换为生命维度的路径
        int level = PercNodeHelper.getPathLevel(path);
        boolean flag = PercNodeHelper.isInfoCatDimension(path);
        // Only paths of level 3 or deeper in the info-category dimension are converted. Others are
        // returned unchanged. The node is looked up with an empty time period id.
        if (level >= 3 && flag) {
            Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(path), false, false);
            List<String> pathlist = node.getFullPathList();
            path = PercNodeHelper.getLifePath(pathlist);
        }
        return path;
    }

    public static String translatePath(String perPath) { // 将生命维度的路径转换为信息类别维度的路径
        int level = PercNodeHelper.getPathLevel(perPath);
        boolean flag = PercNodeHelper.isLifeDimension(perPath);
        String newpath = perPath;
        // Mirrors translate: only life-dimension paths of level 3 or deeper are converted, and
        // anything else is returned as given.
        if (flag && level >= 3) {
            Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(newpath), false, false);
            List<String> pathlist = node.getFullPathList();
            newpath = PercNodeHelper.getInfoCatPath(pathlist);
        }
        return newpath;
    }

    /**
     * Copies the parent's frame class and icon before opening and then locks the dialog to the
     * parent. addInnerFrame sets them after opening.
     */
    public static void showDialogInDialog(OBaseFrame parentDialog, OBaseFrame alertdialog) {
        alertdialog.setFrameClass(parentDialog.getFrameClass());
        alertdialog.setFrameIcon(parentDialog.getFrameIcon());
        alertdialog.open();
        alertdialog.lockFrame(parentDialog);
    }

    /**
     * True only when key equals one of the six brace or bracket strings exactly, so "{a}" gives
     * false. key must be non-null.
     */
    public static boolean checkSpecialChars(String key) {
        boolean ret = false;
        if (key.equals("{") || key.equals("[") || key.equals("]") || key.equals("}") || key.equals("{}") || key.equals("[]")) {
            ret = true;
        }
        return ret;
    }
}
