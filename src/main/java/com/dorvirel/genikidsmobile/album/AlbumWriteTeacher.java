/*
 * Lets a teacher create an album entry with up to two pictures for one or more chosen children, or
 * edit, prune or delete an existing entry, by talking to the server through form posts and a
 * multipart upload. The intent's type extra sets the mode. In write mode a submit uploads each
 * chosen picture with ProcessImage, then creates one album per child with SendAlbumThread, then
 * attaches every uploaded file to every new album with SendAlbumStudent. In edit mode
 * EditItemThread first loads the album and its pictures; a submit uploads any new pictures, saves
 * the subject with AlbumXMLMaster and attaches the files to the existing album. The steps chain
 * through onPostExecute callbacks into uploadResult and setStudent and share the fields uri,
 * fdList, adList, kids and currentIndex, so each step relies on the one before having filled them.
 * The submit's progress dialog spans the whole chain, and cancelling it or pausing the activity
 * cancels all five task fields.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.BitmapEditor;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AlbumDataList;
import com.dorvirel.genikidsmobile.data.AlbumDataXMLHandler;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.data.FileDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.Constant;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.networks.AsyncContinuable;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.reminder.TeacherReminderSelectKid;
import com.dorvirel.genikidsmobile.talk.TalkScreenFragment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Each background task is kept in its own field so that a later start, the progress dialog's
 * cancel handler and onPause can cancel the previous task before replacing it.
 */
