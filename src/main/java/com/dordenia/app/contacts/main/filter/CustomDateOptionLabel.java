/*
 * A panel with two date editors, start and end, separated by a thin line. Whenever either editor
 * reports a change, blockSelectChange keeps the start from falling on a later day than the end by
 * copying the edited side's date onto the other side. It then notifies every registered
 * ActionListener with one shared event whose command is "custom". setStartAndEnd writes both dates
 * without checking their order and without notifying listeners, and getStart and getEnd read the
 * "date" entry back from each editor's map.
 */
package com.dordenia.app.contacts.main.filter;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.time.DateUtils;

/**
 * 通过<code>CustomDateEditor</code>编辑自定义日期对象
 *
 */
public class CustomDateOptionLabel extends JPanel implements BlockSelectionListener{
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    private CustomDateEditor startOption;
    private CustomDateEditor endOption;
    
    private JPanel line; //开始日期和结束日期之间的分隔符
    
    private List<ActionListener> listeners;
    /**
     * Created once in the constructor and reused for every notification, so listeners always
     * receive the same object, with id 1 and command "custom".
     */
    private ActionEvent event;
    
    public CustomDateOptionLabel(){
        int space = this.adapter.getGlobalBaseSize("SPACING");
        
        this.setOpaque(false);
        
        Font font = this.adapter.getLocalFont("CONTACT_FONT_NORMAL");
        this.startOption = new CustomDateEditor();
        this.startOption.getModel().setTextFont(font);
        this.startOption.getModel().setTxtColor(Color.BLACK);
        this.startOption.getModel().setTip(this.adapter.getLocalString("Contact_Filter_Time_Interval_Custom_StartCaption"));

        this.endOption = new CustomDateEditor();
        this.endOption.getModel().setTextFont(font);
        this.endOption.getModel().setTxtColor(Color.BLACK);
        this.endOption.getModel().setTip(this.adapter.getLocalString("Contact_Filter_Time_Interval_Custom_EndCaption"));
        
        this.line = new JPanel();
        this.line.setMinimumSize(new Dimension(10, 1));
        this.line.setPreferredSize(new Dimension(10, 1));
        this.line.setBackground(this.adapter.getLocalColor("CONTACTS_MAIN_DEEP"));

        // Three columns: each editor takes 45% and the centred divider takes 10%, with gaps of
        // twice SPACING between them; for example, SPACING 5 gives "[45%]10 [10%,center]10[45%]".
        this.setLayout(new MigLayout("insets 0", "[45%]" + (2*space) + " [10%,center]" + (2*space) + "[45%]", "[grow]"));
        this.add(this.startOption, "cell 0 0,grow");
        this.add(this.line, "cell 1 0,growx");
        this.add(this.endOption, "cell 2 0, grow");
        
        // Registering on both editors is what drives blockSelectChange, where the event source
        // tells which editor changed.
        this.startOption.addDateTimeSelectListener(this);
        this.endOption.addDateTimeSelectListener(this);
        
        this.listeners = new ArrayList<ActionListener>();
        
        this.event = new ActionEvent(this, 1, "custom"); 
    }
    
    @Override
    public void blockSelectChange(BlockSelectionEvent e) {
        Object source = e.getSource();
        
        // Either date may be absent; in that case no ordering check happens, but listeners are
        // still notified below.
        Object startObj = this.startOption.getDateAndType().get("date");
        Object endObj = this.endOption.getDateAndType().get("date");
        
        if(startObj != null && endObj != null){
            Date start = (Date)startObj, end = (Date)endObj;
            
            // A start later than the end on the same calendar day, such as 10:00 against 09:00, is
            // left alone; only a start on a later day is corrected.
            if(start.after(end) && !DateUtils.isSameDay(start, end)){//如果开始时间比结束时间大
                // The edited side wins. With the end on day 10 and the start moved to day 12, the
                // end becomes day 12; moving the end before the start pulls the start down to
                // match instead.
                if(source == this.startOption){//如果是开始区间改变
                    //使结束时间与开始时间相等
                    Map<String,Object> endMap = new HashMap<String, Object>();
                    // The clone gives the other editor its own Date, so mutating one editor's date
                    // cannot alter the other.
                    endMap.put("date", start.clone());
                    endMap.put("type", 0);
                    this.endOption.setDateAndType(endMap);
                }else{//否则是结束区间改变
                    //使开始时间与结束时间相等
                    Map<String,Object> startMap = new HashMap<String, Object>();
                    startMap.put("date", end.clone());
                    startMap.put("type", 0);
                    this.startOption.setDateAndType(startMap);
                }
            }
        }
        // Runs after any correction, so listeners that call getStart or getEnd see the adjusted
        // range; it also runs when nothing was corrected.
        this.fireActionEvent();
    }
    
    /**
     *设置开始日期和结束日期
     * @param start
     * @param end
     */
    public void setStartAndEnd(Date start,Date end){
        // Dates are stored exactly as given: there is no ordering correction and no
        // fireActionEvent here.
        Map<String,Object> startMap = new HashMap<String, Object>();
        startMap.put("date", start);
        startMap.put("type", 0);
        this.startOption.setDateAndType(startMap);
        
        Map<String,Object> endMap = new HashMap<String, Object>();
        endMap.put("date", end);
        endMap.put("type", 0);
        this.endOption.setDateAndType(endMap);
    }
    
    /**
     * 
     * @return 返回开始日期
     */
    public Date getStart(){
        // Returns null when the editor's map holds no date.
        return (Date)this.startOption.getDateAndType().get("date");
    }
    
    /**
     * 
     * @return 返回结束日期  
     */
    public Date getEnd(){
        return (Date)this.endOption.getDateAndType().get("date");
    }
    
    public void addActionListener(ActionListener l){
        // Duplicates are ignored, so a listener added twice is still called only once per event.
        if(!this.listeners.contains(l)){
            this.listeners.add(l);
        }
    }
    
    public void removeActionListeners(ActionListener l){
        if(this.listeners.contains(l)){
            this.listeners.remove(l);
        }
    }
    
    public void fireActionEvent(){
        // Listeners are called in registration order on the calling thread; adding or removing
        // listeners from inside a callback would break this ArrayList iteration.
        for(ActionListener l : this.listeners){
            l.actionPerformed(this.event);
        }
    }
}
