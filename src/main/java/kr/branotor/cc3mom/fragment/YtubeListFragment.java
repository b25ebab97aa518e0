package kr.branotor.cc3mom.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.SubActivity;
import kr.branotor.cc3mom.holder.YtubeBinder;
import kr.branotor.cc3mom.vo.YtubeVo;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonNet;
import kr.co.selreren.ui.recycler.BinderListener;
import kr.co.selreren.ui.recycler.BinderViewHolder;
import kr.co.selreren.ui.recycler.EndlessScrollListener;
import kr.co.selreren.ui.recycler.RecyclerAdapter;
import kr.co.selreren.ui.recycler.ViewType;
import kr.co.selreren.util.IntentUtil;
import kr.co.selreren.util.Prefs;

/**
 * 유튜브 영상 리스트
 */
public class YtubeListFragment extends HttpFragment {
	
	RecyclerView recyclerView;
	RecyclerAdapter adapter;

	
	//페이징 처리용도
	private boolean loading = false; //현재 로딩여부
	String nextPage = "0";

	
	private SwipeRefreshLayout swipeRefresh;
	
	private String type = "";


	public static YtubeListFragment newInstance(Bundle args) {
		
		YtubeListFragment fragment = new YtubeListFragment();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setLayoutId(R.layout.frag_recycler);
	
		type = getArg("type");
		
		mode = Prefs.getString("fake", "");
		mode = "N";

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		swipeRefresh = (SwipeRefreshLayout)mContentView.findViewById(R.id.refresh);
		swipeRefresh.setEnabled(false); // 당겨서 반응하기 막음
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		adapter = new RecyclerAdapter();
		recyclerView.setAdapter(adapter);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);

		
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager){

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);				
			}

			@Override
			public void onLoadMore(int current_page, int totalItemsCount) {
				//페이징으로 리스트 가져오기
				if(!nextPage.equals("0") && !loading){
					
					loading = true;
					
					HttpRequest request = buildRequest(current_page + 1);					
					requester.sendRequestWithState(true, request);
					
				}
			}
		});
		
		//리스트 호출함
		
		requestFirstPage();
	}

	/**
	 * 첫페이지 호출하기함
	 */
	private void requestFirstPage() {
		
		//첫 호출시는 페이지 번호 1로 보낸다
		HttpRequest request = buildRequest(1);
		requester.sendRequestWithState(true, request);
		
	}
	
	/**
	 * 리스트 리프레쉬
	 */
	public void load(boolean isLoading){
		
		//리스트 클리어
		adapter.clear();
		
		//첫호출부터 다시호출함
		HttpRequest request = buildRequest(1);
		requester.sendRequestWithState(isLoading, request);		
		
	}
	
	/**
	 * 호출 리퀘스트 만들기
	 */
	public HttpRequest buildRequest(int currentPage){
		
		beginLoading();
		

		HttpRequest request = ApiRequestFactory.getInstance().ytdListRequest(type, currentPage);

		return request;
	}

	/**
	 * 로딩 시작시 호출
	 */
	public void beginLoading(){
		showLoading();
	}

	/**
	 * 로딩 완료시 호출
	 */
	public void finishLoading(){
		swipeRefresh.setRefreshing(false);
		
		fragementLoaded();
	}

	String mode = "";
	@Override
	protected void onResponse(HttpRequest response) {
		AppLog.log(response);

		JsonNet json = new JsonNet(response.getResponse());
		if(response.getPath().equals(ApiRequestFactory.Endpoint.YTD_LIST.toString())){
			
			loading = false; //현재 로딩여부
			nextPage = json.getValue("next");
			
			adapter.addItems(json.bindList(activity, "listData", ViewType.VIEW_1, YtubeBinder.class, YtubeVo.class, itemListener));

			if(adapter.getItemCount() == 0){
				showEmpty();
			}
		}
		
		finishLoading();
		
	}

	BinderListener itemListener = new BinderListener() {

		@Override
		public void action(String action, BinderViewHolder holder, View view, int position, Object item) {

			YtubeVo vo = (YtubeVo)item;


			if(mode!=null && !mode.equals("")){

			    if (vo.getType().equals("ad")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getUrl()));
                    startActivity(intent);
                } else {
                    Intent i = new Intent(activity, SubActivity.class);
                    i.putExtra("frag", "youtube");
                    i.putExtra("title", "Youtube");
                    i.putExtra("ytd_url", "http://m.youtube.com/watch?v=" + vo.getItemid());
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
                }
			} else {


				try{
					if (vo.getType().equals("ad")){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getUrl()));
						startActivity(intent);
					} else {
						String url = "http://m.youtube.com/watch?v=" + vo.getItemid();
						IntentUtil.openUrl(activity, url);

					}
				} catch(Exception e){
					// 실행 실패는 무시
				}

			}
			
		}
	};
	
}
