/*
 * Shows a component above the window through an ODialogGlassPane, either by handing it straight to
 * the pane or by placing it on a null-layout panel sized to the screen minus the taskbar height.
 * The virtual-screen variants use VitualCoverPanel, which paints a screen capture behind the
 * component. Each path hides the glass pane before swapping its content and shows it again
 * afterwards, with revalidate and repaint in between so the new content is laid out and painted.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODialogGlassPane;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class AWTDialogHelper {

    private static final UIAdapterUtil UI_ADAPTER = UIAdapterUtil.getInstance();

    public static void showDialog(final ODialogGlassPane glassPane, final Component dialog) {
        glassPane.setVisible(false);

        // The cast requires dialog to be a JComponent; any other Component throws
        // ClassCastException.
        glassPane.setComponent((JComponent) dialog);

        dialog.setVisible(true);
        glassPane.setVisible(true);
    }

    public static void showDialog(final ODialogGlassPane glassPane, final Component dialog, boolean customizeLoc) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height - UI_ADAPTER.getGlobalBaseSize("TASKBAR_HEIGHT");
        JPanel container = new JPanel();
        // With no layout manager the dialog keeps the bounds it already has inside the transparent
        // container.
        container.setLayout(null);
        container.setOpaque(false);
        container.setSize(width, height);
        container.add(dialog);
        glassPane.setVisible(false);
        glassPane.setPanel(container);
        glassPane.revalidate();
        glassPane.repaint();
        glassPane.setVisible(true);

    }

    public static void showDialogOnVirtualScreen(final ODialogGlassPane glassPane, final Component dialog) {
        VitualCoverPanel coverPane = createVirtualPane();
        coverPane.setComp(dialog, false);
        glassPane.setVisible(false);
        glassPane.setPanel(coverPane);
        glassPane.revalidate();
        glassPane.repaint();
        glassPane.setVisible(true);
    }

    public static void showDialogOnVirtualScreen(final ODialogGlassPane glassPane, final Component dialog,
            boolean customizeLoc) {
        VitualCoverPanel coverPane = createVirtualPane();
        coverPane.setComp(dialog, customizeLoc);
        glassPane.setVisible(false);
        glassPane.setPanel(coverPane);
        glassPane.revalidate();
        glassPane.repaint();
        glassPane.setVisible(true);
    }

    public static VitualCoverPanel createVirtualPane() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height - UI_ADAPTER.getGlobalBaseSize("TASKBAR_HEIGHT");
        BufferedImage img = null;
        try {
            // Captures the screen from (0,0) over the same width and height as the panel; if Robot
            // throws AWTException the image stays null.
            img = new Robot().createScreenCapture(new Rectangle(width, height));
        } catch (AWTException ex) {
        }
        return new VitualCoverPanel(img, width, height);
    }

    public static class VitualCoverPanel extends JPanel {

        private BufferedImage img;
        private Component dialog;
        private Component container;

        public VitualCoverPanel(BufferedImage img) {
            this.setLayout(null);
            this.img = img;
        }

        public VitualCoverPanel(BufferedImage img, int width, int height) {
            this.setLayout(null);
            // Sizing the panel here is what lets setComp center against real dimensions.
            this.setSize(width, height);
            this.img = img;
        }

        public VitualCoverPanel(Component container) {
            this.setLayout(null);
            this.container = container;

            // Paints container into an offscreen image once; a container with zero width or height
            // makes the BufferedImage constructor throw IllegalArgumentException.
            img = new BufferedImage(container.getWidth(), container.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            this.container.paint(img.getGraphics());

        }

        public void setComp(Component comp, boolean customizeLoc) {
            dialog = comp;
            if (!customizeLoc) {
                // Centers using the panel's current size: a 400×300 dialog on a 1920×1040 panel
                // lands at (760, 370).
                dialog.setLocation((this.getWidth() - comp.getWidth()) / 2, (this.getHeight() - comp.getHeight()) / 2);
            }
            add(dialog);
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D gtd = (Graphics2D) g;
            // Stretches the captured image over the whole panel.
            gtd.drawImage(img, 0, 0, getWidth(), getHeight(), null);

        }
    }
}
