/*
 * Shows a list of devices in an internal frame, with a title row holding a help button above a
 * scrolling list whose rows are drawn by a custom renderer. A loading overlay is made visible
 * during construction and stays until loadData installs a model built from the given list and
 * queues the overlay's hiding on the event thread. For each row the renderer records the row's
 * parity and object, then paints an icon, name, main and local tags, a description and two login
 * times at heights derived from the cell height. Clicking the help button opens a help page
 * through DordeniaAccountSettingPage, and DeviceType only selects the row icon.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.view.page.DordeniaAccountSettingPage;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The frame can be neither maximized nor iconified, and the boolean array passed to the superclass
 * is all false.
 */
public class DeviceViewFrame extends ONormalFrame implements ActionListener {
    private UIAdapterUtil adapter;
    private OWaiting waiting;

    private JLabel titleLabel;
    private JButton introduceBtn;
    private JList deviceList;
    /**
     * Base spacing unit read once from the adapter; layout gaps and painting offsets are multiples
     * of it, such as 4x side margins and a 12x title row height.
     */
    private int space;

    public DeviceViewFrame(String title) {
        super(title, "", false, new boolean[] { false, false, false });
        setMaximizable(false);
        setIconifiable(false);
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        // initComponents builds gap strings from space, so space must be read before this call.
        initComponents();
    }

