/*
 * Collects static helpers for clamping, rounding, interpolation, random picks, big-endian int
 * packing, number and duration text, numbered-marker substitution and world-to-screen projection.
 * Most methods stand alone. The number formatters share one path: formatFloat and
 * formatAbbreviated pass scaled integers to formatDecimal, which picks '.' or ',' from the current
 * language and may finish with stripTrailingZeros. projectToScreen works through the static matrix
 * and transform fields, so each call overwrites them.
 */
package large.dk.progressivemedia.skeleton.math;

public final class CommonUtils {
	/**
	 * Scratch matrix, paired with the vector below, that projectToScreen reuses; both are
	 * overwritten on every projection.
	 */
	public static large.dk.progressivemedia.geometry.Matrix4 matrix = new large.dk.progressivemedia.geometry.Matrix4();
	public static large.dk.progressivemedia.geometry.Vector3 transform = new large.dk.progressivemedia.geometry.Vector3();

	public static double clampDouble(double value, double min, double max) {
		return Math.min(Math.max(value, min), max);
	}

	/**
	 * Rounds away from zero whenever there is a fraction: 2.3 truncates to 2 and becomes 3, -2.3
	 * truncates to -2 and becomes -3, and whole numbers come back unchanged.
	 */
	public static float roundFloat(float f) {
		float i = (float) ((int) f);
		if (f - i > 0.0F) {
			return i + 1.0F;
		} else {
			return f - i < 0.0F ? i - 1.0F : i;
		}
	}

