/*
 * Request body naming where ads are wanted. description carries the position code, and companyId
 * is a boxed Long so it can be left null for the home page.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * ShowAd 请求：广告位置（"QMG" 首页，"QMT" 店铺页）与店铺
 */
public class AdPosition implements Serializable {

    private static final long serialVersionUID = -6624625754411290495L;
    private String description;// 广告位置
    private Long companyId;// 店铺ID，首页不填

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }
}
