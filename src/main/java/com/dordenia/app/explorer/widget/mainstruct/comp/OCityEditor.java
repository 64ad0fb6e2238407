/*
 * Edits a city and district pair through a read-only text field. setValue takes a JSONObject with
 * "city" and "district" keys and shows the text built by ProvinceCityUtils. Clicks open a
 * CitySelector whose callback updates both values, the text and the dirty flag. getValue writes
 * the current pair into one JSONObject held for the editor's lifetime and returns that same
 * instance each time.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.widget.bsn.CitySelector;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.apache.commons.lang.StringUtils;

public class OCityEditor extends TextFieldEditor {

    private String city;
    private String district;

    private JSONObject data;


    public OCityEditor(){
        this.init();
    }

    @Override
    public void setValue(Object data) {
        // Null or non-JSONObject input is ignored, keeping the previous city and district.
        if(null == data || !(data instanceof JSONObject)){
            return;
        }
        JSONObject jsonData = (JSONObject)data;

        this.city = jsonData.optString("city");
        this.district = jsonData.optString("district");
        String showText = ProvinceCityUtils.getShowCityDistrict(city, district, "");
        super.setValue(showText);
    }

    @Override
    public Object getValue() {
        try {
            // An empty field, such as after the clear button, resets both values to empty strings
            // before they are written.
            if(StringUtils.isEmpty(this.getText())){
                this.city = "";
                this.district = "";
            }
            this.data.put("city", this.city);
            this.data.put("district", this.district);
        } catch (JSONException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return this.data;
    }

    @Override
    public boolean isDirty() {
        return super.isDirty();
    }

    public void openCitySelector(){
        CitySelector citySelector = new CitySelector();
        citySelector.setSelectorCallBack((citySel, districtSel) -> {
            this.city = citySel;
            this.district = districtSel;
            // Only district is normalised, so a null city is stored as given.
            if(this.district == null){
                this.district = "";
            }
            this.setText(ProvinceCityUtils.getShowCityDistrict(this.city, this.district, ""));
            setDirty(true);
        });
        OISEditorTool.showDialogInDialog(OISEditorTool.getParentFrame(this), citySelector);
    }

    private void init(){
        // Not editable, so the value changes only through the selector or the clear button.
        setEditable(false);
        this.data = new JSONObject();
        this.getModel().setCanClearWhenNotEditable(true);
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point pt = e.getPoint();
                // Clicks on the clear button area return here, so clearing does not also open the
                // selector.
                if(OCityEditor.this.getModel().getClrButtonArea().contains(pt)){
                    return;
                }
                openCitySelector();
            }
        });
    }

}
