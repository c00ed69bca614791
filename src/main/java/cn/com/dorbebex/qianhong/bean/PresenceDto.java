/*
 * Serializable holder for a presence record: a username, an open flag kept as a string, and a
 * numeric company id. Because companyId is a primitive long it reads 0 when never set, while the
 * two string fields read null.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

public class PresenceDto implements Serializable {
    private static final long serialVersionUID = -2140838530439923700L;

    private String openfireUsername;

    private String isOpen;
    private long companyId;

    public String getOpenfireUsername() {
        return openfireUsername;
    }

    public void setOpenfireUsername(String openfireUsername) {
        this.openfireUsername = openfireUsername;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

}
