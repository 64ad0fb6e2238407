package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.model.AboutPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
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
import javax.swing.JPanel;

/**
 * This is the page of About. The major function is to show the information
 * about this application, cloud service. And the protocol links.
 */
public class AboutPage extends BaseSettingPage implements ActionListener {
    /**
     * Single source of fonts, colors, images, localized strings, base sizes and text metrics
     * (getStringW/getStringH) for both building and laying out the page.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Passed to the base constructor, which asks SettingSerializer to deserialize the setting bean
     * stored under this id.
     */
    public static final String ID = "OriSetting.AboutPage";

    /**
     * Created in initComponents and read again in reLayout; isPre() must return the same answer
     * both times, because it decides whether logoPre exists and how the logo row is split.
     */
    private AboutPageModel model;

    private OTitleLine title;
    private JLabel logo;
    /**
     * Stays null unless model.isPre() was true in initComponents; reLayout only touches it under
     * the same check.
     */
    private JLabel logoPre;
    //Extension copy
    private Image imageQR;
    private JLabel labelQRCodes;
    private JLabel labelQRCodesText;
    /**
     * The tile images are held only to build their labels; reLayout sizes and spaces all three
     * tiles from imageQR's width and height, not from their own.
     */
    private Image imageTFApp;
    private JLabel labelTFApp;
    private JLabel labelTFAppText;
    private Image imageYingmi;
    private JLabel labelYingmi;
    private JLabel labelYingmiText;

    /**
     * Each contact row is a pair: reLayout right-aligns the first label against the page's centre
     * line and starts its value label at that same line.
     */
    private JLabel labelQQGroup;
    private JLabel labelQQGroupContent;
    private JLabel labelPhone;
    private JLabel labelPhoneContent;
    private JLabel labelMobilePhone;
    private JLabel labelMobilePhoneContent;
    private JLabel labelMail;
    private JLabel labelMailContent;
    private JLabel labelDordenia;
    private OHref hrefDordenia;

    private JLabel version;
    private JLabel content;
    private JLabel copyright;
    private JLabel serviceProtocol;
    private OHref installHref;
    private OHref cloudHref;

    /**
     * Height of one body-font text line; reLayout gives the content label four of these but
     * advances the offset by five.
     */
    private int compHeight;
    /**
     * Base spacing unit from the "SPACING" size; every margin and gap in reLayout is a multiple of
     * it.
     */
    private int space;

    /**
     * Height of the main logo image, also used for logoPre, so both logos sit in one row of equal
     * height.
     */
    private int logoHeight;
    /**
     * A 1-pixel-wide coloured panel drawn between the two protocol links.
     */
    private JPanel panelVLine;

    /**
     * Its text is wrapped in html tags so the label can wrap it over the several lines reLayout
     * reserves.
     */
    private JLabel labelStatement;

    /**
     * default constructor
     */
    public AboutPage() {
        // The base constructor runs first: it makes the page non-opaque and loads the setting bean
        // before any component of this page exists.
        super(ID);
        init();
    }

    private void init() {
        // initComponents must come before any layout, because it sets compHeight, space,
        // logoHeight and model that reLayout reads; calParameters has an empty body in this class.
        initComponents();
        calParameters();
    }

    /**
     * init swing components
     */
    @Override
    public void initComponents() {
        Font bodyFont = adapter.getGlobalFont("BODY_FONT");
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        Font smallFont = adapter.getGlobalFont("SMALL_FONT");
        // Both values are cached in fields here and only consumed later by reLayout.
        compHeight = adapter.getStringH(bodyFont);
        space = adapter.getGlobalBaseSize("SPACING");

        model = new AboutPageModel();

        title = new OTitleLine();
        // With the null layout set further down, the bounds given in reLayout decide the title's
        // actual size, not this preferred size.
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_About"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor(
                "DEEP_BLUE"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor(
                "DEEP_BLUE"));

