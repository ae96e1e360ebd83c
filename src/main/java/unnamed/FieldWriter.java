package unnamed;

/**
 * Adds the ID described by a FieldMap to the groups-and-IDs tree.
 */
public class FieldWriter {

	private final FieldMap fields;

	public FieldWriter(FieldMap fields) {
		this.fields = fields;
	}

	public void write() {
		long parentId = NumberUtil.parseLong(TextUtil.getUngroupedGroupId(), fields.get("parentUid"));
		DataManager.getInstance().getEntrySet().add(new ReportRequest(NumberUtil.parseLong(0L, fields.get("uid")), parentId, false,
				fields.get("name"), fields.get("fullname"), "", "", true));
	}
}
