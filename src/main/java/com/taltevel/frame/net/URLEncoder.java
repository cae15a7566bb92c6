/*
 * Percent-encodes a string for URLs in a chosen charset. ASCII letters, digits and the chars
 * space, '-', '_', '.' and '*' pass through, with space turned into '+'. Every other char is
 * converted to charset bytes, each written as %XY in uppercase hex. A static table built once
 * marks the pass-through chars.
 */
package com.taltevel.frame.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * URL编码类
 * 
 */
public class URLEncoder {
	private static boolean dontNeedEncoding[];

	/** 每个字符最大字节数 */
	private static final int MAX_BYTES_PER_CHAR = 10;
	static {
		dontNeedEncoding = new boolean[256];
		for (int i = 0; i < 256; i++) {
			// 48-57, 65-90 and 97-122 are the ASCII digits and the uppercase and lowercase
			// letters; the lines below add space, '-', '_', '.' and '*'.
			dontNeedEncoding[i] = i >= 48 && i <= 57 || i >= 65 && i <= 90 || i >= 97 && i <= 122;
		}

		dontNeedEncoding[32] = true;
		dontNeedEncoding[45] = true;
		dontNeedEncoding[95] = true;
		dontNeedEncoding[46] = true;
		dontNeedEncoding[42] = true;
	}

	/**
	 * URL编码
	 * @param s 源数据
	 * @param charset 字符集
	 * @return 编码后数据
	 */
	public static String encode(String s, String charset) throws UnsupportedEncodingException {
		boolean needToChange = false;
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = new OutputStreamWriter(buf, charset);
		int i = 0;
		do {
			if (i >= s.length()) {
				break;
			}
			char c = s.charAt(i);
			// Chars marked in dontNeedEncoding are copied as is, with ' ' turned into '+'; all
			// others are percent-encoded.
			if (c < '\200' && dontNeedEncoding[c]) {
				if (c == ' ') {
					c = '+';
				}
				out.append(c);
				needToChange = true;
			} else {
				try {
					if (needToChange) {
						// After a pass-through char, a new writer is created before the next
						// encoded char, so it starts with fresh encoder state.
						writer = new OutputStreamWriter(buf, charset);
						needToChange = false;
					}
					writer.write(c);
					// A high surrogate followed by a low one is written together so the charset
					// encodes the whole code point, and i then skips the low half.
					if (c >= '\uD800' && c <= '\uDBFF') {
						if (i + 1 < s.length()) {
							char d = s.charAt(i + 1);
							if (d >= '\uDC00' && d <= '\uDFFF') {
								writer.write(d);
								i++;
							}
						}
					}
					writer.flush();
					byte ba[] = buf.toByteArray();
					for (int j = 0; j < ba.length; j++) {
						out.append('%');
						// Bytes are signed, so the shifted value is masked with 15; 0xC3 (-61)
						// gives -61>>4 = -4, and -4 & 15 = 12, which is 'C'; its low nibble is 3,
						// so the output is "%C3".
						out.append(forDigit(ba[j] >> 4 & 15, 16));
						out.append(forDigit(ba[j] & 15, 16));
					}
				} catch (IOException e) {
					// 无法编码的字符被跳过
				}
				// Clearing the buffer keeps each char's bytes apart from the next char's.
				buf.reset();
			}
			i++;
		} while (true);
		return out.toString();
	}

	/**
	 * 数值转换为大写的十六进制字符
	 * @param digit 数值
	 * @param radix 进制
	 * @return 对应字符，超出范围时为'\0'
	 */
	private static char forDigit(int digit, int radix) {
		// 0-9 map to '0'-'9' and 10-15 to 'A'-'F'; because encode masks with & 15, the '\0' case
		// is not reached there.
		return digit < radix && digit >= 0 ? digit < 10 ? (char) (digit + 48) : (char) (digit + 65 - 10) : '\0';
	}
}
