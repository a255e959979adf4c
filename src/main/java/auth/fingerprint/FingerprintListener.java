package auth.fingerprint;

/**
* Deprecated listener for fingerprint events.
*/
@Deprecated
public interface FingerprintListener
{
 /**
 * Callback invoked when authentication succeeds.
 */
void onSuccess();

 /**
 * Callback invoked when authentication is cancelled.
 */
void onCancel();









 /**
 * Callback invoked when authentication fails with a warning.
 */
void onWarning(int errorCode, String errorMessage);

 /**
 * Callback invoked when authentication fails with an error.
 */
void onError(int errorCode, String errorMessage);
}
