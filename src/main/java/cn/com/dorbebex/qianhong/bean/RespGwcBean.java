/*
 * Serializable response bean pairing two lists, one of CompanyBean and one of ProductBean. The
 * setters store the given list references as they are and the getters return them, so either list
 * is null until set.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车对象
 *
 */
public class RespGwcBean implements Serializable {

    private static final long serialVersionUID = -6324380229236313727L;

    private List<CompanyBean> companylist;// 购物车总存放对象

    private List<ProductBean> productlist;// 总产品列表

    public List<CompanyBean> getCompanylist() {
        return companylist;
    }

    public void setCompanylist(List<CompanyBean> companylist) {
        this.companylist = companylist;
    }

    public List<ProductBean> getProductlist() {
        return productlist;
    }

    public void setProductlist(List<ProductBean> productlist) {
        this.productlist = productlist;
    }
}
