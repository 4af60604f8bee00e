// Stand-in for EmptyView of the pull-to-refresh fork (com.handmark.pulltorefresh.library):
// a marker for views shown while a list has no data (DataStateBox implements it).
package com.handmark.pulltorefresh.library;

public interface EmptyView {
}
