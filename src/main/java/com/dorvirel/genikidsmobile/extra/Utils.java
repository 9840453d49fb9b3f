/*
 * Static helpers for images and files: fetching a bitmap or drawable from a URL, copying a file
 * byte for byte, choosing an unused file name under SelectChild.PATH, saving a BitmapDrawable
 * there as JPEG, and reading an image file's width or height without decoding its pixels.
 * downloadBitmap, copyFile, saveBitmap and the two size readers catch their checked exceptions and
 * report failure as null, false or 0, while getDrawable lets them reach the caller.
 */
package com.dorvirel.genikidsmobile.extra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.main.SelectChild;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Utils {

	public static Bitmap downloadBitmap(String urlname, String filename, int resize){
		Bitmap Result = null;

		try {
			// Only filename is URL-encoded as UTF-8, so urlname must already end with its
			// separator; for example "a b.jpg" becomes "a+b.jpg".
			String url = urlname + URLEncoder.encode(filename,"UTF-8");
			URL aURL = new URL(url);

			BitmapFactory.Options options=new BitmapFactory.Options();
			// Downsamples while decoding: a resize of 2 halves width and height, giving a quarter
			// of the pixels, and values of 1 or less decode at full size.
			options.inSampleSize = resize;
			Result = BitmapFactory.decodeStream(aURL.openStream(), null, options);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when the URL is bad, the stream fails, or the data cannot be decoded as an image.
		return Result;
	}

	public static Drawable getDrawable(String url, String name) throws MalformedURLException, IOException {
		InputStream is = (InputStream) new URL(url).getContent();
		return Drawable.createFromStream(is, name);
	}

	/**
	 * Returns true only after every byte is written and both streams are closed; a null or missing
	 * source returns false and leaves save_file untouched, while an existing save_file is
	 * truncated and overwritten.
	 */
	public static boolean copyFile(File file, String save_file) {
		boolean result = false;

		if(file != null && file.exists()) {
			final int bufferSize = 1024;

			try {
				// 읽고 쓰기 위한 스트림 생성
				FileInputStream fis = new FileInputStream(file);
				FileOutputStream newfos = new FileOutputStream(save_file);
				int readcount = 0;
				byte[] buffer = new byte[bufferSize];
				// 파일 복사
				while ( (readcount = fis.read(buffer,0,bufferSize)) != -1) {
					newfos.write(buffer,0,readcount);
				}
				newfos.close();    
				fis.close();
				result = true;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	////////////////////////////////////////////////////////////////////////////////
	// renameFile
	//
	// description
	// 	SelectChild.PATH 에 아직 없는 임의의 파일 이름을 만드는 함수.
	//
	// parameter
	// 	path : 경로 (사용하지 않음)
	//	fName: 확장자를 가져올 파일이름
	//
	// return
	//	String : 새 파일 이름, 499번 안에 찾지 못하면 "tmp"
	////////////////////////////////////////////////////////////////////////////////
	public static String renameFile(String path, String fName) {
		String fileName = "tmp";
		// The extension keeps its dot, so "photo.png" gives ".png"; a name with no dot makes
		// substring throw.
		String ext = fName.substring(fName.lastIndexOf("."), fName.length());  

		int j = 1;
		while(true){
			// rand runs from 1 to 10000, so a name looks like the TTCID followed by "s42.png".
			int rand = (int) (Math.random() * 10000 +1);
			fileName = MainActivity.loginData.getTTCID() + "s" + rand + ext;
			File newFile = new File(SelectChild.PATH + "/", fileName);
			if (!newFile.exists()) {
				break;
			}
			else if (++j >= 500) {
				fileName = "tmp";
				break;
			}
		}
		Log.d("1", "filename: "+ fileName);
		return fileName;
	}


	public static boolean saveBitmap(BitmapDrawable bt, String imagename) {
		Bitmap bit = bt.getBitmap();
		boolean result = false;

		// Any existing file with this name is deleted first, and the bitmap is written at JPEG
		// quality 100.
		File copyFile = new File(SelectChild.PATH, imagename);
		OutputStream out = null;
		try {
			if(copyFile.exists()){
				copyFile.delete();
			}
			copyFile.createNewFile(); 
			//파일 복사를 위한 스트림 생성
			out = new FileOutputStream(copyFile);  

			//비트맵을 JPEG로 압축 후 파일로 복사
			bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
			result = true; //비트맵에 대한 파일 저장 시도가 성공
		} catch(Exception error) {
			error.printStackTrace();
		} finally { //try/catch/finally 블록에서 항상 발생하는 부분
			if(out != null) //사용한 스트림 자원 해제
			{
				try {
					out.close();
				} catch (IOException exception) {
					exception.printStackTrace();
					// A failed close turns an earlier true into false, so a file that may not be
					// fully flushed counts as a failure.
					result = false;
				}
			}
		}
		return result; //비트맵을 파일로 성공적으로 저장한 경우에 대한 결과 부분
	}

	public static int getBitmapOfWidth( String fileName ){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image header is read and no pixel memory is allocated; on a decode error
			// Android sets outWidth to -1, so 0 comes only from an exception.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);

			return options.outWidth;
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Reads the height the same way getBitmapOfWidth reads the width.
	 */
	public static int getBitmapOfHeight( String fileName ){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);

			return options.outHeight;
		} catch(Exception e) {
			return 0;
		}
	}

}
