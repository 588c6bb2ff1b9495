/*
 * Splits text into word and punctuation tokens. Invalid and control characters are dropped and
 * whitespace becomes spaces. The pieces split on spaces are optionally lowercased, and each
 * punctuation character is cut out as its own token.
 */
package cn.evvetia.starlib.braillebook.hci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class BasicTokenizer {

private final boolean doLowerCase;

public BasicTokenizer(boolean doLowerCase) {
this.doLowerCase = doLowerCase;
}

/**
 * Re-joining the pieces with spaces and splitting again drops empty pieces left by repeated
 * spaces; e.g. with lowercasing, "Hi, there!" becomes hi , there !.
 */
public List<String> tokenize(String text) {
text = BasicTokenizer.cleanText(text);
List<String> whiteSpaceSplitTokens = BasicTokenizer.whitespaceTokenize(text);
StringBuilder splitTokens = new StringBuilder();
for (String token : whiteSpaceSplitTokens) {
if (this.doLowerCase) {
token = token.toLowerCase();
}
List<String> runTokens = BasicTokenizer.runSplitOnPunc(token);
for (String rt : runTokens) {
splitTokens.append(rt).append(" ");
}
}
return BasicTokenizer.whitespaceTokenize(splitTokens.toString());
}

static String cleanText(String text) {
Objects.requireNonNull(text, "The input String is null.");
StringBuilder output = new StringBuilder("");
int len = text.length();
for (int i = 0; i < len; i++) {
char c = text.charAt(i);
if (CharChecker.isInvalid(c) || CharChecker.isControl(c)) {
continue;
}
if (CharChecker.isWhitespace(c)) {
output.append(" ");
} else {
output.append(c);
}
}
return output.toString();
    }
    
    static List<String> whitespaceTokenize(String text) {
Objects.requireNonNull(text, "The input String is null.");
// String.split keeps leading and inner empty strings; Arrays.asList returns a fixed-size list.
return Arrays.asList(text.split(" "));
}

  /**
   * Each punctuation character becomes its own token and ends the current word, so "a.bc" gives a,
   * ., bc.
   */
  static List<String> runSplitOnPunc(String text) {
Objects.requireNonNull(text, "The input String is null.");
List<String> tokens = new ArrayList<>();
boolean startNewWord = true;
int len = text.length();
for (int i = 0; i < len; i++) {
char c = text.charAt(i);
if (CharChecker.isPunctuation(c)) {
tokens.add(String.valueOf(c));
startNewWord = true;
} else {
if (startNewWord) {
tokens.add("");
startNewWord = false;
}
int index = tokens.size() - 1;
tokens.set(index, tokens.get(index) + c);
}
}
return tokens;
    }


}
