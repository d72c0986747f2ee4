/*
 * Shows a number field and a call button: the field is prefilled from the intent's data, and a
 * click asks the telecom service to call whatever is typed, then closes the screen.
 */
package dorritra.callscreen.phonecall.ui;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnozo.flashnotification.R;

/**
 * The dial screen the platform requires of a default phone app (ACTION_DIAL, with or without a
 * tel: number): the number, prefilled from the intent, and a button that places the call.
 */
public class DialerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);
        final EditText number = findViewById(R.id.edit_number);
        // Without data the field starts empty; getSchemeSpecificPart drops the scheme, so the data
        // tel:555 prefills 555.
        if (getIntent().getData() != null) {
            number.setText(getIntent().getData().getSchemeSpecificPart());
        }
        findViewById(R.id.button_call).setOnClickListener(v -> {
            ((TelecomManager) getSystemService(TELECOM_SERVICE)).placeCall(Uri.fromParts("tel", number.getText().toString(), null), null);
            finish();
        });
    }
}
