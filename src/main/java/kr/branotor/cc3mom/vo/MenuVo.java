package kr.branotor.cc3mom.vo;

/**
 * One row of the main screen's left menu: its title and the FragmentFactory screen it opens.
 */
public class MenuVo {
    private String title;
    private String frag;

    public MenuVo(String title, String frag) {
        this.title = title;
        this.frag = frag;
    }

    public String getTitle() {
        return title;
    }

    public String getFrag() {
        return frag;
    }
}
