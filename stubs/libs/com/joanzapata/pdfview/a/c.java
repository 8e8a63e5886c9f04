// Stand-in for android-pdfview's page-change listener (the library's own obfuscated name): page and page count.
package com.joanzapata.pdfview.a;

public interface c {
    void a(int page, int pageCount);
}
