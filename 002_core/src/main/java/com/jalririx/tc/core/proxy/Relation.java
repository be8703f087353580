/*
 * Value object pairing a relation ID with the role, Source or Target, that an object plays in it.
 * It serves as the key type of relation maps. equals and hashCode compare both fields and tolerate
 * nulls, so two instances with the same ID and role are interchangeable keys.
 */
package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.datatypes.MetaId;

/**
 * A relation contains a relation ID and 
 * a relation role.
 */
public class Relation
{
	public static Relation source(MetaId relationId)
	{
		return new Relation(relationId, RelationRole.Source);
	}

	public static Relation target(MetaId relationId)
	{
		return new Relation(relationId, RelationRole.Target);
	}
	
	private MetaId       relationId;
	private RelationRole relationRole;

	public MetaId getRelationId()
	{
		return relationId;
	}

	public RelationRole getRelationRole()
	{
		return relationRole;
	}

	public Relation(MetaId relationId, RelationRole role)
	{
		super();
		this.relationId = relationId;
		this.relationRole = role;
	}

	@Override
	public String toString()
	{
		return String.format("Relation [relationId=%s, relationRole=%s]",
				relationId,
				relationRole);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// With an ID hash of 5 and a role hash of 7, the result is 31 * (31 + 5) + 7 = 1123.
		result = prime * result
				+ ((relationId == null) ? 0 : relationId.hashCode());
		result = prime * result
				+ ((relationRole == null) ? 0 : relationRole.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means an instance of a subclass never equals a plain Relation.
		if (getClass() != obj.getClass())
			return false;
		Relation other = (Relation) obj;
		if (relationId == null)
		{
			if (other.relationId != null)
				return false;
		}
		else if (!relationId.equals(other.relationId))
			return false;
		if (relationRole == null)
		{
			if (other.relationRole != null)
				return false;
		}
		else if (!relationRole.equals(other.relationRole))
			return false;
		return true;
	}
}
