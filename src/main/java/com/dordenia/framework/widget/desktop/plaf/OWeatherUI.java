/*
 * Paints a weather widget into an offscreen ARGB image and then copies it onto the component. The
 * model's type selects the layout: 1 draws the city, status text and current weather on one line;
 * 2 draws a status row and a list of cached weather entries, with index rows under some of them; 3
 * draws only the icon and the current message. While painting, it stores clickable rectangles in
 * the component's function and weather-info maps, so the hit areas reflect the latest paint.
 * Change events trigger a repaint.
 */
package com.dordenia.framework.widget.desktop.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.WeatherInfo;
import com.dordenia.framework.widget.desktop.OWeather;
import com.dordenia.framework.widget.desktop.model.OWeatherModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OWeatherUI extends BasicPanelUI implements ChangeListener {

    private OWeather comp;
    private OWeatherModel model;
    private UIAdapterUtil adapterUtil;

    public OWeatherUI(JComponent c) {
        // The constructor casts directly, so it throws ClassCastException for any component that
        // is not an OWeather.
        comp = (OWeather) c;
        adapterUtil = UIAdapterUtil.getInstance();
    }

    public static ComponentUI createUI(JComponent c) {
        return new OWeatherUI(c);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        if (model == null) {
            model = comp.getModel();
        }

        // BufferedImage rejects a zero width or height, so painting a component with no size
        // throws IllegalArgumentException.
        BufferedImage bufferedImage = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics2D bufferGraphics = bufferedImage.createGraphics();
        try {
            drawElements(bufferGraphics, comp.getModel());
        } finally {
            bufferGraphics.dispose();
        }

        // Overriding update without calling super skips ComponentUI's background fill and paint
        // call; only the buffered image is drawn, with its transparency kept.
        g.drawImage(bufferedImage, 0, 0, null);
    }

    private void drawElements(Graphics g, OWeatherModel model) {
        Graphics2D gtd = (Graphics2D) g;
        int offsetX = 0, offsetY = 0;
        int fontHeight = 0;
        // Index columns sit at 0, a quarter, a half and three quarters of the width; for width 400
        // these are 0, 100, 200 and 300.
        int indexGap = comp.getWidth() / 2;
        FontMetrics fontMetrics = null;
        Composite oriComposite = gtd.getComposite();
        // Types other than 1, 2 and 3 draw nothing.
        switch (model.getType()) {
            case 1: {

                gtd.setFont(model.getCityFont());
                gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                fontMetrics = gtd.getFontMetrics();
                Rectangle2D rect = fontMetrics.getStringBounds(model.getCity(), gtd);
                int textHeight = (int) rect.getHeight();

                gtd.setColor(model.getBackColor());
                // Vertical centring: with height 40, text height 16 and ascent 12, the baseline is
                // (40-16)/2+12 = 24.
                int offsetFontY = (comp.getHeight() - textHeight) / 2 + fontMetrics.getAscent();
                // A one-pixel shadow in the back color is drawn down and to the right, then the
                // foreground text is drawn over it.
                OriPainter.drawString(gtd, model.getCity(), offsetX + 1, offsetFontY + 1);
                gtd.setColor(model.getForeColor());
                OriPainter.drawString(gtd, model.getCity(), offsetX, offsetFontY);

                // Moves x past the city text and the width of one space.
                offsetX += rect.getWidth() + fontMetrics.stringWidth(" ");

                //绘制气象信息
                if (comp.getStatusMessage() != null && !comp.getStatusMessage().isEmpty()) {

                    gtd.setFont(model.getContentFont());
                    fontMetrics = gtd.getFontMetrics();
                    rect = fontMetrics.getStringBounds(comp.getStatusMessage(), gtd);
                    textHeight = (int) rect.getHeight();
                    // This baseline is recomputed only when a status message exists, and the
                    // current-weather text below reuses whichever baseline was set last.
                    offsetFontY = (comp.getHeight() - textHeight) / 2 + fontMetrics.getAscent();
                    OriPainter.drawString(gtd, comp.getStatusMessage(), offsetX, offsetFontY);
                }

                //绘制当前气象信息
                if (comp.getCurWeatherInfo() != null) {
                    WeatherInfo curDay = comp.getCurWeatherInfo();
                    //绘制天气现象图标
                    if (curDay.getPhenomenaIcon() != null) {
                        // The icon is centred vertically, and the text after it starts at its
                        // right edge.
                        gtd.drawImage(curDay.getPhenomenaIcon(), offsetX, offsetY + (comp.getHeight() - curDay.getPhenomenaIcon().getHeight()) / 2, null);
                        offsetX += curDay.getPhenomenaIcon().getWidth();
                    }
                    gtd.setColor(model.getBackColor());
                    OriPainter.drawString(gtd, curDay.getShowMessage(), offsetX + 1, offsetFontY + 1);
                    gtd.setColor(model.getForeColor());
                    OriPainter.drawString(gtd, curDay.getShowMessage(), offsetX, offsetFontY);
                    // The hit area starts where the message starts and spans the component's full
                    // width and height.
                    comp.getFunctionArea().put("FUNCTION_SHOW_ALL", new Rectangle(offsetX, offsetY, comp.getWidth(), comp.getHeight()));
                }

                gtd.setComposite(oriComposite);
                break;
            }
            case 2: {
                gtd.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
                gtd.setColor(adapterUtil.getGlobalColor("BLACK"));
                // comp.getComposite() is the alpha value, and AlphaComposite requires it to be
                // between 0 and 1; any other value throws IllegalArgumentException.
                gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, comp.getComposite()));

                gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                fontMetrics = gtd.getFontMetrics();

                fontHeight = fontMetrics.getHeight();
                // Text in each row sits two thirds of a line below the row top; for example, a
                // font height of 18 gives 12.
                int textOffset = fontHeight * 2 / 3;

                OriPainter.drawString(gtd, comp.getStatusMessage(), offsetX, offsetY + textOffset);

                offsetX = 0;
                offsetY += fontHeight;

                int lineSize = 1;
                gtd.setColor(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
                // A one-pixel separator under the status row.
                gtd.fillRect(offsetX, offsetY, comp.getWidth(), lineSize);
                offsetY += lineSize;

                for (WeatherInfo info : model.getWeatherCache()) {

                    int areaHeight = fontHeight;
                    // Entries with indices get a gray strip behind their message row and a blue
                    // block two rows tall for the four index values.
                    if (info.isShowIndex()) {
                        gtd.setColor(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
                        gtd.fillRect(offsetX, offsetY, comp.getWidth(), fontHeight);
                        gtd.setColor(adapterUtil.getGlobalColor("LIGHT_BLUE"));
                        gtd.fillRect(offsetX, offsetY + fontHeight, comp.getWidth(), 2 * fontHeight);
                    }


                    gtd.setColor(adapterUtil.getGlobalColor("BLACK"));
                    OriPainter.drawString(gtd, info.getShowMessage(), offsetX, offsetY + textOffset);
                    if (info.isShowIndex()) {
                        gtd.setColor(adapterUtil.getGlobalColor("WHITE"));
                        gtd.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
                        // The index rows are drawn in white with the small font, and the title
                        // font is restored afterwards for the next entry.
                        offsetY += fontHeight;
                        areaHeight += fontHeight;
                        OriPainter.drawString(gtd, "穿衣指数", offsetX, offsetY + textOffset);
                        OriPainter.drawString(gtd, info.getCladIndex(), offsetX + indexGap / 2, offsetY + textOffset);
                        OriPainter.drawString(gtd, "洗车指数", offsetX + indexGap, offsetY + textOffset);
                        OriPainter.drawString(gtd, info.getCarWashIndex(), offsetX + indexGap * 3 / 2, offsetY + textOffset);
                        offsetY += fontHeight;
                        areaHeight += fontHeight;
                        OriPainter.drawString(gtd, "紫外线指数", offsetX, offsetY + textOffset);
                        OriPainter.drawString(gtd, info.getUltravioletIndex(), offsetX + indexGap / 2, offsetY + textOffset);
                        OriPainter.drawString(gtd, "PM指数", offsetX + indexGap, offsetY + textOffset);
                        OriPainter.drawString(gtd, info.getPmIndex(), offsetX + indexGap * 3 / 2, offsetY + textOffset);
                        gtd.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
                    }
                    if (info.isShowIndex()) {
                        // offsetY has already moved down two rows, so it is moved back to the
                        // message row. With font height 18 and the row at y=19, offsetY ends at 55
                        // and the stored rectangle is y=19, height 54.
                        comp.getWeatherInfoArea().put(info, new Rectangle(offsetX, offsetY - 2 * fontHeight, comp.getWidth(), areaHeight));
                    } else {
                        comp.getWeatherInfoArea().put(info, new Rectangle(offsetX, offsetY, comp.getWidth(), areaHeight));
                    }
                    // The next entry starts one row below the last row drawn.
                    offsetY += fontHeight;
                }

                // The original composite is restored so the alpha set for this layout does not
                // carry over.
                gtd.setComposite(oriComposite);
                break;
            }
            case 3: {
                gtd.setFont(model.getCityFont());
                gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                fontMetrics = gtd.getFontMetrics();

                gtd.setColor(model.getBackColor());


                //绘制当前气象信息
                if (comp.getCurWeatherInfo() != null) {
                    WeatherInfo curDay = comp.getCurWeatherInfo();
                    //绘制天气现象图标
                    if (curDay.getPhenomenaIcon() != null) {
                        gtd.drawImage(curDay.getPhenomenaIcon(), offsetX, offsetY + (comp.getHeight() - curDay.getPhenomenaIcon().getHeight()) / 2, null);
                        offsetX += curDay.getPhenomenaIcon().getWidth();
                    }
                    gtd.setColor(model.getBackColor());
                    Rectangle2D msgRect = fontMetrics.getStringBounds(curDay.getShowMessage(), gtd);
                    // Centring here uses the city font's metrics, since no other font is set in
                    // this layout.
                    int fontY = (comp.getHeight() - (int) msgRect.getHeight()) / 2 + fontMetrics.getAscent();
                    OriPainter.drawString(gtd, curDay.getShowMessage(), offsetX + 1, fontY + 1);
                    gtd.setColor(model.getForeColor());
                    OriPainter.drawString(gtd, curDay.getShowMessage(), offsetX, fontY);
                    comp.getFunctionArea().put("FUNCTION_SHOW_ALL", new Rectangle(offsetX, offsetY, comp.getWidth(), comp.getHeight()));
                }

                gtd.setComposite(oriComposite);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Shortens text from the end until it fits the width. The full text is never measured, so any
     * text of two or more characters comes back at least two characters shorter, and it can end up
     * empty. Text under two characters is returned unchanged.
     */
    private String subStringWidth(String text, int width, FontMetrics fontMetrics) {
        for (int i = text.length() - 2; i >= 0; i--) {
            text = text.substring(0, i);
            if (fontMetrics.stringWidth(text) <= width) {
                break;
            }
        }
        return text;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Any model change simply repaints, and the hit-area maps are rebuilt during that paint.
        comp.repaint();
    }
}
