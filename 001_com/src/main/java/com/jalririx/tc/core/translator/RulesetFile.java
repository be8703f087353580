package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PCMUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 *
 *  Extracts smml.xml configuration file root note child nodes.
 *  (Works as a singleton means only one active instance is used
 *  by the Translator backend engine)
 */
public class RulesetFile {
	public static final String TAG_SMML = "SMML";
	public static final String TAG_MODEL = "model";
	public static final String TAG_IMPORT = "import";
	public static final String TAG_RULESET = "ruleset";
	
	/**
	 * Model name to that model's Map of ruleset name to Ruleset. An entry stays cached once its
	 * model is parsed.
	 */
	private Map mapRulesetCollection = new HashMap();
	// File name to the root node of a file whose models are being added.
	private Map mapRootsInProgress = new HashMap();
	static protected RulesetFile singleton = null;
	static final String filename = "smml.xml";

	
	private RulesetFile(String moduleName) throws TRANSException {
		}
	
	
	// Map of models, each a Map of its Rulesets.
	// { String => Map {String => Ruleset}}, { String => <modelName> => Imported Ruleset Collection <rulesetName> => Ruleset }
	private void addModel(XNode xnModel) throws TRANSException {
		String sModelName = xnModel.getAttrValue("name");
		Map mapRuleset = new HashMap();
		// Registered before imports are resolved, so an import of this same model finds the entry
		// and does not parse the file again.
		mapRulesetCollection.put(sModelName, mapRuleset);
		
		// add rulesets that were imported from another model
		List lstRulesets = xnModel.getChildrenByTagName(TAG_IMPORT);
		for (int i = 0; i < lstRulesets.size(); i++) {
			addRulesetsFromImportTag(mapRuleset, (XNode)lstRulesets.get(i));
			}
		
		// add the current model's (non-imported) own ruleset collection into the specified model
		lstRulesets = xnModel.getChildrenByTagName(TAG_RULESET);
		// Own rulesets are added after imported ones, so an own ruleset replaces an imported one
		// with the same name.
		for (int i = 0; i < lstRulesets.size(); i++) {
			Ruleset r = (Ruleset)lstRulesets.get(i);
			mapRuleset.put(r.getName(), r);
			}
		}
	
	
	/**
	 * Parses on first request. Returns null if no parsed file defines the model.
	 */
	public Map getRulesetCollection(String modelname) throws TRANSException {
		if ((Map)mapRulesetCollection.get(modelname) == null)
			parseFileForModel(modelname);
		return (Map)mapRulesetCollection.get(modelname); 
		}
	
	
	/**
	 * Created on first call and reused afterwards.
	 */
	public static RulesetFile singleton() throws TRANSException {
		if (singleton == null)
			singleton = new RulesetFile(filename);
		return singleton;
		}
	
	
	/**
	 * Returns null when the model is loaded but has no ruleset of that name.
	 */
	public static Ruleset getRuleset(String sModel, String sRuleset) throws TRANSException {
		Map mapRuleset = RulesetFile.singleton().getRulesetCollection(sModel);
		return mapRuleset == null ? null : (Ruleset)mapRuleset.get(sRuleset);
		}
	
	
	/**
	 * Expects the model to be loaded already; addRulesetsFromImportTag parses it first.
	 */
	private Ruleset getRulesetHelper(String sModel, String sRuleset) throws TRANSException {
		Map mapRuleset = (Map)mapRulesetCollection.get(sModel);
		return mapRuleset == null ? null : (Ruleset)mapRuleset.get(sRuleset);
		}
	
	
	// Note: this helper method will create a new list of names and return it.
	private List getListOfRulesetNames(String sModel) throws TRANSException {
		List lstNames = new LinkedList();
		Map mapRuleset = (Map)mapRulesetCollection.get(sModel);
		if (mapRuleset != null)
			lstNames.addAll(mapRuleset.keySet());
		return lstNames;
	}
	

