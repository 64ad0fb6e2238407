/*
 * Creates, selects or imports attach info for a source info item and links the results back to
 * that source. Each short entry point resolves a source node id to its life path and asks
 * AttachInfoParser for the destination path, plus an optional selectable path when selecting or
 * importing. It then delegates to a fuller overload. Creation clones the source snippet and opens
 * a whole-create editor, either through the app manager or directly. Selecting and importing first
 * work out a default leaf node and a list of allowed life paths. They then open a chooser or
 * import flow, and its completion writes paired primary/slave relations in one batch, with
 * checkNodeEnable acting as the shared gate that alerts the user and returns null for a missing or
 * unusable node.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneLinkFilter;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterSelectAttachInfo;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterSelectAttachInfo;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.relation.OIsConnectUtils;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * 新建附属信息
 */
public class AddAttachInfoUtil {

	/**
	 * 新建附属信息
	 *
	 * @param srcNodeid 源数据nodeid
	 * @param info 源数据
	 * @param parentFrame
	 */
	public static void newAttachInfo(String srcNodeid, InfoSnippet info,
			OBaseFrame parentFrame) {

		Percnode percNode = OISEditorProcessor.getPercNode("", srcNodeid, false,
				false);
		String lifepath = PercNodeHelper.getLifePath(percNode
				.getFullPathList());
		// With a null relation the parser returns the first matching rule's whole destpercpath
		// template.
		String destpath = AttachInfoParser.getInstance().getDestPercpath(lifepath,null);
		// openApp is false here, so the editor frame is built directly instead of through the app
		// manager.
		newAttachInfo(destpath, null,info, null, false, parentFrame);
	}
	
	
	
	/**
	 * 新建附属信息
	 *
	 * @param srcNodeid 源数据nodeid
	 * @param info 源数据
	 * @param parentFrame
	 */
	public static void newAttachInfo(String srcNodeid, InfoSnippet info,String defaultLocaltitle,
			OBaseFrame parentFrame) {

		Percnode percNode = OISEditorProcessor.getPercNode("", srcNodeid, false,
				false);
		String lifepath = PercNodeHelper.getLifePath(percNode
				.getFullPathList());
		String destpath = AttachInfoParser.getInstance().getDestPercpath(lifepath,null);
		// Same route as the overload above, except that the caller's default title reaches
		// initdata under the key locatitle.
		newAttachInfo(destpath, null,info,defaultLocaltitle, false, parentFrame);
	}

	/**
	 * 新建附属信息
	 * 
	 * @param destpath
	 * @param info
	 * @param parentFrame
	 */
	public static void newAttachInfo(String destpath,String relation,
			InfoSnippet info, OBaseFrame parentFrame) {

		// This overload goes through the app manager (openApp true) and passes no default title.
		newAttachInfo(destpath,relation,info, null, true, parentFrame);
	}

