package com.galberia.barcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.galberia.application.GalberiaApplication;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview that reads barcodes. Each preview frame is decoded with ZXing; the first code
 * found goes to the ResultHandler and scanning stops until the camera is started again. A device
 * without a camera shows no preview and reports nothing.
 */
public class ZXingScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public interface ResultHandler {
		/**
		 * Called once per camera start, for the first code found.
		 */
		void handleResult(Result rawResult);
	}

	protected SurfaceView surfaceView;
	protected Camera camera;
	protected ResultHandler resultHandler;
	protected MultiFormatReader multiFormatReader;
	/**
	 * The preview starts once both the camera and the surface exist, whichever of the two comes
	 * second.
	 */
	protected boolean surfaceReady = false;
	/**
	 * Display rotation of the preview in degrees, 0 in landscape and 90 in portrait on most
	 * devices. Frames are turned by the same angle before decoding.
	 */
	protected int displayOrientation = 0;

	public ZXingScannerView(Context context) {
		super(context);
		init();
	}

	public ZXingScannerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	protected void init() {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// TRY_HARDER spends more time on each frame so that more codes are found.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		surfaceView = new SurfaceView(getContext());
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * Opens the back camera and starts the preview as soon as the surface exists. A device with no
	 * camera is left without preview. An open failure (camera in use or not allowed) is thrown to
	 * the caller.
	 */
	public void startCamera(Context context) {
		// A camera that is already open is kept, so calling this twice does not reopen it.
		if (camera != null || Camera.getNumberOfCameras() == 0) {
			return;
		}
		camera = Camera.open();
		if (camera == null) {
			// No back-facing camera.
			return;
		}
		// Computed once, when the camera starts. A rotation made while the camera is running is
		// not picked up.
		displayOrientation = getDisplayOrientation(context);
		camera.setDisplayOrientation(displayOrientation);
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			// The focus mode is set only where the camera supports it. Otherwise the default focus
			// stays.
			camera.setParameters(parameters);
		}
		if (surfaceReady) {
			startPreview();
		}
	}

	public void stopCamera() {
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Reset so that startCamera can open the camera again.
			camera = null;
		}
	}

	protected void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
			// A one-shot callback delivers a single frame. The next one is asked for in
			// onPreviewFrame after decoding, so frames do not pile up while one is being decoded.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}

	/**
	 * The back camera's sensor is mounted 90 degrees from the natural portrait orientation, so
	 * the preview turns by that angle less the display rotation.
	 */
	protected int getDisplayOrientation(Context context) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		// Worked numbers, with a sensor at 90: upright (rotation 0) gives 90, and ROTATION_90
		// gives 0. Adding 360 keeps the result positive; for ROTATION_270, 90 - 270 = -180, which
		// becomes 180.
		return (info.orientation - degrees + 360) % 360;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (resultHandler == null || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		// A portrait preview shows the frame turned, so the frame is turned the same way and a code
		// held across the screen is read across the image.
		if (displayOrientation == 90 || displayOrientation == 270) {
			data = rotateFrame(data, width, height);
			// After the turn, width and height swap: a 640x480 frame becomes 480 wide and 640
			// high.
			int swap = width;
			width = height;
			height = swap;
		}

		Result rawResult = null;
		try {
			// The whole frame is decoded with no crop, and false means it is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// Nothing readable in this frame.
		} finally {
			// The reader is reset after every frame, found or not.
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			// The callback runs on the thread that opened the camera, the main thread here.
			resultHandler.handleResult(rawResult);
		} else {
			// The next frame is asked for only when nothing was found. This is why scanning stops
			// after a result.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Turns the luminance plane of a frame 90 degrees clockwise; the colour planes are not used.
	 */
	protected byte[] rotateFrame(byte[] data, int width, int height) {
		// The output holds only width*height bytes, the luminance plane. Pixel (x, y) moves to row
		// x, column height-1-y. In a 4x2 frame, (0,0) lands at index 1, the top-right corner.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		return rotated;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			// Only the preview stops here and the camera stays open. surfaceCreated starts the
			// preview again.
			camera.stopPreview();
		}
	}
}
