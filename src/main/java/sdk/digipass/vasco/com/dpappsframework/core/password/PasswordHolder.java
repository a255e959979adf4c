package sdk.digipass.vasco.com.dpappsframework.core.password;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.deviceuid.DeviceFingerprintGenerator;
import sdk.digipass.vasco.com.dpappsframework.core.utils.DPExtraId;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TextUtils;

/**
 * Holds passwords in memory in encrypted form.
 * 
 * Passwords are organized by owner id, service id and extra id.
 * The extra id feature allows to specify different passwords
 * for the same service. 
 *
 */
public class PasswordHolder {
	/**
	 * Length passed to TextUtils.randomString for each password's initial vector.
	 */
	public static final int INITIAL_VECTOR_LENGTH = 16;
	/**
	 * Each PasswordHolder keeps its own timer, so building a new holder leaves the timers of
	 * earlier ones untouched.
	 */
	private ExpirationTimer resetPasswordTask;
	private String defaultExtraId = DPExtraId.PROTECTION_TYPE_UNKNOWN;
	protected boolean enabled = false;
	
	private String encryptionSalt;
	
	/**
	 * Both maps use the same buildKey string, and storePassword writes an entry to each, so every
	 * encrypted password has a matching initial vector.
	 */
	protected HashMap<String, byte[]> encryptedPasswords;
	protected HashMap<String, String> initialVectors;
	
	private int timeout;
	
	private ArrayList<PasswordExpirationListener> passwordExpirationListeners;

	/**
	 * Constructs a new instance of PasswordHolder, given the 
	 * encryption salt that should be used when encrypting and
	 * decrypting the passwords. No expiration timer is started.
	 * 
	 * @param encryptionSalt
	 */
	public PasswordHolder(String encryptionSalt) {
		// A timeout of 0 means the timer thread is created but never started.
		this(encryptionSalt, 0);
	}

	/**
	 * Constructs a new instance of PasswordHolder with the given timeout.
	 * The timeout is the length in seconds of the expiration timer
	 * that is restarted after accessing a password.
	 * When the timer expires, all passwords stored in this object
	 * will be cleared.
	 * 
	 * @param encryptionSalt
	 * @param timeout
	 */
	public PasswordHolder(String encryptionSalt, int timeout) {
		this.encryptionSalt = encryptionSalt;
		this.encryptedPasswords = new HashMap<String, byte[]>();
		this.initialVectors = new HashMap<String, String>();
		
		this.timeout = timeout;
		// The timer is created even when timeout is 0, so restartExpirationTimer finds a non-null
		// but not-alive thread and starts a fresh one only if a timeout is later set.
		ExpirationTimer timer = resetPasswordTask = new ExpirationTimer(this);
		if (timeout != 0)
			timer.start();
		
		this.passwordExpirationListeners = new ArrayList<PasswordExpirationListener>();
	}

	/**
	 * Example: owner "a", service "b" and extra "c" give "a" + delimiter + "b" + delimiter + "c".
	 * parseKey splits on the same delimiter, so an id that contains it would split into the wrong
	 * parts.
	 */
	private static String buildKey(String ownerId, String serviceId, String extraId) {
		return ownerId + XStrings.getHashDelimiter() + serviceId + XStrings.getHashDelimiter() + extraId;
	}
	
	/**
	 * Expects exactly the three-part layout built by buildKey; fewer parts make the index reads
	 * throw.
	 */
	private PasswordKey parseKey(String key) {
		String[] splittedOwnerService = TextUtils.split(key, XStrings.getHashDelimiter());
		
		String ownerId = splittedOwnerService[0];
		String serviceId = splittedOwnerService[1];
		String extraId = splittedOwnerService[2];
		
		return new PasswordKey(ownerId, serviceId, extraId);
	}
	
	/**
	 * Notifies all the PasswordExpirationListeners that the
	 * given passwords have been expired. This method should
	 * be called when the password expiration timer expires
	 * or when all passwords are cleared.
	 * 
	 * @param expiredPasswordKeys
	 */
	private void notifyPasswordsExpired(List<PasswordKey> expiredPasswordKeys) {
		// Runs on whichever thread called expireAllPasswords, which may be the timer thread.
		for (PasswordExpirationListener listener : this.passwordExpirationListeners)
			listener.onPasswordsExpired(expiredPasswordKeys);
	}
	
	/**
	 * Stops the password expiration timer.
	 */
	private void stopExpirationTimer() {
		if (resetPasswordTask == null || resetPasswordTask.isAlive())
			resetPasswordTask.stopThread = true;
	}
	
	protected String decrypt(byte[] encryptedPassword, String initialVector) {
		try {
			// The fingerprint is regenerated from the salt on every call, so a password only comes
			// back if the salt and device give the same fingerprint as when it was stored.
			String deviceFingerprint = DeviceFingerprintGenerator.generateFingerprint((encryptionSalt));
			byte[] clearPassword = TextUtils.encrypt(encryptedPassword, initialVector, deviceFingerprint);
			return new String(clearPassword);
		} catch (DPAPPSFrameworkException e) {
			// The checked framework error is turned into an unchecked one, so callers of
			// getPassword do not declare it.
			throw new RuntimeException(XStrings.getDecryptPasswordErrorMessage());
		} 
	}
	
	protected byte[] encrypt(String clearPassword, String initialVector) {
		try {
			String deviceFingerprint = DeviceFingerprintGenerator.generateFingerprint(encryptionSalt);
			return TextUtils.decrypt(clearPassword.getBytes(), initialVector, deviceFingerprint);
		} catch (DPAPPSFrameworkException e) {
			throw new RuntimeException(XStrings.getEncryptPasswordErrorMessage());
		}
	}
	
