/*
 * Creates, reads and converts mind-map archives, each a zip holding content.json, metadata.json
 * and manifest.json, with an optional resources folder. A new file comes from unzipping a
 * template, giving the first sheet and its styles, themes and topics fresh global ids, and zipping
 * the three JSON parts again. Both converters follow the same order: unzip into a timestamped
 * staging folder, pick out the known top-level entries, then rewrite content, then metadata, then
 * manifest, and zip the kept entries again. Metadata comes after content because it needs the
 * converted sheet's id. Content rewriting keeps only the first sheet and walks the topic tree
 * recursively through children.attached, stripping or translating per-node fields such as folded
 * state and hyperlinks. Most failures are logged and reported to callers as null.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;

/**
 * 功能列表如下：
 * 1、根据模板创建新文件
 * 2、将cymind文件导出为xmind文件
 * 3、将xmind文件导出为cymind文件
 */
public class MindMapUtils {

    /**
     * Caught exceptions in this class are written here as stack traces rather than rethrown.
     */
    private static Logger logger = OriLog.getLogger(MindMapUtils.class);

    //用于新建思维导图
    public static final String CYMIND_FILE_TEMPLATE = "config/office.cymind";

    //Cymind 约定字段
    public static String Cymind_Name = "Cymind";
    /**
     * Written into creator.version on every xmind-to-cymind conversion, replacing any version
     * already present; it is a mutable public static, so changing it changes later output.
     */
    public static String Cymind_Version = "1.0.0";
    /**
     * 保留字段，用来消除在使用xmind导出demo文件然后再转为cymind时，使之能与我们自己生成的数据保持一致。
     */
    public static String Cymind_StructureClass = "";

    //Xmind Mind约定字段
    public static String Xmind_Name = "Cymind";
    /**
     * Overwrites creator.version when converting to xmind, while Xmind_Name is only used when the
     * creator has no name.
     */
    public static String Xmind_Version = "11.0.2.202107130605";
    /**
     * 保留字段，用来消除在使用xmind导出demo文件然后再转为cymind时，使之能与我们自己生成的数据保持一致。
     */
    public static String Xmind_StructureClass = "org.xmind.ui.map.unbalanced";

    /**
     * 创建新的思维导图数据
     * @param destpath
     * @return
     */
    public static File createCymindFile(String destpath) {
        // Stays null unless zipping returns a path, so a null result means no archive was
        // produced.
        File path = null;

        // Reads back the three parts that createMindMapData stores under content, metadata and
        // manifest.
        JSONObject data = createMindMapData();

        JSONArray content = data.optJSONArray("content");
        JSONObject metadata = data.optJSONObject("metadata");
        JSONObject manifest = data.optJSONObject("manifest");

        // The staging folder is named by the current millisecond, e.g. time 1000 gives TEMP +
        // "1000/", so separate runs normally get separate folders.
        String temp = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date().getTime()) + File.separator;
        File contentFile = new File(temp + "content.json");
        File metadataFile = new File(temp + "metadata.json");
        File manifestFile = new File(temp + "manifest.json");

        // All three files share one folder, so creating the parent of one creates it for all of
        // them.
        contentFile.getParentFile().mkdirs();

        FileUtils.writeToFile(contentFile.getAbsolutePath(), content.toString(), "utf-8");
        FileUtils.writeToFile(metadataFile.getAbsolutePath(), metadata.toString(), "utf-8");
        FileUtils.writeToFile(manifestFile.getAbsolutePath(), manifest.toString(), "utf-8");

