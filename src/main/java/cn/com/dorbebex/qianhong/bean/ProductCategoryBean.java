/*
 * Serializable record describing one product category as three strings: a count, an id and a
 * display name. All three stay null until set, and the count is text, so callers must parse it
 * before doing arithmetic.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 产品分类
 *
 */
public class ProductCategoryBean implements Serializable {

    private static final long serialVersionUID = -6324380229236313727L;

    private String num;// 商品数量
    private String classId;// 分类ID
    private String typeName;// 分类名称（铜版纸名片等）

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
