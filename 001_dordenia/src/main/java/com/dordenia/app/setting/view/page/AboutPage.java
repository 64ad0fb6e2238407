package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.model.AboutPageModel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class AboutPage extends BaseSettingPage implements ActionListener {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Same value as SettingConstants.ABOUT_PAGE_ID; changing one alone would split the page's
     * identity.
     */
    public final static String ID = "OriSetting.AboutPage";

    private AboutPageModel model;

    private OTitleLine title;
    private JLabel logo;
    private JLabel logoPre;
    /**
     * reLayout uses this image's width and height as the cell size for all three images in the
     * row.
     */
    private Image imageQR;
    private JLabel labelQRCodes;
    private JLabel labelQRCodesText;
    private Image imageTFApp;
    private JLabel labelTFApp;
    private JLabel labelTFAppText;
    private Image imageYingmi;
    private JLabel labelYingmi;
    private JLabel labelYingmiText;
    private JLabel labelPhone;
    private JLabel labelMobilePhone;
    private JLabel labelMail;
    private JLabel labelDordenia;
    private OHref hrefDordenia;
    private JLabel version;
    private JLabel content;
    private JLabel copyright;

    private int compHeight;
    /**
     * This is the global spacing unit. Every margin and gap in reLayout is a multiple of it.
     */
    private int space;
    /**
     * Height of the main logo only. The logo row uses it even when the pre logo is shown beside
     * it.
     */
    private int logoHeight;

    public AboutPage() {
        super(ID);
        // init runs after super(ID), so all components exist before any later layout pass.
        init();
    }

    private void init() {
        initComponents();
        calParameters();
    }

    @Override
    public void initComponents() {
        Font bodyFont = adapter.getGlobalFont("BODY_FONT");
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        compHeight = adapter.getStringH(bodyFont); //Pixel height of body font.
        space = adapter.getGlobalBaseSize("SPACING"); //Space

        model = new AboutPageModel();

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_About"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        BufferedImage logoimg = (BufferedImage) adapter.getGlobalImage("/basic/logo/cydowlogo.png");
        logo = new JLabel(new ImageIcon(logoimg));
        // The height is read before logoimg is reassigned to the pre logo, so the row follows the
        // main logo's size.
        logoHeight = logoimg.getHeight();
        // logoPre is created and added only when isPre is true. reLayout touches it only under the
        // same check, so otherwise it stays null.
        if (model.isPre()) {
            logo.setHorizontalAlignment(JLabel.RIGHT);
            logoimg = (BufferedImage) adapter.getGlobalImage("/basic/logo/prelogo.png");
            logoPre = new JLabel(new ImageIcon(logoimg));
            logoPre.setHorizontalAlignment(JLabel.LEFT);
            add(logoPre);
        }

        version = new JLabel("", JLabel.CENTER);
        version.setFont(bodyFont);
        version.setOpaque(false);
        // Wrapping the text in HTML center keeps the version centred even if it wraps.
        version.setText("<html><center>Dordenia " + model.getVersion() + "</center></html>");

        content = new JLabel("", JLabel.LEFT);
        content.setFont(bodyFont);
        content.setOpaque(false);
        content.setText(model.getBody());

        copyright = new JLabel("", JLabel.CENTER);
        copyright.setFont(desFont);
        copyright.setOpaque(false);
        copyright.setText(model.getCopyright());

        imageTFApp = adapter.getGlobalImage("/basic/logo/tfapp.png");
        labelTFApp = new JLabel(new ImageIcon(imageTFApp));

        labelTFAppText = new JLabel(adapter.getLocalString("Setting_AboutPage_DownloadTFApp"));
        labelTFAppText.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelTFAppText.setHorizontalAlignment(JLabel.CENTER);

        imageQR = adapter.getGlobalImage("/basic/logo/qrcodes.png");
        labelQRCodes = new JLabel(new ImageIcon(imageQR));

        labelQRCodesText = new JLabel(adapter.getLocalString("Setting_AboutPage_DordeniaQR"));
        labelQRCodesText.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelQRCodesText.setHorizontalAlignment(JLabel.CENTER);

        imageYingmi = adapter.getGlobalImage("/basic/logo/service.png");
        labelYingmi = new JLabel(new ImageIcon(imageYingmi));

        labelYingmiText = new JLabel(adapter.getLocalString("Setting_AboutPage_JoinYingmi"));
        labelYingmiText.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelYingmiText.setHorizontalAlignment(JLabel.CENTER);

        labelPhone = new JLabel(adapter.getLocalString("Setting_AboutPage_DordeniaPhone"));
        labelPhone.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelPhone.setHorizontalAlignment(JLabel.CENTER);

        labelMobilePhone = new JLabel(adapter.getLocalString("Setting_AboutPage_DordeniaMobilePhone"));
        labelMobilePhone.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelMobilePhone.setHorizontalAlignment(JLabel.CENTER);

        labelMail = new JLabel(adapter.getLocalString("Setting_AboutPage_DordeniaMail"));
        labelMail.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelMail.setHorizontalAlignment(JLabel.CENTER);

        labelDordenia = new JLabel(adapter.getLocalString("Setting_AboutPage_LabelDordeniaURL"));
        labelDordenia.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelDordenia.setHorizontalAlignment(JLabel.CENTER);

        hrefDordenia = new OHref(adapter.getLocalString("Setting_AboutPage_DordeniaURL"));
        hrefDordenia.setActionCommand("OpenDordenia");
        hrefDordenia.addActionListener(this);
        hrefDordenia.setFont(adapter.getGlobalFont("SMALL_FONT"));
        hrefDordenia.setHorizontalAlignment(JLabel.CENTER);

        //Absolute positioning, bounds are set in reLayout()
        this.setLayout(null);

        // Each component is positioned later in reLayout; adding it here only puts it in the
        // container.
        add(title);
        add(logo);
        add(version);
        add(content);
        add(copyright);
        add(labelTFApp);
        add(labelTFAppText);
        add(labelQRCodes);
        add(labelQRCodesText);
        add(labelYingmi);
        add(labelYingmiText);
        add(labelPhone);
        add(labelMobilePhone);
        add(labelMail);
        add(labelDordenia);
        add(hrefDordenia);
    }

    /**
     * Left empty, though init still calls it after initComponents.
     */
    @Override
    public void calParameters() {
    }

    @Override
    protected void reLayout() {
        // These are the starting margins; with space = 5 the title begins at x = 30 and y = 20.
        int offsetx = space * 6;
        int offsety = space * 4; //Starting position

        int width = getWidth();
        // A page not yet sized has width 0, and the layout is skipped rather than given negative
        // widths.
        if (width <= 0) {
            return;
        }


        int titleLineH = adapter.getStringH(title.getNameTextFont());
        // The title spans the width minus the left margin on each side and is two text lines tall.
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2; //height of pane.

        offsety += space; //Spacing

        // The body column is indented four more spaces than the title.
        offsetx += space * 4;
        // The column width is 52% of the page plus 50; for width 800 this gives 466.0, and
        // intValue() gives 466.
        Double rwidth = (double) width * 0.52 + 50;
        if (model.isPre()) {
            // In pre mode the two logos split the column; for rwidth 466 each gets 233 px.
            logo.setBounds(offsetx, offsety, rwidth.intValue() / 2, logoHeight);
            logoPre.setBounds(offsetx + rwidth.intValue() / 2, offsety, rwidth.intValue() / 2, logoHeight);
        } else {
            logo.setBounds(offsetx, offsety, rwidth.intValue(), logoHeight);
        }
        offsety += logoHeight; //height of Logo

        // Each text row is one font height plus one space tall.
        int height = adapter.getStringH(version.getFont()) + space;
        version.setBounds(offsetx, offsety, rwidth.intValue(), height);
        offsety += height;

        offsety += space;

        // This reserves eight body-font lines for the model's body text, whatever its real length.
        content.setBounds(offsetx, offsety, rwidth.intValue(), compHeight * 8);
        offsety += compHeight * 8;

        offsety += space * 5;

        height = adapter.getStringH(labelTFApp.getFont()) + space;
        // hrefW is reused here as the left inset of the image row: (rwidth - 3 image widths - 16
        // spaces) / 2. For rwidth 466, image 100 and space 5 that is (466 - 300 - 80) / 2 = 43. A
        // narrow page makes it negative and shifts the row left.
        int hrefW = (rwidth.intValue() - imageQR.getWidth(null) * 3 - space * 16) / 2;
        offsetx += hrefW; //position setting

        // All three cells take imageQR's size, so the three images are laid out as if they were
        // the same size.
        labelTFApp.setBounds(offsetx, offsety, imageQR.getWidth(null), imageQR.getHeight(null)); //TF app
        offsetx += imageQR.getWidth(null);
        // Images are separated by seven spaces, so two gaps cover 14 spaces of the 16 subtracted
        // above.
        offsetx += space * 7;
        labelQRCodes.setBounds(offsetx, offsety, imageQR.getWidth(null), imageQR.getHeight(null)); //QR codes
        offsetx += imageQR.getWidth(null);
        offsetx += space * 7;
        labelYingmi.setBounds(offsetx, offsety, imageQR.getWidth(null), imageQR.getHeight(null)); //Yingmi
        // offsety moves down once for the whole row, since the three images share one top.
        offsety += imageQR.getHeight(null);

        offsety += space * 2;

        // Each caption is centred under its image. A caption 140 px wide under a 100 px image
        // starts 20 px left of the image; a 60 px caption starts 20 px right of it.
        hrefW = adapter.getStringW(labelTFAppText.getFont(), labelTFAppText.getText());
        offsetx = labelTFApp.getBounds().x;
        if (hrefW > imageQR.getWidth(null)) {
            offsetx -= (hrefW - imageQR.getWidth(null)) / 2;
        } else {
            offsetx += (imageQR.getWidth(null) - hrefW) / 2;
        }
        labelTFAppText.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(labelQRCodesText.getFont(), labelQRCodesText.getText());
        offsetx = labelQRCodes.getBounds().x;
        if (hrefW > imageQR.getWidth(null)) {
            offsetx -= (hrefW - imageQR.getWidth(null)) / 2;
        } else {
            offsetx += (imageQR.getWidth(null) - hrefW) / 2;
        }
        labelQRCodesText.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(labelYingmiText.getFont(), labelYingmiText.getText());
        offsetx = labelYingmi.getBounds().x;
        if (hrefW > imageQR.getWidth(null)) {
            offsetx -= (hrefW - imageQR.getWidth(null)) / 2;
        } else {
            offsetx += (imageQR.getWidth(null) - hrefW) / 2;
        }
        labelYingmiText.setBounds(offsetx, offsety, hrefW, height);

        // This skips three caption heights, which leaves a gap below the one-line captions.
        offsety += height * 3;

        hrefW = adapter.getStringW(labelPhone.getFont(), labelPhone.getText());
        // Each contact line is centred in the body column: the column's x plus half of (rwidth -
        // text width).
        offsetx = content.getBounds().x + (rwidth.intValue() - hrefW) / 2; //Set position of common phone
        labelPhone.setBounds(offsetx, offsety, hrefW, height);
        offsety += height;

        hrefW = adapter.getStringW(labelMobilePhone.getFont(), labelMobilePhone.getText());
        offsetx = content.getBounds().x + (rwidth.intValue() - hrefW) / 2; //Set position of mobile phone
        labelMobilePhone.setBounds(offsetx, offsety, hrefW, height);
        offsety += height;

        hrefW = adapter.getStringW(labelMail.getFont(), labelMail.getText());
        offsetx = content.getBounds().x + (rwidth.intValue() - hrefW) / 2;
        labelMail.setBounds(offsetx, offsety, hrefW, height);
        offsety += height;

        hrefW = adapter.getStringW(labelDordenia.getFont(), labelDordenia.getText());
        int hrefW2 = adapter.getStringW(hrefDordenia.getFont(), hrefDordenia.getText());
        // The label and the link are centred together as one unit, and the link starts right where
        // the label ends.
        offsetx = content.getBounds().x + (rwidth.intValue() - hrefW - hrefW2) / 2;
        labelDordenia.setBounds(offsetx, offsety, hrefW, height);
        offsetx += hrefW;
        hrefDordenia.setBounds(offsetx, offsety, hrefW2, height); //Set link position

        height = adapter.getStringH(copyright.getFont()) + space;
        offsety = getHeight() - compHeight * 2 - 2 * height;
        copyright.setBounds(content.getBounds().x, offsety, rwidth.intValue(), 2 * height); //Describe ownership
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the link sets this command, so other sources of action events are ignored.
        if (e.getActionCommand().equals("OpenDordenia")) {
            // The browser app is started first, with a single false argument. Then its "visitPage"
            // action receives the link's displayed text as the address.
            OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]{false});
            OAppManager.getInstance().execAction("OriWebBrowser",
                    "visitPage", new Object[]{hrefDordenia.getText()}, true);
        }
    }

}
