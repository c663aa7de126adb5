/*
 * Static helpers that split text on slashes or parse dash-separated numbers using StringTokenizer.
 */
package unnamed;

import java.util.StringTokenizer;

public class TokenUtil
{
	public static String[] splitSlashes(String text) {
		// StringTokenizer drops empty tokens, so "a//b/" gives ["a","b"], and an empty string
		// gives an empty array.
		StringTokenizer tokenizer = new StringTokenizer(text,
				"/");
		int count = tokenizer.countTokens();
		String[] parts = new String[count];
		for (int j = 0; j < count; j++)
			parts[j] = tokenizer.nextToken();
		return parts;
	}

	/** Parses the numbers after the first dash-separated token; "0x" marks hexadecimal. */
	public static int[] parseDashedNumbers(String text) {
		StringTokenizer tokenizer = new StringTokenizer(text,
				"-");
		// The first token is skipped, so "x-10-0x1F" gives [10, 31]. Text with no tokens makes the
		// size -1, which throws NegativeArraySizeException.
		int[] numbers = new int[tokenizer.countTokens() - 1];
		tokenizer.nextToken();
		for (int i = 0; i < numbers.length; i++) {
			int radix = 10;
			String token = tokenizer.nextToken();
			if ((token.startsWith("0x")) || (token.startsWith("0X"))) {
				radix = 16;
				token = token.substring(2, token.length());
			}
			// Since '-' is the delimiter, no token can carry a minus sign; a token that is not a
			// number throws NumberFormatException.
			numbers[i] = Integer.parseInt(token, radix);
		}
		return numbers;
	}
}
