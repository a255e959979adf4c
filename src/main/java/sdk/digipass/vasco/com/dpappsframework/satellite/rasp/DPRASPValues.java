/*
 * Plain holder for the results of runtime security checks: one flag per detected threat, a rooting
 * confidence score and a three-state filesystem result.
 */
package sdk.digipass.vasco.com.dpappsframework.satellite.rasp;

public class DPRASPValues {
    
    public enum FilesystemSuspiciousActivity {
        PENDING,DETECTED,UNDETECTED
    }
    private boolean emulatorDetected;
    private boolean rootingDetected;
    
    private int rootingStatusConfidence;
    
    private boolean screenreaderDetected;
    private boolean debuggerDetected;
    private boolean repackagingDetected;
    private boolean hookingFrameworksDetected;
    private boolean nativeCodeHooksDetected;
    private boolean screenMirroringDetected;
    private boolean untrustedKeyboardDetected;
    /**
     * Starts as PENDING, while the boolean flags default to false, so a filesystem check that has
     * not yet reported stays distinct from UNDETECTED.
     */
    private FilesystemSuspiciousActivity filesystemSuspiciousActivity = FilesystemSuspiciousActivity.PENDING;


}
