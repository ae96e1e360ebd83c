package unnamed;

/**
 * The imported data of a report query (ReportDataQuery keeps a field of it, unused).
 */
public class ImportDataStore {
}
