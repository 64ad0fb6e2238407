/*
 * A panel that lays out a text field and a "..." button by hand, and edits a plain string held in
 * the field. The field's document and focus events feed back into this editor. Dirty is set only
 * for changes made after the field has gained focus. The button is exposed through getBtn so other
 * code can attach its action. This class does not handle its clicks.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextVersionEditor extends JPanel implements CommonEditor, DocumentListener, FocusListener
{

    private boolean focus = false;
    private boolean dirty = false;
    private OTextField textfield;
    private OButtonEx btn;
    private int widthBtn;
    private int space;

    public TextVersionEditor()
    {
        init();
    }

    private void init()
    {
        this.setOpaque(false);
        this.setLayout(null);

        textfield = new OTextField();
        textfield.getDocument().addDocumentListener(this);
        textfield.addFocusListener(this);

        btn = new OButtonEx("...", OButtonExModel.ButtonLevel.OTHER,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        // The button width is the pixel width of "..." in the button font plus one spacing unit on
        // each side.
        widthBtn = UIAdapterUtil.getInstance().getStringW(btn.getBtnFont(), "...") + space * 2;
        add(textfield);
        add(btn);
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        // The field takes the width left after the button and two spacing units. Example: w 200,
        // space 8, text width 12 gives widthBtn 28, a field width of 156 and button x 164. That
        // leaves one spacing unit on each side of the button, which is centred vertically by
        // offsety.
        textfield.setBounds(0, 0, w - widthBtn - space * 2, h);
        int heightBtn = btn.getDefaultSize().height;
        int offsety = (h - heightBtn) / 2;
        btn.setBounds(w - widthBtn - space, offsety, widthBtn, heightBtn);
        revalidate();
        repaint();
    }

    public OButtonEx getBtn()
    {
        return btn;
    }

    public OTextField getTextfield()
    {
        return textfield;
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        // Programmatic setValue writes before the field has ever gained focus clear dirty, and
        // focusLost never resets focus.
        dirty = focus;
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        dirty = focus;
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        dirty = focus;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        focus = true;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
    }

    @Override
    public void setValue(Object data)
    {
        if (data == null || data == JSONObject.NULL)
        {
            this.textfield.setText("");
        } else
        {
            this.textfield.setText(data.toString());
        }
    }

    @Override
    public Object getValue()
    {
        // Returned untrimmed, so surrounding whitespace is kept, unlike the text editors that
        // trim.
        return this.textfield.getText();
    }

    @Override
    public boolean isDirty()
    {
        return this.dirty;
    }

    @Override
    public void clearDirty()
    {
        this.dirty = false;
        // Focus is reset as well unless the field still holds it, so programmatic setValue calls
        // stay clean until the field is focused again.
        this.focus = textfield.isFocusOwner();
    }
}
