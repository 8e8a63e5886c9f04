/*
 * Shows the terms-of-service PDF named terms.pdf in a PDFView under a header title, and keeps a
 * text counter of the current page.
 */
package com.evsalio.lequan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.a.b;
import com.joanzapata.pdfview.a.c;
import com.evsalio.lequan.activity.R;

public class LeQuanServiceActivity extends BaseActivity
        implements b, c {
    private TextView titleText;
    private PDFView pdfView;
    private TextView pageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lequan_service);
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_header);
        titleText.setText(getString(R.string.lequan_terms_of_service));
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pageText = (TextView) findViewById(R.id.tv_c_page);
        loadPdf("terms.pdf");
    }

    private void loadPdf(String pdfName) {
        // The builder chain is handed this activity twice, once cast to each listener interface
        // the class implements.
        pdfView.a(pdfName)
                .a(1)
                .a((c) this)
                .a((b) this)
                .c(false)
                .b(false)
                .a(true)
                .a();
    }

    @Override
    public void a(int nbPages) {
    }

    @Override
    public void a(int page, int pageCount) {
        // Writes the two numbers as page/total, so 3 and 12 show as 3/12.
        pageText.setText(page + "/" + pageCount);
    }
}
