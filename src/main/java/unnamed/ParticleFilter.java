/*
 * Keeps a fixed number of NetPosition particles with a parallel weight array, starting each weight
 * at 1/N. Callers multiply weights with scaleWeight and then call resample, which normalizes them
 * and redraws particles only when the effective particle count drops too low or a countdown runs
 * out. Both resample and resampleFrom pick indices with systematicIndices and store copies of
 * NetPositions, so no particle shares an instance with another or with the source list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Particle filter over network positions with systematic resampling.
 */
public final class ParticleFilter {

    public ArrayList particles;

    public double[] weights;


    private PositioningSettings params = PositioningSettings.getInstance();
    /**
     * Decremented on every resample call and reset to resampleInterval after each redraw; reaching
     * zero forces a redraw even when the weights are still spread out.
     */
    private int resampleCountdown;

    public ParticleFilter(int numSamples) {
        particles = new ArrayList();
        particles.ensureCapacity(numSamples);
        weights = new double[numSamples];

        for (int i = 0; i < numSamples; i++) {
            particles.add(new NetPosition(1, 0));
            weights[i] = 1;
        }
        normalizeWeights();
        resampleCountdown = params.resampleInterval;
    }

    public ParticleFilter(int numSamples, ArrayList mapLinks) {
        // Creates numSamples particles, then draws them from mapLinks with equal weights.
        this(numSamples);
        resampleFrom(mapLinks, MathUtils.onesVector(mapLinks.size()));
    }

    public final NetPosition getParticle(int i) {
        return (NetPosition) particles.get(i);
    }

    public final void scaleWeight(int i, double weight) {
        weights[i] *= weight;
    }

    public final void setParticle(int i, NetPosition particle) {
        particles.set(i, new NetPosition(particle));
    }

    private void normalizeWeights() {
        int N = particles.size();
        for (int n = 0; n < N; n++) weights[n] = (double) 1 / N;
    }

    public final void resample() {

        MathUtils.normalizeInPlace(weights);

        int N = particles.size();

        // calculate current effective number of particles
        double effnum = 0;
        for (int i = 0; i < particles.size(); i++) {
            effnum += weights[i] * weights[i];
        }

        // Effective particle count is one over the sum of squared normalized weights: four equal
        // weights of 0.25 give 1/0.25 = 4, while one weight of 1 and three of 0 give 1.
        effnum = (double)1 / effnum;

        if (effnum < params.minEffectiveNumber * N
                || resampleCountdown == 0) {

            // only resample if we need to
            ArrayList particlesNew = new ArrayList();
            particlesNew.ensureCapacity(N);

            int[] indices = systematicIndices(weights, N);

            // The old particles are copied first because the next loop overwrites particles in
            // place while indices may point to earlier slots.
            for (int i = 0; i < N; i++) {
                particlesNew.add(i, new NetPosition((NetPosition) particles.get(i)));
            }

            for (int i = 0; i < N; i++) {
                particles.set(i, new NetPosition((NetPosition) particlesNew.get(indices[i])));
            }

            normalizeWeights();
            resampleCountdown = params.resampleInterval;
        }
        // This also runs right after a reset, so the next forced redraw comes resampleInterval
        // calls later.
        resampleCountdown--;
    }

    /**
     * One random offset r places the pointers (n + r) / samples at even spacing, and i only moves
     * forward. For example, weights 0.5, 0.25, 0.25 give c = 0.5, 0.75, 1.0, and with four samples
     * and r = 0.5 the pointers 0.125, 0.375, 0.625 and 0.875 pick indices 0, 0, 1, 2.
     */
    private static int[] systematicIndices(double[] inputWeights, int samples) {
        double r = RandomUtil.nextDouble();
        double c[] = MathUtils.cumulativeSum(inputWeights);
        int i = 0;

        int[] out = new int[samples];

        for (int n = 0; n < samples; n++) {
            double U = ((double)n + r) / (double)samples;
            while (c[i] < U) {
                i++;
            }
            out[n] = i;
        }

        return out;
    }

    public final void resampleFrom(ArrayList links, double[] linkWeights) {
        // The caller's weight array is normalized in place. An empty links list leaves the
        // particles unchanged.
        MathUtils.normalizeInPlace(linkWeights);

        if (links.size() == 0) return;

        int N = particles.size();

        int[] indices = systematicIndices(linkWeights, N);

        for (int i = 0; i < N; i++) {
            particles.set(i, new NetPosition((NetPosition) links.get(indices[i])));
        }

        normalizeWeights();
    }

    @Override
    public final String toString() {
        String out = "Particles: \n";
        for (int i = 0; i < particles.size(); i++) {
            out += "i: " + i + ", linkID=" + ((NetPosition) particles.get(i)).linkId + ", distance=" + ((NetPosition) particles.get(i)).distance + ", weight=" + weights[i] + "\n";
        }
        return out;
    }

}
