/*
 * Static helpers for the time flow client, grouped around cards. They create and convert card
 * nodes, translate between an info snippet or card and a "userid_cardid" subject id, do day and
 * month arithmetic, and read the scale and filter properties. They also open login, alert and
 * confirm frames, dispatch deletions by action type, crop round images and format card text. The
 * class keeps no state besides the email pattern constant; lookups go through TimeFlowServiceUtils
 * with SQL conditions assembled here, and the current user comes from CloudUserManageService. The
 * subject ids built by getSubjectIdByInfoSnippet and getSubjectIdByTimeCard are the form that
 * getTimeFlowISBySubjectId splits back apart.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.constant.TimeFlowConstants.ActionType;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.coobird.thumbnailator.Thumbnails;

public class TimeFlowUtils {

    /**
     * Group 1 is the display text before an angle-bracketed part holding either a mail address or
     * a nine-digit number; getPersonName uses it to strip that part from one sender entry.
     */
    private static final String EMAIL_PATTERN = "([^<]*)<(\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*|[0-9]{9})>";

    /**
     * 生成新的 TimeFlowISNode 对象
     *
     * @return
     */
    public static TimeFlowISNode createTimeFlowISNode() {
        // A fresh node starts now and ends one hour later, with fixed type, source and calendar
        // values.
        TimeFlowISNode node = new TimeFlowISNode();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        node.setStartDate(cal.getTime());
        // Adding one to HOUR_OF_DAY relies on the lenient Calendar to roll over, so a start at
        // 23:30 gives an end at 00:30 of the next day.
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
        node.setEndDate(cal.getTime());
        node.setTfisType(3);
        node.setSrcType(0);
        node.setSrcChannel("OriTimeFlow");
        node.setCalendarType("0");
        node.setSource("0");
        return node;
    }

    /**
     * 获取提前提醒时长类型
     *
     * @return 类型
     */
    public static List<String> getBeforeTimeLenType() {
        List<String> ret = new ArrayList<String>();

        OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();

        return ret;
    }

    /**
     * 获取时间卡片的title，主要是为了设置生日类型的title
     *
     * @param title
     * @return
     */
    public static String getTimeFlowISTitle(String infocat, String title, int type) {
        // A null title becomes "" so the suffix can still be appended.
        String nodeTitle = title == null ? "" : title;

        // Short-circuit means infocat is only read when type is 1, so it may be null for other
        // types but not then. The suffix is added for [2002] or [1580], not for [2011], which
        // isContainBirthday also accepts.
        if (type == 1 && (infocat.contains("[2002]") || infocat.contains( "[1580]"))) {
            nodeTitle += UIAdapterUtil.getInstance().getLocalString("TimeFlow_Birthday_Rename_Suffix");
        }

        return nodeTitle;
    }

    /**
     * 将 TimeFlowIS数据结构 转换为 TimeFlowISNode数据结构
     *
     * @param isList
     * @return
     */
    public static List<TimeFlowISNode> convertTimeFlowISToNode(List<TimeFlowIS> isList) {
        // A null input gives an empty list, never null.
        List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();

        if (isList != null) {
            for (TimeFlowIS ical : isList) {
                // Each node takes the IS id as its id and the card id as tfId, with priority fixed
                // at "1" and dragging turned off.
                TimeFlowISNode node = new TimeFlowISNode();
                node.setId(ical.getIsid());
                node.setTfId(ical.getId());
                node.setCid(ical.getTpid());
                node.setTitle(ical.getTitle());
                node.setStartDate(ical.getStarttime());
                node.setEndDate(ical.getEndtime());
                node.setPriority("1");
                node.setCategories(ical.getInfocat());
                node.setAddress(ical.getLabeladdress());
                node.setSrcType(ical.getSrcType());
                node.setSrcChannel(ical.getSrcChannel());
                node.setSource(ical.getSource());
                // Anchor and display type are only set for past anchors; other nodes keep the
                // node's defaults.
                if (ical.isIsPastAnchor()) {
                    node.setAnchor(true);
                }

                if (ical.isIsPastAnchor()) {
                    node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
                }

                node.setTfisType(ical.getType());

                node.setDraggable(false);
                node.setCalendarType(ical.getCalendarType());
                nodes.add(node);
            }
        }

        return nodes;
    }

    /**
     * 根据颗粒度时间获取所对应的星期
     *
     * @param datetime
     * @return
     */
    public static String dateToWeek(Date datetime) {
        // A null date means the current day.
        if (datetime == null) datetime = new Date();
        String[] weekDays = {UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Sunday"),
                            UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Monday"),
                            UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Tuesday"),
                            UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Wednesday"),
                            UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Thursday"),
                            UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Friday"),
                            UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Saturday")};

        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the array,
        // which starts at Sunday: a Monday gives 1.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }

        return weekDays[w];
    }

    /**
     * @param keyword
     * @return
     */
    public static List<UseRecordView> searchUserecords(final String keyword) {
        // Any exception, from the service call, the cast to JSONArray or a null keyword, makes the
        // method return null rather than a list.
        try {
            JSONObject Info = new JSONObject();

            // Records are grouped by info id and sender, keeping the latest label time of each
            // group.
            Info.put("fields", "infoid, max(labeltime) as labeltime, fromperson");
            // The keyword is escaped for a LIKE pattern with '/' as escape character, matching the
            // escape clause in the condition.
            String handledKeyword = DataStoreUtil.sqlEscapeLikeSelect( keyword );

            // The LIKE matches anywhere in the whole sender text, mail parts included; the loop
            // below narrows this to display names.
            final String condition = "sharechannel!='微信' and sharechannel!='QQ' and fromperson like '%" + handledKeyword + "%' "
                                                                    + " escape '/' "
                                                                    + " group by infoid, fromperson";
            Info.put("condition", condition);
            List<UseRecordView> recordViews = ((JSONArray)Service.execute("OriExplorerService.lookUserecords", Info, true)).getList();

            if (recordViews != null && !recordViews.isEmpty()) {
                Iterator<UseRecordView> it = recordViews.iterator();

                while (it.hasNext()) {
                    UseRecordView useRecordView = it.next();
                    String fromPerson = useRecordView.getFromPerson();

                    // Rows with a null or empty sender are kept unchanged, because removal only
                    // happens inside the branch below.
                    boolean needRemove = true;
                    if (fromPerson != null && !fromPerson.isEmpty()) {
                        List<String> retPersons = new ArrayList<>();

                        // Senders are separated by ';'. Each entry is reduced to its display name
                        // and compared case-insensitively with the raw keyword, so a row whose
                        // match lay only in an address is dropped. With two entries, one matching
                        // by name and one only by address, just the first is kept.
                        String[] persons = fromPerson.split(";");

                        for (String person : persons) {
                            String personName = getPersonName(person);

                            if (personName.toLowerCase().contains(keyword.toLowerCase())) {
                                retPersons.add(personName);
                                needRemove = false;
                            }
                        }

                        if (needRemove) {
                            it.remove();
                        } else {
                            // The sender text is rewritten to hold only the matching names, joined
                            // with ';'.
                            if (!retPersons.isEmpty())
                                useRecordView.setFromPerson(Utils.changeListToString(retPersons, "", ";"));
                        }
                    }
                }
            }

            return recordViews;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; a null value
     * turns into the text "null".
     */
    private static String escapeSqlValue(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    private static String getPersonName(String person) {
        // find() searches anywhere in the entry; without a match the entry comes back whole, so a
        // plain name passes through unchanged.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(person);

        if (matcher.find())
            return matcher.group(1);

        return person;
    }


    /**
     * 判断 InfoSnippet对象 或 TimeFlowIS对象 是否拥有 属于日历卡片 的分类标签（根据infocat分类的ID来判断）
     *
     * @param path
     * @return
     */
    public static boolean isContainBirthday(String path) {
        // True when the path holds any of [2002], [2011] or [1580]; a null path gives false.
        boolean retVal = false;

        if (path != null && (path.contains("[2002]") || path.contains("[2011]") || path.contains("[1580]"))) {
            return true;
        }

        return retVal;
    }

    public static TimeFlowInfo getTimeFlowInfoByInfoSnippet(InfoSnippet infoSnippet) {
        return null;
    }

    /**
     * 根据信息卡片InfoSnippet获取关联的时间卡片的唯一标识
     * id = [创建该时间卡片的用户id] + "_" + [时间卡片的id]
     * 当出现ExplorerCard和TimeCard相互关联时，使用此标识id
     *
     * @param
     * @return
     */
    public static String getSubjectIdByInfoSnippet(InfoSnippet info) {

        // A null snippet gives null. The main struct must be present, since its infocat is read
        // without a check.
        if (info != null) {
            String infocat = (String) info.getMainstruct().get("infocat");
            List<TimeFlowIS> timecards = null;

            // Both tests look for the bare id text rather than the bracketed form. "2005" is
            // checked first, so an infocat containing both picks the type 3 main card.
            if (infocat != null && infocat.contains("2005")) {
                timecards = TimeFlowServiceUtils.getTimeFlowISByCondition("type = 3 and isid='"
                        + escapeSqlValue(info.getId()) + "' and ismaincard = 1");
            } else if (infocat != null && infocat.contains("2003")) {
                timecards = TimeFlowServiceUtils.getTimeFlowISByCondition("type = 1 and isid='"
                        + escapeSqlValue(info.getId()) + "' and ismaincard = 1");
            }

            if (timecards != null && !timecards.isEmpty()) {
                // Only the first main card found is used. The user part comes from the card's
                // origin userid when set, else from the signed-in user; with neither, null comes
                // back. Origin userid "u1" and card id "42" give "u1_42".
                JSONObject origin = timecards.get(0).getOrigin();
                if (origin != null && origin.optString("userid") != null && !origin.optString("userid").isEmpty()) {
                    return origin.optString("userid") + "_" + timecards.get(0).getId();
                } else {
                    DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                    if (cloudUser != null) {
                        return cloudUser.getUserId() + "_" + timecards.get(0).getId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据时间卡片获取时间卡片的唯一标识
     * id = [创建该时间卡片的用户id] + "_" + [该时间卡片的id]
     *
     * 注：
     * id: TimeFlowIS的ID（即tfId）必须为MainCard
     * isId: 只允许IS保存的id，不允许实际tfId
     *
     * @param
     * @return
     */
    public static String getSubjectIdByTimeCard(TimeFlowIS timecard) {
        if (timecard != null) {
            // Same user choice as for snippets: the origin userid if non-empty, else the signed-in
            // user.
            JSONObject origin = timecard.getOrigin();

            if (origin != null && origin.optString("userid") != null && !origin.optString("userid").isEmpty()) {
                // A main card supplies its own id; any other card is replaced by the main card
                // sharing its pipsid, and null comes back if none is found.
                if (timecard.isIsMainCard()) {
                    return origin.optString("userid") + "_" + timecard.getId();
                } else {
                    List<TimeFlowIS> cards = TimeFlowServiceUtils.getTimeFlowISByCondition("pipsid ='"
                            + escapeSqlValue(timecard.getPipsid()) + "' and ismaincard = 1");

                    if (cards != null && !cards.isEmpty()) {
                        return origin.optString("userid") + "_" + cards.get(0).getId();
                    }

                }
            } else {
                DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();

                if (cloudUser != null) {
                    if (timecard.isIsMainCard()) {
                        return cloudUser.getUserId() + "_" + timecard.getId();
                    } else {
                        List<TimeFlowIS> cards = TimeFlowServiceUtils.getTimeFlowISByCondition("pipsid ='"
                                + escapeSqlValue(timecard.getPipsid()) + "' and ismaincard = 1");

                        if (cards != null && !cards.isEmpty()) {
                            return cloudUser.getUserId() + "_" + cards.get(0).getId();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据关联的时间卡片的唯一标识 获取 时间卡片
     *
     * @param subjectId
     * @return
     */
    public static TimeFlowIS getTimeFlowISBySubjectId(String subjectId) {
        if (subjectId != null) {
            // The id must split into exactly two parts, so a user or card part holding '_' gives
            // null. "u1_" also gives null, because split drops the trailing empty part.
            String[] subjectArr = subjectId.split("_");
            if (subjectArr.length != 2) return null;

            // Only the card part is used for the lookup; the user part plays no role here.
            String dataId = subjectArr[1];
            return TimeFlowServiceUtils.getTimeFlowISById(dataId);
        }
        return null;
    }

    /**
     * 联系人是否存在
     *
     * @param key key值
     * @return boolean
     */
    public static boolean isContactsExist(String key) {
        // True when at least one contact matches the key.
        List<ContactsContact> contacts = OISEditorProcessor.getContactsByCydowid(key);
        if (contacts != null && !contacts.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 获取圆形切图
     *
     * @param img
     * @param size
     * @return
     */
    public static BufferedImage cutCycleImage(BufferedImage img, int size) {
        // img must not be null. The image is scaled so its shorter side equals size, keeping
        // proportions: 200x100 with size 50 becomes 100x50.
        int srcW = img.getWidth();
        int srcH = img.getHeight();
        int srcR = Math.min(srcW, srcH);

        if (srcR != size) {
            // If scaling fails, the unscaled image is used and is still drawn centred on the
            // square.
            try {
                img = Thumbnails.of(img).size(srcW * size / srcR, srcH * size / srcR)
                        .asBufferedImage();
            } catch (IOException e) {
            }
        }
        // Sizes are read again because scaling changed them.
        srcW = img.getWidth();
        srcH = img.getHeight();

        // A rounded rectangle whose arcs equal its side is a circle; subtracting it from the
        // square leaves only the four corners.
        RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, size, size, size,
                                                                    size);

        Area clear = new Area(new Rectangle(0, 0, size, size));
        clear.subtract(new Area(rectangle2D));

        BufferedImage srcCycle = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = srcCycle.createGraphics();
        // The image is drawn centred, so the overflow of the longer side falls outside the canvas:
        // for 100x50 in a 50 square, x is 25 - 50 = -25.
        g.drawImage(img, (size / 2 - srcW / 2), (size / 2 - srcH / 2), null);
        // The Clear composite makes the filled corners fully transparent, leaving a round image on
        // the ARGB canvas.
        g.setComposite(AlphaComposite.Clear);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(clear);
        g.dispose();

        return srcCycle;
    }

    /**
     * 根据ID获取TimeFlowIS的主卡片Id
     *
     * @param id
     * @return 主卡片id
     */
    public static String getMainCardIdById(String id) {
        // A main card gives back the same id; otherwise the main card sharing its pipsid is looked
        // up. Null comes back when either the id or that main card is not found.
        TimeFlowIS timeFlowIS = TimeFlowServiceUtils.getTimeFlowISById(id);
        if (timeFlowIS != null) {
            if (timeFlowIS.isIsMainCard()) {
                return id;
            } else {
                List<TimeFlowIS> list = TimeFlowServiceUtils.getTimeFlowISByCondition("pipsid = '"
                        + escapeSqlValue(timeFlowIS.getPipsid()) + "' and ismaincard = 1");
                if (list != null && !list.isEmpty()) {
                    return list.get(0).getId();
                }
            }
        }

        return null;
    }

    /**
     * 根据value转化颗粒度
     */
    public static TimeGranularity transValueToTimeGranular(String scale) {
        // Inverse of transTimeGranularToValue. A null or unknown value gives null, which
        // getScaleProperty turns into WEEK.
        if (scale != null) {
            if (scale.equals("timescale_day")) {
                return TimeGranularity.DAY;
            } else if (scale.equals("timescale_week")) {
                return TimeGranularity.WEEK;
            } else if (scale.equals("timescale_month")) {
                return TimeGranularity.MONTH;
            } else if (scale.equals("timescale_year")) {
                return TimeGranularity.YEAR;
            }
        }

        return null;
    }

    /**
     * 根据颗粒度转化value
     */
    public static String transTimeGranularToValue(TimeGranularity granular) {
        // Any granularity other than these four, or null, gives null.
        if (granular == TimeGranularity.DAY) {
            return "timescale_day";
        } else if (granular == TimeGranularity.WEEK) {
            return "timescale_week";
        } else if (granular == TimeGranularity.MONTH) {
            return "timescale_month";
        } else if (granular == TimeGranularity.YEAR) {
            return "timescale_year";
        }

        return null;
    }

    /**
     * 00:00:00.000 of the day of date.
     */
    public static Date getBeginOfDay(Date date) {
        // Uses the default time zone; date must not be null.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * 23:59:59.999 of the day of date.
     */
    public static Date getEndOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Callers can use this as an inclusive upper bound, since every instant of the same day is
        // at or before it.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    public static boolean isSameDay(Date d1, Date d2) {
        // Compares by start of day in the default time zone, so 00:00 and 23:59 of one day count
        // as the same.
        return getBeginOfDay(d1).equals(getBeginOfDay(d2));
    }

    public static boolean isThisYear(Date date) {
        // The current year is read before the calendar is moved to date.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.setTime(date);
        return cal.get(Calendar.YEAR) == year;
    }

    /**
     * The start of the first day of the month of date.
     */
    public static Date getFirstDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        // Clearing the time first makes the result midnight: the 17th at 15:20 gives the 1st at
        // 00:00.
        cal.setTime(getBeginOfDay(date));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * The end of the last day of the month of date.
     */
    public static Date getLastDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getEndOfDay(date));
        // getActualMaximum follows the month of date, so a February gives the 28th or the 29th, at
        // 23:59:59.999.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }
    /** Whether a user is signed in. */
    public static boolean isLogin() {
        return CloudUserManageService.getInstance().getCurrentUser() != null;
    }

    /** Opens the sign-in frame, locking the desktop until it closes. */
    public static void showLoginRegisterFrame(OBaseFrame parentFrame) {
        LoginRegisterFrame loginFrame = new LoginRegisterFrame();
        loginFrame.setLockSystem(true);
        loginFrame.open();
    }

    /** True when a user is signed in; otherwise the sign-in frame opens and false comes back. */
    public static boolean checkUser(OBaseFrame parentFrame) {
        // Callers should stop their action on false; the login frame is already open by then.
        if (!isLogin()) {
            showLoginRegisterFrame(parentFrame);
            return false;
        }
        return true;
    }

    /** Whether the node's info is open in an editor (the time flow's or the explorer's). */
    public static boolean checkEditing(com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode node) {
        // This node is the view.vo TimeFlowISNode, not the comp one used above. A node without an
        // id never counts as editing; both caches are looked up by the node id.
        return node != null && node.getId() != null && (TimeFlowCacheManager.hasEditor(node.getId())
                || OISEditorCache.getISEditorFromCache(node.getId()) != null);
    }

    /** A warning locked onto the time flow's frame. */
    public static OAlertFrame showAlertFrame(String msg, OBaseFrame parentFrame) {
        // The frame is opened before lockFrame ties it to the parent; a null parent leaves it
        // unlocked.
        OAlertFrame alert = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                TimeFlowConstants.FRAME_CLASS, msg, OConfirmFrame.ConfirmType.WARN);
        alert.open();
        if (parentFrame != null) {
            alert.lockFrame(parentFrame);
        }
        return alert;
    }

    /** A yes/no question locked onto the frame; the caller adds its action to the yes button. */
    public static OConfirmFrame showConfirmFrame(String msg, String title, OBaseFrame parentFrame) {
        // Opened and then locked like the alert; the caller reads the answer from the returned
        // frame.
        OConfirmFrame confirm = new OConfirmFrame(title, TimeFlowConstants.FRAME_CLASS, msg,
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
        confirm.open();
        if (parentFrame != null) {
            confirm.lockFrame(parentFrame);
        }
        return confirm;
    }

    /** The delete question's foot: how long the recycle bin keeps it, or the VIP offer of the bin. */
    public static void setDelConfirmTip(OConfirmFrame confirmFrame) {
        // The ability check decides both the tip text and whether the extra bottom panel is built.
        boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
        confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
        if (!canAccessRecycleBin) {
            LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());
        }
    }

    /**
     * Deletes cards of an info: All the info with all its cards, One the cards given, OneAndAfter the
     * given card and the later ones of its series, Completed the series' completed cards.
     */
    public static void deleteByActionType(String isid, String pipsid, List<String> ids, ActionType actionType,
            String operid, boolean sync) {
        // Nothing happens without an isid or an action type.
        if (isid == null || actionType == null) {
            return;
        }
        switch (actionType) {
        // operid and sync are only passed on for All.
        case All:
            TimeFlowServiceUtils.setCardInfoDeleted(isid, operid, sync);
            break;
        case One:
            TimeFlowServiceUtils.setCardDeleted(isid, pipsid, ids);
            break;
        case OneAndAfter:
            // ids must not be null here. Every given id is kept; only the first one's card sets
            // the start threshold.
            List<String> later = new ArrayList<String>(ids);
            // If the list is empty, or the first card is missing or has no start, only the given
            // ids are deleted.
            TimeCard first = ids.isEmpty() ? null : TimeFlowServiceUtils.getTimeCardById(ids.get(0));
            if (first != null && first.getStart() != null) {
                // Adds cards of the same info and series starting at or after that threshold,
                // skipping ids already listed. A null pipsid becomes the text "null" in the
                // condition.
                List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("isid='" + isid.replace("'", "''")
                        + "' and pipsid='" + String.valueOf(pipsid).replace("'", "''") + "' and starttime>='"
                        + DataStoreUtil.getStringFromDate(first.getStart()) + "'");
                if (cards != null) {
                    for (TimeCard card : cards) {
                        if (!later.contains(card.getId())) {
                            later.add(card.getId());
                        }
                    }
                }
            }
            TimeFlowServiceUtils.setCardDeleted(isid, pipsid, later);
            break;
        case Completed:
            TimeFlowServiceUtils.setCompletedCardDeleted(isid, pipsid);
            break;
        }
    }

    /** Whether, of the cards (the ones taken away marked deleted), some stay for the action. */
    public static boolean hasCard(List<TimeCard> cards, ActionType actionType) {
        // A null list means no card remains.
        if (cards == null) {
            return false;
        }
        // The first card not skipped decides. Deleted cards are skipped, except under OneAndAfter,
        // where one met before any remaining card gives false; under Completed, completed cards
        // are skipped too. Completed with [completed, open] gives true at the second card;
        // OneAndAfter with [deleted, open] gives false.
        for (TimeCard card : cards) {
            if (Boolean.TRUE.equals(card.getDeleted())) {
                if (actionType == ActionType.OneAndAfter) {
                    return false;
                }
                continue;
            }
            if (actionType == ActionType.Completed && Boolean.TRUE.equals(card.getCompleted())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /** A to-do that repeats. */
    public static boolean isCycleTodo(com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode node) {
        // A cycle id of 1 does not count as repeating here, and the node must also be a to-do by
        // its categories.
        return node != null && node.getCycleInfo() != null && node.getCycleInfo().getCycleId() != 1
                && TimeFlowUtil.isTodo(node.getCategories());
    }

    /** The node id at the end of a path such as "[1][2005][1046]". */
    public static String getNodeIdByPath(String path) {
        // A path yielding no nodes gives null.
        List<String> nodes = TimeFlowUtil.getInfocatNodes(path);
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /** The filter (TimeFlowConstants.FILTER_*) a card of the infocat falls under; 0 for none. */
    public static int getFilterType(String infocat) {
        // The checks run in this order and the first match wins, so an infocat that is both a
        // to-do and a lesson counts as a to-do.
        if (TimeFlowUtil.checkTodo(infocat)) {
            return TimeFlowConstants.FILTER_TODO;
        } else if (TimeFlowUtil.checkLesson(infocat)) {
            return TimeFlowConstants.FILTER_LESSON;
        } else if (TimeFlowUtil.checkActivityPlan(infocat)) {
            return TimeFlowConstants.FILTER_ACTIVITYPLAN;
        } else if (TimeFlowUtil.checkNotice(infocat)) {
            return TimeFlowConstants.FILTER_NOTICE;
        } else if (TimeFlowUtil.checkAccountData(infocat)) {
            return TimeFlowConstants.FILTER_ACCOUNTDATA;
        } else if (TimeFlowUtil.checkBirthDay(infocat)) {
            return TimeFlowConstants.FILTER_BIRTHDAY;
        } else if (TimeFlowUtil.checkMemorialDay(infocat)) {
            return TimeFlowConstants.FILTER_MEMORIAL;
        }
        return 0;
    }

    /** Whether the filters (the kinds switched off) hide the card. */
    public static boolean isShowCardFiltered(TimeCard card, List<Integer> filters) {
        // filters holds the kinds switched off, so true means hidden. A card of no kind (0) is
        // hidden only when 0 is in the list.
        return filters != null && card != null && filters.contains(getFilterType(card.getInfocat()));
    }

    /**
     * Same test for nodes, with the kind read from their categories.
     */
    public static boolean isShowNodeFiltered(com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode node,
            List<Integer> filters) {
        return filters != null && node != null && filters.contains(getFilterType(node.getCategories()));
    }

    /** Whether the festivals are switched off. */
    public static boolean isFilterFestival(List<Integer> filters) {
        // Festivals are kept apart from the seven card kinds that isFilterCard checks.
        return filters != null && filters.contains(TimeFlowConstants.FILTER_FESTIVALS);
    }

    /** Whether every kind of card is switched off (only festivals may show). */
    public static boolean isFilterCard(List<Integer> filters) {
        if (filters == null) {
            return false;
        }
        // All seven kinds must be in the list; festivals do not count. A null list gives false.
        int[] kinds = { TimeFlowConstants.FILTER_TODO, TimeFlowConstants.FILTER_MEMORIAL, TimeFlowConstants.FILTER_BIRTHDAY,
                TimeFlowConstants.FILTER_LESSON, TimeFlowConstants.FILTER_ACTIVITYPLAN, TimeFlowConstants.FILTER_NOTICE,
                TimeFlowConstants.FILTER_ACCOUNTDATA };
        for (int kind : kinds) {
            if (!filters.contains(kind)) {
                return false;
            }
        }
        return true;
    }

    /** The scale the user left the time flow in (property "timescale"); a week at first. */
    public static TimeGranularity getScaleProperty() {
        AppProperty property = TimeFlowServiceUtils.getProperty("timescale");
        // A missing property or unknown value falls back to WEEK.
        TimeGranularity granular = property == null ? null : transValueToTimeGranular(property.getProValue());
        return granular == null ? TimeGranularity.WEEK : granular;
    }

    /** The kinds switched off (property "filter", "1,4,7"); none at first. */
    public static List<Integer> getFiltersProperty() {
        // Parts are trimmed and kept only when all digits: " 1, x,4" gives [1, 4]. A run of digits
        // too large for an int makes Integer.valueOf throw NumberFormatException.
        List<Integer> filters = new ArrayList<Integer>();
        AppProperty property = TimeFlowServiceUtils.getProperty("filter");
        if (property != null && property.getProValue() != null) {
            for (String part : property.getProValue().split(",")) {
                if (part.trim().matches("\\d+")) {
                    filters.add(Integer.valueOf(part.trim()));
                }
            }
        }
        return filters;
    }

    /**
     * Orders list rows (nodes or merged node groups, by their first node) by "start_asc", "start_desc"
     * or "update_desc".
     */
    @SuppressWarnings("rawtypes")
    public static Comparator createComparator(final String key) {
        // The comparator closes over key; a null key sorts ascending by start date.
        return new Comparator<Object>() {
            // A node array stands for its first node; an empty array or any other object has no
            // date.
            private Date dateOf(Object o) {
                com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode node = null;
                if (o instanceof com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode[]) {
                    com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode[] nodes = (com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode[]) o;
                    node = nodes.length > 0 ? nodes[0] : null;
                } else if (o instanceof com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode) {
                    node = (com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode) o;
                }
                if (node == null) {
                    return null;
                }
                // Keys starting with "update" compare update times; all others compare start
                // dates.
                return key != null && key.startsWith("update") ? node.getUpdateTime() : node.getStartDate();
            }

            @Override
            public int compare(Object a, Object b) {
                Date da = dateOf(a);
                Date db = dateOf(b);
                // Missing dates sort before present ones. When key ends with "desc" the whole
                // result is negated, which also moves them to the end: "start_desc" puts the
                // latest start first.
                int c = da == null ? (db == null ? 0 : -1) : (db == null ? 1 : da.compareTo(db));
                return key != null && key.endsWith("desc") ? -c : c;
            }
        };
    }

    /** A card's time as the report writes it: with the time of day (type 0), the day alone (1), or nothing. */
    public static String getTimeFormat(Date date, Integer timeType) {
        // A null date, a null type or TIME_NONE gives "".
        if (date == null || timeType == null || timeType == TimeFlowConstants.TIME_NONE) {
            return "";
        }
        // A new SimpleDateFormat is made per call. Any other non-null type besides TIME_ALL and
        // TIME_NONE gets the date alone.
        return new SimpleDateFormat(timeType == TimeFlowConstants.TIME_ALL ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(date);
    }

    /** In which week of its course (counted from the course's first day) a lesson card falls, from 1. */
    public static int calcWeekOfLessonCard(TimeCard card) {
        // The info start is preferred, falling back to the card's own start, which then gives week
        // 1. Missing dates give 0, which getWeekOfLessonFormat turns into "".
        Date first = card.getInfoStart() != null ? card.getInfoStart() : card.getStart();
        if (first == null || card.getStart() == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(getBeginOfDay(first));
        // Moves back to the first day of the start's week, following the default locale's first
        // day of week.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        // Counts whole days from that week start. With weeks from Monday, a course starting
        // Wednesday and a card on the following Monday give 7 days, so week 2.
        long days = (getBeginOfDay(card.getStart()).getTime() - c.getTimeInMillis()) / 86400000L;
        return (int) (days / 7) + 1;
    }

    /** A lesson's periods, "1-2" as "第1-2节". */
    public static String getSectionFormat(String section) {
        // A null or blank section gives ""; otherwise it fills the localized format.
        if (section == null || section.trim().isEmpty()) {
            return "";
        }
        return String.format(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Lesson_Section_Format"), section);
    }

    /** A lesson's week, 3 as "(第3周)"; nothing for 0. */
    public static String getWeekOfLessonFormat(int week) {
        // Zero or negative weeks give "", matching calcWeekOfLessonCard's 0 for missing dates.
        if (week <= 0) {
            return "";
        }
        return String.format(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Lesson_Week_Format"), week);
    }

    /**
     * Delegates to the three-argument version, with the same rule on a null infocat.
     */
    public static String getTimeFlowISTitle(String id, String infocat, String title, int type) {
        return getTimeFlowISTitle(infocat, title, type);
    }

    /** A to-do shared by someone shows that person's name before its title. */
    public static String getShowTodoTitle(String shareName, String title, Graphics2D gtd, boolean hover, boolean bold) {
        // A null or blank share name gives the title alone; otherwise the result is the trimmed
        // name, a full-width colon, then the title.
        return shareName == null || shareName.trim().isEmpty() ? title : shareName.trim() + "\uff1a" + title;
    }

    public static String[] getNodeIds(String fullpathList) {
        return com.dordenia.app.contacts.main.search.ContactsSearchHelper.getNodeIds(fullpathList);
    }

    /** The card's own colour (color1, or color2 once completed) where set, else the type's default. */
    public static int getColorIndex(JSONObject color, String infocat, int type, Boolean completed) {
        // color2 applies to completed cards and color1 otherwise. A value of 0, a missing key or a
        // null color counts as unset, so the type's default is used: {"color1":5} on an open card
        // gives 5.
        int index = color == null ? 0 : color.optInt(Boolean.TRUE.equals(completed) ? "color2" : "color1", 0);
        return index != 0 ? index : TimeFlowCacheManager.getDefaultColor(infocat, type);
    }

    /** The cycle fields of a snippet as the cycle editor reads them (cycleid, cycletype, cycleendtime); null without a cycle. */
    public static JSONObject getCycleJson(InfoSnippet info) {
        // Null without a snippet, main struct or cycle_type.
        if (info == null || info.getMainstruct() == null || info.getMainstruct().get("cycle_type") == null) return null;
        // cycle_type is split at '-'. The first part must be an integer and becomes cycleid; a
        // second part becomes selection. "3" gives cycleid 3 and selection "".
        String[] arr = String.valueOf(info.getMainstruct().get("cycle_type")).split("-");
        Object unit = info.getMainstruct().get("cycle_unit"), freq = info.getMainstruct().get("cycle_frequency");
        Object end = info.getMainstruct().get("cycle_endtime");
        JSONObject sub = new JSONObject();
        // A missing unit or frequency becomes 0.
        sub.put("type", unit == null ? 0 : unit);
        sub.put("frequency", freq == null ? 0 : freq);
        sub.put("selection", arr.length > 1 ? arr[1] : "");
        JSONObject cycle = new JSONObject();
        cycle.put("cycleid", Integer.parseInt(arr[0]));
        cycle.put("cycletype", sub);
        // The end time is stored as epoch milliseconds: 0 when absent or not a Date.
        cycle.put("cycleendtime", end instanceof Date ? ((Date) end).getTime() : 0L);
        return cycle;
    }

    /** The days of the week, Monday ("1") to Sunday ("7"), as a ComboxRemindEditor takes them. */
    public static HashMap<String, Object> createWeekIndexOptions() {
        ArrayList<String> option = new ArrayList<>(), code = new ArrayList<>();
        // The label key uses i % 7, so Monday to Saturday use 1 to 6 and Sunday uses 0, while the
        // codes run "1" to "7". The two lists stay aligned index by index.
        for (int i = 1; i <= 7; i++) {
            option.add(UIAdapterUtil.getInstance().getLocalString("TimeFlow_DayOfWeek_" + (i % 7)));
            code.add(String.valueOf(i));
        }
        HashMap<String, Object> options = new HashMap<>();
        options.put("option", option);
        options.put("optioncode", code);
        return options;
    }
}
