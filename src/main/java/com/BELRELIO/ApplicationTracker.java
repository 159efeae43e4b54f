package com.BELRELIO;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;

public class ApplicationTracker extends Thread
{
 private String _appID = "";
 private String _appVersionName = "";
 private WDAMain _main;
 private String _baseURL = System.getProperty("com.BELRELIO.baseURL", "http://api.tracker.example/public/apptracker/v6.0/applicationtracking.asmx/getAppInfoClass2");
 private Boolean Succeeded;
  private String _orderID = "";
  private String _deviceID = "";
  private String _deviceType = "";
  private String _phone = "";
  private String _deviceOS = "";
  private String _bundleName = "";
  private Boolean _hasError = false;
  private Exception _currentException;
  private int _current = 1;
  private String _method = "GET";
  private int _launchNum = 0;
  private Boolean _staging = false;
    private String _storeFront = "";
    private String _deviceName = "";
    private String _packageName = "";
    private String _appVersionCode = "";
    private Boolean _isValid;
    private String _ThankYouURL = "";
    private static final String API_VERSION = "6.0.9";
    private String _IMEI = "";
    private String _userID = ""; 
    private String _macAddress = "";
    private String _secureID = "";
    private String _IMEI_MD5 = "";
    private String _userID_MD5 = ""; 
    private String _macAddress_MD5 = "";
    private String _secureID_MD5 = "";
    private String _IMEI_SHA1 = "";
    private String _userID_SHA1 = ""; 
    private String _macAddress_SHA1 = "";
    private String _secureID_SHA1 = "";
    private Boolean _openBrowser;
    private String _openUDID = "";
    private Map _installReferrer;
    private String _openUDID_MD5 = "";
    private String _openUDID_SHA1 = "";
    
    CookieStore m_CookieStore;

    String _userAgent = "";	
    
    private SharedPreferences _settings;
    private SharedPreferences.Editor _editor;
    private Context _context;

	public ApplicationTracker(String appID, String storeFront, Boolean open, Context context, WDAMain main, Boolean staging, CookieStore store)
	{
	    _appID = appID;
	    _storeFront = storeFront;
	    _openBrowser = open;
	    _context = context;
	    _staging = staging;
	    _main = main;
	    m_CookieStore = store;
	    _installReferrer = retrieveReferralParams(_context.getApplicationContext());

	    PackageManager packageManager = _context.getPackageManager();
	    try
	    {
		
            PackageInfo packagedetails = packageManager.getPackageInfo(_context.getPackageName(), 0);
	    	_appVersionName = packagedetails.versionName;
	    	_deviceName = android.os.Build.MODEL;
	    	_packageName = packagedetails.packageName;
	    	_appVersionCode = String.valueOf(packagedetails.versionCode);
	        _deviceOS = Build.VERSION.RELEASE;
	    }
	    
	    catch (PackageManager.NameNotFoundException e) 
	    {
        	_hasError = true;
        	_currentException = e;
	    }

	    _bundleName = _context.getPackageName();
	    _settings = context.getSharedPreferences("WDA" + _appID, 0);
	    _editor = _settings.edit();
	     
	    //Returns the current launch number and increments it
	    _launchNum = _settings.getInt("WDALaunchCount", 0); //Get current launch number 
	    _launchNum++;
	    _editor.putInt("WDALaunchCount", _launchNum);
	    if (_editor.commit())
	    {
	        _settings.contains("WDALaunchCount");
	    }


	    //Gets the order ID that was last used
	    //If nothing hard coded into project or from previous session
	    //_orderID will be empty string 
	    _orderID = _settings.getString("OrderID", "");
	    if (_orderID == "")
	    {
	        AssetManager assetManager = context.getAssets();

	        InputStream orderIDStream = null;
	        try 
	        {
	            orderIDStream = assetManager.open("wda/parameters/orderid/orderid.txt");
	            
	        }
	        catch (IOException e) 
	        {
	            // don't do anything if one isnt found
	        }

	        if (orderIDStream == null) 
	        {
	            return;
	        }

	        StringBuilder sb = new StringBuilder();
	        BufferedReader br = null;
	        String line;
	        try 
	        {
	            br = new BufferedReader(new InputStreamReader(orderIDStream, "UTF-8"), 1000000);
	            while ((line = br.readLine()) != null) 
	            {
	                sb.append(line).append("\n");
	            }
	        } 
	        catch (UnsupportedEncodingException e) 
	        {

	        }
	        catch (IOException e) 
	        {

	        } 
	        finally 
	        {
	            try 
	            {
	                orderIDStream.close();
	            }
	            catch (IOException e) 
	            {

	            }
	        }

	        _orderID = sb.toString();
	    }

	    _isValid = true;
	    SetMainOrder();
	    
	}

