/*
 * Paints a message-polling status panel on a white background. When pollEnd is set it shows a
 * success icon and text. Otherwise it shows a rounded track, a filled part in proportion to count
 * over tcount, and two text lines. Callers feed it through the setters, calling setTcount once the
 * panel has its width, and clearData resets it. The track rectangle is built on the first paint
 * and kept.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class ProgressPanel extends JPanel {

    private String tip;
    private int tcount;
    private int count;
    private int lengthScale;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Field initialisers run in order, so adapterUtil already exists when space and cornersize
     * read it.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    private Rectangle sliderRect;

    private int padding;

    private int cornersize = adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");

    private Font textFont;

    private boolean pollEnd;

    ProgressPanel() {
        // Six spacings of margin on each side of the track.
        padding = 6 * space;

        textFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");

        tip = "";
        tcount = 0;
        count = 0;
        lengthScale = 0;
        pollEnd = false;
    }

    public void setDisplayVal(String tip) {
        this.tip = tip;
    }

    public void setLengthScale(int scale) {
        lengthScale = scale;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTcount(int tcount) {
        this.tcount = tcount;

        // Pixels per polled item use integer division. For example, width 400, padding 24 and
        // tcount 7 give 352/7 = 50. A tcount of 0 gives 0 instead of dividing by zero, and a width
        // still at 0 gives a negative scale.
        setLengthScale(tcount != 0 ? (getWidth() - padding * 2) / tcount : 0);
    }

    public void setPollEnd(boolean pollEnd) {
        this.pollEnd = pollEnd;
    }

    /**
     * The fill and the counts are drawn only when count and tcount are nonzero and tip is not
     * empty. Otherwise the waiting text is shown.
     */
    private boolean checkStartDraw() {
        boolean ret = false;
        if (count == 0 || tcount == 0 || "".equals(tip)) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        // Built once from the size at the first paint: x = padding, y two spacings below the
        // vertical centre, height two spacings. Later resizes leave it unchanged.
        if (sliderRect == null) {
            sliderRect = new Rectangle(padding, getHeight() / 2 + 2 * space, getWidth() - padding * 2, 2
                    * space);
        }

        Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
        Area area = new Area(r);
        // This paint override never calls super.paint, so borders and children of this panel are
        // not drawn.
        OriPainter.fillAreaWithSingleColor(g2d, area, Color.WHITE);

        if (pollEnd) {
            drawPollSuccess(g2d);
        }
        else {
            drawPollProgess(g2d);
        }
    }

    private void drawPollSuccess(Graphics2D g2d) {
        BufferedImage success = (BufferedImage) adapterUtil.getGlobalImage("/basic/dialog/ok.png");
        // The icon is centred vertically on the track's top edge, and the message starts two
        // spacings to its right.
        OriPainter.drawImage(g2d, success, sliderRect.x, sliderRect.y - success.getHeight(this) / 2);

        OriPainter.drawString(g2d,
                adapterUtil.getLocalString("Channel_MsgPoll_Success"),
                textFont,
                Color.BLACK,
                sliderRect.x + success.getWidth(this) + 2 * space,
                sliderRect.y + space);

    }

    private void drawPollProgess(Graphics2D g2d) {
        RoundRectangle2D r2dAll =
                new RoundRectangle2D.Double(sliderRect.x,
                        sliderRect.y,
                        sliderRect.width,
                        sliderRect.height,
                        cornersize,
                        cornersize);

        Area allArea = new Area(r2dAll);
        OriPainter.fillAreaWithSingleColor(g2d, allArea, adapterUtil.getGlobalColor("SOFT_BLUE"));
        r2dAll = null;
        allArea = null;

        RoundRectangle2D r2d = null;
        // Below the total, the fill is count*lengthScale wide. At or above it, the fill spans the
        // whole track, which covers the rounding loss. For example, count 7 of 7 at scale 50 would
        // fill 350 of 352 pixels.
        if (count < tcount) {
            r2d =
                    new RoundRectangle2D.Double(sliderRect.x,
                            sliderRect.y,
                            count * lengthScale,
                            sliderRect.height,
                            cornersize,
                            cornersize);
        }
        else {
            r2d =
                    new RoundRectangle2D.Double(sliderRect.x,
                            sliderRect.y,
                            sliderRect.width,
                            sliderRect.height,
                            cornersize,
                            cornersize);
        }
        if (checkStartDraw()) {
            Area fillArea = new Area(r2d);
            OriPainter.fillAreaWithSingleColor(g2d, fillArea, adapterUtil.getGlobalColor("DEEP_BLUE"));
        }
        StringBuilder accountText = new StringBuilder(1024);
        StringBuilder pollText = new StringBuilder(1024);
        // The count line is Pips_1, tcount, Pips_2, count, Pips_3, and the account line is Pips_4
        // followed by tip. Otherwise only Pips_5 is shown and the account line is empty.
        if (checkStartDraw()) {
            pollText.append(adapterUtil.getLocalString("Channel_MsgPolling_Pips_1"));
            pollText.append(tcount);
            pollText.append(adapterUtil.getLocalString("Channel_MsgPolling_Pips_2"));
            pollText.append(count);
            pollText.append(adapterUtil.getLocalString("Channel_MsgPolling_Pips_3"));
            accountText.append(adapterUtil.getLocalString("Channel_MsgPolling_Pips_4")).append(tip);
        }
        else {
            pollText.append(adapterUtil.getLocalString("Channel_MsgPolling_Pips_5"));
            accountText.append("");
        }

        // The account line is placed higher than the poll line by one spacing plus the font's
        // string height.
        OriPainter.drawString(g2d,
                accountText.toString(),
                textFont,
                Color.BLACK,
                sliderRect.x + 2,
                sliderRect.y - 6 * space - adapterUtil.getStringH(textFont));

        OriPainter.drawString(g2d,
                pollText.toString(),
                textFont,
                Color.BLACK,
                sliderRect.x + 2,
                sliderRect.y - 5 * space);
    }

    /**
     * Resets every value the setters change but keeps the cached sliderRect. It does not trigger a
     * repaint.
     */
    void clearData() {
        tip = "";
        tcount = 0;
        count = 0;
        lengthScale = 0;
        pollEnd = false;
    }
}
