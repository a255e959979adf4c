package app.crypto;

final class CryptoHelper {
	
	static CryptoResult digestData(byte digestType, byte[] data) {
		if (data == null)
			return new CryptoResult(-4205);
		
		c.a.a.b.f_2 cs;
		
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
				cs = new c.a.a.b.j.b_2();
				break;
			case 3:
				cs = new c.a.a.b.j.c_2();
				break;
			case 4:
				cs = new c.a.a.b.j.e_2();
				break;
			default:
				cs = new c.a.a.b.j.a_2();
		}
		
		int outLen = cs.c();
		byte[] out = new byte[outLen];
		cs.d(data, 0, data.length);
		cs.b(out, 0);
		
		return new CryptoResult(0, out);
	}
	
	static byte[] crypt(boolean isEncryption, byte algType, byte paddingType, byte[] key, byte[] iv,
	                    byte[] data) throws CryptoException {
		c.a.a.b.a_2 eng;
		switch (algType) {
			case 1:
				eng = new c.a.a.b.l.b_2();
				break;
			case 2:
				eng = new c.a.a.b.l.c_2();
				break;
			default:
				eng = new c.a.a.b.l.a_2();
		}
		
		switch (paddingType) {
			case 2:
				eng = new c.a.a.b.q.a_2(eng);
				break;
			case 3:
				eng = new c.a.a.b.q.b_2(eng, 8);
				break;
			case 4:
				eng = new c.a.a.b.q.c_2(eng);
				break;
			
			default:
				break;
		}
		
		c.a.a.b.c_2 cp = null;
		c.a.a.b.s.a_2 keyParam = null;
		byte[] out;
		
		try {
			keyParam = new c.a.a.b.s.a_2(key);
			cp = iv != null && paddingType != 1 ? new c.a.a.b.s.b_2(keyParam, iv) : keyParam;
			
			out = new byte[data.length];
			
			c.a.a.b.b_2 cf = new c.a.a.b.b_2(eng);
			
			cf.d(isEncryption, cp);
			int len = cf.e(data, 0, data.length, out, 0);
			
			try {
				cf.a(out, len);
			} catch (Exception e) {
				throw new CryptoException(-4299, e);
			}
		} finally {
			// Wipe the key material.
			if (keyParam != null)
				keyParam.a();
		}
		
		return out;
	}
}
