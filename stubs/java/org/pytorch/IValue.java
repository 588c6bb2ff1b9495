// Stand-in for PyTorch Android's org.pytorch.IValue: holds a tensor or a tuple of values.
package org.pytorch;

/**
 * Tensor and tuple only; PyTorch's IValue also holds scalars and lists.
 */
public class IValue {

	private final Tensor tensor;
	private final IValue[] tuple;

	private IValue(Tensor tensor, IValue[] tuple) {
		this.tensor = tensor;
		this.tuple = tuple;
	}

	public static IValue from(Tensor tensor) {
		return new IValue(tensor, null);
	}

	public static IValue tupleFrom(IValue... values) {
		return new IValue(null, values);
	}

	public Tensor toTensor() {
		if (tensor == null) {
			throw new IllegalStateException("IValue is not a tensor");
		}
		return tensor;
	}

	public IValue[] toTuple() {
		if (tuple == null) {
			throw new IllegalStateException("IValue is not a tuple");
		}
		return tuple;
	}
}
