/*
 * Menu entry whose action, when run, gets a URL for its endpoint key from the ServiceUrls
 * singleton and passes it to Alerts.openUrl; the entry serves as its own Runnable.
 */
package fendelor.map.menu;

import app.archive.ServiceUrls;

import app.ui2.Alerts;

public class ActionEntry extends MapEntry implements Runnable
{
  private ServiceUrls.Endpoint key;
  private String label;

  ActionEntry(String title, ServiceUrls.Endpoint key, String label)
  {
    super(title,MapEntry.allocateId());
    this.key=key;
    this.label=label;
  }

  /**
   * Returns the label, not the title given to the base constructor.
   */
  @Override
  public String getTitle(){
    return label;
  }

  public String localize(){
    return ServiceUrls.getInstance().buildUrl(key);
  }

  protected void launch(String url)
  {
    Alerts.openUrl(url);
  }

  @Override
  public void run()
  {
    launch(localize());
  }
  
  @Override
  public Runnable getAction(){
    return this;
  }
  
  @Override
  public String getIconName(){
    return "map_add.svg";
  }

  @Override
  public boolean isEmpty()
  {
    return false;
  }

  @Override
  public boolean isActionable()
  {
    return true;
  }
}
