/*
 * Mutable holder that pairs a Module with a URL; either field may stay null, because each
 * single-argument constructor leaves the other unset until its setter replaces it.
 */
package com.talsatra.common.tnmcore;

import java.net.URL;

public class ModuleWrapper implements MProcessing {

   private Module ModuleObject = null;
   private URL    ModuleURL    = null;

   public ModuleWrapper(URL url) { ModuleURL = url; }
   public ModuleWrapper(Module module) { ModuleObject = module; }
   public ModuleWrapper(Module module, URL url) { ModuleURL = url; ModuleObject = module; }

   public Module getModule() { return ModuleObject; }
   public void setModule(Module module) { ModuleObject = module; }
   public URL getModuleURL() { return ModuleURL; }
   public void setModuleURL(URL url) { ModuleURL = url; }

}
