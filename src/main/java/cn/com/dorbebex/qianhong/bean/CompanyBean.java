/*
 * Describes one merchant as the server sends it: identity, fees, hours, rating, distance, status
 * and display flags. Nearly all of these are raw strings, so callers parse numbers and compare
 * flag codes themselves. Only equals and hashCode carry logic; both look at shopId alone, so a
 * bean acts as the key for one shop in lists, sets and maps whatever its other fields hold.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 商家（店铺）。两个对象的 shopId 相同即为同一店铺。
 */
public class CompanyBean implements Serializable {

    private static final long serialVersionUID = 5481407794407684823L;
    private String shopId;// 店铺ID
    private String name;// 店铺名称
    /**
     * Fees and distance arrive as text, so any arithmetic needs a parse that handles null or
     * non-numeric values.
     */
    private String affe;// 起送价
    private String dffe;// 配送费
    private String announcement;// 公告
    private String openTime;// 营业开始时间
    private String closTime;// 营业结束时间
    /**
     * Boxed Double, so a missing rating stays null; unboxing it without a check throws
     * NullPointerException.
     */
    private Double score;// 评分 0..10
    private String deliverytime;// 送达时间（分钟）
    private String logoImg;// 店铺图片
    private String address;// 地址
    private String companyDesc;// 店铺介绍
    /**
     * A null status falls into the "other value" case and reads as closed.
     */
    private String status;// "1"/"3" 营业，其他 休息
    private String tel;// 电话
    private String jl;// 距离（米）
    private String scope;// 配送范围
    /**
     * The if_ flags and isBusy are on only for the exact string "1"; "0", an empty string and null
     * all read as off.
     */
    private String if_mp;// "1" 显示图标 1
    private String if_fp;// "1" 显示图标 2
    private String if_newShop;// "1" 新店
    private String isBusy;// "1" 繁忙
    private String saleProductNum;// 商品种数

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getClosTime() {
        return closTime;
    }

    public void setClosTime(String closTime) {
        this.closTime = closTime;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public String getDeliverytime() {
        return deliverytime;
    }

    public void setDeliverytime(String deliverytime) {
        this.deliverytime = deliverytime;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompanyDesc() {
        return companyDesc;
    }

    public void setCompanyDesc(String companyDesc) {
        this.companyDesc = companyDesc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getJl() {
        return jl;
    }

    public void setJl(String jl) {
        this.jl = jl;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getIf_mp() {
        return if_mp;
    }

    public void setIf_mp(String if_mp) {
        this.if_mp = if_mp;
    }

    public String getIf_fp() {
        return if_fp;
    }

    public void setIf_fp(String if_fp) {
        this.if_fp = if_fp;
    }

    public String getIf_newShop() {
        return if_newShop;
    }

    public void setIf_newShop(String if_newShop) {
        this.if_newShop = if_newShop;
    }

    public String getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(String isBusy) {
        this.isBusy = isBusy;
    }

    public String getSaleProductNum() {
        return saleProductNum;
    }

    public void setSaleProductNum(String saleProductNum) {
        this.saleProductNum = saleProductNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null and admits subclasses, which then compare by shopId too.
        if (!(o instanceof CompanyBean)) {
            return false;
        }
        // Only shopId decides equality: two beans with shopId "12" but different names are equal,
        // and two beans with a null shopId are equal to each other.
        String other = ((CompanyBean) o).shopId;
        return shopId == null ? other == null : shopId.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal shopIds give equal hashes, and a null shopId hashes to 0.
        // Changing shopId on a bean already used as a HashSet element or HashMap key leaves it in
        // the wrong bucket.
        return shopId == null ? 0 : shopId.hashCode();
    }
}
