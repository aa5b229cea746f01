package com.test.bpNeuronNetworkVer2;

import java.io.Serializable;

/**
 * Stand-in for the maker's back-propagation network library: a trained network with one hidden
 * layer, stored with Java serialization, that scores an input vector.
 */
public class BPDualLayer implements Serializable {
    private static final long serialVersionUID = 1L;

    /** hiddenWeights[h][i]: input i to hidden neuron h; the last column is the neuron's bias. */
    private final double[][] hiddenWeights;
    /** outputWeights[o][h]: hidden neuron h to output o; the last column is the neuron's bias. */
    private final double[][] outputWeights;

    public BPDualLayer(double[][] hiddenWeights, double[][] outputWeights) {
        this.hiddenWeights = hiddenWeights;
        this.outputWeights = outputWeights;
    }

    /** Runs the input forward through both sigmoid layers and returns the outputs (0..1). */
    public double[] test(double[] input) {
        double[] hidden = layer(hiddenWeights, input);
        return layer(outputWeights, hidden);
    }

    private static double[] layer(double[][] weights, double[] in) {
        double[] out = new double[weights.length];
        for (int n = 0; n < weights.length; n++) {
            double[] w = weights[n];
            double sum = w[w.length - 1];
            for (int i = 0; i < w.length - 1 && i < in.length; i++) {
                sum += w[i] * in[i];
            }
            out[n] = 1.0 / (1.0 + Math.exp(-sum));
        }
        return out;
    }
}
