/*
 * Filters the pips tree while attached info is being selected: a PerPath at level 3 or above is
 * kept only when its path occurs inside one of the destination paths, and deeper paths are kept.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;

import java.util.List;

/**
 * 选择附属信息时的PIPS树过滤
 */
public class OPipsTreeFilterSelectAttachInfo implements OPipsTreeFilter {

    private List<String> containsDestpathList;
    public OPipsTreeFilterSelectAttachInfo(List<String> containsDestpathList){
        this.containsDestpathList = containsDestpathList;
    }

    @Override
    public Boolean filterData(Object obj) {
        if(obj instanceof PerPath){
            PerPath perPath = (PerPath)obj;
            String path = perPath.getPath();
            if(PercNodeHelper.getPathLevel(path) <= 3){
                boolean contains = false;
                // The match uses String.contains, so "/p/q" is kept for the destination "/p/q/r"
                // and also for "/z/p/q".
                for(String destpath:containsDestpathList){
                    if(destpath.contains(path)){
                        contains = true;
                    }
                }
                return contains;
            }else{
                return true;
            }
        }else {
            return true;//其他对象不过滤
        }
    }
}
