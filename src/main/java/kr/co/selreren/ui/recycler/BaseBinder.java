package kr.co.selreren.ui.recycler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a binder adapter: its data, its layout and the holder class made from that layout.
 * A subclass binds in onBindViewHolder(Object, int) or onBindViewHolder(BaseHolder, int); the
 * adapter calls the Object form, which hands on to the BaseHolder form.
 * Subclasses built by the adapters need a public (Activity, ViewType, Object) constructor.
 */
public abstract class BaseBinder implements DataBinder {
    protected Activity mActivity;
    protected Object mData;
    protected BinderListener mlistener;
    private ViewType viewType;
    private int layoutRes;
    private Class<? extends BaseHolder> holderCls;

    public BaseBinder(Activity activity, ViewType viewType, int layoutRes, Class<? extends BaseHolder> holderCls, Object data) {
        this.mActivity = activity;
        this.viewType = viewType;
        this.layoutRes = layoutRes;
        this.holderCls = holderCls;
        this.mData = data;
    }

    public BaseBinder(Activity activity, ViewType viewType, int layoutRes, Class<? extends BaseHolder> holderCls, Object data,
                      BinderListener listener) {
        this(activity, viewType, layoutRes, holderCls, data);
        this.mlistener = listener;
    }

    public static BaseBinder create(Class<? extends BaseBinder> binderCls, Activity activity, ViewType viewType, Object data) {
        try {
            return binderCls.getConstructor(Activity.class, ViewType.class, Object.class).newInstance(activity, viewType, data);
        } catch (Exception e) {
            throw new IllegalArgumentException(binderCls.getName(), e);
        }
    }

    public void setListener(BinderListener listener) {
        this.mlistener = listener;
    }

    public ViewType getViewType() {
        return viewType;
    }

    @Override
    public Object getData() {
        return mData;
    }

    /**
     * Inflates the layout into parent's frame and makes the holder through its (View) constructor.
     */
    public BaseHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        try {
            return holderCls.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalArgumentException(holderCls.getName(), e);
        }
    }

    public void onBindViewHolder(Object holder, int position) {
        onBindViewHolder((BaseHolder) holder, position);
    }

    public void onBindViewHolder(BaseHolder holder, int position) {
    }
}
