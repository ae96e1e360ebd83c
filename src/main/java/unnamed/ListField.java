package unnamed;

/**
 * A list field of a help page (the pages create it but fill none).
 */
public class ListField {
}
