package kr.branotor.cc3mom.fragment;

import android.os.Bundle;

import kr.co.selreren.app.HttpFragment;

public class FragmentFactory {

	/**
	 * Picks the fragment from the bundle's "frag" string and passes it the whole bundle. The
	 * string must be present. "mvlink" opens its web_url in the video-capable web view; "dev" and any
	 * unknown name fall back to WebBridgeFragment.
	 */
	public static HttpFragment create( Bundle bundle )
	{
		HttpFragment fragment = null;

		String fragName=bundle.getString("frag");
		if( fragName.equals("web")){
			fragment = WebBridgeFragment.newInstance(bundle);
		} else if( fragName.equals("youtube")){
			fragment = YtubeWebFragment.newInstance(bundle);
		} else if( fragName.equals("downlist")){
			fragment = DownloadListFragment.newInstance(bundle);
		} else if( fragName.equals("myfolder")){
			fragment = MyFolderFragment.newInstance(bundle);
		} else if( fragName.equals("ytlist")){
            fragment = YtubeListFragment.newInstance(bundle);
        } else if( fragName.equals("mvlink")){
            // a video page or file (mv_type mp4, mv, watchvideo, vidnow): the HTML5 web view plays it full screen
            bundle.putString("ytd_url", bundle.getString("web_url"));
            fragment = YtubeWebFragment.newInstance(bundle);
        } else if( fragName.equals("dev")){
            fragment = WebBridgeFragment.newInstance(bundle);
        }else {
			fragment = WebBridgeFragment.newInstance(bundle);
		}

		return fragment;
	}
}
