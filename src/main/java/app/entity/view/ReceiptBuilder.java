/*
 * Accumulates receipt text in buffer, with helpers that wrap, center or right-align each line to
 * width characters and add the newline. Alignment is computed first and accent stripping happens
 * afterwards in append; each replacement swaps one char for one char, so padded lines keep their
 * width.
 */
package app.entity.view;

/**
 * Builds fixed-width plain-text receipts, with width counted in characters per line. Every
 * appended string passes through stripAccents.
 */
public class ReceiptBuilder {
    public final StringBuilder buffer = new StringBuilder();

    /**
     * setWidth turns any value of 0 or less into 10.
     */
    public int width = 0;

    public ReceiptBuilder(int width) {
        setWidth(width);
    }

    public ReceiptBuilder setWidth(int width) {
        if (width <= 0) {
            width = 10;
        }
        this.width = width;
        return this;
    }

    public ReceiptBuilder newLine() {
        return append("\n");
    }

    public final ReceiptBuilder append(String text) {
        this.buffer.append(stripAccents(text));
        return this;
    }

    /**
     * The two strings are parallel: the character at each index of prevLang is replaced by the one
     * at the same index of toEng, so both must keep the same length.
     */
    public final String stripAccents(String text) {
        // A lone newline, as sent by newLine, is returned without scanning.
        if (text.equals("\n")) {
            return text;
        }
        String prevLang = "üğşçöıİÜĞŞÇÖñáêîÑéÉÁãÃâÂÊõóåäÄØøúÚíÍ";
        String toEng = "ugscoiIUGSCOnaeiNeEAaAaAEooaaAOouUiI";
        for (int i = 0; i < prevLang.length(); i++) {
            if (text.contains(prevLang.substring(i, i + 1))) {
                text = text.replace(prevLang.charAt(i), toEng.charAt(i));
            }
        }
        return text;
    }

    public final ReceiptBuilder appendLine(String text) {
        return append(text).newLine();
    }

    public ReceiptBuilder appendWrapped(String text) {
        if (isBlank(text)) {
            return this;
        }
        // Each line ends with a newline through appendLine.
        if (text.contains("\n")) {
            // Blank lines from the split are dropped, so an empty line in the input produces no
            // output line.
            String[] lines = text.split("\n");
            for (String line : lines) {
                if (!isBlank(line)) {
                    appendLine(wrapText(line));
                }
            }
        } else {
            appendLine(wrapText(text));
        }
        return this;
    }

    public ReceiptBuilder appendCentered(String text) {
        if (isBlank(text)) {
            return this;
        }
        if (text.contains("\n")) {
            String[] lines = text.split("\n");
            for (String line : lines) {
                if (!isBlank(line)) {
                    appendLine(centerText(line));
                }
            }
        } else {
            appendLine(centerText(text));
        }
        return this;
    }

    public ReceiptBuilder appendRight(String text) {
        if (isBlank(text)) {
            return this;
        }
        if (text.contains("\n")) {
            String[] lines = text.split("\n");
            for (String line : lines) {
                if (!isBlank(line)) {
                    appendLine(rightAlignText(line));
                }
            }
        } else {
            appendLine(rightAlignText(text));
        }
        return this;
    }

    /**
     * A run of width dashes, returned rather than appended.
     */
    public String divider() {
        return repeat("-", this.width);
    }

    public String centerText(String text) {
        return centerTo(text, this.width);
    }

    /**
     * Splits text into pieces of width characters joined by \n: with width 5, abcdefghijkl becomes
     * abcde\nfghij\nkl. No newline is added after the last piece; appendLine adds it.
     */
    public String wrapText(String text) {
        if (isBlank(text)) {
            return "";
        }
        if (text.length() > this.width) {
            return text.substring(0, this.width) + "\n" + wrapText(text.substring(this.width));
        }
        return text;
    }

    public String centerTo(String text, int width) {
        if (isBlank(text)) {
            return "";
        }
        if (text.length() == width) {
            return text;
        }
        if (text.length() < width) {
            int totalSpaces = width - text.length();
            int leftSpaces;
            int rightSpaces;
            // Example: width 10 and abc leave 7 spaces, an odd count, which becomes 8 with 4 on
            // the right and 3 on the left; an even count splits equally.
            if (totalSpaces % 2 == 0) {
                leftSpaces = totalSpaces / 2;
                rightSpaces = leftSpaces;
            } else {
                // odd padding: the extra space goes to the right
                totalSpaces++;
                rightSpaces = totalSpaces / 2;
                leftSpaces = rightSpaces - 1;
            }
            return spaces(leftSpaces) + text + spaces(rightSpaces);
        }
        // Longer text is cut into width-sized pieces, each centered on its own line.
        return text.substring(0, width) + "\n" + centerTo(text.substring(width), width);
    }

    public String rightAlignText(String text) {
        return rightAlignTo(text, this.width);
    }

    public String rightAlignTo(String text, int width) {
        if (isBlank(text)) {
            return "";
        }
        if (text.length() == width) {
            return text;
        }
        if (text.length() < width) {
            // Pads on the left only: width 6 and ab give four spaces then ab. Longer text is cut
            // into width-sized pieces, each right-aligned.
            return spaces(width - text.length()) + text;
        }
        return text.substring(0, width) + "\n" + rightAlignTo(text.substring(width), width);
    }

    public String spaces(int count) {
        return repeat(" ", count);
    }

    public String repeat(String s, int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(s);
        }
        return out.toString();
    }

    public boolean isBlank(String text) {
        // Only null and the empty string count; text of only spaces is not blank.
        return text == null || text.equals("");
    }

    public String build() {
        return this.buffer.toString();
    }
}
