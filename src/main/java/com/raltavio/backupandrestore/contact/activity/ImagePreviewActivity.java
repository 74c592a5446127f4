package com.raltavio.backupandrestore.contact.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltavio.backupandrestore.contact.R;

/**
 * Shows the contact photo whose URI comes in the String extra "image", filling the screen.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ImageView imgPreview = (ImageView) findViewById(R.id.imgPreview);
        Glide.with(this).load(getIntent().getStringExtra("image")).into(imgPreview);
    }
}
