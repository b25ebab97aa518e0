package kr.co.selreren.vo;

/**
 * An "update" or "alert" object of the APP_CHECK answer. ok, close and cancel hold what the
 * matching button does ("finish" ends the app; "" leaves the button out); fmd5 is the MD5 of an
 * .apk url. Absent fields stay "".
 */
public class AlertVo extends BaseVo {
    private String type = "";
    private String title = "";
    private String message = "";
    private String url = "";
    private String ok = "";
    private String close = "";
    private String cancel = "";
    private String fmd5 = "";

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getOk() {
        return ok;
    }

    public String getClose() {
        return close;
    }

    public String getCancel() {
        return cancel;
    }

    public String getFmd5() {
        return fmd5;
    }
}
