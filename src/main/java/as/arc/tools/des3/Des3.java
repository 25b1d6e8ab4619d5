package as.arc.tools.des3;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES (CBC, PKCS5 padding) with the key and IV shared with the companion apps, which
 * decrypt the sign-in details handed to them as extras. encode gives Base64 text.
 */
public class Des3 {
	private static final String SECRET_KEY = "nasMasterCompanionKey24b";
	private static final String IV = "12345678";
	private static Key secretKey;

	/** Makes the key from the shared secret; call before encode. */
	public static void createSecretKey() throws Exception {
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8));
		secretKey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
	}

	public static String encode(String plainText) throws Exception {
		if (secretKey == null) {
			createSecretKey();
		}
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
