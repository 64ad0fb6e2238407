/*
 * Draws an invitation card on a fixed background image: the received date, the inviter's avatar
 * and name, a fixed tip line, and key/value rows for the invite title and an optional message. The
 * constructor creates and adds the child components once. showData refills them from the message's
 * "data" object each time a message is shown. CardLayout then places them from the panel size, the
 * spacing unit and headPaneWidth. getImageWidth and getImageHeight report the background size so
 * the parent can centre the card.
 */
package com.dordenia.app.explorer.commu;

import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.framework.widget.basic.data.KeyValueData;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Container;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

/**
 * 邀请面板,不使用面板,使用自定义
 *
 */
public class InviteCardPane extends OImagePanel {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private Font smallFont = adapterUtil.getLocalFont("MSG_DESC_SMALL");
    private Font smallBoldFont = adapterUtil.getLocalFont("MSG_DESC_SMALL_BOLD");
    private Font dateFont = adapterUtil.getLocalFont("MSG_FONT_SMALL");
    private BufferedImage defaultHeadImg = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
    private OImagePanel headPane;
    /**
     * Field initialisers run after the super constructor has set the background, so this is 15% of
     * its width, truncated: a 400-pixel image gives 60. It is both the avatar's side and its
     * circle size.
     */
    private int headPaneWidth = (int) (this.getImageWidth() * 0.15);
    private JLabel dateLabel;
    private JLabel nameLabel;
    private JLabel tipLabel;
    private OMapLabel mapLabel;

