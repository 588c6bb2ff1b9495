// Stand-in for PyTorch Android's org.pytorch.Module. The trained model is not in the project and
// the native runtime does not load here, so this plain stand-in answers forward() with the shapes
// the translator reads: pinyin scores [1, L, 2043] and segmentation scores [1, L, 10], L taken from
// the input ids, every class with the same positive score. The translator's own dictionaries and
// rules then decide the braille.
package org.pytorch;

import java.io.File;
import java.util.Arrays;

public class Module {

	static final int PINYIN_CLASSES = 2043;
	static final int FENCI_CLASSES = 10;

	public static Module load(String modelPath) {
		if (!new File(modelPath).isFile()) {
			throw new IllegalArgumentException("No model file: " + modelPath);
		}
		return new Module();
	}

	public IValue forward(IValue... inputs) {
		long length = inputs[0].toTensor().shape()[1];
		return IValue.tupleFrom(IValue.from(scores(length, PINYIN_CLASSES)), IValue.from(scores(length, FENCI_CLASSES)));
	}

	private static Tensor scores(long length, int classes) {
		float[] data = new float[(int) length * classes];
		Arrays.fill(data, 1f / classes);
		return Tensor.fromBlob(data, new long[] { 1, length, classes });
	}

	public void destroy() {
	}
}