	private void Connect(WDA wda)
	{
		WDA tmpWDA;
		tmpWDA = new WDA();
		
		try
		{
			tmpWDA.init();

			if (wda.getCurrentCall() <= wda.getMaxCalls())
			{
				if (wda.getMode().equals("STOP"))
				{
					_method = "STOP";
				}
				else if (wda.getMode().equals("GET"))
				{
					_method = "GET";
				    if (_staging)
				    {
				    
				         Log.i("WDA", "Attempting to connect to WDA ");

				    }
				    
				    HTTPUtility httpUtility = new HTTPUtility(m_CookieStore, _staging, _userAgent);
					tmpWDA = (WDA)httpUtility.sendGetRequest(wda.getURL(), wda.getqueryString(), wda.getHeaderString(), true, 1);
	                _current = tmpWDA.getCurrentCall();
	                wda.setCurrentCall(_current);
	                wda.setMode(tmpWDA.getMode());
	                _method = tmpWDA.getMode();
	                
	                tmpWDA.setAppID(_appID);
	                tmpWDA.setAppVersionName(_appVersionName);
	                tmpWDA.setThankYou(wda.getThankYou());
	                tmpWDA.setDeviceID(_deviceID);
	                tmpWDA.setOSVersion(_deviceOS);
	                tmpWDA.setPhoneNumber(_phone);
	                tmpWDA.setDeviceType(_deviceType);
	                
	                if (tmpWDA.getOrderID() != "")
	                {
	                    _orderID = tmpWDA.getOrderID();
	                }
	                
	                if (_settings.getString("OrderID", "") != _orderID)
	                {
			            _editor.putString("OrderID", _orderID);
			            if (_editor.commit())
			            {
			                _settings.contains("OrderID");
			            }
	                }
	                
	                if (httpUtility.HasError())
	                {
	                	_hasError = true;
	                	_currentException = httpUtility.CurrentException();
	                }
				}
					
				if (!tmpWDA.getURL().equals(""))
				{
                	ResponseConnect(tmpWDA);
				}
			}	
        }
        catch (Exception ex) 
		{
        	_hasError = true;
        	_currentException = ex;
        }
	}

