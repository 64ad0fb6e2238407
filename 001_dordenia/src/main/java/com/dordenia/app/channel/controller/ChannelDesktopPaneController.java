/*
 * Reloads the desktop's message view whenever the selected contacts change. A property-change
 * event carrying the new contact id list starts a SwingWorker. The worker queries messages with an
 * SQL condition built by createQuerySql for each current contact, or once when there is none. It
 * then sorts the results newest first and hands them to the desktop pane's default filter page.
 * The query depends on the current account and channel type held in ChannelNativeCache.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.HomePageType;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.app.channel.view.channel.ChannelMessageBlockPanel;
import com.dordenia.platform.json.JSONObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

public class ChannelDesktopPaneController extends ChnlControllerAdapter implements
        PropertyChangeListener, ChannelAppConstant {

  /**
   * The pane whose contact ids and default page this controller updates; it is set once by the
   * constructor.
   */
  private ChannelDesktopPane desktopPane = null;

  public ChannelDesktopPaneController(ChannelDesktopPane panel) {
    this.desktopPane = panel;
  }

  /**
   * Synchronized so overlapping notifications update the pane's contact ids one at a time. The
   * background loading still runs outside this lock.
   */
  @Override
  public synchronized void propertyChange(PropertyChangeEvent evt) {
    if (!"type change property".equals(evt.getPropertyName())) {
      return;
    }
    if ("type change property".equals(evt.getPropertyName())) {
      // The event's new value is taken as the list of selected contact ids. The search field is
      // cleared only when a previous list exists and differs from the new one.
      List<String> contactIDs = (List) evt.getNewValue();
      //if current contact change, then clear search field
      if (this.desktopPane.getContactIDs() != null && !this.desktopPane.getContactIDs().equals(contactIDs)) {
        ChannelNativeCache.getChnlDesktopBar().clearSearchFieldValue();
      }
      this.desktopPane.setContactIDs(contactIDs);
    }

    //open glass panel
    final JComponent glasspanel = ChannelNativeCache.getChannelIFrame().getChannelGlassPanel();
    glasspanel.setVisible(true);

    //prepare message load
    SwingWorker worker = new SwingWorker() {

      @Override
      protected Object doInBackground() throws Exception {
        List<ChannelMessage> filterMsgs = new ArrayList<ChannelMessage>();
        // With no current contacts, a single query with a null contact is run; otherwise one query
        // runs per contact and the results are appended in contact order.
        if (ChannelNativeCache.getCurContacts() == null) {
          JSONObject query = new JSONObject();
          query.put("MSGQUERYSQL", createQuerySql(null));
          filterMsgs.addAll(ChannelProcessor.queryMessageBySql(query));
        } else {
          for (ChannelContact contact : ChannelNativeCache.getCurContacts()) {
            JSONObject query = new JSONObject();
            query.put("MSGQUERYSQL", createQuerySql(contact));
            filterMsgs.addAll(ChannelProcessor.queryMessageBySql(query));
          }
        }
        return filterMsgs;
      }

      @Override
      protected void done() {
        try {
          //close glass panel
          glasspanel.setVisible(false);
          //rebuild panel
          List<ChannelMessage> filterMsgs = (List) get();
          if (!filterMsgs.isEmpty()) {
            // Sorting uses ChannelMsgComparator, which puts the newest message first.
            Collections.sort(filterMsgs, new ChannelMsgComparator());
          }
          ChannelMessageBlockPanel filterPane = desktopPane.getDefaultFilter();
          // The page is cleared and shown before the empty check, so an empty result still leaves
          // a blank default page visible.
          filterPane.clearPage();
          desktopPane.showComp(HomePageType.PAGE_DEFAULT.getPageName());
          if (filterMsgs == null || filterMsgs.isEmpty()) {
            desktopPane.validate();
            desktopPane.repaint();
            return;
          }
          // The sorted messages are handed to the pane to fill the filter page.
          desktopPane.initCaches(filterPane, filterMsgs);
          filterMsgs = null;
        } catch (InterruptedException ex) {
          Logger.getLogger(ChannelDesktopPaneController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
          Logger.getLogger(ChannelDesktopPaneController.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    };
    worker.execute();
  }

  /**
   * Returns an SQL condition fragment, not a full statement. For example, the trashed type with
   * account a1 and contact x gives " flags_TRASHED=1  and accountId='a1'  and (fromAddr='x' or
   * toAddr like '%x%' or extensions like '%x%') ".
   */
  private String createQuerySql(ChannelContact contact) {
    String flagsSql = "";
    String accountID = ChannelNativeCache.getCurChannelAccount() == null ? "" : ChannelNativeCache.getCurChannelAccount().getId();
    String contactID = contact == null ? "" : contact.createContactID();
    String channelType = ChannelNativeCache.getCurChannelType();
    // The flag condition per type matches the filters used by delete-all in
    // ChannelBatchDelController.
    if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
      flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
    } else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
      flagsSql = " flags_DRAFT=1 and flags_TRASHED=0 ";
    } else if (CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
      flagsSql = " flags_TRASHED=1 ";
    } else {
      flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
    }
    StringBuilder sbu = new StringBuilder();
    sbu.append(flagsSql);
    // single quotes are doubled so values cannot break out of the SQL literals
    if (!accountID.trim().isEmpty()) {
      // Skipped when there is no current account, so messages from every account match.
      sbu.append(" and accountId='");
      sbu.append(accountID.replace("'", "''"));
      sbu.append("' ");
    }
    // Without a contact, the query matches only messages with no recipient address whose
    // extensions carry no "CC" entry.
    if (contactID == null || contactID.isEmpty()) {
      sbu.append(" and  toAddr is null and (extensions not like '%\"CC\"%' or extensions is null) ");
    } else {
      // With a contact, a message matches if it came from the contact or names the contact
      // anywhere in toAddr or extensions.
      String safeContactID = contactID.replace("'", "''");
      sbu.append(" and (fromAddr='");
      sbu.append(safeContactID);
      sbu.append("' or  toAddr like '%");
      sbu.append(safeContactID);
      sbu.append("%' or extensions like '%");
      sbu.append(safeContactID);
      sbu.append("%') ");
    }
    return sbu.toString();
  }

  /**
   * Orders messages newest first by received date, compared to the second. Messages received
   * within the same second are ordered by type instead.
   */
  class ChannelMsgComparator implements Comparator<ChannelMessage> {

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ChannelMsgComparator() {
    }

    @Override
    public int compare(ChannelMessage o1, ChannelMessage o2) {
      Date msgdate1 = o1.getReceivedDate();
      Date msgdate2 = o2.getReceivedDate();
      // Both dates are formatted to whole seconds, so dates differing only in milliseconds count
      // as equal here.
      String str1 = format.format(msgdate1.getTime());
      String str2 = format.format(msgdate2.getTime());
      if (str1.equals(str2)) {
        return o1.getType().compareTo(o2.getType());
      }
      // An earlier o1 returns 1 and sorts after o2. For example, o1 at 10:00:03 and o2 at 10:00:05
      // gives 1, so o2 comes first.
      if (msgdate1.before(msgdate2)) {
        return 1;
      } else {
        return -1;
      }
    }
  }
}
