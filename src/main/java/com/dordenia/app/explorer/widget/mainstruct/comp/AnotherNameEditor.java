/*
 * Shows a list of aliases as read-only, comma-joined text, with a small icon button drawn inside
 * the field's right edge. Clicking the field or the button opens a dialog that edits a copy of the
 * list. Yes in that dialog replaces the list, refreshes the text and marks the editor dirty.
 * setValue copies the items it is given, while getValue returns the held list. A custom layout
 * manager keeps the button square and sized to the field's height.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.frame.AnotherNameFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * 别名编辑器
 */
public class AnotherNameEditor extends TextFieldEditor {
    /**
     * Alias list behind the field. getValue hands out this list itself, and the dialog's Yes
     * button replaces it.
     */
    private List<String> dataList = new ArrayList<>();
    public AnotherNameEditor() {
        init();
    }

    /**
     * 设置显示值 类型List
     */
    @Override
    public void setValue(Object data) {
        // Each call starts a fresh list, so the caller's list is copied rather than kept. A null
        // or non-List argument leaves the list empty and the text "".
        dataList = new ArrayList<>();
        if (data != null && data instanceof List) {
            List list = (List)data;
            dataList.addAll(list);
        }
        // The parent field receives the joined text, not the list, so ["Tom","Jim"] is shown as
        // "Tom,Jim".
        String showText = getShowText();
        super.setValue(showText);
    }

    /**
     * 取别名列表
     */
    @Override
    public Object getValue() {
        return dataList;
    }

    /**
     * Joins the items with commas and no trailing comma, so ["a","b","c"] gives "a,b,c", a single
     * item gives just that item, and an empty or null list gives "".
     */
    private String getShowText() {
        StringBuilder ret = new StringBuilder();
        if (dataList != null && !dataList.isEmpty()) {
            for(int i = 0; i < dataList.size(); i++){
                ret.append(dataList.get(i));
                if(i < dataList.size()-1) {
                    ret.append(",");
                }
            }
            return ret.toString();
        } else {
            return "";
        }
    }

    @Override
    public boolean isDirty() {
        return super.isDirty();
    }

    private void openAnotherNameFrame() {
        // The editor must sit inside an ONormalFrame. The dialog takes that frame's class and
        // icon, and is locked to the frame once it is open.
        final ONormalFrame parentFrame = OISEditorTool.getParentFrame(AnotherNameEditor.this);
        // The dialog edits a copy, so No leaves the list as it was.
        final AnotherNameFrame frame = new AnotherNameFrame(parentFrame.getFrameClass(), new ArrayList<>(dataList));
        frame.setFrameIcon(parentFrame.getFrameIcon());
        frame.getBtnYes().addActionListener(e -> {
            // The list from the dialog replaces dataList. The text is then set through the
            // parent's setValue, so the overriding setValue in this class is not run and the list
            // is not rebuilt.
            dataList = frame.getValue();
            String showText = getShowText();
            AnotherNameEditor.super.setValue(showText);
            setDirty(true);
            frame.close();
        });
        frame.getBtnNo().addActionListener(e -> {
            frame.close();
        });
        frame.open();
        frame.lockFrame(parentFrame);
    }

    private void init() {
        // The text cannot be typed in, so the alias list only changes through setValue or the
        // dialog.
        setEditable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openAnotherNameFrame();
            }
        });
        GroupsBtn groupsBtn = new GroupsBtn();
        groupsBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openAnotherNameFrame();
            }
        });
        // The button is a child of the text field itself and is positioned by the layout manager
        // set below.
        add(groupsBtn);
        setLayout(new LayoutManager() {
            @Override
            public void addLayoutComponent(String name, Component comp) {
            }

            @Override
            public void removeLayoutComponent(Component comp) {
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return minimumLayoutSize(parent);
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return null;
            }

            @Override
            public void layoutContainer(Container parent) {
                Component[] components = parent.getComponents();
                for (Component component : components) {
                    if (component instanceof GroupsBtn) {
                        AnotherNameEditor groupsEditor = AnotherNameEditor.this;
                        Rectangle rect = groupsEditor.getBounds();
                        // The button is square, with each side equal to the field height minus the
                        // model's space, and inset by half the space from the top and right. For
                        // example, height 30 and space 6 give size 24, y = 3 and x = width - 27.
                        int size = rect.height - groupsEditor.getModel().getSpace();
                        int x = rect.width - size - groupsEditor.getModel().getSpace()/2;
                        int y = groupsEditor.getModel().getSpace()/2;
                        component.setBounds(x, y, size, size);
                    }
                }
            }
        });
    }

    private class GroupsBtn extends JButton {
        /**
         * Each button loads its own copy of the icon from the local image path.
         */
        private BufferedImage image = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/content/commu/modify_name.png");
        public GroupsBtn() {
            setContentAreaFilled(false);
            setOpaque(false);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getDefaultCursor());
                }
            });
        }

        @Override
        public void paint(Graphics g) {
            // Painting replaces the default button look entirely: a white rectangle over the whole
            // button, then the icon fitted into it.
            Area area = new Area(new Rectangle(0, 0, getWidth(), getHeight()));
            OriPainter.fillAreaWithSingleColor(g, area, Color.WHITE);
            OriPainter.drawFitImageEx(g, image, area);
        }
    }

}
