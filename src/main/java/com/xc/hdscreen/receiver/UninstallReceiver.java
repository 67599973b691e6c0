/*
 * Listens for package removal broadcasts. When com.xc.hdscreen itself is removed, it deletes the
 * "p2p" folder on external storage together with everything inside it.
 */
package com.xc.hdscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.xc.hdscreen.utils.FileUtil;

import java.io.File;

public class UninstallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		System.out.println("接收广播");
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
		{
			String packages = intent.getDataString();
			System.out.println("--package--"+packages);
			// getDataString has the form "package:<name>", so the whole string is compared.
			if(packages.equals("package:com.xc.hdscreen"))
			{
				System.out.println("--此应用被卸载了--");
				deleteCachFile();
			}
		}
	}
	
	/**
	 * 卸载后删除数据
	 */
	private void deleteCachFile()
	{
		File file = FileUtil.getDir(Environment.getExternalStorageDirectory().getPath() + "/p2p/");
		if(file.exists())
		{
			deleteRecursive(file);
		}
	}

	/**
	 * Children are deleted depth-first before their parent, because File.delete fails on a
	 * non-empty directory; listFiles returns null for plain files.
	 */
	private void deleteRecursive(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteRecursive(child);
			}
		}
		f.delete();
	}

}
