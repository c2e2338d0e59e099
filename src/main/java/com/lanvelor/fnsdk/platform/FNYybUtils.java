/*
 * Persists SDK data either in the app's private files directory or in an fnsdk folder on external
 * storage: strings go through the write/read/clear methods, and lists of LostOrder go through Java
 * serialization. A list must be loaded by the method that matches the location and filename it was
 * saved with. Every method catches its own exceptions, so nothing reaches the caller; on failure,
 * readers return an empty string or an empty list.
 */
package com.lanvelor.fnsdk.platform;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class FNYybUtils {

	/**
	 * 写数据到data/data目录下
	 * 
	 * @param context
	 */
	public static void writeToFile(Context context, String filename,
			String data) {
		try {
			FileOutputStream outputStream = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			// MODE_PRIVATE replaces any previous content; the bytes use the platform default
			// charset, which is UTF-8 on Android and matches the UTF-8 decode in readFromFile.
			outputStream.write(data.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取data/data目录下的数据
	 */
	public static String readFromFile(Context context, String filename) {
		String orderInfo = "";
		try {
			// 获得FileInputStream， 其中读取的文件是存储在/data/data/项目的包名/files/内部文件
			FileInputStream inputStream = context.openFileInput(filename);
			// A missing file makes openFileInput throw, so the caller gets the initial empty
			// string; otherwise the buffer is sized from available() and filled in one read.
			byte[] input = new byte[inputStream.available()];
			inputStream.read(input);
			inputStream.close();
			orderInfo = new String(input, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderInfo;
	}

	/**
	 * 清空文件内容
	 * @param context
	 * @param filename
	 */
	public static void clearFile(Context context, String filename) {
		try {
			FileOutputStream outputStream = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			// Opening with MODE_PRIVATE already truncates the file; writing zero bytes leaves the
			// file in place but empty, so later reads return an empty string instead of failing.
			outputStream.write(("").getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeFileSdcardFile(String fileName,String write_str) throws IOException{   
        try{
             File dir = new File(Environment.getExternalStorageDirectory() + "/fnsdk/");
             if (!dir.exists()) {
                 dir.mkdir();
             }
             File file = new File(dir, fileName);
             if (!file.exists()) {
                 file.createNewFile();
             }
             
             FileOutputStream fout = new FileOutputStream(file);             
             try {
                 byte [] bytes = write_str.getBytes();    
                 fout.write(bytes);    
             } finally {
                 fout.close();
             }
        }catch(Exception e){ 
             e.printStackTrace(); 
        }   
    }   
	
    public static String readFileSdcardFile(String fileName) throws IOException{   

         String res="";   
         try{   
              File sdCardRoot = Environment.getExternalStorageDirectory();
              File dir = new File(sdCardRoot + "/fnsdk/");
              if (!dir.exists()) {
                  dir.mkdir();
              }
              File file = new File(dir, fileName);
              // A missing file is created empty, so asking for an unknown name leaves that file
              // behind and returns an empty string.
              if (!file.exists()) {
                  file.createNewFile();
              }
              
              FileInputStream fin = new FileInputStream(file);   
              int length = fin.available();   
              byte [] buffer = new byte[length];
              fin.read(buffer);    
              res = EncodingUtils.getString(buffer, "UTF-8");    
              
              fin.close();   
              
         }catch(Exception e){ 
              e.printStackTrace(); 
         }   
         return res;   
    }
	
	/**
	 * 利用应用内部存储读取和存储
	 * 
	 * @param context
	 * @param data
	 */
	public static void saveToData(Context context, ArrayList<LostOrder> data,
			String filename) {
		try {
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Serializes the whole list as one object graph; every LostOrder must be Serializable,
			// or writeObject throws and the error is only printed.
			oos.writeObject(data);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 利用应用内部存储读取和存储
	 * 
	 * @param context
	 */
	@SuppressWarnings({ "resource", "unchecked" })
	public static ArrayList<LostOrder> loadFromData(Context context,
			String filename) {
		ArrayList<LostOrder> result = new ArrayList<LostOrder>();
		try {
			FileInputStream fis = context.openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Any failure, including a missing file or a stream that does not hold an ArrayList,
			// leaves result as the empty list and is not logged.
			result = (ArrayList<LostOrder>) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 利用【/fnsdk/...dat】读取和存储
	 * 
	 * @param context
	 * @param result
	 */
	public static void saveToSDcard(Context context,
			ArrayList<LostOrder> result, String path) {
		try {
			File sd = new File(Environment.getExternalStorageDirectory() + "/fnsdk/");
			if(!sd.exists()) {
				sd.mkdirs();
			}
			File datFile = new File(sd, path);
			if (!datFile.exists()) {
				datFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(datFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(result);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 利用【/fnsdk/...dat】读取和存储
	 * 
	 * @param context
	 */
	@SuppressWarnings({ "resource", "unchecked" })
	public static ArrayList<LostOrder> loadFromSDcard(Context context,
			String path) {
		ArrayList<LostOrder> result = new ArrayList<LostOrder>();
		try {
			File sdCardRoot = Environment.getExternalStorageDirectory();
			File sd = new File(sdCardRoot + "/fnsdk/");
			if(!sd.exists()) {
				sd.mkdirs();
			}
			File datFile = new File(sd, path);
			// Unlike readFileSdcardFile, this does not create a missing file; the empty list is
			// returned directly.
			if(!datFile.exists()) {
				return result;
			}
			FileInputStream fis = new FileInputStream(datFile);
			try {
				// Reads through the filtered stream, so a class outside the allowed set raises
				// InvalidClassException, which is caught below, and the caller gets an empty list.
				ObjectInputStream ois = openOrderStream(fis);
				result = (ArrayList<LostOrder>) ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wraps the input so that resolveClass, called for each class description the stream meets
	 * before that class is loaded, rejects any name isOrderClass refuses.
	 */
	private static ObjectInputStream openOrderStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isOrderClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in order data");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Accepts a serialized class name after peeling off array prefixes and the L...; wrapper. For
	 * example, "[Ljava.lang.String;" becomes "java.lang.String" and passes, "[I" shrinks to "I"
	 * and passes as a one-letter primitive code, and "java.lang.reflect.Method" fails because
	 * another dot follows "java.lang.".
	 */
	private static boolean isOrderClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		String order = LostOrder.class.getName();
		// Apart from primitives and direct java.lang classes, only ArrayList, LostOrder and
		// classes nested in LostOrder (names with a $ after it) are allowed.
		if (n.equals(ArrayList.class.getName()) || n.equals(order) || n.startsWith(order + "$")) {
			return true;
		}
		return n.startsWith("java.lang.") && n.indexOf('.', "java.lang.".length()) < 0;
	}
}
