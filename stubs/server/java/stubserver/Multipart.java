/*
 * Part of the stand-in for the S3-style photo bucket: reads a multipart/form-data body into its
 * parts (name -> bytes). Parts without a filename (as the app sends the "file" part) are fine.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private Multipart() {
    }

    /** The parts in body order; null if the content type is not multipart or the body is malformed. */
    static Map<String, byte[]> parse(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (m == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !m.find())
            return null;
        String boundary = m.group(2) != null ? m.group(2) : m.group(1);
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, dash, 0);
        if (pos < 0)
            return null;
        pos += dash.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersEnd = indexOf(body, blank, pos);
            if (headersEnd < 0)
                return null;
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1);
            int start = headersEnd + blank.length;
            int end = indexOf(body, next, start);
            if (end < 0)
                return null;
            Matcher name = NAME.matcher(headers);
            if (name.find())
                parts.put(name.group(1), Arrays.copyOfRange(body, start, end));
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
