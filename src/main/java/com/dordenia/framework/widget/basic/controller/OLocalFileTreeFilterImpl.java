/*
 * Accepts only FileNode objects whose data source is System; phone nodes, other objects and null
 * all give false.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.element.FileNode;

public class OLocalFileTreeFilterImpl implements OLocalFileTreeFilter{

    @Override
    public Boolean filterData(Object node) {
        if(node instanceof FileNode){
            FileNode fileNode = (FileNode) node;
            if(fileNode.getSource().equals(DataSource.System)){
                return true;
            }
        }
        return false;
    }
}
