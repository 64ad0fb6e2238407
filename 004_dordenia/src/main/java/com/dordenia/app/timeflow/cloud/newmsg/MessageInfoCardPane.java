/*
 * Renders a message's "dataview" rows as a card over a stretched background image, using a
 * three-column MigLayout of key label, colon and value. showData rebuilds the card from a
 * TransMessage. The "localtitle" row becomes a centered heading, and every other non-empty row
 * becomes a key, a separator and a wrapped value. Each value is a CellTextComponent that re-wraps
 * its text when the layout gives it a new width, then sets its preferred height to the line count
 * so the layout can grow that row.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.metal.MetalLabelUI;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sun.swing.SwingUtilities2;

public class MessageInfoCardPane extends OImagePanel {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * space is the unit that every inset and gap in showData is a multiple of.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private Font bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");
    private Font smallFont = adapterUtil.getLocalFont("MSG_FONT_SMALL");

    /**
     * The background image is stretched over the pane, and setOpaque(false) lets the parent show
     * through where this panel paints nothing.
     */
    public MessageInfoCardPane() {
        super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/todo_background.jpg"), DisplayMode.STRETCH);
        setOpaque(false);
    }

    /**
     * Width of the first entry in getImagePieces(), or 0 when that list is null or empty;
     * getImageHeight follows the same rule for height.
     */
    public int getImageWidth() {
        if (getImagePieces() != null && !getImagePieces().isEmpty()) {
            return getImagePieces().get(0).getPiece().getWidth();
        } else
            return 0;
    }

    public int getImageHeight() {
        if (getImagePieces() != null && !getImagePieces().isEmpty()) {
            return getImagePieces().get(0).getPiece().getHeight();
        } else
            return 0;
    }

    /**
     * Clears all children first, so a repeated call replaces the card instead of appending to it.
     * Rows with an empty "value" are skipped and do not use up a grid row, so the visible rows
     * stay contiguous.
     */
    public void showData(TransMessage message) {
        this.removeAll();
        JSONObject data = message.getBody().optJSONObject("data");

        // Insets are 13, 5, 9 and 5 spacing units for top, left, bottom and right, so space 4
        // gives 52, 20, 36 and 20 px. Rows are 2 units apart. Columns 0 and 2 fill their cells,
        // and only column 2 grows, so the value column takes the spare width.
        setLayout(new MigLayout(new LC()
                .insets(space * 13 + "", space * 5 + "", space * 9 + "", space * 5 + "")
                .gridGap("0", space * 2 + "")
                .fillX(),
                new AC().fill(0, 2).grow(1, 2),
                new AC()));

        JSONArray rows = data.optJSONArray("dataview");
        int rowIndex = 0;
        if (rows != null && rows.length() > 0) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                String name = row.optString("name");
                String value = row.optString("value");
                if (!value.isEmpty()) {
                    // The title spans all columns, may wrap to two lines in the big font, and
                    // keeps 6 spacing units below it.
                    if (name.equals("localtitle")) {
                        CellTextComponent title = new CellTextComponent(row.optString("value"), name, 2, bigFont);
                        title.setAlignCenter(true);
                        this.add(title, new CC().cell(0, rowIndex).spanX().growX().gapBottom(space * 6 + ""));
                    } else {
                        // Key and colon are top-aligned so they stay beside the first line when
                        // the value wraps.
                        CC keyCC = new CC().cell(0, rowIndex).alignY("top");
                        CC valueCC = new CC().cell(2, rowIndex);

                        this.add(createKeyLabel(row.optString("dispname"), name), keyCC);
                        this.add(createKeySeparate(name), new CC().cell(1, rowIndex).alignY("top").gapRight(space * 2 + ""));
                        // Notes may wrap to six lines; every other value is cut to one line with
                        // an ellipsis.
                        if (name.equals("note")) {
                            this.add(new CellTextComponent(row.optString("value"), name, 6, smallFont), valueCC);
                        } else {
                            this.add(new CellTextComponent(row.optString("value"), name, 1, smallFont), valueCC);
                        }
                    }
                    rowIndex++;
                }
            }
        }
    }

    private JLabel createKeyLabel(String text, String name) {
        JLabel ret = new JLabel(text);
        ret.setFont(smallFont);
        ret.setName(name);
        // spreads the characters evenly over the whole label width
        ret.setUI(new MetalLabelUI() {
            @Override
            protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
                FontMetrics fm = l.getFontMetrics(l.getFont());
                int stringWidth = fm.stringWidth(s);
                // Characters are drawn one by one from x 0, ignoring textX, with the leftover
                // width shared as equal gaps. A 60 px label holding 4 characters that measure 40
                // px gets (60 - 40) / 3 = 6 px after each of the first three. A single character
                // gets no gap.
                int charGap = s.length() > 1 ? (l.getWidth() - stringWidth) / (s.length() - 1) : 0;
                int offsetX = 0;
                for (int i = 0; i < s.length(); i++) {
                    String one = s.substring(i, i + 1);
                    SwingUtilities2.drawString(l, g, one, offsetX, textY);
                    offsetX += fm.stringWidth(one) + charGap;
                }
            }
        });
        return ret;
    }

    private JLabel createKeySeparate(String name) {
        JLabel ret = new JLabel(":");
        ret.setFont(smallFont);
        return ret;
    }

    /**
     * Paints its own wrapped lines: renderList maps each line's top-left point to its text in
     * insertion order and is rebuilt whenever the width changes.
     */
    private class CellTextComponent extends JComponent {

        private String text;
        private int maxRows;
        private Map<Point, String> renderList;
        private boolean alignCenter;

        public CellTextComponent(String text, String name, int maxRows, Font font) {
            this.text = text;
            this.maxRows = maxRows;
            this.setName(name);
            this.setFont(font);
            renderList = new LinkedHashMap<>();
            FontMetrics fm = getFontMetrics(font);
            // Before the first layout the component asks for a one-line-high square, so the row
            // stays visible.
            this.setMinimumSize(new Dimension(fm.getHeight(), fm.getHeight()));
        }

        public void setAlignCenter(boolean alignCenter) {
            this.alignCenter = alignCenter;
        }

        /**
         * Wraps text character by character into at most maxRows lines that fit width, and ends
         * the last allowed line with "..." when more text follows. A width of 0 or 1 keeps the
         * previous lines. If a single character cannot fit alone, or next to the ellipsis,
         * renderList ends up empty and nothing is drawn.
         */
        public void createHtmlString(int width) {
            if (width > 1) {
                renderList.clear();
                FontMetrics fm = getFontMetrics(getFont());
                int stringWidth = fm.stringWidth(text);
                if (stringWidth > width) {
                    StringBuilder sb = new StringBuilder();
                    int row = 1;
                    textLoop:
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        // A newline ends the current line; on the last allowed row it stops
                        // wrapping, adding an ellipsis only if characters follow.
                        if (c == '\n') {
                            if (row == maxRows) {
                                if (i < text.length() - 1) {
                                    int lineWidth = fm.stringWidth(sb.toString() + "...");
                                    while (lineWidth > width) {
                                        if (sb.length() == 1) {
                                            renderList.clear();
                                            break textLoop;
                                        }
                                        sb.deleteCharAt(sb.length() - 1);
                                        lineWidth = fm.stringWidth(sb.toString() + "...");
                                    }
                                    addToRenderList(sb.toString() + "...", fm);
                                } else {
                                    addToRenderList(sb.toString(), fm);
                                }
                                break;
                            } else {
                                addToRenderList(sb.toString(), fm);
                                row++;
                                sb = new StringBuilder();
                                continue;
                            }
                        }
                        sb.append(c);
                        int lineWidth = fm.stringWidth(sb.toString());
                        // Take maxRows 1, width 50, 10 px characters and a 15 px "...". "abcde"
                        // fits at 50, and adding "f" makes 60, so "f" is dropped. "abcde..." at 65
                        // is still too wide, so characters are removed until "abc..." at 45 fits.
                        if (lineWidth > width) {
                            if (sb.length() == 1) {
                                renderList.clear();
                                break;
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            if (row == maxRows) {
                                lineWidth = fm.stringWidth(sb.toString() + "...");
                                while (lineWidth > width) {
                                    if (sb.length() == 1) {
                                        renderList.clear();
                                        break textLoop;
                                    }
                                    sb.deleteCharAt(sb.length() - 1);
                                    lineWidth = fm.stringWidth(sb.toString() + "...");
                                }
                                addToRenderList(sb.toString() + "...", fm);
                                break;
                            } else {
                                addToRenderList(sb.toString(), fm);
                                row++;
                                sb = new StringBuilder();
                                // Steps back so the overflowing character starts the next line
                                // instead of being lost.
                                i--;
                            }
                        } else {
                            // The final character flushes its line, since no overflow or newline
                            // will.
                            if (i == text.length() - 1) {
                                addToRenderList(sb.toString(), fm);
                            }
                        }
                    }
                } else {
                    addToRenderList(text, fm);
                }
                // Height becomes lines times line height, so 3 lines at 16 px give 48. Updating
                // the preferred and minimum size lets the layout resize the row on its next pass.
                if (this.getHeight() != renderList.size() * fm.getHeight()) {
                    Dimension d = new Dimension(this.getWidth(), renderList.size() * fm.getHeight());
                    this.setPreferredSize(d);
                    this.setMinimumSize(d);
                }
            }
        }

        /**
         * Each y is the number of lines already stored times the line height, so lines must be
         * added top to bottom. Centering reads the width that setBounds has just applied.
         */
        private void addToRenderList(String str, FontMetrics fm) {
            if (alignCenter) {
                renderList.put(new Point(this.getWidth() / 2 - fm.stringWidth(str) / 2, renderList.size() * fm.getHeight()), str);
            } else {
                renderList.put(new Point(0, renderList.size() * fm.getHeight()), str);
            }
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            // The change is detected before super.setBounds, which updates getWidth() for the
            // wrap. Moves and height-only changes keep the current lines.
            boolean widthChanged = width != getWidth();
            super.setBounds(x, y, width, height);
            if (widthChanged) {
                createHtmlString(width);
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Stored points are line tops, so the ascent is added to reach each baseline.
            FontMetrics fm = this.getFontMetrics(this.getFont());
            for (Map.Entry<Point, String> entry : renderList.entrySet()) {
                OriPainter.drawString((Graphics2D)g, entry.getValue(), entry.getKey().x, entry.getKey().y + fm.getAscent());
            }
        }
    }
}
