/*
 * Holds an ordered list of CartProduct lines and finds lines by product id, by product id with
 * variant and option hash, or by hash alone, each time returning the first matching index.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * The cart's lines. getProducts returns the live list; the look-ups return -1 when nothing matches.
 */
public class Cart {
    private ArrayList<CartProduct> products = new ArrayList<>();

    public ArrayList<CartProduct> getProducts() {
        return products;
    }

    public void addProduct(CartProduct product) {
        products.add(product);
    }

    /**
     * First match by product id only, ignoring variant and hash.
     */
    public int indexOfProdId(String prodId) {
        for (int i = 0; i < products.size(); i++) {
            if (eq(products.get(i).getProdID(), prodId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A line matches when product id, variant id and option hash are all the same.
     */
    public int indexOfProdIdWithVariant(String prodId, String variantId, String hash) {
        for (int i = 0; i < products.size(); i++) {
            CartProduct p = products.get(i);
            if (eq(p.getProdID(), prodId) && eq(p.getVariantId(), variantId) && eq(p.getProduct_hash(), hash)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasProdIdWithVariant(String prodId, String variantId, String hash) {
        return indexOfProdIdWithVariant(prodId, variantId, hash) != -1;
    }

    public int indexOfProdHash(String hash) {
        for (int i = 0; i < products.size(); i++) {
            if (eq(products.get(i).getProduct_hash(), hash)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null-safe equality in which null equals only null, so a null hash does not match an empty
     * one; e.g. indexOfProdHash(null) finds the first line whose hash is null.
     */
    private static boolean eq(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }
}
