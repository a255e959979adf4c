/*
 * Plugs app-specific behaviour into the BridgeActivity framework: it supplies timing and whitelist
 * settings, registers the named services that pages can start, picks an HTML page variant from the
 * activation count, and decodes captured frames through a native QR scanner wrapper. The base
 * onCreate calls configure and registerServices before any view exists. This class's onCreate runs
 * the base first, then the activation check, then the permission request.
 */
package com.cyvevex.crontosign;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cyvevex.crontosign.a.AppSettings;
import com.cyvevex.crontosign.b.App2AppHandler;
import com.cyvevex.crontosign.b.AskQuestionHandler;
import com.cyvevex.crontosign.b.CancelActivationHandler;
import com.cyvevex.crontosign.b.CaptureHandler;
import com.cyvevex.crontosign.b.DecodeHandler;
import com.cyvevex.crontosign.b.DeleteAllUsersHandler;
import com.cyvevex.crontosign.b.DeleteUserHandler;
import com.cyvevex.crontosign.b.FinalizeActivationHandler;
import com.cyvevex.crontosign.b.GetSysInfoHandler;
import com.cyvevex.crontosign.b.GetUsersHandler;
import com.cyvevex.crontosign.b.OpenImprintHandler;
import com.cyvevex.crontosign.b.PreventSleepHandler;
import com.cyvevex.crontosign.b.ShowMessageHandler;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKJNIWrapper;
import com.cyvevex.webviewframework.BridgeConfig;
import com.cyvevex.webviewframework.ServiceManager;
import com.cyvevex.webviewframework.views.BridgeActivity;

public class MainActivity extends BridgeActivity {

	private void requestPermissions(String ... permissions) {
		ActivityCompat.requestPermissions(this, permissions, 0);
	}
	
	private boolean hasRequiredPermissions() {
		return hasPermission(Manifest.permission.READ_PHONE_STATE) || 
				hasPermission(Manifest.permission.CAMERA);
	}
		
	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
	}
	
	private void requestRequiredPermissions() {
		requestPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
	}
	
	private AppSettings settings;


	


    @Override
    public String resolvePageName(String pageName) {
        // Only names with no matching asset are rewritten, e.g. a missing "home" becomes
        // "home_notactivated" for a count of 0, "home_activated" for 1, and "home_multiactivated"
        // for 2 when that page exists.
        if (!isPageAvailable(pageName)) {
            String notActivatedPage = pageName + "_notactivated";
            String activatedPage = pageName + "_activated";
            String multiActivationPage = pageName + "_multiactivated";

            int activationCount = ActivationGuard.getActivationCount();

            if (activationCount == 0) {
                pageName = notActivatedPage;

            } else if (activationCount == 1 || !isPageAvailable(multiActivationPage)) {
                pageName = activatedPage;

            } else if (activationCount > 1) {
                pageName = multiActivationPage;
            }
        }
        return pageName;
    }

    public String decodeQrImage(byte[] rawImage, int width, int height) {
        QRCodeScannerSDKJNIWrapper.a();
        // The frame bytes and their width and height go straight to the native decoder, and its
        // text is returned unchanged.
        String decoded = QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(rawImage, width, height);
        return decoded;
    }

    /**
     * Left empty, so the base activity's background task finishes at once and moves straight to
     * the home page and the splash exit.
     */
    @Override
    public void runBackgroundWork() {
    }

    @Override
    public void configure(BridgeConfig config) {
        // Values are stored as strings and read back with config.getInt, e.g. DELAY_SPLASHSCREEN
        // waits 1500 ms before the splash exit starts and DELAY_WEBVIEW_TRANSITION waits 200 ms
        // before a page slide.
        config.set("DELAY_CAPTURE_ANIM", "70");
        config.set("DELAY_CAPTURE_LOAD", "450");
        config.set("DELAY_SPLASHSCREEN", "1500");
        config.set("DELAY_WEBVIEW_TRANSITION", "200");
        // Split on "|" into prefixes; an "external:" target opens only if it starts with one of
        // them, and here there is a single entry.
        config.set("EXTERNAL_WHITELIST", "https://www.finance.example");
        config.set("SCAN_TIMEOUT_MSECS", "20000");

    }

    @Override
    public void registerServices(ServiceManager serviceManager) {
        // Each key is the service name a page uses in a "startservice:<name>" URL, which handleUrl
        // passes to startService.
        serviceManager.register("app2app", new App2AppHandler());
        serviceManager.register("askQuestion", new AskQuestionHandler());
        serviceManager.register("capture", new CaptureHandler());
        serviceManager.register("cancelActivation", new CancelActivationHandler());
        serviceManager.register("decode", new DecodeHandler());
        serviceManager.register("deleteAllUsers", new DeleteAllUsersHandler());
        serviceManager.register("deleteUser", new DeleteUserHandler());
        serviceManager.register("finalizeActivation", new FinalizeActivationHandler());
        serviceManager.register("getSysInfo", new GetSysInfoHandler());
        serviceManager.register("getUsers", new GetUsersHandler());
        serviceManager.register("openImprint", new OpenImprintHandler());
        serviceManager.register("preventSleep", new PreventSleepHandler());
        serviceManager.register("showMessage", new ShowMessageHandler());
    }

    @Override
    public Object decodeImage(byte[] imageData, int width, int height) {
        return decodeQrImage(imageData, width, height);
    }

    @Override
    public String getStartUrl() {
        String startUrl;
        // Falls back to "welcome" when the launch intent has no URI, the URI has no query, or the
        // whole URI is 2049 characters or longer.
        if (getIntent().getData() == null || getIntent().getData().getQuery() == null || getIntent().getData().toString().length() >= 2049) {
            startUrl = "welcome";
        } else {
            String query = getIntent().getData().getQuery().toString();
            // A leading "?" is dropped so it does not end up directly after the "&" below.
            if (query.startsWith("?"))
                query = query.substring(1);

            // For example, a launch query of "a=1&b=2" gives "app2app?app2app=true&a=1&b=2".
            startUrl = "app2app?app2app=true&" + query;
        }
        return startUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already applied configure, registered the services and built the
        // views by the time the next line runs.
        super.onCreate(savedInstanceState);

        settings = new AppSettings();

        try {
            // If the check throws ActivationException, a release of the guard is attempted.
            ActivationGuard.check(this);
        } catch (ActivationGuard.ActivationException e) {
            try {
                ActivationGuard.release();
            } catch (ActivationGuard.ReleaseException ex) {
            }
        }

        // Asks for phone-state and camera access on every create, with request code 0.
        requestRequiredPermissions();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasRequiredPermissions()) {
            finish();
        }
    }


}
