/*
 * Positions time-line nodes on a panel in three stacked bands: high, middle and low. Each layout
 * call stores the panel size and the total and visible time ranges, and derives pixels per time
 * unit. It then clears earlier results, sorts the caller's node list newest first and splits it
 * into high, middle and low lists by priority string and dates. Next it groups middle nodes into
 * horizontal blocks and low nodes into past and future anchor groups, computes the band base
 * lines, and sets node sizes and locations. The lists and maps are instance state reused across
 * calls, and both public layout methods are synchronized on the instance.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OTimeAreaContentLayout implements TimeAreaContentLayout {	
	private int width;
	private int height;
	//总时区的开始时间点
	private Date dtStart;
	//总时区的结束时间点
	private Date dtEnd;	
	//当前视图的开始时间点
	private Date viewStart;
	//当前视图的结束时间点
	private Date viewEnd;	
	//当前时间加上视图时长的四分之三，晚于此时间的高优先级节点降为低优先级
	private Date viewEnd_temp;
	/**
	 * The current user's registration date, used as the origin when computing middle block
	 * indices.
	 */
	private Date regTime;
	private Map<Integer,List<OTimeAreaINode>> highBlockAreaMap;
	private Map<Integer,List<OTimeAreaINode>> middleBlockAreaMap;
	private Map<Integer,List<OTimeAreaINode>> lowBlockAreaMap;
	
	private List<OTimeAreaINode> highNodeList;
	private List<OTimeAreaINode> middleNodeList;
	private List<OTimeAreaINode> lowNodeList;
	
	private int curr_size = 0;
	/**
	 * Pixels per time unit across the whole range; null until the first layout call.
	 */
	private Double timeDensity;
	
	private int highBaseY;
	private int middleBaseY;
	private int lowBaseY;
	
	private UIAdapterUtil adapter;
	
	/**
	 * Horizontal pixel step between successive low future anchors, and between high nodes that
	 * start after the view end.
	 */
	private final int stepWidth = 70;
	
	public OTimeAreaContentLayout(){
		init();
	}
	
	private void init(){
		adapter = UIAdapterUtil.getInstance();
		
		highBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
		middleBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
		lowBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
		
		highNodeList = new ArrayList<OTimeAreaINode>();
		middleNodeList = new ArrayList<OTimeAreaINode>();
		lowNodeList = new ArrayList<OTimeAreaINode>();
	}
		
	@Override
	synchronized public void layout(List<OTimeAreaINode> nodes, Integer width, Integer height, Date start, Date end) {		
		// Short form that treats the whole range as the visible view.
		this.layout(nodes, width, height, start, end, start, end);
	}
	
	@Override
	synchronized public void layout(List<OTimeAreaINode> nodes, Integer width, Integer height, Date start, Date end, Date viewStart, Date viewEnd) {
		// The steps below depend on this order: density needs the width and range, the lists are
		// cleared before being refilled, and block grouping reads both the density and the
		// priority lists.
		this.width = width;
		this.height = height;
		this.dtStart = start;
		this.dtEnd = end;
		this.viewStart = viewStart;
		this.viewEnd = viewEnd;
		this.regTime = PipsUserManageService.getInstance().getCurrentUser().getRegDate();
				
		//计算每单位时间在view所占的像素值
		calculateTimeDensity();		
		//布局初始化工作
		initDataCollections();
		//初始化三类节点集合
		initPriorityNodeList(nodes);
		//初始化块区域索引映射，即区域分组
		initBlockAreaMap();
		
		calculateBaseY();
		
		//布局计算各个节点的位置坐标
		if(lowNodeList.size() > 0){
		    lowCalculatePosition();
		}
		if(middleNodeList.size() > 0){
		    middleCalculatePosition();
		}		
		if(highNodeList.size() > 0){
			highCalculatePosition();
		}
	}
	
	/**
	 * Places the two low groups. Future anchors (key 1) stack leftwards from the view end, and the
	 * other low nodes (key 0) line up just right of the view start; both groups spread downward
	 * evenly.
	 */
	private void lowCalculatePosition(){
		//视图开始时间点相对于总时区开始时间点的时间间隔
		Long start_Diff = OriDate.dateDiff(dtStart, viewStart, 12);
		//视图结束时间点相对于总时区开始时间点的时间间隔
		Long end_Diff = OriDate.dateDiff(dtStart, viewEnd, 12);
		//视图开始的位置像素
		Double pos_StartView = timeDensity * start_Diff;
		//视图结束的位置像素
		Double pos_EndView = timeDensity * end_Diff;
		
		Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, 12);
		lDateDiff = lDateDiff / 4;
		// dtCurMiddle is the point a quarter of the way into the view; once the current time
		// passes it, future anchors shift right by that gap in pixels, e.g. density 2 and a
		// 30-unit gap move them 60 px.
		Date dtCurMiddle = OriDate.dateAdd(viewStart, 12, lDateDiff.intValue());
		Date curDate = new Date();
		Long date_diff = OriDate.dateDiff(dtCurMiddle, curDate, 12);
		Double pos_diff = 0.0;
		if(date_diff > 0){
		    pos_diff = timeDensity * date_diff;
		}
		
		//纵向间距至少按specialIndex个节点计算
		int specialIndex = 5;
		// This local height shadows the field: it is the low area height minus the block head and
		// half the arc width.
		int height = adapter.getLocalBlockParams("TIMEFLOW.LOW_AREA_LAYOUT").height - 
		        adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_HEAD_HEIGHT") - 
		        adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2;
		
		int blockCount = 0;
		int offset = 0;
		List<OTimeAreaINode> nodes = lowBlockAreaMap.get(1);
		if (nodes != null && !nodes.isEmpty()) {
		    blockCount = nodes.size();
		    // Spacing assumes at least five slots, so three nodes in a 200 px area get offset
		    // 200/4 = 50 and sit at y 50, 100 and 150; the minimum also keeps the divisor at four
		    // or more.
		    blockCount = blockCount < specialIndex? specialIndex : blockCount;
	        offset = height/(blockCount - 1);
    	    
	        OTimeAreaINode node = null;
	        for(int i=0; i<nodes.size(); i++){	               
	            node = nodes.get(i);
	            node.setSize(adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").width, 
	                    adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").height);
	            // The i-th future anchor sits (i+1) steps of 70 px left of the view end, so the
	            // first is 70 px left of it and the second 140 px.
	            node.setLocation( pos_EndView.intValue() + pos_diff.intValue() - (i+1)*stepWidth, (i+1)*offset );
	        }
		}
		
	    nodes = lowBlockAreaMap.get(0);
        if (nodes != null && !nodes.isEmpty()) {
            blockCount = nodes.size();
            blockCount = blockCount < specialIndex? specialIndex : blockCount;
            offset = height/(blockCount - 1);
            
            OTimeAreaINode node = null;
            for(int i=0; i<nodes.size(); i++){                 
                node = nodes.get(i);
                node.setSize(adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").width, 
                        adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").height);
                // Past anchors share one x, a fifth of the node width right of the view start, and
                // differ only in y.
                node.setLocation( pos_StartView.intValue() + node.getWidth()/5, (i+1)*offset );
            }
        }
	}	
	
	/**
	 * Places middle nodes block by block. Each node's x comes from its start time, and its y rises
	 * above middleBaseY by twice the block offset for each earlier unpinned node in the block;
	 * type 3 ISNodes get a start point and an end point instead.
	 */
	private void middleCalculatePosition(){
		//视图开始时间点相对于总时区开始时间点的时间间隔
		Long start_Diff = OriDate.dateDiff(dtStart, viewStart, 12);
		//视图结束时间点相对于总时区开始时间点的时间间隔
		Long end_Diff = OriDate.dateDiff(dtStart, viewEnd, 12);		
		//视图开始的位置像素
		Double pos_StartView = timeDensity * start_Diff;
		//视图结束的位置像素
		Double pos_EndView = timeDensity * end_Diff;
		
		//纵向间距至少按specialIndex个节点计算
		int specialIndex = 8;
		for (List<OTimeAreaINode> list : middleBlockAreaMap.values()) {
		    int blockCount = list.size();
		    // At least eight slots are assumed, so the offset is the band height divided by seven
		    // or more.
		    blockCount = blockCount < specialIndex? specialIndex : blockCount;
		    int offset = (adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_AREA_LAYOUT").height - 
		            adapter.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_HEAD_HEIGHT") - 
		            adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2)/(blockCount - 1);
		    int temp = 0;
		    for(int i=0; i< list.size(); i++){
	            OTimeAreaINode node = list.get(i);		            
	            node.setSize(adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").width, 
	                    adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").height);
	                    
	            Long diff = null;
	            Double x = null;
	            if(checkIsProcessISNode(node)){
	                TimeFlowISNode _node = (TimeFlowISNode)node;
	                List<Point> locations = new ArrayList<Point>();
	                // A process node already running at the view start is pinned there on the base
	                // line, and temp counts such nodes so that later nodes take its slot: with
	                // offset 20, i 2 and temp 1, y is middleBaseY - 40.
	                if(_node.getStartDate().before(viewStart) && _node.getEndDate().after(viewStart)){
	                    locations.add(new Point( pos_StartView.intValue(), middleBaseY ));
	                    temp++;
	                }else{
	                    diff = OriDate.dateDiff(dtStart, node.getStartDate(), 12);
	                    x = timeDensity * diff;
	                    locations.add(new Point( x.intValue(), middleBaseY - (i - temp) * offset * 2 ));
	                }
	                // The end point reuses the start point's y and is clamped to the view end when
	                // the node ends after it.
	                if(_node.getEndDate().after(viewEnd)){
	                    locations.add(new Point( pos_EndView.intValue(), locations.get(0).y ));
	                }else{
	                	Long enddiff = OriDate.dateDiff(dtStart, _node.getEndDate(), 12);
	                	Double end = timeDensity * enddiff;
	                	locations.add(new Point(end.intValue(), locations.get(0).y));
	                }
	                _node.setLocations(locations);
	            }else{
	                diff = OriDate.dateDiff(dtStart, node.getStartDate(), 12);
    	            x = timeDensity * diff;
                    node.setLocation( x.intValue(), middleBaseY - (i -  temp) * offset * 2 );
	            }
		    }
		}
	}
	
	/**
	 * High nodes are not grouped. Those starting after the view end stack leftwards from it by
	 * stepWidth and are raised by two offsets; the rest sit at their start time just above
	 * highBaseY.
	 */
	private void highCalculatePosition(){
		//视图结束时间点相对于总时区开始时间点的时间间隔
		Long end_Diff = OriDate.dateDiff(dtStart, viewEnd, 12);		
		//视图结束的位置像素
		Double pos_EndView = timeDensity * end_Diff;
		
		//纵向间距按specialIndex个节点计算
		int specialIndex = 8;
		// The offset is the high band height minus its head, divided by seven.
		int offset = (adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height - 
		        adapter.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_HEAD_HEIGHT"))/(specialIndex - 1);
	    for (int i=0; i < highNodeList.size(); i++) {
            OTimeAreaINode node = highNodeList.get(i);
            if(node.getStartDate().after(viewEnd)){
                node.setLocation( pos_EndView.intValue() - (i+1)*stepWidth, highBaseY - offset * 2 );
            }else {
                Long diff = OriDate.dateDiff(dtStart, node.getStartDate(), 12);
                Double x = timeDensity * diff;
                node.setLocation( x.intValue(), highBaseY - offset/10 );
            }
	    }	    
	}	
	
	/**
	 * Groups middle nodes into horizontal blocks, removes duplicate anchors from the low list, and
	 * splits the remaining low nodes into a past group (key 0) and a future group (key 1).
	 */
	private void initBlockAreaMap(){
		int middleblockIndex = 0;
		//计算当前节点与前一条离它较近的节点之间的距离值
		Double total_curr, gappx;
		
		int node_width = adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_BLOCK_SIZE").width; 
		Double temp = node_width * 1.2;   //中间节点最左边的x坐标减去前一结点显示区域的右边x坐标
		
		// The middle list is sorted newest first, so walking it backwards visits nodes oldest
		// first, and i+1 is the previously grouped node.
		for(int i = middleNodeList.size()-1; i >= 0; i--){
			OTimeAreaINode node = middleNodeList.get(i);
			
			//对于第一条节点单独处理，因为没有前一条节点
			if (middleBlockAreaMap.isEmpty()) {
			    Long diff_curr = OriDate.dateDiff(regTime, node.getStartDate(), 12);	
				total_curr = (diff_curr * timeDensity);
				// The first node's block index is its pixel distance from the registration date
				// measured in block widths.
				middleblockIndex = calculateBlockIndex(new Double(adapter.getLocalBaseSize("TF_LAYOUT_BLOCK_WIDTH")), total_curr);
			} else {
				Long gap = OriDate.dateDiff(middleNodeList.get(i+1).getStartDate(), node.getStartDate(), 12);
				gappx = gap * timeDensity;
				Long diff_curr = OriDate.dateDiff(regTime, node.getStartDate(), 12);	
				total_curr = (diff_curr * timeDensity);											
				//检查两个距离像素值是否超过块节点指定的宽度;若当前节点距离前一节点较远，则重新计算块索引
				if(gappx > temp){
					middleblockIndex = calculateBlockIndex(new Double(adapter.getLocalBaseSize("TF_LAYOUT_BLOCK_WIDTH")), total_curr);	
				}
			}
			
			if(middleBlockAreaMap.containsKey(middleblockIndex)){
				middleBlockAreaMap.get(middleblockIndex).add(node);
			}else {
				ArrayList<OTimeAreaINode> tmpList_midd = new ArrayList<OTimeAreaINode>(); 
				tmpList_midd.add(node);
				middleBlockAreaMap.put(middleblockIndex, tmpList_midd);
			}
		}
		
		//removing the approximate future and past anchor node in lowNodeList
		Map<String, TimeFlowISNode> futherNodes = new HashMap<String, TimeFlowISNode>();
		Map<String, TimeFlowISNode> pastNodes = new HashMap<String, TimeFlowISNode>();
		List<TimeFlowISNode> deleteNodes = new ArrayList<TimeFlowISNode>();
		for(int i=0; i<lowNodeList.size(); i++) {
			if (lowNodeList.get(i) instanceof TimeFlowISNode) {
			    TimeFlowISNode tmp_node = (TimeFlowISNode)lowNodeList.get(i);
				// Only type 3 nodes, and type 1 nodes whose categories contain "[2003]", are
				// deduplicated by id; other low nodes are kept as they are.
				if (tmp_node.getTfisType() == 3 || 
				        (tmp_node.getTfisType() == 1 && tmp_node.getCategories().contains("[2003]"))) {
				    if (OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE.equals(tmp_node.getNodeDisplayType())) {
    					TimeFlowISNode tfNode = futherNodes.get(tmp_node.getId());
    					// For future anchors with the same id, the earliest start is kept, and on
    					// a tie the one seen first; the other goes to deleteNodes.
    					if (tfNode != null && !tfNode.getStartDate().after(tmp_node.getStartDate())) { //last node has long time when tie
    						deleteNodes.add(tmp_node);
    					}
    					else {
    						futherNodes.put(tmp_node.getId(), tmp_node);
    						if (tfNode != null) {
    							deleteNodes.add(tfNode);
    						}
    					}
				    }
				    else {
				    	TimeFlowISNode tfNode = pastNodes.get(tmp_node.getId());
    					// For past anchors the latest start is kept, again the first seen on a
    					// tie.
    					if (tfNode != null && !tfNode.getStartDate().before(tmp_node.getStartDate())) { //last node has long time when tie
    						deleteNodes.add(tmp_node);
    					}
    					else {
    						pastNodes.put(tmp_node.getId(), tmp_node);
    						if (tfNode != null) {
    							deleteNodes.add(tfNode);
    						}
    					}
				    }
				}
			}
		}
		// Removal happens after the scan so the list is not changed while it is being indexed.
		for(TimeFlowISNode node : deleteNodes) {
			lowNodeList.remove(node);
		}
		futherNodes.clear();
		futherNodes = null;
		pastNodes.clear();
		pastNodes = null;
		deleteNodes.clear();
		deleteNodes = null;
		
		for(OTimeAreaINode node : lowNodeList) {
			int blockIndex = 0;
			// Only FUTURE_ANCHOR_NODE goes to key 1; every other display type, including null,
			// falls into key 0.
			if (OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE.equals(node.getNodeDisplayType())) {
				blockIndex = 1;
			}
			else {
				blockIndex = 0;
			}
			if(lowBlockAreaMap.containsKey(blockIndex)){
				lowBlockAreaMap.get(blockIndex).add(node);
			} else {
				ArrayList<OTimeAreaINode> tmpList_low = new ArrayList<OTimeAreaINode>(); 
				tmpList_low.add(node);
				lowBlockAreaMap.put(blockIndex, tmpList_low);
			}
		}
	}
	
	/**
	 * Sorts the caller's list in place, newest start first, while holding its lock, then routes
	 * each node. It also rewrites priority and display type on the nodes themselves, so demoted
	 * nodes arrive as priority "2" on the next layout.
	 */
	synchronized private void initPriorityNodeList(List<OTimeAreaINode> nodeList) {
		synchronized (nodeList) {
			//排序，目的是为了保证node按照时间的倒序排列
			Collections.sort(nodeList, new CalendarComparator());		
			
			Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, 12);
			lDateDiff = lDateDiff / 4;
			Date curDate = new Date();
			// viewEnd_temp lies three quarters of the view length after now: with a 40-unit view,
			// 30 units ahead.
			viewEnd_temp = OriDate.dateAdd(curDate, 12, lDateDiff.intValue() * 3);
			for(OTimeAreaINode node : nodeList) {			
				String priority = node.getPriority();
				if ("1".equals(priority)) {			
					// A priority 1 node starting after the view end moves to the low list as a
					// future anchor only if it also starts after viewEnd_temp; one starting before
					// that is left out of every list.
					if (node.getStartDate().after(viewEnd)) { //Preview: Approximatley future node
						if (node.getStartDate().after(viewEnd_temp)) {
							node.setPriority("2");
							node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE);
							lowNodeList.add(node);
						}
						continue;
					}
										
					// A priority 1 node that ended before the view start, or has no end and
					// started before it, is kept only if already marked as a past anchor; other
					// such nodes are dropped.
					if (node.getEndDate() != null && node.getEndDate().before(viewStart) 
							|| (node.getEndDate() == null && node.getStartDate().before(viewStart))) { //Preview: Approximatley past node
						if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
							node.setPriority("2");
							lowNodeList.add(node);
						}
						continue;
					}
										
					if (!OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE.equals(node.getNodeDisplayType())) {
						node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE);
					}
					
					middleNodeList.add(node);
					continue;
				} 
				
				// Priority 2 nodes go to the low list unchanged.
				if ("2".equals(priority)) {
					lowNodeList.add(node);
					continue;
				}
								
				// Any other priority becomes a high node only when it starts after the view start;
				// earlier ones are not laid out.
				if (node.getStartDate().after(viewStart)) { //Preview: Approximatley future node
					if (node.getStartDate().after(viewEnd))
						node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE);
					else
						node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE);
										
					highNodeList.add(node);
				}				
			}
		}
	}
	
	private void initDataCollections(){
		highBlockAreaMap.clear();
		middleBlockAreaMap.clear();
		lowBlockAreaMap.clear();
		
		highNodeList.clear();
		middleNodeList.clear();
		lowNodeList.clear();
	}
	
	/**
	 * baseY is the panel height minus the part of the bottom area above the taskbar and minus half
	 * the spare height of the middle view. highBaseY sits just above baseY, middleBaseY above the
	 * high band, and lowBaseY above both bands.
	 */
	private void calculateBaseY(){
		//偏移量
	    int offset = (adapter.getLocalBlockParams("TIMEFLOW.MAIN_VIEW_MIDDLE").height - adapter.getLocalBaseSize("TF_LAYOUT_NODES_AREA_HEIGHT")) / 2;
		int baseY = height - (adapter.getLocalBlockParams("TIMEFLOW.MAIN_VIEW_BOTTOM").height - adapter.getGlobalBaseSize("TASKBAR_HEIGHT")) - offset;
		highBaseY = baseY - adapter.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_HEAD_HEIGHT"); 
		middleBaseY = baseY - adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height - 
		        adapter.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_HEAD_HEIGHT") - adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2 + 50;
		lowBaseY = baseY - adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height - 
		        adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_AREA_LAYOUT").height - 
		        adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_HEAD_HEIGHT") - adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2;
	}
	
	private int calculateBlockIndex(Double standard, Double target) {
		int blockIndex = 0;
		
		// Rounds down for negative targets instead of toward zero: with standard 100, target -250
		// gives (int)(-3.5) = -3, -200 takes the else branch and gives -2, targets from 0 up to
		// under 100 give 0, and 250 gives 2.
		if(target < standard && target % standard != 0) {
			blockIndex = (int) (target / standard - 1);
		} else {
			blockIndex = (int) (target / standard);
		}
		
		return blockIndex;
	}
	
	//计算每单位时间在view所占的像素值
	private void calculateTimeDensity(){
		// e.g. a width of 1000 over 500 units gives 2.0 pixels per unit, so a node 100 units after
		// dtStart gets x 200.
		Long total = OriDate.dateDiff(dtStart, dtEnd, 12);
		timeDensity = width*1.0 / total;
	}
	
	public Double getTimeDensity() {
		return timeDensity;
	}
	
	/**
	 * Orders nodes by start date, latest first; this raw Comparator casts both arguments to
	 * OTimeAreaINode.
	 */
	static class CalendarComparator implements Comparator{
		@Override
		public int compare(Object object1,Object object2){
			OTimeAreaINode p1 = (OTimeAreaINode)object1;
			OTimeAreaINode p2 = (OTimeAreaINode)object2;			
			return p2.getStartDate().compareTo(p1.getStartDate());
		}
	}
	
	//判断是否为需设置起止两个点的流程类(type 3)TimeFlowISNode
	private boolean checkIsProcessISNode(OTimeAreaINode node){
		if(node instanceof TimeFlowISNode && ((TimeFlowISNode)node).getTfisType() == 3){
			return true;
		}
		return false;
	}


}
