/*
 * Sends HTTP requests and returns either the raw response stream or a parsed XML result, chosen by
 * a numeric response type. POST requests go through HttpURLConnection and stream a Reader body as
 * UTF-8. GET requests go through one shared DefaultHttpClient that uses the caller's cookie store,
 * so cookies carry across calls. Both public senders pass through sendRequest, where the transport
 * string picks the path, while sendGetFileRequest is a separate GET with no custom headers.
 * Request failures are recorded rather than thrown, and callers read them afterwards through
 * HasError and CurrentException.
 */
package com.BELRELIO;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class HTTPUtility {
	DefaultHttpClient httpclient = new DefaultHttpClient();	
	BasicHttpContext mHttpContext = new BasicHttpContext();
	CookieStore m_CookieStore; 
	/**
	 * Error state is sticky: the code here only ever sets _hasError to true, so after one failure
	 * HasError stays true for later calls on this instance, and _currentException holds the latest
	 * failure.
	 */
	private Exception _currentException;
	private Boolean _hasError = false;
	private Boolean _staging = true;
	private String _userAgent;
	
	/**
	 * The caller keeps ownership of the cookie store. It is installed in the client, so cookies
	 * already in it are sent on GETs and cookies the server sets are added to it.
	 */
	public HTTPUtility(CookieStore m_CookieStore, Boolean staging, String userAgent) {
		this.m_CookieStore  = m_CookieStore;
		_staging = staging;
		this._userAgent = userAgent;

		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, this.m_CookieStore);
		httpclient.setCookieStore(this.m_CookieStore);
	}
	
	
	/**
	 * Copies up to 1024 characters per read until read returns -1, so a 2500-character body is
	 * written as 1024, 1024 and 452. The reader is left open for its owner to close.
	 */
	private static void pipe(Reader reader, Writer writer) throws IOException {
	    char[] buf = new char[1024];
	    int read = 0;
	    while ((read = reader.read(buf)) >= 0) {
	        writer.write(buf, 0, read);
	    }
	    writer.flush();
	}
	
	private Object sendRequest( Reader postData, URL postURL, String requestHeaderString, Boolean returnData, int xmlResponseType, String contentLength, String transport, String qs, String url ) {

		Object data = new Object();
		
        XMLParser xml = new XMLParser();
		HttpURLConnection  uc  = null;
		// The POST branch uses only postURL and postData and ignores url and qs; the GET branch
		// does the reverse.
		if (transport == "POST") { 
		    OutputStream    out = null;
		    
			try {
		        uc = (HttpURLConnection)postURL.openConnection();
				uc.setRequestProperty("User-Agent", this._userAgent);

		        // headers are given as "name:value" pairs separated by '#'
		        if (requestHeaderString.length() > 0){
					// requestHeaderString must not be null; pass an empty string for no headers.
					// For example "A:1#B:2" sets header A to 1 and B to 2.
					String headerValues[] = requestHeaderString.split("#");
					for(int i=0;i<headerValues.length;i++)
					{
						String headerValue[] = headerValues[i].split(":");
						uc.setRequestProperty(headerValue[0], headerValue[1]);
					}
		        }
				try {
					uc.setRequestMethod("POST");
				} catch (ProtocolException e) {
					// ignore the exception
				}
				
		        // All settings and headers must be made before getOutputStream connects, because
		        // request properties cannot change once connected.
		        uc.setDoOutput(true);
		        uc.setDoInput(true);
		        uc.setUseCaches(false);
		        uc.setAllowUserInteraction(false);
		        // Set after the caller's headers, so it replaces any Content-type they supplied.
		        uc.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		        // Sent as given rather than computed, so the caller must pass the byte length of
		        // the UTF-8 body.
		        uc.setRequestProperty("Content-Length", contentLength);
		      
		        out = uc.getOutputStream();		        

		        try {
		            Writer writer = new OutputStreamWriter(out, "UTF-8");
		            pipe(postData, writer);
		            writer.close();
		        } catch (IOException e) {
		        	// A failed body write is recorded but does not stop the method from reading
		        	// the response.
		        	_hasError = true;
		        	_currentException = e;
		            
		        } finally {
		            if (out != null){
		                out.close();
		            }
		        }

		        if(returnData){
		        	// Type 1 parses with readWDAConfig, type 2 with readFileListConfig, and any
		        	// other type returns the open response stream itself.
		        	if(xmlResponseType==1){
		        		WDA wda = new WDA(); wda.init();
		        		data = xml.readWDAConfig(uc.getInputStream());
		        		if (xml.HasError() == true){ // technical or input errors.
						_hasError = true;
						_currentException = xml.CurrentException();
		        		
						} else if (_staging) {
		        		Log.i("WDA","Request Successful ");
		        		}
		        	}else if(xmlResponseType==2){
		        		DirectoryListing listing = new DirectoryListing();
		                listing = xml.readFileListConfig(uc.getInputStream());
		        		if (xml.HasError() == true){ // technical or input errors.
						_hasError = true;
						_currentException = xml.CurrentException();
		        		
						} else if (_staging) {
		        		Log.i("WDA","Request Successful ");
		        		}
		        		data = listing;
		    		}else{		        		
		        		data = uc.getInputStream();
		        	}
		        }
		    } catch (IOException e) {
		    	_hasError = true;
		    	_currentException = e;
		        
		    } finally {
		        // The connection stays open only when the raw stream is returned, so that stream
		        // stays readable and the caller must close it.
		        if (uc != null && !(data instanceof InputStream)){
		        	uc.disconnect();
		        }
		    }
		}// if POST
		else if(url!="" && url.startsWith("http://")){
				
            String requestURL = url;
			if(qs != null && qs.length()>0){
				requestURL = url+"?"+qs;
			}
			
			try {
				HttpGet httpGet = new HttpGet(requestURL);
				httpGet.setHeader("User-Agent", this._userAgent);
				
		        // headers are given as "name:value" pairs separated by '#'
		        if (requestHeaderString.length() > 0){
					String headerValues[] = requestHeaderString.split("#");
					for(int i=0;i<headerValues.length;i++)
					{
						String headerValue[] = headerValues[i].split(":");
						httpGet.addHeader(headerValue[0], headerValue[1]);
					}
		        }	
				
				HttpResponse res = httpclient.execute(httpGet);
				HttpEntity entity = res.getEntity();
				InputStream is = entity.getContent();
		        	
		        if(returnData){
		        	if(xmlResponseType==1){
						WDA wda = new WDA(); wda.init();		        		
		        		data = xml.readWDAConfig(is);
		        		if (xml.HasError() == true){ // technical or input errors.
							_hasError = true;
							_currentException = xml.CurrentException();
		        		
		        		} else if (_staging) {
		        			Log.i("WDA","Request Successful ");
		        		}
		        	}else if(xmlResponseType==2){
		        		DirectoryListing listing = new DirectoryListing();
						listing = xml.readFileListConfig(is);
	        			if (xml.HasError() == true){ // technical or input errors.
						_hasError = true;
						_currentException = xml.CurrentException();
		        		
						} else if (_staging) {
	        			Log.i("WDA","Request Successful ");
	        			}
	        			data = listing;
	    			}
		        		
		        	// Unlike POST, a GET returns the raw stream only for type 3; any type other
		        	// than 1, 2 or 3 leaves the placeholder and the response unread.
		        	if(xmlResponseType==3){
        				if (xml.HasError() == true){ // technical or input errors.
        					_hasError = true;
        					_currentException = xml.CurrentException();
        		
        				} else if (_staging) {
        					Log.i("WDA","Request Successful ");
        				}
        				data = is;
		        	}
		        }
			}catch (Exception e) {
				_hasError = true;
				_currentException = e;
		    }
		}
		// get all the cookies we have so far
		httpclient.getCookieStore().getCookies();
		List<Cookie> tmpcookies = httpclient.getCookieStore().getCookies();
		String cookieList = "";
		if (!tmpcookies.isEmpty()) {
			for (int i = 0; i < tmpcookies.size(); i++) {
				cookieList = cookieList + "- " + tmpcookies.get(i).toString() + "\n";
			}
		}		
		
		httpclient.getConnectionManager().closeExpiredConnections();
		
		return data;
	}

	public Exception CurrentException(){
		return _currentException;
	}

	public Boolean HasError(){
			return _hasError;
	}

	public InputStream sendGetFileRequest(String qs, String url){

		InputStream is = null;
		if(url!="" && url.startsWith("http://")){
			String requestURL = url;
			if(qs != null && qs.length()>0){
				requestURL = url+"?"+qs;
			}
			
			try {
				HttpGet httpGet = new HttpGet(requestURL);
				httpGet.setHeader("User-Agent", this._userAgent);

				HttpResponse res = httpclient.execute(httpGet);
				HttpEntity entity = res.getEntity();
				is = entity.getContent();			
			}catch (Exception e) {
				_hasError = true;
				_currentException = e;
		    	
			}
		}
		
		httpclient.getConnectionManager().closeExpiredConnections();
		
		return is;
	}	

	/**
	 * The argument order is url then qs, the reverse of sendRequest. The null reader, null URL and
	 * empty content length go unused on the GET path.
	 */
	public Object sendGetRequest(String url, String qs, String requestHeaderString, Boolean returnData, int xmlResponseType ){
		return sendRequest(null,null,requestHeaderString,returnData,xmlResponseType,"","GET",qs,url);    	
	}

	public Object sendPostRequest(Reader postData, URL url, String requestHeaderString, Boolean returnData, int xmlResponseType, String contentLength){
		String requestURL = "";
		return sendRequest(postData, url, requestHeaderString, returnData, xmlResponseType, contentLength,"POST",requestURL,requestURL);
	}
}
