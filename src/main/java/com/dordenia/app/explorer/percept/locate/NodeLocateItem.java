/*
 * Holds one locate result: a node path, its node, its parent node and the way it matched. The
 * display name and the history name are read from one of three node names, chosen by the path's
 * "[1]", "[2]" or "[3]" prefix. Both names are computed on first request and cached in fields.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.Date;

public class NodeLocateItem {
    /**
     * Records which attribute produced the match, or that the entry came from history.
     */
    public enum MatchTye{
        DISNAME,
        DEFAULTNAME,
        LABEL,
        HISTORY
    }

    private String path;
    private String showName;
    private Percnode percnode;
    private Percnode parentPercnode;
    private MatchTye matchTye;
    private String historyName;

    public NodeLocateItem(String path, Percnode percnode, Percnode parentPercnode, MatchTye matchTye){
        this.path = path;
        this.percnode = percnode;
        this.parentPercnode = parentPercnode;
        this.matchTye = matchTye;
    }

    public String getPath(){
        return path;
    }

    public String getShowName(){
        // The shown name is the part after the first "-", so "ab-cd-ef" gives "cd-ef". A name
        // without "-" gives indexOf -1 + 1 = 0, which is the whole name. Any other prefix leaves
        // the value null, and it is then looked up again on every call.
        if(showName==null){
            if(path.startsWith("[1]")){
                showName = percnode.getInhertitleName().substring(percnode.getInhertitleName().indexOf("-")+1);
            }
            else if(path.startsWith("[2]")){
                showName = percnode.getInfocatName().substring(percnode.getInfocatName().indexOf("-")+1);
            }
            else if(path.startsWith("[3]")){
                showName = percnode.getSemanticName().substring(percnode.getSemanticName().indexOf("-")+1);
            }
        }
        return showName;
    }
    
    public Date getUpdateTime(){
    	// Reads the timestamp from the node on each call, so it is never cached here.
    	return percnode.getUpdatetime();
    }

    public MatchTye getMatchTye(){
        return matchTye;
    }

    public String getHistoryName(){
        // The full, untrimmed name for the path's prefix; it stays null for any other prefix.
        if(historyName==null){
            if(path.startsWith("[1]")){
                historyName = percnode.getInhertitleName();
            }
            else if(path.startsWith("[2]")){
                historyName = percnode.getInfocatName();
            }
            else if(path.startsWith("[3]")){
                historyName = percnode.getSemanticName();
            }
        }
        return historyName;
    }

    public Percnode getPercnode() {
        return percnode;
    }

    public Percnode getParentPercnode() {
        return parentPercnode;
    }
}
