/*
 * Classifies file names by extension into a FileType and looks up MIME types through Android's
 * MimeTypeMap. It also picks an icon drawable or a short extension label from a path's suffix.
 * getFileType extracts the extension and getType matches it against the extension tables, while
 * the two path methods test suffixes directly.
 */
package com.ralvalor.fileselector.utils;

import android.webkit.MimeTypeMap;

import com.blankj.utilcode.utils.FileUtils;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.fileselector.R;

public class FileTypeManager {
	public static enum FileType {
		IMAGE, VIDEO,ZIP, TXT,MUSIC, OTHER;
	}

	/**
	 * Extension lists without dots, matched case-insensitively by contain.
	 */
	private static final String[] pics = { "jpg", "png", "bmp", "jpeg","gif" };
	private static final String[] videos = { "avi", "rmvb", "rm", "asf", "divx",
			"mpg", "mpeg", "mpe", "wmv", "mp4", "mkv", "vob" };
	private static final String[] zips = { "zip", "rar" };
	private static final String[] txts = { "txt" };
	private static final String[] musics = { "mp3", "wma","aac","wav","flac","ogg","ape","amr" };

	public static FileType getFileType(String fileName) {
		String fileExt = FileUtils.getFileExtension(fileName);
		return getType(fileExt);
	}

	public static FileType getType(String fileExt) {
		// The lists are tried in order and the first match wins. Example: 'JPG' matches pics and
		// gives IMAGE, while 'doc' matches none and gives OTHER.
		if (contain(fileExt, pics)) {
			return FileType.IMAGE;
		}
		if (contain(fileExt, videos)) {
			return FileType.VIDEO;
		}
		if (contain(fileExt, zips)) {
			return FileType.ZIP;
		}

		if (contain(fileExt, txts)) {
			return FileType.TXT;
		}

		if (contain(fileExt, musics)) {
			return FileType.MUSIC;
		}
		return FileType.OTHER;
	}

	private static boolean contain(String fileExt, String[] fileExts) {
		for (String s : fileExts) {
			// Calling equalsIgnoreCase on the list entry makes a null extension return false, so
			// it ends as OTHER.
			if (s.equalsIgnoreCase(fileExt)) {
				return true;
			}
		}
		return false;
	}

	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// The type stays null when no extension is found or when MimeTypeMap has no mapping for
		// it.
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return type;
	}

	public static int getIcon(String filePath){
		// Suffix tests include the dot and are case-sensitive, so 'A.PDF' falls through to the
		// audio check and then to the default icon.
		if(filePath.endsWith(".doc") || filePath.endsWith(".docx")){
			return R.drawable.fileselector_ic_word;
		}
		if(filePath.endsWith(".xls") || filePath.endsWith(".xlsx")){
			return R.drawable.fileselector_ic_excel;
		}
		if(filePath.endsWith(".txt") ){
			return R.drawable.fileselector_ic_txt;
		}
		if(filePath.endsWith(".ppt") ){
			return R.drawable.fileselector_ic_ppt;
		}
		if(filePath.endsWith(".rar") || filePath.endsWith(".zip")){
			return R.drawable.fileselector_ic_rar;
		}
		if(filePath.endsWith(".pdf")){
			return R.drawable.fileselector_ic_pdf;
		}

		if(filePath.endsWith(".apk")){
			return R.drawable.fileselector_ic_apk;
		}
		// Audio is decided by MediaFile, and only after every fixed suffix has failed.
		if(MediaFile.isAudioFileType(filePath)){
			return R.drawable.fileselector_ic_audio;
		}

		return R.drawable.fileselector_ic_other;
	}

	public static String getIconStuff(String filePath){
		// Each suffix maps to its own label. '.docx' never matches the '.doc' test, because
		// 'x.docx' does not end with '.doc'. Unlisted suffixes return null.
		if(filePath.endsWith(".doc")) {
			return "doc";
		}
		if(filePath.endsWith(".docx")){
			return "docx";
		}
		if(filePath.endsWith(".xls")){
			return "xls";
		}
		if(filePath.endsWith(".xlsx")){
			return "xlsx";
		}
		if(filePath.endsWith(".txt") ){
			return "txt";
		}
		if(filePath.endsWith(".ppt") ){
			return "ppt";
		}
		if(filePath.endsWith(".rar")){
			return "rar";
		}
		if(filePath.endsWith(".zip")){
			return "zip";
		}
		if(filePath.endsWith(".pdf")){
			return "pdf";
		}

		if(filePath.endsWith(".apk")){
			return "apk";
		}
		if(filePath.endsWith(".mp3")){
			return "mp3";
		}
		if(filePath.endsWith(".flac")){
			return "flac";
		}
		if(filePath.endsWith(".aac")){
			return "aac";
		}
		if(filePath.endsWith(".wma")){
			return "wma";
		}
		if(filePath.endsWith(".ogg")){
			return "ogg";
		}
		return null;
	}
}