	public String getDefaultExtraId() {
		return defaultExtraId;
	}
	
	/**
	 * Retrieves a password from memory.
	 */
	public synchronized String getPassword(String ownerId, String serviceId) {
		return getPasswordForExtraId(ownerId, serviceId, defaultExtraId);
	}
	
	/**
	 * Retrieves an extra-protected password from memory.
	 */
	public synchronized String getPasswordForExtraId(String ownerId, String serviceId, String extraId) {
		String key = buildKey(ownerId, serviceId, extraId);
		// Reading a password counts as activity and pushes the expiry back by a full timeout.
		restartExpirationTimer();
		// An unknown key passes null to decrypt; the result depends on how TextUtils handles null.
		return decrypt(encryptedPasswords.get(key), initialVectors.get(key));
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Restarts the password expiration timer, or starts a new
	 * one if none is running and a timeout is set.
	 */
	public synchronized void restartExpirationTimer() {
		// A live timer only has its start time reset; a new thread is created only when none is
		// running, because a finished Thread cannot be started again.
		if (resetPasswordTask != null && resetPasswordTask.isAlive())
			resetPasswordTask.restart();
		else if (timeout != 0)
			(resetPasswordTask = new ExpirationTimer(this)).start();
	}
	
	/**
	 * Clears all the passwords from memory and notifies
	 * the expiration listeners.
	 */
	public synchronized void expireAllPasswords() {
		// When nothing is stored, no listener is notified.
		if (encryptedPasswords != null && !encryptedPasswords.isEmpty()) {
			ArrayList<PasswordKey> expiredPasswordKeys = new ArrayList<PasswordKey>();
			
			// Keys are parsed before the maps are cleared, so listeners still receive the ids of
			// the removed passwords.
			for (String key : encryptedPasswords.keySet())
				expiredPasswordKeys.add(parseKey(key));
			
			encryptedPasswords.clear();
			initialVectors.clear();
			
			notifyPasswordsExpired(expiredPasswordKeys);
		}
	}
	
	public void setDefaultExtraId(String defaultExtraId) {
		this.defaultExtraId = defaultExtraId;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		
		// A timeout of 0 turns expiry off; any other value takes effect at once through a restart.
		if (timeout == 0)
			stopExpirationTimer();
		else
			restartExpirationTimer();
	}
	
	/**
	 * Stores the given password using the default extra id.
	 * 
	 * @param ownerId
	 * @param serviceId
	 * @param password
	 */
	public synchronized void storePasswordWithDefaultExtraId(String ownerId, String serviceId, String password) {
		storePassword(ownerId, serviceId, defaultExtraId, password);
	}
	
	/**
	 * Encrypts the given password and keeps it in 
	 * memory for later use.
	 * 
	 * @param ownerId
	 * @param serviceId
	 * @param extraId
	 * @param password
	 */
	public synchronized void storePassword(String ownerId, String serviceId, String extraId, String password) {
		String key = buildKey(ownerId, serviceId, extraId);
		// Each store gets a fresh random vector, so storing the same password twice gives
		// different encrypted bytes.
		String initialVector = TextUtils.randomString(INITIAL_VECTOR_LENGTH); 
		byte[] encryptedPassword = encrypt(password, initialVector);
		
		// Storing again under an existing key replaces both the old vector and the old ciphertext.
		initialVectors.put(key, initialVector);
		encryptedPasswords.put(key, encryptedPassword);
	}
	/**
	 * A simple timer object to take care of managing the password
	 * expiration timeouts.
	 *
	 */
	private final class ExpirationTimer extends Thread {
		/**
		 * Volatile because restart runs on caller threads while run reads the value on the timer
		 * thread.
		 */
		private volatile long startTime;
		private volatile boolean stopThread = false;
		PasswordHolder holder;
		
		public ExpirationTimer(PasswordHolder holder) {
			super();
			this.holder = holder;
			restart();
		}
		
		public void restart() {
			this.startTime = System.currentTimeMillis();
		}
		
		@Override
		public void interrupt() {
			this.stopThread = true;
		}
		
		@Override
		public void run() {
			// Whole seconds since the last restart. Example: 2500 ms gives 2.
			long difference = (System.currentTimeMillis() - startTime) / 1000; //difference in secs
			long interval = 1000; //check every 1 second
			
			// Reads the outer holder's timeout on every pass, so a change from setTimeout applies
			// to a timer that is already running.
			while (difference < timeout && !stopThread) {
				try {
					Thread.sleep(interval);
					difference = (System.currentTimeMillis() - startTime) / 1000; 
				} catch (InterruptedException e) {
					// If the sleep is really interrupted and no stop was asked for, passwords are
					// cleared at once instead of waiting for the timeout.
					if (!stopThread)
						this.holder.expireAllPasswords();

					return;
				}
			}
			
			// When the loop ends because of a stop request, nothing is cleared.
			if (!stopThread)
				this.holder.expireAllPasswords(); //timer has expired
		}
	}
	
	public class PasswordKey {
		String ownerId; 
		String serviceId; 
		String extraId;
		
		public PasswordKey(String ownerId, String serviceId, String extraId) {
			this.ownerId = ownerId;
			this.serviceId = serviceId;
			this.extraId = extraId;
		}
	}
	
	/**
	 * A listener that is notified whenever passwords are expired.
	 *
	 */
	public interface PasswordExpirationListener {
		public void onPasswordsExpired(List<PasswordKey> expiredPasswords);
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			this.stopExpirationTimer();
		} finally {
			super.finalize();
		}
	}
}
