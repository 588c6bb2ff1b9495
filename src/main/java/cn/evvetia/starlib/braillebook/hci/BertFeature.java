/*
 * Plain holder for a token id list, a mask list and a sequence length, kept in public mutable
 * fields.
 */
package cn.evvetia.starlib.braillebook.hci;

import java.util.List;

public class BertFeature {

	public List<Integer> token_ids;
	public List<Integer> mask;
	public int seq_len;
	  
	public BertFeature(List<Integer> token_ids,List<Integer> mask,int seq_len) {
		this.token_ids = token_ids;
		this.mask = mask;
		this.seq_len = seq_len;
	}
}
