/*
 * Converts the children of a Percnode into a list of DordeniaPercNode. Each kept child gets its
 * id, a child path derived from the given path, its names, an addition string, its child count,
 * its update time and its count flag. The output keeps the order of node.getChildren(). A lazily
 * created singleton serves all callers; node.getChildren() must not be null.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.model.PerceptType;

import java.util.ArrayList;
import java.util.List;

public class ISEditorPathReader {

    private static ISEditorPathReader instance;
    private IsViewComparator comparator = new IsViewComparator("serialno");

    private ISEditorPathReader() {
    }

    /**
     * Being synchronized, this method creates the instance only once even when callers arrive at
     * the same time.
     */
    public synchronized static ISEditorPathReader getInstance() {
        if (instance == null) {
            instance = new ISEditorPathReader();
        }
        return instance;
    }

    public List<DordeniaPercNode> getDordeniaPercNodes(Percnode node, String path) {
        return transNodes(node.getChildren(), path);
    }

    private List<DordeniaPercNode> transNodes(List<Percnode> childnodes, String path) {
        List<DordeniaPercNode> cpNodes = new ArrayList<DordeniaPercNode>();
        for (Percnode child : childnodes) {
            // A child of height 2 is dropped when its info-cat path is a dimension and it has a
            // null or empty children list; all other children are converted.
            if (child.getHeight() == 2) {
                String infocatpath = PercNodeHelper.getInfoCatPath(child.getFullPathList());
                if (infocatpath != null && PercNodeHelper.isInfoCatDimension(infocatpath) && (child.getChildren() == null || child.getChildren().isEmpty())) {
                    continue;
                }
            }
            DordeniaPercNode cpn = new DordeniaPercNode();
            cpn.setNodeId(child.getId());
            /**
             * 加入path处理
             */
            String childpath = PercNodeHelper.getChildPath(child, path);
            cpn.setPath(childpath);
            cpn.setName(child.getName());//具体含义
            cpn.setSname(child.getDispName());
            /**
             * addition = 维度名称 + Nodeid
             */
            String addition = PerceptType.getPerceptType("[" + child.getRootId() + "]").geteName() + "/" + child.getId();
            cpn.setAddition(addition);
            // A kept node may have a null children list, which counts as no children.
            cpn.setChildCount(child.getChildren() == null ? 0 : child.getChildren().size());
            cpn.setUpdatedtime(child.getUpdatetime());
            cpn.setIscount(child.getIscount());
            cpNodes.add(cpn);
        }
        return cpNodes;
    }
}
