package app.platform2;

/**
 * These values identify the Platform the Program is running on.
 */
public enum Platform {
	Android,
	iPhone,
	Web,
	Pc
}
