/*
 * Adds a Tools/Refresh menu item with the R key. The item refreshes the builder module whose name
 * is stored under the register "CurrentBuilderName"; check only writes a debug message.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.Scotty;

import java.awt.event.KeyEvent;

public class ToolModule extends ScottyModule
{

public void initialize(Scotty sc, String[] arg)
{
        super.initialize(sc,arg);                        
        sc.registerMenuItem("Scotty.Menu.Tools\nScotty.Menu.Tools.Refresh",true,KeyEvent.VK_R,this,
                                                      getCommandHandler("refreshBuilder"),-1);
}


public void check()
{
        Tools.printDebug(this,"check");        
}


public void refreshBuilder()
{
        String bname=(String)scotty.getScottyRegister("CurrentBuilderName");
        // Without a registered builder name, only an error is printed.
        if (bname==null) 
        {
                Tools.printError(null,"No builder registered");
                return;
        }
        // The named module must be a BuilderModule.
        BuilderModule bm=(BuilderModule)scotty.getModule(bname);
        bm.refreshBuilder();
}

}
