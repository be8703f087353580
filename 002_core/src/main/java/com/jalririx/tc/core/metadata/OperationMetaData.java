package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.datatypes.MetaId;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Metadata for an operation<br>
 * Mostly contains values passed in to the constructor, and includes a reference to the<br>
 * {@link MetaCache} it is associated with<br>
 */
public final class OperationMetaData extends MetaItemBase {
    private MetaId id;
    private String name;
    private String fullName;
    private String displayName;
    private boolean needsApply;
	private List<ParameterMetaData> inputParameters = new ArrayList<ParameterMetaData>();  
	private List<ParameterMetaData> outputParameters = new ArrayList<ParameterMetaData>();  

	/**
	 * Attributes that are missing leave their fields null, or false for needsApply.
	 */
	OperationMetaData(Element operationElement, MetaCache metaCache, ClassMetaData classMetaData) {
		super(metaCache);
		for(Object attributeObject : operationElement.getAttributes()) {
			Attribute attribute = (Attribute)attributeObject;
			if(attribute.getName().equals("id")) {
				this.id = new MetaId(MetaCache.parseHexString(attribute.getValue()));			
			}
			else if(attribute.getName().equals("name")) {
				this.name = attribute.getValue();
				// The full name is fixed from the class full name at construction, so the class
				// name must already be set.
				this.fullName = classMetaData.getFullName() +"."+ this.name;
			}
			else if(attribute.getName().equals("displayName")) {
				this.displayName = attribute.getValue();
			}
			else if(attribute.getName().equals("needsApply")) {
				// Only the exact, case-sensitive value "true" enables needsApply.
				this.needsApply = attribute.getValue().equals("true");
			}
		}
	}

	/**
	 * Adds an input parameter to the operation metadata
	 * @param parameterMetaData input parameter
	 */
	public void addInputParameter(ParameterMetaData parameterMetaData) {
		inputParameters.add(parameterMetaData);
	}
	
	/**
	 * Adds an output parameter to the operation metadata
	 * @param parameterMetaData output parameter
	 */
	public void addOutputParameter(ParameterMetaData parameterMetaData) {
		outputParameters.add(parameterMetaData);
	}
	
	/**
	 * @return operation id
	 */
	public MetaId getId() {
		return id;
	}
	
	/**
	 * @return operation name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return full operation name [package].[plugin].[class].[operation]
	 */
	public String getFullName() {
		return fullName;
	}
	
	/**
	 * @return display name or null
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * @return true if operation needs an apply to occur before it is executed
	 */
	public boolean isNeedsApply() {
		return needsApply;
	}

	/**
	 * @return list of input parameters
	 */
	public List<ParameterMetaData> getInputParameters() {
		// Returns the live list, so changes made by callers change this operation.
		return inputParameters;
	}

	/**
	 * @return list of output parameters
	 */
	public List<ParameterMetaData> getOutputParameters() {
		return outputParameters;
	}
	
	@Override
	public String toString() {
		return fullName;
	}
}
