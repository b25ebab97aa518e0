/*
 * Keeps one list of binders per Section in an EnumMap, which iterates in the enum's declared
 * order, so a flat adapter position is found by walking the sections and subtracting each size.
 * Every change redraws the whole list. Holder creation and binding are both handed to the binders
 * themselves.
 */
package kr.co.selreren.ui.recycler;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Rows of binders grouped by Section; the sections follow each other in Section order. The view
 * type of a row is its binder's ViewType.
 */
public class RecyclerBinderAdapter extends RecyclerView.Adapter<BinderViewHolder> {
    /**
     * A section not in the map counts as empty; getBinders creates its list on first use.
     */
    private final EnumMap<Section, ArrayList<DataBinder>> sections = new EnumMap<Section, ArrayList<DataBinder>>(Section.class);

    public void clear() {
        // Drops the lists themselves, so lists fetched earlier from getBinders are no longer
        // shown.
        sections.clear();
        notifyDataSetChanged();
    }

    public void addBinder(Section section, BaseBinder binder) {
        getBinders(section).add(binder);
        notifyDataSetChanged();
    }

    /**
     * One binderCls row per item, built through its (Activity, ViewType, Object) constructor.
     */
    public void addBinders(Activity activity, Section section, Class<? extends BaseBinder> binderCls, ViewType viewType,
                           ArrayList<Object> items, BinderListener listener) {
        List<DataBinder> binders = getBinders(section);
        for (Object item : items) {
            BaseBinder binder = BaseBinder.create(binderCls, activity, viewType, item);
            binder.setListener(listener);
            binders.add(binder);
        }
        notifyDataSetChanged();
    }

    /**
     * The section's live list (an ArrayList).
     */
    public List<DataBinder> getBinders(Section section) {
        ArrayList<DataBinder> binders = sections.get(section);
        if (binders == null) {
            binders = new ArrayList<DataBinder>();
            sections.put(section, binders);
        }
        return binders;
    }

    private BaseBinder getBinder(int position) {
        for (ArrayList<DataBinder> binders : sections.values()) {
            if (position < binders.size()) {
                return (BaseBinder) binders.get(position);
            }
            // Example: with section sizes 2 and 3, position 3 skips the first section and becomes
            // 1, which is index 1 in the second.
            position -= binders.size();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ArrayList<DataBinder> binders : sections.values()) {
            count += binders.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getBinder(position).getViewType().ordinal();
    }

    @Override
    public BinderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (int i = 0; i < getItemCount(); i++) {
            BaseBinder binder = getBinder(i);
            // The first binder with this view type creates the holder for all rows of that type,
            // so binders sharing a ViewType must share layout and holder class.
            if (binder.getViewType().ordinal() == viewType) {
                return binder.createViewHolder(parent);
            }
        }
        throw new IllegalStateException("no binder of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(BinderViewHolder holder, int position) {
        // The binder gets the adapter-wide position, not its index within the section.
        getBinder(position).onBindViewHolder(holder, position);
    }
}
