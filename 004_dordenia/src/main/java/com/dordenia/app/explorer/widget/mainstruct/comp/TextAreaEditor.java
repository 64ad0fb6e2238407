/*
 * A multi-line text editor whose dirty flag counts only document changes made after the area has
 * gained focus. Programmatic setValue calls before that leave it clean. getValue trims the text,
 * so leading and trailing whitespace is never reported.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;

public class TextAreaEditor extends OTextArea implements CommonEditor
{

    private boolean focus = false;
    private boolean dirty = false;

    @Override
    public void setValue(Object data)
    {
        if (data == null || data == JSONObject.NULL)
        {
            this.setText("");
        } else if (data instanceof String)
        {
            this.setText((String) data);
        } else
        {
            this.setText(String.valueOf(data));
        }
    }

    @Override
    public Object getValue()
    {
        return this.getText().trim();
    }

    @Override
    public boolean isDirty()
    {
        return dirty;
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        super.insertUpdate(e);
        // Each document event replaces dirty with focus rather than OR-ing into it. Before the
        // first focusGained, focus is false and edits leave dirty false.
        dirty = focus;
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        super.removeUpdate(e);
        dirty = focus;
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        super.changedUpdate(e);
        dirty = focus;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        super.focusGained(e);
        focus = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
    }

    /**
     * Focus is set to whether the area has it, so edits typed on in an area that keeps it still
     * count.
     */
    @Override
    public void clearDirty()
    {
        this.dirty = false;
        this.focus = getTextArea().hasFocus();
    }
}
