/*
 * Checks for camera permission or asks for it; a grant starts the system camera writing into
 * photo.jpg in the app's files directory, and a refusal closes the screen. When the camera
 * returns, a saved photo opens bwordActivity, and this screen closes either way. Each capture
 * overwrites the same file, which JsonRun uploads.
 */
package cn.evvetia.starlib.braillebook.recognize;

import java.io.File;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.evvetia.starlib.braillebook.bword.bwordActivity;

/**
 * 拍照：用系统相机拍摄照片保存到应用目录，然后在 bwordActivity 中识别阅读
 */
public class cameraActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTO = 2;

	/** 识别用的照片 */
	public static File getPhotoFile(Context context) {
		return new File(context.getFilesDir(), "photo.jpg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			takePhoto();
		} else {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result means the request was interrupted, and it is treated as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePhoto();
		} else {
			finish();
		}
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// FileProvider needs a provider declared under this authority that covers the files
		// directory, or getUriForFile throws.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getPhotoFile(this)));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			startActivity(new Intent(this, bwordActivity.class));
		}
		finish();
	}
}
