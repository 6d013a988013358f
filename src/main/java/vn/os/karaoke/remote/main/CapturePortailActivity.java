/*
 * Empty subclass of the library's CaptureActivity, used as the QR scanning screen.
 */
package vn.os.karaoke.remote.main;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CapturePortailActivity extends CaptureActivity {

}
