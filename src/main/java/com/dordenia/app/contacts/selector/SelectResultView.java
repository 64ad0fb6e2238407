/*
 * A Swing component that shows the current selection of contacts and groups as a grid of tiles,
 * each with an avatar, a name and a red delete badge. `loadData` takes the selected lists and
 * builds one avatar entry per item. `handlePreferredHeight` lays the grid out for a given width:
 * it sets the column count, the horizontal gap and the badge hit rectangles, and then the
 * preferred height. `paintComponent` draws from that shared layout state. The nested `Handler`
 * uses the same rectangles to switch the cursor and to fire a "deselect" `ActionEvent` whose
 * source is the clicked item. Layout must run for the current data before a non-empty paint,
 * because painting reads the badge rectangles by index.
 */
package com.dordenia.app.contacts.selector;

import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class SelectResultView extends JComponent {
    private UIAdapterUtil uiAdapter;

    /**
     * Base spacing unit; nearly every offset and size below is a multiple of it.
     */
    private int space; 
    private int compHeight;

    private int itemWidth; // 每一项联系人/组所占的宽度
    private int itemHeight; // 每一项联系人/组所占的高度
    private int contactAvatarWidth; // 联系人头像的宽度,为高度的两倍减3个space
    /**
     * Example: with compHeight 30 and space 4, contact avatars are 60-12=48 and group avatars
     * 60-24=36.
     */
    private int groupAvatarWidth; // 组头像的宽度，为高度的两倍减6个space
    private int roundCornerSize;
    private Font basicFont;
    private Font basicBoldFont;

    private List<ContactsContact> contactList;
    private List<GroupItem> groupList;

    /**
     * Only the values 1, 2 and 3 select an empty-state tip in the constructor.
     */
    private int selectorMode; 
    /**
     * Set to true only when the map passed to `loadData` has no entries; a map whose lists are
     * empty still sets it to false.
     */
    private boolean isDataEmpty; 

    /**
     * Recomputed by `calculatePreferredSize`; 0 when the width is narrower than one item, in which
     * case painting draws only the background.
     */
    private int columnCount;

    /**
     * Badge hit areas, one per item and in list order, so index i matches `contactList` and
     * `contactAvatarList`; filled only by layout.
     */
    private List<Rectangle> contactDelRectList;
    private List<Rectangle> groupDelRectList;

    private int deleteImgWidth; // 删除按钮图片的宽度
    private BufferedImage deleteImg; // 删除按钮图片
    private int preferredHeight; // 该组件的首选高度
    private List<BufferedImage> contactAvatarList;
    /**
     * One list per group, each holding exactly `avatarMaxCount` images.
     */
    private List<List<BufferedImage>> groupAvatarList;
    private int avatarMaxCount = 3;
    private int separatorHeight;
    /**
     * Padding above the first row and below the last row.
     */
    private int verticalGap; 
    /**
     * Horizontal gap between columns, recomputed for each layout width.
     */
    private int itemGap; 
    private Handler handler;
    private List<ActionListener> listeners;

    private String noSelectTip;
    private int noSelectTipHeight;
    private Color separatorColor;
    private String separatorText;
    private Color borderColor;
    private Color bgColor;

    public SelectResultView(int selectorMode) {
        this.selectorMode = selectorMode;

        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");

        basicFont = uiAdapter.getLocalFont("CONTACT_FONT_NORMAL");
        basicBoldFont = basicFont.deriveFont(Font.BOLD);

        separatorColor = uiAdapter.getLocalColor("CONTACTS_MAIN_NORMAL");
        bgColor = uiAdapter.getLocalColor("CONTACTS_MAIN_WHITE");
        borderColor = uiAdapter.getLocalColor("CONTACTS_MAIN_DEEP");

        separatorText = uiAdapter.getLocalString("Contacts_Selector_Label_Separator_Group");

        contactAvatarWidth = compHeight * 2 - 3 * space;
        groupAvatarWidth = compHeight * 2 - 6 * space;

        roundCornerSize = 10;

        itemWidth = uiAdapter.getLocalBaseSize("CONTACTS_SELECTOR_ITEM_WIDTH");

        // Example: space 4, avatar 48 and text height 16 give 8+48+8+16+8 = 88.
        itemHeight = 2 * space + contactAvatarWidth + 2 * space + uiAdapter.getStringH(basicBoldFont) + 2 * space;
        noSelectTipHeight = uiAdapter.getLocalBaseSize("CONTACTS_SELECTOR_ITEM_WIDTH");

        contactList = new ArrayList<ContactsContact>();
        groupList = new ArrayList<GroupItem>();

        contactDelRectList = new ArrayList<Rectangle>();
        groupDelRectList = new ArrayList<Rectangle>();

        // The image width is later used for both dimensions of the square badge.
        deleteImg = (BufferedImage) uiAdapter.getLocalImage("contacts/widget/delete_red.png");
        deleteImgWidth = deleteImg.getWidth();

        noSelectTip = "";
        if (selectorMode == 1) {
            noSelectTip = uiAdapter.getLocalString("Contacts_Selector_Tip_NoSelect_Select");
        } else if (selectorMode == 2) {
            noSelectTip = uiAdapter.getLocalString("Contacts_Selector_Tip_NoSelect_AddMember");
        } else if (selectorMode == 3) {
            noSelectTip = uiAdapter.getLocalString("Contacts_Selector_Tip_NoSelect_SetGroup");
        }

        preferredHeight = 0;
        isDataEmpty = true;

        contactAvatarList = new ArrayList<BufferedImage>();
        groupAvatarList = new ArrayList<List<BufferedImage>>();

        // Two space units above and two below one line of text.
        separatorHeight = 4 * space + uiAdapter.getStringH(basicFont);// 分割线部分的高度

        verticalGap = 3 * space; 

        listeners = new ArrayList<ActionListener>();

        handler = new Handler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    /**
     * Replaces the whole selection. The map is read under the keys "contact" and "group". The maps
     * are raw, so element types are checked only when items are used.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void loadData(Map<String, List> checkedMap) {
        // Fresh lists let a missing key leave that section empty. Clearing the avatars keeps their
        // indexes aligned with the new lists.
        contactList = new ArrayList<ContactsContact>();
        groupList = new ArrayList<GroupItem>();
        contactAvatarList.clear();
        groupAvatarList.clear();

        if (checkedMap.size() > 0) {
            if (checkedMap.get("contact") != null) {
                // The caller's list object is kept, not copied. The next loadData replaces the
                // reference and leaves that list untouched.
                contactList = checkedMap.get("contact");
                contactList.forEach(contact -> {
                    BufferedImage contactAvatar = ContactsCacheAvatarManager.getAvatar(contact.getId(), contactAvatarWidth,
                            contact.getHeadPortrait());
                    contactAvatarList.add(contactAvatar);
                });
            }
            if (checkedMap.get("group") != null) {
                groupList = checkedMap.get("group");
                groupList.forEach(groupItem -> {
                    List<BufferedImage> avatarList = new ArrayList<BufferedImage>();
                    // Each of the three slots starts as the default avatar and is replaced by a
                    // member's avatar when that member exists. Example: one member gives [member,
                    // default, default].
                    int memberCount = groupItem.getContactList().size();
                    for (int i = 0; i < avatarMaxCount; i++) {
                        BufferedImage tempImg = ContactsCacheAvatarManager.getDefaultAvator(groupAvatarWidth);
                        if (i < memberCount) {
                            ContactsContact tempContact = groupItem.getContactList().get(i);
                            if (tempContact != null) {
                                tempImg = ContactsCacheAvatarManager.getAvatar(tempContact.getId(), groupAvatarWidth,
                                        tempContact.getHeadPortrait());
                            }
                        }

                        avatarList.add(tempImg);
                    }

                    groupAvatarList.add(avatarList);
                });

            }

            isDataEmpty = false;
        } else {
            isDataEmpty = true;
        }

        // Layout needs a real width. Before the component is sized, the caller must run
        // `handlePreferredHeight` itself.
        if (getWidth() > 0) {
            handlePreferredHeight(getWidth());
        }

        // `revalidate` lets the parent pick up the new preferred height.
        revalidate();
        repaint();
    }

    public void handlePreferredHeight(int containerWidth) {
        // Cleared first because `calculatePreferredSize` only appends; in the empty state they
        // stay empty, so clicks hit nothing.
        contactDelRectList.clear();
        groupDelRectList.clear();
        preferredHeight = isDataEmpty ? noSelectTipHeight : getPreferredHeight(containerWidth);

        // The width of 10 is nominal; only the height is meant to drive the container's layout.
        setPreferredSize(new Dimension(10, preferredHeight));
    }

    /**
     * Besides returning the height, this recomputes `columnCount` and `itemGap` and appends badge
     * rectangles as a side effect.
     */
    public int getPreferredHeight(int containerWidth) {
        return calculatePreferredSize(containerWidth);
    }

    private int calculatePreferredSize(int containerWidth) {
        // Example: width 500 and itemWidth 120 give 4 columns with 20 pixels spare.
        columnCount = containerWidth / itemWidth;
        if (columnCount == 0) {
            return 0;
        }

        itemGap = 0;
        int spareWidth = containerWidth - columnCount * itemWidth;
        if (spareWidth > 0) {
            // The spare width is shared by columnCount+1 gaps, one before each column and one
            // after the last. With 20 spare and 4 columns, each gap is 4.
            itemGap = spareWidth / (columnCount + 1);
        }

        int contactHeight = 0;
        int contactSize = contactList.size();

        int separatorRectHeight = 0;

        int groupHeight = 0;
        int groupSize = groupList.size();

        int contactRowCount = 0;

        int offsetY = verticalGap;

        if (contactSize > 0) {
            // Ceiling division; 5 contacts in 4 columns take 2 rows.
            contactRowCount = contactSize / columnCount;
            if (contactSize % columnCount != 0) {
                ++contactRowCount;
            }


            contactHeight = contactRowCount * itemHeight;
            handleDelRects(contactSize, contactDelRectList, offsetY);


        }

        // Groups start below all contact rows, plus the separator when both sections are present.
        if (contactSize > 0 && groupSize > 0) {
            offsetY += itemHeight * contactRowCount + separatorHeight;
            separatorRectHeight = separatorHeight;
        }

        if (groupSize > 0) {
            int groupRowCount = groupSize / columnCount;
            if (groupSize % columnCount != 0) {
                ++groupRowCount;
            }

            groupHeight = groupRowCount * itemHeight;
            handleDelRects(groupSize, groupDelRectList, offsetY);

        }

        // Example: verticalGap 12, two contact rows and one group row of 88 give
        // 24+176+separatorHeight+88.
        return 2 * verticalGap + contactHeight + separatorRectHeight + groupHeight;
    }

    private void handleDelRects(int itemSize, List<Rectangle> delRectList, int offsetY) {
        for (int i = 0; i < itemSize; ++i) {
            int x = i % columnCount; // 第几列
            int y = i / columnCount; // 第几行

            Rectangle rect = new Rectangle();

            // The column's left edge plus the avatar's centring inset reaches the avatar. Adding
            // contactAvatarWidth minus the badge width puts the rectangle's left edge one badge
            // width inside the avatar's right edge. Group tiles use the same contact-avatar
            // offsets.
            rect.x = (x + 1) * itemGap + (itemWidth - contactAvatarWidth) / 2 + contactAvatarWidth - deleteImgWidth
                    + x * itemWidth;
            // With the badge centred in the padded rectangle, its top lands at offsetY + 2*space,
            // level with the avatar's top.
            rect.y = offsetY + space + y * itemHeight;

            // Two space units of padding widen the clickable area. Because painting centres the
            // image, the image overhangs the avatar's right edge by one space.
            rect.width = deleteImgWidth + 2 * space;
            rect.height = deleteImgWidth + 2 * space;

            delRectList.add(rect);
        }
    }


    public void addActionListener(ActionListener actionListener) {
        listeners.add(actionListener);
    }


    public void removeActionListener(ActionListener actionListener) {
        listeners.remove(actionListener);
    }

    /**
     * Listeners are called in registration order on the calling thread.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setFont(basicFont);

        int width = getWidth();
        // Uses the computed content height rather than the component height, so the background
        // matches the laid-out content.
        int height = preferredHeight;

        RoundRectangle2D bgRect = new RoundRectangle2D.Double(0, 0, width, height, roundCornerSize, roundCornerSize);
        OriPainter.fillAreaWithSingleColor(g, bgRect, bgColor);

        // Shrinking by one pixel keeps the one-pixel border stroke inside the component bounds.
        bgRect = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, roundCornerSize, roundCornerSize);
        OriPainter.drawAreaBorderWithSingleColor(g, new Area(bgRect), borderColor, 1.0F);

        if (isDataEmpty) {
            g2d.setColor(Color.BLACK);

            FontMetrics fmt = g.getFontMetrics();

            int nameX = (width - fmt.stringWidth(noSelectTip)) / 2;
            // Centring the text box and adding the ascent gives the baseline for vertically
            // centred text.
            int nameY = (height - fmt.getHeight()) / 2 + fmt.getAscent();
            OriPainter.drawString(g2d, noSelectTip, nameX, nameY);
        } else {
            if (columnCount == 0) {
                return;
            }

            int contactSize = contactList.size();
            int groupSize = groupList.size();

            // Advanced past all contact rows only to place the separator; contact tiles use
            // verticalGap directly.
            int offsetY = verticalGap;

            if (contactSize > 0) {
                int rowCount = contactSize / columnCount;
                if (contactSize % columnCount != 0) {
                    ++rowCount;
                }
                offsetY += itemHeight * rowCount;
            }

            for (int i = 0; i < contactSize; ++i) {
                int x = i % columnCount; // 第几列
                int y = i / columnCount; // 第几行

                Rectangle rect = new Rectangle(); // 一项联系人的矩形

                // The same column formula as `handleDelRects`, so tiles and badges line up.
                rect.x = (x + 1) * itemGap + x * itemWidth;
                rect.y = verticalGap + y * itemHeight;

                rect.width = itemWidth;
                rect.height = itemHeight;

                ContactsContact contact = contactList.get(i);

                BufferedImage avatar = contactAvatarList.get(i);

                int avatarX = rect.x + (itemWidth - contactAvatarWidth) / 2;
                int avatarY = rect.y + 2 * space;
                OriPainter.drawImage(g2d, avatar, avatarX, avatarY);

                // 删除按钮
                Rectangle delRect = contactDelRectList.get(i);
                int deleteImgX = delRect.x + (delRect.width - deleteImgWidth) / 2;
                int deleteImgY = delRect.y + (delRect.height - deleteImgWidth) / 2;
                OriPainter.drawImage(g2d, deleteImg, deleteImgX, deleteImgY);

                // 联系人名字
                g2d.setColor(Color.BLACK);
                String name = contact.getName();
                // Falls back to the other name field when the display name is null or empty.
                if (StringUtils.isEmpty(name))
                    name = contact.getGoodsName();

                FontMetrics fmt = g.getFontMetrics();
                // Truncates the name to the tile width minus one space on each side.
                String showName = OPaintTool.cutTextForWidth(name, itemWidth - 2 * space, fmt);

                int nameX = rect.x + (itemWidth - fmt.stringWidth(showName)) / 2;
                int nameY = avatarY + contactAvatarWidth + 2 * space + fmt.getAscent();
                OriPainter.drawString(g2d, showName, nameX, nameY);
            }

            if (contactSize > 0 && groupSize > 0) {

                g2d.setColor(Color.BLACK);
                int separatorTextWidth = g2d.getFontMetrics().stringWidth(separatorText);
                int separatorTextHeight = g2d.getFontMetrics().getHeight();

                int separatorTextX = (width - separatorTextWidth) / 2;

                // The separator text's baseline sits two space units below the last contact row.
                int separatorTextY = offsetY + 2 * space + g2d.getFontMetrics().getAscent();
                OriPainter.drawString(g2d, separatorText, separatorTextX, separatorTextY);

                g2d.setColor(separatorColor);
                int separatorY = offsetY + 2 * space + separatorTextHeight / 2;
                // Lines run from the left and right margins to three space units short of the text
                // on each side.
                g2d.drawLine(3 * space, separatorY, separatorTextX - 3 * space, separatorY);
                g2d.drawLine(separatorTextX + separatorTextWidth + 3 * space, separatorY, width - 3 * space,
                        separatorY);

                // Adds the same separatorHeight that layout used, so group tiles match their
                // badges.
                offsetY += separatorHeight;
            }

            // 绘制组
            for (int i = 0; i < groupSize; ++i) {
                int x = i % columnCount; // 第几列
                int y = i / columnCount; // 第几行

                Rectangle rect = new Rectangle(); // 一项组的矩形

                rect.x = (x + 1) * itemGap + x * itemWidth;
                rect.y = offsetY + y * itemHeight;

                rect.width = itemWidth;
                rect.height = itemHeight;

                GroupItem group = groupList.get(i);

                // 画组头像
                int avatarX = rect.x + (itemWidth - groupAvatarWidth) / 2 - 3 * space;
                int avatarY = rect.y + 2 * space;
                List<BufferedImage> avatarList = groupAvatarList.get(i);
                for (int j = 0; j < avatarList.size(); j++) {
                    // Each later image is drawn over the previous one, so the stack overlaps.
                    g.drawImage(avatarList.get(j), avatarX + 3 * space * j, avatarY, null);
                }

                // 画删除按钮
                Rectangle delRect = groupDelRectList.get(i);
                int deleteImgX = delRect.x + (delRect.width - deleteImgWidth) / 2;
                int deleteImgY = delRect.y + (delRect.height - deleteImgWidth) / 2;
                OriPainter.drawImage(g2d, deleteImg, deleteImgX, deleteImgY);

                // 画组名称
                g2d.setColor(Color.BLACK);
                String name = group.getName();

                FontMetrics fmt = g.getFontMetrics();

                String showName = OPaintTool.cutTextForWidth(name, itemWidth - 2 * space, fmt);

                int nameX = rect.x + (itemWidth - fmt.stringWidth(showName)) / 2;
                // The group avatar is 3*space narrower than the contact avatar, so group names sit
                // that much higher in their tiles than contact names.
                int nameY = avatarY + groupAvatarWidth + 2 * space + fmt.getAscent();
                OriPainter.drawString(g2d, showName, nameX, nameY);

            }
        }

    }

    /**
     * 鼠标用于作处理的各方法。
     */
    class Handler implements MouseInputListener {

        /**
         * Contacts are checked before groups, and the first rectangle containing the point wins.
         * The event's id copies the mouse event id. The view's own lists are not changed here.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            Object deselectItem = null;
            for (int i = 0; i < contactDelRectList.size(); ++i) {
                if (contactDelRectList.get(i).contains(e.getPoint())) {
                    deselectItem = contactList.get(i);
                    break;
                }
            }

            if (deselectItem == null) {
                for (int i = 0; i < groupDelRectList.size(); ++i) {
                    if (groupDelRectList.get(i).contains(e.getPoint())) {
                        deselectItem = groupList.get(i);
                        break;
                    }
                }
            }

            if (deselectItem != null) {
                ActionEvent event = new ActionEvent(deselectItem, e.getID(), "deselect");
                fireActionEvent(event);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving the component resets the cursor, which may have been left as a hand over a
            // badge.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // The hand cursor shows while the pointer is over any badge. Every move also triggers
            // a repaint.
            boolean showHandCusor = false;

            for (Rectangle rect : contactDelRectList) {
                if (rect.contains(e.getPoint())) {
                    showHandCusor = true;
                    break;
                }
            }

            if (!showHandCusor) {
                for (Rectangle rect : groupDelRectList) {
                    if (rect.contains(e.getPoint())) {
                        showHandCusor = true;
                        break;
                    }
                }
            }

            setCursor(showHandCusor ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            repaint();
        }

    }

}
