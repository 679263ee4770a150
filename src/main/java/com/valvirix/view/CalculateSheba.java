package com.valvirix.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

/**
 * Shows the owner name of a typed Sheba number: nameBtn checks it and sends "acn" with it; the
 * screen stays open, and ResponseHandler fills shebaNameText from the reply and hides nameBtn.
 */
public class CalculateSheba extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_sheba);

        final EditText shebaInput = (EditText) findViewById(R.id.shebaInput);
        findViewById(R.id.nameBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sheba = shebaInput.getText().toString();
                int error = sheba.length() < 24 ? R.string.sheba_number_must_be_24_chars
                        : !AccountNumbers.isValidSheba(sheba) ? R.string.iban_id_format_is_invalid : 0;
                if (error != 0) {
                    MessageDialog msg = new MessageDialog(CalculateSheba.this, getString(R.string.error), getString(error));
                    msg.prepare();
                    msg.show();
                    return;
                }
                new PaymentRequestBuilder(CalculateSheba.this).buildRequest(
                        new String[]{"acn", PersianText.decodeTwoDigitCodes(sheba)}, CalculateSheba.this, true);
            }
        });
    }
}
