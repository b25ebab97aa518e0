package kr.co.selreren.ui.recycler;

/**
 * Sections of a RecyclerBinderAdapter, shown in this order.
 */
public enum Section {
    SECTION_1, SECTION_2
}
