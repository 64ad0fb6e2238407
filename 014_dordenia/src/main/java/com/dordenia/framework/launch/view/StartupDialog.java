/*
 * Shows a full-screen undecorated window that paints a deep-blue background, a logo and a progress
 * bar. Callers advance it with setProgress(count), and the inner panel fills count/totalCount of
 * the bar. A transparent desktop pane sits above the panel on the popup layer and is registered
 * with FrameManager as "launch" to host login frames. The constructor makes the window visible
 * itself.
 */
package com.dordenia.framework.launch.view;

import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class StartupDialog extends JFrame {

    /**
     * Screen size in pixels, read once in the constructor and reused for the frame, the panel and
     * the desktop pane.
     */
    private int width;
    private int height;

    private ProgressPanel pp;

    /**
     * Steps completed so far. When it reaches or exceeds totalCount, the bar is drawn full.
     */
    private int count;
    private int totalCount; // 总共需要进行的预启动项目

    private int scale;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private JDesktopPane desktopPane; // 为了在start界面启用登录框预留的容器

    /**
     * DO_NOTHING_ON_CLOSE means the window goes away only through dispose(). totalCount is stored
     * before initComponents and setVisible because paint reads it.
     */
    public StartupDialog(int totalCount) {

        Toolkit tool = Toolkit.getDefaultToolkit();
        Dimension size = tool.getScreenSize();
        this.width = (int) size.width;
        this.height = (int) size.height;
        this.setBounds(0, 0, this.width, this.height);
        this.setUndecorated(true);
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // 先获取软件图标
        this.setIconImage(adapter
                .getGlobalImage("/basic/logo/defaultAppIcon.png"));
        // 设置标题
        this.setTitle(adapter.getGlobalString("Launch_Title"));
        // 设置当前预启动动作的总数量，便于按比例展示
        this.totalCount = totalCount;

        initComponents();

        // Shown last, so the first paint already has the panel and the totals.
        this.setVisible(true);
    }

    /**
     * 创建进度面板和用于显示登录框的desktopPane
     */
    private void initComponents() {

        pp = new ProgressPanel();
        getContentPane().add(pp);

        // 在这里增加一个desktopPane，以显示start界面的登录框
        desktopPane = new JDesktopPane();
        // Sized by hand because a JLayeredPane has no layout manager by default.
        desktopPane.setSize(width, height);
        // 这个必须设置为透明，才能显示出底下的深蓝色背景
        desktopPane.setOpaque(false);
        FrameManager.getInstance().addDesktopPane("launch", desktopPane);
        // POPUP_LAYER places the pane above the content pane that holds ProgressPanel.
        getLayeredPane().add(desktopPane, JLayeredPane.POPUP_LAYER);
    }

    @Override
    public void dispose() {

        super.dispose();

        // The desktop pane is also held by FrameManager under "launch", so it is hidden explicitly
        // here.
        desktopPane.setVisible(false);
    }

    /**
     * 设置预启动项目进行到第几步
     */
    public void setProgress(int count) {
        // Only stores the step and queues a repaint. The bar is recomputed from count in paint().
        this.count = count;
        pp.repaint();
    }

    class ProgressPanel extends JPanel {
        private BufferedImage image;
        private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

        /**
         * Only its y value is used: the logo is centred vertically in the space above that y.
         */
        private Rectangle pLeftBottomRect; // 进度条左下角的坐标

        public ProgressPanel() {
            this.setSize(width, height);

            image = (BufferedImage) adapterUtil
                    .getGlobalImage("/basic/logo/launch.png");

            pLeftBottomRect = adapterUtil.getGlobalBlockParams(
                    "LOGIN.LOGIN_ALIGN");
        }

        @Override
        public void paint(Graphics g) {

            // 先用深蓝色填充整个背景
            Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
            Area area = new Area(r);
            OriPainter.fillAreaWithSingleColor(g,
                    area,
                    UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
            r = null;
            area = null;

            // 画logo图片

            int top = (int) ((pLeftBottomRect.getY() - image.getHeight()) / 2.0) + adapterUtil.getGlobalBaseSize("LAUNCH_LOGO_TOP_ADD");

            // For example, with a rect y of 600 and an image height of 200, top is (600-200)/2 =
            // 200 plus LAUNCH_LOGO_TOP_ADD. x centres the image horizontally.
            Rectangle logoRect = new Rectangle((getWidth() - image.getWidth()) / 2,
                    top, image.getWidth(), image.getHeight());

            Area logoArea = new Area(logoRect);
            OriPainter.drawFitImageEx(g, image, logoArea);
            logoArea = null;
            logoRect = null;

            // 画进度条

            int yslider = (getHeight() + image.getHeight()) / 2;
            // The bar starts a quarter of the way across and spans half the width. For example, a
            // 1920x1080 screen with a 200-pixel logo gives x 480, width 960 and y (1080+200)/2 =
            // 640.
            int xslider = getWidth() / 4;

            int bgWidth = getWidth() - 2 * xslider;
            // A 6-pixel-high track with corner radius 5, filled in light blue.
            int bgHeight = 6;

            RoundRectangle2D r2dAll = new RoundRectangle2D.Double(xslider,
                    yslider, bgWidth, bgHeight, 5, 5);

            Area allArea = new Area(r2dAll);
            OriPainter.fillAreaWithSingleColor(g, allArea, new Color(156, 203,
                    229));
            r2dAll = null;
            allArea = null;
            RoundRectangle2D r2d = null;
            // The fill is proportional to progress. For example, count 2 of 4 on a 960-pixel track
            // gives 480 pixels. count at or above totalCount draws the full width.
            if (count < totalCount) {
                double drawLength = ((double) count / totalCount) * bgWidth;

                r2d = new RoundRectangle2D.Double(xslider, yslider - 12,
                        drawLength, 30, 5, 5);

            } else {
                // 进度更新到最后一项，进度为100%，一次性绘制
                r2d = new RoundRectangle2D.Double(xslider, yslider - 12,
                        getWidth() - 2 * xslider, 30, 5, 5);
            }

            // The first, faint layer is 30 pixels tall and starts 12 pixels above the track.
            Area fillArea = new Area(r2d);
            OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255, 255,
                    255, 2));

            // 然后再抠圆角
            for (int i = 1; i < 100; i++) {
                // Each pass shrinks the layer by 1 pixel at top and bottom, shifts x by i-10 and
                // raises alpha to 2+2i. This gives heights 28, 26 ... 6 and builds a glow.
                double drawLength = ((double) count / totalCount) * bgWidth;

                if (count < totalCount) {
                    r2d.setRoundRect(xslider + i - 10, yslider - 12 + i,
                            drawLength, 30 - i * 2, 5, 5);
                } else {
                    r2d.setRoundRect(xslider + i - 10, yslider - 12 + i,
                            getWidth() - 2 * xslider, 30 - i * 2, 5, 5);
                }

                fillArea = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255,
                        255, 255, 2 + 2 * i));

                // 如果是最后一次抠圆角的循环，那么，设置内矩形区为不透明
                if ((30 - i * 2) == 6) {
                    // At i = 12 the height is 6 and y equals yslider, which lies exactly on the
                    // track. The opaque white fill there marks the progress, and the break ends
                    // the loop after 12 passes.
                    OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(
                            255, 255, 255, 255));
                    break;
                }
            }

            r2d = null;
            fillArea = null;

        }
    }

}