        // The cast assumes the adapter returns a BufferedImage; any other Image subtype would
        // throw ClassCastException here and abort construction.
        BufferedImage logoimg = (BufferedImage) adapter
                .getGlobalImage("/basic/logo/cydowlogo.png");
        logo = new JLabel(new ImageIcon(logoimg));
        // Read before logoimg is reused for the second logo, so logoHeight always comes from the
        // main logo.
        logoHeight = logoimg.getHeight();
        // In this mode the main logo is right-aligned in the left half and logoPre left-aligned in
        // the right half, so the two images meet at the centre.
        if (model.isPre()) {
            logo.setHorizontalAlignment(JLabel.RIGHT);
            logoimg = (BufferedImage) adapter
                    .getGlobalImage("/basic/logo/prelogo.png");
            logoPre = new JLabel(new ImageIcon(logoimg));
            logoPre.setHorizontalAlignment(JLabel.LEFT);
            add(logoPre);
        }

        version = new JLabel("", JLabel.CENTER);
        version.setFont(bodyFont);
        version.setOpaque(false);
        // The html center tags keep the version text centred within the full content width.
        version.setText("<html><center>Dordenia " + model.getVersion()
                + "</center></html>");

        content = new JLabel("", JLabel.LEFT);
        content.setFont(bodyFont);
        content.setOpaque(false);
        content.setText(model.getBody());

        copyright = new JLabel("", JLabel.CENTER);
        copyright.setFont(desFont);
        copyright.setOpaque(false);
        copyright.setText(model.getCopyright());

        serviceProtocol = new JLabel("", JLabel.CENTER);
        serviceProtocol.setFont(smallFont);
        serviceProtocol.setOpaque(false);
        serviceProtocol.setText(model.getServiceProtocol());

        //Set the hrefs for the install protocol and the cloud service statement
        installHref = new OHref(adapter
                .getLocalString("Setting_AboutPageModel_Href_Service_Install"));
        installHref.setFont(smallFont);
        // These command strings, like "ShowCloudProtocol" and "OpenDordenia" below, must match the
        // ones tested in actionPerformed.
        installHref.setActionCommand("ShowInstallProtocol");
        // Registering this page as the listener sends every link click to actionPerformed, which
        // tells them apart only by the command string.
        installHref.addActionListener(this);

        cloudHref = new OHref(adapter
                .getLocalString("Setting_AboutPageModel_Href_Service_Cloud"));
        cloudHref.setFont(smallFont);
        cloudHref.setActionCommand("ShowCloudProtocol");
        cloudHref.addActionListener(this);

        /*************** Extension Copy ****************/
        //Download the TF app
        imageTFApp = adapter.getGlobalImage("/basic/logo/tfapp.png");
        labelTFApp = new JLabel(new ImageIcon(imageTFApp));
        labelTFAppText = new JLabel(
                adapter.getLocalString("Setting_AboutPage_DownloadTFApp"));
        labelTFAppText.setFont(smallFont);
        labelTFAppText.setHorizontalAlignment(JLabel.CENTER);

        //Dordenia QR code
        imageQR = adapter.getGlobalImage("/basic/logo/qrcodes.png");
        labelQRCodes = new JLabel(new ImageIcon(imageQR));
        labelQRCodesText = new JLabel(
                adapter.getLocalString("Setting_AboutPage_DordeniaQR"));
        labelQRCodesText.setFont(smallFont);
        labelQRCodesText.setHorizontalAlignment(JLabel.CENTER);

        imageYingmi = adapter.getGlobalImage("/basic/logo/service.png");
        labelYingmi = new JLabel(new ImageIcon(imageYingmi));
        labelYingmiText = new JLabel(
                adapter.getLocalString("Setting_AboutPage_JoinYingmi"));
        labelYingmiText.setFont(smallFont);
        labelYingmiText.setHorizontalAlignment(JLabel.CENTER);

