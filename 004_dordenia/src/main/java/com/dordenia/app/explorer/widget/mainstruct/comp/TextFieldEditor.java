/*
 * A single-line text editor that marks itself dirty and notifies OInputChangeListeners only for
 * document changes made while focus is set. The overridden setText clears focus during non-empty
 * programmatic writes, so setValue and menu picks do not count as edits. Listeners arrive through
 * addLayoutTplListener, which registers input-change and key listeners at most once each. setDirty
 * lets outside code force the flag. autoTipVal collects suggestion strings that are kept but not
 * read anywhere in this class.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.DocumentEvent;

public class TextFieldEditor extends OTextField implements CommonEditor,
        KeyListener, ActionListener, IExternalSetDirtyEditor
{

    private boolean focus = false;
    private boolean dirty = false;
    private List<String> autoTipVal;
    private List<OInputChangeListener> listInputListener;

    public TextFieldEditor()
    {
        init();
    }

    private void init()
    {
        listInputListener = new ArrayList<OInputChangeListener>();
    }

    public void addOInputChangeListener(OInputChangeListener listener)
    {
        if (listener == null)
        {
            return;
        }
        listInputListener.add(listener);
    }

    public void removeOInputChangeListener(OInputChangeListener listener)
    {
        if (listInputListener == null)
        {
            return;
        }
        listInputListener.remove(listener);
    }

    public List<OInputChangeListener> getOInputChangeListenerList()
    {
        return listInputListener;
    }

    public void fireInputChanged(OInputChangeEvent e)
    {
        if (listInputListener == null || e == null)
        {
            return;
        }

        // Iterates the live list by index in registration order. A listener that adds or removes
        // listeners during the call changes which ones are reached.
        for (int i = 0; i < listInputListener.size(); i++)
        {
            listInputListener.get(i).inputChanged(e);
        }
    }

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

    public void addAutoTipVal(String val)
    {
        // The list is created lazily, so clearAutoTip is a no-op until a value has been added.
        if (autoTipVal == null)
        {
            autoTipVal = new ArrayList<String>();
        }
        autoTipVal.add(val);
    }

    public void addAutoTipVal(List<String> val)
    {
        if (autoTipVal == null)
        {
            autoTipVal = new ArrayList<String>();
        }
        autoTipVal.addAll(val);
    }

    public void clearAutoTip()
    {
        if (autoTipVal != null)
        {
            autoTipVal.clear();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof JMenuItem)
        {
            // Goes through the overridden setText, so non-empty menu text is applied with focus
            // false. Its document events set dirty to false and fire no input change.
            this.setText(((JMenuItem) e.getSource()).getText());
        }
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
        // A change with focus false clears dirty, and one with focus true sets it. Listeners fire
        // only in the second case.
        dirty = focus;

        if (focus)
        {
            this.fireInputChanged(new OInputChangeEvent(this, e));
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        super.removeUpdate(e);
        dirty = focus;

        if (focus)
        {
            this.fireInputChanged(new OInputChangeEvent(this, e));
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        super.changedUpdate(e);
        dirty = focus;

        if (focus)
        {
            this.fireInputChanged(new OInputChangeEvent(this, e));
        }
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        super.focusGained(e);
        this.focus = true;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        super.focusLost(e);
        focus = false;
    }

    @Override
    public void setText(String t)
    {
        // Null or empty text keeps the current focus, so clearing the field while focused marks it
        // dirty. Non-empty text is written with focus false and then leaves focus true whatever it
        // was before. For example, setValue("abc") before any focus stays clean, but the next
        // typed change marks the editor dirty.
        if (t == null || t.isEmpty())
        {
            super.setText(t);
        } else
        {
            focus = false;
            super.setText(t);
            focus = true;
        }
    }

    @Override
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
        if (listener == null)
        {
            return;
        }
        // A listener that implements both interfaces is registered in both roles. The contains
        // checks stop duplicates when the same template listener is passed again.
        if (listener instanceof OInputChangeListener)
        {
            OInputChangeListener input = (OInputChangeListener) listener;
            if (!this.getOInputChangeListenerList().contains(input))
            {
                this.addOInputChangeListener(input);
            }
        }

        if (listener instanceof KeyListener)
        {
            KeyListener key = (KeyListener) listener;
            if (!Arrays.asList(this.getKeyListeners()).contains(key))
            {
                this.addKeyListener(key);
            }
        }
    }

    @Override
    public void clearDirty()
    {
        this.dirty = false;
        // focusLost normally keeps focus in step. This re-reads the real state, because setText
        // may have left focus true on an unfocused field.
        this.focus = hasFocus();
    }
}
