/*
 * A panel that hosts a CommuPane and passes its map value straight through: setValue hands the map
 * to the pane, and getValue returns the same map reference. The panel never reports itself dirty.
 * Mouse listeners and the border color are forwarded to the pane, and any change event enables it.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 沟通式编辑器
 */
public class CommuEditor extends BasePanel implements CommonEditor, ChangeListener {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    protected static final Logger logger = OriLog.getLogger(CommuEditor.class);
    private CommuPane commuPane;
    private Map<String, Object> dataMap;
    private Color borderColor;

    public CommuEditor() {
        setLayout(new BorderLayout());
        this.setBackground(adapterUtil.getGlobalColor("WHITE"));
        commuPane = new CommuPane();
        add(commuPane, BorderLayout.CENTER);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object data) {
        // Null and non-map values are ignored, so the previous map stays in place.
        if (data != null && data instanceof Map) {
            dataMap = (Map<String, Object>) data;
            commuPane.setValue(dataMap);
        }
    }

    @Override
    public Object getValue() {
        // Returns the very map given to setValue, not a copy, so changes to it are visible to the
        // caller.
        return dataMap;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void clearDirty() {
    }

    public void addListener(MouseListener l) {
        commuPane.addListener(l);
    }

    public void removeListener(MouseListener l) {
        commuPane.removeListener(l);
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Any change event enables the pane; the event's content is not examined.
        commuPane.setEnableFlag(true);
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        // The color is kept here for the getter and also pushed to the pane, which draws it.
        commuPane.setBorderColor(borderColor);
    }
}
