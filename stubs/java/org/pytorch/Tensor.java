// Stand-in for PyTorch Android's org.pytorch.Tensor (its native runtime does not load here):
// a tensor that holds its shape and its int64 or float32 data.
package org.pytorch;

public class Tensor {

	final long[] shape;
	final long[] longData;
	final float[] floatData;

	Tensor(long[] shape, long[] longData, float[] floatData) {
		this.shape = shape;
		this.longData = longData;
		this.floatData = floatData;
	}

	public static Tensor fromBlob(long[] data, long[] shape) {
		return new Tensor(shape, data, null);
	}

	public static Tensor fromBlob(float[] data, long[] shape) {
		return new Tensor(shape, null, data);
	}

	public long[] shape() {
		return shape.clone();
	}

	public float[] getDataAsFloatArray() {
		if (floatData == null) {
			throw new IllegalStateException("Tensor of int64 data");
		}
		return floatData;
	}
}
