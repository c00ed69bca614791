/*
 * Serializable record for one usage-statistics entry: where it came from, which area was visited,
 * the operation, a date, a count and the operator. Three fields start with defaults, so a fresh
 * instance with only operation, date and operator set still reports source 1, behavior 0 and
 * counter 1.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;
import java.util.Date;

public class Statistics implements Serializable {

    private static final long serialVersionUID = 1983967165567885388L;

    private Integer source = 1; // 来源 0 ios 1 android 2 web

    private Integer behavior = 0; // 访问类型 0助手 1名片 2个人中心

    private String operation; // 操作类型

    private Date currentDay; // 时间

    /**
     * Boxed Integer rather than int, so setCounter(null) is accepted and getCounter then returns
     * null instead of the default.
     */
    private Integer counter = 1; // 数量

    private String operator; // 操作人的E6号码

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getBehavior() {
        return behavior;
    }

    public void setBehavior(Integer behavior) {
        this.behavior = behavior;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Date getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(Date currentDay) {
        this.currentDay = currentDay;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

}
