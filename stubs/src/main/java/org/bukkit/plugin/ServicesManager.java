/* Stand-in for Bukkit's ServicesManager (Minecraft 1.12): services such as Vault's Economy, by type. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * A second provider of one type replaces the first; Bukkit keeps both and picks by
     * ServicePriority.
     */
    public <T> void register(Class<T> service, T provider) {
        services.put(service, provider);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }
}
