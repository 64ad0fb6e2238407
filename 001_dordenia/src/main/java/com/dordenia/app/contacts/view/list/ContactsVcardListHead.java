/*
 * Draws the header strip above the card list: a centred my-card page button painted by hand and a
 * check-all toolbar button at the bottom left. The page button is not a Swing component but a
 * BaseItem area, so this panel's own mouse listeners hit-test each event against it to drive
 * hover, pressed, cursor and click, and paint draws it. A click on it reloads the list through
 * showAll. The check-all button asks the list to flip the selection, and the list reports back
 * through selectRefresh, the only method that changes selectedAll and the check-all icons.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class ContactsVcardListHead extends JPanel implements MouseListener, MouseMotionListener {
    private UIAdapterUtil adapterUtil;
    private ContactsVcardList list;

    private ContactsPageBtnItem myVcardBtn;
    private OToolBarButton selectAll;
    private int space;
    private int bigCorner;
    /**
     * Mirrors which icon set the check-all button shows; the button's action negates it to choose
     * the next request to the list.
     */
    private boolean selectedAll;

    public ContactsVcardListHead(ContactsVcardList list) {
        super();
        this.setOpaque(false);
        this.list = list;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        // bigCorner is read before layoutComps because the page button takes it as its corner
        // radius, and paint reuses it.
        bigCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_BIG");
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        selectedAll = false;
        layoutComps();
    }

    private void layoutComps() {
        this.setLayout(null);
        // The page button gets no image and is never added as a child; only its area, text, font
        // and state flags are used.
        myVcardBtn = new ContactsPageBtnItem(
          adapterUtil.getLocalString("Contacts_Btn_MyCard"),
          adapterUtil.getLocalFont("PAGE_BTN_FONT"),
          adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
          bigCorner, null);

        selectAll = new OToolBarButton();
        // All three slots get the same unchecked image; selectRefresh later replaces the whole
        // array at once.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        images[1] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        images[2] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        selectAll.setButtonIcons(images);
        selectAll.setText(adapterUtil.getLocalString("Contacts_Btn_CheckAll"));
        selectAll.setFont(adapterUtil.getLocalFont("PAGE_BTN_FONT"));
        selectAll.setTextColor(adapterUtil.getGlobalColor("BLACK"));
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                list.selectAll(!selectedAll);
            }
        });
        this.add(selectAll);

        this.setLayout(new ContactsComUtil.LayoutAdapter() {
            @Override
            public void layoutContainer(Container parent) {
                // Centres the page button horizontally: a 400 px header and a 60 px button give x
                // = 170.
                myVcardBtn.getArea().setLocation(
                  (int) ((getWidth() - myVcardBtn.getArea().getWidth()) / 2.0),
                  space * 4 + 2);
                // The check-all button sits flush with the bottom edge, one page-button height
                // tall, and its width is icon plus text plus four spacings of padding.
                selectAll.setBounds(space * 4, getHeight() - adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
                                    selectAll.getButtonIcons()[0].getWidth(selectAll)
                                    + adapterUtil.getStringW(selectAll.getFont(), selectAll.getModel().getText())
                                    + space * 4, adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"));
            }
        });
    }

    @Override
    public void paint(Graphics g) {
        // Drawing after super.paint puts the page button over the children and border; the
        // antialiasing hint is saved and restored so later drawing with this Graphics is
        // unaffected.
        super.paint(g);

        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(new Color(203, 126, 2));
        RoundRectangle2D rrd = new RoundRectangle2D.Double(myVcardBtn.getArea().x, myVcardBtn.getArea().y, myVcardBtn.getArea().width, myVcardBtn.getArea().height, bigCorner, bigCorner);
        g2d.fill(rrd);
        if (myVcardBtn.getHover()) {
            g2d.setColor(new Color(101, 63, 2));
            g2d.draw(rrd);
        }
        OriPainter.drawStringInArea(g2d, myVcardBtn.getFont(), new Area(myVcardBtn.getArea()), myVcardBtn.getText(),
                                    adapterUtil.getGlobalColor("WHITE"));
        // The translucent overlay (alpha 64 of 255) is filled after the text, so pressing darkens
        // the text as well.
        if (myVcardBtn.getPressed()) {
            g2d.setColor(new Color(101, 63, 2, 64));
            g2d.fill(rrd);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (myVcardBtn.getArea().contains(e.getPoint())) {
            list.showAll();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Pressed state changes only for presses and releases inside the area, and each change
        // repaints so the overlay shows or clears.
        if (myVcardBtn.getArea().contains(e.getPoint())) {
            myVcardBtn.setPressed(true);
            repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (myVcardBtn.getArea().contains(e.getPoint())) {
            myVcardBtn.setPressed(false);
            repaint();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging out of the area drops hover, repainting only when hover or pressed was set.
        if (!myVcardBtn.getArea().contains(e.getPoint())) {
            if (myVcardBtn.getHover() || myVcardBtn.getPressed()) {
                myVcardBtn.setHover(false);
                repaint();
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Repaints on every move, then sets a hand cursor over the page button and the default
        // cursor elsewhere.
        boolean hand = false;
        if (myVcardBtn.getArea().contains(e.getPoint())) {
            hand = true;
            if (!myVcardBtn.getHover()) {
                myVcardBtn.setHover(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        } else {
            if (myVcardBtn.getHover()) {
                myVcardBtn.setHover(false);
            }
        }
        repaint();
        if (hand) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public void selectRefresh(boolean selected) {
        // Icons swap only when the requested state differs from selectedAll, so repeated calls
        // with the same value change nothing.
        if (selected && !selectedAll) {
            Image[] images = new Image[3];
            images[0] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
            images[1] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
            images[2] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
            selectAll.setButtonIcons(images);
            selectedAll = selected;
        }
        if (!selected && selectedAll) {
            Image[] images = new Image[3];
            images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
            images[1] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
            images[2] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
            selectAll.setButtonIcons(images);
            selectedAll = selected;
        }
    }
}
