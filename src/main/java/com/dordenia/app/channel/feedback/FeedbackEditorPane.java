/*
 * Swing form for writing feedback: a title, subject field, body area, an attachment list that
 * appears only when files are chosen, and a bar with add-attachment, send and cancel buttons.
 * Button actions and attachment events all go to the FeedbackController, told apart by the action
 * commands "addLocal", "sendMail" and "cancelEdit". Typed text stays in the widgets until
 * getInputValue copies subject and body into the FeedbackEditorModel, while the attachment list is
 * read from the model's chosen items. Send starts disabled and is enabled once the body has
 * non-blank text or the model holds at least one file.
 */
package com.dordenia.app.channel.feedback;

import com.dordenia.app.channel.main.message.editor.OFileAttachPanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class FeedbackEditorPane extends JComponent {

    private FeedbackEditorModel model;

    private FeedbackController controller;

    private UIAdapterUtil adapterUtil;

    /**
     * Base spacing unit from the UI settings; every gap, inset and the attachment area's height
     * limit are multiples of it.
     */
    private int space;

    private JLabel tip;

    private OTextField subject;

    private OTextArea content;

    private JScrollPane attachScrollPane;

    private OFileAttachPanel attachPane;

    private OButtonEx send, cancel;

    public FeedbackEditorPane(FeedbackEditorModel model, FeedbackController controller) {
        this.model = model;
        this.controller = controller;
        this.adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        createComps();
    }

    /**
     * Reuses the same widgets for a new model; the fields are cleared and the attachment area and
     * send button re-evaluated against the new model's items.
     */
    public void refreshTo(FeedbackEditorModel model) {
        this.model = model;
        this.subject.setText("");
        this.content.setText("");
        refreshAttachments();
    }

    private void createComps() {
        // With a spacing unit of 5 this caps the attachment area at 5*14 + 5*4 = 90 pixels, after
        // which its vertical scroll bar takes over.
        int attPaneMaxH = space * 7 * 2 + space * 4;

        // Rows 0 to 4 hold title, subject label, subject field, body label and the growing body
        // area, each preceded by a gap of twice the unit; row 5 is the attachment area, which may
        // shrink to zero height, and row 6 is the button bar with no gap above it.
        setLayout(new MigLayout("insets 0", "[grow, fill]", space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[grow]" + space + "[0::" + attPaneMaxH + "]" + "0[]"));
        tip = createLable(adapterUtil.getLocalString("Channel_FeedBack_Title"));
        add(tip, "cell 0 0, gapleft " + space * 4 + ", gapright " + space * 4);

        JLabel subjectLabel = createLable(adapterUtil.getLocalString("Channel_FeedBack_Subject"));
        add(subjectLabel, "cell 0 1, gapleft " + space * 4 + ", gapright " + space * 4);
        subject = new OTextField();
        subject.setCaption(adapterUtil.getLocalString("Channel_FeedBack_Subject_Caption"));
        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        add(subject, "cell 0 2, gapleft " + space * 4 + ", gapright " + space * 4 + ", h " + compHeight + "!");

        JLabel contentLabel = createLable(adapterUtil.getLocalString("Channel_FeedBack_Content"));
        add(contentLabel, "cell 0 3, gapleft " + space * 4 + ", gapright " + space * 4);
        content = new OTextArea();
        content.setCaption(adapterUtil.getLocalString("Channel_FeedBack_Content_Caption"));
        add(content, "growy, cell 0 4, gapleft " + space * 4 + ", gapright " + space * 4);

        attachPane = new OFileAttachPanel();
        attachPane.addFileAttachmentListener(controller);
        attachScrollPane = new JScrollPane(attachPane);
        attachScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        attachScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        attachScrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
        attachScrollPane.setBorder(null);
        attachScrollPane.setOpaque(false);
        attachScrollPane.getViewport().setOpaque(false);
        attachScrollPane.setEnabled(true);

        JComponent functions = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
                g2d.drawLine(0, 0, getWidth(), 0);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
            }
        };
        functions.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, adapterUtil.getGlobalColor("BLACK_PER")));
        functions.setLayout(new MigLayout("insets " + space * 3, "[50%, left][50%, right]", "[center]"));
        add(functions, "cell 0 6");
        OToolBarButton addLocal = new OToolBarButton();
        addLocal.setText(adapterUtil.getLocalString("Channel_EditMsg_AddAttach"));
        addLocal.setActionCommand("addLocal");
        addLocal.addActionListener(controller);
        Image attach = adapterUtil.getLocalImage("channel/list/message/attach.png");
        addLocal.setButtonIcons(new Image[]{attach, attach, attach});
        functions.add(addLocal, "cell 0 0");

        send = new OButtonEx(adapterUtil.getLocalString("Channel_EditMsg_Send"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        send.setActionCommand("sendMail");
        send.addActionListener(controller);
        send.setPreferredSize(send.getDefaultSize());
        // Send stays disabled until refreshSendEnable finds body text or an attachment.
        send.setEnabled(false);
        functions.add(send, "cell 1 0");

        cancel = new OButtonEx(adapterUtil.getLocalString("Channel_EditMsg_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        cancel.setActionCommand("cancelEdit");
        cancel.addActionListener(controller);
        cancel.setPreferredSize(cancel.getDefaultSize());
        functions.add(cancel, "cell 1 0, gapleft " + space);

        // Only key releases in the body area re-check the send button; typing in the subject has
        // no effect on it.
        content.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                refreshSendEnable();
            }
        });
    }

    private void refreshSendEnable() {
        if (send != null && content != null) {
            // The subject is not considered, so a message with only an attachment or only body
            // text can be sent.
            send.setEnabled(!content.getText().trim().isEmpty() || !model.getAttachItems().isEmpty());
        }
    }

    private JLabel createLable(String text) {
        JLabel label = new JLabel(text);
        label.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        return label;
    }

    /**
     * With no chosen files the scroll pane is removed so row 5 collapses; otherwise the panel is
     * refilled and the scroll pane added again, which Swing handles by moving it from its current
     * parent.
     */
    public void refreshAttachments() {
        if (model.getAttachItems().isEmpty() && attachPane != null) {
            remove(attachScrollPane);
        } else {
            attachPane.setAttachments(model.getAttachItems());
            add(attachScrollPane, "cell 0 5, gapleft " + (space * 3 - 1) + ", gapright " + (space * 3 - 1));
        }
        // Layout and the send state are updated later on the event thread, after the change to the
        // component tree has been made.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                revalidate();
                refreshSendEnable();
            }
        });
    }

    /**
     * Copies the current widget text into the model; this has to happen before the model builds
     * the outgoing message, which reads the subject and body set here.
     */
    public void getInputValue() {
        model.setSubject(subject.getText());
        model.setContent(content.getText());
    }
}
