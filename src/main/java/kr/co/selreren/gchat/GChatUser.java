package kr.co.selreren.gchat;

/**
 * A chat room member as the GCHAT_MB response lists it ("items"); the field names are the JSON keys.
 */
public class GChatUser {
	private String umb_id;
	private String umb_nick;
	private String umb_gender;
	private String umb_photo;

	public String getUmb_id() {
		return umb_id;
	}
	public String getUmb_nick() {
		return umb_nick;
	}
	public String getUmb_gender() {
		return umb_gender;
	}
	public String getUmb_photo() {
		return umb_photo;
	}
}
