/*
 * Edits a date and time through a datetime widget, taking values in and returning them through a
 * single "yyyy-MM-dd HH:mm:ss" text format. setValue accepts a Date, which is formatted first, or
 * any object's string form. getValue parses the widget text back into a Date. Any block selection
 * change in the widget marks the editor dirty until clearDirty.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.platform.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleDateTimeEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener
{

    private boolean dirty = false;

    public SimpleDateTimeEditor()
    {
        this.addDateTimeSelectListener(this);
    }

    @Override
    public void setValue(Object data)
    {
        if (data == null || data == JSONObject.NULL)
        {
            this.setDate(null);
        } else
        {
            String dateToString = "";
            if (data instanceof Date)
            {
                // A Date is first turned into the same pattern that stringToDate parses, so its
                // value survives a round trip to the second.
                dateToString = dateToString((Date) data);
            } else
            {
                dateToString = data.toString();
            }

            // Text the inherited dateIsEmpty check treats as empty clears the widget, the same as
            // null input.
            if (this.dateIsEmpty(dateToString))
            {
                this.setDate(null);
            } else
            {
                this.setDate(dateToString);
            }
        }
    }

    @Override
    public Object getValue()
    {
        return stringToDate(this.getDate());
    }

    private Date stringToDate(String dateString)
    {
        // A new SimpleDateFormat is made on every call rather than shared. Text that does not fit
        // the pattern is logged at SEVERE and gives null.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            return dateFormat.parse(dateString);
        } catch (ParseException ex)
        {
            Logger.getLogger(SimpleDateTimeEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static String dateToString(java.util.Date dt)
    {
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    @Override
    public boolean isDirty()
    {
        return dirty;
    }

    @Override
    public void blockSelectChange(BlockSelectionEvent bse)
    {
        dirty = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
    }

    @Override
    public void clearDirty()
    {
        this.dirty = false;
    }
}
