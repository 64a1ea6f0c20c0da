/*
 * Shows one product image full screen in a pinch-zoom view. The product is read from the local
 * database by the "id" extra. Its usable zoom urls are collected into a list, with the plain image
 * urls used when none are usable, and the entry chosen by "pos" is loaded.
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.TouchImageView;

import java.util.ArrayList;

/**
 * Pinch-zoom view of the product's zoom image at extra "pos" (its plain image when it has no zoom
 * images).
 */
public class ZoomImageActivity extends AppCompatActivity {
    private final ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        TouchImageView zoomImage = (TouchImageView) findViewById(R.id.zoom_image);

        ProductDetail product = new DatabaseHandler(this).getProduct(getIntent().getStringExtra("id"));
        addImages(product.getImages_zoom());
        if (images.isEmpty()) {
            addImages(product.getImages());
        }
        if (!images.isEmpty()) {
            // Clamps the index into range: pos 5 with three images gives 2, and a negative pos
            // gives 0.
            int pos = Math.max(0, Math.min(getIntent().getIntExtra("pos", 0), images.size() - 1));
            Utils.setImageWithCheck(this, images.get(pos), zoomImage);
        }
    }

    /**
     * Skips null arrays and null, empty or "null" urls, so images only holds urls worth loading.
     */
    private void addImages(String[] urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null")) {
                images.add(url);
            }
        }
    }
}
