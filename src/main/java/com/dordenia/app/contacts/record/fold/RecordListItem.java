/*
 * Draws one row of a fold list for a contact record: a bold event type and title line, a date
 * line, and an optional third line. setContactRelationInfo copies the record's JSON detail into
 * the text fields that paintComponent reads. It has to run before painting, before setContactId,
 * which reads the stored relation's person list, and before resetPreferredSize. resetPreferredSize
 * picks two or three rows using the same tests paintComponent uses for the third line, so it
 * should run again whenever the search keys or those fields change.
 */
package com.dordenia.app.contacts.record.fold;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 事件
 *
 */
public class RecordListItem extends FoldListItem {

    private Logger logger = OriLog.getLogger(this.getClass());

    private String eventType;
    private String event;
    private String address;
    private String note;
    private String affipersonal;
    /**
     * Read from the record JSON; when there is no search and the affiliated-person text is
     * non-empty, it adds the third line.
     */
    private boolean showAffipersonal;
    private Font smallFont;
    private Font normalFont;
    private Font keyFont;
    private Font subKeyFont;
    private Date eventDate;
    private String eventDateText;
    private ContactRelationInfo contactRelationInfo;
    /**
     * Set by setContactId or setInitialRecord; the tip is drawn only while showInitialRecord is
     * also true.
     */
    private boolean isInitialRecord;
    private boolean showInitialRecord;
    private boolean showPassedDaysTip;
    private String initialRecordTip;
    private String passedDaysTip;

    private int avatarWidth;
    private boolean showCompleteSeparator;
    /**
     * The value 1 starts the text at gapLeft plus the width of "0000" in the normal font; any
     * other value starts it after the avatar area.
     */
    private int alignType;
    private int gapLeft;
    private String oneWord;
    private String colonWord;
    private String formatStr;
    private String affipersonalLabel;
    /**
     * Chosen by resetPreferredSize; paintComponent splits the height into 3 rows when true and 2
     * otherwise.
     */
    private boolean useLargeHeight;

    private String contactId;

    /**
     * Starts at the large height, which resetPreferredSize later replaces with the normal or large
     * height plus five spaces. The avatar area is the normal height less three spaces. The bold
     * fonts derived here draw highlighted search keys.
     */
    public RecordListItem() {
        setPreferredSize(new Dimension(10, FoldListConstants.largeHeight));
        avatarWidth = FoldListConstants.normalHeight - 3 * space;
        bgColor = adapterUtil.getLocalColor("CONTACTS_MAIN_WHITE");
        normalFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
        smallFont = adapterUtil.getLocalFont("CONTACT_FONT_SMALL");
        keyFont = normalFont.deriveFont(Font.BOLD);
        subKeyFont = smallFont.deriveFont(Font.BOLD);
        initialRecordTip = adapterUtil.getLocalString("Contacts_Record_Tip_InitialRecord");
        passedDaysTip = adapterUtil.getLocalString("Contacts_Record_Tip_PassedDays");
        oneWord = adapterUtil.getGlobalString("Global_String_OneWord");
        colonWord = adapterUtil.getGlobalString("Global_Char_Colon");
        formatStr = adapterUtil.getLocalString("Contacts_TimeFormat_Short");
        affipersonalLabel = adapterUtil.getLocalString("Contacts_Record_Label_Affipersonal");
        showPassedDaysTip = false;
        showInitialRecord = true;
        showCompleteSeparator = false;
        showAffipersonal = false;
        useLargeHeight = false;
        gapLeft = 3 * space;
    }

