package com.dordenia.app.contacts.todo.fold;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoListItem extends FoldListItem {

    private boolean completed;
    private Boolean presetCompleted;//未修改前是否已处理过
    private String title;
    private String time;
    private String address;
    private String note;
    private String type;

    /**
     * Whole days the card's end lies before the start of today, rounded up; 0 when not overdue.
     * delayDayText is set only when this is positive.
     */
    private long delayDay;
    private String delayDayText;
    private boolean showDelay = true;

    /**
     * Set by resetPreferredSize; true splits the row into three text bands instead of two.
     */
    private boolean useLargeHeight;

    private Font smallFont;

    private Font normalFont;
    private Font normalBoldFont;

    private Font subKeyFont;

    private int avatarWidth;

    /**
     * 1 places the check at gapLeft and the title after the width of "0000" in the normal font;
     * any other value uses the avatar column.
     */
    private int alignType;
    private int gapLeft = 3 * space;

    private boolean showCompleteSeparator = false; //是否显示已完成分割线

    private TimeCard timecard;

    private String formatStr;

    public TodoListItem() {
        createComps();
    }

    private void createComps() {
        this.setHasOtherFuncInCheckRect(true);

        this.setPreferredSize(new Dimension(10, FoldListConstants.largeHeight));
        avatarWidth = FoldListConstants.normalHeight - 3 * space;
        bgColor = FoldListConstants.whiteColor;
        normalFont = FoldListConstants.basicFont;
        normalBoldFont = normalFont.deriveFont(Font.BOLD);
        smallFont = FoldListConstants.smallFont;
        subKeyFont = smallFont.deriveFont(Font.BOLD);

        useLargeHeight = false;
        formatStr = adapterUtil.getLocalString("Contacts_TimeFormat_Short");

    }

    /**
     * Example: with an end of yesterday 18:00, the 6-hour gap to today's midnight gives 0 whole
     * days plus a remainder, so delayDay is 1. An end exactly 48 hours before midnight gives 2,
     * and an end at or after midnight gives 0.
     */
    private void initFields() {
        time = ContactsComUtil.getTodoDateText(timecard);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // 将时间设置到今日0点
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // after24hour holds today's midnight in milliseconds; the card's end date must be non-null
        // for the next line.
        long after24hour = c.getTimeInMillis();
        long endDate = timecard.getEnd().getTime();
        if (after24hour > endDate) {
            // 需要计算推迟的天数
            delayDay = (after24hour - endDate) / 86400000L;
            delayDay = delayDay + (((after24hour - endDate) % 86400000L == 0) ? 0 : 1);

            delayDayText = String.format(adapterUtil.getLocalString("Contacts_Todo_Label_PostponeCount"), delayDay);
        } else {
            delayDay = 0;
        }

        title = timecard.getTitle();
        address = timecard.getAddress();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;

        List<String> keys = getSearchKeys();
        boolean search = null != keys && !keys.isEmpty();

        int x = 2 * space;

        int avatarx = x;

        int width = getWidth();
        int height = getHeight();
        int nameX, ageY, detailY;
        int nameWidth;

        if (alignType == 1) {
            nameX = gapLeft + g.getFontMetrics(normalFont).stringWidth("0000");
        } else {
            nameX = avatarx + avatarWidth + 4 * space;
        }

        nameWidth = width - nameX - 2 * space;

        // A cycle whose ID is not 1 draws the repeat icon left of foldRect, and the title width
        // shrinks to stop before it.
        boolean isCycle = false;
        if (timecard.getCycle() != null) {
            isCycle = timecard.getCycle().getCycleId() != 1;
        }

        BufferedImage btnImg = FoldListConstants.cycleIcons[isSelected() ? 1 : 0];
        int cycleX = foldRect.x - btnImg.getWidth() - space;

        if (isCycle) {
            nameWidth = cycleX - nameX - 2 * space;
        }

        // Divisor that splits the height into text bands: 2 normally, 3 for the tall row with a
        // matched detail line.
        int rect = 2;
        if (useLargeHeight) {
            rect = 3;
        }

        g.setColor(isSelected() ? selectedFgColor : fgColor);

        BufferedImage img = null;
        boolean todoCompleted = false;
        // A preset value wins over the card's flag; otherwise the card's flag, with null read as
        // false, is cached in completed.
        if (presetCompleted != null) {
            todoCompleted = presetCompleted;
        } else {
            completed = timecard.getCompleted() != null ? timecard.getCompleted() : false;
            todoCompleted = completed;
        }

        // Icon indexes are 0 and 1 for not done and 2 and 3 for done, the second of each pair when
        // selected.
        if (isSelected()) {
            img = todoCompleted ? FoldListConstants.completedIcons[3] : FoldListConstants.completedIcons[1];
        } else {
            img = todoCompleted ? FoldListConstants.completedIcons[2] : FoldListConstants.completedIcons[0];
        }

        if (alignType == 1) {
            x = gapLeft;
        } else {
            x = avatarx + (avatarWidth - img.getWidth()) / 2;
        }

        int y = (height - img.getHeight()) / 2;
        OriPainter.drawImage(g, img, x, y);

        // checkRect is rebuilt on every paint, so clicks are tested against where the icon was
        // actually drawn.
        checkRect = new Rectangle(x, y, img.getWidth(), img.getHeight());

        g.setFont(normalFont);

        // Baseline that vertically centers one line of the normal font in the first band, then
        // shifts it down by space.
        detailY = (height / rect - g.getFontMetrics().getHeight()) / 2
                + g.getFontMetrics().getAscent() + space;

        OriPainter.paintHighlightText(g2d, null, title, null, nameX, detailY,
                nameWidth, keys, normalBoldFont, g2d.getColor(), getHighlightBgColor(), true);

        if (isCycle) {
            ageY = detailY - g.getFontMetrics().getAscent();
            OriPainter.drawImage(g, btnImg, cycleX, ageY);
        }

        // 日期
        g.setFont(smallFont);

        // Moves to the next band, pulled up by 2*space in a short row or by space in a tall one.
        detailY = detailY + height / rect;
        if (!useLargeHeight) {
            detailY -= 2 * space;
        } else {
            detailY -= (space);
        }
        OriPainter.paintHighlightDate(g2d, time, new SimpleDateFormat(formatStr), nameX, detailY, keys, subKeyFont,
                g.getColor(), getHighlightBgColor());

        if (showDelay && delayDay > 0) {
            int textWidth = g.getFontMetrics().stringWidth(delayDayText);
            // Right-aligns the postponed text to end one space left of foldRect, on the date
            // baseline.
            x = foldRect.x - textWidth - space;
            OriPainter.drawString(g2d, delayDayText, x, detailY);
        }

        if (search) {
            String highlight = "";
            // Only the first match among address, note and type, in that order, is shown;
            // resetPreferredSize applies the same test to choose the tall row.
            if (match(address, keys)) {
                highlight = address;
            } else if (match(note, keys)) {
                highlight = note;
            } else if (match(type, keys)) {
                highlight = type;
            }
            if (!highlight.isEmpty()) {

                detailY = detailY + height / rect - space;
                OriPainter.paintHighlightText(g2d, null, highlight, null, nameX, detailY,
                        nameWidth, keys, subKeyFont, g.getColor(), getHighlightBgColor(), true);
            }
        }

        // The separator is hidden on hover, selection or roundDown; showCompleteSeparator makes it
        // start at x=1 instead of under the title.
        boolean showLine = !roundDown && !isHover() && !isSelected();
        if (showLine) {
            x = showCompleteSeparator ? 1 : nameX;
            OriPainter.drawLine(g, new Point(x, height - 1), new Point(width - 2, height - 1),
                    separatorColor, 1);
        }
    }

    @Override
    protected boolean handleMouseClick(MouseEvent e, String clickCompName) {
        // 点击复选框
        if (clickCompName != null && clickCompName.equals("clickcheckrect") && timecard != null) {
            // Only a card not yet completed starts a completion: the check shows as done at once
            // through presetCompleted, and the callback clears it back to null. Clicking the check
            // of a completed card falls through and returns true.
            if ((timecard.getCompleted() == null || !timecard.getCompleted())
                    && e.getSource() instanceof TodoListItem) {
                TodoListItem item = (TodoListItem) e.getSource();
                item.setPresetCompleted(true);
                item.revalidate();
                item.repaint();
                ContactsComUtil.handleCompletedClick(this, e.getPoint(), timecard, new ContactsComUtil.Callback() {
                    @Override
                    public void execute(Object data) {
                        // 取消完成，恢复预备完成状态
                        item.setPresetCompleted(null);
                        item.revalidate();
                        item.repaint();
                    }
                });
                // 不显示悬浮详情界面
                return false;
            }
        } else {
            // Any other click drops a pending preset, so the card's own flag is painted again.
            if (e.getSource() instanceof TodoListItem) {
                TodoListItem item = (TodoListItem) e.getSource();
                item.setPresetCompleted(null);
                item.revalidate();
                item.repaint();
            }
        }

        return true;
    }

    public TimeCard getTimecard() {
        return timecard;
    }

    /**
     * Recomputes the derived fields at once, so the card must be non-null and have an end date.
     */
    public void setTimecard(TimeCard timecard) {
        this.timecard = timecard;
        initFields();
    }

    public boolean isShowDelay() {
        return showDelay;
    }

    public void setShowDelay(boolean showDelay) {
        this.showDelay = showDelay;
    }

    public void setShowCompleteSeparator(boolean showCompleteSeparator) {
        this.showCompleteSeparator = showCompleteSeparator;
    }

    public int getAlignType() {
        return alignType;
    }

    public void setAlignType(int alignType) {
        this.alignType = alignType;
    }

    public int getGapLeft() {
        return gapLeft;
    }

    public void setGapLeft(int gapLeft) {
        this.gapLeft = gapLeft;
    }

    public Boolean getPresetCompleted() {
        return presetCompleted;
    }

    public void setPresetCompleted(Boolean presetCompleted) {
        this.presetCompleted = presetCompleted;
    }

    /**
     * Reads the search keys, address, note and type, so it belongs after those are set. With a
     * match the height is largeHeight + 5*space and the tall layout is used; otherwise it is
     * normalHeight + 5*space.
     */
    public void resetPreferredSize() {
        List<String> keys = getSearchKeys();
        boolean search = null != keys && !keys.isEmpty();

        if (search && (match(address, keys) || match(note, keys) || match(type, keys))) {
            setPreferredSize(new Dimension(10, FoldListConstants.largeHeight + 5 * space));
            useLargeHeight = true;
        } else {
            setPreferredSize(new Dimension(10, FoldListConstants.normalHeight + 5 * space));
            useLargeHeight = false;
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(String type) {
        this.type = type;
    }
}
