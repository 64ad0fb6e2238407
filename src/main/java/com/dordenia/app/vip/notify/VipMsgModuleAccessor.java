/*
 * Supplies the VIP module's display settings for message-center entries, both as list rows and as
 * popup menu items, and requireParam fills both. Constructing an accessor also creates a
 * VipSysMsgHandler and registers it for notifications, so each new accessor adds another handler.
 */
package com.dordenia.app.vip.notify;

import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;

import java.awt.Color;
import java.awt.Font;

public class VipMsgModuleAccessor implements IMessageModuleAccessor {
    public VipMsgModuleAccessor() {
        new VipSysMsgHandler().init();
    }

    public ListDispParam getListDispParam(Message message) {
        ListDispParam listDispParam = new ListDispParam();
        requireParam(listDispParam, message);
        // Messages outside group 5 get a content background
        if (message.getGroupId() != 5) {
            listDispParam.setContentBg(true);
        }
        return listDispParam;
    }

    public MenuDispParam getMenuDispParam(Message message) {
        MenuDispParam menuDispParam = new MenuDispParam();
        requireParam(menuDispParam, message);
        return menuDispParam;
    }

    /**
     * Popup items (MenuDispParam) use a bold title with the regular content font, while list rows
     * use a regular title with the big content font. Both use the default title and content
     * colours.
     */
    private void requireParam(DispParam dispParam, Message message) {
        try {
            boolean forPopup = dispParam instanceof MenuDispParam;

            Font titleFont = forPopup ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;
            Color titleColor = DispParam.D_TITLECOLOR;
            Font line1Font = forPopup ? DispParam.D_CONTENTFONT : DispParam.D_CONTENTFONT_BIG;
            Color line1Color = DispParam.D_CONTENTCOLOR;
            // The content is set before the title; null content shows as empty text. If anything
            // throws, the exception is printed and the title stays unset.
            dispParam.setLineContent(message.getContent() == null ? "" : message.getContent().toString()
                    , line1Color, line1Font, 2);

            dispParam.setTitle(message.getTitle(), titleColor, titleFont);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
