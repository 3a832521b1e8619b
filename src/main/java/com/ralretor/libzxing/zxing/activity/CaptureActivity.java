/*
 * Scans QR codes from the live camera preview. The activity shows a full-screen SurfaceView, opens
 * the camera once the surface exists, and feeds each preview frame's luminance plane to a ZXing
 * reader limited to QR codes. The first frame that decodes sets the result and finishes the
 * activity; frames without a code are skipped. The hasSurface flag ties the surface callbacks to
 * onResume, so whichever happens last opens the camera. onPause releases it.
 */
package com.ralretor.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;

/**
 * 扫描二维码：解码相机预览帧，扫到后以 RESULT_OK 返回，extra "result" 为二维码内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView svPreview;
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; when the surface survived a pause,
     * onResume can open the camera right away.
     */
    private boolean hasSurface = false;
    /**
     * One reader is reused for every frame: decodeWithState keeps the hints set in onCreate, and
     * reset clears the state left by each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        svPreview = new SurfaceView(this);
        setContentView(svPreview);
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                Collections.singletonList(BarcodeFormat.QR_CODE)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setPreviewDisplay needs a ready surface. Before the first surfaceCreated, the callback
        // is registered instead, and surfaceCreated opens the camera.
        if (hasSurface) {
            openCamera(svPreview.getHolder());
        } else {
            svPreview.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The preview callback is cleared before release so that no frame reaches a released
            // camera. Setting camera to null makes a second onPause do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera. It throws RuntimeException when
            // that camera is busy; when there is none it returns null and the next call throws.
            // Either way the catch finishes the screen.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // 相机不可用
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A repeated surfaceCreated while the flag is set does not open a second camera.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames default to NV21, whose first width×height bytes are the Y plane that
        // PlanarYUVLuminanceSource reads. The whole frame is the scan area and it is not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (NotFoundException e) {
            // 本帧没有二维码，继续扫描
        } finally {
            // reset runs in finally, after a successful decode as well, so each frame starts from
            // a clean reader.
            reader.reset();
        }
    }
}
