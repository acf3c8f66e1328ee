/*
 * Shows the activity_main_pddforme layout and does nothing else.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity_pdfforme extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pddforme);
    }
}
