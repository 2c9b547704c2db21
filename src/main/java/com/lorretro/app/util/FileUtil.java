package com.lorretro.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtil {
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when external storage has at least sizeMb megabytes free. */
	public static boolean isAvaiableSpace(int sizeMb) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long freeMb = stat.getAvailableBytes() / 1024 / 1024;
		return freeMb >= sizeMb;
	}

	/** Creates the folder dir under the external storage root. */
	public static File createSDDir(String dir) {
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		file.mkdirs();
		return file;
	}

	/** Hands the downloaded APK at path to the package installer. */
	public static void openFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
