/*
 * Edits a province and city value, plus an optional detail address, that is exchanged as JSON
 * text. setValue parses the JSON and renames its keys to the ones the parent pane's setData
 * expects ("province" becomes "prov"); getValue builds JSON back from getData. The finish flag is
 * false while setValue loads data, so city-selection and document events fired during loading
 * leave dirty false. After loading, any such event sets dirty to true, and it stays true until
 * clearDirty.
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

public class AreaCascadeEditor extends OAreaCascadePane
        implements CommonEditor, CitySelectedListener, DocumentListener {

    /**
     * 数据是否初始化完毕
     */
    private boolean finish = false;

    /**
     * 是否修改
     */
    private boolean dirty = false;

    public AreaCascadeEditor() {
        this(false);
    }
    
    /**
     * hasDetail decides whether the detail text field exists. Only then is a document listener
     * attached, so typing in that field counts as a change; without it, only city selection does.
     */
    public AreaCascadeEditor(boolean hasDetail) {
        super(hasDetail);
        addCitySelectedListener(this);
        if (hasDetail) {
            getTextfieldDetail().getDocument().addDocumentListener(this);
        }
    }

    @Override
    public void setValue(Object data) {
        try {
            // 初始化为false
            finish = false;

            // 如果data为null，原样返回
            if (data == null) {
                // A null value leaves the pane's current data as it is, but still turns change
                // tracking back on.
                finish = true;
                return;
            }
            // The value is read through its toString text, which must be a JSON object; parse
            // errors go to the catch block, which logs them and still restores finish.
            JSONObject mainContent = new JSONObject(data.toString());
            Map<String, String> value = new HashMap();

            Object provObj = mainContent.get("province");
            if (provObj != null) {
                value.put("prov", provObj.toString());
            }

            Object cityObj = mainContent.get("city");
            if (cityObj != null) {
                value.put("city", cityObj.toString());
            }

            // 如果存在详细地址框
            if (getModel().isHasDetail()) {
                Object detailObj = mainContent.get("detail");
                if (detailObj != null) {
                    value.put("detail", detailObj.toString());
                }
            }
            // Events that setData raises arrive while finish is false, so they set dirty to false
            // instead of true.
            this.setData(value);

            // 设置为true
            finish = true;
        } catch (Exception ex) {

            // 发生异常，把finish设为true
            finish = true;
            // Finish is set to true in the catch block as well, so a failed load does not leave
            // later user edits untracked.
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    @Override
    public Object getValue() {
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
        // Always returns JSON text; if getData fails, the log gets the error and the result holds
        // only the keys put before the failure, possibly just "{}".
        return mainContent.toString();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void citySelected(CitySelectedEvent cse) {
        // Copying finish means an event during setValue yields false and a later user action
        // yields true.
        dirty = finish;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        dirty = finish;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        dirty = finish;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        dirty = finish;
    }
}