        labelQQGroup = new JLabel(
                adapter.getLocalString("Setting_AboutPage_Label_QQGroup"));
        labelQQGroup.setFont(smallFont);
        labelQQGroup.setHorizontalAlignment(JLabel.CENTER);
        // Only this row's label and value are coloured DEEP_BLUE; the other contact rows keep the
        // default foreground.
        labelQQGroup.setForeground(adapter
                .getGlobalColor("DEEP_BLUE"));
        labelQQGroupContent = new JLabel(
                adapter.getLocalString("Setting_AboutPage_QQGroup"));
        labelQQGroupContent.setFont(smallFont);
        labelQQGroupContent.setHorizontalAlignment(JLabel.CENTER);
        labelQQGroupContent.setForeground(adapter
                .getGlobalColor("DEEP_BLUE"));
        labelPhone = new JLabel(
                adapter.getLocalString("Setting_AboutPage_Label_DordeniaPhone"));
        labelPhone.setFont(smallFont);
        labelPhone.setHorizontalAlignment(JLabel.CENTER);
        labelPhoneContent = new JLabel(
                adapter.getLocalString("Setting_AboutPage_DordeniaPhone"));
        labelPhoneContent.setFont(smallFont);
        labelPhoneContent.setHorizontalAlignment(JLabel.CENTER);
        labelMobilePhone = new JLabel(
                adapter.getLocalString("Setting_AboutPage_Label_DordeniaMobilePhone"));
        labelMobilePhone.setFont(smallFont);
        labelMobilePhone.setHorizontalAlignment(JLabel.CENTER);
        labelMobilePhoneContent = new JLabel(
                adapter.getLocalString("Setting_AboutPage_DordeniaMobilePhone"));
        labelMobilePhoneContent.setFont(smallFont);
        labelMobilePhoneContent.setHorizontalAlignment(JLabel.CENTER);
        labelMail = new JLabel(
                adapter.getLocalString("Setting_AboutPage_Label_DordeniaMail"));
        labelMail.setFont(smallFont);
        labelMail.setHorizontalAlignment(JLabel.CENTER);
        labelMailContent = new JLabel(
                adapter.getLocalString("Setting_AboutPage_DordeniaMail"));
        labelMailContent.setFont(smallFont);
        labelMailContent.setHorizontalAlignment(JLabel.CENTER);

        labelDordenia = new JLabel(
                adapter.getLocalString("Setting_AboutPage_LabelDordeniaURL"));
        labelDordenia.setFont(smallFont);
        labelDordenia.setHorizontalAlignment(JLabel.CENTER);
        hrefDordenia = new OHref(
                adapter.getLocalString("Setting_AboutPage_DordeniaURL"));
        hrefDordenia.setActionCommand("OpenDordenia");
        hrefDordenia.addActionListener(this);
        hrefDordenia.setFont(smallFont);
        hrefDordenia.setHorizontalAlignment(JLabel.CENTER);

