/*
 * Draws a festival timeline: a centred line naming today's festival, a countdown line to the next
 * festival, a thick horizontal time axis, and up to eight festival nodes placed evenly above the
 * axis, with their dates and lunar days below it. Callers push data in through setFestivals,
 * setTodayFestival and setRecentFestival. paint then draws everything from those fields. While
 * drawing the nodes, it records the first and last festival shown. The previous and next page
 * buttons read those two festivals to fetch 150 days of festivals before or after them, and feed
 * the result back through setFestivals, which repaints.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timeview.TFFestivalRenderPro;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORoundButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

/**
 * Registers itself as the mouse listener of both page buttons, so mouseClicked tells them apart by
 * comparing the event source.
 */
public class TimeFlowFestivalPanel extends JPanel implements MouseListener {

    UIAdapterUtil adapter;

    Font mFont;
    BufferedImage mImgTitleBarBack;
    BufferedImage[] mImgPrePages;
    BufferedImage[] mImgNextPages;
    BufferedImage[] mImgFestivals;

    ORoundButton mBtnPrePage;
    ORoundButton mBtnNextPage;

    /**
     * Left end of the axis and centre of the previous-page button; posStartY is also the axis's
     * vertical position.
     */
    int posStartX;
    int posStartY;

    int posEndY;
    int posEndX;

    public static enum UpdateType {
        NEXT_PAGE, PRE_PAGE
    };

    /**
     * An empty name hides the matching notice line, so the notices are skipped until the setters
     * run.
     */
    String mRecentFestivalName = "";
    String mToadyFestivalName = "";
    /**
     * Days until the recent festival, as computed by setRecentFestival; -1 until then.
     */
    int mRestDays = -1;

    List<TimeFlowFestivals> mFestivals;
    private List<OTimeAreaINode> mFtvNodes;
    private Font festivalFont;
    private Color festivalFontColor;
    private Font lunarFont;
    private Color lunarFontColor;
    private Font solarFont;
    private Color solarFontColor;
    private Color lineColor;
    private int timeAxisLineWidth = 10;
    /**
     * Both are written during painting by drawFestivalNodes and read by mouseClicked, so paging
     * does nothing until at least one paint has drawn a non-empty list.
     */
    private TimeFlowFestivals mLastFestival;
    private TimeFlowFestivals mFirstFestival;
    private TFFestivalRenderPro renderPro;

    /**
     * The order matters: addButtons reads getHeight/getWidth, so setSize must come first, and it
     * sizes the buttons from images that loadRes loads.
     */
    public TimeFlowFestivalPanel(Dimension size) {
        super();
        setSize(size);
        setOpaque(true);
        setLayout(null);

        loadRes();

        addButtons();

        mFestivals = new ArrayList<TimeFlowFestivals>();
        mFtvNodes = new ArrayList<OTimeAreaINode>();
    }

    /**
     * Copies into the panel's own list, so later changes to the caller's list are not seen; null
     * just empties the panel.
     */
    public void setFestivals(List<TimeFlowFestivals> festivals) {
        mFestivals.clear();
        if (festivals != null)
            mFestivals.addAll(festivals);
        repaint();
    }

    /**
     * A null argument keeps the previous name. This setter does not repaint.
     */
    public void setTodayFestival(String today) {
        if (today != null)
            mToadyFestivalName = today;
    }

    /**
     * Integer division truncates toward zero before the +1. For example, a festival 36 hours ahead
     * gives 129,600,000 / 86,400,000 = 1, which shows as 2 days. A date 10 hours in the past
     * truncates to 0 and shows 1.
     */
    public void setRecentFestival(TimeFlowFestivals tff) {
        if (tff == null)
            return;
        mRecentFestivalName = tff.getName();
        mRestDays = (int) ((tff.getDate().getTime() - new Date()
                .getTime()) / (24 * 60 * 60 * 1000)) + 1;
    }

