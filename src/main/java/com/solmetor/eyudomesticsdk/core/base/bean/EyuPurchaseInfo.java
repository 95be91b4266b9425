/*
 * Carries one product's type, id and price for a purchase. For the example game's product,
 * toString gives package gems_60 6.0.
 */
package com.solmetor.eyudomesticsdk.core.base.bean;

/** The product the game sets in EyuHeader.eyuPurchaseInfo before SolmeTorApi.Pay. */
public class EyuPurchaseInfo {
    public String productType;
    public String productId;
    public double money;

    public EyuPurchaseInfo(String productType, String productId, double money) {
        this.productType = productType;
        this.productId = productId;
        this.money = money;
    }

    @Override
    public String toString() {
        return productType + " " + productId + " " + money;
    }
}