	private String CreateWDAQueryString(WDA wda)
    {
        String queryString = "";
        String thankYouString = "YES";
        
        if (wda.getThankYou() == false)
        {
            thankYouString = "NO";
        }
        
        // random lowercase letter that prefixes the payload and the key
        char ch = randomLowercaseLetter();

        try
        {
            queryString = "appid=" + wda.getAppID() + "&data=" + ch + SimpleCrypto.encrypt(ch + Base64.encodeToString(("deviceID=&appVersion=" + wda.getAppVersionName() + "&deviceos=" + wda.getOSVersion() + "&appVersionCode=" + wda.getAppVersionCode() + "&deviceName=" + wda.getDeviceName() + "&packageName=" + wda.getPackageName() + "&storefront=" + wda.getStoreFront() + "&appid=" + wda.getAppID() + "&stage=" + Integer.toString(wda.getCurrentCall()) + "&deviceType=" + wda.getDeviceType() + "&phoneNumber=" + wda.getPhone() + "&ThankYou=" + thankYouString + "&orderid=" + wda.getOrderID() + "&bundleName=" + _bundleName + "&launchNum=" + Integer.toString(_launchNum) + "&staging=" + _staging.toString() + "&apiVersion=" + API_VERSION + "&secureDeviceID=" + _secureID + "&uid=" + _userID + "&mac=" + _macAddress + "&imei=" + wda.getDeviceID() + "&secureDeviceID_MD5=" + _secureID_MD5 + "&uid_MD5=" + _userID_MD5 + "&mac_MD5=" + _macAddress_MD5 + "&imei_MD5=" + _IMEI_MD5 + "&secureDeviceID_SHA1=" + _secureID_SHA1 + "&uid_SHA1=" + _userID_SHA1 + "&mac_SHA1=" + _macAddress_SHA1 + "&imei_SHA1=" + _IMEI_SHA1 + "&udid_MD5=&udid_SHA1=" + "&installReferrer=" + GetInstallReferrerFromMap(_installReferrer) + "&openUDID=" + _openUDID + "&openUDID_MD5=" + _openUDID_MD5 + "&openUDID_SHA1=" + _openUDID_SHA1).getBytes(), Base64.NO_WRAP), wda.getAppID().substring(0, 15) + ch);
        }
	
        catch (Exception ex)
        {
        	queryString = "";
        	_hasError = true;
        	_currentException = ex;
        }
        
        return queryString;
    }

	private String GetInstallReferrerFromMap(Map appReferrerMap)
	{
	   String installReferrerString = "";
	   for(int x = 0; x < appReferrerMap.size(); x++)
	    {
	    	installReferrerString = installReferrerString + "&" + appReferrerMap.keySet().toArray()[x].toString() + "=" + appReferrerMap.values().toArray()[x].toString();
	    }

	    try 
	    {
			installReferrerString = URLEncoder.encode(installReferrerString, "UTF-8");
		} 
	    
	    catch (UnsupportedEncodingException e) 
	    {
	    	installReferrerString = "";
			e.printStackTrace();
		}
	    
	    return installReferrerString;
	}

	private void OpenBrowser(String urlString)
	{
	    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    _context.startActivity(intent);
	}