    public InviteCardPane() {
        super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/explorer/commu/invitecard_bg.png"), OImagePanel.DisplayMode.FIT);
        this.setOpaque(false);
        this.setLayout(new InviteCardPane.CardLayout());
        headPane = new OImagePanel();
        headPane.setOpaque(false);
        dateLabel = new JLabel();
        dateLabel.setFont(dateFont);
        dateLabel.setForeground(adapterUtil.getGlobalColor("TEXT_DEEP_GRAY"));
        nameLabel = new JLabel();
        nameLabel.setFont(smallFont);
        nameLabel.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        tipLabel = new JLabel();
        tipLabel.setFont(smallFont);
        // keyWidth is the width of the title key text in the bold font, and rowSpace is ten
        // spacing units; both go to the OMapLabel constructor.
        int keyWidth = adapterUtil.getStringW(smallBoldFont, adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_PreContent_Title"));
        int rowSpace = 10 * space;
        mapLabel = new OMapLabel(keyWidth, 0, rowSpace);

        this.add(dateLabel);
        this.add(headPane);
        this.add(nameLabel);
        this.add(tipLabel);
        this.add(mapLabel);
    }

    /**
     * Both size getters return 0 when there are no image pieces; otherwise they use the first
     * piece.
     */
    public int getImageWidth() {
        if (this.getImagePieces() == null || this.getImagePieces().isEmpty()) {
            return 0;
        }
        return this.getImagePieces().get(0).getPiece().getWidth();
    }

    public int getImageHeight() {
        if (this.getImagePieces() == null || this.getImagePieces().isEmpty()) {
            return 0;
        }
        return this.getImagePieces().get(0).getPiece().getHeight();
    }

    public void showData(TransMessage transMessage) throws Exception {
        JSONObject data = transMessage.getBody().optJSONObject("data");
        String inviterId = data.optString("inviterid");
        // An empty inviter id returns early and leaves the card showing whatever it held before.
        if (StringUtils.isEmpty(inviterId)) {
            return;
        }
        // The date pattern comes from a localised string and formats the message's receive time.
        SimpleDateFormat dateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Commu_Cloud_Msg_DateFormat"));
        dateLabel.setText(dateFormat.format(transMessage.getReceiveTime()));

        // The inviter is looked up locally; stored avatar bytes are decoded and cut to a circle of
        // headPaneWidth, otherwise the default head image is used. The avatar is cleared first so
        // pieces do not pile up.
        SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(inviterId);
        headPane.clearImagePiece();
        if (socialUser != null && socialUser.getAvatar() != null) {
            BufferedImage bytesToImage = OFileTool.bytesToImage(socialUser.getAvatar());
            headPane.addImagePiece(ImageUtils.cutCycleImage(bytesToImage, headPaneWidth));
        } else {
            headPane.addImagePiece(ImageUtils.cutCycleImage(defaultHeadImg, headPaneWidth));
        }

        // Falls back to the raw inviter id when there is no user or the full name is empty.
        if (socialUser != null && !StringUtils.isEmpty(socialUser.getFullName())) {
            nameLabel.setText(socialUser.getFullName());
        } else {
            nameLabel.setText(inviterId);
        }
        tipLabel.setText(adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_PostTitle"));
        // Rows are cleared before adding so they do not accumulate across messages. The title row
        // allows up to 3 rows, and the message row, added only when the message is non-empty,
        // allows up to 4.
        mapLabel.clear();
        addKeyValueData(adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_PreContent_Title"), data.optString("title"), 3);
        String message = data.optString("message");
        if (!StringUtils.isEmpty(message)) {
            addKeyValueData(adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_PreContent_Message"), message, 4);

        }


    }

    /**
     * Key and value both use the small bold font.
     */
    private void addKeyValueData(String keyText, String valueText, int maxCount) {
        KeyValueData keyValueData = new KeyValueData();
        keyValueData.setKeyText(keyText);
        keyValueData.setValueText(valueText);
        keyValueData.setKeyTextFont(smallBoldFont);
        keyValueData.setValueTextFont(smallBoldFont);
        keyValueData.setValueMaxRowCount(maxCount);
        mapLabel.addKeyValueData(keyValueData);
    }

    /**
     * The avatar is placed before the map label because the map label's position and height are
     * read back from the avatar's bounds. With space 2 and headPaneWidth 60, the avatar sits at y
     * = 24. The map label then starts at y = 20 + 24 + 60 = 104, with height h - 108.
     */
    public class CardLayout extends DefaultLayoutManager {

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            int leftOffset = 10 * space;
            int verticalSpace = 10 * space;
            int wordHeight = adapterUtil.getStringH(smallFont);

            int dateLabelWidth = adapterUtil.getStringW(dateFont, dateLabel.getText());
            int dateLabelHeight = wordHeight;
            // Right-aligns the date 2 * space from the right and top edges, sized to its measured
            // text.
            dateLabel.setBounds(width - dateLabelWidth - 2 * space, 2 * space, dateLabelWidth, dateLabelHeight);

            headPane.setBounds(leftOffset, verticalSpace + 2 * space, headPaneWidth, headPaneWidth);

            int nameLabelWidth = adapterUtil.getStringW(smallFont, nameLabel.getText());
            int nameLabelHeight = wordHeight;
            // Name and tip share an x just right of the avatar; the tip's y is half an avatar
            // below the name row's base.
            nameLabel.setBounds(leftOffset + headPaneWidth + 5 * space, verticalSpace + 3 * space, nameLabelWidth, nameLabelHeight);

            int tipLabelWidth = adapterUtil.getStringW(smallFont, tipLabel.getText());
            int tipLabelHeight = wordHeight;
            tipLabel.setBounds(leftOffset + headPaneWidth + 5 * space, verticalSpace + headPaneWidth / 2 + 2 * space, tipLabelWidth, tipLabelHeight);

            // Width is the panel width minus two left offsets plus three spacing units.
            int kvPanelWidth = width - 2 * leftOffset + 3 * space;
            int kvPanelHeight = height - headPane.getY() - headPane.getHeight() - verticalSpace - 2 * space;
            mapLabel.setBounds(leftOffset, verticalSpace + headPane.getY() + headPane.getHeight(), kvPanelWidth, kvPanelHeight);
        }
    }
}
