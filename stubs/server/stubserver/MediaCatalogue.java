/*
 * Stand-in server data: the small media catalogue that the search, list and video stand-ins of
 * MediaRoutes answer from. One entry is one piece of music or video, known to each service under
 * its own id (YouTube video id, Dailymotion id, SoundCloud track id).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MediaCatalogue {

    static final class Item {
        final String ytId, title, genre;
        final int seconds;
        /** Whether HD streams (720p) exist for the video. */
        final boolean hd;
        final int index;

        Item(int index, String ytId, String title, String genre, int seconds, boolean hd) {
            this.index = index;
            this.ytId = ytId;
            this.title = title;
            this.genre = genre;
            this.seconds = seconds;
            this.hd = hd;
        }

        String dmId() {
            return "x" + ytId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "").substring(0, 6);
        }

        long scId() {
            return 1000 + index;
        }

        String slug() {
            return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        }
    }

    static final List<Item> ITEMS = new ArrayList<>();

    static {
        String[][] rows = {
                {"aqz1Kd9QvB0", "Spring Rain Song", "music", "215", "hd"},
                {"bW3nLp0xYc7", "Night Drive Song (Live)", "music", "262", "hd"},
                {"cR7tMq2vZe4", "Morning Coffee Jazz", "music", "187", ""},
                {"dK5sNw8uXa1", "Ocean Waves Song", "music", "240", "hd"},
                {"eJ2rBv6tWq9", "City Lights Song", "music", "198", ""},
                {"fH8pCx4sVm3", "Mountain Trail Vlog", "video", "412", "hd"},
                {"gG1oDz7rUl6", "Summer Dance Song", "music", "176", "hd"},
                {"hF4nEy3qTk8", "Cooking Noodles Vlog", "video", "530", ""},
                {"iE9mFw5pSj2", "Winter Piano Song", "music", "221", ""},
                {"jD6lGv1oRh5", "Autumn Leaves Song", "music", "205", "hd"},
                {"kC3kHu8nQg0", "Street Food Tour Vlog", "video", "615", "hd"},
        };
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i];
            ITEMS.add(new Item(i, r[0], r[1], r[2], Integer.parseInt(r[3]), r[4].equals("hd")));
        }
    }

    private MediaCatalogue() {
    }

    /** Entries whose title holds every word of the query (any case); none for an empty query. */
    static List<Item> search(String query) {
        List<Item> hits = new ArrayList<>();
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (query.trim().isEmpty()) return hits;
        for (Item item : ITEMS) {
            boolean all = true;
            for (String w : words) all &= item.title.toLowerCase(Locale.ROOT).contains(w);
            if (all) hits.add(item);
        }
        return hits;
    }

    /** The entries of a genre ("" or unknown: all of them). */
    static List<Item> genre(String genre) {
        List<Item> hits = new ArrayList<>();
        for (Item item : ITEMS) if (item.genre.equals(genre)) hits.add(item);
        return hits.isEmpty() ? new ArrayList<>(ITEMS) : hits;
    }

    static Item byYtId(String id) {
        for (Item item : ITEMS) if (item.ytId.equals(id)) return item;
        return null;
    }

    static Item byDmId(String id) {
        for (Item item : ITEMS) if (item.dmId().equals(id)) return item;
        return null;
    }

    static Item byScId(String id) {
        for (Item item : ITEMS) if (Long.toString(item.scId()).equals(id)) return item;
        return null;
    }

    /**
     * The bytes of one media file, made from its name: a header that names it, then filler, so
     * each file has its own length and content.
     */
    static byte[] mediaBytes(String name, int kilobytes) {
        byte[] head = ("STUB-MEDIA " + name + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] data = new byte[kilobytes * 1024];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i < head.length ? head[i] : 'a' + (i + name.length()) % 26);
        return data;
    }
}
