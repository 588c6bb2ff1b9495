/*
 * Turns a string into a BertFeature. It tokenizes each character separately with a FullTokenizer,
 * prepends "[CLS]", maps the tokens to ids and gives every id a mask of 1.
 */
package cn.evvetia.starlib.braillebook.hci;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class BertTokenizer {
private final FullTokenizer tokenizer;

  public BertTokenizer(Map<String, Integer> vocab,boolean doLowerCase) {
this.tokenizer = new FullTokenizer(vocab,doLowerCase);
}

  public BertFeature Tokenize(String word) {

List<String> tokens = new ArrayList<>();
// Tokenize one character at a time
for (int ii=0; ii<word.length(); ii++){
tokens.addAll(this.tokenizer.tokenize(word.substring(ii, ii+1)));
}
// Index 0 puts [CLS] before every character's tokens; seq_len and the mask both count it.
tokens.add(0, "[CLS]");
List<Integer> ids = this.tokenizer.convertTokensToIds(tokens);
List<Integer> mask = new ArrayList<>(Collections.nCopies(ids.size(), 1));

int seq_len = tokens.size();

return new BertFeature(ids,mask,seq_len);
  }

}
