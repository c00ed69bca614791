/*
 * Request body for shop-level calls. Each call sets only what it uses, such as shopId for info,
 * reviews and favourites or type for a category, while the favourites list also adds userId and
 * the location. The coordinates are boxed Doubles, so an unknown location can stay null.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 店铺请求：店铺信息、评价、收藏、分类；收藏列表还带会员和当前位置。
 */
public class ShopBean implements Serializable {

    private static final long serialVersionUID = 7691837543905295158L;
    private String shopId;// 店铺ID
    private String shopName;// 店铺名称
    private String type;// 分类ID
    private String userId;// 会员ID
    /**
     * These are Doubles, unlike the string coordinates of ReqMerchantBean, so the two requests
     * need different conversions from the same location.
     */
    private Double longitude;// 经度
    private Double latitude;// 纬度

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
