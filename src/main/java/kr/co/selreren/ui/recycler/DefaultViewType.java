package kr.co.selreren.ui.recycler;

/**
 * The ViewType constants under another name.
 */
public final class DefaultViewType {
    public static final ViewType VIEW_1 = ViewType.VIEW_1;

    private DefaultViewType() {
    }
}
