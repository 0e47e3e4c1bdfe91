/*
 * Reads and writes small XML settings files on external storage. hasLoginedXml parses setting.xml
 * for ip, usercode and pwd, and only when all three are non-empty does it set the shared
 * Constant.platformUrl and store the account through SPUser. writeXmlLanguage and createLanuage
 * each write a language value, to different files: one under EBagJava with a language root, the
 * other under EBag inside a Setting element.
 */
package com.evdatec.yjonlinecourse.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.evdatec.yjonlinecourse.data.SPUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlLoadHelper {

	static HashMap<String, String> hashmap2 = new HashMap<String, String>();

	/**
	 * These paths are built from the external storage root once, at class load.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EBag/.System/";
	public static final String CONFIG_FILE_PATH =	APP_PATH + "userinfo.edu";
	public static final String CONFIG_FILET_PATH =	APP_PATH + "usertinfo.edu";
	public static final String LANUAGE_FILE_PATH =	APP_PATH + "language.edu";

	private static final String URLFILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MobileStudyClient/.System/setting.xml";

	private static String LANGUAGEDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "EBagJava" + File.separatorChar + ".System" + File.separatorChar;
	/**
	 * LANGUAGEPATH equals LANGUAGEDIR plus language.edu; writeXmlLanguage creates the directory
	 * before the file.
	 */
	public static String LANGUAGEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "EBagJava" + File.separatorChar + ".System" + File.separatorChar + "language.edu";


	public static void writeXmlLanguage(String language){
		File file = new File(LANGUAGEDIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		File languageFile = new File(LANGUAGEPATH);
		// The old file is deleted and an empty one created so the write starts fresh; failures
		// here are only printed.
		if(languageFile.exists()){
			languageFile.delete();
		}
		try {
			languageFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		languageFile = FileUtils.setupOrOpenFile(LANGUAGEPATH);
		XmlSerializer serializer = Xml.newSerializer(); //得到XmlSerializer对象
		try (FileOutputStream out = new FileOutputStream(languageFile)) {
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument(null, true);
			//设置是否格式化输出  
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			//设置根标签  
			serializer.startTag(null, "language");
			// The serializer escapes markup characters, so the file holds one language element
			// with the given value.
			serializer.text(language);

			serializer.endTag(null, "language");
			serializer.endDocument();
			serializer.flush();
			Log.e("xmlload", "write:" + language);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasLoginedXml(Context ctx) {

		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "MobileStudyClient" + File.separatorChar + ".System" + File.separatorChar + "setting.xml";
		File file = FileUtils.setupOrOpenFile(path);
		// With no settings file the result is false and no shared state changes.
		if(file == null || !file.exists()){
			return false;
		}
		FileInputStream fis = null;
		String ip = "";
		String pass = "";
		String userCode = "";

		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			//得到解析器
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			//为解析器设置输入源（对应xml）
			xmlPullParser.setInput(fis, "UTF-8");
			//记录当前解析的节点状态
			int event = xmlPullParser.getEventType();
			String name;
			//开始解析需要判断事件
			while (event != XmlPullParser.END_DOCUMENT) {
				// Tags match by name at any depth, so a repeated tag overwrites the earlier value;
				// nextText moves to the matching end tag before next() continues.
				name = xmlPullParser.getName();
				switch (event) {
					case XmlPullParser.START_TAG:
						if ("ip".equals(name)) {
							ip = xmlPullParser.nextText();
						}
						if("usercode".equals(name)){
							try {
								// If decoding throws, the value stays empty and the method returns
								// false.
								userCode = BZip2Utils.Base64DecodeToString(xmlPullParser.nextText());
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						if ("pwd".equals(name)) {
							try {
								pass = BZip2Utils.Base64DecodeToString(xmlPullParser.nextText());
							}catch (Exception e){
								e.printStackTrace();
							}

						}
						break;
				}
				event = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// All three values must be non-empty, else return before platformUrl or the saved account
		// change.
		if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(userCode)){
			return false;
		}
		if(ip.contains("https://") || ip.contains("http://")){
			Constant.platformUrl = ip;
		}else{
			Constant.platformUrl = "http://" + ip;
		}
		if(Constant.platformUrl.lastIndexOf("/") != Constant.platformUrl.length()-1){
			Constant.platformUrl = Constant.platformUrl + "/";
		}
		SPUser.saveUserAccount(userCode,pass,ctx);
		return true;
	}

	public static boolean createLanuage(String language) {
		File file = new File(LANUAGE_FILE_PATH);
		if (!file.exists()) {
			File file2 = new File(APP_PATH);
			if (!file2.exists()) {
				file2.mkdirs();
			}
			try {
				file.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any exception from here on, including opening the stream, yields false; true means the
		// document was ended and flushed.
		try (FileOutputStream stream = new FileOutputStream(file)) {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(stream, "UTF-8");

			xmlSerializer.startDocument("utf-8", true);//设置是否独立
			{
				xmlSerializer.startTag("", "Setting");
				{
					xmlSerializer.startTag("", "language");
					xmlSerializer.text(language);
					xmlSerializer.endTag("", "language");
					xmlSerializer.endTag("", "Setting");
				}
			}
			xmlSerializer.endDocument();//这儿会自动关闭startTag标签
			stream.flush();

		} catch (IllegalArgumentException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}


}
