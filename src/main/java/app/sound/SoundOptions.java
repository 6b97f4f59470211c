package app.sound;

import device.info.DeviceInfo;

/**
 * Sound names, optionally one per language.
 */
public class SoundOptions
{
  /** Key of an entry that matches no language.
   */
  public static final String NO_KEY = null;

  /**
   * Language-dependent sound names; the first entry is the fallback.
   */
  private Entry[] entries;

  /**
   * The array must hold at least one entry, since resolveName falls back to index 0.
   */
  public SoundOptions(Entry[] entries)
  {
    this.entries = entries;
  }
  
  /**
   * Uses the given name for every language.
   */
  public SoundOptions(String name)
  {
    this.entries = new Entry[] { new Entry(NO_KEY, name) };
  }

  /**
   * Language lookup is case-insensitive on the input only; entry keys must already be lower case
   * to match. With no match or a null language, the first entry's name is used.
   */
  private String resolveName(String language)
  {
    if (language != null)
    {
      language = language.toLowerCase();
      for (Entry entry : this.entries)
        if ((entry.key != null) && (entry.key.equals(language)))
          return entry.name;
    }
    return this.entries[0].name;
  }

  public String getSelectedName()
  {
    return resolveName(DeviceInfo.instance.getLanguage());
  }

  /**
   * A null name counts as known. Returns false when entries is null, while resolveName would throw
   * in that case.
   */
  public boolean isKnownName(String name)
  {
    if (name == null)
      return true;
    if (this.entries != null)
    {
      Entry[] entryArray = this.entries;
      int count = entryArray.length;
      for (int i = 0; i < count; i++)
      {
        Entry entry = entryArray[i];
        if ((entry.name != null) && (entry.name.equals(name)))
          return true;
      }
    }
    return false;
  }

  public static class Entry
  {
    /**
     * Language code in lower case, like "it", "de", "en", "fr".
     */
    private String key;

    /**
     * Sound name for that language.
     */
    private String name;

    public Entry(String key, String name)
    {
      this.key = key;
      this.name = name;
    }
  }
}
