/*
 * Holds the selected time granularity for the time scale and notifies registered ChangeListeners
 * each time it is set, giving each a TimeScaleChangeEvent that carries the new value. It also
 * builds an ordered map from localized labels to the five granularities, YEAR through TILE, for
 * use as display choices. Construction falls back to WEEK when no granularity, or null, is given.
 */
package com.dordenia.app.timeflow.client.comp.timescale;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.event.ChangeListener;

public class TimeScaleModel
{
    private UIAdapterUtil adapter; 

    /**
     * Keys are the localized label texts, kept in the order YEAR, MONTH, WEEK, DAY, TILE. If two
     * labels resolved to the same text, the later put would replace the value but keep the first
     * position.
     */
    private LinkedHashMap<String, TimeGranularity> granularityMap;

    private TimeGranularity curGranularity;
    
    protected List<ChangeListener> listeners;
    
    public TimeScaleModel()
    {
        this(TimeGranularity.WEEK);
    }
    public TimeScaleModel(TimeGranularity tg)
    {
        this.curGranularity = tg;
        
        if(this.curGranularity == null)
        {
            this.curGranularity = TimeGranularity.WEEK;
        }
        
        initModel();
    }
    
    /**
     * 初始化模型
     */
    private void initModel()
    {
         adapter = UIAdapterUtil.getInstance();
        
         granularityMap = new LinkedHashMap<>();
         
         granularityMap.put(adapter.getLocalString("TimeFlow_View_Label_Year"), TimeGranularity.YEAR);
         granularityMap.put(adapter.getLocalString("TimeFlow_View_Label_Month"), TimeGranularity.MONTH);
         granularityMap.put(adapter.getLocalString("TimeFlow_View_Label_Week"), TimeGranularity.WEEK);
         granularityMap.put(adapter.getLocalString("TimeFlow_View_Label_Day"), TimeGranularity.DAY);
         granularityMap.put(adapter.getLocalString("TimeFlow_View_Label_Tile"), TimeGranularity.TILE);
         
         listeners = new ArrayList<>();
    }
    
    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }
    
    public void fireStateChanged()
    {
        // Builds a fresh event for each listener, all carrying the same current granularity.
        // Adding or removing a listener from inside stateChanged can make this ArrayList iteration
        // throw ConcurrentModificationException.
        for(ChangeListener listener : listeners)
        {
            TimeScaleChangeEvent e = new TimeScaleChangeEvent(this, curGranularity);
            listener.stateChanged(e);
        }
    }

    public TimeGranularity getCurGranularity()
    {
        return curGranularity;
    }

    public void setCurGranularity(TimeGranularity curGranularity)
    {
        // Unlike the constructor, there is no WEEK fallback here: a null is stored and sent on.
        // Listeners are notified even when the value is unchanged.
        this.curGranularity = curGranularity;
        
        fireStateChanged();
    }

    /**
     * Returns the live map rather than a copy.
     */
    public LinkedHashMap<String, TimeGranularity> getGranularityMap()
    {
        return granularityMap;
    }

}
