/*
 * Paints a fixed-style member tile: avatar in a ringed circle at the top, the name centered below
 * it and a rounded band at the bottom saying how the member joined. setValue stores the member,
 * resolves the display name and looks up the inviter's name through the service; paintComponent
 * then draws everything itself and reads the avatar from the avatar cache by user id. setValue
 * must be called before the first paint, since painting reads the member's user id.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.member.MembersPane;
import com.dordenia.app.explorer.widget.commu.util.AvatarCache;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.service.CommuService;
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

public class MemberComp extends JComponent {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private CommuMember member;

    private Image avatar;
    private String userName;
    private int joinWay;
    private String joinUserName;

    private int space;

    /**
     * Size keys are read when the tile is created; neither value is used in the methods shown.
     */
    private int compWidth = adapter
            .getLocalBaseSize("COMMU_CONTACTS_WIDTH");
    private int compHeight = adapter
            .getLocalBaseSize("COMMU_CONTACTS_HEIGHT");

    private Font originFont;
    private Font userNameFont;

    public MemberComp() {
        space = adapter.getGlobalBaseSize("SPACING");

        originFont = adapter.getLocalFont("COMMU_DESC_FONT");
        userNameFont = adapter.getLocalFont("COMMU_BASIC_FONT");

        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    /**
     * The avatar decoded here lands in the avatar field; a decode failure is logged, and the
     * global head image is used when nothing was decoded.
     */
    public void setValue(CommuMember member) {
        this.member = member;
        try {
            if (member.getAvatar() != null) {
                avatar = ImageIO
                        .read(new ByteArrayInputStream(member.getAvatar()));
            }
        } catch (IOException ex) {
            OriLog.getLogger(MembersPane.class).error(OriLog.logStack(ex));
        }
        if (avatar == null) {
            avatar = (BufferedImage) adapter.getGlobalImage("basic/head/head.png");
        }
        userName = member.getFullName();
        userName = userName != null ? userName : member.getUserId();
        joinWay = member.getJoinWay().getType();
        String joinUserId = member.getJoinWay().getUserId();
        // An empty inviter id leaves joinUserName unchanged. Otherwise the id is the fallback and
        // is replaced by the inviter's full name when the service finds the member in the same
        // room.
        if (joinUserId == null || joinUserId.isEmpty()) {
        } else {
            joinUserName = joinUserId;
            CommuMember mem = CommuService.getInstance()
                    .getMemberByUserId(member.getRoomId(), joinUserId);
            if (mem != null && mem.getFullName() != null) {
                joinUserName = mem.getFullName();
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Font font = g2d.getFont();
        Color color = g2d.getColor();

        int width = getWidth();
        int height = getHeight();
        // Everything is stacked by height: avatar, name and band, with the spare height split into
        // six intervals. Example: height 200, band 24, name 20, avatar 80: interval = 76 / 6 = 12,
        // band top 152, name top 120, avatar top 24.
        int gap = space / 4;
        // 计算部分
        // 原来文字部分文字高度
        int originH = g2d.getFontMetrics(originFont).getHeight() + gap * 2;

        // 姓名文字高度
        int nameH = (g2d.getFontMetrics(userNameFont).getHeight()) + gap;

        // 头像区域高度
        BufferedImage img = AvatarCache.getInstance().getMemb(member.getUserId());
        if (img == null) {
            img = AvatarCache.getInstance().getMembDefault();
        }
        int avatarH = img.getHeight();

        // 与边框间距
        int interval = (height - originH - nameH - avatarH) / 6;

        // 配置文字内容
        String joinWayContent = "";
        if (joinWay == 1) {
            joinWayContent = adapter
                    .getLocalString("Commu_Contacts_JoinWayTip_Post1");
        } else if (joinUserName != null && !joinUserName.isEmpty()) {
            String joinText = adapter.getLocalString(
                    "Commu_Contacts_JoinWayTip_Post3");
            int joinTextWidth = g
                    .getFontMetrics(originFont).stringWidth(joinText);
            joinWayContent = OPaintTool.cutTextForWidth(joinUserName,
                    width - joinTextWidth - space * 2, g2d.getFontMetrics(originFont));
            joinWayContent = joinWayContent + joinText;
        }
        // 绘制邀请方式
        if (joinWayContent != null && !joinWayContent.isEmpty()) {
            int originW = g
                    .getFontMetrics(originFont).stringWidth(joinWayContent)
                    + space * 2;// 加空格
            // 居中
            int rX = (width - originW) / 2;
            int rY = height - originH - 2 * interval;
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(space, rY, width - space * 2,
                    originH, 5, 5);

            // 填充圆角背景
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect),
                    adapter.getGlobalColor("DEEP_BLUE"));
            g2d.setFont(originFont);
            g2d.setColor(adapter.getGlobalColor("WHITE"));
            OriPainter.drawString(g2d, joinWayContent, originFont, adapter.getGlobalColor("WHITE"), rX + space,
                    rY + gap + g2d.getFontMetrics().getAscent());
        }

        // 绘制姓名
        g2d.setColor(color);
        // The name may be cut to fit the tile width and is then centered.
        String name = OPaintTool.cutTextForWidth(userName, width, g2d.getFontMetrics(userNameFont));
        int nameW = g2d.getFontMetrics(userNameFont).stringWidth(name);
        int nX = (width - nameW) / 2;
        int nY = height - originH - 3 * interval - nameH;
        g2d.setFont(userNameFont);
        OriPainter.drawString(g2d, name, nX, nY + gap + g2d.getFontMetrics().getAscent());
        // 绘制头像
        int imgX = (width - avatarH) / 2;
        int imgY = 2 * interval;
        int radius = avatarH / 2;
        Point center = new Point(imgX + radius, imgY + radius);
        OriPainter.fillCircleWithSingleColor(g2d, center, radius + 2, adapter.getGlobalColor("DEEP_BLUE"));
        OriPainter.fillCircleWithSingleColor(g2d, center, radius, Color.WHITE);
        OriPainter.drawImage(g2d, img, imgX, imgY);

        // Restores the font and color the caller handed in.
        g2d.setFont(font);
        g2d.setColor(color);
    }

}
