package com.selverix.framework.util.tamperProof;

import com.selverix.framework.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tamper-evident log lines: the text followed by its keyed hash,
 * <code>text [HASH:base64(HmacSHA256(key, text))]</code>.
 */
public class TamperProofLog
{
	/**
	 * Returns the text with its hash appended; a null or empty key is the empty HMAC key.
	 */
	public static String getHashedMessage (final String msgText, final String secretKey)
	{
		byte[] key = secretKey == null ? new byte[0] : secretKey.getBytes (StandardCharsets.UTF_8);
		try
		{
			Mac mac = Mac.getInstance ("HmacSHA256");
			// HMAC pads the key with zero bytes: one zero byte is the empty key
			mac.init (new SecretKeySpec (key.length == 0 ? new byte[1] : key, "HmacSHA256"));
			byte[] hash = mac.doFinal (msgText.getBytes (StandardCharsets.UTF_8));
			return msgText + " [HASH:" + Base64.encode (hash) + "]";
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException (e);
		}
	}
}
