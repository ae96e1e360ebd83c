/*
 * Handles the category pages of a web admin interface and answers each request as a JSON string.
 * It can look up a URL's category and whether it is blocked, list categories and their URLs, and
 * edit classifications, custom categories, per-category URL lists and the exclude-URL list. Reads
 * go through the listhackInterface singleton. Most category edits change that data, persist it
 * with writeCategoryFile and/or save, sync secondaries when array reports any, and then ask cfg to
 * reload filter tables or config. Form input arrives as a map of field names to strings, and
 * numeric fields are parsed with a sentinel fallback. Exceptions are caught and logged, so callers
 * get partial JSON, false or nothing changed instead of an error.
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.ReportConstants;
import unnamed.PolicyStore;
import unnamed.Category;
import unnamed.ArrayNotifier;
import unnamed.ExcludeUrlStore;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;

public class jalCategories {
	/**
	 * Tag passed as the class name in every log entry written here.
	 */
	private static final String CURRENT_CLASS_NAME = "jalAdvanced";
	/**
	 * Shared by all instances. It stays null until the first instance is constructed, so the
	 * instance methods that read it rely on construction having happened first.
	 */
	private static cfsCfgMaster cfg = null;

	public jalCategories() {
		// Each new instance fetches the config again from the array singleton and overwrites the
		// static field for every instance.
		cfg = array.getInstance().cfgGet();
	}

	/**
	 * Categorises the "url" form field and checks it against the "Default" BLOCK policy. The reply
	 * carries the verdict, the category's name, description and classification name, and the
	 * plugin that categorised it. If an exception occurs, whatever fields were already put are
	 * kept and the partial object is returned.
	 */
	public final String checkUrl(HashMap<String, String> formHash) {
		JSONObject retval = new JSONObject();

		try 
		{
			final String url = formHash.get("url");

			final Category category = listhackInterface.getInstance().getCategoryFor(url);
			// The cast requires the store to hand back a policyDataBlock for this policy type.
			final policyDataBlock policy = (policyDataBlock) PolicyStore.getInstance().getPolicy("BLOCK", "Default");

			retval.put("url", url);
			if (category != null) {
				retval.put("blockorallow", policy.isCategoryBlocked(category.getIndex(), url) ? "Block" : "Allow");
				retval.put("category", category.getName());
				retval.put("description", category.getDescription());
				retval.put("classification", ReportConstants.getClassificationName(category.getDbIndex()));
				retval.put("method", listhackInterface.getInstance().getPluginNameForCategory(category));
			} else {
				// With no matching category the block check uses index 0, and the descriptive
				// fields are all set to "ERROR".
				retval.put("blockorallow", policy.isCategoryBlocked(0, url) ? "Block" : "Allow");
				retval.put("category", "ERROR");
				retval.put("description", "ERROR");
				retval.put("classification", "ERROR");
				retval.put("method", "ERROR");
			}

			retval.put("typeofcategorization", cfg.getCategorizationType());
			retval.put("listname", listhackInterface.getInstance().getListName());
		} 
		catch (Exception e) {
			if (logging.getInstance().perrReady() ) 
				logging.getInstance().perr(CURRENT_CLASS_NAME, "checkUrl", "ERROR:Check URL-Submit.");
			
			if (logging.getInstance().perrReady() ) 
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "checkUrl", e);
		}
		
		return retval.toString();
	};

	public final int getClassification(final String category) {
		// A missing or non-numeric value falls back to -1; for example, "abc" looks up index -1.
		final int categoryIdx = NumberUtil.parseInt(-1, category);
		return (listhackInterface.getInstance().getClassification(categoryIdx));
	};

	/**
	 * Walks every category and reads the form field named after it as a classification number. A
	 * category is changed and written only when its getDbIndex differs from that number, and save
	 * runs after each successful write. A missing field parses to -1, so it is applied as -1
	 * unless getDbIndex is already -1. Returns false if any write fails or an exception occurs.
	 */
	public final boolean setClassification(final HashMap<String, String> formHash) {
		boolean retval = true;
		try 
		{
			for (final Category category : listhackInterface.getInstance().getCategorySet()) {
				final int classification = NumberUtil.parseInt(-1, formHash.get(category.getName()));

				if (category.getDbIndex() != classification) {
					category.setClassification(classification);
					if (listhackInterface.getInstance().writeCategoryFile(category.getIndex())) {
						listhackInterface.getInstance().save();

						if (logging.getInstance().perrReady()) 
							logging.getInstance().perr(CURRENT_CLASS_NAME, "setClassification", "Classification for " + category.getName() + " was changed to "
									+ ReportConstants.getClassificationName(category.getDbIndex()));
					} 
					else 
					{
						retval = false;
						if (logging.getInstance().perrReady()) 
							logging.getInstance().perr(CURRENT_CLASS_NAME, "setClassification", "ERROR:Category Classification was not applied properly.");
					}
				}
			}
			
			// Runs once after the loop, even when no category changed.
			if (array.getInstance().hasSecondaries()) {
				new ArrayNotifier().sync(array.getInstance().arraysCommGet());
			}
			
		} catch (Exception e) {
			retval = false;
			
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setClassification", "ERROR:Category Classification was not applied properly.");
			
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setClassification", e);
		}
		return retval;
	};

	/**
	 * 
	 * @param withIndex prefix each description with the category index
	 * @return String of Json mapping category name to description
	 */
	public static final String getDescriptions(boolean withIndex) {
		final Set<Category> sortedCategories = new TreeSet<Category>();
		Set <Category> cats = listhackInterface.getInstance().getCategorySet();

		JSONObject retval = new JSONObject(); 

		try
		{
			// Only public categories are included. With withIndex, index 12 and description "News"
			// give "(12) News". Keys are names, so a later category with the same name overwrites
			// an earlier one.
			for (Category category : cats) {
				if (category.isPublic()) {
					if (withIndex == false) {
						retval.put(category.getName(), category.getDescription());
					} else {
						retval.put(category.getName(), "(" + category.getIndex() + ") " + category.getDescription());
					}
				}
			}
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getDescriptions", "ERROR:Category descriptions could not be read.");
			
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getDescriptions", e);
		}
		return retval.toString();
	};

	/**
	 * Reads the "cat" index, using -1 when it is missing or non-numeric. Labels the category
	 * "standard" when isNotFlagged holds and "custom" otherwise. Returns its URLs with duplicates
	 * removed and sorted. If the category has no URLs, the "urls" key is left out entirely, so
	 * callers must treat its absence as an empty list.
	 */
	public final String getUrlsForCategory(final HashMap<String, String> formHash) {
		final String METHOD_NAME = "getUrlsForCategory";
		final JSONObject json = new JSONObject();
		final int catIndex = NumberUtil.parseInt(-1, formHash.get("cat"));

		try
		{
			if (listhackInterface.getInstance().isNotFlagged(catIndex)) {
				json.put("type", "standard");
			} else {
				json.put("type", "custom");
			}

			final Vector urlsForGivenCatIdx = listhackInterface.getInstance().getUrls(catIndex);

			// Ensures that the URLs returned are unique
			ArrayList <String> arrayList = new ArrayList <String> (); 
							
			if (urlsForGivenCatIdx.size() > 0) 
			{
				for (int i = 0; i < urlsForGivenCatIdx.size(); i++) 
				{
					String urlRemapped = (String) urlsForGivenCatIdx.elementAt(i);
					// Duplicates are matched as exact strings and the first occurrence is kept, so
					// URLs that differ only in case stay separate.
					if (!arrayList.contains(urlRemapped)) 
					{
						arrayList.add(urlRemapped);
					}
				}

				// Uses natural String order, so uppercase letters sort first; for example,
				// "Zeta.com" comes before "alpha.com".
				Collections.sort(arrayList);
				
				json.put("urls", arrayList);
			}
		} 
		catch (Exception e) {
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perr(CURRENT_CLASS_NAME, METHOD_NAME, "ERROR: Getting URLS for category " + catIndex);
			
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, METHOD_NAME, e);
		}

		return json.toString();
	};

	/**
	 * Builds a sorted map from each category's sort key to its name, keeping only categories from
	 * the two plugins tested below. Non-public categories are included only when atZiplet is true.
	 * The reply also carries the default index and, once the limit is reached, the limit as a
	 * string under "limit".
	 */
	public final String getCategories(final boolean atZiplet) {
		final JSONObject json = new JSONObject();
		final TreeMap<String, String> categories = new TreeMap<String, String>();

		// Counts as reached when the count equals the limit, e.g. 20 custom categories against a
		// limit of 20.
		final boolean customCatLimitReached = (listhackInterface.getInstance().getCustomCategoryCount() >= cfg.getCustomLimit());

		final Set<Category> sortedCategories = new TreeSet<Category>();
		// Copying into a TreeSet makes the loop follow Category's natural ordering.
		sortedCategories.addAll(listhackInterface.getInstance().getCategorySet());

		for (final Category category : sortedCategories) {
			if (atZiplet || category.isPublic()) {
				// Only show standard and custom categories.
				final String categoriesList = listhackInterface.getInstance().getPluginNameForCategory(category); 
				// These are exact text comparisons, so any other plugin name skips the category.
				if (!categoriesList.equals("Standard Wavecrest URL List") && !categoriesList.equals("Custom Categories"))
					continue;
				
				// If two categories share a sort key, the one met later replaces the earlier one.
				categories.put(listhackInterface.getInstance().getSortKey(category), category.getName());
			
			}
		}

		final int defaultCategory = listhackInterface.getInstance().getDefaultIndex();
		
		try
		{
			if (customCatLimitReached) {
				json.put("limit", "" + cfg.getCustomLimit());
			}
			json.put("default", defaultCategory);
			json.put("categories", categories);
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getCategories", "ERROR:" + e);
			
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getCategories", e);
		}

		return json.toString();
	};

	/**
	 * 
	 * @param cat
	 * @param values
	 * @return JSON holding all URLs for the category and a success flag
	 * {
	 * 	urls : data,
	 * 	success : "true" / "false"
	 * }
	 */
	public final String addUrls(final String cat, final ArrayList<String> values) 
	{
		final JSONObject json = new JSONObject();
		String updateStatus = "true";
		final int catIndex = NumberUtil.parseInt(-1, cat);

		// An unknown index, including the -1 that non-numeric input gives, returns "{}" with
		// neither urls nor success, before anything has been removed.
		if (!listhackInterface.getInstance().containsIndex(catIndex)) 
		{ 
			if (logging.getInstance().perrReady()) 
			{
				logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrls", "ERROR:URLs for category not applied. Invalid catIndex(" + catIndex + ").");
			}
			return json.toString();
		}
		
		//Remove existing entries for the selected custom category.
		try 
		{
			// The category's list is replaced as a whole. An empty values list therefore leaves
			// the category empty, and it is still written, synced and reloaded.
			listhackInterface.getInstance().removeUrls(catIndex);
	
			if (!values.isEmpty()) 
			{
				// Ensures the URLs are unique after normalization.
				Set<String> urls = new HashSet<String>();

				for (final java.util.Iterator iter = values.iterator(); iter.hasNext();) {
					// Values are trimmed first. The normalised form is used only to detect
					// duplicates; the trimmed value as typed is what gets stored.
					final String value = ((String) iter.next()).trim();
					String valueToUse = value;
					
					
					
					if (valueToUse.equals("*"))
					{
						// Drop a lone wildcard entry.
						if (logging.getInstance().pminReady()) { 
							logging.getInstance().pmin(CURRENT_CLASS_NAME, "addUrls", "Removing BAD entry (" + valueToUse + ")");
						}
						// iter.remove takes dropped entries out of the caller's own list.
						iter.remove();
						continue;
					}
					else if (valueToUse.contains("*"))
					{
						if (valueToUse.endsWith("*") )
						{
							String sub = valueToUse.substring(0, valueToUse.length() -1);
							String subValueToUse = StringUtil.normalizeUrl(sub);
							
							valueToUse = subValueToUse + "*";						
						}
					} else {
						valueToUse = StringUtil.normalizeUrl(valueToUse);
					}
					
					if (urls.contains(valueToUse)) {
						if (logging.getInstance().pminReady()) { 
							logging.getInstance().pmin(CURRENT_CLASS_NAME, "addUrls", "Removing duplicate entry (" + value + "), resolves to (" + valueToUse + ")");
						}
						iter.remove();
					} else {
						urls.add(valueToUse);
					
						String parsedValue = value;
						if ( (parsedValue.endsWith("*") ) && (( parsedValue.startsWith("http://") == false) && parsedValue.startsWith("*") == false) ) { 
							parsedValue = "http://" + parsedValue;
						}
						
						// A failed add sets the result to false, but the loop carries on with the
						// remaining values.
						if (!listhackInterface.getInstance().addUrl(catIndex, parsedValue)) {
							updateStatus = "false";
							if (logging.getInstance().perrReady()) { 
								logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrls", 
									"ERROR:The (" + parsedValue + ") was not updated in catIndex(" + catIndex + ").");
							}
						}
						
					}
				}
			}

			if (!listhackInterface.getInstance().writeCategoryFile(catIndex)) {
				updateStatus = "false";
				
				if (logging.getInstance().perrReady()) { 
					logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrls", "ERROR:URLs for category(" + catIndex + ") was not applied properly.");
				}
			}

			if (array.getInstance().hasSecondaries()) {
				new ArrayNotifier().sync(array.getInstance().arraysCommGet());
			}

			// The table reload runs even when writing the category file failed.
			cfg.sendFilterReloadTables();

			final HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("cat", cat);
			
			// Setup URLS for return
			json.put("urls", new JSONObject(this.getUrlsForCategory(hashMap)));
			json.put("success",updateStatus); 
		} catch (Exception e) 
		{
			// On an exception, any urls already put stay in the reply, but success is removed.
			json.remove("success");
			if (logging.getInstance().perrReady()) 
			{ 
				logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrls", "ERROR:URLs for category" + cat + "was not applied properly.");
			}
			if (logging.getInstance().perrReady()) 
			{ 
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "addUrls", e);
			}
		}

		return json.toString();
	}

	/**
	 * Returns a map from index to name for flagged categories. Under the limit it adds "-1" for
	 * creating a new category; at the limit it puts the limit under "WARNING". With no custom
	 * categories, "WARNING" is set to "NO_CUSTOM". For example, a limit of 0 and a count of 0
	 * first puts "0" there and then overwrites it with "NO_CUSTOM".
	 */
	public final String getCustomCategories() 
	{
		boolean customCatLimitReached = (listhackInterface.getInstance().getCustomCategoryCount() >= cfg.getCustomLimit());

		boolean noCustomCats = (listhackInterface.getInstance().getCustomCategoryCount() > 0) ? false : true;
		
		Set <Category> sortedCategories = listhackInterface.getInstance().getCategorySet();

		JSONObject json = new JSONObject();

		try 
		{
			if (customCatLimitReached) {
				json.put("WARNING", "" + cfg.getCustomLimit());
			} else {
				json.put("-1", "Create New Category");
			}

			for (final Category next : sortedCategories) {
				if (!next.isFlagged()) {
					continue;
				}

				json.put("" + next.getIndex(), next.getName());
			}
			
			if (noCustomCats) 
				json.put("WARNING", "NO_CUSTOM");
		} 
		catch (JSONException e) 
		{
			if (logging.getInstance().perrReady()) { 
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getCustomForRename", "ERROR: Problem fetching custom categories::" + e);
			}
		}

		return json.toString();
	}

	public final void renameCategory(final HashMap<String, String> formHash) {
		
		final String METHOD_NAME = "renameCategory";
		
		// -99 marks a missing or non-numeric "Categories" field; an entered value of "-99" is
		// treated the same way.
		final int renameCategory = NumberUtil.parseInt(-99, formHash.get("Categories")); 
		
		String newName = formHash.get("newname");
		
		if (renameCategory == -99) 
		{
			if (logging.getInstance().perrReady()) 
			{ 
				logging.getInstance().perr(CURRENT_CLASS_NAME, METHOD_NAME, "ERROR: Category index not valid (" + renameCategory + "). Passed in category name (" + newName + ")");
			}
		}
		else
		{		
			// Requires the newname field to be present, because nothing in this method catches an
			// exception raised here. Names are cut to 50 characters.
			if (newName.length() > 50) {
				newName = newName.substring(0, 50);
			}
	
			// Under "SmartFilter" categorisation, a category for which isNotFlagged holds gets a
			// "+" prefix. The prefix is added after truncation, so a 50-character name becomes 51.
			if (listhackInterface.getInstance().isNotFlagged(renameCategory)
					&& cfg.getCategorizationType().equals("SmartFilter") && !newName.startsWith("+")) {
				newName = "+" + newName;
			}
			
			listhackInterface.getInstance().renameCategory(renameCategory, newName);
			
			// Sync, save and the config reload happen only after the category file is written
			// successfully.
			if (listhackInterface.getInstance().writeCategoryFile(renameCategory)) {
				
				if (array.getInstance().hasSecondaries()) {
					new ArrayNotifier().sync(array.getInstance().arraysCommGet());
				}
				
				listhackInterface.getInstance().save();
				
				cfg.sendFilterReloadCfg();
				
			} else {
				
				if (logging.getInstance().perrReady()) { 
					logging.getInstance().perr(CURRENT_CLASS_NAME, METHOD_NAME, "ERROR:Category rename was not applied properly for index " + renameCategory);
				}
				
			}
		}
	}

	public final void createCustomCategory(final HashMap<String, String> formHash) 
	{
		final String METHOD_NAME = "createCustomCategory";
		
		final String name = formHash.get("newname");

		// Equal counts as full: with a limit of 10 and 10 existing custom categories, nothing is
		// added.
		if (listhackInterface.getInstance().getCustomCategoryCount() >= cfg.getCustomLimit()) 
		{ 
			if (logging.getInstance().pminReady()) 
				logging.getInstance().pmin(CURRENT_CLASS_NAME, METHOD_NAME, "Cannot add custom category (" + name + ") as  custom category limit(" + cfg.getCustomLimit() + ") reached!");
		}
		else
		{
			// The index returned here is written straight away without any check on its value.
			final int catIndex = listhackInterface.getInstance().addCustomCategory(name);
	
			if (logging.getInstance().pminReady()) { logging.getInstance().pmin(CURRENT_CLASS_NAME, METHOD_NAME, "Adding custom category (" + name + ") as  index(" + catIndex + ")"); }
	
			if (listhackInterface.getInstance().writeCategoryFile(catIndex)) {
				
				if (array.getInstance().hasSecondaries()) {
					new ArrayNotifier().sync(array.getInstance().arraysCommGet());
				}
				
				listhackInterface.getInstance().save();
				
				cfg.sendFilterReloadTables();
				
				if (logging.getInstance().pminReady()) { logging.getInstance().pmin(CURRENT_CLASS_NAME, METHOD_NAME, "Custom category (" + name + ") addedd successfully.");}
				
			} else {
				
				if (logging.getInstance().perrReady()) { logging.getInstance().perr(CURRENT_CLASS_NAME, "createCustomCategory", "ERROR:Custom Category could not be created.");}
				
			}
		}
		
	}

	public final void deleteCustomCategory(final HashMap<String, String> formHash) {
				
		// -99 marks a missing or non-numeric "catIndex" field; every other parsed value goes on to
		// removal.
		final int categoryIdx = NumberUtil.parseInt(-99, formHash.get("catIndex"));
		
		if (categoryIdx != -99) {
			// No category file is written here. Sync, save and the table reload run whenever the
			// index parsed.
			listhackInterface.getInstance().removeCustomCategory(categoryIdx);
			
			if (array.getInstance().hasSecondaries()) {
				new ArrayNotifier().sync(array.getInstance().arraysCommGet());
			}
			
			listhackInterface.getInstance().save();
			
			cfg.sendFilterReloadTables();
		}
		
	}

	public final String getExcludeUrls() {
		JSONObject json = new JSONObject();

		// Reloads the store on each call, so the list reflects its current saved state.
		ExcludeUrlStore.load();

		ArrayList<String> urls = ExcludeUrlStore.getAll();
		
		try {
			if (urls.size() > 0) {
				int idx = 0;

				// The URLs are sorted and then keyed "0", "1", ... by position; an empty store
				// gives "{}".
				Collections.sort(urls);
				
				for (final java.util.Iterator iter = urls.iterator(); iter.hasNext();) {
					final String url = (String) iter.next();
					json.put("" + idx, url);
					idx = idx + 1;
				}
			}
		} catch(JSONException e) {
			if (logging.getInstance().perrReady()) { 
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getExcludeUrls", "ERROR:Error getting exclude URLS::" + e);
			}
		}

		return json.toString();
	}

	public final void setExcludeUrls(final HashMap<String, String> formHash) 
	{
		try {
			ArrayList<String> urls = new ArrayList<String>();
			
			final String excludeUrls = formHash.get("urls");
			Vector<String> items = null;
			// Splits the "urls" field on CRLF; a list pasted with bare LF line endings stays a
			// single item.
			items = new Vector<String>(StringUtil.splitList(excludeUrls, "\r\n"));
			
			if (items != null) 
			{
				for (int i = 0; i < items.size(); i++) 
				{
					String url = (String) items.elementAt(i);
					// Add the URL if it is not null, not blank and not already in the list
					if ( (url != null) && (url.trim().equals("") == false) && (urls.contains(url) == false) )
					{
						urls.add(url);
					}
				}
			}
			
			// Hands the whole list to ExcludeUrlStore.save; a failure there is only logged.
			if (ExcludeUrlStore.save(urls) == false) 
			{
				if (logging.getInstance().perrReady()) { 
					logging.getInstance().perr(CURRENT_CLASS_NAME, "setExcludeUrls", "ERROR:unable to save exclude urls");
				}
			}
			
		} catch (Exception e) 
		{
			if (logging.getInstance().perrReady()) { 
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setExcludeUrls", e);
			}
		}
	}

}
