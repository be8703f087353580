package com.jalririx.tc.core.pcm;

/**
 * The card capability data: relation limits and property limits per card type.
 * (Skeleton for the build; filled in by the schema work.)
 */
public class CardCapabilityFile
{
    private static CardCapabilityFile singleton = null;

    public static synchronized CardCapabilityFile singleton() throws Exception
    {
        if (singleton == null)
            singleton = new CardCapabilityFile();
        return singleton;
    }

    public int getRelationInfoMaxLimit(String parent, String child, String cardType,
                                       String parentSchema, String childSchema)
    {
        return -1;
    }

    public int getRelationInfoMinLimit(String parent, String child, String cardType,
                                       String parentSchema, String childSchema)
    {
        return -1;
    }

    public PropertyContainer getLimits(String cardType, String tabName, String propName)
    {
        return null;
    }

    public PropertyContainer getRelationInfo(String parentCardType, String parentTabName,
                                             String childCardType, String childTabName, String propName)
    {
        return null;
    }

    public PropertyContainer getRelationInfo(String parentType, String childType, String cardType)
    {
        return null;
    }

    public PropertyContainer buildDefaultTree(String schemaName, String rootType, int count)
    {
        return null;
    }

    public PropertyContainer buildDefaultTreeFromRoot(String schemaName, int count)
    {
        return null;
    }
}
