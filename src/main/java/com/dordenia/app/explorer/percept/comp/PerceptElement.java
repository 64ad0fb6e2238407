/*
 * Represents one drawable item of the percept view: a centre point (x, y) with a depth z, a pixel
 * size, three images chosen by mouse state, an opacity, and a caption taken from the attached
 * node. paint is the entry point. It returns at once for hidden elements, draws the state image
 * centred on the point, optionally draws the caption, and then draws the need-read-init and sync
 * signs. Those signs come through hooks that are empty here and are filled in by subclasses such
 * as RootElement. contains gives the matching hit test, and getFont hands subclasses scaled fonts
 * from a cache shared by all instances.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

public class PerceptElement {

    /** 元素的ID */
    private Integer id;
    private Double x;
    private Double y;
    private Double z;

    /**
     * One of NORMAL, HOVER or PRESS; the default 0 is NORMAL.
     */
    private int mouseState;

    private Boolean selected;
    /** 是否使用图标*/
    private boolean icon;

    public static Map<Integer, Font> getFontCache() {
        return fontCache;
    }

    public static void setFontCache( Map<Integer, Font> aFontCache ) {
        fontCache = aFontCache;
    }

    /**
     * Mouse states that paintImage compares against mouseState.
     */
    public static int NORMAL = 0;
    public static int HOVER = 1;
    public static int PRESS = 2;

    // 用于见图片大小替换Image宽度
    private int width;
    private int height;
    private Image normal;
    private Image hover;
    private Image press;

    /**
     * Opacity. init leaves it at 0, and getAlph clamps it into 0..1 when it is read.
     */
    private float alph;
    // 显示主题
    private Boolean showTopic;
    // 可活动
    private Boolean enable;
    // 虚假元素：不做任何显示，只为了动画效果存在。
    private boolean fakeEle;

    private Boolean visable;
    /** percept所对应的Node。 */
    private DordeniaPercNode node;

    /**
     * Reference size; RootElement divides the current width by its width to scale the caption
     * font.
     */
    private Dimension normalSize;

    /**
     * Shared by every element and keyed only by point size, so a cached font keeps the name and
     * style the standard font had when that size was first requested.
     */
    private static Map<Integer, Font> fontCache;

    /** 同步标志图案 */
    private Image syncSignImage;
    //仅在此标志为true时，绘制同步标志
    private boolean showSyncSign;

    public PerceptElement() {
        init();
    }

    /**
     * paint, contains and paintTopic unbox these Boolean fields, so without these values they
     * would throw; alph, width, height and the images keep their defaults.
     */
    private void init() {
        x = 0.0;
        y = 0.0;
        z = 0.0;
        selected = false;
        showTopic = true;
        enable = true;
        visable = true;
        fakeEle = false;
        icon = false;
    }

    public void paint( Graphics2D gtd, Boolean paintText ) {

        // Hidden elements draw nothing, not even their signs.
        if ( !visable ) {
            return;
        }

        paintImage(gtd);
        if ( paintText ) {
            gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 开启抗锯齿，影响效率,时间成本
            paintTopic(gtd);
        }
        // Signs are drawn only when a node is attached. The sync sign also needs
        // setShowSyncSign(true), which is off by default.
        if ( node != null && node.isNeedReadInitInfo() ) {
            drawNeedReadInitSign(gtd);
        }

        if(node != null && node.isEnableSync() && showSyncSign){
            drawSyncSign(gtd);
        }

    }

    /** 节点需要读取初始化数据（数据未导入） */
    protected void drawNeedReadInitSign( Graphics2D g ) {

    }
    /** 节点绘制同步标志，节点有同步需求 */
    protected void drawSyncSign(Graphics2D g){

    }

    protected void paintImage( Graphics2D g ) {

        Image image = null;
        // Selection wins over hover: a selected element shows the press image even while the mouse
        // only hovers.
        if ( getMouseState() == PerceptElement.PRESS || isSelected() ) {
            image = getPress();
        } else if ( getMouseState() == PerceptElement.HOVER ) {
            image = getHover();
        } else {
            image = getNormal();
        }
        // The previous composite is saved and restored at the end so that the alpha does not leak
        // into later drawing on the same Graphics.
        Composite coms = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlph()));
        // x and y are the centre, so the top-left corner lies half the size back: x 100 and width
        // 40 give 80.
        int x = (int) (getX() - getWidth() / 2f);
        int y = (int) (getY() - getHeight() / 2f);
        /**
         * 抗锯齿是一个绘制过程中, 是否使用抗锯齿功能的标志. 对于绘图, 有些抗锯齿的硬件加速人员等会提供速度或质量的降低.
         * RenderingHints.VALUE_ANTIALIAS_ON(开启) RenderingHints
         * .VALUE_ANTIALIAS_OFF(关闭) RenderingHints .VALUE_ANTIALIAS_DEFAULT(使用默认设置)
         */
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 开启抗锯齿，影响效率,时间成本
        g.drawImage(image, x, y, getWidth(), getHeight(), null);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); // 关闭抗锯齿，影响效率,时间成本
        g.setComposite(coms);
    }

    private void paintTopic( Graphics2D gtd ) {

        // A caption is drawn only when z is at or above -0.2, the topic is non-empty, showTopic is
        // set, and alpha is at least 0.3.
        if ( Double.compare(getZ(), -0.2) >= 0 && getTopic() != null
                && !getTopic().isEmpty() && showTopic ) {
            if( Float.compare(getAlph(), 0.3f) < 0 ){
                // 透明度小于0.3时，则不绘制文字
                return;
            }
            drawString(gtd);
        }
    }

    /**
     * 绘制字符串
     * @param gtd
     */
    protected void drawString( Graphics2D gtd ) {

    }

    /** 添加...的处理为字符串, 传入的参数不为空. */
    public static String genSuitablePrintStr( String input, FontMetrics fmt, int fontWidth ) {
        // 需要检查, 能否放得下所能放下的字.
        String ret = input;
        final int maxLength = fontWidth;
        int sw = fmt.stringWidth(ret);
        // Strings that fit are returned unchanged. Otherwise character widths are summed until the
        // total reaches the width left after "...", and the cut excludes the character that
        // crossed it. With 10-pixel characters, a 9-pixel "..." and 50 pixels, the limit is 41:
        // the total hits 50 at index 4, so four characters plus "..." (49 pixels) are returned.
        if ( sw > maxLength ) {
            int length = 0;
            int i = 0;
            for (i = 0; i < input.length(); i++) {
                int charlength = fmt.charWidth(input.charAt(i));
                length += charlength;
                if ( length >= maxLength - fmt.stringWidth("...") ) {
                    // 超出了路径所能放的情况.
                    break;
                }
            }
            ret = input.substring(0, i) + "...";
            return ret;
        } else {
            // 不需要处理直接返回.
            return ret;
        }
    }

    public float getAlph() {
        // Clamping keeps the value in the 0..1 range that AlphaComposite.getInstance accepts;
        // outside it that call throws IllegalArgumentException.
        if ( Float.compare(alph, 0)  < 0 ) {
            return 0;
        }
        if ( Float.compare(alph, 1) > 0 ) {
            return 1;
        }
        return alph;
    }

    public void setAlph( float alph ) {

        this.alph = alph;
    }

    public Boolean isSelected() {

        return selected;
    }

    public void setSelected( Boolean selected ) {

        this.selected = selected;
    }

    public int getHeight() {

        return height;
    }

    public void setHeight( int height ) {

        this.height = height;
    }

    public void setHover( Image hover ) {

        this.hover = hover;
    }

    public void setMouseState( int mouseState ) {

        this.mouseState = mouseState;
    }

    public void setNormal( Image normal ) {

        this.normal = normal;
    }

    public void setPress( Image press ) {

        this.press = press;
    }

    public int getWidth() {

        return width;
    }

    public void setWidth( int width ) {

        this.width = width;
    }

    public Double getX() {

        return x;
    }

    public void setX( Double x ) {

        this.x = x;
    }

    public Double getY() {

        return y;
    }

    public void setY( Double y ) {

        this.y = y;
    }

    public Double getZ() {

        return this.z;
    }

    public void setZ( Double z ) {

        this.z = z;
    }

    public void setShowTopic( Boolean showTopic ) {

        this.showTopic = showTopic;
    }

    public Image getHover() {

        return hover;
    }

    public int getMouseState() {

        return mouseState;
    }

    public Image getNormal() {

        return normal;
    }

    public Image getPress() {

        return press;
    }

    public String getTopic() {
        // Without a node there is no caption, which paintTopic treats as nothing to draw.
        if ( this.node == null ) {
            return null;
        }
        return this.node.getSname();
    }

    public Boolean getEnable() {

        return enable;
    }

    public void setEnable( Boolean enable ) {

        this.enable = enable;
    }

    public Boolean contains( Point p ) {

        // Disabled elements never report a hit, whatever their position.
        if ( enable == false ) {
            return false;
        }
        // Coordinates are truncated and half sizes rounded down, with both edges inclusive: x
        // 100.7 and width 41 accept p.x from 80 to 120.
        if ( p.x >= getX().intValue() - getWidth() / 2 && p.x <= getX().intValue() + getWidth() / 2 ) {
            if ( p.y >= getY().intValue() - getHeight() / 2 && p.y <= getY().intValue() + getHeight() / 2 ) {
                return true;
            }
            return false;
        }
        return false;

    }

    public Boolean getVisable() {

        return visable;
    }

    public void setVisable( Boolean visable ) {

        this.visable = visable;
    }

    public DordeniaPercNode getNode() {

        return node;
    }

    public void setNode( DordeniaPercNode node ) {

        this.node = node;
    }

    public Dimension getNormalSize() {

        return normalSize;
    }

    public void setNormalSize( Dimension normalSize ) {

        this.normalSize = normalSize;
    }

    /**
     * 根据一个系数生成一个合适的字体.
     * @param scoal 这个系数的意思:文字大小与正方形宽度的纙.
     * @return
     */
    protected Font getFont( float scoal ) {

        // Created on first use unless setFontCache has supplied a map.
        if ( fontCache == null ) {
            fontCache = new HashMap<Integer, Font>();
        }
        // 标准字体的大小.
        Font standFont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
        int standSize = standFont.getSize();
        // The size is the standard size times the factor, truncated, plus 3: a 12-point standard
        // font and factor 0.8 give 9 + 3 = 12.
        int size = (int) (standSize * scoal) + 3;
        Font font = fontCache.get(size);
        if ( font != null ) {
            return font;
        }
        font = new Font(standFont.getFontName(), standFont.getStyle(), size);
        fontCache.put(size, font);
        return font;
    }

    public Integer getId() {

        return id;
    }

    public void setId( Integer id ) {

        this.id = id;
    }

    public boolean isFakeEle() {

        return fakeEle;
    }

    public void setFakeEle( boolean fakeEle ) {

        this.fakeEle = fakeEle;
    }

    public boolean isIcon() {

        return icon;
    }

    public void setIcon( boolean icon ) {

        this.icon = icon;
    }

    public void setSyncSignImage(Image syncSignImage) {
        this.syncSignImage = syncSignImage;
    }

    public Image getSyncSignImage() {
        return syncSignImage;
    }

    public void setShowSyncSign(boolean showSyncSign) {
        this.showSyncSign = showSyncSign;
    }
}
