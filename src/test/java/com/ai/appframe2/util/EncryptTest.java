package com.ai.appframe2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptTest {

	/** A password stored encrypted decodes to the plain text, through Encrypt and through K alike. */
	@Test
	public void storedPasswordDecodes() {
		// Only the round trip is checked: the stored form is never compared, so a different
		// encoding that still decodes passes.
		String stored = Encrypt.DoEncrypt("s3cret");
		assertEquals("s3cret", Encrypt.DoDecrypt(stored));
		assertEquals("s3cret", K.k_s(stored));
	}

	/** A value that was never encrypted is refused instead of giving a wrong password. */
	@Test(expected = IllegalArgumentException.class)
	public void plainValueIsRefused() {
		Encrypt.DoDecrypt("plainpassword");
	}
}
