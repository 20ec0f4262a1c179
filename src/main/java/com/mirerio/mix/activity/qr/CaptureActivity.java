/*
 * Scans a QR code from a single camera photo. startCamera asks the system camera for a picture,
 * and onActivityResult decodes its thumbnail with ZXing. A recognised text is split into its rid
 * and rtype query parameters and handed to QRListActivity together with the full text. A failed
 * decode only shows a message, and the restart button starts another capture.
 */
package com.mirerio.mix.activity.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.QRListActivity;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.Util;

import java.util.HashMap;

/*
 * 扫一扫：相机拍下二维码，解码后打开QRListActivity（rid、rtype、content）。
 * 本平台的二维码内容带rid和rtype参数；其它内容只传content（链接或无法识别）。
 * */
public class CaptureActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;
	private ImageView capture_preview;
	private TextView capture_scan_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Constant.mContext = this;
		((TextView) findViewById(R.id.txt_widget_btn_back)).setText("扫一扫");
		findViewById(R.id.btn_widget_search).setVisibility(View.GONE);
		findViewById(R.id.layout_widget_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.finishActivity(CaptureActivity.this);
			}
		});
		capture_preview = (ImageView) findViewById(R.id.capture_preview);
		capture_scan_result = (TextView) findViewById(R.id.capture_scan_result);
		findViewById(R.id.capture_restart_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCamera();
			}
		});
		startCamera();
	}

	private void startCamera() {
		// Clearing the old message first means a new attempt does not show the previous failure
		// text.
		capture_scan_result.setText("");
		// Without an output file, ACTION_IMAGE_CAPTURE returns a small thumbnail Bitmap in the
		// "data" extra, and that thumbnail is what gets decoded.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a result without extras returns quietly, leaving the screen to
		// the restart button.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null
				|| data.getExtras() == null) {
			return;
		}
		Bitmap picture = (Bitmap) data.getExtras().get("data");
		if (picture == null) {
			return;
		}
		capture_preview.setImageBitmap(picture);
		String content = decode(picture);
		if (content == null) {
			capture_scan_result.setText("未识别到二维码，请重新扫描");
			return;
		}
		Uri uri = Uri.parse(content);
		String rid = "";
		String rtype = "";
		if (uri.isHierarchical()) {
			rid = uri.getQueryParameter("rid") == null ? "" : uri.getQueryParameter("rid");
			rtype = uri.getQueryParameter("rtype") == null ? "" : uri.getQueryParameter("rtype");
		}
		Bundle b = new Bundle();
		b.putString("rid", rid);
		b.putString("rtype", rtype);
		b.putString("content", content);
		Util.startActivity(this, QRListActivity.class, b, true);
	}

	/**
	 * 解码图片中的二维码，没有时返回null
	 */
	private String decode(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		// The pixels are packed ARGB ints with a row stride equal to the width, as
		// RGBLuminanceSource expects.
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			Util.LogE("二维码解码失败:" + e);
			return null;
		}
	}
}
