package kr.solbedor.api.model;

/** One ad view of the init answer: the page that a view type loads. */
public class ViewInfo {

	private String url;

	public ViewInfo(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
