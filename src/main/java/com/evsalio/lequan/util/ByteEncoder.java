/*
 * Implements standard Base64 with the '+' and '/' alphabet. Encoding turns each 3-byte group into
 * four table characters and pads the last group with '='. Decoding reverses this through a
 * 128-entry lookup table. Both tables and the platform line separator are built once in the static
 * initializer. encodeChunked splits the input into fixed-size byte chunks and ends every chunk
 * with a separator. The String helpers convert through the platform default charset.
 */
package com.evsalio.lequan.util;

/**
 * 工具类: Base64编码、解码
 */
public class ByteEncoder {
    private static final String lineSeparator;
    private static char[] encodeTable = new char[64];
    private static byte[] decodeTable;

    /**
     * 对字符串(平台默认编码的字节)进行Base64编码
     *
     * @param src 要被编码的字符串
     * @return Base64编码后的字符串
     */
    public static String encodeString(String src) {
        byte[] bytes = src.getBytes();
        return new String(encodeToChars(bytes));
    }

    public static String encode(byte[] src) {
        return encodeChunked(src, 0, src.length, 76, lineSeparator);
    }

    public static String encodeChunked(byte[] src, int offset, int length,
                                       int lineLimit, String lineSeparator) {
        // Converts the character limit into bytes per line: 76 * 3 / 4 = 57 bytes, which encode to
        // exactly 76 characters. A limit below 2 gives 0 and is rejected.
        int lineLength = lineLimit * 3 / 4;
        if (lineLength <= 0) {
            throw new IllegalArgumentException();
        }

        // Rounds up, so 100 bytes at 57 per line makes 2 chunks. The count is used only to presize
        // the builder.
        int numChunks = (length + lineLength - 1) / lineLength;  //长度切分
        int base64Length = (length + 2) / 3 * 4;

        StringBuilder result = new StringBuilder(base64Length
                + numChunks * lineSeparator.length());

        // The separator follows every chunk, including the last one. Empty input yields an empty
        // string.
        for (int start = 0; start < length; ) {
            int chunkLength = Math.min(length - start, lineLength);
            result.append(encodeRangeToChars(src, offset + start, chunkLength));
            result.append(lineSeparator);
            start += chunkLength;

        }

        return result.toString();
    }

    public static char[] encodeToChars(byte[] src) {
        return encodeRangeToChars(src, 0, src.length);
    }

    public static char[] encodePrefix(byte[] src, int size) {
        return encodeRangeToChars(src, 0, size);
    }


    public static char[] encodeRangeToChars(byte[] src, int offset, int length) {
        // Counts the characters that carry data. For 4 bytes this is (16 + 2) / 3 = 6, while out
        // holds 8, so positions 6 and 7 become '='.
        int outLength = (length * 4 + 2) / 3;

        char[] out = new char[(length + 2) / 3 * 4];
        int end = offset + length;
        int i = offset;
        for (int j = 0; i < end; ) {
            // Masking with 0xff turns signed bytes into 0 to 255. Bytes past end read as 0 and
            // fill out the last group.
            int iByte1 = i < end ? src[i++] & 0xff : 0;
            int iByte2 = i < end ? src[i++] & 0xff : 0;
            int iByte3 = i < end ? src[i++] & 0xff : 0;

            int w1 = iByte1 >>> 2;
            int w2 = ((iByte1 & 0x3) << 4) | (iByte2 >>> 4);
            int w3 = ((iByte2 & 0xf) << 2) | (iByte3 >>> 6);
            int w4 = (iByte3 & 0x3f);

            out[j++] = encodeTable[w1];
            out[j++] = encodeTable[w2];
            out[j] = j < outLength ? encodeTable[w3] : '=';
            j++;
            out[j] = j < outLength ? encodeTable[w4] : '=';
            j++;
        }

        return out;
    }


    public static String decodeToString(String base64) {
        return new String(decodeToBytes(base64));
    }


    public static byte[] decodeIgnoringWhitespace(String encoded) {
        // Three spare slots leave room for up to three padding characters once whitespace is
        // dropped.
        char[] in = new char[encoded.length() + 3];  //新字符数组

        int length = 0;
        for (int i = 0; i < encoded.length(); i++) {
            char ch = encoded.charAt(i);
            if (ch != ' ' && ch != '\r' && ch != '\n' && ch != '\t') {
                in[length++] = ch;
            }
        }

        //补齐到4的倍数个字符
        int extra = 0;
        while ((length + extra) % 4 != 0) {
            in[length + extra] = '=';
            extra++;
        }

        return decodeCharRange(in, 0, length + extra);
    }

    public static byte[] decodeToBytes(String base64) {
        return decodeChars(base64.toCharArray());
    }

    public static byte[] decodeChars(char[] in) {
        return decodeCharRange(in, 0, in.length);
    }


    public static byte[] decodeCharRange(char[] in, int offset, int length) {

        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        //去掉后面的 等号'='
        while (length > 0 && in[offset + length - 1] == '=') {
            length--;
        }
        // The decoded size after '=' is stripped: "TWE=" keeps 3 characters and gives 3 * 3 / 4 =
        // 2 bytes.
        int outLength = length * 3 / 4;

        byte[] out = new byte[outLength];
        int i = offset;
        int start = 0;
        int end = offset + length;
        while (i < end) {
            char c1 = in[i++];
            char c2 = in[i++];
            // After stripping '=', the last group may have only two or three characters. 'A'
            // decodes to 0 and supplies the missing bits.
            char c3 = i < end ? in[i++] : 'A';
            char c4 = i < end ? in[i++] : 'A';

            // Checked before indexing, so a character above 127 cannot reach past the end of the
            // 128-entry decodeTable.
            if (c1 > 127 || c2 > 127 || c3 > 127 || c4 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int b1 = decodeTable[c1];
            int b2 = decodeTable[c2];
            int b3 = decodeTable[c3];
            int b4 = decodeTable[c4];

            if (b1 < 0 || b2 < 0 || b3 < 0 || b4 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int iByte1 = b1 << 2 | b2 >>> 4;
            int iByte2 = (b2 & 0xf) << 4 | b3 >>> 2;
            int iByte3 = ((b3 & 0x3) << 6) | b4;

            out[start++] = (byte) iByte1;
            // Only bytes that fit within outLength are written, which drops the filler bits of a
            // short last group.
            if (start < outLength) out[start++] = (byte) iByte2;
            if (start < outLength) out[start++] = (byte) iByte3;

        }
        return out;
    }


    private ByteEncoder() {
    }

    static {
        lineSeparator = System.getProperty("line.separator");
        int j = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            encodeTable[j++] = c;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            encodeTable[j++] = c;
        }

        for (char c = '0'; c <= '9'; c++) {
            encodeTable[j++] = c;
        }

        encodeTable[j++] = '+';
        encodeTable[j++] = '/';

        // Every ASCII code starts at -1, so any character outside the alphabet is caught by the b
        // < 0 check.
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }

        for (int i = 0; i < 64; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }
}
