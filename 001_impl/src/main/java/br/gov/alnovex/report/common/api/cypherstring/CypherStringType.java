/*
 * Maps CypherString to a VARCHAR column holding Base64 of IV plus AES-CBC ciphertext. One secret
 * string is hashed into both an AES key and an HMAC key. Writing derives the IV from an HMAC of
 * the plaintext, so equal texts produce equal stored values. Reading splits the IV back off before
 * decrypting.
 */
package br.gov.alnovex.report.common.api.cypherstring;

import com.querydsl.sql.types.AbstractType;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * QueryDSL type of {@link CypherString}: the text is written as Base64 of AES-CBC, with the IV
 * derived from the text (HMAC), so one text always gives the same stored value.
 */
public class CypherStringType extends AbstractType<CypherString> {

	/**
	 * AES block size in bytes, used both as the IV length and as the offset where the ciphertext
	 * starts in the stored bytes.
	 */
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec aesKey;
	private final SecretKeySpec macKey;

	public CypherStringType(String key) {
		super(Types.VARCHAR);
		try {
			// SHA-256 yields 32 bytes: the first 16 become the AES-128 key and the last 16 the
			// HMAC key. The two keys never overlap, and any key string length works.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			this.aesKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
			this.macKey = new SecretKeySpec(Arrays.copyOfRange(digest, 16, 32), "HmacSHA256");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Class<CypherString> getReturnedClass() {
		return CypherString.class;
	}

	@Override
	public CypherString getValue(ResultSet rs, int startIndex) throws SQLException {
		String stored = rs.getString(startIndex);
		// SQL NULL stays null; only a present value is decrypted.
		return stored == null ? null : new CypherString(decrypt(stored));
	}

	@Override
	public void setValue(PreparedStatement st, int startIndex, CypherString value) throws SQLException {
		// A wrapper holding null text is written as SQL NULL, matching how getValue reads NULL
		// back.
		if (value.getValue() == null) {
			st.setNull(startIndex, Types.VARCHAR);
		} else {
			st.setString(startIndex, encrypt(value.getValue()));
		}
	}

	private String encrypt(String text) {
		try {
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(macKey);
			// The first 16 of the 32 HMAC bytes form the IV. The IV depends only on the text and
			// the key, which is what makes the output repeat for repeated text.
			byte[] iv = Arrays.copyOf(mac.doFinal(plain), IV_LENGTH);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
			// Layout is IV followed by ciphertext. Example: a 5-byte text pads to one 16-byte
			// block, so 32 bytes are stored, which Base64 encodes as 44 characters.
			byte[] stored = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(stored);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String stored) {
		try {
			byte[] bytes = Base64.getDecoder().decode(stored);
			// The first 16 bytes are taken as the IV and the remainder is decrypted. A wrong key
			// or altered data usually surfaces as a padding error, rethrown as
			// IllegalStateException.
			byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(bytes, IV_LENGTH)).doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		// A fresh Cipher per call, because a Cipher instance holds mode and IV state between init
		// and doFinal.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, aesKey, new IvParameterSpec(iv));
		return cipher;
	}
}
