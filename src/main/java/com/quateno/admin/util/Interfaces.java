/*
 * Groups small callback interfaces as nested types, so a fragment or adapter can cast its host to
 * the one it needs. ProdListRecyclerViewAdapter does this with viewProduct.
 */
package com.quateno.admin.util;

import java.util.ArrayList;

/**
 * The calls fragments and adapters make on their host screen.
 */
public class Interfaces {
    public interface filter {
        void filterBy(int sort, boolean excludeOutOfStock, float min, float max);

        void attributeFilerBy(String params, ArrayList<String> values);
    }

    /**
     * Implemented by WishList, which opens the product screen with the given id.
     */
    public interface viewProduct {
        void viewProduct(String id);
    }

    public interface viewCategory {
        void onClickViewAll(String cid);
    }

    public interface HideRfa {
        void hide();
    }

    public interface changeTitle {
        void setTitle(String title, float maxPrice, float minPrice);
    }

    public interface DeleteAdd {
        void deleteAddress(String id);
    }
}
