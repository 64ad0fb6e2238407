/*
 * Adapts the lesson-group widget to the generic editor interfaces. setValue unpacks a keyed map
 * into setData, and getValue returns getData. A listener is registered only when it meets three
 * conditions, and height changes from layout are announced to TableLayoutManager.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.OLessonGroup;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.mainstruct.event.LessonSupport;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OLessonGroupEditor extends OLessonGroup implements  CommonEditor, IAutoEditor , LessonSupport{

    @Override
    public void setValue(Object data) {
        // Input that is not a HashMap, including null, is ignored. A missing key passes null to
        // setData, and a value of the wrong type throws ClassCastException at its cast.
        if (data != null && data instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) data;
            ArrayList<Lesson> lessons = (ArrayList<Lesson>) map.get("lessons");
            ArrayList<SchoolTimeTable> schoolTimeTables = (ArrayList<SchoolTimeTable>) map.get("schooltimetables");
            Integer maxLessonNum = (Integer) map.get("maxlessonnum");
            Integer schoolWeekNum = (Integer) map.get("schoolweeknum");
            String learnPeriod = (String) map.get("learnperiod");
            setData(lessons, schoolTimeTables, maxLessonNum, schoolWeekNum, learnPeriod);
        }
    }
    @Override
    public Object getValue() {
        return getData();
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener is added only once, and only if eventType names a method of
        // PropertyChangeListener.
        if (listener instanceof PropertyChangeListener
                && !(Arrays.asList(getPropertyChangeListeners())).contains((PropertyChangeListener)listener)
                && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
            addPropertyChangeListener((PropertyChangeListener)listener);
        }
    }

    /**
     * While visible, the height comes from calculateHeight. A change is reported to
     * TableLayoutManager as "<name>_height" with the difference as new value.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        int oldHeight = getHeight();
        if (isVisible()) {
            // The caller's height is discarded while visible, so the component cannot be sized
            // below or above its content.
            height = calculateHeight();
        }
        super.setBounds(x, y, width, height);

        if (height != oldHeight) {
            // With an old height of 100 and a computed height of 140, the event carries old value
            // 0 and new value 40.
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this, getName() + "_" + "height", 0,
                    height - oldHeight));
        }
    }
}
