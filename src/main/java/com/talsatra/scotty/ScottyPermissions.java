/*
 * Holds access rights for one owner: read and change flags, name-keyed tables of user and group
 * entries, and a default for each kind. Lookups return the table entry for a name or fall back to
 * the matching default. Each entry and each default is itself a ScottyPermissions.
 */
package com.talsatra.scotty;

import java.io.Serializable;
import java.util.Hashtable;

public class ScottyPermissions
    implements Serializable
{
    static final long serialVersionUID = 7322674206577332560L;
    protected String owner;
    protected boolean canRead = true, canChange = true;
    protected ScottyPermissions defaultUserPermissions;
    protected ScottyPermissions defaultGroupPermissions;
    protected Hashtable usersPermisisons = new Hashtable(10);
    protected Hashtable groupsPermisisons = new Hashtable(10);

    public ScottyPermissions(String owner)
    {
	this.owner = owner.intern();
	// Defaults come from the five-argument constructor, which sets no defaults of its own, so
	// nesting stops after one level.
	defaultUserPermissions = new ScottyPermissions("-", true, true, null, null);
	defaultGroupPermissions = new ScottyPermissions("-", true, true, null, null);
    }

    public ScottyPermissions(String owner, boolean canread, boolean canchange)
    {
	this(owner);
	canRead = canread;
	canChange = canchange;
    }

    /**
     * Takes the change flag before the read flag, unlike the three-argument constructor.
     */
    public ScottyPermissions(String owner, boolean canchange, boolean canread, Hashtable users, Hashtable groups)
    {
	this.owner = owner.intern();
	canRead = canread;
	canChange = canchange;
	setUsersPermissions(users);
	setGroupsPermissions(groups);
    }

    public void setUsersPermissions(Hashtable userpermisisons)
    {
	// A non-null table is kept as given, so the caller's later changes show here; null instead
	// empties the current table.
	if(userpermisisons != null)
	    usersPermisisons = userpermisisons;
	else
	    usersPermisisons.clear();
    }

    public Hashtable getUserssPermissions()
    {
	return usersPermisisons;
    }

    public void setGroupsPermissions(Hashtable grouppermisisons)
    {
	if(grouppermisisons != null)
	    groupsPermisisons = grouppermisisons;
	else
	    groupsPermisisons.clear();
    }

    public Hashtable getGroupsPermissions()
    {
	return groupsPermisisons;
    }

    public void setUserPermissions(String user, ScottyPermissions permissions)
    {
	usersPermisisons.put(user.intern(), permissions);
    }

    public ScottyPermissions getUserssPermissions(String user)
    {
	ScottyPermissions sp = null;
	// A null name (Hashtable rejects null keys) or a stored value of another type throws here and
	// counts as not found.
	try { sp = (ScottyPermissions)usersPermisisons.get(user); } catch(Exception e) { }
	if(sp == null)
	    return defaultUserPermissions;
	return sp;
    }

    public void setDefaultUserPermissions(ScottyPermissions permissions)
    {
	// Null is ignored, so a default can be replaced but not removed.
	if(permissions != null)
	    defaultUserPermissions = permissions;
    }

    public ScottyPermissions getDefaultUserPermissions()
    {
	return defaultUserPermissions;
    }

    public void setGroupPermissions(String group, ScottyPermissions permissions)
    {
	groupsPermisisons.put(group.intern(), permissions);
    }

    public ScottyPermissions getGroupssPermissions(String group)
    {
	ScottyPermissions sp = null;
	try { sp = (ScottyPermissions)groupsPermisisons.get(group); } catch(Exception e) { }
	if(sp == null)
	    return defaultGroupPermissions;
	return sp;
    }

    public void setDefaultGroupPermissions(ScottyPermissions permissions)
    {
	if(permissions != null)
	    defaultGroupPermissions = permissions;
    }

    public ScottyPermissions getDefaultGroupPermissions()
    {
	return defaultGroupPermissions;
    }
}
