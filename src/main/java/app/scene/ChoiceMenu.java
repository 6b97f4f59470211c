/*
 * Shows a popup list built from a collection of commands and reports the chosen one to the
 * abstract onSelect. The constructor copies the commands, turns each one into a list row with an
 * icon, and wires a listener that maps the selected row index back to its command. start then
 * shows the popup, and show is a shortcut that forwards the choice to an ActionListener.
 */
package app.scene;

import java.util.Collection;

import app.platform.AppInitializer;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.StyledItem;
import app.ui.WidgetContract;
import app.util.BackgroundStyle;
import app.util.ObjectList;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;

/**
 * Menu listing commands to choose from.
 * <p>
 * For icons, {@code ActionLabel.owner} is the preferred image to display, else
 * {@code ActionLabel.hint} is loaded as a bitmap filename, else a default icon is used.
 */
public abstract class ChoiceMenu {
   public static ActionLabel OK_COMMAND = new ActionLabel(StringTable.back, 2, 1);
   public static ActionLabel SELECT_COMMAND = new ActionLabel("Select", 4, 1);

   private StyledItem form;

   public ChoiceMenu(String title, Collection<ActionLabel> list) {
      // Rows are appended in the order of this list, so row i in the form matches items.get(i) in
      // the listener below.
      ObjectList<ActionLabel> items = new ObjectList<>(list);
      form = new StyledItem(title, Visualisation.EMPTY);

      for (ActionLabel c : items) {
         form.appendItem(toItem(c));
      }
      form.addCommand(OK_COMMAND);
      form.setDefaultCommand(SELECT_COMMAND);
      form.setListener(new ActionListener() {
         @Override
         public void onItemAction(ActionLabel command, WidgetContract item) {
            // OK only opens the menu and skips the selection code below.
            if (command == OK_COMMAND) {
               form.openMenu();
               return;
            }
            // Every command except OK_COMMAND reaches this point. The index is read before
            // openMenu is called, and onSelect runs last.
            int index = form.getSelectedIndex();
            ActionLabel selected = items.get(index);
            form.openMenu();
            ChoiceMenu.this.onSelect(selected);
         }
      });
   }

   private ListItem toItem(ActionLabel c) {
      return new ListItem(c.getText(), iconFor(c));
   }

   private BitmapImage iconFor(ActionLabel command) {
      if (command.getOwner() != null) {
         return command.getOwner();
      } else if (command.getHint() != null) {
         return loadIcon(command.getHint());
      } else {
         return defaultIcon();
      }
   }

   private BitmapImage defaultIcon() {
      return loadIcon("start.svg");
   }

   /**
    * Each call builds a new menu whose onSelect passes the chosen command and the given source to
    * the listener.
    */
   public static void show(String title, Collection<ActionLabel> items, WidgetContract source, ActionListener listener) {
      new ChoiceMenu(title, items) {
         @Override
         protected void onSelect(ActionLabel selected) {
            listener.onItemAction(selected, source);
         }
      }.start();
   }

   /**
    * Requests the image through the app settings, using the configured tile and a blue flat
    * background style.
    */
   private BitmapImage loadIcon(String filename) {
      return AppInitializer.getSettings().createRequest(
            AppInitializer.getSettings().getSettings().tile,
            BackgroundStyle.BLUE_FLAT,
            filename);
   }

   public void start() {
      form.showPopup(null);
   }

   protected abstract void onSelect(ActionLabel selected);
}
