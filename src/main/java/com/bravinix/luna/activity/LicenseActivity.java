/*
 * Builds its view in code: a padded TextView holding the whole of assets/license.txt, inside a
 * ScrollView so long text can scroll.
 */
package com.bravinix.luna.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravinix.luna.utils.CommonUtility;

import java.io.IOException;
import java.util.Scanner;

/**
 * Shows the project's information and the licences of the libraries it ships, from
 * assets/license.txt.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        int padding = CommonUtility.convertDimenToPix(this, 16);
        textView.setPadding(padding, padding, padding, padding);
        try {
            // The \A delimiter matches only the start of input, so next() returns the entire file
            // as one token. If the asset cannot be opened, the text view stays empty.
            textView.setText(new Scanner(getAssets().open("license.txt"), "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
