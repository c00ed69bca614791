/*
 * Carries one shop review in both directions. The client sends member, order, star score and text,
 * and the server returns the same shape with the reviewer name and date added. Every field is a
 * plain string.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 店铺评价：评价对话框填写 score/content，订单页补上 member/orderId；
 * username/date 由服务器填写（GetStoreeval 回复）。
 */
public class EvaluationBean implements Serializable {

    private static final long serialVersionUID = -6907145164057095462L;
    private String member;// 会员ID
    private String orderId;// 订单ID
    /**
     * The score stays text: compare it against "1" to "5" or parse it before averaging. Nothing
     * here rejects values outside that range.
     */
    private String score;// 星级 "1".."5"
    private String content;// 评价内容
    private String username;// 评价人
    private String date;// 评价时间

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
