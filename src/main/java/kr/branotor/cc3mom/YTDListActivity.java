/*
 * Fetches a video's watch page in the background and reads the JSON that follows
 * "ytplayer.config". Each usable stream entry becomes a YtdVo row. The page goes from onCreate to
 * showStreams and then to parseStreams, which also sets videoTitle for the header. When a row is
 * tapped, the listener either hands the stream URL to another app or queues it with
 * AppDownloadManager under a file name built from that title. The act extra, read once, sets both
 * the screen title and what a tap does.
 */
package kr.branotor.cc3mom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.branotor.cc3mom.holder.YtdBinder;
import kr.branotor.cc3mom.media.StreamUrlUtil;
import kr.branotor.cc3mom.vo.YtdVo;
import kr.co.selreren.app.AppActivity;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.net.FetchUrl;
import kr.co.selreren.ui.recycler.BinderListener;
import kr.co.selreren.ui.recycler.BinderViewHolder;
import kr.co.selreren.ui.recycler.RecyclerBinderAdapter;
import kr.co.selreren.ui.recycler.Section;
import kr.co.selreren.ui.recycler.ViewType;
import kr.co.selreren.util.CommonUtil;
import kr.co.selreren.util.Prefs;

/**
 * 유튜브 영상 스트림 목록
 * The streams of one video, read from its watch page (extra "yt_url"): the player config's
 * url_encoded_fmt_stream_map (video with sound) and the audio streams of adaptive_fmts. A picked
 * row is played (extra "act" = "stream") or queued in the downloads (any other act).
 */
public class YTDListActivity extends AppActivity {

    RecyclerView recyclerView;
    RecyclerBinderAdapter adapter;
    TextView titleView;
    TextView emptyView;
    AppDownloadManager downloadManager;

