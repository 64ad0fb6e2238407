/*
 * Paints a member tile with the avatar inside a blue-ringed circle near the top, the name centred
 * below it, and, for join type 1, a blue rounded badge carrying the join text. setValue stores the
 * member and derives the name and badge text, and paintComponent draws from those fields plus the
 * avatar cache. setValue must run before the first paint, since painting reads the member's user
 * id.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.AvatarCache;
import com.dordenia.app.timeflow.client.comp.commu.CommuContactsPane;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ContactsComp extends JComponent {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private CommuMember member;

    private Image avatar;

    private String userName;

    /**
     * Badge text; it is null for any join type other than 1, which suppresses the badge.
     */
    private String originUser;

    private int space;

    private int compWidth = adapter.getLocalBaseSize("COMMU_CONTACTS_WIDTH");

    private int compHeight = adapter.getLocalBaseSize("COMMU_CONTACTS_HEIGHT");

    private Font originFont;

    private Font userNameFont;

    public ContactsComp() {
        space = adapter.getGlobalBaseSize("SPACING");
        originFont = adapter.getLocalFont("COMMU_SMALL_FONT");
        userNameFont = adapter.getLocalFont("COMMU_BIG_FONT");
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    public void setValue(CommuMember member) {
        this.member = member;
        try {
            if (member.getAvatar() != null) {
                avatar = ImageIO.read(new ByteArrayInputStream(member.getAvatar()));
            }
        } catch (IOException ex) {
            OriLog.getLogger(CommuContactsPane.class).error(OriLog.logStack(ex));
        }
        if (avatar == null) {
            avatar = (BufferedImage) adapter.getGlobalImage("basic/head/head.png");
        }

        userName = member.getFullName();
        // Replacing a null name with an empty string lets painting measure and draw it without a
        // null check.
        userName = userName != null ? userName : "";
        if (member.getJoinWay().getType() == 1) {
            originUser = adapter.getLocalString("TimeFlow_Contacts_JoinWayTip_Post1");
        } else {
            originUser = null;
        }

    }

    /**
     * The graphics font and color are saved at entry and restored at the end, so later painting is
     * unaffected.
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Font font = g2d.getFont();
        Color color = g2d.getColor();

        int width = getWidth();
        int height = getHeight();
        int gap = 2;

        int originH = g2d.getFontMetrics(originFont).getHeight() + gap * 2;

        int nameH = g2d.getFontMetrics(userNameFont).getHeight() + gap;

        // 用于计算大小
        BufferedImage img = AvatarCache.getInstance().getMemb(member.getUserId());
        if (img == null) {
            img = AvatarCache.getInstance().getMembDefault();
        }
        // The avatar is treated as square, using its height for both dimensions when centring and
        // sizing the ring.
        int avatarH = img.getHeight();

        // The leftover height is split into sixths. For example, height 160, badge 20, name 22 and
        // avatar 60 give 58/6 = 9, so the avatar is at y 18, the name top at 91 and the badge at
        // 122.
        int interval = (height - originH - nameH - avatarH) / 6;

        if (originUser != null && !originUser.isEmpty()) {
            int originW = g.getFontMetrics(originFont).stringWidth(originUser) + gap * 2;
            // 绘制创建者文本
            int rX = (width - originW) / 2;
            int rY = height - originH - 2 * interval;
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(rX, rY, originW, originH, 5.0, 5.0);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect),
                    adapter.getGlobalColor("DEEP_BLUE"));

            g2d.setFont(originFont);
            g2d.setColor(adapter.getGlobalColor("WHITE"));
            OriPainter.drawString(g2d, originUser, originFont,
                    adapter.getGlobalColor("WHITE"),
                    rX + gap, rY + gap + g2d.getFontMetrics().getAscent());
        }
        g2d.setColor(color);

        // 绘制用户名和用户头像
        String name = OPaintTool.fetchReadStringInArea(userName, width, g2d.getFontMetrics(userNameFont));
        int nameW = g2d.getFontMetrics(userNameFont).stringWidth(name);
        int nX = (width - nameW) / 2;
        // The name's position reserves room for the badge even when no badge is drawn.
        int nY = height - originH - 3 * interval - nameH;
        g2d.setFont(userNameFont);
        OriPainter.drawString(g2d, name, nX + gap, nY + gap + g2d.getFontMetrics().getAscent());

        // 小头像背景框
        int imgX = (width - avatarH) / 2;
        int imgY = 2 * interval;
        int radius = avatarH / 2;
        Point center = new Point(imgX + radius, imgY + radius);
        // A white circle of radius r drawn over a blue one of radius r+2 leaves a 2 pixel blue
        // ring around the avatar.
        OriPainter.fillCircleWithSingleColor(g2d, center, radius + 2,
                adapter.getGlobalColor("DEEP_BLUE"));
        OriPainter.fillCircleWithSingleColor(g2d, center, radius, Color.WHITE);

        // 小头像绘制
        OriPainter.drawImage(g2d, img, imgX, imgY);

        g2d.setFont(font);
        g2d.setColor(color);

    }
}
