/*
 * One saved delivery address from a GetAddress reply: address text, phone and consignee, all
 * strings stored as given with no validation. It is Serializable, so it can travel in intent
 * extras or streams.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 历史收货地址（GetAddress 回复）
 */
public class AddressBean implements Serializable {

    private static final long serialVersionUID = 158092847045414605L;
    private String address;// 收货地址
    private String phone;// 联系电话
    private String consignee;// 收货人

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }
}
