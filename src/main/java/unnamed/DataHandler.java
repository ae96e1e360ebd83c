package unnamed;

/**
 * The data of one entry of the groups-and-IDs tree; dispose() drops it.
 */
public interface DataHandler
{
	void dispose();
}
