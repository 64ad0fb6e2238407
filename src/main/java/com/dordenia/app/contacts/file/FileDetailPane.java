/*
 * Shows a person read from a file. A summary row holds a placeholder avatar, the name clipped to
 * fit and an add button, and a FileTabbedPane sits below it, with a separator line painted between
 * them. loadData stores the person and fills the avatar, the name and the tabs. A resize listener
 * on the summary row clips the name again whenever the row's width changes. The add button reaches
 * actionPerformed, which adds the person to a contact or creates a new contact.
 */
package com.dordenia.app.contacts.file;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.comp.BaseDetailPane;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FileDetailPane extends BaseDetailPane {

    private OToolBar toolBar;

    private FileTabbedPane tabbedPane;

    private BufferedImage avatar;

    private int avatarWidth;

    private JPanel summaryPane;

    private JLabel avatarLabel;

    private JLabel nameLabel;


    /**
     * Null until loadData gets a ContactPerson; handleNameText does nothing while it is null.
     */
    private ContactPerson contactPerson;
    private OToolBarButton addBtn;

    private Color separatorColor = adapterUtil.getLocalColor("CONTACTS_MAIN_DEEP");

    public FileDetailPane() {

        // Layout
        MigLayout migLayout = new MigLayout("insets 0",
                "[100%]",
                "[][grow,top]");
        setLayout(migLayout);

        summaryPane = new JPanel();
        summaryPane.setOpaque(false);
        // Three columns with no gaps between them, holding the avatar, the name and the add
        // button; the spacing comes from each cell's gapleft.
        summaryPane.setLayout(new MigLayout("insets 0",
                "[]" + 0 + "[]" + 0 + "[]",
                "[grow,top]"));
        // The name is clipped to the row's width, so each resize has to compute it again.
        summaryPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                handleNameText();
                revalidate();
                repaint();
            }
        });

        avatarWidth = adapterUtil.getLocalBaseSize("CONTACTS_VCARD_HEADWIDTH");
        avatarLabel = new JLabel();
        // The fixed height avatarWidth matches the summary row's height set in the outer layout.
        summaryPane.add(avatarLabel, "cell 0 0,gapleft " + 5 * space + ",h " + avatarWidth + "!");

        nameLabel = new JLabel();
        nameLabel.setHorizontalAlignment(JLabel.LEFT);
        nameLabel.setFont(adapterUtil.getLocalFont("CONTACT_FONT_LARGE").deriveFont(Font.BOLD));
        summaryPane.add(nameLabel, "cell 1 0,gapleft " + 5 * space + ",gaptop " + 3 * space);


        addBtn = ContactsComUtil.createToolBarButton("", adapterUtil.getLocalImage("/contacts/widget/add.png"));
        addBtn.setActionCommand("add");
        // This pane is its own listener, and actionPerformed ignores the command.
        addBtn.addActionListener(this);
        summaryPane.add(addBtn, "cell 2 0,gapleft " + space + ",gaptop " + 2 * space);


        // Tabbed pane
        tabbedPane = new FileTabbedPane();

        // Layout
        add(summaryPane, "cell 0 0,growx,gapleft " + 2 * space + ",gapright " + 2 * space + ",gaptop " + 5 * space + ",h " + avatarWidth + "!");
        add(tabbedPane, "cell 0 1,grow,gapleft " + 3 * space + ",gapright " + 3 * space + ",gaptop " + 7 * space + ",gapbottom " + 2 * space);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(separatorColor);
        int x1 = 2 * space;
        int x2 = getWidth() - 4 * space;
        // The line runs below the summary row: 5*space top gap + avatarWidth + 5*space, e.g.
        // 20+60+20=100 for space 4 and avatarWidth 60; x spans from 2*space to the width minus
        // 4*space.
        int y1 = 5 * space + avatarWidth + 5 * space;
        g.drawLine(x1, y1, x2, y1);
    }

    public void loadData(Object data) {
        // Null input and any object that is not a ContactPerson leave the pane unchanged.
        if (data == null) return;
        if (data instanceof ContactPerson) {
            contactPerson = (ContactPerson) data;
            // The avatar is always the unknown placeholder, sized to avatarWidth.
            avatar = ContactsCacheAvatarManager.getUnknownAvator(avatarWidth);
            avatarLabel.setIcon(new ImageIcon(avatar));
            handleNameText();
            tabbedPane.loadData(contactPerson);
        }
    }

    private void handleNameText() {
        int containWidth = summaryPane.getWidth();
        // Width left for the name after the avatar, the add button and the gaps
        int nameLabelWidth = containWidth - 11 * space - avatarWidth - addBtn.getPreferredSize().width;
        // 11*space covers the gaps before the avatar (5), before the name (5) and before the
        // button (1); for example, width 400, space 4, avatar 60 and button 24 leave 272. A width
        // of zero or less, such as before the first layout, leaves the text unchanged.
        if (nameLabelWidth > 0 && contactPerson != null) {
            String showName = OPaintTool.cutTextForWidth(contactPerson.getName(), nameLabelWidth, nameLabel.getFontMetrics(nameLabel.getFont()));
            nameLabel.setText(showName);
        }

    }

    public void actionPerformed(ActionEvent e) {
        // Same rule as the clickcheckrect branch of FileContentPane: add to a contact when the
        // model holds any contacts, otherwise create a new contact.
        if (!ContactsCacheManager.getAppModel().getContacts().isEmpty()) {
            // Add to contact
            ContactPersonUtil.addPersonToContact(contactPerson);
        } else {
            // Create contact
            ContactPersonUtil.newContact(contactPerson);
        }
    }
}
