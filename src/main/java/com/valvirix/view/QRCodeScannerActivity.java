/*
 * Shows a QR scanner view and handles each scan in a(Result). The scanned text is passed through
 * Signer.decode, with PayloadDecoder.decode as a fallback, and then split on slashes.
 * isValidQrCode checks the fields and shows its own error dialog when it rejects them. A valid
 * scan plays a beep and opens AcceptRequestMoneyTransferActivity with the fields as extras, or
 * shows an error if a transfer from the user's own account is needed and no bank account is
 * stored.
 */
package com.valvirix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.com.isc.menu.AppConfig;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.valvirix.ayandeh.R;
import com.crypto.Signer;
import com.valvirix.security.codec.PayloadDecoder;

public class QRCodeScannerActivity extends BaseActivity implements com.google.zxing.client.android.b.h.a_2 {
  /**
   * Created in onCreate and registered as a result handler with this activity in every onResume.
   */
  private com.google.zxing.client.android.b.h scanner;


  /**
   * Its onDraw only defers to the superclass drawing.
   */
  private static class ScannerPreview extends com.google.zxing.client.android.b.g {
    public ScannerPreview(Context context) {
      super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {

      super.onDraw(canvas);
    }
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);

    try {
      // The anonymous subclass overrides a(Context) so that it returns a ScannerPreview for the
      // given context.
      scanner = new com.google.zxing.client.android.b.h(this) {
        @Override
        protected com.google.zxing.client.android.b.e a(Context context) {
          return new ScannerPreview(context);
        }
      };

      setContentView(scanner);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    scanner.c();
  }

  @Override
  public void onResume() {
    super.onResume();
    scanner.setResultHandler(this);
    scanner.b();
  }

  /*
   * QR code format:
   * type/number/amount/identityPayment/bankName/mobileNO
   * type is A (source account), C (destination account) or S (sheba)
   */
  @Override
  public void a(com.google.zxing.Result result) {

    // Starts as the raw text, so if both decoders throw, the undecoded text is what gets split.
    String decrypted = result.getText();

    try {
      decrypted = Signer.decode(result.getText());
    } catch (Exception e) {
      try {
        decrypted = PayloadDecoder.decode(result.getText());
      } catch (Exception ex) {
      }
    }
    // If decoding gives null, the array stays empty and isValidQrCode rejects it.
    String[] inputArray = new String[0];
    if (decrypted != null)
      inputArray = decrypted.split("/");

    if (!isValidQrCode(decrypted, inputArray)) {
      try {
        scanner.c();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // The player releases itself when the beep finishes.
      final MediaPlayer mp = MediaPlayer.create(this, R.raw.scanner_beep);
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
          player.release();
        }
      });
      mp.start();
      AppDatabase userSession = new AppDatabase(this);

      // Type C goes ahead without stored accounts; types A and S need hasBankAccounts to be true.
      if (inputArray[0].equalsIgnoreCase("C") || userSession.hasBankAccounts()) {
        Intent intent = new Intent(QRCodeScannerActivity.this, AcceptRequestMoneyTransferActivity.class);

        intent.putExtra("type", inputArray[0]);
        intent.putExtra("number", inputArray[1]);
        // Missing trailing fields become empty strings. Example: C/1234567890123/50000 has three
        // parts, so amount is 50000 while identityPayment, bankName and mobileNO are empty.
        intent.putExtra("amount", inputArray.length >= 3 ? inputArray[2] : "");
        intent.putExtra("identityPayment", inputArray.length >= 4 ? inputArray[3] : "");
        intent.putExtra("bankName", inputArray.length >= 5 ? inputArray[4] : "");
        intent.putExtra("mobileNO", inputArray.length >= 6 ? inputArray[5] : "");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing removes the scanner from the back stack after the hand-off.
        this.finish();
      } else {

        MessageDialog dialog = new MessageDialog(QRCodeScannerActivity.this,
            getString(R.string.error), getString(R.string.noaccount));
        dialog.prepareWithExit(this);
        dialog.show();

      }
    }
  }

  private boolean isValidQrCode(String decryptedString, String[] inputArray) {
    boolean result = false;
    // Rejected when the text is null, has fewer than two parts, has a type other than A, C or S in
    // any case, or has a number whose length is not 13, 16, 24 or 26.
    if (decryptedString == null || inputArray.length < 2
        || !(inputArray[0].equalsIgnoreCase("A") || inputArray[0].equalsIgnoreCase("C") || inputArray[0]
            .equalsIgnoreCase("S"))
        || !(inputArray[1].length() == 13 || inputArray[1].length() == 16 || inputArray[1].length() == 24 || inputArray[1]
            .length() == 26)
        ) {
      MessageDialog dialog = new MessageDialog(QRCodeScannerActivity.this,
          getString(R.string.error), getString(R.string.invalid_qrcode));
      dialog.prepareWithExit(this);

      dialog.show();
    } else {
      // For type A, a fifth field that is present must equal Examplebank in any case; otherwise
      // the bank error is shown, without exiting, and the scan is refused.
      if (inputArray.length >= 5 && inputArray[0].equalsIgnoreCase("A")
          && !inputArray[4].equalsIgnoreCase("Examplebank")
          ) {
        MessageDialog dialog = new MessageDialog(QRCodeScannerActivity.this,
            getString(R.string.error),
            MessageCatalog.format("dest_acc_no_bank_error", AppConfig.bankName(this)));
        dialog.prepare();
        dialog.show();
      } else {
        result = true;
      }
    }
    return result;
  }
}
