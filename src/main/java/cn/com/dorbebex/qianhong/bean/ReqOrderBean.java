/*
 * Body of an AddOrder request that bundles the buyer (MemberResult), the order fields (OrderBean)
 * and the ordered products (a ProductBean list). type chooses between an existing member or guest
 * ID and a new guest, compared by exact text. The setter stores the product list by reference and
 * does not copy it.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * AddOrder 请求。type: "0" 已有会员（或已有游客ID），"1" 新游客。
 */
public class ReqOrderBean implements Serializable {

    private static final long serialVersionUID = 6556446689746009462L;
    private MemberResult memberResult;
    private String type;
    private OrderBean orderbean;
    private List<ProductBean> productlist;

    public MemberResult getMemberResult() {
        return memberResult;
    }

    public void setMemberResult(MemberResult memberResult) {
        this.memberResult = memberResult;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public OrderBean getOrderbean() {
        return orderbean;
    }

    public void setOrderbean(OrderBean orderbean) {
        this.orderbean = orderbean;
    }

    public List<ProductBean> getProductlist() {
        return productlist;
    }

    public void setProductlist(List<ProductBean> productlist) {
        this.productlist = productlist;
    }
}
