/*
 * Builds the desktop shortcut for the time-flow app. The constructor first copies an animation
 * resource from the classpath into the system temp directory. It then loads that file into an
 * animated picture widget and gives the widget an icon, a static image, a font, a title and a tip.
 * It places the widget by a configured rectangle, adds it to the desktop, and wires a controller
 * for clicks and shortcut events. The resource folder is picked by a size index from the adapter.
 * An IOException during setup is logged, and the steps after the failing one are skipped.
 */
package com.dordenia.app.timeflow.client.comp.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.OTipPanelManager;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class TimeFlowShortCut extends OAppShortCutBasePane {

    /**
     * 日志对象.
     */
    protected static Logger logger = OriLog.getLogger(TimeFlowShortCut.class);

    /**
     * The same controller receives mouse events from the widget and shortcut events from this
     * pane.
     */
    private TimeFlowShortCutController contorller;

    /**
     * <p/>
     * 构造函数:初始化TimeFlow快捷图标.
     */
    public TimeFlowShortCut() {
        super();
        try {
            // 资源文件写入临时文件夹
            this.exportResToFile();

            // 从临时文件夹中读取资源文件
            String tmpFolder = System.getProperty("java.io.tmpdir");
            // This name must match the target written by exportResToFile.
            String sFile = new File(tmpFolder, "timeflow.oriani").getPath();

            // 动画
            OPicAnimator timeflowApp = new OPicAnimator(new FileInputStream(
                    new File(sFile)));
            timeflowApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);

            // APP ICON
            timeflowApp.addAttachInfo("APP_ICON", uIAdapterUtil
                    .getLocalImage("/timeflow/app/timeflow.png"));

            // 静态图
            timeflowApp
                    .setDefaultImage((BufferedImage) uIAdapterUtil
                            .getLocalImage("/timeflow/shortcut/timeflow.png"));

            // 字体
            timeflowApp.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));

            // 标题
            timeflowApp.setTitle(uIAdapterUtil.getLocalString("TimeFlow_App"));

            // 设置Tip
            timeflowApp.getTipPanel().setText(
                    uIAdapterUtil.getLocalString("Timeflow_Desktop_Tip"));
            // Registers this widget with the shared tip manager so that its tip panel can be
            // shown.
            OTipPanelManager.getInstance().setListener(timeflowApp);

            // 快捷图标的位置及大小
            Rectangle rectTimeflowApp = uIAdapterUtil
                    .getGlobalBlockParams("DESKTOP.TIMEFLOWAPP");

            // 设定CompProxy的大小及位置
            this.setCompParams(timeflowApp, rectTimeflowApp);

            // 添加此快捷图标到桌面
            this.addComponents();

            // 点击图标对其的相应鼠标事件
            contorller = new TimeFlowShortCutController();
            timeflowApp.addMouseListener(contorller);
            // 增加监听
            this.addShortCutListener(contorller);

        } catch (IOException ex) {
            // The constructor still returns normally, so the caller gets a pane without the steps
            // that followed the failure.
            logger.error(null, ex);
        }
    }

    /**
     * <p/>
     * 方法说明：将动画资源文件写入临时文件夹.
     *
     * @throws java.io.IOException IO异常.
     */
    private void exportResToFile()
            throws IOException {
        UIAdapterUtil res = UIAdapterUtil.getInstance();
        // The fixed file name in the temp directory means each construction overwrites the same
        // file, and a file left from an earlier run is removed first.
        String sTarget = new File(System.getProperty("java.io.tmpdir"), "timeflow.oriani").getPath();
        File target = new File(sTarget);

        // 如果已存在，做删除
        if (target.exists()) {
            target.delete();
        }

        // The index picks the size folder. For example, 2 gives
        // res/timeflow/image/normal/timeflow/shortcut/timeflow.oriani.
        String abspath = getAdaptionAbsPath(
                res.getGlobalBaseSize("DT_ANIMATION_INDEX"), "timeflow/shortcut/timeflow.oriani");

        // ClassLoader lookups are relative to the classpath root, so the path has no leading
        // slash.
        InputStream in = TimeFlowShortCut.class.getClassLoader()
                .getResourceAsStream(abspath);

        OutputStream out = new FileOutputStream(target);

        // Transfer bytes from in to out
        byte[] buf = new byte[8192];
        int len;
        // Copies in 8 KB chunks until the stream reports no more bytes.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * <p/>
     * 方法说明：得到适配后的绝对路径.
     *
     * @param idx     适配索引号.
     * @param relpath 相对路径.
     * @return 适配后的绝对路径.
     */
    private String getAdaptionAbsPath(int idx, String relpath) {
        String ret = "";
        // An index of 1 selects large and 2 selects normal; any other value, including 0 or a
        // negative one, falls back to small.
        if (idx == 1) {
            ret = "res/timeflow/image/large/";
        } else if (idx == 2) {
            ret = "res/timeflow/image/normal/";
        } else {
            ret = "res/timeflow/image/small/";
        }

        return ret + relpath;
    }

}
