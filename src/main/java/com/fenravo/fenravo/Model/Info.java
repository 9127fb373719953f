/*
 * Serializable holder for a code, a dynamic link and two counts, set together through the only
 * constructor and changed later through setters. The counts are boxed Integers, so they can be
 * null.
 */
package com.fenravo.fenravo.Model;

import java.io.Serializable;

public class Info implements Serializable {
    private String code;
    private String dynamicLink;
    /**
     * A null count throws NullPointerException if a caller unboxes it into an int.
     */
    private Integer registerationCount;
    private Integer purchaseCount;

    public Info(String code, String dynamicLink, Integer registerationCount, Integer purchaseCount) {
        this.code = code;
        this.dynamicLink = dynamicLink;
        this.registerationCount = registerationCount;
        this.purchaseCount = purchaseCount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDynamicLink() {
        return dynamicLink;
    }

    public void setDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    public Integer getRegisterationCount() {
        return registerationCount;
    }

    public void setRegisterationCount(Integer registerationCount) {
        this.registerationCount = registerationCount;
    }

    public Integer getPurchaseCount() {
        return purchaseCount;
    }

    public void setPurchaseCount(Integer purchaseCount) {
        this.purchaseCount = purchaseCount;
    }
}
