/*
 * Draws a split button: a panel whose left part shows an optional icon and a text that is cut
 * short with "..." when too wide, and whose right part shows a down arrow. Each paint recomputes
 * the two hit areas from the current size, and clicks are then matched against them. A click on
 * the arrow part opens the attached popup menu and fires listeners with the command "arrow", while
 * a click on the body fires the configured action command. Mouse enter, exit, press and release
 * update the flags and colours that paintComponent uses to draw a rounded frame over the content.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;

public class ODropDownButton extends JPanel implements ActionListener,MouseListener,MouseMotionListener{
    private Font font;
    private Color textColor;
    private Color textColorDisabled;
    private UIAdapterUtil adapterUtil=UIAdapterUtil.getInstance();
    private Color backgroundOutColor;
    private Color backgroundInnerColor;
    private int roundCornerSize;
    private Color inBorderColor;
    /**
     * normal is true while the pointer is outside, and paintComponent then draws no frame; hover
     * and press are set by the mouse handlers.
     */
    private boolean normal;
    private boolean hover;
    private boolean press;
    /**
     * Hit areas of the body and of the arrow part; only drawButton sets them, so clicks are
     * matched against the layout of the most recent paint.
     */
    private Rectangle buttonRect;
    private Rectangle dropdownRect;
    public static final String ARROW = "arrow";
    public enum ColorType {
		WHITE,BLUE
	}
    private ColorType type;
    private int minWidth;

    private OPopupMenu innerMenu;

    private String text;
    private Image butIcon;
    private Image butIconDisabled;
    private Image dropdownIcon;
    private Image[] dropdownIcons;
    /**
     * Spacing in pixels from the global base sizes, used as padding around the icon, text and
     * arrow.
     */
    private int space;
    private String actionCommand;
    
    /**
     * Created on the first addAcionListener call, so it stays null when no listener was added.
     */
    private List<ActionListener> actionListeners;
    /**
     * initRes must run before setMinWidth, because it loads the font and spacing the width is
     * computed from; type must not be null, since initRes compares it.
     */
    public ODropDownButton(String text, Image butIcon, ColorType type) {
        super();
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        this.butIcon=butIcon;
        this.type = type;
        this.text=text;
        initRes();
        setMinWidth(font, text);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }
    private void initRes() {
        backgroundOutColor=adapterUtil.getGlobalColor("BLACK_PER1");
        backgroundInnerColor=adapterUtil.getGlobalColor("WHITE_PER1");
        roundCornerSize=adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        normal=true;
        hover=false;
        press=false;
        inBorderColor=adapterUtil.getGlobalColor("WHITE_PER2");
       
        font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
        textColor = adapterUtil.getGlobalColor("BLACK");
        textColorDisabled = adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        // Index 0 is the plain arrow and index 1 the blue one; the entry in use is picked again by
        // type below and on every paint.
        dropdownIcons = new Image[] {
        		dropdownIcon = adapterUtil.getGlobalImage("/basic/widget/arrow/down.png"),
        		dropdownIcon = adapterUtil.getGlobalImage("/basic/widget/arrow/down_blue.png")
        };
        if(type.equals(ColorType.WHITE)) {
        	dropdownIcon = dropdownIcons[0];
        } else {
        	dropdownIcon = dropdownIcons[1];
        }
        space = adapterUtil.getGlobalBaseSize("SPACING");
    }
    private void setMinWidth(Font font, String text) {
        if(text == null) {
            text = "";
        }
        FontMetrics fm = this.getFontMetrics(font);
        // Example: text 60 px wide, font height 16 and spacing 8 give 60 + 3*16 + 4*8 = 140; a
        // null text counts as empty.
        minWidth = fm.stringWidth(text) + 3 * fm.getHeight() + 4 * space ;
    }
    @Override
    public void setFont(Font font) {
        this.font = font;
    }
    public void setText(String text) {
        this.text = text;
        setMinWidth(font, text);
        repaint();
    }

    public Color getTextColor() {
        return textColor;
    }
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }
    public Color getTextColorDisabled() {
        return textColorDisabled;
    }
    public void setTextColorDisabled(Color textColorDisabled) {
        this.textColorDisabled = textColorDisabled;
    }
    public void setButtonIcon(Image image) {
        this.butIcon = image;
        repaint();
    }
    public void setButtonIconDisabled(Image butIconDisabled) {
        this.butIconDisabled = butIconDisabled;
    }
    @Override
    public void setForeground(Color color) {
    	this.textColor = color;
    }
    public int getMinWidth() {
        return minWidth;
    }
    public void setInnerMenu(OPopupMenu innerMenu) {
        this.innerMenu = innerMenu;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy so the antialiasing hint and colours set here stay off the caller's
        // graphics; the copy is disposed on both exits.
        g = g.create();
        Graphics2D g2d = (Graphics2D) g;
        Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        drawButton(g2d);
        int width = getWidth();
        int height = getHeight() - 1;
        // Outside the button only the content is drawn, with no frame.
        if(normal) {
            g.dispose();
            return;
        }
        // The fill, the inner border and the outer border use rectangles one pixel apart so the
        // inner line sits just inside the outer line.
        RoundRectangle2D r2dIn = new RoundRectangle2D.Double(1, 1, width - 2, height - 2, roundCornerSize, roundCornerSize);
        RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(1, 1, width - 3, height - 3, roundCornerSize, roundCornerSize);
        RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(0, 0, width - 1, height -1, roundCornerSize, roundCornerSize);
        Area areain = new Area(r2dIn);
        // While the mouse is held, mousePressed has already switched backgroundInnerColor to a
        // darker value, so this branch also draws the pressed fill.
        if(hover) {
            g.setColor(backgroundInnerColor);
            g.fillRoundRect(areain.getBounds().x, areain.getBounds().y, areain.getBounds().width, areain.getBounds().height, roundCornerSize, roundCornerSize);
            g.setColor(inBorderColor);
            g.drawRoundRect(r2dInBorder.getBounds().x, r2dInBorder.getBounds().y, r2dInBorder.getBounds().width, r2dInBorder.getBounds().height, roundCornerSize, roundCornerSize);
            g.setColor(backgroundOutColor);
            g.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder.getBounds().y, r2dOutBorder.getBounds().width, r2dOutBorder.getBounds().height, roundCornerSize, roundCornerSize);
        } else if(press) {
            g.setColor(backgroundInnerColor);
            g.fillRoundRect(areain.getBounds().x, areain.getBounds().y, areain.getBounds().width, areain.getBounds().height, roundCornerSize, roundCornerSize);
            g.setColor(backgroundOutColor);
            g.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder.getBounds().y, r2dOutBorder.getBounds().width, r2dOutBorder.getBounds().height, roundCornerSize, roundCornerSize);
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
        g.dispose();
    }
    private void drawButton(Graphics2D gd)  {
        int width = getWidth();
        int height = getHeight();
        // Example: width 120, an arrow icon 10 px wide and spacing 8 give an arrow area from x=102
        // with width 18 and a body 102 px wide.
        dropdownRect = new Rectangle((width - dropdownIcon.getWidth(this) - space), 0, dropdownIcon.getWidth(this) + space, height);
        buttonRect = new Rectangle(0, 0, width - dropdownRect.width, height);
        if(isEnabled()) {
            if(butIcon != null) {
                gd.drawImage(butIcon, space, (height - butIcon.getHeight(this)) / 2, this);
            }
        } else {
            if(butIconDisabled != null) {
                gd.drawImage(butIconDisabled, space, (height - butIconDisabled.getHeight(this)) / 2, this);
            }
        }
        if(text != null) {
            // Text starts after the icon plus half the spacing, or at the spacing when there is no
            // icon.
            int xpos = space;
            if(butIcon != null) {
                xpos = space + butIcon.getWidth(this) + space/2;
            }
            Rectangle textRect = new Rectangle(xpos, 0, buttonRect.width - xpos, buttonRect.height);
            gd.setFont(font);
            String sDrawStr = fetchReadStringInArea(text, textRect.width, gd.getFontMetrics());
            if(isEnabled()) {
                OriPainter.drawStringInAreaCenter(gd, new Area(textRect), sDrawStr, font,textColor);
            } else {
                OriPainter.drawStringInAreaCenter(gd, new Area(textRect), sDrawStr, font,textColorDisabled);
            }
        }
        // WHITE always uses entry 0; BLUE uses entry 1 when enabled and entry 0 when disabled.
        if(type.equals(ColorType.WHITE)) {
        	dropdownIcon = dropdownIcons[0];
        } else {
        	if(isEnabled()) {
        		dropdownIcon = dropdownIcons[1];
        	} else {
        		dropdownIcon = dropdownIcons[0];
        	}
        }
        gd.drawImage(dropdownIcon, dropdownRect.x + (dropdownRect.width - dropdownIcon.getWidth(this))/2, dropdownRect.y + (dropdownRect.height - dropdownIcon.getHeight(this))/2, this);
    }
    // Shortens the text and appends "..." when it does not fit into the given width
    private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        int needWidth = fmt.stringWidth(sText);
        // The comparison is strict, so a text exactly as wide as the area is also shortened.
        if(needWidth < width) {
            return sText;
        }
        // Guesses half as many characters as fit at the average width, then grows the prefix one
        // character at a time toward the room left after "..." and half the spacing. Example: a
        // 20-character text 200 px wide in a 100 px area averages 10 px and guesses 100/10/2 = 5
        // characters; if "..." takes 12 px and spacing is 8, the limit is 100-12-4 = 84 px.
        int avgwidth = needWidth/sText.length();
        int scount = Math.max(0, width / avgwidth);
        scount = scount / 2;
        int leftWidth = width - fmt.stringWidth("...") - space/2;
        String sTmp = sText.substring(0, scount);
        // A guessed prefix already at the limit is kept as is; if the loop never reaches the
        // limit, the prefix stops one character short of the full text.
        if(fmt.stringWidth(sTmp) < leftWidth) {
            for(int i = scount + 1; i < sText.length(); i++) {
                sTmp = sText.substring(0, i);
                if(fmt.stringWidth(sTmp) >= leftWidth) {
                    sTmp = sText.substring(0, i - 1);
                    break;
                }
            }
        }
        sTmp = sTmp.concat("...");
        return sTmp;
    }
    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
        // Shows the tooltip 22 pixels below the pointer.
        return new Point(mpt.x, mpt.y + 22);
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		// Disabled buttons and clicks with the meta modifier, which AWT sets for the right button,
		// are ignored.
		if(!isEnabled() || e.isMetaDown()) {
            return;
        }
        Point point = e.getPoint();
        // The arrow area is tested first; the menu opens before listeners receive "arrow".
        if(dropdownRect.contains(point)){
            showMenu();
            fireActionListeners(ARROW);
        } else if(buttonRect.contains(point)) {
            // A body click sends the command set by setActionCommand, which may be null.
            fireActionListeners(null);
        }
	}
	public void showMenu() {
        if(innerMenu == null) {
            return;
        }
        // Opens the menu at the left edge of the arrow area, directly below the button.
        innerMenu.show(this, dropdownRect.x, this.getHeight());
    }
	@Override
	public void mousePressed(MouseEvent e) {
		if(!isEnabled()) {
            return;
        }
        // Darkens the fill while the button is held; mouseReleased restores the normal fill.
        backgroundInnerColor = adapterUtil.getGlobalColor("BLACK_PER2");
        press=true;
        repaint();
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if(!isEnabled()) {
            return;
        }
        backgroundInnerColor = adapterUtil.getGlobalColor("WHITE_PER1");
        press=false;
        repaint();
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		if(!isEnabled()) {
            return;
        }
        // Entering turns on the hover frame and hand cursor; mouseExited reverses both.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        hover=true;
        normal=false;
        repaint();
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		if(!isEnabled()) {
            return;
        }
        normal=true;
        hover=false;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        repaint();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		
		
	}
	@Override
	public void mouseMoved(MouseEvent e) {
		
		
	}
	
	public String getActionCommand() {
		return actionCommand;
	}
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}
    public void addAcionListener(ActionListener listener) {
        if(actionListeners == null) {
            actionListeners = new ArrayList<ActionListener>();
        }
        // Listeners are kept in adding order and duplicates are not filtered, so a listener added
        // twice is called twice.
        actionListeners.add(listener);
    }
    private void fireActionListeners(String command) {
        // A null command, sent by a body click, is replaced by actionCommand; each listener gets
        // its own ActionEvent with id 0 and this button as source.
        if(command==null) command=this.actionCommand;
        if(actionListeners == null || actionListeners.isEmpty()) {
            return;
        }
        for(ActionListener al : actionListeners) {
            al.actionPerformed(new ActionEvent(this, 0, command));
        }
    }
	/**
	 * 0: icon for the WHITE type and the disabled state, 1: icon for the enabled BLUE type
	 * @param dropdownIcons
	 */
	public void setDropdownIcons(Image[] dropdownIcons) {
		// The array needs at least two entries; drawButton reselects the entry on every paint by
		// type and enabled state.
		this.dropdownIcons = dropdownIcons;
		if(type.equals(ColorType.WHITE)) {
        	dropdownIcon = dropdownIcons[0];
        } else {
        	dropdownIcon = dropdownIcons[1];
        }
	}
	
}
