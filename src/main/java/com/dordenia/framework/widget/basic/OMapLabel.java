/*
 * Lays out key/value pairs as rows: a key in a fixed-width left column, a value to its right, and
 * an optional one-pixel separator below. addKeyValueData appends to two parallel lists and a
 * separator map. The nested layout manager walks those lists by index, wrapping plain-text values
 * into lines that a custom label paints itself; supplied components get a single line.
 * getPreferredHeight repeats the layout's height arithmetic so a caller can size the panel for a
 * given width.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.KeyValueData;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OMapLabel extends JPanel {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Holds one entry per added row, in the same order as valueLabelList. The layout pairs the two
     * lists by index, so they must grow and shrink together.
     */
    private List<JLabel> keyLabelList;

    private List<JComponent> valueLabelList;

    /**
     * Has an entry only for rows that asked for a separator. The layout and the height calculation
     * look the separator up again by the same data object.
     */
    private Map<KeyValueData, SeparateLabel> separateLabelMap;

    private int keyWidth;

    private int keyValueSpace;

    private int rowSpace;

    public OMapLabel(int keyWidth, int keyValueSpace, int rowSpace) {
        setOpaque(false);
        keyLabelList = new ArrayList<>();
        valueLabelList = new ArrayList<>();
        separateLabelMap = new HashMap<>();
        this.keyWidth = keyWidth;
        this.keyValueSpace = keyValueSpace;
        this.rowSpace = rowSpace;

        setLayout(new KVRowPanelLayout());
    }

    /**
     * Each call adds exactly one key entry and one value entry, and adds components to the panel
     * in key, value, separator order. A value component supplied by the data is used as is and
     * given one line of height; otherwise a ValueLabel is built whose text the layout wraps.
     */
    public void addKeyValueData(KeyValueData keyValueData) {
        JLabel keyLabel = createKeyLabel(keyValueData);
        keyLabelList.add(keyLabel);
        add(keyLabel);

        if (keyValueData.getValueComponent() != null) {
            valueLabelList.add(keyValueData.getValueComponent());
            add(keyValueData.getValueComponent());
        }
        else {
            ValueLabel valueLabel = createValueLabel(keyValueData);
            valueLabelList.add(valueLabel);
            add(valueLabel);
        }

        if (keyValueData.isShowSeparator()) {
            SeparateLabel separateLabel = new SeparateLabel();
            separateLabelMap.put(keyValueData, separateLabel);
            add(separateLabel);
        }
    }

    private JLabel createKeyLabel(KeyValueData keyValueData) {
        JLabel label = new JLabel();
        label.setText(keyValueData.getKeyText());
        label.setIcon(keyValueData.getKeyIcon());
        label.setFont(keyValueData.getKeyTextFont());
        label.setForeground(keyValueData.getKeyTextColor());
        // Both branches align to the top, so a key stays level with the first line of a multi-line
        // value. Text-only keys sit against the value column on the right, and icon keys are
        // centered.
        if (keyValueData.getKeyIcon() == null) {
            label.setHorizontalAlignment(JLabel.RIGHT);
            label.setVerticalAlignment(JLabel.NORTH);
        }
        else {
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setVerticalAlignment(JLabel.NORTH);
        }
        return label;
    }

    private ValueLabel createValueLabel(KeyValueData keyValueData) {
        ValueLabel label = new ValueLabel(keyValueData);
        label.setText(keyValueData.getValueText());
        label.setFont(keyValueData.getValueTextFont());
        label.setForeground(keyValueData.getValueTextColor());
        return label;
    }

    /**
     * Passes maxRowCount and withEllipsis through to OPaintTool along with the label's own font
     * metrics. The returned list holds one string per drawn line.
     */
    private List<String> getWrapList(ValueLabel textLabel,
            int textLabelWidth,
            int maxRowCount,
            boolean withEllipsis) {
        String text = textLabel.getText();
        FontMetrics fontMetrics = textLabel.getFontMetrics(textLabel.getFont());
        List<String> wrapList = OPaintTool.wrapTextForWidth(text,
                textLabelWidth,
                fontMetrics,
                maxRowCount,
                withEllipsis,
                false);
        return wrapList;
    }

    public void clear() {
        keyLabelList.clear();
        valueLabelList.clear();
        separateLabelMap.clear();
        removeAll();
    }

    /**
     * Mirrors layoutContainer's height sums without placing anything. A ValueLabel row wraps to
     * the data's max row count with ellipsis, is raised to the min row count, and adds gapTop,
     * line height and rowSpace; other rows add one line height and rowSpace. The trailing rowSpace
     * is dropped at the end, so two rows of two lines at 16 pixels with rowSpace 8 give (32 + 8) +
     * (32 + 8) - 8 = 72.
     */
    public int getPreferredHeight(int width) {
        // Width left for values after the key column and gap, e.g. 300 - 80 - 10 = 210.
        int valueWidth = width - keyWidth - keyValueSpace;
        int offsetY = 0;
        if (keyLabelList.isEmpty() || valueLabelList.isEmpty()) {
            return 0;
        }

        for (int i = 0; i < keyLabelList.size(); i++) {
            JComponent valueComp = valueLabelList.get(i);
            int wordHeight = adapterUtil.getStringH(valueComp.getFont());
            if (valueComp instanceof ValueLabel) {
                ValueLabel valueLabel = (ValueLabel) valueComp;
                KeyValueData keyValueData = valueLabel.getKeyValueData();

                int minRowCount = keyValueData.getValueMinRowCount();
                int rowNum = getWrapList(valueLabel,
                        valueWidth,
                        keyValueData.getValueMaxRowCount(),
                        true).size();
                if (rowNum < minRowCount) {
                    rowNum = minRowCount;
                }

                int labelHeight = rowNum * wordHeight;
                offsetY += keyValueData.getGapTop();
                offsetY += labelHeight + rowSpace;
                if (keyValueData.isShowSeparator()) {
                    SeparateLabel separateLabel = separateLabelMap.get(keyValueData);
                    // Uses the separator's current height, which is 0 until the layout has given
                    // it its one-pixel bounds.
                    offsetY += separateLabel.getHeight() + rowSpace;
                }
            }
            else {
                int labelHeight = 1 * wordHeight;
                offsetY += 0;
                offsetY += labelHeight + rowSpace;
            }
        }
        return offsetY - rowSpace;
    }

    /**
     * Places every row top to bottom in one pass and fixes each ValueLabel's wrapped lines as it
     * goes. A zero-sized container or empty lists leave all children where they were.
     */
    class KVRowPanelLayout extends DefaultLayoutManager {
        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }

            int valueWidth = width - keyWidth - keyValueSpace;
            int offsetY = 0;
            if (keyLabelList.isEmpty() || valueLabelList.isEmpty()) {
                return;
            }

            for (int i = 0; i < keyLabelList.size(); i++) {
                JLabel keyLabel = keyLabelList.get(i);
                JComponent valueComp = valueLabelList.get(i);
                int wordHeight = adapterUtil.getStringH(valueComp.getFont());
                if (valueComp instanceof ValueLabel) {
                    ValueLabel valueLabel = (ValueLabel) valueComp;
                    KeyValueData keyValueData = valueLabel.getKeyValueData();
                    int rowNum = 0;
                    if (i == keyLabelList.size() - 1 && keyValueData.getValueMaxRowCount() == 0) {
                        // If value label is last and maxRowCount == 0, then
                        // value label first row text will be alignment with key
                        // label, and then value text wrap in remaining area.
                        FontMetrics fontMetrics = valueLabel.getFontMetrics(valueLabel.getFont());
                        // Example: height 100, offsetY 40, gapTop 4 and ascent 12 leave 44 pixels,
                        // and with a line height of 16 that is 44 / 16 = 2 lines, wrapped with
                        // ellipsis. If no whole line fits, the label gets an empty list and zero
                        // height.
                        int remainHeight = height
                                - offsetY
                                - keyValueData.getGapTop()
                                - fontMetrics.getAscent();
                        if (remainHeight < 0) {
                            remainHeight = 0;
                        }
                        int remainRowCount = remainHeight / wordHeight;
                        List<String> wrapList = new ArrayList<>();
                        if (remainRowCount > 0) {
                            wrapList = getWrapList(valueLabel,
                                    valueWidth,
                                    remainRowCount,
                                    true);
                        }
                        rowNum = wrapList.size();
                        valueLabel.setTextList(wrapList);
                    }
                    else {
                        FontMetrics fontMetrics = valueLabel.getFontMetrics(valueLabel.getFont());

                        // Three wraps of the same text are compared: allWrapList with row limit 0
                        // and no ellipsis, wrapList capped at the max row count, and later an
                        // ellipsis version. allWrapList having more lines means the cap dropped
                        // text.
                        List<String> allWrapList = getWrapList(valueLabel, valueWidth, 0, false);
                        List<String> wrapList = getWrapList(valueLabel,
                                valueWidth,
                                keyValueData.getValueMaxRowCount(),
                                false);
                        rowNum = wrapList.size();
                        int lastLineIndex = rowNum - 1;
                        if (allWrapList.size() > wrapList.size()) {
                            // Text cutted.
                            List<String> ellipsisWrapList = getWrapList(valueLabel,
                                    valueWidth,
                                    keyValueData.getValueMaxRowCount(),
                                    true);
                            String suffix = keyValueData.getValueSuffix();
                            if (suffix == null) {
                                suffix = "";
                            }

                            String lastLineText = wrapList.get(lastLineIndex);
                            String lastLineTextWidthEllipsis = ellipsisWrapList.get(lastLineIndex);
                            // Indexing at rowNum stays in range because this branch runs only when
                            // allWrapList has more lines than wrapList; the entry is the first
                            // line the cap dropped.
                            String moreLineText = allWrapList.get(rowNum);
                            String cutText = "";
                            if (!lastLineTextWidthEllipsis.equals(lastLineText)) {
                                // Cut by ellipsis, not suffix.
                                if (!lastLineTextWidthEllipsis.equals(lastLineText + "...")) {
                                    // Text longer than length
                                    cutText = OPaintTool.cutTextForWidth(lastLineText
                                                    + moreLineText + suffix,
                                            valueWidth,
                                            fontMetrics,
                                            true,
                                            suffix);
                                }
                                else {
                                    // Text equals length
                                    cutText = OPaintTool.cutTextForWidth(lastLineTextWidthEllipsis
                                                    + suffix,
                                            valueWidth,
                                            fontMetrics,
                                            true,
                                            suffix);
                                }
                                // lastLineIndex is the final position, so removing it and
                                // appending the cut text replaces the last line in place.
                                wrapList.remove(lastLineIndex);
                                wrapList.add(cutText);
                            }
                        }
                        // The min row count only enlarges the row's height; the wrapped lines are
                        // unchanged, so the extra rows stay blank.
                        int minRowCount = keyValueData.getValueMinRowCount();
                        if (rowNum < minRowCount) {
                            rowNum = minRowCount;
                        }

                        valueLabel.setTextList(wrapList);
                    }

                    int labelHeight = rowNum * wordHeight;
                    offsetY += keyValueData.getGapTop();
                    keyLabel.setBounds(0, offsetY, keyWidth, labelHeight);
                    valueLabel.setBounds(keyWidth + keyValueSpace, offsetY, valueWidth, labelHeight);
                    offsetY += labelHeight + rowSpace;
                    if (keyValueData.isShowSeparator()) {
                        SeparateLabel separateLabel = separateLabelMap.get(keyValueData);
                        // The separator spans the full width at one pixel high after the row's
                        // rowSpace, and another rowSpace follows it.
                        separateLabel.setBounds(0, offsetY, width, 1);
                        offsetY += separateLabel.getHeight() + rowSpace;
                    }
                }
                else {
                    // Supplied value components are not measured: the row is one string height of
                    // their font tall and gets no gapTop.
                    int labelHeight = 1 * wordHeight;
                    keyLabel.setBounds(0, offsetY, keyWidth, labelHeight);
                    valueComp.setBounds(keyWidth + keyValueSpace, offsetY, valueWidth, labelHeight);
                    offsetY += labelHeight + rowSpace;
                }
            }
        }

    }

    /**
     * Paints the lines handed to it by the layout rather than its JLabel text, since
     * super.paintComponent is never called. Until setTextList is called it draws nothing;
     * baselines start one ascent down and step by the font's line height.
     */
    class ValueLabel extends JLabel {
        private KeyValueData keyValueData;

        private List<String> textList;

        public ValueLabel(KeyValueData keyValueData) {
            this.keyValueData = keyValueData;
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (textList == null || textList.isEmpty()) {
                return;
            }

            g.setFont(getFont());
            g.setColor(getForeground());
            FontMetrics fontMetrics = getFontMetrics(getFont());
            int wordHeight = fontMetrics.getHeight();
            int x = 0;
            int y = fontMetrics.getAscent();

            for (int i = 0; i < textList.size(); i++) {
                OriPainter.drawString((Graphics2D) g, textList.get(i), x, y);
                y += wordHeight;
            }
        }

        public List<String> getTextList() {
            return textList;
        }

        public void setTextList(List<String> textList) {
            this.textList = textList;
        }

        public KeyValueData getKeyValueData() {
            return keyValueData;
        }
    }

    class SeparateLabel extends JLabel {
        public SeparateLabel() {
            setOpaque(true);
            setBackground(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        }
    }

    private boolean isTextCutted(List<String> allTextList, List<String> textList) {
        if (allTextList.size() != textList.size()) {
            return true;
        }
        for (int i = 0; i < allTextList.size(); i++) {
            if (!allTextList.get(i).equals(textList.get(i))) {
                return true;
            }
        }
        return false;
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    /**
     * These setters only store the value; it takes effect at the next layout or getPreferredHeight
     * call.
     */
    public void setKeyWidth(int keyWidth) {
        this.keyWidth = keyWidth;
    }

    public int getKeyValueSpace() {
        return keyValueSpace;
    }

    public void setKeyValueSpace(int keyValueSpace) {
        this.keyValueSpace = keyValueSpace;
    }

    public int getRowSpace() {
        return rowSpace;
    }

    public void setRowSpace(int rowSpace) {
        this.rowSpace = rowSpace;
    }

}
