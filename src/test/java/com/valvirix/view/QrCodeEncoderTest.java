/*
 * Passes a request-style text and the size 300 to com.google.zxing.client.android.g and takes the
 * bitmap that a() returns. It then checks the bitmap's size and reads it back with ZXing's
 * QRCodeReader, and the decoded text must equal the input character for character.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeEncoderTest {

	@Test
	public void encodedBitmapDecodesBackToTheText() throws Exception {
		// as RequestMoneyViaQRCode calls it; the bank name is Persian, so UTF-8 matters
		String text = "C/1234567890123456/250000/42/\u0622\u06CC\u0646\u062F\u0647/09120000000";
		Bitmap bitmap = new com.google.zxing.client.android.g(text, null, "TEXT_TYPE",
				BarcodeFormat.QR_CODE.toString(), 300).a();
		assertEquals(300, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());

		// getPixels copies ARGB ints row by row with a stride of 300, the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[300 * 300];
		bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
		String decoded = new QRCodeReader().decode(image).getText();
		assertEquals(text, decoded);
	}
}
