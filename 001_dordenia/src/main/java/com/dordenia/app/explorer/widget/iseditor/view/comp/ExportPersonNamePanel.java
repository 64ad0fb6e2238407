/*
 * Collects the exporter's name before a batch export. It listens to its own text field's document,
 * and after every edit it notifies registered ActionListeners with the command "yes" when the text
 * is non-blank and "no" otherwise. A caller can use this to enable or disable its confirm step.
 * Layout is absolute, so children are positioned only in setBounds, and getText returns the
 * entered name.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * 批量导出之前弹出导出人信息面板
 */

public class ExportPersonNamePanel extends JPanel implements DocumentListener {
    //指示Label
    private JLabel label;
    private OTextField text;

    /**
     * Listeners are kept in registration order and notified in reverse order.
     */
    private List<ActionListener> listener;

    public ExportPersonNamePanel() {
        init();
    }

    private void init() {
        listener = new ArrayList<ActionListener>();
        this.setOpaque(false);
        // With no layout manager, the label and field stay unsized until setBounds runs.
        this.setLayout(null);

        Font descfont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
        label = new JLabel(UIAdapterUtil.getInstance().getLocalString("ISEditor_BeforeExport_Label_Person"));
        label.setFont(descfont);
        text = new OTextField();
        text.getDocument().addDocumentListener(this);

        this.add(label);
        this.add(text);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        int compH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
        int offsetx = 2 * space;
        int offsety = 2 * space;
        // Leaves a margin of two spacing units on each side. For example, width 300 and space 5
        // give a content width of 280, with the label at y 10 and the field at y 15 + compH.
        int contentwidth = width - 4 * space;
        label.setBounds(offsetx, offsety, contentwidth, compH);
        offsety += space;
        offsety += compH;
        text.setBounds(offsetx, offsety, contentwidth, compH);
    }

    public void addActionListener(ActionListener l) {
        // Null listeners are ignored, so fireActionPerformed never calls through null.
        if (l == null) {
            return;
        }
        listener.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listener.remove(l);
    }

    public void fireActionPerformed(ActionEvent e) {
        // Walks from the last listener to the first, so the most recently added listener hears the
        // event first.
        for (int i = listener.size() - 1; i >= 0; i--) {
            listener.get(i).actionPerformed(e);
        }
    }

    /**
     * Insertions, removals and attribute changes all re-check the whole text.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        handlePersonName(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        handlePersonName(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        handlePersonName(e.getDocument());
    }

    private void handlePersonName(Document doc){
        try{
            String name = doc.getText(0,doc.getLength());
            // Whitespace-only input counts as empty and yields "no". Both commands use event id 1.
            if(name != null && !name.trim().isEmpty())
                fireActionPerformed(new ActionEvent(this,1,"yes"));
            else
                fireActionPerformed(new ActionEvent(this,1,"no"));
        }catch (BadLocationException ex){
            // On a read failure the error is logged and no event is fired.
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns the text as typed, without trimming.
     */
    public String getText(){
        return text.getText();
    }
}
