package kr.co.selreren.gchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test helpers: an empty chat database per test, started services run, the text a view shows. */
final class ChatTests {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private ChatTests() {
    }

    /** GchatDatabase keeps its first instance for the process; a test's new app gets a new one. */
    static void freshDatabase() {
        services.clear();
        try {
            Field instance = GchatDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android hands a change of msgUri (a sent message's state, written by its id) on to the
     * observers of its descendants too, such as the open room's msg/room/N; Robolectric's
     * resolver does not, so this passes each such change on to the room, as the device would.
     */
    static void passMessageChangesTo(String roomId) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri room = Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId);
        resolver.registerContentObserver(GChatProvider.msgUri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                resolver.notifyChange(room, null);
            }
        });
    }

    /**
     * Hands each service start made so far to its service (resolved as the system would), one
     * instance per service class, and lets the main looper run a little.
     */
    @SuppressWarnings("unchecked")
    static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName c = i.getComponent() != null ? i.getComponent()
                    : app.getPackageManager().resolveService(i, 0).getComponentInfo().getComponentName();
            ServiceController<? extends Service> service = services.get(c.getClassName());
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), i).create();
                services.put(c.getClassName(), service);
            }
            service.withIntent(i).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts of all the list's rows, each bound as the list binds it. */
    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) out.addAll(texts(row(list, p)));
        return out;
    }

    /** The list's row at position p, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int p) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
        adapter.bindViewHolder(holder, p);
        return holder.itemView;
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
