/*
 * Pairs a Percnode with its NodeIntroduce and exposes text for display. The name getters read the
 * node, and the full name, detail and labels come from the introduce.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.List;

public class IntroduceItem {

    private Percnode percnode;
    private NodeIntroduce introduce;

    public IntroduceItem(Percnode percnode, NodeIntroduce introduce) {
        this.percnode = percnode;
        this.introduce = introduce;
    }

    public String getDefName() {
        return percnode.getName();
    }

    public String getCurName() {
        // Nodes with root id "3" show an empty current name. equals is called on getRootId(), so
        // the root id must not be null.
        if(percnode.getRootId().equals("3"))
            return "";
        return percnode.getDispName();
    }

    public String getFullName() {
        return introduce.getFullname();
    }

    public String getDetail() {
        return introduce.getDetail();
    }

    public List<String> getLabel() {
        return introduce.getLabel();
    }

    public Percnode getPercnode() {
        return percnode;
    }

    public void setPercnode(Percnode percnode) {
        this.percnode = percnode;
    }
}
