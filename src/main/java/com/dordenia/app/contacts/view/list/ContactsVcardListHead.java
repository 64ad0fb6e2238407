/*
 * Header strip above the card list, holding a centered count button and a select-all toggle. Both
 * buttons call back into the owning ContactsVcardList: the count button reloads it with showAll,
 * and select-all asks it to select or clear every item, after which the list calls selectRefresh
 * here to swap the checkbox images. selectedAll records which image set is shown, and refreshSum
 * rewrites the count label only when it changes.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * 名片列表头部面板
 */
public class ContactsVcardListHead extends JPanel {

    private UIAdapterUtil adapterUtil;
    private ContactsVcardList list;
    private ContactsPageButton myVcardBtn;
    private OToolBarButton selectAll;
    private int space, comHeight, bigCorner;
    /**
     * True while the select-all icons show the selected image; selectRefresh keeps it in step and
     * the toggle reads it to pick the next action.
     */
    private boolean selectedAll;

    public ContactsVcardListHead(ContactsVcardList list) {
        this.setOpaque(false);
        this.list = list;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        comHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        bigCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_BIG");
        selectedAll = false;
        // 构建组件
        layoutComps();
    }

    /**
     * 构建组件
     */
    private void layoutComps() {
        // 设置空布局
        setLayout(null);

        /**
         * 我的名片组件
         */
        myVcardBtn = new ContactsPageButton("",
                adapterUtil.getLocalFont("PAGE_BTN_FONT"),
                adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"), bigCorner, null);
        // Reloading the list through showAll also clears the selection.
        myVcardBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //刷新列表
                list.showAll();
            }
        });
        add(myVcardBtn);

        /**
         * 选中全部联系人按钮
         */
        selectAll = new OToolBarButton();
        // 未选中图片
        Image[] images = new Image[3];
        // All three icon slots get the same unchecked image.
        images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        images[1] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        images[2] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        selectAll.setButtonIcons(images);
        selectAll.setText(adapterUtil.getLocalString("Contacts_Btn_CheckAll"));
        selectAll.setFont(adapterUtil.getLocalFont("PAGE_BTN_FONT"));
        selectAll.setTextColor(adapterUtil.getGlobalColor("BLACK"));
        // Asks for the opposite of the current state; selectedAll itself only changes when the
        // list calls selectRefresh back.
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 选择全部记录
                list.selectAll(!selectedAll);
            }
        });
        add(selectAll);

        // 设置绝对布局管理器
        setLayout(new ContactsComUtil.LayoutAdapter() {
            // The count button keeps its own size and is only moved, centered horizontally and
            // space * 3 + 2 pixels from the top; select-all sits bottom left, as wide as icon plus
            // label plus four spacings, e.g. 16 + 40 + 20 = 76 with SPACING 5.
            public void layoutContainer(Container parent) {
                // 我的名片按钮水平居中
                myVcardBtn.setLocation((getWidth() - myVcardBtn.getWidth()) / 2, space * 3 + 2);
                // 选中全部联系人
                selectAll.setBounds(
                        space * 4, getHeight() - comHeight - space,
                        selectAll.getButtonIcons()[0].getWidth(selectAll) + adapterUtil.getStringW(selectAll.getFont(), selectAll.getModel().getText()) + space * 4,
                        comHeight);
            }
        });
    }

    /**
     * 刷新选择状态
     */
    public void selectRefresh(boolean selected) {
        // Images are swapped only when the requested state differs from selectedAll, so repeated
        // calls with the same value do nothing.
        if (selected && !selectedAll) {
            Image[] images = new Image[3];
            images[0] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
            images[1] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
            images[2] = adapterUtil.getLocalImage("contacts/list/ckall_select.png");
            selectAll.setButtonIcons(images);
            selectedAll = selected;
        }
        if (!selected && selectedAll) {
            Image[] images = new Image[3];
            images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
            images[1] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
            images[2] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
            selectAll.setButtonIcons(images);
            selectedAll = selected;
        }
    }

    /**
     * 刷新名片个数
     *
     * @param sum 名片信息个数
     */
    public void refreshSum(int sum) {
        // The localized pattern receives the count as its only argument.
        String nStr = String.format(adapterUtil.getLocalString("Contacts_Btn_MyCard"), sum);
        // setText on the count button recomputes its width and revalidate reruns the layout so it
        // is centered again; an unchanged label skips both.
        if (!nStr.equals(myVcardBtn.getText())) {
            myVcardBtn.setText(nStr);
            this.revalidate();
        }
    }

    public OToolBarButton getSelectAll() {
        return selectAll;
    }
}
