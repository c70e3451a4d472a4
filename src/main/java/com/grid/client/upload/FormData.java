package com.grid.client.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * One multipart field. The type decides which members are read: fieldValue for text, or
 * fileInputStream and fileName for a file. The type defaults to text.
 */
public class FormData {
	/**
	 * 类型为文本框
	 */
	public static final int ITEM_TYPE_TEXT = 1;
	/**
	 * 类型为文件
	 */
	public static final int ITEM_TYPE_FILE = 2;
	private int type = ITEM_TYPE_TEXT;
	
	private String fieldName; //对应表单(Form)中的name属性
	private String fieldValue; //当type = 1 时有效
	private InputStream fileInputStream; //当type = 2 时有效
	private String fileName; //当type = 2 时有效
	
	/**
	 * 创建文本框field
	 */
	public static FormData createTextField(String fieldName, String fieldValue){
		FormData formData = new FormData();
		formData.type = ITEM_TYPE_TEXT;
		formData.fieldName = fieldName;
		formData.fieldValue = fieldValue;
		return formData;
	}
	
	/**
	 * The file is opened now and stays open until uploaded. If it is missing or cannot be opened,
	 * the stream stays null but fileName is still set.
	 */
	public static FormData createFileField(String fieldName, File fieldFile){
		FormData formData = new FormData();
		formData.type = ITEM_TYPE_FILE;
		formData.fieldName = fieldName;
		formData.fileName = fieldFile.getName();
		if(fieldFile.exists()){
			try {
				formData.fileInputStream = new FileInputStream(fieldFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return formData;
	}
	
	/**
	 * 创建一个文件field
	 * @param fileStream closed by the upload routine after it has been written
	 */
	public static FormData createFileField(String fieldName, String fileName, InputStream fileStream){
		FormData formData = new FormData();
		formData.type = ITEM_TYPE_FILE;
		formData.fieldName = fieldName;
		formData.fileInputStream = fileStream;
		formData.fileName = fileName;
		return formData;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Changing the type does not set the value members the new type needs.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getFieldValue() {
		return fieldValue;
	}
	
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
	
	public InputStream getFileInputStream() {
		return fileInputStream;
	}
	
	public String getFileName() {
		return fileName;
	}
}
