/*
 * A checker is given a node id, attachment snippets and the snippet to save through its setters,
 * then startCheck returns a boolean, and resolutionConflict acts per InfoResolutionType, whose
 * data and flags the two maps expose.
 */
package com.dordenia.app.explorer.event;

import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;

import java.util.List;
import java.util.Map;

public interface InfoSaveChecker {
    void setNodeid(String nodeid);

    void setAttachCheckInfos(List<InfoSnippet> attachCheckInfos);

    void setInfoSave(InfoSnippet infoSave);

    boolean startCheck();

    boolean resolutionConflict(InfoResolutionType resolutionType);

    Map<InfoResolutionType, Object> getMapResolutionData();

    Map<InfoResolutionType, Boolean> getMapResolutionType();

}
