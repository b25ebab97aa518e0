/*
 * Base fragment that creates an HttpDataRequest in onCreate and routes each of its responses to
 * onResponse, which subclasses override; state callbacks are ignored. Subclasses call setLayoutId
 * before onActivityCreated, which inflates that layout and passes the view to setContentView.
 */
package kr.co.selreren.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import kr.co.selreren.activity.MhBaseFragment;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;

public class HttpFragment extends MhBaseFragment {
    private int layoutId;
    protected HttpDataRequest requester;

    HttpDataRequest.RequestListener listener =  new HttpDataRequest.RequestListener() {
        @Override
        public void state(String state) {

        }

        @Override
        public void response(HttpRequest request) {
            onResponse(request);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requester = new HttpDataRequest(activity, listener);
    }

    protected void onResponse(HttpRequest request){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(li.inflate(layoutId, null));
    }

    /**
     * layoutId starts at 0, and inflating resource 0 throws Resources.NotFoundException.
     */
    protected void setLayoutId(int layout){
        this.layoutId = layout;
    }
}
