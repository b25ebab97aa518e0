package kr.co.selreren.ui.recycler;

/**
 * A row's view type: binders of one type share their holders, so each layout needs its own.
 * DefaultViewType and ItemViewType name the same constants.
 */
public enum ViewType {
    VIEW_1, VIEW_2
}