    String act = "";
    String ytUrl = "";
    String ytId = "";
    /**
     * Set by parseStreams. It is shown in the header and used as every row's title and file name.
     */
    String videoTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_ytd_list);
        act = getArg("act");
        ytUrl = getArg("yt_url");
        ytId = getArg("yt_id");
        setTitle(act.equals("stream") ? R.string.str_ytd_list_stream : R.string.str_ytd_list_download);

        titleView = (TextView) findViewById(R.id.tv_title);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecyclerBinderAdapter();
        recyclerView.setAdapter(adapter);
        downloadManager = new AppDownloadManager(getContentResolver(), getPackageName());

        if (ytUrl.equals("")) ytUrl = "http://m.youtube.com/watch?v=" + ytId;
        // The page arrives in this listener and showStreams runs from there, so the list fills
        // only after the fetch returns.
        new FetchUrl().fetchAsync(ytUrl, new FetchUrl.FetchUrlListener() {
            @Override
            public void result(String page) {
                showStreams(page);
            }
        });
    }

    /**
     * Lists the page's streams, or says that there are none.
     */
    void showStreams(String page) {
        ArrayList<Object> streams = parseStreams(page);
        // Set after parseStreams, because parseStreams is what fills videoTitle.
        titleView.setText(videoTitle);
        if (streams.size() > 0) {
            // Each YtdVo becomes one YtdBinder row in section 1, and every row shares
            // itemListener.
            adapter.addBinders(activity, Section.SECTION_1, YtdBinder.class, ViewType.VIEW_1, streams, itemListener);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText("영상 정보를 가져올 수 없습니다.");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The YtdVo of each stream in the page's "ytplayer.config"; video-only streams are left out.
     */
    ArrayList<Object> parseStreams(String page) {
        ArrayList<Object> streams = new ArrayList<Object>();
        // A null page, or one without the marker, gives an empty list, which shows the empty
        // message.
        int start = page == null ? -1 : page.indexOf("ytplayer.config");
        if (start < 0) return streams;
        try {
            // JSONTokener reads one JSON value starting at the first brace after the marker and
            // stops there, so the script text after the object does not have to be cut off.
            JSONObject config = (JSONObject) new JSONTokener(page.substring(page.indexOf('{', start))).nextValue();
            JSONObject args = config.getJSONObject("args");
            // Falls back to yt_id when the args carry no title.
            videoTitle = args.optString("title", ytId);
            // Both maps are comma-separated lists of URL-encoded entries, so joining them with a
            // comma makes one list. A missing map leaves an empty piece, which the loop skips.
            String fmts = args.optString("url_encoded_fmt_stream_map", "") + "," + args.optString("adaptive_fmts", "");
            for (String fmt : fmts.split(",")) {
                if (fmt.equals("")) continue;
                Map<?, ?> map = CommonUtil.parseQueryString(fmt);
                String type = value(map, "type");
                // An entry is kept only when it has a url and its type is either audio, or video
                // with a quality key, because && binds tighter than ||. Video without quality and
                // any other type are skipped.
                if (value(map, "url").equals("") || !(type.startsWith("video") && map.containsKey("quality") || type.startsWith("audio"))) continue;

                YtdVo vo = new YtdVo();
                vo.setUrl(value(map, "url"));
                vo.setTitle(videoTitle);
                vo.setType(type);
                vo.setQuality((String) map.get("quality"));
                vo.setDimension(value(map, "size"));
                vo.setBitrate((String) map.get("bitrate"));
                // clen is a byte count. A non-numeric value throws and ends the parse, but the
                // rows already added are still returned.
                if (map.containsKey("clen")) vo.setFilesize(CommonUtil.formatSize(Long.parseLong(value(map, "clen"))));
                streams.add(vo);
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the list keeps whatever was added before it.
            AppLog.log(e.getMessage());
        }
        return streams;
    }

    /**
     * A missing key reads as an empty string, so the checks above need no null tests.
     */
    private static String value(Map<?, ?> map, String key) {
        Object v = map.get(key);
        return v == null ? "" : (String) v;
    }

    BinderListener itemListener = new BinderListener() {
        @Override
        public void action(String command, BinderViewHolder holder, View view, int position, Object item) {
            YtdVo vo = (YtdVo) item;
            // act decides what a tap means, and it is the same for every row.
            if (act.equals("stream")) {
                playStream(vo);
            } else {
                downloadStream(vo);
            }
        }
    };

    private void playStream(YtdVo vo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Everything from the first semicolon on is dropped, so "video/mp4; codecs=..." becomes
        // "video/mp4" and can match a plain MIME filter.
        intent.setDataAndType(Uri.parse(vo.getUrl()), vo.getType().replaceAll(";.*", ""));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles this URL and type, a toast is shown instead of the exception
            // escaping.
            toast("재생할 수 있는 앱이 없습니다.");
        }
    }

    /**
     * Video goes to "{title}.{mp4|webm|3gp}", audio to "{title}.aac" (made into an mp3 once
     * downloaded) or "{title}.ogg", in the download folder.
     */
    private void downloadStream(YtdVo vo) {
        // StreamUrlUtil picks the extension from the container for video and from the codec for
        // audio.
        String ext = vo.getType().startsWith("video") ? StreamUrlUtil.detectVideoExtension(vo.getType()) : StreamUrlUtil.detectAudioCodec(vo.getType());
        // The saved folder setting falls back to AppConfig.defaultDownFolder.
        String downFolder = Prefs.getString("down_folder", AppConfig.defaultDownFolder);
        // Every character that is not a letter, mark, digit or underscore becomes an underscore;
        // for example, "My Song (Live)" becomes "My_Song__Live_".
        String filename = vo.getTitle().replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "_") + "." + ext.toLowerCase();
        File file = new File(downFolder + "/" + filename);
        // An existing file with the same name blocks a second download to it.
        if (file.exists()) {
            toast(getString(R.string.str_file_exist));
        } else {
            // the download makes the folder when it is missing
            AppDownloadManager.DownloadRequest request = new AppDownloadManager.DownloadRequest(Uri.parse(vo.getUrl()));
            request.setDestinationFolder(downFolder + "/");
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(vo.getTitle());
            // enqueue inserts a provider row, and that insert starts DownloadService.
            downloadManager.enqueue(request);
            toast("다운로드를 시작합니다.");
        }
    }
}
