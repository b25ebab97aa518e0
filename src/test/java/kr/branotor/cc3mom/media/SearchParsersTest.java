/*
 * Checks the two search-result parsers against hand-written JSON pages. The video-search parser
 * must drop items that are not videos, fall back to the default thumbnail and report the next-page
 * token. The track parser must turn a null next_href into an empty string, drop the entry that has
 * no stream_url or permalink_url, and show milliseconds as a minutes:seconds time.
 */
package kr.branotor.cc3mom.media;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.branotor.cc3mom.vo.YtubeVo;

@RunWith(RobolectricTestRunner.class)
public class SearchParsersTest {

    @Test
    public void youtubePageKeepsOnlyVideosAndFallsBackToTheDefaultThumbnail() {
        // The first item is a channel with no videoId, so only the second item, v1, should come
        // out of parseVideos.
        YtubeSearchParser parser = new YtubeSearchParser("{\"nextPageToken\":\"T2\",\"items\":["
                + "{\"id\":{\"kind\":\"youtube#channel\",\"channelId\":\"c\"},\"snippet\":{\"title\":\"chan\"}},"
                + "{\"id\":{\"videoId\":\"v1\"},\"snippet\":{\"title\":\"one\",\"thumbnails\":{\"default\":{\"url\":\"http://i/d.jpg\"}}}}]}");
        ArrayList<Object> videos = parser.parseVideos();
        assertEquals("T2", parser.getNextPageToken());
        assertEquals(1, videos.size());
        YtubeVo vo = (YtubeVo) videos.get(0);
        assertEquals("v1", vo.getItemid());
        assertEquals("http://i/d.jpg", vo.getImg());
        // A page that has no nextPageToken yields an empty token rather than null.
        assertEquals("", new YtubeSearchParser("{\"items\":[]}").getNextPageToken());
    }

    @Test
    public void soundcloudLastPageStopsPagingAndTracksCarryStreamAndDuration() {
        SoundcloudTrackParser parser = new SoundcloudTrackParser("{\"next_href\":null,\"collection\":["
                + "{\"id\":7,\"title\":\"Song\",\"duration\":125000,\"stream_url\":\"http://s/7.mp3\","
                + "\"permalink_url\":\"http://sc/song\",\"artwork_url\":null},"
                + "{\"id\":8,\"title\":\"Private\",\"duration\":1000}]}");
        ArrayList<Object> tracks = parser.getVideos();
        // A null next_href reads as an empty string, which is how the last page shows up.
        assertEquals("", parser.getNextHref());
        assertEquals(1, tracks.size());
        YtubeVo vo = (YtubeVo) tracks.get(0);
        assertEquals("http://s/7.mp3", vo.getUrl());
        assertEquals("http://sc/song", vo.getLink());
        // 125000 ms is 125 s, which is 2 minutes and 5 seconds, so the time reads 2:05 with the
        // seconds padded to two digits.
        assertEquals("2:05", vo.getTime());
        // A null artwork_url comes out as an empty image string.
        assertEquals("", vo.getImg());
    }
}
