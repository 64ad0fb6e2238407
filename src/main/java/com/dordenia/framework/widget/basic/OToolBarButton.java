/*
 * Draws a toolbar button as a transparent panel that handles its own mouse events and writes
 * hover, press, normal, current-image and inner-background values into an OToolBarButtonModel,
 * whose change listener is the UI delegate. A click on an enabled button fires one ActionEvent
 * carrying the action command to each registered listener in order. The icon array keeps the
 * enabled image at index 0 and the disabled image at the last index. Preferred size follows the
 * text and the first icon, and the icon rectangle is recomputed after each size or bounds change.
 * paint adds an optional VIP mark and a red dot over the UI's output.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OToolBarButtonModel;
import com.dordenia.framework.widget.basic.plaf.OToolBarButtonUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;

@SuppressWarnings("serial")
public class OToolBarButton extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * UIManager finds the delegate class under this key, which getUIClassID returns.
     */
    private static final String uiClassID = "OToolBarButtonUI";

    private static final long serialVersionUID = -6497888280847098839L;

    // The Model
    private OToolBarButtonModel model;

    private boolean showRedDot;

    /**
     * Registered action listeners
     */
    List<ActionListener> aclist;

    /**
     * Whether the mouse was dragged since the last release
     */
    private boolean drag;

    /**
     * Action command
     */
    private String actionCommand;

    /**
     * Supplies global sizes, colours, images and string widths; it is set at the start of init.
     */
    private UIAdapterUtil uIAdapterUtil;

    /**
     * Whether the VIP mark is drawn at the top-right corner, and the mark image
     */
    private boolean showVip;
    private Image vipIcon;

    public OToolBarButton() {
        init(OToolBarButtonModel.OToolButtonUsage.DARKBACKGROUND);
    }

    public OToolBarButton(OToolBarButtonModel.OToolButtonUsage scenario) {
        init(scenario);
    }

    public void setText(String text) {
        model.setText(text);
        // Marking the model as having content and recomputing the preferred size keeps the layout
        // in step with the new text.
        model.setIsContent(Boolean.TRUE);
        resetPreferedSize();
    }

    /**
     * Initialize the Components
     */
    private void init(OToolBarButtonModel.OToolButtonUsage scenario) {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        model = new OToolBarButtonModel(scenario);
        setModel(model);
        // The model reports its changes to whichever delegate is installed at this point, and
        // getUI casts that delegate to OToolBarButtonUI.
        model.addChangeListener(getUI());
        setOpaque(false);

        // Use to store the event
        aclist = new ArrayList<ActionListener>();
        actionCommand = "none";
        drag = false;

        // Add listener
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Set the model
     * 
     * @param model
     */
    public void setModel(OToolBarButtonModel model) {
        this.model = model;
    }

    /**
     * Get the actionCommand
     * 
     * @return string
     */
    public String getActionCommand() {
        return actionCommand;
    }

    /**
     * Set the actionCommand
     * 
     * @param actionCommand
     */
    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * Get the model
     * 
     * @return OToolBarButtonModel
     */
    public OToolBarButtonModel getModel() {
        return model;
    }

    /**
     * Set the ui
     * 
     * @param ui
     */
    public void setUI(OToolBarButtonUI ui) {
        super.setUI(ui);
    }

    /**
     * Get the ui
     * 
     * 
     * @return OToolBarButtonUI
     */
    public OToolBarButtonUI getUI() {
        return (OToolBarButtonUI) ui;
    }

    /**
     * Get the UIClassID
     */
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 
     * Get Icons
     * 
     * @return Image[]
     */
    public Image[] getButtonIcons() {
        return model.getButtonIcons();
    }

    /**
     * 
     * Set Icons
     * 
     * @param buttonIcons
     */
    public void setButtonIcons(Image[] buttonIcons) {
        this.model.setButtonIcons(buttonIcons);
        // Index 0 becomes the current image at once, so the array must be non-null and hold at
        // least one entry.
        model.setToolBarImg(buttonIcons[0]);
        resetPreferedSize();
    }

    private void resetPreferedSize() {
        // Height is the top work pane height less one SPACING on each side. Width is the text
        // width plus one SPACING on each side, plus another SPACING and the first icon's width
        // when there is an icon. With SPACING 4, text 40 and an icon 16 wide, that gives 40 + 8 +
        // 4 + 16 = 68.
        int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        int height = uIAdapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        height -= 2 * space;
        String text = model.getText();
        if (text == null) {
            text = "";
        }
        int width = uIAdapterUtil.getStringW(model.getTextFont(), text);
        width += space * 2;
        if (model.getButtonIcons() != null && model.getButtonIcons()[0] != null) {
            width += uIAdapterUtil.getGlobalBaseSize("SPACING");
            width += model.getButtonIcons()[0].getWidth(this);
        }
        setPreferredSize(new Dimension(width, height));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A disabled button ignores clicks. A click with the meta modifier, which AWT sets for the
        // right mouse button, fires nothing either.
        if (!isEnabled()) {
            return;
        }
        if (e.isMetaDown()) {
            return;
        }
        fireEvent();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        if (e.isMetaDown()) {
            return;
        }

        // set the model state
        model.setPress(true);
        model.setHover(false);
        // Pressing shows the darker BLACK_PER2 inner background, and release restores WHITE_PER1.
        model.setBackgroundInnerColor(uIAdapterUtil.getGlobalColor("BLACK_PER2"));

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        if (e.isMetaDown()) {
            return;
        }

        // A release after a drag returns the button to its normal state instead of hover, and
        // clears the drag flag for the next press.
        if (true == drag) {
            model.setHover(false);
            model.setPress(false);
            model.setNormal(true);
            model.setBackgroundInnerColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
            drag = false;
        } else {
            model.setPress(false);
            model.setHover(true);
            model.setBackgroundInnerColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
        }

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        // Entering, moving and leaving each reset the current image to the enabled icon at index
        // 0.
        model.setToolBarImg(model.getButtonIcons()[0]);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        model.setHover(true);
        model.setNormal(false);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        model.setToolBarImg(model.getButtonIcons()[0]);

        model.setHover(false);
        model.setNormal(true);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging is handled even while disabled; it only clears hover and press and marks the
        // drag so that mouseReleased can tell.
        model.setHover(false);
        model.setPress(false);
        model.setNormal(true);
        drag = true;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        model.setToolBarImg(model.getButtonIcons()[0]);
    }

    public boolean isSelected() {
        return model.isSelected();
    }

    /**
     * Set the isSelected flag
     * 
     * @param isSelect
     */
    public void setSelected(boolean isSelect) {
        model.setSelected(isSelect);
    }

    /**
     * 
     * @deprecated
     * 
     * @return true or false
     */
    @Deprecated
    public boolean isShowBorder() {
        return model.isShowBorder();
    }

    /**
     * 
     * @deprecated
     * 
     * Set the isShowBorder flag
     * 
     * @param isShowBorder
     */
    @Deprecated
    public void setShowBorder(boolean isShowBorder) {
        model.setShowBorder(isShowBorder);
    }

    public void addActionListener(ActionListener al) {
        // Duplicates are allowed: a listener added twice is called twice per click, and remove
        // drops one occurrence.
        aclist.add(al);
    }

    public void removeActionListener(ActionListener al) {
        aclist.remove(al);
    }

    @Override
    public JToolTip createToolTip() {
        // Swing asks for the tip component here, and it comes from LocalResCache rather than a new
        // JToolTip.
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        return new Point(mpt.x, mpt.y + 22);
    }

    /**
     * Fire a event
     */
    public void fireEvent() {
        // 1001 is ActionEvent.ACTION_PERFORMED. Adding or removing a listener from inside
        // actionPerformed makes this for-each loop throw ConcurrentModificationException.
        ActionEvent event = new ActionEvent(this, 1001, actionCommand);
        for (ActionListener listener : aclist) {
            listener.actionPerformed(event);
        }
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        calCompPosition();
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        calCompPosition();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        calCompPosition();
    }

    private void calCompPosition() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Rectangle rect = getBounds();
        FontMetrics fontMetrics = this.getFontMetrics(model.getTextFont());
        int textWidth = fontMetrics.stringWidth(model.getText());
        // The 5-pixel gap between icon and text is counted only when there is text.
        if (textWidth > 0) {
            textWidth = textWidth + 5;
        }

        // The current image must be a BufferedImage for this cast.
        BufferedImage toolBarImg = (BufferedImage) model.getToolBarImg();
        // A button with no icons has no image area, as its UI paints none.
        if (toolBarImg == null) {
            return;
        }

        // Icon and text are centred together. With width 80, text 30 (35 with the gap) and a 16x16
        // image, x = (80 - 35 - 16) / 2 = 14, and at height 30, y = (30 - 16) / 2 = 7.
        int img_x = (rect.width - textWidth - toolBarImg.getWidth()) / 2;
        model.setToolBarImgRec(img_x, (rect.height - toolBarImg.getHeight()) / 2, toolBarImg.getWidth(),
                toolBarImg.getHeight());
    }

    @Override
    public void setEnabled(boolean b) {
        int disabledIndex;
        // Disabling also drops the hand cursor and the hover state.
        if (!b) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            model.setHover(false);
        }
        // The disabled image is the last entry of the icon array, so with a single icon both
        // states use the same image.
        disabledIndex = model.getButtonIcons().length - 1;
        model.setToolBarImg(b ? model.getButtonIcons()[0] : model.getButtonIcons()[disabledIndex]);
        model.setEnabled(b);
    }

    @Override
    public boolean isEnabled() {
        // The enabled state lives in the model, so every enabled check in this class follows
        // model.setEnabled.
        return model.isEnabled();
    }

    public void setTextColor(Color textColor) {
        model.setTextColor(textColor);
    }

    public void setShowVip(boolean showVip) {
        this.showVip = showVip;
        repaint();
    }

    public void setVipIcon(BufferedImage vipIcon) {
        this.vipIcon = vipIcon;
        repaint();
    }

    /**
     * The VIP mark is drawn over what the UI painted; the global mark is used when none was set.
     */
    @Override
    public void paint(Graphics g) {
        // The UI and children paint first, so both marks are drawn on top.
        super.paint(g);
        if (showVip) {
            if (vipIcon == null) {
                // The global image loaded here is kept in vipIcon, so later paints reuse it.
                vipIcon = uIAdapterUtil.getGlobalImage("/vip/vip_func.png");
            }
            if (vipIcon != null) {
                g.drawImage(vipIcon, getWidth() - vipIcon.getWidth(this), 0, this);
            }
        }
        if (showRedDot) {
            // The dot's diameter is a sixth of the height but never below 6: height 30 gives 6 and
            // height 48 gives 8. It is drawn 1 pixel in from the top and right edges.
            int d = Math.max(6, getHeight() / 6);
            g.setColor(Color.RED);
            g.fillOval(getWidth() - d - 1, 1, d, d);
        }
    }

    /**
     * A red dot in the top right corner (something unread behind the button).
     */
    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
        repaint();
    }

    public void setTextFont(Font textFont) {
        model.setTextFont(textFont);
    }

    public void restoreState() {
        // Returns the button to the normal state without touching the current image or the
        // background colour.
        model.setHover(false);
        model.setPress(false);
        model.setNormal(true);
    }

}
