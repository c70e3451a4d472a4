/*
 * Builds a multipart/form-data POST from a queued list of text and file fields, sends it over
 * HttpURLConnection, and reports the outcome to an optional listener. Callers add FormData items
 * with addFormData, optionally set a listener, then call upload. upload opens the connection,
 * going through the default WAP proxy when NetWork reports one, and writes each field in list
 * order via outputTextField or outputFileField. It then closes the body with the end boundary and
 * passes the status code and the body text from stream2String to the listener. upload never clears
 * the field list, so each call sends every field added so far.
 */
package com.grid.client.upload;

import android.content.Context;
import android.util.Log;

import com.grid.client.util.NetWork;
import com.grid.client.util.WDLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DataUploader {
	/**********文件上传的格式*********/
	private static final String FORMAT_BOUNDARY = "*****";
	// 分割线
	private static final String FORMAT_SEPARATE = "--"+ FORMAT_BOUNDARY +"\r\n";
	// 结束分割线
	private static final String FORMAT_SEPARATE_END = "--"+ FORMAT_BOUNDARY  +"--\r\n";
	//"--"
	private static final String FORMAT_TWO_HYPHENS = "--";
	//换行符
	private static final String FORMAT_END = "\r\n";
	/**
	 * Fields are kept in insertion order, which is the order their parts appear in the request
	 * body.
	 */
	private List<FormData> formDataList = new ArrayList<FormData>();
	private String uploadActionUrl;
	private UploadListener uploadListener;
	private Context context;
	
	public void addFormData(FormData formData){
		this.formDataList.add(formData);
	}
	
	public List<FormData> getFormDataList() {
		return formDataList;
	}
	
	public UploadListener getUploadListener() {
		return uploadListener;
	}
	
	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	/**
	 * The context is used only to ask NetWork whether a WAP proxy is the default route.
	 */
	public DataUploader(Context context,String uploadActionUrl){this.context =context;this.uploadActionUrl = uploadActionUrl;};
	
	/**
	 * Blocking network call. It throws only when the URL is null or blank. Other failures are
	 * logged and told to the listener as code -1, and the connection is always disconnected.
	 */
	public void upload(){
		if(uploadActionUrl == null || uploadActionUrl.trim().length() == 0){
			throw new RuntimeException("upload action url is empty.");
		}
		 
		HttpURLConnection httpConn = null;
		try{
			URL uploadUrl = new URL(uploadActionUrl);
			if (NetWork.isDefaultWap(context)) {
				java.net.Proxy proxy = new java.net.Proxy(
						java.net.Proxy.Type.HTTP,
						new InetSocketAddress(NetWork.getDefaultWapProxy(), NetWork.getDefaultWapPort()));
				httpConn = (HttpURLConnection) uploadUrl.openConnection(proxy);
			}else
				httpConn = (HttpURLConnection) uploadUrl.openConnection();
			WDLog.i("uploadUrl="+uploadUrl);
			httpConn.setDoInput(true);//允许输入流   
			httpConn.setDoOutput(true);//允许输出流
			httpConn.setUseCaches(false);//不允许使用缓存
			httpConn.setRequestMethod("POST");//请求方式
			httpConn.setRequestProperty("Connection", "Keep-Alive");  
			httpConn.setRequestProperty("Charset", "UTF-8");  
			httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+FORMAT_BOUNDARY);  
			
			DataOutputStream ds = new DataOutputStream(httpConn.getOutputStream());
			// Type 1 goes to outputTextField, and any other type goes to outputFileField. A value
			// other than 2, set through setType, makes outputFileField throw, and the catch below
			// reports -1.
			for(FormData formData : formDataList){
				if(formData.getType() == FormData.ITEM_TYPE_TEXT){
					outputTextField(formData, ds);
				}else{
					outputFileField(formData, ds);
				}
			}
			
			// With an empty field list, the body consists of this end boundary alone.
			ds.writeBytes(FORMAT_SEPARATE_END);  
			ds.flush();
			
			// The response is read only when a listener is set. getInputStream throws for error
			// status codes, and then the listener is told -1 below.
			if(uploadListener != null){
				InputStream is = httpConn.getInputStream();
				String response = stream2String(is, "utf-8");
				// The status code is read after getInputStream, so it comes from the response that
				// has already arrived.
				uploadListener.onUploadFinished(httpConn.getResponseCode(), response);
			}
			
			ds.close();
			WDLog.i("upload file success");
		}catch(Exception e){
			Log.e("inno", e.toString());
			// A failed upload is told too, with no response code.
			if(uploadListener != null){
				uploadListener.onUploadFinished(-1, null);
			}
		}finally{
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}
	
	/**
	 * Writes one text part: separator, Content-Disposition line, blank line, value, CRLF.
	 */
	private void outputTextField(FormData formData, DataOutputStream ds) throws Exception{
		if(formData == null || formData.getType() != FormData.ITEM_TYPE_TEXT){
			throw new RuntimeException("form data is not a valid text field.");
		} 

		ds.writeBytes(FORMAT_SEPARATE); 
		String contentDisposition = "Content-Disposition: form-data; name=\"" + formData.getFieldName() + "\"" + FORMAT_END;        
		ds.writeBytes(contentDisposition);
		ds.writeBytes(FORMAT_END);
		String value = formData.getFieldValue();
		// For example, "é" becomes the UTF-8 bytes 0xC3 0xA9, which decode as iso8859-1 into two
		// chars whose low bytes are again 0xC3 0xA9, so UTF-8 goes onto the wire. A null value
		// yields an empty value line.
		if(value != null){  			
			// writeBytes keeps only the low byte of each char, so pass the UTF-8 bytes through iso8859-1
			ds.writeBytes(new String(value.getBytes("utf-8"), "iso8859-1")+FORMAT_END);
		}else{
			ds.writeBytes(FORMAT_END);
		}
		WDLog.i("outputTextField: contentDisposition="+contentDisposition + FORMAT_END 
				+ formData.getFieldValue());
	}
	
	/**
	 * Writes one file part: separator, Content-Disposition with the filename, Content-Type, blank
	 * line, the raw stream bytes, then CRLF.
	 */
	private void outputFileField(FormData formData, DataOutputStream ds) throws Exception{
		if(formData == null || formData.getType() != FormData.ITEM_TYPE_FILE){
			throw new RuntimeException("form data is not a valid file field.");
		}
		ds.writeBytes(FORMAT_SEPARATE); 
		
		String contentDisposition = 
			  "Content-Disposition: form-data; name=\"" + formData.getFieldName() + "\"; filename=\"" 
			+ formData.getFileName() + "\"" + FORMAT_END;        
		ds.writeBytes(contentDisposition);
		WDLog.i("outputFileField: contentDisposition="+contentDisposition);
		
		// Every file part is labeled image/jpeg, whatever the file name.
		String contentType = "Content-Type: image/jpeg" + FORMAT_END;
		ds.writeBytes(contentType);
		ds.writeBytes(FORMAT_END);
		WDLog.i("outputFileField: Content-Type: image/jpegimage/jpeg");
        
		// The stream is copied in 4096-byte chunks. Each read may return fewer bytes, and only the
		// first length bytes are written.
		int bufferSize = 1024 * 4;
		int length = -1;
		byte buffer[] = new byte[bufferSize];
		InputStream fStream = formData.getFileInputStream();
		try {
			DataInputStream dis = new DataInputStream(fStream);
			
			while ((length = dis.read(buffer)) != -1){
				ds.write(buffer, 0, length);  
			}
			
			ds.writeBytes(FORMAT_END); 
			WDLog.i(FORMAT_SEPARATE_END); 
		} finally {
			// The stream is closed even when the copy throws, so a FormData's stream can be sent
			// in only one upload.
			if (fStream != null) {
				fStream.close();
			}
		}
	}
	
	/**
	 * Reads the response line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". A null stream, an unknown encoding or an IOException gives "".
	 */
	private String stream2String(InputStream is, String encode){
		if (is != null) {
			try {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, encode));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				return sb.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
