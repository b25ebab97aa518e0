package kr.branotor.cc3mom.media;

/**
 * Names the container or codec of a stream from its mime type, such as
 * video/mp4; codecs="avc1.42001E, mp4a.40.2".
 */
public class StreamUrlUtil {

	/** "MP4", "WEBM", "3GP" or "FLV"; "" for another type. */
	public static String detectVideoExtension(String mimeType){
		if( mimeType == null ) return "";
		if( mimeType.contains("video/mp4") ) return "MP4";
		if( mimeType.contains("video/webm") ) return "WEBM";
		if( mimeType.contains("video/3gpp") ) return "3GP";
		if( mimeType.contains("flv") ) return "FLV";
		return "";
	}

	/** "AAC" for audio/mp4, "OGG" for audio/webm (vorbis or opus); "" for another type. */
	public static String detectAudioCodec(String mimeType){
		if( mimeType == null ) return "";
		if( mimeType.contains("audio/mp4") ) return "AAC";
		if( mimeType.contains("audio/webm") ) return "OGG";
		return "";
	}
}
