/*
 * Holds one gallery image's path, type, date, orientation and selection state.
 */
package kr.co.selreren.app;

import kr.co.selreren.vo.BaseVo;

public class MutiGalleryVo extends BaseVo {
	public long dateModified;
	public  String sdcardPath;
	public  String mimeType;
	public int orientation;
	public boolean isSelected = false;

}
