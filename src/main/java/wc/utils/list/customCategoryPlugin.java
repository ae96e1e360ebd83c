package wc.utils.list;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.ListPlugin;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.UrlPattern;
import unnamed.Category;
import unnamed.ListHeader;
import unnamed.FileUtil;
import unnamed.CategoryKey;
import unnamed.HashCodec;
import unnamed.PathRegistry;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Loads custom categories from the files in one directory and matches hosts against them. Each
 * file starts with INDEX and may then set NAME, VISIT, CLASSIFICATION and any number of DOMAIN.*
 * or URL.* patterns.
 */
public class customCategoryPlugin implements ListPlugin
{
	private static final String CURRENT_CLASS_NAME = "customCategoryPlugin";

	public static final String	NAME	= "Custom Categories";
	private static final String	VENDOR	= "Example Vendor";
	public static String	VERSION	= "v1.0";

	/**
	 * A TreeMap, so values() comes back in ascending index order.
	 */
	public Map<Integer, Category>	categories;

	/**
	 * Starts-with, ends-with and contains patterns that getCategory tests against host names.
	 */
	private HashMap<UrlPattern, Category>	supplementalDomainMapping;
	/**
	 * URL patterns. They are listed and removed per category, but getCategory never consults them.
	 */
	private HashMap<UrlPattern, Category>	supplementalUrlMapping;
	/**
	 * Exact domains keyed by their HashCodec encoding. getCategory finds exact matches only
	 * through this map.
	 */
	private HashMap<String, Category>		supplementalHashMapping;
	/**
	 * Holds the same exact entries as the hash map, kept as patterns so they can be listed and
	 * removed by category. getCategory never reads it.
	 */
	private HashMap<UrlPattern, Category>	supplementalUnusedMapping;

	/**
	 * Pattern lines counted per category index. It is null until the first load, so isAnyUrls and
	 * numberOfUrlsGet need loadCustomCategories to have run.
	 */
	private HashMap<Integer, Long>			totals;
	private String							listDirectory = utilProductPaths.getCustomCategoriesDirectory();

	/**
	 * Returned by getCategory when nothing matches, so getCategory never returns null.
	 */
	private static final customCategoryData defaultCategoryData =
			new customCategoryData( -1 );
	static
	{
		defaultCategoryData.setPluginName(NAME);
		defaultCategoryData.isDefaultSet( "true" );
	}

	/**
	 * 0 means OK, 1 to 999 a warning, and 1000 and above an error; see isOk, isWarning and
	 * isError.
	 */
	private int		listStatus				= 0;			// Status of list after last load.
	private String	listStatusString		= "OK";
	public int		warningDays				= Integer.MAX_VALUE;
	public int		errorDays				= Integer.MAX_VALUE;

	public customCategoryPlugin()
	{
		categories = new TreeMap<Integer, Category>();
		supplementalDomainMapping = new HashMap<UrlPattern, Category>();
		supplementalUrlMapping = new HashMap<UrlPattern, Category>();
		supplementalHashMapping = new HashMap<String, Category>();
		supplementalUnusedMapping = new HashMap<UrlPattern, Category>();
	}

	/**
	 * Status is reset before loading so an earlier error does not stick. A missing directory is
	 * reported only through listStatus, not through the return value, so check isError after this.
	 */
	@Override
	public boolean startup(String directory, boolean cacheValue)
	{
		boolean success = true;

		try
		{

		listStatus = 0;
		listStatusString = "OK";
		listDirectory = directory;

		loadCustomCategories();

		}
		catch (Exception e)
		{
			listStatus = 1000;
			listStatusString = "ERROR: " + e;
			success = false;
		}

		return success;
	}

