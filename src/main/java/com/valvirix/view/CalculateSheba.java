package com.valvirix.view;

import android.os.Bundle;

import com.valvirix.ayandeh.R;

/**
 * Shows the owner name of a Sheba number. ResponseHandler fills shebaNameText from an "acn" reply
 * received while this screen is current, and hides nameBtn. What the screen sends is not decided
 * yet, so no menu opens it and nameBtn has no action.
 */
public class CalculateSheba extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_sheba);
    }
}
