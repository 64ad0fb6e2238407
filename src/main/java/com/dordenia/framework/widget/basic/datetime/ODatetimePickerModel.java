/*
 * Holds the state behind a date, time or date-time picker: the current Date, optional start and
 * end bounds, the fonts, colors and sizes read from UIAdapterUtil, and the blocks that carry
 * bounds plus hover, pressed and selected flags. The constructor picks a panel size from the style
 * and body font. initModel then derives spacing, and makeBlocks builds the month arrows, a weekday
 * header row, a 42-cell day grid, and the year and month list cells. setStartEndDate and jumpYear
 * both end in resetDate, which clamps the date into the bounds, re-labels the existing blocks in
 * place and records hour and minute strings. Selections live in a five-slot array shared by
 * setSelectBlock and getSelectBlock, and listeners hear of changes through OBaseModel's
 * fireStateChanged.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.common.date.DateTimeTools;
import com.dordenia.framework.common.date.Festivals;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeListener;

/**
 * The block classes are non-static inner classes, so each block belongs to one model, and
 * BaseBlock's hover and pressed setters notify that model's listeners.
 */
public class ODatetimePickerModel extends OBaseModel {
    /**
     * Selects which blocks makeBlocks builds and which panel size keys the constructor reads.
     */
    public static enum DateTimePickerStyle {
        DATE,
        TIME,
        DATETIME
    };

    public static enum DateTimeFormat{
        HOUR24,
        HOUR12
    }

    /**
     * Tells ItemAreaBlock how to format its title and tells setSelectBlock which slot to use;
     * DAYHEADER is the weekday header row.
     */
    public static enum ItemBlockType {
        YEAR,
        MONTH,
        DAYHEADER,
        DAY,
        HOUR,
        MINITUE
    };

    /**
     * Inner class for change area panel
     *
     */
    public class ChangeAreaBlock extends BaseBlock {
        /**
         * False for the left arrow and true for the right one, as createOtherBlocks builds them.
         */
        private boolean isPlus;
        public ChangeAreaBlock(boolean isPlus) {
            super();
            this.isPlus=isPlus;
        }
        public boolean isIsPlus() {
            return isPlus;
        }

    }

    /**
     * Inner class for Item area panel which is union of Date List and day
     *
     */
    public class ItemAreaBlock extends BaseBlock {

        /**
         * type is assigned before formatTitle runs because formatTitle branches on it.
         */
        public ItemAreaBlock(ItemBlockType type, int number) {
            super();
            this.type=type;
            this.number=number;
            title=formatTitle(number);
        }
        /**
         * Renumbering also rebuilds the title, which is how resetDate re-labels the reused day
         * cells.
         */
        public void setNumber(int number){
            this.number=number;
            title=formatTitle(number);
        }

        public void setItemDate(Date dt){
            itemDate=dt;
        }
        public Date getItemDate(){
            return itemDate;
        }
        public int getNumber(){
            return number;
        }
        public String getTitle(){
            return title;
        }
        public ItemBlockType getType(){
            return type;
        }

        /**
         * DAY, HOUR and YEAR show the bare number. MINITUE pads the number to width two with a
         * space, so 5 becomes ": 5". MONTH appends the localized month suffix. The only other
         * type, DAYHEADER, treats the number as a weekday index.
         */
        private String formatTitle(int number){
            if(type.equals(ItemBlockType.DAY)||type.equals(ItemBlockType.HOUR)||type.equals(ItemBlockType.YEAR))
                return String.format("%d", number);
            else if(type.equals(ItemBlockType.MINITUE))
                return String.format(":%2d", number);
            else if(type.equals(ItemBlockType.MONTH))
                return String.format("%d"+UIAdapterUtil.getInstance().getGlobalString("Widget_DataTime_Month"), number);
            else
                return formatChWeek(number);

        }

        /**
         * Maps 0 to Sunday through 6 to Saturday, matching the Sunday-first day grid; any other
         * index yields an empty string.
         */
        private String formatChWeek(int ind){
            String ret="";
            switch (ind){
                case 0:
                    ret= UIAdapterUtil.getInstance().getGlobalString("Widget_Week_Sunday"); break;
                case 1:
                    ret= UIAdapterUtil.getInstance().getGlobalString("Widget_Week_Monday"); break;
                case 2:
                    ret= UIAdapterUtil.getInstance().getGlobalString("Widget_Week_Tuesday"); break;
                case 3:
                    ret=UIAdapterUtil.getInstance().getGlobalString("Widget_Week_Wednesday"); break;
                case 4:
                    ret=UIAdapterUtil.getInstance().getGlobalString("Widget_Week_Thursday"); break;
                case 5:
                    ret=UIAdapterUtil.getInstance().getGlobalString("Widget_Week_Friday"); break;
                case 6:
                    ret=UIAdapterUtil.getInstance().getGlobalString("Widget_Week_Saturday"); break;
            }
            return ret;
        }

        /**
         * Holds the Festivals result that resetDate looks up for the cell's date; it stays null
         * until the first resetDate.
         */
        public Object getAttached() {
            return attached;
        }

        public void setAttached(Object attached) {
            this.attached = attached;
        }

        public boolean isIsToday() {
            return isToday;
        }

        public void setIsToday(boolean isToday) {
            this.isToday = isToday;
        }
        /**
         * Column 0 to 6 in the day grid, taken from the cell's position in createOtherBlocks.
         */
        public int getWeekIndex() {
            return weekIndex;
        }

        public void setWeekIndex(int weekIndex) {
            this.weekIndex = weekIndex;
        }
        /**
         * number is the day of month for DAY cells and the weekday index for DAYHEADER cells; the
         * constructor and setNumber keep title in step with it.
         */
        private ItemBlockType type;
        String title;
        int number;
        private boolean isToday;
        private Date itemDate;
        private Object attached;
        private int weekIndex;

    }

