/*
 * Touching the button opens one of two dialogs: a chooser that starts either the camera or a
 * content picker, or, once an image is held, a preview that can reopen the chooser. The started
 * activity's result comes back through handleActivityResult, which stores the bitmap in
 * returnImage and shows a copy stretched to the view's size through setCameraPhoto and
 * getResizedBitmap. returnImage is the state that ties the methods together: it decides which
 * dialog a touch opens, and savePicture and loadPicture write and read it as a JPEG. cameraflag
 * carries the chooser's radio choice to its OK handler.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Image button that lets the user take or pick a photo and shows it scaled to the button. The host
 * Activity must forward its results to handleActivityResult, and the context must be an Activity.
 */
public class CameraButton extends ImageButton {
	/**
	 * Cast to Activity wherever an activity is started or the content resolver is queried.
	 */
	Context mContext;
	/**
	 * True selects the camera and false the content picker; buildDialog resets it to true each
	 * time the chooser is built.
	 */
	boolean cameraflag = true;
	/**
	 * handleActivityResult compares requestCode against these two codes, so they must differ from
	 * any other request the host Activity starts.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	protected static final int PHOTO_PIC_REQUEST = 1336;
	/**
	 * Full-size bitmap as received; the button itself shows only a scaled copy. Null means no
	 * image has been chosen yet.
	 */
	private Bitmap returnImage = null;

	public CameraButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CameraButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraButton(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		mContext = context;
	}

	
	
