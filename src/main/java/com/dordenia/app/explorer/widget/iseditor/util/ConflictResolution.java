/*
 * Works out whether saving an info snippet under a path, title, serial number and version would
 * clash with stored records or with pending renames. If it would, it decides which resolutions are
 * offered (copy, rename, cover, merge into group, new version) and builds the data for each. The
 * constructor fills both result maps with every type allowed and empty data, and startcheck must
 * run once before isConflict or the maps mean anything. For the store it queries through
 * OISEditorProcessor, switches types off by existing records, editor type and template, then
 * computes data only for types still allowed; export instead compares file names in the directory
 * at path.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ConflictResolution {

    private OISEditorType usetype; //编辑器类型
    private String path; //操作路径
    private String title; //标题
    private String version; //版本号

    private Integer serialno; //编号
    /**
     * RENAME entries are cast to HashMaps keyed localtitle, serialno and version; COVER entries
     * are compared against snippet ids, which then may not be overwritten; a null map becomes
     * empty.
     */
    private Map<ResolutionType, List<Object>> mapAttachCheck; //不需检查冲突条件（键为冲突解决类型，值为不需冲突检查的数据集合）
    private boolean isConflict; //是否冲突
    /**
     * Every type starts true and the check methods only ever switch types off or set them from
     * template flags.
     */
    private Map<ResolutionType, Boolean> mapResolutionType; //冲突解决类型结果
    private Map<ResolutionType, Object> mapResolutionData; //冲突解决类型对应的数据

    /**
     * Filled only in calculateResolutionData, so getCopyTitle and getRenameData depend on running
     * after that query.
     */
    private List<IsView> listViewsByPath; //储存对象路径下所有数据
    private List<IsView> listViewsByPathAndTitle; //储存对象路径下名称等于title的所有数据
    /**
     * Stays null until startcheck runs for a non-export type; index 0 is the record offered for
     * cover.
     */
    private List<IsView> listConflictViews; //冲突IS

    /**
     * Filled by handleExport with the names of regular files only.
     */
    private List<String> listTitles; //导出时，储存对象路径下所有标题
    private boolean enableVersion; //是否启用版本号
    private boolean enableSerialno; //是否启用序号

    public ConflictResolution(OISEditorType usetype, String path, String title, String version, Integer serialno, Map<ResolutionType, List<Object>> mapAttachCheck) {
        this.usetype = usetype;
        this.path = path;
        this.title = title;
        this.version = version;
        this.serialno = serialno;
        if (mapAttachCheck != null) {
            this.mapAttachCheck = mapAttachCheck;
        } else {
            this.mapAttachCheck = new HashMap<>();
        }
        init();
    }

    /**
     * These defaults are also what callers read when startcheck returns early with no conflict.
     */
    private void init() {
        mapResolutionType = new HashMap<>();
        mapResolutionType.put(ResolutionType.COPY, true);
        mapResolutionType.put(ResolutionType.RENAME, true);
        mapResolutionType.put(ResolutionType.COVER, true);
        mapResolutionType.put(ResolutionType.MERGE2GROUP, true);
        mapResolutionType.put(ResolutionType.VERSION, true);

        mapResolutionData = new HashMap<>();
        mapResolutionData.put(ResolutionType.COPY, "");
        mapResolutionData.put(ResolutionType.RENAME, "");
        mapResolutionData.put(ResolutionType.COVER, "");
        mapResolutionData.put(ResolutionType.MERGE2GROUP, "");
        mapResolutionData.put(ResolutionType.VERSION, "");

        listTitles = new ArrayList<>();
        listViewsByPathAndTitle = new ArrayList<>();
        isConflict = false;
        enableVersion = false;
        enableSerialno = false;
    }

    public void startcheck() {
        // Export compares against files on disk; every other editor type queries stored records.
        if (usetype.equals(OISEditorType.EXPORT)) {
            handleExport();
        } else {
            //初始化IS冲突检查结果
            listConflictViews = new ArrayList<>();
            Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(path);
            // Without a template no query runs, so isConflict stays false and the defaults stand.
            if (istpl == null) {
                return;
            }

            //构造sql
            String sql = "inhertitle='" + DataStoreUtil.sqlEscapeSingleQuote(path) + "' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'";
            enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
            if (enableSerialno) {
                sql += " and serialno=" + serialno;
            }

            enableVersion = InfoSnippetHelper.isEnableVersion(istpl);
            if (enableVersion) {
                sql += " and version='" + DataStoreUtil.sqlEscapeSingleQuote(version) + "'";
            }
            sql += " and status!='deleted'";

            listConflictViews = OISEditorProcessor.lookISLists(sql, null, 0, 0);

            //判断是否存在缓存冲突
            boolean cacheConflict = false;
            // Pending renames are not yet stored, so they are matched by a composite key: title A,
            // serial 3, version 1.0 with both enabled gives A_3_V1.0.
            List<Object> renames = mapAttachCheck.get(ResolutionType.RENAME);
            if (renames != null && !renames.isEmpty()) {
                String wholeTitle = title;
                if (enableSerialno) {
                    wholeTitle += "_" + String.valueOf(serialno);
                }
                if (enableVersion) {
                    wholeTitle += "_V" + version;
                }

                for (int i = 0; i < renames.size(); ++i) {
                    String cacheTitle = "";
                    HashMap<String, Object> rename = (HashMap<String, Object>) renames.get(i);
                    cacheTitle += rename.get("localtitle");
                    if (enableSerialno) {
                        cacheTitle += "_" + String.valueOf(rename.get("serialno"));
                    }
                    if (enableVersion) {
                        cacheTitle += "_V" + rename.get("version");
                    }

                    if (wholeTitle.equals(cacheTitle)) {
                        cacheConflict = true;
                        break;
                    }
                }

            }

            // A clash needs either a stored match or a pending rename with the same key.
            if (listConflictViews.isEmpty() && !cacheConflict) {
                return;
            }
            isConflict = true;
            // calculateResolutionData must run last because it reads the flags these three checks
            // set; checkByIsTemplate overwrites VERSION and MERGE2GROUP outright rather than only
            // narrowing them.
            checkByIsList();
            checkByUsetype();
            checkByIsTemplate();

            calculateResolutionData();
        }
    }

    private void checkByIsList() {
        // With a stored clash, cover stays allowed unless the first clashing id is in the caller's
        // cover exclusion list.
        if (!listConflictViews.isEmpty()) {
            //已在覆盖排除列表中的IS不可覆盖
            String isid = listConflictViews.get(0).getId();
            List<Object> listCover = mapAttachCheck.get(ResolutionType.COVER);
            if (listCover != null && !listCover.isEmpty()) {
                mapResolutionType.put(ResolutionType.COVER, !listCover.contains(isid));
            }
        } else {
            // The clash came only from a pending rename, so there is no stored record to
            // overwrite.
            mapResolutionType.put(ResolutionType.COVER, false);
        }
    }

    private void checkByUsetype() {
        // Editor types not listed here keep whatever the earlier check left.
        if (usetype.equals(OISEditorType.WHOLE_CREATE)) {
            mapResolutionType.put(ResolutionType.COPY, false);
            mapResolutionType.put(ResolutionType.COVER, false);
        } else if (usetype.equals(OISEditorType.OPEN)) {
            mapResolutionType.put(ResolutionType.COVER, false);
        } else if (usetype.equals(OISEditorType.IMPORT)) {
            mapResolutionType.put(ResolutionType.COPY, false);
        } else if (usetype.equals(OISEditorType.MOVE)) {
            mapResolutionType.put(ResolutionType.COPY, false);
        } else if (usetype.equals(OISEditorType.COPY)) {
            mapResolutionType.put(ResolutionType.COVER, false);
        }

    }

    private void checkByIsTemplate() {
        mapResolutionType.put(ResolutionType.VERSION, enableVersion);
        mapResolutionType.put(ResolutionType.MERGE2GROUP, enableSerialno);
    }

    private void calculateResolutionData() {
        // All live records under the path with any title, used by the copy and rename
        // calculations.
        String sql = "inhertitle='" + DataStoreUtil.sqlEscapeSingleQuote(path) + "' and status!='deleted'";
        listViewsByPath = OISEditorProcessor.lookISLists(sql, null, 0, 0);
        // Unboxing cannot meet null here because init put every type in the map.
        if (mapResolutionType.get(ResolutionType.COPY)) {
            mapResolutionData.put(ResolutionType.COPY, getCopyTitle());
        }
        if (mapResolutionType.get(ResolutionType.RENAME)) {
            mapResolutionData.put(ResolutionType.RENAME, getRenameData());
        }
        if (mapResolutionType.get(ResolutionType.COVER)) {
            mapResolutionData.put(ResolutionType.COVER, getCoveredIsid());
        }
        if (mapResolutionType.get(ResolutionType.MERGE2GROUP)) {
            mapResolutionData.put(ResolutionType.MERGE2GROUP, getSerialno());
        }
        if (mapResolutionType.get(ResolutionType.VERSION)) {
            mapResolutionData.put(ResolutionType.VERSION, getVersion());
        }

    }

    /**
     * Finds the lowest copy number whose title, with the object's serial and version appended as
     * enabled, matches no stored record or pending rename. Example with both disabled and A - 副本
     * （1） stored: pass one moves 1 to 2, pass two matches nothing, so it returns A - 副本 （2）.
     */
    private String getCopyTitle() {
        Integer copynum = 1;
        String vtitle = "";
        Integer vserialno = 1;
        String vversion = "1.0";
        String copytitle = "";
        Integer lastnum;
        // Passes repeat until one leaves copynum unchanged, since raising the number can make a
        // record already passed over match the new candidate.
        do {
            lastnum = copynum;
            for (IsView view : listViewsByPath) {
                // The candidate is rebuilt for each record because copynum may have risen earlier
                // in the same pass.
                copytitle = title + " - 副本 （" + copynum + "）";
                vtitle = (String) view.getViewfields().get("localtitle");

                if (enableSerialno) {
                    vserialno = (Integer) view.getViewfields().get("serialno");
                    vtitle += "_" + vserialno;
                    copytitle += "_" + serialno;
                }

                if (enableVersion) {
                    vversion = (String) view.getViewfields().get("version");
                    vtitle += "_V" + vversion;
                    copytitle += "_V" + version;
                }

                if (vtitle.equals(copytitle)) {
                    copynum = copynum + 1;
                }
            }

            List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
            if (listRename != null && !listRename.isEmpty()) {
                for (int i = 0; i < listRename.size(); ++i) {
                    HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);

                    copytitle = title + " - 副本 （" + copynum + "）";
                    vtitle = (String) rename.get("localtitle");

                    if (enableSerialno) {
                        vserialno = (Integer) rename.get("serialno");
                        vtitle += "_" + vserialno;
                        copytitle += "_" + serialno;
                    }

                    if (enableVersion) {
                        vversion = (String) rename.get("version");
                        vtitle += "_V" + vversion;
                        copytitle += "_V" + version;
                    }

                    if (vtitle.equals(copytitle)) {
                        copynum = copynum + 1;
                    }
                }

            }
        } while (!copynum.equals(lastnum));

        // The returned title carries no serial or version suffix, unlike the candidates compared
        // above.
        copytitle = title + " - 副本 （" + copynum + "）";
        return copytitle;
    }

    /**
     * Returns conflict, the key fields of the object being saved, and filter, the key fields of
     * every live record under the path followed by each pending rename entry.
     */
    private HashMap<String, Object> getRenameData() {
        HashMap<String, Object> ret = new HashMap<>();
        List<Object> filterList = new ArrayList<>();

        HashMap<String, Object> conflict = new HashMap<>();
        conflict.put("localtitle", title);
        if (enableSerialno) {
            conflict.put("serialno", serialno);
        }
        if (enableVersion) {
            conflict.put("version", version);
        }
        ret.put("conflict", conflict);

        //路径下已存在数据的title,serialno,version
        for (int i = 0; i < listViewsByPath.size(); ++i) {
            HashMap<String, Object> filterdata = new HashMap<>();
            filterdata.put("localtitle", listViewsByPath.get(i).getViewfields().get("localtitle"));

            if (enableSerialno) {
                filterdata.put("serialno", listViewsByPath.get(i).getViewfields().get("serialno"));
            }

            if (enableVersion) {
                filterdata.put("version", listViewsByPath.get(i).getViewfields().get("version"));
            }

            filterList.add(filterdata);
        }

        //外界传入的重命名列表
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if (listRename != null && !listRename.isEmpty()) {
            for (int i = 0; i < listRename.size(); ++i) {
                HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
                // The caller's own rename maps go into the filter list, not copies.
                filterList.add(rename);
            }
        }

        ret.put("filter", filterList);
        return ret;
    }

    /**
     * Only called when COVER is still allowed, which checkByIsList permits only with a non-empty
     * conflict list.
     */
    private String getCoveredIsid() {
        return listConflictViews.get(0).getId();
    }

    /**
     * Proposes one more than the highest version among the object's own, stored records with this
     * path and title (and serial when enabled and set), and pending renames with this title.
     * Example: own 1.0, stored 1.0 and 2.5 gives 3.5.
     */
    private String getVersion() {
        String sql = "inhertitle='" + DataStoreUtil.sqlEscapeSingleQuote(path) + "'" + " and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'" + " and status!='deleted'";
        if (enableSerialno && serialno != null) {
            sql += " and serialno=" + serialno;
        }
        listViewsByPathAndTitle = OISEditorProcessor.lookISLists(sql, null, 0, 0);

        // Versions are parsed as doubles, so a non-numeric version throws NumberFormatException.
        double ret = Double.valueOf(version);
        for (int i = 0; i < listViewsByPathAndTitle.size(); ++i) {
            String ver = (String) listViewsByPathAndTitle.get(i).get("version");
            if (Double.parseDouble(ver) > ret) {
                ret = Double.parseDouble(ver);
            }
        }

        //外界传入的重命名列表
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if (listRename != null && !listRename.isEmpty()) {
            for (int i = 0; i < listRename.size(); ++i) {
                HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
                // Pending renames are matched on title alone, whatever their serial number.
                if (!title.equals(rename.get("localtitle"))) {
                    continue;
                }
                String ver = (String) rename.get("version");
                if (Double.parseDouble(ver) > ret) {
                    ret = Double.parseDouble(ver);
                }
            }
        }

        // The result is printed as a double, so an integral version 2 becomes 3.0.
        ret += 1;

        return String.valueOf(ret);
    }

    /**
     * Proposes the smallest serial number from 1 upward not used by a live record with this path
     * and title, in any version, or by a pending rename with this title.
     */
    private Integer getSerialno() {
        String sql = "inhertitle='" + DataStoreUtil.sqlEscapeSingleQuote(path) + "'" + " and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'" + " and status!='deleted'";
        listViewsByPathAndTitle = OISEditorProcessor.lookISLists(sql, null, 0, 0);
        List<Integer> serList = new ArrayList<>();
        int objser = 1;

        for (int i = 0; i < listViewsByPathAndTitle.size(); ++i) {
            Integer ser = (Integer) listViewsByPathAndTitle.get(i).get("serialno");
            if (!serList.contains(ser)) {
                serList.add(ser);
            }

        }

        //外界传入的重命名列表
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if (listRename != null && !listRename.isEmpty()) {
            for (int i = 0; i < listRename.size(); ++i) {
                HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
                if (!title.equals(rename.get("localtitle"))) {
                    continue;
                }
                Integer ser = (Integer) rename.get("serialno");
                if (!serList.contains(ser)) {
                    serList.add(ser);
                }
            }
        }

        Collections.sort(serList);

        //取最小的未被占用的序号
        boolean block = true;
        // Each pass looks for objser in the list and moves it on by one when found; example {1, 2,
        // 4} steps 1 to 2 to 3 and returns 3.
        while (block) {
            int i = 0;
            for (i = 0; i < serList.size(); ++i) {
                if (objser == serList.get(i)) {
                    objser = objser + 1;
                    break;
                }
            }
            // block stays true only when a match broke out of the scan early.
            block = (i != serList.size());
        }

        return objser;
    }

    public boolean isConflict() {
        return isConflict;
    }

    /**
     * The live map is returned, so callers share and can change this object's results.
     */
    public Map<ResolutionType, Object> getMapResolutionData() {
        return mapResolutionData;
    }

    public Map<ResolutionType, Boolean> getMapResolutionType() {
        return mapResolutionType;
    }

    private void handleExport() {
        // Exported files have no serial or version, so these two types are never offered.
        mapResolutionType.put(ResolutionType.VERSION, false);
        mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
        File file = new File(path);
        // A missing directory means no conflict and the defaults stand.
        if (!file.exists()) {
            return;
        }

        File[] subFiles = file.listFiles();
        String conflictFilePath = "";
        // Directories are skipped; a clash needs an exact name match including the extension.
        for (int i = 0; i < subFiles.length; ++i) {
            if (subFiles[i].isFile()) {
                listTitles.add(subFiles[i].getName());
                if (subFiles[i].getName().equals(title)) {
                    conflictFilePath = subFiles[i].getAbsolutePath();
                    isConflict = true;
                }
            }
        }

        if (!isConflict) {
            return;
        }

        // For export the conflict value is the title string and the filter is the list of file
        // names.
        HashMap<String, Object> ret = new HashMap<String, Object>();
        ret.put("conflict", title);
        ret.put("filter", listTitles);
        mapResolutionData.put(ResolutionType.RENAME, ret);

        int num = 1;
        String name = OFileTool.getFileNameNoEx(title);
        String temp = name + " - 副本 （" + num + "）";

        // Candidates drop the extension, so "a.txt" next to "a - 副本 （1）.doc" moves on to "（2）".
        // The list is walked again from the start each time the current candidate name is met,
        // and the count goes up then.
        for (int i = 0; i < listTitles.size(); ++i) {
            String existname = OFileTool.getFileNameNoEx(listTitles.get(i));
            if (existname.equals(temp)) {
                num = num + 1;
                temp = name + " - 副本 （" + num + "）";
                i = -1;
            }
        }
        // The copy name has the extension dropped and is not added back.
        mapResolutionData.put(ResolutionType.COPY, temp);

        // Cover data is the clashing file's absolute path rather than a snippet id.
        mapResolutionData.put(ResolutionType.COVER, conflictFilePath);
    }

}
