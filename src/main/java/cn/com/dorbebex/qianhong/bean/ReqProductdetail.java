/*
 * Request for the details of one product; it carries just the product ID, named commodityId here,
 * as a string.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * GetProductdetails 请求
 */
public class ReqProductdetail implements Serializable {

    private static final long serialVersionUID = -6890707648131396650L;
    private String commodityId;// 商品ID

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }
}