	/**
	 * 新建附属信息
	 * 
	 * @param destpath
	 * @param info
	 * @param parentFrame
	 */
	public static void newAttachInfo(String destpath,String relation,
			InfoSnippet info,String defaultLocaltitle, boolean openApp,
			OBaseFrame parentFrame) {

		try {

			// With selectInfo false only a missing or disabled node is rejected; children are not
			// checked, and the user has already been alerted when null comes back.
			Percnode percNode = checkNodeEnable(destpath, false, parentFrame);
			if(percNode == null){
				return;
			}
			InfoSnippet attachInfo = (InfoSnippet) info.clone();

			List<String> childrenIdList = percNode.getChildrenIdList();
			// The first child id is appended as a bracketed segment, e.g. path P with children [7,
			// 9] becomes P[7]. An empty children list makes get(0) throw, and the catch below only
			// logs it.
			destpath = destpath.concat("[" + childrenIdList.get(0) + "]");

			// msg is only dispatched on the openApp branch; the direct-editor branch uses initdata
			// alone.
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("percpath", destpath);
			msg.put("actiontype", "attach_wholecreate");

			HashMap<String, Object> initdata = new HashMap<String, Object>();
			initdata.put("attachInfo", attachInfo);
			initdata.put("locatitle", defaultLocaltitle);
			initdata.put("hasAttach", true);
			initdata.put("percpath", destpath);
			initdata.put("relation", relation);
			
			String infoCatPath = PercNodeHelper.getInfoCatPath(percNode
					.getFullPathList());
			// A category path containing the [2005] segment selects filetype imglist; any other
			// category gets the tool's default format.
			if(infoCatPath.contains("[2005]")) {
				initdata.put("filetype", "imglist");
			} else {
				initdata.put("filetype", ToolUtility.DEFAULT_DFORMAT);
			}

			// With openApp, initdata is nested as msg.data.initdata and sent as the perceptAction
			// of the OriExplorer app; otherwise a WHOLE_CREATE editor is built from initdata and
			// opened here.
			if(openApp) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("initdata", initdata);
				msg.put("data", data);
				OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
						new Object[] {msg}, true);
			} else {
				OISEditorFactory factory = new OISEditorFactory();
				ONormalFrame editor = factory.createOISEditor(
						OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
				editor.open();
			}
		} catch (Exception ex) {
			// Failures such as a null info, a failing clone or a failing editor open are logged
			// and not rethrown, so callers get no signal.
			OriLog.getLogger(AddAttachInfoUtil.class).error(OriLog.logStack(ex));
		}
	}

	/**
	 * 挑选已有附属信息
	 * 
	 * @param srcInfoid
	 * @param srcNodeid 源数据nodeid
	 * @param parentFrame
	 */
	public static void selectAttachInfo(String srcInfoid, String srcNodeid,
			OBaseFrame parentFrame, List<String> filterIds) {

		Percnode percNode = OISEditorProcessor.getPercNode("", srcNodeid, false,
				false);
		String lifepath = PercNodeHelper.getLifePath(percNode
				.getFullPathList());
		String destpath = AttachInfoParser.getInstance().getDestPercpath(lifepath,null);
		// An empty or null selectable path means the overload below limits the chooser by scanning
		// the category instead of using one fixed path.
		String pathSelectAttachInfo = AttachInfoParser.getInstance().getDestSelectPercpath(
				lifepath,null);

		// Arrays.asList gives a fixed-size list when none is passed. A supplied list is modified
		// in place and must support add, so the source id always ends up among the ids handed to
		// the table filter.
		if (filterIds == null) {
			filterIds = Arrays.asList(srcInfoid);
		} else {
			filterIds.add(srcInfoid);
		}
		selectAttachInfo(srcInfoid, destpath, null, parentFrame,
				pathSelectAttachInfo, filterIds);
	}

	/**
	 * 挑选已有附属信息
	 * 
	 * @param destpath
	 * @param parentFrame
	 * @param filterIds
	 */
	public static void selectAttachInfo(String srcInfoid, String destpath,String relation,
			OBaseFrame parentFrame, String pathSelectAttachInfo,
			List<String> filterIds) {

		// This lookup is only an existence check; on null the user is alerted with the path and
		// nothing opens.
		Percnode percNode = OISEditorProcessor.getPercNode("", destpath, false,
				true, false);
		if (percNode == null) {
			OISEditorTool.showAlertFrame(parentFrame, "感知节点获取失败:"
					+ destpath);
			return;
		}

		UIAdapterUtil adapter = UIAdapterUtil.getInstance();

		Percnode defaultLeafNode = null;
		List<String> containsDestpathList = new ArrayList<String>();

		if (StringUtils.isEmpty(pathSelectAttachInfo)) {
			// destpath不是多选的情况

			String secondLifeNodeid = PercNodeHelper.getSecondNodeid(PercNodeHelper.getLifePath(percNode.getFullPathList()));
			// The bracketed second id of the destination's life path, e.g. [12], is what the
			// fallback pass searches for inside each candidate's life path.
			secondLifeNodeid = "[" + secondLifeNodeid + "]";
			// 分类目录下第二层次节点的nodeid
			String secondInfocatNodeid = PercNodeHelper.getSecondNodeid(PercNodeHelper.getInfoCatPath(percNode.getFullPathList()));

			// With selectInfo true the category node must be enabled and have at least one enabled
			// child, otherwise the user is alerted and the method stops.
			Percnode secondInfocatNode = checkNodeEnable(secondInfocatNodeid, true, parentFrame);
			if(secondInfocatNode == null){
				return;
			}
			
			List<Percnode> children = secondInfocatNode.getChildren();
			String lifepath = null;
			// 保存目录中可用的节点
			Percnode nodeDefault = null;
			// First pass: each enabled child's life path is collected as an allowed path,
			// nodeDefault ends as the last enabled child, and the leaf comes from the first child
			// whose life path equals destpath exactly.
			for (Percnode node : children) {
				// node不可用
				if (node.isIsDisabled()) {
					continue;
				}
				nodeDefault = node;
				lifepath = PercNodeHelper.getLifePath(node.getFullPathList());
				containsDestpathList.add(lifepath);
				if(defaultLeafNode == null){
					// 是精确定位目录
					if(lifepath.equals(destpath)){
						defaultLeafNode = getDefaultEnableChildPercnode(node, destpath);
					}
				}
			}

			// defaultLeafNode == null&&没有可用的精确定位节点
			if(defaultLeafNode == null){
				// 挑选涉及最近的节点
				for (Percnode node : children) {
					// node不可用
					if (node.isIsDisabled()) {
						continue;
					}
					// Second pass, run only when the first found no leaf: the first child whose
					// life path contains the bracketed second id supplies the leaf. A match whose
					// children are all disabled yields null, so later children are still tried.
					nodeDefault = node;
					lifepath = PercNodeHelper.getLifePath(node.getFullPathList());
					containsDestpathList.add(lifepath);

					if(defaultLeafNode == null){
						// 与源数据同属第二层次节点的目录
						if(lifepath.contains(secondLifeNodeid)){
							defaultLeafNode = getDefaultEnableChildPercnode(node, destpath);
						}
					}
				}
			}

			// 选取第一个可用的节点(防挑选窗口无默认选中结果)
			if(defaultLeafNode == null&&nodeDefault!=null){
				// Last resort is the last enabled child, which can still give null when none of
				// its own children is enabled.
				defaultLeafNode = getDefaultEnableChildPercnode(nodeDefault, destpath);
			}
		} else {
			// A configured selectable path replaces the scan: it must pass the same
			// enabled-children check and becomes the only allowed path.
			percNode = checkNodeEnable(destpath, true, parentFrame);
			if(percNode == null){
				return;
			}
			defaultLeafNode = getDefaultEnableChildPercnode(percNode, destpath);
			containsDestpathList.add(destpath);
		}

		// Reached when neither route found an enabled leaf.
		if (defaultLeafNode == null) {
			OISEditorTool.showAlertFrame(parentFrame, "感知节点获取失败:"
					+ destpath);
			return;
		}
		// 挑选已有附属信息数据
		String defaultPercPath = PercNodeHelper.getLifePath(defaultLeafNode
				.getFullPathList());

		OPipsSelectFilesWindow isChoose = new OPipsSelectFilesWindow(
				adapter.getLocalString("Pips_Menu_SelectAttachInfo"),
				defaultPercPath,
				1,
				adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"),
				true, "", adapter.getGlobalString("Global_Button_Ok"), false,
				false, "", true, true, true);

		// The path selector and the tree are both restricted to the collected life paths, while
		// the table is filtered by the given ids.
		OPathSelectorFilterSelectAttachInfo pathSelectFilter = new OPathSelectorFilterSelectAttachInfo(
				containsDestpathList);
		isChoose.getPathSelector().addFilter(pathSelectFilter);
		isChoose.getPipsTree().addFilter(
 new OPipsTreeFilterSelectAttachInfo(containsDestpathList));

		IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
		filter.setIds(filterIds);
		isChoose.setMultipleChoice(true);

		isChoose.setTreePath("[1]");
		isChoose.getTablePane().getModel().addFilter(filter);

		isChoose.addListeners(new OPipsSelectFilesWindowListener() {

			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent e) {
				@SuppressWarnings("unchecked")
				List<IsView> islist = (List<IsView>) e.getInfors();
				// Completing with no selection does nothing; otherwise the ids of the chosen views
				// are linked to the source.
				if (islist == null || islist.isEmpty()) {
					return;
				}
				addRelationPrimarySlavery(srcInfoid,
						islist.stream().map(isview -> isview.getId()).collect(Collectors.toList()), relation);
			}
		});
		OISEditorTool.showDialogInDialog(parentFrame, isChoose);
	}

	private static void addRelationPrimarySlavery(String srcInfoid,
			List<String> tgtInfoidList,String relation) {
		List<Relation> relList = new ArrayList<Relation>();

		// Targets are walked from last to first and each adds two records, so targets [a, b] give
		// (b, src), (src, b), (a, src), (src, a) in argument order.
		for (int i = tgtInfoidList.size() - 1; i >= 0; i--) {
			String id = tgtInfoidList.get(i);

			String relationShip = "";
			// The first record's relationship is the relation.json mapping of relation, or an
			// empty string when relation is null or empty.
			if(!StringUtils.isEmpty(relation)){
				relationShip = AttachInfoParser.getInstance().getRelationShip(relation);
			}
			Relation rel = OIsConnectUtils.createPrimarySlaveryRelation(id,
					srcInfoid,relationShip, true);
			relList.add(rel);
			
			// The reverse record keeps relation as given unless it holds a '[', which gives an
			// empty string; a null relation stays null here.
			if(!StringUtils.isEmpty(relation)&&relation.contains("[")){
				relationShip = "";
			} else {
				relationShip = relation;
			}
			rel = OIsConnectUtils.createPrimarySlaveryRelation(srcInfoid, id,
					relationShip, false);
			relList.add(rel);
		}
		// The records for every target are saved in a single batch call.
		OISEditorProcessor.saveRelationBatch(relList, false);
	}

	/**
	 * Returns the first enabled child whose life path contains destpath, else the last enabled
	 * child, else null; e.g. enabled children X and Y, neither containing destpath, give Y.
	 */
	private static Percnode getDefaultEnableChildPercnode(Percnode node, String destpath) {
		List<Percnode> children = node.getChildren();
		//保存可用的默认节点
		Percnode ret = null;
		for (Percnode n : children) {
			//node不可用
			if(n.isIsDisabled()){
				continue;
			}
			ret = n;
			String percPath = PercNodeHelper.getLifePath(n.getFullPathList());
			// 存在对应的实际文件夹
			if (percPath.contains(destpath)) {
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the node only when it is usable. A missing node shows an alert; a disabled node
	 * shows the localized add-attach error naming it. With selectInfo true, an enabled node also
	 * counts as disabled when it has no children or none of them is enabled. Both failure paths
	 * return null after telling the user, and parentFrame is dereferenced on the disabled path, so
	 * it must be non-null.
	 */
	public static Percnode checkNodeEnable(String destpath, boolean selectInfo,OBaseFrame parentFrame){
		Percnode percNode = OISEditorProcessor.getPercNode("", destpath, false,true);
		String nodename = "";
		boolean nodeDisabled = false;
		if (percNode == null) {
			OISEditorTool.showAlertFrame(parentFrame, "感知节点获取失败:"
					+ destpath);
			return null;
		} else {
			nodename = percNode.getDispName();
			nodeDisabled = percNode.isIsDisabled();
			if(!nodeDisabled&&selectInfo){
				//percNode的孩子节点是否不可用
				if(!percNode.getChildren().isEmpty()){
					nodeDisabled = true;
					Percnode node;
					for(Iterator<Percnode> iterator=percNode.getChildren().iterator(); iterator.hasNext();){
						node = iterator.next();
						if(!node.isIsDisabled()){
							nodeDisabled = false;
							break;
						}
					}
				} else {
					nodeDisabled = true;
				}
			}
		}
		if (nodeDisabled) {
			String msg = String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_TipMsg_AddAttachErr"), nodename);
			ToolImportUtil.showNodeDisableTips(msg, destpath, parentFrame.isShowInWindow(), parentFrame);
			return null;
		}
		return percNode;
	}

	/**
	 * 导入附属信息
	 * 
	 * @param srcInfoid
	 * @param srcNodeid 源数据nodeid
	 * @param parentFrame
	 */
	public static void importAttachInfo(String srcInfoid, String srcNodeid,
			OBaseFrame parentFrame) {

		Percnode percNode = OISEditorProcessor.getPercNode("", srcNodeid, false,
				false);
		String lifepath = PercNodeHelper.getLifePath(percNode
				.getFullPathList());
		// Paths are resolved as in selectAttachInfo, but no id filter is involved in importing.
		String destpath = AttachInfoParser.getInstance().getDestPercpath(lifepath,null);
		String pathSelectAttachInfo = AttachInfoParser.getInstance().getDestSelectPercpath(
				lifepath,null);

		importAttachInfo(srcInfoid, destpath, null, parentFrame,
				pathSelectAttachInfo);
	}

	/**
	 * 导入附属信息
	 * 
	 * @param destpath
	 * @param parentFrame
	 */
	public static void importAttachInfo(String srcInfoid, String destpath,String relation,
			OBaseFrame parentFrame, String pathSelectAttachInfo) {

		// The default-leaf and allowed-path logic below mirrors selectAttachInfo step for step, so
		// both must change together to keep selecting and importing consistent.
		Percnode percNode = OISEditorProcessor.getPercNode("", destpath, false,
				true, false);
		if (percNode == null) {
			OISEditorTool.showAlertFrame(parentFrame, "感知节点获取失败:"
					+ destpath);
			return;
		}

		Percnode defaultLeafNode = null;
		List<String> containsDestpathList = new ArrayList<String>();

		if (StringUtils.isEmpty(pathSelectAttachInfo)) {
			// destpath不是多选的情况

			String secondLifeNodeid = PercNodeHelper.getSecondNodeid(PercNodeHelper.getLifePath(percNode.getFullPathList()));
			secondLifeNodeid = "[" + secondLifeNodeid + "]";
			// 分类目录下第二层次节点的nodeid
			String secondInfocatNodeid = PercNodeHelper.getSecondNodeid(PercNodeHelper.getInfoCatPath(percNode.getFullPathList()));

			Percnode secondInfocatNode = checkNodeEnable(secondInfocatNodeid, true, parentFrame);
			if(secondInfocatNode == null){
				return;
			}
			
			List<Percnode> children = secondInfocatNode.getChildren();
			String lifepath = null;
			// 保存目录中可用的节点
			Percnode nodeDefault = null;
			for (Percnode node : children) {
				// node不可用
				if (node.isIsDisabled()) {
					continue;
				}
				nodeDefault = node;
				lifepath = PercNodeHelper.getLifePath(node.getFullPathList());
				containsDestpathList.add(lifepath);
				if(defaultLeafNode == null){
					// 是精确定位目录
					if(lifepath.equals(destpath)){
						defaultLeafNode = getDefaultEnableChildPercnode(node, destpath);
					}
				}
			}

			// defaultLeafNode == null&&没有可用的精确定位节点
			if(defaultLeafNode == null){
				// 挑选涉及最近的节点
				for (Percnode node : children) {
					// node不可用
					if (node.isIsDisabled()) {
						continue;
					}
					nodeDefault = node;
					lifepath = PercNodeHelper.getLifePath(node.getFullPathList());
					containsDestpathList.add(lifepath);

					if(defaultLeafNode == null){
						// 与源数据同属第二层次节点的目录
						if(lifepath.contains(secondLifeNodeid)){
							defaultLeafNode = getDefaultEnableChildPercnode(node, destpath);
						}
					}
				}
			}

			// 选取第一个可用的节点(防挑选窗口无默认选中结果)
			if(defaultLeafNode == null&&nodeDefault!=null){
				defaultLeafNode = getDefaultEnableChildPercnode(nodeDefault, destpath);
			}
		} else {
			percNode = checkNodeEnable(destpath, true, parentFrame);
			if(percNode == null){
				return;
			}
			defaultLeafNode = getDefaultEnableChildPercnode(percNode, destpath);
			containsDestpathList.add(destpath);
		}

		if (defaultLeafNode == null) {
			OISEditorTool.showAlertFrame(parentFrame, "感知节点获取失败:"
					+ destpath);
			return;
		}
		String defaultPercPath = PercNodeHelper.getLifePath(defaultLeafNode
				.getFullPathList());

		// The import dialog is limited to the allowed paths and starts at the default leaf. Only
		// an event of type 0 carries the imported info ids, which are then linked to the source;
		// other event types are ignored.
		ToolImportUtil.callExplorerImportFiles(parentFrame,
				containsDestpathList, defaultPercPath, (e) -> {
					if (e.getType() == 0) {
						@SuppressWarnings("unchecked")
						List<String> infoidList = (List<String>) e.getData();
						// 导入完成
						addRelationPrimarySlavery(srcInfoid, infoidList, relation);
						return;
					}
				},UIAdapterUtil.getInstance().getLocalString("Pips_Menu_ImportAttachInfo"));
	}
}
