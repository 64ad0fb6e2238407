/*
 * Decides whether a list entry, an IsView, stays visible by checking its "dformat" value against a
 * list of accepted types. The list is either given directly or built from a reference IsView: that
 * view's format is mapped to tools by the tool manager, and the first tool's extensions become the
 * accepted types, with the local format as the fallback when no tool is found. For a group entry,
 * filterData removes non-matching children from the group's own collection and keeps the group
 * only if at least one child matched, so filtering changes the data it inspects.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.widget.basic.model.OListTableFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按文件格式过滤列表
 */
public class IsListPaneTypeFilter implements OListTableFilter {

    /**
     * When true, entries with a null or empty "dformat" are rejected instead of being treated as
     * the local format.
     */
    private boolean ignoreNoDformat = false;
    /**
     * When true, entries whose "dsize" is null or zero are rejected before the type check.
     */
    private boolean ignoreNoDsize = false;
    private List<String> types;

    /**
     * With a null isView, types stays empty and every entry is rejected; the same happens when the
     * first tool returned is null or empty.
     */
    public IsListPaneTypeFilter(IsView isView){
        this.types = new ArrayList<String>();
        if(isView != null){
            List<String> tools = ToolManager.getToolManager().getFileType((String)isView.get("dformat"));
            if(tools == null || tools.isEmpty()){
                types.add(ToolUtility.LOCAL_DFORMAT);
            }else{
                String tool = tools.get(0);
                if(tool != null && !tool.equals("")){
                    // Only the first tool is used, and the list is replaced by that tool's
                    // extensions rather than added to.
                    this.types = ToolManager.getToolManager().getExtension(tool);
                }
            }
        }
    }

    public IsListPaneTypeFilter(List<String> types){
        this.types = types;
    }

    private boolean checkIsView(IsView isv){
        String type = (String)isv.get("dformat");
        // A blank format is read as the local format, so with the flag off such entries pass only
        // if types contains the local format.
        if(type == null || type.equals("")){
            if(ignoreNoDformat){
                return false;
            }else{
                type = ToolUtility.LOCAL_DFORMAT;
            }
        }
        if(ignoreNoDsize){
            Long size = (Long)isv.get("dsize");
            if(size == null || size == 0){
                return false;
            }
        }
        if(types.contains(type)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public Boolean filterData(Object obj) {
        if(obj instanceof IsView){
            IsView isv = (IsView)obj;
            if(isv.isGroup()){
                boolean existType = false;
                // The iterator's remove is needed so that children can be dropped while looping;
                // the group keeps only its matching children afterwards.
                Iterator<IsView> isviews = isv.getIsViews().iterator();
                while(isviews.hasNext()){
                    IsView groupInfo = isviews.next();
                    if(checkIsView(groupInfo)){
                        existType = true;
                    }else{
                        isviews.remove();
                    }
                }
                return existType;
            }else{
                return checkIsView(isv);
            }
        }
        // Objects that are not IsView are always hidden.
        return false;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public boolean isIgnoreNoDformat() {
        return ignoreNoDformat;
    }

    public void setIgnoreNoDformat(boolean ignoreNoDformat) {
        this.ignoreNoDformat = ignoreNoDformat;
    }

    public boolean isIgnoreNoDsize() {
        return ignoreNoDsize;
    }

    public void setIgnoreNoDsize(boolean ignoreNoDsize) {
        this.ignoreNoDsize = ignoreNoDsize;
    }
}
