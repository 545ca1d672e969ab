/*
 * Parses a multipart servlet request with Commons FileUpload as soon as an instance is built,
 * keeping the raw items and a map of field values, then writes chosen file items under a directory
 * beneath AppUtils.WebPath. Form fields are decoded with the chosen encoding, and a file field
 * maps to the client file name. upload saves the first matching file of one field, while uploadAll
 * saves every file item and can shrink images in place. Both skip .jsp and .class names, apply the
 * comma-separated allowed and denied extension lists through CheckFileType, and record sizes back
 * into the same parameter map.
 */
package jvc.util.http;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jvc.util.AppUtils;
import jvc.util.FileUtils;
import jvc.util.ImageUtils;
import jvc.util.StringUtils;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * <p>Title: Upload</p>
 * <p>Description: 文件上传组件</p>
 */

public class Upload {
	/*
	 * 上传的文件列表
	 */
	List items=null;
	/*
	 * 全部参数列表
	 */
	Map params=new HashMap();
	/*
	 * 允许上传的类型
	 */
	String UploadAllowedFilesList="";
	/*
	 * 不允许上传的类型
	 */
	String UploadDeniedFilesList="";
	/*
	 * 文件保存目录
	 */
	String destFilePathName="";
	/*
	 * 编码
	 */
	String encode="iso8859-1";

	/**
	 * 构造函数
	 * @param request	HttpServletRequest
	 * @param destFilePathName	String
	 */
	public Upload(HttpServletRequest request,String destFilePathName){
		// encode must be set before parse, which uses it for header decoding and for form field
		// values.
		encode=AppUtils.isUTF8 ? "utf-8" : "gbk";
		parse(request);
		// Ensures a trailing separator because upload appends the save name directly; for example
		// files becomes WebPath + /files/.
		if (!destFilePathName.endsWith("/") && !destFilePathName.endsWith("\\"))
			destFilePathName+="/";
		this.destFilePathName=AppUtils.WebPath+"/"+destFilePathName;
	}

	/**
	 * 构造函数
	 * @param request	HttpServletRequest
	 * @param destFilePathName	String		文件保存目录
	 * @param encode        String		输入表单数据的编码
	 */
	public Upload(HttpServletRequest request,String destFilePathName,String encode){
		this.encode=encode;
		parse(request);
		if (!destFilePathName.endsWith("/") && !destFilePathName.endsWith("\\"))
			destFilePathName+="/";
		this.destFilePathName=AppUtils.WebPath+"/"+destFilePathName;
	}

	/**
	 * 返回int参数。
	 * @param fieldname	String
	 * @return int
	 */
	public int getInt(String fieldname){
		return StringUtils.toInt(getString(fieldname));
	}

	/**
	 * 返回long参数。
	 * @param fieldname	String
	 * @return long
	 */
	public long getLong(String fieldname){
		return StringUtils.toLong(getString(fieldname));
	}

	/**
	 * 返回String参数。
	 * @param fieldname	String
	 * @return String
	 */
	public String getString(String fieldname){
		// Missing fields give an empty string rather than null; for a file field the value is the
		// client file name, and after a save the keys name.filesize and name.filename can also be
		// read.
		Object value=params.get(fieldname);
		return value==null ? "" : String.valueOf(value);
	}

	/**
	 * @comment 	上传文件。
	 * @param fieldname		String
	 * @return boolean
	 */
	public boolean upload(String fieldname){
		return upload(fieldname,null);
	}	

