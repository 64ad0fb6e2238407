/*
 * Adapts a cascading province/city picker, optionally with a detail text field, to the editor
 * contract. Values travel as a JSON string with keys province, city and detail, which setValue
 * renames to the pane's map keys prov, city and detail, and getValue renames back. The finish flag
 * separates loading from editing. Selection and document events set dirty to finish, so events
 * fired while setValue loads data leave the editor clean, and later edits mark it dirty.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.widget.basic.OAreaCascadePane;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AreaCascadeEditor extends OAreaCascadePane implements CommonEditor, CitySelectedListener, DocumentListener {
    /**
     * Stays false while setValue is loading, so the events setData fires are not counted as user
     * edits.
     */
    private boolean finish = false;
    private boolean dirty = false;

    public AreaCascadeEditor() {
        this(false);
    }

    public AreaCascadeEditor(boolean hasDetail) {
        super(hasDetail);
        addCitySelectedListener(this);
        // The detail text is only watched for edits when the pane was built with a detail field.
        if (hasDetail) {
            getTextfieldDetail().getDocument().addDocumentListener(this);
        }
    }

    @Override
    public void setValue(Object data) {
        try {
            this.finish = false;
            // With null, nothing is loaded and the current selection stays. finish is restored so
            // that later edits still count.
            if (data == null) {
                this.finish = true;
                return;
            }
            // The value's string form is parsed as JSON. A parse or lookup failure is logged by
            // the catch, which also sets finish back to true.
            JSONObject mainContent = new JSONObject(data.toString());
            Map<String, String> value = new HashMap<>();
            Object provObj = mainContent.get("province");
            if (provObj != null) {
                value.put("prov", provObj.toString());
            }
            Object cityObj = mainContent.get("city");
            if (cityObj != null) {
                value.put("city", cityObj.toString());
            }
            // detail is only read when the model has a detail field, matching what getValue
            // writes.
            if (getModel().isHasDetail()) {
                Object detailObj = mainContent.get("detail");
                if (detailObj != null) {
                    value.put("detail", detailObj.toString());
                }
            }
            setData(value);
            this.finish = true;
        } catch (Exception ex) {
            this.finish = true;
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    @Override
    public Object getValue() {
        // Produces, for example, {"province":"P","city":"C"} for a pane without detail. If getData
        // fails, the error is logged and the JSON built so far is still returned.
        JSONObject mainContent = new JSONObject();
        try {
            Map<String, String> data = getData();
            mainContent.put("province", data.get("prov"));
            mainContent.put("city", data.get("city"));
            if (getModel().isHasDetail()) {
                mainContent.put("detail", data.get("detail"));
            }
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return mainContent.toString();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void citySelected(CitySelectedEvent cse) {
        // Holds dirty false for events fired during setValue and true for events fired afterwards.
        this.dirty = this.finish;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.dirty = this.finish;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.dirty = this.finish;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.dirty = this.finish;
    }
}
