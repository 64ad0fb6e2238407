/*
 * Builds the display parameters the message center uses to show a message in its list and in its
 * popup menu. Both public methods create their parameter object and fill it through requireParam,
 * which picks fonts by whether the target is a MenuDispParam. The list version also turns on a
 * content background for every group other than 5.
 */
package com.dordenia.app.setting.msgcenter;

import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;

import java.awt.Color;
import java.awt.Font;

public class CloudSpaceMsgModuleAccessor implements IMessageModuleAccessor {

    public ListDispParam getListDispParam(Message message) {
        ListDispParam listDispParam = new ListDispParam();
        requireParam(listDispParam, message);
        // Group 5 is the group CloudSpaceSysMsgHandler assigns, so cloud space messages show in
        // the list without the content background.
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

    private void requireParam(DispParam dispParam, Message message) {
        // Get display attribute
        try {
            // Popup entries get a bold title and the normal content font; list entries get the
            // plain title and the big content font.
            boolean forPopup = dispParam instanceof MenuDispParam;
            // title font
            Font titleFont = forPopup ? DispParam.D_TITLEFONT_BOLD
                    : DispParam.D_TITLEFONT;
            // title color
            Color titleColor = DispParam.D_TITLECOLOR;
            // content font
            Font line1Font = forPopup ? DispParam.D_CONTENTFONT
                    : DispParam.D_CONTENTFONT_BIG;
            // content color
            Color line1Color = DispParam.D_CONTENTCOLOR;

            // get the content
            dispParam.setLineContent(message.getContent() == null ? "" : message.getContent().toString(),
                    line1Color, line1Font, 2);
            // The title is set after the content, so an exception while setting the content leaves
            // the title unset as well.
            dispParam.setTitle(message.getTitle(), titleColor, titleFont);
        } catch (Exception e) {
            // Errors are only printed, so the returned parameter may be only partly filled.
            e.printStackTrace();
        }
    }
}
