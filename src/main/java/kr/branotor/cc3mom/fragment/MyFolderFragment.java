/*
 * Browses folders on the device file system and acts on their files. loadFolder fills a
 * two-section RecyclerBinderAdapter: a header with a parent-folder action, then one item per entry
 * from FileBrowser, both wired to listeners here. Tapping a folder loads it and tapping a file
 * opens it by MIME type. Checked items can be deleted, or moved to a folder chosen in
 * FolderPickerDialog on a worker thread that hands its results back through handler. The start
 * folder and the download folder share the "down_folder" preference, which the download-folder
 * picker rewrites.
 */
package kr.branotor.cc3mom.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.holder.MyFolderHeaderBinder;
import kr.branotor.cc3mom.holder.MyFolderItemBinder;
import kr.branotor.cc3mom.media.FileBrowser;
import kr.branotor.cc3mom.ui.FolderPickerDialog;
import kr.branotor.cc3mom.vo.FileExVo;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.listener.DialogActionListener;
import kr.co.selreren.ui.recycler.BinderListener;
import kr.co.selreren.ui.recycler.BinderViewHolder;
import kr.co.selreren.ui.recycler.DataBinder;
import kr.co.selreren.ui.recycler.RecyclerBinderAdapter;
import kr.co.selreren.ui.recycler.Section;
import kr.co.selreren.ui.recycler.ViewType;
import kr.co.selreren.util.CommonUtil;
import kr.co.selreren.util.Prefs;

public class MyFolderFragment extends HttpFragment {

	RecyclerView recyclerView;
	RecyclerBinderAdapter adapter;
	FileBrowser fileBrowser;

	public static MyFolderFragment newInstance(Bundle bundle) {
		MyFolderFragment fragment = new MyFolderFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutId(R.layout.frag_myfolder);
		fileBrowser = new FileBrowser();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		
        adapter = new RecyclerBinderAdapter();
		recyclerView.setAdapter(adapter);
		
		findViewById(R.id.lay_delete).setOnClickListener( deleteClickListener );
		findViewById(R.id.lay_move).setOnClickListener( moveClickListener );
		findViewById(R.id.lay_convert).setOnClickListener( downloadFolderClickListener );

        // An unset preference gives "", which loadFolder turns into the root "/".
        String folderName= Prefs.getString("down_folder","");
        AppLog.log("다운폴더:::"+folderName);
		loadFolder(folderName);
	}
	
	/**
	 * Items whose MIME type is "folder" are navigated into; any other entry goes to openFile.
	 */
	BinderListener fileClickListener = new BinderListener(){

		@Override
		public void action(String command, BinderViewHolder viewHolder,
						   View view, int position, Object item) {
			FileExVo vo = (FileExVo)item;
			if(vo.getMimeType().equals("folder")){
				loadFolder(vo.getPath());
			} else {
				openFile(vo.getPath());
			}
		}
		
	};
	
	BinderListener parentFolderListener = new BinderListener() {

		@Override
		public void action(String command, BinderViewHolder viewHolder,
						   View view, int position, Object item) {
			String path = fileBrowser.getCurrentPath();
			// Both "/" and "" count as the root, which has no parent to go to.
			if(path.equals("/") || path.equals("")){
				toast("상위폴더가 없습니다.");
			} else {
				loadFolder(fileBrowser.getParentPath(path));
			}
		}
	};
	
	/**
	 * Rebuilds the list from scratch on every call: the adapter is cleared, the header goes in
	 * section 1 and the listed entries in section 2. deleteChecked, moveCheckedTo and the move
	 * button read checked items from section 2.
	 */
	private void loadFolder(String fpath){
		 
		adapter.clear();
		if(fpath.equals("")){
			fpath="/";
		}
		fileBrowser.listFolder(fpath);
		adapter.addBinder(Section.SECTION_1, new MyFolderHeaderBinder(activity, fpath , parentFolderListener ));
		adapter.addBinders(activity, Section.SECTION_2, MyFolderItemBinder.class,
                ViewType.VIEW_2, fileBrowser.listFolder(fpath),fileClickListener);
		
		fragementLoaded();
		
	}
	
