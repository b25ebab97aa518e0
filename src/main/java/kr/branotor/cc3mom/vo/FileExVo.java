package kr.branotor.cc3mom.vo;

/**
 * One entry of a folder listing (FileBrowser): a folder (mimeType "folder", items = its entry
 * count) or an audio/video file. check is the row's tick in the file manager.
 */
public class FileExVo {
    private int items = 0;
    private String mimeType = "";
    private String display_size = "";
    private String fname = "";
    private String path = "";
    private String lastmod = "";
    private boolean check = false;

    public void setItems(int items) {
        this.items = items;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDisplay_size(String display_size) {
        this.display_size = display_size;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastmod(String lastmod) {
        this.lastmod = lastmod;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
