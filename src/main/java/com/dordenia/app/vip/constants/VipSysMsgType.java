/*
 * Maps the integer type codes in VIP system-message bodies, 1001001 through 1001005, to five enum
 * constants. byValue scans every constant and returns null when no code matches.
 */
package com.dordenia.app.vip.constants;

public enum VipSysMsgType {

    VIP_BUY_SUCCESS(1001001),
    VIP_WILL_EXPIRE(1001002),
    VIP_EXPIRED(1001003),
    VIP_AUTO_RENEW_FAILED(1001004),
    VIP_TIME_PREFERENCE(1001005);

    private int value;

    private VipSysMsgType(int value){
        this.value = value;
    }

    public Integer getValue(){
        return value;
    }

    public static VipSysMsgType byValue(Integer value){
        VipSysMsgType[] values = VipSysMsgType.values();
        for(VipSysMsgType val : values){
            if(val.value == value){
                return val;
            }
        }
        return null;
    }
}
