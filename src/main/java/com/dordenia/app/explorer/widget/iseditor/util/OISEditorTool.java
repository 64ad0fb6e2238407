/*
 * Static helpers behind the info-snippet editor that move a snippet's data between its stored form
 * and the values the editor components show and return. createMainStructMap reads the snippet's
 * MainStruct, template and Td cells and builds one value per component key through getFieldData
 * and handleValue; tranferISData writes edited values back, converting types with
 * isDataAndTypeConsistent and changeFieldDataType. Contact fields are kept twice: as a
 * comma-joined name string in the MainStruct and as Person records on the snippet. Those records
 * are matched by scene ids of the form "<snippetId>.mainstruct.<field>" or ".mainstruct.<field>",
 * and tranferISData clears the persons before addPerson rebuilds them. Further groups copy data
 * between snippets (transferMainstruct, handleLocalTitle, handleUnstrucData, transferAppData,
 * handleBussinessData), create temporary documents, build export files and their names, and open
 * alert or confirm frames locked to a parent frame.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.constant.PersonDataSyncRule;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.Concept;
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
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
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
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditTfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IMultiInputEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IPartStorageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OCityEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldWithLogoEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.CalendarTypeSupport;
import com.dordenia.app.explorer.widget.mainstruct.event.IDatetimeOptionSupport;
import com.dordenia.app.explorer.widget.mainstruct.event.LessonSupport;
import com.dordenia.app.explorer.widget.mainstruct.event.SchoolTimeTableSupport;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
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
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.ODataFormatTool;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaId;
import com.dordenia.tool.mindmap.MindMapUtils;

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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/*
 * 信息片编辑器工具类
 * */
public class OISEditorTool {

    /**
     * Shared by the static helpers; most catch blocks here log through it and carry on, so
     * failures show up as empty, null or partial results rather than as exceptions.
     */
    protected static Logger log = OriLog.getLogger(OISEditorTool.class);

    /**
     * Extension for complete exports; createExportFileName and createExportFileNameByLocaltitle
     * put a dot in front of it, while TEXT_FORMAT below already carries its own dot.
     */
    private static final String ISFILEFORMAT = ToolUtility.LOCAL_DFORMAT;
    private static final String TEXT_FORMAT = ".txt";

    /**
     * Values accepted as the type argument of createFileTypeSnapshot(String, String): "small" and
     * "list" select icon files with a "_small" or "_list" suffix, while "big" or any other value
     * selects the plain icon.
     */
    public static String FILE_IMAGE_BIG = "big";
    public static String FILE_IMAGE_SMALL = "small";
    public static String FILE_IMAGE_LIST = "list";