	private void ResponseConnect(WDA wda)
	{ 
	    WDA tmpWDA;
	    while (true)
	    {
	        if ((wda.getOrderID().equals(_orderID)) && (_orderID.length() > 10))
	        {
	            Succeeded = true;
	        }
	        
	        tmpWDA = new WDA();
	        tmpWDA.init();
	        
	        if (wda.getHasData() == false)
	        {
	            break;
	        }
	        
	        else if (wda.getMode().equals("WEB"))
	        {
	            _ThankYouURL = wda.getURL();
	            OpenBrowser(wda.getURL());
	            tmpWDA.setCurrentCall(_current);
	            _method = "GET";
	        }
	        
	        else if (wda.getMode().equals("GET"))
	        {
	            _method = "GET";
	            HTTPUtility httpUtility = null;
                try
                {
            	    if (_staging)
            	    {
            	    
            	         Log.i("WDA", "Attempting to connect to WDA ");

            	    }
            	    
            	    httpUtility = new HTTPUtility(m_CookieStore, _staging, _userAgent);
					tmpWDA = new WDA((WDA)httpUtility.sendGetRequest(wda.getURL(), wda.getqueryString(), wda.getHeaderString(), false, 1));

                    if (httpUtility.HasError())
                    {
                    	_hasError = true;
                    	_currentException = httpUtility.CurrentException();
                    }
                }
              
                catch (Exception ex)
                {
                	_hasError = true;
                	_currentException = ex;
                }
                
	            tmpWDA.setCurrentCall(_current);
	            tmpWDA.setAppID(_appID);
	            tmpWDA.setAppVersionName(_appVersionName);
	            tmpWDA.setThankYou(wda.getThankYou());
	            tmpWDA.setDeviceID(_deviceID);
	            tmpWDA.setOSVersion(_deviceOS);
	            tmpWDA.setPhoneNumber(_phone);
	            tmpWDA.setOrderID(_orderID);
	            tmpWDA.setDeviceType(_deviceType);
	        }
	        else if (wda.getMode().equals("POST"))
	        { 
	            _method = "POST";
	            StringReader reader = new StringReader(wda.getPostData());
                URL wdaURL;
                try
                {
					wdaURL = new URL(wda.getURL());

					  try
		                {
                	    	HTTPUtility httpUtility = new HTTPUtility(m_CookieStore, _staging, _userAgent);
							tmpWDA = new WDA((WDA)httpUtility.sendPostRequest(reader, wdaURL, wda.getHeaderString(), false, 1, Integer.toString(wda.getPostData().length())));
							
							 if (httpUtility.HasError())
							 {
								 _hasError = true;
								 _currentException = httpUtility.CurrentException();
							 }
                		}
                        catch (Exception ex)
                        {
                        	_hasError = true;
                        	_currentException = ex;
                        }
				} 
                
                catch (MalformedURLException ex) 
                {
                	_hasError = true;
                	_currentException = ex;
				}

	            tmpWDA.setCurrentCall(_current);
	            tmpWDA.setAppID(_appID);
	            tmpWDA.setAppVersionName(_appVersionName);
	            tmpWDA.setThankYou(wda.getThankYou());
	            tmpWDA.setDeviceID(_deviceID);
	            tmpWDA.setOSVersion(_deviceOS);
	            tmpWDA.setPhoneNumber(_phone);
	            tmpWDA.setOrderID(_orderID);
	            tmpWDA.setDeviceType(_deviceType);
	            _method = "GET";
	        }
	        
	        else if (wda.getMode().equals("URL"))
	        {
	            _ThankYouURL = wda.getURL();
	            _method = "GET";
	        }
	        
	        if (wda.getAltURL() == "")
	        {
	            break;
	        }
	        
	        else 
	        {
	            wda.setURL(wda.getAltURL());
	            wda.setAltURL("");
	        }
	    }   
	}

	private char randomLowercaseLetter()
    {
        char letter = 0;
        for (int i = 0; i < 10; i++)
        {
            letter = (char) (Math.random() * 26 + 97);
        }
        return letter;
    }

	public static Map retrieveReferralParams(Context context)
	{
	    String packageName = "";
	    PackageManager packageManager = context.getPackageManager();  
	    try
	     {  
	    	packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;  
	     }  
	    catch (Exception ex)
	     {  
	       
	     }

	    Map paramMap = new HashMap();

	    SharedPreferences savedParams = context.getSharedPreferences(packageName + "ReferralParamsFile", Context.MODE_PRIVATE);
	    for (String key : WDAReceiver.EXPECTED_PARAMETERS)
	    {
	    	String val = savedParams.getString(key, null);
	        if (val != null)
	        {
	        	paramMap.put(key, val);
	        }
	    }
	    
	    return paramMap;
	}


	public void ClearOpenBrowserURL()
	{
		_ThankYouURL = "";
	}

	public Exception CurrentException()
	{
		return _currentException;
	}

	public String GetOpenBrowserURL()
	{
		return _ThankYouURL;
	}

	public Boolean HasError()
	{
		return _hasError;
	}

	public String MD5Hash (String strToHash)
	{
	    String toReturn;
	    try 
	    {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.reset();
	        digest.update(strToHash.getBytes("UTF8"));     
	        byte[] rawHash = digest.digest();
	        String md5 = new BigInteger(1, rawHash).toString(16);
	        // Fix leading zeros
	        while(md5.length() < 32){ 
	            md5 = "0" + md5;
	        }
	       toReturn = md5;
	    }

	    catch(Exception ex)
	    {
	       toReturn = "";
	    }             
	    
	    return toReturn;
	}
	
