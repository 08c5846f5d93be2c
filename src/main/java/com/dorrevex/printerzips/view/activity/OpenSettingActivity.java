/*
 * Explains why a permission is needed, based on the "PERMISSION_TYPE" extra, and sends the user to
 * system settings through DeviceManager. When settings return with the matching request code, the
 * relevant permissions are re-checked: if granted the screen finishes with RESULT_OK, otherwise it
 * stays open. Close and a double back press finish the whole task affinity instead.
 */
package com.dorrevex.printerzips.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.common.DeviceManager;

public class OpenSettingActivity extends AppCompatActivity {

    private TextView title;
    private Button btnClose, btnGotoSetting;
    private String permission_type;
    private String content;
    private long back_pressed;
    /**
     * Request code handed to the settings screen and matched in onActivityResult.
     */
    private int REQUEST_CODE = 1;
    /**
     * Indexed by position in onActivityResult: 0 camera, 1 and 2 storage read and write, 3 fine
     * location.
     */
    String[] permissionsRequired = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private final String MEDIA = "media";
    private final String LOCATION = "location";
    private final String CAMERA = "camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_setting);

        title = findViewById(R.id.title);
        btnClose = findViewById(R.id.btnClose);
        btnGotoSetting = findViewById(R.id.btnGotoSetting);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            permission_type = bundle.getString("PERMISSION_TYPE");
        }
        if (permission_type != null){
            // The string constants are compile-time finals, which lets them serve as switch case
            // labels.
            switch (permission_type){
                case CAMERA :
                    content = getString(R.string.camera_permission);
                    break;
                case MEDIA :
                    content = getString(R.string.storage_permission);
                    break;
                case LOCATION :
                    content = getString(R.string.location_permission);
                    break;
            }
            // The permission-specific sentence is joined directly with the common go-to-settings
            // text.
            title.setText(content + getString(R.string.go_to_setting_content));
        }

        findViewById(R.id.btnGotoSetting).setOnClickListener(v -> {
            DeviceManager.openSettings(this, REQUEST_CODE);
        });

        findViewById(R.id.btnClose).setOnClickListener(v -> {
            finishAffinity();
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the type was never set, returning from settings has no effect.
        if (requestCode == REQUEST_CODE && permission_type != null){
            Intent returnIntent = new Intent();
            switch (permission_type){
                case CAMERA :
                    if (ActivityCompat.checkSelfPermission(this,
                            permissionsRequired[0])
                            == PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                case MEDIA :
                    // Media access counts as granted only when both read and write storage are
                    // granted.
                    if (ActivityCompat.checkSelfPermission(this,
                            permissionsRequired[1])
                            == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                            permissionsRequired[2])
                            == PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                case LOCATION :
                    if (ActivityCompat.checkSelfPermission(this,
                            permissionsRequired[3])
                            == PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // back_pressed starts at 0, so the first press only shows the toast; a second press within
        // 2000 ms of the previous one exits.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            finishAffinity();
        } else {
            Toast.makeText(getBaseContext(),getString(R.string.press_once_again), Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so each press restarts the two-second window.
        back_pressed = System.currentTimeMillis();
    }

}
