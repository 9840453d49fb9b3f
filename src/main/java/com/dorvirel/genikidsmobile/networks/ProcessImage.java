/*
 * Runs one image job in the background: it either downloads a file from a URL into an images
 * folder on external storage, or uploads a local image as multipart form data. doInBackground
 * picks the job from its first argument. An upload reads the image's EXIF orientation, rotates the
 * bitmap to match, re-encodes it as PNG, and writes it after a multipart header. It then parses
 * the server's XML reply with getData into a FileDataList to decide success. onPostExecute passes
 * an upload's result to the context, which must implement AsyncContinuable, while a download
 * reports nothing back. The static msg and uploadedFile are shared by all instances.
 */
package com.dorvirel.genikidsmobile.networks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dorvirel.genikidsmobile.BitmapEditor;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.data.FileDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.Constant;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This uploads images and download images (if needed)
 */

public class ProcessImage extends AsyncTask<String, Void, Void> {

	/**
	 * Same boundary in the Content-Type header and the delimiters; endStr closes the body with
	 * "--" after the boundary.
	 */
	private String boundary = "*************";
	private String endStr = "\r\n--" + boundary + "--\r\n\r\n";
	private String sendline = "\r\n--" + boundary + "\r\n";

	public static String msg = "";
	public static String uploadedFile = "";
	private String state;
	private String type;		// photo or sign
	private Context context = null;
	/**
	 * Carries the upload result from doInBackground to onPostExecute.
	 */
	private boolean flag = false;
	private FileDataList fdList;

	public ProcessImage(Context _context, FileDataList _data)
	{
		fdList = _data;
		context = _context;
	}

	/**
	 * For ("photo", "a.jpg", "image/jpeg") this yields a Content-Disposition line naming field
	 * photo and file a.jpg, then "Content-Type: image/jpeg;"; the caller adds the blank line that
	 * ends the part headers.
	 */
	private String setImage(String iname, String image, String type) {
		String data = "";
		data += "Content-Disposition: form-data; name=\"";
		data += iname;
		data += "\"; filename=\""; 
		data += image;
		data += "\"\r\n";
		data += "Content-Type: ";
		data += type + ";";
		return data;
	}

	// ////////////////////////////////////////////////// //
	// / UPLOAD FILE
	// ////////////////////////////////////////////////
	public boolean UploadFile(String fName, String path, String urlStr, String fieldName) {
		try {
			URL url = new URL(urlStr);
			URLConnection con = url.openConnection();
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// The content type is guessed from the file name's extension, while the bytes sent are
			// always PNG.
			FileNameMap fileNameMap = URLConnection.getFileNameMap();
			String contentType = fileNameMap.getContentTypeFor(fName);
			URLConnection.setFileNameMap(fileNameMap);

			con.setDoOutput(true);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			StringBuffer pd = new StringBuffer();
			pd.append(sendline);
			pd.append(setImage(fieldName, fName, contentType));
			pd.append("\r\n\r\n");

			ds.writeBytes(pd.toString());

			String photoUri1 =Constant.PATH+"/"+fName;
			int ori = getExifOrientation(photoUri1);
			ori = getAngleOfOrientation(ori);
			Bitmap b = new BitmapEditor().getBitmap(context, Constant.PATH+"/"+fName);
			// Rotates clockwise by the EXIF angle, for example 90 degrees for
			// ORIENTATION_ROTATE_90, so the uploaded pixels are upright.
			if(ori>0)
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(ori);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
			    		 b.getHeight(), matrix, true);
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect on the output.
			b.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapdata = bos.toByteArray();
			ByteArrayInputStream fileInputStream = new ByteArrayInputStream(bitmapdata);

			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			int maxBufferSize = 1024;

			bytesAvailable = fileInputStream.available();
			// The limit applies to the encoded PNG, 2 MB = 2,097,152 bytes; a larger image sets
			// msg and returns false without sending its bytes.
			if (bytesAvailable < 1024 * 1024 * 2) {
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];

				// read file and write it into form...
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				// Copies in chunks of up to 1024 bytes; 2500 bytes go as 1024, 1024 and 452, and
				// then a zero-length read returns 0 and ends the loop.
				while (bytesRead > 0) {
					DataOutputStream dataWrite = new DataOutputStream(con.getOutputStream());
					dataWrite.write(buffer, 0, bufferSize);

					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				ds.writeBytes(endStr);

				fileInputStream.close();
				ds.flush();
				ds.close();

				// Reply lines are joined without newlines before parsing.
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String line = null;
				String total = "";
				while ((line = rd.readLine()) != null) {
					total += line;

					Log.d("1", line);
				}
				
				fdList = getData(total);

				if( fdList.size() == 0 ) {
					TextLog.o("file list size is 0");
					return false;
				}
				
				// Set as soon as a reply has parsed, before success is checked.
				uploadedFile = fName;
				
				// Success only when the first entry's file name contains fName; otherwise any
				// server error text is logged and false is returned.
				if( fdList.get(0).getFilename().contains(fName) ) {
					return true;
				}
				else {
					if( fdList.get(0).getError().length()>0 ) {
						TextLog.o("error in processimage: " + fdList.get(0).getError());
						return false;
					}
				}
				return false;

			} else {
				msg = "이미지 용량이 2MB를 초과하였습니다. 에러코드: 413001";
				return false;
			}

		} catch (MalformedURLException mae) {
			mae.printStackTrace();
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

	}

