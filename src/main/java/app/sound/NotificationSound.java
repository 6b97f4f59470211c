/*
 * A configurable notification sound that registers itself in a category list and plays through the
 * ServiceRegistry from the app settings. play does nothing when disabled and logs any failure.
 * playSound skips sound for "Keine" and maps three built-in names to Policy values. Any other name
 * is looked up as a service and kept in player until the name changes or stop is called. When
 * vibrate is set, playSound also calls registry.clear. loadSettings and toSettingsString read and
 * write the enabled, vibrate and soundfile values.
 */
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

  public NotificationSound(ObjectList categories, String qualifier, String title,
      boolean enabled, SoundOptions soundNames, boolean vibrate)
  {
    this.name = qualifier;
    this.title = title;
    this.enabled = enabled;
    this.soundNames = soundNames;
    this.soundFile = soundNames.getSelectedName();
    this.vibrate = vibrate;
	// id is the list size before adding, which is this entry's index in categories; with a null
	// list, id stays 0.
	if (categories != null) {
		this.id = categories.size();
		categories.add(this);
	}
  }

  private void playSound(String choice)
  {
    // Without a registry, nothing plays and clear is not called.
    ServiceRegistry registry = AppInitializer.getSettings().getClock();
    if (registry != null)
    {
      // built-in sound names; any other name is loaded through the registry
      if (!choice.equals("Keine"))
      {
        if (choice.equals("Standard"))
          registry.register(Policy.FIRST);
        else if (choice.equals("Alarm"))
          registry.register(Policy.THIRD);
        else if (choice.equals("Wichtig"))
          registry.register(Policy.SECOND);
        else
          try
          {
            // A player held for a different name is stopped through resume and dropped before the
            // new name is looked up, so at most one player is held.
            if ((this.player != null) && (!choice.equals(this.currentName)))
            {
              this.player.resume();
              this.player = null;
            }
            if (this.player == null)
            {
              this.player = registry.findService(choice);
              this.currentName = choice;
            }
            // findService may return null. In that case nothing plays, and the next call looks the
            // name up again.
            if (this.player != null)
              this.player.pause();
          }
          catch (Exception e)
          {
            Logger2.errorLine("play \"" + this + "\" E: " + e.toString());
          }
      }
      // This runs for every choice, including "Keine", as long as the registry exists.
      if (this.vibrate)
        registry.clear();
    }
  }

  /**
   * Releases the held player, so the next custom play looks the service up again.
   */
  public void stop()
  {
    if (this.player != null)
    {
      this.player.resume();
      this.player = null;
    }
  }

  public void loadSettings(PropertyMap2 props)
  {
    // A stored flag counts as set only when its integer is positive.
    this.enabled = (props.getInt("enabled") > 0);
    this.vibrate = (props.getInt("vibrate") > 0);
    String storedName = props.getString("soundfile");
    // An empty stored name keeps the current soundFile. A name matching one of the options is
    // replaced by the option for the device language, and any other name is kept as a custom
    // sound.
    if (storedName.length() > 0)
      this.soundFile = (this.soundNames.isKnownName(storedName) ? this.soundNames.getSelectedName() : storedName);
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
    catch (Exception e)
    {
      Logger2.logErrorDetail("Sound.play() fehlgeschlagen! \"" + this.soundFile + "\"", e);
    }
  }

  public String toSettingsString()
  {
    // Produces semicolon-separated key=value pairs, for example
    // id=2;enabled=1;vibrate=0;soundfile=x.
    StringBuffer sb = new StringBuffer();
    sb.append("id=");
    sb.append(String.valueOf(this.id));
    sb.append(";");
    sb.append("enabled=");
    sb.append(this.enabled ? "1" : "0");
    sb.append(";");
    sb.append("vibrate=");
    sb.append(this.vibrate ? "1" : "0");
    if (!this.soundFile.equals(this.soundNames))
    {
      sb.append(";");
      sb.append("soundfile=");
      sb.append(this.soundFile);
    }
    return sb.toString();
  }
}
