/*
 * Holds one request's settings and device details as plain fields, read and written through
 * getters and setters. A new object has only the device name, package name and app version code
 * set, each to an empty string. Every other field stays null, and the counters stay 0, until init,
 * initWithValues or the setters fill them. init gives every field a default, while the copy
 * constructor copies a filled object field by field.
 */
package com.BELRELIO;

// Request Data Information Object
public class WDA {
	private String _mode, _queryString, _postData, _deviceType, _deviceName;
	private String _phoneNumber, _appID, _deviceID, _data, _returnData, _headerString, _altURL;
	private String _appVersionCode, _appVersionName, _packageName, _osVersion, _storeFront;
	/**
	 * init starts _currentCall at 0 and _maxCalls at 2; only the setters, initWithValues and the
	 * copy constructor change them.
	 */
	private int _currentCall, _maxCalls;
	private Boolean _thankYou, _hasData;
	private String _orderID;
	private String _url;

	public WDA(){
		this._deviceName = ""; this._packageName = ""; this._appVersionCode = "";
	}
	
	/**
	 * Copies every field from request except the device type, which is always set to "Android"
	 * whatever the source holds. The fields are Strings and Booleans, which cannot be changed, so
	 * later setter calls on request do not affect the copy. A null request throws
	 * NullPointerException at the first getter.
	 */
	public WDA(WDA request){
		this._altURL = request.getAltURL();
		this._appID = request.getAppID();
		this._appVersionName = request.getAppVersionName();
		this._currentCall = request.getCurrentCall();
		this._data = request.getData();
		this._deviceID = request.getDeviceID();
		this._deviceType = "Android";
		this._hasData = request.getHasData();
		this._headerString = request.getHeaderString();
		this._maxCalls = request.getMaxCalls();
		this._mode = request.getMode();
		this._orderID = request.getOrderID();
		this._osVersion = request.getOSVersion();
		this._phoneNumber = request.getPhone();
		this._postData = request.getPostData();
		this._queryString = request.getqueryString();
		this._returnData = request.getReturnData();
		this._thankYou = request.getThankYou();
		this._appVersionCode = request.getAppVersionCode();
		this._packageName = request.getPackageName();
		this._storeFront = request.getStoreFront();
		this._deviceName = request.getDeviceName();
		this._url = request.getURL();

	}
	
	public String getAltURL(){
		return this._altURL;
	}

	public String getAppID(){
		return this._appID;
	}

	public String getAppVersionCode(){
		return this._appVersionCode;
	}
	
	public String getAppVersionName(){
		return this._appVersionName;
	}

	public int getCurrentCall(){
		return this._currentCall;
	}

	public String getData(){
		return this._data;
	}

	public String getDeviceID(){
		return this._deviceID;
	}
	
	public String getDeviceName(){
		return this._deviceName;
	}

	public String getDeviceType(){
		return this._deviceType;
	}

	public Boolean getHasData(){
		return this._hasData;
	}

	public String getHeaderString(){
		return this._headerString;
	}
	
	public int getMaxCalls(){
		return this._maxCalls;
	}

	public String getMode(){
		return this._mode;
	}

	public String getOSVersion(){
		return this._osVersion;
	}

	public String getOrderID(){
		return this._orderID;
	}
	
	public String getPackageName(){
		return this._packageName;
	}

	public String getPhone(){
		return this._phoneNumber;
	}

	public String getPostData(){
		return this._postData;
	}

	public String getReturnData(){
		return this._returnData;
	}
	
	public String getStoreFront(){
		return this._storeFront;
	}

	public Boolean getThankYou(){
		return this._thankYou;
	}
	
	public String getURL(){
		return this._url;
	}

	public String getqueryString(){
		return this._queryString;
	}