	/*
	 * 上传文件
	 * @param fieldname		String
	 * @param nameas		String		指定上传后的保存名称。可包含路径。如：sub/xx.zip。
	 * @return boolean
	 */
	public boolean upload(String fieldname,String nameas){
		// Scans all items and returns true after the first successful write; a failed write is
		// printed and the scan goes on, so false means no matching file was saved.
		Iterator iter = items.iterator();
		while(iter.hasNext()){
			FileItem item=(FileItem)iter.next();
			String fieldName=item.getFieldName();
			String saveName=nameas;
			if(saveName==null) saveName=item.getName();
			// With nameas given, the name checked here is nameas itself, so a .jsp or .class
			// target skips every item.
			if (saveName!=null && (saveName.toLowerCase().endsWith(".jsp") || saveName.toLowerCase().endsWith(".class")))	//jsp类的文件不允许上传
				continue;
			if(!item.isFormField() && fieldName.equalsIgnoreCase(fieldname) && CheckFileType(saveName)){
				params.put(fieldName+".filesize",String.valueOf(item.getSize()));
				// Only the client-supplied name goes through FileUtils.getFileName; a nameas is
				// kept as given and may contain subdirectories.
				if(nameas==null) saveName=FileUtils.getFileName(saveName);
				params.put(fieldName+".filename",saveName);
				String filename=destFilePathName+saveName;
				File uploadedFile=new File(filename);
				// Creates missing parent directories, needed when nameas holds a sub path such as
				// sub/xx.zip.
				if(!uploadedFile.getParentFile().exists())	uploadedFile.getParentFile().mkdirs();
				try {
					item.write(uploadedFile);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		return false;
	}

	/**
	 * @comment 	批量上传文件
	 * @return boolean
	 */
	public boolean uploadAll(){
		return uploadAll(0,0);
	}

	/**
	 * @comment 	批量上传文件，并支持根据宽和高自动生成缩略图。
	 * @param width 	int		缩略图宽      当宽和高都大于0时自动生成缩略图。
	 * @param height	int		缩略图的高    当宽和高都大于0时自动生成缩略图。
	 * @return boolean
	 */
	public boolean uploadAll(int width,int height){
		// Stays true unless a write or thumbnail fails; the loop continues past failures, and a
		// request with no files also returns true.
		boolean re=true;
		Iterator iter = items.iterator();
		while(iter.hasNext()){
			FileItem item=(FileItem)iter.next();
			String fieldName=item.getFieldName();
			String fileName=item.getName();
			if(fieldName==null || fileName==null || fileName.length()==0)	//未选文件的文件框
				continue;
			if (fileName.toLowerCase().endsWith(".jsp") || fileName.toLowerCase().endsWith(".class"))	//jsp类的文件不允许上传
				continue;
			// Unlike upload, every file item is taken regardless of field name, and only
			// name.filesize is recorded, so name keeps the client file name set by parse.
			if(!item.isFormField() && CheckFileType(fileName)){
				fileName=FileUtils.getFileName(fileName);
				System.out.println("uploadfile:"+destFilePathName+"/"+fileName);
				params.put(fieldName+".filesize",String.valueOf(item.getSize()));
				File uploadedFile=new File(destFilePathName+"/"+fileName);
				if(!new File(destFilePathName).exists())
					new File(destFilePathName).mkdirs();
				try{
					item.write(uploadedFile);
					// The thumbnail overwrites the saved file, since source and destination are
					// the same path; uploadAll() passes 0,0 so it never makes one.
					if (width>0 && height>0)
						ImageUtils.createThumbnail(uploadedFile.getAbsolutePath(),uploadedFile.getAbsolutePath(),width,height);
				} catch (Exception e) {
					re=false;
					e.printStackTrace();
				}
			}
		}
		return re;
	}

	/**
	 * 解析上传请求。请求无法解析(如超过UploadTotalMaxFileSize)时抛出IllegalArgumentException。
	 * @param request	HttpServletRequest
	 */
	public void parse(HttpServletRequest request){
		DiskFileItemFactory factory=new DiskFileItemFactory();
		// Items up to 1024*1024 = 1048576 bytes stay in memory; larger ones are spooled to
		// uploadtemp under AppUtils.AppPath.
		factory.setSizeThreshold(1024*1024);
		String uploadDir=AppUtils.AppPath+"/uploadtemp/";
		File fUploadDir=new File(uploadDir);
		if(!fUploadDir.exists()) fUploadDir.mkdir();
		factory.setRepository(fUploadDir);
		ServletFileUpload upload=new ServletFileUpload(factory);
		// A missing or zero UploadTotalMaxFileSize means this code sets no total size limit.
		long sizemax=AppUtils.getPropertyLong("UploadTotalMaxFileSize",0);
		if(sizemax>0)
			upload.setSizeMax(sizemax);
		try{
			if(encode!=null)
				upload.setHeaderEncoding(encode);
			items=upload.parseRequest(request);
			Iterator iter = items.iterator();
			while(iter.hasNext()){
				FileItem item=(FileItem)iter.next();
				if( item.isFormField() ){
					String name=item.getFieldName();
					String value=item.getString(encode);
					// A repeated field name keeps only its last value.
					params.put(name,value);
				}else{
					String fieldName=item.getFieldName();
					String fileName=item.getName();
					params.put(fieldName,fileName);
				}
			}
		}catch(Exception e){
			// Every parse failure, including an exceeded size limit, surfaces as
			// IllegalArgumentException, so the constructors fail too.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @return boolean
	 * @param FileName String
	 */
	private boolean CheckFileType(String FileName){
		// Either list null, or both empty, accepts any name. Denied entries win over allowed ones,
		// and a non-empty allowed list rejects every extension not in it. Entries are compared
		// case-insensitively and untrimmed: allowed jpg,png with denied empty accepts x.PNG if
		// getExtName yields PNG.
		if(UploadAllowedFilesList==null || UploadDeniedFilesList==null) return true;
		if(UploadAllowedFilesList.length()==0 && UploadDeniedFilesList.length()==0) return true;
		String ExtName=FileUtils.getExtName(FileName);
		if(UploadDeniedFilesList!=null && UploadDeniedFilesList.length()>0){
			String[] DeniedExtNames=UploadDeniedFilesList.split(",");
			for (int i=0;i<DeniedExtNames.length;i++){
				if (DeniedExtNames[i].equalsIgnoreCase(ExtName))
					return false;
			}
		}
		if(UploadAllowedFilesList!=null && UploadAllowedFilesList.length()>0){
			String[] ExtNames=UploadAllowedFilesList.split(",");
			for (int i=0;i<ExtNames.length;i++){
				if (ExtNames[i].equalsIgnoreCase(ExtName))
					return true;
			}
			return false;
		}
		return true;
	}

	public String getPath() {
		return destFilePathName;
	}

	/**
	 * The given path is used as is: upload appends names to it directly, so it needs a trailing
	 * separator, while uploadAll inserts one itself.
	 */
	public void setPath(String destFilePathName) {
		this.destFilePathName = destFilePathName;
	}

	public String getUploadAllowedFilesList() {
		return UploadAllowedFilesList;
	}

	public void setUploadAllowedFilesList(String uploadAllowedFilesList) {
		UploadAllowedFilesList = uploadAllowedFilesList;
	}

	public String getUploadDeniedFilesList() {
		return UploadDeniedFilesList;
	}

	public void setUploadDeniedFilesList(String uploadDeniedFilesList) {
		UploadDeniedFilesList = uploadDeniedFilesList;
	}
}