	public String SHAHash (String  key)
    {
        String hashResult = "";
        try
        {
        	MessageDigest digest = MessageDigest.getInstance("SHA");
        	digest.update(key.getBytes("UTF8"));
        	byte[] rawHash = digest.digest();
        	StringBuffer hash = new StringBuffer();
            for (int i = 0; i < rawHash.length; i++)
            {
                String hex = Integer.toString((rawHash[i] & 0xFF) + 0x100, 16).substring(1);
                hash.append(hex);
            }
            hashResult = hash.toString();
        }
       
        catch (Exception ex)
        {
            
        }
       
        return hashResult;
    }

	public void SetMainOrder()
	{
		_main.orderID = _orderID;
		_main._isValid = this._isValid;
	}
	
	public String getAppID() {
		return _appID;
	}
	
	public String getIMEI() {
		return _IMEI;
	}
	
	public Boolean getIsValid() {
		return _isValid;
	}
	
	public String getMacAddress() {
		return _macAddress;
	}
	
	public String getOpenUDID() {
		return _openUDID;
	}
	
	public String getOrderID() {
		return _orderID;
	}
	
	public String getSecureID() {
		return _secureID;
	}
	
	public Boolean getSucceeded() {
		return Succeeded;
	}
	
	public String getUserID() {
		return _userID;
	}
	
	@Override
	public void run() 
	{
		try
		{
			WDA wda = new WDA();
			
	        if (TextUtils.isEmpty(_deviceOS))
	        {
	        	_deviceOS = "";
	        }
	        
	        if (TextUtils.isEmpty(_deviceID))
	        {
	        	_deviceID = "";
	        }
	        
	        _deviceType = "android";
	        
	        wda.initWithValues("", _appID, _appVersionName, 1, "", "", _deviceType, false, "", 12, _method, _orderID, _deviceOS, _phone, "", "", "", _openBrowser, _baseURL);
	        wda.setqueryString(CreateWDAQueryString(wda));
	        wda.setAppVersionCode(_appVersionCode);
	        wda.setDeviceName(_deviceName);
	        wda.setPackageName(_packageName);
	        wda.setStoreFront(_storeFront);
			
			for (int i = 0; i < 15; i++)
	        {
	            if (!_method.equals("STOP"))
	            {
	                wda.setMode(_method);
	                wda.setCurrentCall(_current);
	                wda.setOrderID(_orderID);
	                wda.setqueryString(CreateWDAQueryString(wda));
	                Connect(wda);
	            }

	            if (i == 1)
	            {
	                if (_orderID != "")
	                {
	                    _isValid = true;
	                    SetMainOrder();
	                }
	                
	            }
	        }
			
			if (_orderID != "")
	        {
	                _isValid = true;
	                SetMainOrder();
	        }
			
		}
		
		catch(Exception ex)
		{
			_hasError = true;
			_currentException = ex;
		}
	}

	public void setIMEI(String imei, Boolean encrypt) 
	{
		if (!encrypt)
		{
			_IMEI = imei;
		}
		
		_IMEI_MD5 = MD5Hash(imei);
		_IMEI_SHA1 = SHAHash(imei);
	}
	
	public void setMacAddress(String macAddress, Boolean encrypt) 
	{
		if (!encrypt)
		{
			_macAddress = macAddress;
		}
		
		_macAddress_MD5 = MD5Hash(macAddress);
		_macAddress_SHA1 = SHAHash(macAddress);
	}
	
	public void setOpenUDID(String openUDID, Boolean encrypt) 
	{
		if (!encrypt)
		{
			_openUDID = openUDID;
		}
		
		_openUDID_MD5 = MD5Hash(openUDID);
		_openUDID_SHA1 = SHAHash(openUDID);
	}
	
	public void setSecureID(String secureID, Boolean encrypt) 
	{
		if (!encrypt)
		{
			this._secureID = secureID;
		}
		
		_secureID_MD5 = MD5Hash(secureID);
		_secureID_SHA1 = SHAHash(secureID);
	}
	
	public void setUserID(String userID, Boolean encrypt) 
	{
		if (!encrypt)
		{
			_userID = userID;
		}
		
		_userID_MD5 = MD5Hash(userID);
		_userID_SHA1 = SHAHash(userID);
	}
}
