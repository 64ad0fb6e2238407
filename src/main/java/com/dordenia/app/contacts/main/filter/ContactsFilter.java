/*
 * A Swing panel that shows the options of one filter category at a time as toggle labels, turns
 * the user's choices into filter conditions, and tells registered listeners with a "filterchange"
 * event. The constructor builds one list of labels per category in optionLabelMap. relayout then
 * puts the active category's labels into the inner container and stores that category's name as
 * the title label's name. getType, getValue, cleanFilter and the Handler all read that name back
 * as the shared record of the active category. Clicks from option labels, the reset button and the
 * custom date label all go to one Handler, which applies each category's selection rules, fills in
 * date ranges and fires the event.
 */
package com.dordenia.app.contacts.main.filter;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper.Filter;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper.FilterCondition;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper.FilterOption;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OptionLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ContactsFilter extends JPanel 
{
	private UIAdapterUtil uiAdapter;
	private int space;
	private Font font;
	
	/**
	 * One listener shared by every option label, the custom date label and the reset button; it
	 * tells them apart by action command and source.
	 */
	private Handler handler;
	
	private JLabel titleLabel;
	private OToolBarButton resetBtn;
	private JPanel container;
	
	/**
	 * Holds the labels built for each filter category, kept for the panel's life, so check states
	 * survive switching categories.
	 */
	private Map<Filter,List<Component>> optionLabelMap;
	
	/**
	 * Kept as a list without duplicates by addActionListener; listeners are called in the order
	 * they were added.
	 */
	private List<ActionListener> listeners;
	private ActionEvent ae;
	
	public ContactsFilter(Map<Filter,List<FilterOption>> optionsMap,Filter filter,Map<Filter,List<FilterOption>> typeSelectOptionsMap)
	{
		setOpaque(false);
		uiAdapter=UIAdapterUtil.getInstance();
		space=uiAdapter.getGlobalBaseSize("SPACING");
		font=uiAdapter.getLocalFont("CONTACT_FONT_NORMAL");
		handler=new Handler();
		
		listeners=new ArrayList<ActionListener>();
		ae = new ActionEvent(this,
				1, "filterchange");
		
		// createComps must run first because relayout fills the container and sets the title label
		// that createComps creates.
		createComps(optionsMap,typeSelectOptionsMap);
		relayout(filter);
	}
	
	private void createComps(Map<Filter,List<FilterOption>> optionsMap,Map<Filter,List<FilterOption>> typeSelectOptionsMap)
	{
		// Reuses the map if one exists, so a category not in optionsMap is not left over from an
		// earlier build.
		if(optionLabelMap==null)
			optionLabelMap=new HashMap<Filter, List<Component>>();
		else
			optionLabelMap.clear();
		
		if(optionsMap!=null&&!optionsMap.isEmpty())
		{
			for (Entry<Filter,List<FilterOption>> entry : optionsMap.entrySet()) 
			{
				Filter key=entry.getKey();
				List<Component> list=new ArrayList<Component>();
				
				List<FilterOption> value=entry.getValue();
				List<FilterOption> selectValue=null;
				
				// Options listed for this category in typeSelectOptionsMap start checked; with no
				// entry, every label starts unchecked.
				if(key!=null&&typeSelectOptionsMap!=null)
				{
					selectValue=typeSelectOptionsMap.get(key);
				}
				
				if(value!=null)
				{
					for (FilterOption os : value) 
					{
						boolean contain=false;
						if(selectValue!=null)
						{
							contain=selectValue.contains(os);
						}
					
						// The custom interval option becomes a date-range label instead of a
						// toggle label; the layout below places it apart from the toggles.
						if(os==FilterOption.TIME_INTERVAL_CUSTOM)
						{
							CustomDateOptionLabel dateLabel=createCustomDateLabel();
							dateLabel.addActionListener(handler);
							list.add(dateLabel);
						}
						else
						{
							OptionLabel ol=createOptionLabel(os,contain);
							ol.addActionListener(handler);
							list.add(ol);
						}
					}
				}
					
				// A null key or null option list still gets an entry, with an empty list in the
				// second case, so switchType accepts that category.
				optionLabelMap.put(key, list);
			}
		}
		
		titleLabel=new JLabel();
		titleLabel.setIcon(new ImageIcon(uiAdapter.getLocalImage("contacts/widget/filtericon.png")));
		titleLabel.setFont(font);
		titleLabel.setMinimumSize(new Dimension(space*20,titleLabel.getMinimumSize().height));
		titleLabel.setHorizontalAlignment(JLabel.LEFT);
		
		resetBtn=ContactsComUtil.createToolBarButton("",uiAdapter.getLocalImage("contacts/widget/cleanfilter.png"));
		resetBtn.setMinimumSize(new Dimension(resetBtn.getMinimumSize().width,resetBtn.getMinimumSize().height));
		resetBtn.setActionCommand("reset");
		resetBtn.addActionListener(handler);

		container=new JPanel();
		container.setOpaque(false);
		// Lays out the active category's toggles in rows of three, widening each row to fill the
		// width, then puts any custom date label across the full width below the last row.
		container.setLayout(new ContactsComUtil.LayoutAdapter() 
		{
			@Override
			public void layoutContainer(Container parent) 
			{
				int width=parent.getWidth();
				
				// The vertical gap between rows is five spacing units, and the first row starts
				// two units down from the top.
				int verGap=ContactsFilter.this.space*5;
				int horGap=ContactsFilter.this.space;
				int height=2*ContactsFilter.this.space;
								
				Component[] comps=parent.getComponents();
				CustomDateOptionLabel tempDateOption=null;
				
				List<Component> options=new ArrayList<Component>();
				
				for (Component comp : comps) 
				{
					if(comp instanceof OptionLabel)
					{
						options.add(comp);
					}
					else if(comp instanceof CustomDateOptionLabel)
					{
						tempDateOption=((CustomDateOptionLabel) comp);
					}
				}
				
				int count=options.size();
				
				// Options are laid out three per row
				for(int i=0;i<count;i+=3)
				{
					int maxH=0;
					
					Component comp1=null;
					Component comp2=null;
					Component comp3=null;
					
					if(i<count)
					{
						// The toggles are fetched by index from the container, which lines up with
						// the options list while the toggles come before the date label, as they
						// do when createComps adds it after them.
						comp1=parent.getComponents()[i];
					}
					
					if(i+1<count)
					{
						comp2=parent.getComponents()[i+1];
					}
					
					if(i+2<count)
					{
						comp3=parent.getComponents()[i+2];
					}
					
					//Compute width
					int addWidth=(width-(comp1!=null?comp1.getPreferredSize().width:0)-(comp2!=null?comp2.getPreferredSize().width:0)
							-(comp3!=null?comp3.getPreferredSize().width:0)-2*horGap)/3;

					if(comp1!=null)
					{
						int x=0;
						int y=height;
						int w=comp1.getPreferredSize().width+addWidth;
						int h=comp1.getPreferredSize().height;
						
						comp1.setBounds(x, y, w, h);
						
						maxH=Math.max(maxH, h);
					}
					
					if(comp2!=null)
					{
						// Each label's x comes from the actual widths just set on the labels
						// before it, plus one gap per label.
						int x=comp1.getWidth()+horGap;
						int y=height;
						int w=comp2.getPreferredSize().width+addWidth;
						int h=comp2.getPreferredSize().height;
						
						comp2.setBounds(x, y, w, h);
						
						maxH=Math.max(maxH, h);
					}
					
					if(comp3!=null)
					{
						int x=comp1.getWidth()+comp2.getWidth()+horGap*2;
						int y=height;
						int w=comp3.getPreferredSize().width+addWidth;
						int h=comp3.getPreferredSize().height;
						
						comp3.setBounds(x, y, w, h);
						
						maxH=Math.max(maxH, h);
					}
					
					// The running height only grows when a row placed something, so it ends just
					// below the last row for the date label.
					if(maxH>0)
					{
						height+=maxH+verGap;
					}
				}
				if(tempDateOption!=null)
				{
					tempDateOption.setBounds(0, height, width, tempDateOption.getPreferredSize().height);
				}
			}
		});
		
		// One column with a left gap of four spacing units and a right gap of two; the first row
		// holds the header and the second row grows to hold the option container.
		setLayout(new MigLayout("insets 0", (space*4)+"[grow]"+space*2, "[]0[grow]"));
		
		int compHeight=uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
		
		// The title and reset button share cell 0 0, pinned to the left and right, and both are
		// fixed at the global component height.
		add(titleLabel,"cell 0 0,grow,h "+compHeight+"!,left");
		add(resetBtn,"cell 0 0,grow,h "+compHeight+"!, right");
		add(container,"cell 0 1, grow");
	}
	
	private OptionLabel createOptionLabel(FilterOption name,boolean  check)
	{
		OptionLabel ol=new OptionLabel(OptionLabel.BorderType.BigRoundRectangle);
		
		ol.setText(ContactsFilterHelper.getFilterOptionShowName(name));
		// The enum name stored here is how getValue, cleanFilter and the Handler map a label back
		// to its FilterOption.
		ol.setName(name.toString());
		ol.setFont(font);
		
		Dimension size=ol.getPreferredSize();
		// The preferred width is kept and the height is set to font height plus one and a half
		// spacing units; with a 16-pixel font and spacing 6 that is 16 + 9 = 25.
		ol.setPreferredSize(new Dimension(size.width,getFontMetrics(font).getHeight()+(int)(1.5d*space)));
		ol.setBgColor(null);
		ol.setFgColor(Color.BLACK);
		ol.setPaintBorder(true);
		ol.setBorderColor(uiAdapter.getLocalColor("CONTACTS_MAIN_DEEP"));
		
		ol.setHoverBgColor(uiAdapter.getLocalColor("CONTACTS_MAIN_NORMAL"));
		ol.setHoverPaintBorder(false);
		
		ol.setCheckBgColor(uiAdapter.getLocalColor("CONTACTS_MAIN_DEEP"));
		ol.setCheckFgColor(Color.WHITE);
		ol.setCheckPaintBorder(false);
		
		ol.setCheck(check);
		
		return ol;
	}
	
	private CustomDateOptionLabel createCustomDateLabel()
	{
		CustomDateOptionLabel customLabel=new CustomDateOptionLabel();
		// A width of 10 is only a placeholder, because the container layout stretches this label
		// to the container's full width.
		customLabel.setPreferredSize(new Dimension(10,getFontMetrics(font).getHeight()+(int)(1.5d*space)));
		
		return customLabel;
	}
	
	private void relayout(Filter type)
	{
		container.removeAll();
				
		titleLabel.setText(ContactsFilterHelper.getFilterShowName(type));
		// The category's name is stored on the title label, and later calls read the active
		// category back from it.
		titleLabel.setName(type.toString());
		
		List<Component> options=optionLabelMap.get(type);
		if(options!=null)
		{
			for (Component ol : options) 
			{
				container.add(ol);
			}
		}
	}
	
	public Filter getType()
	{
		String type=titleLabel.getName();
		
		// Returns whatever Filter.getFilter gives for the stored name of the active category.
		return Filter.getFilter(type);
	}
	
	public Map<Filter,List<FilterCondition>> getValue()
	{
		Map<Filter,List<FilterCondition>> result=new HashMap<Filter, List<FilterCondition>>();
		
		Filter filter=Filter.getFilter(titleLabel.getName());
		if(optionLabelMap!=null&&filter!=null)
		{
			List<FilterCondition> list=new ArrayList<FilterCondition>();
			
			List<Component> options=optionLabelMap.get(filter);
			if(options!=null)
			{
				CustomDateOptionLabel customLabel=null;
				
				for (Component option : options) 
				{
					if(option instanceof OptionLabel)
					{
						OptionLabel optionComp=(OptionLabel) option;
						if(optionComp.isCheck())
						{
							FilterOption filterOption=FilterOption.getFilterOption(optionComp.getName());
							list.add(new FilterCondition(filterOption));
						}	
					}
					else if(option instanceof CustomDateOptionLabel)
					{
						customLabel=(CustomDateOptionLabel) option;
					}
				}
				
				if(list.isEmpty()&&customLabel!=null)
				{
					// The custom range is sent even when its start and end have been cleared to
					// null.
					list.add(new FilterCondition(FilterOption.TIME_INTERVAL_CUSTOM,customLabel.getStart(),customLabel.getEnd()));
				}
			}
			
			result.put(filter,list);
		}
		
		return result;
	}
	
	public void switchType(Filter type)
	{
		if(type==null)
			return;
		
		// Only categories built in the constructor can be shown, so an unknown type is ignored and
		// the panel stays unchanged.
		if(!optionLabelMap.containsKey(type))
			return;
		
		// Switching to the category already shown does nothing, so the container is not rebuilt
		// needlessly.
		if(type!=Filter.getFilter(titleLabel.getName()))
		{
			relayout(type);
		}
	}
	
	public void addActionListener(ActionListener l) 
	{ 
		if (!listeners.contains(l)) 
		{ 
			listeners.add(l); 
		} 
	}
	
	public void removeActionListener(ActionListener l) 
	{ 
		if (listeners.contains(l)) 
		{ 
			listeners.remove(l); 
		} 
	}
	
	protected void fireActionEvent(ActionEvent e) 
	{ 
		for (ActionListener l : listeners) 
		{ 
			l.actionPerformed(e); 
		} 
	}
	
	/**
	 * Clears the active category and always fires a "filterchange" event, so listeners reload even
	 * if nothing was selected.
	 */
	public void refreshData()
	{
		cleanFilter();
		//refresh data
		ActionEvent event = new ActionEvent(this,
				0, "filterchange");
		fireActionEvent(event);
	}
	
	/**
	 * Resets only the active category and fires no event; callers such as refreshData and the
	 * reset handler fire it themselves.
	 */
	public void cleanFilter()
	{
		Filter filter=Filter.getFilter(titleLabel.getName());
		
		// The time category goes back to its TIME_ALL option, which stays checked, while
		// importance and interval are left with nothing checked.
		if(Filter.TIME==filter)
		{
			List<Component> optionLabels=optionLabelMap.get(filter);
			if(optionLabels!=null)
			{
				for (Component label : optionLabels) 
				{
					if(label instanceof OptionLabel)
					{
						OptionLabel olabel=(OptionLabel) label;
						if(olabel.getName().equals(FilterOption.TIME_ALL.toString()))
						{
							olabel.setCheck(true);
						}
						else
						{
							olabel.setCheck(false);
						}	
					}
				}
			}
		}
		else if(Filter.IMPORTANCE==filter)
		{
			List<Component> optionLabels=optionLabelMap.get(filter);
			if(optionLabels!=null)
			{
				for (Component label : optionLabels) 
				{
					if(label instanceof OptionLabel)
					{
						OptionLabel olabel=(OptionLabel) label;
						olabel.setCheck(false);
					}
				}
			}
		}
		else if(Filter.TIME_INTERVAL==filter)
		{
			List<Component> optionLabels=optionLabelMap.get(filter);
			if(optionLabels!=null)
			{
				for (Component label : optionLabels) 
				{
					if(label instanceof OptionLabel)
					{
						OptionLabel olabel=(OptionLabel) label;
						olabel.setCheck(false);
					}
					else if(label instanceof CustomDateOptionLabel)
					{
						CustomDateOptionLabel cLabel=(CustomDateOptionLabel) label;
						// Clearing the custom range as well means getValue sends the custom option
						// with null bounds afterwards.
						cLabel.setStartAndEnd(null, null);
					}
				}
			}
		}
	}
	
	class Handler implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String cmd=e.getActionCommand();
			Object source=e.getSource();
			
			// "check" clicks are handled by the active category's rules; a click from a label of
			// another category still fires an event here.
			if("check".equals(cmd)&&source instanceof OptionLabel)
			{
				OptionLabel ol=(OptionLabel) source;
				Filter filter=Filter.getFilter(titleLabel.getName());
				
				// The time category is single-choice: the clicked label is forced on and every
				// other label is turned off, so one option is always selected.
				if(Filter.TIME==filter)
				{
					List<Component> optionLabels = optionLabelMap.get(filter);
					if (optionLabels != null && optionLabels.contains(ol)) 
					{
						for (Component label : optionLabels) 
						{
							if (label instanceof OptionLabel) 
							{
								OptionLabel oLabel = (OptionLabel) label;
								if (oLabel == ol) 
								{
									oLabel.setCheck(true);
								} 
								else 
								{
									oLabel.setCheck(false);
								}
							}
						}
					}
					ActionEvent event = new ActionEvent(ContactsFilter.this,
							0, "filterchange");
					fireActionEvent(event);
				}
				else if(Filter.IMPORTANCE==filter)
				{
					ActionEvent event = new ActionEvent(ContactsFilter.this,
							0, "filterchange");
					fireActionEvent(event);
				}
				else if(Filter.TIME_INTERVAL==filter)
				{
					List<Component> optionLabels = optionLabelMap.get(filter);
					CustomDateOptionLabel customLabel=null;
					
					if (optionLabels != null && optionLabels.contains(ol)) 
					{
						for (Component label : optionLabels) 
						{
							if (label instanceof OptionLabel) 
							{
								OptionLabel oLabel = (OptionLabel) label;
								// The interval category turns off the other toggles but leaves the
								// clicked one as the user set it, so it can be turned off again.
								if (oLabel != ol) 
								{
									oLabel.setCheck(false);
								} 
							}
							else if(label instanceof CustomDateOptionLabel)
							{
								customLabel=(CustomDateOptionLabel)label;
							}
						}
					}
					if(customLabel!=null)
					{
						// A checked interval preset is turned into real dates on the custom label,
						// so the label shows the range. Turning the preset off clears that range.
						if(ol.isCheck())
						{
							FilterOption filterOption=FilterOption.getFilterOption(ol.getName());
							
							Date start=null;
							Date end=null;
							
							// Every range starts from today at midnight, and the end is the first
							// moment of the last included day.
							Calendar calendar=Calendar.getInstance();
							calendar.setTime(new Date());
							calendar.set(Calendar.HOUR_OF_DAY,0);
							calendar.set(Calendar.MINUTE,0);
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							
							// Example: on March 15 the date goes to March 1 and back one month to
							// February 1 for the start, then forward a month and back a day, so
							// the end is the last day of February.
							if (filterOption == FilterOption.TIME_INTERVAL_LASTMONTH) 
							{
								calendar.set(Calendar.DAY_OF_MONTH, 1);
								calendar.add(Calendar.MONTH, -1);
								start = calendar.getTime();

								calendar.add(Calendar.MONTH, 1);
								calendar.add(Calendar.DAY_OF_MONTH, -1);
								end = calendar.getTime();
							} 
							else if (filterOption == FilterOption.TIME_INTERVAL_LASTWEEK) 
							{
								// Sunday becomes 8 so that weeks run Monday to Sunday. Example: on
								// a Wednesday, DAY_OF_WEEK is 4, so diff = 2 - 4 = -2. Going back
								// diff - 7 = 9 days lands on last week's Monday, and adding six
								// days gives its Sunday.
								int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
								dayOfWeek = (dayOfWeek == 1) ? 8 : dayOfWeek;
								
								int diff = Calendar.MONDAY - dayOfWeek;

								calendar.add(Calendar.DAY_OF_MONTH,diff-7);
								start = calendar.getTime();
								
								calendar.add(Calendar.DAY_OF_MONTH, 7);
								calendar.add(Calendar.DAY_OF_MONTH, -1);
								end = calendar.getTime();
							}
							else if (filterOption == FilterOption.TIME_INTERVAL_THISMONTH) 
							{
								calendar.set(Calendar.DAY_OF_MONTH, 1);
								start = calendar.getTime();

								calendar.add(Calendar.MONTH, 1);
								calendar.add(Calendar.DAY_OF_MONTH, -1);
								end = calendar.getTime();
							} 
							else if (filterOption == FilterOption.TIME_INTERVAL_THISWEEK) 
							{
								int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
								dayOfWeek = (dayOfWeek == 1) ? 8 : dayOfWeek;
								
								// On a Sunday, diff is 2 - 8 = -6, which goes back to the Monday
								// of the week that is ending, not the next one.
								int diff = Calendar.MONDAY - dayOfWeek;

								calendar.add(Calendar.DAY_OF_MONTH,diff);
								start = calendar.getTime();
								
								calendar.add(Calendar.DAY_OF_MONTH, 7);
								calendar.add(Calendar.DAY_OF_MONTH, -1);
								end = calendar.getTime();
							}
							else if (filterOption == FilterOption.TIME_INTERVAL_TODAY) 
							{
								// Today and yesterday use the same date for start and end, so the
								// range covers a single day.
								start = calendar.getTime();
								end = calendar.getTime();
							} 
							else if (filterOption == FilterOption.TIME_INTERVAL_YESTERDAY) 
							{
								calendar.add(Calendar.DAY_OF_MONTH, -1);
								start = calendar.getTime();
								end = calendar.getTime();
							}
							
							customLabel.setStartAndEnd(start, end);
						}
						else
						{
							customLabel.setStartAndEnd(null, null);
						}
					}
					
					ActionEvent event = new ActionEvent(ContactsFilter.this,
							0, "filterchange");
					fireActionEvent(event);
				}
			}
			else if("reset".equals(cmd))
			{
				cleanFilter();
				ActionEvent event1 = new ActionEvent(ContactsFilter.this,
						0, "filterchange");
				fireActionEvent(event1);
			}
			else if("custom".equals(cmd))
			{
				// Picking a custom range turns off every preset toggle, so getValue sends the
				// custom range for this category.
				CustomDateOptionLabel ol = (CustomDateOptionLabel) source;
				Filter filter=Filter.getFilter(titleLabel.getName());
				
				if(Filter.TIME_INTERVAL==filter)
				{
					List<Component> optionLabels = optionLabelMap.get(filter);
					
					if (optionLabels != null && optionLabels.contains(ol)) 
					{
						for (Component label : optionLabels) 
						{
							if (label instanceof OptionLabel) 
							{
								OptionLabel oLabel = (OptionLabel) label;
								oLabel.setCheck(false);
							}
						}
					}
					ActionEvent event = new ActionEvent(ContactsFilter.this,
							0, "filterchange");
					fireActionEvent(event);
				}
			}
		}
	}
}
