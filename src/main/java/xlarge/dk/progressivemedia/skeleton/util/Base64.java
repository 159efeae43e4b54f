/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet with '='
 * padding. encode packs each group of three input bytes into four alphabet characters. decode does
 * the reverse, optionally stripping newline separators first, and leaves trailing '=' signs out
 * when it sizes its output.
 */
package xlarge.dk.progressivemedia.skeleton.util;

public final class Base64 {

	private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + // 0 to 25
			"abcdefghijklmnopqrstuvwxyz" + // 26 to 51
			"0123456789" + // 52 to 61
			"+/"; // 62 - 63

	// Line separator removed when decoding multiline input
	private static String lineSeparator = "\n";

	public static String encode(final byte[] input, final boolean separateLines) {
		// The input is zero-padded to a multiple of three bytes: 4 bytes give (3 - 1) % 3 = 2
		// padding bytes, 6 bytes give 0.
		final int paddingLength = (3 - input.length % 3) % 3;

		final byte[] paddedInput = new byte[input.length + paddingLength];
		System.arraycopy(input, 0, paddedInput, 0, input.length);

		final char[] encodedMessage = new char[paddedInput.length * 4 / 3];

		for (int m = paddedInput.length, n = 0, o = 0; n < m; n += 3) {
			// Bytes 77, 97 and 110 form the 24-bit value 5071214, whose four 6-bit groups 19, 22,
			// 5 and 46 index the alphabet below.
			final int bits = (paddedInput[n] & 0xFF) << 16
					| (paddedInput[n + 1] & 0xFF) << 8 | paddedInput[n + 2]
					& 0xFF;

			encodedMessage[o++] = alphabet.charAt(bits >> 18 & 0x3F);
			encodedMessage[o++] = alphabet.charAt(bits >> 12 & 0x3F);
			encodedMessage[o++] = alphabet.charAt(bits >> 6 & 0x3F);
			encodedMessage[o++] = alphabet.charAt(bits & 0x3F);
		}

		// The characters built only from padding zeros are cut off and replaced by as many '='
		// signs, so 4 input bytes give 8 characters, the last 2 becoming "==".
		return new String(encodedMessage).substring(0,
				new String(encodedMessage).length() - paddingLength)
				+ "==".substring(0, paddingLength);
	}

	public static byte[] decode(final String encodedMessage,
			final boolean isMultiline) {
		byte[] decodedMessage;
		if (encodedMessage.length() == 0) {
			decodedMessage = new byte[0];
		} else {
			final char[] encodedBytes = new char[3];
			final char[] decodedBytes = new char[4];

			// Format string to remove all newlines
			String formattedEncodedMessage = encodedMessage;
			if (isMultiline) {
				int newlineIndex = formattedEncodedMessage
						.indexOf(lineSeparator);
				while (newlineIndex != -1) {
					formattedEncodedMessage = formattedEncodedMessage.substring(
							0, newlineIndex)
							+ formattedEncodedMessage
									.substring(newlineIndex
											+ lineSeparator.length());
					newlineIndex = formattedEncodedMessage
							.indexOf(lineSeparator);
				}
			}

			int i;
			// Counts the trailing '=' signs so they are left out of the output length: "TWE=" has
			// one, leaving 3 characters and 3 * 3 / 4 = 2 output bytes.
			for (i = 0; (formattedEncodedMessage.charAt(formattedEncodedMessage
					.length()
					- 1 - i)) == '='; i++) {
			}

			final int encodedMessageLength = formattedEncodedMessage.length()
					- i;

			decodedMessage = new byte[encodedMessageLength * 3 / 4];

			int xcursor = 0;
			int bcursor = 0;
			int ecursor = 0;
			int remaining = encodedMessageLength;
			// Reading stops at the counted length, at the first '=' or at any character outside
			// the alphabet; decodedBytes gathers four input characters at a time.
			while (remaining-- != 0
					&& formattedEncodedMessage.charAt(xcursor) != '='
					&& alphabet
							.indexOf(formattedEncodedMessage
									.charAt(xcursor)) != -1) {
				decodedBytes[bcursor++] = formattedEncodedMessage
						.charAt(xcursor++);

				if (bcursor == 4) {
					// Convert to 0..63 integers
					for (int cint = 0; cint < 4; ++cint) {
						// Indices 19, 22, 5 and 46 recombine below as 19<<2 | 1 = 77, 6<<4 | 1 =
						// 97 and 1<<6 | 46 = 110.
						decodedBytes[cint] = (char) alphabet
								.indexOf(decodedBytes[cint]);
					}

					// Convert the four bytes to three
					encodedBytes[0] = (char) (decodedBytes[0] << 2 | (decodedBytes[1] & 0x30) >> 4);
					encodedBytes[1] = (char) ((decodedBytes[1] & 0xF) << 4 | (decodedBytes[2] & 0x3C) >> 2);
					encodedBytes[2] = (char) ((decodedBytes[2] & 0x3) << 6 | decodedBytes[3]);

					// Copy the three bytes out
					for (int cint = 0; cint < 3; ++cint) {
						decodedMessage[ecursor++] = (byte) encodedBytes[cint];
					}

					// Restart cursor of buffer
					bcursor = 0;
				}
			}

			// A final group of 2 or 3 characters is converted like a full group, but only bcursor
			// - 1 bytes are written, so 2 characters give 1 byte and 3 give 2.
			if (bcursor != 0) {
				for (int cint = bcursor; cint < 4; ++cint) {
					decodedBytes[cint] = 0;
				}

				// Convert to 0..63 integers
				for (int cint = 0; cint < 4; ++cint) {
					decodedBytes[cint] = (char) alphabet
							.indexOf(decodedBytes[cint]);
				}

				// Convert the four bytes to three
				encodedBytes[0] = (char) (decodedBytes[0] << 2 | (decodedBytes[1] & 0x30) >> 4);
				encodedBytes[1] = (char) ((decodedBytes[1] & 0xF) << 4 | (decodedBytes[2] & 0x3C) >> 2);
				encodedBytes[2] = (char) ((decodedBytes[2] & 0x3) << 6 | decodedBytes[3]);

				for (int cint = 0; cint < bcursor - 1; ++cint) {
					decodedMessage[ecursor++] = (byte) encodedBytes[cint];
				}
			}
		}

		return decodedMessage;
	}
}
