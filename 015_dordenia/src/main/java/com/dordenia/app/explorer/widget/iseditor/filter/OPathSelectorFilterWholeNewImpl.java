/*
 * Decides whether a node path stays visible in a path selector, based on the type list given
 * through setOldertypes. An empty or null list, or a list holding only "is", lets every path
 * through. Otherwise paths of level 2 or less pass unless they contain "[1014]" or "[1015]", and
 * level 4 paths always pass. Paths at other levels pass only when the type string built by
 * getTypes for the node contains every wanted type.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterWholeNewImpl implements  OPathSelectorFilter{

    /**
     * Wanted types; must be set before filterData, or nothing is filtered.
     */
    private List<String> oldertypes;
    @Override
    public Boolean filterData(Object object) {
        //如果为空，则不过滤
        if(oldertypes==null || oldertypes.isEmpty()){
            return true;
        }
        //如果只传入了is类型，所有类型可见
        if(oldertypes.size() == 1 && oldertypes.contains("is")){
            return true;
        }

        //对参数进行类型转换
        String path = (String)object;
        //判断当前节点的level
        int level = PercNodeHelper.getPathLevel(path);
        //如果level<=2，只排除[1014]和[1015]节点
        if(level<=2){
            if(path.contains("[1014]")||path.contains("[1015]")){
                return false;
            }else{
                return true;
            }
        }
        //如果level==4，也不进行过滤
        if(level==4){
            return true;
        }
        //获取当前节点对应的is的所有is类型
        String types = getTypes(PercNodeHelper.getNodeidByPath(path));
        // A node without a template or main structure is hidden.
        if(types==null){
            return false;
        }else{
            //判断types中是否包含olderTypes中所有值的类型，如果包含返回true,否则返回false
            for(String type:oldertypes){
                if(types!=null){
                    if(!types.contains(type)){
                        return false;
                    }
                }
            }
        }
        return true;
    }
    //获取当前节点的所有is类型
    public  String getTypes(String nodeid){
        Istemplate istpl= OISEditorProcessor.getInfoSnippetFormat(nodeid);
        if(istpl==null){
            return null;
        }
        Mainstructtpl maintpl = istpl.getMainstructtpl();
        if(maintpl==null||maintpl.isEmpty()){
            return null;
        }
        String dformat= InfoSnippetHelper.getEnableUnstrucTypes(istpl);
        return dformat;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }
}
