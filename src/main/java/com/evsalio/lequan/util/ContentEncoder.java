package com.evsalio.lequan.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentEncoder {

	/**
	 * Decimal places that divide2 keeps, so 1 / 3 yields 0.3333333333.
	 */
	private static final int DEFAULT_SCALE = 10;

	/**
	 * Escapes supplementary (4 bytes UTF-8) characters as [[url-encoded]]
	 * sequences.
	 * 
	 * @param content
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String escapeSupplementaryChars(String content)
			throws UnsupportedEncodingException {
		String originContent = content;
		// Matches code points above the BMP and also any lone surrogate char. Each match becomes
		// [[...]] holding its UTF-8 bytes percent-encoded, so a four-byte character turns into
		// [[%XX%XX%XX%XX]].
		String escapeRegex = "([\\x{10000}-\\x{10ffff}\ud800-\udfff])";
		Pattern pattern = Pattern.compile(escapeRegex);
		Matcher matcher = pattern.matcher(originContent);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			try {
				String group = URLEncoder.encode(matcher.group(1), "UTF-8");
				// The encoded group holds only % and hex digits, so it needs no quoteReplacement
				// here.
				matcher.appendReplacement(sb, "[[" + group + "]]");
			} catch (UnsupportedEncodingException e) {
				throw e;
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * URL Decoder to unescape the character which be escaped
	 * 
	 * @param escaped
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String unescapeSupplementaryChars(String escaped)
			throws UnsupportedEncodingException {
		// Non-greedy, so [[a]]x[[b]] yields two tokens rather than one match spanning both.
		String escapedCodes = "\\[\\[(.*?)\\]\\]";
		Pattern pattern = Pattern.compile(escapedCodes);
		Matcher matcher = pattern.matcher(escaped);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			try {
				// The decoded text may contain $ or \, which appendReplacement would read as group
				// references, so it is quoted first. URLDecoder also turns + into a space.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(
						URLDecoder.decode(matcher.group(1), "UTF-8")));
			} catch (UnsupportedEncodingException e) {
				throw e;
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * generate a numeric id
	 * 
	 * @return
	 */
	public static String generateNumericId() {
		StringBuilder id = new StringBuilder();
		// Without dashes a UUID is 32 lowercase hex chars. letterToNumber maps a-f to 1-6, so the
		// result is always 32 digits; for example 3fa9 becomes 3619.
		String uuid = UUID.randomUUID().toString().replace("-", "");
		String c;
		for (int i = 0; i < uuid.length(); i++) {
			c = String.valueOf(uuid.charAt(i));
			if (c.matches("[0-9]*")) {
				id.append(c);
			} else {
				id.append(ContentEncoder.letterToNumber(c));
			}
		}
		return id.toString();
	}

	/**
	 * change the letter to the number
	 * 
	 * @param letter
	 * @return
	 */

	public static String letterToNumber(String letter) {

		StringBuffer result = new StringBuffer();

		// Lowercased first so uppercase letters get the same numbers as lowercase ones.
		String tmp = letter.toLowerCase();

		if (tmp != null && !"".equals(tmp)) {

			char[] chars = tmp.toCharArray();

			int len = chars.length;

			for (int i = 0; i < len; i++) {
				char c = chars[i];

				if (String.valueOf(c).matches("[a-zA-Z]")) {
					// c - 96 gives a=1 through z=26, so "ab3" becomes "123", while letters from j
					// on add two digits each.
					int num = c - 96;
					result.append(num);
				} else {
					result.append(c);
				}
			}

			tmp = result.toString();
			return tmp;
		} else {
			return tmp;
		}
	}

	/**
	 * 获取整个请求返回string值
	 * 
	 * @param a_input_stream
	 * @return
	 */
	public static String readStreamToString(InputStream a_input_stream) {
		BufferedReader buffered_reader = null;
		StringBuilder string_builder_refer = null;

		buffered_reader = new BufferedReader(new InputStreamReader(
				a_input_stream, Charset.forName("UTF-8")));
		string_builder_refer = new StringBuilder();
		String line = "";

		try {
			while ((line = buffered_reader.readLine()) != null) {
				// Every line, the last included, gets a trailing \n. This turns \r\n endings into
				// \n, and an empty stream gives an empty string.
				string_builder_refer.append(line + "\n");
			}
		} catch (IOException io_e) {
			// A read error leaves the text read so far as the result.
			io_e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed here on every path.
				a_input_stream.close();
			} catch (IOException io_e) {
				io_e.printStackTrace();
			}
		}

		return string_builder_refer.toString();
	}

	/**
	 * 返回固定的成功应答XML
	 * 
	 * @return XML
	 */
	public static String successResponseXml() {
		return "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg></xml>";
	}

	/**
	 * String 转 Stream
	 * 
	 * @param sInString
	 * @return Stream
	 * @throws UnsupportedEncodingException
	 */
	public static InputStream stringToInputStream(String sInString)
			throws UnsupportedEncodingException {

		// Encodes as UTF-8, the same charset readStreamToString decodes with.
		return new ByteArrayInputStream(sInString.getBytes("UTF-8"));
	}

	/**
	 * 将Map转换为XML, 每个值放在CDATA中
	 * 
	 * @param mappingStr
	 * @return XML
	 */
	public static String mapToXml(Map<String, String> mappingStr) {
		String retStr = "<xml>";
		Iterator<Entry<String, String>> iter = mappingStr.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Elements follow the map's iteration order, and keys and values go in as they are. A
			// null value becomes the text null, and an empty map gives <xml></xml>. For example
			// {a=1} gives <xml><a><![CDATA[1]]></a></xml>.
			retStr = retStr + "<" + key + ">" + "<![CDATA[" + value + "]]>"
					+ "</" + key + ">";
		}
		retStr += "</xml>";
		return retStr;
	}

	/**
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */

	public static double add2(double v1, double v2) {
		// Double.toString gives the short decimal form, so 0.1 + 0.2 returns 0.3 instead of
		// 0.30000000000000004. A NaN or infinite input makes the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 提供精确的减法运算。
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */

	public static double subtract2(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// 1.0 - 0.9 gives 0.1 here, not 0.09999999999999998.
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * 提供精确的乘法运算。
	 * 
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @return 两个参数的积
	 */

	public static double multiply2(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// The product is exact in BigDecimal and is rounded only once, when it is converted back
		// to double.
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @return 两个参数的商
	 */

	public static double divide2(double v1, double v2) {
		return divideWithScale(v1, v2, DEFAULT_SCALE);
	}

	/**
	 * 提供（相对）精确的除法运算。 当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */

	public static double divideWithScale(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// A zero divisor makes divide throw ArithmeticException. Digits past scale are rounded
		// half up, so 2 / 3 at scale 2 gives 0.67.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 提供指定数值的（精确）小数位四舍五入处理。
	 * 
	 * @param v
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 四舍五入后的结果
	 */

	public static double roundDouble(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		BigDecimal b = new BigDecimal(Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		// Dividing by one only rescales with HALF_UP: 2.345 at scale 2 becomes 2.35, and 2.5 at
		// scale 0 becomes 3.0.
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 将Unicode编码转换为UTF-8编码
	 * 
	 * @param theString
	 * @return 转换后的字符串
	 */

	public static String unescapeUnicode(String theString) {
		// A null input gives an empty string rather than an exception.
		if (theString == null)
			return "";

		char aChar;
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len);

		for (int x = 0; x < len;) {
			aChar = theString.charAt(x++);

			if (aChar == '\\') {
				aChar = theString.charAt(x++);
				if (aChar == 'u') {
					// Read the xxxx
					int value = 0;

					for (int i = 0; i < 4; i++) {
						aChar = theString.charAt(x++);

						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed \\uxxxx encoding.");
						}
					}
					outBuffer.append((char) value);
				} else {
					// Only t, r, n and f become control chars. Any other escaped char, such as \\
					// or \", is kept as it is, without its backslash.
					if (aChar == 't') {
						aChar = '\t';
					} else if (aChar == 'r') {
						aChar = '\r';
					} else if (aChar == 'n') {
						aChar = '\n';
					} else if (aChar == 'f') {
						aChar = '\f';
					}
					outBuffer.append(aChar);
				}
			} else {
				outBuffer.append(aChar);
			}
		}
		return outBuffer.toString();
	}

	/**
	 * 将UTF-8编码转换为Unicode编码
	 * 
	 * @param theString
	 * @return 转换后的字符串
	 */

	public static String escapeUnicode(String theString) {
		if (theString == null)
			theString = "";

		StringBuffer outBuffer = new StringBuffer(1000);
		outBuffer.setLength(0);

		for (int x = 0; x < theString.length(); x++) {
			// 取出每一个字符
			char aChar = theString.charAt(x);
			outBuffer.append("\\u");

			String value = Integer.toHexString(aChar >>> 8).toString();
			if (value.length() == 1)
				outBuffer.append("0");
			outBuffer.append(Integer.toHexString(aChar >>> 8).toString());

			value = Integer.toHexString(aChar & 0x0ff).toString();
			if (value.length() == 1)
				outBuffer.append("0");
			outBuffer.append(Integer.toHexString(aChar & 0x0ff).toString());
		}
		return new String(outBuffer);
	}

}
