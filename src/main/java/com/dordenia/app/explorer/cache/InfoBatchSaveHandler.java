package com.dordenia.app.explorer.cache;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups a batch of snippets by node id, so each lookup only scans snippets from the same node.
 */
public class InfoBatchSaveHandler {
    private Map<String, List<InfoSnippet>> mapCache;
    private List<InfoSnippet> listInfo;
    
    public InfoBatchSaveHandler(List<InfoSnippet> listInfo) {
        this.listInfo = listInfo;
        // The index is built once here. Later changes to listInfo are not seen.
        transferInfoList();
    }
    
    private void transferInfoList() {
        mapCache = new HashMap<String, List<InfoSnippet>>();
        InfoSnippet info = null;
        for (int i = 0; i < listInfo.size(); i++) {
            info = listInfo.get(i);
            // Snippets keep their list order within each node.
            List<InfoSnippet> infos = mapCache.get(info.getNodeid());
            if (infos == null) {
                infos = new ArrayList<InfoSnippet>();
                infos.add(info);
                mapCache.put(info.getNodeid(), infos);
            } else {
                infos.add(info);
            }
        }
    }
    
    /**
     * Returns null when the node has no snippets at all, and an empty list when it has some but
     * none match.
     */
    public List<InfoSnippet> selectInfo(InfoSnippet info) {
        List<InfoSnippet> infos = mapCache.get(info.getNodeid());
        if (infos == null) {
            return null;
        }
        List<InfoSnippet> ret = new ArrayList<InfoSnippet>();
        for (int i = 0; i < infos.size(); i++) {
            InfoSnippet infoSelect = infos.get(i);
            if (getSelectId(info).equals(getSelectId(infoSelect))) {
                ret.add(infoSelect);
            }                
        }
        return ret;
    }
    
    public List<InfoSnippet> selectInfoByLocaltitle(InfoSnippet info) {
        List<InfoSnippet> infos = mapCache.get(info.getNodeid());
        if (infos == null) {
            return null;
        }
        List<InfoSnippet> ret = new ArrayList<InfoSnippet>();
        for (int i = 0; i < infos.size(); i++) {
            InfoSnippet infoSelect = infos.get(i);
            if (getSelectLocaltitle(info).equals(getSelectLocaltitle(infoSelect))) {
                ret.add(infoSelect);
            }                
        }
        return ret;
    }
    
    /**
     * Key built by joining the parts with a NUL character between each. For example, node "n1",
     * title "T", serial "2" and version "3" give "n1\0T\02\03".
     */
    private String getSelectId(InfoSnippet info)
    {
        StringBuilder ret = new StringBuilder();
        ret.append(info.getNodeid());
        ret.append('\u0000');
        ret.append(InfoSnippetHelper.getLocalTitleByInfo(info));
        ret.append('\u0000');
        ret.append(InfoSnippetHelper.getSerialnoByInfo(info));
        ret.append('\u0000');
        ret.append(InfoSnippetHelper.getVersionByInfo(info));
        return ret.toString();
    }
    
    /**
     * Leaves out serial number and version, so every version of a title in the node matches.
     */
    private String getSelectLocaltitle(InfoSnippet info)
    {
        StringBuilder ret = new StringBuilder();
        ret.append(info.getNodeid());
        ret.append(InfoSnippetHelper.getLocalTitleByInfo(info));
        return ret.toString();
    }
}