    /**
     * Inner base class for all kinds of area blocks
     */
    public class BaseBlock {
        /**
         * Bounds start empty, so contains is false until setBlockBounds is called; getRect returns
         * this same Rectangle object.
         */
        private Rectangle rect=new Rectangle(0,0,0,0);
        private boolean hover=false;
        private boolean pressed=false;
        private boolean selected=false;
        private boolean visible= true;
        private boolean disabled=false;
        /**
         * active is false for day cells outside the shown month, while disabled marks cells
         * outside the start and end bounds; the two flags are set independently.
         */
        private boolean active=true;

        public void setBlockBounds(int x,int y,int width,int height){
            rect.setBounds(x,y,width,height);
        }
        public boolean isHover() {
            return hover;
        }
        /**
         * Hover and pressed changes notify the model's listeners at once; the selected, visible,
         * disabled and active setters fire nothing.
         */
        public void setHover(boolean hover) {
            this.hover = hover;
            fireStateChanged();
        }
        public boolean isPressed() {
            return pressed;
        }
        public void setPressed(boolean pressed) {
            this.pressed = pressed;
            fireStateChanged();
        }
        public boolean contains(Point pt){
            return this.rect.contains(pt);
        }
        public boolean isSelected() {
            return selected;
        }
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
        public boolean isVisible() {
            return visible;
        }
        public void setVisible(boolean visible) {
            this.visible = visible;
        }
        public boolean isDisabled() {
            return disabled;
        }
        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }
        public boolean isActive() {
            return active;
        }
        public void setActive(boolean active) {
            this.active = active;
        }
        public Rectangle getRect(){
            return rect;
        }
    }
    /**
     * initialize Model as a date picker for the current date
     */
    public ODatetimePickerModel(){
        // Defaults to a DATE picker on the current moment with one-minute steps.
        this(DateTimePickerStyle.DATE,new Date(), OTimePicker.MinuteInterval.One);
    }

    /**
     * initialize Model
     * @param style Which kind of datetime picker you want to use:Date,Time,DateTime
     * @param date Init Date/Time from outer
     * @param minuteInterval The minute interval
     */
    public ODatetimePickerModel(DateTimePickerStyle style,Date date, OTimePicker.MinuteInterval minuteInterval) {
        this.minuteInteval=minuteInterval;
        adapter=UIAdapterUtil.getInstance();
        // A null date falls back to now. Otherwise the caller's Date object itself is kept, not a
        // copy, so in-place updates from setDate and adjustToValidDate also change the caller's
        // object.
        if (date==null){
            date=new Date();
        }
        this.date=date;
        this.chooseType=style;
        curSelectedBlocks=new Object[5];
        panelSize=new Dimension(0,0);
        fntBig = adapter.getGlobalFont("BODY_FONT");
        fntSmall=adapter.getGlobalFont("DESCRIPTION_FONT");
        lunarFont=adapter.getGlobalFont("DATE_SMALL_FONT");
        // A body font above 18 points selects the big-font size keys; TIME uses its own keys,
        // while DATE and DATETIME read the same DEFAULT keys.
        if (style.equals(DateTimePickerStyle.DATE)){

            if(fntBig.getSize()>18){
                int x=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_BIG_FONT_WIDTH");
                int y=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_BIG_FONT_HEIGHT");
                panelSize.setSize(x,y);
            }else{
                int x=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_SMALL_FONT_WIDTH");
                int y=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_SMALL_FONT_HEIGHT");
                panelSize.setSize(x,y);
            }
        }else if (style.equals(DateTimePickerStyle.TIME)){
            if(fntBig.getSize()>18){
                int x=adapter.getGlobalBaseSize("DATEPICKER_TIME_BIG_FONT_WIDTH");
                int y=adapter.getGlobalBaseSize("DATEPICKER_TIME_BIG_FONT_HEIGHT");
                panelSize.setSize(x,y);
            }else{
                int x=adapter.getGlobalBaseSize("DATEPICKER_TIME_SMALL_FONT_WIDTH");
                int y=adapter.getGlobalBaseSize("DATEPICKER_TIME_SMALL_FONT_HEIGHT");
                panelSize.setSize(x,y);
            }
        }else{
            if(fntBig.getSize()>18){
                int x=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_BIG_FONT_WIDTH");
                int y=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_BIG_FONT_HEIGHT");
                panelSize.setSize(x,y);
            }else{
                int x=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_SMALL_FONT_WIDTH");
                int y=adapter.getGlobalBaseSize("DATEPICKER_DEFAULT_SMALL_FONT_HEIGHT");
                panelSize.setSize(x,y);
            }
        }

        // initModel needs the fonts and panelSize set above, because it derives the day block size
        // and heightList from them.
        initModel();
    }
    private void initModel(){

        fntColor =adapter.getGlobalColor("LIGHT_BLUE");

        // Uses the same 18-point threshold as the panel size, so blocks and panel switch between
        // big and small sizes together.
        if(fntBig.getSize()>18){
            int x=adapter.getGlobalBaseSize("DATEPICKER_BLOCK_BIG_FONT_WIDTH");
            int y=adapter.getGlobalBaseSize("DATEPICKER_BLOCK_BIG_FONT_HEIGHT");
            dayBlockSize=new Dimension(x,y);
        }else{
            int x=adapter.getGlobalBaseSize("DATEPICKER_BLOCK_SMALL_FONT_WIDTH");
            int y=adapter.getGlobalBaseSize("DATEPICKER_BLOCK_SMALL_FONT_HEIGHT");
            dayBlockSize=new Dimension(x,y);
        }

        itemNormalBackColor= adapter.getGlobalColor("WHITE");
        itemHoverBackColor= adapter.getGlobalColor("SOFT_BLUE");
        itemSelectedBackColor=adapter.getGlobalColor("LIGHT_BLUE");

        itemActiveTitleNormalColor=adapter.getGlobalColor("BLACK");
        itemActiveTitleHoverColor=adapter.getGlobalColor("LIGHT_BLUE");
        itemActiveTitleSelectedColor=adapter.getGlobalColor("BLACK");
        itemNonActiveTitleNormalColor=adapter.getGlobalColor("DATETIME_DISABLED_LIGHT_GRAY");
        itemNonActiveTitleHoverColor=adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        setItemIsTodayBackColor(adapter.getGlobalColor("DEEP_BLUE"));
        setItemIsTodayTitleColor(adapter.getGlobalColor("BACK_BLUE"));
        disabledColor =adapter.getGlobalColor("TEXT_LIGHT_GRAY");
        // space must be read before the offsets, which are multiples of it: a space of 4 gives
        // loffset 20, toffset 8 and blockspace 12.
        space=getAdapter().getGlobalBaseSize("SPACING");
        loffset=5*getSpace();
        toffset=2*getSpace();
        blockspace=3*getSpace();
        // The list is wide enough for a four-digit year plus the year suffix in SMALL_FONT, with
        // 6*space of padding.
        widthList =adapter.getStringW(adapter.getGlobalFont("SMALL_FONT"),"0000"+adapter.getGlobalString("Widget_DateTime_Year"))+6*space;
        // The list fills the panel height minus blockspace at the top and at the bottom.
        heightList = panelSize.height-blockspace*2;
        // Runs last because the block bounds use space, the offsets, dayBlockSize and panelSize
        // computed above.
        makeBlocks();

    }
    private void createYearBlocks(){
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        int year=cal.get(Calendar.YEAR);
        // The default 1901 to 2100 range narrows to a bound's year when that year lies inside the
        // range; a bound year outside the range never widens it.
        int minYear=getStartYear();
        int maxYear=getEndYear();

        //test max min
        if (getStartDate()!=null){
            Calendar c=Calendar.getInstance();
            c.setTime(getStartDate());
            int boundYear=c.get(Calendar.YEAR);
            if(getStartYear()<boundYear)
                minYear=boundYear;
        }
        if (getEndDate()!=null){
            Calendar c=Calendar.getInstance();
            c.setTime(getEndDate());
            int boundYear=c.get(Calendar.YEAR);
            if(getEndYear()>boundYear)
                maxYear=boundYear;
        }
        yearBlocks=new ArrayList<DateTimeItemListCell>();
        // One cell per year, inclusive of both ends: a 2000 to 2010 range gives 11 cells, each
        // numbered with its year and labeled with the year suffix.
        int size=maxYear-minYear+1;
        for(int i=0;i<size;i++){

            DateTimeItemListCell item=new DateTimeItemListCell(minYear+i+adapter.getGlobalString("Widget_DateTime_Year"),minYear+i);
            item.setIsHover(false);
            item.setIsSelected(false);
            item.setLineEnabled(false);
            item.setSelectEnabled(true);
            // The cell for the model's year becomes the YEAR selection.
            if(minYear+i==year){
                setSelectBlock(item, ItemBlockType.YEAR);
                item.setIsSelected(true);
            }
            getYearBlocks().add(item);
        }
    }

    private void resetYearBlocks(){
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        int year=cal.get(Calendar.YEAR);
        int minYear=getStartYear();
        int maxYear=getEndYear();

        //test max min
        if (getStartDate()!=null){
            Calendar c=Calendar.getInstance();
            c.setTime(getStartDate());
            int boundYear=c.get(Calendar.YEAR);
            if(getStartYear()<boundYear)
                minYear=boundYear;
        }
        if (getEndDate()!=null){
            Calendar c=Calendar.getInstance();
            c.setTime(getEndDate());
            int boundYear=c.get(Calendar.YEAR);
            if(getEndYear()>boundYear)
                maxYear=boundYear;
        }
        // When the first cell and the count still match the range, the existing cells are
        // renumbered and reselected in place; otherwise the list is replaced with new cells. The
        // first cell is read, so the list must already hold at least one cell.
        if((yearBlocks.get(0)).getNumber()==minYear&&yearBlocks.size()==maxYear-minYear+1){
            int i=minYear;
            for(DateTimeItemListCell item:yearBlocks){
                item.setNumber(i);
                item.setIsHover(false);
                item.setIsSelected(false);
                item.setSelectEnabled(true);
                if (i<minYear)
                    item.setSelectEnabled(false);
                if (i>maxYear)
                    item.setSelectEnabled(false);
                // The model's year is selected and kept enabled.
                if (i==year) {
                    setSelectBlock(item, ItemBlockType.YEAR);
                    item.setIsSelected(true);
                    item.setSelectEnabled(true);
                }
                i++;
            }
        }
        else{
            yearBlocks=new ArrayList<DateTimeItemListCell>();
            int size=maxYear-minYear+1;
            for(int i=0;i<size;i++){

                DateTimeItemListCell item=new DateTimeItemListCell(minYear+i+adapter.getGlobalString("Widget_DateTime_Year"),minYear+i);
                item.setIsHover(false);
                item.setIsSelected(false);
                item.setLineEnabled(false);
                item.setSelectEnabled(true);
                if(minYear+i==year){
                    setSelectBlock(item, ItemBlockType.YEAR);
                    item.setIsSelected(true);
                    item.setSelectEnabled(true);
                }
                getYearBlocks().add(item);
            }
        }
    }

    private void createMonthBlocks(){
        // d is a scratch copy of the model date, used to test each month of the same year.
        Date d=new Date();
        d.setTime(this.date.getTime());
        // first of the month, so setMonth cannot roll over into the next month
        d.setDate(1);
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        int m=cal.get(Calendar.MONTH);
        monthBlocks=new ArrayList<DateTimeItemListCell>();
        for(int i=0;i<12;i++){
            // Cells are numbered 0 to 11 like Calendar.MONTH but labeled 1 to 12 with the month
            // suffix.
            DateTimeItemListCell item=new DateTimeItemListCell(i+1+adapter.getGlobalString("Widget_DateTime_Month"),i);
            item.setIsSelected(false);
            d.setMonth(i);
            // A month is enabled when its first day lies within the bounds or when it shares year
            // and month with a bound, as isValidMonth decides.
            item.setSelectEnabled(isValidMonth(d));
            // The model's month is always enabled and recorded as the MONTH selection.
            if(i==m){
                setSelectBlock(item, ItemBlockType.MONTH);
                item.setIsSelected(true);
                item.setSelectEnabled(true);
            }
            getMonthBlocks().add(item);
        }
    }
    private void resetMonthBlocks(){
        Date d=new Date();
        d.setTime(this.date.getTime());
        // first of the month, so setMonth cannot roll over into the next month
        d.setDate(1);
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        int m=cal.get(Calendar.MONTH);

        int i=0;
        // Reuses the twelve cells from createMonthBlocks, so that method must have run first.
        for(DateTimeItemListCell item:monthBlocks){
            item.setNumber(i);
            item.setIsSelected(false);
            d.setMonth(i);
            item.setSelectEnabled(isValidMonth(d));
            if(i==m){
                setSelectBlock(item, ItemBlockType.MONTH);
                item.setIsSelected(true);
                item.setSelectEnabled(true);
            }
            i++;
        }
    }

    /**
     * No hour or minute cells are built; the model tracks only the selected hour and minute as
     * strings, set in resetHourBlocks and resetMinuteBlocks.
     */
    private void createHourBlocks(){
    }
    private void resetHourBlocks(){
        Date d=new Date();
        d.setTime(this.date.getTime());
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        // HOUR_OF_DAY gives 0 to 23, zero-padded to two digits, so 7 becomes "07", and the result
        // is stored as the HOUR selection.
        int h=cal.get(Calendar.HOUR_OF_DAY);
        int i=0;
        String value = h+"";
        if(h<10){
            value = "0"+h;
        }
        this.setSelectBlock(value, ItemBlockType.HOUR);
    }
    private void createMinuteBlocks(){
    }

    private void resetMinuteBlocks(){
        Date d=new Date();
        d.setTime(this.date.getTime());
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        // The minute is zero-padded the same way, so 5 becomes "05", and the result is stored as
        // the MINITUE selection.
        int m=cal.get(Calendar.MINUTE);
        int i=0;
        String value = m+"";
        if(m<10){
            value = "0"+m;
        }
        this.setSelectBlock(value, ItemBlockType.MINITUE);
    }


    public void setStartEndDate(Date start,Date end) {

        // Non-null bounds are copied, so the caller can change its own Date objects afterward
        // without moving the bounds.
        if (start!=null){
            setStartDate(new Date(start.getTime()));
        }else{
            // With no start, the bound is 1 January of startYear at 00:00:00, which is 1901-01-01
            // by default.
            Calendar cal=Calendar.getInstance();
            cal.set(Calendar.YEAR, startYear);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            startDate=cal.getTime();
        }

        if (end!=null){
            setEndDate(new Date(end.getTime()));
        }else{
            // With no end, 1 January of endYear+1 minus one day gives 31 December of endYear, then
            // the time is set to 23:59:59; the default is 2100-12-31 23:59:59.
            Calendar cal=Calendar.getInstance();
            cal.set(Calendar.YEAR, endYear+1);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DATE, 1);
            cal.add(Calendar.DATE, -1);
            cal.set(Calendar.HOUR_OF_DAY,23);
            cal.set(Calendar.MINUTE,59);
            cal.set(Calendar.SECOND,59);
            this.endDate=cal.getTime();
        }
        // Re-clamps the current date and refreshes every block against the new bounds.
        resetDate(this.date);
    }
    public void jumpYear(int year){
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        // Month, day and time are kept. Calendar is lenient, so 29 February moved to a non-leap
        // year becomes 1 March.
        cal.set(Calendar.YEAR, year);
        resetDate(cal.getTime());
    }
    /**
     * Copies the cell references, in list order, into a new array of the same length.
     */
    public DateTimeItemListCell[] listToArray(List<DateTimeItemListCell> blocks) {
        DateTimeItemListCell[] blockArray=new DateTimeItemListCell[blocks.size()];
        for(int i=0;i<blocks.size();i++){
            DateTimeItemListCell cell=blocks.get(i);
            blockArray[i]=cell;
        }
        return blockArray;
    }
    public void resetDate(Date date){
        // A null date is ignored and no change event fires.
        if(date==null)
            return;
        // A TIME picker has no day, year or month blocks, so only the hour and minute strings are
        // refreshed.
        if (chooseType.equals(DateTimePickerStyle.TIME)){
            // The caller's Date object is stored, and adjustToValidDate may then move it in place.
            this.date=date;
            adjustToValidDate();
            resetHourBlocks();
            resetMinuteBlocks();
            fireStateChanged();
            return;
        }

        this.date=date;
        adjustToValidDate();

        //reset left and right panel state
        lChangeBlock.setDisabled(!isValidLeft(getDate()));
        rChangeBlock.setDisabled(!isValidRight(getDate()));
        // Both resets read this.date, which is already clamped at this point.
        resetYearBlocks();
        resetMonthBlocks();

        Date d=new Date();
        Calendar cal=Calendar.getInstance();
        cal.setTime(getDate());
        int month=cal.get(Calendar.MONTH);
        int day=cal.get(Calendar.DATE);
        Calendar tmpCal=(Calendar)cal.clone();
        tmpCal.set(Calendar.DAY_OF_MONTH, 1);

        int dayOfWeek=tmpCal.get(Calendar.DAY_OF_WEEK)-1;

        // Sunday is 0. The grid starts on the Sunday before the 1st, a full week earlier when the
        // 1st is itself a Sunday; a month starting on a Wednesday gives 3 and backs up three days.
        int gap= dayOfWeek==0?-7:-dayOfWeek;
        tmpCal.add(Calendar.DAY_OF_MONTH, gap);

        Festivals festivals=null;

        // Walks the 7 header blocks and the 42 day blocks built by createOtherBlocks, skipping the
        // headers, so each day cell gets the next consecutive date.
        for (ItemAreaBlock item : dayBlocks) {
            // d starts each pass as a copy of the model date, so its year and time of day come
            // from the model.
            d.setTime(getDate().getTime());
            int year=d.getYear();

            if(!item.getType().equals(ItemBlockType.DAY))
                continue;
            int tmpDay=tmpCal.get(Calendar.DATE);
            int tmpMonth=tmpCal.get(Calendar.MONTH);

            item.setNumber(tmpDay);
            // The festival lookup runs for every day cell, including cells outside the shown
            // month, and its result is stored on the cell with setAttached.
            festivals=DateTimeTools.getInstance().fetchFestival(tmpCal.getTime());
            item.setAttached(festivals);
            item.setItemDate(tmpCal.getTime());

            item.setActive(true);
            // setHover and setPressed each fire a change event, so a single refresh notifies
            // listeners many times before the final fireStateChanged.
            item.setHover(false);
            item.setPressed(false);
            item.setIsToday(false);
            // Cells from the neighbouring months are marked inactive and are never selected here.
            if (month!=tmpMonth){
                item.setActive(false);

                if(this.getEndDate()!=null&&year==this.getEndDate().getYear() && tmpMonth==Calendar.DECEMBER && month==Calendar.JANUARY)
                    d.setYear(year - 1);
                if (this.getStartDate()!=null&&year==this.getStartDate().getYear() && tmpMonth==Calendar.JANUARY && month==Calendar.DECEMBER)
                    d.setYear(year+1);
            }else if (day==tmpDay){
                // The cell matching the model's day becomes the selected day, and setSelectBlock
                // clears the previously selected day.
                setSelectBlock(item, ItemBlockType.DAY);
            }
            // dayIsToday compares only against the model's year and month, so this month check
            // keeps neighbouring-month cells from being marked as today.
            if(month==tmpMonth && dayIsToday(tmpDay))
                item.setIsToday(true);
            else
                item.setIsToday(false);
            // first of the month, so setMonth cannot roll over into the next month
            d.setDate(1);
            d.setMonth(tmpMonth);
            d.setDate(tmpDay);

            // isValidDay also accepts a bound's own day, so the first and last allowed days stay
            // enabled even when the model's time of day lies outside the bounds.
            item.setDisabled(!isValidDay(d));

            // Stepping with Calendar keeps month and year rollovers correct across the whole grid.
            tmpCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // DATETIME also tracks the hour and minute strings; a plain DATE picker does not.
        if (chooseType.equals(DateTimePickerStyle.DATETIME)){

            resetHourBlocks();
            resetMinuteBlocks();
        }
        fireStateChanged();
    }


    /**
     * Clears hover on day cells only; a TIME picker has none, so nothing fires for it.
     */
    public void clearMouseHoverFlag(){
        if (!chooseType.equals(DateTimePickerStyle.TIME)){
            for (ItemAreaBlock item : dayBlocks) {
                if (!item.getType().equals(ItemBlockType.DAY))
                    continue;
                item.setHover(false);
            }
            fireStateChanged();
        }
    }

    /**
     * Called from initModel and from setChooseType. The day grid must exist before resetDate runs
     * for any style except TIME.
     */
    private void makeBlocks(){

        if (chooseType.equals(DateTimePickerStyle.DATE))
            createBlockForDatePicker();
        else if(chooseType.equals(DateTimePickerStyle.TIME))
            createBlockForTimePicker();
        else
            createBlockForDateTimePicker();
    }
    private void createBlockForDatePicker(){
        createOtherBlocks();
        createYearBlocks();
        createMonthBlocks();
    }
    private void createBlockForTimePicker(){
        createHourBlocks();
        createMinuteBlocks();
    }
    private void createBlockForDateTimePicker(){
        createOtherBlocks();
        createYearBlocks();
        createMonthBlocks();
        createHourBlocks();
        createMinuteBlocks();
    }
    /**
     * Lays out the left and right month arrows, then a row of seven weekday headers and a
     * six-by-seven day grid, appending all 49 blocks to dayBlocks with the headers first.
     */
    private void createOtherBlocks(){
        int x=getLoffset();
        int y=2*space;
        // The loffset value read above is replaced here. The left arrow starts at 4.5 spaces using
        // integer halving, so a space of 4 gives x 18 and y 8, with a 12 by 24 size.
        x=space*4+space/2;
        lChangeBlock =new ChangeAreaBlock(false);
        lChangeBlock.setBlockBounds(x,y,3*space,6*space);
        // When no start or end bound is set, as during construction, both arrows start enabled;
        // resetDate recomputes them.
        lChangeBlock.setDisabled(!isValidLeft(date));

        // The right arrow sits 3*toffset+space, which is 7 spaces, in from the panel's right edge.
        x=(int)this.panelSize.getWidth()-3*getToffset()-space;
        rChangeBlock =new ChangeAreaBlock(true);
        rChangeBlock.setBlockBounds(x,y,3*space,6*space);
        rChangeBlock.setDisabled(!isValidRight(date));
        // The header row starts 9 spaces below the arrows' top, at y = 11*space.
        y+=9*space;
        x=getToffset();
        Calendar cal=Calendar.getInstance();
        cal.setTime(this.date);
        int month=cal.get(Calendar.MONTH);
        dayBlocks=new ArrayList<ItemAreaBlock>();
        for(int i=0;i<7;i++){

            ItemAreaBlock item= new ItemAreaBlock(ItemBlockType.DAYHEADER, i);
            item.setBlockBounds(x,y,dayBlockSize.width,dayBlockSize.height/2);
            x+=dayBlockSize.width;
            dayBlocks.add(item);
        }
        x=getToffset();
        // Day rows begin 10 pixels below the half-height header row.
        y+=dayBlockSize.height/2+10;
        cal=Calendar.getInstance();
        cal.setTime(getDate());
        Calendar tmpCal=(Calendar)cal.clone();
        tmpCal.set(Calendar.DAY_OF_MONTH, 1);
        int curDay=cal.get(Calendar.DATE);

        int day,tmpMonth;
        ItemAreaBlock item;
        int dayOfWeek=tmpCal.get(Calendar.DAY_OF_WEEK)-1;
        int gap= dayOfWeek==0?-7:-dayOfWeek;
        tmpCal.add(Calendar.DAY_OF_MONTH, gap);
        //create date blocks
        for(int i=1;i<=42;i++){
            // Six rows of seven cells fit any month: at most 7 leading days plus 31 days is 38 of
            // the 42 cells, so the grid always ends with days from the next month.
            day=tmpCal.get(Calendar.DATE);
            tmpMonth=tmpCal.get(Calendar.MONTH);

            item= new ItemAreaBlock(ItemBlockType.DAY, day);
            item.setItemDate(tmpCal.getTime());
            // (i-1)%7 gives columns 0 to 6, with Sunday in column 0.
            item.setWeekIndex((i-1)%7);
            item.setBlockBounds(x,y,dayBlockSize.width,dayBlockSize.height);
            x+=dayBlockSize.width;
            if (month!=tmpMonth)
                item.setActive(false);
            else{
                // The model's day is stored directly as the DAY selection, without going through
                // setSelectBlock.
                if(day==curDay) {
                    item.setSelected(true);
                    curSelectedBlocks[1] = item;
                }
            }
            dayBlocks.add(item);
            tmpCal.add(Calendar.DAY_OF_MONTH, 1);
            // After every seventh cell, the next row starts again at the left offset.
            if(i%7==0){
                x=getToffset();
                y+=dayBlockSize.height;
            }
        }
    }
    /**
     * Bounds are inclusive because before and after are strict comparisons. A null bound sets no
     * limit on that side, and dt must not be null.
     */
    public boolean isValidDate(Date dt){
        boolean ret=true;
        if (getStartDate()!=null && dt.before(getStartDate())){
            ret=false;
        }
        if (ret && getEndDate()!=null && dt.after(getEndDate())){
            ret=false;
        }
        return ret;
    }

    /**
     * Also accepts a date outside the bounds when it falls in a bound's month: with a start of 15
     * March 2024, 1 March 2024 is out of range but its month stays enabled.
     */
    public boolean isValidMonth(Date dt){
        boolean ret=false;
        if (!isValidDate(dt)){
            if(this.getStartDate()!=null && dt.getYear()==this.getStartDate().getYear()&&dt.getMonth()==this.getStartDate().getMonth())
                ret=true;
            else if (getEndDate()!=null && dt.getYear()==this.getEndDate().getYear()&&dt.getMonth()==this.getEndDate().getMonth())
                ret=true;
        }else
            ret=true;
        return ret;
    }

    /**
     * Out-of-range dates still pass when their year, month and day of month match a bound: with a
     * start of 15 March at 10:00, 15 March at 08:00 is before the start yet valid.
     */
    public boolean isValidDay(Date dt)
    {
        boolean ret=false;
        Calendar cal=Calendar.getInstance();
        cal.setTime(dt);
        int validDay=cal.get(Calendar.DATE);
        if (!isValidDate(dt)) {
            // Year and month come from Date's getters and the day from Calendar, and both use the
            // default time zone.
            if (this.getStartDate()!=null && dt.getYear()==this.getStartDate().getYear()&&dt.getMonth()==this.getStartDate().getMonth()) {
                cal.setTime(startDate);
                int startDay = cal.get(Calendar.DATE);
                if (startDay == validDay)
                    ret = true;
            }
            if (!ret && getEndDate()!=null && dt.getYear() == this.getEndDate().getYear() && dt.getMonth() == this.getEndDate().getMonth()) {
                cal.setTime(endDate);
                int endDay = cal.get(Calendar.DATE);
                if (endDay==validDay)
                    ret = true;
            }
        }else
            ret=true;
        return ret;
    }

    /**
     * Applies the same rule down to the hour: an out-of-range time passes when its year, month,
     * day and hour equal those of a bound.
     */
    public boolean isValidHour(Date dt)
    {
        boolean ret=false;
        if (!isValidDate(dt)) {
            if (getStartDate()!=null && dt.getYear()==this.getStartDate().getYear()&&dt.getMonth()==this.getStartDate().getMonth()&&dt.getDate()==this.getStartDate().getDate()&&dt.getHours()==this.getStartDate().getHours()) {
                ret = true;
            } else if (getEndDate()!=null && dt.getYear() == this.getEndDate().getYear() && dt.getMonth() == this.getEndDate().getMonth() && dt.getDate() == this.getEndDate().getDate() && dt.getHours() == this.getEndDate().getHours()) {
                ret = true;
            }
        }else
            ret=true;
        return ret;
    }
    /**
     * Extends the same match to minutes, so outside the range only the bound's own minute passes.
     */
    public boolean isValidMinute(Date dt)
    {
        boolean ret=false;
        if (!isValidDate(dt)) {
            if (getStartDate()!=null && dt.getYear()==this.getStartDate().getYear()&&dt.getMonth()==this.getStartDate().getMonth()&&dt.getDate()==this.getStartDate().getDate()&&dt.getHours()==this.getStartDate().getHours()&&dt.getMinutes()==this.getStartDate().getMinutes()) {
                ret = true;
            } else if (getEndDate()!=null && dt.getYear() == this.getEndDate().getYear() && dt.getMonth() == this.getEndDate().getMonth() && dt.getDate() == this.getEndDate().getDate() && dt.getHours() == this.getEndDate().getHours() && dt.getMinutes() == this.getEndDate().getMinutes()) {
                ret = true;
            }
        }else
            ret=true;
        return ret;
    }

    /**
     * Tells whether stepping back a month is allowed by testing the previous month's last day.
     * Only dt's nullness matters; the month itself comes from the model date.
     */
    public boolean isValidLeft(Date dt){
        Calendar cal=Calendar.getInstance();
        boolean ret=false;

        if (getDate()!=null){
            Date tempDate=new Date(getDate().getTime());
            if(dt!=null){
                if(getStartDate()!=null){
                    cal.setTime(tempDate);
                    // Setting day 1 and then day 0 makes the lenient Calendar roll back to the
                    // previous month's last day, keeping the time: 20 March 2024 14:00 becomes 29
                    // February 2024 14:00, which must not be before the start.
                    cal.set(Calendar.DATE, 1);
                    cal.set(Calendar.DATE,0);
                    tempDate=cal.getTime();
                    ret=isValidDate(tempDate);
                }else
                    ret=true;
            }else
                ret=false;
        }
        return ret;
    }
    /**
     * Tests the first day of the month after dt's month, in the model date's year and at its time
     * of day, against the end bound.
     */
    public boolean isValidRight(Date dt)
    {
        boolean ret=false;
        Calendar cal=Calendar.getInstance();

        if (getDate()!=null){
            Date tempDate=new Date(getDate().getTime());
            if(dt!=null){
                if(getEndDate()!=null){
                    // first of the month, so setMonth cannot skip a short month
                    tempDate.setDate(1);
                    // Month 11 plus one carries into January of the following year, so a model
                    // date of 10 December 2024 09:00 tests 1 January 2025 09:00.
                    tempDate.setMonth(dt.getMonth()+1);
                    cal.setTime(tempDate);
                    cal.set(Calendar.DATE, 1);
                    tempDate=cal.getTime();
                    ret=isValidDate(tempDate);
                }else
                    ret=true;
            }else
                ret=false;
        }
        return ret;
    }
    /**
     * Moves an out-of-range date onto a bound by changing this.date in place, so a Date object
     * shared with the caller moves too. With both bounds, the bound with the smaller
     * OriDate.dateDiff distance wins and a tie goes to the end bound; with one bound, that bound
     * is used.
     */
    public void adjustToValidDate(){
        Date d=new Date(date.getTime());
        if (!isValidDate(d)){
            //date is out of range: move it to the nearest bound
            if (getStartDate()!=null&&getEndDate()!=null){
                Long diff1=Math.abs(OriDate.dateDiff(getStartDate(), d, 12));
                Long diff2=Math.abs(OriDate.dateDiff(getEndDate(), d, 12));
                if(diff1<diff2)
                    d.setTime(getStartDate().getTime());
                else
                    d.setTime(getEndDate().getTime());
                date.setTime(d.getTime());
            }else if(getStartDate()!=null&&getEndDate()==null){
                date.setTime(getStartDate().getTime());
            }else if(getEndDate()!=null&&getStartDate()==null){
                date.setTime(getEndDate().getTime());
            }
        }
    }
    /**
     * see whether the day is today
     */
    public boolean dayIsToday(int day)
    {
        // True when day equals today's day of month and the model date falls in today's year and
        // month; the caller must check that the cell belongs to the model's month.
        Date d=new Date();
        Calendar cal=Calendar.getInstance();
        cal.setTime(d);
        int currentYear=d.getYear();
        int currentMonth=d.getMonth();
        int today=cal.get(Calendar.DATE);
        if (day==today&&currentYear==getDate().getYear()&&currentMonth==getDate().getMonth())
            return true;
        return false;
    }

    /**
     * Returns the live list, which holds 7 DAYHEADER blocks followed by 42 DAY blocks for DATE and
     * DATETIME pickers.
     */
    public List<ItemAreaBlock> getDayBlocks() {
        return dayBlocks;
    }

    public List<DateTimeItemListCell> getYearBlocks() {
        return yearBlocks;
    }

    public List<DateTimeItemListCell> getMonthBlocks() {
        return monthBlocks;
    }

    /**
     * Returns the size chosen in the constructor from the style and the body font.
     */
    public Dimension getRecomendSize() {
        return this.panelSize;
    }

    public Color getDisabledColor(){
        return disabledColor;
    }
    public ChangeAreaBlock getlChangeBlock() {
        return lChangeBlock;
    }

    public ChangeAreaBlock getrChangeBlock() {
        return rChangeBlock;
    }

    public Color getItemActiveTitleHoverColor() {
        return itemActiveTitleHoverColor;
    }

    public Color getItemActiveTitleNormalColor() {
        return itemActiveTitleNormalColor;
    }

    public Color getItemActiveTitleSelectedColor() {
        return itemActiveTitleSelectedColor;
    }

    public Color getItemNonActiveTitleHoverColor() {
        return itemNonActiveTitleHoverColor;
    }

    public Color getItemNonActiveTitleNormalColor() {
        return itemNonActiveTitleNormalColor;
    }

    public Color getItemHoverBackColor() {
        return itemHoverBackColor;
    }

    public Color getItemNormalBackColor() {
        return itemNormalBackColor;
    }

    public Color getItemSelectedBackColor() {
        return itemSelectedBackColor;
    }
    public int getLoffset() {
        return loffset;
    }
    public int getToffset() {
        return toffset;
    }
    public int getSpace() {
        return space;
    }
    public int getWidthList() {
        return widthList;
    }
    public int getHeightList() {
        return heightList;
    }

    @Override
    public void addChangeListener(ChangeListener l){
        super.addChangeListener(l);
    }

    public int getBlockspace() {
        return blockspace;
    }
    public Font getFntBig() {
        return fntBig;
    }
    public Color getFntColor() {
        return fntColor;
    }
    public Font getFntSmall() {
        return fntSmall;
    }
    public UIAdapterUtil getAdapter() {
        return adapter;
    }

    public Color getItemIsTodayBackColor() {
        return itemIsTodayBackColor;
    }
    public void setItemIsTodayBackColor(Color itemIsTodayBackColor) {
        this.itemIsTodayBackColor = itemIsTodayBackColor;
    }
    public Color getItemIsTodayTitleColor() {
        return itemIsTodayTitleColor;
    }
    public void setItemIsTodayTitleColor(Color itemIsTodayTitleColor) {
        this.itemIsTodayTitleColor = itemIsTodayTitleColor;
    }


    public DateTimePickerStyle getChooseType() {
        return chooseType;
    }
    /**
     * Rebuilds the blocks for the new style and fires a change event; switching to TIME builds
     * nothing and leaves any earlier day and list blocks unchanged.
     */
    public void setChooseType(DateTimePickerStyle chooseType) {
        this.chooseType = chooseType;
        makeBlocks();
        fireStateChanged();
    }
    public Date getDate() {
        return date;
    }
    /**
     * Copies the instant into the existing date object and fires a change event, with no clamping
     * and no block refresh; resetDate does both. A null argument throws NullPointerException.
     */
    public void setDate(Date date) {
        this.date.setTime(date.getTime());
        fireStateChanged();
    }

    /**
     * block must match type: a DateTimeItemListCell for MONTH and YEAR, an ItemAreaBlock for DAY,
     * and a String for HOUR and MINITUE, or the cast throws ClassCastException. YEAR and DAYHEADER
     * both fall through to the last slot.
     */
    public void setSelectBlock(Object block,ItemBlockType type){
        if(type.equals(ItemBlockType.MONTH)){
            curSelectedBlocks[0]=(DateTimeItemListCell)block;
        }else if(type.equals(ItemBlockType.DAY)){
            // Only the day slot clears the previous block's selected flag, so this path leaves at
            // most one day block selected; the list-cell callers set isSelected on their cells
            // themselves.
            if(curSelectedBlocks[1]!=null)
                ((ItemAreaBlock)(curSelectedBlocks[1])).setSelected(false);
            curSelectedBlocks[1]=(ItemAreaBlock)block;
            ((ItemAreaBlock)(curSelectedBlocks[1])).setSelected(true);
        }else if(type.equals(ItemBlockType.HOUR)){
            curSelectedBlocks[3]=(String)block;
        }else if(type.equals(ItemBlockType.MINITUE)){
            curSelectedBlocks[4]=(String)block;
        }else{
            curSelectedBlocks[2]=(DateTimeItemListCell)block;
        }
    }
    /**
     * Reads the slot that setSelectBlock writes; the result can be null until the matching create
     * or reset method has run.
     */
    public Object getSelectBlock(ItemBlockType type){
        if(type.equals(ItemBlockType.MONTH))
            return (DateTimeItemListCell)curSelectedBlocks[0];
        else if(type.equals(ItemBlockType.DAY))
            return (ItemAreaBlock)curSelectedBlocks[1];
        else if(type.equals(ItemBlockType.HOUR)){
            return (String)curSelectedBlocks[3];
        }else if(type.equals(ItemBlockType.MINITUE)){
            return(String)curSelectedBlocks[4];
        }
        else
            return (DateTimeItemListCell)curSelectedBlocks[2];
    }
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Stores the reference without copying it or refreshing blocks; setStartEndDate copies its
     * arguments and then calls resetDate.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getStartYear() {
        return startYear;
    }


    /**
     * Takes effect at the next year-list build or reset, and when setStartEndDate is given a null
     * start.
     */
    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }


    public int getEndYear() {
        return endYear;
    }


    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public Font getLunarFont() {
        return lunarFont;
    }

    public void setLunarFont(Font lunarFont) {
        this.lunarFont = lunarFont;
    }


    public OTimePicker.MinuteInterval getMinuteInteval() {
        return minuteInteval;
    }


    public void setMinuteInteval(OTimePicker.MinuteInterval minuteInteval) {
        this.minuteInteval = minuteInteval;
    }



    /**
     * Default year range for the year list and for the null-bound fallbacks in setStartEndDate.
     */
    private int startYear=1901,endYear=2100;
    private Date startDate,endDate;
    private Color itemNormalBackColor,itemSelectedBackColor,itemHoverBackColor;
    private Color itemNonActiveTitleNormalColor,itemNonActiveTitleHoverColor,itemActiveTitleNormalColor
            ,itemActiveTitleHoverColor,itemActiveTitleSelectedColor,itemIsTodayBackColor,itemIsTodayTitleColor;
    private Font fntBig,fntSmall;
    private Color fntColor,disabledColor;

    private int loffset,toffset,blockspace,space;
    private int widthList,heightList;
    private Dimension dayBlockSize;

    private DateTimePickerStyle chooseType;

    private OTimePicker.MinuteInterval minuteInteval;
    private ODatetimePickerModel.ChangeAreaBlock lChangeBlock,rChangeBlock;

    /**
     * Headers and day cells share one list, so loops over it filter by ItemBlockType.DAY.
     */
    private List<ODatetimePickerModel.ItemAreaBlock> dayBlocks;
    /**
     * Slots filled by setSelectBlock: 0 month cell, 1 day block, 2 year cell, 3 hour string, 4
     * minute string.
     */
    private Object curSelectedBlocks[];
    private List<DateTimeItemListCell> yearBlocks;
    private List<DateTimeItemListCell> monthBlocks;

    private Dimension panelSize;
    private Date date;
    private UIAdapterUtil adapter;
    private Font lunarFont;
}
