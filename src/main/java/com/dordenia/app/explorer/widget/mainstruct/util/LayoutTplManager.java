/*
 * Loads table layout templates from XML with JAXB and caches them by name in a static map, and
 * maps a template name plus version to a file path through a JSON list. Callers obtain the single
 * instance via getInstance. getLayouttemplate and createLayouttemplate write tplpath and then call
 * parserTemplate, which reads that same field, so the path must be set before parsing.
 * getIsListTds uses the cached template to find the row of cells marked as a list structure.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class LayoutTplManager {

    private static LayoutTplManager inst = null; // 单例
    private static HashMap<String, Layouttemplate> layoutMap = new HashMap<>(); // 布局模板 map
    // 用于获取正文内容所需的 td 列表
    public static final String MAINSTRUCTURE = "maincontent";
    // 是否符合 列表结构 cell
    public static final String ISLIST = "iscolumn";

    /**
     * Path of the XML file that parserTemplate reads next; every lookup that misses the cache
     * overwrites it.
     */
    private String tplpath;

    /**
     * Contents of layout/layout.json, loaded lazily on the first lookup and kept for later calls.
     */
    private JSONArray arrayLayoutName;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized LayoutTplManager getInstance() {
        if (LayoutTplManager.inst == null) {
            LayoutTplManager.inst = new LayoutTplManager();
        }
        return (LayoutTplManager.inst);
    }

    /**
     * Ignores an empty name or a null template, so a failed parse is never cached; for a duplicate
     * name the first template stays and the new one is dropped.
     */
    public void addLayouttemplate(String tplname, Layouttemplate tpl) {
        if (tplname == null || tplname.isEmpty()) return;
        if (tpl == null) return;

        // 若该布局名称未被添加则添加到 map
        if (!LayoutTplManager.layoutMap.containsKey(tplname)) {
            LayoutTplManager.layoutMap.put(tplname, tpl);
        }
    }

    public void removeLayouttemplate(String tplname) {
        if (tplname == null || tplname.isEmpty()) return;

        LayoutTplManager.layoutMap.remove(tplname);
    }

    public void clearLayouttemplates() {
        LayoutTplManager.layoutMap.clear();
    }

    public boolean containsLayouttemplate(String tplname) {
        return LayoutTplManager.layoutMap.containsKey(tplname);
    }

    public String getTplpath() {
        return tplpath;
    }

    public void setTplpath(String tplpath) {
        this.tplpath = tplpath;
    }

    public Layouttemplate getLayouttemplate(String tplname) {
        // On a miss the template is parsed from layout/pips/<name>.xml; if parsing fails nothing
        // is cached, so this call returns null and the next call reads the file again.
        if (!this.containsLayouttemplate(tplname)) {
            // 按布局名称拼接模板文件路径
            this.tplpath = String.format("layout/pips/%s.xml", tplname);
            this.addLayouttemplate(tplname, this.parserTemplate());
        }
        return LayoutTplManager.layoutMap.get(tplname);
    }

    public Layouttemplate createLayouttemplate(String tplname) {
        // Always parses a fresh copy and leaves the cache untouched, though tplpath still changes.
        this.tplpath = String.format("layout/pips/%s.xml", tplname);

        return this.parserTemplate();
    }

    /**
     * 根据布局名称和版本查找对应文件路径
     *
     * @param tplname 标准布局名称
     * @param version 布局版本
     *
     * @return 布局名称对应文件路径
     */
    public String getLayoutNameFromJsonMap(String tplname, String version) {
        // If loading fails the field stays null and the file is read again on the next call.
        if (arrayLayoutName == null) {
            try {
                String filepath = "layout/layout.json";
                String encoding = OFileTool.detectEncoding(filepath);
                String jsonString = FileUtils.getDataFromFile(filepath, encoding);
                arrayLayoutName = new JSONArray(jsonString);

            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }

        }
        if (arrayLayoutName == null) {
            return null;
        }
        ArrayList list = arrayLayoutName.getList();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = (JSONObject) list.get(i);
            String tpl = json.optString("tplname");
            String ver = json.optString("version");
            // Returns the filepath of the first entry matching both fields; for example, an entry
            // with tplname a, version 2 and filepath x answers ("a","2") with x and ("a","1") with
            // null.
            if (tpl.equals(tplname) && ver.equals(version)) {
                return json.optString("filepath");
            }

        }
        return null;
    }

    /**
     * 获取符合 列表结构 cell
     *
     * @param tplname 布局模板名称
     *
     * @return iscolumn 的 Tr 中 Td 列表
     */
    public List<Td> getIsListTds(String tplname) {
        if (tplname == null || tplname.isEmpty()) {
            return null;
        }

        Layouttemplate template = this.getLayouttemplate(tplname);
        if (template == null) {
            return null;
        }
        List<Tabletpl> tplTableList = template.getTabletpl();
        for (int i = 0; i < tplTableList.size(); i++) {
            // Only the first row of the first table named iscolumn is used, and its cells are
            // returned.
            if (tplTableList.get(i).getName().equals(LayoutTplManager.ISLIST)) {
                return tplTableList.get(i).getTr().get(0).getTd();
            }
        }
        return null;
    }

    public Layouttemplate parserTemplate() {
        File file;
        Layouttemplate ebookcontent = null;

        try {
            // The path resolves against the working directory; only JAXBException is caught and
            // logged, giving null, while other exceptions reach the caller.
            JAXBContext context = JAXBContext.newInstance(Layouttemplate.class);
            file = new File(this.tplpath);
            ebookcontent = (Layouttemplate) context.createUnmarshaller().unmarshal(file);

        } catch (JAXBException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return ebookcontent;
    }
}
