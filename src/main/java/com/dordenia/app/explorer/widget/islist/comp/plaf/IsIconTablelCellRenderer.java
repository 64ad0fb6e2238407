/*
 * Renders one cell of an icon table. getTableCellRendererComponent reads the cell's "localtitle"
 * entry and picks a background by selection and row parity. paintComponent then fills that
 * background at backgroudAlph and draws an optional image and a line of text taken from that
 * content. Content may be a Map carrying "IMAGE" and "NAME", a String, or a Long. Because one
 * instance serves every cell, the setup call must come right before each paint.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JTable;

public class IsIconTablelCellRenderer extends IconTablelCellRenderer {
	
	public UIAdapterUtil adapter;
    private Insets insets;
    private Color background;        //当前背景色
    private Color foreground;    //当前前景色
    private Color borderColor;  //当前边框颜色
    private float backgroudAlph; //当前背景透明度
    private float borderAlph;    //当前边框透明度
    private float textAlph;      //当前内容透明度
    private Object content;
    
  
    private Font textFont;
    private Color normalBackground;        //普通模式背景色
    private Color normalForeground;        //普通模式内容色
    private Color selectBackground;        //选中模式背景色
    private Color selectForeground;        //选中模式内容色
    private Color hoverBackground;        //鼠标悬停背景色
    private Color hoverForeground; //鼠标悬停内容色
    
    private Color normalBorderColor;    //正常状态边框色
    private Color hoverBorderColor;     //鼠标悬停状态边框色
    private Color selectBorderColor;     //选中状态边框色
    private float border;                //边框大小
    
    private float selectBorderAlph;     //选中状态边框透明度
    private float hoverBorderAlph;      //鼠标悬停边框透明度
    private float normalBorderAlph;     //正常状态边框透明度
    
    private float selectAlph;            //选中状态透明度
    private float hoverAlph;            //鼠标悬停状态透明度
    private float normalAlph;            //正常状态透明度
    
    public IsIconTablelCellRenderer(){
        // Not opaque, so the background comes only from the fill in paintComponent.
        this.setOpaque(false);
    	initResouse();
    }
    private void initResouse(){
    	adapter = UIAdapterUtil.getInstance();
        insets = new Insets(0, 0, 0, 0);
        textFont=adapter.getGlobalFont("DESCRIPTION_FONT");
        selectBackground=adapter.getGlobalColor("WHITE");
        selectForeground=adapter.getGlobalColor("BLACK");
        
        hoverBackground=adapter.getGlobalColor("WHITE");
        hoverForeground=adapter.getGlobalColor("BLACK");
        
        normalBackground=adapter.getGlobalColor("WHITE");
        normalForeground=adapter.getGlobalColor("BLACK");
        
        // Set once and never changed per cell, so backgrounds stay fully opaque unless
        // setBackgroudAlph is called.
        backgroudAlph=1f;
    }
	
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // A null cell becomes "", so paintComponent draws its background but no text.
        if (value == null) {
            content = "";
        } else {
            content = ((IconTableData)value).get("localtitle");
        }
    	// Hover is not checked here. Selected cells are white. Unselected even rows (0, 2, …) are
    	// soft blue, fetched from the adapter on each call, and odd rows use normalBackground.
    	if(isSelected){
            background=adapter.getGlobalColor("WHITE");
            foreground=selectForeground;
        }else{
        	if(row%2==0){
                background=adapter.getGlobalColor("SOFT_BLUE");
        	}else{
                background=normalBackground;
        	}
            foreground=normalForeground;
        }
        return this;
    }
    public void paintComponent(final Graphics g) {
       Graphics2D g2d = (Graphics2D) g;
        int x = 0;
        int y = 0;
        final int width = getWidth();
        final int height = getHeight();
        g2d.setFont(textFont);
        if (background != null) {
            g2d.setColor(background);
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
            g2d.fillRect(x, y, width, height);
        
            g2d.setComposite(composite);
        }
        x += adapter.getGlobalBaseSize("SPACING");
        // A missing "localtitle" leaves content null, so only the background is drawn.
        if (content == null) {
            return;
        }
        Image img =null;
        String text = null;
        // This local shadows the field, so text is drawn at alpha 1 whatever setTextAlph stored.
        float textAlph = 1f;
        // For a Map, the image comes from the "IMAGE" key and the text from "NAME". The raw casts
        // throw if those values have other types.
        if (content instanceof Map) {
            Map map = (Map) content;
            img = (Image) map.get("IMAGE");
            text = (String) map.get("NAME");
        } else if (content != null) {
            if (content instanceof String) {
                text = (String) content;
            } else if (content instanceof Long) {
                text = (Long) content + "";
            } 
        }
        // The image is drawn in any column, centred vertically, and the text starts one SPACING
        // after it.
        if (img != null) {
            y = (height - img.getHeight(this)) / 2;
            g2d.drawImage(img, x, y, this);
            x += img.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
        }
        if (text != null) {
            g2d.setColor(foreground);
            FontMetrics fm = g2d.getFontMetrics();
            // Same baseline rule as the detail renderer. For example, height 24, font height 16
            // and ascent 12 put it at 17.
            y = height - (height - fm.getHeight()) / 2 - fm.getAscent() / 4;
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, textAlph));
            g2d.drawString(text, x, y);
            g2d.setComposite(composite);
        }
    }
	
    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * These accessors read and write the per-cell background used by paintComponent, not the
     * component's own. The next getTableCellRendererComponent call replaces it.
     */
    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public float getBackgroudAlph() {
        return backgroudAlph;
    }

    public void setBackgroudAlph(float backgroudAlph) {
        this.backgroudAlph = backgroudAlph;
    }

    public float getBorderAlph() {
        return borderAlph;
    }

    public void setBorderAlph(float borderAlph) {
        this.borderAlph = borderAlph;
    }

    public float getTextAlph() {
        return textAlph;
    }

    public void setTextAlph(float textAlph) {
        this.textAlph = textAlph;
    }

    public Object getContent() {
        return content;
    }

    /**
     * Overwritten by the next getTableCellRendererComponent call, so a value set here lasts only
     * until the next cell is prepared.
     */
    public void setContent(Object content) {
        this.content = content;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

}
