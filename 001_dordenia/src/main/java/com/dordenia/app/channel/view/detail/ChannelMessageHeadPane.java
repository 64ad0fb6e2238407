/*
 * Builds the header of a message detail view, with a sender row, a recipient row and a CC row,
 * each behind a 60-pixel label column. The constructor stores the message and width, then init
 * runs three steps in order. loadDatas parses the To and CC strings into email chips and registers
 * this pane as their dropdown listener. initPanel builds the three fixed-height rows and scroll
 * panes. layoutComp fills the sender, adds the chips and sizes each pane from an estimated row
 * count. A chip's dropdown opens an add-contact dialog whose callback rebuilds everything through
 * updateHeadPane, which must clear the shared chip lists before init appends to them again.
 */
package com.dordenia.app.channel.view.detail;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.HtmlDataUtil;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.OSDDisplayUnit;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ChannelMessageHeadPane extends JPanel implements SearchDropdownClickListener {

    public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Spacing unit reused for item padding, the pill corner arc and the scroll step.
     */
    public int space = adapterUtil.getGlobalBaseSize("SPACING");

    private Font font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");

    /**
     * Height of one header row; the whole pane is fixed at three of these.
     */
    private int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

    private ChannelMessage message;

    /**
     * Filled by loadDatas and read by layoutComp; cleared in updateHeadPane so a rebuild does not
     * duplicate chips.
     */
    private List<OSDDisplayUnit> toAddUnits;
    private List<OSDDisplayUnit> ccAddUnits;

    private JPanel fromPanel;
    private JPanel addresseePane;
    private JPanel ccPane;

    /**
     * Total width given by the caller; layoutComp subtracts the 60-pixel label column and 13 more
     * to get the usable chip width.
     */
    private int panelWidth;

    public ChannelMessageHeadPane(ChannelMessage msg, int width) {
        this.message = msg;
        this.toAddUnits = new ArrayList<>();
        this.ccAddUnits = new ArrayList<>();
        this.panelWidth = width;
        init();
    }

    /**
     * Order matters: layoutComp reads the chip lists filled by loadDatas and adds into the panels
     * created by initPanel.
     */
    private void init() {
        loadDatas();
        initPanel();
        layoutComp();
    }

    /**
     * Each address string is passed through HtmlDataUtil.leaText, then split on semicolons, and
     * each entry is split into a display prefix and an address. An empty result creates no chips
     * for that row.
     */
    public void loadDatas() {
        String toAdds = HtmlDataUtil.leaText(message.getToAddr(), false);
        String ccAdds = HtmlDataUtil.leaText(message.getCC(), false);
        if (!"".equals(toAdds)) {
            List<String> toAddlist = Arrays.asList(toAdds.split(";"));
            for (String to : toAddlist) {
                // Every chip is typed as email, and registering this pane routes its dropdown
                // click to searchDropdownClick.
                OSDDisplayUnit unit
                        = new OSDDisplayUnit(ChannelMessage.extractPrefix(to), ChannelMessage.extractAddress(to), ChannelType.EMAIL);
                unit.addSearchDropdownClickListener(this);
                toAddUnits.add(unit);
            }
        }
        if (!"".equals(ccAdds)) {
            List<String> ccAddlist = Arrays.asList(ccAdds.split(";"));
            for (String cc : ccAddlist) {
                OSDDisplayUnit unit
                        = new OSDDisplayUnit(ChannelMessage.extractPrefix(cc), ChannelMessage.extractAddress(cc), ChannelType.EMAIL);
                unit.addSearchDropdownClickListener(this);
                ccAddUnits.add(unit);
            }
        }
    }

    public void initPanel() {
        String layoutConstraints = String.format("insets %d", 0);
        // The label column is fixed at 60 pixels, the same 60 that layoutComp subtracts from
        // panelWidth.
        String columnConstraints = "[60!][grow,fill]";
        // Each row is pinned to compHeight, with a gap of 0 after the first row and 1 after the
        // second. Taller To or CC content scrolls inside its row instead of growing the header.
        String rowConstraints = "[" + compHeight + "!,fill]0[" + compHeight + "!,fill]1[" + compHeight + "!,fill]";
        setLayout(new MigLayout(layoutConstraints, columnConstraints, rowConstraints));
        setOpaque(false);

        JLabel fromLabel = new JLabel(adapterUtil.getLocalString("Channel_Detail_Sender"));
        fromLabel.setFont(font);
        fromLabel.setForeground(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        add(fromLabel, "right");

        // The sender row has no scroll pane because it is sized to a single row.
        fromPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fromPanel.setOpaque(false);
        add(fromPanel, "growx, growy, wrap");

        JLabel addresseeLabel = new JLabel(adapterUtil.getLocalString("Channel_Detail_Receiver"));
        addresseeLabel.setFont(font);
        addresseeLabel.setForeground(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        add(addresseeLabel, "right");

        addresseePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addresseePane.setOpaque(false);
        // The To and CC panels sit in scroll panes because their chips may wrap onto more rows
        // than the fixed row height shows.
        JScrollPane scrollPane = createScrollPane(addresseePane);
        add(scrollPane, "growx, growy, wrap");

        JLabel ccLabel = new JLabel(adapterUtil.getLocalString("Channel_Detail_Ccer"));
        ccLabel.setFont(font);
        ccLabel.setForeground(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        add(ccLabel, "right");

        ccPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ccPane.setOpaque(false);
        scrollPane = createScrollPane(ccPane);
        add(scrollPane, "growx, growy, wrap");
    }

    public void layoutComp() {
        // The width left for chips after the label column; for example, a panelWidth of 500 gives
        // 427.
        int paneMaxWidth = panelWidth - 60 - 13;
        if (!message.getFromAddr().isEmpty()) {
            // For a received message, the sender is the first cached contact whose id equals the
            // from address. If no contact matches, the sender row stays empty.
            if (message.isReceived()) {
                List<ChannelContact> contacts = ChannelNativeCache.getChannelContactListPane().getContacts();
                for (ChannelContact contact : contacts) {
                    if (message.getFromAddr().equals(contact.getContactId())) {
                        fromPanel.add(new InnerContactItem(contact.getContactName() + "<" + contact.getContactAddr() + ">"));
                        break;
                    }
                }
            }
            // For a sent message, the current account is used if there is one. Otherwise every
            // known account whose name appears within the from address is added, so more than one
            // item can show.
            if (message.isSent()) {
                ChannelAccount account = ChannelNativeCache.getCurChannelAccount();
                if (account != null) {
                    fromPanel.add(new InnerContactItem(account.getUsername() + "<" + account.getAccountname() + ">"));
                } else {
                    List<ChannelAccount> accounts = ChannelNativeCache.getChnlDesktopBar()
                            .getChnlAccChangeCtlr().getCurenChnlAccounts();
                    if (accounts != null && !accounts.isEmpty()) {
                        for (ChannelAccount acc : accounts) {
                            if (message.getFromAddr().contains(acc.getAccountname())) {
                                fromPanel.add(new InnerContactItem(acc.getUsername() + "<" + acc.getAccountname() + ">"));
                            }
                        }
                    }
                }
            }
            Dimension contactPaneSize = new Dimension(paneMaxWidth, compHeight);
            fromPanel.setSize(contactPaneSize);
            fromPanel.setPreferredSize(contactPaneSize);
        }
        if (!toAddUnits.isEmpty()) {
            int tempWidth = 0;
            int rows = 1;
            for (int i = 0; i < toAddUnits.size(); i++) {
                OSDDisplayUnit unit = toAddUnits.get(i);
                // A chip's width is its inner block width capped at its maximum text width.
                int unitWidth = unit.getModel().getInnerBlock().getBlockWidth() > unit.getModel().getShowTextMaxWidth() ? unit.getModel().getShowTextMaxWidth() : unit.getModel().getInnerBlock().getBlockWidth();
                tempWidth += unitWidth;
                // Looks ahead: if the next chip would push the running width to paneMaxWidth or
                // beyond, a new row is counted and the total resets. Example with a max of 427 and
                // widths 200, 200, 100: after the first chip the total is 200, and adding the next
                // gives 400, so no wrap. After the second chip the total is 400, and adding the
                // last gives 500, so rows becomes 2. The last chip skips the check, leaving rows
                // at 2.
                if (tempWidth < paneMaxWidth && i + 1 != toAddUnits.size()) {
                    OSDDisplayUnit nextUnit = toAddUnits.get(i + 1);
                    int nextUnitWidth = nextUnit.getModel().getInnerBlock().getBlockWidth() > nextUnit.getModel().getShowTextMaxWidth() ? nextUnit.getModel().getShowTextMaxWidth() : nextUnit.getModel().getInnerBlock().getBlockWidth();
                    tempWidth += nextUnitWidth;
                    if (tempWidth < paneMaxWidth) {
                        tempWidth -= nextUnitWidth;
                    } else {
                        rows++;
                        tempWidth = 0;
                    }
                }
                // Every chip is added whatever the count; FlowLayout does the real wrapping, and
                // rows only sets the preferred height that drives scrolling.
                addresseePane.add(unit);
            }
            Dimension contactPaneSize = new Dimension(paneMaxWidth, compHeight * rows);
            addresseePane.setSize(contactPaneSize);
            addresseePane.setPreferredSize(contactPaneSize);
        }
        // Same row estimate as the To row, applied to the CC chips.
        if (!ccAddUnits.isEmpty()) {
            int tempWidth = 0;
            int rows = 1;
            for (int i = 0; i < ccAddUnits.size(); i++) {
                OSDDisplayUnit unit = ccAddUnits.get(i);
                int unitWidth = unit.getModel().getInnerBlock().getBlockWidth() > unit.getModel().getShowTextMaxWidth() ? unit.getModel().getShowTextMaxWidth() : unit.getModel().getInnerBlock().getBlockWidth();
                tempWidth += unitWidth;
                if (tempWidth < paneMaxWidth && i + 1 != ccAddUnits.size()) {
                    OSDDisplayUnit nextUnit = ccAddUnits.get(i + 1);
                    int nextUnitWidth = nextUnit.getModel().getInnerBlock().getBlockWidth() > nextUnit.getModel().getShowTextMaxWidth() ? nextUnit.getModel().getShowTextMaxWidth() : nextUnit.getModel().getInnerBlock().getBlockWidth();
                    tempWidth += nextUnitWidth;
                    if (tempWidth < paneMaxWidth) {
                        tempWidth -= nextUnitWidth;
                    } else {
                        rows++;
                        tempWidth = 0;
                    }
                }
                ccPane.add(unit);
            }
            Dimension contactPaneSize = new Dimension(paneMaxWidth, compHeight * rows);
            ccPane.setSize(contactPaneSize);
            ccPane.setPreferredSize(contactPaneSize);
        }
        // The header stays three rows tall regardless of the computed row counts; extra chip rows
        // are reached by scrolling.
        Dimension headPaneSize = new Dimension(panelWidth, compHeight * 3);
        setSize(headPaneSize);
        setPreferredSize(headPaneSize);
    }

    public ChannelMessage getMessage() {
        return message;
    }

    /**
     * Pill-shaped sender item: a rounded gray background with a mail icon, a divider line, then
     * the text.
     */
    private class InnerContactItem extends JPanel {

        private String text;

        private BufferedImage mailimg;

        private Font inFont;

        public InnerContactItem(String text) {
            this.text = text;
            this.inFont = adapterUtil.getGlobalFont("SMALL_FONT");
            this.mailimg = (BufferedImage) adapterUtil.getLocalImage("/channel/content/mail/mail.png");
            setOpaque(false);
            // Preferred width is the text width plus the icon width plus one spacing unit; height
            // is the font height plus half a spacing unit plus one.
            final int width = getFontMetrics(inFont).stringWidth(text)+ mailimg.getWidth() + space;
            final int height = getFontMetrics(inFont).getHeight() + space/2 + 1;
            setPreferredSize(new Dimension(width, height));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g); 
            Graphics2D g2d = (Graphics2D) g;
            int offsetx = 2;
            g2d.setFont(inFont);
            FontMetrics fm = g2d.getFontMetrics();
            // Baseline: vertically centers the font box, then adds 80 percent of the font height
            // as an approximate ascent, minus one.
            int top = ((getHeight() - fm.getHeight()) / 2) + (int)(fm.getHeight() * 0.8) - 1;
            int blockWidth = getWidth();            
            // The rounded rectangle spans nearly the full width, with a corner arc of space*4+1,
            // so its ends round into a pill.
            RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2,
                    (getHeight() - fm.getHeight()) / 2 - 1, blockWidth - 2, fm.getHeight() + space/2 - 1, space*4+1, space*4+1);
            g2d.setPaint(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            g2d.fill(r2d);
            g2d.setStroke(new BasicStroke(1));
            g2d.setPaint(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
            g2d.draw(r2d);
            // Centers the icon vertically in the rectangle, using the image width as its extent.
            int typeIconY = (int) r2d.getY() + ((int)r2d.getHeight() - mailimg.getWidth(this))/2;
            OriPainter.drawImage(g2d, mailimg, offsetx, typeIconY);
            // The divider sits at the icon's right edge, and the text starts two pixels after it.
            int linex = offsetx + mailimg.getWidth(this);
            g2d.drawLine(linex, (int)r2d.getY(), linex, (int)r2d.getY()+(int)r2d.getHeight());            
            g2d.setColor(Color.BLACK);
            OriPainter.drawString(g2d, text, offsetx + mailimg.getWidth(this) + 2, top);
        }
    }

    private JScrollPane createScrollPane(Component component) {
        // Custom vertical bar, with the horizontal bar disabled so chips can only wrap downward.
        OScrollBar verosb = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getLocalColor("CONTACTS_DATE_BLUE"), 4);
        verosb.setUnitIncrement(space * 5);
        JScrollPane jspViewport = new JScrollPane(component);
        jspViewport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setVerticalScrollBar(verosb);
        jspViewport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jspViewport.setBorder(null);
        jspViewport.setOpaque(false);
        jspViewport.getViewport().setOpaque(false);
        jspViewport.setWheelScrollingEnabled(true);
        return jspViewport;
    }

    /**
     * The lists are cleared because loadDatas only appends, and removeAll drops the old rows
     * before init rebuilds them. validate and repaint then show the new layout.
     */
    public void updateHeadPane() {
        this.toAddUnits.clear();
        this.ccAddUnits.clear();
        removeAll();
        init();
        validate();
        repaint();
    }

    @Override
    public void searchDropdownClick(SearchDropdownClickEvent sdce) {
        // The block's inner text is used as the address and its plain text as the display name.
        OInnerBlock operObj = sdce.getOperObj().clone();
        ChannelContact contact = ChannelProcessor.queryChannelContactByAddr(operObj.getInnerText());
        // With no stored contact, a new one is built from the chip's address and name; otherwise
        // the stored contact keeps its data but takes the chip's name.
        if (contact == null) {
            contact = new ChannelContact();
            contact.setContactAddr(operObj.getInnerText());
            contact.setContactName(operObj.getText());
        } else {
            contact.setContactName(operObj.getText());
        }
        AddContactFrame addFrame = AddContactDialog.showDialog(contact, new AddContactDialog.CallBack() {
            @Override
            public void execute(ChannelContact channelContact) {
                // Once the dialog finishes, the header is rebuilt so the chips reflect the saved
                // contact. The contact list is re-sorted only when the contact has an id and is
                // already in that list.
                updateHeadPane();
                if (channelContact.getId() != null && ChannelNativeCache.getChannelContactListPane().existListContacts(channelContact)) { 
                    ChannelNativeCache.getChannelContactListPane().refreshContactSort(false);
                }
            }
        });
        addFrame.setFrameClass("ChannelIFrame");
        addFrame.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
        addFrame.open();
        // The dialog frame is locked to the channel frame.
        addFrame.lockFrame(ChannelNativeCache.getChannelIFrame());
    }
}
