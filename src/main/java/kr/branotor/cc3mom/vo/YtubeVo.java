package kr.branotor.cc3mom.vo;

/**
 * One video or track row: a search result, a curated list item ("listData" of YTD_LIST) or an ad
 * row (type "ad", opened by url).
 */
public class YtubeVo {
    private String itemid = "";
    private String title = "";
    private String img = "";
    private String type = "";
    private String url = "";
    private String link = "";
    private String time = "";

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