	/*
	 * Function: loadCustomCategories
	 * Description:
	 * This method is used to read in the custom category files.
	 * Format:
	 * INDEX=1000
	 * NAME=Custom Category
	 * DOMAIN.FULL=www.site.example
	 * URL.STARTSWITH=http://www.site.example
	 */
	public boolean loadCustomCategories()
	{
		boolean success= false;

		String tempLine = null;
		String field = null;
		String fieldData = null;
		String customCatPath = null;
		Category tempCategoryData = null;
		Integer currentCategoryIndex = null;
		int numberOfUrls = 0, catIndex;
		// Counts restart on every load.
		totals =  new HashMap<Integer, Long>();

		FileInputStream fstream;
		InputStreamReader in;
		BufferedReader br;

		try
		{
			// Read all files in custom cat folder
			File catFiles = new File( listDirectory);
			if(logging.getInstance().pminReady())logging.getInstance().pmin(CURRENT_CLASS_NAME,"loadCustomCategories","Custom Categories Directory ("+listDirectory+")");

			if(!catFiles.exists())
			{
				if(logging.getInstance().pminReady())logging.getInstance().pmin(CURRENT_CLASS_NAME,"loadCustomCategories","Directory ("+listDirectory+") does not exist.");
				listStatus = 1000;
				listStatusString = "Directory ("+listDirectory+") does not exist.";
			}
			else
			{
				supplementalDomainMapping.clear();
				supplementalUrlMapping.clear();
				supplementalHashMapping.clear();
				supplementalUnusedMapping.clear();
				File files[] = catFiles.listFiles();
				// listFiles gives null when the path is not a directory or cannot be read; that is
				// treated as no files.
				if ( files == null )
					files = new File[]{};
				for ( int count = 0; count < files.length; count++ )
				{
					customCatPath = files[count].getPath();
					PathRegistry.register( customCatPath );

					try
					{
						// open file
						// if not already opened
						if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Reading File -> ("+files[count].getAbsolutePath()+")");

						// Per-file state. Until an INDEX line is read, every other line is
						// skipped. INDEX should therefore come first.
						numberOfUrls = 0;
						currentCategoryIndex = -1;
						tempCategoryData = null;
						fstream = new FileInputStream( files[count] );
						in = new InputStreamReader( fstream );
						br = new BufferedReader( in );
						while( (tempLine=br.readLine() ) != null )
						{
							// Whitespace-only lines are not skipped here; they fall through to the
							// field split.
							if ( ( tempLine.startsWith("#") ) || ( tempLine.startsWith("/") ) || (tempLine.equals("")))
								continue;
							field = StringUtil.field(tempLine,"=",1);
							fieldData = StringUtil.field(tempLine,"=",2);
							// Lines lacking either side of '=' are ignored.
							if (( field == null) || (fieldData == null))
								continue;
							// Only the value is trimmed. The keyword must match exactly, so "INDEX
							// = 1000" is an unknown keyword.
							fieldData = fieldData.trim();
							if ( ( tempCategoryData == null ) && !field.equals( "INDEX" ) )
								continue;

							// Compare the first field to the different possible field types, to grab the data and store it in the correct
							// category field.
							// Pattern match modes: -1 starts with, 0 contains, 1 ends with, 2 exact.
							if ( field.equals( "INDEX" ) )
							{
								// -1 doubles as the parse-failure marker, so INDEX=-1 is rejected
								// too. A bad index stops reading the rest of this file.
								catIndex = NumberUtil.parseInt(  -1, fieldData );
								if ( catIndex != -1 )
								{
									currentCategoryIndex =
										new Integer(catIndex);
									// A second INDEX in the same file starts a new category, and
									// later lines attach to it.
									tempCategoryData =
											new customCategoryData( currentCategoryIndex ); // create category object and add
									tempCategoryData.setPluginName( NAME );
									tempCategoryData.setFileName( files[count].getName() );
									((Map) categories).put( currentCategoryIndex, tempCategoryData );
								}
								else
								{
									if(logging.getInstance().perrReady())logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCustomCategories","ERROR:Unable to Find Category Index from File.");
									break;
								}
							}
							else if ( field.equals( "NAME" ) )
							{
								Category cat = (Category)categories.get( new Integer(currentCategoryIndex) );
								if (cat != null)
								{
									cat.setName(fieldData);
									cat.setShortName(fieldData);
								}
								else
								{
									if(logging.getInstance().perrReady())logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCustomCategories","ERROR:Unable to set the name of the Category, because we could not find the category");
								}
							}
							else if ( field.equals( "VISIT" ) )
							{
								Category cat = (Category)categories.get( new Integer(currentCategoryIndex) );
								// Only the exact lowercase value "yes" turns visits on; anything
								// else sets them off.
								if (cat != null && cat instanceof customCategoryData)
								{
									((customCategoryData)cat).isVisitSet(fieldData.equals("yes"));
									if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Set visits(" +((customCategoryData)cat).isVisit()+")");
								}
								else
								{
									if(logging.getInstance().perrReady())logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCustomCategories","Unable to set the hit or visit value of the Category, because we could not find the category, it's not a custom category, or we don't have permision to set it.");
								}
							}
							else if ( field.equals( "CLASSIFICATION" ) )
							{
								Category cat = (Category)categories.get( new Integer(currentCategoryIndex) );
								if (cat != null)
								{
									// A non-numeric classification becomes 0.
									cat.setClassification (NumberUtil.parseInt(  0, fieldData ));
								}
								else
								{
									if(logging.getInstance().perrReady())logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCustomCategories","ERROR:Unable to set the classification for the Category, because we could not find the category");
								}
							}
							else if ( field.equals( "DOMAIN.FULL" ) )
							{
								// Exact domains go to two maps: the hash map for lookup and the
								// exact-pattern map for listing and removal.
								fieldData = StringUtil.normalizeDomain(fieldData);
								((HashMap) supplementalHashMapping).put( HashCodec.getInstance().encode( fieldData ), tempCategoryData );
								((HashMap) supplementalUnusedMapping).put( new UrlPattern( fieldData, 2 ), tempCategoryData );
								numberOfUrls += 1;
							}
							else if ( field.equals( "DOMAIN.STARTSWITH" ) )
							{
								((HashMap) supplementalDomainMapping).put( new UrlPattern( StringUtil.normalizeDomain(fieldData), -1 ), tempCategoryData );
								numberOfUrls += 1;
							}
							else if ( field.equals( "DOMAIN.ENDSWITH" ) )
							{
								((HashMap) supplementalDomainMapping).put( new UrlPattern( StringUtil.normalizeDomain(fieldData), 1 ), tempCategoryData );
								numberOfUrls += 1;
							}
							else if ( field.equals( "DOMAIN.CONTAINS" ) )
							{
								((HashMap) supplementalDomainMapping).put( new UrlPattern( StringUtil.normalizeDomain(fieldData), 0 ), tempCategoryData );
								numberOfUrls += 1;
							}
							else if ( field.equals( "URL.STARTSWITH" ) )
							{
								((HashMap) supplementalUrlMapping).put( new UrlPattern( fieldData, -1 ), tempCategoryData );
								numberOfUrls += 1;
							}
							else if ( field.equals( "URL.ENDSWITH" ) )
							{
								((HashMap) supplementalUrlMapping).put( new UrlPattern( fieldData, 1 ), tempCategoryData );
								numberOfUrls += 1;
							}
							else if ( field.equals( "URL.CONTAINS" ) )
							{
								((HashMap) supplementalUrlMapping).put( new UrlPattern( fieldData, 0 ), tempCategoryData );
								numberOfUrls += 1;
							}
							else
							{
								if(logging.getInstance().perrReady())logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCustomCategories","Unknown Keyword("+field+")");
							}
						}
						br.close();
						// All pattern lines in the file are counted against the last INDEX read.
						// For example, INDEX=1000 followed by three URL lines adds 3 to 1000.
						// Files sharing an index add up, and a file without a valid INDEX counts
						// under -1.
						updateTotals( currentCategoryIndex, numberOfUrls );
						if(logging.getInstance().pminReady())logging.getInstance().pmin(CURRENT_CLASS_NAME,"loadCustomCategories","Read File -> ("+files[count].getAbsolutePath()+"). Total added("+numberOfUrls+")");

						if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Actual hash size("+supplementalHashMapping.size()+")");
						if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Actual domain size("+supplementalDomainMapping.size()+")");
						if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Actual url size("+supplementalUrlMapping.size()+")");
					}
					catch ( IOException ioex )
					{
						// A read failure skips the rest of this file and its totals, but the
						// remaining files still load.
						if(logging.getInstance().perrReady())logging.getInstance().perr( CURRENT_CLASS_NAME,"loadCustomCategories", "ERROR: "+ ioex );
						if(logging.getInstance().perrReady())logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadCustomCategories",  ioex );
					}
				}

				// Show how many urls were added.
				if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Actual hash size("+supplementalHashMapping.size()+")");
				if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Actual domain size("+supplementalDomainMapping.size()+")");
				if(logging.getInstance().pmedReady())logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCustomCategories","Actual url size("+supplementalUrlMapping.size()+")");
				success = true;
			}
		}
		catch(Exception e)
		{
			// Any other failure stops the remaining files and leaves listStatus as it was.
			if(logging.getInstance().perrReady())logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"loadCustomCategories",  e);
		}

