/*
 * Detail view for a contact's vcard record, with a summary header, a toolbar holding a QR code
 * button, and an entity detail pane below. loadData fills the header and the entity pane from a
 * ContactsVcard and remembers it. The QR button routes through actionPerformed, which reads that
 * remembered record. If the user is logged in, it builds the qrData for QRCodeFrame from the
 * record and opens the frame locked to the application frame; otherwise it opens the login frame.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.comp.BaseDetailPane;
import com.dordenia.app.contacts.common.comp.EntityDetailPaneLayoutCallback;
import com.dordenia.app.contacts.contact.comp.PersonSummaryPane;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import net.miginfocom.swing.MigLayout;

/**
 * 显示联系人Vcard记录的详情界面，包括简单信息面板和实体详情面板
 */
public class VcardDetailPane extends BaseDetailPane {

    //人物简介面板
    private PersonSummaryPane summaryPane = new PersonSummaryPane();

    //功能按钮栏
    private OToolBar toolBar = new OToolBar(0, 100);
    /**
     * Shows the full fields of the current record and is filled by loadData.
     */
    private VcardEntityDetailPane entityDetailPane;

    //当前显示的联系人记录对象
    private ContactsVcard vcard;

    /**
     * Its action command "qrcode" is the only command actionPerformed responds to.
     */
    private OToolBarButton qrcodeBtn;

    public VcardDetailPane() {
        toolBar.setOpaque(false);

        //创建生成二维码按钮
        qrcodeBtn = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Label_QRCode"),
                adapterUtil.getLocalImage("contacts/detail/qrcode.png"));
        qrcodeBtn.setActionCommand("qrcode");
        qrcodeBtn.addActionListener(this);
        // The button is placed in slot 4 of the toolbar.
        toolBar.addItem(qrcodeBtn, 4);

        entityDetailPane = new VcardEntityDetailPane();

        //布局管理器及布局回调类
        MigLayout migLayout = new MigLayout("insets 0", "[100%]", "[][][grow,top]");
        migLayout.addLayoutCallback(new EntityDetailPaneLayoutCallback(entityDetailPane, this));
        this.setLayout(migLayout);

        // All gaps are multiples of the shared spacing unit, and the header height is pinned with
        // "!" to the summary pane's preferred height.
        this.add(summaryPane, "cell 0 0,growx,gapleft " + (2 * space) + ",gapright " + (2 * space) + ",gaptop " + (5 * space)
                + ",h " + summaryPane.getPreferredHeight() + "!");
        this.add(toolBar, "cell 0 1,growx,gapright " + (4 * space) + ",h " + toolbarHeight + "!");
        this.add(entityDetailPane, "cell 0 2,grow,gapleft " + (3 * space) + ",gapright " + (3 * space) + ",gapbottom " + (2 * space));
    }

    //显示联系人记录，data为ContactsVcard对象
    @Override
    public void loadData(Object data) {
        // Null or any other type is ignored, so the previously shown record and vcard stay as they
        // were.
        if (data != null && data instanceof ContactsVcard) {
            // Stored so that the QR button handler can build its data from the same record that is
            // displayed.
            vcard = (ContactsVcard) data;
            //人物简介，基本信息面板
            summaryPane.setName(vcard.getName());
            summaryPane.setCompany(vcard.getCompany());
            summaryPane.setCity(ProvinceCityUtils.getShowCityDistrict(vcard.getCity(),
                    vcard.getDistrict(), ""));
            //取联系人头像
            BufferedImage avatar = ContactsCacheAvatarManager.getAvatar(vcard.getId(), summaryPane.getAvatarWidth(), vcard.getHeadPortrait());
            summaryPane.setAvatar(avatar);
            //取联系人LOGO
            if (vcard.getLogo() != null) {
                // The logo is cropped to a circle a third of the avatar width, e.g. a 90-pixel
                // avatar gives a 30-pixel logo.
                BufferedImage logo = ImageUtils.cutCycleImage(OFileTool.bytesToImage(vcard.getLogo()), summaryPane.getAvatarWidth() / 3);
                summaryPane.setLogo(logo);
            } else {
                // Cleared explicitly so a logo from the previously shown contact does not remain.
                summaryPane.setLogo(null);
            }
            //实体详情面板显示联系人记录
            entityDetailPane.loadEntityData(vcard);
            // Revalidate and repaint are needed because the new texts and images can change
            // preferred sizes.
            this.revalidate();
            this.repaint();
        }
    }

    //功能按钮事件处理
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (!e.getActionCommand().equals("qrcode")) {
                return;
            }

            OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
            //用户已登录情况下显示二维码界面，否则显示登录界面
            if (DordeniaUtil.isLogin()) {
                int width = adapterUtil.getLocalBaseSize("CONTACTS_QRCODEFRAME_WIDTH");
                int height = adapterUtil.getLocalBaseSize("CONTACTS_QRCODEFRAME_HEIGHT");
                //二维码界面所需数据的JSON对象
                JSONObject qrData = new JSONObject();
                qrData.put("id", vcard.getId());
                qrData.put("name", vcard.getName());
                qrData.put("position", vcard.getPosition());
                qrData.put("company", vcard.getCompany());

                // The division happens before the multiplication, e.g. 90 / 4 = 22 and 22 * 3 =
                // 66, so the result is at most three quarters of the head width.
                int avatarWidth = adapterUtil.getLocalBaseSize("CONTACTS_VCARD_HEADWIDTH") / 4 * 3;
                BufferedImage avatarImg = ContactsCacheAvatarManager.getAvatar(vcard.getId(), avatarWidth, vcard.getHeadPortrait());

                qrData.put("avatarwidth", avatarWidth);
                qrData.put("avatar", avatarImg);
                // The value passes unchanged into the "cardtype" field of the QR content.
                qrData.put("cardtype", 2);

                QRCodeFrame qrCodeFrame = new QRCodeFrame(width, height, qrData);
                qrCodeFrame.setTitle(vcard.getName());
                qrCodeFrame.setFrameIcon(parentFrame.getFrameIcon());
                qrCodeFrame.open();
                // The frame is opened first and then locked to the application frame it was given.
                qrCodeFrame.lockFrame(parentFrame);
            } else {
                DordeniaUtil.showLoginFrame(parentFrame);
            }
        } catch (Exception ex) {
            // Any failure while building the frame ends here with only a printed stack trace, and
            // no frame is opened. One example is a click before loadData has set vcard.
            ex.printStackTrace();
        }
    }
}
