package com.telsazo.GlobeMall.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads config.yml from the plugin's data folder into a new settings object, one public field per key of the
 * same name.
 */
public class ConfigurationLoader {

	/**
	 * With saveDefault, a missing config.yml is first copied from the jar. A number given for a String field is
	 * taken as its text.
	 */
	public static <T> T loadYamlConfiguration(JavaPlugin plugin, Class<T> type, boolean saveDefault) {
		File file = new File(plugin.getDataFolder(), "config.yml");
		try {
			if (saveDefault && !file.exists()) {
				// Parent folders are created so the copy can write into a fresh data folder.
				file.getParentFile().mkdirs();
				try (InputStream in = plugin.getResource("config.yml")) {
					// This runs only when the file is missing. Files.copy fails if the target
					// already exists.
					Files.copy(in, file.toPath());
				}
			}
			Map<String, Object> values;
			try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
				values = new Yaml().load(reader);
			}
			T settings = type.getDeclaredConstructor().newInstance();
			// getFields covers public fields only, inherited ones included. Static fields are
			// skipped.
			for (Field field : type.getFields()) {
				Object value = values.get(field.getName());
				// A key that is absent, or null in the YAML, keeps the value set by the no-arg
				// constructor.
				if (Modifier.isStatic(field.getModifiers()) || value == null) {
					continue;
				}
				field.set(settings, field.getType() == String.class ? String.valueOf(value) : value);
			}
			return settings;
		} catch (IOException | ReflectiveOperationException e) {
			// IO and reflection failures become an unchecked exception naming the file.
			throw new IllegalStateException("无法读取配置文件 " + file, e);
		}
	}
}
