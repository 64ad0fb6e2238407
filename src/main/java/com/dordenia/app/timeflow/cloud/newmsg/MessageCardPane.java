/*
 * Renders one TransMessage as a card: a title of up to two wrapped lines, a thin divider, then a
 * list of icon-and-text rows, all drawn over a stretched background image with a white rounded
 * panel on top. showData reads the body's "data" object and follows one of two paths, chosen by
 * CloudUtils.isTodo on its "type". The to-do path adds rows for a start–end range, person,
 * location and comment. The other path adds rows for a remembered date, the time elapsed since it,
 * its next occurrence, an event name and a comment. The constructor sets the fonts, the spacing
 * unit and the two padding rectangles that paintComponent and the inner CardLayout both read.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OLabel;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.framework.widget.basic.data.KeyValueData;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.commons.lang.time.DateUtils;

public class MessageCardPane extends OImagePanel {
    /**
     * Shared singleton through which every image, font, size, color and localized string in this
     * class is looked up.
     */
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Title font; CardLayout also uses its line height to size the title area.
     */
    private Font bigFont;

    /**
     * Used for every row's key and value text, and its line height also sets the icon size and the
     * row gap.
     */
    private Font smallFont;

    /**
     * Base spacing unit. Every padding, gap and inset in this class is a multiple of it.
     */
    private int space;

    private OLabel titleLabel;

    private JPanel line;

    private OMapLabel mapLabel;

    /**
     * paintComponent uses this image's width to find the horizontal position and width of the
     * white rounded panel, and showData adds it as an image piece.
     */
    private BufferedImage backgroundImage = (BufferedImage) adapterUtil
            .getLocalImage("/timeflow/background/todo_background.png");

    // 不绘制区域: 左上右下
    private Rectangle borderPadding;

    /**
     * Follows the same convention as borderPadding (x left, y top, width right, height bottom) and
     * is applied inside it. Only the layout uses it.
     */
    private Rectangle contentPadding;

    /**
     * Edge length of the square icons, equal to the small font's line height, so an icon is as
     * tall as one row of text.
     */
    private int imagePreferredWidth;

    /**
     * 构造
     *
     */
    public MessageCardPane() {
        // Fields are not yet initialized while super() runs, so the background is fetched again
        // here rather than read from the field.
        super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/todo_background.png"),
                OImagePanel.DisplayMode.STRETCH);
        bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");
        smallFont = adapterUtil.getLocalFont("MSG_DESC_SMALL");
        space = adapterUtil.getGlobalBaseSize("SPACING");
        // With a SPACING of 4, for example, the insets are 16 left, 20 top, 16 right and 16
        // bottom.
        borderPadding = new Rectangle(space * 4, space * 5, space * 4, space * 4);
        contentPadding = new Rectangle(space * 3, space * 5, space * 3, space * 3);
        titleLabel = new OLabel();
        titleLabel.setWrap(true);
        // Two lines matches the title height of twice the big font's line height that CardLayout
        // reserves.
        titleLabel.setMaxWrapLine(2);
        titleLabel.setForeground(Color.BLACK);
        titleLabel.setFont(bigFont);
        titleLabel.setHorizontalAlignment(OLabel.LEFT);
        titleLabel.setVerticalAlignment(OLabel.CENTER);
        Color color = adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        // One pixel tall. Its width is assigned later by CardLayout.
        line = createSplitLine(1, color);

        int rowSpace = adapterUtil.getStringH(smallFont) / 2;
        imagePreferredWidth = adapterUtil.getStringH(smallFont);
        // For a SPACING of 4, the middle argument is (int) 7.0 = 7. The cast truncates any
        // fraction.
        mapLabel = new OMapLabel(imagePreferredWidth, (int) (1.75 * space), rowSpace);

        // Marks the panel as not painting every pixel, so Swing paints whatever lies behind it
        // first.
        setOpaque(false);
        // The three children are positioned by the inner CardLayout, not by the order they are
        // added.
        setLayout(new CardLayout());
        add(mapLabel);
        add(line);
        add(titleLabel);
    }

    /**
     * 展示数据
     *
     * @param message
     */
    public void showData(TransMessage message) {
        JSONObject data = message.getBody().optJSONObject("data");
        String nodeId = data.optString("type");
        // The to-do path fills the time, person and location rows. Every other type takes the
        // reminder path below.
        if (CloudUtils.isTodo(nodeId)) {
            // Each call to showData adds one more background piece. getImageWidth and
            // getImageHeight read only the first piece.
            addImagePiece(backgroundImage, OImagePanel.DisplayMode.STRETCH, OImagePanel.Orientation.CENTER);
            // With a blank or null subject the label keeps whatever text it already had.
            if (message.getSubject() != null && !message.getSubject().trim().isEmpty()) {
                titleLabel.setText(message.getSubject());
            }
            // The range row needs both ends. The two time-type flags decide which parts of each
            // end are shown.
            if (!data.isNull("start") && !data.isNull("end")) {
                ImageIcon icon = new ImageIcon(
                        scaleImage((BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/icon_time.png")));
                String valueText = changeDateToString(data.optLong("start"), data.optInt("starttimetype"),
                        data.optLong("end"), data.optInt("endtimetype"));
                // The last argument is the row's maximum value line count: 1 here, 2 for the
                // person row and 3 for location.
                addKeyValueData(icon, valueText, 1);
            }
            String destpersonname = data.optString("destpersonname");
            if (destpersonname != null && !destpersonname.trim().isEmpty()) {
                ImageIcon icon = new ImageIcon(scaleImage(
                        (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/icon_person.png")));
                String valueText = destpersonname;
                addKeyValueData(icon, valueText, 2);
            }
            String location = data.optString("location");
            if (location != null && !location.trim().isEmpty()) {
                ImageIcon icon = new ImageIcon(scaleImage(
                        (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/icon_address.png")));
                String valueText = location;
                addKeyValueData(icon, valueText, 3);
            }
            // Reads the same "data" object again, so the comment comes from the same source as the
            // other fields.
            String comment = message.getBody().optJSONObject("data").optString("comment");
            if (comment != null && !comment.trim().isEmpty()) {
                ImageIcon icon = new ImageIcon(scaleImage(
                        (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/icon_comment.png")));
                String valueText = comment;
                addKeyValueData(icon, valueText, 0);
            }
        } else { // 提醒
            addImagePiece(backgroundImage, OImagePanel.DisplayMode.STRETCH, OImagePanel.Orientation.CENTER);
            if (message.getSubject() != null && !message.getSubject().trim().isEmpty()) {
                titleLabel.setText(message.getSubject());
            }
            // The date rows all derive from "commemortime"; without it only the event and comment
            // rows can appear.
            if (!data.isNull("commemortime")) {
                ImageIcon icon = new ImageIcon(
                        scaleImage((BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/icon_time.png")));
                Date date = OriDate.getDate(data.optLong("commemortime"));
                String calendartype = data.optString("calendartype");
                String dateString = null;
                // A trimmed calendartype of "1" renders the date through
                // ChineseCalendarUtils.solarToLunar; any other value, including empty, uses the
                // Cloud_Msg_TimeFormat5 pattern.
                if (calendartype != null && calendartype.trim().equals("1")) {
                    dateString = ChineseCalendarUtils.solarToLunar(date);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat5"));
                    dateString = sdf.format(date);
                }
                String valueText = dateString;
                addKeyValueData(icon, valueText, 1);
                // Whole days from the date to today: positive for past dates, 0 for today,
                // negative for future ones.
                long beforeDayNum = calculateBeforeDay(date);
                boolean lunar = calendartype == null || !calendartype.equals("1") ? false : true;
                // The elapsed row appears only when the date is today or in the past. For today,
                // generateBeforeDayFormat yields its zero-day text.
                if (beforeDayNum >= 0) {

                    String targetStr = adapterUtil.getLocalString("Cloud_AfterDay_Target");
                    String format = generateBeforeDayFormat(date, beforeDayNum);
                    String formatStr1 = String.format(adapterUtil.getLocalString("Cloud_BeforeDay_Format"), format);
                    if (lunar) {
                        String time = ChineseCalendarUtils.solarToLunar(date);
                        targetStr = String.format(targetStr, time);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat5"));
                        targetStr = String.format(targetStr, sdf.format(date));
                    }
                    // This row has a null icon and joins the target-date text and the elapsed text
                    // with a single space.
                    valueText = targetStr + " " + formatStr1;
                    addKeyValueData(null, valueText, 1);
                }

                // The next occurrence of the date's month and day, counted in the same calendar
                // (solar or lunar) as the date itself.
                Date nextTime = calculateNextDate(date, calendartype);
                long afterDayNum = calculateAfterDay(nextTime);
                // The upcoming row is shown only when that occurrence is today or later.
                if (afterDayNum >= 0) {
                    String targetStr = adapterUtil.getLocalString("Cloud_AfterDay_Target");
                    if (lunar) {
                        String time = ChineseCalendarUtils.solarToLunar(nextTime);
                        targetStr = String.format(targetStr, time);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat5"));
                        targetStr = String.format(targetStr, sdf.format(nextTime));
                    }
                    String formatStr2 = String.format(adapterUtil.getLocalString("Cloud_AfterDay_Format"), afterDayNum);
                    valueText = targetStr + " " + formatStr2;
                    addKeyValueData(null, valueText, 1);
                }
            }

            String eventName = data.optString("eventname");
            if (eventName != null && !eventName.trim().isEmpty()) {
                ImageIcon icon = new ImageIcon(
                        scaleImage((BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/icon_event.png")));
                String valueText = eventName;
                addKeyValueData(icon, valueText, 1);
            }
            String comment = message.getBody().optJSONObject("data").optString("comment");
            if (comment != null && !comment.trim().isEmpty()) {
                ImageIcon icon = new ImageIcon(scaleImage(
                        (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/icon_comment.png")));
                String valueText = comment;
                addKeyValueData(icon, valueText, 0);
            }
        }
    }

    /**
     * 图片缩放适合于当前行间距的尺寸
     *
     * @param image
     * @return
     */
    private BufferedImage scaleImage(BufferedImage image) {
        // Scales to a square of the small font's line height, whatever the source image's aspect
        // ratio.
        return ImageUtils.scaleImage(image, imagePreferredWidth, imagePreferredWidth);
    }

    /**
     * 添加数据
     *
     * @param keyIcon
     * @param valueText
     * @param maxCount
     */
    private void addKeyValueData(Icon keyIcon, String valueText, int maxCount) {
        // Every row added through this overload has its separator turned off.
        addKeyValueData(keyIcon, valueText, maxCount, false);
    }

    /**
     * 添加数据
     *
     * @param keyIcon
     * @param valueText
     * @param maxCount
     * @param showSeparator
     */
    private void addKeyValueData(Icon keyIcon, String valueText, int maxCount, boolean showSeparator) {
        // Each call builds one new entry and passes it to mapLabel. Key and value share smallFont.
        KeyValueData keyValueData = new KeyValueData();
        keyValueData.setKeyIcon(keyIcon);
        keyValueData.setValueText(valueText);
        keyValueData.setKeyTextFont(smallFont);
        keyValueData.setValueTextFont(smallFont);
        keyValueData.setValueMaxRowCount(maxCount);
        keyValueData.setShowSeparator(showSeparator);
        mapLabel.addKeyValueData(keyValueData);
    }

    /**
     * 将起始时间字符串化
     *
     * @param startTime
     * @param startType
     * @param endTime
     * @param endType
     * @return
     */
    private String changeDateToString(long startTime, int startType, long endTime, int endType) {
        // Builds the range text from two formats: TimeFormat3 (sdf1) when the start is not in the
        // current year, and TimeFormat4 (sdf2) when it is. Each formatted string is split on
        // spaces. Index 0 is the first token and index 1 the second. For a pattern yielding "03-10
        // 09:30", index 0 is "03-10" and index 1 is "09:30". A type flag of 2 puts the unset text
        // in place of that end. A flag of 1 keeps only the first token, followed in most branches
        // by the unset text. Any other flag shows the full string.
        Date sdate = OriDate.getDate(startTime);
        Date edate = OriDate.getDate(endTime);
        String unsetStr = adapterUtil.getLocalString("TimeFlow_Info_Unset");
        Calendar currCal = Calendar.getInstance();

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(sdate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(edate);

        int currYear = currCal.get(Calendar.YEAR);
        int startYear = startCal.get(Calendar.YEAR);
        int endYear = endCal.get(Calendar.YEAR);

        SimpleDateFormat sdf1 = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat3"));
        SimpleDateFormat sdf2 = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat4"));
        String startStr1 = sdf1.format(sdate);
        String[] starts1 = startStr1.split(" ");
        String endStr1 = sdf1.format(edate);
        String[] ends1 = endStr1.split(" ");
        String startStr2 = sdf2.format(sdate);
        String[] starts2 = startStr2.split(" ");
        String endStr2 = sdf2.format(edate);
        String[] ends2 = endStr2.split(" ");

        // This branch covers a range spanning different calendar days when neither flag is 2.
        // Same-day ranges fall through to the compact forms below.
        if (!DateUtils.isSameDay(sdate, edate) && startType != 2 && endType != 2) {
            if (startYear == endYear) {
                // In the current year both ends use the TimeFormat4 forms. In any other shared
                // year the start uses TimeFormat3, while the end in most branches still uses
                // TimeFormat4.
                if (currYear == startYear) {
                    if (startType == 2) {
                        if (endType == 2) {
                            return unsetStr;
                        } else if (endType == 1) {
                            return unsetStr + "-" + ends2[0] + " " + unsetStr;
                        } else {
                            return unsetStr + "-" + endStr2;
                        }
                    } else if (startType == 1) {
                        if (endType == 2) {
                            return starts2[0] + " " + unsetStr + "-" + unsetStr;
                        } else if (endType == 1) {
                            return starts2[0] + "-" + ends2[0];
                        } else {
                            return starts2[0] + " " + unsetStr + "-" + endStr2;
                        }
                    } else {
                        if (endType == 2) {
                            return startStr2 + "-" + unsetStr;
                        } else if (endType == 1) {
                            return startStr2 + "-" + ends2[0] + " " + unsetStr;
                        } else {
                            return startStr2 + "-" + endStr2;
                        }
                    }
                } else {
                    if (startType == 2) {
                        if (endType == 2) {
                            return unsetStr;
                        } else if (endType == 1) {
                            return unsetStr + "-" + ends1[0] + " " + unsetStr;
                        } else {
                            return unsetStr + "-" + endStr1;
                        }
                    } else if (startType == 1) {
                        if (endType == 2) {
                            return starts1[0] + " " + unsetStr + "-" + unsetStr;
                        } else if (endType == 1) {
                            return starts1[0] + "-" + ends2[0];
                        } else {
                            return starts1[0] + " " + unsetStr + "-" + endStr2;
                        }
                    } else {
                        if (endType == 2) {
                            return startStr1 + "-" + unsetStr;
                        } else if (endType == 1) {
                            return startStr1 + "-" + ends2[0] + " " + unsetStr;
                        } else {
                            return startStr1 + "-" + endStr2;
                        }
                    }
                }
            } else {
                // When the two ends fall in different years, both ends use the TimeFormat3 forms.
                if (startType == 2) {
                    if (endType == 2) {
                        return unsetStr;
                    } else if (endType == 1) {
                        return unsetStr + "-" + ends1[0];
                    } else {
                        return unsetStr + "-" + endStr1;
                    }
                } else if (startType == 1) {
                    if (endType == 2) {
                        return starts1[0] + " " + unsetStr + "-" + unsetStr;
                    } else if (endType == 1) {
                        return starts1[0] + "-" + ends1[0];
                    } else {
                        return starts1[0] + " " + unsetStr + "-" + endStr1;
                    }
                } else {
                    if (endType == 2) {
                        return startStr1 + "-" + unsetStr;
                    } else if (endType == 1) {
                        return startStr1 + "-" + ends1[0] + " " + unsetStr;
                    } else {
                        return startStr1 + "-" + endStr1;
                    }
                }
            }
        }
        // Reached for a same-day range or when either flag is 2. A fully shown end then
        // contributes only its second token. For example, "03-10 09:30" and "03-10 11:00" give
        // "03-10 09:30-11:00".
        if (currYear == startYear) {
            if (startType == 2) {
                if (endType == 2) {
                    return unsetStr;
                } else if (endType == 1) {
                    return unsetStr + "-" + ends2[0];
                } else {
                    return unsetStr + "-" + endStr2;
                }
            } else if (startType == 1) {
                if (endType == 2) {
                    return starts2[0] + "-" + unsetStr;
                } else if (endType == 1) {
                    // When both ends are flagged 1 on the same day, only the start's first token
                    // is shown.
                    return starts2[0];
                } else {
                    return starts2[0] + " " + unsetStr + "-" + ends2[1];
                }
            } else {
                if (endType == 2) {
                    return startStr2 + "-" + unsetStr;
                } else if (endType == 1) {
                    return startStr2 + "-" + unsetStr;
                } else {
                    return startStr2 + "-" + ends2[1];
                }
            }
        } else {
            // Same compact rules, but with TimeFormat3 because the start is outside the current
            // year.
            if (startType == 2) {
                if (endType == 2) {
                    return unsetStr;
                } else if (endType == 1) {
                    return unsetStr + "-" + ends1[0];
                } else {
                    return unsetStr + "-" + endStr1;
                }
            } else if (startType == 1) {
                if (endType == 2) {
                    return starts1[0] + "-" + unsetStr;
                } else if (endType == 1) {
                    return starts1[0];
                } else {
                    return starts1[0] + " " + unsetStr + "-" + ends1[1];
                }
            } else {
                if (endType == 2) {
                    return startStr1 + "-" + unsetStr;
                } else if (endType == 1) {
                    return startStr1 + "-" + unsetStr;
                } else {
                    return startStr1 + "-" + ends1[1];
                }
            }
        }
    }

    /**
     * 计算距离天数(正数)
     *
     * @param time
     * @return 天数
     */
    private long calculateBeforeDay(Date time) {
        // Both instants are truncated to local midnight before subtracting, and the long division
        // drops any remainder. Today 2024-03-10 with a target of 2024-03-07 gives 3; a target of
        // 2024-03-12 gives -2.
        long millisOfDay = 24 * 60 * 60 * 1000;

        // 当天开始
        Calendar current = Calendar.getInstance();
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        long currTime = current.getTimeInMillis();

        // 目标日期
        Calendar target = Calendar.getInstance();
        target.setTime(time);
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        long targetTime = target.getTimeInMillis();

        return (currTime - targetTime) / millisOfDay;
    }

    /**
     * 根据前多少天格式化显示字符串
     *
     * @param time
     * @param beforeDay
     * @return
     */
    private String generateBeforeDayFormat(Date time, long beforeDay) {
        // Splits the gap from the target date to today into years, months and days, with
        // borrowing. Today 2024-03-10 and target 2022-05-20 gives year 2, less 1 for the unreached
        // month, so 1. Months are (12-5)+3 = 10, less 1 for the borrowed day, so 9. Days are
        // (29-20)+10 = 19, borrowing February 2024, the month before today. A target today or
        // later leaves all three at 0.
        Calendar target = Calendar.getInstance();
        target.setTime(time);
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);

        Calendar current = Calendar.getInstance();
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);

        int positiveYear = 0;
        int positiveMonth = 0;
        int positiveDay = 0;
        // 目标在当前的前面 才进行计算，否则都为0
        if (current.after(target)) {
            // Calendar months are 0-based, so 1 is added to compare them as 1 to 12.
            int nowYear = current.get(Calendar.YEAR);
            int nowMonth = current.get(Calendar.MONTH) + 1;
            int nowDay = current.get(Calendar.DAY_OF_MONTH);
            int destYear = target.get(Calendar.YEAR);
            int destMonth = target.get(Calendar.MONTH) + 1;
            int destDay = target.get(Calendar.DAY_OF_MONTH);

            // Step 1 : 计算出年，用当前年减去目标年
            if (nowYear > destYear) {
                positiveYear = nowYear - destYear;
            }

            // As an example of the Feb 29 handling, take today 2024-02-29 and a target of
            // 2023-03-15. 2023 is not a leap year and the year gap is 1, so nowDay becomes 28.
            // Month 2 is before month 3, so years drop to 0 and months are (12-3)+2 = 11. Days are
            // 28-15 = 13.
            if (2 == nowMonth && 29 == nowDay) {
                // 如果目标年是闰年
                if (isLeapYear(destYear)) {
                    // 如果目标月份大于2月，将29转为28
                    if (destMonth > 2) {
                        nowDay = 28;
                    }
                } else {
                    // 如果相差年数>4，且目标月份小于等于2月，将29转为28
                    if (positiveYear > 4) {
                        if (destMonth <= 2) {
                            nowDay = 28;
                        }
                    } else {
                        // 相差年数<=4，将29转为28
                        nowDay = 28;
                    }
                }
            }

            // Step 2 : 计算出年零头的月，用当前月份与目标月份减法计算
            // 如果当前日期在本年内尚未到达目标月日，年少算1年
            if (nowMonth < destMonth || (nowMonth == destMonth && nowDay < destDay)) {
                // 因为月份上有所欠缺是靠年的零头来填补，年少算1年
                positiveYear = positiveYear - 1;
            }

            // 当前日期上一个月 总天数
            Calendar prevMonth = (Calendar) current.clone();
            prevMonth.add(Calendar.MONTH, -1);
            // Taking the max with destDay means (destMonthDays - destDay) is never negative, even
            // when the target's day is past the end of the previous month.
            int destMonthDays = Math.max(prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH), destDay);

            // The borrowed days use the length of the month before today's month, or the target's
            // day when that month is shorter. For today in March 2024, that month has 29 days.
            if (nowMonth < destMonth) {
                positiveMonth = (12 - destMonth) + nowMonth;
                if (nowDay < destDay) {
                    // 1、按照日期算，月份少1月，日期向前借了一月
                    positiveMonth--;
                    positiveDay = (destMonthDays - destDay) + nowDay;
                } else {
                    // 2、按照日期算，日期自然减
                    positiveDay = nowDay - destDay;
                }
            } else if (nowMonth > destMonth) {
                positiveMonth = nowMonth - destMonth;
                if (nowDay < destDay) {
                    // 3、按照日期算，月份少1月，日期向前借了一月
                    positiveMonth--;
                    positiveDay = (destMonthDays - destDay) + nowDay;
                } else {
                    // 4、按照日期算，日期自然减
                    positiveDay = nowDay - destDay;
                }
            } else {
                if (nowDay < destDay) {
                    // 5、按照日期算，月份需要借1月，日期向前借了一月
                    positiveMonth = (12 - destMonth + nowMonth) - 1;
                    positiveDay = (destMonthDays - destDay) + nowDay;
                } else {
                    // 6、按照日期算，日期自然减
                    positiveDay = nowDay - destDay;
                }
            }

        }
        // The localized year, month and day parts are joined with nothing between them, and any
        // zero part is left out.
        StringBuilder dateValue = new StringBuilder();

        if (positiveYear > 0) {
            dateValue.append(String.format(
                    adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentYear_Plain"),
                    positiveYear));
        }
        if (positiveMonth > 0) {
            dateValue.append(String.format(
                    adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentMonth_Plain"),
                    positiveMonth));
        }
        if (positiveDay > 0) {
            dateValue.append(String.format(
                    adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentDay_Plain"),
                    positiveDay));
        }

        // 如果全为0，就显示0前多少天
        if (dateValue.toString().isEmpty()) {
            dateValue.append(String.format(
                    adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentDay_Plain"), 0));
        }

        return dateValue.toString();
    }

    /**
     * <计算后xx天>
     *
     * @return
     */
    private long calculateAfterDay(Date nextDate) {
        // The mirror of calculateBeforeDay: days from today until nextDate, negative if nextDate
        // is already past. One Calendar is reused, so today's midnight is captured before setTime
        // replaces it.
        long millisOfDay = 24 * 60 * 60 * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long currTime = calendar.getTimeInMillis();
        calendar.setTime(nextDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long nextTime = calendar.getTimeInMillis();
        return (nextTime - currTime) / millisOfDay;
    }

    /**
     * Finds the first occurrence of the date's month and day on or after today, moving the year in
     * the chosen calendar. A date that falls on today is pushed a full year ahead. Otherwise years
     * are tried from the date's own year up to one past the current year. For the solar date
     * 2020-05-20 with today 2024-03-10, the years 2020 through 2023 land in the past and
     * 2024-05-20 is returned. A date two or more years ahead skips the loop and is returned
     * unchanged.
     */
    private Date calculateNextDate(Date recentTime, String calendarType) {
        Date currentTime = new Date();

        boolean lunar = calendarType == null || !calendarType.equals("1") ? false : true;

        int recentYear, currentYear;
        if (lunar) {
            recentYear = ChineseCalendarUtils.getLunarYear(recentTime);
            currentYear = ChineseCalendarUtils.getLunarYear(currentTime);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(recentTime);
            recentYear = cal.get(Calendar.YEAR);
            cal.setTime(currentTime);
            currentYear = cal.get(Calendar.YEAR);
        }

        // 复位为起始时间
        Date realDate = recentTime;

        // 同一天，取下一年
        if (DateUtils.isSameDay(recentTime, currentTime)) {
            // The same-day case returns without the loop, so today's own anniversary is reported
            // as next year's.
            recentYear = recentYear + 1;
            if (lunar) {
                // 农历类型日期直接变更年份
                realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, recentYear);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(realDate);
                // Adding the year difference lets Calendar adjust an out-of-range day. Feb 29
                // moved into a non-leap year becomes Feb 28.
                cal.add(Calendar.YEAR, recentYear - cal.get(Calendar.YEAR));
                realDate = cal.getTime();
            }
            return realDate;
        }

        long millisOfDay = 24 * 60 * 60 * 1000;
        // 不同天，逐年循环至当前年后两年
        while (recentYear < (currentYear + 2)) {
            // Each pass restarts from the original date, so the year shifts from earlier passes
            // don't pile up.
            realDate = recentTime;
            // 1、农历变更年份
            if (lunar) {
                // 农历类型日期，直接变更年份
                realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, recentYear);
            }
            // 2、公历变更年份
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(realDate);
                cal.add(Calendar.YEAR, recentYear - cal.get(Calendar.YEAR));
                realDate = cal.getTime();
            }

            // Both values count local calendar days, shifted by the default time zone offset.
            long day = (realDate.getTime() + TimeZone.getDefault().getOffset(realDate.getTime())) / millisOfDay;
            long nowMillis = System.currentTimeMillis();
            long currDay = (nowMillis + TimeZone.getDefault().getOffset(nowMillis)) / millisOfDay;

            // 如果变更时间在当日或以后则说明已经取到
            if (day - currDay >= 0) {
                return realDate;
            }
            // 否则就是当前年份应该增大一年继续取数
            recentYear = recentYear + 1;
        }
        return realDate;
    }

    /**
     * 判断_year是否为闰年
     *
     * @param _year
     * @return
     */
    private boolean isLeapYear(int _year) {
        // The Gregorian rule: 2024 and 2000 are leap years, but 1900 is not.
        return ((_year % 4 == 0) && ((_year % 100 != 0) || (_year % 400 == 0)));
    }

    /**
     * 获取图片宽度
     *
     * @return 图片宽度
     */
    public int getImageWidth() {
        // The size of the first image piece, or 0 when no piece has been added yet.
        return (getImagePieces() != null && !getImagePieces().isEmpty())
                ? getImagePieces().get(0).getPiece().getWidth() : 0;
    }

    /**
     * 获取图片高度
     *
     * @return 图片高度
     */
    public int getImageHeight() {
        return (getImagePieces() != null && !getImagePieces().isEmpty())
                ? getImagePieces().get(0).getPiece().getHeight() : 0;
    }

    /**
     * 分割线
     *
     * @param stroke
     * @param color
     *
     * @return
     */
    private JPanel createSplitLine(int stroke, Color color) {
        JPanel split = new JPanel();
        split.setBackground(color);
        // The width of 10 is only a placeholder, since CardLayout assigns the real width. The
        // height equals stroke.
        split.setPreferredSize(new Dimension(10, stroke));
        return split;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The white rounded panel is filled after the superclass has painted, so it is drawn over
        // that output.
        super.paintComponent(g);
        if (backgroundImage != null) {
            int imgWidth = backgroundImage.getWidth();
            int width = getWidth();
            int height = getHeight();
            // This centers the panel on the background image's width rather than the panel's. A
            // 400-wide panel with a 360-wide image gives a gap of 20, so the rounded rectangle
            // starts at 20 + borderPadding.x.
            int gap = (width - imgWidth) / 2;

            // 绘制背景圆角矩形
            int roundX = gap + borderPadding.x;
            int roundY = borderPadding.y;
            // Width comes from the image width, but height comes from the panel height, so the
            // rounded panel stretches vertically with the component.
            int roundWidth = imgWidth - borderPadding.x - borderPadding.width;
            int roundHeight = height - borderPadding.y - borderPadding.height;
            RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(roundX, roundY, roundWidth, roundHeight, 20,
                    20);

            // The caller's color is saved and restored around the fill helper so later painting
            // keeps the color it expects.
            Color color = g.getColor();
            OriPainter.fillAreaWithSingleColor(g, roundedRectangle, Color.WHITE);
            g.setColor(color);
        }
    }

    /**
     * <分布方式>
     */
    public class CardLayout extends DefaultLayoutManager {

        /**
         * Stacks the three children top to bottom inside both paddings: title, then divider, then
         * rows. The title's bounds are set first because the divider and rows are placed relative
         * to it.
         */
        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();

            // 标题
            int titleX = borderPadding.x + contentPadding.x;
            int titleY = borderPadding.y + contentPadding.y;
            int titleWidth = width - borderPadding.x - borderPadding.width - contentPadding.x - contentPadding.width;
            int titleHeight = 2 * adapterUtil.getStringH(bigFont);
            titleLabel.setBounds(titleX, titleY, titleWidth, titleHeight);

            // 分割线
            line.setBounds(titleLabel.getX(),
                    titleLabel.getY() + titleLabel.getHeight() + space * 2,
                    titleLabel.getWidth(),
                    line.getPreferredSize().height);

            // 内容
            int mapX = titleLabel.getX();
            // The rows start five spaces below the divider and extend down to the bottom insets.
            // With a SPACING of 4 and a big-font line height of 20, the divider sits at y 88 and
            // the rows start at y 109.
            int mapY = line.getY() + line.getPreferredSize().height + 5 * space;
            int mapWidth = titleWidth;
            int mapHeight = height - mapY - borderPadding.height - contentPadding.height;
            mapLabel.setBounds(mapX, mapY, mapWidth, mapHeight);
        }

    }
}
