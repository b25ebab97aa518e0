/*
 * Searches one of three media sources, chosen by the "stype" argument, and shows the hits in a
 * paged list whose rows carry preview and download buttons. onCreate reads the arguments, sets up
 * the list with an endless-scroll listener and sends the first search. onResponse picks a parser
 * by the same searchType test, stores the next-page value and appends the rows. searchType and
 * optionType are static so the static SearchYtubeBinder can choose each row's buttons, and taps
 * come back through itemListener as action strings. A Dailymotion download runs fetchVideo, then
 * showQualityDialog, then downloadMp4, while a SoundCloud download calls downloadMp3 directly.
 */
package kr.branotor.cc3mom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;

import java.io.File;
import java.util.ArrayList;

import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.branotor.cc3mom.media.DailymotionPageParser;
import kr.branotor.cc3mom.media.SoundcloudTrackParser;
import kr.branotor.cc3mom.media.YtubeSearchParser;
import kr.branotor.cc3mom.vo.YtubeVo;
import kr.co.selreren.app.AppActivity;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.AppImage;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.net.FetchUrl;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonData;
import kr.co.selreren.ui.recycler.BaseViewHolder;
import kr.co.selreren.ui.recycler.BinderListener;
import kr.co.selreren.ui.recycler.BinderViewHolder;
import kr.co.selreren.ui.recycler.EndlessScrollListener;
import kr.co.selreren.ui.recycler.ItemBinder;
import kr.co.selreren.ui.recycler.ItemViewType;
import kr.co.selreren.ui.recycler.Section;
import kr.co.selreren.ui.recycler.SectionAdapter;
import kr.co.selreren.ui.recycler.ViewType;
import kr.co.selreren.util.Prefs;

public class SearchActivity extends AppActivity {
    TextView emptyView;
    RecyclerView recyclerView;
    SectionAdapter adapter;
    ActionBar actionBar;
    SearchView searchView;
    /**
     * Static so the static nested SearchYtubeBinder can read it while binding rows. onCreate sets
     * it from "stype", so it holds the value of whichever instance last ran onCreate. "D" and "S"
     * select their own parser and actions, and any other value takes the default branch
     * everywhere.
     */
    private static String searchType = "";
    /**
     * Only the "Y" branch of SearchYtubeBinder reads this. "A" gives three buttons, "B" gives two,
     * and any other value makes the whole row tappable.
     */
    private static String optionType = "";
    /**
     * Query text for every page request. onQueryTextSubmit replaces it before it starts a new
     * first-page search.
     */
    private String searchKey = "";
    HttpFragment task = null;
    /**
     * The scroll listener sets this before it asks for a next page, and onResponse clears it first
     * thing. So scrolling sends at most one next-page request until a reply arrives.
     */
    private boolean loading = false;
    /**
     * Stores the value from getNextPage, getNextHref or getNextPageToken, depending on the source.
     * When it is null or empty, onLoadMore sends nothing more.
     */
    String nextPageUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // All three values come from the launching arguments. searchType stays fixed for the life
        // of the activity, but the search box can change searchKey.
        searchType = this.getArg("stype");
        optionType = this.getArg("otype");
        searchKey = this.getArg("searchkey");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("검 색");

