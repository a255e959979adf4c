/*
 * Encrypts, decrypts, hashes, computes HMACs and makes random keys, and reports each failure as a
 * numeric code. process sends 3DES and AES through the JCE, building the transformation from an
 * algorithm code and a padding code, and passes every other algorithm code to CryptoHelper. hash
 * splits the same way: the JCE handles SHA-1 and SHA-256, and CryptoHelper handles the other
 * digest codes. All JCE transformations use NoPadding, so ECB and CBC input must be whole blocks.
 * mac switches to a hand-built HMAC when the key is empty, because SecretKeySpec rejects a
 * zero-length key.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
	
	
	/**
	 * An unknown code falls back to AES, so an invalid code is never rejected here.
	 */
	private static String getCipherName(byte cipherCode) {
		String string;
		switch (cipherCode) {
			case ALG_AES:
				string = "AES";
				break;
			case ALG_DES:
				string = "DES";
				break;
			case ALG_3DES:
				string = "DESede";
				break;
			default:
				string = "AES";
		}
		return string;
	}
	
	/**
	 * Codes 3 and 2 give AES/CBC/NoPadding. Any padding code other than 1, 2 or 3 selects CTR.
	 */
	private static String getTransformation(byte cipherCode, byte paddingCode) {
		String paddingName;
		switch (paddingCode) {
			case PAD_ECB:
				paddingName = "ECB";
				break;
			case PAD_CBC:
				paddingName = "CBC";
				break;
			case PAD_CFB8:
				paddingName = "CFB8";
				break;
			default:
				paddingName = "CTR";
				break;
		}
		
		String transformation = getCipherName(cipherCode) + "/" + paddingName + "/NoPadding";
		return transformation;
	}
	

	
	private static byte[] randomBytes(int length) throws NoSuchAlgorithmException {
		byte[] bytes = new byte[length];
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.nextBytes(bytes);
		return bytes;
	}
	
	/**
	 * ivLen lets a caller use only a prefix of iv; process always passes the full length.
	 */
	private static byte[] cipherBlocks(int operation, byte cipherCode, byte paddingCode, byte[] key, byte[] iv, int ivLen, byte[] data)
			throws NoSuchAlgorithmException,
			NoSuchPaddingException,
			BadPaddingException,
			IllegalBlockSizeException,
			InvalidAlgorithmParameterException,
			InvalidKeyException {
		
		// Expand a two-part 3DES key (K1 K2) to K1 K2 K1.
		if (cipherCode == ALG_3DES && key.length != 24) {
			// A 24-byte key is used as is. Any other length is read as its first 16 bytes, so a
			// shorter key makes arraycopy throw, which process reports as -4299.
			byte[] key24 = new byte[24];
			System.arraycopy(key, 0, key24, 0, 16);
			System.arraycopy(key, 0, key24, 16, 8);
			key = key24;
		}
		
		SecretKeySpec keySpec = new SecretKeySpec(key, getCipherName(cipherCode));
		
		Cipher cipher = Cipher.getInstance(getTransformation(cipherCode, paddingCode));
		
		// Without an IV, ECB and CTR get the key alone. CBC and CFB8 always get an IV and fall
		// back to zeros below.
		if (iv == null && paddingCode != PAD_CBC && paddingCode != PAD_CFB8) {
			cipher.init(operation, keySpec);
		} else {
			boolean ivDefined = iv != null;
			IvParameterSpec ivParams;
			if (ivDefined) {
				ivParams = new IvParameterSpec(iv, 0, ivLen);
			} else {
				// Zero IV of the cipher's block size.
				byte[] ivNull = new byte[8];
				if (cipherCode == ALG_AES) {
					ivNull = new byte[16];
				}
				ivParams = new IvParameterSpec(ivNull);
			}
			
			cipher.init(operation, keySpec, ivParams);
		}
		
		// With NoPadding, ECB or CBC input that is not a multiple of the block size makes doFinal
		// throw. An example is 20 bytes under AES, which reaches the caller as -4299.
		return cipher.doFinal(data);
	}
	
	private static byte[] digest2(String cipherName, byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(cipherName).digest(data);
	}
	
	/**
	 * A zero length goes to hmacPadded because SecretKeySpec rejects an empty key; otherwise the
	 * first keyLen bytes are the key.
	 */
	private static byte[] hmac(String algName, byte[] key, int keyLen, byte[] data)
			throws NoSuchAlgorithmException, InvalidKeyException {
		if (keyLen == 0) {
			return hmacPadded(algName, data);
		}
		
		Mac encoder = Mac.getInstance(algName);
		SecretKeySpec hmacSpec = new SecretKeySpec(key, 0, keyLen, algName);
		encoder.init(hmacSpec);
		return encoder.doFinal(data);
	}
	
	final static int ALG_DES = 0x01;
	final static int ALG_3DES = 0x02;
	final static int ALG_AES = 0x03;
	
	final static int PAD_ECB = 0x01;
	final static int PAD_CBC = 0x02;
	final static int PAD_CFB8 = 0x03;
	
	/**
	 * Any JCE exception becomes -4299 with its cause kept. CryptoHelper.crypt reads padding codes
	 * differently: 4 is counter mode and an unlisted code is ECB.
	 */
	static byte[] process(boolean isEncryption, byte algorithm,
	                      byte padding, byte[] key, byte[] iv, byte[] data) throws CryptoException {
		if (algorithm == ALG_3DES || algorithm == ALG_AES) {
			try {
				int ivLen = iv == null ? 0 : iv.length;
				return isEncryption
					? cipherBlocks(Cipher.ENCRYPT_MODE, algorithm, padding, key, iv, ivLen, data)
					: cipherBlocks(Cipher.DECRYPT_MODE, algorithm, padding, key, iv, ivLen, data);
				
			} catch (Exception e) {
				throw new CryptoException(-4299, e);
			}
		} else {
			return CryptoHelper.crypt(isEncryption, algorithm, padding, key, iv, data);
		}
		
	}
	
	/**
	 * Returns -4209 for a non-positive length and -4299 if SHA1PRNG is unavailable.
	 */
	static CryptoResult randomKey(int KeyLen) {
		if (KeyLen <= 0)
			return new CryptoResult(-4209);
		
		try {
			byte[] result = randomBytes(KeyLen);
			return new CryptoResult(0, result);
		} catch (NoSuchAlgorithmException e) {
			return new CryptoResult(-4299);
		}
	}
	
	// HMAC with an empty key: H(opad || H(ipad || data)).
	private static byte[] hmacPadded(String algName, byte[] data) throws NoSuchAlgorithmException {
		// Maps the Mac name to a digest name by substring, for example HmacSHA256 to SHA-256. A
		// name that matches none is passed on unchanged.
		if (algName.contains("SHA256"))
			algName = "SHA-256";
		else if (algName.contains("SHA384"))
			algName = "SHA-384";
		else if (algName.contains("SHA512"))
			algName = "SHA-512";
		else if (algName.contains("SHA1"))
			algName = "SHA-1";
		else if (algName.contains("MD5"))
			algName = "MD5";
		
		byte[] ipad = new byte[]{
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36
		};
		
		byte[] opad = new byte[]{
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
		};
		
		int localKeyLen = 64;
		
		byte[] keyPadded = new byte[localKeyLen];
		System.arraycopy(ipad, 0, keyPadded, 0, localKeyLen);
		
		// With SHA-256 and 10 data bytes, 74 bytes are hashed to 32, then the 64 opad bytes plus
		// those 32, 96 bytes in all, are hashed to the 32-byte result.
		byte[] stage1 = new byte[localKeyLen + data.length];
		System.arraycopy(keyPadded, 0, stage1, 0, localKeyLen);
		System.arraycopy(data, 0, stage1, localKeyLen, data.length);
		
		byte[] res1 = digest2(algName, stage1);
		byte[] stage2 = new byte[localKeyLen + res1.length];
		System.arraycopy(opad, 0, stage2, 0, localKeyLen);
		System.arraycopy(res1, 0, stage2, localKeyLen, res1.length);
		
		return digest2(algName, stage2);
	}

	final static int DIGEST_SHA1 = 0x02;
	final static int DIGEST_SHA256 = 0x03;
	
	/**
	 * A null input gets -4205 here only for codes 2 and 3; digestData makes its own null and type
	 * checks.
	 */
	public static CryptoResult hash(byte digesType, byte[] data) {
		if (digesType == DIGEST_SHA1 || digesType == DIGEST_SHA256) {
			
			if (data == null)
				return new CryptoResult(-4205);
			
			try {
				return digesType == DIGEST_SHA1
					? new CryptoResult(0, digest2("SHA-1", data))
					: new CryptoResult(0, digest2("SHA-256", data));
				
			} catch (NoSuchAlgorithmException e) {
				return new CryptoResult(-4299);
			}
		} else
			return CryptoHelper.digestData(digesType, data);
	}
	
	final static int MAC_HMAC_SHA1 = 0x02;
	final static int MAC_HMAC_SHA256 = 0x03;
	
	/**
	 * The checks run in order data, key, type, so a call with both data and key null reports
	 * -4205. An empty key is accepted and goes down the padded HMAC path.
	 */
	public static CryptoResult mac(byte hmacType, byte[] data, byte[] key) {
		if (data == null)
			return new CryptoResult(-4205);
		
		if (key == null)
			return new CryptoResult(-4203);
		
		if (!(hmacType == MAC_HMAC_SHA256 || hmacType == MAC_HMAC_SHA1))
			return new CryptoResult(-4201);
		
		String hmacTypeString = hmacType == MAC_HMAC_SHA1 ? "HmacSHA1" : "HmacSHA256";
		byte[] result;
		
		try {
			result = hmac(hmacTypeString, key, key.length, data);
		} catch (Exception e) {
			return new CryptoResult(-4299);
		}
		
		return new CryptoResult(0, result);
	}
}
