/*
 * Converts a product's older group, account, schedule and filter configuration files under
 * <base>/wc/<product>/db into new files, and logs each step. main builds the log path and calls
 * migrate, which runs phase0 to phase7 in that fixed order. phase0 records which input files exist
 * in instance fields. phase2 builds identityMapping, the table of group and user records that
 * phases 3, 4 and 5 read to swap old names for uids or names, and it also fills the PolicyStore
 * singleton. Phases 3 and 4 write "~"-prefixed copies listed in tempFileList, and phase6 renames
 * them over the originals. Any exception stops the remaining phases and is written to the log.
 */
package wc.utils.gai;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import unnamed.FieldRegistry;
import unnamed.JsonEscaper;
import unnamed.PolicyStore;
import unnamed.AccountManager;
import unnamed.FieldMap;
import unnamed.FileUtil;

import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.utilProductPaths;

public final class migration
{
private static final String CURRENT_CLASS_NAME = "migration" ;
/**
 * Log destination; the constructor opens it for writing, which replaces any earlier log at that
 * path.
 */
private final File logFile ;
private final String productShort ;
/**
 * Autoflushing log writer that every phase shares; it falls back to System.out when the log file
 * can't be opened, and migrate closes it when it ends.
 */
private PrintWriter output ;
/**
 * Root of every path built here, as <baseDir>/wc/<productShort>/db/....
 */
private File baseDir ;

/**
 * The input files below are found by phase0, and each one is null when its file is absent; later
 * phases skip that work when the file is null.
 */
private File reportingGaiFile ;
private File filterGaiFile ;
private File accessAccountsXmlFile ;
private File accessAccountsCfgFile ;
private File gaiFieldsCfgFile ;
private File cfsCfgFile ;
private File importFormatFile ;
private File saveReportsFile ;
/**
 * Entries of db/sched whose names start with "sched"; this is an empty array, not null, when the
 * directory is absent.
 */
private File[] scheduleFiles ;

/**
 * Maps each identity to its inheritance value, which is either "Unique" or the identity it
 * inherits from; phase2 walks it to find the record that owns a policy.
 */
private HashMap inheritanceMapping ;
/**
 * Maps each identity (a plain name in the old layout, or parent_name in the new one) to its
 * FieldMap record; phase2 builds it and phases 3 to 5 read it.
 */
private HashMap identityMapping ;
/**
 * "~"-prefixed rewritten copies from phases 3 and 4; phase6 moves each one onto the name without
 * its first character.
 */
private ArrayList tempFileList ;

/**
 * Maps the keywords of the old import configuration to the property names written into import.xml;
 * keywords not in this map are logged and dropped.
 */
private HashMap keywordMapping ;

/**
 * Expects a_arg[0] as the base directory and a_arg[1] as the product short name, and fails with an
 * index exception if either is missing; the log goes to <base>/wc/<product>/log/migrate.txt.
 */
public static void main( String[] a_arg )
{
	String logFileName = a_arg[ 0 ] + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + a_arg[ 1 ] + System.getProperty( "file.separator" ) + "log" + System.getProperty( "file.separator" ) + "migrate.txt" ;

	utilProductPaths.reset( a_arg[ 0 ], a_arg[ 1 ] ) ;

	new migration( new File( logFileName ), new File( a_arg[ 0 ] ), a_arg[ 1 ] ).migrate() ;
}

/**
 * Opens the log and fills the keyword table; it never throws for a bad log path, because it
 * switches to console output instead.
 */
public migration( final File a_file, final File a_baseDir, final String a_productShort )
{
	logFile = a_file ;
	baseDir = a_baseDir ;
	productShort = a_productShort ;

	try
	{
		FileOutputStream fileOutputStream = new FileOutputStream( logFile ) ;

		// Autoflush is on, so every logged line reaches the file even when a later phase throws.
		output = new PrintWriter( fileOutputStream, true ) ;
	}
	catch( IOException err )
	{
		// FileNotFoundException from the stream constructor is an IOException, so a missing log
		// directory ends up here.
		System.out.println( err ) ;
		System.err.println( "ERROR: Unable to create logfile" ) ;
		output = new PrintWriter( System.out, true ) ;
	}

	keywordMapping = new HashMap() ;

	// Both import config files share this table, so a line such as DELIMITER="," becomes <set
	// delimiter=","/> whichever file it comes from.
	keywordMapping.put( "GROUP_IMPORT_CFG", "importFile" ) ;
	keywordMapping.put( "DELIMITER", "delimiter" ) ;
	keywordMapping.put( "ID", "userTokenIndex" ) ;
	keywordMapping.put( "FULL_NAME", "fullnameTokenIndex" ) ;
	keywordMapping.put( "PARENT1", "parent1TokenIndex" ) ;
	keywordMapping.put( "PARENT2", "parent2TokenIndex" ) ;
	keywordMapping.put( "PARENT3", "parent3TokenIndex" ) ;
	keywordMapping.put( "PARENT4", "parent4TokenIndex" ) ;
}

/**
 * Runs every phase against the shared fields and then closes output, so a second call on the same
 * instance can't write to the log.
 */
public void migrate()
{
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " GAI Migration Log" ) ;
	output.println( "  " + new Date() ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;

// Reset on every run so phase6 renames only the temp files written during this run.
tempFileList = new ArrayList() ;

try
{


	// The order matters: phase2 must come before 3, 4 and 5, which read identityMapping, and
	// phase6 must follow the phases whose temp files and PolicyStore contents it commits.
	phase0() ;	// INITIALIZATION

	phase1() ;	// IMPORT (CFG)

	phase2() ;	// GAI

	phase3() ;	// ACCESS ACCOUNTS

	phase4() ;	// SCHED

	phase5() ;	// WRITE NEW GAI FILES

	phase6() ;	// RENAME TEMP FILES

	phase7() ;	// MOVE OLD GAI FILES TO ./OLD
}
catch( Exception E )
{
	// After an exception the later phases don't run, so "~" temp files from earlier phases stay
	// under their temp names and the originals stay where they were.
	output.println( "ERROR: " + E ) ;
	E.printStackTrace( output ) ;
}

	output.close() ;
}

/*****************************************
/*
/* Phase 0 : Initialization
/*
******************************************/
public void phase0() throws Exception
{
	// Finds each input under db and logs its candidate path and its result. Only gai/fields.cfg is
	// required; without it the method throws before any output file is written. FieldRegistry is
	// loaded last, because phase2 asks it for default values.
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 0: Initialization" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	//////////////
	// TEMP:
	// check for temp gai.cfg
	File tempGaiCfg = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "gai.cfg" ) ;
	output.println( "TEMP (" + tempGaiCfg.getAbsolutePath() + ")" ) ;
	if( tempGaiCfg.exists() )
		reportingGaiFile = tempGaiCfg ;
	else
		reportingGaiFile = null ;

