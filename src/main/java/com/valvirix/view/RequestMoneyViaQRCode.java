/*
 * Shows a money-request summary next to a scannable image of the signed request. onCreate reads
 * the same five extras as the Beam screen into fields and joins them into one slash-separated
 * string. It passes that string through Signer, then gives the result and a width of three
 * quarters of the smaller screen side to com.google.zxing.client.android.g, whose a() bitmap is
 * set into the image view. The action bar, help overlay and text summary follow, and populateViews
 * formats the fields by the same rules as the Beam screen. Back removes the help overlay first
 * when it is shown.
 */
package com.valvirix.view;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.core.communication.ResponseHandler;
import com.com.isc.util.ActionBar;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.valvirix.ayandeh.R;
import com.crypto.Signer;

public class RequestMoneyViaQRCode extends BaseActivity {
    private ActionBar actionBar;
    private FrameLayout container;
    /**
     * True while the help overlay is in container, so Back closes it before leaving.
     */
    private boolean helpShown = false;
    private LinearLayout helpLayout;

    /**
     * Request values read once from the intent extras; each is null when the extras are missing
     * and then appears as null in the image text.
     */
    private String requestType;
    private String number;
    private String amount;
    private String mobileNo;
    private String identityPayment;

    /**
     * Returns the display size in pixels for its current orientation. API 13 and later use
     * getSize, and older versions fall back to the deprecated getWidth and getHeight.
     */
    private static Point getScreenSize(final Display display) {
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * The shadowing parameters keep the grouping local to the display, so the image text built in
     * onCreate holds the raw number.
     */
    private void populateViews(String requestType, String number, String amount) {
        TextView qrInputTypeTitle = (TextView) findViewById(R.id.qrInputTypeTitle);
        TextView qrInputTypeMsgNumber = (TextView) findViewById(R.id.qrInputTypeMsgNumber);
        TextView qrInputTypeMsgAmount = (TextView) findViewById(R.id.qrInputTypeMsgAmount);
        TextView identityPayMsg = (TextView) findViewById(R.id.identityPaymentMsg);
        TextView qrInputTypeMsgMobileNo = (TextView) findViewById(R.id.qrInputTypeMsgMobileNo);

        // The S type is shown with an IR prefix, which is grouped together with the digits.
        if (requestType.equalsIgnoreCase("S")) {
            number = "IR" + number;
        }

        if (requestType.equalsIgnoreCase("C") || requestType.equalsIgnoreCase("S")) {
            number = PersianText.groupByFour(number);
            // Removes the trailing dash that grouping may leave.
            if (number.endsWith("-"))
                number = number.substring(0, number.length() - 1);
        }

        // The formatter branch code defaults to 00. For type A it comes from characters 10–11 of
        // the account number, which therefore needs at least 12 characters.
        String branchCodeForAmount = "00";
        if (requestType.equalsIgnoreCase("A")) {
            qrInputTypeTitle.setText(qrInputTypeTitle.getText() + " " + MessageCatalog.getMessage("to.account.number"));
            branchCodeForAmount = number.substring(10, 12);
        } else if (requestType.equalsIgnoreCase("S")) {
            qrInputTypeTitle.setText(qrInputTypeTitle.getText() + " " + MessageCatalog.getMessage("toShebaIdentity"));
        } else {
            qrInputTypeTitle.setText(qrInputTypeTitle.getText() + " " + MessageCatalog.getMessage("toCardNumber"));
        }

        qrInputTypeMsgNumber.setText(number);

        // A blank or null amount displays the without-amount text.
        if (amount != null && amount.trim().length() > 0) {
            ResponseHandler responseHandler = new ResponseHandler(this, true);
            String amountFormated = responseHandler.formatAmountWithUnit(branchCodeForAmount, amount, AppConfig.isHarborBank(), "", true);
            qrInputTypeMsgAmount.setText(getString(R.string.with_amount) + " " + amountFormated);
        } else {
            qrInputTypeMsgAmount.setText(getString(R.string.without_amount));
        }

        // Optional rows are shown only when their value is non-blank, with the value appended to
        // the existing label.
        if (mobileNo != null && mobileNo.trim().length() > 0) {
            qrInputTypeMsgMobileNo.setText(qrInputTypeMsgMobileNo.getText() + " " + mobileNo);
            qrInputTypeMsgMobileNo.setVisibility(View.VISIBLE);
        }

        if (identityPayment != null && identityPayment.trim().length() > 0) {
            identityPayMsg.setText(identityPayMsg.getText() + " " + identityPayment);
            identityPayMsg.setVisibility(View.VISIBLE);
        }

    }

    private void initActionBar() {
        actionBar = (ActionBar) this.findViewById(R.id.actionBar);
        actionBar.setHeaderText(getApplicationContext().getString(R.string.request_money_transfer));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }

    private void setupHelpButton() {
        ImageView transferHelpButton = (ImageView) findViewById(R.id.help_icon);
        transferHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                LayoutInflater li1 = getLayoutInflater();
                // The overlay is inflated against container without attaching, then added
                // full-size so it covers the main layout.
                helpLayout = (LinearLayout) li1.inflate(R.layout.help_nfc, container, false);
                container.addView(helpLayout, ViewGroup.LayoutParams.MATCH_PARENT);
                TextView desc = (TextView) findViewById(R.id.desc);
                // This screen's help text explains scanning; the layout is shared with the NFC
                // screens.
                desc.setText(getString(R.string.scanQrCodeForRequestMoney));

                helpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        container.removeView(helpLayout);
                        helpShown = false;
                    }
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (helpShown) {
            container.removeView(helpLayout);
            helpShown = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        container = new FrameLayout(this);
        LayoutInflater li2 = getLayoutInflater();
        LinearLayout mainLayout = (LinearLayout) li2.inflate(R.layout.request_money_qr_code, container, false);
        container.addView(mainLayout, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(container);

        // A missing extras bundle leaves every field null instead of throwing.
        Bundle bundle = getIntent().getExtras();
        requestType = bundle != null ? bundle.getString("type") : null;
        number = bundle != null ? bundle.getString("number") : null;
        amount = bundle != null ? bundle.getString("amount") : null;
        mobileNo = bundle != null ? bundle.getString("mobileNo") : null;
        identityPayment = bundle != null ? bundle.getString("identityPayment") : null;

        // The format matches the Beam request: type/number/amount/identityPayment, a fixed bank
        // segment, and mobileNo/ only when present.
        String text = requestType + "/" + number + "/" + amount + "/" + identityPayment + "/Examplebank/";
        if (mobileNo != null && mobileNo.trim().length() > 0) {
            text += mobileNo + "/";
        }
        try {
            // If signing throws, the unsigned text is encoded instead.
            text = new Signer().sign(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getting device width for setting barcode width
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = getScreenSize(display);
        int width = displaySize.x;
        int height = displaySize.y;
        // Uses the smaller side so the image fits in either orientation; a 1080×1920 display gives
        // 1080, and 1080 * 3 / 4 = 810 pixels.
        int smallerDimension = width < height ? width : height;
        int qrWidth = smallerDimension * 3 / 4;

        // Receives the signed text, the QR_CODE format by its name string, and the computed width.
        com.google.zxing.client.android.g qrCodeEncoder = new com.google.zxing.client.android.g(text, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), qrWidth);
        try {
            Bitmap bitmap = qrCodeEncoder.a();
            ImageView myImage = (ImageView) findViewById(R.id.imageViewForQRCode);
            myImage.setImageBitmap(bitmap);
        } catch (WriterException exception) {
            exception.printStackTrace();
        }

        // Runs after setContentView, since both look up views in the inflated layout.
        initActionBar();
        setupHelpButton();

        populateViews(requestType, number, amount);
    }
}
