/*
 * Builds a panel of selectable items, one per child of the life-domain node of the current time
 * period, and tracks which of them the user switches on or off. At construction each child node
 * becomes a Lifefield in selectConfig, which serves as the baseline, and in a separate copy,
 * userTempConfig. Structured templates from the given time period's profile then decide which
 * items are clickable. Items whose node is active go in the default area and the rest go in the
 * other area. Each item's selection change calls selectStateChange, which copies item states into
 * userTempConfig and compares that list with the baseline, and getConfigMap turns the difference
 * into node ids to enable and disable.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.UserProfile;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class SetNodePanel extends OPanel implements PropertyChangeListener{
	/**
	 * Time period whose profile names the structured templates; the node list itself comes from
	 * the system's current time period instead.
	 */
	private TimePeriod timePeriod;
	/** 用户配置的生命域 结构化模板和浏览时段模板共同决定默认值，没有则根据配置 */

	private List<Lifefield> selectConfig;//切换边时生命域

	/**
	 * Working copy in the same order as selectConfig, made of separate Lifefield objects so
	 * updateUserTempConfig can change it without touching the baseline.
	 */
	private List<Lifefield> userTempConfig;//中间配置
	
	/**
	 * Result of the latest selectStateChange: true when any entry of userTempConfig differs from
	 * the baseline.
	 */
	private boolean selectStateChanged;
	
	private List<LifeDomainItem> selectItems; // 在默认配置中的节点作为可见配置
	
	private List<LifeDomainItem> unSelectItems; // 在默认配置以外的节点作为不可见配置
	
	private ONormalFrame frame;
	
	private JLabel defaultTitle;
	
	private JLabel otherTitle;
	
	/**
	 * Both sizes stay 0 until the first layout pass; while either is 0 the layout reports a 500 by
	 * 500 preferred size.
	 */
	private int panelWidth;
	
	private int panelHeight;
	
	private UIAdapterUtil uIAdapterUtil;
	
	/**
	 * Description:构造函数，需要传入timeperiod
	 *
	 */
	public SetNodePanel(TimePeriod timePeriod) {
		// Must be set before init, because initLifeDomains reads its tpid.
		this.timePeriod = timePeriod;
		init();
	}

	/**
	 * Description:初始化方法
	 *
	 */
	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		selectConfig = new ArrayList<Lifefield>();
		userTempConfig = new ArrayList<Lifefield>();
		selectItems = new ArrayList<LifeDomainItem>();
		unSelectItems = new ArrayList<LifeDomainItem>();
		// The node list comes from the current time period in DordeniaSystem, while the templates in
		// initLifeDomains come from the time period passed to the constructor.
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		// Node "1" of the current period is read and its children become the life domains; a
		// disabled child maps to a Lifefield with active false.
		Percnode life = OISEditorProcessor.getPercNode(tpid, "1", false, true);
		List<Percnode> children = life.getChildren();
		Lifefield filed = null;
		for(Percnode percnode : children){
			filed = new Lifefield();
			filed.setShowName(percnode.getName());
			filed.setActive(!percnode.isIsDisabled());
			filed.setNodeid(percnode.getId());
			selectConfig.add(filed);
		}
		// Copies are made field by field rather than sharing objects, so later changes to
		// userTempConfig leave selectConfig intact as the baseline.
		for(Lifefield lifefield: selectConfig){
			Lifefield user = new Lifefield(lifefield.getShowName(),lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			userTempConfig.add(user);
		}
		// Runs after both lists are filled, since it builds the items from selectConfig.
		initLifeDomains();
		addPropertyChangeListener(this);
	}
	
	/**
	 *  @Description:初始化选择组件
	 */
	private void initLifeDomains() {
		// Clearing lets the items be rebuilt from scratch if this method runs again.
		if (selectItems != null && unSelectItems != null) {
			selectItems.clear();
			unSelectItems.clear();
		}
		UserProfile userProfile = OISEditorProcessor.getTimeperiodById(
				timePeriod.getTpid()).getProfile();
		List<PipStrucTemplates> selecTpls = OISEditorProcessor.lookPIPSTemplates(userProfile.getPipstpl());
		int num = selecTpls.size();
		// With exactly one template, a node in its enable list is forced active, one in its
		// disable list is forced inactive, and any other node keeps its own state.
		if(num == 1){
			//获取可以和不可以热布局的相应的节点
			List<String> enablenodelist = selecTpls.get(0).getEnableNodeList();
			List<String> disablenodelist = selecTpls.get(0).getDisableNodeList();
			List<Lifefield> lifeFileds = new ArrayList<Lifefield>();
			for (Lifefield lifefield : selectConfig) {
				Lifefield user = new Lifefield(lifefield.getShowName(),lifefield.isActive());
				user.setNodeid(lifefield.getNodeid());
				lifeFileds.add(user);
			}
			for (Lifefield lifefield : lifeFileds) {
				if(enablenodelist.contains(lifefield.getNodeid())){
					lifefield.setActive(true);
				}else if(disablenodelist.contains(lifefield.getNodeid())){
					lifefield.setActive(false);
				}
			}
			initData(lifeFileds);
		}else{
			// With zero or several templates only the union of enable lists counts: a node is
			// active if any template enables it, and every other node becomes inactive, including
			// all nodes when there is no template; disable lists are ignored here.
			List<Lifefield> nowlifeFileds = new ArrayList<Lifefield>();
			List<String> enablenodelist = new ArrayList<String>();
			List<String> disablenodelist = new ArrayList<String>();
			List<String> tempenable = null;
			for (PipStrucTemplates pipsTemplate : selecTpls) {
					tempenable = pipsTemplate.getEnableNodeList();
					// Removing before adding keeps each id once in the union; lists [a,b] then
					// [b,c] give [a,b,c].
					enablenodelist.removeAll(tempenable);
					enablenodelist.addAll(tempenable);
			}
			for (Lifefield lifefield : selectConfig) {
				Lifefield user = new Lifefield(lifefield.getShowName(),lifefield.isActive());
				user.setNodeid(lifefield.getNodeid());
				nowlifeFileds.add(user);
			}
			for (Lifefield lifefield : nowlifeFileds) {
				if(enablenodelist.contains(lifefield.getNodeid())){
					lifefield.setActive(true);
				}else{
					lifefield.setActive(false);
				}
			}
			initData(nowlifeFileds);
		}
		// Sorting runs after initData and before the items are added, so non-clickable default
		// items come first.
		sortItems();
		 defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_DefaultTitle"));
		defaultTitle.setForeground(Color.black);
		defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		 otherTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_OtherTitle"));
		 otherTitle.setForeground(Color.black);
		 otherTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		    
		 add(defaultTitle);
			for (LifeDomainItem item : selectItems) {
				//设置初始的大小
				item.setPreferredSize(new Dimension(item.getItemWidth(),item.getItemHeight()));
				add(item);
			}
			add(otherTitle);
			
			for (LifeDomainItem item : unSelectItems) {
				//设置初始的大小
				item.setPreferredSize(new Dimension(item.getItemWidth(),item.getItemHeight()));
				add(item);
			}
			setBackground(Color.WHITE);
			// The layout manager is installed once both item lists and both titles exist, since
			// layoutContainer reads all of them.
			setLayout(new SetNodePanelLayout());
			
		//查询结构化模板
		//如果是单个模板，直接按此布局
		//如果是多个模板，排除重复模板，按并集布局
	}
	/*
	 *将可配置的生命域分为已启用和未启用
	 * */
	private void sortItems(){
		// Only selectItems is reordered, and the original order is kept within each group.
		List<LifeDomainItem> enable = new ArrayList<LifeDomainItem>();
		List<LifeDomainItem> unenable = new ArrayList<LifeDomainItem>();
		for (LifeDomainItem lifeDomainItem : selectItems) {
			if (lifeDomainItem.isEnable()) {
				enable.add(lifeDomainItem);
			} else {
				unenable.add(lifeDomainItem);
			}
		}
		selectItems.clear();
		selectItems.addAll(unenable);
		selectItems.addAll(enable);
	}
	private void initData(List<Lifefield> lifeFileds){
		String iconPath = "setNode/%s.png";
		LifeDomainItem item = null;
		for (Lifefield lf : lifeFileds) {
			boolean active = false;
			boolean select = false;
			boolean enable = false;
			// 用户配置是否选中确定是否显示
			for (Lifefield lifefield : selectConfig) {
				//select表示在默认的配置中出现，enable表示项是可点击的，
				//active表示用户上次配置的情况，选中了的就显示在默认的位置
				//如果没有选中，就显示在other位置
				if (lf.getShowName().equals(lifefield.getShowName())) {
					// Placement follows the node's own state in selectConfig, not the
					// template-adjusted lf.
					active = lifefield.isActive();
					select = lifefield.isActive();
					//如果项的设置不可以热布局，就是不可点击，不能手动配置，就是灰色
					enable = !lf.isActive() || !lifefield.isActive();
					break;
				}
			}
			// If no baseline entry has the same show name, all three flags stay false and the item
			// goes to the other area, not clickable.
			if (active) {
				item = new LifeDomainItem(lf, lf.getShowName(), String.format(iconPath,
						lf.getNodeid() + "_click"), String.format(iconPath,lf.getNodeid()), select, enable,
						enable) {
					// Each item reports selection changes back to this panel, which keeps
					// userTempConfig and selectStateChanged current.
					@Override
					public void selectChanged() {
						selectStateChange();
					}
				};
				// The item's user definition starts at the node's state, so userTempConfig
				// initially matches the baseline.
				item.getUsrdef().setActive(active);
				selectItems.add(item);
			} else {
				item = new LifeDomainItem(lf, lf.getShowName(), String.format(iconPath,lf.getNodeid() + "_click"),
						String.format(iconPath,lf.getNodeid()), select, enable,
						enable) {
					@Override
					public void selectChanged() {
						selectStateChange();
					}
				};
				item.getUsrdef().setActive(active);
				unSelectItems.add(item);
			}
		}
	}
	// 当lifefieldDomain被选中或取消选中的时候，触发panel中的selectStateChange方法，然后更新临时用户配置
	
	/**根据是否选择的状态去更新临时的用户配置
	 *
	 */
	public void updateUserTempConfig(){
		// Both lists are scanned because this class never moves an item between them when it is
		// toggled.
		List<LifeDomainItem> allDomainItems = new ArrayList<LifeDomainItem>();
		allDomainItems.addAll(selectItems);
		allDomainItems.addAll(unSelectItems);
		List<Lifefield> temp = new ArrayList<Lifefield>();
		for(LifeDomainItem item: allDomainItems){
			temp.add(item.getUsrdef());
		}
		Lifefield tempLifefield = null;
		// Matching is by show name, so every userTempConfig entry with that name takes the item's
		// active state, and entries with no matching item keep theirs.
		for(Iterator<Lifefield>it = temp.iterator();it.hasNext();){
			tempLifefield = it.next();
			Lifefield userconfig;
			for(Iterator<Lifefield>ite = userTempConfig.iterator();ite.hasNext();){
				userconfig = ite.next();
				if(tempLifefield.getShowName().equals(userconfig.getShowName())){
					userconfig.setActive(tempLifefield.isActive());
				}
			}
		}
	}
	public boolean selectStateChange(){
		boolean flag = false;
		updateUserTempConfig();
		
		if (userTempConfig != null && selectConfig != null) {
			//一一对比用户临时配置和默认的选择配置的状态，只要有一个不同
			//selectStateChanged就为true
			for (int i = 0; i < selectConfig.size(); i++) {
				if (!userTempConfig.get(i).getShowName().equals(selectConfig.get(i).getShowName())
						|| userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
					flag = true;
					break;
				}else{
					flag = false;
				}
			}
		}
		// Stored even when unchanged, so isSelectStateChanged reflects the last comparison.
		setSelectStateChanged(flag);
		return flag;
	}
	/**
	 *  @Description:获取保存的 配置map  setEnableList为新启用的节点id setDisableList 为新停用的节点id
	 */
	public Map<String,List<String>> getConfigMap() {
		// Refreshes userTempConfig from the items first, so the result reflects the current
		// selection even if no item callback has run.
		updateUserTempConfig();
		List<String> setEnableList = new ArrayList<String>();
		List<String> setDisablelist = new ArrayList<String>();
		List<String> selectedNodeList = new ArrayList<String>();
		List<String> userSelectNodeList = new ArrayList<String>();
		for (Lifefield field : selectConfig) {
			if (field.isActive()) {
				selectedNodeList.add(field.getNodeid());
				setDisablelist.add(field.getNodeid());
			}
		}
		for (Lifefield field : userTempConfig) {
			if (field.isActive()) {
				userSelectNodeList.add(field.getNodeid());
				setEnableList.add(field.getNodeid());
			}
		}
		// Set differences: baseline active {A,B} and user active {B,C} give setEnableList [C] and
		// setDisableList [A].
		setEnableList.removeAll(selectedNodeList);
		setDisablelist.removeAll(userSelectNodeList);
		Map<String,List<String>> value = new HashMap<String, List<String>>();
		value.put("setEnableList", setEnableList);
		value.put("setDisableList", setDisablelist);
		return value;
	}
	
	/**
	 * Returns the field itself, so callers see later updates made by this panel.
	 */
	public List<Lifefield> getUserTempConfig() {
		return userTempConfig;
	}


	public List<Lifefield> getSelectConfig() {
		return selectConfig;
	}


	/**
	 *  @Description:自定义的布局类
	 */
	public class SetNodePanelLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
			
		}

		@Override
		public void removeLayoutComponent(Component comp) {
			
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// The 500 by 500 size applies until a layout pass has stored both a width and a
			// height.
			Dimension dim = new Dimension(500, 500);
			if (panelWidth != 0 && panelHeight != 0) {
				dim = new Dimension(panelWidth, panelHeight);
			}
			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// Minimum equals preferred, so the panel asks for its full computed height.
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			// The stored width is what preferredLayoutSize reports on its next call.
			panelWidth = width;
			//计算各块的总高度
			int height = 0;
			int defaultAeraWidth = width;
			int defaultAeraHeight = 0;
			int otherAeraWidth = width;
			int otherAeraHeight = 0;
			//间距
			int space = 3*uIAdapterUtil.getGlobalBaseSize("SPACING");
			// Too narrow for any row, so nothing is positioned and the stored height keeps its old
			// value.
			if (width <= 2*space) {
				return;
			}
			defaultTitle.setSize(width, 2*space);
			defaultTitle.setLocation(2*space, space);
			//找到最大的一个取相应的宽度
			int maxItemWidth = selectItems.isEmpty() ? 0 : selectItems.get(0).getItemWidth();
			for (LifeDomainItem lifeDomainItem : selectItems) {
				if (lifeDomainItem.getItemWidth() > maxItemWidth) {
					maxItemWidth = lifeDomainItem.getItemWidth();
				}
			}
			for (LifeDomainItem lifeDomainItem : unSelectItems) {
				if (lifeDomainItem.getItemWidth() > maxItemWidth) {
					maxItemWidth = lifeDomainItem.getItemWidth();
				}
			}
			for (LifeDomainItem lifeDomainItem : selectItems) {
				lifeDomainItem.setItemWidth(maxItemWidth);
			}
			for (LifeDomainItem lifeDomainItem : unSelectItems) {
				lifeDomainItem.setItemWidth(maxItemWidth);
			}
			
			//首先计算默认配置的高度宽度
			if (selectItems.size() > 0) {
				int num = selectItems.size();
				//判断默认配置占的宽度是否大于panel的宽度
				if (num*selectItems.get(0).getItemWidth() > (width - 2*space)) {
					//此时需要重新计算占用的个数和高度
					//计算可能占的行数
					int n = (int)Math.ceil((double)num*selectItems.get(0).getItemWidth()/(width - 2*space)) ;
					int[] indexs = new int[n];
					for (int i = 0; i < indexs.length; i++) {
						if (i == 0) {
							// Integer division gives the items per row, and subtracting one turns
							// that into the last index of the first row.
							indexs[i] = (int)Math.floor((width - 2*space)/selectItems.get(0).getItemWidth()) -1;
						} else {
							// Each later row ends one full row after the previous one.
							indexs[i] = indexs[i-1] + indexs[0] + 1;
						}
						if (i == indexs.length - 1) {
							if (indexs[i] >= (num-1)) {
								indexs[i] = num -1;
								break;
							} else {
								// If items remain past the last row, n grows by one without
								// growing the array. Usable width 250, item width 100 and 5 items
								// give n = 2 and indexs [1,3], so n becomes 3.
								n++;
							}
						}
					}
					
					for (int i = 0; i < indexs.length; i++) {
						//找有几个子
						int index = indexs[i];
						for (int j = 0; j < selectItems.size(); j++) {
							LifeDomainItem lifeDomainItem = selectItems.get(j);
							if (i == 0) {
								if (j >= 0 && j <= index) {
									lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
									lifeDomainItem.setLocation(space + j*lifeDomainItem.getItemWidth(), space + 2*space + i*lifeDomainItem.getItemHeight());
								}
							} else {
								//找到上一个
								if (j > indexs[i-1] && j <= index) {
									lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
									// The column is the index minus the items of earlier rows;
									// rows start 3*space from the top, below the title.
									lifeDomainItem.setLocation(space + (j-(indexs[0]+1)*i)*lifeDomainItem.getItemWidth(), space + 2*space + i*lifeDomainItem.getItemHeight());
								}
							}
						}
					}
					
					
					if (indexs.length < n) {
						LifeDomainItem lifeDomainItem = selectItems.get(selectItems.size() - 1);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
						// The final item goes alone at the start of the extra row added by n++, as
						// item 4 in the 250-wide example.
						lifeDomainItem.setLocation(space, space + 2*space + (n-1)*lifeDomainItem.getItemHeight());
					}
					
					// Height counts all n rows, including any extra row.
					defaultAeraHeight = n*selectItems.get(0).getItemHeight();
					
				} else {
					for (int i = 0; i < selectItems.size(); i++) {
						LifeDomainItem lifeDomainItem = selectItems.get(i);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
						lifeDomainItem.setLocation(space + i*lifeDomainItem.getItemWidth(), space + 2*space);
					}
					// All items fit in one row, so the area is one item tall.
					defaultAeraHeight = selectItems.get(0).getItemHeight();
				}
			}
			//计算其他配置的高度宽度
			otherTitle.setSize(width, 2*space);
			// The other title sits below the default title, the default rows and a 2*space gap.
			otherTitle.setLocation(2*space, defaultTitle.getHeight() + defaultAeraHeight + 2*space);
			if (unSelectItems.size() > 0) {
				int num = unSelectItems.size();
				//判断其他配置占的宽度是否大于panel的宽度
				if (num*unSelectItems.get(0).getItemWidth() > (width - 2*space)) {
					//此时需要重新计算占用的个数和高度
					//计算可能占的行数
					int n = (int)Math.ceil((double)num*unSelectItems.get(0).getItemWidth()/(width - 2*space)) ;
					int[] indexs = new int[n];
					for (int i = 0; i < indexs.length; i++) {
						if (i == 0) {
							indexs[i] = (int)Math.floor((width - 2*space)/unSelectItems.get(0).getItemWidth()) -1;
						} else {
							indexs[i] = indexs[i-1] + indexs[0] + 1;
						}
						if (i == indexs.length - 1) {
							if (indexs[i] >= (num-1)) {
								indexs[i] = num -1;
								break;
							} else {
								n++;
							}
						}
					}
					
					for (int i = 0; i < indexs.length; i++) {
						//找有几个子
						int index = indexs[i];
						for (int j = 0; j < unSelectItems.size(); j++) {
							LifeDomainItem lifeDomainItem = unSelectItems.get(j);
							if (i == 0) {
								if (j >= 0 && j <= index) {
									lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
									lifeDomainItem.setLocation(space + j*lifeDomainItem.getItemWidth(), 2*space + defaultTitle.getHeight() + defaultAeraHeight + 2*space + i*lifeDomainItem.getItemHeight());
								}
							} else {
								//找到上一个
								if (j > indexs[i-1] && j <= index) {
									lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
									lifeDomainItem.setLocation(space + (j-(indexs[0]+1)*i)*lifeDomainItem.getItemWidth(), 2*space + defaultTitle.getHeight() + defaultAeraHeight + 2*space + i*lifeDomainItem.getItemHeight());
								}
							}
						}
					}
					
					
					if (indexs.length < n) {
						LifeDomainItem lifeDomainItem = unSelectItems.get(unSelectItems.size() - 1);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
						lifeDomainItem.setLocation(space, 2*space + defaultTitle.getHeight() + defaultAeraHeight + 2*space + (n-1)*lifeDomainItem.getItemHeight());
					}
					
					otherAeraHeight = n*unSelectItems.get(0).getItemHeight();
					
				} else {
					for (int i = 0; i < unSelectItems.size(); i++) {
						LifeDomainItem lifeDomainItem = unSelectItems.get(i);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
						lifeDomainItem.setLocation(space + i*lifeDomainItem.getItemWidth(), 2*space + defaultTitle.getHeight() + defaultAeraHeight + 2*space);
					}
					otherAeraHeight = unSelectItems.get(0).getItemHeight();
				}
			}
			
			
			// The other title is shown only when there are other items, and only then is its
			// height counted in the total.
			if (otherAeraHeight > 0 && unSelectItems.size() > 0) {
				otherTitle.setVisible(true);
				height = defaultTitle.getHeight() + defaultAeraHeight + 2*space + otherTitle.getHeight() + otherAeraHeight + space;
			} else {
				otherTitle.setVisible(false);
				height = defaultTitle.getHeight() + defaultAeraHeight + 2*space + otherAeraHeight + space;
			}
			// The stored height is what preferredLayoutSize returns next, and revalidate makes the
			// container hierarchy query the size again.
			setPanelHeight(height);
			revalidate();
		}
		
	}


	public int getPanelWidth() {
		return panelWidth;
	}


	public void setPanelWidth(int panelWidth) {
		this.panelWidth = panelWidth;
	}


	public int getPanelHeight() {
		return panelHeight;
	}


	public void setPanelHeight(int panelHeight) {
		this.panelHeight = panelHeight;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
	}
	public boolean isSelectStateChanged() {
		return selectStateChanged;
	}


	public void setSelectStateChanged(boolean selectStateChanged) {
		boolean oldValue = this.selectStateChanged;
		this.selectStateChanged = selectStateChanged;
		// Passes the old and new values to this panel's own propertyChange as an event named
		// selectStateChanged.
		propertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));
	}

	
}