public class AlbumWriteTeacher extends SherlockActivity implements AsyncContinuable {
	/**
	 * Starts equal to type. The delete flows switch it to delete or deleteall, and only a
	 * successful single-picture delete sets it back to edit. AlbumXMLMaster, uploadResult and
	 * setStudent all branch on it.
	 */
	private String 							state;
	/**
	 * Calendar built from the date extra; it is used only to produce date and the title.
	 */
	private Calendar 						month;
	/**
	 * Children chosen in the kid chooser, as [name, id] pairs. It stays null in edit mode, where
	 * the chooser never opens.
	 */
	private String[][] 						kids					= null;
	/**
	 * New pictures for the two slots: index 0 is bodyPic1 and index 1 is bodyPic2. A null entry
	 * means that slot has nothing new to upload.
	 */
	private Uri 							uri[] 					= new Uri[2];
	/**
	 * Upload replies collected by ProcessImage, one per accepted picture. It is recreated on each
	 * submit and read by SendAlbumStudent and by the edit branch of AlbumXMLMaster.
	 */
	private FileDataList					fdList					= null;
	private ProcessImage					procImg					= null;
	private ProgressDialog					prog					= null;
	private SendAlbumThread					saT						= null;
	/**
	 * Subject read on submit and sent by both setAlbum and setAlbumContents; submit rejects
	 * anything longer than 12 characters.
	 */
	private String							subject					= null;
	/**
	 * Target date as year-month-day without zero padding, built in setDateChooser.
	 */
	private String							date					= null;
	/**
	 * Albums created by SendAlbumThread, one entry per child. It is recreated on each submit, and
	 * SendAlbumStudent attaches every uploaded file to each entry.
	 */
	private AlbumDataList					adList					= null;
	private SendAlbumStudent 				saS						= null;
	/**
	 * Shared counter. During uploads it is the next picture slot (0 to 2); after that it is reset
	 * to 0 and reused as the next index into kids while albums are created.
	 */
	private int								currentIndex			= 0;
	private EditItemThread					eiT						= null;
	/**
	 * Album rows loaded in edit mode, one per picture slot. It stays null until EditItemThread
	 * finishes, and onResume uses that to decide whether to reload.
	 */
	private AlbumDataList					adList2					= null;
	/**
	 * Downloaded pictures for the two slots in edit mode; EditItemThread replaces the whole array.
	 */
	private Drawable[]						origImgs				= new Drawable[2];
	private String							type;
	/**
	 * Album key taken from the intent and sent by delete-all; the edit requests read the intent
	 * extra directly.
	 */
	private String							TTASEQ;
	/**
	 * Picture key chosen by a reset button in edit mode and sent by the single-picture delete; it
	 * is cleared once that delete succeeds.
	 */
	private String							TTAISEQ;
	private AlbumXMLMaster					xml						= null;
	/**
	 * Name of the temporary copy made by UploadFile; ProcessImage deletes it from SelectChild.PATH
	 * when it finishes.
	 */
	private String 							willDelete;
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes any progress dialog still showing when the activity leaves the screen; the tasks
		// themselves were already cancelled in onPause.
		if (prog != null)	prog.dismiss();
	}
	
	@Override
	protected void onPause() {
		// Every running task is cancelled and dropped when the activity pauses. That also happens
		// while a picker or the kid chooser is in front, so a submit chain does not outlive
		// leaving the screen.
		if (procImg != null) {
			procImg.cancel(true);
			procImg = null;
		}
		if (saT != null) {
			saT.cancel(true);
			saT = null;
		}
		if (saS != null) {
			saS.cancel(true);
			saS = null;
		}
		if (eiT != null) {
			eiT.cancel(true);
			eiT = null;
		}
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate. At that point init has already set eiT, so the
		// album is not loaded twice.
		super.onResume();
		if (type.equals("edit") && eiT == null && adList2 == null)	setContents();	// the album's load, cancelled in onPause before it finished
	}
	@Override
	public void onDestroy() {
		procImg = null;
		saT = null;
		saS = null;
		eiT = null;
		xml = null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_albumwriteteacher);
	    init();
	}
	
	private void init() {
		// Requires the intent extras type (write or edit), ttaseq and date. state is seeded from
		// type so later flows can change it while type stays fixed.
		type 				= getIntent().getExtras().getString("type");
		state				= type;
		TTASEQ 				= getIntent().getExtras().getString("ttaseq");		
		setDateChooser();
		setButtons();
		setContents();
		
		TextView tv = (TextView) findViewById(R.id.infoTxt);
		// The info text is sized in raw pixels to 2.5% of the screen height stored in
		// SplashScreen.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (SplashScreen.HEIGHT * .025f));
	}
	
	private void setContents() {
		// Write mode starts blank. Edit mode shows a cancellable progress dialog and loads the
		// album named by ttaseq in EditItemThread, whose completion fills the screen.
		if (type.equals("write")) {	//do nothing
		} else if (type.equals("edit")) {
			String ttaseq = getIntent().getExtras().getString("ttaseq");
			prog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
	    	prog.setCancelable(true);
	    	prog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	public void onCancel(DialogInterface dialog) {
	        		prog.dismiss();
	        		if (eiT != null) {
	        			eiT.cancel(true);
	        			eiT = null;
	        		}
	        	}
	    	} );
	    	
	    	// Any load already running is cancelled first, so only one EditItemThread delivers
	    	// results.
	    	if (eiT != null) {
				eiT.cancel(true);
				eiT = null;
			}
	    	eiT = new EditItemThread();
	    	eiT.execute( new String[] { ttaseq, } );
		}
	}
	
	private void setDownloadedImages() {
		// Subject and child name come from the last row. The pictures come from the slots
		// EditItemThread downloaded; a slot whose download failed keeps its empty frame.
		if (adList2 != null && adList2.size() > 0) {
			EditText			et						= (EditText) findViewById(R.id.titleTxt);
			et.setText(adList2.get(adList2.size() - 1).getAlbumSubject());
			TextView			txt1		 			= (TextView) findViewById(R.id.selectKid);
			txt1.setText(adList2.get(adList2.size() - 1).getChildName());
			
			if (origImgs[0] != null) {
				ImageView iv = (ImageView) findViewById(R.id.bodyPic1);
				iv.setBackgroundDrawable(origImgs[0]);
			}
			
			if (origImgs[1] != null) {
				ImageView iv = (ImageView) findViewById(R.id.bodyPic2);
				iv.setBackgroundDrawable(origImgs[1]);
			}
				
		}
	}
	
	private void setButtons() {
		Button				button1		 			= (Button) findViewById(R.id.button1);
    	button1.setOnClickListener(finishListener);
    	
    	Button				button11		 		= (Button) findViewById(R.id.button4);
    	// In write mode this button is hidden, so deleteAllListener only ever runs for a loaded
    	// album.
    	if (type.equals("write"))				button11.setVisibility(View.GONE);
    	else if (type.equals("edit"))			button11.setOnClickListener(deleteAllListener);
    	
    	TextView			txt1		 			= (TextView) findViewById(R.id.selectKid);
    	txt1.setOnClickListener(selectKidListener);
    	
    	// Both reset buttons share one listener, which tells the slots apart by view id; the two
    	// picture views below work the same way.
    	ImageView			bt						= (ImageView) findViewById(R.id.bodyBt1);
    	bt.setOnClickListener(resetButton);
    	
    	ImageView			bt1						= (ImageView) findViewById(R.id.bodyBt2);
    	bt1.setOnClickListener(resetButton);
    	
    	ImageView 			iv						= (ImageView) findViewById(R.id.bodyPic1);
    	iv.setOnClickListener(setImage);
    	
    	ImageView 			iv1						= (ImageView) findViewById(R.id.bodyPic2);
    	iv1.setOnClickListener(setImage);
    	
    	button11 			= (Button) findViewById(R.id.submitBt);
    	button11.setOnClickListener(sendImage);
	}
	
	private OnClickListener 	selectKidListener	= new OnClickListener() {
		public void onClick(View v) {
			// In edit mode the child shown comes from the loaded album and the chooser does not
			// open.
			if (type.equals("edit"))		{/*nothing*/}
			else {
				Intent i = new Intent(v.getContext(), TeacherReminderSelectKid.class);
				i.putExtra("type", "album");
				i.putExtra("date", date);
				// Request code 1; the chosen children come back in onActivityResult.
				startActivityForResult(i, 1);
			}
		}
	};
	
	/**
	 * Request codes: 1 is the kid chooser; 2 and 3 are the picture method chooser for slot 1 and
	 * slot 2; 4 and 5 are the gallery; 6 and 7 the camera; 8 and 9 the theme chooser; 10 and 11
	 * GeniCamera. Codes 4, 6, 8 and 10 fill slot 1, and codes 5, 7, 9 and 11 fill slot 2.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TextLog.o("requ code: " + requestCode);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {									// TeacherReminderSelectKid
				int i;
				// The chooser returns a count plus KidName0, KidID0, KidName1 and so on. A new
				// selection replaces the old one entirely; for example, a count of 2 reads indices
				// 0 and 1.
				int numOfKids = Integer.parseInt(data.getStringExtra("NumberOfKids"));
				kids = new String[numOfKids][2];
				for (i=0;i<numOfKids;++i) {
					kids[i][0] = data.getStringExtra("KidName" + i);
					kids[i][1] = data.getStringExtra("KidID" + i);
				}
				updateScreen();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The chooser's answer is a display string matched against resource strings
					// for gallery, camera or theme.
					String choice = data.getExtras().getString("choice");
					System.out.println(choice);
					if (choice.equals(getString(R.string.album_pics))) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// The picked image comes back as request 4 and goes into slot 1.
						intent.setType("image/*");
						startActivityForResult(intent, 4);
					} else if (choice.equals(getString(R.string.txt20))) {
						
					} else if (choice.equals(getString(R.string.txt17))) {
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 6);
					} else if (choice.equals(getString(R.string.txt19))) {
						// A theme picked here is passed on to GeniCamera through request 8.
						Intent intent = new Intent(this, ThemeChooser.class);
						startActivityForResult(intent, 8);
					}
				}
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String choice = data.getExtras().getString("choice");
					if (choice.equals(getString(R.string.album_pics))) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, 5);
					} else if (choice.equals(getString(R.string.txt20))) {
						
					} else if (choice.equals(getString(R.string.txt17))) {
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 7);
					} else if (choice.equals(getString(R.string.txt19))) {
						Intent intent = new Intent(this, ThemeChooser.class);
						startActivityForResult(intent, 9);
					}
				}
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
			    	System.out.println("not null");
			        try {
			        	// uri is stored before decoding, so if decoding fails the uri stays set
			        	// for upload and the old preview stays on screen; the bitmap is only a
			        	// preview.
			        	uri[0] = data.getData();
			        	BitmapEditor be							= new BitmapEditor();
						Bitmap bitmap							= be.getBitmap(this, uri[0]);
						ImageView iv = (ImageView) findViewById(R.id.bodyPic1);
						iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			        } catch (Exception e) {}
			    }
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
			        try {
			        	uri[1] = data.getData();
			        	BitmapEditor be							= new BitmapEditor();
						Bitmap bitmap							= be.getBitmap(this, uri[1]);
						ImageView iv = (ImageView) findViewById(R.id.bodyPic2);
						iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			        } catch (Exception e) {}
			    }
			}
		} else if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
					// Camera result for slot 1, stored and previewed the same way as a gallery
					// pick.
					uri[0] = data.getData();
					BitmapEditor be							= new BitmapEditor();
					Bitmap bitmap							= be.getBitmap(this, uri[0]);
System.out.println(uri[0]);
					ImageView iv = (ImageView) findViewById(R.id.bodyPic1);
					iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		} else if (requestCode == 7) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
					uri[1] = data.getData();
					BitmapEditor be							= new BitmapEditor();
					Bitmap bitmap							= be.getBitmap(this, uri[1]);
System.out.println(uri[1]);
					ImageView iv = (ImageView) findViewById(R.id.bodyPic2);
					iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		} else if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
			    	// The theme chooser's choice is forwarded to GeniCamera, whose result comes
			    	// back as request 10 with a url extra.
			    	Intent intent = new Intent(this, GeniCamera.class);
			    	intent.putExtra("choice", data.getExtras().getString("choice"));
					startActivityForResult(intent, 10);
				}
			}
		} else if (requestCode == 9) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
			    	Intent intent = new Intent(this, GeniCamera.class);
					intent.putExtra("choice", data.getExtras().getString("choice"));
					startActivityForResult(intent, 11);
				}
			}
		} else if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
			        try {
			        	// GeniCamera returns the picture location as a string extra named url,
			        	// which is parsed into the slot's uri.
			        	uri[0] = Uri.parse(data.getExtras().getString("url"));
			        	BitmapEditor be							= new BitmapEditor();
						Bitmap bitmap							= be.getBitmap(this, uri[0]);
						ImageView iv = (ImageView) findViewById(R.id.bodyPic1);
						iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			        } catch (Exception e) {}
			    }
			}
		} else if (requestCode == 11) {
			if (resultCode == RESULT_OK) {
			    if (data != null) {
			        try {
			        	uri[1] = Uri.parse(data.getExtras().getString("url"));
			        	BitmapEditor be							= new BitmapEditor();
						Bitmap bitmap							= be.getBitmap(this, uri[1]);
						ImageView iv = (ImageView) findViewById(R.id.bodyPic2);
						iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			        } catch (Exception e) {}
			    }
			}
		}
	}
	
	private OnClickListener 	finishListener		= new OnClickListener() {
		public void onClick(View v) {
			AlbumWriteTeacher.this.finish();
		}
	};
	
	private OnClickListener 	setImage			= new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.bodyPic1) {
				// In edit mode a slot that already holds a server image cannot be replaced
				// directly. It must first be deleted with its reset button, which empties
				// getAlbumImage and allows a new pick.
				if (adList2 != null && adList2.get(0).getAlbumImage() != null && !adList2.get(0).getAlbumImage().equals("")) {
					Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg63), Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(AlbumWriteTeacher.this, PicMethodChooser.class);
					startActivityForResult(i, 2);
				}
			} else if (v.getId() == R.id.bodyPic2) {
				if (adList2 != null && adList2.get(1).getAlbumImage() != null && !adList2.get(1).getAlbumImage().equals("")) {
					Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg63), Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(AlbumWriteTeacher.this, PicMethodChooser.class);
					startActivityForResult(i, 3);
				}
			}
		}
	};
	
	private OnClickListener 	resetButton			= new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.bodyBt1) {
				// In edit mode, reset deletes that slot's server picture after confirmation. In
				// write mode it only forgets the local choice and restores the empty frame.
				if (type.equals("edit")) {
					TTAISEQ = adList2.get(0).getTTAISEQ();
					deletePic();
				} else {
					uri[0] = null;
					resetButtonPic(R.id.bodyPic1);
				}
			} else if (v.getId() == R.id.bodyBt2) {
				if (type.equals("edit")) {
					TTAISEQ = adList2.get(1).getTTAISEQ();
					deletePic();
				} else {
					uri[1] = null;
					resetButtonPic(R.id.bodyPic2);
				}
			}
		}
	};
	
	private OnClickListener 	deleteAllListener	= new OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(AlbumWriteTeacher.this) 
		 	.setMessage(getString(R.string.msg79))
		 	.setPositiveButton(getString(R.string.ok), 
		 		new DialogInterface.OnClickListener() { 
		 			public void onClick(DialogInterface dialog, int which) {
		 				// Clears a shared static in TalkScreenFragment before the album is
		 				// removed.
		 				TalkScreenFragment.category = 0;
		 				// This state makes AlbumXMLMaster send delAlbum and makes its
		 				// onPostExecute close the screen on success.
		 				AlbumWriteTeacher.this.state = "deleteall";
		 				prog = ProgressDialog.show(AlbumWriteTeacher.this, "", getString(R.string.msg76), true);
		 		    	prog.setCancelable(true);
		 		    	prog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		 		        	public void onCancel(DialogInterface dialog) {
		 		        		prog.dismiss();
		 		        		if (xml != null) {
		 		        			xml.cancel(true);
		 		        			xml = null;
		 		        		}
		 		        	}
		 		    	} );
		 		    	
		 		    	// Any earlier AlbumXMLMaster is cancelled so that only this request
		 		    	// reports back.
		 		    	if (xml != null) {
			    			xml.cancel(true);
			    			xml = null;
			    		}
		 		    	xml = new AlbumXMLMaster();
			    		xml.execute( new String[] { AlbumWriteTeacher.this.state, } );
		 				}
		 			}
		 		) 
		 	.setNegativeButton(getString(R.string.appCancel), 
		 		new DialogInterface.OnClickListener() {
		 			public void onClick(DialogInterface dialog, int which) { }
		 		}
		 	) 
		 	.show(); 
		}
	};
	
	private void deletePic() {
		new AlertDialog.Builder(AlbumWriteTeacher.this) 
	 	.setMessage(getString(R.string.msg79))
	 	.setPositiveButton(getString(R.string.ok), 
	 		new DialogInterface.OnClickListener() { 
	 			public void onClick(DialogInterface dialog, int which) {
	 				// This state makes AlbumXMLMaster send delAlbumImage for the TTAISEQ that
	 				// resetButton stored.
	 				AlbumWriteTeacher.this.state = "delete";
	 				prog = ProgressDialog.show(AlbumWriteTeacher.this, "", getString(R.string.msg76), true);
	 		    	prog.setCancelable(true);
	 		    	prog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	 		        	public void onCancel(DialogInterface dialog) {
	 		        		prog.dismiss();
	 		        		if (xml != null) {
	 		        			xml.cancel(true);
	 		        			xml = null;
	 		        		}
	 		        	}
	 		    	} );
	 		    	
	 		    	if (xml != null) {
		    			xml.cancel(true);
		    			xml = null;
		    		}
	 		    	xml = new AlbumXMLMaster();
		    		xml.execute( new String[] { "", } );
	 				}
	 			}
	 		) 
	 	.setNegativeButton(getString(R.string.appCancel), 
	 		new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int which) { }
	 		}
	 	) 
	 	.show(); 
	}
	
	private void resetButtonPic(int id) {
		ImageView iv = (ImageView) findViewById(id);
		// Restores the empty picture-frame background.
		iv.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
	}
	
	private OnClickListener		sendImage			= new OnClickListener() {
		public void onClick(View v)	{
			EditText et = (EditText) findViewById(R.id.titleTxt);
			// The subject is read before the length filter is attached, so text typed before the
			// first submit can exceed 12 characters; the check below catches it.
			subject = et.getText().toString();
			// From the first submit on, the field accepts at most 12 characters and warns on
			// reaching 12; each submit attaches the filter and watcher again.
			et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});	
			et.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count){
					if (s.length() == 12)	{
						Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg70), Toast.LENGTH_SHORT).show();
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				public void afterTextChanged(Editable s){}
			});
			// A subject made only of spaces counts as empty.
			if (subject == null || subject.replace(" ", "").equals("")) {
				showDialog(getString(R.string.msg10), getString(R.string.ok), 2);
			} else {
				if (subject.length() > 12) {
					showDialog(getString(R.string.msg11), getString(R.string.ok), 2);
				} else if (type.equals("write") && (kids == null || kids.length == 0)) {
					showDialog(getString(R.string.msg60), getString(R.string.ok), 2);
				} else {
					prog = ProgressDialog.show(AlbumWriteTeacher.this, "", getString(R.string.msg76), true);
			    	prog.setCancelable(true);
			    	// Cancelling the dialog stops whichever step of the chain is running.
			    	prog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        	public void onCancel(DialogInterface dialog) {
			        		if (prog != null)	prog.dismiss();
			        		if (procImg != null) {
			        			procImg.cancel(true);
			        			procImg = null;
			        		}
			        		if (saT != null) {
			        			saT.cancel(true);
			        			saT = null;
			        		}
			        		if (saS != null) {
			        			saS.cancel(true);
			        			saS = null;
			        		}
			        		if (eiT != null) {
			        			eiT.cancel(true);
			        			eiT = null;
			        		}
			        		if (xml != null) {
			        			xml.cancel(true);
			        			xml = null;
			        		}
			        	}
			    	} );
			    	// Fresh lists on each submit, so replies from an earlier attempt are not
			    	// attached again.
			    	fdList = new FileDataList();
			    	adList = new AlbumDataList();
					if (procImg != null) {
			    		procImg.cancel(true);
			    		procImg = null;
			    	}
					// Edit: uploads the first slot that has a new picture and moves currentIndex
					// past it; with no new picture, it goes straight to uploadResult, which saves
					// the subject. For example, with only uri[1] set, i=0 is skipped, slot 1
					// uploads and currentIndex becomes 2.
					if (state.equals("edit")) {
						procImg = new ProcessImage();
						int i;
						for (i=0;i<2;++i) {
							if (uri[i] != null) {
								procImg.execute( new String[] {uri[i].toString(), } );
								currentIndex = i + 1;
								break;
							}
						}
						if (i == 2)	uploadResult(true);
					} else {
						currentIndex = (uri[0] != null) ? 0 : 1;	// each submit starts from the first picture chosen
						// Write: with only uri[0] set, the chain uploads slot 0 and then finds
						// slot 1 empty; with no picture at all, no task is started here.
						if (uri[currentIndex] != null) {
							procImg = new ProcessImage();
							procImg.execute( new String[] {uri[currentIndex].toString(), } );
							++currentIndex;
						}
					}
				}
			}
		}
	};
	
	private void setDateChooser() {
		// The date extra is split on dashes into year, month and day. The month value goes to
		// Calendar unchanged, and Calendar counts months from 0; one is added back when
		// formatting, so a month field of 2 shows as 3 in date and the title.
		String dateArr[] = getIntent().getStringExtra("date").split("-");
		month = Calendar.getInstance();
		month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
		TextView title = (TextView) findViewById(R.id.title);
		// date is the value sent as AlbumTargetDate and passed to the kid chooser.
		date = String.valueOf(month.get(Calendar.YEAR)) + "-" + (month.get(Calendar.MONTH)+1) + "-" + month.get(Calendar.DAY_OF_MONTH);
		title.setText(String.valueOf(month.get(Calendar.YEAR)) + getString(R.string.year) + " " + 
						(month.get(Calendar.MONTH)+1) + getString(R.string.month) + " " + month.get(Calendar.DAY_OF_MONTH) + getString(R.string.day) + " ");		
	}
	
	private String getName(Uri uri) {
		// Reads the display name from the first row the MediaStore query returns for the uri;
		// UploadFile uses it to build the renamed copy.
		String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	private String getPath(Uri uri) {
		// Reads the file path column for the uri. UploadFile copies from this path, so the uri
		// must resolve to a MediaStore row with a DATA value.
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor 		= managedQuery(uri, projection, null, null, null);
		int column_index 	= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	private void updateScreen() {
		// Shows the chosen children as a comma-separated list; two names give A, B, and zero
		// children leave the text empty.
		TextView 			tv			= (TextView) findViewById(R.id.selectKid);
		String						val			= "";
		if (kids.length > 0) {
			for (int i=0;i<kids.length;++i) {
				val += kids[i][0];
				if (i + 1 < kids.length)	val += ", ";
			}
		}
		tv.setText(val);

	}
	


	/**
	 * Sends one of three album requests chosen by state (setAlbumContents for edit, delAlbumImage
	 * for delete, delAlbum for deleteall) and handles the reply in onPostExecute.
	 */
	private class AlbumXMLMaster extends AsyncTask <String, Void, Void> {
    	AlbumDataList tempList			= null;
    	
        @Override
        protected Void doInBackground(String... params) {
        	tempList = getData();
            return null;
        }
        
        protected void onPostExecute(Void param) {
        	if (prog != null)	prog.dismiss();
        	// An empty reply list means the request or the parsing failed; the error code shown
        	// depends on state.
        	if (tempList.size() == 0) {
        		if (AlbumWriteTeacher.this.state.equals("edit")) {
        			showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": " + "206005", getString(R.string.ok), 2);
        		} else if (AlbumWriteTeacher.this.state.equals("delete")) {
        			showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": " + "206006", getString(R.string.ok), 2);
        		} else if (AlbumWriteTeacher.this.state.equals("deleteall")) {
        			showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": " + "206009", getString(R.string.ok), 2);
        		}
        	} else {
        		// Success is a first row whose message contains ok.
        		if (tempList.get(0).getMessage().contains("ok.")) {
        			if (AlbumWriteTeacher.this.state.equals("delete")) {
        				AlbumWriteTeacher.this.state = "edit";
        				// Finds the slot whose TTAISEQ was deleted, blanks its row so setImage
        				// allows a new pick, and resets its frame. state goes back to edit so a
        				// later submit follows the edit path.
        				for (int i=0;i<2;++i) {
        					if (adList2.get(i).getTTAISEQ().equals(TTAISEQ)) {
        						adList2.get(i).setAlbumImage("");
        						adList2.get(i).setAlbumImageHeight(0);
        						adList2.get(i).setAlbumImageWidth(0);
        						adList2.get(i).setTTAISEQ("");
        						if (i == 0)			resetButtonPic(R.id.bodyPic1);
        						else if (i == 1)	resetButtonPic(R.id.bodyPic2);
        						TTAISEQ = "";
        						Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg41), Toast.LENGTH_SHORT).show();
        						return;
        					}
        				}
        			} else if (AlbumWriteTeacher.this.state.equals("edit")) {
        				// After the subject is saved, pictures uploaded in this submit are
        				// attached through setStudent; if there are none, the edit is finished.
        				if (AlbumWriteTeacher.this.fdList.size() > 0)	setStudent();
        				else {
        					Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg39), Toast.LENGTH_SHORT).show();
        					AlbumWriteTeacher.this.finish();
        				}
        			} else if ((AlbumWriteTeacher.this.state.equals("deleteall"))) {
        				Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg41), Toast.LENGTH_SHORT).show();
        				AlbumWriteTeacher.this.finish();
        			}
        		} else
        			showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": " + "206007", getString(R.string.ok), 2);
    		}
    	}
    	
    	private String prepareXML() {
    		HttpRequestClient hc 			= null;
    		String 					line					= null;
    		try {
    			List<NameValuePair> 	values		= new ArrayList<NameValuePair>(6);
    			values.clear();
    			// Edit posts the new subject for the album named in the intent, delete posts the
    			// single picture key, and deleteall posts the album key.
    			if (AlbumWriteTeacher.this.state.equals("edit")) {
    				values.add(new BasicNameValuePair("cmd", "setAlbumContents"));
    				values.add(new BasicNameValuePair("TTASEQ", AlbumWriteTeacher.this.getIntent().getExtras().getString("ttaseq")));
    				values.add(new BasicNameValuePair("AlbumSubject", subject));
    			} else if (AlbumWriteTeacher.this.state.equals("delete")) {
    				values.add(new BasicNameValuePair("cmd", "delAlbumImage"));
    				values.add(new BasicNameValuePair("TTAISEQ", AlbumWriteTeacher.this.TTAISEQ));
    			} else if (AlbumWriteTeacher.this.state.equals("deleteall")) {
    				values.add(new BasicNameValuePair("cmd", "delAlbum"));
    				values.add(new BasicNameValuePair("TTASEQ", AlbumWriteTeacher.this.TTASEQ));
    			}
    			hc = new HttpRequestClient("https://www.kidsphoto.example/Mobile/android/?","POST");
    			// Network errors are swallowed and leave line null.
    			line = hc.excute(values);
    		} catch (Exception e)			{}
    		if (line != null)				TextLog.o(line);
    		return line;
    	}
    	
    	private AlbumDataList getData() {
    		// If prepareXML returned null, getBytes throws inside the try and the handler's list
    		// is returned without any parsing.
    		String 						XML						= prepareXML();
    		AlbumDataXMLHandler 		myXMLHandler			= null;
    		try {
    			SAXParserFactory spf				= SAXParserFactory.newInstance();
    			SAXParser sp						= spf.newSAXParser();
    			XMLReader xr						= sp.getXMLReader();
    			try {
    				// External entities are switched off where the parser supports it; a parser
    				// that rejects these features is used as it is.
    				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			} catch (Exception e) {}
    			myXMLHandler						= new AlbumDataXMLHandler();
    			xr.setContentHandler(myXMLHandler);
    			// The reply is turned back into bytes with the platform default charset for the
    			// parser.
    			ByteArrayInputStream is 			= new ByteArrayInputStream(XML.getBytes());
    			xr.parse(new InputSource(is));
    		} catch (Exception e) {}
    		return myXMLHandler.getList();
    	}
    }

	/**
	 * Loads the album rows for edit mode and downloads each row's picture, then hands both to the
	 * activity on the main thread.
	 */
	private class EditItemThread extends AsyncTask <String, Void, Void> {
		// the task fills its own album and pictures; the screen's are set in onPostExecute, once the load has finished
		private AlbumDataList					adList2					= null;
		private Drawable[]						origImgs				= new Drawable[2];
    	
        @Override
        protected Void doInBackground(String... params) {
        	// params[0] is the album's ttaseq.
        	adList2 = getData(params[0]);
        	// An empty list skips the downloads and is reported in onPostExecute.
        	if (adList2.size() != 0) {
        		for (int i=0;i<adList2.size();++i) {
        			try {
        				// Each row's picture is fetched from the server's album image folder by
        				// its file name; a failed download leaves that slot null.
        				origImgs[i] = getDrawable("https://www.kidsphoto.example/file/Album_Image/" + adList2.get(i).getAlbumImage(), adList2.get(i).getAlbumSubject());
        			} catch (Exception e) {}
        		}
        	}
            return null;
        }
        
        private Drawable getDrawable(String url, String name) throws MalformedURLException, IOException {
            // Decodes the downloaded stream into a Drawable, using name as its source name.
            return Drawable.createFromStream(((InputStream)new URL(url).getContent()), name);
        }
        
        protected void onPostExecute(Void param) {
        	// Publishing here, on the main thread, keeps adList2 null until the load is complete,
        	// which onResume relies on.
        	prog.dismiss();
        	AlbumWriteTeacher.this.adList2 = adList2;
        	AlbumWriteTeacher.this.origImgs = origImgs;
        	if (adList2.size() == 0)
        		showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": " + "206003", getString(R.string.ok), 2);
        	else
        		setDownloadedImages();
    	}
    	
    	private String prepareXML(String ttaseq) {
    		String 								line			= null;
    		try {
    			HttpClient 					httpClient      = new DefaultHttpClient();
    			List<NameValuePair> 		values			= new ArrayList<NameValuePair>(2);
    			HttpPost 					httpPost 		= new HttpPost("https://www.kidsphoto.example/Mobile/android/?");
    			// getAlbumContents_W returns the album's rows for the given TTASEQ.
    			values.add(new BasicNameValuePair("cmd", "getAlbumContents_W"));
    			values.add(new BasicNameValuePair("TTASEQ", ttaseq));
    			// Form values are sent UTF-8 encoded.
    			httpPost.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
    			HttpResponse 				responseGet     	= httpClient.execute(httpPost);  
    			HttpEntity 					resEntityGet   		= responseGet.getEntity();  
    			if (resEntityGet != null) {  
    				line = (EntityUtils.toString(resEntityGet));
    			}
    		} catch (Exception e) { }
    		if (line != null)										TextLog.o(line);
    		return line;
    	}
    	
    	private AlbumDataList getData(String ttaseq) {
    		String 						XML						= prepareXML(ttaseq);
    		AlbumDataXMLHandler 		myXMLHandler			= null;
    		try {
        		SAXParserFactory spf				= SAXParserFactory.newInstance();
    			SAXParser sp						= spf.newSAXParser();
    			XMLReader xr						= sp.getXMLReader();
    			try {
    				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			} catch (Exception e) {}
    			myXMLHandler						= new AlbumDataXMLHandler();
    			xr.setContentHandler(myXMLHandler);
    			ByteArrayInputStream is 			= new ByteArrayInputStream(XML.getBytes());
    			xr.parse(new InputSource(is));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return myXMLHandler.getList();
    	}
    }

	/**
	 * Uploads one picture: copies it to a temporary name, sends it as a multipart JPEG, checks the
	 * server's reply and passes the outcome to uploadResult, which starts the next step.
	 */
	private class ProcessImage extends AsyncTask <String, Void, Void> {
    	private boolean 						flag			= false;
    	/**
    	 * Multipart delimiters: each part starts with CRLF, two dashes and the boundary, and the
    	 * body ends with the boundary followed by two dashes.
    	 */
    	private String 							boundary		= "*************";
    	private String							endStr			= "\r\n--" + boundary + "--" + "\r\n\r\n";
    	private String							sendline		= "\r\n--" + boundary + "\r\n";
    	
    	/**
    	 * Part header giving the form field name and the file name, followed by the content type.
    	 */
    	private String setImage(String iname, String image, String contentType) {
    		return "Content-Disposition: form-data; name=\"" + iname + "\"; filename=\"" + image +
    					"\"\r\n" + "Content-Type: "+ contentType +";";
    	}
    	
    	public boolean UploadFile(String fName, String path) {
    		// The file is copied into SelectChild.PATH under a new name. That name is what gets
    		// uploaded, and the server's reply is checked against it.
    		String rename 							= Utils.renameFile(path, fName);
    		Utils.copyFile(new File(path), SelectChild.PATH + "/" + rename);
    		willDelete = rename;
	        try {
	        	URL u 											= new URL("https://www.kidsphoto.example/file/AlbumImage_Mobile.asp");
	    		URLConnection con 								= u.openConnection();
	    		// This boundary must match the one in sendline and endStr for the body to split
	    		// into parts.
	    		con.setRequestProperty("Content-Type", "multipart/form-data; boundary="  + boundary);
	    		FileNameMap fileNameMap 						= con.getFileNameMap();
	    		// The part's content type is guessed from the renamed file's name.
	    		String contentType 								= fileNameMap.getContentTypeFor(rename);
	    		URLConnection.setFileNameMap(fileNameMap);
	    		con.setDoOutput(true);
	    		DataOutputStream ds 							= new DataOutputStream(con.getOutputStream());
	    		StringBuffer pd 								= new StringBuffer();
	    		pd.append(sendline);
	    		// albumpicture is the form field the picture is sent under.
	    		pd.append(setImage("albumpicture", rename, contentType));
	    		pd.append("\r\n\r\n");
        		ds.writeBytes(pd.toString());
	        	
        		// the image is turned upright by its EXIF orientation and sent as JPEG
        		Bitmap bitmap					 				= new BitmapEditor()
        												.getBitmap(AlbumWriteTeacher.this, Constant.PATH + "/" + rename);
        		String photoUri									= Constant.PATH+"/"+rename;
        		// A missing tag reads as normal and a read error as -1; both give angle 0, so the
        		// picture is not rotated.
        		int orientation									= getExifOrientation(photoUri);
        		int rotationAngle 								= getAngleOfOrientation(orientation);
        		if(rotationAngle > 0) {
        			Matrix matrix								= new Matrix(); 
        			matrix.postRotate(rotationAngle);
        			// Rotating creates a new bitmap; for example, ORIENTATION_ROTATE_90 turns a
        			// 400x300 picture into 300x400.
        			bitmap										= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
        		}
        		ByteArrayOutputStream stream 					= new ByteArrayOutputStream();
        		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        		byte[] b 										= stream.toByteArray();
        		ByteArrayInputStream is 						= new ByteArrayInputStream(b);
        		int bytesAvailable								= is.available();
        		// The JPEG is copied in chunks of at most 1024 bytes. For example, 2500 bytes go
        		// out as 1024, 1024 and 452; available is then 0, the next read returns no
        		// positive count and the loop ends.
        		int maxBufferSize 								= 1024;
        		int bufferSize 	   								= Math.min(bytesAvailable, maxBufferSize);
        		byte[] buffer 			 					    = new byte[bufferSize];
        		
        		int bytesRead = is.read(buffer, 0, bufferSize);  
        		while (bytesRead > 0)
        		{                    
        			DataOutputStream dataWrite = new DataOutputStream( con.getOutputStream( ) );
        			dataWrite.write(buffer, 0, bufferSize);

        			bytesAvailable = is.available( );
        			bufferSize = Math.min( bytesAvailable, maxBufferSize );
        			bytesRead = is.read(buffer, 0, bufferSize);
        		}

        		// The closing boundary must follow the last image byte, before the stream is
        		// closed and the reply is read.
        		ds.writeBytes(endStr);
        		is.close();
        		stream.close();
        		ds.flush();
        		ds.close();
        		
        		// Reply lines are joined without separators before parsing.
        		BufferedReader rd 										= new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
    			String 					line 										= "";
    			String 					total										= "";
    			while ((line = rd.readLine()) != null)
    				total 												+= line;
    			
    			FileDataList tempList 									= getData(total);
	    		// The upload counts only if the first reply row's file name contains the renamed
	    		// name; that row is then added to fdList for the later attach step.
	    		if (tempList.size() == 0) 	return false;
	    		else if (tempList.get(0).getFilename().contains(rename))	{
					fdList.add(tempList.get(0));
					return true;
				} else 														return false;
	    	} catch (MalformedURLException e) 	{e.printStackTrace();}
	    	catch (Exception e)		 				{e.printStackTrace();}
	    	return false;
    	}
    	
    	/**
    	 * Maps an EXIF orientation to a clockwise rotation in degrees; mirrored or unknown
    	 * orientations give 0.
    	 */
    	private int getAngleOfOrientation(int type) {
    		int result 										= 0;
    		switch(type) {
    		case ExifInterface.ORIENTATION_ROTATE_90:
    			result										= 90;
    			break;
    		case ExifInterface.ORIENTATION_ROTATE_180:
    			result										= 180;
    			break;
    		case ExifInterface.ORIENTATION_ROTATE_270:
    			result										= 270;
    			break;
    		}
    		return result;
    	}
    	
    	private int getExifOrientation(String mImagePath) {
    		int orientation									= -1;
    		try {
    			ExifInterface exif							= new ExifInterface(mImagePath);
    			orientation									= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    		} catch (IOException e)				{e.printStackTrace();}
    		System.out.println("adfasfdasf orientation " + orientation);
    		return orientation;
    	}
    	
        @Override
        protected Void doInBackground(String... arg) {
        	// The uri string is resolved through MediaStore to a display name and a path before
        	// uploading; flag stays false unless UploadFile reports success.
        	if (Uri.parse(arg[0]) != null)	flag = UploadFile(getName(Uri.parse(arg[0])), getPath(Uri.parse(arg[0])));
        	return null;
        }
        
        protected void onPostExecute(Void result) {
        	// The temporary copy is removed whether or not the upload succeeded, and uploadResult
        	// then moves the chain on.
        	File delFile = new File(SelectChild.PATH, willDelete);
        	boolean deleted = delFile.delete();
           	if (deleted) TextLog.o(willDelete + " is deleted");
        	else TextLog.o(willDelete + " delete fail");
        	uploadResult(flag);
        }
        
        /**
         * Parses the upload reply, which is already a string, with FileDataXMLHandler.
         */
        private FileDataList getData(String id) {
    		String 						XML						= id;
    		FileDataXMLHandler 			myXMLHandler			= null;
    		try {
    			SAXParserFactory spf				= SAXParserFactory.newInstance();
    			SAXParser sp						= spf.newSAXParser();
    			XMLReader xr						= sp.getXMLReader();
    			try {
    				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			} catch (Exception e) {}
    			myXMLHandler						= new FileDataXMLHandler();
    			xr.setContentHandler(myXMLHandler);
    			ByteArrayInputStream is 			= new ByteArrayInputStream(XML.getBytes());
    			xr.parse(new InputSource(is));
    		} catch (Exception e) {}
    		return myXMLHandler.getList();
    	}
    }
    
	/**
	 * Attaches each uploaded file to its albums: in edit mode to the album from the intent, and in
	 * any mode to each album collected in adList. Two files and two children give four
	 * setAlbumImage posts in write mode.
	 */
	private class SendAlbumStudent extends AsyncTask <String, Void, Void> {
    	private AlbumDataList tempList				= null;
    	
        @Override
        protected Void doInBackground(String... params) {
        	System.out.println("" + fdList.size() + " " + adList.size());
        	for (int i=0;i<fdList.size();++i) {
        		if (AlbumWriteTeacher.this.state.equals("edit")) {
        			// tempList keeps only the latest reply, so onPostExecute judges the whole
        			// batch by the final post.
        			tempList = getData(getIntent().getStringExtra("ttaseq"), 
        					fdList.get(i).getFilename(), 
        					fdList.get(i).getFilewidth() + "", 
        					fdList.get(i).getFileheight() + "");
        		}
        		for (int j=0;j<adList.size();++j)
        			tempList = getData(adList.get(j).getTTASEQ(), 
        					fdList.get(i).getFilename(), 
        					fdList.get(i).getFilewidth() + "", 
        					fdList.get(i).getFileheight() + "");
        	}
            return null;
        }
        
        protected void onPostExecute(Void param) {
	       	// All tasks are cancelled and dropped once the batch is done, because the chain ends
	       	// here.
	       	if (prog != null)	prog.dismiss();
	       	if (procImg != null) {
				procImg.cancel(true);
				procImg = null;
			}
			if (saT != null) {
				saT.cancel(true);
				saT = null;
			}
			if (saS != null) {
				saS.cancel(true);
				saS = null;
			}
			if (eiT != null) {
				eiT.cancel(true);
				eiT = null;
			}
	       	// An empty last reply, an ok. reply and any other reply each lead to a different
	       	// message; only success closes the screen.
	       	if (tempList.size() == 0) 	
	       		showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": " + "206002", getString(R.string.ok), 2);
	       	else if (tempList.get(0).getMessage().contains("ok.")) {
	       		AlbumWriteTeacher.this.finish();
				Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg42), Toast.LENGTH_SHORT).show();
	       	} else
	       		Toast.makeText(AlbumWriteTeacher.this, getString(R.string.msg64) + " " + getString(R.string.errcodeName) + ": " + "206001", Toast.LENGTH_SHORT).show();
    	}
    	
    	private String prepareXML(String ttaseq, String aImg, String width, String height) {
    		String line									= null;
    		try {
    			HttpClient httpClient    				= new DefaultHttpClient();
    			List<NameValuePair> 	values			= new ArrayList<NameValuePair>(6);
    			HttpPost 				httpPost 		= new HttpPost("https://www.kidsphoto.example/Mobile/android/?");
    			// setAlbumImage links one uploaded file, with its width and height, to the album
    			// TTASEQ.
    			values.add(new BasicNameValuePair("cmd", "setAlbumImage"));
    			values.add(new BasicNameValuePair("TTASEQ", ttaseq));
    			values.add(new BasicNameValuePair("AlbumImage", aImg));
    			values.add(new BasicNameValuePair("AlbumImageWidth", width));
    			values.add(new BasicNameValuePair("AlbumImageHeight", height));
    			httpPost.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
    			HttpResponse 			responseGet     = null;
    			responseGet     						= httpClient.execute(httpPost);
				
    			HttpEntity 				resEntityGet    = responseGet.getEntity();  
    			if (resEntityGet != null) {  
    				line = (EntityUtils.toString(resEntityGet));
    			}
    		} catch (Exception e)			{}
    		if (line != null)				TextLog.o(line);
    		return line;
    	}
    	
    	private AlbumDataList getData(String ttaseq, String aImg, String width, String height) {
    		String 						XML						= prepareXML(ttaseq, aImg, width, height);
    		AlbumDataXMLHandler 		myXMLHandler			= null;
    		try {
    			SAXParserFactory spf				= SAXParserFactory.newInstance();
    			SAXParser sp						= spf.newSAXParser();
    			XMLReader xr						= sp.getXMLReader();
    			try {
    				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			} catch (Exception e) {}
    			myXMLHandler						= new AlbumDataXMLHandler();
    			xr.setContentHandler(myXMLHandler);
    			ByteArrayInputStream is 			= new ByteArrayInputStream(XML.getBytes());
    			xr.parse(new InputSource(is));
    		} catch (Exception e) 			{}
    		return myXMLHandler.getList();
    	}
    }
	
	/**
	 * Creates the album for one child and records it in adList, then calls setStudent to move on
	 * to the next child or to attaching the files.
	 */
	private class SendAlbumThread extends AsyncTask <String, Void, Void> {
    	AlbumDataList tempList			= null;
    	
        @Override
        protected Void doInBackground(String... params) {
        	// params[0] is the child's id taken from kids.
        	tempList = getData(params[0]);
            return null;
        }
        
        protected void onPostExecute(Void param) {
        	if (adList == null)						System.out.println("ad null");
        	else if (tempList == null)				System.out.println("tp null");
        	else if (tempList.size() > 0)			adList.add(tempList.get(0));
        	// A failed creation for one child stops the chain with its own error code; success
        	// continues through setStudent.
        	if (tempList.size() == 0) 	
	       		showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": " + "206004", getString(R.string.ok), 2);
	       	else
	       		setStudent();
	    	
    	}
    	
    	private String prepareXML(String childTTCID) {
    		String line								= null;
    		try {
    			HttpClient httpClient    				= new DefaultHttpClient();
    			List<NameValuePair> 	values			= new ArrayList<NameValuePair>(6);
    			HttpPost 				httpPost 		= new HttpPost("https://www.kidsphoto.example/Mobile/android/?");
    			// setAlbum creates an album written by the logged-in user (TTCID_W) for the child
    			// (TTCID_R), with this submit's subject and target date.
    			values.add(new BasicNameValuePair("cmd", "setAlbum"));
    			values.add(new BasicNameValuePair("TTCID_W", MainActivity.loginData.getTTCID()));
    			values.add(new BasicNameValuePair("TTCID_R", childTTCID));
    			values.add(new BasicNameValuePair("AlbumSubject", subject));
    			values.add(new BasicNameValuePair("AlbumTargetDate", date));
    			httpPost.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
    			HttpResponse 			responseGet     = null;
    			responseGet     						= httpClient.execute(httpPost);
				
    			HttpEntity 				resEntityGet    = responseGet.getEntity();  
    			if (resEntityGet != null) {  
    				line = (EntityUtils.toString(resEntityGet));
    			}
    		} catch (Exception e)			{}
    		return line;
    	}
    	
    	private AlbumDataList getData(String childTTCID) {
    		String 						XML						= prepareXML(childTTCID);
    		AlbumDataXMLHandler 		myXMLHandler			= null;
    		try {
    			SAXParserFactory spf				= SAXParserFactory.newInstance();
    			SAXParser sp						= spf.newSAXParser();
    			XMLReader xr						= sp.getXMLReader();
    			try {
    				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			} catch (Exception e) {}
    			myXMLHandler						= new AlbumDataXMLHandler();
    			xr.setContentHandler(myXMLHandler);
    			ByteArrayInputStream is 			= new ByteArrayInputStream(XML.getBytes());
    			xr.parse(new InputSource(is));
    		} catch (Exception e) 			{}
    		return myXMLHandler.getList();
    	}
    }
	
	/**
	 * Called after each upload, and directly in edit mode when there is nothing new. On failure it
	 * shows an error and the chain stops. On success it uploads the next non-empty slot, or else
	 * resets currentIndex and moves on: edit saves the subject through AlbumXMLMaster, and write
	 * creates the first child's album.
	 */
	public void uploadResult(boolean result) {
		if (!result)	Toast.makeText(this, getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": " + "206008", Toast.LENGTH_SHORT).show();
		else {
			// currentIndex is the next slot to check; after slot 0 it is 1, and slot 1 uploads
			// only if uri[1] is set.
			if (currentIndex < 2) {
				if (procImg != null) {
					procImg.cancel(true);
					procImg = null;
				}
				if (uri[currentIndex] != null) {
					procImg = new ProcessImage();
					procImg.execute( new String[] {uri[currentIndex].toString(), } );
					++currentIndex;
				} else {
					// From here on currentIndex counts children instead of slots.
					currentIndex = 0;
					if (state.equals("edit")) {
						if (xml != null) {
			    			xml.cancel(true);
			    			xml = null;
			    		}
						xml = new AlbumXMLMaster();
						xml.execute( new String[] { "", } );
					} else {
						if (saT != null) {
							saT.cancel(true);
							saT = null;
						}
		    			// In write mode sendImage has already required at least one child, so
		    			// kids[0] exists; its album is created and currentIndex moves to 1.
		    			if (kids[currentIndex][1] != null) {
		    				saT = new SendAlbumThread();
		    				saT.execute( new String[] {kids[currentIndex][1], }  );
		    				++currentIndex;
		    			}
					}
				}
			} else {
				// Both slots are done, so this takes the same hand-off as when the next slot is
				// empty.
				currentIndex = 0;
				if (state.equals("edit")) {
					if (xml != null) {
		    			xml.cancel(true);
		    			xml = null;
		    		}
					xml = new AlbumXMLMaster();
					xml.execute( new String[] { "", } );
				} else {
					if (saT != null) {
						saT.cancel(true);
						saT = null;
					}
	    			if (kids[currentIndex][1] != null) {
	    				saT = new SendAlbumThread();
	    				saT.execute( new String[] {kids[currentIndex][1], }  );
	    				++currentIndex;
	    			}
				}
			}
    	}
	}
	
    /**
     * Moves album creation forward. In write mode it creates the next child's album while children
     * remain; once kids is null or used up, and always in edit mode, it starts SendAlbumStudent.
     */
    private void setStudent() {
    	// With 2 children, for example, currentIndex is 2 after the second album and the attach
    	// step starts.
    	if (kids == null || currentIndex >= kids.length) {
    		currentIndex = 0;
    		if (saT != null) {
    			saT.cancel(true);
    			saT = null;
    		}
    		if (saS != null) {
				saS.cancel(true);
				saS = null;
			}
    		saS = new SendAlbumStudent();
			saS.execute( new String[] {"", }  );
    	} else {
			if (saT != null) {
				saT.cancel(true);
				saT = null;
			}
			if (!state.equals("edit")) {
				if (kids[currentIndex][1] != null) {
					saT = new SendAlbumThread();
					saT.execute( new String[] {kids[currentIndex][1], }  );
					++currentIndex;
				}
			} else if (state.equals("edit")) {
				if (saS != null) {
					saS.cancel(true);
					saS = null;
				}
				saS = new SendAlbumStudent();
				saS.execute( new String[] {"", }  );
			}
		}
    }
    
    /**
     * Shows a one-button message. flag 1 would close the activity on OK, but every call in this
     * class passes 2, so OK only closes the dialog.
     */
    public void showDialog(String msg, String btnText, final int flag) {
   	 AlertDialog.Builder ad = new AlertDialog.Builder(AlbumWriteTeacher.this) 
	 	.setMessage(msg)
	 	.setPositiveButton(btnText, 
	 		new DialogInterface.OnClickListener() { 
	 			public void onClick(DialogInterface dialog, int which) { 
	 				if (flag == 1)		AlbumWriteTeacher.this.finish();
	 			}
	 		}
	 	); 
	 	ad.show();
    }
}
