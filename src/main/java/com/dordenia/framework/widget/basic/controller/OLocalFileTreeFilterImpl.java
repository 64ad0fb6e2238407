package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.element.FileNode;

public class OLocalFileTreeFilterImpl implements OLocalFileTreeFilter{

    @Override
    public Boolean filterData(Object paramObject) {
        // Returns true only for FileNode objects from the System source. Phone nodes and any other
        // object give false.
        if(paramObject instanceof FileNode){
            FileNode fileNode = (FileNode) paramObject;
            if(fileNode.getSource().equals(DataSource.System)){
                return true;
            }
        }
        return false;
    }
}
