/*
 * A white rounded card that shows one comment: a round avatar, the sender name and a short tip on
 * the first row, and the wrapped, read-only comment text spanning the row below. setValue fills
 * the card and triggers a relayout. A MigLayout callback limits the name label's width to what is
 * left on the first row, so a long name cannot push the tip out of the card. The default avatar is
 * built once per card and reused whenever the user has no usable avatar bytes.
 */
package com.dordenia.framework.widget.bsn;

import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.utils.ImageUtils;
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
import javax.swing.JTextArea;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

/**
 * The card renders a single comment and is filled through setValue.
 */
public class CommentBox extends JComponent {
    private UIAdapterUtil adapterUtil;
    private int space;
    /**
     * Lazily built circular default avatar, cached after first use.
     */
    private ImageIcon defAvatar;

    private JLabel avatar; //头像
    private JLabel userName;
    private JLabel commentTip;
    private JTextArea textArea;

    public CommentBox() {
        init();
    }

    /**
     * Builds a two-row grid: avatar, name and tip in cells (0,0) to (2,0), and the text area
     * spanning row 1.
     */
    private void init() {
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        avatar = new JLabel();
        userName = new JLabel();
        userName.setFont(adapterUtil.getGlobalFont("MSG_FONT"));
        commentTip = new JLabel(adapterUtil.getGlobalString("MessageCenter_Message_Share_Comment"));
        commentTip.setFont(adapterUtil.getGlobalFont("SMALL_DESC_FONT"));

        setBackground(adapterUtil.getGlobalColor("WHITE"));


        // The insets are 2·space on each side and the column and row gaps are one space. These
        // values give the 6·space used in the width cap below.
        final MigLayout migLayout = new MigLayout(new LC().insets(space * 2 + "").fillX(), new AC().gap(space + ""), new AC().gap(space + ""));
        migLayout.addLayoutCallback(new LayoutCallback() {

            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                // Only the name label gets a custom size; every other component falls back to the
                // default sizing.
                Object component = cw.getComponent();
                if (component.equals(userName)) {
                    // The remaining row width is the card width minus the two side insets
                    // (4·space), minus the two column gaps (2·space), minus the avatar and tip
                    // widths. For example, width 300, space 5, avatar 20 and tip 60 give a cap of
                    // 300 − 30 − 20 − 60 = 190.
                    int maxW = CommentBox.this.getWidth() - space * 6 - avatar.getPreferredSize().width - commentTip.getPreferredSize().width;
                    // The width may shrink to 0, prefers the label's natural width and is capped
                    // at maxW. The height is fixed at the preferred height.
                    return new BoundSize[]{new BoundSize(new UnitValue(0), new UnitValue(userName.getPreferredSize().width), new UnitValue(maxW), null),
                            new BoundSize(new UnitValue(userName.getPreferredSize().height), new UnitValue(userName.getPreferredSize().height), new UnitValue(userName.getPreferredSize().height), null)};
                } else {
                    return super.getSize(cw);
                }

            }
        });

        setLayout(migLayout);

        textArea = new JTextArea();
        textArea.setFont(commentTip.getFont());
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        // Making the selection colour the same as the background hides selection highlighting in
        // the read-only text.
        textArea.setSelectionColor(getBackground());

        add(avatar, new CC().cell(0, 0));
        add(userName, new CC().cell(1, 0));
        add(commentTip, new CC().cell(2, 0));
        // The text area spans every column and grows horizontally, so line wrapping follows the
        // card's width.
        add(textArea, new CC().cell(0, 1).spanX().growX());
    }

    /**
     * userName is the text displayed as the name; the user supplies only the avatar bytes and may
     * be null.
     */
    public void setValue(String userName, SocialUser user, String comment) {
        this.userName.setText(userName);
        createSenderAvatar(user);
        textArea.setText(comment);
        // Resets the caret to the start, so the beginning of the new comment is shown and not the
        // end.
        textArea.setCaretPosition(0);
        // The name width changed, so the layout callback's cap has to be recomputed.
        revalidate();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The corner arc is 2·space, matching the insets. The background is drawn only as this
        // filled rounded shape.
        RoundRectangle2D round = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), space * 2, space * 2);
        OriPainter.fillAreaWithSingleColor(g, new Area(round), getBackground());
    }

    /**
     * Picks the user's own avatar when the bytes decode to an image, and uses the default head
     * image otherwise.
     */
    private synchronized void createSenderAvatar(SocialUser user) {
        BufferedImage fullAvatar = null;
        // A null user, null bytes, or an array of length 0 or 1 are all treated as having no
        // avatar.
        if (user == null || user.getAvatar() == null || user.getAvatar().length <= 1) {
            fullAvatar = null;
        }else {
            fullAvatar = OFileTool.bytesToImage(user.getAvatar());
        }
        // This branch also covers bytes that were present but failed to decode to an image.
        if (fullAvatar == null) {
            // The default icon is built once per CommentBox and reused on later calls.
            if (defAvatar == null) {
                BufferedImage headImage = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
                // The avatar is cropped to a circle whose diameter equals the name font's line
                // height, so it matches the name row.
                defAvatar = new ImageIcon(ImageUtils.cutCycleImage(headImage, getFontMetrics(userName.getFont()).getHeight()));
            }
            avatar.setIcon(defAvatar);
        } else {
            // Custom avatars are not cached; a new icon is built on each call.
            avatar.setIcon(new ImageIcon(ImageUtils.cutCycleImage(fullAvatar, getFontMetrics(userName.getFont()).getHeight())));
        }
    }
}
