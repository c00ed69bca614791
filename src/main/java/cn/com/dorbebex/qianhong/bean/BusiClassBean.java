/*
 * Sort or filter choice offered for merchant lists. name is what the list displays, and the
 * server-supplied classId is the exact value the merchant query expects back.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 商家排序/筛选选项（SearchOrder / SearchOrders 回复）
 */
public class BusiClassBean implements Serializable {

    private static final long serialVersionUID = -6253438417090454437L;
    private String name;// 显示名称
    private String classId;// 作为 ReqMerchantBean.order 发送

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
