/*
 * Cloud-disk file record built in one of two ways: from a Fileinfo, copying its metadata, or from
 * a local File queued for upload, which starts as uploading with a waiting prompt. Upload code
 * tracks its state through the part counters, the part signature list, the progress value and the
 * pause, error and full flags. The type checks compare the exact MIME text.
 */
package com.sina.mail.model;

import com.sina.mail.utils.FileUtil;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.Md5Util;
import com.sina.mail.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网盘文件属性对象
 *
 */
public class DiskFile  implements Serializable   {
	public static final String KEY = "diskfile";
	/**
	 * Fixed, so that serialized DiskFile objects stay readable as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = -2190870174952241525L;
	private String path;
    private String size;
    private long bytes;
    private String modified;
    private String icon;
    private String md5;
    private String sha1;
    private String mime_type;
    private String thumbnail;
    private String fid;
    private boolean thumb_exists;
    private int pickcode;
    /**
     * Empty by default; the File constructor replaces it with a waiting-for-upload message.
     */
    private String prompt = "";
    private boolean isLarge;
    private String  download;
    
    /**
     * partnum is the total number of parts and uploadnum the count already sent; hasPartRemain and
     * isLastPart compare the two.
     */
    private int partnum;
    private int uploadnum;
    private String uploadId;
    private String uploadKey;
    private List<PartSign> partsign;
    private int status;
    private String uploadUrl;
    private String host;
    private String hash;

    private float progress;
    
    private boolean isUploading;
    private boolean isChecked = false;
  
    public DiskFile() {
    	
    }
    
    /**
     * Copies only the listed metadata, and the server id becomes fid; thumbnail, pickcode, the
     * upload fields and the flags keep their defaults.
     */
    public DiskFile(Fileinfo file) {
    	
    	this.path 	= file.getPath();
        this.size 	= file.getSize();
        this.bytes = file.getBytes();
        this.modified = file.getModified();
        this.icon 	= file.getIcon();
        this.md5 	= file.getMd5();
        this.sha1 	= file.getSha1();
        this.mime_type	= file.getMime_type();
        this.fid	= file.getId();
    }
    
    /**
     * Path, size and MIME type come from the local file; fid is the current time in milliseconds
     * as text, because no server id is set here.
     */
    public DiskFile(File file) {
    	this.path 	= file.getPath();
    	this.isUploading = true;
    	this.bytes = file.length();
    	this.prompt = "等待上传...";
    	this.mime_type	= FileUtil.mimeType(this.path);
    	this.fid	= String.valueOf(System.currentTimeMillis());
    }
    
    
    public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Same value as getBytes.
	 */
	public long getFilesize() {
    	return bytes;
    }
    
	/**
	 * Returns the stored size text when it is non-empty; otherwise it formats bytes with FileUtil.
	 */
	public String getSize() {
		return StringUtils.isEmpty(size) ? FileUtil.formatSize(bytes) : size;
	}

	public void setSize(String size) {
		this.size = size;
	}

    public long getBytes() {
		return bytes;
	}

	/**
	 * Takes an int, so a size above Integer.MAX_VALUE cannot be set through this method; the
	 * constructors set the long directly.
	 */
	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMime_type() {
		return mime_type;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isThumbExists() {
		return thumb_exists;
	}

	public void setThumb_exists(boolean thumb_exists) {
		this.thumb_exists = thumb_exists;
	}

	/**
	 * True for any nonzero pickcode.
	 */
	public boolean isPickcode() {
		return pickcode != 0;
	}

	public void setPickcode(int pickcode) {
		this.pickcode = pickcode;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
	
	public String getFilename() {
		return FileUtil.fileName(path);
	}
	
	/**
	 * Builds the local name from md5 followed by whatever FileUtil.fileExtension returns for path.
	 */
	public String getDowloadFilename() {
		return md5 + FileUtil.fileExtension(path);
	}
	
	public void setDownload(String downfile) {
		this.download = downfile;
	}
	
	public String getDownload() {
		return download;
	}
	
	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	
	public void setUploading(boolean isUploading) {
		this.isUploading = isUploading;
	}

	public boolean isUploading() {
		return isUploading;
	}
    
	public int getPartnum() {
		return partnum;
	}

	public void setPartnum(int partnum) {
		this.partnum = partnum;
	}

	public int getUploadnum() {
		return uploadnum;
	}

	public void setUploadnum(int uploadnum) {
		this.uploadnum = uploadnum;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public String getUploadKey() {
		return uploadKey;
	}

	public void setUploadKey(String uploadKey) {
		this.uploadKey = uploadKey;
	}

	public List<PartSign> getPartsign() {
		return partsign;
	}

	public void setPartsign(List<PartSign> partsign) {
		this.partsign = partsign;
	}
	
    /**
     * A file can be previewed when it is one of the four image types, or plain text or HTML.
     */
    public boolean isSupportPreview() {
    	return isImage() || isText();
    }
    
    public boolean isImage() {
    	return isImageGif() || isImageJpeg() || isImageJpg() || isImagePng();
    }
    
    public boolean isText() {
    	return isTextPlain() || isTextHtml();
    }
    
    /**
     * Matches are exact and case-sensitive, so image/GIF, or a type with parameters such as
     * text/html; charset=utf-8, returns false.
     */
    public boolean isImageGif() {
		return (mime_type != null && mime_type.equals("image/gif"));
	}

	public boolean isImageJpg() {
		return (mime_type != null && mime_type.equals("image/jpg"));
	}

	public boolean isImageJpeg() {
		return (mime_type != null && mime_type.equals("image/jpeg"));
	}

	public boolean isImagePng() {
		return (mime_type != null && mime_type.equals("image/png"));
	}

	public boolean isTextPlain() {
		return (mime_type != null && mime_type.equals("text/plain"));
	}

	public boolean isTextHtml() {
		return (mime_type != null && mime_type.equals("text/html"));
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * URL-encodes the file name as UTF-8, which turns spaces into plus signs; for example, my
	 * file.txt becomes my+file.txt. If the encoding is refused, it logs the error and returns the
	 * raw name.
	 */
	public String getEncodeName() {
		
		String name = "";
		try {
			name = URLEncoder.encode(getFilename(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error(getClass(), e.getMessage());
			name = getFilename();
		}
		return name;
	}
	
	/**
	 * MD5 of the full path via Md5Util, so two records with the same path get the same sign.
	 */
	public String getSign() {
		return Md5Util.md5(path);
	}
	
	/**
	 * The pause and error flags start false and change only through their setters.
	 */
	private boolean isPause = false;
	
	public boolean isPause() {
		return isPause;
	}
	
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	private boolean isError = false;

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}
	
	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public boolean isLarge() {
		return isLarge;
	}

	public void setLarge(boolean isLarge) {
		this.isLarge = isLarge;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHost() {
		return host;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	/**
	 * With partnum 3, uploadnum 2 means parts remain and the last one is next; uploadnum 3 means
	 * none remain.
	 */
	public boolean hasPartRemain() {
		return (uploadnum < partnum);
	}
	
	/**
	 * True when exactly one part is left, that is, when uploadnum equals partnum minus 1.
	 */
	public boolean isLastPart() {
		return (uploadnum == partnum - 1);
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
	
	private boolean isFull = false;//是否云端已经满了
	
	public boolean isFull() {
		return isFull;
	}
	
	public void setFull(boolean aFull) {
		isFull = aFull;
	}
}
