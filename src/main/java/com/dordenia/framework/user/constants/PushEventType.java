package com.dordenia.framework.user.constants;

/**
 * The code after the 301 prefix has three parts: the section group (09 vip, 11 user, 12 space, 13
 * goods), a subgroup digit, then a two-digit item. For example, 30112202 is group 12, subgroup 2,
 * item 02.
 */
public interface PushEventType {
    //09*vip相关
    //01*vip状态
    int VIP_STATE_RENEW	=	30109101;	//7*用户vip续费
    int VIP_STATE_EXPIRED	=	30109102;	//7*用户vip过期
    //02*vip商品
    int VIP_GOODS_BUY_SUCCESS	=	30109201;	//7*用户购买vip成功
    int VIP_GOODS_BUY_FAILED	=	30109202;	//7*用户购买vip失败
    int VIP_GOODS_AUTO_RENEW_CHANGED	=	30109203;	//7*用户vip商品auto_renew变化


    //11*用户管理相关
    //01*用户权限
    int ACCESS_USER_ROLES_CHANGED = 30111101	;	//7*网络接入用户角色变化

    //12*空间相关
    //01*空间状态
    int SPACE_STATE_CHANGED = 30112101;	//7*用户空间状态变化
    int SPACE_CLEARED = 30112102;	//7*用户空间清空
    //02*空间商品
    int SPACE_GOODS_BUY_SUCCESS	=	30112201;	//7*用户购买空间商品成功
    int SPACE_GOODS_BUY_FAILED	=	30112202;	//7*用户购买空间商品失败
    int SPACE_GOODS_AUTO_RENEW_CHANGED	=	30112203;	//7*用户空间商品auto_renew变化


    //13，商品
    //02,购买
    int GOODS_BUY_SUCCESS	=	30113201;	//7*用户购买商品成功
    int GOODS_BUY_FAILED	=	30113202;	//7*用户购买商品失败
    int GOODS_AUTO_RENEW_CHANGED	=	30113203;	//7*用户商品auto_renew变化

}
