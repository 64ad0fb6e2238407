package com.dordenia.platform.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The device id is stored encrypted with a key made from a text (DeviceUtils) and read back by the
 * next start: a key made from the same text must decrypt what an earlier one encrypted.
 */
class SecurityDESTest {

	@Test
	void aKeyFromTheSameTextDecryptsWhatAnEarlierOneEncrypted() {
		byte[] deviceId = "02fc00000001".getBytes(StandardCharsets.UTF_8);
		byte[] stored = new SecurityDES("DeviceUtils").encryptByte(deviceId);
		assertArrayEquals(deviceId, new SecurityDES("DeviceUtils").decryptByte(stored));
	}
}
