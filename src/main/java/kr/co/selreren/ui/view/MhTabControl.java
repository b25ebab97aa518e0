/*
 * Turns the MhTabItemView children of a ViewGroup into a tab bar. The constructor gives each child
 * this object as its click listener and its position as its tag, so all children must already be
 * present and must all be MhTabItemView. A click on an index registered with addClickOnlyIndex
 * goes straight to the listener. Any other click first updates selectedIndex and possibly the
 * children's selected states, then reports to the listener.
 */
package kr.co.selreren.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class MhTabControl implements View.OnClickListener {

    /**
     * Position of the last selected tab, starting at 0.
     */
    int selectedIndex = 0;
    MhTabControlListener listener;
    Context context;
    ViewGroup tabContainer;

    /**
     * Indices whose clicks are reported but never change selection.
     */
    private Set<Integer> clickOnlyIndices = new HashSet<Integer>();


    public void addClickOnlyIndex(int index) {
        this.clickOnlyIndices.add(index);
    }

    public interface MhTabControlListener {
        public void click(int index, String tag);
    }

    public void setListener(MhTabControlListener mlistener) {
        this.listener = mlistener;
    }

    public MhTabControl(ViewGroup tabContainer) {
        this.tabContainer = tabContainer;
        this.context = this.tabContainer.getContext();
        initTabs();
    }

    private void initTabs() {
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            MhTabItemView tabView = (MhTabItemView) tabContainer.getChildAt(i);
            tabView.setOnClickListener(this);
            // The tag is the boxed position, which selectTag and onClick cast back to int.
            tabView.setTag(i);
        }
    }

    public void selectTag(Object tag) {
        int count = tabContainer.getChildCount();
        int tagIndex = (int) tag;
        boolean isSelected = ((MhTabItemView) tabContainer.getChildAt(tagIndex)).getIsSelected();
        // The item's "selected" attribute decides what happens. If it is false, only selectedIndex
        // changes. If it is true, that child is selected and every other child is deselected. For
        // example, a tap on item 2 of 4 with the attribute true selects child 2, deselects 0, 1
        // and 3, and sets selectedIndex to 2.
        if (!isSelected) {
            selectedIndex = tagIndex;
        } else {
            for (int i = 0; i < count; i++) {
                // Both sides are Integer tags set in initTabs, so equals compares by value.
                if (tag.equals(tabContainer.getChildAt(i).getTag())) {
                    selectedIndex = i;
                    tabContainer.getChildAt(i).setSelected(true);
                } else {
                    tabContainer.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Same rules as selectTag, but driven by position instead of tag.
     */
    public void selectIndex(int index) {
        boolean isSelected = ((MhTabItemView) tabContainer.getChildAt(index)).getIsSelected();
        if (!isSelected) {
            selectedIndex = index;
        } else {
            int count = tabContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i == index) {
                    selectedIndex = i;
                    tabContainer.getChildAt(i).setSelected(true);
                } else {
                    tabContainer.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored, and so are null views.
        if (view == null || view.getTag() == null) {
            return;
        }

        int tabIndex = (int) view.getTag();
        if (this.clickOnlyIndices.contains(tabIndex)) {
            if (listener != null) {
                // The tag text is the index in decimal, for example "3".
                listener.click(tabIndex, view.getTag() + "");
            }
        } else {
            selectTag(view.getTag());

            if (listener != null) {
                listener.click(selectedIndex, view.getTag() + "");
            }
        }
    }
}
