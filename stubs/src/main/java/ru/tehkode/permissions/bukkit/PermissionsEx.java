/* Stand-in for PermissionsEx's entry point: users by name. */
package ru.tehkode.permissions.bukkit;

import ru.tehkode.permissions.PermissionUser;

public final class PermissionsEx {
    private PermissionsEx() {
    }

    public static PermissionUser getUser(String name) {
        return new PermissionUser(name);
    }
}
