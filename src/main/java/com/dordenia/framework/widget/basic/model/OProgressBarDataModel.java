/*
 * Tracks a count against a total and keeps a completion fraction between 0 and 1 derived from the
 * two. The int setProgress overloads update the count and recompute the fraction, and the double
 * overload accepts a fraction only inside [0,1].
 */
package com.dordenia.framework.widget.basic.model;

/**
 * 进度值的数据
 */
public class OProgressBarDataModel {

    /**
     * 总量值
     */
    private int tcount = 100;
    /**
     * 当前值
     */
    private int count = 0;
    /**
     * 每次加的数字
     */
    private int increment = 1;
    /**
     * 百分比
     */
    private double percentage;

    /**
     * 获取总量
     */
    public int getTcount() {
        return tcount;
    }

    /**
     * 设置总量
     *
     * @param tcount 总量值
     */
    public void setTcount(int tcount) {
        this.tcount = tcount;
    }

    /**
     * 获取当前数量
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取每次加一数值
     */
    public int getIncrement() {
        return increment;
    }

    /**
     * 设置每次加一数值
     *
     * @param increment 每次增加的值
     */
    public void setIncrement(int increment) {
        this.increment = increment;
    }

    /**
     * 获取每百分比
     */
    public double getPercentage() {
        return percentage;
    }

    /**
     * 设置每百分比
     *
     * @param percentage 百分比
     */
    public void setPercentage(double percentage) {
        // Unlike setProgress(double), this stores any value without a range check.
        this.percentage = percentage;
    }

    /**
     * 每调用一次此方法，count按increment累加一次
     */
    public void setProgress() {
        // Adds increment to the stored count, then recomputes the fraction through the int
        // overload.
        count += increment;
        this.setProgress(count);
    }

    /**
     * 设置当前数值
     *
     * @param count 当前值
     */
    public void setProgress(int count) {
        this.count = count;
        // At or past the total the fraction is pinned to 1; otherwise 30 of 100 gives 0.3. A
        // negative count gives a negative ratio that the double overload rejects, which leaves the
        // previous fraction in place.
        if (count >= tcount) {
            percentage = 1;
        } else {
            setProgress(count / (double) tcount);
        }
    }

    /**
     * 设置百分比，超出[0,1]范围的值被忽略
     *
     * @param percentage 百分比
     */
    public void setProgress(double percentage) {
        if (percentage <= 1 && percentage >= 0) {
            this.percentage = percentage;
        }
    }

}
