/*
 * Handles the channel settings action. The constructor sizes a dialog from two configured base
 * sizes. actionPerformed reacts only to the "channel_setting" command, passing the event source,
 * cast to Component, to showGlassPane.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChannelSettingController extends ChnlControllerAdapter implements ActionListener {

    private Dimension size;

    //声明一个UIAdapterUtil实例,管理界面元素
    private UIAdapterUtil adapter = UIAdapterUtil
            .getInstance();

    public ChannelSettingController() {
        super();

        //根据配置设置相应dialog大小
        this.size = new Dimension(this.adapter.getLocalBaseSize("CHANNEL_NEWCHANNEL_COMPLICATE_WIDTH"),
                this.adapter.getLocalBaseSize("CHANNEL_NEWCHANNEL_COMPLICATE_HEIGHT"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Any other command is ignored. The event source must be a Component, or the cast throws
        // ClassCastException.
        if (e.getActionCommand().equals("channel_setting")) {

            final Component com1 = (Component) e.getSource();

            //显示GlassPane
            this.showGlassPane(com1);

        }

    }

    private void showGlassPane(final Component com1) {
    }
}
