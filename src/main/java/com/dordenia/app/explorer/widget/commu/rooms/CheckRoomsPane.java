/*
 * Shows a list of rooms in a scrolling single-choice list, each drawn by its name, and keeps one
 * room chosen by its id. The constructor builds the list and fills it through refreshData with a
 * list. That method clears the model, copies the rooms in, then calls refreshData with the id,
 * which selects the first room whose id matches or clears the choice when none does. getSelectRoom
 * reads back what the user chose.
 */
package com.dordenia.app.explorer.widget.commu.rooms;

import com.dordenia.framework.commu.entity.CommuRoom;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The other discussions of an item, one to choose; the current room is chosen at first.
 */
public class CheckRoomsPane extends JPanel {

    private final DefaultListModel<CommuRoom> rooms = new DefaultListModel<CommuRoom>();
    private final JList<CommuRoom> list = new JList<CommuRoom>(rooms);

    public CheckRoomsPane(List<CommuRoom> myRooms, int currRoomId) {
        super(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // The renderer is handed the room's name instead of the room, so each cell shows
                // the name text.
                return super.getListCellRendererComponent(l, ((CommuRoom) value).getRoomName(), index, isSelected,
                        cellHasFocus);
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        refreshData(myRooms, currRoomId);
    }

    public CommuRoom getSelectRoom() {
        // Null when nothing is chosen, for example when no room matched currRoomId.
        return list.getSelectedValue();
    }

    /** Shows these rooms, the current one chosen. */
    public void refreshData(List<CommuRoom> myRooms, int currRoomId) {
        rooms.clear();
        if (myRooms != null) {
            for (CommuRoom room : myRooms) {
                rooms.addElement(room);
            }
        }
        refreshData(currRoomId);
    }

    /** Chooses the current room. */
    public void refreshData(int currRoomId) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getRoomId() == currRoomId) {
                list.setSelectedIndex(i);
                return;
            }
        }
        list.clearSelection();
    }
}
