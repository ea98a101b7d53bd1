/*
 * Takes a photo or picks one from the gallery, keeps the image in a file the app owns, and decodes
 * a downscaled bitmap for subclasses. The camera writes straight into a new file whose path is
 * kept in mPhotoPath, while a picked image is copied into a new file by copyToFile.
 * onActivityResult finds the path by request code, checks that the file exists, decodes it and
 * calls result, which subclasses override.
 */
package com.dratevio.jietiwuyou.base;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dratevio.jietiwuyou.unti.PLOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图。得到的图片都在应用自己的文件里，解码后交给 result(bitmap, path)。
 */
public class CameraBaseActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 0x101;
    private static final int REQUEST_PHOTO = 0x102;
    /**
     * 解码后的最大边长，避免大图占满内存
     */
    private static final int MAX_SIZE = 1024;

    /**
     * The file handed to the camera. It is read back when the REQUEST_CAMERA result arrives.
     */
    private String mPhotoPath;

    /**
     * 拍一张
     */
    public void startCamera() {
        File file = newPhotoFile();
        mPhotoPath = file.getAbsolutePath();
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 自己给出 ClipData，系统就不再把 file 地址换成媒体库地址
            intent.setClipData(ClipData.newRawUri("", uri));
            // Lets the camera app read and write the output uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 选一张
     */
    public void startPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled requests deliver nothing to result.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            path = mPhotoPath;
        } else if (requestCode == REQUEST_PHOTO && data != null && data.getData() != null) {
            path = copyToFile(data.getData());
        }
        // A missing file, such as one the camera never wrote, ends here without calling result.
        if (path == null || !new File(path).exists()) {
            return;
        }
        Bitmap bitmap = decode(path);
        // decodeFile gives null for data it cannot decode, so result is skipped.
        if (bitmap != null) {
            result(bitmap, path);
        }
    }

    /**
     * 拍照或选图完成后调用
     *
     * @param bitmap 缩小后的图片
     * @param path   图片文件
     */
    protected void result(Bitmap bitmap, String path) {
    }

    private File newPhotoFile() {
        // getExternalFilesDir is null when external storage is unavailable, so internal files are
        // used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // Named by the current time in milliseconds.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 选中的图片复制到应用自己的文件里
     */
    private String copyToFile(Uri uri) {
        File file = newPhotoFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Copied in 8 KB chunks until read returns -1.
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // 读不到（没有权限、文件不在了）时不返回图片
            PLOG.kLog().e("复制图片失败 " + e);
            // Removes the partly written file.
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both sides fit MAX_SIZE. A 4000x3000 image gives sample 4 and
        // decodes to 1000x750.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
