/*
 * Shows a contact's QR code in a fixed-size, closable internal frame. The frame stacks three rows:
 * a summary pane with name, position, company and avatar, then the QR image, then an explanatory
 * label. The constructor reads the display fields from the caller's qrData and keeps the object,
 * because createQRCodeImage later takes the id and card type from it. The QR content also embeds
 * the current cloud user's ID, so when there is no current user the middle row stays an empty
 * placeholder of the same size.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.contact.comp.PersonSummaryPane;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人详情里，人物简介界面下，点击二维码按钮以后，该界面显示联系人二维码
 */
public class QRCodeFrame extends ONormalFrame {
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Base spacing unit, used below to bound the summary pane's width.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    private PersonSummaryPane summaryPane;

    /**
     * Kept after construction because createQRCodeImage reads "id" and "cardtype" from it.
     */
    private JSONObject qrData;

    /**
     * The qrData object must carry "name", "avatarwidth", a BufferedImage under "avatar", and the
     * "id" and "cardtype" keys used when building the QR content. "position" and "company" may be
     * absent, as a null value put by the caller leaves them out.
     */
    public QRCodeFrame(int width, int height, JSONObject qrData) throws JSONException {
        // The title is left empty here; VcardDetailPane sets it with setTitle after construction.
        super("", "ContactsIFrame", false, new boolean[]{false, false, false});
        this.qrData = qrData;
        this.setSize(width, height);
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setClosable(true);
        this.setResizable(false);

        Font baseFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
        // The content font is two points below the normal contact font, e.g. 14 becomes 12, and is
        // shared by the summary pane and the tip label.
        Font contentFont = baseFont.deriveFont((float) (baseFont.getSize() - 2));

        //显示联系人头像信息
        summaryPane = new PersonSummaryPane();
        summaryPane.setCompanyMaxLine(2);
        summaryPane.setContentFont(contentFont);
        summaryPane.setName(qrData.getString("name"));
        summaryPane.setPosition(qrData.optString("position"));

        summaryPane.setCompany(qrData.optString("company"));
        summaryPane.setAvatarWidth(qrData.getInt("avatarwidth"));
        summaryPane.setAvatar((BufferedImage) qrData.get("avatar"));

        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);

        // The rows take 35%, 35% and 30% of the panel height, with everything centred
        // horizontally.
        contentPanel.setLayout(new MigLayout("insets 0", "[100%,center]", "[35%,center][35%,center][30%,center]"));
        // The summary pane may not be wider than the frame minus both borders and five spacing
        // units, e.g. 400 - 2*5 - 5*4 = 370, so a long name or company cannot widen the frame.
        int preferredWidth = Math.min(summaryPane.getPreferredWidth(),
                width - 2 * adapterUtil.getGlobalBaseSize("FRAME_BORDER_SIZE") - 5 * space);
        summaryPane.setPreferredSize(new Dimension(preferredWidth, summaryPane.getPreferredHeight()));
        contentPanel.add(summaryPane, "cell 0 0");

        //显示二维码
        int qrCodeWidth = adapterUtil.getLocalBaseSize("CONTACTS_QRCODE_WIDTH");
        Image qrCodeImage = createQRCodeImage(qrCodeWidth);
        // With no image an empty label is added, but the fixed "!" width and height still reserve
        // the square, so the tip row does not move up.
        contentPanel.add(qrCodeImage != null ? new JLabel(new ImageIcon(qrCodeImage)) : new JLabel(),
                "cell 0 1,w " + qrCodeWidth + "!,h " + qrCodeWidth + "!");

        //显示说明文字
        JLabel tipLabel = new JLabel(adapterUtil.getLocalString("Contacts_Editor_Label_Explain"));
        tipLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tipLabel.setFont(contentFont);
        contentPanel.add(tipLabel, "cell 0 2");

        this.setWorkPane(contentPanel);
    }

    //生成二维码图片
    private Image createQRCodeImage(int qrCodeWidth) {
        try {
            //获取CYDOW用户ID
            String dordeniaId = "";
            DordeniaCloudUser dordeniaCloudUserLocal = CloudUserManageService.getInstance().getCurrentUser();
            if (dordeniaCloudUserLocal != null && dordeniaCloudUserLocal.getUserId() != null) {
                dordeniaId = dordeniaCloudUserLocal.getUserId();
            }
            // Both a missing user and a null ID leave the string empty, and no QR code is produced
            // then.
            if (dordeniaId.isEmpty()) {
                return null;
            }

            //生成二维码内容JSON字串
            JSONObject json = new JSONObject();
            // getString and getInt throw when the key is absent; the catch below logs it and the
            // method returns null.
            json.put("id", qrData.getString("id"));
            json.put("cydowid", dordeniaId);
            json.put("cardtype", qrData.getInt("cardtype"));
            json.put("devicetype", "pc");
            json.put("deviceos", "windows");
            // The payload also identifies the device as a PC on Windows and adds the temporary
            // device code.
            json.put("sdcode", DeviceUtils.getTempDeviceCode());

            //生成二维码图片
            BufferedImage qrCodeImg = QRCodeUtil.createQRCode(json.toString(), null,
                    false, qrCodeWidth, qrCodeWidth);
            return qrCodeImg;
        } catch (Exception ex) {
            // Any failure, including QR generation itself, is only logged, and the caller falls
            // back to the empty label.
            OriLog.getLogger("Contacts qrcode").error(ex);
        }
        return null;
    }
}
