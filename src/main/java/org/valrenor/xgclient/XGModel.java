/*
 * Scores feature vectors with an ensemble of fixed-depth trees kept in parallel arrays. predict
 * adds the leaf value each Booster reaches to the bias and optionally applies a sigmoid; models
 * are saved with Java serialization and loaded through a stream that admits only the model's own
 * classes and arrays.
 */
package org.valrenor.xgclient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class XGModel implements Serializable {
	static final long serialVersionUID = 5690984970984214792L;
	final class Booster implements Serializable {
		final short[] nodes;
		final float[] leafs, values;
		Booster () {
			nodes = new short[(int) Math.pow(2, treeCt)];
			values = new float[nodes.length];
			leafs = new float[nodes.length];
		}

		/**
		 * get pre-computed leaf value for booster tree
		 * @param features feature vector, split features are 1-based in nodes
		 * @return leaf value reached by walking the tree
		 */
		private float leaf (float[] features) {
			int idx = 0, leaf = 0;
			for (int d = 0; d < treeCt; ++d) {
				// A node value of 0 marks a leaf; otherwise it is the 1-based feature index
				// compared against values[idx].
				int node = nodes[idx];
				if (node == 0)
					return leafs[leaf << (treeCt - d)];
				float value = values[idx];
				if (features[node - 1] < value) {
					// Below the threshold goes to child 2*idx+2 and appends path bit 0.
					++idx;
					idx *= 2;
					leaf *= 2;
				} else {
					// At or above the threshold goes to child 2*idx+1 and appends path bit 1.
					++idx;
					idx *= 2;
					--idx;
					leaf *= 2;
					++leaf;
				}
			}

			return leafs[leaf];
		}
	}

	private final boolean logistic;
	private final float bias;
	final int treeCt;
	final Booster[] boosters;

	XGModel (int treeCt, int numBoost, float bias, boolean logistic) {
		this.treeCt = treeCt;
		this.logistic = logistic;
		this.bias = bias;
		boosters = new Booster[numBoost];
	}

	public static XGModel loadFromDisk (String name) throws IOException {
		try (InputStream in = new FileInputStream(name)) {
			return loadFromStream(in);
		}
	}

	public static XGModel loadFromStream (InputStream in) {
		try {
			return (XGModel) new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Any class outside the model's own types stops the read; this and other read
					// failures surface as IllegalStateException.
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
		return name.equals(XGModel.class.getName())
			|| name.equals(Booster.class.getName())
			|| name.equals(Booster[].class.getName())
			|| name.equals(short[].class.getName())
			|| name.equals(float[].class.getName());
	}

	private static double sigmoid(double x) {
		return 1 / (1 + Math.exp(-x));
	}

	public double predict (float[] features) {
		double val = bias;
		for (int i = 0; i < boosters.length; ++i)
			val += boosters[i].leaf(features);

		if (logistic) val = sigmoid(val);
		return val;
	}

	public void serializeToDisk (String name) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(name))) {
			out.writeObject(this);
		}
	}
}
