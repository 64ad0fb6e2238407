/*
 * Shows the newest incoming contact message in a panel and lets the user save or discard the
 * contact it carries. The constructor registers the pane on the shared app model from
 * ContactsCacheManager. Message events are handled on the Swing thread: they refresh the count,
 * open the parent window and call openNewest. openNewest stores the last message and its contact
 * in fields. actionPerformed later passes both to the controller, so openNewest must run before
 * Save or Giveup. msgSum is not a child component: layoutComps only moves its area and paint draws
 * it.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.list.ContactsPageBtnItem;
import com.dordenia.app.explorer.widget.basic.ConflictResolveDialog;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ContactsNewMsgsPane extends JPanel implements ContactsAppModelListener, ActionListener {
  private ContactsAppModel appModel;
  private ContactsAppController appController;
  private UIAdapterUtil adapterUtil; // 分辨率适配工具类

  private int space;

  private ContactsPageBtnItem msgSum; // 新消息提示块
  private JLabel noteArea; // 新消息的简述
  private ContactsMsgCardPane msgCardPane; // 消息卡片面板

  private ContactsNewMsgs parent;

  private DordeniaChannelMessage message;
  private ContactsContact contactFromMsg;

  public ContactsNewMsgsPane(ContactsNewMsgs frame) {
    this.parent = frame;

    this.appModel = ContactsCacheManager.getAppModel();
    this.appController = ContactsCacheManager.getAppController();
    // Registration happens before createComps, so an event could arrive first; the handler is
    // deferred with invokeLater, so it runs after the constructor finishes.
    this.appModel.addContactsAppModelListener(this);

    this.adapterUtil = UIAdapterUtil.getInstance();
    this.space = adapterUtil.getGlobalBaseSize("SPACING");

    createComps();
  }

  private void createComps() {
    setLayout(null);

    int sumHeight = adapterUtil.getLocalBaseSize("CONTACTS_MSG_SUM_HEIGHT");
    this.msgSum = new ContactsPageBtnItem("a", adapterUtil.getLocalFont("MSG_FONT_SMALL"),
        sumHeight, sumHeight, null);
    this.msgSum.setBgColor(adapterUtil.getLocalColor("CONTACTS_MSG_SUM_BG"));

    this.noteArea = new JLabel();
    this.noteArea.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));

    this.msgCardPane = new ContactsMsgCardPane();

    add(noteArea);
    add(msgCardPane);

    // Every layout pass is sent to layoutComps, so resizing the parent re-centres all three
    // blocks.
    setLayout(new ContactsComUtil.LayoutAdapter() {
      @Override
      public void layoutContainer(Container parent) {
        layoutComps();
      }
    });
  }

  /**
   * Stacks the summary block, the note and the card top to bottom, each centred horizontally and
   * separated by two spacing units. With space 5 and a 40-pixel summary, the summary sits at y 8
   * and the note at 8+40+10 = 58. A 30-pixel note puts the card at 58+30+10 = 98.
   */
  private void layoutComps() {
    int offsety = space * 2 - 2;
    // The area's width is a double here, so the centred offset is cast back to int; the later
    // offsets use the integer width.
    int offsetx = (int) (getWidth() - msgSum.getArea().getWidth()) / 2;
    int width = msgSum.getArea().width;
    int height = msgSum.getArea().height;
    msgSum.getArea().setLocation(offsetx, offsety);

    width = adapterUtil.getLocalBaseSize("CONTACTS_MSG_NOTE_WIDTH");
    offsetx = (getWidth() - width) / 2;
    offsety = offsety + height + space * 2;
    height = adapterUtil.getLocalBaseSize("CONTACTS_MSG_NOTE_HEIGHT");
    noteArea.setBounds(offsetx, offsety, width, height);

    width = adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_WIDTH");
    offsetx = (getWidth() - width) / 2;
    offsety = offsety + height + space * 2;
    height = adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_HEIGHT");
    msgCardPane.setBounds(offsetx, offsety, width, height);

    // msgSum is painted by hand, so a repaint is needed for its moved area to show.
    repaint();
  }


  @Override
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2d = (Graphics2D) g;

    // The summary block is drawn after super.paint, so it lies on top of the children.
    msgSum.drawBtn(g2d, this);

    g2d.setColor(Color.GRAY);
  }


  @Override
  public void appModelChanged(final ContactsAppModelEvent event) {
    // 8: 收到单条消息, 9: 收到多条消息
    if (event.getEventID() == 8 ||
        event.getEventID() == 9) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The list is read when the task runs, not when the event fired, so the count reflects
          // any messages queued meanwhile.
          List<DordeniaChannelMessage> messages = appModel.getMessages();

          if (!messages.isEmpty()) {
            msgSum.setText(String.format(adapterUtil.getLocalString("Contacts_Msg_NewSum"), messages.size() + ""));
            // A multi-message event always opens the newest message. A single-message event does
            // so only when the parent window is not selected, so it does not replace a message
            // already on screen.
            if ((!parent.isSelected() && event.getEventID() == 8)
                || event.getEventID() == 9) {

              // The parent window is raised only while the main contacts frame is selected.
              // openNewest still runs, so the content is ready for later.
              if (ContactsCacheManager.getAppFrame().isSelected()) {
                parent.open();
              }
              openNewest();
            }
            repaint();
          } else if (parent.isVisible()) {
            parent.close();
          }

        }
      });
    }
  }

  public void openNewest() {
    List<DordeniaChannelMessage> messages = appModel.getMessages();
    if (!messages.isEmpty()) {
      msgSum.setText(String.format(adapterUtil.getLocalString("Contacts_Msg_NewSum"), messages.size() + ""));

      // 显示最新到达的消息
      message = messages.get(messages.size() - 1);
      noteArea.setText(ContactsMsgUtil.getSenderName(message) + "：" + message.getDescription());
      ContactsComUtil.cutLabelString(noteArea, adapterUtil.getLocalBaseSize("CONTACTS_MSG_NOTE_WIDTH"), 2);

      contactFromMsg = ContactsMsgUtil.getContactFromMsg(message);
      // A message with no contact is passed straight to the controller with null. The card keeps
      // its previous data.
      if (contactFromMsg == null) { // 消息无附带的联系人
        appController.handleMsg(message, null);
      } else {
        msgCardPane.showData(contactFromMsg);
      }
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Both the Save and Giveup branches use message and contactFromMsg as left by the last
    // openNewest call.
    if (e.getActionCommand().equals("Save")) {
      ContactsContact detectConflict = appModel.detectConflict(contactFromMsg);
      if (detectConflict != null) {
        // While the parent frame is locking, a conflicting Save is ignored and the message stays
        // pending.
        if (parent.isFrameLocking()) {
          return;
        }

        ConflictResolveDialog.showDialog(detectConflict, contactFromMsg, new ChannelContact(),
            parent, true, true, this, new ConflictResolveDialog.CallBack() {
              @Override
              public void execute(Object returnObj) {
                // After the conflict dialog finishes, the message is settled with null. The
                // contact is not passed here as it is in the no-conflict branch.
                appController.handleMsg(message, null);
              }
            });
      } else {
        appController.handleMsg(message, contactFromMsg);
      }
    }

    if (e.getActionCommand().equals("Giveup")) {
      appController.handleMsg(message, null);
    }
  }

}
