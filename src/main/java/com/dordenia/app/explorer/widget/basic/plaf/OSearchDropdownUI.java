/*
 * Paints an OSearchDropdown as a rounded box holding a row of inner blocks (dashed editable text,
 * gray contact chips, highlighted errors) and a blinking caret. The delegate is also a Runnable on
 * a shared scheduled executor: every 500 ms, while the component has focus, it flips cursorLight
 * and asks for a repaint. update paints background and border. onPaint then draws the blocks under
 * a clip and horizontal translation, updates the model's scroll offset from the caret position and
 * draws the caret. The blink task starts in the constructor, is restarted by installUI if
 * cancelled, and is cancelled by uninstallUI.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextUI;

@Deprecated
public class OSearchDropdownUI extends BasicTextUI implements Runnable {

    private OSearchDropdown comp;

    private OSearchDropdownModel model;

    /**
     * Caret visibility, flipped by run on the executor thread and read by drawCaret while
     * painting.
     */
    private boolean cursorLight;

    /**
     * installUI starts a new task only when this is null or cancelled, so the one started by the
     * constructor is not duplicated.
     */
    private ScheduledFuture<?> caretTask;

    public static ComponentUI createUI(JComponent comp) {
        return new OSearchDropdownUI(comp);
    }

    public OSearchDropdownUI(JComponent comp) {
        this.comp = (OSearchDropdown) comp;
        this.model = this.comp.getModel();
        this.cursorLight = true;
        this.startDrawCaretThread();
    }

    private void startDrawCaretThread() {
        this.caretTask = DordeniaThreadPoolExecutor.getExecutor()
                .scheduleAtFixedRate(this, 1, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        if (this.caretTask == null || this.caretTask.isCancelled()) {
            startDrawCaretThread();
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        if (this.caretTask != null) {
            // cancel(false) lets a toggle already running finish instead of interrupting it.
            this.caretTask.cancel(false);
        }
        super.uninstallUI(c);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        if (model == null) {
            model = comp.getModel();
        }
        int width = comp.getWidth();
        int height = comp.getHeight();
        model.setWidth(width);
        model.setHeight(height);

        RoundRectangle2D r2d = null;
        int borderSize = model.getBorderSize();
        // With focus the outline is inset 1 px on each side and uses the focus border width;
        // otherwise it spans the bounds less one pixel.
        if (comp.hasFocus()) {
            borderSize = model.getFocusborderSize();
            r2d = new RoundRectangle2D.Double(1, 1, width - 3, height - 3,
                    model.getCornersize(), model.getCornersize());
        } else {
            r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1,
                    model.getCornersize(), model.getCornersize());
        }

        Area area = new Area(r2d);
        r2d = null;
        OriPainter.fillAreaWithSingleColor(g, area,
                model.getBackgroundcolor());
        if (model.isEnableEdit()) {
            OriPainter.drawAreaBorderWithSingleColor(g, area,
                    model.getBorderColor(), borderSize);
        } else {
            OriPainter.drawAreaBorderWithSingleColor(g, area, Color.WHITE,
                    (float) 0);
        }
        onPaint(g);
    }

    protected void onPaint(Graphics g) {
        drawInnerObjects(g);
        // The scroll offset keeps the caret within the width less 17 px. For a 200 px component
        // the limit is 183: a caret at 250 gives offset 67, and one under 183 resets it to 0. A
        // caret at exactly 183 leaves the offset unchanged. drawInnerObjects has already
        // translated by the previous offset, so a change shows on the next paint.
        int width = comp.getWidth() - 17;
        if (model.getMcpos() < width)
            model.setMviewX(0);
        if (model.getMcpos() > width)
            model.setMviewX(model.getMcpos() - width);

        // The clip and translation from drawInnerObjects are still on this Graphics, so the caret
        // uses the same scrolled coordinates as the blocks.
        drawCaret(g);
    }

    private void drawInnerObjects(Graphics g) {
        int bordersizex = 10, bordersizey = 1;

        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Clip is 10 px in from left and right and 1 px from top and bottom; only the antialias
        // hint is restored afterwards, not the clip or translation.
        g2d.setClip(bordersizex, bordersizey, comp.getWidth() - bordersizex
                        *2,
                comp.getHeight() - bordersizey * 2);
        // Shifts content left by the scroll offset, plus 1 px right and down, so blocks are drawn
        // at their model x positions.
        g2d.translate(1 - model.getMviewX(), 1);

        Iterator<OInnerBlock> iter = model.iterBlock();
        if (model.blockSize() == 0)
            drawCaption(g2d);
        while (iter.hasNext()) {
            OInnerBlock obj = iter.next();
            // Each block's x comes from the model's position map; the right edge drawInnerObject
            // returns is not used here.
            drawInnerObject(g2d, obj, model.getPositions().get(obj));
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    private void drawCaption(Graphics2D g2d) {
        g2d.setFont(model.getFont());
        g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor(
                "BACKGROUND_DISABLED_DEEP_GRAY"));

        FontMetrics fm = g2d.getFontMetrics();
        // Baseline is the centred line box plus 75% of its height; a 24 px box with 16 px lines
        // gives 4 + 12 = 16.
        int top = (comp.getHeight() - fm.getHeight()) / 2
                + (int) (fm.getHeight() * 0.75);
        if (model.getCaption() != null && !"".equals(model.getCaption()))
            OriPainter.drawString(g2d, model.getCaption(),
                    model.getCellPadding() - 2, top);
    }

    /**
     * Draws one block from offsetx and returns its right edge, or 0 for a type other than
     * EDITABLE, FIXED or ERROR, which draws nothing.
     */
    private int drawInnerObject(Graphics2D g2d, OInnerBlock obj, int offsetx) {
        int ret = 0;

        g2d.setFont(model.getFont());
        FontMetrics fm = g2d.getFontMetrics();
        int top = (comp.getHeight() - fm.getHeight()) / 2
                + (int) (fm.getHeight() * 0.75);

        if (obj.getType() == OInnerBlock.INNERBLOCKTYPE.EDITABLE) {
            RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2,
                    (comp.getHeight() - fm.getHeight()) / 2 - 1,
                    fm.stringWidth(obj.getText()) + 4, fm.getHeight(), 8, 8);
            g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
                    "TEXT_DEEP_GRAY"));
            float[] patter = {2.0F, 2.0F};
            BasicStroke dash = null;
            // Cap 2 and join 1 are BasicStroke.CAP_SQUARE and JOIN_ROUND; with the 2-on, 2-off
            // pattern the outline is dotted.
            int cap = 2;
            int join = 1;
            dash = new BasicStroke(1.0F, cap, join, 10F, patter, 0.0F);
            g2d.setStroke(dash);
            g2d.draw(r2d);

            g2d.setColor(model.getTxtColor());
            OriPainter.drawString(g2d, obj.getText(), offsetx, top);

            ret = offsetx + fm.stringWidth(obj.getText());
        } else if (obj.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED) {
            // Width is icon + text + 8; non-contacts get one more icon width to hold the add icon.
            int blockWidth = model.getImgWidth(comp)
                    + fm.stringWidth(obj.getText()) + 8;
            if (!obj.isISContact()) {
                blockWidth += model.getImgWidth(comp);
            }
            RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2,
                    (comp.getHeight() - fm.getHeight()) / 2 - 1, blockWidth,
                    fm.getHeight(), model.getSpace() * 4 + 1.0,
                    model.getSpace() * 4 + 1.0);
            g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
                    "BACKGROUND_DISABLED_LIGHT_GRAY"));
            g2d.fill(r2d);
            g2d.setStroke(new BasicStroke(1.0F));
            g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
                    "TEXTBORDER_DISABLED_DEEP_GRAY"));
            g2d.draw(r2d);

            int typeIconY = (int) r2d.getY()
                    + ((int) r2d.getHeight() - model.getImgWidth(comp)) / 2;
            // A null channel shows the question image; a channel outside the four handled draws no
            // icon.
            if (obj.getChannelType() != null) {
                if (obj.getChannelType().equals(ChannelType.EMAIL)) {
                    OriPainter.drawImage(g2d, model.getMailimg(), offsetx,
                            typeIconY);
                } else if (obj.getChannelType().equals(ChannelType.IM)) {
                    OriPainter
                            .drawImage(g2d, model.getQQimg(), offsetx, typeIconY);
                } else if (obj.getChannelType().equals(ChannelType.SNS)) {
                    OriPainter.drawImage(g2d, model.getWeiboimg(), offsetx,
                            typeIconY);
                } else if (obj.getChannelType().equals(ChannelType.CYDOWCLOUD)) {
                    OriPainter.drawImage(g2d, model.getDordeniaCloudImg(), offsetx,
                            typeIconY);
                }
            } else {
                OriPainter.drawImage(g2d, model.getQuestionimg(), offsetx,
                        typeIconY);
            }

            if (!obj.isISContact()) {
                // Add icon sits at the chip's right end, inset 1.5 spacings, with a separator half
                // a spacing to its left.
                int posx = offsetx + blockWidth - model.getAddImgWidth(comp)
                        - (int) (model.getSpace() * 1.5);
                int posy = (int) r2d.getY()
                        + ((int) r2d.getHeight() - model.getAddImgWidth(comp))
                        / 2 + 1;
                OriPainter.drawImage(g2d, model.getAddimg(), posx, posy);
                int linex = posx - model.getSpace() / 2;
                g2d.drawLine(linex, (int) r2d.getY(), linex,
                        (int) r2d.getY() + (int) r2d.getHeight());
            }

            drawLineAndWord(offsetx, r2d, g2d, obj, top);
            ret = offsetx + blockWidth;
        } else if (obj.getType() == OInnerBlock.INNERBLOCKTYPE.ERROR) {
            RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2,
                    (comp.getHeight() - fm.getHeight()) / 2 - 1, fm.stringWidth(obj.getText()) + 16,
                    fm.getHeight(), model.getSpace() * 4 + 1.0,
                    model.getSpace() * 4 + 1.0);

            // Outside pips the chip is pale yellow with an orange border. setPaint with a Color
            // also sets the current color, so the text is orange too. Inside pips the chip is gray
            // with a blue border and black text.
            if (!model.isISUsedInPips()) {
                g2d.setPaint(new Color(254, 253, 235));
                g2d.fill(r2d);
                g2d.setStroke(new BasicStroke(1.0F));
                g2d.setPaint(new Color(245, 150, 0));
                g2d.draw(r2d);
            } else {
                g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
                        "BACKGROUND_DISABLED_LIGHT_GRAY"));
                g2d.fill(r2d);
                g2d.setStroke(new BasicStroke(1.0F));
                g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
                        "BACKGROUND_BLUE"));
                g2d.draw(r2d);
                g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
                        "BLACK"));
            }

            OriPainter.drawString(g2d, obj.getText(), offsetx + 6, top);

            ret = offsetx + fm.stringWidth(obj.getText()) + 12;
        }

        return ret;
    }

    private void drawLineAndWord(int offsetx, RoundRectangle2D r2d,
            Graphics2D g2d, OInnerBlock obj, int top) {
        // Separator just after the channel icon; the text follows 2 px to its right in black and
        // is never shortened.
        int linex = offsetx + model.getImgWidth(comp);
        g2d.drawLine(linex, (int) r2d.getY(), linex,
                (int) r2d.getY() + (int) r2d.getHeight());

        g2d.setColor(Color.BLACK);
        OriPainter.drawString(g2d, obj.getText(), offsetx
                + model.getImgWidth(comp) + 2, top);
    }

    private void drawCaret(Graphics g) {
        // Drawn only with focus and on the visible half of the blink cycle; stroke and color are
        // restored afterwards.
        if (comp.hasFocus() && this.cursorLight) {
            Graphics2D g2d = (Graphics2D) g;
            Stroke oldstroke = g2d.getStroke();
            Color oldColor = g2d.getColor();
            FontMetrics fm = g2d.getFontMetrics();
            int cur_pos = model.getMcpos();
            g2d.setColor(UIAdapterUtil.getInstance()
                    .getGlobalColor("BLACK"));

            // Caret top is 5% of the line height above the centred line box, it is one line height
            // tall, and it is drawn one pixel right of the caret position.
            int top = (comp.getHeight() - fm.getHeight()) / 2
                    - (int) (fm.getHeight() * 0.05);
            Stroke stroke = new BasicStroke(1.0F, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND);
            g2d.setStroke(stroke);
            g2d.drawLine(++cur_pos, top, cur_pos, top
                    + (int) (fm.getHeight() * 1.0F));
            g2d.setStroke(oldstroke);
            g2d.setColor(oldColor);
        }
    }

    @Override
    public void run() {
        // Without focus the phase stays as it is and nothing repaints.
        if (comp.hasFocus()) {
            this.cursorLight = !this.cursorLight;
            comp.repaint();
        }
    }

    @Override
    protected String getPropertyPrefix() {
        // BasicTextUI looks up look-and-feel defaults under this prefix, so the component takes
        // text-field defaults.
        return "TextField";
    }
}