	//////////////
	// TEMP:
	// check for temp gaif.cfg
	File tempGaiifCfg = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "gaif.cfg" ) ;
	output.println( "TEMP (" + tempGaiifCfg.getAbsolutePath() + ")" ) ;
	if( tempGaiifCfg.exists() )
		filterGaiFile = tempGaiifCfg ;
	else
		filterGaiFile = null ;


	//////////////
	// TEMP:
	// check for temp access accounts file
	File tempAaXml = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + AccountManager.getAccountsFileName() ) ;
	output.println( "TEMP (" + tempAaXml.getAbsolutePath() + ")" ) ;
	if( tempAaXml.exists() )
		accessAccountsXmlFile = tempAaXml ;
	else
		accessAccountsXmlFile = null ;

	//////////////
	// TEMP:
	// check for temp accessAccounts.cfg
	File tempAaCfg = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "accessAccounts.cfg" ) ;
	output.println( "TEMP (" + tempAaCfg.getAbsolutePath() + ")" ) ;
	if( tempAaCfg.exists() )
		accessAccountsCfgFile = tempAaCfg ;
	else
		accessAccountsCfgFile = null ;

	//////////////
	// TEMP:
	// check for temp schedules
	File tempSchedDir = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "sched" ) ;
	output.println( "TEMP (" + tempSchedDir.getAbsolutePath() + ")" ) ;
	// When the sched directory is missing, phase4 has no files to process.
	if( tempSchedDir.exists() )
	{
		File[] schedFiles = tempSchedDir.listFiles() ;
		// The array is sized for every entry and then cut down to the matches; for example,
		// entries sched1, sched2 and readme give filteredIndex 2 and a scheduleFiles array of
		// length 2.
		File[] filteredSchedFiles = new File[ schedFiles.length ] ;
		int filteredIndex = 0 ;
		for( int index = 0 ; index < schedFiles.length ; index++ )
		{
			if( schedFiles[ index ].getName().startsWith( "sched" ) )
			{
				filteredSchedFiles[ filteredIndex++ ] = schedFiles[ index ] ;
			}
		}
		scheduleFiles = new File[ filteredIndex ] ;
		System.arraycopy( filteredSchedFiles, 0, scheduleFiles, 0, filteredIndex ) ;
	}
	else
	{
		scheduleFiles = new File[ 0 ] ;
	}

	//////////////
	// TEMP:
	// check for gai\fields.cfg
	File tempGaiCat = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "gai" + System.getProperty( "file.separator" ) + "fields.cfg" ) ;
	output.println( "TEMP (" + tempGaiCat.getAbsolutePath() + ")" ) ;
	if( tempGaiCat.exists() )
		gaiFieldsCfgFile = tempGaiCat ;
	else
		gaiFieldsCfgFile = null ;

	//////////////
	// TEMP:
	// check for cfs.cfg (cbs.cfg)
	File tempCfsCfg = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + ( productShort.equals( "cf" )? "cfs" : "cbs" ) + ".cfg" ) ;
	output.println( "TEMP (" + tempCfsCfg.getAbsolutePath() + ")" ) ;
	if( tempCfsCfg.exists() )
		cfsCfgFile = tempCfsCfg ;
	else
		cfsCfgFile = null ;

	//////////////
	// TEMP:
	// check for importformat.cfg
	File tempImportformatCfg = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "importformat.cfg" ) ;
	output.println( "TEMP (" + tempImportformatCfg.getAbsolutePath() + ")" ) ;
	if( tempImportformatCfg.exists() )
		importFormatFile = tempImportformatCfg ;
	else
		importFormatFile = null ;

	//////////////
	// TEMP:
	// check for saveReports.cfg
	File tempSaveReportsCfg = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "OLD" + System.getProperty( "file.separator" ) + "saveReports.cfg" ) ;
	output.println( "TEMP (" + tempSaveReportsCfg.getAbsolutePath() + ")" ) ;
	if( tempSaveReportsCfg.exists() )
		saveReportsFile = tempSaveReportsCfg ;
	else
		saveReportsFile = null ;

	//////////////
	// Report
	output.println( "reportingGaiFile (" + (reportingGaiFile==null? "NULL" : reportingGaiFile.getAbsolutePath()) + ")" ) ;
	output.println( "filterGaiFile (" + (filterGaiFile==null? "NULL" : filterGaiFile.getAbsolutePath()) + ")" ) ;
	output.println( "accessAccountsXmlFile (" + (accessAccountsXmlFile==null? "NULL" : accessAccountsXmlFile.getAbsolutePath()) + ")" ) ;
	output.println( "accessAccountsCfgFile (" + (accessAccountsCfgFile==null? "NULL" : accessAccountsCfgFile.getAbsolutePath()) + ")" ) ;
	output.println( "gaiFieldsCfgFile (" + (gaiFieldsCfgFile==null? "NULL" : gaiFieldsCfgFile.getAbsolutePath()) + ")" ) ;
	output.println( "cfsCfgFile (" + (cfsCfgFile==null? "NULL" : cfsCfgFile.getAbsolutePath()) + ")" ) ;
	output.println( "importFormatFile (" + (importFormatFile==null? "NULL" : importFormatFile.getAbsolutePath()) + ")" ) ;
	output.println( "saveReportsFile (" + (saveReportsFile==null? "NULL" : saveReportsFile.getAbsolutePath()) + ")" ) ;

	for( int index = 0 ; index < scheduleFiles.length ; index++ )
		output.println( "scheduleFile (" + scheduleFiles[ index ].getAbsolutePath() + ")" ) ;

	// This file is the one hard precondition; every other missing file only skips its part of the
	// work.
	if( gaiFieldsCfgFile == null )
		throw( new Exception( "Needed File (gaiFieldsCfgFile) does not exist!" ) ) ;

	//////////////
	// FieldRegistry : load all the field data
	FieldRegistry.getInstance().load( gaiFieldsCfgFile.getAbsolutePath() ) ;
}

