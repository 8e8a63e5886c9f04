// Stand-in for android-pdfview's load-complete listener (the library's own obfuscated name): told the page count.
package com.joanzapata.pdfview.a;

public interface b {
    void a(int nbPages);
}
