/*
 * Shows the version page: a title line, the product logo with a version string from the version
 * service, and two links. The page listens to both links itself: one starts a system update check
 * tied to the settings frame, the other opens a new frame holding the update history panel. Here
 * calParameters, not addComponents, sets a null layout and adds the children, and reLayout places
 * them by hand from the spacing unit.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.model.VersionUpdatePageModel;
import com.dordenia.app.setting.sysupd.CheckSysUpdateHandler;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.comp.DordeniaUpdateExplainPanel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class VersionUpdatePage extends BaseSettingPage implements ActionListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    // component id
    public static final String ID = "OriSetting.VersionUpdatePage";

    // model
    private VersionUpdatePageModel model;

    // title
    private OTitleLine title;

    private JLabel logo;
    private JLabel version;

    // update link
    private OHref hrefUpdate;

    // update history
    private OHref hrefUpdateHistory;

    private int compHeight;
    /**
     * Read in initComponents, so it is set before reLayout uses it.
     */
    private int space;
    /**
     * Logo pixel size, used to size the logo label and to place the version text to its right.
     */
    private int logoHeight;
    private int logoWidth;

    public VersionUpdatePage() {
        super(ID);
        init();
    }

    private void init() {
        initComponents();
        calParameters();
        addComponents();
    }

    @Override
    public void initComponents() {
        Font bodyFont = adapter.getGlobalFont("BODY_FONT");
        adapter.getGlobalFont("DESCRIPTION_FONT");
        compHeight = adapter.getStringH(bodyFont);
        space = adapter.getGlobalBaseSize("SPACING");

        this.model = new VersionUpdatePageModel();

        // title
        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Version_Update"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        // logo
        BufferedImage logoimg = (BufferedImage) adapter.getGlobalImage("/basic/logo/logo.png");
        // The logo size comes from the image itself, so the label is exactly as large as the
        // picture.
        this.logo = new JLabel(new ImageIcon(logoimg));
        this.logoHeight = logoimg.getHeight();
        this.logoWidth = logoimg.getWidth();
        // logo text
        this.version = new JLabel("", SwingConstants.LEFT);
        version.setFont(bodyFont);
        version.setOpaque(false);
        // With version "2.1" and build "305" this reads "Dordenia 2.1.305".
        version.setText("<html><left>Dordenia " + getVersionText() + "</left></html>");

        this.hrefUpdate = new OHref(adapter.getLocalString("Setting_VersionUpdatePage_Check_New_Version"));
        // These command strings must match the ones compared in actionPerformed letter for letter.
        hrefUpdate.setActionCommand("checkVersion");
        hrefUpdate.addActionListener(this);

        this.hrefUpdateHistory = new OHref(adapter.getLocalString("Setting_AboutPage_History_Update_Description"));
        hrefUpdateHistory.setActionCommand("showVersionContennt");
        hrefUpdateHistory.addActionListener(this);
    }

    /**
     * Joins version and build with a dot; string concatenation turns a null part into "null".
     */
    private String getVersionText() {
        String verText = VersionManageService.getInstance().getVersion();
        String buildText = VersionManageService.getInstance().getBuild();
        return verText + "." + buildText;
    }

    /**
     * Despite its name this does the adding: init calls it between initComponents and
     * addComponents, and with the null layout only reLayout sets child bounds.
     */
    @Override
    public void calParameters() {
        this.setLayout(null);
        this.add(title);
        this.add(logo);
        this.add(version);
        this.add(hrefUpdate);
        this.add(hrefUpdateHistory);
    }

    @Override
    protected void reLayout() {
        int offsetx = space * 6;
        int offsety = space * 4;

        int width = this.getWidth();
        if (width <= 0) {
            return;
        }

        // With space 4 the title sits at x 24, y 16; the content below it starts at x 40.
        int titleLineH = adapter.getStringH(title.getNameTextFont());
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;
        offsety += space;

        // logo
        offsetx += space * 4;
        Double buttonStartPos = width * 0.4 + 100;
        this.logo.setBounds(offsetx, offsety, logoWidth, logoHeight);
        offsety += logoHeight;

        // version text
        int height = adapter.getStringH(version.getFont()) + space;
        int strWidth = adapter.getStringW(version.getFont(), version.getText()) + space;
        // The version label is bottom-aligned with the logo: its top is offsety minus its height,
        // e.g. a logo ending at y 124 with height 20 gives a label from 104 to 124, placed
        // logoWidth plus 4*space right of the logo.
        this.version.setBounds(offsetx + logoWidth + space * 4, offsety - height, strWidth, height);

        // Links start four spacing units below the logo, each one row high, with one unit between
        // them.
        offsety += space * 4;

        // check version
        int hrefW = adapter.getStringW(hrefUpdate.getFont(), hrefUpdate.getText());
        this.hrefUpdate.setBounds(offsetx, offsety, hrefW, height);
        offsety += height;

        offsety += space;

        // update history
        hrefW = adapter.getStringW(hrefUpdateHistory.getFont(), hrefUpdateHistory.getText());
        this.hrefUpdateHistory.setBounds(offsetx, offsety, hrefW, height);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands other than the two set in initComponents are ignored.
        if (e.getActionCommand().equals("checkVersion")) {
            // 检查版本更新
            CheckSysUpdateHandler.getInstance().startCheck(SettingCache.getSettingFrame());
        } else if (e.getActionCommand().equals("showVersionContennt")) {
            showDordeniaUpdateExplainDialog();
        }
    }

    /**
     * Each click builds and opens a new frame of medium dialog size that cannot be iconified or
     * maximized; it takes the settings frame's icon and is then locked to that frame.
     */
    private void showDordeniaUpdateExplainDialog() {
        ONormalFrame frame = new ONormalFrame(adapter.getLocalString("Setting_AboutPage_History_Update_Description"),
                "OriSetting", false, null);
        frame.setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT"));
        frame.setIconifiable(false);
        frame.setMaximizable(false);
        frame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        frame.setTitle(adapter.getLocalString("Setting_AboutPage_History_Update_Description"));

        DordeniaUpdateExplainPanel panel = new DordeniaUpdateExplainPanel();
        frame.setWorkPane(panel);
        frame.open();
        frame.lockFrame(SettingCache.getSettingFrame());
    }

}