	/**
	 * Names listed in importedRule tags limit the import. Without them, every ruleset of the model
	 * is taken. excludedRule names are then removed, and names not found are logged and skipped.
	 */
	private void addRulesetsFromImportTag(Map map, XNode xnImportTag) throws TRANSException {
		List lstRuleset = new LinkedList();
		String sModel = xnImportTag.getAttrValue("model");
		if ((Map)mapRulesetCollection.get(sModel) == null)
			parseFileForModel(sModel);
		// Without importedRule tags, all rulesets of the imported model are taken
		List lstXnImportedRules = xnImportTag.getChildrenByTagName("importedRule");
		// Example: model A holds r1, r2 and r3. An import of A with no importedRule tags and
		// excludedRule r2 adds r1 and r3.
		if (lstXnImportedRules.size() != 0)
			for(int i =0; i < lstXnImportedRules.size(); i++)
				lstRuleset.add(((XNode)lstXnImportedRules.get(i)).getAttrValue("name"));
		else
			lstRuleset.addAll(getListOfRulesetNames(sModel));
	
		// Here we exclude the requested rules from the import
		List lstXnExcludedRules = xnImportTag.getChildrenByTagName("excludedRule");
		for(int i =0; i < lstXnExcludedRules.size(); i++) {
			String sRuleName = ((XNode)lstXnExcludedRules.get(i)).getAttrValue("name");
			// remove drops only the first occurrence of a name listed twice.
			if (lstRuleset.remove(sRuleName) == false)
				Utility.debug("WARNING! Couldn't find the specified excluded rle='" + sRuleName + "' in the list of imported rules.");
			}
		
		for (int i = 0; i < lstRuleset.size(); i++) {
			String sRuleName = (String)lstRuleset.get(i);
			Ruleset rs = getRulesetHelper(sModel, sRuleName);
			if (rs == null)
				Utility.debug("WARNING! Couldn't find the specified imported rule='" + sRuleName + "' in the imported model='" + sModel + "'.");
			else
				map.put(sRuleName, rs);
			}
		}

	
	/**
	 * Uses the card model's own file, or smml.xml if it has none. Every model found in every
	 * matched file is added, not only the requested one.
	 */
	private void parseFileForModel(String modelname) throws TRANSException {
		// determine the correct file
		String ruleSetFile = Utility.getFileNameForCardModel(modelname);
		if (ruleSetFile == null)
			ruleSetFile = RulesetFile.filename;
		
		// Several locations may match. They are parsed in order, and a later model with the same
		// name replaces the earlier map.
		List xmlFiles = PCMUtility.getURLStrings(ruleSetFile);  
		Iterator it = xmlFiles.iterator();
		String xmlFile = null;
		while (it.hasNext()) {
			xmlFile = (String)it.next();
			XNode rootInProgress = (XNode)mapRootsInProgress.get(xmlFile);
			if (rootInProgress != null) {
				// The file is already being parsed further up the call chain: add only the requested model
				Iterator models = rootInProgress.getChildIteratorByTagName(RulesetFile.TAG_MODEL);
				while (models.hasNext()) {
					XNode xnModel = (XNode)models.next();
					if (modelname != null && modelname.equals(xnModel.getAttrValue("name")) && mapRulesetCollection.get(modelname) == null)
						addModel(xnModel);
					}
				continue;
				}
			XDOMParser theParser = new XDOMParser();
			theParser.setPackage("com.jalririx.tc.core.translator");
			Log.write("Parsing ruleset file " + xmlFile, "level=message");
			theParser.parse(xmlFile);
			XNode root = theParser.getRoot();
			mapRootsInProgress.put(xmlFile, root);
			try {
				Iterator models = root.getChildIteratorByTagName(RulesetFile.TAG_MODEL);
				while (models.hasNext())
					addModel((XNode)models.next());
			} finally {
				mapRootsInProgress.remove(xmlFile);
				}
			}
		}
	}
