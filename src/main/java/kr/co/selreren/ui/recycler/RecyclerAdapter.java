/*
 * addItems appends binders after SECTION_1's rows, then redraws the whole list.
 */
package kr.co.selreren.ui.recycler;

import java.util.List;

/**
 * A RecyclerBinderAdapter with one section.
 */
public class RecyclerAdapter extends RecyclerBinderAdapter {

    public void addItems(List<? extends BaseBinder> binders) {
        getBinders(Section.SECTION_1).addAll(binders);
        notifyDataSetChanged();
    }
}
