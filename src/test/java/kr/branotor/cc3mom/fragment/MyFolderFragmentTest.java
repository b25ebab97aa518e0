/*
 * Checks the download-folder browser end to end: the setup writes two folders, a nested mp3 and
 * three files under the public Downloads directory, points the "down_folder" pref at them, and
 * hosts MyFolderFragment in a themed AppCompatActivity. The helpers read and bind rows straight
 * from the fragment's RecyclerBinderAdapter, tick checkboxes, and answer the dialogs that appear
 * after the main looper idles. The single test runs in a fixed order: each step starts from the
 * files and list that the step before it left.
 */
package kr.branotor.cc3mom.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.vo.FileExVo;
import kr.co.selreren.ui.recycler.BinderViewHolder;
import kr.co.selreren.ui.recycler.DataBinder;
import kr.co.selreren.ui.recycler.RecyclerBinderAdapter;
import kr.co.selreren.ui.recycler.Section;
import kr.co.selreren.util.Prefs;
import stubserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My folder: the download folder's audio, video and folders; open, delete and move ticked rows,
 * and a new download folder through the folder picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFolderFragmentTest {

    private File root;
    private AppCompatActivity activity;
    private RecyclerBinderAdapter adapter;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        // Every entry the test creates lives in this one folder, and the fragment is expected to
        // list exactly its contents.
        root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cc3mom");
        new File(root, "sub").mkdirs();
        new File(root, "box").mkdirs();
        // The folder gets a file inside it so that the move step can show that a folder's contents
        // travel with it.
        Files.write(new File(root, "box/in.mp3").toPath(), new byte[10]);
        // c.txt is neither audio nor video, so its absence from the first listing shows the filter
        // at work.
        for (String name : new String[]{"a.mp3", "b.mp4", "c.txt"}) {
            Files.write(new File(root, name).toPath(), new byte[100]);
        }
        // Prefs is initialised and the folder stored before the fragment is added, because the
        // listing checked later comes from this path.
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.putString("down_folder", root.getPath());

        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unbuilt activity so that it is in place before onCreate runs
        // during setup.
        host.get().setTheme(R.style.AppTheme);
        activity = host.setup().get();
        // commitNow adds the fragment synchronously, so its recyclerView can be found on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MyFolderFragment.newInstance(null)).commitNow();
        recycler = (RecyclerView) activity.findViewById(R.id.recyclerView);
        adapter = (RecyclerBinderAdapter) recycler.getAdapter();
    }

    /**
     * Only the Section.SECTION_2 binders are read, and the names are sorted so that comparisons
     * don't depend on the adapter's order.
     */
    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<String>();
        for (DataBinder binder : adapter.getBinders(Section.SECTION_2)) {
            names.add(((FileExVo) binder.getData()).getFname());
        }
        Collections.sort(names);
        return names;
    }

    /** The bound row of the entry with this name. */
    private View row(String name) {
        // Section 2 entries sit one adapter position after their index, so "box" at index 2 binds
        // position 3.
        int position = 1 + indexOf(name);
        // A fresh holder is created and bound outside the RecyclerView, so the returned view has
        // the row's click handlers without any layout pass.
        BinderViewHolder holder = adapter.onCreateViewHolder(recycler, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private int indexOf(String name) {
        int i = 0;
        for (DataBinder binder : adapter.getBinders(Section.SECTION_2)) {
            if (((FileExVo) binder.getData()).getFname().equals(name)) {
                return i;
            }
            i++;
        }
        // An AssertionError carrying the name fails the test when the entry is missing.
        throw new AssertionError(name);
    }

    private void tick(String name) {
        row(name).findViewById(R.id.cbox_item).performClick();
    }

    private AlertDialog latestDialog() {
        // Idling the main looper first lets any posted dialog show before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pickFolder(String name) {
        AlertDialog picker = latestDialog();
        ListView folders = (ListView) picker.findViewById(R.id.list_folder);
        for (int i = 0; i < folders.getCount(); i++) {
            // The loop has no break, so every position whose item equals the name is clicked.
            if (folders.getItemAtPosition(i).equals(name)) {
                folders.performItemClick(null, i, i);
            }
        }
        // The positive button confirms the folder selected above, and the idle that follows lets
        // the resulting work post its results.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsOpensDeletesMovesAndChangesTheDownloadFolder() {
        // Audio, video and folders only.
        assertEquals(Arrays.asList("a.mp3", "b.mp4", "box", "sub"), names());

        row("a.mp3").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        assertEquals(new File(root, "a.mp3").getPath(), open.getData().getPath());

        tick("b.mp4");
        activity.findViewById(R.id.lay_delete).performClick();
        // Deleting asks for confirmation first; the positive answer removes the file from disk
        // and, after the idle, from the list.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(root, "b.mp4").exists());
        assertEquals(Arrays.asList("a.mp3", "box", "sub"), names());

        // A folder has no extension: it moves too, and the spinner goes away.
        tick("a.mp3");
        tick("box");
        activity.findViewById(R.id.lay_move).performClick();
        pickFolder("sub");
        // The move finishes asynchronously, so the test waits until "sub" is the only entry left
        // before checking the disk.
        Await.until(() -> names().equals(Arrays.asList("sub")));
        assertTrue(new File(root, "sub/a.mp3").exists());
        assertTrue(new File(root, "sub/box/in.mp3").exists());
        // The progress dialog shown during the move must be dismissed once the move is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // lay_convert picks a new download folder; choosing "sub" stores its path, reloads the
        // list with the moved entries, and shows the change toast.
        activity.findViewById(R.id.lay_convert).performClick();
        pickFolder("sub");
        assertEquals(new File(root, "sub").getPath(), Prefs.get("down_folder"));
        assertEquals(Arrays.asList("a.mp3", "box"), names());
        assertEquals(activity.getString(R.string.str_down_folder_change_msg), ShadowToast.getTextOfLatestToast());
    }
}