        // The default archive is a sibling of the staging folder, not inside it, so clearing the
        // staging folder below leaves the finished archive in place.
        String dest = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date().getTime()) + ".cymind";
        // A null or blank destpath falls back to the timestamped default.
        if (destpath != null && !destpath.trim().isEmpty()) {
            dest = destpath;
        }

        List<String> list = new ArrayList<>();
        list.add(contentFile.getAbsolutePath());
        list.add(metadataFile.getAbsolutePath());
        list.add(manifestFile.getAbsolutePath());

        // Absolute paths of the three JSON files are zipped; a null return from the zip helper is
        // treated as failure.
        String zipPath = Zip4jUtils.zip(list, dest, true, null);
        if (zipPath != null) {
            path = new File(zipPath);
        }

        // Staging files are cleared whether or not zipping succeeded.
        FileUtils.clearDirectory(temp);

        return path;
    }

    /**
     * 根据模板创建一个新的思维导图
     *
     * @return
     */
    public static JSONObject createMindMapData() {
        // Returned empty unless the template exists, unzips, contains all three JSON parts and
        // parses, so callers must cope with missing keys.
        JSONObject result = new JSONObject();

        // The relative path is resolved against the process working directory.
        File template = new File(CYMIND_FILE_TEMPLATE);
        if (template != null && template.exists()) {

            // A fresh timestamped folder holds the unzipped template and is deleted at the end of
            // the method.
            File tempDir = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date().getTime()) + File.separator);
            tempDir.mkdirs();
            try {
                Zip4jUtils.unzip(template.getAbsolutePath(), tempDir.getAbsolutePath(), null);

                File contentFile = new File(tempDir.getAbsoluteFile() + File.separator + "content.json");
                File metadataFile = new File(tempDir.getAbsoluteFile() + File.separator + "metadata.json");
                File manifestFile = new File(tempDir.getAbsoluteFile() + File.separator + "manifest.json");

                // All three parts are required; if any is missing, the result stays empty and
                // nothing is logged.
                if (contentFile.exists() && metadataFile.exists() && manifestFile.exists()) {
                    String contentStr = FileUtils.readFromFile(contentFile.getAbsolutePath(), "utf-8");
                    String metadataStr = FileUtils.readFromFile(metadataFile.getAbsolutePath(), "utf-8");
                    String manifestStr = FileUtils.readFromFile(manifestFile.getAbsolutePath(), "utf-8");

                    JSONArray content = new JSONArray(contentStr);
                    String activeSheetId = null;
                    //处理思维导图内容数据，给各id重新赋值-这是为了保证id的唯一性
                    if (content.length() > 0) {
                        // Only the first sheet gets new ids; any later sheets keep the ids from
                        // the template.
                        initContent(content.optJSONObject(0));
                        // Read after initContent so that activeSheetId names the freshly assigned
                        // id, not the template's.
                        activeSheetId = content.optJSONObject(0).optString("id");
                    }

                    JSONObject metadata = new JSONObject(metadataStr);
                    //设置当前打开的工作簿id
                    initMetadata(metadata, activeSheetId);

                    JSONObject manifest = new JSONObject(manifestStr);
                    //manifest保持原样即可

                    result.put("content", content);
                    result.put("metadata", metadata);
                    result.put("manifest", manifest);
                }
            } catch (JSONException | ZipException ex) {
                // Unzip or parse errors are logged, and the method continues to cleanup with
                // whatever result holds, which is empty when parsing failed.
                logger.error(OriLog.logStack(ex));
            }

            // delete() on a directory succeeds only when it is empty, so its contents are cleared
            // first; this runs after both success and a logged failure.
            FileUtils.clearDirectory(tempDir.toString());
            tempDir.delete();
        }

        return result;
    }

    /**
     * 设置初始的content数据
     *
     * @param data
     */
    private static void initContent(JSONObject data) {
        // Gives new global ids to the sheet, its non-empty style and theme, each non-empty object
        // nested directly under theme, and every topic reached from rootTopic.
        try {
            // Null or empty sheets are left untouched.
            if (data != null && data.length() > 0) {
                data.put("id", DataStoreUtil.createGlobalID());

                //遍历style、theme的id
                JSONObject style = data.optJSONObject("style");
                // Empty style objects are skipped, so no style that holds only an id is created.
                if (style != null && style.length() > 0) {
                    style.put("id", DataStoreUtil.createGlobalID());
                }

                JSONObject theme = data.optJSONObject("theme");
                if (theme != null && theme.length() > 0) {
                    theme.put("id", DataStoreUtil.createGlobalID());

                    // The theme id is set before iterating, and the loop writes only into nested
                    // objects, so theme's own key set does not change during iteration.
                    Iterator it = theme.keys();
                    while (it.hasNext()) {
                        Object obj = theme.opt(String.valueOf(it.next()));
                        // Only nested objects receive ids; string or array values under theme are
                        // skipped.
                        if (obj instanceof JSONObject) {
                            JSONObject subTheme = (JSONObject) obj;
                            if (subTheme.length() > 0) {
                                subTheme.put("id", DataStoreUtil.createGlobalID());
                            }
                        }
                    }
                }

                //遍历rootTopic下各节点
                initSubData(data.optJSONObject("rootTopic"));
            }
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Depth-first walk that assigns new ids to a topic, its non-empty style, and recursively each
     * object in children.attached; other child groups such as detached are not visited.
     */
    private static void initSubData(JSONObject object) {
        if (object != null && object.length() > 0) {
            try {
                object.put("id", DataStoreUtil.createGlobalID());

                JSONObject style = object.optJSONObject("style");
                if (style != null && style.length() > 0) {
                    style.put("id", DataStoreUtil.createGlobalID());
                }

                JSONObject children = object.optJSONObject("children");
                if (children != null && children.length() > 0) {
                    JSONArray attached = children.optJSONArray("attached");
                    if (attached != null && attached.length() > 0) {
                        for (int i = 0; i < attached.length(); i++) {
                            Object obj = attached.get(i);
                            // Entries that are not JSON objects are skipped.
                            if (obj instanceof JSONObject) {
                                initSubData((JSONObject) obj);
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                // An error is caught inside this topic's call, so only its own subtree stops and
                // the caller's loop continues with its siblings.
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Points metadata at the renamed sheet, or removes activeSheetId when there is no usable id,
     * e.g. an empty content array gives null and the key is dropped.
     */
    private static void initMetadata(JSONObject object, String activeSheetId) {
        if (object != null) {
            //设置当前打开的工作簿id
            if (activeSheetId == null || activeSheetId.trim().isEmpty()) {
                //当activeSheetId找不到时，一律移除此字段
                object.remove("activeSheetId");
            } else {
                try {
                    object.put("activeSheetId", activeSheetId);
                } catch (JSONException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }

            //creator保持原样
        }
    }

    /**
     * cymind 文件 转 data
     * @param cymindFile
     * @return
     */
    public static File cymindToData(File cymindFile) {
        return null;
    }

    /**
     * data 转 cymind文件
     *
     * @return
     */
    public static File dataToCymind() {
        return null;
    }

    /**
     * data 转 xmind文件
     *
     * @return
     */
    public static File dataToXmind() {
        return null;
    }

    /**
     * file转Data
     *
     * @param file
     * @return
     */
    public static JSONObject dataToFile(File file) {
        // Reads the file as UTF-8 text and parses it as one JSON object; blank text or unparsable
        // JSON yields null.
        JSONObject object = null;

        // file must be non-null because getAbsolutePath is called on it directly.
        String content = FileUtils.readFromFile(file.getAbsolutePath(), "utf-8");
        if (!(content == null || content.trim().isEmpty())) {
            try {
                object = new JSONObject(content);
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
        }

        return object;
    }

    /**
     * 校验数据，目前总是通过
     *
     * @param data
     * @return
     */
    public static boolean validateData(JSONObject data) {
        return true;
    }

    /**
     * 递归列出文件夹下所有文件
     *
     * @param folder
     * @return
     */
    public static List<String> listFile(File folder) {
        // Collects absolute paths of regular files only, descending into subfolders; folder must
        // be an existing directory, since listFiles returns null otherwise.
        List<String> list = new ArrayList<>();

        for (File f : folder.listFiles()) {
            if (f.isFile()) {
                list.add(f.getAbsolutePath());
            } else if (f.isDirectory()) {
                list.addAll(listFile(f));
            }
        }

        return list;
    }

    /**
     * cymind文件转xmind
     *
     * @param cymindPath 源文件路径
     * @param destPath   目的文件路径
     * @return
     */
    public static String cymindToXmind(String cymindPath, String destPath) {
        // Every failure returns null: a bad path, a wrong extension, a missing JSON part, or a
        // logged exception.
        File cymindFile = detectFile(cymindPath);
        if (cymindFile == null) {
            return null;//如果路径无误，应该抛出异常
        }

        String fileName = cymindFile.getName();
        // The split uses the last dot, e.g. "plan.v2.cymind" gives index 7, ext ".cymind" and name
        // "plan.v2".
        int index = fileName.lastIndexOf(".");
        String ext = fileName.substring(index);
        String name = fileName.substring(0, index);
        // The extension check ignores case, so "PLAN.CYMIND" is accepted.
        if (!".cymind".equalsIgnoreCase(ext)) {
            return null;//如果路径无误，应该抛出异常
        }

        String temp = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date().getTime()) + File.separator;
        try {
            //1、解压文件到特定目录
            File tempFile = new File(temp);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            Zip4jUtils.unzip(cymindPath, temp, "");
            // Only top-level entries are inspected, and names are matched regardless of case.
            File[] arr = tempFile.listFiles();

            //判定文件列表是否合理
            File contentJson = null, resources = null, metadata = null, manifest = null;
            //待重新生成xmind文件的输出列表
            List<File> files = new ArrayList<>();
            for (File f : arr) {
                if (f.isDirectory() && f.getName().equalsIgnoreCase("resources")) {
                    resources = f;

                    // The resources directory is kept as it is and added to the new archive with
                    // its contents.
                    files.add(f);
                } else if (f.isFile() && f.getName().equalsIgnoreCase("content.json")) {
                    contentJson = f;

                    files.add(f);
                } else if (f.isFile() && f.getName().equalsIgnoreCase("manifest.json")) {
                    manifest = f;

                    files.add(f);
                } else if (f.isFile() && f.getName().equalsIgnoreCase("metadata.json")) {
                    metadata = f;

                    files.add(f);
                }
            }
            // resources is optional, but all three JSON parts must exist; on this early return the
            // finally block still clears the staging folder.
            if (contentJson == null || manifest == null || metadata == null) {
                return null;
            }

            //2、改写content
            String activeSheetId = null;
            if (contentJson != null) {
                String dataStr = FileUtils.readFromFile(contentJson.getAbsolutePath(), "utf-8");
                JSONArray data = new JSONArray(dataStr);
                data = cyToX_Content(data);

                // Taken from the rewritten array so that metadata names the sheet that content
                // actually carries.
                activeSheetId = data.getJSONObject(0).optString("id");

                FileUtils.writeToFile(contentJson.getAbsolutePath(), data.toString(), "utf-8");
            }

            //3、改写metadata
            if (metadata != null) {
                // Metadata must follow content because it is stamped with activeSheetId.
                String dataStr = FileUtils.readFromFile(metadata.getAbsolutePath(), "utf-8");
                JSONObject data = new JSONObject(dataStr);
                data = cyToX_metadata(data, activeSheetId);

                FileUtils.writeToFile(metadata.getAbsolutePath(), data.toString(), "utf-8");
            }

            //4、改写manifest
            if (manifest != null) {
                String dataStr = FileUtils.readFromFile(manifest.getAbsolutePath(), "utf-8");
                JSONObject data = new JSONObject(dataStr);
                // cyToX_Manifest returns the object unchanged, so this step only re-serialises the
                // manifest.
                data = cyToX_Manifest(data);

                FileUtils.writeToFile(manifest.getAbsolutePath(), data.toString(), "utf-8");
            }

            //5、重构压缩包-关于xmind的zip文件排列顺序是什么样还需要进一步了解
            List<String> list = findZipItem(files.toArray(new File[0]));
            // The default output keeps the source base name, e.g. plan.cymind becomes plan.xmind
            // in a new timestamped folder.
            String xmindPath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date().getTime()) + File.separator + name + ".xmind";
            // A non-blank destPath replaces the default output path.
            if (destPath != null && !destPath.trim().isEmpty()) {
                xmindPath = destPath;
            }
            String zipped = Zip4jUtils.zip(list, xmindPath, true, "");

            // Returns the chosen output path rather than the zip helper's return value, once that
            // value is non-null.
            return zipped != null ? xmindPath : null;
        } catch (Throwable ex) {
            // Catching Throwable means any failure, including a runtime one, becomes a logged null
            // result.
            logger.error(OriLog.logStack(ex));
        } finally {
            // Staging is cleared after success, after early returns and after errors.
            FileUtils.clearDirectory(temp);
        }

        return null;
    }

    /**
     * xmind文件转cymind
     *
     * @param xmindPath
     * @return 返回转换后的cymind文件
     */
    public static String xmindToCymind(String xmindPath) {
        // Mirrors cymindToXmind, but the output path is always generated, and staging is cleared
        // on each exit path, since there is no finally block.
        File xmindFile = detectFile(xmindPath);
        if (xmindFile == null) {
            return null;//如果路径无误，应该抛出异常
        }

        String fileName = xmindFile.getName();
        int index = fileName.lastIndexOf(".");
        String ext = fileName.substring(index);
        String name = fileName.substring(0, index);
        if (!".xmind".equalsIgnoreCase(ext)) {
            return null;//如果路径无误，应该抛出异常
        }

        // Staging is created before the try so the catch block can still find it and clear it.
        String temp = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date().getTime()) + File.separator;
        File tempFile = new File(temp);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        try {
            //1、解压文件到特定目录
            Zip4jUtils.unzip(xmindPath, temp, "");
            File[] arr = tempFile.listFiles();

            //判定文件列表是否合理
            File contentJson = null, resources = null, metadata = null, manifest = null;
            //待重新生成cymind文件的输出列表
            List<File> files = new ArrayList<>();
            // Entries are matched by the same case-insensitive top-level names as in the
            // cymind-to-xmind direction.
            for (File f : arr) {
                if (f.isDirectory() && f.getName().equalsIgnoreCase("resources")) {
                    resources = f;

                    files.add(f);
                } else if (f.isFile() && f.getName().equalsIgnoreCase("content.json")) {
                    contentJson = f;

                    files.add(f);
                } else if (f.isFile() && f.getName().equalsIgnoreCase("manifest.json")) {
                    manifest = f;

                    files.add(f);
                } else if (f.isFile() && f.getName().equalsIgnoreCase("metadata.json")) {
                    metadata = f;

                    files.add(f);
                }
            }
            // Without all three JSON parts the staging folder is cleared and the conversion gives
            // up.
            if (contentJson == null || manifest == null || metadata == null) {
                FileUtils.clearDirectory(temp);
                return null;
            }

            //2、改写content
            String activeSheetId = null;
            if (contentJson != null) {
                String dataStr = FileUtils.readFromFile(contentJson.getAbsolutePath(), "utf-8");
                // A blank content.json aborts the conversion before any parsing.
                if (dataStr == null || dataStr.trim().isEmpty()) {
                    FileUtils.clearDirectory(temp);
                    return null;
                }

                JSONArray data = new JSONArray(dataStr);
                //这里如果出现数据不足，仅仅是打印日志，不抛出异常失败
                data = xToCy_Content(data);
                // xToCy_Content returns its new array even after a logged error, so this branch is
                // reached only if that changes.
                if (data == null) {
                    FileUtils.clearDirectory(temp);
                    return null;
                }

                //当前只有一个sheet，取首个sheet的id
                activeSheetId = data.getJSONObject(0).optString("id");

                // The converted single-sheet array replaces the extracted content.json before the
                // archive is rebuilt.
                FileUtils.writeToFile(contentJson.getAbsolutePath(), data.toString(), "utf-8");
            }

            //3、改写metadata
            if (metadata != null) {
                String dataStr = FileUtils.readFromFile(metadata.getAbsolutePath(), "utf-8");
                // The creator is given Cymind_Version, a missing name is filled, and activeSheetId
                // is set from the converted sheet.
                JSONObject data = new JSONObject(dataStr);
                //这里如果出现数据不足，仅仅是打印日志，不抛出异常失败
                data = xToCy_metadata(data, activeSheetId);

                FileUtils.writeToFile(metadata.getAbsolutePath(), data.toString(), "utf-8");
            }

            //4、改写manifest
            if (manifest != null) {
                String dataStr = FileUtils.readFromFile(manifest.getAbsolutePath(), "utf-8");
                // xToCy_Manifest drops the thumbnail entry, or creates file-entries when it is
                // missing.
                JSONObject data = new JSONObject(dataStr);
                //这里如果出现数据不足，仅仅是打印日志，不抛出异常失败
                data = xToCy_Manifest(data);

                FileUtils.writeToFile(manifest.getAbsolutePath(), data.toString(), "utf-8");
            }

            //5、重构压缩包--关于zip的zip文件排列顺序是什么样还需要进一步明确
            List<String> list = findZipItem(files.toArray(new File[0]));
            // The output lands beside the staging folder, so clearing staging afterwards leaves
            // the archive intact.
            String cymindPath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date().getTime()) + ".cymind";
            String zipped = Zip4jUtils.zip(list, cymindPath, true, "");

            //删除tempFile文件夹所有文件
            FileUtils.clearDirectory(temp);

            // A null zip result is reported as null even though the staging folder has already
            // been cleared.
            return zipped != null ? cymindPath : null;
        } catch (ZipException | JSONException ex) {
            // Only zip and JSON exceptions are caught here; other runtime exceptions propagate to
            // the caller.
            logger.error(OriLog.logStack(ex));
            //删除tempFile文件夹所有文件
            if (tempFile.exists()) {
                FileUtils.clearDirectory(tempFile.getAbsolutePath());
            }
        }

        return null;
    }

    /**
     * Returns null for null, blank or non-existent paths; an existing directory passes as well.
     */
    private static File detectFile(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        return file;
    }

    /**
     * Flattens entries depth-first with each directory listed before its contents, e.g.
     * [resources, content.json] holding resources/a.png gives resources, resources/a.png,
     * content.json.
     */
    private static List findZipItem(File[] files) {
        List<String> list = new ArrayList<>();

        for (File f : files) {
            list.add(f.getAbsolutePath());
            if (f.isDirectory()) {
                list.addAll(findZipItem(f.listFiles()));
            }
        }

        return list;
    }

    /**
     * Returns a one-element array holding the first sheet object itself, edited in place; any
     * other sheets are dropped.
     */
    private static JSONArray xToCy_Content(JSONArray data) {
        JSONArray newData = new JSONArray();
        //只处理首个画布，其它忽略
        JSONObject firstCanvas = data.optJSONObject(0);
        // Added before editing; because the same object is then modified, newData carries every
        // later change.
        newData.put(firstCanvas);
        // Any failure, such as a sheet without rootTopic, is logged, and the partly edited sheet
        // is still returned.
        try {
            //canvas

            //忽略画布的当前缩放值
            firstCanvas.put("zoom", 1);
            //忽略视图结构
            firstCanvas.put("view", 0);
            //0 水平视图， 1 垂直视图

            //画布本身风格-忽略
            firstCanvas.put("theme", new JSONObject());
            //画布本身样式-忽略
            firstCanvas.put("style", new JSONObject());

            //忽略关联线
            firstCanvas.put("relationships", new JSONArray());
            //扩展-忽略
            firstCanvas.put("extensions", new JSONArray());

            //只处理首个rootTopic
            JSONObject rootTopic = firstCanvas.optJSONObject("rootTopic");
            //样式，在构建基础节点处进行处理。。
            rootTopic.put("style", new JSONObject());
            //忽略关联线
            rootTopic.put("relationships", new JSONArray());
            //忽略扩展
            rootTopic.put("extensions", new JSONArray());//不处理
            // The root topic's structureClass is replaced with Cymind_StructureClass, so the xmind
            // layout value is not kept.
            rootTopic.put("structureClass", Cymind_StructureClass);
            //忽略"summaries","boundaries"
            rootTopic.put("summaries", new JSONArray());
            // Summaries and boundaries are emptied on the root only; nested topics lose these keys
            // in xToCy_Node.
            rootTopic.put("boundaries", new JSONArray());

            // Only the root's children are walked; each converted node then recurses into its own
            // children.
            if (rootTopic.has("children")) {
                xToCy_Children(rootTopic.optJSONObject("children"));
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }

        firstCanvas.optJSONObject("rootTopic");

        return newData;
    }

    /**
     * Reverse of xToCy_Content: keeps the first sheet, removes cymind-only keys, and sets the
     * xmind structure class on the root topic.
     */
    private static JSONArray cyToX_Content(JSONArray data) {
        JSONArray newData = new JSONArray();
        //只处理首个画布，其它忽略
        JSONObject firstCanvas = data.optJSONObject(0);
        // As in the other direction, the sheet object is added first and then edited in place.
        newData.put(firstCanvas);
        try {
            //canvas

            //忽略画布的当前缩放值
            firstCanvas.remove("zoom");
            //忽略视图结构
            firstCanvas.remove("view");
            // expanded is removed at sheet level here, while per-topic expanded flags are
            // translated in cyToX_Node.
            firstCanvas.remove("expanded");

            //画布本身风格-忽略
            firstCanvas.put("theme", new JSONObject());
            //画布本身样式-忽略
            firstCanvas.put("style", new JSONObject());

            //只处理首个rootTopic
            JSONObject rootTopic = firstCanvas.optJSONObject("rootTopic");
            //样式，在构建基础节点处进行处理。。
            rootTopic.put("style", new JSONObject());

            // Every converted root gets Xmind_StructureClass, whatever layout the cymind file had.
            rootTopic.put("structureClass", Xmind_StructureClass);

            //xmind没有direction属性，处理掉
            rootTopic.remove("direction");

            // Without a children key the root is written with no descendants converted.
            if (rootTopic.has("children")) {
                cyToX_Children(rootTopic.optJSONObject("children"));
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }

        firstCanvas.optJSONObject("rootTopic");

        return newData;
    }

    /**
     * Ensures a creator carrying Cymind_Version, keeps an existing name or fills Cymind_Name, and
     * sets activeSheetId; returns null only when a put fails.
     */
    private static JSONObject xToCy_metadata(JSONObject data, String activeSheetId) {

        try {
            //目前创建者为固定值
            //处理数据
            JSONObject creator = data.optJSONObject("creator");
            // An existing creator keeps its other fields; only a missing name is added and the
            // version is overwritten.
            if (creator != null) {
                if (!creator.has("name")) {
                    creator.put("name", Cymind_Name);
                }
                //版本
                creator.put("version", Cymind_Version);
            } else {
                creator = new JSONObject();
                creator.put("name", Cymind_Name);
                creator.put("version", Cymind_Version);
                data.put("creator", creator);
            }

            //当前打开画布id
            data.put("activeSheetId", activeSheetId);

            return data;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Same as xToCy_metadata but with the xmind constants, so an existing creator name survives
     * the conversion.
     */
    private static JSONObject cyToX_metadata(JSONObject data, String activeSheetId) {

        try {
            //目前创建者为固定值
            //处理数据
            JSONObject creator = data.optJSONObject("creator");
            if (creator != null) {
                if (!creator.has("name")) {
                    creator.put("name", Xmind_Name);
                }
                //版本
                creator.put("version", Xmind_Version);
            } else {
                creator = new JSONObject();
                creator.put("name", Xmind_Name);
                creator.put("version", Xmind_Version);
                data.put("creator", creator);
            }

            //当前打开画布id
            data.put("activeSheetId", activeSheetId);

            return data;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Removes the thumbnail entry from file-entries, or, when file-entries is missing, creates it
     * listing content.json and metadata.json with empty objects.
     */
    private static JSONObject xToCy_Manifest(JSONObject data) {
        //能够删除就删除，暂时没有分析源码中的作用
        JSONObject fileEntries = data.optJSONObject("file-entries");
        if (fileEntries != null) {
            //思维导图缩略图--暂不存储
            fileEntries.remove("Thumbnails/thumbnail.png");
        } else {
            fileEntries = new JSONObject();
            try {
                fileEntries.put("content.json", new JSONObject());
                fileEntries.put("metadata.json", new JSONObject());

                data.put("file-entries", fileEntries);
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
        }

        return data;
    }

    /**
     * Returns the manifest unchanged.
     */
    private static JSONObject cyToX_Manifest(JSONObject data) {
        //保持原样

        return data;
    }

    /**
     * Drops summary, merges detached topics into attached so floating topics become ordinary
     * children, then converts each node and recurses into its children.
     */
    private static void xToCy_Children(JSONObject children) {
        if (children != null) {
            //去除summary
            children.remove("summary");

            JSONArray attached = children.optJSONArray("attached");

            // remove both returns and deletes detached, so it is gone from children whether or not
            // a merge happens.
            Object detachedObj = children.remove("detached");

            try {
                if (attached != null) {

                    //如果存在detached，先进行合并，后续只处理attached
                    if (detachedObj != null && detachedObj instanceof JSONArray) {
                        JSONArray detached = ((JSONArray) detachedObj);
                        for (int i = 0; i < detached.length(); i++) {
                            // New topics are appended after existing ones, e.g. 2 attached plus 1
                            // detached gives 3, and the loop below visits the appended topic
                            // because length is read on each pass.
                            attached.put(detached.getJSONObject(i));
                        }
                    }

                    for (int i = 0; i < attached.length(); i++) {
                        Object object = attached.get(i);
                        if (object instanceof JSONObject) {
                            JSONObject node = (JSONObject) object;

                            xToCy_Node(node);
                            if (node.has("children")) {
                                xToCy_Children(node.optJSONObject("children"));
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Same walk as xToCy_Children without a merge step; children must be non-null and hold
     * attached, otherwise the loop's exception is logged and this level is skipped.
     */
    private static void cyToX_Children(JSONObject children) {
        //cymind必有attached，这里不做重新判定
        JSONArray attached = children.optJSONArray("attached");

        try {
            for (int i = 0; i < attached.length(); i++) {
                Object object = attached.get(i);
                if (object instanceof JSONObject) {
                    JSONObject node = (JSONObject) object;

                    cyToX_Node(node);
                    if (node.has("children")) {
                        cyToX_Children(node.optJSONObject("children"));
                    }
                }
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Strips xmind presentation keys such as style, markers, labels and position, and translates
     * branch and href in place.
     */
    private static void xToCy_Node(JSONObject node) {
        try {
            //忽略节点结构
            node.remove("structureClass");
            //忽略节点风格
            node.remove("style");
            node.remove("summaries");

            //忽略关联
            node.remove("relationships");
            //忽略扩展
            node.remove("extensions");

            //忽略边框
            node.remove("boundaries");

            //忽略位置
            node.remove("position");

            //忽略节点标签
            node.remove("labels");
            //忽略图标--不能确定id的全局唯一性
            node.remove("markers");

            //折叠状态
            Object branchObj = node.remove("branch");//仅处理折叠一种类型
            // Only "folded" becomes expanded=false; any other branch value is dropped without
            // adding expanded.
            if (branchObj != null) {
                if (branchObj instanceof String) {
                    String branch = ((String) branchObj);
                    if (branch != null && branch.equals("folded")) {
                        node.put("expanded", false);
                    }
                }
            }

            //超链接：xmind为字符串，cymind为对象
            if (node.has("href")) {
                // A string href becomes an object whose title and content share the text, e.g.
                // "a.txt" gives {title:"a.txt", content:"a.txt"}.
                JSONObject href = new JSONObject();
                String hrefStr = node.optString("href");
                if (hrefStr != null && !hrefStr.trim().isEmpty()) {
                    //title、content改成一样
                    href.put("title", node.optString("href"));
                    href.put("content", node.optString("href"));

                    node.put("href", href);
                } else {
                    // A blank href is removed instead of being wrapped.
                    node.remove("href");
                }
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Reverse of xToCy_Node: removes cymind-only keys and turns expanded and the href object back
     * into xmind form.
     */
    private static void cyToX_Node(JSONObject node) {
        try {
            //忽略节点结构
            node.remove("structureClass");
            //忽略节点风格
            node.remove("style");
            node.remove("theme");

            //折叠状态
            Object expanded = node.remove("expanded");
            // Only expanded=false becomes branch "folded"; true or non-Boolean values are dropped,
            // because the key was already removed.
            if (expanded != null && expanded instanceof Boolean) {
                if (!((Boolean) expanded)) {
                    node.put("branch", "folded");
                }
            }

            //xmind没有direction字段，直接处理掉
            node.remove("direction");

            if (node.has("href")) {
                // Only content survives, e.g. {title:"x", content:"y"} becomes "y"; the title is
                // discarded.
                String value = null;
                JSONObject href = node.optJSONObject("href");
                if (href != null) {
                    value = href.optString("content");
                }

                // When href is not an object with non-blank content, the key is removed.
                if (value != null && !value.trim().isEmpty()) {
                    node.put("href", value);
                } else {
                    node.remove("href");
                }
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
