/*
 * Static helpers for the file system: creating files and folders on demand, reading and writing
 * text, copying from assets, streams or whole trees, recursive delete, moves that merge folders,
 * MD5 hashing, size measuring and formatting, and splitting names from extensions. Several String
 * overloads reject empty paths and forward to the File overload. Writers flush and sync the
 * descriptor before closing. Failures are either printed, returned as false or null, or rethrown.
 * LogUtils builds its log writes on createFileAlways, rename and copyStream from here, so changes
 * to those three also change logging.
 */
package com.example.guoweionoff.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件操作的辅助类
 */

@SuppressWarnings({ "resource" })
public class FileUtils {
	// Comma-separated extensions without leading dots, unlike MP4 and ZIP below, which carry the
	// dot.
	public static final String AUDIO_FILTER = "mp3,flac,ape,wav,wma,aac,ra,rma,mod";//音频格式
	public static final String VIDEO_FILTER = "mp4,avi,rmvb,mpg,flv,wmv,mov,mkv,rm,vob,mpe,asf,mpeg,m2p";//视频格式
	public static final String IMAGE_FILTER = "png,jpg,jpeg,gif"; //图片格式
	public static final String TXT_FILTER = "txt"; //文本格式

	// Suffix that LogUtils appends to a log path to build its scratch file before that file is
	// renamed over the log.
	public static final String TEMP_EXT_NAME = ".temp";
	public static final String MP4 = ".mp4";
	// Includes the dot, so isZIPFile prefixes a dot to the extracted extension before comparing.
	public static final String ZIP = ".zip";
	
	// Platform line separator, with a newline as fallback; LogUtils uses it to frame entries and
	// stack traces.
	public static String lineSeparator = System.getProperty("line.separator", "\n");

	/**
	 * 创建一个文件。如果不存在则创建，如果存在就直接返回。
	 * @return 返回文件
	 * @throws FileNotFoundException
	 */
	public static File createFileAlways(String filePath) throws FileNotFoundException {
		return createFileAlways(new File(filePath));
	}
	
	/**
	 * 创建一个文件。如果不存在则创建，如果存在就直接返回。
	 * @return 返回文件
	 * @throws FileNotFoundException
	 */
	public static File createFileAlways(File file) throws FileNotFoundException {
		// Missing parent folders are created first so createNewFile can succeed; any failure is
		// rethrown as FileNotFoundException carrying the path.
		if (!file.exists()) {
			try {
				createDirectoryAlways(file.getParentFile());
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				throw new FileNotFoundException("创建/查找文件错误：" + file.toString());
			}
		}
		return file;
	}
	
	/**
	 * 创建一个文件夹,如果不存在则创建，否则不创建
	 * @throws FileNotFoundException
	 */
	public static File createDirectoryAlways(String dirPath) throws FileNotFoundException {
		return createDirectoryAlways(new File(dirPath));
	}
	
	/**
	 * 创建一个文件夹,如果不存在则创建，否则不创建
	 * @throws FileNotFoundException
	 */
	public static File createDirectoryAlways(File file) throws FileNotFoundException {
		if (!file.exists()) {
			try {
				// mkdirs creates the folder together with every missing ancestor.
				file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
				throw new FileNotFoundException("创建/查找文件夹错误：" + file.toString());
			}
		}
		return file;
	}
	
	/**
	 * 能否读取检查并读取文件
	 * @param path
	 * @return 能否读取该文件
	 */
	public static boolean checkFile(String path){
		if(TextUtils.isEmpty(path))
			return false;
		return checkFile(new File(path));
	}
	
	/**
	 * 能否读取检查并读取文件
	 * @param file
	 * @return 能否读取该文件
	 */
	public static boolean checkFile(File file){
		// Requires write permission as well as read, so a read-only file reports false.
		return file.exists() && file.canRead() && file.canWrite();
	}
	
	/**
	 * 检查文件是否存在，且不为空文件
	 * @param filePath
	 * @return 能否读取该文件
	 */
	public static boolean exists(String filePath){
		if(TextUtils.isEmpty(filePath))
			return false;
		return exists(new File(filePath));
	}
	
