/*
 * Shows one comment as a white rounded card. The first row holds an avatar, the commenter's name
 * and a fixed tip label, and the second row holds a wrapping, read-only text area. init builds the
 * widgets and a MigLayout whose callback caps the name label's width so the first row fits the
 * box. setValue then fills in the name, avatar and text and triggers a new layout.
 */
package com.dordenia.app.timeflow.cloud.comp;

import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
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
 * 评论显示框
 *
 */
public class CommentBox extends JComponent {

    //公用尺寸
    private UIAdapterUtil adapterUtil;

    private int space;

    /**
     * The default avatar is built once, on first need, and reused for every later user who has no
     * usable image.
     */
    private ImageIcon defAvatar;

    //头像
    private JLabel avatar;

    //用户名
    private JLabel userName;

    //评论所属
    private JLabel commentTip;

    //评论信息
    private JTextArea textArea;

    public CommentBox() {
        init();
    }

    private void init() {

        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        avatar = new JLabel();
        userName = new JLabel();
        userName.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        commentTip = new JLabel(adapterUtil.getLocalString("CommuDetails_MessageBox_Self_CommentTip"));
        commentTip.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

        this.setBackground(adapterUtil.getGlobalColor("WHITE"));

        // Sets insets of twice the spacing on each side and a gap of one spacing between columns
        // and between rows.
        MigLayout migLayout = new MigLayout(new LC().insets(space * 2 + "")
                                                    .fillX(),
                                            new AC().gap(space + ""), new AC().gap(space + ""));

        //只设置userName的就够了
        migLayout.addLayoutCallback(new LayoutCallback() {
            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                Object component = cw.getComponent();

                if(component.equals(userName)){

                    // Subtracts the four spacings of insets, the two column gaps, and the avatar
                    // and tip widths. For example, width 300, spacing 5, avatar 20 and tip 60
                    // leave 300 - 30 - 20 - 60 = 190 pixels. The label's minimum is 0, its
                    // preferred width is its own, and its height is pinned to its preferred
                    // height.
                    int maxW = CommentBox.this.getWidth() - space * 6 - avatar.getPreferredSize().width - commentTip.getPreferredSize().width ;

                    return new BoundSize[]{new BoundSize(new UnitValue(0),
                                                         new UnitValue(userName.getPreferredSize().width), new UnitValue(maxW), null),
                                           new BoundSize(new UnitValue(userName.getPreferredSize().height),
                                                         new UnitValue(userName.getPreferredSize().height),
                                                         new UnitValue(userName.getPreferredSize().height), null)};
                }

                // Other components get the callback's default sizes.
                return super.getSize(cw);
            }
        });

        this.setLayout(migLayout);

        textArea = new JTextArea();
        // Copies the tip label's font, so this must run after commentTip's font is set.
        textArea.setFont(commentTip.getFont());
        textArea.setLineWrap(true);
        textArea.setEditable(false);

        add(avatar, new CC().cell(0, 0));
        add(userName, new CC().cell(1, 0));
        add(commentTip, new CC().cell(2, 0));
        add(textArea, new CC().cell(0, 1).spanX().growX());

    }

    /**
     * 设置评论内容
     *
     * @param userName
     * @param user
     * @param comment
     */
    public void setValue(String userName, SocialUser user, String comment) {

        this.userName.setText(userName);
        createSenderAvatar(user);

        textArea.setText(comment);
        // Puts the caret at the start so the text area shows the beginning of the comment.
        textArea.setCaretPosition(0);

        // A new name, avatar or text can change the preferred sizes, so the layout is redone.
        this.revalidate();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The corner arcs are twice the spacing. super is not called, so only this rounded shape
        // is filled and the corners stay unpainted.
        RoundRectangle2D round = new RoundRectangle2D.Double(0, 0, this.getWidth(), this.getHeight(),
                                                             space * 2, space * 2);
        OriPainter.fillAreaWithSingleColor(g, new Area(round), this.getBackground());
    }

    /**
     * 创建发送者头像
     *
     * @param user
     */
    private synchronized void createSenderAvatar(SocialUser user) {

        BufferedImage fullAvatar = null;

        // The avatar bytes are used only when there is more than one byte. Otherwise, or when
        // decoding gives null, the default image is used.
        if (null != user && user.getAvatar() != null && user.getAvatar().length > 1) {
            fullAvatar = OFileTool.bytesToImage(user.getAvatar());
        }

        if (null == fullAvatar) {
            if (null == defAvatar) {
                BufferedImage headImage = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
                // The image is cut to a circle as tall as the name font's line height, so the
                // avatar matches the name row.
                defAvatar = new ImageIcon(TimeFlowUtils.cutCycleImage(headImage, getFontMetrics(userName.getFont()).getHeight()));
            }
            avatar.setIcon(defAvatar);
        } else {
            avatar.setIcon(new ImageIcon(TimeFlowUtils.cutCycleImage(fullAvatar, getFontMetrics(userName.getFont()).getHeight())));
        }

    }
}