	/**
	 * Only the three rotation constants map to an angle; every other value, including -1 from a
	 * failed read, gives 0 and no rotation.
	 */
	private int getAngleOfOrientation(int ori) {
		int ret=0;
		switch (ori) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			ret=90;
			 break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			ret=180;
			 break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			ret=270;
			 break;
		default:
			break;
		}
		 
		
		return ret;
		
	}

	/**
	 * Returns -1 when the file cannot be read and ORIENTATION_NORMAL when the tag is absent.
	 */
	private int getExifOrientation(String mImagePath) {
		int orientation=-1;
		try {
			ExifInterface exif = new ExifInterface(mImagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("adfasfdasf orientation "+orientation);
		return orientation;
	}

	/**
	 * Deletes any existing file, buffers the whole body in memory, then writes it out; returns
	 * true only if all steps finished without an exception.
	 */
	public boolean DownloadFile(String url, File outputFile) {
		boolean flag = false;
		try {
			if (outputFile.exists()) {
				outputFile.delete();
			}
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			// The length is used only to presize the buffer; the body is read from a separate
			// stream opened with openStream.
			int contentLength = conn.getContentLength();

			DataInputStream stream = new DataInputStream(u.openStream());

			// a response without a length (chunked, -1) is read to its end
			ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(contentLength, 0));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = stream.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			stream.close();

			DataOutputStream fos = new DataOutputStream(new FileOutputStream(
					outputFile));
			fos.write(bos.toByteArray());
			fos.flush();
			fos.close();

			flag = true;
		} catch (FileNotFoundException e) {
			Log.d("1", "fielnotfoundexception " + e.toString());
		} catch (IOException e) {
			Log.d("1", "ioexception " + e.toString());

		}
		return flag;
	}

	@Override
	protected Void doInBackground(String... arg) {

		try {
			System.out.println(arg.toString());
			state = arg[0];
			// Download arguments: arg[1] is the URL and arg[2] the file name; the log loop reads
			// three entries.
			if (arg[0].equals("down")) {
				for (int i = 0; i < 3; i++) {
					TextLog.o ("arg: " + arg[i]);
				}
				String PATH = Environment.getExternalStorageDirectory()+"/genitoktok/images/";
				File file = new File(PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				File outputFile = new File(file, arg[2]); // file name

				if (DownloadFile(arg[1], outputFile)) {
					TextLog.o ("image download success");
				} else {
					TextLog.o ("image download fail");
				}

			} else if (arg[0].equals("upload")) {

				TextLog.o ("image upload go");
				
				// Upload arguments: arg[1] URL, arg[2] file name, arg[3] path, arg[4] form field
				// name.
				type = arg[4]; // signature.  photo

				flag = UploadFile(arg[2], arg[3], arg[1], arg[4]);
				
			}
		} catch (Exception e) {
			// Any exception, such as too few arguments, is only logged, and flag keeps its last
			// value.
			TextLog.o ("download or upload error! " + e.getMessage());
		}

		return null;
	}

	@Override
    protected void onPostExecute (Void unused) {
		// state was set in doInBackground, so onPostExecute relies on that having run first.
		if(state.equals("upload"))
		{
			if (flag) {
				TextLog.o ("image upload success");
			} else {
				TextLog.o ("image upload fail");
			}	
			
			((AsyncContinuable)context).uploadResult(flag);
		}else if(state.equals("down"))
		{
		}
	}

	/**
	 * Same SAX pattern as the upload reply: parse errors are swallowed, and the handler's list is
	 * returned as collected.
	 */
	private FileDataList getData(String XML) {
		FileDataXMLHandler myXMLHandler = null;
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			myXMLHandler = new FileDataXMLHandler();
			xr.setContentHandler(myXMLHandler);
			
		   	ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
		   	InputSource in = new InputSource(is);
    		xr.parse(in);
		}
		catch (Exception e)
		{
			
		}
		
		return myXMLHandler.getList();
	}

}
