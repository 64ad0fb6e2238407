/*
 * Lays out and paints a popup list of person-node menu items in two columns below a pointed tab.
 * setMenuItems sizes the component from the widest item and the first item's height, places
 * disabled items before enabled ones, and shifts the popup left to stay inside a right boundary
 * while moving the tab so it still points at the node. paintComponent draws the tab, a rounded
 * white body and light gray lines between rows and between the two columns. setMenuItems must run
 * before painting, since it sets the row count, item height and tab offset.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * 人员节点的下拉列表
 */
public class PercNodeMenuList extends JComponent {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    //间距
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private int roundCornerSize = 10;

    //背景色
    private Color bgColor = Color.WHITE;
    private Color borderColor;//边框

    //尖角
    private int triangleWidth;
    /**
     * The tab height is 1.5 spacings truncated to int, and the width set in the constructor is
     * twice that; with a spacing of 8 this gives 12 by 24.
     */
    private int triangleHeight = (int) (1.5 * space);

    private int triangleOffsetX;//距离下拉列表左边的偏移

    private int rowCount;
    private int itemHeight;

    /**
     * 树节点右键弹出菜单
     */
    public PercNodeMenuList() {
        triangleWidth = 2 * triangleHeight;
        borderColor = adapterUtil.getGlobalColor("DEEP_BLUE");
        setLayout(null);

        addMouseListener(new MouseAdapter() {

        });
    }

    /**
     * 设置项
     *
     * @param menuItemList    菜单项列表
     * @param showX           节点所在的x坐标
     * @param showY           节点所在的y坐标
     * @param triangleOffsetX 尖角偏移
     * @param boundaryX       右边缘所在的x坐标
     */
    public void setMenuItems(List<PercNodeMenuItem> menuItemList, int showX, int showY, int triangleOffsetX, int boundaryX) {
        this.triangleOffsetX = triangleOffsetX;
        // The list must be non-empty, because get(0) below throws IndexOutOfBoundsException on an
        // empty list.
        int size = menuItemList.size();

        // Rows are size / 2 rounded up, so 5 items take 3 rows.
        rowCount = size / 2;
        if (size % 2 != 0) {
            rowCount++;
        }

        int itemWidth = 0;
        for (PercNodeMenuItem menuItem : menuItemList) {
            if (menuItem.getPreferredWidth() > itemWidth) {
                itemWidth = menuItem.getPreferredWidth();
            }
        }
        // Every item uses the first item's height.
        itemHeight = menuItemList.get(0).getPreferredHeight();

        // Example: widest item 80, height 30, 5 items and a tab height of 12 give 160 by 12 + 30 *
        // 3 = 102.
        int width = itemWidth * 2;
        int height = triangleHeight + itemHeight * rowCount;

        //排序
        List<PercNodeMenuItem> sortedMenuItemList = new ArrayList<PercNodeMenuItem>();
        menuItemList.forEach((menuItem) -> {
            if (!menuItem.isEnabled()) {
                sortedMenuItemList.add(menuItem);
            }
        });
        menuItemList.forEach((menuItem) -> {
            if (menuItem.isEnabled()) {
                sortedMenuItemList.add(menuItem);
            }
        });

        // Items fill rows left to right, so item 3 lands in column 1, row 1 at (itemWidth,
        // triangleHeight + itemHeight).
        for (int i = 0; i < size; i++) {
            int x = i % 2;
            int y = i / 2;

            PercNodeMenuItem menuItem = sortedMenuItemList.get(i);
            menuItem.setBounds(0 + x * itemWidth, triangleHeight + y * itemHeight, itemWidth, itemHeight);
            add(menuItem);
        }

        // Example: showX 900, width 160 and boundary 1000 give an offset of 60, so the popup moves
        // to 840 and the tab moves 60 right to stay over the node.
        if ((showX + width) > boundaryX) {//处理超出屏幕右侧的情况
            int offsetX = (showX + width) - boundaryX;
            showX -= offsetX;
            this.triangleOffsetX += offsetX;
        }

        setBounds(showX, showY, width, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        //绘制三角
        Polygon polygon = new Polygon();
        // Subtracting triangleHeight puts the tab's apex at triangleOffsetX, with its base
        // spanning triangleHeight on each side.
        int offsetX = triangleOffsetX - triangleHeight;
        polygon.addPoint(triangleHeight + offsetX, 0);
        polygon.addPoint(offsetX, triangleHeight);
        polygon.addPoint(triangleWidth + offsetX, triangleHeight);
        OriPainter.fillAreaWithSingleColor(g, polygon, bgColor);

        //圆角矩形
        RoundRectangle2D rect = new RoundRectangle2D.Double(0, triangleHeight, width, height - triangleHeight, roundCornerSize, roundCornerSize);
        OriPainter.fillAreaWithSingleColor(g, rect, bgColor);

        //分割线 -
        for (int i = 1; i < rowCount; i++) {
            int y = triangleHeight + i * itemHeight;
            OriPainter.drawLine(g, new Point(1, y), new Point(width - 1, y), Color.LIGHT_GRAY, 1.0F);
        }

        //分割线 |
        OriPainter.drawLine(g, new Point(width / 2, triangleHeight + 1), new Point(width / 2, height - 1), Color.LIGHT_GRAY, 1.0F);
    }

}
