/*
 * A folder chooser built around one FileBrowser whose current path is the state shared by the list
 * rows, the path header and the select button. The constructor wires the list and shows the
 * dialog, then fills it with show(startPath). Each row click calls show again with a child or
 * parent path. Select hands the listener whatever path the browser holds at that moment.
 */
package kr.branotor.cc3mom.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.media.FileBrowser;
import kr.branotor.cc3mom.vo.FileExVo;

/**
 * A dialog, shown as soon as it is made, that walks the folders from startPath: ".." goes up, a
 * folder goes in, and the select button hands the folder shown to the listener.
 */
public class FolderPickerDialog {

    public interface FolderSelectListener {
        void onFolderSelected(String folder);
    }

    private FileBrowser fileBrowser = new FileBrowser();
    private ArrayList<String> folders = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    public FolderPickerDialog(Activity activity, final FolderSelectListener listener, String startPath,
                              String title) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_folder_picker, null);
        pathView = (TextView) view.findViewById(R.id.tv_path);
        // The adapter wraps the folders list itself, so show edits that list in place and only has
        // to notify.
        adapter = new ArrayAdapter<String>(activity, R.layout.item_folder, folders);
        ListView list = (ListView) view.findViewById(R.id.list_folder);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                String current = fileBrowser.getCurrentPath();
                // Row 0 is always "..". For a later row the name is joined to the current path:
                // current "/sdcard" and row "Music" give "/sdcard/Music". At "/" the ".." row does
                // nothing.
                if (position > 0) {
                    show(new File(current, folders.get(position)).getPath());
                } else if (!current.equals("/")) {
                    show(fileBrowser.getParentPath(current));
                }
            }
        });

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.button_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFolderSelected(fileBrowser.getCurrentPath());
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
        // The rows are filled after the dialog is up, through the same show path that clicks use.
        show(startPath);
    }

    /**
     * Lists the sub folders of path ("" is the root) under a first ".." row.
     */
    private void show(String path) {
        // Clearing and re-adding ".." first keeps list positions in line with the click handler's
        // position test.
        folders.clear();
        folders.add("..");
        // An empty path is listed as the root "/". Only entries whose mime type is "folder" become
        // rows.
        for (Object entry : fileBrowser.listFolder(path.equals("") ? "/" : path)) {
            FileExVo vo = (FileExVo) entry;
            if (vo.getMimeType().equals("folder")) {
                folders.add(vo.getFname());
            }
        }
        // The header shows the browser's current path as read after listing, not the path
        // argument.
        pathView.setText(fileBrowser.getCurrentPath());
        adapter.notifyDataSetChanged();
    }
}
