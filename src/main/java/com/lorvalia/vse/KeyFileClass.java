/*
 * Reads and writes the RSA-wrapped AES key for index 0 or 1 as a whole file in the app's files
 * directory, one file per index. loadData returns null when that file does not exist yet, which
 * getAesKey treats as the cue to make a new key.
 */
package com.lorvalia.vse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class KeyFileClass {
	public static String FILE_DIR = "/keys/";
	public static final String FILENAME_DB_KEY = "db_key.sec";
	public static final String FILENAME_DB_DATA_KEY = "db_data_key.sec";
	public static final int DB_KEY_INDEX = 0;
	public static final int DB_DATA_KEY_INDEX = 1;

	public static byte[] loadData(int index) {
		byte encodedKey[] = null;
		// FILE_DIR is overwritten with the context's files directory on each call, so its initial
		// value never forms a path here, and a context must already be set.
		FILE_DIR = KeyStoreProcessClass.getContext().getFilesDir().getAbsolutePath();
		try {
			// make path + "/filedir/filename"
			File file = new File(FILE_DIR);
			switch(index){
				case DB_KEY_INDEX:
					file = new File(file, FILENAME_DB_KEY);
					break;
				case DB_DATA_KEY_INDEX:
					file = new File(file, FILENAME_DB_DATA_KEY);
					break;
				default:
					break;
			}

			if (file.exists() == false) {
				return null; 
			}
			FileInputStream fin = new FileInputStream(file);
			encodedKey = new byte[(int) file.length()];
			fin.read(encodedKey);
			fin.close();

		} catch (Exception e) {
			// print error message
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return encodedKey;
	}
	
	public static void saveData(byte[] encodedKey, int index) {
		FILE_DIR = KeyStoreProcessClass.getContext().getFilesDir().getAbsolutePath();
		try {
			// make path + "/filedir/filename"
			File file = new File(FILE_DIR);
			file.mkdirs();
			switch(index){
				case DB_KEY_INDEX:
					file = new File(file, FILENAME_DB_KEY);
					break;
				case DB_DATA_KEY_INDEX:
					file = new File(file, FILENAME_DB_DATA_KEY);
					break;
				default:
					break;
			}
			if (file.exists() == false) {
				file.createNewFile();
			}

			// Opening the stream without append replaces any earlier content, so a saved key fully
			// replaces the previous one for that index.
			FileOutputStream fout = new FileOutputStream(file);
			
			fout.write(encodedKey);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			// print error message
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}
}
