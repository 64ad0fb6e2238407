/*
 * Panel that hosts a CommuPane and hands it any Map value. getValue returns the last map it was
 * given, and the editor never reports a change. stateChanged enables the pane, and mouse listeners
 * are passed through to it.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class CommuEditor extends BasePanel implements CommonEditor, ChangeListener {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    
    protected static final Logger logger = OriLog.getLogger(CommuEditor.class);
    
    private CommuPane commuPane;
    
    private Map<String,Object> dataMap;
    
    public CommuEditor() {
        setLayout(new BorderLayout());
        setBackground(adapterUtil.getGlobalColor("WHITE"));
        
        commuPane = new CommuPane();
        add(commuPane, BorderLayout.CENTER);
    }
    
    @Override
    public void setValue(Object data) {
        // Null or non-Map values are ignored, so both the stored map and the pane keep their
        // previous content.
        if (data != null && data instanceof Map) {
            dataMap = (Map<String, Object>) data;
            commuPane.setValue(dataMap);
        }
    }

    @Override
    public Object getValue() {
        // Returns the same map object that setValue stored, or null before any Map has been set.
        return dataMap;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void clearDirty() {
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Any change event turns the pane's enable flag on; nothing in this class turns it off
        // again.
        commuPane.setEnableFlag(true);
    }

    public void addListener(MouseListener l) {
        // Listeners go straight to the inner pane, so mouse events on it reach them rather than
        // this outer panel.
        commuPane.addListener(l);
    }
    
    public void removeListener(MouseListener l) {
        commuPane.removeListener(l);
    }
}
