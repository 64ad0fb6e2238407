/*
 * Holds one metadata entry: a key, made of a name and a base-info or property category, plus a
 * value of any type.
 */
package com.dordenia.sysplat.common.tool.converter.metadata;

public class MetaData {

    public enum MetaInType {
        BASEINFO, PROPERTY
    }

    /**
     * Declared as an inner (non-static) class, so each MetaKey needs an enclosing MetaData
     * instance; the three-argument MetaData constructor creates its key bound to itself.
     */
    public class MetaKey {

        private String kfname;
        private MetaInType type;

        /**
         * The default key has no name and falls in the BASEINFO category.
         */
        public MetaKey() {
            this(null, MetaInType.BASEINFO);
        }

        public MetaKey(String kfname, MetaInType type) {
            this.kfname = kfname;
            this.type = type;
        }

        public String getKfname() {
            return kfname;
        }

        public void setKfname(String kfname) {
            this.kfname = kfname;
        }

        public MetaInType getType() {
            return type;
        }

        public void setType(MetaInType type) {
            this.type = type;
        }
    }

    private MetaKey key;
    private Object value;

    /**
     * Leaves both the key and the value null, so getKey() can return null until setKey is called.
     */
    public MetaData() {
        this(null, null);
    }

    public MetaData(MetaKey key, Object value) {
        this.key = key;
        this.value = value;
    }

    public MetaData(String kfname, MetaInType type, Object value) {
        this.key = new MetaKey(kfname, type);
        this.value = value;
    }

    public MetaKey getKey() {
        return key;
    }

    public void setKey(MetaKey key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
