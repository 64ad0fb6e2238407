/*
 * Holds a user's VIP record as a bean for Jackson. It covers the type and level names, status, a
 * permanent flag, expiry time and the list of subscription contracts, with nested static bean
 * classes describing the parts. Getter and setter pairs carry the data. The @JsonIgnore helpers
 * derive answers from that data without adding JSON properties. Every helper tolerates null
 * fields: a null contract list counts as no contracts, and a null status is neither effective nor
 * recorded.
 */
package com.dordenia.framework.user.data;

import com.dordenia.framework.user.constants.PayChannel;
import com.dordenia.framework.user.constants.SbpDurationType;
import com.dordenia.framework.user.constants.UserVipStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class UserVipState {

    private String userId;

    private InnerVipType vipType;

    private InnerVipLevel vipLevel;

    private UserVipStatus status;

    /**
     * Stored as an Integer flag rather than a boolean. isPermanent() reads only the value 1 as
     * permanent, so null, 0 or any other number means not permanent.
     */
    private Integer isPermanent;

    private Date expireTime;

    /**
     * May be null, so each helper below checks for null before streaming it.
     */
    private List<InnerSbpContract> subscriptionContracts;

    public static class InnerVipType {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class InnerVipLevel {
        private String name;

        private String icon;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * One subscription contract. channel is a free-form string while payChannel is the typed enum,
     * and only payChannel is read by the WEIXIN and APPLE helpers.
     */
    public static class InnerSbpContract {
        private Integer id;

        private InnerSbpType subscriptionType;

        private String channel;

        private PayChannel payChannel;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public InnerSbpType getSubscriptionType() {
            return subscriptionType;
        }

        public void setSubscriptionType(InnerSbpType subscriptionType) {
            this.subscriptionType = subscriptionType;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public PayChannel getPayChannel() {
            return payChannel;
        }

        public void setPayChannel(PayChannel payChannel) {
            this.payChannel = payChannel;
        }
    }

    /**
     * Keeps the subscription period as a unit and an amount in separate fields. Nothing here
     * combines them, so MONTH with amount 3 stays as two values.
     */
    public static class InnerSbpType {

        private String name;

        private SbpDurationType sbpDurationType;

        private Integer durationAmount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public SbpDurationType getSbpDurationType() {
            return sbpDurationType;
        }

        public void setSbpDurationType(SbpDurationType sbpDurationType) {
            this.sbpDurationType = sbpDurationType;
        }

        public Integer getDurationAmount() {
            return durationAmount;
        }

        public void setDurationAmount(Integer durationAmount) {
            this.durationAmount = durationAmount;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public InnerVipType getVipType() {
        return vipType;
    }

    public void setVipType(InnerVipType vipType) {
        this.vipType = vipType;
    }

    public InnerVipLevel getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(InnerVipLevel vipLevel) {
        this.vipLevel = vipLevel;
    }

    public UserVipStatus getStatus() {
        return status;
    }

    public void setStatus(UserVipStatus status) {
        this.status = status;
    }

    public Integer getIsPermanent() {
        return isPermanent;
    }

    public void setIsPermanent(Integer isPermanent) {
        this.isPermanent = isPermanent;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public List<InnerSbpContract> getSubscriptionContracts() {
        return subscriptionContracts;
    }

    public void setSubscriptionContracts(List<InnerSbpContract> subscriptionContracts) {
        this.subscriptionContracts = subscriptionContracts;
    }

    @JsonIgnore
    public boolean hasWeiXinContract() {
        if (null != subscriptionContracts) {
            // Enum constants are singletons, so == compares them correctly. A contract whose
            // payChannel is null never matches.
            return subscriptionContracts.stream().anyMatch(sc -> sc.getPayChannel() == PayChannel.WEIXIN);
        } else {
            return false;
        }
    }

    @JsonIgnore
    public boolean hasAppleContract() {
        if (null != subscriptionContracts) {
            return subscriptionContracts.stream().anyMatch(sc -> sc.getPayChannel() == PayChannel.APPLE);
        } else {
            return false;
        }
    }

    //获取所有的weixin合约 id
    @JsonIgnore
    public List<Integer> getAllWeixinContractIds() {
        // Returns a new list in contract order and keeps null ids and duplicates. For example,
        // contracts [WEIXIN id 5, APPLE id 6, WEIXIN id 7] give [5, 7]. A null contract list
        // yields a fresh empty list, never null.
        if (null != subscriptionContracts) {
            return subscriptionContracts.stream().filter(c -> c.getPayChannel() == PayChannel.WEIXIN)
                    .map(c -> c.getId()).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    @JsonIgnore
    public boolean isPermanent() {
        // The null check comes first because isPermanent == 1 unboxes the Integer and would throw
        // on null.
        return (isPermanent != null && isPermanent == 1);
    }

    @JsonIgnore
    public boolean isEffective() {
        // Only EFFECTIVE counts; INCOMPLETE, EXPIRED and null all return false.
        return ((status != null && status == UserVipStatus.EFFECTIVE));
    }

    @JsonIgnore
    public boolean hasRecords() {
        // True for EFFECTIVE and EXPIRED and false for INCOMPLETE and null, so an expired VIP
        // still has records.
        return (status != null && status != UserVipStatus.INCOMPLETE);
    }

    @JsonIgnore
    public String getVipName() {
        // Falls back to an empty string, never null, when the type or its name is missing. The
        // level name is not consulted.
        if (vipType != null && vipType.getName() != null) {
            return vipType.getName();
        } else {
            return "";
        }
    }
}