	/**
	 * super is not called, so ImageButton's own press and click handling is skipped. Returning
	 * false on ACTION_DOWN means the view does not keep the rest of the gesture.
	 */
	public boolean onTouchEvent(MotionEvent e){
		int action;
		action = e.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			if(returnImage==null)
				showDialog(0);
			else
				showDialog(2);
			break;
		}
		return false;
	}

	/**
	 * Before layout, getWidth and getHeight return 0, so the camara_width and camara_height
	 * resource dimensions are used instead.
	 */
	private void setCameraPhoto(Bitmap image) {
		
		int h = getHeight();
		int w = getWidth();
		if (h == 0 || w == 0){
			Resources res = getResources();
			w = (int)res.getDimension(R.dimen.camara_width);
			h = (int)res.getDimension(R.dimen.camara_height);
		}
		// getResizedBitmap takes the height before the width, matching the order passed here.
		Bitmap thumbnail = getResizedBitmap(image, h, w);
		setImageBitmap(thumbnail);
	}
	
	/**
	 * Storing the bitmap first means a later touch opens the preview and savePicture writes this
	 * image.
	 */
	public void setImage(Bitmap image){
		returnImage = image;
		setCameraPhoto(returnImage);
	}

	/**
	 * Returns true when the request code belongs to this button, so the host can stop there, and
	 * false otherwise. resultCode is not read; when no intent comes back, the resulting exception
	 * is caught and true is still returned.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		case PHOTO_PIC_REQUEST:

			Cursor cursor = null;
			try {
				cursor = ((Activity)mContext).getContentResolver().query(intent.getData(), null, null, null, null);
				// A null cursor returns false, so the host treats the result as not handled.
				if (cursor == null)
					return false;
				// An empty result counts as handled and leaves the current image unchanged.
				if (!cursor.moveToFirst())
					return true;

				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				String absoluteFilePath = cursor.getString(idx);
				// A null path skips this block, reaches the break and ends in return false.
				if (absoluteFilePath != null) {
					String photoPath = absoluteFilePath;
					File file = new File(photoPath);
					// A path to a file that no longer exists is still reported as handled, with
					// the image unchanged.
					if (file.exists()) {
						returnImage = BitmapFactory.decodeFile(photoPath);
						setCameraPhoto(returnImage);
					}
					return true;
				}

			} catch (Exception e) {
				return true;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			break;
		case CAMERA_PIC_REQUEST:
			try {
				// Without an output URI in the capture request, the camera returns its picture as
				// a bitmap under the "data" extra.
				returnImage = (Bitmap) intent.getExtras().get("data");
				setCameraPhoto(returnImage);
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}
	
	/** 將圖片縮放至指定大小 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Width and height are scaled separately, so the aspect ratio is not kept: a 640x480
		// bitmap resized to 100x100 gets factors 0.15625 and about 0.208. Filtering is off in
		// createBitmap.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	
	/** Simple dialog */
	private void showDialog(int id) {
		// Id 2 builds the preview; any other id builds the chooser.
		Dialog dialog = null;
		switch (id) {
		/** Show the current picture */
		case 2:
			dialog = buildShowImageDialog(mContext);
			break;
		/** Show dialog of camera or load file */
		case 0:
		default:
			dialog = buildDialog(mContext);
			break;
		}
		if (dialog != null) {
			dialog.show();
		}
	}

	private Dialog buildDialog(Context context) {
		final View alertView = LayoutInflater.from(mContext).inflate(R.layout.alert, null);
		final RadioButton cameraButton = (RadioButton) alertView.findViewById(R.id.camera);
		RadioGroup mRadioGroup = (RadioGroup) alertView.findViewById(R.id.photoSelect);
		// Reset so that a choice made in an earlier chooser does not carry over; the listener then
		// tracks any change.
		cameraflag = true;
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the camera radio selects the content picker.
				if (cameraButton.getId() == checkedId) {
					cameraflag = true;
				} else {
					cameraflag = false;
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.pictures);
		builder.setTitle(R.string.alertTitle);
		builder.setView(alertView);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (cameraflag) {
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					((Activity)mContext).startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				} else {
					// The picker returns a content URI, which handleActivityResult resolves to a
					// file path through the DATA column.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					((Activity)mContext).startActivityForResult(intent, PHOTO_PIC_REQUEST);
				}
			}
		});
		builder.setNegativeButton(R.string.CANCEL, null);
		return builder.create();
	}

	/**
	 * Shows the full-size returnImage rather than the scaled thumbnail; the reImage button reopens
	 * the chooser, whose result replaces the image.
	 */
	private Dialog buildShowImageDialog(Context context) {
		final View picView = LayoutInflater.from(mContext).inflate(R.layout.imageshow, null);
		ImageView imagePic = (ImageView) picView.findViewById(R.id.picture);
		imagePic.setImageBitmap(returnImage);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(picView);
		builder.setPositiveButton(R.string.reImage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showDialog(0);
			}
		});
		builder.setNegativeButton(R.string.CANCEL, null);
		return builder.create();
	}

	public void loadPicture(String filename){
		// Expects the file saved by savePicture, named photo_save_path/filename.jpg. A missing
		// or undecodable file leaves the current image unchanged.
		String loadPath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()) + "/" + filename + ".jpg";
		// photo_save_path is used as a format string with the external storage directory as its
		// argument; savePicture builds the same path.
		File myCaptureFile = new File( loadPath );
		if(myCaptureFile.exists()) {
			try{
				Bitmap image = BitmapFactory.decodeFile(loadPath);
				// For an unreadable file decodeFile returns null and getResizedBitmap then throws;
				// because the assignment comes after, returnImage keeps its old value.
				setCameraPhoto(image);
				returnImage = image;
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Writes returnImage as a JPEG at quality 80 and creates the folder first if needed. With no
	 * image set nothing is written; errors are swallowed.
	 */
	public void savePicture(String filename) {
		if(returnImage == null)
			return;
		try{
			String savePath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()) + "/" + filename + ".jpg";
			// The same folder without the file name; mkdirs also creates any missing parent
			// folders.
			File mDirPath = new File(getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()));
			if(!mDirPath.exists()) 
				mDirPath.mkdirs();
		        File myCaptureFile = new File(savePath);
		        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		        try{
		        	// The full-size bitmap is written, not the scaled copy on the button.
		        	returnImage.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		        	bos.flush();
		        }finally{
		        	// Closes the stream even if compress or flush throws; the outer catch then
		        	// swallows the error.
		        	bos.close();
		        }
		}catch(Exception e){
			
		}
	       
	}
}
