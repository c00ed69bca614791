/*
 * Paged product-list query for one shop, optionally narrowed by keyword and category. pageNo and
 * pageSize are primitive ints, so a page that was never set is 0 rather than null.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * GetProductList 请求：店铺、分页、关键字、分类
 */
public class ReqRroductBean implements Serializable {

    private static final long serialVersionUID = -2572024171614735723L;
    private String companyId;// 店铺ID
    private int pageNo;// 页码
    private int pageSize;// 每页条数
    /**
     * keyword and classId stay null when they are not set.
     */
    private String keyword;// 关键字
    private String classId;// 分类ID

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
