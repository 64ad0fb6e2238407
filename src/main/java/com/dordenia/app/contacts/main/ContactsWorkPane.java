/*
 * Central card area that starts on a blank card and builds one work pane per menu type the first
 * time that type is requested. Each pane is cached in a map under the type name and added as a
 * card under that same name, so initData runs only once per type and later switches only change
 * the visible card. It also keeps its own listener list with a public fireActionEvent; the frame
 * registers the controller here.
 */
package com.dordenia.app.contacts.main;

import com.dordenia.app.contacts.common.comp.BaseWorkPane;
import com.dordenia.app.contacts.common.comp.BlankWorkPane;
import com.dordenia.app.contacts.contact.ContactWorkPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.file.FileWorkPane;
import com.dordenia.app.contacts.main.leftmenu.ContactsLeftMenuHelper;
import com.dordenia.app.contacts.record.RecordWorkPane;
import com.dordenia.app.contacts.todo.TodoWorkPane;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * 中央工作面板，显示多个Tab页面  每个tab页为一个独立的模块
 */
public class ContactsWorkPane extends JPanel {
    private Map<String, BaseWorkPane> workPaneMap;
    private List<ActionListener> listeners;
    private CardLayout cardLayout;

    public ContactsWorkPane() {
        this.setOpaque(false);

        this.workPaneMap = new HashMap<>();
        this.listeners = new ArrayList<>();

        this.cardLayout = new CardLayout();
        this.setLayout(cardLayout);

        // CardLayout shows the first card added, so this blank card is visible until the first
        // switchWorkPane call.
        this.add(new BlankWorkPane(), "blank");
    }

    public void switchWorkPane(String type) {
        BaseWorkPane workPane = workPaneMap.get(type);
        if (workPane == null) {
            // 按面板类型创建对应的tab页并缓存
            workPane = this.createWorkPane(type);
            // The pane is cached, initialised and then added under the same key that
            // cardLayout.show uses below.
            workPaneMap.put(type, workPane);
            workPane.initData();
            this.add(workPane, type);
        }
        this.cardLayout.show(this, type);
        // Revalidate and repaint make a newly added card lay out and appear right away.
        this.revalidate();
        this.repaint();
    }

    /**
     * 根据type，渲染不同的界面
     *
     * @param type 更具左侧菜单栏的点击  渲染不同的页面
     * @return 对应的工作面板，未知类型返回null
     */
    private BaseWorkPane createWorkPane(String type) {
        if (ContactsLeftMenuHelper.MenuItem.CONTACTS.getName().equals(type)) {
            return new ContactWorkPane();
        } else if (ContactsLeftMenuHelper.MenuItem.TODO.getName().equals(type)) {
            return new TodoWorkPane();
        } else if (ContactsLeftMenuHelper.MenuItem.RECORD.getName().equals(type)) {
            return new RecordWorkPane();
        } else if (ContactsLeftMenuHelper.MenuItem.FILE.getName().equals(type)) {
            return new FileWorkPane();
        }
        return null;
    }


    /**
     * Switching to the contacts card first makes sure that pane exists in the map, so the lookup
     * below cannot return null.
     */
    public void refreshData(ContactsContact contact) {
        // 刷新总面板
        this.switchWorkPane(ContactsLeftMenuHelper.MenuItem.CONTACTS.getName());
        // 拿到存储在map中的联系人面板
        BaseWorkPane baseWorkPane = this.workPaneMap.get(ContactsLeftMenuHelper.MenuItem.CONTACTS.getName());
        baseWorkPane.refreshData(contact);
    }

    public void addActionListener(ActionListener l) {
        // Duplicate registrations are ignored, so each listener gets at most one call per fired
        // event.
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    public void fireActionEvent(ActionEvent e) {
        for (ActionListener l : this.listeners) {
            l.actionPerformed(e);
        }
    }
}
