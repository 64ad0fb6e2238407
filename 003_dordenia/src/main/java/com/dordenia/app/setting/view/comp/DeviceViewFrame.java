/*
 * Internal frame that lists the devices signed in to the account. It opens with a waiting overlay
 * as its glass pane. A caller later passes DeviceObject records to loadData, which builds a list
 * model, installs it on the event thread and hides the overlay. Every row is painted by
 * DeviceCellRenderer, a single panel reused for all rows, which draws an icon for the device type,
 * the name, main and local tags, a description and the last and first login times on alternating
 * backgrounds. The help button opens a device help page through DordeniaAccountSettingPage.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class DeviceViewFrame extends ONormalFrame implements ActionListener {
    private UIAdapterUtil adapter;
    private OWaiting waiting;
    private JLabel titleLabel;
    private JButton introduceBtn;
    private JList deviceList;
    private int space;

    public DeviceViewFrame(String caption) {
        super(caption, "OriSetting", false, new boolean[] { false, false, false });
        this.setMaximizable(false);
        this.setIconifiable(false);
        adapter = UIAdapterUtil.getInstance();
        space = this.adapter.getGlobalBaseSize("SPACING");
        initComponents();
    }

    private void initComponents() {
        // The overlay is installed as the glass pane and shown at once, so the empty list stays
        // covered until loadData or showWating(false) hides it.
        waiting = new OWaiting(adapter.getGlobalString("Widget_Wait_Loading"));
        this.setGlassPane(waiting);
        waiting.setVisible(true);

        deviceList = new JList();
        deviceList.setCellRenderer(new DeviceCellRenderer());
        // With a fixed cell height the list does not ask the renderer for a preferred size; every
        // row gets this height, and paintComponent spreads its content over it.
        deviceList.setFixedCellHeight(adapter.getLocalBaseSize("DEVICE_LIST_CELL_HEIGHT"));

        JScrollPane scrollPane = new JScrollPane(deviceList);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, Color.GRAY));
        scrollPane.setBorder(null);

        titleLabel = new JLabel();
        titleLabel.setText(adapter.getLocalString("Setting_Title_DeviceView"));
        titleLabel.setFont(this.adapter.getGlobalFont("BODY_FONT"));
        titleLabel.setPreferredSize(titleLabel.getMinimumSize());

        introduceBtn = new JButton();
        introduceBtn.setFocusPainted(false);
        introduceBtn.setBorder(null);
        introduceBtn.setBackground(Color.WHITE);
        introduceBtn.setText(adapter.getLocalString("Setting_Title_DeviceHelp"));
        introduceBtn.setHorizontalAlignment(SwingConstants.RIGHT);
        introduceBtn.setIcon(new ImageIcon(adapter.getLocalImage("/setting/content/listicon.png")));

        introduceBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        introduceBtn.setPreferredSize(introduceBtn.getMinimumSize());
        introduceBtn.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
        introduceBtn.addActionListener(DeviceViewFrame.this);
        // Switching to the hand cursor on hover makes the borderless button read as a link.
        introduceBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                introduceBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                introduceBtn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // The left column grows and holds the title, which pushes the help button into the
        // right-aligned second column.
        JPanel titlePane = new JPanel(new MigLayout("insets 0", "[grow][right]", "[grow]"));
        titlePane.setBackground(Color.WHITE);
        titlePane.add(titleLabel, "cell 0 0, gapleft " + space * 4);
        // The button sits on the bottom of the title row, two spacings above the list.
        titlePane.add(introduceBtn, "cell 1 0, gapright " + space * 4 + ", aligny b, gapbottom " + space * 2);

        JPanel container = new JPanel(new MigLayout("insets 0", // Layout Constraints
                "[grow]", // Column constraints
                "[]0[grow]")); // Row constraints
        // The "!" fixes the title row at exactly twelve spacings tall; the list row takes the rest
        // of the height.
        container.add(titlePane, "cell 0 0,growx, h " + (space * 12) + "!");
        container.add(scrollPane, "cell 0 1,grow");

        setWorkPane(container);
    }

    /**
     * Being synchronized, concurrent callers build and post their models one at a time. The model
     * is built on the calling thread, and only setModel is posted to the event thread. showWating
     * also posts through invokeLater from the same thread, so the new model is set before the
     * overlay is hidden. An empty list gives an empty model and still hides the overlay.
     */
    public synchronized void loadData(List<DeviceObject> list) {
        final ListModel model = createModel(list);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                deviceList.setModel(model);
            }
        });
        this.showWating(false);
    }

    /**
     * Copies the records in list order, keeping duplicates.
     */
    private ListModel createModel(List<DeviceObject> list) {
        DefaultListModel model = new DefaultListModel();
        for (DeviceObject obj : list) {
            model.addElement(obj);
        }
        return model;
    }

    /**
     * Opens DeviceHelp.html in a help window titled with the button's text and parented to the
     * frame that holds the button.
     */
    public void actionPerformed(ActionEvent e) {
        DordeniaAccountSettingPage.showDeviceHelp(adapter.getLocalString("Setting_Title_DeviceHelp"), "DeviceHelp.html", FrameUtil.getParentFrame(this.introduceBtn));
    }

    /**
     * getIcon maps each of these types to a row icon.
     */
    public static enum DeviceType {
        PC, ANDROID, IPHONE, PAD
    }

    /**
     * Plain data holder for one row; the renderer reads every field. A null first login time is
     * shown with an "unknown" label.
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
     * A single panel is returned for every row. getListCellRendererComponent only records the row
     * parity and the object, and paintComponent draws from those fields, so each paint reflects
     * the row that was set up just before it.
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
            this.format = new SimpleDateFormat(adapter.getLocalString("Setting_Sync_Label_LastTime_Format"));
            bgColor1 = adapter.getGlobalColor("SOFT_BLUE");
            bgColor2 = adapter.getGlobalColor("WHITE");
            icon1 = (BufferedImage) adapter.getLocalImage("/setting/content/pc_icon.png");
            icon2 = (BufferedImage) adapter.getLocalImage("/setting/content/pad_icon.png");
            icon3 = (BufferedImage) adapter.getLocalImage("/setting/content/iphone_icon.png");
            icon4 = (BufferedImage) adapter.getLocalImage("/setting/content/android_icon.png");

            titleFont = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
            contentFont = adapter.getGlobalFont("SMALL_TIP_FONT");
            // one point smaller than the content font
            tipFont = contentFont.deriveFont((float) (contentFont.getSize() - 1));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Even rows are filled with the soft blue colour and odd rows with white.
            this.colorIndex = index % 2;
            // Anything that is not a DeviceObject leaves deviceObj null, so only the background is
            // painted for that row.
            if (value != null && (value instanceof DeviceObject)) {
                deviceObj = (DeviceObject) value;
            } else {
                deviceObj = null;
            }
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            Color oldColor = g2d.getColor();
            Font oldFont = g2d.getFont();

            int width = this.getWidth();
            int height = this.getHeight();
            g2d.setColor(colorIndex == 0 ? bgColor1 : bgColor2);
            g2d.fillRect(0, 0, width, height);
            if (deviceObj != null) {
                // The name and description are shortened to fit three quarters of the row width.
                int writingWidth = width * 3 / 4;

                // This is the combined height of the four text lines: the title, two content lines
                // and one tip line.
                int fontHeight = g2d.getFontMetrics(titleFont).getHeight() + g2d.getFontMetrics(contentFont).getHeight() * 2 + g2d.getFontMetrics(tipFont).getHeight();
                // The leftover height is split into 11 gaps: 3 above the name, 1 after it, 3 after
                // the description, 1 between the two times, and 3 left below. A 110 pixel row with
                // 66 pixels of text gives a gap of 4 and a top offset of 12.
                int gap = (height - fontHeight) / 11;
                int x = space * 4;
                int y = gap * 3;
                BufferedImage icon = getIcon(deviceObj.getDeviceType());
                // The icon is vertically centred on the title line's height.
                OriPainter.drawImage(g2d, icon, x, y + (g2d.getFontMetrics(titleFont).getHeight() - icon.getHeight()) / 2);

                g2d.setFont(titleFont);
                g2d.setColor(Color.BLACK);
                // g and g2d are the same object, so g.getFontMetrics() measures with the font just
                // set on g2d.
                String name = OPaintTool.fetchReadStringInArea(deviceObj.getName(), writingWidth, g.getFontMetrics());
                OriPainter.drawString(g2d, name, x + icon.getWidth() + space, y + g2d.getFontMetrics().getAscent());
                // Tags are placed right to left from the right margin: the main tag goes at the
                // far edge, and the local tag goes two spacings to its left when both are shown.
                x = width - space * 4;
                if (deviceObj.isMain()) {
                    String tipContent = adapter.getLocalString("Setting_Account_Label_MainDevice");
                    x -= g.getFontMetrics().stringWidth(tipContent);
                    OriPainter.drawString(g2d, tipContent, x, y + g2d.getFontMetrics().getAscent());
                    x -= space * 2;
                }
                if (deviceObj.isLocal()) {
                    String tipContent = adapter.getLocalString("Setting_Account_Label_LocalDevice");
                    x -= g.getFontMetrics().stringWidth(tipContent);
                    OriPainter.drawString(g2d, tipContent, x, y + g2d.getFontMetrics().getAscent());
                }

                // The y position moves down by the title line's height plus one gap, ready for the
                // description.
                y += g.getFontMetrics().getHeight() + gap;
                g2d.setFont(tipFont);
                g2d.setColor(adapter.getGlobalColor("TEXT_TIP_COLOR"));

                x = space * 4;
                String desc = OPaintTool.fetchReadStringInArea(deviceObj.getDeviceDesc(), writingWidth, g.getFontMetrics());
                OriPainter.drawString(g2d, desc, x, y + g.getFontMetrics().getAscent());

                // Three gaps separate the description from the login times.
                y += g.getFontMetrics().getHeight() + gap * 3;
                g2d.setFont(contentFont);
                g2d.setColor(Color.BLACK);
                String lastLoginTime = adapter.getLocalString("Setting_Account_Label_LastLoginTime") + format.format(deviceObj.getLastLoginTime());
                OriPainter.drawString(g2d, lastLoginTime, x, y + g.getFontMetrics().getAscent());

                y += g.getFontMetrics().getHeight() + gap;

                String firstLoginTime = (deviceObj.getFirstLoginTime() != null) ? format.format(deviceObj.getFirstLoginTime()) : adapter.getLocalString("Setting_Account_Label_Unknown");
                firstLoginTime = adapter.getLocalString("Setting_Account_Label_FirstLoginTime") + firstLoginTime;
                OriPainter.drawString(g2d, firstLoginTime, x, y + g.getFontMetrics().getAscent());
            }
            g2d.setColor(oldColor);
            g2d.setFont(oldFont);
        }

        /**
         * Any value not matched by a case falls back to the PC icon.
         */
        private BufferedImage getIcon(DeviceType type) {
            switch (type) {
                case PC:
                    return icon1;
                case PAD:
                    return icon2;
                case IPHONE:
                    return icon3;
                case ANDROID:
                    return icon4;
                default:
                    return icon1;
            }
        }
    }

    /**
     * The update is posted to the event thread, so this can be called from any thread.
     */
    public void showWating(final boolean visable) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                waiting.setVisible(visable);
                DeviceViewFrame.this.revalidate();
                DeviceViewFrame.this.repaint();
            }
        });
    }

}
