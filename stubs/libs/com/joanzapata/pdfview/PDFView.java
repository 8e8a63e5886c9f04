/*
 * Stand-in for android-pdfview's PDFView, a renderer: a plain TextView that shows the named asset's name as
 * one page, and on load calls back its listeners (load complete with 1 page, page changed to the default page
 * of 1). The methods keep the library's obfuscated names that the app calls: a(asset) starts a configuration;
 * on it a(int) is the default page, a(c)/a(b) the page-change and load listeners, a(boolean), b(boolean) and
 * c(boolean) display switches that a text page ignores, and a() loads.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.joanzapata.pdfview.a.b;
import com.joanzapata.pdfview.a.c;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator a(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;
        private b loadListener;
        private c pageListener;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator a(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator a(c listener) {
            pageListener = listener;
            return this;
        }

        public Configurator a(b listener) {
            loadListener = listener;
            return this;
        }

        public Configurator a(boolean on) {
            return this;
        }

        public Configurator b(boolean on) {
            return this;
        }

        public Configurator c(boolean on) {
            return this;
        }

        public void a() {
            setText(assetName);
            if (loadListener != null) {
                loadListener.a(1);
            }
            if (pageListener != null) {
                pageListener.a(defaultPage, 1);
            }
        }
    }
}
