/*
 * Keeps pca.json in the app's private files directory, seeded from assets or replaced by supplied
 * JSON text, and records its version through SharedPreferencesUtil.setAreaVersion. isInitialized
 * must be called first, because it sets the static context and path that Initialize and
 * saveJsonFile rely on, and it reports whether the file already exists.
 */
package com.lorretro.app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileMangerHelper {
	private static Context context;
	private static File jsonFile;
	public static final String FILE_NAME = "pca.json";
	private static String path = "";

	public static boolean isInitialized(Context mContext) {
		context = mContext;
		path = context.getFilesDir().toString();
		jsonFile = new File(path + File.separator + FILE_NAME);
		boolean isExist = jsonFile.exists();
		if (isExist) {
			try {
				getFromFile(new FileInputStream(path + File.separator + FileMangerHelper.FILE_NAME));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isExist;
	}

	public static void Initialize() {
		try {
			// Uses the context set by isInitialized, and overwrites any existing pca.json with the
			// asset copy.
			copyJsonFile(context.getAssets().open(FILE_NAME));
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	private static void copyJsonFile(InputStream inputStream) {
		if (inputStream != null) {
			try {

				int size = inputStream.available();
				byte[] buffer = new byte[size];
				inputStream.read(buffer);
				inputStream.close();
				// MODE_PRIVATE truncates the existing file, so the asset bytes replace the old
				// content entirely.
				FileOutputStream fos = context.openFileOutput(FILE_NAME,
						Context.MODE_PRIVATE);
				fos.write(buffer);
				fos.close();
				// The asset copy is recorded as area version 1.
				SharedPreferencesUtil.setAreaVersion(context, 1);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public static void saveJsonFile(String jsonStr, int areversion) {
		// Null or empty text is ignored, leaving both the file and the stored version unchanged.
		if (jsonStr != null && !jsonStr.equals("")) {

			try {
				FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				fos.write(jsonStr.getBytes());
				fos.close();
				// The version is stored only after the write succeeds; an exception skips it, so
				// the old version stays.
				SharedPreferencesUtil.setAreaVersion(context, areversion);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public static String getFromFile(InputStream inputStream) {
		try {

			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			// Lines are joined without separators, so "{" and "}" on two lines give "{}"; returns
			// null if reading throws.
			while ((line = bufReader.readLine()) != null)
				result += line;

			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
