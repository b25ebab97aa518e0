/*
 * Stand-in server: the chat part's endpoints (see StubServer). It keeps rooms, members and messages
 * in memory. A device (param "did") is one member; it starts in the group and 1:1 rooms and joins a
 * channel with chat_enter. Messages carry a global index (gc_idx): history is what is newer than
 * the index the app gives, in the asker's rooms, from others. Uploaded chat images are served back.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoutes implements StubServer.Routes {

    static final class Room {
        final String id, type, title;
        final Set<String> members = new LinkedHashSet<>();

        Room(String id, String type, String title, String... members) {
            this.id = id;
            this.type = type;
            this.title = title;
            for (String m : members) this.members.add(m);
        }
    }

    static final class Msg {
        final long id;
        final int idx;
        final String room, uid, text, date;

        Msg(long id, int idx, String room, String uid, String text) {
            this.id = id;
            this.idx = idx;
            this.room = room;
            this.uid = uid;
            this.text = text;
            this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** member id -> {nick, gender, photo} */
    private final Map<String, String[]> members = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    /** member id -> room id -> the index up to which the member deleted the room's history */
    private final Map<String, Map<String, Integer>> deleted = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    private long lastId = System.currentTimeMillis() * 100;
    private String base;

    @Override
    public void register(StubServer server) {
        base = server.url();
        members.put("101", new String[] {"하늘", "F", ""});
        members.put("102", new String[] {"바다", "M", ""});
        members.put("103", new String[] {"별", "F", ""});
        rooms.put("1", new Room("1", "C", "수다 채널", "101", "102"));
        rooms.put("2", new Room("2", "G", "모임방", "101", "102", "103"));
        rooms.put("3", new Room("3", "I", "하늘", "101"));
        add("1", "102", "채널에 오신 걸 환영해요");
        add("2", "102", "이번 주 모임 언제 할까요?");
        add("2", "103", "토요일 어때요?");
        add("3", "101", "안녕하세요!");

        server.on(null, "/gchat/send", this::send);
        server.on(null, "/gchat/history", this::history);
        server.on(null, "/gchat/member", this::member);
        server.on(null, "/gchat/img/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            int n = name.matches("\\d+\\.\\w+") ? Integer.parseInt(name.substring(0, name.indexOf('.'))) : -1;
            synchronized (this) {
                if (n < 0 || n >= images.size()) r.send(404, "text/plain", "no image");
                else r.file(images.get(n), name.endsWith(".png") ? "image/png" : "image/jpeg");
            }
        });
        server.on(null, "/page/gchat/", this::page);
    }

    /** Stores a message from uid in room, with the given id (0: a new one), and returns it. */
    private synchronized Msg add(String room, String uid, String text, long... id) {
        long msgId = id.length > 0 && id[0] > 0 ? id[0] : ++lastId;
        Msg m = new Msg(msgId, messages.size() + 1, room, uid, text);
        messages.add(m);
        return m;
    }

    /** The asker's member id: each device id gets one, and starts in the group and 1:1 rooms. */
    private synchronized String me(StubServer.Request r) {
        String did = r.param("did");
        String id = devices.get(did);
        if (id == null) {
            id = String.valueOf(1001 + devices.size());
            devices.put(did, id);
            members.put(id, new String[] {"손님" + id, "M", ""});
            rooms.get("2").members.add(id);
            rooms.get("3").members.add(id);
        }
        return id;
    }

    private static String err(String msg) {
        return "{\"err\":\"Y\",\"err_msg\":" + q(msg) + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void send(StubServer.Request r) throws Exception {
        String me = me(r), mode = r.param("mode"), roomId = r.param("gc_room_id");
        String answer;
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (mode.startsWith("chat_indi_")) {
                String other = r.param("request_mb");
                if (!members.containsKey(other)) answer = err("존재하지 않는 회원입니다.");
                else if (!mode.equals("chat_indi_accept")) answer = "{\"err\":\"N\"}";
                else {
                    String id = String.valueOf(rooms.size() + 1);
                    rooms.put(id, new Room(id, "I", members.get(other)[0], me, other));
                    answer = "{\"err\":\"N\",\"gc_room_id\":" + q(id) + "}";
                }
            } else if (room == null) {
                answer = err("존재하지 않는 방입니다.");
            } else if (mode.equals("chat_enter")) {
                room.members.add(me);
                answer = "{\"err\":\"N\"}";
            } else if (mode.equals("chat_leave")) {
                room.members.remove(me);
                answer = "{\"err\":\"N\"}";
            } else if (mode.equals("chat_delete")) {
                deleted.computeIfAbsent(me, k -> new HashMap<>()).put(roomId, messages.size());
                answer = "{\"err\":\"N\"}";
            } else if (mode.equals("chat_send") || mode.equals("chat_img")) {
                String text = r.param("gc_msg");
                if (mode.equals("chat_img")) {
                    byte[] img = r.files.get("gc_img");
                    if (img != null && img.length > 0) {
                        images.add(img);
                        String name = String.valueOf(r.fileNames.get("gc_img"));
                        String ext = name.matches(".*\\.\\w+") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                        text = "|image_" + base + "/gchat/img/thumb/" + (images.size() - 1) + ext + "|";
                    }
                }
                if (text.trim().isEmpty()) {
                    answer = err(mode.equals("chat_img") ? "이미지가 없습니다." : "메세지를 입력해 주십시오.");
                } else {
                    String msgId = r.param("gc_msgid");
                    Msg m = add(roomId, me, text, msgId.matches("\\d{1,18}") ? Long.parseLong(msgId) : 0);
                    answer = "{\"err\":\"N\",\"gc_msgid\":" + q(String.valueOf(m.id)) + ",\"gc_msg\":" + q(text)
                            + ",\"gc_idx\":" + q(String.valueOf(m.idx)) + "}";
                }
            } else {
                answer = err("알 수 없는 요청입니다.");
            }
        }
        r.json(answer);
    }

    private void history(StubServer.Request r) throws Exception {
        String me = me(r);
        int after = r.param("msg_idx").matches("\\d+") ? Integer.parseInt(r.param("msg_idx")) : 0;
        StringBuilder items = new StringBuilder();
        synchronized (this) {
            Map<String, Integer> del = deleted.getOrDefault(me, new HashMap<>());
            for (Msg m : messages) {
                Room room = rooms.get(m.room);
                if (m.idx <= after || m.uid.equals(me) || !room.members.contains(me)
                        || m.idx <= del.getOrDefault(m.room, 0)) continue;
                items.append(items.length() == 0 ? "" : ",").append("{\"tag\":").append(q(m.room))
                        .append(",\"url\":").append(q(String.valueOf(m.id))).append(",\"params\":\"M\",\"files\":")
                        .append(q(m.uid)).append(",\"multipart\":").append(q(m.text)).append(",\"method\":")
                        .append(q(m.date)).append(",\"name\":").append(q(String.valueOf(m.idx))).append("}");
            }
        }
        r.json("{\"err\":\"N\",\"items\":[" + items + "]}");
    }

    private void member(StubServer.Request r) throws Exception {
        me(r);
        StringBuilder items = new StringBuilder();
        synchronized (this) {
            Room room = rooms.get(r.param("gc_room_id"));
            if (room == null) {
                r.json(err("존재하지 않는 방입니다."));
                return;
            }
            for (String id : room.members) {
                if (!r.param("mb_id").isEmpty() && !r.param("mb_id").equals(id)) continue;
                String[] m = members.get(id);
                items.append(items.length() == 0 ? "" : ",").append("{\"umb_id\":").append(q(id))
                        .append(",\"umb_nick\":").append(q(m[0])).append(",\"umb_gender\":").append(q(m[1]))
                        .append(",\"umb_photo\":").append(q(m[2])).append("}");
            }
        }
        r.json("{\"err\":\"N\",\"items\":[" + items + "]}");
    }

    /** The hub's pages; they call the app through the "android" bridge. */
    private void page(StubServer.Request r) throws Exception {
        String me = me(r), name = r.path.substring("/page/gchat/".length());
        StringBuilder body = new StringBuilder();
        synchronized (this) {
            if (name.equals("main")) {
                body.append("<script>function call_gchat_read_count(r,c){document.getElementById('cnt_'+r).innerText=c;}")
                        .append("</script><h3>대화방</h3>");
                for (Room room : rooms.values()) {
                    if (!room.type.equals("C") && !room.members.contains(me)) continue;
                    String arg = "{\"gc_room_id\":\"" + room.id + "\",\"gc_type\":\"" + room.type + "\"}";
                    body.append("<p><a href='#' onclick='android.action(\"gchat\",").append(q(arg).replace("'", "&#39;"))
                            .append(")'>").append(room.title).append("</a> <b id='cnt_").append(room.id).append("'></b></p>");
                }
                body.append("<script>android.action('gcobserver');</script>");
            } else if (name.equals("user") || name.equals("buddy") || name.equals("room_user")) {
                Room room = rooms.get(r.param("gc_room_id"));
                for (Map.Entry<String, String[]> m : members.entrySet()) {
                    if (name.equals("room_user") ? room != null && room.members.contains(m.getKey())
                            : !m.getKey().equals(me) && (name.equals("user") || shareRoom(me, m.getKey()))) {
                        body.append("<p>").append(m.getValue()[0]).append("</p>");
                    }
                }
            } else if (name.equals("note")) {
                body.append("<p>쪽지가 없습니다.</p>");
            } else if (name.equals("setting")) {
                String[] labels = {"소리", "진동", "끄기"};
                for (int i = 0; i < 3; i++) {
                    body.append("<p><a href='#' onclick='android.action(\"alarm\",\"{\\\"type\\\":\\\"gchat_alarm\\\",")
                            .append("\\\"value\\\":\\\"").append(i + 1).append("\\\"}\")'>").append(labels[i]).append("</a></p>");
                }
            } else if (name.equals("profile") && members.containsKey(r.param("umb_id"))) {
                String[] m = members.get(r.param("umb_id"));
                body.append("<h3>").append(m[0]).append("</h3><p>").append(m[1]).append("</p>");
            } else {
                r.send(404, "text/html; charset=utf-8", "<p>없는 페이지입니다.</p>");
                return;
            }
        }
        r.html("<html><body>" + body + "</body></html>");
    }

    private boolean shareRoom(String a, String b) {
        for (Room room : rooms.values()) if (room.members.contains(a) && room.members.contains(b)) return true;
        return false;
    }
}
