/*
 * Plain mutable holder for one request description (name, URL, method, params, files, multipart
 * and tag), all kept as strings with no checks or defaults, so each field stays null until its
 * setter is called.
 */
package kr.co.selreren.gchat;

public class RequestData {
	private String name;
	private String url;
	private String method;
	private String params;
	private String files;
	private String multipart;
	
	private String tag;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public String getFiles() {
		return files;
	}
	public void setFiles(String files) {
		this.files = files;
	}
	public String getMultipart() {
		return multipart;
	}
	public void setMultipart(String multipart) {
		this.multipart = multipart;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

}
