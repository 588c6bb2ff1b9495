package cn.evvetia.starlib.braillebook.hci;

final class CharChecker {
    /**
     * Checks whether the character is a control or format character that is not whitespace.
     */
    public static boolean isControl(final char ch) {
        // Tab and newline are CONTROL type but are excluded here, so cleanText turns them into
        // spaces instead of dropping them.
        return !Character.isWhitespace(ch) && (Character.getType(ch)==Character.CONTROL
                ||  Character.getType(ch)==Character.FORMAT);
    }

    /**
     * Checks whether the character is whitespace or a Unicode separator.
     */
    public static boolean isWhitespace(final char ch) {
        if (Character.isWhitespace(ch)) {
            return true;
        }
        int type = Character.getType(ch);
        // Adds Unicode separators such as U+00A0 no-break space, which Character.isWhitespace
        // rejects.
        return type==Character.SPACE_SEPARATOR||type == Character.LINE_SEPARATOR||type==Character.PARAGRAPH_SEPARATOR;
    }

    /**
     * Checks whether the character is a Unicode punctuation character.
     */
    public static boolean isPunctuation(final char ch) {
        // Only the P* categories count; symbols such as $ or + are not punctuation here.
        int type = Character.getType(ch);
        return type==Character.DASH_PUNCTUATION||type==Character.START_PUNCTUATION
                ||type==Character.END_PUNCTUATION||type==Character.CONNECTOR_PUNCTUATION
                ||type==Character.OTHER_PUNCTUATION||type==Character.INITIAL_QUOTE_PUNCTUATION
                ||type==Character.FINAL_QUOTE_PUNCTUATION;
    }

    public static boolean isInvalid(final char ch) {
        // NUL and the U+FFFD replacement character; cleanText drops both.
        return ch==0||ch==0xfffd;
    }

    private CharChecker() {
    }

}
