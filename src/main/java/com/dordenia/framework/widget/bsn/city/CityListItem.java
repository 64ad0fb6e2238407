/*
 * A list item that paints one city, optionally with its district, inside a fold list. The text is
 * left-indented and vertically centred. A bottom separator line is drawn unless the item closes a
 * rounded block or is being hovered, pressed or selected. The display text is built from city and
 * district the first time the item paints while the text is empty, and that cached value is drawn
 * from then on.
 */
package com.dordenia.framework.widget.bsn.city;

import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.widget.basic.fold.FoldListConstants;
import com.dordenia.framework.widget.basic.fold.FoldListItem;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import org.apache.commons.lang.StringUtils;

/**
 * This list row shows a city and an optional district.
 */
public class CityListItem extends FoldListItem {
    private String city;
    private String district;
    private Font basicFont;
    private String showText;

    /**
     * The item starts with the base class's large height and a white background.
     */
    public CityListItem() {
        // A width of 10 acts only as a placeholder, since the list layout stretches items
        // horizontally.
        this.setPreferredSize(new Dimension(10, largeHeight));
        bgColor = FoldListConstants.whiteColor;
        basicFont = FoldListConstants.basicFont;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        int width = getWidth();
        int height = getHeight();
        // Pressed or selected items use the highlighted foreground colour.
        g2d.setColor(isPressed() || isSelected() ? selectedFgColor : fgColor);
        g2d.setFont(basicFont);
        // The text starts 5·space from the left edge, and the separator begins at the same x.
        int cityX = 5 * space;
        // Baseline for vertical centring. For example, height 40, font height 16 and ascent 13
        // give (40 − 16) / 2 + 13 = 25. g and g2d are the same object, so these metrics use
        // basicFont.
        int cityY = (height - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
        // The display text is built on first paint from city and district, joined with a space,
        // and then kept.
        if(StringUtils.isEmpty(showText)) {
            showText = ProvinceCityUtils.getShowCityDistrict(city, district, " ");
        }
        OriPainter.drawString(g2d, showText, cityX, cityY);



        // The separator is left out on the last item of a rounded block and during hover, press or
        // selection, where the highlight drawn by the base class takes its place.
        if (!this.roundDown && !isHover() && !isPressed() && !isSelected()) {
            OriPainter.drawLine(g2d, new Point(cityX, height - 1), new Point(width - 2, height - 1), separatorColor, 1.0f);
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
