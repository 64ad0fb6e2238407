/*
 * Holds shared names for explorer frames, setup panels and template categories, plus circle zoom
 * factors.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.Etype;

public interface OriExplorerConstant {
    
    
    
    String EXPLORERFRAMECLASS="OriExplorerFrame";
	String ALERTFRAMECLASS="OriExplorerFrame";
    //设置面板
    //主面板
    String TP_MAIN_PANEL="mainpanel";
    //节点编辑面板
    String TP_DETAIL_PANEL="detailpanel";
    //完成面板
    String TP_END_PANEL="endpanel";
    //节点集面板
    String TP_NODESET_PANEL="nodesetpanel";
    //模板库
    String TP_TEMPCHOOSE_PANEL="tempchoosepanel";
    //工作
    String TP_WORK="work";
    //学习
    String TP_STUDY="study";
    //其它
    String TP_OTHER="other";
    //首次感知
    String FIRST_TP="isFirstTP";
    String ALL_TP="allTp";
    //生命类模板
    String PRETP_LIFEFIELDS="preTpLifefield";
    //所有模板
    String All_TEMPLATES="allTemplates";
    
   
    /**
     * Both zoom factors are fixed once, when the interface is first initialised, from the UI
     * adapter level. SMALL gives 0.6 and 0.7, and any other level gives 0.7 and 0.8; a later level
     * change does not update them.
     */
    float CIRCLE_ZOOM=UIAdapterUtil.getInstance().getLevel().equals(Etype.Level.SMALL)?0.6f : 0.7f;
    float CIRCLE_SELECTEDELE_ZOOM=UIAdapterUtil.getInstance().getLevel().equals(Etype.Level.SMALL)?0.7f : 0.8f;
    
}
