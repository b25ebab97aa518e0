/*
 * Holds one HTTP request's method, path and URL, its query and body parameters, and, after
 * setResponse, the raw reply and the error code and message read from it through JsonNet.
 * Parameters live in HashMultimap instances, so a name can carry several values, an identical
 * name-value pair is kept once, and key order is not fixed. buildQueryString and toString turn the
 * query parameters into text, while setSystemMessage and setResult record outcomes that did not
 * come from parsing.
 */
package kr.co.selreren.net;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

import kr.co.selreren.util.CommonUtil;
import kr.co.selreren.vo.KeyVo;

/**
 * 요청정보
 *
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
	
	public enum ResultType {
		SYS, REQ
	}
	
	final Multimap<String,String> params = HashMultimap.create();
	final Multimap<String,String> bodyParams = HashMultimap.create();
	/**
	 * Set by the three-argument addBodyParam, where each call overwrites it, so the last such call
	 * decides.
	 */
	boolean paramsEncrypted = false;
	private String path = "";
	private String url = "";
	private HttpMethod method = HttpMethod.GET;
	
	private String response = "";
	/**
	 * Stays null until setSystemMessage, or setResult with "Y", assigns it.
	 */
	private ResultType resultType;
	private String resultCode;
	private String resultMessage;
	private JsonNet jsonData;
	
	public HttpRequest() {
	}
	
	public HttpRequest(String path, String url ) {
		this.path = path;
		this.url = url;
	}
	
	public HttpRequest(HttpMethod method, String path, String url ) {
		this.path = path;
		this.url = url;
		this.method = method;
	}
	
	public void addParam(String name, String value){
		params.put(name, CommonUtil.firstNonEmpty(value, ""));
	}
	
	public void addParam(String name , int value){
		params.put(name, value + "");
	}
	
	public void addParams(KeyVo ... vos){
		if(vos != null){
			for(int i =0 ; i< vos.length; i++){
				addParam(vos[i].getKey(), vos[i].getStringValue());
			}
		}
	}

	/**
	 * body 파라미터를 추가하고 암호화 여부를 설정한다.
	 * @param name
	 * @param value
	 * @param encYn
	 */
	public void addBodyParam(String name, String value, boolean encYn) {
		paramsEncrypted = encYn;
		bodyParams.put(name, CommonUtil.firstNonEmpty(value, ""));
	}
	
	public void addBodyParam(String name, String value) {
		bodyParams.put(name, CommonUtil.firstNonEmpty(value, ""));
	}
	
	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public String getMethodName() {
		return method.name();
	}

	@SuppressWarnings("rawtypes")
	public Multimap getParams() {
		return params;
	}
	
	@SuppressWarnings("rawtypes")
	public Multimap getBodyParams() {
		return bodyParams;
	}

	public boolean isParamsEncrypted() {
		return paramsEncrypted;
	}

	/**
	 * Multimap.get returns an empty collection for an absent key, so a missing parameter yields
	 * ""; with several values, which one comes back depends on the set's iteration order.
	 */
	public String getParam(String key) {
		Collection<String> coll = params.get(key);
		return coll.iterator().hasNext() ? coll.iterator().next() : "";
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Parsing replaces resultCode and resultMessage with the JSON's error fields, overwriting any
	 * values set earlier.
	 */
	public void setResponse(String response) {
		this.response = response;
		parseResponse();
	}
	
	public void setSystemMessage(String message){
		resultType = ResultType.SYS;
		this.resultMessage = message;
	}
	
	/**
	 * Only "Y" changes resultType; any other errorYn leaves the previous type in place while still
	 * storing the code and message.
	 */
	public void setResult(String errorYn, String resultMsg) {
		if(errorYn.equals("Y"))
			resultType = ResultType.REQ;
		this.resultCode = errorYn;
		this.resultMessage = resultMsg;
	}
	
	private void parseResponse() {
		jsonData = new JsonNet(response);
		resultCode = jsonData.getError();
		resultMessage = jsonData.getError_msg();
	}
	
	public JsonData getJsonData() {
		return jsonData;
	}
	
	/**
	 * Values are appended without URL encoding, and several values for one key are joined by
	 * commas, e.g. a=1 plus b with 2 and 3 gives ?a=1&b=2,3, though key order may differ.
	 */
	public String buildQueryString(){
		
		StringBuffer sb = new StringBuffer();
		
		for(String key : params.keySet()){
			if(sb.length() > 0){
				sb.append("&");
			}
			else{
				sb.append("?");
			}
			
			sb.append(key);
			sb.append("=");
			boolean isFirst = true;
			for(String val : params.get(key)){
				if(isFirst){
					sb.append(val);
				}
				else{
					sb.append("," + val);
				}
				isFirst = false;
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * The full response text is appended after the query string.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("url=>" + url + "\n");
		sb.append("param values method=>" + method.name());
		for(String key : params.keySet()){
			sb.append("\n");
			sb.append(key + "=>" + params.get(key).toString());
		}
		

		sb.append("\nparamString => ").append( buildQueryString()).append("\n");
		sb.append("[[response]]\n").append(response);
		return sb.toString();
	}
}
