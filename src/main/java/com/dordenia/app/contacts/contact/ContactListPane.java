package com.dordenia.app.contacts.contact;

import javax.swing.JPanel;

/**
 * 
 * 联系人列表组件
 * 
 */
public class ContactListPane extends JPanel {
}
