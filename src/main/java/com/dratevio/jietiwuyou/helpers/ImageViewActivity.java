/*
 * Full-screen viewer for one picture named by the photoPath extra, with the welType extra choosing
 * the mode. In download mode Picasso loads the image, and the cancel button saves it to the public
 * Pictures directory. In every other mode the file is decoded from the path, and the same button
 * deletes it and then posts an EventBus event chosen by welType. Two more buttons rotate the view
 * by ninety degrees each way. PhotoViewAttacher adds zooming and closes the screen on a single
 * tap.
 */
package com.dratevio.jietiwuyou.helpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Description: 查看原图的Activity
 */

@EActivity(R.layout.activity_image_view)
public class ImageViewActivity extends BaseActivity {

    @ViewById(R.id.giv_image)
    ImageView givImage;
    @ViewById(R.id.bt_cancel)
    Button btCancel;

    /**
     * Created at the end of viewDidLoad, after the image has been set. startAnimation calls update
     * on it after every rotation.
     */
    PhotoViewAttacher mAttacher;

    /**
     * Path or load address taken from the photoPath extra. When it is null no image is set, and
     * the cancel button only finishes in delete mode or shows the not-loaded toast in download
     * mode.
     */
    private String path;
    /**
     * Only the bt_rosole branch sets the pivot, to half the view's width and height. The integer
     * division drops the fraction before the value is stored, so a width of 1081 gives 540.0.
     */
    private float pivotX;
    private float pivotY;

    /**
     * Mode read from the welType extra. viewDidLoad turns null into "", so postEvent can call
     * equals on it without a null check.
     */
    private String welType = "";
    /**
     * Degrees added by each rotate click: 90 for bt_rosole and -90 for bt_right_rotate.
     */
    public int imageRotate = 0;

    @Click({R.id.bt_right_rotate, R.id.bt_rosole, R.id.bt_cancel})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.bt_rosole:
                // bt_rosole centers the pivot before turning. bt_right_rotate keeps whatever pivot
                // the view already has.
                imageRotate = 90;
                pivotX = givImage.getWidth() / 2;
                pivotY = givImage.getHeight() / 2;
                givImage.setPivotX(pivotX);
                givImage.setPivotY(pivotY);
                startAnimation();
                break;
            case R.id.bt_right_rotate:
                imageRotate = -90;
                startAnimation();
                break;
            case R.id.bt_cancel:
                // In download mode the button saves the picture. Otherwise the event is posted
                // only after an existing file is actually deleted. The activity finishes either
                // way.
                if ("download".equals(welType)) {
                    saveImage();
                } else if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                        postEvent();
                    }
                }
                finish();
                break;
        }
    }

    private Camera mCamera;

    /**
     * 下载：把显示的图片存到相册目录
     */
    private void saveImage() {
        if (!(givImage.getDrawable() instanceof BitmapDrawable)) {
            showToast("图片还没有加载完成");
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file name comes from the current time in milliseconds, for example
        // IMG_123456789.jpg. Saves made in different milliseconds get different names.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            // mkdirs creates a missing directory before the stream opens. It also returns false
            // when the directory already exists, and that result is not used.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            ((BitmapDrawable) givImage.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            showToast("图片已保存到" + file.getPath());
        } catch (IOException e) {
            showToast("保存失败");
        }
    }

    /**
     * Animates the ROTATION property from its current value to that value plus imageRotate, over
     * 100 ms. For example, at 90 a bt_right_rotate click ends at 0. The target is read at click
     * time, so a click during a running turn starts from the angle reached so far.
     */
    private void startAnimation() {
        AnimatorSet rotationSet = new AnimatorSet();
        rotationSet.play(ObjectAnimator.ofFloat(givImage, View.ROTATION, (givImage.getRotation() + imageRotate)));
        rotationSet.setDuration(100);
        rotationSet.start();

        mAttacher.update();
    }

    @AfterViews
    public void viewDidLoad() {
        mCamera = new Camera();
        setTitleName("查看大图");

        setSwipeBackEnable(false);

        path = getIntent().getStringExtra("photoPath");
        welType = getIntent().getStringExtra("welType");

        if (welType == null) {
            welType = "";
        }

        if (path != null) {
            if ("download".equals(welType)) {
                btCancel.setText("下载");
                // The intrinsic-bounds form sets the bounds, without which nothing is drawn.
                btCancel.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.button_image_save), null, null);

                // Picasso loads asynchronously, so the view's drawable stays unset until loading
                // ends. That is the state saveImage checks for.
                Picasso.with(this).load(path).into(givImage);
            } else {
                btCancel.setText("删除");
                btCancel.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_remove), null, null);
                // Drawable.createFromPath decodes the file synchronously and returns null when it
                // cannot decode it, which leaves the view blank.
                givImage.setImageDrawable(Drawable.createFromPath(path));
            }

        }

        // The attacher wraps the view only after its content has been set. A single tap anywhere
        // on it closes the screen.
        mAttacher = new PhotoViewAttacher(givImage);
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    /**
     * Picks the event by welType. "question" posts QuestionBitmap with an empty path,
     * "questiondesc" posts QuestionDescription, "comment" posts DeleteCommentImage, and "" posts a
     * bare Object. "download" and any other value post nothing.
     */
    public void postEvent() {
        if (welType.equals("question")) {
            EventBusPostHelpers.QuestionBitmap event = new EventBusPostHelpers.QuestionBitmap();
            event.path = "";
            EventBus.getDefault().post(event);
        } else if (welType.equals("questiondesc")) {
            EventBusPostHelpers.QuestionDescription event = new EventBusPostHelpers.QuestionDescription();
            EventBus.getDefault().post(event);
        } else if (welType.equals("comment")) {
            EventBusPostHelpers.DeleteCommentImage event = new EventBusPostHelpers.DeleteCommentImage();
            EventBus.getDefault().post(event);
        } else if (welType.equals("")) {
            EventBus.getDefault().post(new Object());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
