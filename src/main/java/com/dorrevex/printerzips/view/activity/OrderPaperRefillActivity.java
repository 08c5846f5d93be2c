package com.dorrevex.printerzips.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.printerzips.R;

/**
 * Settings' paper refill row: tells which paper the printer takes and where to get it.
 */
public class OrderPaperRefillActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_paper_refill);
        ((TextView) findViewById(R.id.setting_title)).setText(getString(R.string.order_paper_title));
        findViewById(R.id.close_imageview).setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        });
    }
}
