/*
 * Screen for choosing the home cover, stacking a local-cover section above a server-cover section
 * and keeping their selections exclusive. onCreate reads night mode and the colors first, because
 * the status bar, toolbar and root background are painted from them. It also finds
 * wrapperContainer before both sections are added to it. Adding a cover runs the storage
 * permission request (4096), then the gallery (256), then the system crop (257), which writes to
 * an output prepared by prepareOutputUri; the cropped JPEG ends up in the local cover directory
 * and is handed to the local section. A selection change in either section is forwarded to the
 * other and logged as an analytics event.
 */
package com.braranor.browser.homeview.home.cover;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.SdCardUtils;
import com.braranor.commontools.utils.StatusBarUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;

import app.browser.module.homeview.ColorIds;
import app.browser.module.homeview.LayoutIds;
import app.browser.module.homeview.StringIds;
import app.browser.module.homeview.ThemeDrawableIds;
import app.browser.module.homeview.ViewIds;
import app.browser.module.homeview.widget.cover.CoverServerListener;
import app.browser.module.homeview.widget.cover.SwipeBackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 更换封面界面
 */
public class ChangerCoverActivity extends BaseStatusBarActivity implements CoverServerListener, CoverLocalView.CoverAddListener, SwipeBackListener {

    public @ColorInt
    int contentColor;
    public @ColorInt
    int textColor;
    public @DrawableRes
    int backIconRes;
    public boolean nightMode;

    public View toolbar;
    public TextView titleView;
    public View toolbarLine;
    public ImageView backView;

