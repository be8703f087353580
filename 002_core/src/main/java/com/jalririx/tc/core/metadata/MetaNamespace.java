package com.jalririx.tc.core.metadata;

/**
 * Class containing fully qualified class name<br>
 * Fully qualified names consist of [package].[plugin].[class].[item]<p>
 * 
 * This type is used extensively in internal APIs, and goal is to prevent
 * string { } { } constructions all over the place in client code<br>
 */
public class MetaNamespace {
	String packageName;
	String pluginName;
	String className;
	String itemName;

	/**
	 * @return package name
	 */
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * @return plugin name
	 */
	public String getPluginName() {
		return pluginName;
	}
	
	/**
	 * @return full plugin name (package.plugin)
	 */
	public String getPluginFullName() {
		return String.format("%s.%s", packageName, pluginName);
	}
	
	/**
	 * @return class name
	 */
	public String getClassName() {
		return className;
	}
	
	/**
	 * @return item name
	 */
	public String getItemName() {
		return itemName;
	}
	
	@Override
	/**
	 * @return item name formatted as [package].[plugin].[class].[item]
	 */
	public String toString() {
		// With no item name the result has three parts, for example "base.framework.Project".
		if (itemName == null || itemName.equals(""))
			return String.format("%s.%s.%s", packageName, pluginName, className);
		return String.format("%s.%s.%s.%s", packageName, pluginName, className, itemName);
	}
	
	/**
	 * Constructs a MetaNamespace instance from a full or relative name
	 * @param name full or relative name
	 * @param defaultPluginMetaData implicit plugin metadata
	 * @return instance
	 */
	public static MetaNamespace fromClassName(String name, PluginMetaData defaultPluginMetaData) {
		// A name with no dots has length 1, so an empty name is treated as a class name with an
		// empty string as the class part.
		String[] items = name.split("\\.");
		switch (items.length) {
		// Takes the package and plugin from the default plugin.
		case 1:
			//just class name
			return new MetaNamespace(defaultPluginMetaData.getPluginPackage(), defaultPluginMetaData.getName(), items[0], "");
			
		// A plugin other than the default resolves only if it is framework or core. Any other
		// plugin name must be given with its package.
		case 2:
			//plugin.class
			if(items[0].equals(defaultPluginMetaData.getName())) {
				return new MetaNamespace(defaultPluginMetaData.getPluginPackage(), items[0], items[1], "");
			}
			//framework and core plugins are placed in the base package
			else if(items[0].equals("framework")) {
				return new MetaNamespace("base", items[0], items[1], "");				
			}
			else if(items[0].equals("core")) {
				return new MetaNamespace("base", items[0], items[1], "");				
			}
			else
			throw new IllegalArgumentException("Can't determine namespace for "+name);
		case 3:
			//package.plugin.class
			return new MetaNamespace(items[0], items[1], items[2], "");
		}
		
		// Reached for names with four or more dotted parts.
		throw new IllegalArgumentException("Can't determine namespace for "+name);
	}
	
	/**
	 * Constructs a MetaNamespace instance from a full class name
	 * @param fullName full name
	 * @return instance
	 */
	public static MetaNamespace fromFullClassName(String fullName) {
		String[] items = fullName.split("\\.");
		//package.plugin.class
		assert items.length == 3;
		return new MetaNamespace(items[0], items[1], items[2], "");
	}
	
	/**
	 * Constructs a MetaNamespace instance from a full item name
	 * @param fullName full name
	 * @return instance
	 */
	public static MetaNamespace fromFullItemName(String fullName) {
		String[] items = fullName.split("\\.");
		assert items.length == 4;
		return new MetaNamespace(items[0], items[1], items[2], items[3]);
	}
	
	/**
	 * Constructs a MetaNamespace instance from a full or relative class name
	 * @param relativeName full or relative name
	 * @param namespace base namespace
	 * @return instance
	 */
	public static MetaNamespace fromRelativeClassName(String relativeName, MetaNamespace namespace) {
		String[] items = relativeName.split("\\.");
		switch (items.length) {
		case 1:
			//just class name
			return new MetaNamespace(namespace.getPackageName(), namespace.getPluginName(), items[0], "");
		case 2:
			//plugin.class
			return new MetaNamespace(namespace.getPackageName(), items[0], items[1], "");
		case 3:
			//package.plugin.class
			return new MetaNamespace(items[0], items[1], items[2], "");
		}
		
		throw new IllegalArgumentException("Can't determine namespace for "+relativeName);
	}
	
	/**
	 * Constructs a MetaNamespace instance from a full or relative item name
	 * @param relativeName full or relative name
	 * @param namespace base namespace
	 * @return instance
	 */
	public static MetaNamespace fromRelativeItemName(String relativeName, MetaNamespace namespace) {
		String[] items = relativeName.split("\\.");
		switch (items.length) {
		case 1:
			//just item name
			return new MetaNamespace(namespace.getPackageName(), namespace.getPluginName(), namespace.getClassName(), items[0]);
		case 2:
			//class.item
			return new MetaNamespace(namespace.getPackageName(), namespace.getPluginName(), items[0], items[1]);
		case 3:
			//plugin.class.item
			return new MetaNamespace(namespace.getPackageName(), items[0], items[1], items[2]);
		case 4:
			//package.plugin.class.item
			return new MetaNamespace(items[0], items[1], items[2], items[3]);
		}
		
		throw new IllegalArgumentException("Can't determine namespace for "+relativeName);
	}
	
	private MetaNamespace(String packageName, String pluginName, String className, String itemName) {
		// Only the package is lowercased, so "Base" becomes "base", while plugin, class and item
		// names keep their case.
		this.packageName = packageName.toLowerCase();
		this.pluginName = pluginName;
		this.className = className;
		this.itemName = itemName;
	}
}
