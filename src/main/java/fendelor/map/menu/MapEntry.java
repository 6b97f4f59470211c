package fendelor.map.menu;

import app.util.ObjectList;

import shared.onyx.lang.StringTable;

import fendelor.map.descriptor.MapDescriptor2;

public class MapEntry
{
  /**
   * Ids come from allocateId, which increments first, so the first id handed out is 1001.
   */
  private static int nextId = 1000;
  
  public int index = -1;
  public ObjectList<MapEntry> children = new ObjectList<MapEntry>();
  public String title;
  public MapDescriptor2 card;
    
  /**
   * For entries backed by a map descriptor
   */
  MapEntry(MapDescriptor2 gi,int index){
    this.index=index;
    this.card = gi;
    this.title=gi.getDisplayNickname(true);
  }

  /**
   * For artificial group entries
   */
  MapEntry(String title, int index){
    this.index=index;
    this.title=title;
  }
  
  /**
   * Each call returns a new value: 1001, then 1002, and so on.
   */
  protected static int allocateId(){
    nextId++;
    return nextId;
  }

  /**
   * Get the card title, or the group caption if no card is attached
   */
  public String getTitle(){
    if(card==null){
      return StringTable.mapGroup;
    } else {
      return card.getAlternateName(true);
    }
  }

  /**
   * Get a display label for the map card
   */
  public String getLabel(){
    if(card==null){
      return title;
    } else {
      return card.getDisplayNickname(true);
    }
  }
  
  /**
   * True if this entry or any descendant at any depth has an available card. A card that is
   * present but not available does not count.
   */
  public boolean hasAnyCard(){
    if(card!=null){
      if(!card.isHidden())
        return true;
    }
    if(children!=null){
      for(MapEntry entry: children){
        if(entry.hasAnyCard())
          return true;
      }
    }
    return false;
  }
  
  /**
   * A group entry with no card counts as empty only while it has no children.
   */
  public boolean isEmpty(){
    return (card==null)&&(children.size()==0);
  }

  /**
   * Get an action that is to be attached to this map entry
   */
  public Runnable getAction(){
    return null;
  }
  
  /**
   * If this entry has no map card attached, there can be an icon
   */
  public String getIconName(){
    return null;
  }

  public boolean isActionable(){
    return false;
  }
  
  /**
   * Title with a leading "Ö" replaced by "O"
   */
  @Override
  public String toString(){
    if(title.startsWith("\u00d6")){
      return "O"+title.substring(1);
    }
    return title;
  }

}