    /**
     * Index 0 of the page images is the enabled look and index 1 the disabled look. Only index 0
     * is ever set as a button icon here.
     */
    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        mFont = adapter.getGlobalFont("SMALL_FONT");

        mImgTitleBarBack = (BufferedImage) adapter
                .getLocalImage(String
                        .format("/timeflow/content/festivals/TitleBarBack.png"));

        mImgPrePages = new BufferedImage[2];
        mImgNextPages = new BufferedImage[2];
        // Backgrounds by kind: 0 for non-western, 1 for western, 2 for the one festival matched by
        // name in drawNodeEx.
        mImgFestivals = new BufferedImage[3];

        mImgFestivals[0] = (BufferedImage) adapter
                .getLocalImage(String
                        .format("/timeflow/content/festivals/ChinaDay.png"));
        mImgFestivals[1] = (BufferedImage) adapter
                .getLocalImage(String
                        .format("/timeflow/content/festivals/WestDay.png"));
        mImgFestivals[2] = (BufferedImage) adapter
                .getLocalImage(String
                        .format("/timeflow/content/festivals/dordeniaDay.png"));
        mImgPrePages[0] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/festivals/PrePage_Enable.png");
        mImgPrePages[1] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/festivals/PrePage_Unable.png");
        mImgNextPages[0] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/festivals/NextPage_Enable.png");
        mImgNextPages[1] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/festivals/NextPage_Unable.png");
    }

    private void addButtons() {
        posStartX = adapter.getLocalBaseSize("TIME_FESTIVALS_WIDTH_DIFF");
        // The axis sits a fixed configured distance above the bottom edge of the panel, at the
        // size given in the constructor.
        posStartY = getHeight() - adapter.getLocalBaseSize("TIME_FESTIVALS_HEIGHT_DIFF");
        posEndY = posStartY;
        posEndX = getWidth() - adapter.getLocalBaseSize("TIME_FESTIVALS_HEIGHT_DIFF");

        mBtnNextPage = new ORoundButton();
        mBtnPrePage = new ORoundButton();

        mBtnPrePage.setIcon(mImgPrePages[0]);
        mBtnNextPage.setIcon(mImgNextPages[0]);

        mBtnPrePage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        mBtnNextPage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Centres the previous-page button on the left end of the axis. Its width is also used for
        // the vertical offset.
        mBtnPrePage.setBounds(posStartX - mImgPrePages[0].getWidth() / 2, posStartY
                - mImgPrePages[0].getWidth() / 2, mImgPrePages[0].getWidth(),
                mImgPrePages[0].getHeight());
        // The next-page button starts at the axis's right end and is not centred on it.
        mBtnNextPage.setBounds(posEndX, posEndY - mImgPrePages[0].getWidth() / 2,
                mImgNextPages[0].getWidth(), mImgNextPages[0].getHeight());

        mBtnPrePage.addMouseListener(this);
        mBtnNextPage.addMouseListener(this);

        add(mBtnNextPage);
        add(mBtnPrePage);
    }

	/**
	 * Everything is repainted from scratch on white. The buttons are drawn last via paintChildren,
	 * so they sit on top of the axis and nodes.
	 */
	@Override
    public void paint(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        drawNoticeMessageToday(g);
        drawNoticeMessageNext(g);
        drawTimeAxis(g);
        drawFestivalNodes(g);
        super.paintChildren(g);

    }

    /**
     * Wraps each festival in a TFFestivalNode so the renderer can place and draw it.
     */
    private void loadTFFestivalNodes() {
        mFtvNodes.clear();
        for (TimeFlowFestivals tff : mFestivals) {
            TFFestivalNode node = new TFFestivalNode();
            node.setFestivals(tff);
            mFtvNodes.add(node);
        }
    }

    /**
     * Lazily creates one renderer shared by every node, whichever node is passed. Its value is the
     * top edge of the axis line: posStartY minus half the stroke width.
     */
    public TFFestivalRenderPro getRender(TFFestivalNode node) {
        if (renderPro == null)
            renderPro = new TFFestivalRenderPro(posStartY - timeAxisLineWidth / 2);
        return renderPro;
    }

    /**
     * Renderer-based counterpart to drawFestivalNodes. It uses the same eight-slot layout and
     * first/last bookkeeping, but a fixed 70-pixel gap instead of the configured one.
     */
    private void drawFestivalNodesEx(Graphics g) {
        if (mFestivals.size() <= 0) // No festivals
            return;

        // Init local variables
        loadTFFestivalNodes();

        int stepX = (posEndX - posStartX) / 9;
        int stepY = 70 + mImgFestivals[0].getHeight();

        int posX = posStartX;
        int posY = posStartY - stepY;

        // No more than 8 festivals could display
        int max = 8;
        for (OTimeAreaINode node : mFtvNodes) {

            // Find the first festival date
            if (max == 8)
                mFirstFestival = ((TFFestivalNode) node).getFestivals();
            if (max-- <= 0)
                break;

            // Find the last festival date
            if (max == 0)
                mLastFestival = ((TFFestivalNode) node).getFestivals();
            // Draw nodes
            posX += stepX;
            node.setLocation(posX, posY);
            getRender((TFFestivalNode) node).draw(node, (Graphics2D) g, true);
        }
        if (max > 0) // Festivals are less than 8
            mLastFestival = mFestivals.get(mFestivals.size() - 1);
    }

    /**
     * Lays out at most eight nodes at posStartX + k*stepX for k = 1..8. Dividing the span by 9
     * leaves one step free at each end. For example, a 900-pixel span gives stepX 100 and nodes
     * 100..800 pixels right of the axis start.
     */
    private void drawFestivalNodes(Graphics g) {
        if (mFestivals.size() <= 0) // No festivals
            return;

        // Init local variables

        festivalFont = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        lunarFont = adapter.getGlobalFont("SMALL_FONT");

        int stepX = (posEndX - posStartX) / 9;
        int stepY = adapter.getLocalBaseSize("TIME_FESTIVALS_CONTENT_DIFF")
                + mImgFestivals[0].getHeight();

        int posX = posStartX;
        int posY = posStartY - stepY;

        // No more than 8 festivals could display
        int max = 8;
        for (TimeFlowFestivals tff : mFestivals) {
            // Find the first festival date
            if (max == 8)
                mFirstFestival = tff;
            // max counts the slots left. The first festival is taken while max is still 8. The
            // eighth festival drops max to 0 and becomes the last. A ninth finds max at 0 and
            // breaks.
            if (max-- <= 0)
                break;

            // Find the last festival date
            if (max == 0)
                mLastFestival = tff;

            // Draw nodes
            setNodeFontAndColor(tff);
            posX += stepX;
            drawNodeEx(g, tff, posX, posY);
            drawLine(g, posX, posY + mImgFestivals[0].getHeight());
        }
        // With fewer than eight festivals the loop never reaches max 0; for example, three
        // festivals leave max at 5. In that case the list's final element is the last one shown.
        if (max > 0) // Festivals are less than 8
            mLastFestival = mFestivals.get(mFestivals.size() - 1);
    }

    /**
     * Each call replaces the fonts chosen at the top of drawFestivalNodes, so nodes are drawn in
     * SMALL_FONT. Only the festival text and line colours depend on whether the festival is
     * western.
     */
    private void setNodeFontAndColor(TimeFlowFestivals tts) {
        festivalFont = adapter.getGlobalFont("SMALL_FONT");
        lunarFont = adapter.getGlobalFont("SMALL_FONT");

        solarFont = adapter.getGlobalFont("SMALL_FONT");

        if (tts.getIsWest()) {
            festivalFontColor = new Color(19, 118, 196);
            lineColor = new Color(90, 181, 254);
        } else {
            festivalFontColor = new Color(190, 20, 0);
            lineColor = new Color(238, 129, 13);
        }

        lunarFontColor = new Color(170, 20, 0);
        solarFontColor = new Color(19, 118, 196);
    }

    /**
     * Any exception, such as a null name or date, is printed and stops drawing the rest of that
     * node only. The other nodes still draw.
     */
    private void drawNodeEx(Graphics g, TimeFlowFestivals tff, int x, int y) {
        try {
            Graphics2D gtd = (Graphics2D) g;

            // Draw back ground image
            BufferedImage _image = (tff.getIsWest().booleanValue()) ? mImgFestivals[1]
                    : mImgFestivals[0];
            // The localized festival name picks the third background, overriding the
            // western/non-western choice.
            if (tff.getName().equals(adapter.getLocalString("TimeFlow_Festivals_dordeniaFestival"))) {
                _image = mImgFestivals[2];
            }

            gtd.drawImage(_image, x - _image.getWidth() / 2, y, null);

            // Draw title, one line per name when several festivals share the day
            String nodeTitle = tff.getName() == null ? "" : tff.getName();
            // Names joined by "、" become separate lines. Line i is drawn 4/5 of a line height
            // higher than line i-1, so extra names stack upward above the image.
            String[] titles = nodeTitle.split("、");

            int _x = 0;
            int _y = 0;

            gtd.setFont(festivalFont);
            gtd.setColor(festivalFontColor);

            for (int i = 0; i < titles.length; i++) {
                _x = x - g.getFontMetrics(this.festivalFont).stringWidth(titles[i]) / 2;
                _y = y
                        - g.getFontMetrics(this.festivalFont).getHeight()
                        / 2
                        - g.getFontMetrics().getHeight() * 4 / 5 * i;
                gtd.drawString(titles[i], _x, _y);
            }

            // Draw solar
            String strSolar = new SimpleDateFormat("MM/dd").format(tff.getDate());
            _x = x - g.getFontMetrics(solarFont).stringWidth(strSolar) / 2;
            // Below the axis: the solar date on the first text line, the lunar day on the second,
            // and the year on the third for 1 January only.
            _y = posStartY + timeAxisLineWidth + g.getFontMetrics(solarFont).getHeight();
            gtd.setFont(solarFont);
            gtd.setColor(solarFontColor);
            gtd.drawString(strSolar, _x, _y);

            // Draw lunar
            String temp = tff.getChineseDate();
            // Takes the last two characters of the lunar date string. A shorter string throws,
            // which the catch block below absorbs.
            String ss = temp.substring(temp.length() - 2, temp.length());
            _x = x - g.getFontMetrics(lunarFont).stringWidth(strSolar) / 3;
            _y = posStartY + timeAxisLineWidth + g.getFontMetrics(lunarFont).getHeight() * 2;
            Font lunarFont_temp = lunarFont.deriveFont(lunarFont.getSize() - 1f);
            gtd.setFont(lunarFont_temp);
            gtd.setColor(lunarFontColor);
            gtd.drawString(ss, _x, _y);
            // Show the year under New Year's Day
            if (strSolar.equals("01/01")) {
                String strYear = new SimpleDateFormat("yyyy").format(tff.getDate());
                _x = x - g.getFontMetrics(solarFont).stringWidth(strSolar) / 2;
                _y = posStartY + timeAxisLineWidth + g.getFontMetrics(solarFont).getHeight() * 3;
                gtd.setFont(solarFont);
                gtd.setColor(solarFontColor);
                gtd.drawString(strYear, _x, _y);
            }

        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
    }

    private void drawNode(Graphics g, TimeFlowFestivals tff, int x, int y) {
        try {
            Graphics2D gtd = (Graphics2D) g;

            // Draw back ground image
            BufferedImage _image = (tff.getIsWest().booleanValue()) ? mImgFestivals[1]
                    : mImgFestivals[0];
            gtd.drawImage(_image, x - _image.getWidth() / 2, y, null);

            // Draw title
            int _x = x - g.getFontMetrics(this.lunarFont).stringWidth(tff.getChineseDate()) / 2;
            int _y = y - g.getFontMetrics(this.lunarFont).getHeight() / 2;
            gtd.setFont(lunarFont);
            gtd.setColor(lunarFontColor);
            gtd.drawString(tff.getChineseDate(), _x, _y);

            _x = x - g.getFontMetrics(this.festivalFont).stringWidth(tff.getName()) / 2;
            _y -= g.getFontMetrics(this.lunarFont).getHeight();

            gtd.setFont(festivalFont);
            gtd.setColor(festivalFontColor);
            gtd.drawString(tff.getName(), _x, _y);

        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
    }

    /**
     * A 4-on, 2-off dashed line from the bottom of the node image down to 5 pixels above the axis
     * centre. The stroke and colour stay set on g after the call.
     */
    private void drawLine(Graphics g, int x, int y) {
        Graphics2D gtd = (Graphics2D) g;

        // Draw dashed line
        float[] arr = new float[] { 4, 2 };
        Stroke lineStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 1, arr, 0);
        gtd.setStroke(lineStroke);
        gtd.setColor(lineColor);

        gtd.drawLine(x, y, x, posStartY - 5);
    }

    private void drawTitleBar(Graphics g) {
        try {
            Graphics2D gtd = (Graphics2D) g;
            gtd.drawImage(mImgTitleBarBack, 0, 0, getWidth(),
                    mImgTitleBarBack.getHeight(), null);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Builds the message from five localized or computed pieces, but draws them one by one so the
     * name and day count appear red. The day count is 2 points larger. The centring uses the width
     * at the base font size, so the real line is slightly wider than the centred one.
     */
    private void drawNoticeMessageNext(Graphics g) {
        if (mRecentFestivalName == null || mRecentFestivalName.equalsIgnoreCase(""))
            return;

        String noticeMsg1 = adapter.getLocalString("TimeFlow_Info_Festival_NoticeMsg");
        String noticeMsg2_name = mRecentFestivalName;
        String noticeMsg3 = adapter.getLocalString("TimeFlow_Info_Festival_Rest");
        String noticeMsg4_days = String.valueOf(mRestDays);
        String noticeMsg5 = adapter.getLocalString("TimeFlow_Info_Festival_Day");

        String msgAll = noticeMsg1 + noticeMsg2_name + noticeMsg3 + noticeMsg4_days
                + noticeMsg5;

        Graphics2D gtd = (Graphics2D) g;

        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        gtd.setFont(font);
        gtd.setColor(Color.BLACK);

        int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(msgAll) / 2;
        int posY = getHeight() / 3;

        gtd.drawString(noticeMsg1, posX, posY);

        gtd.setColor(Color.RED);
        posX += gtd.getFontMetrics(font).stringWidth(noticeMsg1);
        gtd.drawString(noticeMsg2_name, posX, posY);
        gtd.setColor(Color.BLACK);
        posX += gtd.getFontMetrics(font).stringWidth(noticeMsg2_name);
        gtd.drawString(noticeMsg3, posX, posY);
        gtd.setColor(Color.RED);
        gtd.setFont(font.deriveFont(font.getSize() + 2f));
        posX += gtd.getFontMetrics(font).stringWidth(noticeMsg3);
        gtd.drawString(noticeMsg4_days, posX, posY);
        gtd.setFont(font.deriveFont((float) font.getSize()));
        gtd.setColor(Color.BLACK);
        // Advances by the width at the enlarged size, matching how the day count was actually
        // drawn.
        posX += gtd.getFontMetrics(font.deriveFont(font.getSize() + 2f)).stringWidth(noticeMsg4_days);

        gtd.drawString(noticeMsg5, posX, posY);

    }

    /**
     * Drawn two line heights above the countdown line, which sits at one third of the panel
     * height.
     */
    private void drawNoticeMessageToday(Graphics g) {
        if (mToadyFestivalName == null || mToadyFestivalName.equalsIgnoreCase(""))
            return;

        String noticeMsg1 = adapter.getLocalString("TimeFlow_Info_Festival_Today");
        String noticeMsg2_name = " " + mToadyFestivalName;

        String msgAll = noticeMsg1 + noticeMsg2_name;

        Graphics2D gtd = (Graphics2D) g;

        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        gtd.setFont(font);
        gtd.setColor(Color.BLACK);

        int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(msgAll) / 2;
        int posY = getHeight() / 3 - gtd.getFontMetrics(font).getHeight() * 2;

        gtd.drawString(msgAll, posX, posY);

        gtd.setColor(Color.BLACK);

    }

    /**
     * Sets a stroke as wide as timeAxisLineWidth. Both node text and dashed-line end points are
     * offset from posStartY by this width.
     */
    private void drawTimeAxis(Graphics gtd) {
        Graphics2D g2D = (Graphics2D) gtd;

        // Draw line
        g2D.setStroke(new BasicStroke(timeAxisLineWidth));
        g2D.setColor(adapter.getGlobalColor("LIGHT_BLUE"));
        g2D.drawLine(posStartX, posStartY, posEndX, posEndY);
    }

    /**
     * Pages relative to the festivals painted last, not to the full list set by the caller.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == mBtnPrePage) {
            updateFestivalPanel(mFirstFestival, mLastFestival, UpdateType.PRE_PAGE);
        } else if (e.getSource() == mBtnNextPage) {
            updateFestivalPanel(mFirstFestival, mLastFestival, UpdateType.NEXT_PAGE);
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
    }

    /**
     * Calendar is lenient by default, so setting the day of month past its range rolls into later
     * months. For example, 20 January + 150 becomes day 170 of January, which is 19 June in a
     * non-leap year. The previous-page case rolls back the same way with a negative day.
     */
    private void updateFestivalPanel(TimeFlowFestivals first,
            TimeFlowFestivals last, UpdateType type) {
        if (first == null || last == null)
            return;
        Calendar calendar = Calendar.getInstance();
        if (type.equals(UpdateType.NEXT_PAGE)) {
            // Find the festivals of the next 150 days
            calendar.setTime(last.getDate());

            int day = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.set(Calendar.DAY_OF_MONTH, day + 150);

            Date end = calendar.getTime();

            List<TimeFlowFestivals> days = TimeFlowServiceUtils.getTimeFlowFestivals(
                    last.getDate(), end);
            doUpdateFestivals(days, UpdateType.NEXT_PAGE);

        } else {
            // Find the festivals of the previous 150 days
                calendar.setTime(first.getDate());
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                calendar.set(Calendar.DAY_OF_MONTH, day - 150);

                Date start = calendar.getTime();

                List<TimeFlowFestivals> days = TimeFlowServiceUtils.getTimeFlowFestivals(
                        start, first.getDate());
                doUpdateFestivals(days, UpdateType.PRE_PAGE);
        }

    }

    /**
     * Results are dropped while the panel is hidden. Otherwise they replace the list, and the
     * repaint from setFestivals recomputes the first and last festivals for the next click.
     */
    private void doUpdateFestivals(List<TimeFlowFestivals> days,
            UpdateType type) {
    	if (!isVisible()) {
    		return;
    	}
        TimeFlowFestivalPanel tp = this;

        if (tp == null)
            return;

        if (type == UpdateType.PRE_PAGE) {
            List<TimeFlowFestivals> newDays = new ArrayList<TimeFlowFestivals>();
            // For the previous page, keeps the eight festivals closest to the old first festival.
            // For example, 11 results keep indices 3 through 10. The next page passes everything
            // and relies on the drawing limit of eight.
            if (days.size() > 8) // previous festivals are more than 8
                // keep only the last 8
                for (int i = days.size() - 8; i < days.size(); i++)
                    newDays.add(days.get(i));
            // Update festival panel
            if (days.size() > 8)
                tp.setFestivals(newDays);
            else
                tp.setFestivals(days);
        } else {
            tp.setFestivals(days);
        }
    }

}
