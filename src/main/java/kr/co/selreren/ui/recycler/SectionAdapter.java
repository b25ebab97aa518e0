package kr.co.selreren.ui.recycler;

import android.app.Activity;

import java.util.ArrayList;

/**
 * A RecyclerBinderAdapter whose rows are ItemBinders; T is the type of the items added.
 */
public class SectionAdapter<T> extends RecyclerBinderAdapter {

    public void addItems(Activity activity, Section section, Class<? extends ItemBinder> binderCls, ViewType viewType,
                         ArrayList<T> items, BinderListener listener) {
        addBinders(activity, section, binderCls, viewType, (ArrayList<Object>) items, listener);
    }
}