/*****************************************
/*
/* Phase 1 : Create db/gai/import.xml
/*
******************************************/
public void phase1() throws IOException
{
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 1: IMPORT FILES" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	// Builds import.xml only when both the cfs/cbs cfg and importformat.cfg exist; the XML holds a
	// single gaiImportTextfileData object made of <set> entries, in file order.
	if( (cfsCfgFile != null) && (importFormatFile != null) )
	{
		StringBuffer VOData = new StringBuffer() ;

		VOData.append( "<TOP>\n" ) ;
		VOData.append( "\t<new class=\"wc.utils.gai.gaiImportTextfileData\">\n" ) ;


		output.println( "Reading Master CFG File" ) ;
			FileInputStream fileInputStream = new FileInputStream( cfsCfgFile ) ;
			InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream ) ;
			BufferedReader bufferedReader = new BufferedReader( inputStreamReader ) ;

		while( true )
		{
			String tempRecord = bufferedReader.readLine() ;
			if( tempRecord == null )	// check for end of loop
			{
				break ;
			}
			output.println( "READ -> " + tempRecord ) ;

			// Blank lines, lines of only whitespace, and lines starting with "#" are skipped.
			if( tempRecord.trim().equals( "" ) || tempRecord.startsWith( "#" ) )
			{
				output.println( "IGNORING" ) ;
				continue ;
			}

			// parse single value record
			int index = tempRecord.indexOf( "=" ) ;
			// The line is split at its first "=", so a value can itself contain "="; the key isn't
			// trimmed, so "ID =1" doesn't match the keyword ID.
			if( index > -1 )
			{
				String itemName = tempRecord.substring( 0, index ) ;
				String itemValue = tempRecord.substring( index+1 ) ;
				// Every leading and trailing double quote is removed, so ""a b"" becomes a b and a
				// value made only of quotes becomes empty.
				while( itemValue.startsWith( "\"" ) )
				{
					itemValue = itemValue.substring( 1 ) ;
				}
				while( itemValue.endsWith( "\"" ) )
				{
					itemValue = itemValue.substring( 0, itemValue.length() - 1 ) ;
				}

				String itemName1 = (String)keywordMapping.get( itemName ) ;
				if( itemName1 != null )
				{
					// The value is passed through JsonEscaper before it is placed inside the
					// attribute quotes.
					VOData.append( "\t\t<set " ).append( itemName1 ).append( "=\"" ).append( JsonEscaper.escape( itemValue ) ).append( "\"/>\n" ) ;
					output.println( "USING" ) ;
				}
				else
				{
					output.println( "NOT A VALID KEYWORD" ) ;
				}
			}
			else
			{
				output.println( "NOT A KEYWORD/VALUE PAIR" ) ;
			}
		}
		bufferedReader.close() ;

		// These fixed entries sit between the entries from the cfs/cbs file and those from the
		// import format file.
		VOData.append( "\t\t<set lastImportedTime=\"-1\"/>\n" ) ;
		VOData.append( "\t\t<set lastModifiedTime=\"-1\"/>\n" ) ;


		output.println( "Reading Import Format File" ) ;
			// The import format file goes through the same rules and keyword table, so a keyword
			// found in both files produces two <set> entries with the same name, the cfs/cbs one
			// first.
			fileInputStream = new FileInputStream( importFormatFile ) ;
			inputStreamReader = new InputStreamReader( fileInputStream ) ;
			bufferedReader = new BufferedReader( inputStreamReader ) ;

		while( true )
		{
			String tempRecord = bufferedReader.readLine() ;
			if( tempRecord == null )	// check for end of loop
			{
				break ;
			}
			output.println( "READ -> " + tempRecord ) ;

			if( tempRecord.trim().equals( "" ) || tempRecord.startsWith( "#" ) )
			{
				output.println( "IGNORING" ) ;
				continue ;
			}

			// parse single value record
			int index = tempRecord.indexOf( "=" ) ;
			if( index > -1 )
			{
				String itemName = tempRecord.substring( 0, index ) ;
				String itemValue = tempRecord.substring( index+1 ) ;
				while( itemValue.startsWith( "\"" ) )
				{
					itemValue = itemValue.substring( 1 ) ;
				}
				while( itemValue.endsWith( "\"" ) )
				{
					itemValue = itemValue.substring( 0, itemValue.length() - 1 ) ;
				}

				String itemName1 = (String)keywordMapping.get( itemName ) ;
				if( itemName1 != null )
				{
					VOData.append( "\t\t<set " ).append( itemName1 ).append( "=\"" ).append( JsonEscaper.escape( itemValue ) ).append( "\"/>\n" ) ;
					output.println( "USING" ) ;
				}
				else
				{
					output.println( "NOT A VALID KEYWORD" ) ;
				}
			}
			else
			{
				output.println( "NOT A KEYWORD/VALUE PAIR" ) ;
			}
		}
		bufferedReader.close() ;

		VOData.append( "\t\t<set onlyNewUsers=\"false\"/>\n" ) ;

		VOData.append( "\t</new>\n" ) ;
		VOData.append( "</TOP>\n" ) ;


		output.println( "Creates import.xml File" ) ;
		output.println( "DATA:" ) ;
		output.println( VOData ) ;

		// import.xml is written in place, replacing any existing file; it isn't routed through
		// tempFileList.
		File importXmlFile = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "gai" + System.getProperty( "file.separator" ) + "import.xml" ) ;
		output.println( "TEMP (" + importXmlFile.getAbsolutePath() + ")" ) ;
		FileOutputStream fileOutputStream = new FileOutputStream( importXmlFile ) ;
		PrintWriter printWriter = new PrintWriter( fileOutputStream, true ) ;
		printWriter.println( VOData.toString() ) ;
		printWriter.close() ;
	}
	else
	{
		output.println( "Required Files Missing, no import.xml file created" ) ;
	}
}



