/*
 * Holds the state of one tab for an InfoSnippet: which kind of tab it is, the snippet and its id,
 * an optional time period, and a display title built once in the constructor.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;

public class OISTabMoreModel {
    public enum MoreTabCode{
        PROP,
        USAGE,
        TRACE,
        VERSION
    };

    private InfoSnippet info;
    private MoreTabCode tabCode;
    private String isid;
    private String title;
    /**
     * Stays null until setTimePeriod is called, because the constructor never sets it.
     */
    private TimePeriod timePeriod;

    public OISTabMoreModel(MoreTabCode tabCode, InfoSnippet info){
        this.tabCode = tabCode;
        // The id is copied here, so a later setInfo or setIsid changes one without the other.
        this.isid = info.getId();
        this.info = info;

        title = InfoSnippetHelper.getLocalTitleByInfo(info);
        Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(info);
        // A serial of null or zero adds nothing; a title "Pump" with serial 3 becomes "Pump_3".
        if(serialnoByInfo != null && serialnoByInfo != 0){
            title += ("_" + String.valueOf(serialnoByInfo));
        }

        String versionByInfo = InfoSnippetHelper.getVersionByInfo(info);
        // The version goes after the serial, so "Pump_3" with version "2" gives "Pump_3_V2".
        if(versionByInfo != null && !versionByInfo.isEmpty()){
            title += ("_V" + versionByInfo);
        }
    }

    public InfoSnippet getInfo() {
        return info;
    }

    public void setInfo(InfoSnippet info) {
        this.info = info;
    }

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    public MoreTabCode getTabCode() {
        return tabCode;
    }

    public void setTabCode(MoreTabCode tabCode) {
        this.tabCode = tabCode;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * The title is never recomputed, even after setInfo swaps the snippet.
     */
    public String getTitle() {
        return title;
    }
}
