/*
 * Lists one directory for a media file picker. Each visible, writable folder, audio file or video
 * file becomes a FileExVo with size text, child count and modified date. listFolder records the
 * directory as the current path and fills one shared list, which listParentFolder reuses. The
 * other path helpers cut strings at slashes without touching the file system.
 */
package kr.branotor.cc3mom.media;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.branotor.cc3mom.vo.FileExVo;
import kr.co.selreren.app.AppLog;

public class FileBrowser {

	private static final int KILOBYTE = 1024;
	private static final int MEGABYTE = 1048576;
	private static final int GIGABYTE = 1073741824;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String currentPath = "/";
	/**
	 * Every listFolder call returns this same list and clears it first, so a list returned earlier
	 * changes when another folder is listed.
	 */
	private ArrayList<Object> entries;
    
    public FileBrowser(){
    	entries = new ArrayList<Object>();
    }

    public String getCurrentPath(){
    	return this.currentPath;
    }
 
    public ArrayList<Object> listFolder(String dir_path){
    	AppLog.log("folder_list path::"+dir_path);
        this.currentPath = dir_path;
        if(!entries.isEmpty()){
        	entries.clear();
        }
        
        File path = new File(dir_path);
        
        // A missing or unreadable directory yields the emptied list.
        if(path.exists() && path.canRead()){
        	
        	String[] dirList = path.list();
        	int n = dirList.length;
        	String size = "";
        	for(int i=0;i<n;i++)
        	{
        	    // Names beginning with a dot are hidden entries and are skipped.
        	    if( dirList[i].toString().charAt(0) == '.' ) continue;

        	    File f = new File(path.getAbsolutePath() + "/"+ dirList[i]);
        	    String mimetype = null;
        	    int items = 0;
        	    
        	    if(f.isDirectory()){
        	    	String[] tmplist = f.list();
        	    	if(tmplist != null){
        	    		// Counts every child, including dot entries.
        	    		items = tmplist.length;
        	    	}
        	    	size = "";
        	    	mimetype = "folder";
        	    }else if(f.isFile()){    // end dir
        	    	items = 0;
            	    mimetype = this.getMimeType(dir_path + "/" + dirList[i]);
            	    if(mimetype != null){
		        	    double file_size = f.length();
	        	        // The unit is picked by range: 1,572,864 bytes is above MEGABYTE and below
	        	        // GIGABYTE, so it shows as "1.50 Mb ".
	        	        if(file_size > GIGABYTE){
	        	            size = String.format("%.2f Gb ", file_size / GIGABYTE);
	        	        }else if(file_size < GIGABYTE && file_size > MEGABYTE){
	        	            size = String.format("%.2f Mb ", file_size / MEGABYTE);
	        	        }else if(file_size < MEGABYTE && file_size > KILOBYTE){
	        	            size = String.format("%.2f Kb ", file_size / KILOBYTE);
	        	        }else{
	        	            size = String.format("%.2f bytes ", file_size);
	        	        }
            	    }
        	    }
        	    
        	    //일단 audio, video 파일 및 folder만 노출하도록!
        	    if(mimetype == null || !f.canWrite() || ( mimetype.indexOf("audio") == -1 && mimetype.indexOf("video") == -1 && mimetype.indexOf("folder") == -1 )){
        	    	// Reached when a file has no known type, when the entry is not writable, or
        	    	// when its type names neither audio, video nor folder.
        	    	continue;
        	    }
        	    
        	    FileExVo item = new FileExVo();
        	    item.setItems( items );
        	    item.setMimeType( mimetype );
        	    item.setDisplay_size( size );
        	    item.setFname( dirList[i] );
        	    item.setPath( f.getAbsolutePath() );
        	    item.setLastmod( dateFormat.format(f.lastModified()) );
        	    entries.add(item);
        	    
        	  
        	}
        	
        }
        AppLog.log("dir_content.size()::"+entries.size());
        return entries;
    }

    /**
     * Drops the last slash and what follows it: "/sdcard/Music" gives "/sdcard", and "/sdcard"
     * gives the empty string. The input must contain a slash, since an index of -1 makes substring
     * throw.
     */
    public String getParentPath(String dir_name){
    	String parent = dir_name;
    	int idx = parent.lastIndexOf("/");
        parent = parent.substring(0, idx);
        return parent;
    }
    

    
    public ArrayList<Object> listParentFolder(String dir_name){
    	String parent = dir_name;
    	int idx = parent.lastIndexOf("/");
        parent = parent.substring(0, idx);
        
        return this.listFolder(parent);
    }
    
	/**
	 * Returns the prefix before each slash, shortest first: "/a/b/c" gives "", "/a" and "/a/b". A
	 * trailing slash adds the path itself without that slash.
	 */
	public ArrayList<String> getAncestorPaths(String dir_path){
		ArrayList<String> seg_list = new ArrayList<String>();
    	int n = dir_path.length();
    	for(int i=0;i<n;i++){
    		if(dir_path.charAt(i) == '/'){
    			seg_list.add(dir_path.substring(0,i));
    		}
    	}
    	return seg_list;
    }
 
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = null;
        String extensiondummy = null;
        // A dot at index 0, or no dot at all, leaves the type null, which listFolder treats as an
        // unlisted file.
        if(url.lastIndexOf(".") > 0){
            extensiondummy = url.substring(url.lastIndexOf("."));
            if(extensiondummy.indexOf("ogg") != -1){ // checking extension ogg when media mime type is ogg vorbis
            	type = "audio";
            }else{
		        extension = MimeTypeMap.getFileExtensionFromUrl(extensiondummy);
		        MimeTypeMap mime = MimeTypeMap.getSingleton();
		        type = mime.getMimeTypeFromExtension(extension);
            }
        }
   
        return type;
    }
}
