package app.sound;

import k.a.service.Lifecycle;
import k.a.service.ServiceRegistry;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap2;
import app.platform.AppInitializer;
import app.ui.Policy;

public class NotificationSound
  implements Playable
{
  public String name;
  public boolean enabled;
  private Lifecycle player;
  public String soundFile;
  public String title;
  private String currentName;
  public boolean vibrate;
  public int id;
  public SoundOptions soundNames;

  /**
   * When categories is given, id is the list position this sound takes, so ids follow creation
   * order.
   */
  public NotificationSound(ObjectList categories, String qualifier, String title,
      boolean enabled, SoundOptions soundNames, boolean vibrate)
  {
    this.name = qualifier;
    this.title = title;
    this.enabled = enabled;
    this.soundNames = soundNames;
    // Resolved from the device language once here; a later language change has no effect until
    // loadSettings or a new instance.
    this.soundFile = soundNames.getSelectedName();
    this.vibrate = vibrate;
	if (categories != null) {
		this.id = categories.size();
		categories.add(this);
	}
  }

  /**
   * Throws NullPointerException for a null name; play catches it and logs.
   */
  private void playSound(String paramChoice)
  {
    ServiceRegistry localAsyncCommandRunner = AppInitializer.getSettings().getClock();
    if (localAsyncCommandRunner != null)
    {
      // built-in sound names; any other name is loaded through the registry
      if (!paramChoice.equals("Keine"))
      {
        if (paramChoice.equals("Standard"))
          localAsyncCommandRunner.register(Policy.FIRST);
        else if (paramChoice.equals("Alarm"))
          localAsyncCommandRunner.register(Policy.THIRD);
        else if (paramChoice.equals("Wichtig"))
          localAsyncCommandRunner.register(Policy.SECOND);
        else
          try
          {
            // A different name releases the held player before fetching a new one; the same name
            // reuses it.
            if ((this.player != null) && (!paramChoice.equals(this.currentName)))
            {
              this.player.resume();
              this.player = null;
            }
            if (this.player == null)
            {
              this.player = localAsyncCommandRunner.findService(paramChoice);
              this.currentName = paramChoice;
            }
            if (this.player != null)
              this.player.pause();
          }
          catch (Exception localException)
          {
            Logger2.errorLine("play \"" + this + "\" E: " + localException.toString());
          }
      }
      // Vibration runs even for "Keine" and independently of whether a sound played.
      if (this.vibrate)
        localAsyncCommandRunner.clear();
    }
  }

  public void stop()
  {
    if (this.player != null)
    {
      this.player.resume();
      this.player = null;
    }
  }

  /**
   * Assumes getString never returns null here. An empty soundfile keeps the current value; a name
   * listed in soundNames is replaced by the one for the current language, so only custom names are
   * stored as given.
   */
  public void loadSettings(PropertyMap2 paramPropertyMap2)
  {
    this.enabled = (paramPropertyMap2.getInt("enabled") > 0);
    this.vibrate = (paramPropertyMap2.getInt("vibrate") > 0);
    String str = paramPropertyMap2.getString("soundfile");
    if (str.length() > 0)
      this.soundFile = (this.soundNames.isKnownName(str) ? this.soundNames.getSelectedName() : str);
  }

  @Override
  public void play()
  {
    try
    {
      if (!this.enabled)
        return;
      playSound(this.soundFile);
    }
    catch (Exception localException)
    {
      Logger2.logErrorDetail("Sound.play() fehlgeschlagen! \"" + this.soundFile + "\"", localException);
    }
  }

  /**
   * Produces "id=3;enabled=1;vibrate=0" plus ";soundfile=..." when that part is written.
   */
  public String toSettingsString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("id=");
    localStringBuffer.append(String.valueOf(this.id));
    localStringBuffer.append(";");
    localStringBuffer.append("enabled=");
    localStringBuffer.append(this.enabled ? "1" : "0");
    localStringBuffer.append(";");
    localStringBuffer.append("vibrate=");
    localStringBuffer.append(this.vibrate ? "1" : "0");
    if (!this.soundFile.equals(this.soundNames))
    {
      localStringBuffer.append(";");
      localStringBuffer.append("soundfile=");
      localStringBuffer.append(this.soundFile);
    }
    return localStringBuffer.toString();
  }
}
