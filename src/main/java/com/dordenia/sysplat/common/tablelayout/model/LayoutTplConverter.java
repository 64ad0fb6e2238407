/*
 * Indexes the leaf cells of one named table template by cell name. The constructor picks the
 * template matching domain and walks its rows and cells recursively. A cell that holds a nested
 * table is descended into instead of being stored, so tdMap gets only cells without a nested
 * table. If no template matches, tdMap stays empty.
 */
package com.dordenia.sysplat.common.tablelayout.model;

import java.util.HashMap;
import java.util.List;

public class LayoutTplConverter {
    /**
     * 域名,TD的全名与类型映射表
     */
    private HashMap<String, Td> tdMap;
    /**
     * 域名,TR的全名与类型映射表
     */
    private HashMap<String, Tr> trMap;

    /**
     * 布局模板
     */
    private Layouttemplate template;

    /**
     * 构造
     *
     * @param template 布局模板
     * @param domain   要遍历的模板名称
     */
    public LayoutTplConverter(Layouttemplate template, String domain) {
        this.template = template;
        this.tdMap = new HashMap<String, Td>();
        this.trMap = new HashMap<String, Tr>();

        List<Tabletpl> tplList = template.getTabletpl();
        for (int i = 0; i < tplList.size(); i++) {
            // The first template whose name equals domain wins; the break stops any later
            // duplicates from being walked.
            if (tplList.get(i).getName().equals(domain)) {
                traversalTemplate(tplList.get(i));
                break;
            }
        }
    }

    /**
     * 遍历模板
     *
     * @param tabletpl 要遍历的表格模板
     */
    private void traversalTemplate(Tabletpl tabletpl) {
        for (int i = 0; i < tabletpl.getTr().size(); i++) {
            Tr tr = tabletpl.getTr().get(i);
            List<Td> tdlist = tr.getTd();
            for (int j = 0; j < tdlist.size(); j++) {
                Td td = tdlist.get(j);
                if (td.getTabletpl() == null) {
                    // Cells with the same name overwrite earlier entries, so the one visited last
                    // in row and cell order is kept.
                    tdMap.put(td.getName(), td);
                } else {
                    // Recursion depth follows how deeply tables are nested inside cells.
                    traversalTemplate(td.getTabletpl());
                }
            }
        }
    }


    /**
     * @return 获取 tdMap
     */
    public HashMap<String, Td> getTdMap() {
        // Returns the map itself, so changes by callers affect this converter.
        return tdMap;
    }

    /**
     * @param tdMap 要设置的 tdMap
     */
    public void setTdMap(HashMap<String, Td> tdMap) {
        this.tdMap = tdMap;
    }
}
