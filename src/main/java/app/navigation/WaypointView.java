/*
 * Shows a Poi's details as rows of a dialog and, when the Poi is not yet loaded, lets the user
 * edit its description, category, coordinates, navigation target and attached image.
 * collectWaypoint then writes those values back into the same Poi. The constructor fixes the mode
 * from isLoaded(), and buildWaypointView adds the rows in a fixed order, recording in menuIndex
 * where the image row goes. An image is loaded by a background Task whose completion calls
 * updateRouteMenu. That method inserts, replaces or removes the image row at menuIndex and
 * rebuilds the file-menu row just before it.
 */
package app.navigation;

import k.a.service.BaseServiceManager;
import app.core.PropertyManager;
import app.geo.Coordinate;
import app.location2.CoordinateField;
import app.nav.NavNode;
import app.nav.turn.TurnIcons;
import app.nav.poi.NavTargetForm;
import app.poi.Location2;
import app.poi.NamedPoiVisitor;
import app.poi.Poi;
import app.poi.model.PoiCategoryRegistry;
import k.a.service.TokenCallback;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.ui.ListScreen;
import app.ui.ProgressToast;
import app.ui.ScreenListener;
import app.ui.TextButton;
import app.ui.TextInputItem;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.ObjectList;
import shared.onyx.microedition.lcdui.WeightedItem;
import fendelor.apps.common.AppContext;