		return success;
	}

	/*
	 * Function: shutdown
	 * Description: clears all objects in memory.
	 */
	@Override
	public boolean shutdown()
	{
		if(logging.getInstance().pminReady())logging.getInstance().pmin(CURRENT_CLASS_NAME,"shutdown","Shutting down (Custom Categories).");

		categories.clear();
		// totals is null if shutdown runs before any load.
		if(totals != null)
		{
			totals.clear();
		}
		supplementalDomainMapping.clear();
		supplementalUrlMapping.clear();
		supplementalHashMapping.clear();
		supplementalUnusedMapping.clear();

		return true;
	}

	/*
	 * Function: updateTotals
	 * Description: updates the totals by adding the urlCount to the totals.
	 */
	public void updateTotals( int currentCategoryIndex, long urlCount )
	{
		// Adds to any earlier count for the index; for example, 3 then 2 gives 5.
		Integer catId = new Integer( currentCategoryIndex );
		if ( totals.containsKey( catId ) )
		{
			Long tempLong = (Long)totals.get( catId );
			totals.put( catId, new Long( urlCount + tempLong.longValue() ) );
		}
		else
		{
			totals.put( catId, new Long( urlCount ) );
		}
	}

	/**
	 * methods: reload
	 * Description: Always returns true.
	 *
	 */
	@Override
	public boolean reload()
	{
		return true;
	}

	/**
	 * methods: update
	 * Description: Always returns true
	 *
	 */
	@Override
	public boolean update(String updateString, String password)
	{
		return true;
	}

	@Override
	public void loadCategoryNames()
	{
	}

	@Override
	public void loadProperties()
	{
	}

	/**
	 * methods: getPluginName
	 * Description: Returns the name of the plugin as a string.
	 *
	 */
	@Override
	public String getPluginName()
	{
		return( NAME);
	}

	/**
	 * methods: getPluginDescription
	 * Description: Returns a description of the plugin as a string.
	 *
	 */
	@Override
	public String getPluginDescription()
	{
		return( NAME +" Control List "+VERSION);
	}

	/**
	 * methods: getPluginVersion
	 * Description: Returns the plugin version as a string
	 *
	 */
	@Override
	public String getPluginVersion()
	{
		return( VERSION);
	}

	/**
	 * methods: getPluginVendor.
	 *
	 * Description: Returns the name of the vendor of the plugin.
	 *
	 */
	@Override
	public String getPluginVendor()
	{
		return VENDOR;
	}

	/**
	 * methods: getCategory
	 * Description: Returns the custom category whose domain patterns or full domain hash match the key.
	 *              If no custom category matches, the default custom category is returned.
	 *
	 */
	@Override
	public Category getCategory( CategoryKey key )
	{
		// Lookup order is domain patterns against the full domain, then against domain or host,
		// then the exact-domain hash, then the default. HashMap order is unspecified, so when
		// several patterns match, which category wins is not fixed. A blank key gets the default.
		Category cdata = null;
		if ( !key.isBlank() )
		{
			String host = key.getHost();
			String domain = key.getDomain();
			String fullDomain = key.getFullDomain();

			// First lets look Full domain id.
			for ( Map.Entry reEntry :
					supplementalDomainMapping.entrySet() )
			{
				if ( ((UrlPattern)reEntry.getKey()).matches( fullDomain ) )
				{
					cdata = (Category)reEntry.getValue();
					break;
				}
			}
			if (cdata == null)
			{
				for ( Map.Entry reEntry :
						supplementalDomainMapping.entrySet() )
				{
					if (((UrlPattern)reEntry.getKey()).matches( domain )
						|| ((UrlPattern)reEntry.getKey()).matches( host ))
					{
						cdata = (Category)reEntry.getValue();
						break;
					}
				}
			}
			if ( cdata == null )
			{
				// Exact entries are found only here, so the key's hash must be encoded the same
				// way as the normalized domains stored at load.
				cdata = (Category)supplementalHashMapping.get( key.getHash() );
			}
		}
		if ( cdata==null )
		{
			cdata = defaultCategoryData;
		}

		return cdata;
	}

	@Override
	public Integer convertStandardToPlusPositiveIndex( int index )
	{
		return -1;
	}

	/**
	 * methods: getCategories
	 * Description: Returns the loaded custom categories.
	 *
	 */
	@Override
	public Collection<Category> getCategories()
	{
		// Returns the map's live values view.
		return categories != null ? (Collection<Category>) (Collection) categories.values() : null;
	}

	/**
	 * methods: getSupplementalUrlsForCategory
	 * Description: Returns all of the urls from memory for the category index.
	 *              This dose not return the urls in the list only as supplemental ones.
	 *
	 */
	@Override
	public List<String> getSupplementalUrlsForCategory( Category category )
	{
		ArrayList<String> urls = new ArrayList<String>();

		if(logging.getInstance().pminReady())logging.getInstance().pmin("customCategoryPlugin","getSupplementalUrlsForCategory",""+supplementalUnusedMapping);

		// Matches by index, not identity, so another object with the same index selects the same
		// entries. The hash map is skipped because the exact-pattern map already holds those
		// entries.
		int uid = category.getIndex();
		for ( Map.Entry reEntry :
				supplementalDomainMapping.entrySet() )
		{
			if ( ((Category)reEntry.getValue()).getIndex() == uid )
			{
				urls.add( reEntry.getKey().toString() );
			}
		}
		for ( Map.Entry reEntry :
				supplementalUnusedMapping.entrySet() )
		{
			if ( ((Category)reEntry.getValue()).getIndex() == uid )
			{
				urls.add( reEntry.getKey().toString() );
			}
		}
		for ( Map.Entry reEntry :
				supplementalUrlMapping.entrySet() )
		{
			if ( ((Category)reEntry.getValue()).getIndex() == uid )
			{
				urls.add( reEntry.getKey().toString() );
			}
		}


		// The list is read-only, and order within each of the three groups is unspecified.
		return Collections.unmodifiableList( urls );
	}

	/**
	 * methods: listsGet
	 * Description: Returns null.
	 *
	 */
	@Override
	public Set<ListHeader> listsGet()
	{
		return null;
	}

	/**
	 * methods: getLastDate
	 * Description: Returns -1;
	 *
	 */
	@Override
	public long getLastDate()
	{
		return -1;
	}

	/**
	 * methods: listStatusGet
	 * Description: Returns a int value that represents the status (current load/ready) of the list.
	 *
	 */
	@Override
	public int listStatusGet()
	{
		return listStatus;
	}

	public Category addNewCategory( String newCategoryName )
	{
		// No file is written here; the name is only recorded, e.g. custom1002 for index 1002.
		Category catData =
				new customCategoryData( findNextCategoryIndex() );
		catData.setName( newCategoryName );
		catData.setShortName( newCategoryName );
		catData.setPluginName( NAME );
		catData.setFileName( "custom" +catData.getIndex() );

		((Map) categories).put( catData.getIndex(), catData );

		return catData;
	}

	public int findNextCategoryIndex()
	{
		// Returns the first free index from 1000 to 1999, e.g. 1002 when 1000, 1001 and 1003 are
		// taken. When all are taken it returns 2000 whether or not that is free.
		int tmpCatIdInt = 1000;
		while (categories.containsKey(tmpCatIdInt) && tmpCatIdInt < 2000)
		{
			tmpCatIdInt++;
		}
		return tmpCatIdInt;
	}

	public boolean removeCategory( Integer catId, String fileName )
	{
		String methodName = "removeCategory";
		boolean success = true;

		// Returns true when no category has the index; the file is deleted only if a category was
		// removed.
		Category removedCategory = (Category)categories.remove( catId );
		if ( removedCategory == null )
		{
			if(logging.getInstance().pminReady())logging.getInstance().pmin(CURRENT_CLASS_NAME,methodName,"No custom category index of("+catId+") found. Must be already removed.");
		}
		else
		{
			removeAllSupplementalUrlsForCategory( removedCategory );

			success &= FileUtil.delete( fileName );
		}

		return success;
	}

	@Override
	public void removeAllSupplementalUrlsForCategory( Category category )
	{
		int uid = category.getIndex();
		// Entries are removed through the iterator so the maps can be changed while they are
		// walked.
		for ( Iterator iterMaps = supplementalDomainMapping.entrySet().iterator(); iterMaps.hasNext(); )
		{
			if ( ((Category)((Map.Entry)iterMaps.next()).getValue()).getIndex() == uid )
			{
				iterMaps.remove();
			}
		}
		for ( Iterator iterMaps = supplementalUnusedMapping.entrySet().iterator(); iterMaps.hasNext(); )
		{
			if ( ((Category)((Map.Entry)iterMaps.next()).getValue()).getIndex() == uid )
			{
				iterMaps.remove();
			}
		}
		for ( Iterator iterMaps = supplementalUrlMapping.entrySet().iterator(); iterMaps.hasNext(); )
		{
			if ( ((Category)((Map.Entry)iterMaps.next()).getValue()).getIndex() == uid )
			{
				iterMaps.remove();
			}
		}

		for ( Iterator iterHash = supplementalHashMapping.entrySet().iterator(); iterHash.hasNext(); )
		{
			if ( ((Category)((Map.Entry)iterHash.next()).getValue()).getIndex() == uid )
			{
				iterHash.remove();
			}
		}
	}

	@Override
	public void addSupplementalUrl( Category category, String url, boolean isDomain )
	{
		// First check to see if wild cards are here.
		UrlPattern matchObj = null;
		boolean isSet = false;
		// "*x*" becomes contains x, "*x" ends with x, and "x*" starts with the normalized x. Only
		// the starts-with and exact forms are normalized.
		if ( url.length() > 1 && url.startsWith( "*" ) && url.endsWith( "*" ) )
		{
			matchObj =
					new UrlPattern( url.substring( 1, url.length() - 1 ), 0 );
		}
		else if ( url.startsWith( "*" ) )
		{
			matchObj =
					new UrlPattern( url.substring( 1 ), 1 );
		}
		else if ( url.endsWith( "*" ) )
		{
			url = StringUtil.normalizeUrl( url.substring( 0, url.length() - 1 ) );
			matchObj =
					new UrlPattern( url, -1 );
		}
		else
		{
			// Without wildcards the entry is exact: it goes to the hash and exact-pattern maps,
			// and isDomain has no effect.
			url = StringUtil.normalizeUrl( url );
			((HashMap) supplementalHashMapping).put( HashCodec.getInstance().encode( url ), category );
			matchObj = new UrlPattern( url, 2 );
			((HashMap) supplementalUnusedMapping).put( matchObj, category );
			isSet = true;
		}

		// Wildcard patterns go to the domain map, which getCategory searches, or to the URL map,
		// which it does not.
		if ( !isSet )
		{
			if ( isDomain )
			{
				((HashMap) supplementalDomainMapping).put( matchObj, category );
			}
			else
			{
				((HashMap) supplementalUrlMapping).put( matchObj, category );
			}
		}
	}

	/**
	 * methods: listStatusMessageGet
	 * Description: Returns a string that represents the status (current load/ready) of the list.
	 *
	 */
	@Override
	public String listStatusMessageGet()
	{
		return( listStatusString );
	}

	/**
	 * methods: isError
	 * Description: returns true if the list couldn't be loaded or is expired. i.e. if error is true then your list can not be used and you will have to solve the problem before continuing.
	 *
	 */
	@Override
	public boolean isError()
	{
		return( listStatusGet() >= 1000 );
	}

	/**
	 * methods: isWarning
	 * Description: returns true if a valid list is loaded but there is a warning i.e. the list will expire soon. If warning is true then your list can still be used.
	 */
	@Override
	public boolean isWarning()
	{
		return( (listStatusGet() >= 1) && (listStatusGet() < 1000) );
	}

	/**
	 * methods: isOk
	 * Description: return true if list is loaded and within it's time restrictions.
	 *
	 */
	@Override
	public boolean isOk()
	{
		return( listStatusGet() == 0 );
	}

	/**
	 * methods: isErrorNotFound
	 * Description: returns true if the list couldn't be found.
	 *
	 */
	@Override
	public boolean isErrorNotFound(int status)
	{
		// Tests the passed status, not the list's current one.
		return( status == 1001);
	}

	/**
	 * methods: isErrorNotInitialized
	 * Description: returns true if list file has not been loaded yet.
	 *
	 */
	@Override
	public boolean isErrorNotInitialized(int status)
	{
		return( status == 1002);
	}

	/**
	 * methods: isErrorAge
	 * Description: returns true if the list is too old to be used.
	 *
	 */
	@Override
	public boolean isErrorAge(int status)
	{
		return( status == 1003);
	}

	/**
	 * methods: isAsia
	 * Description: Always returns false.
	 *
	 */
	@Override
	public final boolean isAsia()
	{
		return( false );
	}

	/**
	 * methods: listAgeGet
	 * Description: Always returns 0.
	 *
	 */
	@Override
	public int listAgeGet()
	{
		return 0;
	}

	public final String listDirectoryGet()
	{
		return listDirectory;
	}

	@Override
	public ArrayList<String> getTestUrls()
	{
		return( new ArrayList<String>() );
	}

	@Override
	public boolean isAnyUrls(Category cat)
	{
		// Counts come only from file loads; addSupplementalUrl leaves them unchanged.
		return( totals.containsKey( cat.getIndex() ));
	}

	@Override
	public long numberOfUrlsGet(Category cat)
	{
		long numberOfUrls = 0;
		if ( totals.containsKey( cat.getIndex() ) )
		{
			numberOfUrls = ((Long)totals.get( cat.getIndex() )).longValue();
		}
		return( numberOfUrls );

	}

	@Override
	public boolean getProtocols(String categoryName, String resultsDir)
	{
		return( true);
	}
}
