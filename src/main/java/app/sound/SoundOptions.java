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
  public SoundOptions(Entry[] paramArrayOfEntry)
  {
    this.entries = paramArrayOfEntry;
  }
  
  /**
   * Uses the given name for every language.
   */
  public SoundOptions(String paramString)
  {
    this.entries = new Entry[] { new Entry(NO_KEY, paramString) };
  }

  /**
   * Language lookup is case-insensitive on the input only; entry keys must already be lower case
   * to match. With no match or a null language, the first entry's name is used.
   */
  private String resolveName(String paramString)
  {
    if (paramString != null)
    {
      paramString = paramString.toLowerCase();
      for (Entry localEntry : this.entries)
        if ((localEntry.key != null) && (localEntry.key.equals(paramString)))
          return localEntry.name;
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
  public boolean isKnownName(String paramString)
  {
    if (paramString == null)
      return true;
    if (this.entries != null)
    {
      Entry[] arrayOfEntry = this.entries;
      int j = arrayOfEntry.length;
      for (int i = 0; i < j; i++)
      {
        Entry localEntry = arrayOfEntry[i];
        if ((localEntry.name != null) && (localEntry.name.equals(paramString)))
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

    public Entry(String paramString1, String paramString2)
    {
      this.key = paramString1;
      this.name = paramString2;
    }
  }
}
