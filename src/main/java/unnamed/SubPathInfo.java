package unnamed;

/**
 * Sub-path information. Holds the parent map version, the base link sequence and
 * the original and current start and end locations.
 *
 */
public final class SubPathInfo {

    /**
     * Version ID of the parent map
     */
    private String baseMapVersionId;

    /**
     * Base link sequence
     */
    private LinkSequence baseLinkSequence;

    /**
     * Original start location
     */
    private com.dorvofen.location.IndoorPosition originalStartLocation;

    /**
     * Original end location
     */
    private com.dorvofen.location.IndoorPosition originalEndLocation;

    /**
     * Last known start location
     */
    public com.dorvofen.location.IndoorPosition startLocation;

    /**
     * Last known end location
     */
    public com.dorvofen.location.IndoorPosition endLocation;

    /**
     * Constructor with fields initialization
     * @param baseMapVersionId Version ID of the parent map
     * @param baseLinkSequence Base link sequence
     * @param originalStartLocation Original start location
     * @param originalEndLocation Original end location
     */
    public SubPathInfo(String baseMapVersionId, LinkSequence baseLinkSequence, com.dorvofen.location.IndoorPosition originalStartLocation, com.dorvofen.location.IndoorPosition originalEndLocation) {
        // The original locations are private and have no setter, so they keep the constructor
        // values.
        this.baseMapVersionId = baseMapVersionId;
        this.baseLinkSequence = baseLinkSequence;
        this.originalStartLocation = originalStartLocation;
        this.originalEndLocation = originalEndLocation;

        // The current locations start as the same objects as the originals. Reassigning
        // startLocation or endLocation leaves the originals as they are, but changing the shared
        // object's state affects both.
        this.startLocation = originalStartLocation;
        this.endLocation = originalEndLocation;
    }

    @Override
	public String toString() {
		return "SubPathInfo [baseMapVersionId=" + baseMapVersionId
				+ ", baseLinkSequence=" + baseLinkSequence
				+ ", originalStartLocation=" + originalStartLocation
				+ ", originalEndLocation=" + originalEndLocation
				+ ", startLocation=" + startLocation + ", endLocation="
				+ endLocation + "]";
	}
}
