/* Stand-in for PermissionsEx's PermissionUser: a user's permissions, online or not, from the server's grants. */
package ru.tehkode.permissions;

import org.bukkit.Bukkit;

public class PermissionUser {
    private final String name;

    public PermissionUser(String name) {
        this.name = name;
    }

    public boolean has(String permission) {
        return Bukkit.getServer().hasGrant(name, permission);
    }
}
