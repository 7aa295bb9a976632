/*
 * Splits a string on a multi-character delimiter and returns each delimiter as a token between the
 * pieces. For example, "a,b" with "," yields "a", "," and "b", and ",a" starts with an empty
 * token. A trailing delimiter adds a final empty token, and a source with no delimiter yields
 * itself once.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class Tokenizer {

    private String source;

    private String delimiter;

    private int position;

    /**
     * 0 before the first token, the next delimiter's index while splitting, -1 when only the
     * remainder is left, and -2 when exhausted.
     */
    private int matchIndex;

    /**
     * Set after a piece is returned, so the next call returns the delimiter.
     */
    private boolean pending;

    public Tokenizer() {
    }

    public Tokenizer(final String source, final String delimiter) {
        reset(source, delimiter);
    }

    public final void reset(final String source, final String delimiter) {
        this.source = source;
        this.delimiter = delimiter;
        this.position = 0;
        this.pending = false;
        matchIndex = 0;
        if (this.source.indexOf(delimiter, this.position) == -1) {
            // a single token: the whole source
            matchIndex = -1;
        }
    }

    public final boolean hasMoreTokens() {
        return (matchIndex != -2);
    }

    public final String nextToken() {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException();
        }
        String token = null;
        if (pending) {
            pending = false;
            token = delimiter;
            matchIndex = source.indexOf(delimiter, position);
        } else if (matchIndex == -1) {
            matchIndex = -2;
            token = source.substring(position, source.length());
        } else {
            matchIndex = source.indexOf(delimiter, position);
            if (matchIndex != -1) {
                pending = true;
                token = source.substring(position, matchIndex);
                position = matchIndex + delimiter.length();
            }
        }
        return token;
    }

    public final String toString() {
        return source;
    }
}
