/*
 * Fixed 800 by 400 alert window titled with the localized alert string; it cannot be minimized or
 * maximized and shows no frame icon.
 */
package com.dordenia.framework.sysupd.download;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class DownloadWaitFrame extends ONormalFrame {

    public DownloadWaitFrame() {
        super("", "", true, new boolean[]{true, false, false});

        setSize(800, 400);
        setTitle(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"));
        setIconifiable(false);
        setMaximizable(false);

        setFrameIconShowed(false);
    }
}
