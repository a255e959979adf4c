/*
 * Uses Bouncy Castle for the algorithm and digest codes that Crypto does not send to the JCE.
 * crypt builds an engine from the algorithm code and wraps it in a mode chosen by the padding
 * code. It then runs the input through an unpadded BufferedBlockCipher. digestData checks the
 * digest code and hashes the whole input in one pass.
 */
package app.crypto;

import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

final class CryptoHelper {
	
	static CryptoResult digestData(byte digestType, byte[] data) {
		if (data == null)
			return new CryptoResult(-4205);
		
		Digest cs;
		
		// Accepts codes 1 to 4. The next switch maps 2, 3 and 4 to SHA-1, SHA-256 and SHA-512, and
		// its default gives 1 to MD5.
		switch (digestType) {
			case 1:
			case 2:
			case 3:
			case 4:
				break;
			default:
				return new CryptoResult(-4201);
		}
		
		switch (digestType) {
			case 2:
				cs = new SHA1Digest();
				break;
			case 3:
				cs = new SHA256Digest();
				break;
			case 4:
				cs = new SHA512Digest();
				break;
			default:
				cs = new MD5Digest();
		}
		
		int outLen = cs.getDigestSize();
		byte[] out = new byte[outLen];
		cs.update(data, 0, data.length);
		cs.doFinal(out, 0);
		
		return new CryptoResult(0, out);
	}
	
	static byte[] crypt(boolean isEncryption, byte algType, byte paddingType, byte[] key, byte[] iv,
	                    byte[] data) throws CryptoException {
		BlockCipher eng;
		switch (algType) {
			case 1:
				eng = new DESEngine();
				break;
			case 2:
				eng = new DESedeEngine();
				break;
			default:
				eng = new AESEngine();
		}
		
		// Padding code 1, or any unlisted value, leaves the bare engine, which is ECB. CFB works
		// on 8-bit segments, so it accepts any input length.
		switch (paddingType) {
			case 2:
				eng = new CBCBlockCipher(eng);
				break;
			case 3:
				eng = new CFBBlockCipher(eng, 8);
				break;
			case 4:
				eng = new SICBlockCipher(eng);
				break;
			
			default:
				break;
		}
		
		CipherParameters cp = null;
		KeyParameter keyParam = null;
		byte[] out;
		
		try {
			keyParam = new KeyParameter(key);
			// An IV is applied only when one is given and the padding code is not 1.
			cp = iv != null && paddingType != 1 ? new ParametersWithIV(keyParam, iv) : keyParam;
			
			// The output is the same size as the input because nothing is padded. In ECB or CBC,
			// leftover bytes short of a block make doFinal throw, reported as -4299.
			out = new byte[data.length];
			
			BufferedBlockCipher cf = new BufferedBlockCipher(eng);
			
			cf.init(isEncryption, cp);
			int len = cf.processBytes(data, 0, data.length, out, 0);
			
			try {
				cf.doFinal(out, len);
			} catch (Exception e) {
				throw new CryptoException(-4299, e);
			}
		} finally {
			// Wipe the key material.
			if (keyParam != null)
				Arrays.fill(keyParam.getKey(), (byte) 0);
		}
		
		return out;
	}
}
