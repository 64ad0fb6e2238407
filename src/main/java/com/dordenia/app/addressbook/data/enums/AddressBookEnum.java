/*
 * Groups the code tables for address-book fields: gender, blood type, marital status,
 * constellation, contact channel and address type. Each nested enum pairs a stored id string with
 * a display label. Its static lookups scan values() in declaration order and return the first
 * match, or null when nothing matches. Ids are distinct within each enum, so an id lookup never
 * depends on that order.
 */
package com.dordenia.app.addressbook.data.enums;

public class AddressBookEnum {

    /**
     * 性别
     */
    public enum Gender {
        MAN("1", "男"),
        WOMAN("0", "女"),
        UNKNOW("2", "未知");

        private String id;

        private String value;

        private Gender(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        /**
         * Compares each constant's id to the argument with equals, so a null or unknown id matches
         * nothing and gives null; for example "2" gives UNKNOW and "3" gives null.
         */
        public static Gender getEnumById(String id) {
            Gender gender = null;
            for (Gender g : Gender.values()) {
                if (g.getId().equals(id)) {
                    gender = g;
                    break;
                }
            }

            return gender;
        }

        /**
         * Looks up by the Chinese display label with an exact equals match, so callers holding the
         * stored text get the constant back, or null for any other text.
         */
        public static Gender getEnumByValue(String value) {
            Gender gender = null;
            for (Gender g : Gender.values()) {
                if (g.getValue().equals(value)) {
                    gender = g;
                    break;
                }
            }

            return gender;
        }

        /**
         * Combines the label lookup with getId: "女" gives "0", and an unmatched label gives null
         * instead of throwing.
         */
        public static String getEnumIdByValue(String value) {
            Gender gender = null;
            for (Gender g : Gender.values()) {
                if (g.getValue().equals(value)) {
                    gender = g;
                    break;
                }
            }

            if (gender != null) {
                return gender.getId();
            }

            return null;
        }

    }

    /**
     * Blood type ids run "0" to "3" for A, B, O and AB, with "4" for any other type; for the first
     * four the label is the same text as the constant name.
     */
    public enum BloodType {

        A("0", "A"),
        B("1", "B"),
        O("2", "O"),
        AB("3", "AB"),
        OTHER("4", "其他");

        private String id;

        private String value;

        private BloodType(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public static BloodType getEnumById(String id) {
            BloodType bloodType = null;
            for (BloodType b : BloodType.values()) {
                if (b.getId().equals(id)) {
                    bloodType = b;
                    break;
                }
            }

            return bloodType;
        }

        /**
         * Since four labels equal their constant names, getEnumByValue("AB") returns AB, the same
         * as valueOf("AB"), but unknown text gives null rather than an exception.
         */
        public static BloodType getEnumByValue(String value) {
            BloodType bloodType = null;
            for (BloodType b : BloodType.values()) {
                if (b.getValue().equals(value)) {
                    bloodType = b;
                    break;
                }
            }

            return bloodType;
        }

    }

    /**
     * Ids run "0" to "3"; UNKNOW here is "3" while Gender.UNKNOW is "2", so an id only means
     * something together with the enum it belongs to.
     */
    public enum MarititalStatus {

        UNMARRIED("0", "单身"),
        MARRIED("1", "已婚"),
        DIVORCE("2", "离异"),
        UNKNOW("3", "未知");

        private String id;

        private String value;

        private MarititalStatus(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public static MarititalStatus getEnumById(String id) {
            MarititalStatus ms = null;
            for (MarititalStatus m : MarititalStatus.values()) {
                if (m.getId().equals(id)) {
                    ms = m;
                    break;
                }
            }

            return ms;
        }

        public static MarititalStatus getEnumByValue(String value) {
            MarititalStatus marStatus = null;
            for (MarititalStatus b : MarititalStatus.values()) {
                if (b.getValue().equals(value)) {
                    marStatus = b;
                    break;
                }
            }

            return marStatus;
        }
    }

    /**
     * Ids are the decimal strings "0" to "11" in declaration order, so each id equals the
     * constant's ordinal written out. Lookups still compare strings, so "10" gives AQUARIUS while
     * "010" gives null.
     */
    public enum Constellation {

        ARIES("0", "白羊"),
        TAURNS("1", "金牛"),
        GEMINI("2", "双子"),
        CANCER("3", "巨蟹"),
        LEO("4", "狮子"),
        VIRGO("5", "处女"),
        LIBRA("6", "天秤"),
        SCORPIO("7", "天蝎"),
        SAGITTARIUS("8", "射手"),
        CAPRICORN("9", "摩羯"),
        AQUARIUS("10", "水瓶"),
        PISCES("11", "双鱼");

        private String id;

        private String value;

        private Constellation(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public static Constellation getEnumById(String id) {
            Constellation constellation = null;
            for (Constellation c : Constellation.values()) {
                if (c.getId().equals(id)) {
                    constellation = c;
                    break;
                }
            }

            return constellation;
        }

        public static Constellation getEnumByValue(String value) {
            Constellation constellation = null;
            for (Constellation b : Constellation.values()) {
                if (b.getValue().equals(value)) {
                    constellation = b;
                    break;
                }
            }

            return constellation;
        }

    }

    /**
     * Unlike the other tables, ids are lowercase words rather than digits, and only an id lookup
     * is offered; getEnumById("email") gives EMAIL, while "EMAIL" gives null because equals is
     * case-sensitive.
     */
    public enum CommunicateType {

        PHONE("phone", "电话"),
        EMAIL("email", "邮箱"),
        QQ("qq", "QQ"),
        WEIBO("weibo", "微博");

        private String id;

        private String value;

        private CommunicateType(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public static CommunicateType getEnumById(String id) {
            CommunicateType communicateType = null;
            for (CommunicateType c : CommunicateType.values()) {
                if (c.getId().equals(id)) {
                    communicateType = c;
                    break;
                }
            }

            return communicateType;
        }
    }

    /**
     * Address kinds use the ids "0" to "2"; only an id lookup is offered, and it returns null for
     * any other string.
     */
    public enum AddressType {

        HOME("0", "家庭"),
        WORK("1", "工作单位"),
        ORIGIN("2", "籍贯");

        private String id;

        private String value;

        private AddressType(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public static AddressType getEnumById(String id) {
            AddressType addressType = null;
            for (AddressType c : AddressType.values()) {
                if (c.getId().equals(id)) {
                    addressType = c;
                    break;
                }
            }

            return addressType;
        }
    }
}
