/*
 * Search field for node locating that creates its own NodeLocateController and sends its events to
 * it. It takes keyboard focus whenever it is shown or the percept frame reports a property change
 * while selected.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class NodeLocateField extends OSearchField {

    private NodeLocateController controller;

    public NodeLocateField() {
        setCaption(UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Input_Caption"));
        this.controller = new NodeLocateController(this);
        this.addSearchFieldListener(controller);
        // PerceptFrame.getPerceptFrame() must already be non-null when this field is built, as it
        // is called here without a check.
        PerceptFrame.getPerceptFrame().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Focus is only requested if the field lacks it, which avoids extra requests on
                // repeated property changes.
                if (PerceptFrame.getPerceptFrame() != null && PerceptFrame.getPerceptFrame().isSelected()
                        && isVisible() && !isFocusOwner()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            requestFocusInWindow();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setVisible(boolean bln) {
        super.setVisible(bln);
        if (bln == true) {
            // Posting the request with invokeLater lets the visibility change settle before focus
            // is requested.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    requestFocusInWindow();
                }
            });
        }


    }
}