/*****************************************
/*
/* Phase 2 : GAI
/*
******************************************/
public void phase2() throws IOException
{
	// Loads gai.cfg records into identityMapping, registers policies for "Unique" records, applies
	// saved report directories, resolves inheritance, parents and save directories, and then reads
	// gaif.cfg for block policies. Both maps are recreated even when no file exists, so later
	// phases see empty maps, not null.
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 2: GAI" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	identityMapping = new HashMap() ;
	inheritanceMapping = new HashMap() ;


	if( reportingGaiFile != null )
	{
		// Switches to the new layout once a skipped line contains "Format:"; records before that
		// line are read with the old layout.
		boolean usingNewCFG = false ;

			FileInputStream fileInputStream = new FileInputStream( reportingGaiFile ) ;
			InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream ) ;
			BufferedReader bufferedReader = new BufferedReader( inputStreamReader ) ;

			output.println( "Reading File (" + reportingGaiFile.getAbsolutePath() + ")" ) ;

		// Groups get uids 1, 2, 3 and so on in file order, users get "0", and phase3 and phase4
		// write these uids in place of group names.
		int nextTempUid = 1 ;

		while( true )
		{
			String tempRecord = bufferedReader.readLine() ;
			if( tempRecord == null )	// check for end of loop
			{
				break ;
			}

			output.println( "LINE (" + tempRecord + ")" ) ;

			// Only exactly empty lines are skipped here; a line of spaces gets past this check and
			// is parsed as a record.
			if( tempRecord.equals( "" ) || tempRecord.startsWith( "#" ) )
			{
				if( tempRecord.indexOf( "Format:" ) > -1 )
				{
					usingNewCFG = true ;
				}

				output.println( "IGNORING" ) ;
				continue ;
			}

			// Each record needs at least eight "|" fields; a shorter record throws an index
			// exception and aborts the migration.
			String[] tokens = parseLine( tempRecord, "|" ) ;
			FieldMap RD = new FieldMap() ;

			if( usingNewCFG )
			{
				RD.put( "name", tokens[ 0 ] ) ;
				RD.put( "fullname", tokens[ 1 ] ) ;
				RD.put( "parentIdentity", tokens[ 2 ] ) ;
				RD.put( "isGroup", tokens[ 3 ] ) ;
				RD.put( "email", tokens[ 4 ] ) ;
				RD.put( "inheritance", tokens[ 5 ] ) ;
				RD.put( "profileData", tokens[ 6 ] ) ;
				RD.put( "maxIds", tokens[ 7 ] ) ;
				// The identity is the name for children of root, otherwise parentIdentity_name;
				// for example, sales|...|root gives "sales", and bob|...|sales gives "sales_bob".
				RD.put( "identity", (tokens[ 2 ].equalsIgnoreCase( "root" )? tokens[ 0 ] : tokens[ 2 ] + "_" + tokens[ 0 ]) ) ;
				if( RD.get( "isGroup" ).equals( "1" ) )
				{
					RD.put( "uid", ""+nextTempUid++ ) ;
					// Groups keep no full name; only users carry one.
					RD.put( "fullname", "" ) ;
				}
				else
				{
					RD.put( "uid", "0" ) ;
				}
			}
			else
			{
				RD.put( "name", tokens[ 0 ] ) ;
				RD.put( "fullname", tokens[ 1 ] ) ;
				// The old layout stores the parent's plain name, which the un-weave step below
				// turns into parent links.
				RD.put( "parentName", tokens[ 2 ] ) ;
				RD.put( "isGroup", tokens[ 3 ] ) ;
				RD.put( "email", tokens[ 4 ] ) ;
				RD.put( "inheritance", tokens[ 5 ] ) ;
				RD.put( "profileData", tokens[ 6 ] ) ;
				RD.put( "maxIds", tokens[ 7 ] ) ;
				RD.put( "identity", RD.get( "name" ) ) ;
				if( RD.get( "isGroup" ).equals( "1" ) )
				{
					RD.put( "uid", ""+nextTempUid++ ) ;
					RD.put( "fullname", "" ) ;
				}
				else
				{
					RD.put( "uid", "0" ) ;
				}
			}

			// A repeated identity replaces the earlier record in both maps, but the group uid
			// counter has already advanced for the earlier one.
			identityMapping.put( RD.get( "identity" ), RD ) ;
			inheritanceMapping.put( RD.get( "identity" ), RD.get( "inheritance" ) ) ;

			if( RD.get( "inheritance" ).equalsIgnoreCase( "Unique" ) )
			{
				// Only records that own their settings get threshold, display and max-ids
				// policies; the others are given the owner's identity during un-weave.
				addReportingPolicies( RD.get( "identity" ), RD.get( "profileData" ), RD.get( "maxIds" ), RD.get( "isGroup" ).equals( "1" ) ) ;
			}

			output.println( "GD = " + RD ) ;
		}
		bufferedReader.close() ;

		output.println( "*** Done!" ) ;


		if( saveReportsFile != null )
		{
			output.println( "Reading Save Reports File" ) ;
				fileInputStream = new FileInputStream( saveReportsFile ) ;
				inputStreamReader = new InputStreamReader( fileInputStream ) ;
				bufferedReader = new BufferedReader( inputStreamReader ) ;
			while( true )
			{
				String tempRecord = bufferedReader.readLine() ;
				if( tempRecord == null )	// check for end of loop
				{
					break ;
				}
				output.println( "READ -> " + tempRecord ) ;

				// Each line is username=directory, and username must equal an identity key
				// exactly; unmatched or malformed lines are logged and ignored.
				int i1 = tempRecord.indexOf( "=" ) ;
				if( i1 > -1 )
				{
					String username = tempRecord.substring( 0, i1 ) ;
					String saveDir = tempRecord.substring( i1+1 ) ;

					FieldMap RD = (FieldMap)identityMapping.get( username ) ;
					if( RD != null )
					{
						RD.put( "saveDirectory", saveDir ) ;
						output.println( "GD = " + RD ) ;
					}
					else
					{
						output.println( "Unable to locate reference data" ) ;
					}
				}
				else
				{
					output.println( "Unable to parse Line" ) ;
				}
			}
			bufferedReader.close() ;

			output.println( "***done" ) ;
		}



		// Un-Weave Mappings
		output.println( "Un-Weave Mappings" ) ;
		// Follows each record's inheritance chain to the record marked "unique", and points all
		// four policy references at that record's identity; a "Unique" record keeps its own
		// identity because the loop never runs.
		Set mappingSet = identityMapping.entrySet() ;
		Iterator iterator = mappingSet.iterator() ;
		while( iterator.hasNext() )
		{
			Map.Entry mapEntry = (Map.Entry)iterator.next() ;
			String key = (String)mapEntry.getKey() ;
			FieldMap RD = (FieldMap)mapEntry.getValue() ;

			String loopKey = RD.get( "inheritance" ) ;
			FieldMap loopRD = RD ;
			while( ! loopKey.equalsIgnoreCase( "unique" ) )
			{
				// Example: if A inherits B, B inherits C and C is Unique, loopRD moves to B and
				// then to C, loopKey becomes C's value "Unique", and A gets "C" for all four
				// references.
				loopRD = (FieldMap)identityMapping.get( loopKey ) ;
				loopKey = (String)inheritanceMapping.get( loopKey ) ;
				// A chain that names an unknown identity leaves loopRD null and loopKey null, so
				// the loop stops and the default branch below is used.
				if( loopKey == null )
					break ;
			}

			if( loopRD != null )
			{
				RD.put( "maxIdsUid", loopRD.get( "identity" ) ) ;
				RD.put( "thresholdUid", loopRD.get( "identity" ) ) ;
				RD.put( "displayCategoriesUid", loopRD.get( "identity" ) ) ;
				RD.put( "filterUid", loopRD.get( "identity" ) ) ;
			}
			else
			{
				gaiFieldData gd ;

				output.println( "ERROR (" + RD + ")" ) ;
				output.println( "Unable to Process Inheritance, using Default" ) ;

				// Each default comes from the field definition in fields.cfg when there is one,
				// and otherwise is the literal "Default".
				gd = FieldRegistry.getInstance().getField( "maxIdsUid" ) ;
				if( gd != null )
					RD.put( "maxIdsUid", gd.fieldDefaultGet() ) ;
				else
					RD.put( "maxIdsUid", "Default" ) ;

				gd = FieldRegistry.getInstance().getField( "thresholdUid" ) ;
				if( gd != null )
					RD.put( "thresholdUid", gd.fieldDefaultGet() ) ;
				else
					RD.put( "thresholdUid", "Default" ) ;

				gd = FieldRegistry.getInstance().getField( "displayCategoriesUid" ) ;
				if( gd != null )
					RD.put( "displayCategoriesUid", gd.fieldDefaultGet() ) ;
				else
					RD.put( "displayCategoriesUid", "Default" ) ;

				gd = FieldRegistry.getInstance().getField( "filterUid" ) ;
				if( gd != null )
	   				RD.put( "filterUid", gd.fieldDefaultGet() ) ;
				else
	   				RD.put( "filterUid", "Default" ) ;
			}

			// parentIdentity is null only for old-layout records, and this code fills it in;
			// new-layout records already have it from their third field.
			String parentIdentity = RD.get( "parentIdentity" ) ;
			if( parentIdentity == null )
			{
				// In the old layout a parent of "unique" marks a top-level entry: it hangs off
				// root with parentUid 0 and keeps its own email.
				if( RD.get( "parentName" ).equalsIgnoreCase( "unique" ) )
				{
					RD.put( "parentName", "root" ) ;
					RD.put( "parentUid", "0" ) ;
					RD.put( "emailAddress", RD.get( "email" ) ) ;
					RD.put( "parentIdentity", RD.get( "parentName" ) ) ;
				}
				else
				{
					FieldMap RD2 = (FieldMap)identityMapping.get( RD.get( "parentName" ) ) ;
					if( RD2 == null )
					{
						output.println( "Unable to find parent (" + RD.get( "parentName" ) + ")" ) ;
						// The second attempt uses the text after the last "_", so a parent
						// "east_sales" is looked up again as "sales".
						RD2 = (FieldMap)identityMapping.get( RD.get( "parentName" ).substring( RD.get( "parentName" ).lastIndexOf( "_" ) + 1 ) ) ;
					}
					if( RD2 == null )
					{
						output.println( "Unable to find parent (" + (RD.get( "parentName" ).substring( RD.get( "parentName" ).lastIndexOf( "_" ) + 1 )) + ")" ) ;
						// The last fallback parent is the record whose identity is "Enterprise";
						// if that is missing too, the record is logged and left without parentUid.
						RD2 = (FieldMap)identityMapping.get( "Enterprise" ) ;
					}

					if( RD2 != null )
					{
						RD.put( "parentUid", RD2.get( "uid" ) ) ;
						RD.put( "emailAddress", RD2.get( "email" ) ) ;
						// parentIdentity is set to the original parentName even when the parent
						// was found by suffix or as "Enterprise".
						RD.put( "parentIdentity", RD.get( "parentName" ) ) ;
					}
					else
					{
						output.println( "ERR -> " + RD ) ;
						output.println( "Completely unable to find parent!" ) ;
					}
				}
			}
			else
			{
				if( parentIdentity.equalsIgnoreCase( "root" ) )
				{
					RD.put( "parentName", "root" ) ;
					RD.put( "parentUid", "0" ) ;
					RD.put( "emailAddress", RD.get( "email" ) ) ;
				}
				else
				{
					// A parentIdentity other than root must name a loaded record, because its name
					// and uid are read here.
					FieldMap RD2 = (FieldMap)identityMapping.get( parentIdentity ) ;
					RD.put( "parentName", RD2.get( "name" ) ) ;
					RD.put( "parentUid", RD2.get( "uid" ) ) ;
					// Groups keep their own email, while users take their parent group's email.
					if( RD.get( "isGroup" ).equals( "1" ) )
					{
						RD.put( "emailAddress", RD.get( "email" ) ) ;
					}
					else
					{
						RD.put( "emailAddress", RD2.get( "email" ) ) ;
					}
				}
			}
		}


		// Resolve Save Directories
		output.println( "Resolve Save Directories" ) ;
		// Gives every record a saveDirectory by walking up parentIdentity until some record has
		// one; for example, a user under group sales that has /rep/sales gets /rep/sales.
		mappingSet = identityMapping.entrySet() ;
		iterator = mappingSet.iterator() ;
		while( iterator.hasNext() )
		{
			Map.Entry mapEntry = (Map.Entry)iterator.next() ;
			String key = (String)mapEntry.getKey() ;
			FieldMap RD = (FieldMap)mapEntry.getValue() ;

			output.println( "GD  -> " + RD ) ;

			FieldMap loopRD = RD ;
			while( loopRD != null )
			{
				if( loopRD.get( "saveDirectory" ) == null )
				{
					// The walk ends when the lookup returns null, which happens at a
					// parentIdentity such as "root" that isn't a key in the map.
					loopRD = (FieldMap)identityMapping.get( (String)loopRD.get( "parentIdentity" ) ) ;
				}
				else
				{
					break ;
				}
			}

			// No record in the chain has a directory, so the registry default or "Default" is
			// used.
			if( loopRD == null )
			{
				gaiFieldData gd = FieldRegistry.getInstance().getField( "saveDirectory" ) ;
				if( gd != null )
					RD.put( "saveDirectory", gd.fieldDefaultGet() ) ;
				else
					RD.put( "saveDirectory", "Default" ) ;
			}
			else if( RD != loopRD )
			{
				RD.put( "saveDirectory", loopRD.get( "saveDirectory" ) ) ;
			}

			output.println( "NGD -> " + RD ) ;
		}
	}


	if( filterGaiFile != null )
	{
		boolean usingNewCFG = false ;

			FileInputStream fileInputStream = new FileInputStream( filterGaiFile ) ;
			InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream ) ;
			BufferedReader bufferedReader = new BufferedReader( inputStreamReader ) ;


			output.println( "Reading File (" + filterGaiFile.getAbsolutePath() + ")" ) ;

		while( true )
		{
			String tempRecord = bufferedReader.readLine() ;
			if( tempRecord == null )	// check for end of loop
			{
				break ;
			}

			output.println( "LINE (" + tempRecord + ")" ) ;

			// Besides comments and empty lines, the COUNT= header is skipped; a "Format:" comment
			// switches to the new layout, as in gai.cfg.
			if( tempRecord.startsWith( "#" ) || tempRecord.startsWith( "COUNT=" ) || tempRecord.equals( "" ) )
			{
				output.println( "IGNORE" ) ;

				if( tempRecord.indexOf( "Format:" ) > -1 )
				{
					usingNewCFG = true ;
				}
				continue ;
			}

			String[] tokens = parseLine( tempRecord, "|" ) ;

			if( usingNewCFG )
			{
				if( tokens[ 5 ].equalsIgnoreCase( "Unique" ) )
				{
					// The identity is built the same way as in gai.cfg so that the block policy's
					// uid matches the identityMapping key.
					String identity = (tokens[ 2 ].equalsIgnoreCase( "root" )? tokens[ 0 ] : tokens[ 2 ] + "_" + tokens[ 0 ]) ;
					// The filter list is always the last field, however many fields the line has.
					addFilterPolicy( identity, tokens[ tokens.length - 1 ] ) ;
				}
			}
			else
			{
				if( tokens[ 5 ].equalsIgnoreCase( "Unique" ) )
				{
					addFilterPolicy( tokens[ 0 ], tokens[ tokens.length - 1 ] ) ;
				}
			}
		}
		bufferedReader.close() ;

		output.println( "*** Done!" ) ;
	}
}

