/*
 * Order record shared by the order list, the order detail and the order part of an AddOrder
 * request, so each use sets only some of the fields. The status type and the review flag bs are
 * string codes with the meanings listed above. Money, item counts and fees are strings as well and
 * must be parsed before any arithmetic.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 订单（列表、详情，以及 AddOrder 请求中的订单信息）。
 * type: 0 备货中, 1 配送中, 2 已关闭, 3 用户拒收, 4 未确认, 5 已确认, 6 交易成功, 7 已取消。
 * bs: "1" 可评价, "0" 已评价。
 */
public class OrderBean implements Serializable {

    private static final long serialVersionUID = -3828374679709590857L;
    private String orderId;// 订单ID
    /**
     * Compared as text against "0" to "7"; a null or unknown code matches none of the listed
     * states.
     */
    private String type;// 订单状态
    /**
     * Only "1" marks the order as reviewable; null or any other value reads as not reviewable.
     */
    private String bs;// 评价标识
    private String shopName;// 店铺名称
    private String orderdate;// 下单时间
    private String sn;// 订单号
    private String shopPhone;// 商家电话
    /**
     * totalmoney, affe and dffe are strings: parse them before comparing a total with the minimum
     * order value, and guard against null or non-numeric text.
     */
    private String totalmoney;// 总金额
    /**
     * The accessors are getzAmount and setzAmount with a lower-case z, matching the field name;
     * keep them in step if either is renamed.
     */
    private String zAmount;// 商品件数
    private String address;// 收货地址
    private String person;// 收货人
    private String phone;// 联系电话
    private String reason;// 拒收原因
    private String bz;// 备注
    private String shopId;// 店铺ID
    /**
     * contact is the phone number given when ordering and is kept apart from phone, the contact
     * number of the recipient (person).
     */
    private String contact;// 下单时填写的电话
    private String time;// 送货时间
    private String delivery;// 配送方式
    private String member;// 会员ID
    private String comment;// 留言
    /**
     * affe and dffe use the same string form as the CompanyBean fields of the same name.
     */
    private String affe;// 起送价
    private String dffe;// 配送费

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(String totalmoney) {
        this.totalmoney = totalmoney;
    }

    public String getzAmount() {
        return zAmount;
    }

    public void setzAmount(String zAmount) {
        this.zAmount = zAmount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAffe() {
        return affe;
    }

    public void setAffe(String affe) {
        this.affe = affe;
    }

    public String getDffe() {
        return dffe;
    }

    public void setDffe(String dffe) {
        this.dffe = dffe;
    }
}
