/*
 * Runs the camera preview on a SurfaceView and takes one preview frame at a time, decoding each
 * with a ZXing QRCodeReader. A failed decode re-arms the one-shot callback for the next frame, and
 * a success returns the text and finishes. The camera opens once the surface exists and the
 * activity is resumed, whichever happens second, and it is released on pause.
 */
package com.dralefen.blisslock.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dralefen.blisslock.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: shows the camera preview and decodes preview frames until a QR code is read. The text
 * goes back as the String extra "result" with RESULT_OK.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Kept by the surface callbacks, so onResume reopens the camera only when the surface is still
     * there.
     */
    private boolean hasSurface;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the surface is not ready yet, so surfaceCreated opens the camera instead.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Releasing on pause frees the camera, which only one client can hold at a time.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera() {
        // Both onResume and surfaceCreated call this, so a camera that is already open is kept.
        if (camera != null) {
            return;
        }
        // The no-argument open takes the first back-facing camera.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only where supported, since the camera rejects a mode it lacks.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Only the on-screen preview is turned to portrait; the frame bytes keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        // A one-shot callback delivers a single frame; onPreviewFrame re-arms it after each miss.
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The preview is NV21, whose first width*height bytes are the luminance plane.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame from (0,0), without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            // Finishing leads to onPause, which releases the camera.
            finish();
        } catch (ReaderException e) {
            // 未识别到二维码, 等下一帧
            camera.setOneShotPreviewCallback(this);
        } finally {
            // Runs after success and failure alike, so each frame starts with a fresh reader.
            reader.reset();
        }
    }
}