/**
 * Parses a_profileData as "+"-separated profiles, each a comma list of at least three parts, as in
 * 12=x,50,0. The number before "=" (12) is the category, part 2 (50) becomes its visit threshold,
 * and part 3 equal to "0" turns display off for that category. The threshold and display policies
 * are stored only once at least one profile has three parts; the max-ids policy is stored only for
 * groups.
 */
public void addReportingPolicies( final String a_userName, final String a_profileData, final String a_maxIds, final boolean a_isGroup )
{
	policyDataThreshold thresholdPolicy = new policyDataThreshold() ;
	thresholdPolicy.uidSet( a_userName ) ;

	policyDataDisplayCategories displayCategoriesPolicy = new policyDataDisplayCategories() ;
	displayCategoriesPolicy.uidSet( a_userName ) ;

	policyDataMaxIds maxIdsPolicy = new policyDataMaxIds() ;
	maxIdsPolicy.uidSet( a_userName ) ;


	StringTokenizer st1 = new StringTokenizer( a_profileData, "+" ) ;
	while( st1.hasMoreTokens() )
	{
		String profile = st1.nextToken() ;
		StringTokenizer st2 = new StringTokenizer( profile, "," ) ;
		// Profiles with fewer than three comma parts are skipped and set nothing.
		if( st2.countTokens() >= 3 )
		{
			String part1 = st2.nextToken() ;
			String part2 = st2.nextToken() ;
			String part3 = st2.nextToken() ;

			int i1 = part1.indexOf( "=" ) ;
			if( i1 > -1 )
			{
				// A category that isn't a number becomes -1 through stringToInt.
				thresholdPolicy.setVisitThreshold( stringToInt( -1, profile.substring( 0, i1 ) ), part2 ) ;

				if( part3.equals( "0" ) )
					displayCategoriesPolicy.setCategoryDisplayOff( stringToInt( -1, part1.substring( 0, i1 ) ) ) ;
			}

			// The same policy objects are stored again after each valid profile, so the store ends
			// up holding them with every category added.
			PolicyStore.getInstance().put( "THRESHOLD", thresholdPolicy ) ;
			PolicyStore.getInstance().put( "DISPLAY_CATEGORIES", displayCategoriesPolicy ) ;
		}
	}

	maxIdsPolicy.setMaximumIds( a_maxIds ) ;
	if( a_isGroup )
	{
		PolicyStore.getInstance().put( "MAX_IDS", maxIdsPolicy ) ;
	}
}