    private void initComponents() {
        waiting = new OWaiting(adapter.getGlobalString("Widget_Wait_Loading"));
        setGlassPane(waiting);
        // Made visible here so that the frame shows a loading state until loadData hides it.
        waiting.setVisible(true);

        deviceList = new JList();
        deviceList.setCellRenderer(new DeviceCellRenderer());
        // A fixed cell height means the renderer always paints into a known height, which it
        // splits into vertical gaps.
        deviceList.setFixedCellHeight(adapter
                .getLocalBaseSize("DEVICE_LIST_CELL_HEIGHT"));
        JScrollPane scrollPane = new JScrollPane(deviceList);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(new OScrollBar(Adjustable.VERTICAL,Color.GRAY));
        scrollPane.setBorder(null);

        titleLabel = new JLabel();
        titleLabel.setText(adapter.getLocalString("Setting_Title_DeviceView"));
        titleLabel.setFont(adapter.getGlobalFont("BODY_FONT"));
        // Pins the preferred size to the minimum size computed after the text and font are set.
        titleLabel.setPreferredSize(titleLabel.getMinimumSize());
        introduceBtn = new JButton();
        introduceBtn.setFocusPainted(false);
        introduceBtn.setBorder(null);
        introduceBtn.setBackground(Color.WHITE);
        introduceBtn.setText(adapter
                .getLocalString("Setting_Title_DeviceHelp"));
        introduceBtn.setHorizontalAlignment(SwingConstants.RIGHT);
        introduceBtn.setIcon(new ImageIcon(adapter
                .getLocalImage("/setting/content/listicon.png")));
        introduceBtn.setFont(adapter
                .getGlobalFont("DESCRIPTION_FONT"));
        introduceBtn.setPreferredSize(introduceBtn.getMinimumSize());
        introduceBtn.setForeground(adapter
                .getGlobalColor("DEEP_BLUE"));
        introduceBtn.addActionListener(this);
        // Changes the cursor to a hand on hover, since the button has no border or focus paint.
        introduceBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                introduceBtn.setCursor(Cursor
                        .getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                introduceBtn.setCursor(Cursor
                        .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // Column 0 grows and pushes the help button into the right-aligned column 1.
        JPanel titlePane = new JPanel(new MigLayout("insets 0",
                "[grow][right]", "[grow]"));
        titlePane.setBackground(Color.WHITE);

        titlePane.add(titleLabel, "cell 0 0, gapleft " + space * 4);
        // With space 5 this gives a right gap of 20 and a bottom gap of 10, with the button
        // aligned to the bottom.
        titlePane.add(introduceBtn, "cell 1 0, gapright " + space * 4
                + ", aligny b, gapbottom " + space * 2);

        // The title row keeps its set height, there is zero gap, and the list row takes the
        // remaining height.
        JPanel container = new JPanel(new MigLayout("insets 0", "[grow]",
                "[]0[grow]"));
        // The trailing "!" fixes the title row height at 12 spacing units, for example 60 pixels
        // when space is 5.
        container.add(titlePane, "cell 0 0,growx, h " + space * 12 + "!");
        container.add(scrollPane, "cell 0 1,grow");

        setWorkPane(container);
    }

    /**
     * Replaces the whole model each call; an empty list yields an empty list view and still hides
     * the overlay, while a null list throws NullPointerException in createModel before the overlay
     * is touched.
     */
    public synchronized void loadData(List<DeviceObject> list) {
        ListModel model = createModel(list);
        deviceList.setModel(model);
        showWating(false);
    }

    /**
     * Adds the same DeviceObject references in list order, so row index i is list element i.
     */
    private ListModel createModel(List<DeviceObject> list) {
        DefaultListModel model = new DefaultListModel();
        for (DeviceObject obj : list) {
            model.addElement(obj);
        }
        return model;
    }

    /**
     * Registered only on introduceBtn; the help page is opened with the button's parent frame as
     * owner.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // 打开说明页面
        DordeniaAccountSettingPage
                .showDeviceHelp(adapter.getLocalString("Setting_Title_DeviceHelp"),
                        "DeviceHelp.html",
                        FrameUtil.getParentFrame(introduceBtn));
    }

    /**
     * Queued with invokeLater so that loadData can be called from a non-event thread; revalidate
     * and repaint refresh the frame once the glass pane's visibility changes.
     */
    public void showWating(final boolean visable) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                waiting.setVisible(visable);
                revalidate();
                repaint();
            }
        });
    }

    /**
     * A single panel reused for every row: getListCellRendererComponent only stores the row's
     * parity and object in fields, and paintComponent draws from them, so these fields describe
     * only the row currently being painted.
     */
    class DeviceCellRenderer extends JPanel implements ListCellRenderer {
        private Color bgColor1;
        private Color bgColor2;
        private int colorIndex;
        private BufferedImage icon1;
        private BufferedImage icon2;
        private BufferedImage icon3;
        private BufferedImage icon4;

        private Font titleFont;
        private Font contentFont;
        private Font tipFont;

        private DeviceObject deviceObj;
        private SimpleDateFormat format;

        public DeviceCellRenderer() {
            format = new SimpleDateFormat(adapter
                    .getLocalString("Setting_Sync_Label_LastTime_Format"));
            bgColor1 = adapter.getGlobalColor("SOFT_BLUE");
            bgColor2 = adapter.getGlobalColor("WHITE");
            icon1 = (BufferedImage) adapter
                    .getLocalImage("/setting/content/pc_icon.png");
            icon2 = (BufferedImage) adapter
                    .getLocalImage("/setting/content/pad_icon.png");
            icon3 = (BufferedImage) adapter
                    .getLocalImage("/setting/content/iphone_icon.png");
            icon4 = (BufferedImage) adapter
                    .getLocalImage("/setting/content/android_icon.png");
            titleFont = adapter
                    .getGlobalFont("DESCRIPTION_FONT_BOLD");
            contentFont = adapter
                    .getGlobalFont("SMALL_TIP_FONT");
            // One point smaller than the content font, for example 12 becomes 11.
            tipFont = contentFont.deriveFont(contentFont.getSize2D() - 1);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // Even rows get bgColor1 and odd rows bgColor2, which gives alternating stripes;
            // isSelected and cellHasFocus do not affect the drawing.
            colorIndex = index % 2;
            // A null value or a value of another type leaves deviceObj null, so only the
            // background stripe is painted.
            if (value != null && value instanceof DeviceObject) {
                deviceObj = (DeviceObject) value;
            } else {
                deviceObj = null;
            }
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            // The incoming color and font are saved here and restored at the end, because the
            // drawing below changes both.
            Color color = g2d.getColor();
            Font font = g2d.getFont();

            int width = getWidth();
            int height = getHeight();
            g2d.setColor(colorIndex == 0 ? bgColor1 : bgColor2);
            g2d.fillRect(0, 0, width, height);
            if (deviceObj != null) {
                // The name and description text are limited to three quarters of the cell width.
                int drawWidth = width * 3 / 4;
                int allHeight = g2d.getFontMetrics(titleFont).getHeight()
                        + g2d.getFontMetrics(contentFont).getHeight() * 2
                        + g2d.getFontMetrics(tipFont).getHeight();
                // The leftover height is split into 11 units: 3 above row one, 1 before row two, 3
                // before row three, 1 before row four, and 3 left below; for example, a height of
                // 110 with a text total of 57 gives a gap of 4 and puts row one at y=12.
                int verticalGap = (height - allHeight) / 11;
                // 第一行，图标+设备名+(主设备)+(本地设备)
                int posX = space * 4;
                int posY = verticalGap * 3;
                BufferedImage img = getIcon(deviceObj.getDeviceType());
                // The icon is centered vertically against the title font's line height, starting
                // at the left margin.
                OriPainter.drawImage(g2d, img, posX, posY
                        + (g2d.getFontMetrics(titleFont).getHeight() - img
                                .getHeight()) / 2);
                g2d.setFont(titleFont);
                g2d.setColor(Color.BLACK);
                // g and g2d are the same object, so g.getFontMetrics() here already reflects
                // titleFont; the string returned for drawWidth is what gets drawn.
                String showName = OPaintTool.fetchReadStringInArea(
                        deviceObj.getName(), drawWidth, g.getFontMetrics());
                // The name starts one spacing unit after the icon, with its baseline at the row
                // top plus the ascent.
                OriPainter.drawString(g2d, showName, posX + img.getWidth()
                        + space, posY + g2d.getFontMetrics().getAscent());
                // The tags are placed right to left from the right margin: the main tag is
                // rightmost and the local tag sits 2 spacing units left of it; with width 400,
                // space 5 and a 40-pixel main tag, the main tag starts at 340 and the local tag
                // ends at 330.
                posX = width - space * 4;
                if (deviceObj.isMain()) {
                    String tempStr = adapter
                            .getLocalString("Setting_Account_Label_MainDevice");
                    posX -= g.getFontMetrics().stringWidth(tempStr);
                    OriPainter.drawString(g2d, tempStr, posX, posY
                            + g2d.getFontMetrics().getAscent());
                    posX -= space * 2;
                }
                if (deviceObj.isLocal()) {
                    String tempStr = adapter
                            .getLocalString("Setting_Account_Label_LocalDevice");
                    posX -= g.getFontMetrics().stringWidth(tempStr);
                    OriPainter.drawString(g2d, tempStr, posX, posY
                            + g2d.getFontMetrics().getAscent());
                }
                // 第二行
                posY += g.getFontMetrics().getHeight() + verticalGap;
                g2d.setFont(tipFont);
                g2d.setColor(adapter
                        .getGlobalColor("TEXT_TIP_COLOR"));
                posX = space * 4;
                String tempStr = OPaintTool
                        .fetchReadStringInArea(deviceObj.getDeviceDesc(),
                                drawWidth, g.getFontMetrics());
                OriPainter.drawString(g2d, tempStr, posX, posY
                        + g.getFontMetrics().getAscent());
                // 第三行
                posY += g.getFontMetrics().getHeight() + verticalGap * 3;
                g2d.setFont(contentFont);
                g2d.setColor(Color.BLACK);
                // The last login time must be non-null, because SimpleDateFormat.format throws
                // NullPointerException for null.
                tempStr = adapter
                        .getLocalString("Setting_Account_Label_LastLoginTime")
                        + format.format(deviceObj.getLastLoginTime());
                OriPainter.drawString(g2d, tempStr, posX, posY
                        + g.getFontMetrics().getAscent());
                // 第四行
                posY += g.getFontMetrics().getHeight() + verticalGap;
                String tempTime = null;
                // A null first login time is shown as the localized unknown label instead of a
                // date.
                if (deviceObj.getFirstLoginTime() == null) {
                    tempTime = adapter
                            .getLocalString("Setting_Account_Label_Unknown");
                } else {
                    tempTime = format.format(deviceObj.getFirstLoginTime());
                }
                String tempStr1 = adapter
                        .getLocalString("Setting_Account_Label_FirstLoginTime")
                        + tempTime;
                OriPainter.drawString(g2d, tempStr1, posX, posY
                        + g.getFontMetrics().getAscent());
            }
            g2d.setColor(color);
            g2d.setFont(font);
        }

        /**
         * 根据设备类型获取对应的图标
         */
        private BufferedImage getIcon(DeviceType type) {
            // Switching on a null type throws NullPointerException; the default branch falls back
            // to the PC icon.
            switch (type) {
            case PC:
                return icon1;
            case IPHONE:
                return icon3;
            case PAD:
                return icon2;
            case ANDROID:
                return icon4;
            default:
                return icon1;
            }
        }
    }

    /**
     * Plain per-device holder read by the renderer; firstLoginTime may be null, while main and
     * local each add a tag on the first row.
     */
    public static class DeviceObject {
        private String name;
        private Date firstLoginTime;
        private Date lastLoginTime;
        private String deviceDesc;
        private DeviceType deviceType;
        private boolean main;
        private boolean local;

        public String getDeviceDesc() {
            return deviceDesc;
        }

        public void setDeviceDesc(String deviceDesc) {
            this.deviceDesc = deviceDesc;
        }

        public DeviceType getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
        }

        public Date getFirstLoginTime() {
            return firstLoginTime;
        }

        public void setFirstLoginTime(Date firstLoginTime) {
            this.firstLoginTime = firstLoginTime;
        }

        public Date getLastLoginTime() {
            return lastLoginTime;
        }

        public void setLastLoginTime(Date lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public boolean isLocal() {
            return local;
        }

        public void setLocal(boolean local) {
            this.local = local;
        }

        public boolean isMain() {
            return main;
        }

        public void setMain(boolean main) {
            this.main = main;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Used only to choose the row icon in getIcon.
     */
    public static enum DeviceType {
        PC, ANDROID, IPHONE, PAD
    }
}
