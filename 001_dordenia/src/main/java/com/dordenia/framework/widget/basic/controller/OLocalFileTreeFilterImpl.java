/*
 * Accepts only tree file nodes whose data source is the local system; phone nodes and any object
 * that is not a FileNode, null included, are rejected.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.element.FileNode;

public class OLocalFileTreeFilterImpl implements OLocalFileTreeFilter {

    @Override
    public Boolean filterData(Object obj) {
        if (obj instanceof FileNode) {
            FileNode node = (FileNode) obj;
            if (node.getSource().equals(DataSource.System)) {
                return true;
            }
            return false;
        }
        return false;
    }
}