/**
 * Parses a_filterListString as comma-separated category=value pairs and blocks each category whose
 * value is exactly "1"; for example, 3=1,4=0,7=1 blocks 3 and 7. The block policy is stored even
 * when nothing is blocked.
 */
public void addFilterPolicy( final String a_userName, final String a_filterListString )
{
	policyDataBlock blockPolicy = new policyDataBlock() ;
	blockPolicy.uidSet( a_userName ) ;

	StringTokenizer st = new StringTokenizer( a_filterListString, "," ) ;
	while( st.hasMoreTokens() )
	{
		String filterPair = st.nextToken() ;
		int i1 = filterPair.indexOf( "=" ) ;
		if( i1 > -1 )
		{
			String filterCatString = filterPair.substring( 0, i1 ) ;
			String filterValString = filterPair.substring( i1+1 ) ;
			if( filterValString.equals( "1" ) )
			{
				blockPolicy.setBlockedCategory( stringToInt( -1, filterCatString ) ) ;
			}
		}
	}

	PolicyStore.getInstance().put( "BLOCK", blockPolicy ) ;
}


/**
 * Writes rewritten copies of the access accounts XML and cfg files, named with a "~" prefix and
 * placed beside the originals, and adds each copy to tempFileList so phase6 can move it over the
 * original. Group names become uids and id names become record names; values not found in
 * identityMapping are handled as described below.
 */
public void phase3() throws IOException
{
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 3: Access Accounts" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	if( accessAccountsXmlFile != null )
	{
			FileInputStream fileInputStream = new FileInputStream( accessAccountsXmlFile ) ;
			InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream ) ;
			BufferedReader bufferedReader = new BufferedReader( inputStreamReader ) ;

		// The temp path is the original's directory followed by "~" and the original name, for
		// example db/~accessAccounts.cfg.
		File tempOutputFile = new File( accessAccountsXmlFile.getAbsolutePath().substring( 0, accessAccountsXmlFile.getAbsolutePath().lastIndexOf( System.getProperty( "file.separator" ) ) + 1 ) + "~" + accessAccountsXmlFile.getName() ) ;
		tempFileList.add( tempOutputFile ) ;

		FileOutputStream fileOutputStream = new FileOutputStream( tempOutputFile ) ;
		PrintWriter printWriter = new PrintWriter( fileOutputStream, true ) ;
		while( true )
		{
			String tempRecord = bufferedReader.readLine() ;
			if( tempRecord == null )	// check for end of loop
			{
				break ;
			}
			output.println( "PRE  -> " + tempRecord ) ;


			// Only the first group="..." on each line is rewritten; the pattern doesn't match
			// groups=" because its next character is "s", not "=".
			int i1 = tempRecord.indexOf( "group=\"" ) ;
			if( i1 > -1 )
			{
				// i1+7 skips the seven characters of group=" so the substring is just the quoted
				// value; values that aren't identities are left unchanged.
				int i2 = tempRecord.indexOf( "\"", i1+7 ) ;
				if( i2 > -1 )
				{
					String oldName = tempRecord.substring( i1+7, i2 ) ;
					FieldMap RD = (FieldMap)identityMapping.get( oldName ) ;
					if( RD != null )
					{
						// Group references become the numeric uid that phase2 assigned.
						tempRecord = tempRecord.substring( 0, i1+7 ) + RD.get( "uid" ) + tempRecord.substring( i2 ) ;
					}
				}
			}


			i1 = tempRecord.indexOf( "groups=\"" ) ;
			if( i1 > -1 )
			{
				int i2 = tempRecord.indexOf( "\"", i1+8 ) ;
				if( i2 > -1 )
				{
					String oldName = tempRecord.substring( i1+8, i2 ) ;
					FieldMap RD = (FieldMap)identityMapping.get( oldName ) ;
					if( RD != null )
					{
						tempRecord = tempRecord.substring( 0, i1+8 ) + RD.get( "uid" ) + tempRecord.substring( i2 ) ;
					}
				}
			}


			i1 = tempRecord.indexOf( "ids=\"" ) ;
			if( i1 > -1 )
			{
				int i2 = tempRecord.indexOf( "\"", i1+5 ) ;
				if( i2 > -1 )
				{
					String oldName = tempRecord.substring( i1+5, i2 ) ;
					FieldMap RD = (FieldMap)identityMapping.get( oldName ) ;
					if( RD != null )
					{
						// Id references become the record's name, which drops the parent_ prefix
						// of new-layout identities.
						tempRecord = tempRecord.substring( 0, i1+5 ) + RD.get( "name" ) + tempRecord.substring( i2 ) ;
					}
				}
			}

			output.println( "POST -> " + tempRecord ) ;
			printWriter.println( tempRecord ) ;
		}
		bufferedReader.close() ;
		printWriter.close() ;
	}

	if( accessAccountsCfgFile != null )
	{
			FileInputStream fileInputStream = new FileInputStream( accessAccountsCfgFile ) ;
			InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream ) ;
			BufferedReader bufferedReader = new BufferedReader( inputStreamReader ) ;

		File tempOutputFile = new File( accessAccountsCfgFile.getAbsolutePath().substring( 0, accessAccountsCfgFile.getAbsolutePath().lastIndexOf( System.getProperty( "file.separator" ) ) + 1 ) + "~" + accessAccountsCfgFile.getName() ) ;
		tempFileList.add( tempOutputFile ) ;

		FileOutputStream fileOutputStream = new FileOutputStream( tempOutputFile ) ;
		PrintWriter printWriter = new PrintWriter( fileOutputStream, true ) ;


		while( true )
		{
			String tempRecord = bufferedReader.readLine() ;
			if( tempRecord == null )	// check for end of loop
			{
				break ;
			}
			output.println( "PRE  -> " + tempRecord ) ;

			// The text after the last comma is a "|" list of names; lines without a comma are
			// copied unchanged.
			int lastComma = tempRecord.lastIndexOf( "," ) ;
			if( lastComma > -1 )
			{
				// Unknown names are dropped; for example, with sales as uid 1 and hr as uid 3,
				// acct,pw,sales|bogus|hr becomes acct,pw,1|3.
				StringTokenizer st = new StringTokenizer( tempRecord.substring( lastComma + 1 ), "|" ) ;
				StringBuffer sb = new StringBuffer() ;
				boolean first = true ;
				while( st.hasMoreTokens() )
				{
					String oldName = st.nextToken() ;
					FieldMap RD = (FieldMap)identityMapping.get( oldName ) ;
					if( RD != null )
					{
						if( first )
							first = false ;
						else
							sb.append( "|" ) ;

						sb.append( RD.get( "uid" ) ) ;
					}
				}

				tempRecord = tempRecord.substring( 0, lastComma + 1 ) + sb.toString() ;
			}

			output.println( "POST -> " + tempRecord ) ;
			printWriter.println( tempRecord ) ;
		}
		bufferedReader.close() ;
		printWriter.close() ;
	}
}


