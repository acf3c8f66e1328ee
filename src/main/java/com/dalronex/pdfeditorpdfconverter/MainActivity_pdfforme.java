package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;

import b.a.k.n;

/**
 * Only inflates activity_main_pddforme; sets up no state or listeners.
 */
public class MainActivity_pdfforme extends n {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pddforme);
    }
}