	public void openFile(final String filepath){
			String mimeType = FileBrowser.getMimeType(filepath);
			Intent i = new Intent(Intent.ACTION_VIEW);
			if(mimeType ==null || mimeType.equals("")){
				return;
			}
			if(mimeType.indexOf("audio") !=-1){
				i.setDataAndType(Uri.parse("file://"
						+ filepath), "audio/*");
				startActivity(i);
			}else if(mimeType.indexOf("video") !=-1){
				i.setDataAndType(Uri.parse("file://"
						+ filepath), "video/*");
				startActivity(i);
			}else if(mimeType.indexOf("image") !=-1){
				i.setDataAndType(Uri.parse("file://"
						+ filepath), "image/*");
				startActivity(i);
			}else if(mimeType.indexOf("text") !=-1){
				i.setDataAndType(Uri.parse("file://"
						+ filepath), "text/*");
				startActivity(i);
			}

	}
	
	/**
	 * Deletes every checked entry in section 2, then reloads the folder and reports success; with
	 * nothing checked it only shows the checkbox message.
	 */
	private void deleteChecked() {
		ArrayList<DataBinder> items = (ArrayList<DataBinder>) adapter.getBinders(Section.SECTION_2);
		int cnt=0;
		for(int i=0; i< items.size(); i++){
			FileExVo vo = (FileExVo)items.get(i).getData();
			if(vo.isCheck()){
				cnt++;
				deleteFile(vo.getPath());
			}
		}
		if(cnt==0){
			toast( getString(R.string.str_checkbox_msg));
		}else{
			loadFolder(fileBrowser.getCurrentPath());
			toast( getString(R.string.str_file_delete_ok));
		}
	   
	}
	
	/**
	 * Only an existing, readable file is deleted; the result of delete is not checked.
	 */
	private void deleteFile(String path){
		File f = new File(path);
		if(f.exists()){
			if(f.canRead()){
				f.delete();
			}
		}
	}
	
	/**
	 * Runs on the worker thread from moveTask, so its toasts go through handler. Moving into the
	 * current folder is refused. Each target is toFolder plus "/" plus the file name, passed
	 * through getAvailablePath in moveFile.
	 */
	private void moveCheckedTo(String toFolder){
		String fpath = fileBrowser.getCurrentPath();
		if(fpath.equals(toFolder)){
			toastOnUi(getString(R.string.str_file_move_msg));
			return;
		}
		ArrayList<DataBinder> items = (ArrayList<DataBinder>) adapter.getBinders(Section.SECTION_2);
		int cnt=0;
		for(int i=0; i< items.size(); i++){
			FileExVo vo = (FileExVo)items.get(i).getData();
			if(vo.isCheck()){
				cnt++;
				// For example toFolder "/sdcard/Music" and file name "a.mp3" give
				// "/sdcard/Music/a.mp3".
				moveFile(vo.getPath(), toFolder+"/"+vo.getFname());
			}
		}
		if(cnt==0){
			toastOnUi( getString(R.string.str_checkbox_msg));
		}
	}

	/**
	 * Posts the toast to handler's thread, as moveCheckedTo calls this from the worker thread.
	 */
	private void toastOnUi(final String msg){
		handler.post(new Runnable() {
			@Override
			public void run() {
				toast(msg);
			}
		});
	}
	
