package unnamed;

import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of /lang/en.txt ("key=text" lines); an unknown key is its own text.
 */
public final class Localizer {

    private static Localizer instance;
    private final Hashtable texts = new Hashtable();

    private Localizer() {
        try {
            InputStreamReader in = new InputStreamReader(Localizer.class.getResourceAsStream("/lang/en.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = in.read();
                // End of stream also ends a line, so a last line without a newline is still read.
                if (c == '\n' || c == -1) {
                    String s = line.toString();
                    int eq = s.indexOf('=');
                    // The key must be non-empty and is split at the first '='; the text may itself
                    // contain '='. Lines starting with '#' are skipped.
                    if (eq > 0 && !s.startsWith("#")) {
                        // A key that appears again replaces the earlier text.
                        texts.put(s.substring(0, eq), s.substring(eq + 1));
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            in.close();
        } catch (Exception e) {
            // no texts: every key stands for itself
        }
    }

    public static synchronized Localizer getInstance() {
        if (instance == null) {
            instance = new Localizer();
        }
        return instance;
    }

    /** Returns the text of key, key itself if there is none, null for null. */
    public String localize(String key) {
        if (key == null) {
            return null;
        }
        String text = (String) texts.get(key);
        return text != null ? text : key;
    }
}
