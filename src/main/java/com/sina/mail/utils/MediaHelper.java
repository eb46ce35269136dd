/*
 * Launches the camera, gallery, video recorder, system file chooser or the app's DiskActivity for
 * a numeric request code, then turns the returned Intent into a local file path. launchMediaIntent
 * and resolveResult must be called with the same code, in that order, because for photo and video
 * captures the output path is kept in the static capturedPath between the two calls. That field
 * holds one path for the whole process, so a second capture started before the first result is
 * resolved replaces it. Content URIs are resolved by querying the media DATA column, while file
 * URIs give their path directly.
 */
package com.sina.mail.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sina.mail.DiskActivity;
import com.sina.mail.R;
import com.sina.mail.model.Disk;

import java.io.File;

public class MediaHelper {
	/**
	 * Set only for codes 991 and 993 and never cleared, so it keeps the last capture path.
	 */
	private static String capturedPath = null;
	
	public static final String launchMediaIntent(final Activity context, int requestCode) {
		boolean exists = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
		if (exists) {
			String storageDir = Environment.getExternalStorageDirectory().getPath();
			// The directory name is fixed rather than taken from the package name. mkdirs creates
			// the missing parent too.
			String dir = storageDir + "/com.sina.mail/cache";
			File file = new File(dir);
			if (!file.exists()) file.mkdirs();
			
			switch (requestCode) {
			case 991:
				// Camera output goes to <storage>/com.sina.mail/cache/<current millis>.png, passed
				// as EXTRA_OUTPUT so the path is known before the result comes back.
				capturedPath = dir + "/" + String.valueOf(System.currentTimeMillis()) + ".png";
				Intent picCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				picCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturedPath)));
				context.startActivityForResult(picCameraIntent, 991);
				break;
			case 992:
				Intent picPickIntent = new Intent(Intent.ACTION_PICK);
				// Picks from external image media. The result is a URI that resolveImagePath turns
				// into a path.
				picPickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				context.startActivityForResult(picPickIntent, 992);
				break;
			case 993:
				capturedPath = dir + "/" + generateVideoFileName();
				Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturedPath)));
				videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
				context.startActivityForResult(videoCaptureIntent, 993);
				break;
			case 994:
				Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// Wrapped in a chooser. If no activity can handle it, the user sees a message
				// instead.
				fileIntent.setType("file/*");
				fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
				Intent fileCreateIntent;
				try {
					fileCreateIntent = Intent.createChooser(fileIntent, context.getString(R.string.please_choose_file));
					context.startActivityForResult(fileCreateIntent, 994);
				} catch (ActivityNotFoundException ex) {
					StringUtils.showMessage(context, R.string.file_choose_faild_pormpt);
				}
				break;
			case 995:
				Intent attachIntent = new Intent(context, DiskActivity.class);
				// Marks the launch as coming from compose. The chosen disk comes back in the
				// "disk" extra that getDiskFromIntent reads.
				attachIntent.putExtra("isFromCompose", true);
				context.startActivityForResult(attachIntent, 995);
				break;
			}
		} else {
			StringUtils.showMessage(context, R.string.sdcard_notExists);
		}
		// For 992, 994 and 995, or when storage is missing, this returns whatever an earlier
		// capture left, or null.
		return capturedPath;
	}

	public static final String resolveResult(final Activity context, int requestCode, Intent data) {
		String path = null;
		switch (requestCode) {
		case 991:
			// The camera writes to the path given at launch, so the result Intent is not read.
			path = capturedPath;
			break;
		case 992:
			path = resolveImagePath(context, data);
			break;
		case 993:
			path = queryDataPath(context, data);
			// Falls back to the launch path when the returned URI yields no path.
			if (StringUtils.isEmpty(path)) {
				path = capturedPath;
			}
			break;
		case 994:
			path = queryDataPath(context, data);
			break;
		// 995 and unknown codes return null; disk picks are read through getDiskFromIntent.
		default:
			break;
		}
		return path;
	}

	public static final Disk getDiskFromIntent(final Intent data) {
		// Returns null when the extra is absent, and the cast throws ClassCastException if the
		// extra holds another type.
		return (Disk) data.getSerializableExtra("disk");
	}
	
	private static final String resolveImagePath(final Activity context, Intent data) {
		String picturePath = null;
		ContentResolver resolver = context.getContentResolver();
		Uri originalUri = data.getData();
		 if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(originalUri.getScheme())) {
			 String[] proj = { MediaStore.Images.Media.DATA };
			 Cursor cursor = null;
			 int column_index;
			 
			 try {
				 cursor = resolver.query(originalUri, proj, null, null, null);
				 // A null cursor means the provider returned nothing, which gives null.
				 if (cursor == null) {
					 return picturePath;
				 } else {
					 // getColumnIndexOrThrow throws IllegalArgumentException when the column is
					 // missing, and the catch turns that into null.
					 column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					 // Only the first row is read, and an empty result gives null.
					 picturePath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
					 return picturePath;
				 }
			 } catch (IllegalArgumentException e) {
				 Logger.error(MediaHelper.class, e.getMessage());
				 return null;
			 } finally {
				 if (null != cursor) {
					 cursor.close();
				 }
			 }
		 } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(originalUri.getScheme())) {
			 picturePath = originalUri.getPath();
			 return picturePath;
		 }
		 
		 // Schemes other than content and file give null.
		 return picturePath;
	}
	
	private static final String queryDataPath(final Activity context, Intent data) {
		String path = null;
		ContentResolver resolver = context.getContentResolver();
		Uri originalUri = data.getData();
		 if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(originalUri.getScheme())) {
			 String[] projection = { MediaStore.Images.Media.DATA };
			 Cursor cursor = null;
			 int column_index;
			 try {
				 // Any failure here, including a null cursor or a missing column, is caught below
				 // and gives null.
				 cursor = resolver.query(originalUri, projection, null, null, null);
				 column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				 return cursor.moveToFirst() ? cursor.getString(column_index) : null;
			 } catch (Exception e) {
				 return null;
			 } finally {
				 if (null != cursor) {
					 cursor.close();
				 }
			 }
		 } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(originalUri.getScheme())) {
			 path = originalUri.getPath();
		 }
		 
		 return path;
	}
	
	private static final String generateVideoFileName() {
		// The name is the current time in milliseconds plus ".mp4", the same scheme the camera
		// photos use.
		return String.valueOf(System.currentTimeMillis()) + ".mp4";
	}
}
