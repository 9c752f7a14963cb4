/*
 * Base for Scotty modules: initialize registers the module with Scotty and keeps the Scotty
 * reference, and two reflection helpers find public handler methods by name on the actual
 * subclass. Hooks such as scottyRegisterUpdated, finalizeModule and the save-key methods do
 * nothing or return null here, for subclasses to override.
 */
package com.talsatra.scotty.modules;

import com.talsatra.scotty.Scotty;

import java.lang.reflect.Method;

public class ScottyModule
{
protected Scotty    scotty=null;
protected String    moduleName=null;
protected String    packagePath=null;

public static final int SM_NEXT=-1;
public static final int SM_LAST=-2;


public ScottyModule()
{
        moduleName=getClass().getName();
}

public String getPackagePath()
{
        return packagePath;
}

public void setPackagePath(String path)
{
        packagePath=path;
}

/**
 * Returns null instead of throwing when the runtime class has no public no-argument method of that
 * name.
 */
protected Method getCommandHandler(String name)
{
        Method m=null;
        try
        {
                Class[]     cl={};
                m=this.getClass().getMethod(name,cl);                
        }
        catch (Exception e) { }
        return m;        
}

/**
 * Same lookup for a method taking a single boolean parameter.
 */
protected Method getStateCommandHandler(String name)
{
        Method m=null;
        try
        {
                Class[]     cl={java.lang.Boolean.TYPE};
                m=this.getClass().getMethod(name,cl);                
        }
        catch (Exception e) { }
        return m;        
}


public void scottyRegisterUpdated(String reg) {}


public void initialize(Scotty sc, String[] arg)
{
        // arg[0], when present, replaces the class-name default for moduleName.
        if (arg.length>0) moduleName=arg[0];
        // registerModule runs before this.scotty is assigned, so scotty is still null during
        // registration.
        sc.registerModule(this);
        scotty=sc;
}

public void finalizeModule() {}

public String getName()
{
        return moduleName;
}

public String[] getKeysToSave()
{
        return null;
}

public String[] getKeysToSaveAlways()
{
        return null;
}

}