	/**
	 * A rename is tried first. When it returns false or throws, the bytes are copied through file
	 * channels instead, and the source is deleted once all of them are copied.
	 */
	public void moveFile(String source,String targetFile){
		boolean success = false;
		targetFile = CommonUtil.getAvailablePath(targetFile);
		try{    
			File file = new File(source); 
			if(file.renameTo(new File(targetFile))){
				success = true;
			}
		}catch(Exception e){
			success=false;
			e.printStackTrace();
		}
		
		if(!success){
			FileInputStream fis=null;
			FileOutputStream fos=null;
			FileChannel in = null;
			FileChannel out = null;
			try {
			    File source_file = new File(source);
			    
			    fis = new FileInputStream( source_file );
			    fos = new FileOutputStream( new File(targetFile) );
			   
			    in = fis.getChannel();      //파일채널
				out = fos.getChannel();
			    long size = source_file.length();
			    long copied = 0, n;
			    while(copied < size && (n = in.transferTo(copied, size - copied, out)) > 0) copied += n;
			    out.close();
			    in.close();
				fos.close();
				fis.close();
				// A short copy keeps the source and leaves the partial target in place.
				if(copied == size) source_file.delete();
			 } catch (Exception e) {
			    e.printStackTrace();
			 }
		}
	}

    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A flagged running job blocks a new delete and shows the busy message instead.
            if (!jobRunning) {
                    alert( activity.getString(R.string.str_file_delete_msg),
                            activity.getString(R.string.str_yes),
                            activity.getString(R.string.str_no),
                            new DialogActionListener() {

                                @Override
                                public void action(DialogInterface dialog, String command, String value) {
                                    if (command.equals("positive")) {
                                        deleteChecked();
                                    }
                                }
                            });
                    jobRunning = false;
            } else {
                toast( getString(
                        R.string.str_file_job_msg));
            }
        }
    };

	View.OnClickListener moveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!jobRunning) {
				// The loop stops at the first checked entry; only whether any exists matters here.
				ArrayList<DataBinder> items = (ArrayList<DataBinder>) adapter.getBinders(Section.SECTION_2);
				int cnt = 0;
				for (int i = 0; i < items.size(); i++) {
					FileExVo vo = (FileExVo) items.get(i).getData();
					if (vo.isCheck()) {
						cnt++;
						break;
					}
				}
				if (cnt == 0) {
					toast(getString(R.string.str_checkbox_msg));
				} else {

					showFolderPickerForMove();
				}
				jobRunning = false;
			} else {
				toast(getString(R.string.str_file_job_msg));
			}
		}
	};


	View.OnClickListener downloadFolderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showFolderPickerForDownload();

		}
	};
    /**
     * Folder picked for a move; set on the picker callback and read by moveTask on the worker
     * thread.
     */
    String targetFolder = "";
	boolean jobRunning = false;
	ProgressDialog progressDialog;
	private void showFolderPickerForMove() {
				new FolderPickerDialog(activity,
				new FolderPickerDialog.FolderSelectListener() {

					@Override
					public void onFolderSelected(String folder) {
						targetFolder = folder;
						// The worker starts first and the progress dialog is created right after;
						// refreshTask, posted through handler, dismisses it.
						new Thread(null, moveTask).start();
						progressDialog = createProgressDialog();
						progressDialog.show();
					}
				}, fileBrowser.getCurrentPath(), getString(R.string.str_folder_select));
	}

	/**
	 * Bound to the thread that constructs the fragment; moveTask and toastOnUi post back to it.
	 */
	private Handler handler = new Handler();
	/**
	 * Not cancelable, so the user waits until refreshTask dismisses it; the dialog is also stored
	 * in progressDialog.
	 */
	protected ProgressDialog createProgressDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Wait..");
		return progressDialog;
	}

	/**
	 * The dialog dismissal and list reload go back through handler instead of running on this
	 * thread, also after a failed move.
	 */
	private Runnable moveTask = new Runnable() {

		@Override
		public void run() {
			try {
				moveCheckedTo(targetFolder);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.post(refreshTask);
			}

		}
	};

	/**
	 * Runs on handler's thread after every move attempt, reloading the current folder so the list
	 * shows the result.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
			loadFolder(fileBrowser.getCurrentPath());
		}
	};
	
	/**
	 * The chosen folder is shown at once and saved as "down_folder", the same key
	 * onActivityCreated reads as the start folder.
	 */
	private void showFolderPickerForDownload() {
		new FolderPickerDialog(activity,new FolderPickerDialog.FolderSelectListener() {

					@Override
					public void onFolderSelected(String folder) {
						loadFolder(folder);
						Prefs.putString("down_folder", folder);
						toast(getString(R.string.str_down_folder_change_msg));
					}
				}, fileBrowser.getCurrentPath(), getString(R.string.str_download_folder));
	}
	
	private void confirmDeleteFiles()
 {
		alert( activity.getString(R.string.str_file_delete_msg),
				activity.getString(R.string.str_yes),
				activity.getString(R.string.str_no),
				new DialogActionListener() {		
					@Override
					public void action(DialogInterface dialog, String command, String value) {
						if (command.equals("positive")) {
							
						}
					}
				});
	}

}