    public View rootLayout;
    public CoverLocalView localView;
    public CoverServerView serverView;
    /**
     * imageUri is the crop output: a MediaStore row on Android Q and up, or a file URI inside the
     * cover directory below Q; imageFileName is set only on the pre-Q path.
     */
    public Uri imageUri;
    public String imageFileName;
    public LinearLayout wrapperContainer;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ChangerCoverActivity.class);
        // 非Activity的Context启动界面时需要添加NEW_TASK标志
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadThemeColors();
        applyStatusBarColor();
        initToolbar();
        initRootLayout();
        initLocalView();
        initServerView();
    }

    public final void initLocalView() {
        // 添加本地封面显示界面
        localView = new CoverLocalView(this, nightMode);
        localView.setCoverAddListener(this);
        localView.setSwipeBackListener(this);
        LinearLayout.LayoutParams localParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the local section first in wrapperContainer, ahead of any children the
        // layout already holds.
        wrapperContainer.addView(localView, 0, localParams);
    }

    public final void initServerView() {
        // 添加服务器封面显示界面
        serverView = new CoverServerView(this, nightMode);
        LinearLayout.LayoutParams serverParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves 20dp below the server list, converted to pixels for this display.
        serverParams.bottomMargin = DensityUtils.dip2px(this, 20);
        // Index 1 places the server section directly after the local one that initLocalView added
        // at index 0.
        wrapperContainer.addView(serverView, 1, serverParams);
        serverView.setCoverServerListener(this);
    }

    @Override
    public void onServerCoverSelected(String coverName) {
        // 清除本地封面的选中状态
        if (localView != null) {
            localView.clearSelection();
        }

        // 打点记录更换封面使用情况
        logCoverMode(coverName);
    }

    @Override
    public void onLocalSelectionChanged(boolean selectFirstServer) {
        // 更新服务器封面的选中状态
        if (serverView != null) {
            // selectFirstServer is true when the local section fell back to the first server
            // cover. It is false when the user picked the local cover, which leaves every server
            // item unselected.
            serverView.updateSelection(selectFirstServer);
        }
        logCoverMode("LocalOwner");
    }

    public final void applyStatusBarColor() {
        int statusBarColor;
        if (nightMode) {
            // In night mode the status bar takes the same content color that initRootLayout paints
            // on the root; in day mode it takes the toolbar color.
            statusBarColor = contentColor;
        } else {
            statusBarColor = ContextCompat.getColor(this, ColorIds.statusbar_toolbar_color);
        }
        StatusBarUtils.setStatusBarColor(this, statusBarColor);
    }

    public final void addLocalCover(String fileName) {
        if (localView != null) {
            localView.addLocalCover(fileName);
        }
    }

    public final void loadThemeColors() {
        // Read once per onCreate, so a night-mode change made while the screen is open is not
        // applied until the activity is created again.
        nightMode = DataProvider.getInstance().getAppSettings().isNightMode();
        contentColor = ContextCompat.getColor(this, nightMode ? ColorIds.public_night_mode_content : ColorIds.white_ffffff);
        textColor = ContextCompat.getColor(this, nightMode ? ColorIds.public_night_mode_text : ColorIds.dark_333333);
        backIconRes = nightMode ? ThemeDrawableIds.toolbar_back_black_selector_night : ThemeDrawableIds.toolbar_back_black_selector;
    }

    public final void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar);
        titleView = findViewById(ViewIds.title);
        toolbarLine = findViewById(ViewIds.toolbar_line);
        backView = findViewById(ViewIds.back);
        titleView.setText(StringIds.cover_change);

        titleView.setTextColor(textColor);
        backView.setImageResource(backIconRes);
    }

    @Override
    public void onAddCoverClick() {
        // 检查存储权限
        boolean hasPermission = !PermissionsChecker.checkStoragePermission(this);
        if (!hasPermission) {
            PermissionsChecker.showStorageDialog(ChangerCoverActivity.this, 4096, nightMode);
        } else {
            openGalleryPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图库选择
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                // 启动裁剪显示
                cropImage(uri);
            }
        } else if (requestCode == 257) {
            // 裁剪后结果
            if (resultCode == Activity.RESULT_OK) {
                // A successful crop that comes back with no result intent returns before anything
                // is copied or added.
                if (data == null) {
                    return;
                }
                // From Android Q the crop wrote into a MediaStore entry, so its bytes are copied
                // into a new timestamp-named file in the cover directory and the entry is then
                // deleted; below Q the crop already wrote into the cover directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 在内部存储创建一份文件
                    String dirPath = SdCardUtils.getHomeCoverLocalPath(this);
                    String fileName = System.currentTimeMillis() + ".jpg";
                    try {
                        // imageUri is null when createMediaUri failed; then no file is created and
                        // nothing is added.
                        if (imageUri == null) {
                            return;
                        }
                        // Copies in 1 KB chunks; read returns -1 at the end of the stream, and
                        // each chunk is flushed right after it is written.
                        byte[] buffer = new byte[1024];
                        // The try-with-resources closes both streams before the file is registered
                        // as a cover.
                        try (InputStream ins = getContentResolver().openInputStream(imageUri);
                             FileOutputStream fos = new FileOutputStream(dirPath + fileName)) {
                            int read;
                            while ((read = ins.read(buffer)) != -1) {
                                fos.write(buffer, 0, read);
                                fos.flush();
                            }
                        }
                        // 添加这个文件到封面数据
                        addLocalCover(fileName);
                        // Removes the MediaStore entry now that its bytes are stored in the cover
                        // directory.
                        deleteTempFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy keeps neither the partial file, which the cover list
                        // would show, nor the MediaStore entry.
                        new File(dirPath + fileName).delete();
                        deleteTempFile();
                    }
                } else {
                    // 29以下裁剪结果直接输出到封面目录的文件
                    addLocalCover(imageFileName);
                }
            } else {
                // 结果未成功,删除本地存储的图片
                deleteTempFile();
            }
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * 初始化根布局
     */
    public final void initRootLayout() {
        rootLayout = findViewById(ViewIds.root_layout);
        // The root takes contentColor so the background follows the night or day theme loaded
        // earlier.
        rootLayout.setBackgroundColor(contentColor);
        // wrapperContainer must be found here before initLocalView and initServerView add their
        // sections into it.
        wrapperContainer = findViewById(ViewIds.wrapperContainer);
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.activity_changer_cover;
    }

    /**
     * 开启图库选择
     */
    public final void openGalleryPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // startActivityForResult is skipped when no installed app handles the pick intent, so
            // the tap then does nothing.
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(intent, 256);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the 4096 request started from onAddCoverClick continues to the gallery, and only
        // when PermissionsChecker.hasAllPermissionsGranted accepts the results.
        if (requestCode == 4096 && PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
            openGalleryPicker();
        }
    }

    /**
     * api 29调用此方法
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final Uri createMediaUri() {
        // Returns null if the insert throws; the MediaStore entry goes under Pictures/translate
        // with a millisecond-timestamp name and the JPEG type.
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            String fileName = System.currentTimeMillis() + ".jpg";
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "translate");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.TITLE, fileName);

            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {

        }
        return uri;
    }

    /**
     * 准备裁剪成功后的输出Uri
     */
    public final void prepareOutputUri() {
        // Must run before the crop intent is built, since EXTRA_OUTPUT reads imageUri; each call
        // replaces the previous URI and file name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = createMediaUri();
        } else {
            // 在内部存储创建一份文件
            String dirPath = SdCardUtils.getHomeCoverLocalPath(this);
            // Below Q the crop writes straight to a file URI in the cover directory, and
            // onActivityResult later registers imageFileName as the cover.
            imageFileName = System.currentTimeMillis() + ".jpg";
            imageUri = Uri.fromFile(new File(dirPath + imageFileName));
        }
    }

    /**
     * 裁剪图片
     */
    public final void cropImage(Uri uri) {
        // A null gallery URI, or any exception while preparing or launching the crop, ends the
        // flow with no result.
        if (uri == null) {
            return;
        }
        try {
            prepareOutputUri();
            Intent intent = new Intent("com.android.camera.action.CROP");
            // 设置数据uri和类型为图片类型
            intent.setDataAndType(uri, "image/*");
            // 显示View为可裁剪的
            intent.putExtra("crop", "true");
            // 裁剪的宽高比例为540:464
            intent.putExtra("aspectX", 540);
            intent.putExtra("aspectY", 464);
            // 输出图片的宽高为1080x928
            intent.putExtra("outputX", 1080);
            // 1080x928 is exactly twice 540:464, so the output keeps the requested aspect ratio.
            intent.putExtra("outputY", 928);
            // 裁剪时是否保留图片的比例
            intent.putExtra("scale", true);
            intent.putExtra("rotate", "true");

            // The crop app writes its result to imageUri and, with return-data false, does not
            // return the bitmap in the intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 裁剪格式
            intent.putExtra("return-data", false);
            // 关闭人脸识别
            intent.putExtra("noFaceDetection", true);

            // From Android N the receiving app is granted read and write access to the intent's
            // data URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(intent, 257);
        } catch (Exception e) {
            // 忽略裁剪异常
        }
    }

    /**
     * 删除临时文件
     */
    public final void deleteTempFile() {
        try {
            // Mirrors prepareOutputUri: on Q and up it deletes the MediaStore entry, and below Q
            // it deletes the file named imageFileName in the cover directory; any failure is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (imageUri != null) {
                    getContentResolver().delete(imageUri, null, null);
                }
            } else {
                String dirPath = SdCardUtils.getHomeCoverLocalPath(this);
                File tempFile = new File(dirPath + imageFileName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSwipeBackChanged(boolean enable) {
        // CoverLocalView sends false while a finger is on its horizontal list and true on release,
        // so swipe-back is off only during that touch.
        setSwipeBackEnable(enable);
    }

    public final void logCoverMode(String coverMode) {
        // Logs the home_cover_mode event under the same key, carrying either a server cover name
        // or LocalOwner.
        Bundle bundle = new Bundle();
        bundle.putString("home_cover_mode", coverMode);
        UmeAnalytics.logEvent(this, "home_cover_mode", bundle);
    }


}
