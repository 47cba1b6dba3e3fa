/*
 * Static helpers with no shared state: string values in the default SharedPreferences, an MD5 hex
 * digest, Unix time in seconds, device and package version strings, date reformatting and file
 * extensions.
 */
package com.alralix.awjk.tools;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers: saved values, md5, time, version and device strings, dates and file names.
 */
public class MyUtil {

	/**
	 * 读取保存的值，没有则返回null
	 */
	public static String getValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/**
	 * 保存值，null删除该值
	 */
	public static void save(Context context, String key, String value) {
		// commit writes at once. A null value removes the key, so getValue then returns null.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 32位小写md5
	 */
	public static String getMD5By32(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] b = md.digest(str.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// OR-ing with 0x100 forces three hex digits and substring(1) drops the leading 1. Byte
			// 0x0a therefore gives "0a" rather than "a", and the result is always 32 characters.
			sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	/**
	 * 当前时间（秒）
	 */
	public static String getStringTime() {
		// Whole seconds since the Unix epoch, as a decimal string.
		return System.currentTimeMillis() / 1000 + "";
	}

	/**
	 * 系统版本
	 */
	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneType() {
		return Build.MODEL;
	}

	/**
	 * 软件版本名，取不到返回""
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A missing versionName also gives "".
			return name == null ? "" : name;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 软件版本号
	 */
	public static int getVersionCode(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	/**
	 * 按pattern解析时间，返回显示用的"yyyy-MM-dd HH:mm"；解析不了则原样返回
	 */
	public static String pareToDate(String src, String pattern) {
		try {
			// Uses the default locale and time zone. Only ParseException falls back to src; a
			// pattern that SimpleDateFormat rejects throws IllegalArgumentException.
			Date date = new SimpleDateFormat(pattern).parse(src);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		} catch (ParseException e) {
			return src;
		}
	}

	/**
	 * 文件扩展名（不含点），没有则返回""
	 */
	public static String getLastFileName(File file) {
		String name = file.getName();
		int i = name.lastIndexOf('.');
		// Returns the text after the last dot: "a.tar.gz" gives "gz", while "README" and "name."
		// both give "".
		return i < 0 ? "" : name.substring(i + 1);
	}
}
