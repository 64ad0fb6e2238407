/*
 * Internal frame that shows how much cloud space is used: a caption, a "used/total" text line, a
 * bar drawn by the inner RatioView, and three bullet points, the last of which ends in a link. The
 * constructor stores both sizes and the spacing unit before init builds the layout, because init
 * and RatioView both read them. reflesh replaces the sizes and the text. RatioView reads usedSpace
 * and totalSpace from the outer frame on every paint, so a repaint redraws the bar at the new
 * ratio. Clicking the link asks the OriSetting app to select its about page in the left menu, then
 * closes this frame.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.util.SettingUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CloudSpaceViewFrame extends ONormalFrame implements ActionListener {

    private UIAdapterUtil adapter;
    private JLabel usedSpaceLabel;
    private JLabel usedRatioLabel;

    private RatioView ratioView;

    private JLabel point1;
    private JLabel pointContent1;

    private JLabel point2;
    private JLabel pointContent2;

    private JLabel point3;

    private JLabel pointContent3Pre;
    private JLabel pointContent3Pos;

    private OHref abortDordenia;

    private JLabel pointContent3;

    private int space;

    private long usedSpace;
    private long totalSpace;

    public CloudSpaceViewFrame(String caption, int width, int height, long usedSpace, long totalSpace) {
        super(caption, "OriSetting", false, new boolean[] { false, false, false });
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.usedSpace = usedSpace;
        this.totalSpace = totalSpace;
        setSize(width, height);
        this.adapter = UIAdapterUtil.getInstance();
        // space is the global spacing unit, and every gap in the layouts below is a multiple of
        // it, as is the bar height in RatioView. For example, with a spacing of 4 the outer
        // margins of the work pane are 40 pixels.
        this.space = adapter.getGlobalBaseSize("SPACING");
        init();
    }

    private void init() {
        Font moreLabelFont = this.adapter.getGlobalFont("DESCRIPTION_FONT");

        JPanel container1 = new JPanel();
        container1.setBackground(Color.WHITE);
        // One centred column that grows; the rows hold the caption, the used/total text and the
        // bar, and only the bar row grows to take the leftover height.
        container1.setLayout(new MigLayout("insets 0", // Layout Constraints
                "[center,grow]", // Column constraints
                "[][][grow]")); // Row constraints
        usedSpaceLabel = new JLabel(adapter.getLocalString("Setting_Account_Label_UsedSize"));
        usedSpaceLabel.setForeground(Color.GRAY);
        usedSpaceLabel.setFont(moreLabelFont);
        container1.add(usedSpaceLabel, "cell 0 0");
        String used = SettingUtil.getSpaceText(usedSpace);
        String total = SettingUtil.getSpaceText(totalSpace);
        usedRatioLabel = new JLabel(used + "/" + total);
        usedRatioLabel.setFont(this.adapter.getGlobalFont("TITLE_FONT"));
        container1.add(usedRatioLabel, "cell 0 1");

        ratioView = new RatioView();
        // A tiny preferred size keeps the bar from driving the layout; its real size comes from
        // the growing cell it is placed in.
        ratioView.setPreferredSize(new Dimension(10, 10));
        container1.add(ratioView, "cell 0 2,grow");

        JPanel container2 = new JPanel();
        container2.setBackground(Color.WHITE);
        // The icon column is two spacings from the text column. The first three rows are ten
        // spacings apart, and the fourth row sits directly under the third with a zero gap, so the
        // Pre/link/Pos line reads as the continuation of the third point.
        container2.setLayout(new MigLayout("insets 0", // Layout Constraints
                "[]" + space * 2 + "[]", // Column
                // constraints
                "[]" + (space * 10) + "[]" + (space * 10) + "[]0[]")); // Row
        // constraints

        Icon icon = new ImageIcon(this.adapter.getLocalImage("/setting/content/point.png"));
        point1 = new JLabel(icon);
        container2.add(point1, "cell 0 0");
        String content = adapter.getLocalString("Setting_AccountSettingPage_CloudSpace_Details_Content1");
        pointContent1 = new JLabel(content);
        pointContent1.setFont(moreLabelFont);
        container2.add(pointContent1, "cell 1 0");

        point2 = new JLabel(icon);
        container2.add(point2, "cell 0 1");
        content = adapter.getLocalString("Setting_AccountSettingPage_CloudSpace_Details_Content2");
        pointContent2 = new JLabel(content);
        pointContent2.setFont(moreLabelFont);
        container2.add(pointContent2, "cell 1 1");

        point3 = new JLabel(icon);
        container2.add(point3, "cell 0 2");
        pointContent3 = new JLabel(adapter.getLocalString("Setting_AccountSettingPage_CloudSpace_Details_Content3"));
        pointContent3.setFont(moreLabelFont);
        // Setting the preferred size fixes it at the size measured now, so later queries return
        // this value rather than recomputing it.
        pointContent3.setPreferredSize(pointContent3.getMinimumSize());
        container2.add(pointContent3, "cell 1 2");

        pointContent3Pre = new JLabel(adapter.getLocalString("Setting_AccountSettingPage_CloudSpace_Details_Content3_Pre"));
        pointContent3Pre.setFont(moreLabelFont);
        pointContent3Pre.setPreferredSize(pointContent3Pre.getMinimumSize());
        abortDordenia = new OHref(adapter.getLocalString("Setting_AccountSettingPage_CloudSpace_Details_Content3_Href"));
        abortDordenia.setFont(moreLabelFont);
        abortDordenia.setPreferredSize(abortDordenia.getMinimumSize());
        abortDordenia.setActionCommand("abortDordenia");
        abortDordenia.addActionListener(this);
        pointContent3Pos = new JLabel(adapter.getLocalString("Setting_AccountSettingPage_CloudSpace_Details_Content3_Pos"));
        pointContent3Pos.setFont(moreLabelFont);
        pointContent3Pos.setPreferredSize(pointContent3Pos.getMinimumSize());
        // All three components share one cell, which MigLayout flows left to right, so the link
        // sits inline between the two text parts.
        container2.add(pointContent3Pre, "cell 1 3");
        container2.add(abortDordenia, "cell 1 3");
        container2.add(pointContent3Pos, "cell 1 3");

        JPanel workpane = new JPanel();
        workpane.setBackground(Color.WHITE);
        // Margins of ten spacings surround the content. The two rows split the height evenly with
        // five spacings between them, giving the upper half to the usage readout and the lower
        // half to the bullet points.
        workpane.setLayout(new MigLayout("insets 0", // Layout Constraints
                (space * 10) + "[center,grow]" + (space * 10), // Column
                // constraints
                (space * 10) + "[50%]" + (space * 5) + "[50%]" + (space * 10))); // Row
        // constraints
        workpane.add(container1, "cell 0 0,grow");
        workpane.add(container2, "cell 0 1,grow");
        setWorkPane(workpane);
    }

    /**
     * The fields are updated before the repaint because RatioView reads them while painting.
     * Revalidating lets the label take its new width if the text length changed.
     */
    public void reflesh(long totalSize, long usedSize) {
        this.totalSpace = totalSize;
        this.usedSpace = usedSize;
        String used = SettingUtil.getSpaceText(usedSpace);
        String total = SettingUtil.getSpaceText(totalSpace);
        usedRatioLabel.setText(used + "/" + total);
        this.revalidate();
        this.repaint();
    }

    /**
     * Draws a grey rounded track with a blue filled part proportional to used space, plus a
     * percentage marker above the end of the fill.
     */
    class RatioView extends JPanel {

        private int viewHeight;

        private BufferedImage hoverImage;

        public RatioView() {
            // The bar height is fixed at three spacings, while its width is worked out from the
            // panel width on each paint.
            viewHeight = CloudSpaceViewFrame.this.space * 3;
            this.setOpaque(false);
            this.hoverImage = (BufferedImage) CloudSpaceViewFrame.this.adapter.getLocalImage("/setting/content/cloudspace_ratio.png");

        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // For example, 3 used of 12 total gives a ratio of 0.25.
            double ratio = CloudSpaceViewFrame.this.usedSpace * 1.0 / CloudSpaceViewFrame.this.totalSpace;
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int width = this.getWidth();
            int height = this.getHeight();
            // The bar is half the panel width and centred horizontally, and its top edge sits at
            // the vertical middle. A width of 400 gives viewWidth 200 and x 100.
            int viewWidth = width / 2;

            int x = (width - viewWidth) / 2;
            int y = height / 2;
            g2d.setColor(new Color(240, 240, 240));
            RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(x, y, viewWidth, viewHeight, 20, 20);
            g2d.fill(roundRect);
            // With viewWidth 200 and ratio 0.25, the fill is 50 pixels long.
            int length = (int) (viewWidth * ratio);
            g2d.setColor(adapter.getGlobalColor("DEEP_BLUE"));
            RoundRectangle2D.Double roundRect1 = new RoundRectangle2D.Double(x, y, length, viewHeight, 20, 20);
            Area area1 = new Area(roundRect1);
            Area area = new Area(roundRect);
            // Intersecting the fill with the track keeps the blue shape inside the grey outline,
            // including its rounded left end and the case where length would pass viewWidth.
            area1.intersect(area);
            g2d.fill(area1);

            double percent = ratio * 100;
            // Below 1 percent, only the bar is drawn, with no marker and no number.
            if (ratio >= 0.01) {

                int cellX = x + length;
                int cellY = y;

                /* 绘制用户使用空间的比例 */
                g2d.drawImage(hoverImage, cellX - (hoverImage.getWidth() / 2), cellY - hoverImage.getHeight() - space, this);

                // The percentage is rounded up, so 0.25 shows 25% and 0.013 shows 2%.
                String key = ((int) Math.ceil(percent)) + "%";

                g2d.setFont(adapter.getGlobalFont("SMALL_FONT"));
                FontMetrics metris = g2d.getFontMetrics();
                int keyWidth = metris.stringWidth(key);
                int keyHeight = metris.getHeight();
                int cellWidth = keyWidth;

                int toolTipX = cellX - cellWidth / 2;
                // Starting from the marker's top, the text is centred within the marker height
                // minus one spacing; adding the ascent turns that top position into a baseline.
                int toolTipY = cellY - hoverImage.getHeight() - space + (hoverImage.getHeight() - space - keyHeight) / 2 + metris.getAscent();
                g2d.setColor(Color.WHITE);
                g2d.drawString(key, toolTipX, toolTipY);

            }

            // Disposing the copy made by g.create() keeps the antialiasing hint, colour and font
            // changes from reaching the caller's Graphics.
            g2d.dispose();
        }
    }

    /**
     * The link is the only component registered with this listener. It sends a one-entry map
     * naming the about page item to the OriSetting app's selectLeftMenuItem action, then closes
     * this frame.
     */
    public void actionPerformed(ActionEvent e) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("itemid", "OriSetting.AboutPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { map }, true);
        close();
    }

}
