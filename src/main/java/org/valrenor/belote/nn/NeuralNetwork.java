package org.valrenor.belote.nn;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import org.valrenor.belote.ResourceLoader;

/**
 * Feed-forward network: each layer is weights[layer][output][input] plus biases[layer][output],
 * with ReLU between layers and a linear last layer. Stateless once loaded, so one instance can be
 * shared.
 */
public final class NeuralNetwork implements Serializable {
	static final long serialVersionUID = 1L;

	private final float[][][] weights;
	private final float[][] biases;

	public NeuralNetwork (float[][][] weights, float[][] biases) {
		this.weights = weights;
		this.biases = biases;
	}

	public static NeuralNetwork loadFromResource (String name) {
		try (InputStream in = ResourceLoader.openResource(name)) {
			return (NeuralNetwork) new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only the network and its float arrays resolve; any other class fails the read.
					if (!isModelClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected class in model stream");
					return super.resolveClass(desc);
				}
			}.readObject();
		} catch (ClassNotFoundException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isModelClass (String name) {
		return name.equals(NeuralNetwork.class.getName())
			|| name.equals(float[][][].class.getName())
			|| name.equals(float[][].class.getName())
			|| name.equals(float[].class.getName());
	}

	/** Reads the input without changing it. */
	public float[] predict (float[] input) {
		float[] values = input;
		for (int l = 0; l < weights.length; ++l) {
			float[] out = new float[weights[l].length];
			for (int o = 0; o < out.length; ++o) {
				float sum = biases[l][o];
				for (int i = 0; i < values.length; ++i)
					sum += weights[l][o][i] * values[i];
				out[o] = l < weights.length - 1 ? Math.max(0, sum) : sum;
			}
			values = out;
		}
		return values;
	}
}
