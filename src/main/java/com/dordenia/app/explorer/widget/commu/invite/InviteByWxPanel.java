/*
 * Requests an invitation for a room when constructed and shows the result as text lines under a
 * tip, with a tinted box painted behind the invitation lines. Layout is manual: MainPaneLayout
 * forwards the parent size to layoutComp, which places each label with setBounds. paintComponent
 * computes its box from the same spacing and component height, so the two must change together.
 * getCopyData rebuilds the clipboard text from whatever setData wrote into the labels.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.framework.commu.entity.InviteMemberRet;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InviteByWxPanel extends JPanel {

    private JLabel labelTip;
    private JLabel labelInviteBy;
    private JLabel labelTitle;
    private JLabel labelToken;
    private JLabel labelTipCopy;

    private UIAdapterUtil adapter;
    private int space;
    private int compH;
    private Font font;

    private Integer roomid;

    public InviteByWxPanel(Integer roomid) {

        this.roomid = roomid;

        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        // These must be set before any createLabel call, since the no-argument overload reads font
        // and layoutComp reads space and compH.
        font = adapter.getGlobalFont("DESCRIPTION_FONT");

        setOpaque(false);

        labelTip = createLabel(adapter.getLocalString("Commu_Tip_InviteByWx"), font);

        // Runs synchronously while the panel is built, so constructing the panel, and the frame
        // that builds it, waits for the service call.
        InviteMemberRet inviteMemberRet = CommuService.getInstance().inviteMember(roomid, 2, null, null);

        // A missing or empty inviter id is the failure signal; only the tip text changes, and the
        // labels are still filled from the same result below.
        if(inviteMemberRet.getInviterId() == null || inviteMemberRet.getInviterId().isEmpty()) {//生成邀请码失败
            labelTip.setText(adapter.getLocalString("Commu_Invite_CreateToken_Tip_Failed"));
        }

        labelInviteBy = createLabel();
        labelTitle = createLabel();
        labelToken = createLabel();
        labelTipCopy = createLabel(adapter.getLocalString("Commu_Tip_Invite_CopyThis"), font);

        setLayout(new MainPaneLayout());

        add(labelTip);
        add(labelInviteBy);
        add(labelTitle);
        add(labelToken);
        add(labelTipCopy);

        setData(inviteMemberRet);
    }

    @Override
    public void paintComponent(Graphics g) {//填充底色
        int width = getWidth();

        // Example with SPACING 5, COMP_HEIGHT 30 and width 600: the box is 560 by 150 at (20, 65),
        // enclosing the invite labels at x 40 and y 80 to 200, with three spacings above and below
        // and four at the sides.
        int offsetx = space*4;
        int offsety = space*7+compH;
        int paneW = width-space*8;
        int paneH = compH*4+6*space;

        g.setColor(adapter.getGlobalColor("SOFT_BLUE"));
        g.fillRect(offsetx, offsety, paneW, paneH);
    }

    public JLabel createLabel() {
        return createLabel("", font);
    }

    public JLabel createLabel(String text, Font font){
        JLabel label = new JLabel(text);

        label.setFont(font);
        label.setHorizontalAlignment(SwingConstants.LEFT);

        return label;
    }

    public void setData(InviteMemberRet data){
        labelInviteBy.setText(String.format(adapter.getLocalString("Commu_InviteData_User"), data.getInviterName()));
        labelTitle.setText(String.format(adapter.getLocalString("Commu_InviteData_Title"), data.getTitle()));
        labelToken.setText(String.format(adapter.getLocalString("Commu_InviteData_Token"), data.getToken()));
    }

    /**
     * 获取拷贝至微信的文字数据
     * @return
     */
    public String getCopyData(){
        StringBuilder ret = new StringBuilder();

        ret.append(labelInviteBy.getText()).append("\n");
        ret.append(labelTitle.getText()).append("\n");
        ret.append(labelToken.getText()).append("\n");
        ret.append(labelTipCopy.getText());

        return ret.toString();
    }

    public void layoutComp(int width, int height) {
        int offsetx = space*4;
        int offsety = space*4;
        int contentW = width-space*8;

        labelTip.setBounds(offsetx, offsety, contentW, compH);

        // Uses the height just assigned by setBounds, so it equals compH; the gap of six spacings
        // leaves room for the painted box's top margin.
        offsety = offsety + labelTip.getHeight() + space*6;

        // Indents the invitation lines by four more spacings on each side, inside the painted box.
        offsetx += space*4;
        contentW -= space*8;

        labelInviteBy.setBounds(offsetx, offsety, contentW, compH);
        offsety += compH;

        labelTitle.setBounds(offsetx, offsety, contentW, compH);
        offsety = offsety + compH;

        labelToken.setBounds(offsetx, offsety, contentW, compH);
        offsety = offsety + compH;

        labelTipCopy.setBounds(offsetx, offsety, contentW, compH);
    }

    class MainPaneLayout extends DefaultLayoutManager{
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(600, 400);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();

            layoutComp(width, height);
        }
    }
}
