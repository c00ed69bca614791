/*
 * Holds the fields of a login response in one serializable bean: two string values, a company id
 * and a status kept as strings, the member details and a list of cart products. Each getter
 * returns the stored reference and each setter replaces it, so the list given to setProductlist is
 * the same list later returned and is shared with the caller.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;
import java.util.List;

public class LoginResult implements Serializable {
    private static final long serialVersionUID = 8734474926734533793L;
    private String affe;// 返回积分
    private String dffe;// 返回J豆
    private List<ProductBean> productlist;// 返回购物车商品
    private String companyId;
    private String status;
    private MemberResult memberResult;// 返回用户信息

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

    public List<ProductBean> getProductlist() {
        return productlist;
    }

    public void setProductlist(List<ProductBean> productlist) {
        this.productlist = productlist;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public MemberResult getMemberResult() {
        return memberResult;
    }

    public void setMemberResult(MemberResult memberResult) {
        this.memberResult = memberResult;
    }
}
