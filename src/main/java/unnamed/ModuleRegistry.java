/*
 * Supplies React module info entries in a map keyed by string.
 */
package unnamed;

import com.facebook.react.module.model.ReactModuleInfo;

import java.util.Map;

public interface ModuleRegistry {
    Map<String, ReactModuleInfo> getModules();
}