    /**
     * Only eventtype is checked for null before it is read; the title and time use getString and
     * the rest use opt reads. An exception from any step is logged, and every field assigned after
     * that step keeps its previous value.
     */
    public void setContactRelationInfo(ContactRelationInfo contactRelationInfo) {
        this.contactRelationInfo = contactRelationInfo;
        try {
            JSONObject recordInfo = contactRelationInfo.getInfoDetail();
            if (!recordInfo.isNull("eventtype")) {
                eventType = recordInfo.getString("eventtype");
            }
            event = recordInfo.getString("localtitle");
            // eventDate feeds both the formatted date text and the passed-days count in
            // paintComponent.
            eventDate = DataStoreUtil.getDateFromString(recordInfo.getString("eventtime"));
            eventDateText = OriDate.formatDate(eventDate, adapterUtil.getLocalString("Contacts_TimeFormat"));
            affipersonal = recordInfo.optString("affipersonal");
            showAffipersonal = recordInfo.optBoolean("showAffipersonal");
            address = recordInfo.optString("labeladdress");
            note = recordInfo.optString("note");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Each baseline comes from the row height, height / row. Example with height 60, two rows, a
     * 16-pixel font of ascent 12 and space 4: eventY = (30 - 16) / 2 + 12 + 4 = 23, and the date
     * baseline is 23 + 30 - 2 * 4 = 45.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        List<String> searchKeys = getSearchKeys();
        boolean search = searchKeys != null && !searchKeys.isEmpty();
        int gap = 2 * space;
        int avatarX = gap;
        int width = getWidth();
        int height = getHeight();
        int row = 2;
        if (useLargeHeight)
            row = 3;
        int eventX = avatarX + avatarWidth + 4 * space;
        if (alignType == 1) {
            eventX = gapLeft + g.getFontMetrics(normalFont).stringWidth("0000");
        }
        int eventTextMaxWidth = width - eventX - gap;
        // The tip's x is measured with whatever font the graphics holds before normalFont is set.
        // While the tip is drawn, the title's maximum width shrinks so the title ends one gap
        // before it.
        int initialRecordTipX = foldRect.x - g2d.getFontMetrics().stringWidth(initialRecordTip) - space;
        if (showInitialRecord && isInitialRecord)
            eventTextMaxWidth = initialRecordTipX - eventX - gap;

        g.setColor(isSelected() ? selectedFgColor : fgColor);
        g.setFont(normalFont);
        int eventY = (height / row - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent() + space;
        int offsetEvent = 0;
        g.setFont(keyFont);
        // 活动类型
        if (!StringUtils.isEmpty(eventType)) {
            // The type label is capped at twelve one-word widths plus a colon. The returned offset
            // makes the title start right after it.
            int eventTypeMaxWidth = g2d.getFontMetrics().stringWidth(oneWord) * 12;
            eventTypeMaxWidth += g2d.getFontMetrics().stringWidth(colonWord);
            offsetEvent = OriPainter.paintHighlightText(g2d, null, eventType, colonWord, eventX, eventY,
                    eventTypeMaxWidth, searchKeys, keyFont, g.getColor(), getHighlightBgColor(), true);
        }
        g.setFont(normalFont);
        // 活动标题
        if (!StringUtils.isEmpty(event)) {
            int eventMaxWidth = eventTextMaxWidth - offsetEvent;
            OriPainter.paintHighlightText(g2d, null, event, null, eventX + offsetEvent, eventY, eventMaxWidth,
                    searchKeys, keyFont, g.getColor(), getHighlightBgColor(), true);
        }
        // 初次记录
        if (showInitialRecord && isInitialRecord)
            OriPainter.drawString(g2d, initialRecordTip, initialRecordTipX, eventY);
        // 活动日期
        g.setFont(smallFont);
        int timeY = eventY + height / row;
        // Three-row layouts lift the date line by one space instead of two.
        if (!useLargeHeight)
            timeY -= 2 * space;
        else
            timeY -= space;
        OriPainter.paintHighlightDate(g2d, eventDateText, new SimpleDateFormat(formatStr), eventX, timeY,
                searchKeys, subKeyFont, g.getColor(), getHighlightBgColor());
        // 距离今天天数
        if (showPassedDaysTip) {
            g.setFont(normalFont);
            java.util.Date now = new Date();
            // The day count runs from eventDate to the current time and is recomputed on every
            // paint. The text is right-aligned to where the initial-record tip ends.
            int days = OriDate.dateDiffByPureDay(eventDate, now);
            String passedDays = String.format(passedDaysTip, days);
            OriPainter.drawString(g2d, passedDays,
                    initialRecordTipX + g2d.getFontMetrics().stringWidth(initialRecordTip) - g2d.getFontMetrics().stringWidth(passedDays),
                    timeY);
            g.setFont(smallFont);
        }
        // 复合查询属性行
        if (search) {
            String hitValue = "";
            String textPre = null;
            if (match(address, searchKeys)) {
                hitValue = address;
            } else if (match(note, searchKeys)) {
                hitValue = note;
            } else if (match(affipersonal, searchKeys)) {
                hitValue = affipersonal;
                textPre = affipersonalLabel;
            }
            if (!hitValue.isEmpty()) {
                timeY = timeY + height / row - space;
                OriPainter.paintHighlightText(g2d, textPre, hitValue, null, eventX, timeY, eventTextMaxWidth,
                        searchKeys, subKeyFont, g.getColor(), getHighlightBgColor(), true);
            }
        } else if (showAffipersonal && !StringUtils.isEmpty(affipersonal)) {
            timeY = timeY + height / row - space;
            // Without a search, the label plus the affiliated-person text is cut to the text width
            // using the small font's metrics, which the graphics holds at this point.
            String showRecordPerson = OPaintTool.cutTextForWidth(affipersonalLabel + affipersonal, eventTextMaxWidth,
                    g.getFontMetrics());
            OriPainter.drawString(g2d, showRecordPerson, eventX, timeY);
        }
        // 底部分割线
        if (!roundDown && !isHover() && !isSelected()) {
            int lineX = eventX;
            if (showCompleteSeparator)
                lineX = 1;
            OriPainter.drawLine(g, new Point(lineX, height - 1), new Point(width - 2, height - 1),
                    separatorColor, 1.0F);
        }
    }

    public ContactRelationInfo getContactRelationInfo() {
        return contactRelationInfo;
    }

    public boolean isShowPassedDaysTip() {
        return showPassedDaysTip;
    }

    public void setShowPassedDaysTip(boolean showPassedDaysTip) {
        this.showPassedDaysTip = showPassedDaysTip;
    }

    public void setShowInitialRecord(boolean showInitialRecord) {
        this.showInitialRecord = showInitialRecord;
    }

    public boolean isShowCompleteSeparator() {
        return showCompleteSeparator;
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

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getGapLeft() {
        return gapLeft;
    }

    public void setGapLeft(int gapLeft) {
        this.gapLeft = gapLeft;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public boolean isInitialRecord() {
        return isInitialRecord;
    }

    public void setInitialRecord(boolean isInitialRecord) {
        this.isInitialRecord = isInitialRecord;
    }

    /**
     * Mirrors the third-line tests in paintComponent. With search keys, a match in address, note
     * or affipersonal selects the large height. Without them, showAffipersonal with non-empty text
     * does. Both heights add five spaces to their constant.
     */
    public void resetPreferredSize() {
        List<String> searchKeys = getSearchKeys();
        boolean search = searchKeys != null && !searchKeys.isEmpty();
        if (search) {
            if (match(address, searchKeys) || match(note, searchKeys) || match(affipersonal, searchKeys))
                useLargeHeight = true;
            else
                useLargeHeight = false;
        } else {
            if (showAffipersonal && !StringUtils.isEmpty(affipersonal))
                useLargeHeight = true;
            else
                useLargeHeight = false;
        }
        if (useLargeHeight) {
            setPreferredSize(new Dimension(10, FoldListConstants.largeHeight + space * 5));
        } else {
            setPreferredSize(new Dimension(10, FoldListConstants.normalHeight + space * 5));
        }
    }

    /**
     * Sets isInitialRecord only when contactId belongs to one of the relation's persons; otherwise
     * the flag keeps its previous value. This needs setContactRelationInfo first, because the
     * person list is read from that object.
     */
    public void setContactId(String contactId) {
        this.contactId = contactId;
        if (!StringUtils.isEmpty(contactId)) {
            List<ContactPerson> personList = contactRelationInfo.getPersonList();
            if (personList != null)
                personList.forEach(person -> {
                    if (!StringUtils.isEmpty(person.getContactId())) {
                        if (person.getContactId().equals(contactId)) {
                            isInitialRecord = ContactPersonUtil.isInitialRecord(contactId,
                                    contactRelationInfo.getInfoid());
                            // This return ends only the current lambda call, so the remaining
                            // persons are still visited.
                            return;
                        }
                    }
                });
        }
    }
}
