/*
 * Lets the user take a camera photo or pick one from the gallery, and can launch a square crop,
 * reporting the resulting file path through OnPhoto. The constructor opens the chooser at once, or
 * first asks for write-storage permission. The owning activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here, since every launch goes through
 * activity.startActivityForResult. selectedImageUrl is the shared state: createImageFile sets it
 * before the camera or crop screen starts, the gallery branch of onActivityResult sets it from the
 * picked Uri, and the result handler passes it on.
 */
package com.calbelio.app.ui.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.calbelio.app.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public  class TakePhoto
{
    private static final int REQUEST_STORAGE = 0;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_LOAD_IMAGE = 2;
    private static final int REQUEST_CROP_IMAGE = 3;
    private File output;
    private Activity activity;
    private File imageTake;
    private File imageCrop;

	/**
	 * onValue receives the path from the camera or gallery, and onCrop receives the path of a
	 * cropped image.
	 */
	public  interface  OnPhoto{
        public void onValue(String url);
        public void onCrop(String url);
	}
	
    public  String selectedImageUrl =null;

    private OnPhoto onPhoto;
    /**
     * The activity must be non-null, because its external photo directory is read here and the
     * chooser is shown before the constructor returns.
     */
    public TakePhoto(Activity activity,OnPhoto _onPhoto)

    {
        this.onPhoto=_onPhoto;
        this.activity=activity;
        output=this.activity.getExternalFilesDir("photo");
	    show();
    }
    
    
    public void show()
    {
        // After a permission request the dialog is not shown; onRequestPermissionsResult only
        // reports the outcome, so show must be called again to continue.
        if (checkNeedsPermission())
        {
            requestStoragePermission();
        }
        else
        {
            showDialog();
        }
    }

    private void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(activity.getResources().getStringArray(R.array.image_upload), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aidalog, int which)
            {
                System.out.println(which);
                // Index 0 of the image_upload array starts the camera and index 1 the gallery; any
                // other index just closes the dialog.
                if (which == 0)
                {
                    takePhoto();
                }
                else if (which == 1)
                {
                    pickPhoto();
                }
                aidalog.dismiss();
            }
        });
        builder.show();
    }

    public void pickPhoto()
    {
        Intent pickIntent = createPickIntent();
        if (pickIntent != null)
        {
            activity.startActivityForResult(pickIntent, REQUEST_LOAD_IMAGE);
        }
    }

    public void takePhoto()
    {
        dispatchTakePictureIntent();
    }

    @TargetApi(23)
    public boolean onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults){
        if (requestCode == REQUEST_STORAGE)
        {
            // True only for this class's request code with exactly one grant result that is
            // granted; a denial also shows a toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                return  true;
            }
            else
            {
                Toast.makeText(activity, "Sheet is useless without access to external storage :/", Toast.LENGTH_SHORT).show();
                return  false;
            }
        }
        return  false;
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        if(resultCode == Activity.RESULT_OK)
        {
            // A picked image comes back as a content Uri; the MediaStore DATA column gives its
            // file path, which is left null if the query returns no row.
            if(requestCode == REQUEST_LOAD_IMAGE&&data!=null){
					Uri imageUri=data.getData();
					if (imageUri == null) {
						Toast.makeText(activity,"图片选择失败",Toast.LENGTH_SHORT).show();
						return;
					}else{
							Cursor cursor =activity.getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
							selectedImageUrl = null;
							if (cursor != null && cursor.moveToFirst()) {
								selectedImageUrl = cursor.getString(0);
							}
							if (cursor != null) cursor.close();
					}
       		}
            if(selectedImageUrl != null)
			{
                // Every request code other than the crop one, camera and gallery included, is
                // reported through onValue.
                if(requestCode== REQUEST_CROP_IMAGE)
                {
                    if (onPhoto!=null&&selectedImageUrl!=null) onPhoto.onCrop(selectedImageUrl);
                }else
				{
					if (onPhoto!=null&&selectedImageUrl!=null) onPhoto.onValue(selectedImageUrl);
				}
            }
			else
			{
				Toast.makeText(activity,"图片选择失败",Toast.LENGTH_SHORT).show();
			}
        }
    }

    private boolean checkNeedsPermission()
    {
        return (Build.VERSION.SDK_INT >= 16) && (ActivityCompat.checkSelfPermission(
		activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(16)
    private void requestStoragePermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,  Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ActivityCompat.requestPermissions(
				activity,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }
        else
        {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }
    }
    private File createImageFile( ) throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.activity.getExternalFilesDir("temp");
        // createTempFile adds a random part between prefix and suffix, so two captures in the same
        // second still get different files. The path is saved in selectedImageUrl because the
        // camera and crop results do not return it.
        File imageFile = File.createTempFile(imageFileName,  /* prefix */".jpg",         /* suffix */ storageDir      /* directory */);
        selectedImageUrl = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Nullable
    private Intent createPickIntent() {
        Intent picImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Returns null when no installed app handles the pick action, so callers must check before
        // launching.
        if (picImageIntent.resolveActivity(this.activity.getPackageManager()) == null)
        {
            picImageIntent = null;
        }
        return  picImageIntent;
    }

    @Nullable
    private Intent createCameraIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(this.activity.getPackageManager()) == null)
        {
            takePictureIntent = null;
        }
        return  takePictureIntent;
    }

    private void dispatchTakePictureIntent()
    {
        Intent takePictureIntent=  createCameraIntent();
        if (takePictureIntent!=null)
        {
            try
            {
                // The camera app gets a content Uri for the file: a file Uri may not leave the app.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", createImageFile()));
                // The camera writes into the file named by EXTRA_OUTPUT; its result is matched by
                // REQUEST_IMAGE_CAPTURE and read from selectedImageUrl.
                this.activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } catch (IOException e)
            {
                Toast.makeText(activity,"无法创建文件",Toast.LENGTH_SHORT).show();
            }

        }
    }

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to w by h pixels, saved as JPEG into a
	 * new temp file whose path becomes selectedImageUrl. The result returns under
	 * REQUEST_CROP_IMAGE and is passed to onCrop; if the temp file cannot be made, a failure toast
	 * is shown instead.
	 */
	public  void crop(Uri uri,int w,int h)
	{
		try
		{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri,"image/*");
			intent.putExtra("crop", "true");  
			intent.putExtra("aspectX", 1);  
			intent.putExtra("aspectY", 1);  
			intent.putExtra("outputX", w);  
			intent.putExtra("outputY", h);  
			intent.putExtra("scale", true);  
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));  
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
			this.activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
		} catch (IOException e)
		{
			Toast.makeText(activity,"图片选择失败",Toast.LENGTH_SHORT).show();
		}
	}



}
