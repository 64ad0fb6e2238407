/*
 * Builds the content of the migration window: an intro text, a percentage label, a progress bar, a
 * detail label, a reminder line, and two buttons below a one-pixel separator. All text, fonts and
 * colors come from the global UI tables. The migration thread calls setProgress and setDetail, and
 * the frame wires up the two buttons through their getters. A private layout manager places each
 * child with absolute bounds, recomputed from the panel size and the label font height.
 */
package com.dordenia.framework.launch.datamigrate;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DataMigrateProcessPane extends JPanel {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private OProgressBar progressBar;

    private JTextArea migrateInfo;
    private JLabel progressLabel;
    private JLabel detailLabel;
    private JLabel reminderLabel;

    private OButtonEx minBtn;
    private OButtonEx cancelBtn;

    private JPanel sepLine;

    public DataMigrateProcessPane(){
        setOpaque(false);

        // Line wrap lets the intro text fill the two-line-high area the layout gives it. Making it
        // read-only keeps it from being edited.
        migrateInfo = new JTextArea(adapterUtil.getGlobalString("Launch_DataMigrate_Kind_Msg"));
        migrateInfo.setLineWrap(true);
        migrateInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        migrateInfo.setEditable(false);

        progressLabel = new JLabel();
        progressLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));

        progressBar = new OProgressBar();
        progressBar.getUIModel().setBorderColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        progressBar.setHasBorder(true);

        detailLabel = new JLabel();
        detailLabel.setText(adapterUtil.getGlobalString("Launch_DataMigrate_ProDetail_Msg"));
        detailLabel.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));

        reminderLabel = new JLabel();
        reminderLabel.setText(adapterUtil.getGlobalString("Launch_DataMigrate_ProReminder_Msg"));
        reminderLabel.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));

        minBtn = new OButtonEx(adapterUtil.getGlobalString("Launch_DataMigrate_MinButton_Text"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        cancelBtn = new OButtonEx(adapterUtil.getGlobalString("Launch_DataMigrate_CancelButton_Text"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        sepLine = new JPanel();
        sepLine.setOpaque(true);
        sepLine.setBackground(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));

        // The custom layout ignores the order of the add calls and any constraint names; it places
        // each child through its field.
        setLayout(new DataMigrateLayout());

        add(migrateInfo);
        add(progressLabel);
        add(progressBar);
        add(detailLabel);
        add(reminderLabel);
        add(minBtn);
        add(cancelBtn);
        add(sepLine);
    }

    public OProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * count goes to the bar, which measures it against the total the migration thread set. text is
     * the percentage already computed by the caller, so count 3 with text "37" shows the rate
     * message followed by 37%.
     */
    public void setProgress(int count, String text){
        progressLabel.setText(adapterUtil.getGlobalString("Launch_DataMigrate_ProRate_Msg") + text + "%");

        progressBar.setProgress(count);
        progressBar.repaint();
    }

    /**
     * The fixed prefix is rebuilt on each call, so each call replaces the previous detail rather
     * than adding to it.
     */
    public void setDetail(String text){
        detailLabel.setText(adapterUtil.getGlobalString("Launch_DataMigrate_ProDetail_Msg") + text);
    }

    public OButtonEx getCancelBtn() {
        return cancelBtn;
    }

    public OButtonEx getMinBtn() {
        return minBtn;
    }

    /**
     * Uses absolute placement: the add and remove hooks do nothing and the size queries return
     * null. The window size is set explicitly by the frame.
     */
    private class DataMigrateLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return null;
        }

        public Dimension minimumLayoutSize(Container parent) {
            return null;
        }

        /**
         * Rows are stacked from the top using multiples of fontHeight and 5-pixel steps, each
         * inset 10 pixels on both sides. With fontHeight 17 the intro text is at y=10 with height
         * 34, the rate label at y=59, the bar at y=81 with height 10, the detail label at y=90 and
         * the reminder at y=120.
         */
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            int fontHeight = progressLabel.getFontMetrics(progressLabel.getFont()).getHeight();
            int spaceX = 10;
            int spaceY = 5;

            migrateInfo.setBounds(spaceX, spaceY * 2, width - spaceX * 2, fontHeight * 2);

            progressLabel.setBounds(spaceX, spaceY * 5 + fontHeight * 2, width - spaceX * 2, fontHeight);

            progressBar.setBounds(spaceX, spaceY * 5 + fontHeight * 3 + 5, width - spaceX * 2, 10);

            detailLabel.setBounds(spaceX, spaceY * 4 + fontHeight * 4 + 2, width - spaceX * 2, fontHeight);

            reminderLabel.setBounds(spaceX, spaceY * 7 + fontHeight * 5, width - spaceX * 2, fontHeight);

            // Buttons are sized from their own text and anchored bottom-right: cancel sits 10
            // pixels from the right edge and 10 above the bottom, and minimize sits 10 pixels to
            // its left. Longer text therefore makes them grow leftward.
            int cancelBtnWith = adapterUtil.getButtonW("FUNCTION", cancelBtn.getFont(), cancelBtn.getText());
            int cancelBtnHeight = adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
            cancelBtn.setBounds(width - cancelBtnWith - spaceX, height - cancelBtnHeight - spaceY * 2, cancelBtnWith, cancelBtnHeight);

            int minBtnWith = adapterUtil.getButtonW("FUNCTION", minBtn.getFont(), minBtn.getText());
            int minBtnHeight = adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
            minBtn.setBounds(width - cancelBtnWith - minBtnWith - spaceX * 2, height - minBtnHeight - spaceY * 2, minBtnWith, minBtnHeight);

            // The separator spans the full width at one pixel high, 10 pixels above the top edge
            // of the buttons (height minus button height minus 20).
            sepLine.setBounds(0, height - minBtnHeight - spaceY * 4, width, 1);
        }
    }
}