	/**
	 * 检查文件是否存在，且不为空文件
	 * @param file
	 * @return 能否读取该文件
	 */
	public static boolean exists(File file){
		// Side effect: an existing zero-length file is deleted and treated as absent; rename
		// relies on this both for its source check and for its return value.
		if(file.exists()){
			if(file.length() != 0){
				return true;
			}else{
				file.delete();
			}
		}
		return false;
	}
	
	/**
	 * copy assets文件到指定目录
	 * @param assetManager
	 * @param fileName 文件名
	 * @param targetFilePath 目标路径
	 * @param cover 文件存在时是否覆盖
	 * @throws IOException
	 */
	public static void copyAssetsFile(AssetManager assetManager, String fileName, String targetFilePath, boolean cover) throws IOException{
		InputStream inputStream;
		inputStream = assetManager.open(fileName);
		// The asset stream is opened and closed here; copyFile only reads from it.
		try {
			copyFile(inputStream, targetFilePath, cover);
		} finally {
			inputStream.close();
		}
	}
	
	private static void copyFile(InputStream inputStream, String desFile, boolean cover) throws IOException {
		File file = new File(desFile);
		
		// With cover false, an existing target is left untouched and nothing is read from the
		// stream; otherwise the target is deleted and rewritten.
		if (file.exists()) {
			if (!cover)
				return;
			file.delete();
		} else
			createDirectoryAlways(file.getParentFile());

		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			byte[] bytes = new byte[1024];
			int len;
			while ((len = inputStream.read(bytes)) > 0) {
				fileOutputStream.write(bytes, 0, len);
			}
			fileOutputStream.flush();
			// sync pushes the written bytes to the storage device before the stream is closed.
			fileOutputStream.getFD().sync();
		} finally {
			fileOutputStream.close();
		}
	}
	 
	public static String readString(String filePath){
		File file = new File(filePath);
		// A missing file gives null, and so does any IOException while reading.
		if(!file.exists())
			return null;
		
		FileInputStream fileInputStream = null;
		try{
			fileInputStream = new FileInputStream(file);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			byte[] bytes = new byte[1024];
			int len;
			while ((len = fileInputStream.read(bytes)) > 0)
				outputStream.write(bytes, 0, len);
			
			// Bytes are decoded with the platform default charset; readStringByCode is the variant
			// that picks a charset from the file's leading bytes.
			String result = outputStream.toString();
			fileInputStream.close();
			outputStream.close();
			
			return result;
		}catch(IOException e){
			e.printStackTrace();
			try {
				if(fileInputStream!=null)
					fileInputStream.close();
			} catch (IOException e1) {
			}
		}
		return null;
	}
	
	//按照编码读取
    public static String readStringByCode(String filePath){ 
		File file = new File(filePath);
		if(!file.exists())
			return null;
		
		String temp;
    	
        StringBuffer text = new StringBuffer();
        InputStream in=null;
        InputStreamReader inputStreamReader=null;
        BufferedReader read=null;
        try{
        	// The charset name comes from the file's first bytes; an unsupported name makes the
        	// reader constructor throw, and the method then returns the empty text built so far.
        	String code = resolveCode(filePath);
        	in   =   new FileInputStream(file);   
        	inputStreamReader = new InputStreamReader(in,code);
            read  =   new BufferedReader(inputStreamReader);
	        // readLine strips line terminators, so the lines are joined with no separator between
	        // them.
	        while ((temp = read.readLine()) != null)
	           text.append(temp);
	        read.close();
	        inputStreamReader.close();
	        in.close();
	        return text.toString();
        } catch (Exception e) {
	    	   e.printStackTrace();
		       try {
		    	if(read!=null)
		    	   read.close();
		    	if(inputStreamReader!=null)
		       	   inputStreamReader.close();
		        if(in!=null)
		           in.close();
			   } catch (Exception e1) {
				}
        }
        // Reached only after an exception; returns whatever lines were appended before it,
        // possibly an empty string.
        return text.toString();
    }

    // 判断文件的编码格式  
    public static String resolveCode(String path) {
    	InputStream inputStream = null;
        // Default when no pattern below matches or when opening or reading the file fails.
        String code = "gb2312";
    	try {
	    	inputStream = new FileInputStream(path); 
	        byte[] head = new byte[3]; 
	        // Reads up to three bytes; with a shorter file the remaining slots stay zero, so the
	        // checks fall through to the default.
	        inputStream.read(head); 
	         
	        // Patterns are tested in order; the two-byte checks come first, so a three-byte
	        // pattern is considered only when both fail.
	        if (head[0] == -1 && head[1] == -2)  code = "UTF-16"; 
	        else if (head[0] == -2 && head[1] == -1)  code = "Unicode"; 
	        else if(head[0] == -17 && head[1] == -69 && head[2] == -65)  code = "UTF-8"; 
	        else if (head[0] == (byte)0xe5 && head[1] == (byte)0x8d && head[2] == (byte)0x95) code = "UTF-8"; 
	         inputStream.close(); 
		} catch (Exception e) {
       	   e.printStackTrace();
	       try {
	        if(inputStream!=null)
	    	   inputStream.close();
		   } catch (Exception e1) {
			}
        }
    	return code; 
    } 
    
	public static boolean writeString(String filePath, String text){
		FileOutputStream fileOutputStream = null;
		try {
			// Null is written as an empty file, and an existing file is truncated before writing.
			if (text == null)
				text = "";
			fileOutputStream = new FileOutputStream(filePath);
			// Encoded with the platform default charset, the same one readString uses for
			// decoding.
			fileOutputStream.write(text.getBytes());
			fileOutputStream.flush();
			fileOutputStream.getFD().sync();
			fileOutputStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(fileOutputStream!=null)
					fileOutputStream.close();
			} catch (IOException e1) {
			}
		}
		// Reached after any failure, such as a missing parent folder, which this method does not
		// create.
		return false;
	}

	public static void deleteFile(String filePath) {
		if(!TextUtils.isEmpty(filePath)){
			deleteFile(new File(filePath), true);}
	}

	
	public static void deleteFile(String filePath, boolean delete) {
		if(!TextUtils.isEmpty(filePath)){
			deleteFile(new File(filePath), delete);}
	}
	public static void deleteFile(File file) {
		deleteFile(file, true);
	}

	// Children are always deleted recursively; the delete flag only decides whether the given file
	// or folder itself is removed, so false empties a folder but keeps it.
	public static void deleteFile(File file, boolean delete) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File fileItem : files) {
						deleteFile(fileItem, true);
					}
				}
			}
			if (delete) {		
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.appLog2File("删除文件错误："+file.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * 获取单文件的MD5值
	 * @return 文件md5
	 */
	public static String getFileMD5(File file) {
		String result = null;
		byte[] buffer = new byte[1024];
		// Folders and missing paths give null.
		if (file.isFile() ) {
			MessageDigest mDigest = null;
			FileInputStream inputStream = null;
			try {
				mDigest = MessageDigest.getInstance("MD5");
				inputStream = new FileInputStream(file);
				int len;
				while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
					mDigest.update(buffer, 0, len);
				}
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(inputStream!=null)
						inputStream.close();
				} catch (IOException e1) {
				}
				// Any read or digest failure gives null.
				return result;
			}
			// The digest is read as a positive number and printed in hex, so leading zero digits
			// are not kept and the string can be shorter than 32 characters.
			BigInteger bigInt = new BigInteger(1, mDigest.digest());
			result = bigInt.toString(16);
		}
		return result;
	}
	
	/**
	 * 获取目录的MD5
	 * @param file   目录
	 * @param listChild   是否遍历子目录
	 * @return   Map<String,String>  包含 path MD5对 
	 */
	public static Map<String, String> getDirMD5(File file, boolean listChild) {
		// A path that is not a folder gives null rather than an empty map.
		if (!file.isDirectory()) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		String md5;
		File files[] = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			// With listChild false, a subfolder goes to getFileMD5, which returns null for it, so
			// it is left out; map keys are the child paths as built from the given folder.
			if (f.isDirectory() && listChild) {
				map.putAll(getDirMD5(f, listChild));
			} else {
				md5 = getFileMD5(f);
				if (md5 != null) {
					map.put(f.getPath(), md5);
				}
			}
		}
		return map;
	}
	
	/**
	 * 文件类型判断，始终返回0
	 */
	public static int getType(String file){
	    return 0;
	}

	/**
	 * 获得扩展名
	 */
	public static String getExtName(String path, char spl) {
		// Example with '.': "a.txt" gives "txt"; "a." (separator at the end), ".bashrc" (separator
		// at index 0) and a path with no separator all give a single space.
		int i = path.lastIndexOf(spl);
		int leg = path.length();
		return i > 0 ? (i + 1 == leg ? " " : path.substring(i + 1, path.length())) : " ";
	}
	
	/**
	 * 获得去掉扩展名的文件名
	 */
	public static String getName(String path, char spl) {
		// Example with '.': "a.txt" gives "a"; a separator at index 0, a separator at the end, or
		// no separator returns the path unchanged.
		int i = path.lastIndexOf(spl);
		int leg = path.length();
		return i > 0 ? (i + 1 == leg ? path : path.substring(0, i)) : path;
	}
	
	/**
	 * 文件重命名
	 * 
	 * @param origin
	 * @param newName
	 * @return 返回是否改名完成
	 */
	public static boolean rename(String origin, String newName, boolean coverExist) {
		File f = new File(origin);
		File newFile = new File(newName);

		return rename(f, newFile, coverExist);
	}
	
	/**
	 * 文件重命名
	 * 
	 * @param originFile
	 * @param newFile
	 * @return 返回是否改名完成
	 */
	public static boolean rename(File originFile, File newFile, boolean coverExist) {
		try {

			// A missing or zero-length source fails here, and exists also deletes a zero-length
			// one.
			if (!exists(originFile)) {
				return false;
			}
			String origin = originFile.getAbsolutePath();
			String newName = newFile.getAbsolutePath();
			// The same absolute path counts as done without touching the disk.
			if (TextUtils.equals(origin, newName)) {
				return true;
			}
			boolean originIsDir = originFile.isDirectory();
			// 若已存在同名文件.则删除已存在文件
			if (newFile.exists()) {
				boolean targetIsDir = newFile.isDirectory();
				if (originIsDir != targetIsDir) {
					LogUtils.appLog2File("(是否是目录)源文件：" + originIsDir + ",目标文件：" + targetIsDir);
					return false;
				}

				// Folders merge: an existing target folder is kept, and each child is moved into
				// it by the recursion below.
				if (originIsDir) { // 若是文件夹就保留并向下继续移动
				} else {
					if (coverExist) {
						deleteFile(newFile);
					} else {
						return false;
					}
				}
			}

			if (originIsDir) {// 为文件夹
				createDirectoryAlways(newFile);
				String[] childFiles = originFile.list();

				if (childFiles != null) {
					for (String fileItem : childFiles) {
						// Each child is moved under the same cover rule and its result is ignored;
						// the source folder itself stays in place after its children move.
						rename(origin + File.separator + fileItem, newName + File.separator + fileItem, coverExist);
					}
				}
			} else {
				createDirectoryAlways(newFile.getParentFile());
				// The result of renameTo is not checked; success is judged by the final exists
				// call.
				originFile.renameTo(newFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Success means the target now exists with nonzero length; exists deletes it if it is
		// empty.
		return exists(newFile.getPath());
	}

	/**
	 * 流拷贝：源文件 -> 目标文件 
	 */
	public static void copyStream(FileInputStream oldfile, FileOutputStream newfile) 
	{ 
		// Copies until read returns 0 or less; neither stream is flushed or closed here, so the
		// caller owns both, and an IOException is printed and swallowed, leaving a partial copy.
		byte[] bytes = new byte[1024];
		int len; 
		try {
			while((len = oldfile.read(bytes)) > 0)
			{
				newfile.write(bytes, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 获取单文件的MD5值
	 * @return 文件md5
	 */
	public static String getFileMD5(String apkPath) {
		// An empty path gives an empty string, while the File overload gives null on failure.
		if(TextUtils.isEmpty(apkPath))
			return "";
		return getFileMD5(new File(apkPath));
	}

	/**
	 * 获取文件夹或文件的共有多少字节，如果是个文件则返回文件字节大小，如果是文件夹返回文件夹中所有文件的字节大小
	 * @param filePath
	 * @return -1文件不存在
	 */
	public static long getLength(String filePath) {
		if(TextUtils.isEmpty(filePath))
			return -1;
		return getLength(new File(filePath));
	}

	/**
	 * 获取一个文件的大小
	 * @param file
	 * @return -1文件不存在
	 */
	private static long getLength(File file) {
		// Example: a folder holding files of 10 and 20 bytes gives 30; a missing path gives -1; a
		// folder whose listing returns null gives 0.
		long size = 0;
		if (file.exists()) {
			if(file.isDirectory()) {
				File[] files = file.listFiles();
				if(files == null)
					return size;
				
				for (File f : files)
					size += getLength(f);
			} else
				size += file.length();
		} else
			size = -1;
		return size;
	}

	
	/**
	 * 判断是否是压缩文件
	 * 
	 * @param resName
	 * @return
	 */
	public static boolean isZIPFile(String resName) {
		// Example: "A.ZIP" lowercases to "zip" and matches ".zip"; a name with no extension yields
		// " " and never matches.
		String ext = FileUtils.getExtName(resName, '.').toLowerCase();
		return ZIP.equals("." + ext);
	}
	
	/**
	 * 将字节换算为B,KB,MB或GB等替换
	 * @param size  字节总个数
	 * @return  带单位的大小字符串
	 */
	public static String getSizeString(long size) {
		String ret = "";
		int index = 0;
		// Scaled by 100 so that two decimal places survive the integer divisions.
		size *= 100;

		// Example: 1536 becomes 153600, one division gives 150 with index 1, so the result is
		// "1.5KB"; a value that needs more than three divisions gets the ∞ suffix.
		while (size >= 1024 * 100) {
			size /= 1024;
			index++;
		}

		ret += size / 100f;
		switch (index) {
		case 0:
			ret += "B";
			break;
		case 1:
			ret += "KB";
			break;
		case 2:
			ret += "MB";
			break;
		case 3:
			ret += "GB";
			break;
		default:
			ret += "∞";
			break;
		}
		return ret;
	}

	/**
	 * 复制文件
	 * @param sourceFile
	 * @param targetFile
	 * @param recovery 是否覆盖重新复制
	 * @return
	 * @throws IOException 
	 */
	public static boolean copyFile(String sourceFile, String targetFile, boolean recovery) throws IOException{
		return copyFile(new File(sourceFile), new File(targetFile), recovery, null);
	}
	
	// Callbacks for copyFile, made per regular file: needCopy before anything is read, then
	// copyLength with the running total and onCopy with each chunk's size; a file whose target
	// already matches reports its full length once, and one refused by needCopy reports nothing.
	public static interface OnCopyListener {
		/**
		 * 是否需要复制的文件
		 * @return true为需要复制的文件，false为该文件已经被复制完成或跳过不进行复制
		 */
		public abstract boolean needCopy(long fileLength, String fileName);
		public abstract void copyLength(long copyLength, long fileLength, File targetFile);
		public abstract void onCopy(long len);
	}
	
	/**
	 * 复制文件
	 * @param sourceFile
	 * @param targetFile
	 * @param onCopyListener
	 * @return
	 * @throws IOException 
	 */
	public static boolean copyFile(String sourceFile, String targetFile, OnCopyListener onCopyListener) throws IOException{
		// Passes recoveryDiff as true, so a target whose length differs is always overwritten.
		return copyFile(new File(sourceFile), new File(targetFile), true, onCopyListener);
	}
	
	/**
	 * 复制文件
	 * @param source
	 * @param target
	 * @param recoveryDiff 是否覆盖重新复制
	 * @param onCopyListener
	 * @return
	 * @throws IOException 
	 */
	public static boolean copyFile(String source, String target, boolean recoveryDiff, OnCopyListener onCopyListener)
			throws IOException {
		if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target))
			return false;

		return copyFile(new File(source), new File(target), recoveryDiff, onCopyListener);
	}
	
	/**
	 * 复制文件或文件夹
	 * @param sourceFile
	 * @param targetFile
	 * @param recoveryDiff 是否覆盖重新复制
	 * @param onCopyListener
	 * @return
	 * @throws IOException
	 */
	public static boolean copyFile(File sourceFile, File targetFile, boolean recoveryDiff, OnCopyListener onCopyListener) throws IOException{
        if(!sourceFile.exists()){ 
        	try {
        		LogUtils.appLog2File("复制文件：文件未找到:"+sourceFile.getAbsolutePath());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            return false; 
        } 
          
        if(!sourceFile.isDirectory()){ 
        	long length = sourceFile.length();
        	// A listener refusing the file makes it count as copied, with no further callbacks.
        	if(onCopyListener != null && !onCopyListener.needCopy(length, sourceFile.getName())){
        		return true;
        	}
        	// Equal length counts as already copied, without comparing content; File.length gives
        	// 0 for a missing target, so an empty source reports success without the target being
        	// created.
        	if (length == targetFile.length()) {
				if (onCopyListener != null) {
					onCopyListener.copyLength(length, length, targetFile);
					onCopyListener.onCopy(length);
				}
				return true;
			}

            if (targetFile.exists()) {
				// With recoveryDiff false, an existing target of different length is kept and
				// reported as fully copied.
				if (!recoveryDiff) {
					if (onCopyListener != null) {
						onCopyListener.copyLength(length, length, targetFile);
						onCopyListener.onCopy(length);
					}
					return true;

				} else
					deleteFile(targetFile);
			}
            
            createDirectoryAlways(targetFile.getParentFile());
            
            // 8 KB buffer; progress is reported once per chunk read.
            byte[] bytes = new byte[8192];
            FileOutputStream newfile = null;
            FileInputStream oldfile = null;
            try{ 
                int len;
                int copyLength = 0;
                oldfile = new FileInputStream(sourceFile);
                newfile = new FileOutputStream(targetFile);
                while ((len = oldfile.read(bytes)) > 0) {
                	newfile.write(bytes, 0, len);
                    if (onCopyListener != null) {
                    	copyLength += len;
                    	onCopyListener.copyLength(copyLength, length, targetFile);
						onCopyListener.onCopy(len);
                    }
                }
                
         		newfile.flush();
         		newfile.getFD().sync();
                oldfile.close();
         		newfile.close();
            }
            catch (IOException e){ 
                // On failure both streams are closed and the exception is rethrown; the partly
                // written target stays on disk.
                if (newfile != null) {
					try {
						newfile.getFD().sync();
						newfile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                }
                if (oldfile != null) {
					try {
						oldfile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                }
                e.printStackTrace();
                throw e;
            } 
        } 
        else{ 
        	createDirectoryAlways(targetFile);
            String[] childFiles = sourceFile.list(); 

			if (childFiles != null) {
				for (String fileItem : childFiles) {
	            	// Recurses into each child; a child that returns false (only a source that has
	            	// vanished does) stops the walk with false, while an IOException propagates to
	            	// the caller.
	            	if (!copyFile(new File(sourceFile, fileItem), new File(targetFile.getAbsolutePath() + File.separator + fileItem), recoveryDiff,
							onCopyListener)) {
	            		return false;
					}
	            } 
			}
        } 
        return true;
    } 

	/**
	 * 返回两个日期文件夹之间的文件夹名称
	 * @param dateStart
	 * @param dateEnd
	 * @param parentPath
	 * @return
	 */
	public static List<String> getFileNameBetween(String dateStart, String dateEnd, String parentPath) {
		List<String> listFileNames = new ArrayList<String>();
		try {
			// Names are compared as strings, ignoring case, so folder names must sort in text
			// order to act as a range; an end that sorts before the start gives an empty list.
			if (dateEnd.compareToIgnoreCase(dateStart) < 0){
				return listFileNames;
			}
			File path = new File(parentPath);
			List<String> files = new ArrayList<String>();
			if (path.exists() && path.isDirectory()) {
				File[] dicFiles = path.listFiles();
				for (File file : dicFiles) {
					if (file.isDirectory()) {
						files.add(file.getName());
					} 
				}
				// Sorting first makes the result ascending; both bounds are inclusive, and plain
				// files are ignored.
				Collections.sort(files);
				for (String temp : files) {
					if (temp.compareToIgnoreCase(dateStart) >= 0 && temp.compareToIgnoreCase(dateEnd) <= 0) {
						listFileNames.add(temp);
					}
				}
			}
		} catch (Exception e) {
			// Any failure returns whatever was collected so far, possibly nothing.
			e.printStackTrace();
		}
		return listFileNames;
	}
}
