package auth.fingerprint;

/**
* Deprecated fingerprint options.
*/
@Deprecated
public class FingerprintOptions {

}
