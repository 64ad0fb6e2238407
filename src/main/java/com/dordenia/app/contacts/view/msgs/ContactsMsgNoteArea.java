/*
 * Renders a rounded note card with the sender's round avatar, name and a small tip on the first
 * row, and the read-only comment text spanning the row below. setValue fills every part and
 * revalidates. A layout callback caps the name's width so a long name cannot push the tip out of
 * the card.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

public class ContactsMsgNoteArea extends JComponent {
    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing from the global SPACING size; insets, gaps and corner arcs are multiples of it.
     */
    private int space;
    /**
     * Round default avatar, built on first need and reused afterwards.
     */
    private ImageIcon defAvatar;
    private JLabel avatar;
    private JLabel userName;
    private JLabel commentTip;
    private JTextPane textArea;
    
    public ContactsMsgNoteArea() {
        init();
    }
    
    private void init() {
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        
        avatar = new JLabel();
        userName = new JLabel();
        userName.setFont(adapterUtil
                .getLocalFont("MSG_FONT_MIDDLE"));
        commentTip = new JLabel(adapterUtil.getLocalString("Contacts_Msg_Note_Tip"));
        commentTip.setFont(adapterUtil
                .getLocalFont("MSG_FONT_SMALL"));
        
        setBackground(adapterUtil.getGlobalColor("WHITE"));
        
        
        
        // Insets of two spacings, and gaps of one spacing between columns and between rows.
        MigLayout migLayout =
                new MigLayout(
                        new LC().insets(space * 2 + ""),
                        new AC().gap(space + ""),
                                new AC().gap(space + ""));
        migLayout.addLayoutCallback(new LayoutCallback() {
            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                Object component = cw.getComponent();
                if(component.equals(userName)) {
                    // The name may grow to its preferred width but never past what the row leaves:
                    // the width minus six spacings (two insets on each side and two gaps) minus
                    // the avatar and tip widths. Example: width 400, space 5, avatar 20, tip 80
                    // gives 400 - 30 - 20 - 80 = 270. Its height is pinned to its preferred
                    // height.
                    int maxW =
                            getWidth() - space * 6
                                    - avatar.getPreferredSize().width
                                    - commentTip.getPreferredSize().width;
                    
                    return new BoundSize[] {
                            new BoundSize(
                                    new UnitValue(0),
                                    new UnitValue(userName
                                            .getPreferredSize().width),
                                    new UnitValue(maxW), null),
                            new BoundSize(
                                    new UnitValue(userName
                                            .getPreferredSize().height),
                                    new UnitValue(userName
                                            .getPreferredSize().height),
                                    new UnitValue(userName
                                            .getPreferredSize().height),
                                    null) };
                }
                // All other components keep the default sizing.
                return super.getSize(cw);
            }
        });
        
        setLayout(migLayout);
        
        textArea = new JTextPane();
        // The comment uses the tip's small font.
        textArea.setFont(commentTip.getFont());
        textArea.setEditable(false);
        
        add(avatar, new CC().cell(0, 0));
        add(userName, new CC().cell(1, 0));
        add(commentTip, new CC().cell(2, 0));
        // The comment sits in the second row, spanning all columns and filling the width.
        add(textArea, new CC().cell(0, 1).spanX().growX());
    }
    
    public void setValue(String userName, SocialUser user, String comment) {
        this.userName.setText(userName);
        createSenderAvatar(user);
        textArea.setText(comment);
        // Puts the caret back at the start of the new text.
        textArea.setCaretPosition(0);
        // Revalidates because new name and comment text change the preferred sizes.
        revalidate();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        // Paints only a rounded rectangle in the background colour, with corner arcs of two
        // spacings; super is not called.
        RoundRectangle2D round =
                new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(),
                        space * 2, space * 2);
        OriPainter.fillAreaWithSingleColor(g, new Area(round),
                getBackground());
    }
    
    /**
     * Avatar bytes are decoded only when more than one byte is present. A missing user, too few
     * bytes or a null decode result falls back to the default head image. Either image is cropped
     * to a circle sized to the line height of the name font.
     */
    private synchronized void createSenderAvatar(SocialUser user) {
        BufferedImage fullAvatar = null;
        if(user != null) {
            if(user.getAvatar() != null && user.getAvatar().length > 1) {
                fullAvatar = OFileTool.bytesToImage(user.getAvatar());
            }
        }
        if(fullAvatar == null) {
            if(defAvatar == null) {
                BufferedImage headImage =
                        (BufferedImage) adapterUtil
                                .getGlobalImage("basic/head/head.png");
                defAvatar = new ImageIcon(ContactsComUtil.cutCycleImage(
                        headImage,
                        getFontMetrics(userName.getFont()).getHeight()));
            }
            avatar.setIcon(defAvatar);
        }
        else {
            avatar.setIcon(new ImageIcon(ContactsComUtil.cutCycleImage(
                    fullAvatar, getFontMetrics(userName.getFont()).getHeight())));
        }
    }
}
