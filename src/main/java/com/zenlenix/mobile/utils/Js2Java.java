/*
 * Cordova plugin whose execute entry point only logs the action and returns false, so it handles
 * no JavaScript action. Its other members are plain helpers. dia starts a phone call through the
 * host activity. getFileList lists the files in a directory that pass fileFilter, a name check for
 * .3gp recordings.
 */
package com.zenlenix.mobile.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Js2Java extends CordovaPlugin {
    public static void prn(Object obj) {
        System.out.println("*** " + Js2Java.class.getSimpleName() + " *** " + obj);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        System.out.println("***Js2Java=====action:" + action);
        return false;
    }
    // 拨号方法

    public void dia(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Accepts a plain file only when its whole name matches the pattern. For example,
     * in_12_u3_4_5.3gp passes, while out_12_3_4_5.3gp fails because the u before the second number
     * is missing.
     */
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File f) 
		{

            if (f == null) {
                return false;
            }
			
            if (f.isDirectory())
			{
                return false;
            } 
			else
			{
				// The endsWith test is a cheap pre-check; only names that pass it are compiled
				// against the regex.
				if (f.getName().endsWith("3gp"))
				{
					System.out.print(" file: "+ f.getName());
					String patternString = "(in|out)_([0-9]+)_u([0-9]+)_([0-9]+)_([0-9]+)(\\.3gp)";
					Pattern pattern = Pattern.compile(patternString);
					Matcher matcher = pattern.matcher(f.getName());
					boolean isCallFile = matcher.matches();
					System.out.println("    "+ isCallFile);
					return isCallFile;
				} else
				{
					return false;
				}
            }
        }
    };

    //获取指定文件夹任务文件列表
    public List<File> getFileList(File dir) {
		
		System.out.println("***getFileList 路径："+dir.getAbsolutePath());
		if (dir.exists())
		{ // 判断文件是否存在
			if (dir.isDirectory())
			{ // 判断是否是目录
				// 若存在目录
				File[] files = dir.listFiles(fileFilter);
				// A missing folder, a non-directory or a folder with no matching files all give
				// null, never an empty list; a non-empty result is a fixed-size list backed by the
				// array.
				if (files != null && files.length > 0)
				{
					return Arrays.asList(files);
				} 
				else
				{
					System.out.println("***getFileList 文件列表是空的："+dir.getAbsolutePath());
					return null;
				}
			} 
			else
			{
				System.out.println("***getFileList 不是文件夹："+dir.getAbsolutePath());
				return null;
			}
		} 
		else
		{
			System.out.println("***getFileList 不存在："+dir.getAbsolutePath());
			return null;
		}
    }
	

}
