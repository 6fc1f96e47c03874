package unnamed;

import java.util.ArrayList;

/**
 * A sequence of link identifiers, each with a weight.
 */
public class LinkSequence {
    /**
     * The sequence of identifiers of links corresponding to one possible path.
     */
    private ArrayList linkIds;

    /**
     * The weights assigned to each of the identifiers.
     */
    private ArrayList weights;

    /**
     * Make a new sequence for the given link identifiers, each with weight one.
     *
     * @param localPath The sequence of identifiers of links corresponding to one possible path.
     */
    public LinkSequence(final ArrayList localPath) {
        // The list is stored, not copied, so changes by the caller show up here.
        this.linkIds = localPath;
        // Weights always match linkIds in size and start at 1.
        this.weights = this.createOnes(localPath);
    }
    
    /**
     * Create a Java ArrayList with a one for each link id.
     *
     * @param linkIds The link ids for which to create 1 entries.
     * @return The generated Java ArrayList with ones for each index.
     */
    private static ArrayList createOnes(final ArrayList linkIds) {
        ArrayList ones = new ArrayList();
        for (Object linkID: linkIds) {
            ones.add(1);
        }
        assert linkIds.size() == ones.size();
        return ones;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String out = "";
        out += "Link id sequence: ";
        int size = this.linkIds.size();
        for (int i = 0; i < size; i++) {
            // Elements must be Integer or the casts throw. With all weights at 1 this prints the
            // ids themselves.
            out += (Integer) this.linkIds.get(i) * (Integer) this.weights.get(i) + " ";
        }
        
        return out;
    }
}
