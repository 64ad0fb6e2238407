/*
 * Paints the navigation bar from its model, with antialiasing switched on only for the paint and
 * then restored. calNaviBarItemDraw lays out one map per data entry: the label position and the
 * two ends of that item's underline segment. paint first draws a full-width line in the normal
 * color, then each label and its segment, the one at the selected index in the select color and
 * font. The model is read again from the bar on every paint.
 */
package com.dordenia.framework.init.widget.plaf;

import com.dordenia.framework.init.widget.model.OInitNaviBarModel;
import com.dordenia.framework.init.widget.view.OInitNaviBar;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OInitNaviBarUI extends BasicPanelUI {

    /**
     * Set once from the component passed to the constructor; the cast means the delegate only
     * works on an OInitNaviBar.
     */
    private OInitNaviBar naviBar;
    /**
     * Assigned in paint before layout and drawing, so drawNaviBarItem and calNaviBarItemDraw
     * depend on paint having run first.
     */
    private OInitNaviBarModel model;

    public static ComponentUI createUI(JComponent c) {
        return new OInitNaviBarUI(c);
    }

    public OInitNaviBarUI(JComponent c) {
        naviBar = (OInitNaviBar) c;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;

        Object renderingHintTextAnt = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        Object renderingHintAnt = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = c.getWidth();
        int height = c.getHeight();

        // Refetched on each paint so a model swapped in through setModel is drawn without
        // reinstalling the delegate.
        model = naviBar.getModel();

        List<HashMap> drawList = calNaviBarItemDraw(g2d, width, height);
        // With no data entries nothing is drawn, not even the base line.
        if(drawList.size() > 0) {
            //下划线先画
            Point spoint = (Point)drawList.get(0).get("spoint");
            g2d.setColor(model.getNormalColor());
            g2d.fillRect(0, spoint.y, width, model.getLineHeight());

            for(int i = 0;i < drawList.size();i++) {
                if(model.getSelectIndex() == i) {
                    g2d.setColor(model.getSelectColor());
                    g2d.setFont(model.getNaviSelectFont());
                }else {
                    g2d.setColor(model.getNormalColor());
                    g2d.setFont(model.getNaviFont());
                }
                drawNaviBarItem(g2d, drawList.get(i));
            }
        }

        // Putting the saved hints back keeps the antialiasing change from leaking into later
        // painting on the same Graphics.
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, renderingHintTextAnt);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHintAnt);
    }

    public void drawNaviBarItem(Graphics g,HashMap drawData) {
        String data = (String)drawData.get("data");
        int dx = Integer.valueOf(drawData.get("dx").toString());
        int dy = Integer.valueOf(drawData.get("dy").toString());
        g.drawString(data, dx, dy);

        Point spoint = (Point)drawData.get("spoint");
        Point epoint = (Point)drawData.get("epoint");
        // The segment is exactly one item wide (epoint.x - spoint.x equals barItemWidth) and uses
        // the color paint set, so the selected item's segment shows in the select color.
        g.fillRect(spoint.x, spoint.y, epoint.x-spoint.x, model.getLineHeight());
    }

    public List<HashMap> calNaviBarItemDraw(Graphics2D g, int width, int height) {
        List<HashMap> drawMap = new ArrayList<HashMap>();
        g.setFont(model.getNaviFont());
        for(int i = 0;i < model.getData().length;i++) {
            HashMap map = new HashMap();
            String data = (String)model.getData()[i];
            int dx = model.getBarItemWidth()*i;
            // Layout is measured with the normal font even for the selected item. With height 40
            // and ascent 16: dy = 20 + 4 = 24 and the underline sits at y 34; with barItemWidth
            // 100, item 2 starts at x 200 and its segment runs to x 300.
            int dy = height/2 + g.getFontMetrics().getAscent()/4;

            Point spoint = new Point(model.getBarItemWidth()*i, dy+10);
            Point epoint = new Point(model.getBarItemWidth()*(i+1), dy+10);

            map.put("data", data);
            map.put("dx", dx);
            map.put("dy", dy);
            map.put("spoint", spoint);
            map.put("epoint", epoint);

            drawMap.add(map);
        }
        return drawMap;
    }
}