        emptyView = (TextView) findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new SectionAdapter<>();
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // onLoadMore is overridden so that scrolling near the end fetches the stored nextPageUrl.
        // Its page-count arguments are ignored.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // load the next page only when one exists and no request is running
                if(SearchActivity.this.nextPageUrl != null && !SearchActivity.this.nextPageUrl.equals("") && !SearchActivity.this.loading){
                    SearchActivity.this.loading = true;
                    loadSearch(SearchActivity.this.nextPageUrl);
                }
            }
        });
        // downloadMp4 and downloadMp3 use this field, so it must be assigned before any row can be
        // tapped.
        downloadManager = new AppDownloadManager(getContentResolver(), getPackageName());
        // An empty url means the first page for each of the three sources in loadSearch.
        loadSearch("");
        loadAd("search", ( ViewGroup ) findViewById(R.id.lay_banner));
    }
    /**
     * Sends one search request for the current searchKey, with url empty for the first page or the
     * stored nextPageUrl for later pages. The "D" and default branches pass both key and url to
     * the request factory. The "S" branch builds its own full URL.
     */
    private void loadSearch(String url){

        if(searchType.equals("D")){
            httpRequest.sendRequestWithState(true, ApiRequestFactory.getInstance().dailySearchRequest(searchKey, url));

        } else if(searchType.equals("S")){
            String cUrl = url;
            // The first SoundCloud page is built by appending the encoded query to the endpoint
            // URL. For searchKey "abc" this gives the endpoint URL followed by "&q=abc". Later
            // pages use the stored next href as it is.
            if(url.equals("")){
                cUrl = ApiRequestFactory.Endpoint.SOUNDCLOUD_SEARCH.getUrl()+"&q="+Uri.encode(searchKey);
            }
            httpRequest.sendRequestWithState(true, ApiRequestFactory.getInstance().soundcloudSearchRequest(cUrl));

        } else {
            // Taken for "Y" and for any searchType other than "D" or "S", including the empty
            // default.
            httpRequest.sendRequestWithState(true, ApiRequestFactory.getInstance().ytdGdataSearchRequest(searchKey, url));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();
        // setIconified(false) opens the field at once, and the initial query is filled in without
        // submitting, because the first search already ran in onCreate.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        // Always refills from the launch argument, not from a searchKey changed by a later submit.
        searchView.setQuery(this.getArg("searchkey"), false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String query) {
                // Rejects empty and one-character queries with a toast, so "a" is refused and "ab"
                // is searched. The adapter is cleared before the request so new hits do not follow
                // the old rows.
                if(query.equals("")){
                    toast("검색어를 입력해 주십시오.");
                } else if(query.length() < 2){
                    toast("2자이상 입력해 주십시오.");
                } else {
                    adapter.clear();
                    searchKey = query;
                    loadSearch("");
                }
                // Returning false leaves the SearchView to do its default submit handling after
                // this search starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // UpButton을 사용했을 때
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResponse(HttpRequest res) {
        AppLog.log(res);
        // Cleared before parsing, so any reply, even one that adds no rows, lets the scroll
        // listener request again.
        loading = false;
        if(searchType.equals("D")) {
            DailymotionPageParser parser = new DailymotionPageParser(res.getResponse());
            // Only a reply whose path matches one of the two search endpoints is parsed. Any other
            // reply only resets the loading flag.
            if (res.getPath().equals(ApiRequestFactory.Endpoint.YTD_GDATA_SEARCH.toString()) || res.getPath().equals(ApiRequestFactory.Endpoint.DAILY_SEARCH.toString())) {
                nextPageUrl = parser.getNextPage();
                ArrayList<Object> page = parser.getVideos();
                adapter.addItems(activity, Section.SECTION_1, SearchYtubeBinder.class, ItemViewType.VIEW_1, page, itemListener);
                // The count covers the whole adapter, so an empty later page keeps the earlier
                // rows shown. The empty message appears only when no row exists at all.
                if (adapter.getItemCount() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("검색 결과가 없습니다.");
                }
            }
        } else if(searchType.equals("S")) {
            // Unlike the other two branches, the SoundCloud branch parses every reply without
            // checking its path.
            SoundcloudTrackParser parser = new SoundcloudTrackParser(res.getResponse());
            nextPageUrl = parser.getNextHref();
            ArrayList<Object> page = parser.getVideos();
            adapter.addItems(activity, Section.SECTION_1, SearchYtubeBinder.class, ItemViewType.VIEW_1, page, itemListener);
            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("검색 결과가 없습니다.");
            }
        }else {
            YtubeSearchParser parser = new YtubeSearchParser(res.getResponse());
            if (res.getPath().equals(ApiRequestFactory.Endpoint.YTD_GDATA_SEARCH.toString()) || res.getPath().equals(ApiRequestFactory.Endpoint.DAILY_SEARCH.toString())) {
                // For this source the stored next-page value is a page token, which loadSearch
                // later hands to the request factory as its url.
                nextPageUrl = parser.getNextPageToken();
                ArrayList<Object> page = parser.parseVideos();
                adapter.addItems(activity, Section.SECTION_1, SearchYtubeBinder.class, ItemViewType.VIEW_1, page, itemListener);
                if (adapter.getItemCount() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("검색 결과가 없습니다.");
                }
            }
        }
    }


    /**
     * Answers the action strings that SearchYtubeBinder sends: "btn1", "btn2", "btn3" and "item".
     * "D": "btn2" starts the quality download, and anything else opens the Dailymotion page
     * through ACTION_VIEW. "S": "btn2" downloads vo.getUrl, and anything else opens vo.getLink.
     * "Y": "btn1" plays the video, "btn2" and "btn3" open Mp3DownActivity with type "A" or "B",
     * and anything else opens the mobile watch page in SubActivity.
     */
    BinderListener itemListener = new BinderListener() {
        @Override
        public void action(String action, BinderViewHolder holder, View view, final int position, Object item) {
            // Every row holds a YtubeVo, the same cast the binder makes. Other data here would
            // throw ClassCastException.
            final YtubeVo vo = (YtubeVo) item;
            if(searchType.equals("D")) {
                if (action.equals("btn2")) {
                    fetchVideo(vo.getItemid(), "D");
                } else {

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.dailymotion.com/video/" + vo.getItemid()));
                    startActivity(intent);
                }
            } else if(searchType.equals("S")) {
                if (action.equals("btn2")) {
                    downloadMp3(vo.getUrl(), vo.getTitle());
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(vo.getLink()));
                    startActivity(intent);
                }
            } else if(searchType.equals("Y")) {
                if (action.equals("btn1")) {
                    // Asks for fullscreen playback and does not finish when the video ends.
                    Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(activity, vo.getItemid(), true, false);
                    startActivity(intent);
                } else if (action.equals("btn2")) {
                    Intent intent = new Intent(activity, Mp3DownActivity.class);
                    intent.putExtra("type", "A");
                    intent.putExtra("code",  vo.getItemid());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
                } else if (action.equals("btn3")) {
                    Intent intent = new Intent(activity, Mp3DownActivity.class);
                    intent.putExtra("type", "B");
                    intent.putExtra("code",  vo.getItemid());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
                } else {
                    Intent intent = new Intent(activity, SubActivity.class);
                    intent.putExtra("frag", "youtube");
                    intent.putExtra("title", "Youtube");
                    intent.putExtra("ytd_url", "http://m.youtube.com/watch?v="+vo.getItemid());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
                }
            }
        }
    };

    /**
     * Requests the video's JSON with its four stream URL fields and its title, then hands the raw
     * result and type to showQualityDialog.
     */
    public void fetchVideo(String itemId, String type){

        String url = "http://www.dailymotion.com/json/video/" + itemId+"?fields=stream_h264_hq_url,stream_h264_ld_url,stream_h264_url,stream_h264_hd_url,title";
        FetchUrl fetchUrl = new FetchUrl();
        fetchUrl.fetchAsync(url, new FetchUrl.FetchUrlListener() {
            @Override
            public void result(String result) {
                AppLog.log(result);
                AppLog.log("여기...3");
                showQualityDialog(result, type);
            }
        });

    }
    /**
     * A null response only shows a toast. Otherwise each non-empty stream is added to urls, and
     * its label to qualities, in the same order, so the dialog index picks the matching URL.
     * Example: with only the hq and ld streams present, urls is [hq, ld], and tapping the second
     * label (which = 1) downloads ld.
     */
    public void showQualityDialog(String response, String type){
        if(response == null){
            toast("영상의 경로가 존재하지 않거나 삭제되었습니다.");
        } else {
            JsonData json = new JsonData(response);
            String hd = json.getValue("stream_h264_hd_url");
            String hq = json.getValue("stream_h264_hq_url");
            String hm = json.getValue("stream_h264_url");
            String ld = json.getValue("stream_h264_ld_url");
            final String vTitle = json.getValue("title");
            final ArrayList<String> urls = new ArrayList<>();
            final ArrayAdapter<String> qualities = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

            if(!hd.equals("")){
                urls.add(hd);
                qualities.add("최고화질 HD");
            }
            if(!hq.equals("")) {
                urls.add(hq);
                qualities.add("고화질");
            }
            if(!hm.equals("")) {
                urls.add(hm);
                qualities.add("일반화질");
            }
            if(!ld.equals("")) {
                urls.add(ld);
                qualities.add("저화질");
            }

            // When all four stream fields are empty, no dialog opens and the toast is shown
            // instead.
            if(urls.size() > 0){
                AppLog.log("여기...5");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("영상화질 선택");
                builder.setAdapter(qualities, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String vUrl = urls.get(which);
                        downloadMp4(vUrl, vTitle);
                    }
                });
                builder.show();
            } else {
                toast("영상의 경로가 존재하지 않거나 삭제되었습니다.");
            }

            // Runs whether the dialog opened or the toast was shown, before the user picks any
            // quality.
            if(adManager != null)
                adManager.showFrontAd("ad");

        }
    }

    /**
     * Saves the chosen stream as "<sanitized title>.mp4" in the folder stored under "down_folder",
     * or AppConfig.defaultDownFolder when none is set. If a file with that name already exists, it
     * shows a toast and enqueues nothing.
     */
    private void downloadMp4(String filepath, String title){
        String downFolder = Prefs.getString("down_folder", AppConfig.defaultDownFolder);
        // Every character other than a letter, mark, digit or "_" becomes "_", so "My Song (Live)"
        // becomes "My_Song__Live_.mp4", and Korean letters are kept.
        String filename = title.replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "_")+".mp4";
        File file = new File(downFolder+"/"+filename);
        // The test is by name only, so two titles that map to one name clash: "A/B" and "A?B" both
        // become "A_B.mp4", and only the first can be downloaded.
        if(file.exists()){
            toast(getString(R.string.str_file_exist));
        } else {
            File folder = new File(downFolder);
            // mkdirs also creates any missing parent folders before the request is queued.
            if(!folder.exists()) {
                folder.mkdirs();
            }
            // Download mp4 file
            Uri uri = Uri.parse(filepath);
            AppDownloadManager.DownloadRequest request = new AppDownloadManager.DownloadRequest(uri);
            // Both the folder and the full file URI are given to the request, so the file lands at
            // exactly the path tested above.
            request.setDestinationFolder(downFolder+"/");
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(title);
            downloadManager.enqueue(request);
            toast("다운로드를 시작합니다.");
            if(adManager != null)
                adManager.showFrontAd("ad");

        }
    }

    /**
     * SoundCloud's download path, called from itemListener with vo.getUrl and the title. It
     * follows the same exist-check, folder creation and enqueue steps as downloadMp4.
     */
    private void downloadMp3(String filepath, String title){
        String downFolder = Prefs.getString("down_folder", AppConfig.defaultDownFolder);
        // Same naming rule as downloadMp4, and ".mp3" is appended.
        String filename = title.replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "_")+".mp3";
        File file = new File(downFolder+"/"+filename);
        if(file.exists()){
            toast(getString(R.string.str_file_exist));
        } else {
            File folder = new File(downFolder);
            if(!folder.exists()) {
                folder.mkdirs();
            }
            // Download mp3file
            Uri uri = Uri.parse(filepath);
            AppDownloadManager.DownloadRequest request = new AppDownloadManager.DownloadRequest(uri);
            request.setDestinationFolder(downFolder+"/");
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(title);
            downloadManager.enqueue(request);
            toast("다운로드를 시작합니다.");
            if(adManager != null)
                adManager.showFrontAd("ad");

        }
    }
    /**
     * Assigned in onCreate and shared by both download methods.
     */
    AppDownloadManager downloadManager;
    /**
     * Binds one YtubeVo row into the item_search layout through SearchItemHolder. The static
     * searchType and optionType choose the subtitle, button labels and visibility. Each click
     * forwards its action string, holder, position and item to mlistener, using the strings that
     * itemListener tests.
     */
    public static class SearchYtubeBinder extends ItemBinder {
        public SearchYtubeBinder(Activity activity, ViewType viewType, Object data) {
            super(activity, viewType, R.layout.item_search, SearchItemHolder.class, data);
        }

        @Override
        public void onBindViewHolder(Object viewHolder, final int position) {
            final SearchItemHolder holder = (SearchItemHolder) viewHolder;
            final YtubeVo item = (YtubeVo) mData;
            holder.item_title.setText(item.getTitle());
            // The title and thumbnail are set the same way for every source before the per-source
            // layout.
            AppImage.loadImageWithListener(holder.item_img, item.getImg());
            // Dailymotion rows hide the subtitle and show two buttons, preview ("btn1") and
            // download ("btn2").
            if(searchType.equals("D")){
                holder.item_sub.setVisibility(View.GONE);
                holder.item_btn1.setVisibility(View.VISIBLE);
                holder.item_btn2.setVisibility(View.VISIBLE);
                holder.item_btn3.setVisibility(View.GONE);

                holder.item_btn1.setText("미리보기");
                holder.item_btn2.setText("다운로드");
                holder.item_btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlistener.action("btn1", holder, holder.itemView, position, item);
                    }
                });
                holder.item_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlistener.action("btn2", holder, holder.itemView, position, item);
                    }
                });
            } else if(searchType.equals("S")){
                holder.item_sub.setVisibility(View.VISIBLE);
                holder.item_sub.setText(item.getTime());
                holder.item_btn1.setVisibility(View.VISIBLE);
                holder.item_btn2.setVisibility(View.VISIBLE);
                holder.item_btn3.setVisibility(View.GONE);
                holder.item_btn1.setText("미리듣기");
                holder.item_btn2.setText("다운로드");
                holder.item_btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlistener.action("btn1", holder, holder.itemView, position, item);
                    }
                });
                holder.item_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlistener.action("btn2", holder, holder.itemView, position, item);
                    }
                });
            } else if(searchType.equals("Y")){
                holder.item_sub.setVisibility(View.GONE);
                // With optionType "A", the third button sends "btn3", which itemListener turns
                // into an Mp3DownActivity launch of type "B".
                if(optionType.equals("A")){
                    holder.item_btn1.setVisibility(View.VISIBLE);
                    holder.item_btn2.setVisibility(View.VISIBLE);
                    holder.item_btn3.setVisibility(View.VISIBLE);
                    holder.item_btn1.setText("미리듣기");
                    holder.item_btn2.setText("다운로드");
                    holder.item_btn3.setText("다운로드2");
                    holder.item_btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mlistener.action("btn1", holder, holder.itemView, position, item);
                        }
                    });
                    holder.item_btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mlistener.action("btn2", holder, holder.itemView, position, item);
                        }
                    });
                    holder.item_btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mlistener.action("btn3", holder, holder.itemView, position, item);
                        }
                    });
                } else if(optionType.equals("B")) {
                    holder.item_btn1.setVisibility(View.VISIBLE);
                    holder.item_btn2.setVisibility(View.VISIBLE);
                    holder.item_btn3.setVisibility(View.GONE);
                    holder.item_btn1.setText("미리듣기");
                    holder.item_btn2.setText("다운로드");
                    holder.item_btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mlistener.action("btn1", holder, holder.itemView, position, item);
                        }
                    });
                    holder.item_btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mlistener.action("btn2", holder, holder.itemView, position, item);
                        }
                    });
                } else {
                    holder.item_btn1.setVisibility(View.GONE);
                    holder.item_btn2.setVisibility(View.GONE);
                    holder.item_btn3.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mlistener.action("item", holder, holder.itemView, position, item);
                        }
                    });
                }
            }
        }
    }
    /**
     * Looks up the row's views once per inflated layout. The fields are package-private so
     * SearchYtubeBinder reads them directly on each bind.
     */
    public static class SearchItemHolder extends BaseViewHolder {
        ImageView item_img;
        TextView item_title;
        RelativeLayout lay_item;
        TextView item_sub;
        TextView item_btn1;
        TextView item_btn2;
        TextView item_btn3;

        public SearchItemHolder(View itemView) {
            super(itemView);

            item_img = (ImageView)itemView.findViewById(R.id.item_img);
            item_title = (TextView)itemView.findViewById(R.id.item_title);
            lay_item = (RelativeLayout)itemView.findViewById(R.id.lay_item);
            item_sub = (TextView)itemView.findViewById(R.id.item_sub);
            item_btn1 = (TextView)itemView.findViewById(R.id.item_btn1);
            item_btn2 = (TextView)itemView.findViewById(R.id.item_btn2);
            item_btn3 = (TextView)itemView.findViewById(R.id.item_btn3);
        }
    }
}