        panelVLine = new JPanel();
        panelVLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor(
                "TEXTBORDER_DISABLED_LIGHT_GRAY"));

        labelStatement = new JLabel("<html>"
                + adapter.getGlobalString("Global_Cloud_Statement") + "</html>");
        labelStatement.setFont(desFont);
        labelStatement.setForeground(adapter
                .getGlobalColor("TEXT_LIGHT_GRAY"));
        labelStatement.setHorizontalAlignment(JLabel.LEFT);
        labelStatement.setVerticalAlignment(JLabel.TOP);

        // Under a null layout nothing positions the children automatically; any component that
        // reLayout gives no bounds to stays at zero size and is invisible.
        setLayout(null);
        add(title);
        add(logo);
        add(version);
        add(content);
        add(labelStatement);
        add(copyright);

        //Extension copy
        add(labelTFApp);
        add(labelTFAppText);
        add(labelQRCodes);
        add(labelQRCodesText);
        add(labelYingmi);
        add(labelYingmiText);
        add(labelQQGroup);
        add(labelQQGroupContent);
        add(labelPhone);
        add(labelPhoneContent);
        add(labelMobilePhone);
        add(labelMobilePhoneContent);
        add(labelMail);
        add(labelMailContent);
        add(labelDordenia);
        add(hrefDordenia);
        add(panelVLine);

        add(installHref);
        add(cloudHref);
    }

    /**
     * Calculate some member parameters
     */
    @Override
    public void calParameters() {
    }

    /**
     * relayout the page
     */
    @Override
    protected void reLayout() {
        // Outer margins are six spacing units horizontally and four vertically; with space 5 that
        // is x 30, y 20.
        int offsetx = space * 6;
        int offsety = space * 4;
        int width = getWidth();

        // A page that has not been sized yet has width 0, so layout is skipped rather than
        // producing negative widths.
        if (width <= 0) {
            return;
        }

        int titleLineH = adapter.getStringH(title.getNameTextFont());
        // The title spans the page width minus both side margins and is two title-font lines tall.
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;

        offsety += space;
        // The content column is indented four more spacing units. Its width comes from LayoutUtil
        // rather than from getWidth, so it does not stretch with the page.
        offsetx += space * 4;
        int rwidth = LayoutUtil.getPageContentWidth();

        // Example with rwidth 400: logo gets x..x+200 and logoPre x+200..x+400, each 200 wide and
        // logoHeight tall.
        if (model.isPre()) {
            logo.setBounds(offsetx, offsety, rwidth / 2, logoHeight);
            logoPre.setBounds(offsetx + rwidth / 2, offsety, rwidth / 2,
                    logoHeight);
        } else {
            logo.setBounds(offsetx, offsety, rwidth, logoHeight);
        }

        offsety += logoHeight;

        // The version row is one line of its font plus one spacing unit tall.
        int height = adapter.getStringH(version.getFont()) + space;
        version.setBounds(offsetx, offsety, rwidth, height);
        offsety += height;

        offsety += space;
        content.setBounds(offsetx, offsety, rwidth, compHeight * 4);
        // Advancing by five lines after a four-line label leaves one blank body line before the
        // statement.
        offsety += compHeight * 5;

        int textW = adapter.getStringW(labelStatement.getFont(),
                labelStatement.getText());
        int textDescH = adapter.getStringH(labelStatement.getFont());
        // Estimates wrapped lines as total text width divided by the column width plus one; e.g.
        // textW 950, rwidth 400 gives 2 + 1 = 3 lines. An exact multiple such as 800 also gets an
        // extra line, and rwidth must be positive or the division throws.
        int lineCount = textW / rwidth;
        lineCount++;
        labelStatement.setBounds(offsetx, offsety, rwidth, textDescH
                * lineCount);

        // Reads back the height just set, so the next block starts directly under the statement.
        offsety += labelStatement.getBounds().height;

        height = adapter.getStringH(copyright.getFont());
        /******************************************************
         * Like this 
         * copyright(height x 1) 
         * TFApp and QrCodes(height*2 + image.getHeight()+7*LabelTextHeight) 
         * content or statement(height*2)
         */
        int centerH = getHeight() - height * 5 - 7
                * adapter.getStringH(labelQRCodesText.getFont())
                - imageQR.getHeight(null) - 2 * space - offsety;
        offsety += centerH / 2;

        /*********************************************************
         * Set the TFApp and QRCode Bounds
         *********************************************************/
        //Height of the text labels under the images
        height = adapter.getStringH(labelTFApp.getFont()) + space;
        // Here hrefW holds the left margin of the tile row: content width minus three tile widths
        // and sixteen spacing units, halved. Example: rwidth 400, tile 80, space 5 gives
        // (400-240-80)/2 = 40.
        int hrefW = (rwidth - imageQR.getWidth(null) * 3 - space * 16) / 2;

        offsetx += hrefW;
        // Tiles are placed left to right, each imageQR-sized and separated by seven spacing units.
        labelTFApp.setBounds(offsetx, offsety, imageQR.getWidth(null),
                imageQR.getHeight(null));
        offsetx += imageQR.getWidth(null);

        offsetx += space * 7;
        labelQRCodes.setBounds(offsetx, offsety, imageQR.getWidth(null),
                imageQR.getHeight(null));
        offsetx += imageQR.getWidth(null);

        offsetx += space * 7;
        labelYingmi.setBounds(offsetx, offsety, imageQR.getWidth(null),
                imageQR.getHeight(null));
        // The y offset advances only once, after the whole row, so all three tiles share one top
        // edge.
        offsety += imageQR.getHeight(null);
        offsety += space;

        //set size of TFApp label and QRCodes label
        //Label's font is labelTFAPPText
        hrefW = adapter.getStringW(labelTFAppText.getFont(),
                labelTFAppText.getText());
        // Centres the caption under its tile: a wider caption shifts left by half the excess, a
        // narrower one right by half the slack. Example: caption 120, tile 80 gives x - 20;
        // caption 60 gives x + 10.
        offsetx = labelTFApp.getBounds().x;
        if (hrefW > imageQR.getWidth(null)) {
            offsetx -= (hrefW - imageQR.getWidth(null)) / 2;
        } else {
            offsetx += (imageQR.getWidth(null) - hrefW) / 2;
        }

        labelTFAppText.setBounds(offsetx, offsety, hrefW, height);

        //Label's font is labelQRCodesText
        hrefW = adapter.getStringW(labelQRCodesText.getFont(),
                labelQRCodesText.getText());
        // Same centring rule as the first caption, applied to the middle tile.
        offsetx = labelQRCodes.getBounds().x;
        if (hrefW > imageQR.getWidth(null)) {
            offsetx -= (hrefW - imageQR.getWidth(null)) / 2;
        } else {
            offsetx += (imageQR.getWidth(null) - hrefW) / 2;
        }

        labelQRCodesText.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(labelYingmiText.getFont(),
                labelYingmiText.getText());
        // Same centring rule again, for the third tile.
        offsetx = labelYingmi.getBounds().x;
        if (hrefW > imageQR.getWidth(null)) {
            offsetx -= (hrefW - imageQR.getWidth(null)) / 2;
        } else {
            offsetx += (imageQR.getWidth(null) - hrefW) / 2;
        }

        labelYingmiText.setBounds(offsetx, offsety, hrefW, height);

        /****************************************************************** 
         * Set the location of companies contact number
         * labelQQGroup and labelQQGroupContent
         ******************************************************************/
        offsety += height * 2;
        hrefW = adapter.getStringW(labelQQGroup.getFont(),
                labelQQGroup.getText());
        // The centre line is content.x + rwidth/2; the label's width equals its text width, so its
        // right edge lands exactly on that line.
        offsetx = content.getBounds().x + rwidth / 2 - hrefW;
        labelQQGroup.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(labelQQGroupContent.getFont(),
                labelQQGroupContent.getText());
        // The value starts at the centre line, so the label and value of each row meet there with
        // no gap.
        offsetx = content.getBounds().x + rwidth / 2;
        labelQQGroupContent.setBounds(offsetx, offsety, hrefW, height);

        /****Set the location of message about tel.***/
        offsety += height;
        // Each later row sits one caption height below the previous one and uses the same
        // centre-line split.
        hrefW = adapter.getStringW(labelPhone.getFont(), labelPhone.getText());
        offsetx = content.getBounds().x + rwidth / 2 - hrefW;
        labelPhone.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(labelPhoneContent.getFont(),
                labelPhoneContent.getText());
        offsetx = content.getBounds().x + rwidth / 2;
        labelPhoneContent.setBounds(offsetx, offsety, hrefW, height);

        /****Set the location of message about mobile phone.***/
        offsety += height;
        hrefW = adapter.getStringW(labelMobilePhone.getFont(),
                labelMobilePhone.getText());
        offsetx = content.getBounds().x + rwidth / 2 - hrefW;
        labelMobilePhone.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(labelMobilePhoneContent.getFont(),
                labelMobilePhoneContent.getText());
        offsetx = content.getBounds().x + rwidth / 2;
        labelMobilePhoneContent.setBounds(offsetx, offsety, hrefW, height);

        /****Set the location of message about mail.***/
        offsety += height;
        hrefW = adapter.getStringW(labelMail.getFont(), labelMail.getText());
        offsetx = content.getBounds().x + rwidth / 2 - hrefW;
        labelMail.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(labelMailContent.getFont(),
                labelMailContent.getText());
        offsetx = content.getBounds().x + rwidth / 2;
        labelMailContent.setBounds(offsetx, offsety, hrefW, height);

        /****Set the location of message about the Dordenia site.***/
        offsety += height;
        hrefW = adapter
                .getStringW(labelDordenia.getFont(), labelDordenia.getText());
        offsetx = content.getBounds().x + rwidth / 2 - hrefW;
        labelDordenia.setBounds(offsetx, offsety, hrefW, height);

        hrefW = adapter.getStringW(hrefDordenia.getFont(), hrefDordenia.getText());
        offsetx = content.getBounds().x + rwidth / 2;
        hrefDordenia.setBounds(offsetx, offsety, hrefW, height);

        height = adapter.getStringH(copyright.getFont()) * 2;
        offsety = getHeight() - adapter.getStringH(copyright.getFont())
                - height;
        copyright.setBounds(content.getBounds().x, offsety, rwidth, height);

        int ihWidth = adapter.getStringW(installHref.getFont(),
                installHref.getText());
        int chWidth = adapter
                .getStringW(cloudHref.getFont(), cloudHref.getText());
        int totalWidth = ihWidth + chWidth + 4 * space;
        // The two links are placed around this centre line, each kept two spacing units away from
        // the separator.
        int centerx = content.getBounds().x + rwidth / 2;
        int spX = content.getBounds().x + (rwidth - totalWidth) / 2;

        height = adapter.getStringH(cloudHref.getFont());
        offsety -= height * 2;
        installHref.setBounds(centerx - ihWidth - 2 * space, offsety, ihWidth,
                height);
        // The 1-pixel separator is drawn exactly on the centre line, one link line tall.
        panelVLine.setBounds(centerx, offsety, 1, height);
        cloudHref.setBounds(centerx + 2 * space, offsety, chWidth, height);
    }

    /**
     * Dispatches on the command strings set in initComponents; any other command is ignored, and a
     * null command would throw NullPointerException from equals.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The browser is started before visitPage is sent to it. The link's visible text is the
        // page passed, so the localized Setting_AboutPage_DordeniaURL string is also the address.
        if (e.getActionCommand().equals("OpenDordenia")) {
            //Open the web browser at the Dordenia site
            OAppManager.getInstance().execApplication("OriWebBrowser",
                    new Object[] { false });
            OAppManager.getInstance().execAction(
                    "OriWebBrowser",
                    "visitPage",
                    new Object[] { hrefDordenia.getText() }, true);
        } else if (e.getActionCommand().equals("ShowInstallProtocol")) {
            // The viewer's title reuses the localized link text, and the file name is resolved
            // through the adapter's global documents.
            showProtocol(
                    adapter.getLocalString("Setting_AboutPageModel_Href_Service_Install"),
                    "install_protocols.txt");
        } else if (e.getActionCommand().equals("ShowCloudProtocol")) {
            showProtocol(
                    adapter.getLocalString("Setting_AboutPageModel_Href_Service_Cloud"),
                    "cloudservice_statement.txt");
        }
    }

    /**
     * We show the protocol within an HtmlViewerFrame locked to the parent frame
     * 
     * @param title
     * @param path
     */
    private void showProtocol(String title, String path) {
        // The viewer always opens at the global large-dialog size, whatever the document length.
        int width = adapter
                .getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        int height = adapter
                .getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
        HtmlViewerFrame frame = new HtmlViewerFrame(title, width, height,
                adapter.getGlobalDocument(path));
        // The page must sit inside an OBaseFrame; if getParentFrame returned null, the next line
        // would throw NullPointerException.
        OBaseFrame parent = FrameUtil.getParentFrame(this);
        // The viewer copies the parent's frame class and icon so it presents as part of the same
        // application.
        frame.setFrameClass(parent.getFrameClass());
        frame.setFrameIcon(parent.getFrameIcon());
        // The frame is opened first and then locked to the parent frame found above.
        frame.open();
        frame.lockFrame(parent);
    }

}
