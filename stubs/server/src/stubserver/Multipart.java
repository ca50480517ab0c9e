// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a multipart/form-data body into its named parts (files keep their bytes as sent). */
final class Multipart {
  private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
  private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

  private Multipart() {}

  static void parse(byte[] body, String contentType, Map<String, StubServer.Part> out) {
    int b = contentType.indexOf("boundary=");
    if (b < 0) {
      return;
    }
    byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
        return; // closing delimiter
      }
      start += 2; // CRLF after the delimiter
      int next = indexOf(body, delim, start);
      if (next < 0) {
        return;
      }
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headEnd < 0 || headEnd > next) {
        return;
      }
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the next delimiter
      Matcher name = NAME.matcher(head);
      if (name.find()) {
        Matcher file = FILE.matcher(head);
        out.put(name.group(1), new StubServer.Part(file.find() ? file.group(1) : null, content));
      }
      pos = next;
    }
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = from; i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) {
        if (hay[i + j] != needle[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }
}
