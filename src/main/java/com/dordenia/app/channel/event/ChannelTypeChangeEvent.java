/*
 * Carries either a type string or a SortCondition, chosen by which constructor is used; the other
 * field stays null, and nothing reassigns either one afterwards.
 */
package com.dordenia.app.channel.event;

import com.dordenia.app.channel.model.SortCondition;

public class ChannelTypeChangeEvent {

    private String changedType;
    
    private SortCondition sortConditon;
    
    public ChannelTypeChangeEvent(String newType){
        
        changedType = newType;
    }

    /**
     * Leaves changedType null.
     */
    public ChannelTypeChangeEvent(SortCondition sortConditon) {

        this.sortConditon = sortConditon;
    }
    public String getChangedType() {
        
        return changedType;
    }

    public SortCondition getSortConditon() {
    
        return sortConditon;
    }
    
    
}