    /**
     * 获取父级OISditor组件
     *
     * @param comp
     * @return
     */
    public static OISEditor getParentISEditor(JComponent comp) {
        // Climbs the parent chain one level at a time, casting every ancestor to JComponent, and
        // returns the first ancestor that is an OISEditor; comp itself is never tested. The loop
        // is left only through that return, so comp must sit inside an OISEditor reached through
        // JComponent parents.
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
     * Casts whatever FrameUtil finds to ONormalFrame, so the frame enclosing comp must be of that
     * type; the dialog helpers below use it to find the frame they lock.
     */
    public static ONormalFrame getParentFrame(JComponent comp) {
        return (ONormalFrame) FrameUtil.getParentFrame(comp);
    }

    /**
     * 获取父级窗口所在的桌面面板
     *
     * @param component
     * @return
     */
    public static JDesktopPane getDesktopPane(JComponent component) {
        // Starts at the enclosing frame rather than at the component and climbs until a
        // JDesktopPane; like getParentISEditor it exits only by returning, so the frame must sit
        // inside a desktop pane through JComponent parents.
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
     * The pattern puts two spaces between the date part and the time part; getMainstruct uses this
     * form for every date field except birthday. A new SimpleDateFormat per call means no
     * formatter instance is shared between callers.
     */
    public static String format(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Same as above with a caller-supplied pattern; an invalid pattern makes the SimpleDateFormat
     * constructor throw IllegalArgumentException.
     */
    public static String format(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 通过文件名称获取文件类型
     *
     * @param name
     * @return
     */
    public static String getFileTypeByName(String name) {
        // Lower-cases the name and asks ToolManager which file types claim it, taking the first.
        // Null, empty, "none" in any letter case, and names with no registered type all fall back
        // to the default format.
        if (name == null || name.isEmpty()) return ToolUtility.DEFAULT_DFORMAT;
        name = name.toLowerCase();
        if (name.equals("none"))
            return ToolUtility.DEFAULT_DFORMAT;
        // When several types claim the same name, list order decides and only the first is used.
        List<String> tools = ToolManager.getToolManager().getFileType(name);
        if (tools == null || tools.isEmpty()) return ToolUtility.DEFAULT_DFORMAT;
        return tools.get(0);
    }

    /**
     * 创建文件快照
     *
     * @param name
     * @return
     */
    public static BufferedImage createFileTypeSnapshotByName(String name) {
        // Two-step lookup: name to file type through getFileTypeByName, then type to icon through
        // createFileTypeSnapshot(String).
        String fileType = getFileTypeByName(name);
        if (fileType == null) return null;
        return createFileTypeSnapshot(fileType);
    }

    /**
     * 通过文件类型创建文件快照
     *
     * @param fileType
     * @return
     */
    public static BufferedImage createFileTypeSnapshot(String fileType) {
        BufferedImage snapshot = null;
        // The icon name from ToolManager becomes "/explorer/content/snapshot/<icon>.png", loaded
        // through UIAdapterUtil and cast to BufferedImage, so the resource must load as that
        // class.
        String type = ToolManager.getToolManager().getIconName(fileType);
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/" + type + ".png");
        return snapshot;
    }


    /**
     * 创建文件快照
     *
     * @param fileType
     * @return
     */
    public static BufferedImage createFileTypeSnapshot(String type, String fileType) {
        StringBuilder parentpath = new StringBuilder("/explorer/content/snapshot/");
        String append = "", path = "";
        // The two size checks are independent ifs calling equals on type, so type must not be
        // null; a null fileType, by contrast, is replaced with the default format below.
        if (type.equals(FILE_IMAGE_SMALL)) {
            append = "_small";
        }
        if (type.equals(FILE_IMAGE_LIST)) {
            append = "_list";
        }
        if (fileType == null) fileType = ToolUtility.DEFAULT_DFORMAT;
        BufferedImage snapshot = null;
        if (fileType.equals("todolist")) {
            path = parentpath.append("todolist").append(append).append(".png").toString();
        } else {
            String icon = ToolManager.getToolManager().getIconName(fileType);
            path = parentpath.append(icon).append(append).append(".png").toString();
        }
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(path);
        return snapshot;
    }

    /**
     * 检测能否自动扫描。譬如 pdf、word、excel、ppt，能自动扫描出文字，并转成文字类型。
     *
     * @param format
     * @return
     */

    public static boolean checkCanAutoScan(String format) {
        // String.contains against one comma-joined literal makes this a substring test, so the
        // format is accepted whenever its text appears anywhere in that list; a null or empty
        // format returns false before the test.
        if (format == null || format.isEmpty()) return false;
        if ("pdf,word,docx,doc,excel,xls,xlsx,xlsm,ppt,pptx,txt,htmlx,html".contains(format)) {
            return true;
        }
        return false;
    }

    /**
     * 通过模板创建一个办公文档
     *
     * @return
     */
    public static String createNewDocument(String filetype) {
        // Produces a fresh file in the temporary info-data directory, named by the current time in
        // milliseconds plus an extension chosen by type. Because the return sits in finally, the
        // path is handed back even when creating the file failed and the exception was only
        // logged, so callers should check that the file exists.
        String filePath = "";
        File folder = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            String extension = "";
            // Type names map to extensions: word to .docx, excel to .xlsx, ppt to .pptx and html
            // to .htmlx; the extension also picks the template <user.dir>/config/office<extension>
            // copied below.
            if (filetype.equals("word")) {
                extension = ".docx";
            } else if (filetype.equals("excel")) {
                extension = ".xlsx";
            } else if (filetype.equals("ppt")) {
                extension = ".pptx";
            } else if (filetype.equals("html")) {
                extension = ".htmlx";
            } else if (filetype.equals("cymind")) {
                // Mind-map files are not copied from a template; MindMapUtils creates the file at
                // the new path, and both branches return that path whether or not creation
                // succeeded.
                extension = ".cymind";
                filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + extension;
                File createCymindFile = MindMapUtils.createCymindFile(filePath);
                if (createCymindFile != null && createCymindFile.exists()) {
                    return filePath;

                }
                return filePath;
            }
            // For a type not listed above the extension stays empty, so the source becomes
            // <user.dir>/config/office and the copy gets a name with no extension.
            String srcFile = System.getProperty("user.dir") + File.separator + "config" + File.separator + "office" + extension;

            filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + extension;
            File fileDest = new File(filePath);
            if (!fileDest.getParentFile().exists()) {
                fileDest.getParentFile().mkdirs();
            }
            // An IOException from OFileTool.copyFile is logged by the first catch and every other
            // Throwable by the second; neither reaches the caller.
            OFileTool.copyFile(new File(srcFile), fileDest);

        } catch (IOException ex) {
            log.error(OriLog.logStack(ex));
        } catch (Throwable e) {
            log.error("copy office template failed", e);
        } finally {
            // Returning from finally discards any exception still in flight, so this method cannot
            // throw to its caller; an empty string comes back only when the failure happened
            // before the name was built, for example with a null filetype.
            return filePath;
        }
    }

    /**
     * Copies an existing file into the temporary info-data directory under a millisecond-stamped
     * name that keeps the source extension, so ".../report.pdf" becomes "<temp>/<millis>.pdf". A
     * null, empty or missing source returns null, and because the return is in finally a failed
     * copy still returns the new path.
     */
    public static String copyTempDocument(String filepathSrc) {
        if (filepathSrc == null || filepathSrc.isEmpty()) return null;
        File fileSrc = new File(filepathSrc);
        if (!fileSrc.exists()) return null;
        String filePath = "";
        File folder = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String extension = OFileTool.getExtensionName(fileSrc.getName());
        filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + extension;
        try {
            File fileDest = new File(filePath);
            if (!fileDest.getParentFile().exists()) {
                fileDest.getParentFile().mkdirs();
            }
            OFileTool.copyFile(fileSrc, fileDest);

        } catch (IOException ex) {
            log.error(OriLog.logStack(ex));
        } finally {
            return filePath;
        }
    }

    /**
     * Looks up the ONormalFrame around page and delegates, so page must already sit inside such a
     * frame.
     */
    public static OConfirmFrame showConfirmFrame(JComponent page, String msg) {
        ONormalFrame parentFrame = getParentFrame(page);
        return showConfirmFrame(parentFrame, msg);
    }

    /**
     * The title is the global alert string and the frame class is taken from the parent; the
     * boolean array goes to OConfirmFrame unchanged. Icon and window mode are set before open, and
     * lockFrame runs only after open, the same sequence every dialog helper here uses.
     */
    public static OConfirmFrame showConfirmFrame(OBaseFrame parentFrame, String msg) {
        OConfirmFrame confirmFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
        confirmFrame.setFrameIcon(parentFrame.getFrameIcon());
        // Only a parent shown in its own window changes the dialog; otherwise the dialog keeps its
        // default mode. The opened frame is returned so the caller can keep working with it.
        if (parentFrame.isShowInWindow()) {
            confirmFrame.setShowInWindow(true);
        }
        confirmFrame.open();
        confirmFrame.lockFrame(parentFrame);
        return confirmFrame;
    }

    /**
     * Alert counterpart of showConfirmFrame(JComponent, String): resolves the enclosing frame and
     * delegates.
     */
    public static OAlertFrame showAlertFrame(JComponent page, String msg) {
        ONormalFrame parentFrame = getParentFrame(page);
        return showAlertFrame(parentFrame, msg);
    }

    /**
     * Same setup as the confirm frame, but with the OAlertFrame constructor that takes only title,
     * frame class and message; icon and window mode come from the parent before open, and the
     * parent is locked after.
     */
    public static OAlertFrame showAlertFrame(OBaseFrame parentFrame, String msg) {
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        if (parentFrame.isShowInWindow()) {
            alertFrame.setShowInWindow(true);
        }
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
        return alertFrame;
    }

    /**
     * Variant that forwards a ConfirmType to the alert frame, resolving the parent from page
     * first.
     */
    public static OAlertFrame showAlertFrame(JComponent page, String msg, OConfirmFrame.ConfirmType confirmType) {
        ONormalFrame parentFrame = getParentFrame(page);
        return showAlertFrame(parentFrame, msg, confirmType);
    }

    /**
     * Identical sequence to the two-argument alert overload, except that confirmType is passed to
     * the OAlertFrame constructor.
     */
    public static OAlertFrame showAlertFrame(OBaseFrame parentFrame, String msg, OConfirmFrame.ConfirmType confirmType) {
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg, confirmType);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        if (parentFrame.isShowInWindow()) {
            alertFrame.setShowInWindow(true);
        }
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
        return alertFrame;
    }

    /**
     * Opens innerFrame first; only when locking is true are frame class and icon copied from
     * parentFrame and the parent locked, so with locking false parentFrame is not read and may be
     * null.
     */
    public static void addInnerFrame(OBaseFrame innerFrame, boolean locking, OBaseFrame parentFrame) {
        innerFrame.open();
        if (locking == true) {
            innerFrame.setFrameClass(parentFrame.getFrameClass());
            innerFrame.setFrameIcon(parentFrame.getFrameIcon());
            innerFrame.lockFrame(parentFrame);
        }
    }

    /**
     * 创建一个主观内容
     *
     * @param info
     * @param compMap
     * @return
     */
    public static Map<String, Object> createMainStructMap(InfoSnippet info, HashMap<String, JComponent> compMap, HashMap<String, Td> tdMap) {
        // Builds the value each editor component shows, keyed like compMap. Read-only cells get
        // their fixed text, composite "a,b" keys get a JSON object or map whose shape depends on
        // the component type, and single keys go through getFieldData and handleValue.
        // tranferISData reads back maps of the same shapes, so a change here needs a matching
        // change there.
        Map<String, Object> ret = new HashMap<>();
        Istemplate istpl = info.getIstemplate();
        MainStruct mainStruct = info.getMainstruct();

        String nodeid = info.getNodeid();
        //根据节点id获取人生节点
        Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, false, false);
        // Keys are taken from a HashMap, so processing order is unspecified and no key may rely on
        // another having been filled first.
        String[] compKeys = compMap.keySet().toArray(new String[0]);
        // The time-period id, snippet id and life node are fetched once and passed to every field
        // lookup; handleValue allows percNode to be null.
        String tpid = InfoSnippetHelper.getTimeperiodId(info);
        String isid = info.getId();

        for (int i = 0; i < compKeys.length; i++) {
            String key = compKeys[i];
            // These four keys are panes or decorations, not MainStruct fields; tranferISData skips
            // the same keys when saving.
            if (key.equals("unstrudata")) continue;
            if (key.equals("unstrudata_card")) continue;
            if (key.equals("addimage")) continue;
            if (key.equals("separator")) continue;
            // tdMap must hold a Td for every remaining key, since td is dereferenced at once.
            Td td = tdMap.get(key);
            // A Td with text marks a read-only cell: its adapted text is shown in place of any
            // stored value, and the MainStruct is not read for it.
            if (!StringUtils.isEmpty(td.getText())) {
                //只读组件，使用默认值
                String text = MainContUtil.getAdapterString(td.getText());
                ret.put(key, text);
                continue;
            }
            // Composite keys join several MainStruct field names with commas; the component's type
            // decides how their values are packed.
            if (key.contains(",")) {
                String[] subkeys = key.split(",");
                // Logo editors receive {"company": first field, "logo": second field};
                // tranferISData unpacks the same two names in the same order. A failed put is
                // logged and the partly filled object is still returned.
                if (compMap.get(key) instanceof TextFieldWithLogoEditor) {
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("company", mainStruct.get(subkeys[0]));
                        jsonData.put("logo", mainStruct.get(subkeys[1]));
                    } catch (Exception e) {
                        log.error(OriLog.logStack(e));
                    }
                    ret.put(key, jsonData);
                } else if (compMap.get(key) instanceof OCityEditor) {
                    // City editors receive {"city": first field, "district": second field},
                    // mirrored by tranferISData.
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("city", mainStruct.get(subkeys[0]));
                        jsonData.put("district", mainStruct.get(subkeys[1]));
                    } catch (Exception e) {
                        log.error(OriLog.logStack(e));
                    }
                    ret.put(key, jsonData);
                } else {
                    // Cycle editors get cycle_type decoded as "<cycleid>" or
                    // "<cycleid>-<selection>": "11-1,3" yields cycleid 11 and selection "1,3",
                    // while "3" yields cycleid 3 with no selection. End time, unit and frequency
                    // are read from their own fields.
                    if (compMap.get(key) instanceof CycleEditEditor || compMap.get(key) instanceof CycleEditTfEditor) {
                        try {
                            JSONObject jsonData = new JSONObject();
                            JSONObject jsonTypeDetail = new JSONObject();
                            jsonData.put("cycletype", jsonTypeDetail);
                            Object objCycletype = mainStruct.get("cycle_type");
                            // A null cycle_type produces only {"cycletype": {}}, with no cycleid
                            // and no end time.
                            if (objCycletype != null) {
                                if (objCycletype.toString().contains("-")) {
                                    String[] splitCycletype = objCycletype.toString().split("-");
                                    // More than one '-' splits into over two parts, and then only
                                    // the id is kept and the selection is dropped.
                                    if (splitCycletype.length == 2) {
                                        jsonData.put("cycleid", Integer.parseInt(splitCycletype[0]));
                                        jsonTypeDetail.put("selection", splitCycletype[1]);
                                    } else {
                                        jsonData.put("cycleid", Integer.parseInt(splitCycletype[0]));
                                    }
                                } else {
                                    jsonData.put("cycleid", Integer.parseInt(objCycletype.toString()));
                                }

                                Object objCycleendtime = mainStruct.get("cycle_endtime");
                                if (objCycleendtime == null) {
                                    // A missing end time is sent as 0L; tranferISData turns 0 back
                                    // into null, so both ends must keep that convention.
                                    jsonData.put("cycleendtime", 0L);
                                } else {
                                    // The stored end time must be a Date for this cast.
                                    jsonData.put("cycleendtime", ((Date) objCycleendtime).getTime());
                                }
                                Object objCycleunit = mainStruct.get("cycle_unit");
                                if (objCycleunit != null) jsonTypeDetail.put("type", Integer.parseInt(objCycleunit.toString()));
                                Object objCyclefrequency = mainStruct.get("cycle_frequency");
                                if (objCyclefrequency != null) jsonTypeDetail.put("frequency", Integer.parseInt(objCyclefrequency.toString()));
                            }
                            // On success `continue` skips the generic composite handling below; a
                            // parse failure, such as a non-numeric id, is logged and falls through
                            // to that handling instead.
                            ret.put(key, jsonData);
                            continue;
                        } catch (Exception e) {
                            //解析周期数据失败时，按普通复合字段处理
                            log.error(OriLog.logStack(e));
                        }
                    }
                    // Generic composite: the values of all subfields are gathered into one map,
                    // keyed by show name for multi-input editors and by raw field name otherwise.
                    HashMap combinVals = new HashMap();
                    HashMap<String, String> dictMap = new HashMap<>();
                    // The Td's dictionary text has the form "field:dict;field:dict", split at the
                    // first colon of each part; "a:gender;b:true_or_false" gives {a=gender,
                    // b=true_or_false}, and parts without a colon are ignored.
                    if (td.getDataDict() != null && !td.getDataDict().isEmpty()) {
                        String[] dictArray = td.getDataDict().split(";");
                        for (int j = 0; j < dictArray.length; j++) {
                            String dict = dictArray[j];
                            if (dict.contains(":")) {
                                dictMap.put(dict.substring(0, dict.indexOf(":")), dict.substring(dict.indexOf(":") + 1, dict.length()));
                            }
                        }
                    }

                    // Multi-input editors get {"mapKeys": show name to field name, "canKeys": show
                    // names in subkey order, "values": show name to value}. The "cydowid" subfield
                    // still gets a value but is kept out of mapKeys and canKeys, and two subfields
                    // with the same show name overwrite each other.
                    if (compMap.get(key) instanceof IMultiInputEditor) {
                        Map<String, Object> mapKeys = new HashMap<>();
                        List<String> canKeys = new ArrayList<>();
                        for (int j = 0; j < subkeys.length; j++) {
                            // Subkeys containing "/sname" are label cells, not data, so they are
                            // skipped.
                            if (subkeys[j].contains("/sname")) continue;
                            String fieldShowName = InfoSnippetHelper.getFieldShowName(subkeys[j], istpl.getMainstructtpl());
                            if (!"cydowid".equals(subkeys[j])) {
                                mapKeys.put(fieldShowName, subkeys[j]);
                                canKeys.add(fieldShowName);
                            }
                            // Each subfield is resolved with its own dictionary from dictMap, null
                            // when the Td lists none for it.
                            Object subVal = getFieldData(compMap.get(key), subkeys[j], tpid, isid, percNode, mainStruct, istpl, dictMap.get(subkeys[j]), info, td);
                            combinVals.put(fieldShowName, subVal);
                        }
                        Map<String, Object> inputEditorValues = new HashMap<>();
                        inputEditorValues.put("mapKeys", mapKeys);
                        inputEditorValues.put("canKeys", canKeys);
                        inputEditorValues.put("values", combinVals);
                        ret.put(key, inputEditorValues);
                    } else {
                        // Other composites receive a plain map from raw subkey to resolved value.
                        for (int j = 0; j < subkeys.length; j++) {
                            if (subkeys[j].contains("/sname")) continue;
                            Object subVal = getFieldData(compMap.get(key), subkeys[j], tpid, isid, percNode, mainStruct, istpl, dictMap.get(subkeys[j]), info, td);
                            combinVals.put(subkeys[j], subVal);
                        }

                        // Diary panes also get the MainStruct's "eventtime", which is not among
                        // their subkeys.
                        if (compMap.get(key) instanceof ODiaryPane) {
                            combinVals.put("eventtime", mainStruct.get("eventtime"));
                        }

                        ret.put(key, combinVals);
                    }
                }
            } else {
                // Label cells show the field's show name followed by a full-width colon, taken
                // from the template rather than from stored data.
                if (key.contains("/sname")) {
                    ret.put(key, InfoSnippetHelper.getFieldShowName(key.replace("/sname", ""), istpl.getMainstructtpl()) + "：");
                } else if (compMap.get(key) instanceof IMultiInputEditor) {
                    // A single-field multi-input editor gets the same three-part wrapper holding
                    // one entry; its dictionary comes straight from the Td.
                    HashMap combinVals = new HashMap();
                    Map<String, Object> mapKeys = new HashMap<>();
                    List<String> canKeys = new ArrayList<>();
                    String fieldShowName = InfoSnippetHelper.getFieldShowName(key, istpl.getMainstructtpl());
                    mapKeys.put(fieldShowName, key);
                    canKeys.add(fieldShowName);
                    Object subVal = getFieldData(compMap.get(key), key, tpid, isid, percNode, mainStruct, istpl, tdMap.get(key).getDataDict(), info, td);
                    combinVals.put(fieldShowName, subVal);
                    Map<String, Object> inputEditorValues = new HashMap<>();
                    inputEditorValues.put("mapKeys", mapKeys);
                    inputEditorValues.put("canKeys", canKeys);
                    inputEditorValues.put("values", combinVals);
                    ret.put(key, inputEditorValues);
                } else if (compMap.get(key) instanceof CalendarTypeSupport) {
                    // Calendar-type editors get the date together with the one shared
                    // "calendartype" field, so two such editors in one template read the same
                    // calendar type.
                    HashMap map = new HashMap<>();
                    map.put("date", mainStruct.get(key));
                    map.put("calendartype", mainStruct.get("calendartype"));
                    ret.put(key, map);
                } else if (compMap.get(key) instanceof IDatetimeOptionSupport) {
                    // Datetime-option editors get the date and the companion "<key>_datetimetype"
                    // field, with the type defaulting to 0 when absent.
                    HashMap map = new HashMap<>();
                    map.put("date", mainStruct.get(key));
                    if (mainStruct.get(key + "_datetimetype") == null) {
                        map.put("type", 0);
                    } else {
                        map.put("type", mainStruct.get(key + "_datetimetype"));
                    }
                    ret.put(key, map);
                } else if (compMap.get(key) instanceof OInitialRecordEditor) {
                    // The stored value is a nested MainStruct; only its "relInfoid" string is
                    // passed on, and any other shape gives null. tranferISData wraps the edited id
                    // back into such a struct.
                    Object initialRecord = mainStruct.get(key);
                    String initialRecordId = null;
                    if (initialRecord != null && initialRecord instanceof MainStruct) {
                        MainStruct initialRecordJson = (MainStruct) initialRecord;
                        if (initialRecordJson.get("relInfoid") != null) initialRecordId = initialRecordJson.get("relInfoid").toString();
                    }
                    ret.put(key, initialRecordId);
                } else {
                    // All remaining single fields go through the generic lookup with the Td's own
                    // dictionary key.
                    ret.put(key, getFieldData(compMap.get(key), key, tpid, isid, percNode, mainStruct, istpl, td.getDataDict(), info, td));
                }
            }
        }
        return ret;
    }

    /**
     * Follows a dotted key through nested MainStructs, so "addr.city" reads
     * mainStruct.get("addr").get("city"). If an intermediate value is not a MainStruct the method
     * returns null at once and handleValue is not called, so no defaults or options are built; a
     * null final value still goes to handleValue.
     */
    private static Object getFieldData(JComponent comp, String key, String tpid, String isid, Percnode percNode, MainStruct mainStruct, Istemplate istpl, String dictKey, InfoSnippet info, Td td) {
        Mainstructtpl structTpls = istpl.getMainstructtpl();
        String[] subkeys = key.split("\\.");
        Object inputVal = null;
        MainStruct tempStruct = mainStruct;
        for (int i = 0; i < subkeys.length; i++) {
            inputVal = tempStruct.get(subkeys[i]);
            if (i == subkeys.length - 1) {
                break;
            }
            if (inputVal instanceof MainStruct) {
                tempStruct = (MainStruct) inputVal;
            } else {
                return null;
            }
        }
        // The full dotted key is passed as dname so template and scene-id lookups use the complete
        // path.
        return handleValue(comp, dictKey, tpid, isid, percNode, key, structTpls, inputVal, info, td);
    }

    /**
     * Converts an edited value to the template type named by type; a null or empty type, null data
     * or an unlisted type gives null. The Java class returned can differ from the name: "long"
     * text that passes only isInteger yields Integer, "int" text that passes only isLong yields
     * Long, and integer text for "float" yields Long.
     */
    private static Object changeFieldDataType(String type, Object data) {
        if (type == null || type.isEmpty() || data == null) return null;
        if (type.equals("string")) {
            return String.valueOf(data);
        } else if (type.equals("long")) {
            if (ODataFormatTool.isLong(data.toString())) {
                return Long.parseLong(data.toString());
            } else {
                if (ODataFormatTool.isInteger(data.toString())) return Integer.parseInt(data.toString());
            }
            // Text that is neither long nor integer becomes Integer 0 here, and the same happens
            // in the int branch below.
            return 0;
        } else if (type.equals("int")) {
            if (ODataFormatTool.isInteger(data.toString())) {
                return Integer.parseInt(data.toString());
            } else {
                if (ODataFormatTool.isLong(data.toString())) return Long.valueOf(data.toString());
            }
            return 0;
        } else if (type.equals("float")) {
            if (ODataFormatTool.isFloat(data.toString())) {
                return Double.parseDouble(data.toString());
            } else if (ODataFormatTool.isInteger(data.toString())) {
                return Long.valueOf(data.toString());
            } else if (ODataFormatTool.isLong(data.toString())) {
                return Long.valueOf(data.toString());
            }
            // Last attempt for float text the format checks rejected; text that still fails to
            // parse becomes 0d, the only exception this method handles.
            try {
                return Double.parseDouble(data.toString());
            } catch (NumberFormatException e) {
                return 0d;
            }
        }
        return null;
    }

    /**
     * Produces the value a single field's editor receives, checking in order: topic options, city
     * options, contact editors, then dictionary-backed options or a plain value. sname has its
     * full-width colon stripped before the comparison below.
     */
    private static Object handleValue(JComponent comp, String dictKey, String tpid, String isid, Percnode percNode, String dname, Mainstructtpl structTpls, Object inputVal, InfoSnippet info, Td td) {
        String sname = InfoSnippetHelper.getFieldShowName(dname, structTpls);
        sname = sname.replace("：", "");
        // This branch needs all three: field name "topic", the exact show-name literal and an
        // optional editor; a template that retitles the field falls through to the dictionary
        // path.
        if (dname.equals("topic") && sname.equals("主题类别") && comp instanceof IOptionalEditor) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("input", inputVal);
            ArrayList<String> optVals = new ArrayList<>();
            values.put("option", optVals);
            // Without a life node or path list the options stay empty, not even holding a blank
            // entry; the same happens when no concepts are returned.
            if (percNode == null || percNode.getFullPathList() == null) return values;
            List<Concept> concepts = OISEditorProcessor.getConcepts(PercNodeHelper.getLifePath(percNode.getFullPathList()));
            if (concepts == null) return values;
            // A blank first option lets the user clear the value; each concept becomes "main-sub",
            // and a repeated pair keeps only its first position.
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
        } else if (dname.equals("city") && comp instanceof IOptionalEditor) {

            // City options are a blank entry followed by every city ProvinceCityUtils lists, with
            // the stored input passed through unchanged.
            ArrayList<String> optVals = new ArrayList<>();
            List<String> allCityList = ProvinceCityUtils.getAllCityList();
            optVals.add("");
            optVals.addAll(allCityList);

            HashMap<String, Object> values = new HashMap<>();
            values.put("input", inputVal);
            values.put("option", optVals);

            return values;

        } else if (comp instanceof IPartStorageEditor) {
            // Contact editors: a List already stored in the field is returned as is. Otherwise
            // items are rebuilt from the snippet's Person whose scene id contains
            // "<isid>.mainstruct.<dname>", or ".mainstruct.<dname>" for a snippet with no id yet,
            // with the stored name text as fallback.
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

            return getContactItems(person, inputVal);
        } else {

            // Without a dictionary, curriculum fields are tried first; then a null numeric field
            // gets a zero of its template type, and anything else is returned unchanged.
            if (dictKey == null || dictKey.isEmpty()) {
                Object curriculumValue = handleCurriculumValue(dname, inputVal, info);
                if (curriculumValue != null) return curriculumValue;
                MainstructtplVal mainstructtpl = InfoSnippetHelper.getMainstructtpl(dname, structTpls);
                if (mainstructtpl != null) {
                    return getDefaultInputVal(inputVal, mainstructtpl.getType());
                }
                return inputVal;
            }

            // With a dictionary, a null value is also replaced by the type's zero before the
            // options are built.
            if (inputVal == null) {
                MainstructtplVal mainstructtpl = InfoSnippetHelper.getMainstructtpl(dname, structTpls);
                if (mainstructtpl != null) {
                    inputVal = getDefaultInputVal(inputVal, mainstructtpl.getType());
                }
            }

            // Only optional editors use the dictionary; any other editor receives just the value.
            if (comp instanceof IOptionalEditor) {

                // An unknown dictionary key yields the bare value, without an options map.
                Datadict dict = OISEditorProcessor.lookDatadicts(dictKey);
                if (dict == null) return inputVal;

                // The three school dictionaries are filtered by the snippet's learning period
                // instead of being sorted; "learnperiod" must be stored as a String for this cast.
                if (dictKey.equals("schooldegree_type") || dictKey.equals("schoolgrade_type") || dictKey.equals("schoolterm_type")) {
                    String learnPeriod = (String) info.getMainstruct().get("learnperiod");
                    return handleCurriculumDictByLearnPeriod(dict, dictKey, inputVal, learnPeriod);
                } else {
                    List<DatadictItem> items = dict.getDictItems();
                    //这些字典保持原有顺序，其余按编码数值排序
                    if (dictKey.equals("protection_length") || dictKey.equals("payment_length") || dictKey.equals("true_or_false")) {

                    } else {
                        // Codes are compared as Doubles, so "1", "10", "2" sort as 1, 2, 10;
                        // "gender" sorts descending. For before_timelength and after_timelength, a
                        // first argument with code "-1" compares as smaller. A code that does not
                        // parse as a number throws NumberFormatException out of the sort, and
                        // nothing here catches it.
                        Comparator comparator = new Comparator() {
                            public int compare(Object o1, Object o2) {
                                if (o1 != null && o2 != null) {
                                    DatadictItem item1 = (DatadictItem) o1;
                                    DatadictItem item2 = (DatadictItem) o2;
                                    if (dictKey.equals("before_timelength") || dictKey.equals("after_timelength")) {
                                        if (item1.getCode().equals("-1")) {
                                            return -1;
                                        }
                                    }
                                    Double code1 = Double.parseDouble(item1.getCode());
                                    Double code2 = Double.parseDouble(item2.getCode());
                                    if (dictKey.equals("gender")) {
                                        return -code1.compareTo(code2);
                                    } else {
                                        return code1.compareTo(code2);
                                    }
                                } else
                                    return 0;
                            }
                        };
                        Collections.sort(items, comparator);
                    }
                    // Cycle-type options keep parents and children: "option" maps each value to
                    // its children's values and "optioncode" each code to its children's codes,
                    // null for a childless item, while LinkedHashMap keeps the sorted order. An
                    // empty input defaults to "1".
                    if (dname.equals("cycle_type") && comp instanceof IOptionalEditor) {
                        HashMap<String, Object> values = new HashMap<>();
                        LinkedHashMap<String, List<String>> option = new LinkedHashMap<>();
                        LinkedHashMap<String, List<String>> optionCode = new LinkedHashMap<>();
                        for (int i = 0; i < items.size(); i++) {
                            DatadictItem datadictItem = items.get(i);
                            if (datadictItem.getChildren() != null && !datadictItem.getChildren().isEmpty()) {
                                List<DatadictItem> children = datadictItem.getChildren();
                                List<String> childVals = new ArrayList<>();
                                List<String> childCodes = new ArrayList<>();
                                for (int j = 0; j < children.size(); j++) {
                                    childVals.add(children.get(j).getValue());
                                    childCodes.add(children.get(j).getCode());
                                }
                                option.put(datadictItem.getValue(), childVals);
                                optionCode.put(datadictItem.getCode(), childCodes);
                            } else {
                                option.put(datadictItem.getValue(), null);
                                optionCode.put(datadictItem.getCode(), null);
                            }
                        }
                        if (inputVal == null || inputVal.toString().isEmpty()) {
                            inputVal = "1";
                        }
                        values.put("input", inputVal);
                        values.put("option", option);
                        values.put("optioncode", optionCode);
                        return values;
                    } else {
                        ArrayList<String> optVals = new ArrayList<>();
                        ArrayList<String> optCodes = new ArrayList<>();
                        // These three dictionaries get a leading blank in the values list only; no
                        // matching entry is added to the codes list.
                        if (dictKey.equals("important_degree") || dictKey.equals("marital_status") || dictKey.equals("child_status")) optVals.add("");
                        // A Td with addEmptyItem set to "true" adds a blank value with code "0" to
                        // both lists.
                        if ("true".equals(td.getAddEmptyItem())) {
                            optVals.add("");
                            optCodes.add("0");
                        }
                        for (int i = 0; i < items.size(); i++) {
                            // Items whose value is "abandon" are left out of the options.
                            if (items.get(i).getValue().equals("abandon")) continue;

                            // A repeated value keeps the later item: the earlier entry is removed
                            // and the later one appended, so values A, B, A with codes 1, 2, 3
                            // give values [B, A] and codes [2, 3].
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

                        HashMap<String, Object> values = new HashMap<>();
                        values.put("input", inputVal);
                        values.put("option", optVals);
                        values.put("optioncode", optCodes);
                        return values;
                    }
                }
            } else {
                return inputVal;
            }
        }
    }

    /**
     * Replaces a null value with a zero of the template type: Long for "long", Integer for "int"
     * or "integer", Float for "float" and Double for "number". Non-null data and other types pass
     * through, and type must not be null.
     */
    private static Object getDefaultInputVal(Object data, String type) {
        if (data == null) {
            if (type.equals("long")) {
                return new Long(0l);
            } else if (type.equals("int") || type.equals("integer")) {
                return new Integer(0);
            } else if (type.equals("float")) {
                return new Float(0f);
            } else if (type.equals("number")) {
                return new Double(0d);
            }
        }
        return data;
    }

    /**
     * Supplies the school-schedule fields with defaults and option lists, returning null for any
     * other field so handleValue continues on its usual path. A missing or empty "learnperiod"
     * counts as "1".
     */
    private static Object handleCurriculumValue(String dname, Object inputVal, InfoSnippet info) {
        String learnPeriod = (String) info.getMainstruct().get("learnperiod");
        if (learnPeriod == null || learnPeriod.isEmpty()) learnPeriod = "1";
        // Week count and lesson count get options 1 to 30 with codes "1" to "30", week labels
        // carrying a localized unit. Empty values default by learning period: period "1" gives 25
        // weeks and 13 lessons, any other period 21 and 8, so period "2" with no lesson count
        // shows 8.
        if (dname.equals("schoolweeknum") || dname.equals("maxlessonnum")) {

            if (inputVal == null || inputVal.toString().isEmpty()) {
                if (learnPeriod.equals("1")) {
                    inputVal = dname.equals("schoolweeknum") ? 25 : 13;
                } else {
                    inputVal = dname.equals("schoolweeknum") ? 21 : 8;
                }
            }

            HashMap<String, Object> values = new HashMap<>();
            values.put("input", inputVal);
            ArrayList<String> optVals = new ArrayList<>();
            ArrayList<String> optCodes = new ArrayList<>();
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
            HashMap<String, Object> values = new HashMap<>();
            Object maxLessonNum = info.getMainstruct().get("maxlessonnum");

            if (maxLessonNum == null) {
                maxLessonNum = learnPeriod.equals("1") ? 13 : 8;
            }
            values.put("maxlessonnum", maxLessonNum);
            values.put("schooltimetable", transSchoolTimeTablesFromStruct((List<MainStruct>) info.getMainstruct().get("schooltimetable")));
            return values;
        } else if (dname.equals("lessons")) {

            // The lesson editor receives everything at once: lessons with contacts rebuilt from
            // the snippet's persons, the timetables, the lesson and week counts with their
            // defaults, and the resolved learning period.
            HashMap<String, Object> values = new HashMap<>();
            values.put("lessons", transLessonsFromStruct(info, (List<MainStruct>) info.getMainstruct().get("lessons")));
            values.put("schooltimetables", transSchoolTimeTablesFromStruct((List<MainStruct>) info.getMainstruct().get("schooltimetable")));
            Object maxLessonNum = info.getMainstruct().get("maxlessonnum");
            if (maxLessonNum == null) {
                maxLessonNum = learnPeriod.equals("1") ? 13 : 8;
            }
            values.put("maxlessonnum", maxLessonNum);
            Object schoolWeekNum = info.getMainstruct().get("schoolweeknum");
            if (schoolWeekNum == null) {
                schoolWeekNum = learnPeriod.equals("1") ? 25 : 21;
            }
            values.put("schoolweeknum", schoolWeekNum);
            values.put("learnperiod", learnPeriod);
            return values;
        }
        // Null means the field is not one of the four handled here.
        return null;
    }

    /**
     * 通过学习期处理数据字典
     *
     * @param dict
     * @param dictKey
     * @param inputVal
     * @param learnPeriod
     * @return
     */
    public static Object handleCurriculumDictByLearnPeriod(Datadict dict, String dictKey, Object inputVal, String learnPeriod) {
        // Builds options from a school dictionary for the learning period, defaulting the period
        // to "1". Degree and grade lists take the children of the top-level item whose code equals
        // the period, so period "2" lists the children of item "2" and an unmatched period leaves
        // only the blank entry; other keys list top-level items.
        if (learnPeriod == null || learnPeriod.isEmpty()) learnPeriod = "1";
        HashMap<String, Object> values = new HashMap<>();
        values.put("input", inputVal);
        ArrayList<String> optVals = new ArrayList<>();
        ArrayList<String> optCodes = new ArrayList<>();
        List<DatadictItem> dictItems = dict.getDictItems();
        // The three school keys start with a blank value and a blank code; other keys get no blank
        // entry.
        if (dictKey.equals("schooldegree_type") || dictKey.equals("schoolgrade_type") || dictKey.equals("schoolterm_type")) {
            optVals.add("");
            optCodes.add("");
        }

        if (dictKey.equals("schooldegree_type") || dictKey.equals("schoolgrade_type")) {
            for (DatadictItem parent : dictItems) {
                if (parent.getCode().equals(learnPeriod)) {
                    for (DatadictItem child : parent.getChildren()) {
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
     * Scans persons in list order and returns the first whose scene id contains sceneid as a
     * substring; every scanned person must have a non-null scene id.
     */
    public static Person getPersonBySceneid(String sceneid, List<Person> persons) {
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
     * 根据模板字段获取上次编辑保存的联系人明细数据
     *
     * @param person
     * @param inputVal 人生事件和其他字段的联系人数据，多个名字以分隔符隔开
     * @return
     */
    public static List<OContactItem> getContactItems(Person person, Object inputVal) {
        // Turns a contact field into editor items from one of two sources. With no Person data,
        // the stored text is split on ASCII or full-width commas and semicolons or the full-width
        // period into name-only items: "A，B;C" yields A, B and C, and two separators in a row
        // yield an empty name. JSONObject.NULL counts as empty.
        List<OContactItem> ret = new ArrayList<>();
        if (person == null || person.getData() == null || person.getData().isEmpty()) {
            if (inputVal == null || inputVal.toString().isEmpty() || inputVal == JSONObject.NULL) {
                return ret;
            }
            String[] names = inputVal.toString().split(",|，|;|；|。");
            for (int i = 0; i < names.length; i++) {
                OContactItem contactItem = new OContactItem();
                contactItem.setName(names[i]);
                ret.add(contactItem);
            }
        } else {
            List<PersonItem> dataPersonItems = person.getData();
            for (int i = 0; i < dataPersonItems.size(); i++) {
                PersonItem personItem = dataPersonItems.get(i);
                OContactItem contactItem = new OContactItem();
                contactItem.setName(personItem.getName());
                // Each stored PersonItem starts with its saved name and type; binding to a contact
                // record below replaces the name with that contact's show name.
                contactItem.setContactType(OContactType.getOContactTypeByCode(personItem.getContactType()));

                //通过人生联系人ID获取联系人信息 获取具体显示的联系人信息
                if (personItem.getContactId() != null && !personItem.getContactId().isEmpty()) {
                    // A contact found by id supplies its id, show name, all channel accounts and
                    // the record itself.
                    ContactsContact contact = OISEditorProcessor.getContactById(personItem.getContactId());
                    if (contact != null) {
                        contactItem.setContactId(contact.getId());
                        contactItem.setName(contact.getShowName());
                        contactItem.setAccounts(OContactEditorUtil.getAllChannelAccounts(contact));
                        contactItem.setContact(contact);
                    }
                }
                // 如果没有找到联系人，则使用contact_way数据，根据联系方式来查询是否含有该联系人
                if (personItem.getContactWays() != null && !personItem.getContactWays().isEmpty()) {
                    // Only items not already bound by id try a lookup by their saved contact ways.
                    if (contactItem.getContact() == null) {
                        ContactsContact contact = OISEditorProcessor.queryOneContactByContactWays(personItem.getContactWays());
                        if (contact != null) {
                            contactItem.setContactId(contact.getId());
                            contactItem.setName(contact.getShowName());
                            contactItem.setAccounts(OContactEditorUtil.getAllChannelAccounts(contact));
                            contactItem.setContact(contact);
                        }

                    }
                    // With no contact found either way, the raw accounts of each way are attached
                    // under the channel type mapped from that way's channel.
                    if (contactItem.getContact() == null) {
                        List<ContactWay> contactWays = personItem.getContactWays();
                        for (int j = 0; j < contactWays.size(); j++) {
                            ContactWay contactWay = contactWays.get(j);
                            if (contactWay.getAccounts() != null && !contactWay.getAccounts().isEmpty()) {
                                List<String> accounts = contactWay.getAccounts();
                                for (int k = 0; k < accounts.size(); k++) {
                                    contactItem.addContactAccount(OContactChannelType.getEnumByValue(contactWay.getChannelType().getType()), accounts.get(k));
                                }
                            }
                        }
                    }
                }
                ret.add(contactItem);
            }
        }
        return ret;
    }

    /**
     * Like getContactItems, but for sending over one channel: every item is tagged with
     * channelType. Items bound to a found contact take that contact's accounts for the channel and
     * a default account; unbound items gather their contact ways' accounts and use the first way's
     * account as the current one. An item with no ways uses its name as the account when
     * OContactEditorUtil.retrieveData accepts it for the channel.
     */
    private static List<OContactItem> transferPersonToContactItems(Person person, OContactChannelType channelType) {
        List<OContactItem> ret = new ArrayList<>();
        if (person == null) return ret;
        // A person with no data yields an empty list.
        if (person.getData() == null || person.getData().isEmpty()) {

        } else {
            List<PersonItem> dataPersonItems = person.getData();
            for (int i = 0; i < dataPersonItems.size(); i++) {
                PersonItem personItem = dataPersonItems.get(i);
                OContactItem contactItem = new OContactItem();
                contactItem.setContactChannelType(channelType);
                contactItem.setName(personItem.getName());
                // The contact id is copied even when no contact record is found for it.
                if (personItem.getContactId() != null && !personItem.getContactId().isEmpty()) {
                    contactItem.setContactId(personItem.getContactId());
                    ContactsContact contact = OISEditorProcessor.getContactById(personItem.getContactId());
                    if (contact != null) {
                        OContactEditorUtil.setContactAccounts(contactItem, contact, channelType);
                        contactItem.setDefaultContactAccount();
                    }
                } else {
                    if (personItem.getContactWays() != null && !personItem.getContactWays().isEmpty()) {
                        List<ContactWay> contactWays = personItem.getContactWays();
                        for (int j = 0; j < contactWays.size(); j++) {
                            ContactWay contactWay = contactWays.get(j);
                            if (contactWay.getAccounts() != null && !contactWay.getAccounts().isEmpty()) {
                                List<String> accounts = contactWay.getAccounts();
                                for (int k = 0; k < accounts.size(); k++) {
                                    contactItem.addContactAccount(OContactChannelType.getEnumByValue(contactWay.getChannelType().getType()), accounts.get(k));
                                }
                            }
                        }
                        //只取第一个联系方式
                        String account = personItem.getContactWays().get(0).getChannelAccount();
                        // Both branches below set the same account, so the channel comparison does
                        // not change the outcome.
                        if (account != null && !account.isEmpty()) {
                            OContactChannelType dbType = OContactChannelType.getEnumByValue(personItem.getContactWays().get(0).getChannelType().getType());
                            if (dbType != null && dbType.equals(channelType)) {
                                contactItem.setContactAccount(account);
                            } else {
                                //目前账号没有分类，权且使用当前通道类型显示
                                contactItem.setContactAccount(account);
                            }
                        } else {
                            // With no account on the first way, the name itself is tried as an
                            // account.
                            if (OContactEditorUtil.retrieveData(personItem.getName(), channelType)) contactItem.setContactAccount(personItem.getName());
                        }
                    } else {
                        if (OContactEditorUtil.retrieveData(personItem.getName(), channelType)) contactItem.setContactAccount(personItem.getName());
                    }
                }

                // Type and id are set last for every item, after the account logic.
                contactItem.setContactType(OContactType.getOContactTypeByCode(personItem.getContactType()));
                contactItem.setContactId(personItem.getContactId());
                ret.add(contactItem);
            }
        }
        return ret;
    }

    /**
     * Builds recipient items for one scene id. With stored Person data it defers to
     * transferPersonToContactItems; otherwise it splits the field's text like getContactItems and
     * sets a name as the account only where retrieveData accepts it for the channel.
     */
    private static List<OContactItem> getContactItemBySceneid(InfoSnippet info, String sceneid, String destPersonnameKey, OContactChannelType channelType) {
        List<OContactItem> ret = new ArrayList<>();
        Person person = getPersonBySceneid(sceneid, info.getPersons());
        //用用户手工输入的收信人显示
        if (person == null || person.getData() == null || person.getData().isEmpty()) {
            // The field is read by its possibly dotted key through InfoSnippetHelper.
            Object inputVal = InfoSnippetHelper.getFieldData(destPersonnameKey, info);
            if (inputVal == null || inputVal.toString().isEmpty() || inputVal == JSONObject.NULL) {
                return ret;
            }
            String[] names = inputVal.toString().split(",|，|;|；|。");
            for (int i = 0; i < names.length; i++) {
                OContactItem contactItem = new OContactItem();
                contactItem.setName(names[i]);
                //判断通过直接查询来判断联系方式，如果用户不在联系人数据库里面也可以使用

                if (OContactEditorUtil.retrieveData(names[i], channelType)) {
                    contactItem.setContactAccount(names[i]);
                }
                ret.add(contactItem);
            }
        } else {
            List<OContactItem> transferPersonToContactItems = transferPersonToContactItems(person, channelType);
            ret.addAll(transferPersonToContactItems);
        }
        return ret;

    }

    /**
     * 获取收信人明细数据
     *
     * @param info
     * @param channelType
     * @return
     */
    public static List<OContactItem> getContactItemOfDestPerson(InfoSnippet info, OContactChannelType channelType) {

        // Null here means the template has no recipient field, which callers can tell apart from
        // an empty list of recipients.
        String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(info.getIstemplate());
        if (destPersonnameKey == null) {
            return null;
        }

        List<OContactItem> ret = new ArrayList<>();
        try {
            // A plain field uses one scene id "<id>.mainstruct.<key>"; a composite field gives
            // each subfield its own "<id>.mainstruct.<key>.<sub>" and the results are concatenated
            // in getFieldNames order. Any exception, including one from a null template entry, is
            // logged and the items gathered so far are returned.
            MainstructtplVal destMainstructTpl = InfoSnippetHelper.getMainstructtpl(destPersonnameKey, info.getIstemplate().getMainstructtpl());

            if (destMainstructTpl.getProperties() == null) {
                //如果收信人不是复合字段
                String sceneId = String.format("%s.mainstruct.%s", info.getId(), destPersonnameKey);
                return getContactItemBySceneid(info, sceneId, destPersonnameKey, channelType);
            } else {
                //如果收信人是复合字段
                Mainstructtpl properties = destMainstructTpl.getProperties();
                String[] fieldNames = properties.getFieldNames();
                StringBuilder condition = new StringBuilder();
                for (int i = 0; i < fieldNames.length; i++) {
                    // The builder is reused and cleared before each subfield's scene id is
                    // assembled.
                    if (condition.length() > 0) {
                        condition.delete(0, condition.length());
                    }
                    condition.append(info.getId());
                    condition.append(".mainstruct.");
                    condition.append(destPersonnameKey);
                    condition.append(".");
                    condition.append(fieldNames[i]);
                    List<OContactItem> contactItemBySceneid = getContactItemBySceneid(info, condition.toString(), destPersonnameKey + "." + fieldNames[i], channelType);
                    ret.addAll(contactItemBySceneid);
                }
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }

    /**
     * 建立批注对象
     *
     * @param info
     * @return
     */
    public static List<AnnoTag> createAnnoMap(InfoSnippet info) {
        // Annotations without an assign type, or whose AnnotationType has no name, are skipped;
        // each other becomes a tag of show name, text and lower-cased assign type. The
        // AnnotationType itself must be non-null.
        List<AnnoTag> ret = new ArrayList<>();
        List<Annotation> annotations = info.getAnnotations();
        if (annotations == null) {
            return ret;
        }
        for (Annotation anno : annotations) {
            AnnotationType annotype = anno.getName();
            if (anno.getType() == null) continue;
            String ceratetype = anno.getType().getType();
            //批注类型判空
            if (annotype.getName() == null) continue;
            AnnoTag tag = new AnnoTag(annotype.getShowName(), anno.getText(), ceratetype.toLowerCase());
            ret.add(tag);
        }

        return ret;
    }

    /**
     * 建立批注对象
     *
     * @param info
     * @return
     */
    public static List<AnnoPair> createAnnoPair(InfoSnippet info) {
        // Same filter as createAnnoMap, pairing the text with the AnnotationType object instead of
        // its show name.
        List<AnnoPair> ret = new ArrayList<>();
        List<Annotation> annotations = info.getAnnotations();
        if (annotations == null) {
            return ret;
        }
        for (Annotation anno : annotations) {
            AnnotationType annotype = anno.getName();
            if (anno.getType() == null || annotype.getName() == null) continue;
            AnnoPair pair = new AnnoPair(anno.getText(), annotype);
            ret.add(pair);
        }
        return ret;
    }

    /**
     * Splits strVal on commas into one tag per value with autoScan off, so "a,b" yields two tags;
     * an empty strVal still yields one tag with an empty value, since String.split returns [""]
     * for it.
     */
    private static List<AnnoTag> createAnnoTag(String type, boolean en, String strVal, String createtype) {
        List<AnnoTag> annoVal = new ArrayList<>();
        String[] val = strVal.split(",");
        for (int i = 0; i < val.length; i++) {
            AnnoTag annoTag = new AnnoTag(type, val[i], en, createtype);
            annoTag.setAutoScan(false);
            annoVal.add(annoTag);
        }
        return annoVal;
    }

    /**
     * 获取批注类型，当前返回空列表
     *
     * @return
     */
    public static List<AnnotationType> getAnnoTypes(Istemplate istemplate) {
        return new ArrayList<>();
    }

    /**
     * Like getAnnoTypes, returns a new empty list for any template.
     */
    public static List<String> getAnnoTypesString(Istemplate istemplate) {
        return new ArrayList<>();
    }

    /**
     * 解析编辑器UI的结构
     *
     * @param mainContentPanel
     * @param info
     * @param template
     * @param data
     * @return
     */
    public static InfoSnippet tranferISData(MainContentPanel mainContentPanel, InfoSnippet info, Istemplate template, Map<String, Object> data) {
        // Writes the editor's values back into info, the reverse of createMainStructMap:
        // data["content"] maps component keys to values and data["annotation"] holds annotations.
        // The snippet is changed in place and returned.
        Map<String, Object> editorInfo = (Map<String, Object>) data.get("content");
        List<Annotation> markInfo = (List<Annotation>) data.get("annotation");
        if (editorInfo != null) {
            // Persons are rebuilt from scratch: each contact component and each lesson time with
            // contacts calls addPerson during this pass, so persons of fields absent from the
            // content do not survive the save.
            info.setPersons(new ArrayList<>());
            MainStruct mainStruct = info.getMainstruct();
            String[] compKeys = editorInfo.keySet().toArray(new String[0]);

            for (int i = 0; i < compKeys.length; i++) {
                String compKey = compKeys[i];
                // Label keys and the same non-field keys skipped by createMainStructMap are
                // ignored.
                if (compKey.contains("/sname") || compKey.equals("unstrudata") || compKey.equals("unstrudata_card") || compKey.equals("separator") || compKey.equals("addimage")) {
                    continue;
                }
                if (compKey.contains(",")) {
                    //对于复合结构，需要遍历每一个key

                    CommonEditor compByFieldname = mainContentPanel.getCompByFieldname(compKey);

                    String[] subkeys = compKey.split(",");
                    Object valData = editorInfo.get(compKey);
                    // Unpacks the JSON shape createMainStructMap built; the company is read with
                    // optString while the logo is stored as whatever object it holds.
                    if (compByFieldname instanceof TextFieldWithLogoEditor) {
                        JSONObject jsonData = (JSONObject) valData;
                        mainStruct.put(subkeys[0], jsonData.optString("company"));
                        mainStruct.put(subkeys[1], jsonData.opt("logo"));
                    } else if (compByFieldname instanceof OCityEditor) {
                        JSONObject jsonData = (JSONObject) valData;
                        mainStruct.put(subkeys[0], jsonData.optString("city"));
                        mainStruct.put(subkeys[1], jsonData.optString("district"));
                    } else if (compByFieldname instanceof CycleEditEditor || compByFieldname instanceof CycleEditTfEditor) {
                        // A null or non-JSON cycle value leaves every cycle field as it was.
                        if (valData != null && valData instanceof JSONObject) {
                            JSONObject jsonData = (JSONObject) valData;
                            JSONObject jsonCycleDetail = null;

                            // optInt yields 0 when cycleid is absent. Without cycletype the type
                            // is stored as "<id>" and unit and frequency reset to 0; cycleid 11
                            // with selection "1,3" becomes "11-1,3", the form createMainStructMap
                            // splits on '-'.
                            String cycleid = String.valueOf(jsonData.optInt("cycleid"));
                            if (jsonData.isNull("cycletype")) {
                                mainStruct.put("cycle_type", cycleid);
                                mainStruct.put("cycle_unit", 0);
                                mainStruct.put("cycle_frequency", 0);
                            } else {
                                jsonCycleDetail = jsonData.optJSONObject("cycletype");
                                String selection = jsonCycleDetail.optString("selection");
                                if (!selection.isEmpty()) {
                                    mainStruct.put("cycle_type", cycleid + "-" + selection);
                                } else {
                                    mainStruct.put("cycle_type", cycleid);
                                }
                                // Unit and frequency change only when present and otherwise keep
                                // their earlier stored values.
                                if (!jsonCycleDetail.isNull("type")) mainStruct.put("cycle_unit", jsonCycleDetail.optInt("type"));
                                if (!jsonCycleDetail.isNull("frequency")) mainStruct.put("cycle_frequency", jsonCycleDetail.optInt("frequency"));
                            }
                            // An end time of 0 becomes null, any other value a Date of those
                            // milliseconds.
                            long cycleEndTime = jsonData.optLong("cycleendtime");
                            if (cycleEndTime == 0l) {
                                mainStruct.put("cycle_endtime", null);
                            } else {
                                mainStruct.put("cycle_endtime", new Date(cycleEndTime));
                            }
                        }
                    } else {
                        // Generic composite: the value must be a Map keyed by raw subfield name,
                        // otherwise nothing is written for it.
                        HashMap combinVals = null;
                        if (editorInfo.get(compKey) != null && editorInfo.get(compKey) instanceof Map) {
                            combinVals = (HashMap) editorInfo.get(compKey);
                        }

                        for (int j = 0; j < subkeys.length; j++) {
                            if (combinVals != null) {
                                Object val = combinVals.get(subkeys[j]);
                                // A missing subvalue becomes "" and is then converted when its
                                // class does not match the template type.
                                if (val == null) val = "";
                                MainstructtplVal structtpl = InfoSnippetHelper.getMainstructtpl(subkeys[j], template.getMainstructtpl());
                                if (structtpl != null && !isDataAndTypeConsistent(val, structtpl.getType())) {
                                    val = changeFieldDataType(structtpl.getType(), val);
                                }

                                // For a dotted subkey only the last segment names the field,
                                // stored in the nested struct InfoSnippetHelper finds or creates:
                                // "addr.city" puts "city" into the struct at "addr".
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
                    // Single fields are saved only when the template defines them; other keys are
                    // dropped.
                    Object val = editorInfo.get(compKey);

                    MainstructtplVal structtpl = InfoSnippetHelper.getMainstructtpl(compKey, template.getMainstructtpl());
                    if (structtpl != null) {

                        //联系人控件单独处理
                        CommonEditor compByFieldname = mainContentPanel.getCompByFieldname(compKey);
                        // Contact components keep two forms: addPerson stores a Person under
                        // ".mainstruct.<key>", and the field itself receives the comma-joined
                        // names.
                        if (compByFieldname instanceof IPartStorageEditor && val != null) {
                            List<OContactItem> contactItems = (List<OContactItem>) val;
                            addPerson(info, compKey, contactItems);
                            val = transferContactItemToMainstructSave(contactItems);
                        }

                        //日历类型单独处理
                        if (compByFieldname instanceof CalendarTypeSupport && val != null) {
                            // Unpacks the {date, calendartype} map createMainStructMap built.
                            HashMap map = (HashMap) val;
                            mainStruct.put(compKey, map.get("date"));
                            mainStruct.put("calendartype", map.get("calendartype"));
                        } else if (compByFieldname instanceof IDatetimeOptionSupport && val != null) {
                            // Writes the date and its companion "_datetimetype" field back
                            // separately.
                            HashMap map = (HashMap) val;
                            mainStruct.put(compKey, map.get("date"));
                            mainStruct.put(compKey + "_datetimetype", map.get("type"));
                        } else if (compByFieldname instanceof OInitialRecordEditor) {
                            MainStruct struct = new MainStruct();
                            struct.put("relInfoid", val);
                            mainStruct.put(compKey, struct);
                        } else if (compByFieldname instanceof SchoolTimeTableSupport) {
                            mainStruct.put(compKey, transSchoolTimeTablesTotruct((List<SchoolTimeTable>) val));
                        } else if (compByFieldname instanceof LessonSupport) {
                            mainStruct.put(compKey, transLessonsToStruct(info, (List<Lesson>) val));
                        } else {
                            // Remaining fields are converted to the template type when their class
                            // does not match it.
                            if (!isDataAndTypeConsistent(val, structtpl.getType())) {
                                val = changeFieldDataType(structtpl.getType(), val);
                            }

                            // An edited next payment time equal to "next_payment_time_sys" is not
                            // written at all, leaving the stored value; the value must be a Date
                            // here.
                            if (compKey.equals("next_payment_time") && val != null) {
                                if (mainStruct.get("next_payment_time_sys") != null && ((Date) val).equals(mainStruct.get("next_payment_time_sys"))) {
                                    continue;
                                }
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
        // 批注
        if (markInfo != null) {
            // The annotations are replaced by a copy of the submitted list.
            List<Annotation> annos = new ArrayList<>();
            annos.addAll(markInfo);
            info.putAnnotations(annos);
        }


        // 非结构数据，更新
        Object compUnstruData = editorInfo != null ? editorInfo.get("unstrudata") : null;
        // The unstructured object is taken over when the template enables it. Without a format, it
        // first receives the template's best format and a size of 0.
        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate()) && compUnstruData != null) {
            // The content value must be an UnstruData; its info id is set before the format check
            // so both branches carry it.
            UnstruData unstrcData = (UnstruData) compUnstruData;
            unstrcData.setInfoId(info.getId());
            if (unstrcData.getFormat() != null && !unstrcData.getFormat().isEmpty()) {
                info.setUnstruData(unstrcData);
            } else {
                unstrcData.setFormat(InfoSnippetHelper.getBestFormat(template));
                unstrcData.setSize(0l);
                info.setUnstruData(unstrcData);
            }
        }
        return info;
    }

    /**
     * 获取收信人存储到主观结构的形式
     *
     * @param contactItems
     * @return
     */
    public static String transferContactItemToMainstructSave(List<OContactItem> contactItems) {
        // Joins non-blank names with ",", so ["A", " ", "B"] gives "A,B" and null or empty input
        // gives ""; getContactItems splits on the same comma when no Person data exists.
        if (contactItems == null || contactItems.isEmpty()) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        //主观结构里面保存时，直接保存名字
        for (int j = 0; j < contactItems.size(); j++) {
            String text = contactItems.get(j).getName();
            if (text == null || text.trim().isEmpty()) {
                continue;
            }
            if (ret.length() > 0) ret.append(",");
            ret.append(text);
        }
        return ret.toString();
    }

    /**
     * Scene ids stored here read ".mainstruct.<field>", with no snippet id in front. Persons whose
     * scene id ends with it are removed first, which keeps one person per field. Removal runs
     * backwards so the remaining indices stay valid. A null item list removes the old person and
     * adds none.
     */
    public static void addPerson(InfoSnippet info, String mainstructFieldname, List<OContactItem> contactItems) {
        String sceneId = String.format(".mainstruct.%s", mainstructFieldname);
        // transferPerson returns null only for a null item list; an empty list still yields a
        // Person with no data.
        Person transferPerson = transferPerson(sceneId, contactItems);
        List<Person> persons = info.getPersons();
        if (persons == null) {
            persons = new ArrayList<>();
            info.setPersons(persons);
        } else {
            for (int i = persons.size() - 1; i >= 0; i--) {
                if (persons.get(i).getSceneId().endsWith(sceneId)) {
                    persons.remove(persons.get(i));
                }
            }
        }

        if (transferPerson != null) {
            persons.add(transferPerson);
        }
    }

    /**
     * 账号不在列表中时加入列表
     *
     * @param account
     * @param list
     */
    private static void checkAndAddToList(String account, List<String> list) {
        // A linear contains keeps first-seen order and drops repeats, so the first account given
        // for a channel stays first.
        if (!list.contains(account)) {
            list.add(account);
        }
    }

    /**
     * Builds the Person stored for a contact field. Only items passing isFormatCheck become
     * PersonItems, and code keeps the item's position in the full list, so with items 0 and 2
     * valid the codes are 0 and 2. Relation ids are collected as comma-terminated strings such as
     * "c1,c2,", and the sync rule is DEFAULT.
     */
    private static Person transferPerson(String sceneid, List<OContactItem> contactItems) {
        if (contactItems == null) return null;
        Person person = new Person();
        /*取值*/
        person.setSceneId(sceneid);
        List<PersonItem> personItems = new ArrayList<>();
        StringBuilder relationIsids = new StringBuilder();
        StringBuilder relationContactids = new StringBuilder();
        for (int i = 0; i < contactItems.size(); i++) {
            OContactItem item = contactItems.get(i);
            if (item.isFormatCheck()) {
                PersonItem personItem = new PersonItem();
                personItem.setCode(i);
                // A checked item must have a contact type, since getCode is called on it directly.
                personItem.setContactType(item.getContactType().getCode());
                //人的关系ID
                if (item.getContactId() != null && !item.getContactId().isEmpty()) {
                    personItem.setContactId(item.getContactId());
                    relationContactids.append(item.getContactId());
                    relationContactids.append(",");
                }
                if (item.getContact() != null && item.getContact().getInfoId() != null) {
                    personItem.setInfoId(item.getContact().getInfoId());
                    relationIsids.append(item.getContact().getInfoId());
                    relationIsids.append(",");
                }
                personItem.setName(item.getName());
                List<ContactWay> contactWays = new ArrayList<>();
                // 收集三种联系方式
                List<String> mobileList = new ArrayList<>();
                List<String> cydowidList = new ArrayList<>();
                List<String> emailList = new ArrayList<>();

                // The accounts map is used when it has entries; otherwise the single current
                // account and its channel type are used. Accounts under the combined
                // cloud-or-mobile channel are sorted by the id pattern check: matching ones count
                // as cloud ids, the rest as mobile numbers. Other channel types are dropped.
                if (item.getAccounts() != null && !item.getAccounts().isEmpty()) {
                    Set<Map.Entry<OContactChannelType, List<String>>> entrySet = item.getAccounts().entrySet();
                    for (Map.Entry<OContactChannelType, List<String>> entry : entrySet) {
                        OContactChannelType channelType = entry.getKey();
                        List<String> accounts = entry.getValue();

                        if (channelType.equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)) {
                            for (String account : accounts) {
                                // 判断是不是cydowid
                                if (IsDordeniaId.IsDordeniaId().matches(account)) {
                                    checkAndAddToList(account, cydowidList);
                                } else {
                                    // 如果不是cydowid，作为手机号
                                    checkAndAddToList(account, mobileList);
                                }
                            }
                        } else if (channelType.equals(OContactChannelType.CYDOWCLOUD)) {
                            for (String account : accounts) {
                                checkAndAddToList(account, cydowidList);
                            }
                        } else if (channelType.equals(OContactChannelType.MOBILE)) {
                            for (String account : accounts) {
                                checkAndAddToList(account, mobileList);
                            }
                        } else if (channelType.equals(OContactChannelType.MAIL)) {
                            for (String account : accounts) {
                                checkAndAddToList(account, emailList);
                            }
                        }
                    }
                } else {
                    if (item.getContactAccount() != null && !item.getContactAccount().isEmpty()) {
                        if (item.getContactChannelType() != null) {
                            String account = item.getContactAccount();
                            OContactChannelType channelType = item.getContactChannelType();
                            if (channelType.equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)) {
                                // 判断是不是cydowid
                                if (IsDordeniaId.IsDordeniaId().matches(account)) {
                                    checkAndAddToList(account, cydowidList);
                                } else {
                                    // 如果不是cydowid，作为手机号
                                    checkAndAddToList(account, mobileList);
                                }
                            } else if (channelType.equals(OContactChannelType.CYDOWCLOUD)) {
                                checkAndAddToList(account, cydowidList);
                            } else if (channelType.equals(OContactChannelType.MOBILE)) {
                                checkAndAddToList(account, mobileList);
                            } else if (channelType.equals(OContactChannelType.MAIL)) {
                                checkAndAddToList(account, emailList);
                            }
                        }
                    }
                }

                // 收集联系方式信息 顺序 0 手机，1 云账号，2 邮箱
                if (!mobileList.isEmpty()) {
                    ContactWay contactWay = new ContactWay();
                    contactWay.setChannelType(ChannelType.MOBILE);
                    contactWay.setAccounts(mobileList);
                    contactWays.add(contactWay);
                }

                if (!cydowidList.isEmpty()) {
                    ContactWay contactWay = new ContactWay();
                    contactWay.setChannelType(ChannelType.CYDOWCLOUD);
                    contactWay.setAccounts(cydowidList);
                    contactWays.add(contactWay);
                }
                if (!emailList.isEmpty()) {
                    ContactWay contactWay = new ContactWay();
                    contactWay.setChannelType(ChannelType.EMAIL);
                    contactWay.setAccounts(emailList);
                    contactWays.add(contactWay);
                }

                // Ways are added in the order mobile, cloud id, email and only when non-empty, so
                // transferPersonToContactItems, which reads the first way, sees the mobile way
                // first whenever there is one.
                personItem.setContactWays(contactWays);
                personItems.add(personItem);
            }
        }
        person.setData(personItems);
        person.setRelationInfoIds(relationIsids.toString());
        person.setRelationContactIds(relationContactids.toString());
        person.setDataSyncRule(PersonDataSyncRule.DEFAULT);
        return person;
    }

    /**
     * 根据字段名称获取该组件
     *
     * @param contPanel 主观内容面板
     * @param fieldname 字段名称
     * @return
     */
    public static CommonEditor getCompByFieldname(MainContentPanel contPanel, String fieldname) {
        // Null when no component matches or the match is not a CommonEditor.
        JComponent comp = getComponentByFieldname(contPanel, fieldname);
        CommonEditor commonEditor = null;
        if (comp != null && comp instanceof CommonEditor) {
            commonEditor = (CommonEditor) comp;
        }

        return commonEditor;

    }

    /**
     * Returns the first component whose key has fieldname as a whole comma-separated part,
     * skipping label keys, so a composite key "a,b" is found by "a".
     */
    public static JComponent getComponentByFieldname(MainContentPanel contPanel, String fieldname) {
        JComponent comp = null;
        Set<Map.Entry<String, JComponent>> entrySet = contPanel.getParser().getCompMap().entrySet();
        for (Map.Entry<String, JComponent> entry : entrySet) {
            String key = entry.getKey();
            // Wrapping both sides in commas keeps partial names from matching: key "a,bc" becomes
            // ",a,bc," and does not contain ",b,". The first match in the map's iteration order
            // wins.
            if (("," + key + ",").contains("," + fieldname + ",") && !key.contains("/sname")) {
                comp = entry.getValue();
                break;
            }
        }
        return comp;
    }


    /**
     * 根据字段名称获取该组件的值
     *
     * @param contPanel
     * @param fieldname
     * @return
     */
    public static Object getCompValueByDName(MainContentPanel contPanel, String fieldname) {
        // Reads a field's current value from its editor: trimmed text for text fields, the date
        // string for date editors, and for optional editors the entry under fieldname as a string
        // when the value is a HashMap, "" when that entry is absent or null. Any other editor
        // returns getValue unchanged, and a missing editor returns null.
        String ret = "";
        CommonEditor commonEditor = getCompByFieldname(contPanel, fieldname);
        if (commonEditor == null) return null;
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
                    if (get != null) return get.toString();
                    return "";
                } else {
                    return "";
                }
            } else return value;
        } else {
            return commonEditor.getValue();
        }
    }

    /**
     * 批注转换
     *
     * @param data
     * @return
     */
    public static List<Annotation> transAnnoList(List<AnnoTag> data) {
        // Reverse of createAnnoMap: the category is looked up as an AnnotationType by show name
        // and createtype as an AssignType. Null or empty input gives an empty list.
        List<Annotation> ret = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return ret;
        } else {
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
        }
        return ret;
    }

    /**
     * 把map中的annovals 转换成list
     *
     * @param annoMap
     * @param info
     * @param istemplate
     * @return
     */
    public static List<AnnoTag> transAnnoMap(Map<String, StringBuilder> annoMap, InfoSnippet info, Istemplate istemplate) {
        // Each map entry becomes user tags in the category named by its key, one per
        // comma-separated value in its builder; order follows the map's iteration.
        List<AnnoTag> annoList = new ArrayList<>();
        for (Map.Entry<String, StringBuilder> e : annoMap.entrySet()) {
            annoList.addAll(createAnnoTag(e.getKey(), true, e.getValue().toString(), "user"));
        }
        return annoList;
    }

    /**
     * 复制人员数据到另外一条信息自身对象
     *
     * @param srcInfo
     * @param destInfo
     */

    public static void transferAppData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Copies persons whose scene id contains "mainstruct" and whose field path still exists in
        // the destination template, cloning each. For "abc.mainstruct.addr.city" the path
        // "addr.city" is checked with isFieldExist. A null person list on the source leaves the
        // destination untouched; otherwise its persons are replaced, even by an empty list.
        if (srcInfo == null || destInfo == null) return;

        if (srcInfo.getPersons() != null) {
            List<Person> destPersons = new ArrayList<>();
            for (int i = 0; i < srcInfo.getPersons().size(); i++) {
                try {
                    Person person = srcInfo.getPersons().get(i);

                    if (person != null && person.getSceneId() != null) {
                        String sceneId = person.getSceneId();
                        if (sceneId.contains("mainstruct")) {
                            // The offset 11 is the length of "mainstruct.", so the substring
                            // starts right after it.
                            String fieldname = sceneId.substring(sceneId.indexOf("mainstruct.") + 11, sceneId.length());
                            if (isFieldExist(fieldname, destInfo.getIstemplate().getMainstructtpl())) {
                                destPersons.add((Person) person.clone());
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A failure on one person is logged and the rest are still copied.
                    OriLog.getLogger(OISEditorTool.class).error(OriLog.logStack(ex));
                }
            }
            destInfo.setPersons(destPersons);
        }
    }

    /**
     * 判断指定的字段是否还存在
     *
     * @param fieldname
     * @param structTplList
     * @return
     */
    public static boolean isFieldExist(String fieldname, Mainstructtpl structTplList) {
        // Checks a dotted path against a template tree one level at a time: "a.b.c" needs "a" in
        // structTplList, then "b.c" in a's properties. A null name or template at any level gives
        // false.
        boolean ret = false;
        if (fieldname == null || structTplList == null) {
            return ret;
        }
        if (fieldname.contains(".")) {
            int indexOf = fieldname.indexOf(".");
            String parent = fieldname.substring(0, indexOf);
            String child = fieldname.substring(indexOf + 1, fieldname.length());
            if (structTplList.containsKey(parent)) {
                return isFieldExist(child, structTplList.get(parent).getProperties());
            }
        } else {
            if (structTplList.containsKey(fieldname)) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * 拷贝主观结构，根据主观结构模板
     *
     * @param srcStruct     源主观结构
     * @param destStruct    结构主观结构
     * @param structTplList 结构主观结构的模板
     * @param copyCreatedTime 是否复制createdtime字段
     * @return
     */
    public static MainStruct transferMainstruct(MainStruct srcStruct, MainStruct destStruct, Mainstructtpl structTplList, boolean copyCreatedTime) {
        // Copies fields named by the destination template from src into dest where src has the key
        // and its value matches the template type; infocat, dcontent, topic, labeltime, dformat
        // and dsize are skipped, as is createdtime unless copyCreatedTime is set. Lists of
        // MainStructs replace the destination list's contents with clones, other lists are stored
        // as the src list object itself, and nested objects are merged recursively. Returns null
        // on missing input, else dest after checkCreateInfoSnippet.
        if (srcStruct == null || destStruct == null || structTplList == null || structTplList.isEmpty()) {
            return null;
        }
        MainstructtplVal structTpl = null;
        String key = "";
        ArrayList srcList = null, destList = null;
        MainStruct subSrcStruct = null, subDestStruct = null;

        Set<String> keySet = structTplList.keySet();
        for (String dname : keySet) {
            structTpl = structTplList.get(dname);
            if (dname.equals("infocat") || dname.equals("dcontent") || dname.equals("topic") || dname.equals("labeltime") || dname.equals("dformat") || dname.equals("dsize") || (!copyCreatedTime && dname.equals("createdtime"))) {
                continue;
            }
            if (structTpl.getType() != null && !structTpl.getType().isEmpty()) {
                if (structTpl.getType().equals("list") || structTpl.getType().equals("array")) {
                    key = dname;
                    if (srcStruct.containsKey(key) && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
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
                        // An empty source list leaves the destination list as it was.
                        if (srcList.isEmpty()) {
                            continue;
                        } else {
                            // The first element decides: if it is a MainStruct, every element is
                            // cast and cloned.
                            if (srcList.get(0) instanceof MainStruct) {
                                destList.clear();
                                for (int j = 0; j < srcList.size(); j++) {
                                    subSrcStruct = (MainStruct) srcList.get(j);
                                    subDestStruct = new MainStruct();
                                    destList.add((MainStruct) subSrcStruct.clone());
                                }
                                destStruct.put(key, destList);
                            } else {
                                destStruct.put(key, srcList);
                            }
                        }
                    }
                } else {
                    if (structTpl.getType().equals("object")) {
                        key = dname;
                        if (srcStruct.containsKey(key) && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                            subSrcStruct = (MainStruct) srcStruct.get(key);
                            subDestStruct = (MainStruct) destStruct.get(key);
                            destStruct.put(key, transferMainstruct(subSrcStruct, subDestStruct, structTpl.getProperties(), copyCreatedTime));
                        }
                    } else {
                        key = dname;
                        if (srcStruct.containsKey(key) && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getType())) {
                            destStruct.put(key, srcStruct.get(key));
                        }
                    }
                }
            } else {
                // A template field with no type is logged and skipped.
                log.error(dname + " 字段类型为空！");
            }
        }

        // Runs after all fields are copied so the range checks see the final start and end values.
        checkCreateInfoSnippet(destStruct);

        return destStruct;
    }

    /**
     * Adjusts two date pairs: when OriDate.dateDiff(procstarttime, procendtime, 12) is below 1,
     * procendtime becomes OriDate.dateAdd(procstarttime, 12, 60); when dateDiff(effecttime,
     * expiretime, 10) is below 24, expiretime becomes dateAdd(effecttime, 1, 1). Each value must
     * be a Date, and dates counted as empty by dateIsEmpty are left alone.
     */
    public static void checkCreateInfoSnippet(MainStruct mainstruct) {
        if (mainstruct == null) return;
        Object startDate = mainstruct.get("procstarttime");
        Object endDate = mainstruct.get("procendtime");
        if (startDate != null && endDate != null) {
            Date pstime = (Date) startDate;
            Date petime = (Date) endDate;
            if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
                if (OriDate.dateDiff(pstime, petime, 12) < 1) {
                    petime = OriDate.dateAdd(pstime, 12, 60);
                    mainstruct.put("procendtime", petime);
                }
            }
        }

        Object effectDate = mainstruct.get("effecttime");
        Object expireDate = mainstruct.get("expiretime");
        if (effectDate != null && expireDate != null) {
            Date estime = (Date) effectDate;
            Date eetime = (Date) expireDate;
            if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
                if (OriDate.dateDiff(estime, eetime, 10) < 24) {
                    eetime = OriDate.dateAdd(estime, 1, 1);
                    mainstruct.put("expiretime", eetime);
                }
            }
        }
    }

    /**
     * Text beginning with "00" counts as empty; dateString must not be null.
     */
    public static boolean dateIsEmpty(String dateString) {
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            return true;
        }
        return false;
    }

    /**
     * Null counts as empty; otherwise the date is formatted with a four-digit year, so any year
     * below 100 counts as empty.
     */
    public static boolean dateIsEmpty(Date date) {
        if (date == null) return true;
        return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 复制信息时，处理本地标题字段
     *
     * @param srcInfo
     * @param destInfo
     */

    public static void handleLocalTitle(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Copies the local title between templates whose title fields may hold a String or a Date.
        // An empty destination takes the source value as is; String to Date happens only when the
        // text parses with "yyyy/MM/dd HH:mm:ss", Date to String formats with that pattern, like
        // types are copied, and other combinations are logged. Nothing happens when either title
        // key or struct is missing.
        String srcField = InfoSnippetHelper.getLocalTitleKey(srcInfo.getIstemplate());
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());

        MainStruct srcStruct = InfoSnippetHelper.getMainStruct(srcField, srcInfo.getMainstruct());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (srcStruct == null || srcField == null || destStruct == null || destField == null) {
            return;
        } else {
            if (destStruct.get(destField) == null) {
                destStruct.put(destField, srcStruct.get(srcField));
                return;
            } else {
                if (srcStruct.get(srcField) instanceof String) {
                    if (destStruct.get(destField) instanceof String) {
                        destStruct.put(destField, srcStruct.get(srcField));
                    } else if (destStruct.get(destField) instanceof Date) {
                        if (OriDate.isValidDate((String) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss")) {
                            destStruct.put(destField, OriDate.getDate((String) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
                        }
                    } else {
                        log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                    }
                } else if (srcStruct.get(srcField) instanceof Date) {
                    if (destStruct.get(destField) instanceof Date) {
                        destStruct.put(destField, srcStruct.get(srcField));
                    } else if (destStruct.get(destField) instanceof String) {
                        destStruct.put(destField, OriDate.formatDate((Date) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
                    } else {
                        log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                    }
                } else if (srcStruct.get(srcField) != null) {
                    log.error("Do not support the Localtitle that type is [" + srcStruct.get(srcField).getClass().toString() + "]");
                }

                //将字符串类型的本地标题重新写回
                if (!(destStruct.get(destField) instanceof String)) {
                    return;
                }
                String localTitle = (String) destStruct.get(destField);
                destStruct.put(destField, localTitle);


            }
        }
    }

    /**
     * 导入信息时，处理本地标题字段
     *
     * @param property
     * @param destInfo
     */
    public static void handleLocalTitle(Property property, InfoSnippet destInfo) {

        // Imports the title from a property. Text that is not a valid date is written only to an
        // empty or String destination. A valid date goes into a Date destination as a Date, and
        // into a String destination as the original text.
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        // Nothing is imported when the property, its "localtitle", the title key or the
        // destination struct is missing.
        if (property == null || property.get("localtitle") == null || destStruct == null || destField == null) {
            return;
        } else {
            String format = "yyyy/MM/dd HH:mm:ss";
            // The property value is compared as text, so a non-String value goes through toString
            // first.
            String localtitle = property.get("localtitle").toString();
            if (!OriDate.isValidDate(localtitle, format)) {
                if (destStruct.get(destField) == null || destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else if (destStruct.get(destField) instanceof Date) {

                } else {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            } else {
                //本地标题字段可能是日期类型，也可能是字符串类型
                if (destStruct.get(destField) instanceof Date) {
                    destStruct.put(destField, OriDate.getDate(localtitle, format));
                } else if (destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            }
            //将字符串类型的本地标题重新写回
            if (!(destStruct.get(destField) instanceof String)) {
                return;
            }
            String destLocalTitle = (String) destStruct.get(destField);
            destStruct.put(destField, destLocalTitle);
        }
    }

    /**
     * 在复制信息或者导入信息时，处理本地标题字段
     *
     * @param localtitle
     * @param destInfo
     */
    public static void handleLocalTitle(String localtitle, InfoSnippet destInfo) {
        // Same rules as the Property overload with one difference: a valid date text going into an
        // empty destination is stored as that text, not as a Date. Null or empty text changes
        // nothing.
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        if (localtitle == null || localtitle.isEmpty() || destStruct == null || destField == null) {
            return;
        } else {
            String format = "yyyy/MM/dd HH:mm:ss";
            if (!OriDate.isValidDate(localtitle, format)) {
                if (destStruct.get(destField) == null || destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else if (destStruct.get(destField) instanceof Date) {

                } else {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            } else {
                if (destStruct.get(destField) instanceof Date) {
                    destStruct.put(destField, OriDate.getDate(localtitle, format));
                } else if (destStruct.get(destField) == null || destStruct.get(destField) instanceof String) {
                    destStruct.put(destField, localtitle);
                } else {
                    log.error("Do not support the Localtitle that type is [" + destStruct.get(destField).getClass().toString() + "]");
                }
            }
        }
    }


    /**
     * 复制时,处理扩展数据(非结构化数据)
     *
     * @param srcInfo
     * @param destInfo
     * @return 返回临时文件路径列表
     */
    public static List<String> handleUnstrucData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Decides what unstructured data the destination gets when copying and returns the
        // temporary file paths produced, for use with deleteTempFiles. When both templates allow
        // it, the source format comes from its UnstruData or its "dformat" property; no format
        // gives a default document, a format the destination accepts copies or loads the source
        // file, and any other format gives a new default document.
        List<String> listTemp = new ArrayList<>();
        boolean enableUnstrucData = InfoSnippetHelper.isEnableUnstrucData(destInfo.getIstemplate());
        if (enableUnstrucData) {    //如果保存模板中开启了非结构化数据功能
            if (InfoSnippetHelper.isEnableUnstrucData(srcInfo.getIstemplate())) {

                String srcExtName = "";
                UnstruData unstruData = srcInfo.getUnstruData();

                if (unstruData == null) {
                    if (srcInfo.getProperty() != null && srcInfo.getProperty().get("dformat") != null) {
                        srcExtName = srcInfo.getProperty().get("dformat").toString();
                    }
                } else {
                    srcExtName = unstruData.getFormat();
                }

                // The default document's path is added before the early return, since the final
                // collection step below is skipped.
                if (srcExtName == null || srcExtName.isEmpty()) {//源信息没有非结构化数据格式时，创建默认数据
                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                    if (destInfo.getUnstruData().getPath() != null) {
                        listTemp.add(destInfo.getUnstruData().getPath());
                    }
                    return listTemp;
                }
                Istemplate istpl = destInfo.getIstemplate();
                List<String> dformat = InfoSnippetHelper.getEnableFileFormats(istpl);
                if (InfoSnippetHelper.isFormatMatch(dformat, srcExtName)) {
                    // Same snippet here means equal ids, or a source id that contains the
                    // destination id.
                    if ((srcInfo.getId() != null && destInfo.getId() != null && srcInfo.getId().equals(destInfo.getId())) || (srcInfo.getId() != null && destInfo.getId() != null && srcInfo.getId().contains(destInfo.getId()))) {
                        //当目标信息片与源信息片为同一个ID时，UnstruData数据存在才赋值。
                        destInfo.getMainstruct().put("dformat", srcInfo.getMainstruct().get("dformat"));
                        destInfo.getMainstruct().put("dsize", srcInfo.getMainstruct().get("dsize"));
                        if (unstruData != null && unstruData.getPath() != null && !unstruData.getPath().isEmpty()) {
                            destInfo.setUnstruData(unstruData);
                        } else {
                            destInfo.setUnstruData(null);
                        }
                    } else {
                        if (unstruData == null) {
                            // Without UnstruData in memory, the source file is loaded into
                            // "<temp>/<millis>.<dformat>", and "dformat" must be a String here. If
                            // loading fails, a default document of the type matching that
                            // extension is made, or the template default when the extension is
                            // empty.
                            String extension = (String) srcInfo.getMainstruct().get("dformat");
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
                            // The source's UnstruData object itself is handed to the destination.
                            destInfo.setUnstruData(unstruData);
                        }
                    }
                } else {  //直接新建一个新的非结构化数据，不能复制原有的非结构化数据
                    // For a format the destination does not accept, a new default document is made
                    // for a destination without an id, for a copy onto itself, or when the
                    // destination has no stored unstructured data yet; otherwise the stored data
                    // is left alone.
                    if (destInfo.getId() != null && !destInfo.getId().isEmpty()) { //无目标ID时，无需去数据库校验本地是否存在文件
                        if ((srcInfo.getId() != null && destInfo.getId() != null && srcInfo.getId().equals(destInfo.getId())) || !OISEditorProcessor.existUnstruData(destInfo.getId())) {
                            destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                        }
                    } else {
                        destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                    }
                }
            } else { //源信息没有非结构化数据的情况
                // The same rule applies when the source template has no unstructured data at all.
                if (destInfo.getId() != null && !destInfo.getId().isEmpty()) { //无目标ID时，无需去数据库校验本地是否存在文件
                    if ((srcInfo.getId() != null && destInfo.getId() != null && srcInfo.getId().equals(destInfo.getId())) || !OISEditorProcessor.existUnstruData(destInfo.getId())) {
                        destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                    }
                } else {
                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                }
            }
        } else {
            // The destination template has no unstructured data: only when a snippet is copied
            // onto itself and its source template had it does it get an empty UnstruData carrying
            // its id.
            if (srcInfo.getId() != null && srcInfo.getId().equals(destInfo.getId()) && InfoSnippetHelper.isEnableUnstrucData(srcInfo.getIstemplate())) {
                //覆盖复制的情况需要给目标文件赋值
                UnstruData unstruData = new UnstruData();
                unstruData.setInfoId(destInfo.getId());
                destInfo.setUnstruData(unstruData);
            }
        }
        // Whatever path the destination's UnstruData ends with is added to the result.
        if (destInfo.getUnstruData() != null && destInfo.getUnstruData().getPath() != null) {
            listTemp.add(destInfo.getUnstruData().getPath());
        }
        return listTemp;
    }

    /**
     * Takes the template's first enabled file type as the format and
     * InfoSnippetHelper.calcuBestFormat's choice as the extension, then delegates; a template with
     * no enabled types passes an empty format. Null info gives null.
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info) {
        if (info == null) {
            return null;
        } else {
            Istemplate istpl = info.getIstemplate();
            List<FileTypeEnum> enableFileTypes = InfoSnippetHelper.getEnableFileTypes(istpl);

            String dformat = "";
            if (enableFileTypes != null && !enableFileTypes.isEmpty()) {
                dformat = enableFileTypes.get(0).getName();
            }
            String extname = InfoSnippetHelper.calcuBestFormat(enableFileTypes);
            String dstyle = "";
            return createDefaultUnstruData(info, dformat, extname);
        }
    }

    /**
     * The extension is the first one ToolManager registers for dformat, or "" when none is
     * registered.
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info, String dformat) {
        List<String> extensions = ToolManager.getToolManager().getExtension(dformat);
        String ext = "";
        if (extensions != null && !extensions.isEmpty()) {
            ext = extensions.get(0);
        }
        return createDefaultUnstruData(info, dformat, ext);
    }

    /**
     * When the template has a preset resource whose comment names a file of the same type as
     * dformat, that resource is loaded into "<temp>/<millis>.<resource type>" and described by
     * that file's extension and size. A type mismatch or a failed load falls back to the blank
     * document from createDefaultUnstruData(String, String); info must carry a template.
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info, String dformat, String extname) {
        if (info == null) return null;
        TemplateResource templateResource = info.getIstemplate().getTemplateResource();
        UnstruData unstrcData = new UnstruData();
        if (templateResource != null && templateResource.isHasPreResource()) {
            String comment = templateResource.getComment();
            String fileTypeByName = FileHelper.getFileTypeByName(OFileTool.getExtensionName(comment));
            if (fileTypeByName == null || !fileTypeByName.equals(dformat)) {
                unstrcData = createDefaultUnstruData(dformat, extname);
                return unstrcData;
            }
            String filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + templateResource.getResorceType();
            boolean loadTemplateResource = OISEditorProcessor.loadTemplateResource(info.getIstemplate().getId(), filePath);
            if (loadTemplateResource) {
                log.info("Create templateResource document success,filetype:" + dformat);
                unstrcData.setFormat(OFileTool.getExtensionName(filePath));
                unstrcData.setSize(OFileTool.getFileSize(filePath));
                unstrcData.setPath(filePath);
            } else {
                log.info("Create a empty Document,filetype:" + dformat);
                unstrcData = createDefaultUnstruData(dformat, extname);
            }
        } else {
            unstrcData = createDefaultUnstruData(dformat, extname);
        }
        return unstrcData;
    }

    /**
     * Word, excel, ppt and cymind formats get a real file from createNewDocument, whose extension
     * and size describe it; other formats get only the extension and size 0, with no path. An
     * "html" extension is stored as "htmlx", and neither argument may be null.
     */
    public static UnstruData createDefaultUnstruData(String dformat, String extname) {
        UnstruData unstrcData = new UnstruData();
        //word,excel,ppt,cymind先创建一个空文档
        if (dformat.equals("word") || dformat.equals("excel") || dformat.equals("ppt") || dformat.equals("cymind")) {
            String filepath = createNewDocument(dformat);
            unstrcData.setFormat(OFileTool.getExtensionName(filepath));
            unstrcData.setSize(OFileTool.getFileSize(filepath));
            unstrcData.setPath(filepath);
        } else {
            if (extname.equals("html")) extname = "htmlx";
            unstrcData.setFormat(extname);
            unstrcData.setSize(0l);
        }
        return unstrcData;
    }


    /**
     * 删除临时文件
     *
     * @param tempFilePathList
     */
    public static boolean deleteTempFiles(List<String> tempFilePathList) {
        // Deletes each existing path, directories through OFileTool.deleteDirectory, and carries
        // on after a failure; missing paths are skipped. The result is true only when every
        // existing entry was removed, and a null list returns true.
        boolean delete, deleteBool = true;
        if (tempFilePathList == null) return deleteBool;
        for (int i = 0; i < tempFilePathList.size(); i++) {
            File file = new File(tempFilePathList.get(i));
            if (file.exists()) {
                if (file.isDirectory()) {
                    boolean deleteDirectory = OFileTool.deleteDirectory(tempFilePathList.get(i));
                    if (!deleteDirectory) {
                        deleteBool = false;
                    }
                } else {
                    delete = file.delete();
                    if (!delete) {
                        deleteBool = false;
                    }
                }
            }
        }
        return deleteBool;
    }

    /**
     * 将用户填写的批注筛选出来，其他管理员填写的不转换
     *
     * @param oldanno
     * @return
     */
    public static List<Annotation> transferUserAnnotation(List<Annotation> oldanno) {
        // Both the list and each annotation's type must be non-null, since the type is compared
        // with equals.
        List<Annotation> ret = new ArrayList<>();
        for (Annotation anno : oldanno) {
            if (anno.getType().equals(AssignType.USER)) {
                ret.add(anno);
            }
        }
        return ret;
    }


    /**
     * 判断类型和具体数据是否一致
     *
     * @param data
     * @param type
     * @return
     */
    private static boolean isDataAndTypeConsistent(Object data, String type) {
        // Maps template type names to accepted Java classes: "integer" accepts Integer or Long,
        // "float" and "number" accept Float or Double, lists accept ArrayList or JSONArray and
        // objects MainStruct or JSONObject. Null data and unlisted types give false, which sends
        // tranferISData values through changeFieldDataType; type must not be null.
        if (type.equals("string") || type.equals("password")) {
            return data instanceof String;
        } else if (type.equals("long")) {
            return data instanceof Long;
        } else if (type.equals("int")) {
            return data instanceof Integer;
        } else if (type.equals("integer")) {
            return data instanceof Integer || data instanceof Long;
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
        }
        return false;
    }

    /**
     * Returns the third '-'-separated segment, so "a-b-c-d" gives "c"; the path needs at least
     * three segments.
     */
    public static String getNodeNameByPath(String path) {
        String[] names = path.split("-");
        if (names == null) return null;
        return names[2];
    }

    /**
     * 以模板的原生格式导出信息片
     *
     * @param filepath
     */
    public static boolean exportIsByOriginalFormat(InfoSnippet is, String filepath) {

        // Exports one snippet in its own format. With unstructured data, htmlx is unpacked and
        // written as a .txt of its HTML text, cymind is converted to .xmind, and any other format
        // is loaded straight to filepath; without it, the fields are written as "title:value"
        // lines to a .txt. The .txt and .xmind names replace filepath's last extension.
        boolean ret = false;

        if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
            if (filepath.endsWith(".htmlx")) {
                //是htmlx，需要另外处理
                File htmlfile = null;
                // An htmlx file is a zip: it is loaded into a temporary file, unpacked into a
                // folder, and the first ".html" file found there is converted.
                String tempDepresspath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis())
                        + ".htmlx";
                ret = OISEditorProcessor.loadUnstruData(is.getId(), tempDepresspath, InfoSnippetHelper.getTimeperiodId(is));
                // When nothing is stored, an empty .txt is written and the export counts as
                // successful.
                if (!ret) {
                    //如果htmlx文件没有找到，那么直接新建一个空的.txt文件

                    writeText("", filepath.substring(0, filepath.lastIndexOf(".")) + ".txt");
                    ret = true;
                    return ret;
                }
                File fileZip = new File(tempDepresspath);
                if (fileZip.exists()) {
                    // The folder takes the temp file's name up to its first dot, that is, the
                    // millisecond stamp.
                    String unpackSrc = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA
                            + fileZip.getName().substring(0, fileZip.getName().indexOf("."));
                    try {
                        ZipUtils.unZipFiles(unpackSrc + "/", tempDepresspath);
                        fileZip.delete();
                        //遍历所有解压后的文件
                        File[] listFiles = new File(unpackSrc).listFiles();
                        for (File file : listFiles) {
                            String filename = file.getName();
                            // The text after the file name's first dot must be exactly "html" for
                            // the file to be picked.
                            if (filename.substring(filename.indexOf(".") + 1, filename.length()).equals("html")) {
                                htmlfile = file;
                                break;
                            }
                        }
                        String txtFilepath = filepath.substring(0, filepath.lastIndexOf(".")) + ".txt";
                        if (htmlfile != null) {
                            parseHtmlToTxt(htmlfile.getAbsolutePath(), txtFilepath);
                        } else {
                            log.error("no html body found in " + unpackSrc);
                            ret = false;
                        }
                        // The unpacked folder is removed whether or not an HTML body was found,
                        // and the catch removes it too after a failure.
                        OFileTool.deleteDirectory(unpackSrc);
                        return ret;
                    } catch (Exception ex) {
                        log.error(OriLog.logStack(ex));
                        ret = false;
                        if (new File(unpackSrc).exists()) {
                            OFileTool.deleteDirectory(unpackSrc);
                        }
                    }
                }
            } else if (filepath.endsWith(".cymind")) {
                //是cymind，需要另外处理
                String tempDepresspath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis())
                        + ".cymind";
                ret = OISEditorProcessor.loadUnstruData(is.getId(), tempDepresspath, InfoSnippetHelper.getTimeperiodId(is));
                // With no stored file, a blank mind map is created and converted so the export
                // still yields an .xmind file; failure to create it returns false.
                if (!ret) {
                    //如果cymind文件没有找到，那么直接新建一个空的cymind临时文件，转成xmind
                    File createCymindFile = MindMapUtils.createCymindFile(null);
                    if (createCymindFile != null && createCymindFile.exists()) {
                        //将createCymindFile转成xmind
                        String xmindFilepath = filepath.substring(0, filepath.lastIndexOf(".")) + ".xmind";
                        MindMapUtils.cymindToXmind(createCymindFile.getAbsolutePath(), xmindFilepath);
                        ret = true;
                    } else {
                        ret = false;
                    }
                    return ret;
                }
                //将这个tempDepresspath 转成xmind
                String xmindFilepath = filepath.substring(0, filepath.lastIndexOf(".")) + ".xmind";
                // ret keeps the load result.
                MindMapUtils.cymindToXmind(tempDepresspath, xmindFilepath);
            } else {
                // Other formats are loaded directly to the target path, and the result is whether
                // that load succeeded.
                ret = OISEditorProcessor.loadUnstruData(is.getId(), filepath, InfoSnippetHelper.getTimeperiodId(is));
            }
        } else {
            //没有非结构化数据，
            //处理结构化数据
            StringBuilder sb = new StringBuilder();
            Mainstructtpl mainstructtples = is.getIstemplate().getMainstructtpl();
            getMainstruct(mainstructtples, is.getMainstruct(), sb);
            writeText(sb.toString(), filepath.substring(0, filepath.lastIndexOf(".")) + ".txt");
            ret = true;
        }
        return ret;
    }

    /**
     * Writes each template field as "title:value" followed by "\r\n", for example "Name:A\r\n", in
     * getFieldNames order. Fields with sub-templates recurse into their nested struct,
     * "personphoto" is skipped, and empty values still print "title:". Birthday is written as
     * "yyyy-MM-dd", other dates with format(Date), and "infocat" as the name of the node its path
     * resolves to.
     */
    private static void getMainstruct(Mainstructtpl mainstructtples, MainStruct mainstruct, StringBuilder sb) {
        MainstructtplVal tpl = null;
        Object val = null;
        MainStruct subMainstruct = null;
        String[] fieldNames = mainstructtples.getFieldNames();
        for (int i = 0; i < fieldNames.length; i++) {
            tpl = mainstructtples.get(fieldNames[i]);
            if (fieldNames[i].equals("personphoto")) continue;
            if (tpl.getProperties() != null && tpl.getProperties().size() > 0) {
                subMainstruct = (MainStruct) mainstruct.get(fieldNames[i]);
                getMainstruct(tpl.getProperties(), subMainstruct, sb);
            } else {
                sb.append(tpl.getTitle());
                sb.append(":");
                val = mainstruct.get(fieldNames[i]);
                if (val != null && !val.toString().isEmpty()) {
                    if (val instanceof Date) {
                        if (fieldNames[i].equals("birthday")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String format = sdf.format(val);
                            sb.append(format);
                        } else {
                            String format = format((Date) val);
                            sb.append(format);
                        }
                    } else if (fieldNames[i].equals("infocat")) {
                        // The category path is parsed on "}" and resolved in the current time
                        // period, so that node must exist.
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
     * Returns false when the HTML file is missing; otherwise reads it as UTF-8, converts it to
     * text with Html2TextUtils and returns writeText's result.
     */
    public static boolean parseHtmlToTxt(String htmlFilepath, String txtFilepath) {
        boolean ret = false;
        File htmlfile = new File(htmlFilepath);
        if (!htmlfile.exists()) return ret;
        String htmlText = readText(htmlfile);
        htmlText = Html2TextUtils.html2text(htmlText);
        ret = writeText(htmlText, txtFilepath);
        return ret;
    }

    /**
     * Writes text as UTF-8, replacing any existing file; true on success, false after a logged
     * failure. Closing the writer in finally as well covers exits that happen before the buffer is
     * closed.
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
     * Reads UTF-8 lines and joins them with '\n', so "\r\n" endings become '\n' and a newline
     * follows the last line too. After a logged failure it returns whatever was read so far,
     * possibly "".
     */
    public static String readText(File file) {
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
     * Null gives 0; anything else is parsed from its text, so Integer 512 gives 512L and a
     * non-numeric value throws NumberFormatException.
     */
    public static long getInfoUnstruDataSize(Object dsize) {
        long ret = 0l;
        if (dsize != null) {
            ret = Long.parseLong(String.valueOf(dsize));
        }
        return ret;
    }

    /**
     * 创建信息片导出的文件名
     *
     * @param is
     * @param isComplete 是否完整导出
     * @return
     */
    public static String createExportFileName(InfoSnippet is, boolean isComplete) {
        // Defaults to turning an "imglist" format into a ".zip" extension.
        return createExportFileName(is, isComplete, true);
    }

    /**
     * 创建信息片导出的文件名
     *
     * @param is
     * @param isComplete 是否完整导出
     * @return
     */
    public static String createExportFileName(InfoSnippet is, boolean isComplete, boolean changeImglistToZip) {
        // Complete exports end in ISFILEFORMAT; partial ones end in the snippet's "dformat" when
        // unstructured data is on (with "imglist" as "zip" if asked) or in ".txt" otherwise. For
        // local title "Plan", serial 3, version "v2" and format "pdf" the partial name is
        // "Plan_3_v2.pdf"; characters illegal on Windows are filtered last.
        String retFileName = "";
        if (isComplete) {
            retFileName = createIsFileName(is, false) + "." + ISFILEFORMAT;
        } else {
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                Object dformat = is.getMainstruct().get("dformat");
                if (changeImglistToZip && "imglist".equals(dformat)) {
                    dformat = "zip";
                }
                retFileName = createIsFileName(is, false) + "." + dformat;
            } else {
                retFileName = createIsFileName(is, false) + TEXT_FORMAT;
            }
        }
        retFileName = OFileTool.filterIllegalCharForWindows(retFileName);
        return retFileName;
    }

    /**
     * 创建信息分组导出的文件名
     * @param groupName
     * @return
     */
    public static String createInfoGroupExportFileName(String groupName) {
        // The group name is cut with OFileTool.cutStrByGBK at 250 before ".isg" is appended, so
        // the cut never removes the suffix.
        String retFileName = "";
        retFileName = OFileTool.cutStrByGBK(groupName, 250);
        retFileName = retFileName + ".isg";
        retFileName = OFileTool.filterIllegalCharForWindows(retFileName);
        return retFileName;
    }

    /**
     * 使用本地标题创建信息片导出的文件名
     *
     * @param is
     * @param isComplete 是否完整导出
     * @return
     */
    public static String createExportFileNameByLocaltitle(InfoSnippet is, boolean isComplete) {
        // Same as createExportFileName but named from createIsFileNameByLocaltitle, with "imglist"
        // mapped to "zip" in every case.
        String retFileName = "";
        if (isComplete) {
            retFileName = createIsFileNameByLocaltitle(is) + "." + ISFILEFORMAT;
        } else {
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                Object dformat = is.getMainstruct().get("dformat");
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
     * @Description 使用本地标题作为导出文件的命名
     * @param is
     * @return java.lang.String
     */
    public static String createIsFileNameByLocaltitle(InfoSnippet is) {
        // Local title, then "_<serialno>" unless it is null, JSONObject.NULL or "0", then
        // "_<version>" unless it is null, JSONObject.NULL or empty; the result is cut with
        // cutStrByGBK at 250. The snippet must have a property object.
        StringBuilder ret = new StringBuilder();
        Property property = is.getProperty();
        ret.append(is.getLocaltitle());
        //添加序列号和版本号
        Object serobj = property.get("serialno");
        if (serobj != null && serobj != JSONObject.NULL && !serobj.toString().equals("0")) {
            ret.append("_");
            ret.append(property.get("serialno").toString());
        }
        Object verobj = property.get("version");
        if (verobj != null && verobj != JSONObject.NULL && !verobj.toString().isEmpty()) {
            ret.append("_");
            ret.append(property.get("version").toString());
        }
        String name = ret.toString();
        return OFileTool.cutStrByGBK(name, 250);
    }

    /**
     * 创建导出文件名。命名规则："人生"_"标题"_"序列号"_"版本号"
     * 序列号，版本号为空时则不添加。
     *
     * @param is
     * @param withPercpath 是否带上人生节点路径，true则带上，false不带上
     * @return
     */
    public static String createIsFileName(InfoSnippet is, boolean withPercpath) {
        // The node is fetched on every call but read only when withPercpath is true; the serial
        // and version suffixes and the cut match createIsFileNameByLocaltitle.
        Percnode percNode = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(), is.getNodeid(), false, false);
        Property property = is.getProperty();
        StringBuilder ret = new StringBuilder();
        if (withPercpath) {
            ret.append(percNode.getInhertitleName());
            // Drops the inherited title up to and including its first '-', so "x-Life-Work"
            // becomes "Life-Work" before "_" is appended; without a '-' indexOf gives -1 and
            // nothing is removed.
            ret.delete(0, ret.indexOf("-", 0) + 1);
            ret.append("_");
        }

        ret.append(is.getLocaltitle());

        //添加序列号和版本号
        Object serobj = property.get("serialno");
        if (serobj != null && serobj != JSONObject.NULL && !serobj.toString().equals("0")) {
            ret.append("_");
            ret.append(property.get("serialno").toString());
        }

        Object verobj = property.get("version");
        if (verobj != null && verobj != JSONObject.NULL && !verobj.toString().isEmpty()) {
            ret.append("_");
            ret.append(property.get("version").toString());
        }

        return OFileTool.cutStrByGBK(ret.toString(), 250);
    }


    /**
     * 设置主题内容的信息
     *
     * @param info
     * @param value
     */
    public static void setTopicValue(InfoSnippet info, Object value) {
        // The value is written only when the title key is already one of the struct's field names;
        // otherwise the struct is left unchanged.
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
     * 将信息设置到生活路径上
     *
     * @param path
     * @return
     */
    public static String translate(String path) {
        // Info-category paths at level 3 or deeper are rewritten to the node's life path; other
        // paths come back unchanged. The node for the path must exist.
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
     * 实现将信息片设置到生活维度上或者信息分类维度上
     *
     * @param perPath
     * @return
     */
    public static String translatePath(String perPath) {
        // Reverse of translate: life-dimension paths at level 3 or deeper become info-category
        // paths, and null comes back when the node cannot be found.
        int level = PercNodeHelper.getPathLevel(perPath);
        boolean flag = PercNodeHelper.isLifeDimension(perPath);
        String newpath = perPath;
        // 生活维度且路径深度不小于3时，转换成信息分类路径
        if (flag && level >= 3) {
            Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(newpath), false, false);
            if (node == null)
                return null;
            List<String> pathlist = node.getFullPathList();
            newpath = PercNodeHelper.getInfoCatPath(pathlist);
        }
        return newpath;
    }

    /**
     * Counts "[word]" tokens: with none the input is returned, as for "abc"; with one its content
     * is returned, so "x[12]" gives "12"; with several the last token goes to
     * PercNodeHelper.getNodeidByPath, so "[1][2][3]" passes "[3]". Brackets holding characters
     * outside \w, such as '-', are not matched.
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
        } else if (index == 0) {
            return nodeidlist;
        } else if (index > 1) {
            return PercNodeHelper.getNodeidByPath(nodeid);
        }
        return nodeidlist;
    }

    /**
     * Like addInnerFrame with locking, except that frame class and icon are set before open rather
     * than after.
     */
    public static void showDialogInDialog(OBaseFrame parentdialog, OBaseFrame alertdialog) {
        alertdialog.setFrameClass(parentdialog.getFrameClass());
        alertdialog.setFrameIcon(parentdialog.getFrameIcon());
        alertdialog.open();
        alertdialog.lockFrame(parentdialog);
    }

    /**
     * 检查是否为{}[]等特殊字符
     *
     * @param key
     * @return
     */
    public static boolean checkSpecialChars(String key) {
        // Exact comparison with the six bracket strings; surrounding spaces or other text make it
        // false, and key must not be null.
        boolean ret = false;
        if (key.equals("{") || key.equals("[") || key.equals("]") || key.equals("}") || key.equals("{}") || key.equals("[]")) ret = true;
        return ret;
    }

    /**
     * Null, empty and unlisted types give the Normal label; "html" gets the text label, and
     * "compress" and "imglist" share the compressed label.
     */
    public static String getShowTextByFiletype(String type) {
        String showtext = "";
        if (type == null || type.isEmpty()) {
            showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Normal");
            return showtext;
        }
        switch (type) {
            case "html":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Txt");
                break;
            case "pdf":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Pdf");
                break;
            case "audio":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Audio");
                break;
            case "video":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Video");
                break;
            case "image":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Image");
                break;
            case "word":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Word");
                break;
            case "excel":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Excel");
                break;
            case "ppt":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Ppt");
                break;
            case "compress":
            case "imglist":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Compress");
                break;
            case "cymind":
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Cymind");
                break;
            default:
                showtext = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportFormat_Normal");
                break;
        }
        return showtext;
    }


    /**
     * 数据对象转struct
     *
     * @param schoolTimeTables
     * @return
     */
    public static List<MainStruct> transSchoolTimeTablesTotruct(List<SchoolTimeTable> schoolTimeTables) {
        // The struct keys written here are the ones transSchoolTimeTablesFromStruct reads; every
        // table gets a "schooltimes" list, empty when it has none. Null input gives an empty list.
        List<MainStruct> structs = new ArrayList<>();
        if (schoolTimeTables != null) {
            for (SchoolTimeTable stt : schoolTimeTables) {
                MainStruct sttStruct = new MainStruct();
                sttStruct.put("id", stt.getId());
                sttStruct.put("timetablename", stt.getTimeTableName());
                sttStruct.put("lessonminutes", stt.getLessonMinutes());
                sttStruct.put("samelessonminutes", stt.isSameLessonMinutes());
                List<MainStruct> schooltimeStructs = new ArrayList<>();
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
     * struct转数据对象
     *
     * @param structs
     * @return
     */
    public static List<SchoolTimeTable> transSchoolTimeTablesFromStruct(List<MainStruct> structs) {
        // Tables without an id are skipped. "lessonminutes" and "lessonindex" are cast to int and
        // "samelessonminutes" to boolean, so they must be stored as Integer and Boolean.
        List<SchoolTimeTable> schoolTimeTables = new ArrayList<>();
        if (structs != null && !structs.isEmpty()) {
            for (int i = 0; i < structs.size(); i++) {
                MainStruct sttStruct = structs.get(i);
                Object id = sttStruct.get("id");
                if (id == null || id.equals("")) {
                    continue;
                }
                SchoolTimeTable stt = new SchoolTimeTable();
                stt.setId((String) id);
                stt.setTimeTableName((String) sttStruct.get("timetablename"));
                Object lessonminutes = sttStruct.get("lessonminutes");
                if (lessonminutes != null) stt.setLessonMinutes((int) lessonminutes);
                Object samelessonminutes = sttStruct.get("samelessonminutes");
                if (samelessonminutes != null) stt.setSameLessonMinutes((boolean) samelessonminutes);
                List<MainStruct> schooltimeStructs = (List<MainStruct>) sttStruct.get("schooltimes");
                List<SchoolTime> schoolTimes = new ArrayList<>();
                if (schooltimeStructs != null && !schooltimeStructs.isEmpty()) {
                    for (int j = 0; j < schooltimeStructs.size(); j++) {
                        MainStruct stJson = schooltimeStructs.get(j);
                        SchoolTime st = new SchoolTime();
                        Object lessonindex = stJson.get("lessonindex");
                        if (lessonindex != null) st.setLessonIndex((int) lessonindex);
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
     * 数据对象转struct
     *
     * @param info
     * @param lessons
     * @return
     */
    public static List<MainStruct> transLessonsToStruct(InfoSnippet info, List<Lesson> lessons) {
        // Index arrays are stored as comma text such as "1,3,5" for transLessonsFromStruct to
        // split. Each lesson time's struct is added before the contact check, so times without
        // contacts are still saved.
        List<MainStruct> structs = new ArrayList<>();
        if (lessons != null) {
            for (Lesson l : lessons) {
                MainStruct lStruct = new MainStruct();
                lStruct.put("id", l.getId());
                lStruct.put("localtitle", l.getLocalTitle());
                List<MainStruct> lessontimeStructs = new ArrayList<>();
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
                        //人员信息存入persons
                        if (lt.getListContactPersonName() == null || lt.getListContactPersonName().isEmpty()) {
                            continue;
                        }
                        // Contacts go into persons under
                        // "lessons.<lessonId>.lessontimes.<timeId>.labelpersonname", which
                        // addPerson prefixes with ".mainstruct.".
                        StringBuilder sceneid = new StringBuilder();
                        sceneid.append("lessons.").append(l.getId());
                        sceneid.append(".lessontimes.").append(lt.getId()).append(".labelpersonname");
                        addPerson(info, sceneid.toString(), lt.getListContactPersonName());
                    }
                }
                lStruct.put("lessontimes", lessontimeStructs);
                structs.add(lStruct);
            }
        }
        return structs;
    }

    /**
     * struct转数据对象
     *
     * @param structs
     * @return
     */
    public static List<Lesson> transLessonsFromStruct(InfoSnippet info, List<MainStruct> structs) {
        // Lessons and lesson times without an id are skipped, and the rest are rebuilt with their
        // index arrays parsed back. Contacts come from the person stored under the lesson-time
        // scene id, with or without the snippet id in front, and fall back to splitting the label
        // person name text.
        List<Lesson> lessons = new ArrayList<>();
        if (structs != null && !structs.isEmpty()) {
            for (int i = 0; i < structs.size(); i++) {
                MainStruct lStruct = structs.get(i);
                Object id = lStruct.get("id");
                if (id == null || id.equals("")) {
                    continue;
                }
                Lesson lesson = new Lesson();
                lesson.setId((String) id);
                lesson.setLocalTitle((String) lStruct.get("localtitle"));
                List<LessonTime> lessonTimes = new ArrayList<>();
                List<MainStruct> lessontimeStructs = (List<MainStruct>) lStruct.get("lessontimes");
                if (lessontimeStructs != null && !lessontimeStructs.isEmpty()) {
                    for (int j = 0; j < lessontimeStructs.size(); j++) {
                        MainStruct ltStruct = lessontimeStructs.get(j);
                        id = ltStruct.get("id");
                        if (id == null || id.equals("")) {
                            continue;
                        }
                        LessonTime lt = new LessonTime();
                        lt.setId((String) id);
                        lt.setSchoolTimeTableId((String) ltStruct.get("schooltimetableid"));
                        // Stored index texts must be plain comma-separated integers for
                        // transIntArray.
                        lt.setLessonWeeks(transIntArray((String) ltStruct.get("lessonweeks")));
                        lt.setLessonWeekIndex((String) ltStruct.get("lessonweekindex"));
                        lt.setLessonIndex(transIntArray((String) ltStruct.get("lessonindex")));
                        Object beforeremindminutes = ltStruct.get("beforeremindminutes");
                        if (beforeremindminutes != null) {
                            lt.setBeforeRemindMinutes((int) beforeremindminutes);
                        }
                        lt.setLabelPersonName((String) ltStruct.get("labelpersonname"));
                        lt.setLabelAddress((String) ltStruct.get("labeladdress"));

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
     * 整型数组转逗号分隔的字符串
     *
     * @param array
     * @return
     */
    private static String transIntArray(int[] array) {
        // {1, 3, 5} becomes "1,3,5" by appending a comma after every value and deleting the last
        // one; null or empty gives "".
        StringBuilder sb = new StringBuilder();
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                sb.append(array[i]).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 逗号分隔的字符串转整型数组
     *
     * @param arrayStr
     * @return
     */
    private static int[] transIntArray(String arrayStr) {
        // Null or empty text gives an empty array; otherwise each comma-separated part is parsed
        // without trimming, so "1, 2" throws NumberFormatException on " 2".
        int[] ret = null;
        if (arrayStr == null || arrayStr.isEmpty()) {
            ret = new int[0];
        } else {
            String[] split = arrayStr.split(",");
            ret = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                ret[i] = Integer.valueOf(split[i]);
            }
        }
        return ret;
    }

    /**
     * 复制业务字段相关数据（目前只对课表做了处理）
     *
     * @param srcInfo
     * @param destInfo
     */
    public static void handleBussinessData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Acts only when the destination's "infocat" contains the token "[1583]": every lesson and
        // lesson time in its "lessons" list gets a new global id in place. Other categories and
        // missing lists are left unchanged.
        String infocat = null;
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
     * Maps five channel types to localized labels; any other gives "", and a null channelType
     * throws.
     */
    public static String getShareChannel(ChannelType channelType) {
        String channel = "";
        if (channelType.equals(ChannelType.EMAIL)) {
            channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_ChannelType_Email");
        } else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
            channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaCloud");
        } else if (channelType.equals(ChannelType.WECHAT)) {
            channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_WeChat");
        } else if (channelType.equals(ChannelType.CYDOWCLOUD_INFOCOMMU)) {
            channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaInfoCommu");
        } else if (channelType.equals(ChannelType.LOCAL_PC)) {
            channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_ExportModel_ShareRecord_Channel");
        }
        return channel;
    }

    /**
     * 把联系人转换成最近联系人
     *
     * @param listContactItem
     * @return
     */
    public static List<ContactsLatestPerson> contactItemToContactLatestPerson(List<OContactItem> listContactItem) {
        // Makes one entry per item with the item's account and local contact id, always on the
        // CYDOWCLOUD channel whatever the item's own channel, all sharing one timestamp. Null or
        // empty input gives an empty list.
        List<ContactsLatestPerson> ret = new ArrayList<>();
        if (listContactItem == null || listContactItem.isEmpty()) {
            return ret;
        }
        // 所有最近联系人都使用当前系统时间
        Date eventTime = new Date();
        listContactItem.forEach(person -> {
            ContactsLatestPerson latestPerson = new ContactsLatestPerson();
            latestPerson.setChannelType(ChannelType.CYDOWCLOUD);
            latestPerson.setChannelAccount(person.getContactAccount());
            latestPerson.setLocalContactid(person.getContactId());
            latestPerson.setEventTime(eventTime);
            ret.add(latestPerson);
        });
        return ret;
    }

    /**
     *  根据数据拼接出对应的周期描述
     *
     * @param pCycleId 周期标志ID
     *
     * @param pSelects 周期选中元素
     *
     * @param pType 自定义类型
     *
     * @param pFrequency 自定义频率
     *
     * @param pDeadline 截止时间
     *
     * @return
     */
    public static String getCycleName(int pCycleId, String pSelects, int pType, int pFrequency, Date pDeadline) {
        // Describes a cycle: codes 1 to 11 map to localized names, 11 builds a custom text, 10
        // lists chosen weekdays, and other codes give "". A deadline appends "(<label><date>)" in
        // the localized format. For code 11, type 2, frequency 2 and selects "1,3" the text is the
        // prefix, "2", the week label, then the week_type names for codes 1 and 3 joined with "、".
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        int code = pCycleId;
        Map<Integer, String> idDictionary = new HashMap<Integer, String>();
        idDictionary.put(1, adapter.getLocalString("Cycle_Id_Item_NoCycle"));
        idDictionary.put(2, adapter.getLocalString("Cycle_Id_Item_EveryDay"));
        idDictionary.put(3, adapter.getLocalString("Cycle_Id_Item_EveryWeek"));
        idDictionary.put(4, adapter.getLocalString("Cycle_Id_Item_EveryTwoWeek"));
        idDictionary.put(5, adapter.getLocalString("Cycle_Id_Item_EveryMonth"));
        idDictionary.put(6, adapter.getLocalString("Cycle_Id_Item_EveryQuarter"));
        idDictionary.put(7, adapter.getLocalString("Cycle_Id_Item_EveryHalfDay"));
        idDictionary.put(8, adapter.getLocalString("Cycle_Id_Item_EveryYear"));
        idDictionary.put(9, adapter.getLocalString("Cycle_Id_Item_WorkDay"));
        idDictionary.put(10, adapter.getLocalString("Cycle_Id_Item_CustomWeek"));
        idDictionary.put(11, adapter.getLocalString("Cycle_Id_Item_Custom"));
        String result = idDictionary.get(code);

        if(code == 11) {
            Map<Integer, String> typeDictionary = new HashMap<Integer, String>();
            typeDictionary.put(1, adapter.getLocalString("Cycle_Type_Item_Day"));
            typeDictionary.put(2, adapter.getLocalString("Cycle_Type_Item_Week"));
            typeDictionary.put(3, adapter.getLocalString("Cycle_Type_Item_Month"));
            typeDictionary.put(4, adapter.getLocalString("Cycle_Type_Item_Year"));
            int type = pType;
            String typeStr = typeDictionary.get(type);
            typeStr = typeStr == null ? "" : typeStr;

            int freq = pFrequency;

            String pre = adapter.getLocalString("Cycle_CycleName_Pre");
            String ge = adapter.getLocalString("Cycle_CycleName_Ge");
            String day = adapter.getLocalString("Cycle_CycleName_Day");
            String month = adapter.getLocalString("Cycle_Type_Item_Month");
            StringBuilder sb = new StringBuilder();
            sb.append(pre);
            // The frequency appears only above 1, so frequency 1 gives just the prefix and type
            // label; month types also add the "Ge" word after the number.
            if(freq > 1) {
                sb.append(freq);
                if(type == 3) {
                    sb.append(ge);
                }
            }
            sb.append(typeStr);
            // The day type needs no selection.
            if(type == 1) {
                result = sb.toString();
            }else if(type == 2) {
                String selects = pSelects;
                // A null selection for week, month or year types keeps the plain custom name
                // instead of the built text, as do types outside 1 to 4.
                if(selects == null) {

                }else{
                    // The "week_type" dictionary must exist; each selected code takes the first
                    // item with that code, and unknown codes are skipped.
                    List<DatadictItem> items = OISEditorProcessor.lookDatadicts("week_type").getDictItems();
                    StringBuilder builder2 = new StringBuilder();
                    String[] selectArr = selects.split(",");
                    for (String select : selectArr) {
                        for (DatadictItem ch : items) {
                            if (ch.getCode().equals(select)) {
                                if(builder2.length() > 0) {
                                    builder2.append("、").append(ch.getValue());
                                }else{
                                    builder2.append(ch.getValue());
                                }
                                break;
                            }
                        }
                    }
                    result = sb.toString() + builder2.toString();
                }
            }else if(type == 3) {
                String selects = pSelects;
                if(selects == null) {

                }else{
                    // Month days are written as "<n><day label>" and joined with "、", so "1,15"
                    // gives "1<day>、15<day>".
                    StringBuilder builder2 = new StringBuilder();
                    String[] selectArr = selects.split(",");
                    for (String select : selectArr) {
                        if(builder2.length() > 0) {
                            builder2.append("、").append(select).append(day);
                        }else{
                            builder2.append(select).append(day);
                        }
                    }
                    result = sb.toString() + builder2.toString();
                }
            }else if(type == 4) {
                String selects = pSelects;
                if(selects == null) {

                }else{
                    // Year entries use the month label instead, so "3,6" gives
                    // "3<month>、6<month>".
                    StringBuilder builder2 = new StringBuilder();
                    String[] selectArr = selects.split(",");
                    for (String select : selectArr) {
                        if(builder2.length() > 0) {
                            builder2.append("、").append(select).append(month);
                        }else{
                            builder2.append(select).append(month);
                        }
                    }
                    result = sb.toString() + builder2.toString();
                }
            }else{

            }

        }else if(code == 10) {
            // Custom weekday cycles replace the name with just the selected weekday names; a null
            // selection keeps the base name.
            String selects = pSelects;
            if(selects == null) {

            }else{
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("week_type").getDictItems();
                StringBuilder sb = new StringBuilder();
                String[] selectArr = selects.split(",");
                for (String select : selectArr) {
                    for (DatadictItem ch : items) {
                        if (ch.getCode().equals(select)) {
                            if(sb.length() > 0) {
                                sb.append("、").append(ch.getValue());
                            }else{
                                sb.append(ch.getValue());
                            }
                            break;
                        }
                    }
                }
                result = sb.toString();
            }
        }else{

        }

        Date deadline = pDeadline;
        if(deadline != null) {
            SimpleDateFormat format = new SimpleDateFormat(adapter.getLocalString("Cycle_Deadline_Format"));
            result = result + "(" + adapter.getLocalString("Cycle_CycleName_Deadline") + format.format(deadline) + ")";
        }

        // A null result, such as an unlisted code without a deadline, becomes "".
        return result == null ? "" : result;
    }
}
