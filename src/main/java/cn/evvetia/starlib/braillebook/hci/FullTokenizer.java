package cn.evvetia.starlib.braillebook.hci;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BasicTokenizer, then each token looked up in the vocab: an empty or unknown token becomes
 * [UNK], so one character gives one token.
 */
public final class FullTokenizer {

private static final String UNK = "[UNK]";
private final Map<String, Integer> vocab;
private final BasicTokenizer basicTokenizer;

public FullTokenizer(Map<String, Integer> vocab, boolean doLowerCase) {
this.vocab = vocab;
this.basicTokenizer = new BasicTokenizer(doLowerCase);
}

public List<String> tokenize(String text) {
List<String> tokens = new ArrayList<>();
for (String token : basicTokenizer.tokenize(text)) {
tokens.add(vocab.containsKey(token) ? token : UNK);
}
if (tokens.isEmpty()) {
tokens.add(UNK);
}
return tokens;
}

public List<Integer> convertTokensToIds(List<String> tokens) {
List<Integer> ids = new ArrayList<>();
for (String token : tokens) {
ids.add(vocab.get(token));
}
return ids;
}
}
