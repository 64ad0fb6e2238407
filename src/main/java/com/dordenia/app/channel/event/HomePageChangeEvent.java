/*
 * Mutable event pairing a HomePageType with a JComponent for HomePageChangeListener.pageChange;
 * the constructor sets both, and setters can replace either one.
 */
package com.dordenia.app.channel.event;

import javax.swing.JComponent;

public class HomePageChangeEvent {

    private HomePageType type;

    private JComponent referencePanel;

    public HomePageChangeEvent(HomePageType type, JComponent referencePanel){

        this.type = type;
        this.referencePanel = referencePanel;
    }

    public JComponent getReferencePanel() {

        return referencePanel;
    }

    public void setReferencePanel(JComponent referencePanel) {

        this.referencePanel = referencePanel;
    }

    public HomePageType getType() {

        return type;
    }

    public void setType(HomePageType type) {

        this.type = type;
    }

    @Override
    public String toString() {
        // Reports the type and only the simple class name of referencePanel, which must be
        // non-null when this is called.
        return "HomePageChangeEvent{" +
                "type=" + type +
                "referencePanel=" + referencePanel.getClass().getSimpleName() +
                '}';
    }
}
