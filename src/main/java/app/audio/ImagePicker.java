package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.ui.BitmapImage;

import app.util.Logger2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.io.file.FileUriUtils;
import javax.microedition.midlet.MIDlet;

import k.a.service.ServiceConnector;
import k.a.service.TokenCallback;

public class ImagePicker implements ServiceConnector {
    private Context context = MIDlet.getContext();
    private TokenCallback callback;
    private Uri imageUri;

    PackageManager packageManager = this.context.getPackageManager();

    /**
     * Request code 1 matches the code registered for the capture intent in disconnect(). Any
     * failure is reported as a null token so the caller is not left waiting.
     */
    private void onCaptureResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null && data.getData() != null) {
                        Activity context = (MIDlet) MIDlet.getContext();
                        String[] filePath = {MediaStore.Images.Media.DATA};

                        Cursor c = context.getContentResolver().query(data.getData(), filePath, null, null, null);

                        // Throws if the DATA column is absent; the catch below turns that into a
                        // null token.
                        int columnIndex = c.getColumnIndexOrThrow(filePath[0]);
                        c.moveToFirst();
                        String picturePath = c.getString(columnIndex);
                        if (callback != null) {
                            callback.onToken("file://" + picturePath);
                        }
                    } else {
                        // no uri in the result: the photo was written to the EXTRA_OUTPUT uri
                        if (callback != null) {
                            String fileNamePath = imageUri.getPath();
                            fileNamePath = "file://" + fileNamePath;
                            callback.onToken(fileNamePath);
                        }
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onToken(null);
                    }
                }
            }
        }
    }

    /**
     * Request code 3 matches the gallery pick started in connect(). A cancelled pick or a
     * different result code sends no token at all.
     */
    private void onPickResult(int requestCode, int resultCode, Intent data) {
        try {
            Activity context = (MIDlet) MIDlet.getContext();
            if (requestCode == 3) {// Choose a photo from Gallery
                if (resultCode == Activity.RESULT_OK) {
                    Uri mImageCaptureUri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = context.getContentResolver().query(mImageCaptureUri, filePath, null, null, null);

                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    if (callback != null) {
                        callback.onToken("file://" + picturePath);
                    }
                }
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onToken(null);
            }
        }
    }

    @Override
    public void connect(TokenCallback eventCallback, String serviceName) {
        try {
            this.callback = eventCallback;
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // When no gallery activity can handle the intent, nothing is started and the callback
            // is never called.
            if (pickPhoto.resolveActivity(packageManager) != null) {
                Activity context = (MIDlet) MIDlet.getContext();
                MIDlet.setActivityResultListener(3, new javax.microedition.midlet.ActivityResultListener() {
                    @Override
                    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                        ImagePicker.this.onPickResult(requestCode, resultCode, data);
                    }
                });
                context.startActivityForResult(pickPhoto, 3);
            }
        } catch (Exception ex) {
            callback = null;
            throw ex;
        }
    }

    @Override
    public void disconnect(TokenCallback callback, String mapUrl) throws IOException {
        try {
            Activity context = (MIDlet) MIDlet.getContext();
            this.callback = callback;
            this.imageUri = null;
            if (mapUrl.startsWith("file:/")) {
                mapUrl = mapUrl.substring(6);
            }
            File mediaStorageDir = new File(mapUrl);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            final String tempfileName = "apemap_" + timeStamp + ".jpg";
            final File file = File.createTempFile("apemap_" + timeStamp, ".jpg", mediaStorageDir);


            // From API 21 upward the camera app gets a content uri from the FileProvider, because
            // a plain file uri cannot be shared with another app there. Older versions use the
            // file uri directly.
            if (android.os.Build.VERSION.SDK_INT > 20) {
                imageUri = FileProvider.getUriForFile(context, "fendelor.apps.navBrowser.fileprovider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                if ((file != null)) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image file name
                }

                MIDlet.setActivityResultListener(1, new javax.microedition.midlet.ActivityResultListener() {
                    @Override
                    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                        // The stored uri is reset to a file uri so that getPath() in the capture
                        // handler gives a filesystem path rather than the content uri's path.
                        imageUri = Uri.fromFile(file);
                        ImagePicker.this.onCaptureResult(requestCode, resultCode, data);
                    }
                });
                context.startActivityForResult(takePictureIntent, 1);
            }
        } catch (Exception ex) {
            this.callback = null;
            throw ex;
        }
    }

    @Override
    public BitmapImage createRequest(String path, int count) {
        if (path == null || path == "") {
            return null;
        }
        String filePath = FileUriUtils.toAbsolutePath(path);
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            Logger2.write(e.getMessage());
        }
        // Files without EXIF data or with an unreadable header get orientation 0, so no rotation
        // is applied.
        int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
        int rotate = 0;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }
        BitmapImage myImg = BitmapImage.fromFile(filePath);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap rotated = Bitmap.createBitmap(myImg.mBitmap, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
        float width = myImg.getWidth();
        float divFactor = (float) myImg.getWidth() / count;
        if (divFactor > 1.0) {
            width = width / divFactor;
        }
        int size = (int) width;
        Bitmap thumb = ThumbnailUtils.extractThumbnail(rotated, size, size);

        return new BitmapImage(thumb);

    }
}
