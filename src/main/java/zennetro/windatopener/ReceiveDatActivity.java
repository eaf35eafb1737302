/*
 * Receives a file opened from another app, makes sure write storage permission is held, and
 * forwards the file's path to ExtractActivity. UriUtils resolves the path from the intent's URI.
 * The file must then exist and have an extension that FileUtils accepts; otherwise a toast is
 * shown and the activity closes. Permission may be granted later through
 * onRequestPermissionsResult, which resumes the same checks.
 */
package zennetro.windatopener;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import zennetro.windatopener.fileview.FileUtils;
import zennetro.windatopener.utils.UriUtils;

import java.io.File;

public class ReceiveDatActivity extends AppCompatActivity {

    /**
     * Kept from onCreate so startExtractActivity can still reach the URI after an asynchronous
     * permission result.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        if (intent.getData() == null || intent.getData().getPath() == null) {
            finishWithError();
            return;
        }

        // Request code 77 ties this request to the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    77);
        } else {
            startExtractActivity();
        }
    }

    private void startExtractActivity() {
        Uri uri = intent.getData();
        String path = UriUtils.getPath(this, uri);
        File file = new File(path);

        if (!file.exists()) {
            finishWithError();
            return;
        }

        // The extension is everything after the last dot: "mail.winmail.dat" gives "dat".
        // A name with no dot yields the whole name.
        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        boolean isValidFormat = FileUtils.Companion.isSupportedFormat(ext);

        if (!isValidFormat) {
            finishNotSupported();
            return;
        }

        // The extra key "patch" must match what ExtractActivity reads. Finishing removes this
        // screen, so going back does not return to it.
        Intent intent = new Intent(this, ExtractActivity.class);
        intent.putExtra("patch", path);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results mean the request was interrupted, so nothing happens. A denial asks again,
        // unless the user chose not to be asked again: then the activity finishes.
        if (requestCode == 77 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExtractActivity();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                finishWithError();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        77);
            }
        }
    }

    /**
     * Used for a missing URI, a missing file or a final permission denial.
     */
    private void finishWithError() {
        Toast.makeText(this, getString(R.string.error_obtain_file_path), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Used when the file exists but its extension is not supported.
     */
    private void finishNotSupported() {
        Toast.makeText(this, getString(R.string.error_obtain), Toast.LENGTH_SHORT).show();
        finish();
    }
}
