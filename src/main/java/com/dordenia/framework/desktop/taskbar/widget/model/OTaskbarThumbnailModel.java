/*
 * Holds layout and look settings for the taskbar's window thumbnail pane: the OTaskbarModel
 * entities shown, a maximum count, entity and image sizes, margins, close-button images, colors
 * and a font. It also keeps a lazily created map from each entity to its on-screen Rectangle. init
 * reads every size, color, font and image from the UIAdapterUtil theme once, and the setters then
 * replace single values. No setter here fires a change event, and derived values are not
 * recomputed when their inputs change.
 */
package com.dordenia.framework.desktop.taskbar.widget.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: OTaskbarThumbnailModel</p>
 * <p>Description: Model of OTaskbarThumbnailModel Component</p>
 *
 */
public class OTaskbarThumbnailModel
    extends DordeniaBasePanelModel
{

    /**
     * Created here and handed out live by getFrameEntities; with no setter, callers add and remove
     * entries on this instance.
     */
    private List<OTaskbarModel> frameEntities = new ArrayList<OTaskbarModel>();
    /**
     * Stays 0 until setMaxFrames is called; init does not read it from the theme.
     */
    private int maxFrames;
    private int entityWidth;
    private int entityHeight;
    /**
     * Null until the first getEntityAreas call creates it, so read it through that getter rather
     * than the field.
     */
    private Map<OTaskbarModel, Rectangle> entityAreas;

    // close button images
    private Image close_default;
    private Image close_in;
    private Image close_press;
    // marginX for entity
    private int marginX;
    private int marginY;
    private int ImageRectangleWidth;
    private int ImageRectangleHeight;
    private int closeIconWidth;
    private int closeIconHeight;
    private int margin;
    private int marginIn;
    private Color color;
    private Color borderColor;
    private Color backColor;
    private Color changeColor;
    private Font textFont;
    private UIAdapterUtil uiAdapterUtil;

    public OTaskbarThumbnailModel()
    {
        init();
    }

    private void init()
    {
        // getGlobalImage is called on the singleton directly because uiAdapterUtil is assigned
        // only afterwards. The casts require each result to be a BufferedImage or null; any other
        // Image type throws ClassCastException.
        close_default = (BufferedImage)UIAdapterUtil.getInstance().getGlobalImage("/desktop/taskbar/close_default.png");
        close_in = (BufferedImage)UIAdapterUtil.getInstance().getGlobalImage("/desktop/taskbar/close_in.png");
        close_press = (BufferedImage)UIAdapterUtil.getInstance().getGlobalImage("/desktop/taskbar/close_press.png");

        uiAdapterUtil = UIAdapterUtil.getInstance();
        entityWidth = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_WIDTH");
        entityHeight = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_HEIGHT");
        marginX = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
        marginY = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_Y");
        // Derived once: with an entity width of 200 and marginX of 10 this is 200 - 2*10 = 180.
        // Later calls to setEntityWidth or setMarginX leave it unchanged, so set it with
        // setImageRectangleWidth.
        ImageRectangleWidth = entityWidth - 2 * marginX;
        ImageRectangleHeight = uiAdapterUtil
            .getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");
        closeIconWidth = uiAdapterUtil
            .getGlobalBaseSize("FRAME_ENTITY_CLOSE_ICON_WIDTH");
        // The close icon is square at init; afterwards width and height are set independently.
        closeIconHeight = closeIconWidth;
        margin = uiAdapterUtil.getGlobalBaseSize("FRAME_PANE_MARGIN");
        marginIn = uiAdapterUtil.getGlobalBaseSize("FRAME_PANE_MARGIN_IN");
        color = uiAdapterUtil.getGlobalColor("WHITE");
        borderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
        backColor =  uiAdapterUtil.getGlobalColor("BRIGHT_BLUE");
        changeColor = uiAdapterUtil.getGlobalColor("DEEP_BLUE");
        textFont = uiAdapterUtil.getGlobalFont("SMALL_FONT");
    }
    /**
     * get model list
     * @return list
     */
    public List<OTaskbarModel> getFrameEntities()
    {
        return this.frameEntities;
    }
    /**
     * set maximum frame 
     * @param maxframe int
     */
    public void setMaxFrames(int maxframe)
    {
        // No range check; a zero or negative value is stored as given.
        this.maxFrames = maxframe;
    }
    /**
     * get the maximum frame number
     * @return int the frame number
     */
    public int getMaxFrames()
    {
        return this.maxFrames;
    }
    /**
     * set entity width
     * @param size int
     */
    public void setEntityWidth(int size)
    {
        // Only stored; ImageRectangleWidth and any rectangles already in getEntityAreas keep their
        // old values.
        this.entityWidth = size;
    }
    /**
     * set entity height
     * @param size int
     */
    public void setEntityHeight(int size)
    {
        this.entityHeight = size;
    }
    /**
     * get the entity width
     * @return entity width
     */
    public int getEntityWidth()
    {
        // Holds the value read in init until setEntityWidth is called.
        return this.entityWidth;
    }
    /**
     * get the entity height
     * @return entity height
     */
    public int getEntityHeight()
    {
        return this.entityHeight;
    }
    /**
     * get the map which put all the entity into
     * @return Map<OTaskbarModel, Rectangle> 
     */
    public Map<OTaskbarModel, Rectangle> getEntityAreas()
    {
        // The map is keyed by the entity objects themselves, so lookups depend on OTaskbarModel's
        // equals and hashCode.
        if (entityAreas == null)
        {
            entityAreas = new HashMap<OTaskbarModel, Rectangle>();
        }
        return entityAreas;
    }
    public Image getClose_default()
    {
        return close_default;
    }

    public void setClose_default(Image close_default)
    {
        this.close_default = close_default;
    }

    public Image getClose_in()
    {
        return close_in;
    }

    public void setClose_in(Image close_in)
    {
        this.close_in = close_in;
    }

    public Image getClose_press()
    {
        return close_press;
    }

    public void setClose_press(Image close_press)
    {
        this.close_press = close_press;
    }

    public int getMarginX()
    {
        return marginX;
    }

    public void setMarginX(int marginX)
    {
        this.marginX = marginX;
    }

    public int getMarginY()
    {
        return marginY;
    }

    public void setMarginY(int marginY)
    {
        this.marginY = marginY;
    }

    public int getImageRectangleWidth()
    {
        return ImageRectangleWidth;
    }

    public void setImageRectangleWidth(int ImageRectangleWidth)
    {
        this.ImageRectangleWidth = ImageRectangleWidth;
    }

    public int getImageRectangleHeight()
    {
        return ImageRectangleHeight;
    }

    public void setImageRectangleHeight(int ImageRectangleHeight)
    {
        this.ImageRectangleHeight = ImageRectangleHeight;
    }

    public int getCloseIconWidth()
    {
        return closeIconWidth;
    }

    public void setCloseIconWidth(int closeIconWidth)
    {
        this.closeIconWidth = closeIconWidth;
    }

    public int getCloseIconHeight()
    {
        return closeIconHeight;
    }

    public void setCloseIconHeight(int closeIconHeight)
    {
        this.closeIconHeight = closeIconHeight;
    }

    public int getMargin()
    {
        return margin;
    }

    public void setMargin(int margin)
    {
        this.margin = margin;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Font getTextFont()
    {
        return textFont;
    }

    public void setTextFont(Font textFont)
    {
        this.textFont = textFont;
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
    }

    public Color getBackColor()
    {
        return backColor;
    }

    public void setBackColor(Color backColor)
    {
        this.backColor = backColor;
    }

    public Color getChangeColor()
    {
        return changeColor;
    }

    public void setChangeColor(Color changeColor)
    {
        this.changeColor = changeColor;
    }

    public int getMarginIn()
    {
        return marginIn;
    }

    public void setMarginIn(int marginIn)
    {
        this.marginIn = marginIn;
    }

}