	/**
	 * Overwrites every field with a default: empty strings for text, mode "GET", device type
	 * "Android", _maxCalls 2, _currentCall 0, _hasData false and _thankYou true. Before it runs,
	 * getHasData and getThankYou return null, so unboxing them throws.
	 */
	public void init(){
		this._altURL = ""; this._appID = ""; this._appVersionName = "";
		this._currentCall = 0; this._data = "";
		this._deviceID = ""; this._deviceType = "Android";
		this._hasData = false; this._headerString = "";
		this._maxCalls = 2; this._mode = "GET";
		this._orderID = ""; this._osVersion = "";
		this._phoneNumber = ""; this._postData = "";
		this._queryString = ""; this._returnData = "";
		this._thankYou = true; this._appVersionCode = "";
		this._packageName = ""; this._storeFront = "";
		this._deviceName = ""; this._url = "";
	}

	/**
	 * Sets every field except app version code, package name, store front and device name, which
	 * keep their earlier values, so call init first if those should be reset too. Null arguments
	 * are stored as given.
	 */
	public void initWithValues(String altURL, String appID, String appVersionName, int currentCall, 
			String data, String deviceID, String deviceType, Boolean hasData, 
			String headerString, int maxCalls, String mode, String orderID, 
			String osVersion, String phoneNumber, String postData, String queryString, 
			String returnData, Boolean thankYou, String URL){
		this._altURL = altURL; this._appID = appID; this._appVersionName = appVersionName;
		this._currentCall = currentCall; this._data = data; this._deviceID = deviceID; 
		this._deviceType = deviceType; this._hasData = hasData;
		this._headerString = headerString; this._maxCalls = maxCalls; this._mode = mode;
		this._orderID = orderID; this._osVersion = osVersion; this._phoneNumber = phoneNumber;
		this._postData = postData; this._queryString = queryString; this._returnData = returnData; 
		this._thankYou = thankYou; this._url = URL;
	}
	
	public void setAltURL(String altURL){
		this._altURL = altURL;
	}

	public void setAppID(String appID){
		this._appID = appID;
	}

	public void setAppVersionCode(String appVersionCode){
		this._appVersionCode = appVersionCode;
	}

	public void setAppVersionName(String appVersionName){
		this._appVersionName = appVersionName;
	}

	public void setCurrentCall(int currentCall){
		this._currentCall = currentCall;
	}

	public void setData(String data){
		this._data = data;
	}

	public void setDeviceID(String deviceID){
		this._deviceID = deviceID;
	}
	
	public void setDeviceName(String deviceName){
		this._deviceName = deviceName;
	}

	/**
	 * Values other than "Android" can be set here or through initWithValues, but init and the copy
	 * constructor both force "Android".
	 */
	public void setDeviceType(String deviceType){
		this._deviceType = deviceType;
	}

	public void setHasData(Boolean hasData){
		this._hasData = hasData;
	}

	public void setHeaderString(String headerString){
		this._headerString = headerString;
	}

	public void setMaxCalls(int maxCalls){
		this._maxCalls = maxCalls;
	}

	/**
	 * The mode is a free string that nothing here checks; init sets it to "GET".
	 */
	public void setMode(String mode){
		this._mode = mode;
	}

	public void setOSVersion(String osVersion){
		this._osVersion = osVersion;
	}

	public void setOrderID(String orderID){
		this._orderID = orderID;
	}

	public void setPackageName(String packageName){
		this._packageName = packageName;
	}

	
	/**
	 * Named setPhoneNumber, while the matching getter is getPhone.
	 */
	public void setPhoneNumber(String phoneNumber){
		this._phoneNumber = phoneNumber;
	}

	public void setPostData(String postData){
		this._postData = postData;
	}

	public void setReturnData(String returnData){
		this._returnData = returnData;
	}

	public void setStoreFront(String storeFront){
		this._storeFront = storeFront;
	}

	public void setThankYou(Boolean thankYou){
		this._thankYou = thankYou;
	}
	
	public void setURL(String url){
		this._url = url;
	}
	
	public void setqueryString(String queryString){
		this._queryString = queryString;
	}
}