	/**
	 * A t outside 0..1 extrapolates past a or b instead of clamping.
	 */
	public static float lerpFloat(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/**
	 * Rounds half away from zero after truncation: 2.5 gives 3, -2.5 gives -3 and -2.4 stays -2.
	 */
	public static int roundToInt(double a) {
		int i = (int) a;
		if (a < 0.0D) {
			if (!(a - (double) i > -0.5D)) {
				--i;
			}
		} else if (!(a - (double) i < 0.5D)) {
			++i;
		}

		return i;
	}

	public static int randomInRange(int min, int max) {
		int baseLine = min;
		// The width counts both ends, so min 3 and max 5 give a width of 3 and a non-negative draw
		// maps to 3, 4 or 5.
		int posWidth = max - min + 1;
		return large.dk.progressivemedia.util.PseudoRandom.nextBits16() % posWidth + baseLine;
	}

	public static int clampInt(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	/**
	 * Reads four bytes big-endian, so {0, 0, 1, 0} at the start position gives 256; writeInt
	 * produces the same layout.
	 */
	public static int readInt(byte[] byteArray, int startPosition) {
		return (int) ((long) (0 + ((byteArray[startPosition + 0] & 255) << 24 | (byteArray[startPosition + 1] & 255) << 16 | (byteArray[startPosition + 2] & 255) << 8 | (byteArray[startPosition + 3] & 255))) & 4294967295L);
	}

	public static String formatFloat(float value, int fractionDigits, int integerDigits, int passType) {
		// Moves one digit past the requested precision into the integer so formatDecimal can round
		// on it: 3.14159 with two fraction digits becomes 3141, which comes back as "3.14" in
		// language 0; anything beyond that extra digit is cut off by the int cast.
		int intValue = (int) ((float) Math.pow(10.0D, (double) (fractionDigits + 1)) * value);
		// Rounding mode 2 rounds half up on the extra digit, and when there are fraction digits
		// the last flag trims trailing zeros.
		return formatDecimal(intValue, -(fractionDigits + 1), fractionDigits, 2, fractionDigits > 0 ? 1 : 0);
	}

	public static String padTwoDigits(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	/**
	 * A non-negative decimalScale multiplies the value by that power of ten; a negative one places
	 * a decimal point that many digits from the right and keeps precision digits after it.
	 */
	private static String formatDecimal(int value, int decimalScale, int precision, int option1, int option2) {
		String decimalPointStr;
		switch (large.dk.progressivemedia.util.LanguageSelector.getLanguage()) {
			case 0:
				decimalPointStr = ".";
				break;
			default:
				decimalPointStr = ",";
				break;
		}

		String result;
		if (decimalScale >= 0) {
			// For example 5 with scale 2 gives "500", and with precision 1 and option2 0 it
			// becomes "500.0".
			result = "" + (int) Math.pow(10.0D, (double) decimalScale) * value;
			if (precision > 0 && option2 == 0) {
				result = result + decimalPointStr;

				while (precision-- > 0) {
					result = result + "0";
				}
			}
		} else {
			boolean isNegative = value < 0;
			boolean startPrinting = false;
			String digitStr = "";
			if (isNegative) {
				value *= -1;
			}

			int removePow = value;
			// Pulls decimal digits from the ten-digit place downward and skips leading zeros; a
			// value of 0 leaves digitStr empty.
			for (int currentPower = 9; currentPower >= 0; currentPower--) {
				int divisor = (int) Math.pow(10.0D, (double) currentPower);
				int removeDigit = removePow / divisor;
				if (removeDigit > 0 || startPrinting) {
					digitStr = digitStr + removeDigit;
					startPrinting = true;
					removePow -= removeDigit * divisor;
				}
			}

			// The index in digitStr where the integer part ends: for 1234567 at scale -6 it is 1.
			int digitStrDecimalPosition = digitStr.length() + decimalScale;

			// pad the digits with trailing zeros up to the rounding position
			for (int padCount = digitStrDecimalPosition + precision + 2 - digitStr.length(); padCount > 0; padCount--) {
				digitStr = digitStr + "0";
			}

			String digitStrPadStart = "";

			// pad with leading zeros so the decimal point lands inside the digits
			while (digitStrDecimalPosition <= 0) {
				digitStrPadStart = digitStrPadStart + "0";
				++digitStrDecimalPosition;
			}

			digitStrPadStart = digitStrPadStart + digitStr;
			boolean roundUp = false;
			// roundPosition is the first dropped digit; option1 1 truncates, 2 rounds up on '5' or
			// more, 3 rounds up on any non-zero digit, and other values truncate.
			int roundPosition = digitStrDecimalPosition + precision;
			if (roundPosition >= 0) {
				char roundDigit = digitStrPadStart.charAt(roundPosition);
				switch (option1) {
					case 1:
						roundUp = false;
						break;
					case 2:
						if (roundDigit >= 53) {
							roundUp = true;
						}
						break;
					case 3:
						if (roundDigit > 48) {
							roundUp = true;
						}
						break;
					default:
						break;
				}
			}

			// characters are collected in reverse order
			char[] chars = new char[32];

			int x;
			for (x = 0; precision < 0; ++precision) {
				chars[x++] = '0';
			}

			// Walks from the last kept digit toward the front while carrying: a digit pushed past
			// '9' becomes '0' and the carry moves on to the next digit.
			for (int pos = roundPosition - 1; pos >= 0; --pos) {
				char digit = digitStrPadStart.charAt(pos);
				if (roundUp) {
					++digit;
					if (digit > 57) {
						digit = 48;
					} else {
						roundUp = false;
					}
				}

				chars[x++] = digit;
				if (pos == digitStrDecimalPosition) {
					chars[x++] = decimalPointStr.charAt(0);
				}
			}

			// A carry left after the leading digit needs one more digit: 996 at scale -2,
			// precision 1 and mode 2 builds "0.0" and gains a '1', giving "10.0".
			if (roundUp) {
				chars[x++] = '1';
			} else if (chars[x] == decimalPointStr.charAt(0)) {
				chars[x++] = '0';
			}

			if (isNegative) {
				result = "-";
			} else {
				result = "";
			}

			// chars holds the text last character first, so it is read back from index x-1 down to
			// 0.
			for (int i = 1; i <= x; ++i) {
				result = result + chars[x - i];
			}

			// option2 1 drops trailing zeros and a bare decimal point, so 1000 at scale -3 and
			// precision 1 gives "1.0" and then "1".
			if (option2 == 1) {
				result = stripTrailingZeros(result, decimalPointStr.charAt(0));
			}
		}

		return result;
	}

	/**
	 * Only language 0 produces text; any other language returns an empty string.
	 */
	public static String formatIntWithPrefix(int value, String prefixWhenEN) {
		String formatted = formatWithSeparators(value);
		String result;
		switch (large.dk.progressivemedia.util.LanguageSelector.getLanguage()) {
			case 0:
				result = prefixWhenEN + formatted;
				break;
			default:
				result = "";
		}

		return result;
	}

	/**
	 * Same language rule as formatIntWithPrefix, applied to the K/M form.
	 */
	public static String formatAbbreviatedWithPrefix(int roundingOption, int value, String prefixWhenEN) {
		String formatted = formatAbbreviated(roundingOption, value);
		String result;
		switch (large.dk.progressivemedia.util.LanguageSelector.getLanguage()) {
			case 0:
				result = prefixWhenEN + formatted;
				break;
			default:
				result = "";
		}

		return result;
	}

	/**
	 * Starts one second above the input, so a zero duration prints "0:01" and inputs of -1000 ms
	 * or less give "0".
	 */
	public static String formatDuration(long durationMs) {
		String time = "";
		long remaining = 1000L + durationMs;
		String result;
		if (remaining >= 1000L) {
			// The day field appears only when non-zero and the hour field also after a day; minutes
			// always appear and seconds are padded to two digits: 3,661,000 ms gives "1:01:02".
			long days = remaining / 86400000L;
			if (days > 0L) {
				remaining -= 86400000L * days;
				time = "" + (int) days + ":";
			}

			long hours = remaining / 3600000L;
			if (hours > 0L || days > 0L) {
				remaining -= 3600000L * hours;
				time = time + (int) hours + ":";
			}

			long minutes = remaining / 60000L;
			if (minutes > 0L) {
				remaining -= 60000L * minutes;
				result = time + (time.length() > 0 ? padTwoDigits((int) minutes) : "" + (int) minutes) + ":";
			} else {
				result = time + (time.length() > 0 ? "00:" : "0:");
			}

			long seconds = remaining / 1000L;
			if (seconds >= 0L) {
				if (seconds < 10L) {
					result = result + "0";
				}

				result = result + (int) seconds;
			}
		} else {
			result = "0";
		}

		return result;
	}

	/**
	 * Splits the time into days, hours, minutes and seconds and prints at most two non-zero
	 * fields, starting from the largest, each followed by its uppercased unit string from
	 * StringTable; anything under one second gives "0".
	 */
	public static String formatDurationWords(long millis, int wtf) {
		String result;
		int[] fields = new int[4];
		fields[0] = 0;
		fields[1] = 0;
		fields[2] = 0;
		fields[3] = 0;
		int highestUnit = -1;
		long remaining = millis;
		if (remaining >= 1000L) {
			long part = remaining / 86400000L;
			if (part > 0L) {
				remaining -= 86400000L * part;
				fields[0] = (int) part;
				if (highestUnit == -1) {
					highestUnit = 0;
				}
			}

			part = remaining / 3600000L;
			if (part > 0L) {
				remaining -= 3600000L * part;
				fields[1] = (int) part;
				if (highestUnit == -1) {
					highestUnit = 1;
				}
			}

			part = remaining / 60000L;
			if (part > 0L) {
				remaining -= 60000L * part;
				fields[2] = (int) part;
				if (highestUnit == -1) {
					highestUnit = 2;
				}
			}

			part = remaining / 1000L;
			if (part > 0L) {
				fields[3] = (int) part;
				if (highestUnit == -1) {
					highestUnit = 3;
				}
			}
		}

		if (highestUnit != -1) {
			result = "";
			int printed = 0;

			// The index moves past zero fields without counting them, so one day, zero hours and
			// five minutes prints the day and minute fields, and the two-field limit stops before
			// the seconds.
			for (int maxUnits = 2; printed < maxUnits && highestUnit < 4; ++highestUnit) {
				if (fields[highestUnit] > 0) {
					if (printed > 0) {
						result = result + " ";
					}

					result = result + fields[highestUnit];
					switch (highestUnit) {
						case 0:
							result = result + large.dk.progressivemedia.util.StringTable.getString(196608).toUpperCase();
							break;
						case 1:
							result = result + large.dk.progressivemedia.util.StringTable.getString(196609).toUpperCase();
							break;
						case 2:
							result = result + large.dk.progressivemedia.util.StringTable.getString(196610).toUpperCase();
							break;
						case 3:
							result = result + large.dk.progressivemedia.util.StringTable.getString(196611).toUpperCase();
					}

					++printed;
				}
			}
		} else {
			result = "" + 0;
		}

		return result;
	}

	/**
	 * Trims '0' characters and the decimal point from the end, stopping at the point: "3.500"
	 * gives "3.5" and "2.00" gives "2".
	 */
	private static String stripTrailingZeros(String str, char decimalPointChar) {
		int lastSignificantDigit = str.indexOf(decimalPointChar);
		int zerosToRemove = 0;

		for (int i = str.length() - 1; i >= lastSignificantDigit && i >= 0 && (str.charAt(i) == 48 || str.charAt(i) == decimalPointChar); --i) {
			++zerosToRemove;
		}

		return str.substring(0, str.length() - zerosToRemove);
	}

	/**
	 * Replaces only the first '%' marker, which spans three characters starting at the '%': a
	 * marker at index 6 keeps characters 0 to 5 and resumes at index 9.
	 */
	public static String replaceFirstPlaceholder(String template, String replacement) {
		int index = template.indexOf(37);
		if (index != -1) {
			String result;
			if (index == 0) {
				result = replacement + template.substring(index += 3);
			} else {
				result = template.substring(0, index);
				result = result + replacement + template.substring(index += 3);
			}

			template = result;
		}

		return template;
	}

	/**
	 * Each marker spans three characters with its number in the third; after every replacement the
	 * search starts again from the beginning, so markers may come in any order or repeat.
	 */
	public static String replacePlaceholdersTwo(String template, String firstReplacement, String secondReplacement) {
		int index = template.indexOf(37);

		while (index != -1) {
			int placeholderIndex = Integer.parseInt(template.substring(index + 2, index + 2 + 1));
			String head;
			switch (placeholderIndex) {
				case 1:
					head = template.substring(0, index);
					head = head + firstReplacement + template.substring(index += 3);
					template = head;
					break;
				case 2:
					head = template.substring(0, index);
					head = head + secondReplacement + template.substring(index += 3);
					template = head;
			}

			index = template.indexOf(37);
		}

		return template;
	}

	/**
	 * Same marker rules as replacePlaceholdersTwo with a third number; the method below adds a
	 * fourth.
	 */
	public static String replacePlaceholdersThree(String template, String firstReplacement, String secondReplacement, String thirdReplacement) {
		int index = template.indexOf(37);

		while (index != -1) {
			int placeholderNumber = Integer.parseInt(template.substring(index + 2, index + 2 + 1));
			String head;
			switch (placeholderNumber) {
				case 1:
					head = template.substring(0, index);
					head = head + firstReplacement + template.substring(index += 3);
					template = head;
					break;
				case 2:
					head = template.substring(0, index);
					head = head + secondReplacement + template.substring(index += 3);
					template = head;
					break;
				case 3:
					head = template.substring(0, index);
					head = head + thirdReplacement + template.substring(index += 3);
					template = head;
			}

			index = template.indexOf(37);
		}

		return template;
	}

	public static String replacePlaceholdersFour(String template, String r1, String r2, String r3, String r4) {
		int index = template.indexOf(37);

		while (index != -1) {
			int placeholderNumber = Integer.parseInt(template.substring(index + 2, index + 2 + 1));
			String head;
			switch (placeholderNumber) {
				case 1:
					head = template.substring(0, index);
					head = head + r1 + template.substring(index += 3);
					template = head;
					break;
				case 2:
					head = template.substring(0, index);
					head = head + r2 + template.substring(index += 3);
					template = head;
					break;
				case 3:
					head = template.substring(0, index);
					head = head + r3 + template.substring(index += 3);
					template = head;
					break;
				case 4:
					head = template.substring(0, index);
					head = head + r4 + template.substring(index += 3);
					template = head;
			}

			index = template.indexOf(37);
		}

		return template;
	}

	/**
	 * A length of 0 returns null rather than an empty string; otherwise the copied bytes are
	 * decoded with the platform default charset.
	 */
	public static String bytesToString(byte[] buffer, int startPos, int length) {
		String resultString;
		if (length == 0) {
			resultString = null;
		} else {
			byte[] charBuf = new byte[length];

			for (int charBufIndex = 0; charBufIndex < length; ++charBufIndex) {
				charBuf[charBufIndex] = buffer[charBufIndex + startPos];
			}

			resultString = new String(charBuf);
		}

		return resultString;
	}

	/**
	 * Delegates to projectToScreen, so it shares the same scratch matrix and vector.
	 */
	public static large.dk.progressivemedia.skeleton.math.Vector2 toScreenPosition(large.dk.progressivemedia.geometry.Vector3 worldCoord) {
		return projectToScreen(worldCoord.x, worldCoord.y, worldCoord.z);
	}

	/**
	 * Posts a message to the game log.
	 *
	 * @param message the message to post
	 */
	public static void postStatusMessage(String message) {
		large.dk.progressivemedia.skeleton.GameLog.log(new large.dk.progressivemedia.skeleton.LogEntry(256L, message));
	}

	/**
	 * Fisher-Yates swap from the end; the index is modulo looper + 1, so an element may stay in
	 * its own slot.
	 */
	public static void shuffleArray(Object[] items) {
		int looper = items.length;

		while (looper > 1) {
			--looper;
			int randomIndex = large.dk.progressivemedia.util.PseudoRandom.nextBits16() % (looper + 1);
			Object temp = items[looper];
			items[looper] = items[randomIndex];
			items[randomIndex] = temp;
		}

	}

	/**
	 * Uses a strict comparison, so a value whose magnitude equals the threshold is not near.
	 */
	public static boolean isNear(float value, float transisionThreshold) {
		return Math.abs(value) < transisionThreshold;
	}

	/**
	 * Writes big-endian, mirroring readInt: 256 stores {0, 0, 1, 0}, and the same array is
	 * returned so calls can be chained.
	 */
	public static byte[] writeInt(int value, byte[] byteArray, int startPosition) {
		byteArray[startPosition + 0] = (byte) ((int) ((value & 4278190080L) >> 24));
		byteArray[startPosition + 1] = (byte) ((int) ((value & 16711680L) >> 16));
		byteArray[startPosition + 2] = (byte) ((int) ((long) (value & '\uff00') >> 8));
		byteArray[startPosition + 3] = (byte) ((int) ((value & 255L)));
		return byteArray;
	}

	/**
	 * Scales a rate by the effective frame delta; at a delta of 50 the 0.02 factor cancels and the
	 * rate comes back unchanged.
	 */
	public static float scaleRateA(float rate) {
		return (float) large.dk.progressivemedia.skeleton.GameMain.effectiveDelta * 0.02F * rate;
	}

	/**
	 * A draw of 0 gives min and a draw of 65535 gives max.
	 */
	public static float randomFloatBetween(float min, float max) {
		float range = max - min;
		return large.dk.progressivemedia.util.PseudoRandom.nextBits16() / 65535.0F * range + min;
	}

	/**
	 * Applies the cubic ease 3t² - 2t³ to mix: mix 0 gives round, 1 gives value and 0.5 lands
	 * halfway.
	 */
	public static float smoothStep(float round, float value, float mix) {
		return mix * mix * (3.0F - 2.0F * mix) * (value - round) + round;
	}

	/**
	 * Adds or subtracts max until the value lies in 0..max inclusive: -3 with max 10 gives 7 and
	 * 25 gives 5; a max of 0 or less returns the value unchanged.
	 */
	public static int wrapIntoPeriod(int value, int min, int max) {
		if (max > 0) {
			if (value < 0) {
				for (; value < 0; value = value + max) {
				}
			} else if (value > max) {
				for (; value > max; value = value - max) {
				}
			}
		}

		return value;
	}

	/**
	 * Inserts a comma every three digits from the right, so 1234567 becomes "1,234,567"; values
	 * below 1000, negatives included, come back plain.
	 */
	public static String formatWithSeparators(int value) {
		String resultText = "" + value;
		large.dk.progressivemedia.util.LanguageSelector.getLanguage();
		if (value >= 1000) {
			for (int i = resultText.length() - 3; i > 0; i -= 3) {
				resultText = resultText.substring(0, i) + "," + resultText.substring(i, resultText.length());
			}
		}

		return resultText;
	}

	/**
	 * Chooses M or K by magnitude and keeps one fraction digit, with trailing zeros trimmed: with
	 * mode 2, 1250000 gives "1.3M", 1234567 gives "1.2M" and 1000 gives "1K", while values under
	 * 1000 print as is.
	 */
	public static String formatAbbreviated(int roundingOption, int value) {
		long larg = (long) Math.abs(value);
		String result = null;
		if (larg >= (long) ((int) Math.pow(10.0D, 6.0D))) {
			int decimalPlaces = 6;
			result = formatDecimal(value, -decimalPlaces, 1, roundingOption, 1);
			result = result + "M";
		} else if (larg >= (long) ((int) Math.pow(10.0D, 3.0D))) {
			int decimalPlaces = 3;
			result = formatDecimal(value, -decimalPlaces, 1, roundingOption, 1);
			result = result + "K";
		} else {
			result = "" + value;
		}

		return result;
	}

	/**
	 * Same scaling as scaleRateA, but driven by frameDelta.
	 */
	public static float scaleRateB(float rate) {
		return (float) large.dk.progressivemedia.skeleton.GameMain.frameDelta * 0.02F * rate;
	}

	/**
	 * Shifts value into 16.16 form for FixedMath.multiply and drops the fraction when shifting
	 * back.
	 */
	public static int fixedPointLimit(int value, int limit) {
		return large.dk.progressivemedia.util.FixedMath.multiply((value << 16), limit) >> 16;
	}

	/**
	 * A negative index gets max + 1 added until it is non-negative, so -1 with max 4 becomes 4.
	 */
	public static int wrapIndex(int currentIndex, int min, int max) {
		if (max >= 0) {
			if (currentIndex < 0) {
				for (; currentIndex < 0; currentIndex = currentIndex + 1 + max) {
				}
			} else if (currentIndex >= max) {
				for (; currentIndex > max; currentIndex = currentIndex - (max + 1)) {
				}
			}
		}

		return currentIndex;
	}

	public static boolean nearlyEqual(float a, float b, float epsilon) {
		return Math.abs(a - b) < 0.1F;
	}

	public static float clampFloat(float value, float min, float max) {
		return Math.min(Math.max(value, min), max);
	}

	/**
	 * Moves current one increment toward target without passing it: 8 with increment 5 toward 10
	 * gives 10, and 3 gives 8; an increment of 0, or a current already at target, returns current.
	 */
	public static int stepTowardsInt(int current, int increment, int target) {
		if (increment != 0) {
			if (current < target) {
				current += increment;
				if (current > target) {
					return target;
				}
			} else if (current > target) {
				current -= increment;
				if (current < target) {
					return target;
				}
			}
		}

		target = current;
		return target;
	}

	/**
	 * Combines the camera's local transform with the scene root's in the shared matrix, runs the
	 * point through it and maps the resulting x and y from -1..1 onto the design resolution.
	 */
	public static large.dk.progressivemedia.skeleton.math.Vector2 projectToScreen(float worldX, float worldY, float worldZ) {
		large.dk.progressivemedia.engine.scene.BaseNode sceneRoot = large.dk.progressivemedia.scene.SceneManager.getRoot();
		large.dk.progressivemedia.scene.CameraNode camera = large.dk.progressivemedia.scene.SceneManager.getCurrentCamera();
		large.dk.progressivemedia.geometry.Matrix4 sceneRootTransform = sceneRoot.getLocalTransform();
		large.dk.progressivemedia.geometry.Matrix4 cameraTransform = camera.getLocalTransform();
		matrix.set(cameraTransform);
		matrix.preMultiply(sceneRootTransform);
		transform.set(worldX, worldY, worldZ);
		transform.transform(matrix);
		float screenX = transform.x;
		float screenY = transform.y;
		screenX = (screenX + 1.0F) * (float) (large.dk.progressivemedia.render.TextRenderer.designWidth >> 1);
		// y is flipped: +1 maps to 0 at the top and -1 maps to designHeight, while an x of 0 lands
		// at designWidth / 2.
		screenY = (float) large.dk.progressivemedia.render.TextRenderer.designHeight - (screenY + 1.0F) * (float) (large.dk.progressivemedia.render.TextRenderer.designHeight >> 1);
		return new large.dk.progressivemedia.skeleton.math.Vector2(screenX, screenY);
	}

	/**
	 * Float version of stepTowardsInt, with the same clamping at the target.
	 */
	public static float stepTowardsFloat(float from, float step, float to) {
		if (step != 0.0F) {
			if (from < to) {
				from += step;
				if (from > to) {
					return to;
				}
			} else if (from > to) {
				from -= step;
				if (from < to) {
					return to;
				}
			}
		}

		to = from;
		return to;
	}

}
