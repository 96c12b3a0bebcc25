/*
 * Lets the user pick an image and stores it as a custom background, with no screen of its own.
 * onCreate launches the first available picker with request code 1. onActivityResult decodes the
 * chosen image downsampled, writes it as kb_bg.jpg in the app files directory, then updates the
 * "ime" preferences. The activity finishes when the launch throws ActivityNotFoundException and
 * after every result.
 */
package com.drabero.fanyun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import kotlin.io.CloseableKt;

public final class BgPickActivity extends Activity {
    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);
        // 优先系统图片选择器（ACTION_PICK），其次 PICK_IMAGES，
        // 都不可用时回退到 ACTION_OPEN_DOCUMENT 并限定 image/*。
        android.content.Intent i;
        Uri media = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A non-null resolveActivity result means some installed activity handles that intent.
        if (getPackageManager().resolveActivity(
                new android.content.Intent(android.content.Intent.ACTION_PICK, media), 0) != null) {
            i = new android.content.Intent(android.content.Intent.ACTION_PICK, media);
        } else if (getPackageManager().resolveActivity(
                new android.content.Intent("android.provider.action.PICK_IMAGES"), 0) != null) {
            // 系统提供的选图 Activity
            i = new android.content.Intent("android.provider.action.PICK_IMAGES");
        } else {
            i = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(android.content.Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
        }
        // If no activity can take the intent, it finishes without saving anything.
        try { startActivityForResult(i, 1); } catch (ActivityNotFoundException e) { finish(); }
    }
    @Override
    public final void onActivityResult(int r, int c, android.content.Intent d) {
        // Request code 1 matches the launch above.
        if (r == 1 && c == RESULT_OK && d != null) {
            Uri u = d.getData();
            if (u != null) {
                try {
                    // 仅解码边界，得到原始像素尺寸后算 inSampleSize
                    android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    java.io.InputStream in0 = getContentResolver().openInputStream(u);
                    if (in0 != null) {
                        try { android.graphics.BitmapFactory.decodeStream(in0, null, bounds); }
                        catch (Throwable t) { CloseableKt.closeFinally(in0, t); throw t; }
                        CloseableKt.closeFinally(in0, null);
                    }
                    // 按 2 的幂抽样，使宽高都不超过 1920
                    int long0 = Math.max(bounds.outWidth, bounds.outHeight);
                    int sample = 1;
                    while (long0 / sample > 1920 || (bounds.outHeight / sample) > 1920) sample <<= 1;
                    android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
                    opts.inSampleSize = sample;
                    // The first stream was consumed by the bounds pass, so a second one is opened
                    // for the real decode.
                    java.io.InputStream in = getContentResolver().openInputStream(u);
                    android.graphics.Bitmap b;
                    if (in != null) {
                        try { b = android.graphics.BitmapFactory.decodeStream(in, null, opts); }
                        catch (Throwable t) { CloseableKt.closeFinally(in, t); throw t; }
                        CloseableKt.closeFinally(in, null);
                    } else {
                        b = null;
                    }
                    // A null bitmap, from an unreadable image or a null stream, writes nothing and
                    // leaves the preferences unchanged.
                    if (b != null) {
                        // 保存为自定义背景图并写入相应偏好
                        java.io.FileOutputStream fo = new java.io.FileOutputStream(
                                new java.io.File(getFilesDir(), "kb_bg.jpg"));
                        // Writes a quality 88 JPEG, replacing any earlier kb_bg.jpg.
                        try { b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 88, fo); }
                        catch (Throwable t) { CloseableKt.closeFinally(fo, t); throw t; }
                        CloseableKt.closeFinally(fo, null);
                        // These values are written only after the file closes without error,
                        // because a failed compress rethrows past this line; apply() stores them
                        // asynchronously.
                        getSharedPreferences("ime", MODE_PRIVATE).edit()
                                .putInt("bgidx", 99).putBoolean("bgv2", true)
                                .putFloat("bgPhotoBlur", 0.45f).putFloat("bgPhotoScrim", 0.30f).apply();
                    }
                } catch (Throwable ignored) {}
            }
        }
        // Reached on every result, including errors swallowed by the catch above.
        finish();
    }
}
