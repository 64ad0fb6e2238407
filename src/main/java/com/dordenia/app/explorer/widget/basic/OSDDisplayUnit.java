/*
 * Shows one fixed block for a single address as a transparent Swing panel, and reports presses on
 * the add icon at its right edge. The constructor builds an OInnerBlock through controller
 * lookups. If the address belongs to a known contact, the block shows the contact name. Otherwise
 * it shows the given text and reserves room for a second image. The panel sizes itself from that
 * block and the model font. Mouse movement switches the tooltip and cursor by pointer position,
 * and a press inside the add area sends a SearchDropdownClickEvent to every registered listener.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.controller.OSearchDropdownController;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSDDisplayUnitModel;
import com.dordenia.app.explorer.widget.basic.plaf.OSDDisplayUnitUI;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;

public class OSDDisplayUnit extends JPanel implements MouseListener, MouseMotionListener {
    private static final String uiClassID = "OSDDisplayUnitUI";
    private static final long serialVersionUID = -6497888280847098839L;

    private OSDDisplayUnitModel model;

    private List<SearchDropdownClickListener> clickListeners;

    public OSDDisplayUnit(String displayText, String addrText, ChannelType channelType) {
        this.model = new OSDDisplayUnitModel();

        OInnerBlock obj = createObject(displayText, addrText, channelType);
        model.setInnerBlock(obj);
        // The height is the font line height plus half the model spacing plus one; for example, a
        // font height of 16 and spacing of 6 give 16 + 3 + 1 = 20.
        int height = getFontMetrics(model.getFont()).getHeight() + model.getSpace()/2 + 1;
        // The width is capped at the model's maximum text width; for example, a block 250 wide
        // with a maximum of 200 gets 200.
        int width = obj.getBlockWidth() > model.getShowTextMaxWidth() ? model.getShowTextMaxWidth() : obj.getBlockWidth();
        
        Dimension compSzie = new Dimension(width, height);

        this.setSize(compSzie);
        // Setting the preferred size as well as the size gives layouts that honour preferred size
        // the same dimensions.
        this.setPreferredSize(compSzie);
        
        this.setOpaque(false);
        this.setFont(model.getFont());
        this.addMouseListener(this);
        this.addMouseMotionListener(this);

        // The UI already exists here because the JPanel super constructor calls updateUI, which
        // looks up getUIClassID. Registering it lets model changes reach the painter.
        model.addChangeListener(getUI());
        
        clickListeners = new ArrayList<SearchDropdownClickListener>();

    }
    
    public void addSearchDropdownClickListener(SearchDropdownClickListener listener) {
        clickListeners.add(listener);
    }
    
    /**
     * Listeners are called in registration order, and a listener added twice is called twice.
     */
    public void fireSearchDropdownClick(SearchDropdownClickEvent e) {
        for (SearchDropdownClickListener l : clickListeners) {
            l.searchDropdownClick(e);
        }
    }

    /**
     * Reads image widths from the model, so the model must be assigned before this runs. A contact
     * block reserves one image plus 8 pixels beside the name, for example 16 + 60 + 8 = 84. Any
     * other block reserves a second image for the add icon, for example 16 + 60 + 8 + 16 = 100.
     */
    private OInnerBlock createObject(String text, String innerText, ChannelType channelType) {
        OInnerBlock obj = new OInnerBlock();
        obj.setText(text);
        obj.setInnerText(innerText);

        if (OSearchDropdownController.validateContactExists(innerText, channelType)) {
            obj.setIsISContact(true);
            String name = OSearchDropdownController.searchName(innerText, channelType);
            obj.setText(name);
            obj.setBlockWidth(model.getImgWidth(this) + getFontMetrics(model.getFont()).stringWidth(name) + 8);
        } else {
            obj.setBlockWidth(model.getImgWidth(this) + getFontMetrics(model.getFont()).stringWidth(text) + 8
                              + model.getImgWidth(this));
        }
        obj.setChannelType(channelType);
        obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
        return obj;
    }

    /**
     * set text font.
     */
    public void setTextFont(Font font) {
        // Changes only the model font; the size computed in the constructor is not recalculated.
        this.getModel().setFont(font);
    }

    /**
     * set model.
     */
    public void setModel(OSDDisplayUnitModel model) {
        this.model = model;
    }

    /**
     * get model.
     * 
     * @return OSDDisplayUnitModel
     */
    public OSDDisplayUnitModel getModel() {
        return this.model;
    }

    /**
     * custom ui.
     */
    public void setUI(OSDDisplayUnitUI ui) {
        super.setUI(ui);
    }

    /**
     * get ui.
     * 
     * @see javax.swing.JComponent#getUI()
     */
    @Override
    public OSDDisplayUnitUI getUI() {
        // Casts the installed delegate, so the look and feel must map this class ID to an
        // OSDDisplayUnitUI.
        return (OSDDisplayUnitUI)this.ui;
    }

    /**
     * get uiclassid.
     * 
     * @see javax.swing.JComponent#getUIClassID()
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }
    
    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }
    
    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        // Places the tooltip 22 pixels below the pointer so it does not cover the cursor.
        return new Point(mpt.x,mpt.y + 22);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    	Point pt = e.getPoint();
        if(guessSuitableCaretPosPlus(pt)){
        	// A press fires only inside the add area and passes the block's clone() to listeners.
        	fireSearchDropdownClick(new SearchDropdownClickEvent(model.getInnerBlock().clone()));
        }
    }

    /**
     * whether the point lies on the add icon at the right end of a fixed, non-contact block.
     */
    private boolean guessSuitableCaretPosPlus(Point pt) {
        // The add area runs from width minus add image width minus 1.5 times the spacing
        // (truncated) up to the width, with both ends excluded. For example, a width of 100, an
        // image of 12 and a spacing of 6 give a start of 79, so x from 80 to 99 matches. Contact
        // blocks and non-FIXED blocks never match.
        boolean ret = false;
        int x = pt.x;
        OInnerBlock obj = model.getInnerBlock();
        if(!obj.isISContact()){
            int blkEnd = this.getWidth();
            int blkStart = blkEnd - model.getAddImgWidth(this) - (int)(model.getSpace() * 1.5);
            if (x > blkStart && x < blkEnd && obj.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED) {
                ret = true;
            } 
        }
        return ret;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        
    }

    @Override
    public void mouseExited(MouseEvent e) {
        
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        // Uses the same start as the add area. The address tooltip shows only to the left of that
        // point, contact blocks included, and is cleared over the add area.
        int blkStart = this.getWidth() - model.getAddImgWidth(this) - (int)(model.getSpace() * 1.5);
        Rectangle area = new Rectangle(0,0,blkStart,this.getHeight());
        if(area.contains(pt)){
            this.setToolTipText(model.getInnerBlock().getInnerText());
        }else{
            this.setToolTipText(null);
        }
        if(guessSuitableCaretPosPlus(pt)){
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }else{
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

}
