package unnamed;

/**
 * A data table of a help page (the pages create it but fill none).
 */
public class DataTable {
}
