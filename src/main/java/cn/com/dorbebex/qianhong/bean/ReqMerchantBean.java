/*
 * Request for the merchant list: the current coordinates as strings plus the chosen sort option.
 * ShopBean carries longitude and latitude as Double, but here they are text, so callers convert
 * location numbers with String.valueOf or something similar before setting them.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * GetListMerchant 请求：当前位置与排序/筛选选项
 */
public class ReqMerchantBean implements Serializable {

    private static final long serialVersionUID = 8628559007031691034L;
    private String longitude;// 经度
    private String latitude;// 纬度
    private String order;// BusiClassBean.classId

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
