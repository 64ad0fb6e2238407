/*
 * Draws a rounded bar split into equal cells, one per entry of the model's granularity map in the
 * map's iteration order, and fills the cell of the current granularity solidly and the hovered
 * cell half-transparently. Painting and hit-testing both use cells(), so a click or move maps to
 * the same cell that was drawn. A click picks the granularity at that cell's index and sets it on
 * the model only when it differs. The ScaleUI inner class reads the model and this component's
 * size, font and VIP flag.
 */
package com.dordenia.app.timeflow.client.comp.timescale;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * <p>
 * Description: [刻度尺: the row of scales (year, month, week, day, tiles) above the time area; a click
 * picks one, and the model tells its listeners. Unpaid users see the VIP mark on the scales.]
 * </p>
 */
public class OTimeScale extends JComponent {

    private final TimeScaleModel model;

    private boolean showVip;

    public OTimeScale(TimeGranularity granularity) {
        model = new TimeScaleModel(granularity);
        setOpaque(false);
        setUI(new ScaleUI());
        // The same controller object is registered for both plain mouse events and motion events.
        TimeScaleController controller = new TimeScaleController(this);
        addMouseListener(controller);
        addMouseMotionListener(controller);
    }

    public TimeScaleModel getModel() {
        return model;
    }

    public ScaleUI getUI() {
        return (ScaleUI) ui;
    }

    /**
     * Registration goes straight to the model; this component keeps no listener list of its own.
     */
    public void addChangeListener(ChangeListener l) {
        model.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        model.removeChangeListener(l);
    }

    public boolean isShowVip() {
        return showVip;
    }

    /**
     * Repaints so the VIP mark appears or disappears without waiting for another paint.
     */
    public void setShowVip(boolean showVip) {
        this.showVip = showVip;
        repaint();
    }

    /** Paints the scales side by side and finds the one under the mouse. */
    public class ScaleUI extends ComponentUI {

        /**
         * Index of the cell under the mouse, or -1 when there is none; it drives the
         * half-transparent highlight.
         */
        private int hover = -1;

        private List<Rectangle> cells() {
            List<Rectangle> cells = new ArrayList<Rectangle>();
            int n = model.getGranularityMap().size();
            // An empty map returns no cells, which also keeps the width division below from
            // dividing by zero.
            if (n == 0) {
                return cells;
            }
            // Integer division: a width of 303 with five scales gives 60 px cells, leaving 3 px at
            // the right that belong to no cell, so indexAt returns -1 there.
            int w = getWidth() / n;
            for (int i = 0; i < n; i++) {
                cells.add(new Rectangle(i * w, 0, w, getHeight()));
            }
            return cells;
        }

        private int indexAt(MouseEvent e) {
            List<Rectangle> cells = cells();
            for (int i = 0; i < cells.size(); i++) {
                if (cells.get(i).contains(e.getPoint())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            // Draws on a copy so the hints and fonts set here stay off the caller's graphics; the
            // copy is disposed at the end.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            UIAdapterUtil adapter = UIAdapterUtil.getInstance();
            Color line = adapter.getGlobalColor("BACKGROUND_BLUE");
            Color text = adapter.getGlobalColor("WHITE");
            if (line == null) {
                line = new Color(0x2d8ae0);
            }
            if (text == null) {
                text = Color.WHITE;
            }
            // Alpha 90 of 255 for the whole bar, against 160 for a hovered cell and full opacity
            // for the selected one.
            g2d.setColor(new Color(line.getRed(), line.getGreen(), line.getBlue(), 90));
            g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, getHeight(), getHeight());
            List<Rectangle> cells = cells();
            int i = 0;
            // The counter i pairs each map entry with the cell at the same index, so cells and
            // entries must be in the same order.
            for (Map.Entry<String, TimeGranularity> entry : model.getGranularityMap().entrySet()) {
                Rectangle r = cells.get(i);
                boolean selected = entry.getValue() == model.getCurGranularity();
                if (selected || i == hover) {
                    g2d.setColor(selected ? line : new Color(line.getRed(), line.getGreen(), line.getBlue(), 160));
                    g2d.fillRoundRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2, r.height, r.height);
                }
                g2d.setColor(text);
                g2d.setFont(getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12));
                FontMetrics fm = g2d.getFontMetrics();
                String label = entry.getKey();
                // The baseline (height + ascent - descent) / 2 centres the glyphs vertically: a
                // height of 24, ascent 12 and descent 3 gives a baseline at 16.
                g2d.drawString(label, r.x + (r.width - fm.stringWidth(label)) / 2,
                        r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
                if (showVip && entry.getValue() == TimeGranularity.TILE) {
                    // The smaller bold font does not carry over, because the next entry sets its
                    // font again before drawing its label.
                    g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 8f));
                    g2d.drawString("VIP", r.x + r.width - g2d.getFontMetrics().stringWidth("VIP") - 4,
                            r.y + g2d.getFontMetrics().getAscent());
                }
                i++;
            }
            g2d.dispose();
        }

        public void procMouseClicked(MouseEvent e) {
            int index = indexAt(e);
            if (index < 0) {
                return;
            }
            // The values are copied in map order, so the index matches the cell painted for the
            // same entry.
            TimeGranularity picked = new ArrayList<TimeGranularity>(model.getGranularityMap().values()).get(index);
            if (picked != model.getCurGranularity()) {
                model.setCurGranularity(picked);
            }
            repaint();
        }

        public void procMouseMoved(MouseEvent e) {
            int index = indexAt(e);
            if (index != hover) {
                hover = index;
                // A null cursor lets the component fall back to its parent's cursor off the cells.
                setCursor(index < 0 ? null : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                repaint();
            }
        }

        public void procMouseExited(MouseEvent e) {
            // Clears the hover so no cell stays highlighted after the mouse leaves.
            hover = -1;
            setCursor(null);
            repaint();
        }
    }
}
