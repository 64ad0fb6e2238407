/*
 * Shows a tree path at level 3 or above only when it appears inside one of the destination paths,
 * and always shows deeper paths.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;

import java.util.List;

/**
 * 选择附属信息时的文件树过滤
 */
public class OPathSelectorFilterSelectAttachInfo implements OPathSelectorFilter {

    private List<String> containsDestpathList;
    public OPathSelectorFilterSelectAttachInfo(List<String> containsDestpathList){
        this.containsDestpathList = containsDestpathList;
    }

    @Override
    public Boolean filterData(Object obj) {
        String path = (String)obj;
        if(PercNodeHelper.getPathLevel(path) <= 3){
            boolean contains = false;
            // This is a substring test, not a prefix test: "/p/q" matches both "/p/q/r" and
            // "/z/p/q".
            for(String destpath:containsDestpathList){
                if(destpath.contains(path)){
                    contains = true;
                }
            }
            return contains;
        }else{
            return true;
        }
    }
}