/**
 * Rewrites each schedule file into a "~" copy that is registered for phase6. An ID= line maps
 * names to record names, drops "All IDs", and flags the positions it kept. A later GROUPS= line in
 * the same file skips those flagged positions and maps the rest to uids. The flags carry over to
 * following lines and are reset for each file.
 */
public void phase4() throws IOException
{
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 4: Schedule Files" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	int col = 0 ;
	while( col < scheduleFiles.length )
	{
			FileInputStream fileInputStream = new FileInputStream( scheduleFiles[ col ] ) ;
			InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream ) ;
			BufferedReader bufferedReader = new BufferedReader( inputStreamReader ) ;

		File tempOutputFile = new File( scheduleFiles[ col ].getAbsolutePath().substring( 0, scheduleFiles[ col ].getAbsolutePath().lastIndexOf( System.getProperty( "file.separator" ) ) + 1 ) + "~" + scheduleFiles[ col ].getName() ) ;
		tempFileList.add( tempOutputFile ) ;

		FileOutputStream fileOutputStream = new FileOutputStream( tempOutputFile ) ;
		PrintWriter printWriter = new PrintWriter( fileOutputStream, true ) ;

		boolean[] rowToExclude = null ;

		while( true )
		{
			String tempRecord = bufferedReader.readLine() ;
			if( tempRecord == null )	// check for end of loop
			{
				break ;
			}
			output.println( "PRE  -> " + tempRecord ) ;

			if( tempRecord.startsWith( "ID=" ) )
			{
				StringTokenizer st = new StringTokenizer( tempRecord.substring( 3 ), "|" ) ;
				StringBuffer sb = new StringBuffer( "ID=" ) ;
				// One flag per ID token; positions left false are the ones GROUPS= keeps.
				rowToExclude = new boolean[ st.countTokens() ] ;
				boolean first = true ;
				int index = -1 ;
				while( st.hasMoreTokens() )
				{
					index++ ;
					String oldName = st.nextToken() ;
					// "All IDs" is dropped but not flagged, so the group at that position is still
					// written.
					if( oldName.equalsIgnoreCase( "All IDs" ) )
						continue ;
					FieldMap RD = (FieldMap)identityMapping.get( oldName ) ;
					if( RD != null )
					{
						sb.append( RD.get( "name" ) ) ;
						rowToExclude[ index ] = true ;

						// A separator is added only while tokens remain, so a skipped last token
						// leaves a trailing "|" that the trimming loop below removes.
						if( st.hasMoreTokens() )
							sb.append( "|" ) ;
					}
				}
				// Example: ID=All IDs|alice|bob gives ID=alice|bob, and the following
				// GROUPS=g1|g2|g3 keeps only position 0, giving GROUPS= followed by g1's uid.
				while( sb.charAt( sb.length() - 1 ) == '|' )
				{
					sb.deleteCharAt( sb.length() - 1 ) ;
				}
				tempRecord = sb.toString() ;
			}
			else if( tempRecord.startsWith( "GROUPS=" ) )
			{
				StringTokenizer st = new StringTokenizer( tempRecord.substring( 7 ), "|" ) ;

				StringBuffer sb = new StringBuffer( "GROUPS=" ) ;

				boolean first = true ;
				int index = -1 ;
				while( st.hasMoreTokens() )
				{
					index++ ;
					String oldName = st.nextToken() ;
					// Before any ID= line rowToExclude is null, so every group name is mapped.
					if( (rowToExclude != null) && rowToExclude[ index ] )
						continue ;
					FieldMap RD = (FieldMap)identityMapping.get( oldName ) ;
					if( RD != null )
					{
						sb.append( RD.get( "uid" ) ) ;

						if( st.hasMoreTokens() )
							sb.append( "|" ) ;
					}
				}
				while( sb.charAt( sb.length() - 1 ) == '|' )
				{
					sb.deleteCharAt( sb.length() - 1 ) ;
				}
				tempRecord = sb.toString() ;
			}

			output.println( "POST -> " + tempRecord ) ;
			printWriter.println( tempRecord ) ;
		}
		bufferedReader.close() ;
		printWriter.close() ;

		col++ ;
	}
}





/**
 * First replaces each record's four policy references with the uid PolicyStore returns from
 * getOrCreate. It then exports the groups, then the users, and finally writes each record's toLine
 * into db/gai/gai0.cfg, gai1.cfg and so on, 4000 records per file.
 */
public void phase5() throws IOException
{
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 5: New GAI" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	Set mappingSet ;
	Iterator iterator ;

	output.println( "Writing NEW Gai Files" ) ;

	int col = 0 ;
	int fileIndex = 0 ;
	PrintWriter printWriter = null ;

	mappingSet = identityMapping.entrySet() ;
	iterator = mappingSet.iterator() ;
	while( iterator.hasNext() )
	{
		FieldMap RD = (FieldMap)((Map.Entry)iterator.next()).getValue() ;
		// store all the data in the PolicyStore && get back all the uids to store
		RD.put( "filterUid", PolicyStore.getInstance().getOrCreate( "BLOCK", RD.get( "filterUid" ), true ).uidGet() ) ;
		RD.put( "thresholdUid", PolicyStore.getInstance().getOrCreate( "THRESHOLD", RD.get( "thresholdUid" ), true ).uidGet() ) ;
		RD.put( "displayCategoriesUid", PolicyStore.getInstance().getOrCreate( "DISPLAY_CATEGORIES", RD.get( "displayCategoriesUid" ), true ).uidGet() ) ;
		RD.put( "maxIdsUid", PolicyStore.getInstance().getOrCreate( "MAX_IDS", RD.get( "maxIdsUid" ), true ).uidGet() ) ;
	}


	// export all the groups
	ArrayList profileDataList = new ArrayList() ;

	mappingSet = identityMapping.entrySet() ;
	iterator = mappingSet.iterator() ;
	while( iterator.hasNext() )
	{
		FieldMap RD = (FieldMap)((Map.Entry)iterator.next()).getValue() ;
		// Groups are exported before users, and each group export uses the group's own uid.
		if( RD.get( "isGroup" ).equals( "1" ) )
		{
			PolicyStore.getInstance().exportGroup( "BLOCK", RD.get( "filterUid" ), RD.get( "uid" ), profileDataList, "" ) ;
			PolicyStore.getInstance().exportGroup( "THRESHOLD", RD.get( "thresholdUid" ), RD.get( "uid" ), profileDataList, "" ) ;
			PolicyStore.getInstance().exportGroup( "DISPLAY_CATEGORIES", RD.get( "displayCategoriesUid" ), RD.get( "uid" ), profileDataList, "" ) ;
			PolicyStore.getInstance().exportGroup( "MAX_IDS", RD.get( "maxIdsUid" ), RD.get( "uid" ), profileDataList, "" ) ;
		}
	}


	// export all the users
	mappingSet = identityMapping.entrySet() ;
	iterator = mappingSet.iterator() ;
	while( iterator.hasNext() )
	{
		FieldMap RD = (FieldMap)((Map.Entry)iterator.next()).getValue() ;
		// Only records whose isGroup is exactly "0" are exported as users, under their name and
		// parentUid.
		if( RD.get( "isGroup" ).equals( "0" ) )
		{
				PolicyStore.getInstance().exportUser( "BLOCK", RD.get( "filterUid" ), RD.get( "name" ), RD.get( "parentUid" ) ) ;

				PolicyStore.getInstance().exportUser( "THRESHOLD", RD.get( "thresholdUid" ), RD.get( "name" ), RD.get( "parentUid" ) ) ;

				PolicyStore.getInstance().exportUser( "DISPLAY_CATEGORIES", RD.get( "displayCategoriesUid" ), RD.get( "name" ), RD.get( "parentUid" ) ) ;

			FieldMap parentRD = (FieldMap)identityMapping.get( RD.get( "parentIdentity" ) ) ;

			if( parentRD != null )
			{
					RD.put( "maxIdsUid", RD.get( "maxIdsUid" ) ) ;
			}
		}
	}


	// Records are written in HashMap iteration order, which decides which records land in which
	// file.
	Iterator useMeEntry = identityMapping.entrySet().iterator() ;
	while( useMeEntry.hasNext() )
	{
		// The writer is opened lazily, so exactly 4000 records give only gai0.cfg, and no records
		// give no file at all.
		if( printWriter == null )
		{
			printWriter = getNewOutputFile( "gai" + fileIndex + ".cfg" ) ;
		}

		FieldMap RD = (FieldMap)((Map.Entry)useMeEntry.next()).getValue() ;

		output.println( RD ) ;
		printWriter.println( RD.toLine() ) ;

		col++ ;

		// For example, 9000 records give gai0 and gai1 with 4000 each and gai2 with 1000.
		if( col >= 4000 )
		{
			col = 0 ;
			fileIndex++ ;
			printWriter.close() ;
			printWriter = null ;
		}
	}

	if( printWriter != null )
		printWriter.close() ;

}


