/*
 * Stand-in for android-pdfview's PDFView, a renderer: a plain TextView that shows the named asset's name and
 * draws no page. As the library does, a(asset) opens the app's asset and throws (" does not exist.") when it is
 * missing; the load reads it as a PDF (its %PDF header, its /Type /Page objects counted) and calls back its
 * listeners (load complete with the page count, page changed to the default page). The methods keep the
 * library's obfuscated names that the app calls: a(asset) starts a configuration; on it a(int) is the default
 * page, a(c)/a(b) the page-change and load listeners, a(boolean), b(boolean) and c(boolean) display switches
 * that a text page ignores, and a() loads.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.joanzapata.pdfview.a.b;
import com.joanzapata.pdfview.a.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator a(String assetName) {
        try {
            InputStream in = getContext().getAssets().open(assetName);
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                pdf.write(buffer, 0, n);
            }
            in.close();
            return new Configurator(assetName, new String(pdf.toByteArray(), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new RuntimeException(assetName + " does not exist.", e);
        }
    }

    public class Configurator {
        private final String assetName;
        private final String pdf;
        private int defaultPage = 1;
        private b loadListener;
        private c pageListener;

        Configurator(String assetName, String pdf) {
            this.assetName = assetName;
            this.pdf = pdf;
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
            if (!pdf.startsWith("%PDF-")) {
                throw new RuntimeException(assetName + " is not a PDF.");
            }
            int pages = 0;
            Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(pdf);
            while (page.find()) {
                pages++;
            }
            setText(assetName);
            if (loadListener != null) {
                loadListener.a(pages);
            }
            if (pageListener != null) {
                pageListener.a(defaultPage, pages);
            }
        }
    }
}
