package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The statement names of the database schema (schema.cfg), in file order: drops, creates and indexes.
 */
public class StatementCatalog {
	private List<String> drops = new ArrayList<String>();
	private List<String> creates = new ArrayList<String>();
	private List<String> indexes = new ArrayList<String>();

	public void addDrop(String name) {
		drops.add(name);
	}

	public void addCreate(String name) {
		creates.add(name);
	}

	public void addIndex(String name) {
		indexes.add(name);
	}

	public List<String> getCreates() {
		return creates;
	}

	public List<String> getIndexes() {
		return indexes;
	}
}
