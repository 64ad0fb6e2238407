/*
 * Plain bean describing one signed contract: its id, goods name, pay channel and goods type. Each
 * field is nullable and is set through its setter. The pay channel and goods type fields use the
 * PayChannel and GoodsType enums, whose Jackson annotations make them serialize and deserialize as
 * their int codes.
 */
package com.dordenia.framework.user.data;

import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.constants.PayChannel;

public class SignedContract {

    private Integer contractId;

    private String goodsName;

    private PayChannel payChannel;

    private GoodsType goodsType;

    public Integer getContractId() {
        return contractId;
    }

    public void setContractId(Integer contractId) {
        this.contractId = contractId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    public GoodsType getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(GoodsType goodsType) {
        this.goodsType = goodsType;
    }
}
