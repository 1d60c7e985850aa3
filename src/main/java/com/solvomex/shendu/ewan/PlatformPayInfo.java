/*
 * Plain holder for one payment request's fields, with only getters and setters. It does no parsing
 * or checking of its own, so values such as the pipe-separated order string are kept exactly as
 * set.
 */
package com.solvomex.shendu.ewan;

// 游戏发起支付的订单信息，order 以 | 分隔，第三段为商品 ID
public class PlatformPayInfo {
    /**
     * A float, so amounts such as 0.1 cannot be stored exactly.
     */
    private float price;
    private String serverId;
    private String productName;
    private int productNumber;
    /**
     * Kept as raw text; pulling out the product ID segment is left to callers.
     */
    private String order;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
