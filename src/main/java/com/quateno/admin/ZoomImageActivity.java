package com.quateno.admin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.TouchImageView;

import java.util.ArrayList;

/**
 * Pinch-zoom view of a product's zoom images (its plain images when it has none), starting at
 * extra "pos", with previous / next buttons.
 */
public class ZoomImageActivity extends AppCompatActivity {
    private final ArrayList<String> images = new ArrayList<>();
    private int pos;
    private TouchImageView zoomImage;
    private TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        zoomImage = (TouchImageView) findViewById(R.id.zoom_image);
        counter = (TextView) findViewById(R.id.counter);

        ProductDetail product = new DatabaseHandler(this).getProduct(getIntent().getStringExtra("id"));
        addImages(product.getImages_zoom());
        if (images.isEmpty())
            addImages(product.getImages());

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(pos - 1);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(pos + 1);
            }
        });
        show(getIntent().getIntExtra("pos", 0));
    }

    private void addImages(String[] urls) {
        if (urls == null)
            return;
        for (String url : urls) {
            if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null"))
                images.add(url);
        }
    }

    private void show(int position) {
        if (images.isEmpty()) {
            counter.setText("No image");
            return;
        }
        pos = Math.max(0, Math.min(position, images.size() - 1));
        Utils.setImageWithCheck(this, images.get(pos), zoomImage);
        counter.setText((pos + 1) + " / " + images.size());
        findViewById(R.id.prev).setEnabled(pos > 0);
        findViewById(R.id.next).setEnabled(pos < images.size() - 1);
    }
}
