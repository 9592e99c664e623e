// Stand-in for the camera barcode scanner fragment: it takes preview frames handed to it and decodes them with ZXing.
package com.test.scan;

import android.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BarCodeScannerFragment extends Fragment {
	private IResultCallback mCallBack;

	public interface IResultCallback {
		void result(Result result);
	}

	public void setmCallBack(IResultCallback mCallBack) {
		this.mCallBack = mCallBack;
	}

	// A camera preview frame: data starts with its width x height luminance (Y) plane.
	public void onPreviewFrame(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		}
		if (mCallBack != null) {
			mCallBack.result(result);
		}
	}

}
