/*
 * Filters tree entries for importing new serial numbers: a level-3 entry needs a template that
 * enables every configured older type and also enables serial numbers, while other entries pass.
 * getTypes looks up the template and stores its serial-number flag in enableSerialno as a side
 * effect. It also adds "is" to the returned types, so the flag filterData reads belongs to the
 * node just checked. Unlike the other type filters, a list holding only "is" is not let through
 * before these checks.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增序列号时，导入新的序列号的树过滤器实现类<br>
 *
 */
public class OPipsTreeFilterImportSerialnoImpl implements OPipsTreeFilter {

    private List<String> oldertypes = new ArrayList<String>();

    /**
     * Shared between getTypes and filterData, and valid only right after getTypes runs for the
     * current node.
     */
    private boolean enableSerialno = false;

    @Override
    public Boolean filterData(Object obj) {
        if (oldertypes == null || oldertypes.isEmpty()) {
            return true;
        }

        if (obj instanceof PerPath) {
            PerPath perPath = (PerPath) obj;
            String objpath = perPath.getPath();
            int level = PercNodeHelper.getPathLevel(objpath);
            if (level == 3) {
                String newtypes = getTypes(PercNodeHelper
                        .getNodeidByPath(objpath));

                for (String oldertype : oldertypes) {
                    if (newtypes == null || newtypes.equals("")) {
                        return false;
                    }
                    if (newtypes != null && !newtypes.contains(oldertype)) {
                        return false;
                    }
                }
                if (!enableSerialno) {
                    return false;
                }
                if (oldertypes.size() == 1 && oldertypes.contains("is")) {
                    return true;
                }
            }
        }
        return true;
    }

    public String getTypes(String nodeid) {
        Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(nodeid);
        if (istpl == null) {
            return null;
        }
        enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
        Mainstructtpl maintpl = istpl.getMainstructtpl();
        if (maintpl != null && !maintpl.isEmpty()) {
            String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
            // Appending ",is" lets an older type "is" pass the substring test in filterData.
            dformat = dformat + ",is";// 新增序列号特殊支持"is"格式
            return dformat;
        }
        return null;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }

}
