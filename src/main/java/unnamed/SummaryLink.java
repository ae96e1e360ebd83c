package unnamed;

/**
 * A link between two summary entries (source and target id and type) with its hashcode.
 */
public class SummaryLink {
	private final long hashcode;
	private final long sourceId;
	private final int sourceType;
	private final long targetId;
	private final int targetType;

	public SummaryLink(long hashcode, long sourceId, int sourceType, long targetId, int targetType) {
		this.hashcode = hashcode;
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.targetId = targetId;
		this.targetType = targetType;
	}

	public long getHashcode() {
		return hashcode;
	}

	public long getSourceId() {
		return sourceId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public long getTargetId() {
		return targetId;
	}

	public int getTargetType() {
		return targetType;
	}
}
