/*
 * Sorts a copy-on-write list of messages newest-first by received time, using one static
 * comparator that is built on the first call and kept for later calls.
 */
package com.dordenia.app.channel.model;

import com.dordenia.app.channel.data.entity.ComMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageSorter {
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Comparator<ComMessage> dateSorter;

    public static void sortByDate(CopyOnWriteArrayList<ComMessage> messages) {
        // The lock on format guards the lazy, one-time creation of dateSorter and every use of format.
        synchronized (format) {
            if (dateSorter == null) {
                dateSorter = new Comparator<ComMessage>() {
                    @Override
                    public int compare(ComMessage o1, ComMessage o2) {
                        Date msgdate1 = o1.getReceivedDate();
                        Date msgdate2 = o2.getReceivedDate();

                        String dateText1;
                        String dateText2;
                        // SimpleDateFormat is not thread-safe and the static instance is shared,
                        // so each formatting call holds its lock.
                        synchronized (format) {
                            dateText1 = format.format(msgdate1.getTime());
                            dateText2 = format.format(msgdate2.getTime());
                        }
                        // Dates are compared to the second through the formatted text, and
                        // messages in the same second are ordered by transfer type, higher first:
                        // types 1 and 2 give 2 - 1 = 1, so the type 2 message comes first.
                        if (dateText1.equals(dateText2)) {
                            return o2.getTransType() - o1.getTransType();
                        } else {
                            if (msgdate1.before(msgdate2)) {
                                return 1;
                            }
                            return -1;
                        }

                    }
                };
            }
        }
        // The sort runs on an ArrayList snapshot, and the result replaces the list contents in two
        // steps, clear then addAll.
        ArrayList<ComMessage> msgs = new ArrayList<ComMessage>(messages);
        Collections.sort(msgs, dateSorter);
        messages.clear();
        messages.addAll(msgs);
    }
}
