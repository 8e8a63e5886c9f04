// Stand-in for handmark pulltorefresh's ILoadingLayout: the texts of the pull-down header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
