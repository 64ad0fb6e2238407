/*
 * A panel with a label and a name-mode contact editor that turns each edit into a "yes" or "no"
 * ActionEvent for its listeners. "yes" means at least one contact is entered and "no" means none.
 * The layout is absolute and is recomputed in setBounds from the global SPACING and COMP_HEIGHT
 * sizes. close() must be called to close the embedded editor.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExportPersonNamePanel extends JPanel implements OContactEditorChangeListener {

    private JLabel label;
    private OContactEditor text;
    /**
     * Registered listeners; null is never added.
     */
    private List<ActionListener> listener;

    public ExportPersonNamePanel() {
        init();
    }

    private void init() {
        listener = new ArrayList<>();
        setOpaque(false);
        // A null layout means children appear only through the positions set in setBounds.
        setLayout(null);

        Font descfont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
        label = new JLabel(UIAdapterUtil.getInstance().getLocalString("ISEditor_BeforeExport_Label_Person"));
        label.setFont(descfont);
        text = new OContactEditor(OContactEditorMode.NAME);
        text.addOContactEditorChangeListener(this);

        this.add(label);
        this.add(text);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        int compH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
        // Example: SPACING 5, COMP_HEIGHT 20 and width 300 place the label at (10,10) and the
        // editor at (10,35), both 280 wide.
        int offsetx = space * 2;
        int offsety = space * 2;
        int contentwidth = width - space * 4;

        label.setBounds(offsetx, offsety, contentwidth, compH);
        offsety += space;
        offsety += compH;
        text.setBounds(offsetx, offsety, contentwidth, compH);
    }

    public void addActionListener(ActionListener listener) {
        if (listener == null) {
            return;
        }
        this.listener.add(listener);

    }

    public void removeActionListener(ActionListener listener) {
        this.listener.remove(listener);

    }

    public void fireActionPerformed(ActionEvent e) {
        // Listeners are notified in reverse order of registration.
        for (int i = listener.size() - 1; i >= 0; i--) {
            listener.get(i).actionPerformed(e);
        }

    }

    public List<OContactItem> getText() {
        return text.getAllContactItems();
    }

    @Override
    public void contactEditorChanged(OContactEditorChangeEvent e) {
        // A null or empty list fires "no", anything else fires "yes", after every edit.
        List<OContactItem> name = getText();
        if (name != null && !name.isEmpty()) {
            fireActionPerformed(new ActionEvent(this, 1, "yes"));

        } else {
            fireActionPerformed(new ActionEvent(this, 1, "no"));

        }
    }
    public void close() {
        text.closeEditor();
    }
    
    
}
