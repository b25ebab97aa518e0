/*
 * The row data that a binder holds; BaseBinder returns the object it was built with.
 */
package kr.co.selreren.ui.recycler;

public interface DataBinder {
    Object getData();
}
