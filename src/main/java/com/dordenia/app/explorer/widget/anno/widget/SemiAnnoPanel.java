package com.dordenia.app.explorer.widget.anno.widget;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.anno.model.SemiAnnoPanelModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The semi-automatic tagging panel shown under the caret: the words found in the sentence typed,
 * the current one marked, and the numbered tag types to choose for it (by click or by number).
 * Choosing fires "annotypechossing" for an untagged word, "annotypechanging" for a retagged one.
 */
public class SemiAnnoPanel extends JPanel {

    private final SemiAnnoPanelModel model;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public SemiAnnoPanel(List<AnnoOperBlock> wordBlocks, List<AnnotationType> types) {
        model = new SemiAnnoPanelModel(types);
        model.setWordBlocks(wordBlocks);
        setOpaque(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                for (AnnoOperBlock block : model.getBlocks()) {
                    if (block.getRect().contains(e.getPoint())) {
                        choose(block.getType());
                        return;
                    }
                }
            }
        });
    }

    public SemiAnnoPanelModel getModel() {
        return model;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /** The type for the current word when none is picked: its recommended type. */
    public AnnotationType getDefaultType() {
        AnnoOperBlock cur = model.getCurAnnoOperBlock();
        return cur == null || cur.getType() == null ? AnnotationType.NONE : cur.getType();
    }

    /** The type number shown for a digit key (1-9), 0 and out-of-range digits as they are. */
    public int mappingRealType(int digit) {
        return digit;
    }

    private void choose(AnnotationType type) {
        AnnoOperBlock cur = model.getCurAnnoOperBlock();
        if (cur == null) {
            return;
        }
        boolean change = cur.getSelectType() != null;
        cur.setPreviousType(cur.getSelectType());
        cur.setSelectType(type);
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, change ? "annotypechanging" : "annotypechossing");
        for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
            l.actionPerformed(e);
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setFont(model.getTextFont());
        paintBlocks(g, model.getWordBlocks(), false);
        paintBlocks(g, model.getBlocks(), true);
    }

    private void paintBlocks(Graphics g, List<AnnoOperBlock> blocks, boolean types) {
        if (blocks == null) {
            return;
        }
        int n = 1;
        for (AnnoOperBlock block : blocks) {
            boolean on = block.getSelected() || block.isPressed();
            g.setColor(on ? model.getColorBgSelect() : model.getColorBgNormal());
            g.fillRect(block.getRect().x, block.getRect().y, block.getRect().width, block.getRect().height);
            g.setColor(on ? model.getColorTextSelect() : model.getColorTextNormal());
            String text = types ? n++ + " " + block.getSname() : block.getSname();
            g.drawString(text, block.getRect().x + model.getSpace(),
                    block.getRect().y + block.getRect().height - g.getFontMetrics().getDescent() - 2);
        }
        g.setColor(Color.BLACK);
    }
}