/**
 * Creates or replaces db/gai/<a_fileName> and returns an autoflushing writer that the caller must
 * close.
 */
public PrintWriter getNewOutputFile( final String a_fileName ) throws IOException
{
	File gaiFile = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "gai" + System.getProperty( "file.separator" ) + a_fileName ) ;
	FileOutputStream fileOutputStream = new FileOutputStream( gaiFile ) ;
	return new PrintWriter( fileOutputStream, true ) ;
}

/*****************************************
/*
/* Phase 6 : RENAME TEMP FILES
/*
******************************************/
public void phase6()
{
	// Saves the PolicyStore first and logs its summary, then moves each temp file from phases 3
	// and 4 onto its original name.
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 6: Rename Temp Files" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	// Save the policy store and display its contents
	PolicyStore.getInstance().save() ;
	output.println( PolicyStore.getInstance().getSummary() ) ;


	FileUtil util = new FileUtil() ;

	Iterator tempFileIterator = tempFileList.iterator() ;
	while( tempFileIterator.hasNext() )
	{
		File oldFile = (File)tempFileIterator.next() ;
		output.println( "OLD -> " + oldFile.getAbsolutePath() ) ;

		// The new name is the temp name without its first character, for example db/sched/~sched1
		// becomes db/sched/sched1.
		File newFile = new File( oldFile.getAbsolutePath().substring( 0, oldFile.getAbsolutePath().lastIndexOf( System.getProperty( "file.separator" ) ) + 1 ) + oldFile.getName().substring( 1 ) ) ;
		output.println( "NEW -> " + newFile.getAbsolutePath() ) ;

		FileUtil.moveFile( oldFile.getAbsolutePath(), newFile.getAbsolutePath() ) ;
	}
}


/*****************************************
/*
/* Phase 7 : MOVE OLD GAI FILES TO ./OLD
/*
******************************************/
public void phase7()
{
	// Moves the listed old files from db to db/OLD with File.renameTo; a file that is missing, or
	// a rename that fails, is passed over without being logged.
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println( " Phase 7: Moving OLD gai files to OLD" ) ;
	output.println( "--------------------------------------------------------------------------------" ) ;
	output.println() ;

	// The accessAccounts and sched files aren't in this list, because phase6 has already replaced
	// them in place with their rewritten versions.
	String[] old_gai_files = { "gai.cfg", "gai.cfg.save", "gaif.cfg", "gaif.cfg.save", "importformat.cfg" } ;

	for( int index = 0 ; index < old_gai_files.length ; index++ )
	{
		try
		{
			File from = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + old_gai_files[ index ] ) ;
			File to = new File( baseDir.getAbsolutePath() + System.getProperty( "file.separator" ) + "wc" + System.getProperty( "file.separator" ) + productShort + System.getProperty( "file.separator" ) + "db" + System.getProperty( "file.separator" ) + "OLD" + System.getProperty( "file.separator" ) + old_gai_files[ index ] ) ;
			if( from != null )
				from.renameTo( to ) ;
		}
		catch( Exception err )
		{
		}
	}
}

/**
 * Splits a_string on every occurrence of a_delimiter and keeps empty fields, unlike
 * StringTokenizer. For example, a||b gives [a, "", b], a| gives [a, ""], and a string with no
 * delimiter gives an empty array.
 */
public String[] parseLine( final String a_string, final String a_delimiter )
{
	String[] tempTokens = new String[ 10 ] ;
	int i1 = -1, i2 = -1, counter = -1 ;

	// The search starts just past the previous delimiter; with i1 at -1 and a one-character
	// delimiter, the first search starts at index 0.
	while( (i2 = a_string.indexOf( a_delimiter, i1 + a_delimiter.length() )) > -1 )
	{
		counter++ ;
		if( counter > tempTokens.length - 1 )
		{
			// The buffer grows from 10 to 21 to 43 and so on, copying the tokens stored so far.
			String[] newTempTokens = new String[ (tempTokens.length * 2) + 1 ] ;
			System.arraycopy( tempTokens, 0, newTempTokens, 0, counter ) ;
			tempTokens = newTempTokens ;
		}
		tempTokens[ counter ] = a_string.substring( i1 + a_delimiter.length(), i2 ) ;
		i1 = i2 ;
	}

	// The text after the last delimiter becomes the final token, even when it is empty.
	if( (i1 > -1) && (i1 < a_string.length()) )
	{
		counter++ ;
		if( counter > tempTokens.length - 1 )
		{
			String[] newTempTokens = new String[ (tempTokens.length * 2) + 1 ] ;
			System.arraycopy( tempTokens, 0, newTempTokens, 0, counter ) ;
			tempTokens = newTempTokens ;
		}
		tempTokens[ counter ] = a_string.substring( i1 + a_delimiter.length() ) ;
	}

	// The result is trimmed to counter+1 entries, which is zero when no delimiter was found.
	String[] tokens = new String[ counter + 1 ] ;
	System.arraycopy( tempTokens, 0, tokens, 0, counter+1 ) ;

	return tokens ;
}

/**
 * Returns the parsed value, or a_default when a_string isn't a valid int; Integer.parseInt also
 * treats null as a format error, so null returns the default too. For example, "12" gives 12 and
 * "x" with default -1 gives -1.
 */
public int stringToInt( final int a_default, final String a_string )
{
	int theInt = a_default ;
	try
	{
		theInt = Integer.parseInt( a_string ) ;
	}
	catch( NumberFormatException e )
	{
	}

	return theInt ;
}

}
