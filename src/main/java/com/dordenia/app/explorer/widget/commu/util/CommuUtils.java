package com.dordenia.app.explorer.widget.commu.util;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.sysplat.common.tool.pinyin.HanziToPinyin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * Helpers of the discussion room windows.
 */
public class CommuUtils {

    /** A layout manager whose subclass only lays the children out (sizes are the container's). */
    public static class LayoutAdapter implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return parent.getSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
        }
    }

    /** A menu item with its command and icons, told to the listener. */
    public static OMenuItem createMenuItem(String name, String command, ActionListener listener, Icon icon,
            Icon hoverIcon, Icon disabledIcon) {
        OMenuItem item = new OMenuItem(name, icon, hoverIcon, disabledIcon);
        item.setActionCommand(command);
        item.addActionListener(listener);
        return item;
    }

    public static String getPinyin(String text) {
        return HanziToPinyin.getPinyinText(text);
    }

    public static boolean isContainChinese(String text) {
        if (text != null) {
            for (char c : text.toCharArray()) {
                if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a member's number is kept private (the cloud hands it masked, or not at all). */
    public static boolean isPrivateMobile(String userId, String mobile) {
        return mobile == null || mobile.isEmpty() || mobile.contains("*");
    }

    /** Whether the cloud user is among the contacts. */
    public static boolean isContactsExist(String userId) {
        if (userId == null) {
            return false;
        }
        java.util.List<?> contacts = OISEditorProcessor.getContactsByCydowid(userId);
        return contacts != null && !contacts.isEmpty();
    }
}
