/*
 * Looks up enum constants through getEnumConstants, either by display text or by identity, and
 * renders them as text.
 */
package app.enums;

/**
 * Utilities to look up enum values and their names.
 */
public class EnumUtil
{
    public static Object findEnumByName(Class enumClass, String value)
        throws Exception
    {
        Object[] values = enumClass.getEnumConstants();

        for (int i = 0; i < values.length; i++)
        {
            // Compares toString() output, so an enum that overrides toString must be looked up by
            // that text, not by its declared name.
            if (values[i].toString().equals(value))
            {
                return values[i];
            }
        }

        throw new Exception("Unknown enum value \"" + value + "\" " + "in enum " + "\"" + enumClass.getName());
    }

    public static int enumOrdinal(Class enumClass, Object enumValue)
        throws Exception
    {
        Object[] enums = enumClass.getEnumConstants();

        for (int i = 0; i < enums.length; i++)
        {
            // Compares by identity; the returned index is the position in declaration order, which
            // equals ordinal().
            if (enums[i] == enumValue)
            {
                return i;
            }
        }

        throw new Exception("toInt(" + "\"" + enumClass.getName() + "\"" + ", \"" + enumValue + "\") - " + "Uknown value!");
    }

    public static String enumToString(Class enumClass, Object enumValue)
    {
        return enumValue.toString();
    }
}
