/*
 * Builds the contacts desktop shortcut: eleven frame images are loaded into an OPicAnimator, which
 * also gets an icon, a default image, a font, a title and tip text. The animator is placed by the
 * "DESKTOP.CONTACTSAPP" block rectangle. One controller instance is then bound both as its mouse
 * listener and as the shortcut listener.
 */
package com.dordenia.app.contacts.main.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.framework.widget.util.OTipPanelManager;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 联系人快捷方式
 */
public class ContactsShortCut extends OAppShortCutBasePane {
    public ContactsShortCut() {
        // The array length is passed as the frame count below, so adding a frame means growing
        // this array and filling the new slot; any unfilled slot stays null.
        Image[] imgs = new Image[11];
        imgs[0] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_1.png");
        imgs[1] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_2.png");
        imgs[2] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_3.png");
        imgs[3] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_4.png");
        imgs[4] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_5.png");
        imgs[5] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_6.png");
        imgs[6] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_7.png");
        imgs[7] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_8.png");
        imgs[8] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_9.png");
        imgs[9] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_10.png");
        imgs[10] =
                uIAdapterUtil.getLocalImage("/contacts/shortcut/shortcut_11.png");
        // 快捷方式图片
        OPicAnimator contactsApp = new OPicAnimator(imgs.length, 1500, 500,
                imgs);
        contactsApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);
        // 快捷方式图标
        contactsApp.addAttachInfo("APP_ICON",
                uIAdapterUtil.getLocalImage("/contacts/logo/contacts.png"));
        // The loaded image is cast to BufferedImage, so the loader must return one for this path,
        // or a ClassCastException is thrown.
        contactsApp
                .setDefaultImage((BufferedImage) uIAdapterUtil.getLocalImage(
                        "/contacts/shortcut/contacts.png"));

        // 设置属性
        contactsApp.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
        contactsApp.setTitle(uIAdapterUtil.getLocalString("Contacts_App_Name"));
        contactsApp.getTipPanel()
                .setText(uIAdapterUtil.getLocalString("Contacts_Shortcut_Tip"));
        OTipPanelManager.getInstance().setListener(contactsApp);
        // The global block rectangle for "DESKTOP.CONTACTSAPP" decides where the animator sits and
        // how large it is on the desktop.
        Rectangle rectContactsApp =
                uIAdapterUtil.getGlobalBlockParams("DESKTOP.CONTACTSAPP");
        setCompParams(contactsApp, rectContactsApp);
        addComponents();

        // 绑定控制器
        ContactsShortCutController contorller =
                new ContactsShortCutController();
        // The same controller receives mouse clicks on the animator and the desktop-level shortcut
        // notifications, so both paths reach one object.
        contactsApp.addMouseListener(contorller);
        addShortCutListener(contorller);
    }
}