public abstract class WaypointView
extends ActionDialog implements ActionListener
{
	/**
	 * Back is added to every view; select is added only when the Poi is not loaded.
	 */
	public static final ActionLabel backCommand= new ActionLabel(StringTable.back, 2, 0);
	public static final ActionLabel selectCommand= new ActionLabel(StringTable.ok, 4, 1);

	/**
	 * Holds the last image returned by the service delegate's createRequest; updateRouteMenu reads
	 * it and clears it when the path is null or empty.
	 */
	private BitmapImage route;
	/**
	 * Holds the position of the image row; buildWaypointView overwrites the default 3, and the
	 * file-menu row, when present, sits at menuIndex-1.
	 */
	private int menuIndex= 3;
	/**
	 * Takes the mode flag during the build; while it is true, createActionMenu returns without
	 * adding or replacing anything.
	 */
	private boolean readOnly= false;
	private CoordinateField coordinateLayer;
	private NavTargetForm navInfoLayer;
	private ObjectList modeChoice= null;
	/**
	 * Records whether the image row is currently in the list, which decides between insert,
	 * replace and remove in updateRouteMenu.
	 */
	private boolean routeShown= false;
	private int zoomLevel;
	String mediaPath;
	/**
	 * Holds the current image path; the file actions and the clear button set it, and
	 * collectWaypoint stores it on the Poi.
	 */
	String filePath= null;
	Poi waypoint= null;
	TextInputItem progressGauge;	


	public WaypointView(String title, Poi theWaypoint)
	{
		super(title);
		// A loaded Poi opens read-only: no select command, unhighlighted fields, no file menu, and
		// disabled coordinate and target fields.
		boolean showMode= theWaypoint.isLoaded();
		try{
		 // If reading the media setting fails, mediaPath stays null, and that null is then passed
		 // to both file actions.
		 mediaPath= AppContext.getApp().getSetting("media");
		}
		catch(Exception e)
		{
			e.getMessage();
		}
		this.addCommand(backCommand);

		if(showMode==false)
		{
			this.addCommand(selectCommand);
		}

		this.setCommandListener(this);
		this.setTicker(null);
		waypoint= theWaypoint;
		// This value is passed with every image path to createRequest.
		this.zoomLevel= getFocusWidth();
		buildWaypointView(showMode);
	}




	
	private ActionWidget createOpenFileItem(){
		 return new ActionWidget(StringTable.picture, StringTable.camera)
				{	
					@Override
					protected void onAction(){
				// Hands the delegate's disconnect call a callback and mediaPath. A non-null path
				// from the callback becomes filePath and is loaded at once, while a null path
				// changes nothing.
				try
					{BaseServiceManager.getInstance().getServiceDelegate().disconnect
					  (new TokenCallback()
					    {         @Override
					              public void onToken(String fullpath){
						   if(fullpath!=null)
						    {
						      filePath= fullpath;
						      loadRoute(filePath, zoomLevel);
						    }
					    }
					   }	      
					  , mediaPath);
				     }
				   catch(Exception e){
					    Logger2.write("(1)file nicht da:" + e);}										
				 }
					};
				}



	 private ActionWidget createClearItem(){
		  return new ActionWidget(" ",  "x")
					{	
						@Override
						protected void onAction()
						{filePath= "";
					      loadRoute(filePath, zoomLevel);
						}										
					}
		  	;
				}



	private ActionWidget createPickFileItem(){
		 return new ActionWidget(" ",  StringTable.gallery)
				{	
					@Override
					protected void onAction()
					{try
						   {BaseServiceManager.getInstance().getServiceDelegate().connect
						   (new TokenCallback()
						   {         @Override
						             public void onToken(String fullpath)
						    	 {
							   if(fullpath!=null){
							     filePath= fullpath;
							     loadRoute(filePath, zoomLevel);
							   }}}
						   ,mediaPath);
					   }catch(Exception e){
				         Logger2.write("(2)file nicht da: " + e);}
					}
				};
				}


	


	private void buildWaypointView(boolean showMode){
	    // Any exception during the build is logged and leaves the dialog with only the rows added
	    // so far.
	    try{if(waypoint==null){
	      waypoint= new Poi();
	        }

	    // Forwards every screen change to the coordinate field. Together with onPoiChosen below,
	    // this keeps the category list and the navigation target consistent in both directions.
	    setItemConfig(new ScreenListener(){

	    	@Override
	    	public void onScreenChanged(ListItem screen)
		     {
		       if(coordinateLayer!=null)
		        {	coordinateLayer.onScreenChanged(screen);
		        }
		       // leaving the flag category drops the navigation target
		       if(screen==modeChoice
		          && modeChoice.getSelectedItem()!=PoiCategoryRegistry.getInstance().waypointFlag
		          && navInfoLayer.getSelectedPoi()!=TurnIcons.noTurn)
		        {navInfoLayer.setSelectedPoi(TurnIcons.noTurn);
		        }
		   }}
	    );

		NamedPoiVisitor[] flags= waypoint.getDetailItems();
		if(flags!=null)
		 { NamedPoiVisitor[] theFlags= waypoint.getDetailItems();
		   // Each detail item becomes an action row whose action runs the visitor against this
		   // waypoint.
		   for(int i=0; i<theFlags.length; i++)
		    {
		     final NamedPoiVisitor namedPoiVisitor= theFlags[i];
		     this.addItem(new ActionWidget(null, namedPoiVisitor.getName())
		    	{@Override
		    	 protected void onAction(){
		            namedPoiVisitor.visit(waypoint);
		         }
		     	}
			);
		   }
		 }


		// Description field, max 200 chars, pre-filled from the waypoint's name; collectWaypoint
		// stores its text as the name.
		progressGauge= new TextInputItem(StringTable.descriptionLabel, waypoint.getName(), 200, 1);
		progressGauge.setHighlighted(!showMode);
		this.addItem(progressGauge);
		final String addr= waypoint.getUrl();
		// A URL of 30 or more characters is labelled "WWW", but the action always opens the full
		// address.
		if(addr!=null)
		 {if(addr.length()>0)
		    this.addItem(new ActionWidget(null, addr.length()<30?addr: "WWW")
		    		{@Override
		    		 protected void onAction(){AppContext.getApp().getMidlet().openUrl(addr);

			    }}
		    );
		 }
		// The phone row opens the number with a "tel: " prefix through the same openUrl call.
		final String phone= waypoint.getPhone();
		if(phone!=null)
		 {if(phone.length()>0)
		    this.addItem(new ActionWidget(null, phone)
		    		{@Override
		    		 protected void onAction(){ AppContext.getApp().getMidlet().openUrl("tel: "+ phone);
			    }}
		    );
		 }

		String dia= waypoint.getAddress();
		if(dia!=null)
		 {if(dia.length()>0)
		   this.addItem(new TextButton(null, dia));
		 }



		modeChoice= new ObjectList(StringTable.category, PoiCategoryRegistry.getInstance().getCategories().toArray());
		// Preselects the category whose id the Poi carries.
		modeChoice.selectItem(PoiCategoryRegistry.getInstance().findById(waypoint.getCategoryId()));
		if(showMode) modeChoice.setHighlighted(false);
		this.addItem(modeChoice);
		// This must be set before the menu is built below, because createActionMenu checks it.
		readOnly= showMode;
		// Counts the rows added so far: one per detail item, two for the description and category
		// list, plus one each for a non-empty URL, phone and address. Example: two detail items
		// and a URL give 5. In edit mode the menu row follows and the image row goes one further,
		// at menuIndex 6; read-only views have no menu, so the image takes menuIndex 5.
		int rowsBefore= (flags!=null? flags.length : 0) + 2 + (addr!=null && addr.length()>0? 1 : 0)
		  + (phone!=null && phone.length()>0? 1 : 0) + (dia!=null && dia.length()>0? 1 : 0);
		menuIndex= showMode? rowsBefore : rowsBefore+1;

		filePath= waypoint.getImagePath();
		// Starts loading the stored image; a null or empty path adds nothing here because
		// routeShown is still false.
		loadRoute(filePath, zoomLevel);
		// In edit mode, the appended menu row gets a clear button only when the Poi already has an
		// image path.
		if(!showMode)
		{if(waypoint.getImagePath()!=null && waypoint.getImagePath().length()!=0)
		  {createActionMenu(true,true);}
		 else
		  {createActionMenu(false,true);}
		}

		Coordinate coordinateLocation; 
		if(waypoint!=null){coordinateLocation= waypoint.getLocation().getPoint();}
		else{coordinateLocation= AppContext.getApp().getMapControl().getLastPosition();}

		// The coordinate field starts at the Poi's stored point and keeps its state under the
		// "coordinate" key of PropertyManager.
		coordinateLayer= new CoordinateField(coordinateLocation);
		coordinateLayer.setStorage("coordinate", PropertyManager.getInstance());
		coordinateLayer.attachTo(this);
		coordinateLayer.setFieldsEnabled(!showMode);

		navInfoLayer= new NavTargetForm(waypoint.getRichInfo())
	     {@Override
	      protected void onPoiChosen(NavNode fromPoi, NavNode newPoi)
	     	{
			  // A change from no target (null or noTurn) to a target selects the flag category. A
			  // change from a target to none selects the plain waypoint category. A change between
			  // two targets leaves the category alone.
			  PoiCategoryRegistry.Category newCategory= null;
			  boolean pickRoute= fromPoi!=null && fromPoi!=TurnIcons.noTurn;
			  boolean makeRoute= newPoi!=null && newPoi!=TurnIcons.noTurn;
			  if(pickRoute!=makeRoute)
			   {
				newCategory= makeRoute? PoiCategoryRegistry.getInstance().waypointFlag : PoiCategoryRegistry.getInstance().waypoint;
			   }
			  if(newCategory!=null) modeChoice.selectItem(newCategory);
		     }
	     };
			 
	    navInfoLayer.setStorage("navinfo", PropertyManager.getInstance());
		navInfoLayer.attachTo(this);
		navInfoLayer.setSelectable(showMode? false : true);
	   }
	catch(Exception e){Logger2.logErrorDetail("WaypointView", e);}
	}


	/**
	 * A non-empty path shows a loading ticker and runs a Task whose init builds the image through
	 * createRequest and whose complete hands the same path to updateRouteMenu. A null or empty
	 * path only removes an image already shown.
	 */
	private void loadRoute(final String theFilePath, final int zoomLevel)
	{
		if(theFilePath!=null && theFilePath.length()!=0)
		{if(theFilePath!= "")
		   {this.setTicker(new ProgressToast(StringTable.imageLoading));
		   }
		  TaskExecutor.executeDefault(new Task()
		   {
				@Override
				public void init()
		    	   {route= BaseServiceManager.getInstance().getServiceDelegate().createRequest(theFilePath, zoomLevel);
		    	   }
				@Override
				public void complete()
				   {updateRouteMenu(theFilePath);
				   }
		});
		  return;
	   }
		if(routeShown){updateRouteMenu(null);}
	}



	private void updateRouteMenu(final String theFilePath)
	{
	 // A null or empty path means no image, whatever route still holds from an earlier load.
	 if(theFilePath == null || theFilePath.length() == 0)
	  {route= null;
	  }
	 BitmapImage routeImage= route;
	 if(routeImage!=null)
	 {ImageTextItem item = new ImageTextItem("", routeImage, 0, "");
	  // Selecting the image opens its file path through openUrl; any exception from that call is
	  // ignored.
	  item.setTarget(ListScreen.SELECT_COMMAND);
	  item.setItemListener(new ItemCommandListener()
	   {@Override
	    public void onCommand(ActionLabel cmd, ListItem item)
	   {try{AppContext.getApp().getMidlet().openUrl(theFilePath);
	    }catch(Exception e){}
		}
	   });
	  // Image row sits at menuIndex, right after the menu row (if any); the menu is rebuilt
	  // with the clear button whenever an image is shown.
	  boolean replaceItem= routeShown;
	  // When an image is already shown, the menu and image rows are swapped in place. Otherwise
	  // the menu gains the clear button and the image is inserted, so the row count grows by one.
	  if(replaceItem){
		  createActionMenu(replaceItem,false);
	      replaceItem(menuIndex, item);
	   }else{
		    routeShown= true;
		    createActionMenu(true,false);
		    insertItem(menuIndex, item);
	   }
	 }
	 else if(routeShown==true){
		     routeShown= false;
		     createActionMenu(false,false);
		     removeItem(menuIndex);
	 }
     // Removes the loading ticker that loadRoute set.
     if(theFilePath != "")this.setTicker(null);
	}
	
	/**
	 * Builds the file menu row; newGrid adds a narrow clear button. addFile appends the row,
	 * otherwise it replaces the row before menuIndex.
	 */
	private ItemGroup createActionMenu(boolean newGrid, boolean addFile)
	{
		// Read-only views have no file menu, so null is returned and no row is touched.
		if(readOnly) return null;
		final ItemGroup menuItem;
		WeightedItem[] menuItems;
		ActionWidget fileItem= createOpenFileItem();
		ActionWidget galleryItem= createPickFileItem();
		
		// Weights of 100, 100 and 1 keep the clear button narrow beside the two file actions;
		// fresh widgets are created on every call.
		if(newGrid)
		  {ActionWidget clearItem= createClearItem();       
		   menuItems= new WeightedItem[]
		   {new WeightedItem(fileItem, 100), new WeightedItem(galleryItem, 100),
		    new WeightedItem(clearItem, 1)};
		   menuItem= new ItemGroup(menuItems);
		   if(addFile)addItem(menuItem);
		   else replaceItem(menuIndex-1,menuItem);
		  }
		else
		 {	menuItem= ItemGroup.ofItems(fileItem, galleryItem);
			if(addFile)addItem(menuItem);
		    else replaceItem(menuIndex-1,menuItem);
		 }
		return menuItem;
	}



	/**
	 * Writes the edited description, image path, selected category, navigation target and
	 * coordinates into the Poi given to the constructor. When the coordinate field has no point it
	 * returns null, although the earlier fields have already been written.
	 */
	public Poi collectWaypoint()
	{	if(progressGauge!=null){waypoint.setName(progressGauge.getEditText());}	
		waypoint.setImagePath(filePath);
		PoiCategoryRegistry.Category category= (PoiCategoryRegistry.Category) modeChoice.getSelectedItem();
		if(category!=null)waypoint.setCategoryId(category.getId());
		NavNode navi= navInfoLayer.getSelectedPoi();
		if(navi!=null)waypoint.setRichInfoSource(navi);
		Coordinate point= coordinateLayer.getPoint();
		if (point!=null)
		{waypoint.setLocation(new Location2(point));
		 return waypoint;
		}
		else return null;
	 }


    public void registerListener()
    {DisplayController2.getScreen().setCurrent(this);
    }
 }
